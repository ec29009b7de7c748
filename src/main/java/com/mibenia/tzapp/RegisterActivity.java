/*
 * Registers a new account by phone number, SMS code and password. The code button asks the server
 * whether the number is free. Only if it is does it start a 60-second lockout on the button and
 * request an SMS code. The register button checks the form locally, DES-encrypts password, phone
 * and code with DesUtil, and posts them. On success it stores the returned token, fetches and
 * caches the profile, and after 600 ms sets push alias and tag before opening MainActivity. Every
 * server reply arrives in AsyncHttpResponseHandler callbacks and branches on the JSON "state"
 * string.
 */
package com.mibenia.tzapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.home.HomeFragment;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.DesUtil;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.Header;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends Activity {
	/**
	 * Holds the activity itself so anonymous listeners and callbacks, where "this" is the
	 * listener, can still pass it to toasts, dialogs and intents.
	 */
	private Context context=this;
	/**
	 * Endpoints are HttpUtil.TextURL plus a path; only the register URL is sent by POST, the other
	 * three by GET.
	 */
	private String registUrl=HttpUtil.TextURL+"regist";
	private String getinfo=HttpUtil.TextURL+"getuserinfo";
	private String checkTelUrl=HttpUtil.TextURL+"checkTel";
	private String sendCodelUrl=HttpUtil.TextURL+"sendCode";
	private ImageView iv_back,iv_onoff;//返回、同意服务条款按钮
	private TextView tv_code,tv_service,tv_privacy;//发送验证码按钮、服务条款、隐私政策
	private EditText  et_pw,et_tel,et_code,et_againpw;//密码、手机号、验证码、输入确认密码
	private Button bt_register;//注册
	/**
	 * Starts false, so the user must tap iv_onoff once before register will send anything.
	 */
	private boolean isonoff=false;//是否同意服务条款和隐私政策
	/**
	 * tel and destel are shared by the code-button and register handlers, and each handler
	 * overwrites them with the current field text.
	 */
	private String pw,tel,againpw,code,despw,destel,descode;//获取的密码、手机号、验证码
	private CountDownTimer timer ;//计时器
	private Dialog dialog;//dialog
	private View bottomview,lineview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		bottomview=findViewById(R.id.bottom_view);
		lineview=findViewById(R.id.register_activity_view);
		AppUtils.systembar(this,lineview,bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}
   private void initView(){
	   iv_back=(ImageView)findViewById(R.id.register_activity_iv_back);
	   iv_onoff=(ImageView)findViewById(R.id.register_activity_iv_onoff);
	   tv_code=(TextView)findViewById(R.id.register_activity_tv_code);
	   tv_service=(TextView)findViewById(R.id.register_activity_tv_service);
	   tv_privacy=(TextView)findViewById(R.id.register_activity_tv_privacy);
	   et_pw=(EditText)findViewById(R.id.register_activity_et_pw);
	   et_tel=(EditText)findViewById(R.id.register_activity_et_tel);
	   et_code=(EditText)findViewById(R.id.register_activity_et_code);
	   et_againpw=(EditText)findViewById(R.id.register_activity_et_againpw);
	   bt_register=(Button)findViewById(R.id.register_activity_bt_register);
	   /**
		 * 5.0以上沉浸式布局
		 */
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			// On Lollipop and later the strip view is made exactly as tall as the status bar; on
			// older versions it is removed from the layout instead.
			ViewGroup.LayoutParams params=lineview.getLayoutParams();
			params.height=AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		}else{
			lineview.setVisibility(View.GONE);
		}
	   // 60000 ms total with a tick every 1000 ms; while it runs the code button is unclickable,
	   // so a second code cannot be requested until onFinish restores text, color, background and
	   // clickability.
	   timer = new CountDownTimer(60000,1000){

			@Override
			public void onFinish() {
				tv_code.setClickable(true);
				tv_code.setText("获取验证码");
				tv_code.setTextColor(Color.parseColor("#354663"));
				tv_code.setBackgroundResource(R.drawable.register_btcode_bg1);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				tv_code.setTextColor(Color.parseColor("#ffffff"));
				tv_code.setBackgroundResource(R.drawable.register_btcode_bg2);
				tv_code.setClickable(false);
				// Shows whole seconds left, truncated: for example 42500 ms remaining gives 42500
				// / 1000 = 42, displayed as "42 s".
				tv_code.setText(new StringBuilder().append(millisUntilFinished / 1000).append(" s").toString());
			}
			
		};
   }
   private void initEvent(){
	   iv_back.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
		   
	   });
	   iv_onoff.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each tap flips the flag and swaps the image, so register_bt2 is shown exactly while
			// isonoff is true.
			if(isonoff){
				iv_onoff.setImageResource(R.drawable.register_bt1);
				isonoff=false;
			}else{
				iv_onoff.setImageResource(R.drawable.register_bt2);
				isonoff=true;
			}
		}
	  });
	   tv_service.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both the service-terms and privacy links open the same YHXYActivity.
			Intent intent=new Intent(context, YHXYActivity.class);
			AppUtils.JumpActivity(RegisterActivity.this, intent);
		}
	   });
	   tv_privacy.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context, YHXYActivity.class);
			AppUtils.JumpActivity(RegisterActivity.this, intent);
		}
	});
	   //获取手机号码验证码
	   tv_code.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The number is encrypted before any check; if encryption throws, the error is only
			// printed and the checks below still run.
			try {
				tel=et_tel.getText().toString().trim();
				destel=DesUtil.DesEncrypt(tel, DesUtil.DesKey);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Checks run in order: network, non-empty number, then AppUtils.isMobile. The first
			// that fails shows a toast and no request is sent.
			if(AppUtils.IsNet(context)){
				if(tel.length()>0){
					if(AppUtils.isMobile(tel)){
						try {
							RequestParams params=new RequestParams();
			                params.put("Tel", destel);
			                // First step of a chain: checkTel is asked with the encrypted number,
			                // and only a state of "1" leads on to sendCode. Any other state gives
			                // the "already registered" toast.
			                HttpUtil.sendHttpByGet(checkTelUrl, params, new AsyncHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									if(statusCode==200){
										System.out.println("------result1-----"+new String(responseBody));
										JSONObject object=JSONObject.parseObject(new String(responseBody));
										String state=object.getString("state");
										if(state.equals("1")){
											// The lockout starts before the sendCode reply
											// arrives, so the button stays locked for 60 s even if
											// sending then fails.
											timer.start();
											RequestParams params=new RequestParams();
											params.put("Tel", destel);
											params.put("tag", "【神灯理财】");
											HttpUtil.sendHttpByGet(sendCodelUrl, params, new AsyncHttpResponseHandler(){
												@Override
												public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
													System.out.println("-------result2------"+new String(responseBody));
													JSONObject object=JSONObject.parseObject(new String(responseBody));
													String state=object.getString("state");
													// State "1" confirms the code was sent and "-6"
													// reports the number as rate-limited; any other
													// state shows nothing.
													if(state.equals("1")){
														Toast.makeText(context, "验证码发送成功,请注意查看", Toast.LENGTH_SHORT).show();
													}else if(state.equals("-6")){
														Toast.makeText(context, "由于您频繁获取验证码,该手机号已被限制", Toast.LENGTH_SHORT).show();
													}
												}
												@Override
												public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
														Throwable error) {
													Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
												}
											});
										}else{
											Toast.makeText(context, "手机号已注册", Toast.LENGTH_SHORT).show();
										}
									}
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									System.out.println("------statusCode-------"+statusCode);
                                     // A status of 0 is reported as a timeout; any other failure
                                     // status shows the generic server-error string.
                                     if(statusCode==0){
									Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
                                     }else{
									Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
                                     }
								}
			            	});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(context, "请输入有效手机号", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			}else{
    			Toast.makeText(context, "亲,网络不给力哦", Toast.LENGTH_SHORT).show();
    		}
		}
	   });
	   //注册
	   bt_register.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A fresh dialog is built on every tap, but it is shown only after the server accepts
			// the registration.
			dialog=new Dialog(context, R.style.dialog);
			LayoutInflater inflater1=LayoutInflater.from(context);
		    View view1=inflater1.inflate(R.layout.login_dialog, null);
		    TextView textlogin=(TextView)view1.findViewById(R.id.textlogin);
		    textlogin.setText("注册成功,正在登陆 . . .");
		    dialog.setContentView(view1);
			pw=et_pw.getText().toString().trim();
			tel=et_tel.getText().toString().trim();
			code=et_code.getText().toString().trim();
			againpw=et_againpw.getText().toString().trim();
			// The first failing check shows its toast and stops the chain. For example, password
			// "12345" passes the first four checks, then 5 < 6 triggers the length message before
			// the confirmation is compared.
			if(tel==null||tel.length()==0){
    			Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			}
			else if(!AppUtils.isMobile(tel)){
				Toast.makeText(context, "手机号格式错误", Toast.LENGTH_SHORT).show();
			}
			else if(code.length()==0||code==null){
    			Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
    		}
    		else if(pw.length()<=0||pw==null){
    			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
    		}
    		else if(pw.length()<6){
    			Toast.makeText(context, "密码长度至少为6位", Toast.LENGTH_SHORT).show();
    		}
    		else if(pw.length()>=6&&!pw.equals(againpw)){
    			Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
    		}
    		else if(!isonoff){
    			Toast.makeText(context, "您还未同意服务条款和隐私政策", Toast.LENGTH_SHORT).show();
    		}
			else if(AppUtils.IsNet(context)){
			try {
							// Password, phone and code are encrypted with the same key; Os, device
							// brand and app version go in plain text.
							despw=DesUtil.DesEncrypt(pw, DesUtil.DesKey);
							destel=DesUtil.DesEncrypt(tel, DesUtil.DesKey);
							descode=DesUtil.DesEncrypt(code, DesUtil.DesKey);
							//注册参数
							RequestParams params=new RequestParams();
			                params.put("Pwd", despw);//加密
			                params.put("Tel", destel);
			                params.put("Code", descode);
			                params.put("Os","Android");
			                params.put("Device", android.os.Build.BRAND);
			                params.put("Version", AppUtils.GetVersion(context));
			                HttpUtil.sendHttpByPost(registUrl, params, new AsyncHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									if(statusCode==200){
									System.out.println("--------result3-------"+new String(responseBody));
								   final JSONObject object=JSONObject.parseObject(new String(responseBody));
								    String state=object.getString("state");
								    // State "1" means "data" holds the login token. It is saved
								    // under key "token" in the "token" preferences file, and
								    // commit writes it before the next line runs.
								    if(state.equals("1")){
								    	dialog.show();
								    	SharedPreferences userinfo = getSharedPreferences("token", 
								    			Context.MODE_PRIVATE);
								    	SharedPreferences.Editor editor = userinfo.edit();
								    	editor.putString("token", object.getString("data"));
								    	editor.commit();
								    	// The profile request runs alongside the delayed step
								    	// below; navigation does not wait for it to finish.
								    	getuserinfo(object.getString("data"));//获取信息
								        Handler handler=new Handler();
								        // After 600 ms this sends the alias and tag messages,
								        // dismisses the dialog, opens MainActivity, sets
								        // HomeFragment.issign and finishes this screen.
								        handler.postDelayed(new Runnable(){	
								           public void run(){ 
								        	// The alias is the token with every hyphen removed;
								        	// for example "ab-12-cd" becomes "ab12cd".
								        	mHandler.sendMessage(mHandler.obtainMessage(1638,object.getString("data").replace("-","")));
						  	       			Set<String> set=new LinkedHashSet<String>();
						  	       			set.add("投资端");
								        	mHandlertag.sendMessage(mHandlertag.obtainMessage(2184,set));
								        	dialog.dismiss();
								            Toast.makeText(context, "注册登录成功", Toast.LENGTH_SHORT).show();
								            Intent intent=new Intent(context, MainActivity.class);
								            AppUtils.JumpActivity(RegisterActivity.this, intent);
								            HomeFragment.issign=true;
								            finish();
								           }
								        },600);
								    }else if(state.equals("-2")){
								    	Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
								    }else if(state.equals("-1")){
								    	Toast.makeText(context, "手机号已注册", Toast.LENGTH_SHORT).show();
								    }
								    }
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									 System.out.println("------statusCode-------"+statusCode);
		                                if(statusCode==0){
											Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
		                                }else{
											Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
		                                }
								}
				            });
			} catch (Exception e) {
				e.printStackTrace();
			}
			}else{
				Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
			}
		}
	});
   }
   //获取用户信息
   private void getuserinfo(String token){
	   // Sends the token by GET. On status 200 the "data" field is read as a string and parsed a
	   // second time as its own JSON object.
	   RequestParams params=new RequestParams();
       params.put("Token",token);
       HttpUtil.sendHttpByGet(getinfo, params, new AsyncHttpResponseHandler() {
			
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(statusCode==200){
				System.out.println("---userinfo---"+new String(responseBody));
				JSONObject object = JSONObject.parseObject(new String(responseBody));
				String data=object.getString("data");
				JSONObject jsonuser=JSONObject.parseObject(data);
				UserEntity userEntity=new UserEntity();
				userEntity.setTel(jsonuser.getString("tel"));
				// The server key "gander" is what fills the entity's sex field.
				userEntity.setSex(jsonuser.getString("gander"));
				userEntity.setEmail(jsonuser.getString("email"));
				userEntity.setUsericon(jsonuser.getString("icon"));
				userEntity.setSign(jsonuser.getString("signature"));
				userEntity.setAddress(jsonuser.getString("address"));
				userEntity.setNickname(jsonuser.getString("nickName"));
				// The entity is cached under key "user" in the "USER" preferences through
				// SharedPreferencesUtil.
				new SharedPreferencesUtil(context, "USER").setObject("user", userEntity);
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			 System.out.println("------statusCode-------"+statusCode);
             if(statusCode==0){
				Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
             }else{
				Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
             }
		}
      });
   }
   
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a running countdown from calling back into tv_code after the activity
		// is destroyed.
		timer.cancel();
	}
	//1638：设置推送别名
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 switch (msg.what) {
             case 1638:        	
             	JPushInterface.setAliasAndTags(context,(String) msg.obj,null, mAliasCallback);
                 break;
         }
		}
	};
	
	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {
      public void gotResult(int code, String alias, Set<String> tags) {
          // Code 0 only logs. Code 6002 re-sends the same alias to mHandler after 1000*60 = 60000
          // ms. Every other code is ignored, so those cases get no retry.
          switch (code) {
          case 0:
              System.out.println("----------设置别名成功----------"+alias);
              break;
          case 6002:
              mHandler.sendMessageDelayed(mHandler.obtainMessage(1638, alias),1000*60);
              break;
          default:
              break;
          }
      }
  };
  //2184：设置推送标签
  private final Handler mHandlertag=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
         case 2184:        	
         	JPushInterface.setAliasAndTags(context,null,(Set<String>) msg.obj, mTagsCallback);
             break;
     }
	}
  };
  private final TagAliasCallback mTagsCallback = new TagAliasCallback(){

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		// Code 0 only logs; other codes except 6002 are dropped without a retry.
		switch (code) {
        case 0:
            System.out.println("---------设置Tag成功---------"+tags);
            break;
        case 6002:
        	// On 6002 the returned tags are copied into a new LinkedHashSet and sent back to
        	// mHandlertag after one minute, so the retry never uses the callback's own set.
        	Set<String> set=new LinkedHashSet<String>();
  	        set.addAll(tags);
            mHandlertag.sendMessageDelayed(mHandlertag.obtainMessage(2184, set),1000*60);
            break;
        default:
            break;
        }
	}
	  
  };
	public void onResume() {
		super.onResume();
		// MobclickAgent session tracking needs onResume and onPause called in pairs; the call in
		// onPause below closes the session this one opens.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
