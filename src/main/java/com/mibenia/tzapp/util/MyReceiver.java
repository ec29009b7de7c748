/*
 * Handles JPush broadcasts. Only an opened notification leads to an action, which starts
 * MsgInformActivity; a received notification is logged, a registration is ignored, and any other
 * action is logged as unhandled.
 */
package com.mibenia.tzapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.mibenia.tzapp.mine.MsgInformActivity;

//极光推送消息接收器
public class MyReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("-----onReceive------"+intent.getAction());
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 注册消息不做处理
		}else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");
		}else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");
			Intent i1=new Intent(context,MsgInformActivity.class);
			// NEW_TASK is required because a receiver's Context is not an Activity.
			i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i1);
			
		}else{
			System.out.println("-----Unhandled intent------"+intent.getAction());
		}
		
	}
}
