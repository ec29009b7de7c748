/*
 * Lets a logged-in user change their password by entering the old password and the new one twice,
 * then posting them to the server. onCreate sets up the window, registers the activity and wires
 * the views; all the real work happens in the commit click listener. That listener checks the
 * input locally, encrypts the three values with DesUtil, and sends them together with the stored
 * token through HttpUtil. The asynchronous handler then reads the JSON "state" field to finish,
 * hand off to the token-invalid flow, or show an error.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.DesUtil;
import com.mibenia.tzapp.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class PWSetActivity extends Activity{

	private Context context=this;
	private ImageView iv_back;
	private Button bt_commit;
	private EditText et_oldpw,et_newpw,et_againpw;
	private View bottomview,lineview;
	private String oldpw,newpw,againpw,desoldpw,desnewpw,desagainpw;
	/**
	 * The full endpoint is built once, when the activity is created, from HttpUtil.TextURL plus
	 * the "changPWD" path.
	 */
	private String changeurl=HttpUtil.TextURL+"changPWD";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwset_activity);
		//沉浸式处理
		bottomview=findViewById(R.id.bottom_view);
		// lineview must be assigned here, before initView runs, because initView resizes or hides
		// it.
		lineview=findViewById(R.id.pwset_activity_view);
		AppUtils.systembar(this,lineview,bottomview);
		// Registers this activity with the shared ActivityManager singleton.
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}
	private void initView() {
		iv_back=(ImageView) findViewById(R.id.pwset_activity_iv_back);
		bt_commit=(Button) findViewById(R.id.pwset_activity_bt_commit);
		et_oldpw=(EditText) findViewById(R.id.pwset_activity_et_oldpw);
		et_newpw=(EditText) findViewById(R.id.pwset_activity_et_newpw);
		et_againpw=(EditText) findViewById(R.id.pwset_activity_et_againpw);
		// On API 21 and above, lineview becomes a spacer exactly as tall as the status bar; on
		// older versions it is removed from the layout instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params =lineview.getLayoutParams();
			params.height= AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
        }else{
        	lineview.setVisibility(View.GONE);
        }
	}
	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The token is read again on every click, so a token saved after this screen
				// opened is still used.
				SharedPreferences preferences=getSharedPreferences("token", Context.MODE_PRIVATE); 
				String token=preferences.getString("token","");
				newpw=et_newpw.getText().toString().trim();
				oldpw=et_oldpw.getText().toString().trim();
				againpw=et_againpw.getText().toString().trim();
				// The checks run in order, and the first one that fails shows its toast and stops.
				// Input is trimmed first, so "abc12 " counts as five characters and gets the
				// six-character message even if the confirmation differs.
				if (oldpw.length()<=0) {
					Toast.makeText(context, "请输入原密码", Toast.LENGTH_SHORT).show();
				}else if (newpw.length()<=0) {
					Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
				}else if (newpw.length()<6) {
					Toast.makeText(context, "新密码长度至少为六位", Toast.LENGTH_SHORT).show();
				}else if (!newpw.equals(againpw)) {
					Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
				}else {
					if(AppUtils.IsNet(context)){
						
						try{
							// All three values use the same DesUtil key. An exception while
							// encrypting or building the request is only printed, with no message
							// shown to the user.
							desnewpw=DesUtil.DesEncrypt(newpw, DesUtil.DesKey);
							desoldpw=DesUtil.DesEncrypt(oldpw, DesUtil.DesKey);
							desagainpw=DesUtil.DesEncrypt(againpw, DesUtil.DesKey);
							RequestParams params=new RequestParams();
							params.put("Token", token);
							params.put("old",desoldpw);
							params.put("new1", desnewpw);
							params.put("new2", desagainpw);
							HttpUtil.sendHttpByPost(changeurl,params, new AsyncHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									// Only status 200 is handled. A state other than "1", "-1" or
									// "-2" produces no feedback.
									if (statusCode == 200) {
										System.out.println("----result----"+ new String(responseBody));
										JSONObject backjson=JSONObject.parseObject(new String(responseBody));
										if (backjson.getString("state").equals("1")) {
											Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
											finish();
										}else if (backjson.getString("state").equals("-1")) {
											AppUtils.TokenInvalid(context, PWSetActivity.this);
										}else if (backjson.getString("state").equals("-2")) {
											Toast.makeText(context, "原密码错误", Toast.LENGTH_SHORT).show();
										}
									}
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										Throwable error) {
									System.out.println("------statusCode-------"+statusCode);
									// A status of 0 means no HTTP response arrived, so it is
									// reported as a timeout; any other status gets the
									// server-error string.
									if (statusCode == 0) {
										Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
						}catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						// When there is no network, nothing is encrypted or sent.
						Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT)
						.show();
					}
					
					
				}
				
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking relies on onResume and onPause being called as a pair.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
