/*
 * Runs one screen for both depositing and withdrawing account funds, with the mode chosen by the
 * "title" extra ("充值" or "提现") that initView reads. onCreate looks up views and builds dialogs,
 * and initView must run before initEvent attaches listeners to them. Each onResume calls GetHttp,
 * which refreshes the bank card, balance and hint, and sets MAX_MARK for the withdrawal-only
 * watcher that MaxMoney adds. A withdrawal goes from a confirm dialog to sendCode, then checkCode,
 * then withdraw, with each request nested in the previous success handler. A deposit fetches a
 * trade number and hands it to BaofooPayActivity, whose result comes back in onActivityResult
 * under request code 100.
 */
package com.mibenia.tzapp.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baofoo.sdk.vip.BaofooPayActivity;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.DesUtil;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.MyToast;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * Holds the views, dialogs and URLs that the nested callbacks share; et_code, tv_tel, tv_title1,
 * tv_getcode, bt_qx and bt_sure1 are set only when the bt_sure handler builds the confirm dialog.
 */
@SuppressLint({"ResourceAsColor","NewApi"}) public class TXCZActivity extends Activity{
	private Context context=this;
	private ImageView iv_back,iv_banklogo;
	private EditText et_money;
	private Button bt_sure,bt_qx,bt_sure1;
	private Dialog dialog,txczdialog,kfdialog,suredialog;
	private TextView tv_tright,tv_sxf,tv_sjdz,tv_title,tv_text,tv_banknum,tv_bankname,tv_title1,tv_title2,tv_msg,tv_money,tv_getcode,tv_tel;
	private View bottomview,lineview;
	private LinearLayout linear;
	// Endpoint URLs are fixed at construction from the HttpUtil base URLs; token is loaded in
	// initView, tel holds the full phone number and tel1 a masked copy for display.
	private String TXUrl=HttpUtil.TextURL+"withdraw",token,title,getbankUrl=HttpUtil.TextURL+"GetBankInfo",tel,tel1,checkcodeUrl=HttpUtil.TextURL+"checkCode",getcodeUrl=HttpUtil.TextURL+"sendCode",CZSDKUrl=HttpUtil.BFURL+"SDK";
    // Bounds for MaxMoney's watcher; MAX_MARK stays -1 until GetHttp parses the balance, and while
    // either bound is -1 that watcher leaves the input alone.
    private double MIN_MARK=0,MAX_MARK=-1;//-1: 余额未知, 不限制
	private MyToast myToast;
	private EditText et_code;
    // Resend countdown of 60 seconds that ticks once a second; it is started from the get-code
    // link and cancelled in onDestroy.
    private CountDownTimer timer; 
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.txcz_activity); 
		bottomview=findViewById(R.id.bottom_view);
		lineview=findViewById(R.id.txcz_activity_view);
		AppUtils.systembar(TXCZActivity.this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(TXCZActivity.this);//把每一个Activity加入到单例ActivityManager中
		myToast=new MyToast(context);
		initView();  
		initEvent();  
	}  
  
	/** 
	 * 初始化
	 */  
	private void initView() {
		bt_sure=(Button)findViewById(R.id.txcz_activity_bt_sure);
		iv_back=(ImageView)findViewById(R.id.txcz_activity_iv_back);
		et_money=(EditText)findViewById(R.id.txcz_activity_et_money);
		linear=(LinearLayout)findViewById(R.id.txcz_activity_linear);
		tv_sxf=(TextView)findViewById(R.id.txcz_activity_tv_sxf);
		tv_sjdz=(TextView)findViewById(R.id.txcz_activity_tv_sjdz);
		tv_text=(TextView)findViewById(R.id.txcz_activity_tv_text);
		tv_money=(TextView)findViewById(R.id.txcz_activity_tv_money);
		tv_title=(TextView)findViewById(R.id.txcz_activity_tv_title);
		tv_banknum=(TextView)findViewById(R.id.txcz_activity_tv_banknum);
		tv_tright=(TextView)findViewById(R.id.txcz_activity_tv_titleright);
		tv_bankname=(TextView)findViewById(R.id.txcz_activity_tv_bankname);
		iv_banklogo=(ImageView)findViewById(R.id.txcz_activity_iv_banklogo);
		
		// On Lollipop and later the spacer view is sized to the status bar height; on older
		// versions it is hidden and takes no space.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			LayoutParams params=lineview.getLayoutParams();
			params.height=AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		}else{
			lineview.setVisibility(View.GONE);
		}
		/**
		 * 加载等待
		 */
		dialog=new Dialog(context,R.style.dialog);
		View view=LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		TextView tv=(TextView)view.findViewById(R.id.textlogin);
		tv.setText("请稍后 . . . ");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		
		/**
		 * 提现或充值成功时显示
		 */
		suredialog=new Dialog(context,R.style.dialog);
		View viewsure=LayoutInflater.from(context).inflate(R.layout.txczsure_dialog, null);
		Button bt_zdl=(Button)viewsure.findViewById(R.id.txczsure_dialog_bt_zdl);
		tv_title2=(TextView)viewsure.findViewById(R.id.txczsure_dialog_tv_title);
		tv_msg=(TextView)viewsure.findViewById(R.id.txczsure_dialog_tv_msg);
		suredialog.setContentView(viewsure);
		bt_zdl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				suredialog.dismiss();
				TXCZActivity.this.finish();
			}
		});
		
		if(getIntent()!=null){
			title=getIntent().getStringExtra("title").trim();
		}
		tv_title.setText(title);
		// Deposit mode shows the tv_text hint and makes the linear block INVISIBLE, so it keeps
		// its space in the layout.
		if(title.equals("充值")){
			bt_sure.setText("充值");
			tv_tright.setText("联系客服");
			et_money.setHint("充值金额≥50元");
			tv_text.setVisibility(View.VISIBLE);
			linear.setVisibility(View.INVISIBLE);
		}else if(title.equals("提现")){
			bt_sure.setText("提现");
			tv_tright.setText("联系客服");
			et_money.setHint("提现金额≥50元");
			tv_text.setVisibility(View.GONE);
			linear.setVisibility(View.VISIBLE);
			// Only withdrawal mode gets the second, balance-capping watcher; deposit mode keeps
			// just the formatting watcher from initEvent.
			MaxMoney();
		}
		
		// Sets the starting button background, which is normally the ash one because the amount
		// field starts empty.
		if(et_money.getText().toString().trim().length()>0){
			bt_sure.setBackgroundResource(R.drawable.blue_bt_bg);
		}else{
			bt_sure.setBackgroundResource(R.drawable.ash_bt_bg);
		}
		SharedPreferences sp=getSharedPreferences("token", Context.MODE_PRIVATE);
		token=sp.getString("token", "");
		UserEntity user=new UserEntity();
		SharedPreferencesUtil usersp=new SharedPreferencesUtil(context, "USER");
	    // The user is read back as a whole object stored under "user" in the "USER" preferences.
	    user=usersp.getObject("user", UserEntity.class);
	    tel=user.getTel();
	    // Keeps the first three digits and everything from index 7, so "12345678901" becomes
	    // "123****8901".
	    tel1=tel.substring(0, 3)+"****"+tel.substring(7);//替换中间4位
	    
	    timer = new CountDownTimer(60000,1000){  
	        @Override  
	        public void onTick(long millisUntilFinished) {
	        	// Disabling the link during the countdown keeps it from sending another code
	        	// request; onFinish enables it again.
	        	tv_getcode.setClickable(false);//防止重复点击
	        	tv_getcode.setTextColor(Color.parseColor("#9f9f9f"));
	        	// Integer division of the remaining milliseconds, so 59500 shows as "59 s".
	        	tv_getcode.setText(millisUntilFinished / 1000 + " s");  
	        }  
	        @Override  
	        public void onFinish() {  
	        	tv_getcode.setClickable(true);
	        	tv_getcode.setText("获取验证码");
	        	tv_getcode.setTextColor(Color.parseColor("#1C96D4"));
	        }  
	    };  
		
	}  

	private void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TXCZActivity.this.finish();
			}
		});
		
		// Normalises the typed amount as the user types; each setText below re-enters this
		// watcher, which then sees text that already passes.
		et_money.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Allows at most two decimals: for "12.345" the dot is at index 2 and three digits
				// follow, so the text is cut to index 5, giving "12.34".
				if (s.toString().contains(".")) {    
		            if (s.length() - 1 - s.toString().indexOf(".") > 2) {  
		                s = s.toString().subSequence(0,  
		                		s.toString().indexOf(".") + 3);  
		                et_money.setText(s);  
		                et_money.setSelection(s.length());  
		            }  
		        }  
		        // A lone "." is turned into "0." and the cursor is put after the dot.
		        if (s.toString().trim().substring(0).equals(".")) {    
		            s = "0" + s;  
		            et_money.setText(s);  
		            et_money.setSelection(2);  
		        }                     
		        // A leading zero followed by anything other than a dot is cut back to "0", so "05"
		        // becomes "0".
		        if (s.toString().startsWith("0")  
		                && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {  
		            et_money.setText(s.subSequence(0, 1));  
		            et_money.setSelection(1);  
		        }  
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//当输入框的输入内容不为空时，改变确定按钮的背景色
				String num=et_money.getText().toString().trim();//输入金额
				
				if(num.length()>0){
					bt_sure.setBackgroundResource(R.drawable.blue_bt_bg);
				}else{
					bt_sure.setBackgroundResource(R.drawable.ash_bt_bg);
				}
				double money = 0;
				if(num.length()<=0){
					money=0;
				}else{
					money=Double.valueOf(et_money.getText().toString().trim());
				}
				
				// At 50 or more the fee is a flat 2.00 and the net is money minus 2, so 120 shows
				// "118.00"; below 50 both show 0.00.
				if(money>=50){//当输入的金额大于等于50
					tv_sxf.setText("2.00");
					tv_sjdz.setText(String.format("%.2f", money-2));
				}else{
					tv_sxf.setText("0.00");
					tv_sjdz.setText("0.00");
				}
			}
		});
		
		//联系客服
		tv_tright.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new contact dialog is built on every click rather than reused.
				kfdialog=new Dialog(context,R.style.dialog);
				View view=LayoutInflater.from(context).inflate(R.layout.kf_dialog, null);
				TextView tv_qx=(TextView)view.findViewById(R.id.kf_dialog_tv_qx);
				ImageView iv_dh=(ImageView)view.findViewById(R.id.kf_dialog_iv_dh);
				kfdialog.setContentView(view);
				kfdialog.show();
                //取消
				tv_qx.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						kfdialog.dismiss();
					}
				});
				//拨打客服电话
				iv_dh.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials at once without opening the dialer first, which needs
						// the CALL_PHONE permission.
						Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
						startActivity(intent);
					}
				});
			}
		});
		
		bt_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirm dialog and its view fields are rebuilt on each press, replacing the
				// ones from any earlier press.
				txczdialog=new Dialog(context,R.style.dialog);
				View view=LayoutInflater.from(context).inflate(R.layout.txcz_dialog, null);
				bt_qx=(Button)view.findViewById(R.id.txcz_dialog_bt_qx);
				bt_sure1=(Button)view.findViewById(R.id.txcz_dialog_bt_sure);
				et_code=(EditText)view.findViewById(R.id.txcz_dialog_et_code);
				tv_tel=(TextView)view.findViewById(R.id.txcz_dialog_tv_tel);
				tv_title1=(TextView)view.findViewById(R.id.txcz_dialog_tv_title);
				tv_getcode=(TextView)view.findViewById(R.id.txcz_dialog_tv_getcode);
				tv_tel.setText("验证码将发送至手机"+tel1);
				txczdialog.setContentView(view);
				//获取验证码
				tv_getcode.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(AppUtils.IsNet(context)){
							// The countdown starts before the request is sent, so it runs even
							// when sending fails.
							timer.start();
							try {
								RequestParams params=new RequestParams();
								// The phone number is DES-encrypted with DesUtil.DesKey before
								// sending.
								params.put("Tel", DesUtil.DesEncrypt(tel, DesUtil.DesKey));
								params.put("tag", "【示例平台】");
								HttpUtil.sendHttpByGet(getcodeUrl, params, new AsyncHttpResponseHandler() {
									
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										if(statusCode == 200){
											System.out.println("-------result-----"+new String(responseBody));
											JSONObject json=JSONObject.parseObject(new String(responseBody));
											// State "1" means the code was sent and "-6" means the
											// number is rate-limited; other states show nothing.
											if(json.getString("state").equals("1")){
												myToast.show("验证码发送成功,请注意查看", 1000);
											}else if(json.getString("state").equals("-6")){
												myToast.show("由于您频繁获取验证码,该手机号已被限制,请联系客服", 1000);
											}
										}
									}
									
									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										System.out.println("------statusCode-------"+statusCode);
										// A status of 0 is shown as a timeout and any other
										// failing status as a server error; the same mapping
										// recurs in every failure handler here.
										if(statusCode == 0){
											myToast.show(R.string.timeout, 1000);
										}else{
											myToast.show(R.string.fwqyc, 1000);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							myToast.show(R.string.nonet, 1000);
						}
					}
				});
				//判断网络
				if(AppUtils.IsNet(context)){
					//判断输入框
					if(et_money.getText().toString().trim().length()>0){
						// The mode is read from the button text that initView set from the title.
						if(bt_sure.getText().equals("提现")){
							//判断提现金额是否不小于最小提现金额（50元）
							if(Double.parseDouble(et_money.getText().toString().trim())>=50){
								//当提现金额<=账户余额
								if(Double.parseDouble(tv_money.getText().toString().trim())>=Double.parseDouble(et_money.getText().toString().trim())){
									tv_title1.setText("本次提现需要短信确认");
									txczdialog.show();
									// Cancel and confirm listeners are attached only on this path,
									// after the dialog is already showing.
									bt_qx.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											txczdialog.dismiss();
										}
									});
									//确定
									bt_sure1.setOnClickListener(new OnClickListener() {
										
										@SuppressLint("ShowToast") @Override
										public void onClick(View v) {
											//判断网络
											if(AppUtils.IsNet(context)){
												//判断验证码框
												if(et_code.getText().length()>0){
													try {
														// The loading dialog stays up across both checkCode
														// and the withdraw call that follows it.
														dialog.show();
														RequestParams params=new RequestParams();
														params.put("Tel", DesUtil.DesEncrypt(tel, DesUtil.DesKey));
														params.put("Code", DesUtil.DesEncrypt(et_code.getText().toString(), DesUtil.DesKey));
														HttpUtil.sendHttpByGet(checkcodeUrl, params, new AsyncHttpResponseHandler() {
															
															@Override
															public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
																if(statusCode == 200){
																	System.out.println("------result------"+ new String(responseBody));
																	JSONObject json=JSONObject.parseObject(new String(responseBody));
																	// Once the code is accepted the confirm dialog
																	// closes, and withdraw is sent with the token and
																	// the trimmed amount, neither of them encrypted.
																	if(json.getString("state").equals("1")){
																		txczdialog.dismiss();
																		RequestParams params=new RequestParams();
																		params.put("token",token);
																		params.put("amount",et_money.getText().toString().trim());
																		HttpUtil.sendHttpByGet(TXUrl, params, new AsyncHttpResponseHandler() {
																			
																			@Override
																			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
																				if(statusCode == 200){
																					System.out.println("------TXresult------"+new String(responseBody));
																					final JSONObject json=JSONObject.parseObject(new String(responseBody));
																					if(json.getString("state").equals("1")){
																						// Success is shown after an 800 ms delay; the "data"
																						// field of this response is written into tv_money as
																						// the new balance and the amount is cleared.
																						new Handler().postDelayed(new Runnable() {
																							
																							@Override
																							public void run() {
																								dialog.dismiss();
																								et_money.setText("");
																								tv_money.setText(json.getString("data"));
																								tv_title2.setText("恭喜您!提现申请成功!");
																								tv_msg.setText("预计 24小时 内到账");
																								//dialog显示
																								suredialog.show();
																							}
																						}, 800);
																					}else if(json.getString("state").equals("-1")){
																						dialog.dismiss();
																						AppUtils.TokenInvalid(context, TXCZActivity.this);
																					}else{
																						dialog.dismiss();
																						myToast.show(json.getString("data"), 1000);
																					}
																				}else{
																					dialog.dismiss();
																				}
																			}
																			
																			@Override
																			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
																				dialog.dismiss();
																				System.out.println("------statusCode-------"+statusCode);
																				if(statusCode == 0){
																					myToast.show(R.string.timeout, 1000);
																				}else{
																					myToast.show(R.string.fwqyc, 1000);
																				}
																			}
																		});
																	}else{
																		// A rejected code hides the loading dialog after 500
																		// ms and leaves the confirm dialog open so the user
																		// can retry.
																		new Handler().postDelayed(new Runnable() {
																		
																			@Override
																			public void run() {
																				dialog.dismiss();
																				myToast.show("验证码错误,请重新输入", 1000);
																			}
																		}, 500);
																	}
																}else{
																	dialog.dismiss();
																}
															}
															
															@Override
															public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
																dialog.dismiss();
																System.out.println("------statusCode-------"+statusCode);
																if(statusCode == 0){
																	myToast.show(R.string.timeout, 1000);
																}else{
																	myToast.show(R.string.fwqyc, 1000);
																}
															}
														});
													} catch (Exception e) {
														e.printStackTrace();
													}
												}else{
													myToast.show("请输入验证码", 1000);
												}
											}else{
												myToast.show(R.string.nonet, 1000);
											}
										}
									});
								}else{
									myToast.show("余额不足", 1000);
								}
							}else{
								myToast.show("单笔最少提现金额为50元", 1000);
							}
						}else if(bt_sure.getText().equals("充值")){
							//判断充值金额是否不小于50
							if(Float.parseFloat(et_money.getText().toString().trim())>=50){
								dialog.show();
								// The phone number is read again from preferences and sent to the
								// payment endpoint without encryption.
								UserEntity usersf=new UserEntity();
								SharedPreferencesUtil sharesf=new SharedPreferencesUtil(context, "USER");
								usersf=sharesf.getObject("user", UserEntity.class);
								String mobile=usersf.getTel();
								
								RequestParams params=new RequestParams();
								params.put("Mobile", mobile);
								params.put("TxnAmt", et_money.getText().toString().trim());
								HttpUtil.sendHttpByGet(CZSDKUrl, params, new AsyncHttpResponseHandler() {
									
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										if(statusCode == 200){
											System.out.println("-----result------"+new String(responseBody));
											JSONObject json=JSONObject.parseObject(new String(responseBody));
											// "data" is parsed before the state is checked because
											// the "-1" branch needs its retMsg.
											JSONObject data=JSONObject.parseObject(json.getString("data"));
											if(json.getString("state").equals("1")){
												String tradeNo=data.getString("tradeNo");
												//传值给宝付SDK跳转页面
												Intent payintent=new Intent(context,BaofooPayActivity.class);
												payintent.putExtra("PAY_TOKEN", tradeNo);
												payintent.putExtra("PAY_BUSINESS", HttpUtil.baofoo);
												// The loading dialog is left showing;
												// onActivityResult dismisses it when request code
												// 100 returns.
												startActivityForResult(payintent,100);
											}else if(json.getString("state").equals("-1")){
												dialog.dismiss();
												myToast.show(data.getString("retMsg"), 1000);
											}else if(json.getString("state").equals("-2")){
												dialog.dismiss();
												myToast.show("用户手机未注册", 1000);
											}else if(json.getString("state").equals("-3")){
												dialog.dismiss();
												myToast.show("身份证或银行卡不正确", 1000);
											}
										}
									}
									
									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										dialog.dismiss();
										System.out.println("------statusCode-------"+statusCode);
										if(statusCode == 0){
											myToast.show(R.string.timeout, 1000);
										}else{
											myToast.show(R.string.fwqyc, 1000);
										}
									}
								});
							}else{
								myToast.show("单笔最小充值金额为50元", 1000);
							}
						}
					}else{
						myToast.show("请输入金额", 1000);
					}
				}else{
					myToast.show(R.string.nonet, 1000);
				}
				
			}
		});
	}
    //银行卡信息获取
	private void GetHttp() {
		if(AppUtils.IsNet(context)){
			SharedPreferences sp=getSharedPreferences("token", Context.MODE_PRIVATE);
			String token=sp.getString("token", "");
			
			RequestParams params=new RequestParams();
			params.put("tokenId",token);
			HttpUtil.sendHttpByGet(getbankUrl, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if(statusCode == 200){
						System.out.println("--------result--------"+new String(responseBody));
						JSONObject json=JSONObject.parseObject(new String(responseBody));
						if(json.getString("state").equals("1")){
							// An empty "data" string leaves the views as they were.
							if(json.getString("data").length()>0){
								JSONObject data=JSONObject.parseObject(json.getString("data"));
								tv_text.setText(data.getString("remark"));//充值提示信息
								tv_money.setText(data.getString("money"));//可用余额
								String banknum=data.getString("bankNumber");//银行卡号
								tv_bankname.setText(data.getString("bankBelong"));//银行名称
								// Setting MAX_MARK from the balance switches on the cap in
								// MaxMoney's watcher.
								MAX_MARK=Double.parseDouble(data.getString("money"));
						    	StringBuffer sb = new StringBuffer();
					    		// Writes one star for each digit except the last three and adds a
					    		// space after every fourth star, so a 19-digit number ending in
					    		// 123 shows as "**** **** **** **** 123".
					    		for(int i = 1; i <= banknum.length()-3; i ++) {
					    			if(i%4==0){
					    				sb.append("* ");
					    			}else{
					    				sb.append("*");
					    			}
					    		}
								tv_banknum.setText(sb.toString()+banknum.substring(banknum.length()-3, banknum.length()));
								try {
									BitmapUtils bitmapUtils=new BitmapUtils(context);
									// The logo path is URL-encoded and then "%2F" is turned back
									// into "/", so only the characters inside path segments stay
									// escaped before it is appended to HttpUtil.URL.
									String url=URLEncoder.encode( data.getString("banklogo"),"utf-8").replace("%2F", "/");
									bitmapUtils.display(iv_banklogo, HttpUtil.URL+url);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}else if(json.getString("state").equals("-1")){
							AppUtils.TokenInvalid(context, TXCZActivity.this);
						}else if(json.getString("state").equals("-2")){
							myToast.show("获取数据失败", 1000);
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					System.out.println("------statusCode-------"+statusCode);
					if(statusCode == 0){
						myToast.show(R.string.timeout, 1000);
					}else{
						myToast.show(R.string.fwqyc, 1000);
					}
				}
			});
		}else{
			myToast.show(R.string.nonet, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 宝付SDK充值返回结果
		 */
		if(requestCode==100){
			// With no result extras the outcome is treated as a cancelled deposit.
			String result="";
			String msg;
			if (data != null && data.getExtras() != null) {
				result = data.getExtras().getString("PAY_RESULT");
				msg = data.getExtras().getString("PAY_MESSAGE");
			} else {
				msg = "充值取消";
			}
			System.out.println("-------result------"+result);
			// On success the entered amount is added to the shown balance before the field is
			// cleared, so 100.00 plus 50 shows "150.00"; this must run before et_money is emptied.
			if(msg.equals("支付成功")){
				tv_title2.setText("恭喜您!充值成功!");
				tv_msg.setText("本次充值实际到账"+et_money.getText().toString()+"元");
				suredialog.show();
				msg="充值成功";
				tv_money.setText(String.format("%.2f", Double.parseDouble(tv_money.getText().toString())+Double.parseDouble(et_money.getText().toString().trim())));
				et_money.setText("");
			}
			// Maps the SDK's messages to this screen's own wording; any message not listed here is
			// shown unchanged.
			if(msg.equals("订单取消")){
				msg="充值取消";
			}
			if(msg.equals("支付失败")){
				msg="充值失败";
			}
			if(msg.equals("订单正在处理中")){
				msg="充值失败,请稍后重试";
			}
			// Closes the loading dialog that the deposit request left open, whatever the outcome.
			dialog.dismiss();
			// A successful deposit is reported by the result dialog, so no toast is shown for it.
			if(!msg.equals("充值成功")){
				myToast.show(msg, 1000);
			}
		}
	}

	// Adds a second watcher, used only in withdrawal mode, that caps the amount at the balance
	// held in MAX_MARK.
	private void MaxMoney() {
	     et_money.addTextChangedListener(new TextWatcher() {
	 
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	            // Checks the cap only when the edit starts at the third character or later.
	            if (start > 1) {
	                if (MIN_MARK != -1 && MAX_MARK != -1) {
	                    double num = Double.parseDouble(s.toString());
	                    // A value above the cap is replaced by String.valueOf(MAX_MARK), so a
	                    // balance of 300 gives "300.0".
	                    if (num > MAX_MARK) {
	                        String s1 = String.valueOf(MAX_MARK);
	                        et_money.setText(s1);
	                    } else if(num < MIN_MARK){
	                        String s1 = String.valueOf(MIN_MARK);
	                    }
	                }
	            }
	        }
	 
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	 
	        @Override
	        public void afterTextChanged(Editable s) {
	            // Caps again after each edit, puts the cursor at the end and tells the user; text
	            // that does not parse counts as 0 and is never capped.
	            if (s != null && !s.equals("")) {
	                if (MIN_MARK != -1 && MAX_MARK != -1) {
	                    double markVal = 0;
	                    try {
	                        markVal = Double.parseDouble(s.toString());
	                    } catch (NumberFormatException e) {
	                        markVal = 0;
	                    }
	                    if (markVal > MAX_MARK) {
	                        et_money.setText(String.valueOf(MAX_MARK));
	                        et_money.setSelection(et_money.getText().toString().length());
	                        myToast.show("已是最大提现金额", 1000);
	                    }
	                }
	            }
	        }
	    });
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer ticks and updates tv_getcode after the screen is
		// gone.
		timer.cancel();//销毁终止倒计时
	}
	
	@Override  
	protected void onResume() {  
		super.onResume();  
		// Refreshes account data on every return to the screen; the MobclickAgent resume call is
		// paired with the pause call in onPause.
		GetHttp();
	    MobclickAgent.onResume(this);//友盟统计
	}
	
	/**
	 * 统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(TXCZActivity.this);
	}
}
