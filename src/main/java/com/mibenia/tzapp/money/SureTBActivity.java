/*
 * Lets a logged-in user put an amount into one item named by the pid extra. On start it fetches
 * the account balance into tv_yemoney and the item's remaining amount into tv_ktmoney, and it asks
 * for the balance again on each onResume. The amount field is kept to at most two decimals with no
 * stray leading zero, and two buttons step it by 100. Confirming checks the amount against the
 * text of those two TextViews rather than stored numbers. When the balance suffices it sends the
 * buy request. Otherwise it offers a top-up of the shortfall through BaofooPayActivity, whose
 * answer comes back in onActivityResult under request code 100.
 */
package com.mibenia.tzapp.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baofoo.sdk.vip.BaofooPayActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.mine.TXCZActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.SharedPreferencesUtil;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;

import org.apache.http.Header;

/**
 * 确认投标Activity
 */
public class SureTBActivity extends Activity {
	private TextView tv_cz,tv_title,tv_ktmoney,tv_yemoney;
	private Button bt_sure;
	private ImageView iv_back;
	private EditText et_money;	//投标金额
	private LinearLayout linear_add,linear_jian;
	/**
	 * Busy dialog shared by the buy request and the top-up flow; their callbacks and
	 * onActivityResult dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Built anew on each shortfall, so this field refers to the latest one; onActivityResult
	 * dismisses it, and request code 100 is only used after it exists.
	 */
	private Dialog moneydialog;	//是否充值金额
	private Context context = this;
	private String pid;		//标编号
	/**
	 * money, ktmoney and yemoney are set only in the confirm handler, and the top-up callback
	 * later uses money minus yemoney from those same values.
	 */
	private double money;	//投资金额
	private double ktmoney;	//标的可投金额
	private double yemoney;	//余额
	/**
	 * Scratch value for the plus and minus buttons, reloaded from the field on every click.
	 */
	private double num;
	/**
	 * All four endpoints are called through HttpUtil.sendHttpByGet with RequestParams.
	 */
	private String TbUrl = HttpUtil.TextURL+"buy";
	private String CZSDKUrl = HttpUtil.BFURL+"SDK";
	private String getZHUrl = HttpUtil.TextURL+"GetAccountforLicai";
	private String getBuyMoneyUrl = HttpUtil.TextURL+"GetBuyMoneyAtsanbiao";
	private View bottomview,lineview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suretb_activity);
		bottomview = findViewById(R.id.bottom_view);	//底部虚拟按键view
		lineview = findViewById(R.id.suretb_activity_view);
		AppUtils.systembar(this,lineview,bottomview);	//控制系统状态栏和底部虚拟按键
		ActivityManager.getInstance().addActivity(this);		
		// initView must run first because it assigns the view fields that initEvent attaches
		// listeners to; it also starts both network requests.
		initView();
		initEvent();
	}
	
	private void initView() {
		tv_cz = (TextView) findViewById(R.id.suretb_activity_tv_cz);
		bt_sure = (Button) findViewById(R.id.suretb_activity_bt_sure);
		iv_back = (ImageView) findViewById(R.id.suretb_activity_iv_back);
		et_money = (EditText) findViewById(R.id.suretb_activity_et_money);
		tv_title = (TextView) findViewById(R.id.suretb_activity_tv_title);
		tv_ktmoney = (TextView) findViewById(R.id.suretb_activity_tv_ktmoney);
		tv_yemoney = (TextView) findViewById(R.id.suretb_activity_tv_yemoney);
		linear_add = (LinearLayout) findViewById(R.id.suretb_activity_linear_add);
		linear_jian = (LinearLayout) findViewById(R.id.suretb_activity_linear_jian);
		
		//动态修改状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		}else{
			lineview.setVisibility(View.GONE);
		}
		
		//实例化dialog
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		TextView textlogin = (TextView) view.findViewById(R.id.textlogin);
		textlogin.setText("请稍后 . . . ");
		
		// Tapping outside cancels the busy dialog, which is the only way to close it if a request
		// never calls back.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		
		// pid must be read before GetKTMoney runs, because that request and the buy request both
		// send it.
		pid = getIntent().getStringExtra("pid");
		tv_title.setText(getIntent().getStringExtra("title"));
		
		// Both requests are asynchronous; until they answer, the two TextViews keep their earlier
		// text, and the confirm handler parses whatever is shown.
		GetHttp();	//获取账户余额
		GetKTMoney();	//获取标的可投金额
		//光标在内容最后
		et_money.setSelection(et_money.getText().toString().trim().length());
	}
	
	private void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		et_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//判断小数点后长度
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						et_money.setText(s);
						et_money.setSelection(s.length());
					}
				}
				//判断小数点最前面是否是0
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0"+s;
					et_money.setText(s);
					et_money.setSelection(2);
				}
				//判断是否以0开头，如果是以0开头，有以小数点
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {   
	                if (!s.toString().substring(1, 2).equals(".")) {
	                	et_money.setText(s.subSequence(0, 1));
	                	et_money.setSelection(1);
	                    return;   
	                }   
		       }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//加减
		linear_jian.setOnClickListener(new OnClickListener() {		//金额-100按钮
			@Override
			public void onClick(View v) {
				num = typedAmount();
					// An empty field counts as 0. Subtracting from 100 or less gives 0.00 instead
					// of a negative amount; otherwise 250.5 becomes 150.50.
					if (num<=100) {			//小于等于100时，输入框中的值等于0
						et_money.setText("0.00");
					}else{
						DecimalFormat df   = new DecimalFormat("0.00");//格式化小数，不足的补0
						et_money.setText(df.format(num-100));
					}
					et_money.setSelection(et_money.getText().toString().trim().length());
			}
		});
		
		linear_add.setOnClickListener(new OnClickListener() {		//金额+100按钮
			
			@Override
			public void onClick(View v) {
				// Adds 100 and pads to two decimals, for example 0 or an empty field becomes 100.00
				// and 1234567.89 becomes 1234667.89.
				num = typedAmount();
				DecimalFormat df   = new DecimalFormat("0.00");//格式化小数，不足的补0
				et_money.setText(df.format(num+100));
				et_money.setSelection(et_money.getText().toString().trim().length());
			}
		});
		
		//充值按钮
		tv_cz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands TXCZActivity the balance exactly as currently displayed, as text; on
				// return onResume requests the balance again.
				Intent intent = new Intent(context,TXCZActivity.class);
				intent.putExtra("title", "充值");
				intent.putExtra("money", tv_yemoney.getText().toString().trim());
				AppUtils.JumpActivity(SureTBActivity.this, intent);
			}
		});
		
		//确认按钮
		bt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: network, non-empty field, amount at least 50, a non-empty
				// tv_ktmoney no smaller than the amount, then tv_yemoney no smaller than the
				// amount. Each failure shows a toast, except an empty tv_ktmoney, where the click
				// does nothing.
				if (AppUtils.IsNet(context)) {
					if (et_money.getText().toString().trim().length()>0) {
						money = Double.parseDouble(et_money.getText().toString().trim());
						// For example 49.99 shows the minimum toast, while 200.5 goes on to the
						// tv_ktmoney check.
						if (money>=50) {			//投资金额大于等于50
							if (tv_ktmoney.getText().toString().trim().length()>0) {
								ktmoney = Double.parseDouble(tv_ktmoney.getText().toString().trim());
								System.out.println("-----money-----"+money);
								System.out.println("-----ktmoney-----"+ktmoney);
								if (ktmoney>=money) {				//可投金额大于等于输入金额
									yemoney = Double.parseDouble(tv_yemoney.getText().toString().trim());
									System.out.println("-----yemoney-----"+yemoney);
									if (yemoney>=money) {		//余额大于等于输入金额
//										购买
										dialog.show();
										
										// The phone number comes from the user object stored under
										// "user" in the USER preferences; with no stored user, tel
										// is sent as null.
										UserEntity userEntity = new UserEntity();
										SharedPreferencesUtil sp = new SharedPreferencesUtil(context,"USER");
										userEntity = sp.getObject("user", UserEntity.class);
										
										// The token stored under "token" is sent with every
										// request here, and an empty string is used if none is
										// stored.
										SharedPreferences preferences = getSharedPreferences("token",MODE_PRIVATE);
										String token = preferences.getString("token", "");
										
										RequestParams params = new RequestParams();
										params.put("pid", pid);
										params.put("tokenId", token);
										params.put("tel", userEntity == null ? null : userEntity.getTel());
										// The amount is sent as the field's trimmed text, not as
										// the parsed money value, so 100.00 goes out as typed.
										params.put("money", et_money.getText().toString().trim());
										
										HttpUtil.sendHttpByGet(TbUrl, params, new AsyncHttpResponseHandler(){
											@Override
											public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
												if (statusCode == HttpURLConnection.HTTP_OK) {
													System.out.println("----------result------------"+new String(responseBody));
													
													JSONObject json = JSONObject.parseObject(new String(responseBody));
													// state 1 opens BuyCZtivity and closes this screen;
													// -2, -5, -6 and any other value only show a toast
													// and leave the user here to try again.
													if (json.getString("state").equals("1")) {
														Intent intent = new Intent(context,BuyCZtivity.class);
														AppUtils.JumpActivity(SureTBActivity.this,intent);
														finish();
													}else if (json.getString("state").equals("-2")) {
														Toast.makeText(context, "发标用户已不存在", Toast.LENGTH_SHORT).show();
													}else if (json.getString("state").equals("-5")) {
														Toast.makeText(context, "亲,您慢了一步哦,此标已过期.", Toast.LENGTH_SHORT).show();
													}else if (json.getString("state").equals("-6")) {
														Toast.makeText(context, "亲,您慢了一步哦,此标已满标.", Toast.LENGTH_SHORT).show();
													}else{
														Toast.makeText(context, "购买失败", Toast.LENGTH_SHORT).show();
													}
													// The busy dialog closes 220 ms later through a
													// Handler created in this callback.
													new Handler().postDelayed(new Runnable() {
														@Override
														public void run() {
															dialog.dismiss();
														}
													}, 220);
												}
											}
											@Override
											public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
												dialog.dismiss();
												System.out.println("------statusCode-------" + statusCode);
												// With this HTTP library, status 0 means no response
												// arrived, so it is shown as a timeout; any other
												// code shows the server error message.
												if (statusCode == 0) {
													Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
												}
											}
										});
									}else{
//										余额不足，进行充值
//										弹出消息框确认是否要充值
										moneydialog = new Dialog(context, R.style.dialog);
										View mview = LayoutInflater.from(context).inflate(R.layout.money_dialog, null);
										Button bt_qx = (Button) mview.findViewById(R.id.money_dialog_bt_qx);
										Button bt_sure = (Button) mview.findViewById(R.id.money_dialog_bt_sure);
										moneydialog.setContentView(mview);
										moneydialog.show();

										bt_qx.setOnClickListener(new OnClickListener() {			//取消按钮
											@Override
											public void onClick(View v) {
												moneydialog.dismiss();
											}
										});

										bt_sure.setOnClickListener(new OnClickListener() {			//确定按钮
											@Override
											public void onClick(View v) {
												moneydialog.dismiss();
												// The busy dialog now covers the top-up request and
												// stays up while the pay activity runs, until
												// onActivityResult or an error branch closes it.
												dialog.show();		//显示正在充值该框
												UserEntity userEntity = new UserEntity();
												SharedPreferencesUtil sp = new SharedPreferencesUtil(context,"USER");
												userEntity = sp.getObject("user", UserEntity.class);
												String tel = userEntity == null ? null : userEntity.getTel();
												//传参
												RequestParams params = new RequestParams();
												// Mobile is the same stored phone number used by the
												// buy request, null when no user is stored.
												params.put("Mobile",tel);
												// The top-up amount is only the shortfall, with two
												// decimals: 500 entered against a balance of 320.35
												// sends 179.65.
												params.put("TxnAmt", String.format(java.util.Locale.US, "%.2f", money-yemoney));
												
												HttpUtil.sendHttpByGet(CZSDKUrl, params, new AsyncHttpResponseHandler(){
													@Override
													public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
														if (statusCode == HttpURLConnection.HTTP_OK) {
															System.out.println("-----result------"+new String(responseBody));
															JSONObject json = JSONObject.parseObject(new String(responseBody));
															// On state 1 the data field is itself a JSON string
															// whose tradeNo becomes PAY_TOKEN. The pay activity
															// starts with request code 100, which
															// onActivityResult matches.
															if (json.getString("state").equals("1")) {
																String tradeNo = JSONObject.parseObject(json.getString("data")).getString("tradeNo");
																Intent payintent = new Intent(context,BaofooPayActivity.class);
																payintent.putExtra("PAY_TOKEN", tradeNo);
																payintent.putExtra("PAY_BUSINESS", HttpUtil.baofoo);
																startActivityForResult(payintent, 100);
															}else if (json.getString("state").equals("-1")) {
																// States -1, -2 and -3 each end the top-up with
																// their own message.
																dialog.dismiss();		//结束充值
																Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
															}else if (json.getString("state").equals("-2")) {
																dialog.dismiss();		//结束充值
																Toast.makeText(context, "用户手机未注册", Toast.LENGTH_SHORT).show();
															}else if (json.getString("state").equals("-3")) {
																dialog.dismiss();		//结束充值
																Toast.makeText(context, "身份证或银行卡不正确", Toast.LENGTH_SHORT).show();
															}
														}
													}
													@Override
													public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
														// Failure closes the busy dialog before the toast,
														// so the user can confirm again.
														dialog.dismiss();
														System.out.println("------statusCode-------" + statusCode);
														if (statusCode == 0) {
															Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
														} else {
															Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
														}
													}
												});

											}
										});
										
									}
								}else{
									Toast.makeText(context,"标的可投金额不足",Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							Toast.makeText(context,"投资金额不能少于50元",Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context,"请输入投资金额",Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context,R.string.nonet,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/** The amount in the field; an empty field counts as 0. */
	private double typedAmount() {
		String text = et_money.getText().toString().trim();
		return text.length() > 0 ? Double.parseDouble(text) : 0;
	}

	/**
	 * 获取用户的账户余额
	 */
	private void GetHttp() {
		// Not logged in means no request and no message; without network only the no-network toast
		// is shown.
		if (AppUtils.IsLogin(context)) {
			if (AppUtils.IsNet(context)) {
				SharedPreferences preferences = getSharedPreferences("token",MODE_PRIVATE);
				String token = preferences.getString("token", "");
				
				RequestParams params = new RequestParams();
				params.put("tokenId", token);
				
				HttpUtil.sendHttpByGet(getZHUrl, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
						if (statusCode == HttpURLConnection.HTTP_OK) {
							System.out.println("-------result-------"+ new String(responseBody));
							JSONObject json = JSONObject.parseObject(new String(responseBody));
							// On state 1, kymoney from the data JSON string replaces tv_yemoney's
							// text, which the confirm handler later parses as the balance. -1
							// passes the expired token to AppUtils.TokenInvalid, and -2 shows a
							// toast.
							if (json.getString("state").equals("1")) {
								JSONObject json1 = JSONObject.parseObject(json.getString("data"));
								tv_yemoney.setText(json1.getString("kymoney"));
							}else if (json.getString("state").equals("-1")) {
//								用户需要重新登录获取token
								AppUtils.TokenInvalid(context, SureTBActivity.this);
							}else if (json.getString("state").equals("-2")) {
								Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						System.out.println("------statusCode-------" + statusCode);
						if (statusCode == 0) {
							Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}else{
				Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 获取标的可投金额
	 */
	private void GetKTMoney() {
		// Gated on login and network like GetHttp, but no network or a failed request writes 0.00,
		// so the confirm handler then rejects any amount of 50 or more as exceeding it.
		if (AppUtils.IsLogin(context)) {
			if (AppUtils.IsNet(context)) {
				SharedPreferences preferences = getSharedPreferences("token",MODE_PRIVATE);
				String token = preferences.getString("token", "");
				
				RequestParams params = new RequestParams();
				params.put("pid",pid);
				params.put("tokenId", token);
				
				HttpUtil.sendHttpByGet(getBuyMoneyUrl, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
						if (statusCode == HttpURLConnection.HTTP_OK) {
							System.out.println("-------resultkt-------"+ new String(responseBody));
							JSONObject json = JSONObject.parseObject(new String(responseBody));
							// Only state 1 changes tv_ktmoney; any other state leaves its earlier
							// text.
							if (json.getString("state").equals("1")) {
								JSONObject json1 = JSONObject.parseObject(json.getString("data"));
								tv_ktmoney.setText(json1.getString("money"));
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						tv_ktmoney.setText("0.00");
					}
				});
			}else{
				tv_ktmoney.setText("0.00");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// When the pay activity returns no extras, the cancelled message is used; otherwise its
		// PAY_RESULT and PAY_MESSAGE replace the defaults.
		if(requestCode == 100){
        	String result = "SUCCESS";
        	String msg = "充值已被取消";
			if (data != null && data.getExtras() != null) {
				result = data.getExtras().getString("PAY_RESULT");
				msg = data.getExtras().getString("PAY_MESSAGE");
			}
			
			// Two known pay messages are reworded for top-up; any other message is shown
			// unchanged.
			if (msg.equals("支付成功")) {
				msg = "充值成功";
			}
			
			if (msg.equals("订单取消")) {
				msg = "充值取消";
			}
			// Both dialogs are closed whatever the outcome, and onResume then asks for the balance
			// again.
			dialog.dismiss();
			moneydialog.dismiss();
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on return from TXCZActivity or the pay activity, so the next confirm compares
		// against the refreshed balance text.
		GetHttp();	//获取账户余额
	}
}
