/*
 * Collects a name, ID number, bank card number and top-up amount, checks the card's bank against a
 * server-supplied list of supported banks, then submits real-name verification and starts a
 * payment. onResume reloads banklist and clears isbank. Tapping tv_bank posts the card number to
 * GetbankUrl, and a match against banklist hides tv_bank and stores bankid. Confirming validates
 * the fields in a fixed order and posts to RenzUrl; on state "1" it requests a trade number from
 * CZSDKUrl and launches BaofooPayActivity, whose result returns to onActivityResult under request
 * code 100. A TextWatcher regroups the card digits into blocks of four separated by spaces.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baofoo.sdk.vip.BaofooPayActivity;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 实名认证并充值界面
 * 
 */
public class RenZActivity extends Activity {
	/**
	 * The activity itself, used as the context for toasts, the dialog, intents and the preference
	 * store.
	 */
	private Context context = RenZActivity.this;
	private EditText et_name,et_idcard,et_banknum,et_czmoney;
	private TextView tv_tel,tv_bank,tv_xesm,tv_bankn;
	private Button bt_sure;
	private ImageView iv_back,iv_bankimg;
	/**
	 * name, idcard and banknum are filled from the inputs on confirm, and bankname is read from
	 * tv_bank. bankid is set only by a successful bank lookup and is sent with the verification
	 * request.
	 */
	private String name,idcard,banknum,bankname,bankid;
	/**
	 * Kept as a field because the nested CZSDKUrl request reads it after the verification response
	 * arrives.
	 */
	private double money;
	/**
	 * The verification and payment-order endpoints are built on HttpUtil.BFURL; the bank list and
	 * card-bank lookup endpoints below are built on HttpUtil.TextURL.
	 */
	private String RenzUrl = HttpUtil.BFURL + "checkinfo";
	private String CZSDKUrl = HttpUtil.BFURL + "SDK";
	private String getbanklist = HttpUtil.TextURL + "getbanklist";
	private String GetbankUrl = HttpUtil.TextURL + "GetbankBelong";
	/**
	 * "Please wait" dialog built once in initView. It is shown before verification and dismissed
	 * in the failure branches or when the payment activity returns.
	 */
	private Dialog dialog; 
	/**
	 * True once a looked-up bank name matched an entry in banklist. It is cleared by onResume and
	 * by every edit of the card number.
	 */
	private boolean isbank;
	/**
	 * Supported bank names. GetBankList replaces it with a new list on each onResume and fills it
	 * asynchronously; the bank lookup compares against it.
	 */
	private List<String> banklist;
	private View bottomview,lineview;
	
	/**
	 * initView must run before initEvent, because the listeners registered there use the views and
	 * dialog that initView assigns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renz_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.renz_activity_view);
		AppUtils.systembar(RenZActivity.this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(RenZActivity.this);
		initView();
		initEvent();
	}
	
	private void initView() {
		iv_back = (ImageView)findViewById(R.id.renz_activity_iv_back);
		iv_bankimg = (ImageView)findViewById(R.id.renz_activity_iv_bankimg);
		bt_sure = (Button)findViewById(R.id.renz_activity_bt_sure);
		
		tv_tel = (TextView)findViewById(R.id.renz_activity_tv_tel);
		tv_bank = (TextView)findViewById(R.id.renz_activity_tv_bank);
		tv_xesm = (TextView)findViewById(R.id.renz_activity_tv_xesm);
		tv_bankn = (TextView)findViewById(R.id.renz_activity_tv_bankn);
		
		et_name = (EditText)findViewById(R.id.renz_activity_et_name);
		et_idcard = (EditText)findViewById(R.id.renz_activity_et_idcard);
		et_banknum = (EditText)findViewById(R.id.renz_activity_et_banknum);
		et_czmoney = (EditText)findViewById(R.id.renz_activity_et_czmoney);
		// From Lollipop on, lineview is sized to the status bar height; on older versions it is
		// hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);			
		}else {
			lineview.setVisibility(View.GONE);
		}
		dialog = new Dialog(context,R.style.dialog);		
		View dialogview = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		TextView tv_text = (TextView)dialogview.findViewById(R.id.textlogin);
		tv_text.setText("请稍后 . . . ");
		dialog.setContentView(dialogview);
	}
	
	/**
	 * Registers every click handler and the card-number formatter; the bank lookup and the confirm
	 * flow both run from here.
	 */
	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//跳转说明页面
		tv_xesm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent xesmIntent = new Intent(context, XESMActivity.class);
				AppUtils.JumpActivity(RenZActivity.this, xesmIntent);
			}
		});
		//拨打电话
		tv_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer with the
				// number filled in.
				Intent numberIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+"4000000000"));
				startActivity(numberIntent);
			}
		});
		//获取所属银行
		tv_bank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Bank lookup: requires a network connection and a non-empty card number,
				// otherwise it shows a toast and sends nothing.
				if(AppUtils.IsNet(context)){
					String banknum = et_banknum.getText().toString().trim();
					if (banknum.length()>0) {
						RequestParams params = new RequestParams();
						// Strips the spaces the formatter inserted, so "1234 5678 9012" is sent as
						// "123456789012".
						params.put("bankcard", banknum.replace(" ", ""));						
						HttpUtil.sendHttpByPost(GetbankUrl, params,
								new AsyncHttpResponseHandler() {
									
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											byte[] responseBody) {
										if (statusCode == 200) {
											System.out.println("------bankresult--------"+new String(responseBody));
											JSONObject object = JSONObject.parseObject(new String(responseBody));
											// State "1" means the data object is read for bank,
											// bankid and banklogo. State "-2" shows the "type not
											// obtained" message, and any other state changes
											// nothing.
											if (object.getString("state").equals("1")) {
												JSONObject dataobject = JSONObject.parseObject(object.getString("data"));
												if (dataobject.getString("bank").length()>0) {
													// If banklist is still empty, for example because
													// the list request has not returned or failed, the
													// lookup ends with no message and tv_bank stays
													// visible.
													if (banklist.size()>0) {
														for (int i = 0; i < banklist.size(); i++) {
															System.out.println("-------bankname------"+banklist.get(i));
															// On a match, tv_bank is hidden, which is what lets
															// the confirm check pass. bankid is stored, and the
															// bank name and logo are shown. The loop still runs
															// through the rest of the list.
															if (dataobject.getString("bank").equals(banklist.get(i))) {
																isbank = true;
																tv_bank.setText("");
																tv_bank.setVisibility(View.GONE);
																bankid = dataobject.getString("bankid");
																try {
																	tv_bankn.setText(dataobject.getString("bank"));
																	BitmapUtils utils = new BitmapUtils(context);
																	// The logo path is URL-encoded before it is appended
																	// to HttpUtil.URL; its '/' separators are kept.
																	String banklogo = URLEncoder.encode(dataobject.getString("banklogo"),"utf-8").replace("%2F", "/");
																	utils.display(iv_bankimg, HttpUtil.URL + banklogo);
																} catch (UnsupportedEncodingException e) {
																	e.printStackTrace();
																}
															}
														}
														// Puts the "unsupported bank" text into tv_bank,
														// which the confirm handler later rejects by
														// comparing bankname against it.
														if (!isbank) {
															tv_bank.setText("暂不支持该银行");
															Toast.makeText(context, "暂不支持该银行", Toast.LENGTH_SHORT).show();
														}
													}
												}else {
													Toast.makeText(context, "暂未获取银行卡类型", Toast.LENGTH_SHORT).show();
												}
											}else if (object.getString("state").equals("-2")) {
												tv_bank.setText("暂未获取银行卡类型");
												Toast.makeText(context, "暂未获取银行卡类型", Toast.LENGTH_SHORT).show();
											}
										}
									}
									
									@Override
									public void onFailure(int statusCode, Header[] headers,
											byte[] responseBody, Throwable error) {
										System.out.println("------statusCode-------"+statusCode);
										// Status code 0 means no HTTP response arrived and is
										// reported as a timeout; any other code is reported as a
										// server error.
										if (statusCode == 0) {
											Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
										}else {
											Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
										}
									}
								});
					}else {
						Toast.makeText(context, "请先输入银行卡号", Toast.LENGTH_SHORT).show();
					}
					
				}else {
					Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
				}
			}
		});
		//确定实名认证
		bt_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone number sent as Mobile comes from the user object stored under "user"
				// in the "USER" preferences.
				UserEntity userEntity = new UserEntity();
				SharedPreferencesUtil userShare = new SharedPreferencesUtil(context, "USER");
				userEntity = userShare.getObject("user", UserEntity.class);
				final String tel = userEntity.getTel();
				// Read from tv_bank so the two lookup failure messages can be rejected further
				// down.
				bankname = tv_bank.getText().toString();
				name = et_name.getText().toString().trim();
				idcard = et_idcard.getText().toString().trim();
				banknum = et_banknum.getText().toString().trim();
				banknum = banknum.replace(" ", "");
				// An empty amount is treated as 0 so parseDouble is not called on "". Text that is
				// not a number, such as a lone ".", counts as 0 too and gets the minimum-amount
				// message. The empty case is reported to the user further down, after the other
				// field checks.
				if (et_czmoney.getText().toString().trim().length()<=0) {
					money = 0;
				}else {
					try {
						money = Double.parseDouble(et_czmoney.getText().toString().trim());
					} catch (NumberFormatException e) {
						money = 0;
					}
				}
				// Checks run in this order and only the first failure is shown. A visible tv_bank
				// means no lookup has matched since the card number was last edited.
				if (name.length()<=0) {
					Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
				}else if (idcard.length()<=0) {
					Toast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT).show();
				}else if (banknum.length()<=0) {
					Toast.makeText(context, "请输入银行卡号", Toast.LENGTH_SHORT).show();
				}else if (tv_bank.getVisibility() == View.VISIBLE) {
					Toast.makeText(context, "请获取所属银行", Toast.LENGTH_SHORT).show();
				}else if (bankname.equals("暂不支持该银行") || bankname.equals("暂未获取银行卡类型")) {
					Toast.makeText(context, "请重新输入银行卡号", Toast.LENGTH_SHORT).show();
				}else if (name.length()<=1) {
					Toast.makeText(context, "请输入正确姓名", Toast.LENGTH_SHORT).show();
				}else if (!AppUtils.isIdCard(idcard)) {
					Toast.makeText(context, "请输入有效身份证号", Toast.LENGTH_SHORT).show();
				}else if (et_czmoney.getText().toString().trim().length()<=0) {
					Toast.makeText(context, "请输入充值金额", Toast.LENGTH_SHORT).show();
				}else if (money<50) {
					Toast.makeText(context, "最小充值金额为50元", Toast.LENGTH_SHORT).show();
				}else {
					if(AppUtils.IsNet(context)){
						// The dialog stays up through the verification and order requests and, on
						// the success path, until the payment activity returns.
						dialog.show();
						RequestParams params = new RequestParams();
						params.put("Mobile", tel);
						params.put("IdCard", idcard);
						params.put("IdHolder", name);
						// bankid comes from the most recent matching lookup; any edit to the card
						// since then would have made tv_bank visible and blocked this branch.
						params.put("bankid", bankid);
						params.put("bankcard", banknum.replace(" ", ""));						
						HttpUtil.sendHttpByPost(RenzUrl, params,
								new AsyncHttpResponseHandler() {
									
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											byte[] responseBody) {
										if (statusCode == 200) {
											System.out.println("------rz*result------"+new String(responseBody));
											JSONObject object = JSONObject.parseObject(new String(responseBody));
											// Parsed before the state check because the "-1" and
											// fallback branches both read retMsg from it.
											JSONObject dataobject = JSONObject.parseObject(object.getString("data"));
											// Verification accepted: the stored phone number is
											// read again and the order request is sent with the
											// amount.
											if (object.getString("state").equals("1")) {
												UserEntity userEntity = new UserEntity();
												SharedPreferencesUtil userShare = new SharedPreferencesUtil(context, "USER");
												userEntity = userShare.getObject("user", UserEntity.class);
												final String tel = userEntity.getTel();
												RequestParams params = new RequestParams();
												params.put("Mobile", tel);
												// Java's double-to-string conversion is used, so an
												// entry of 50 is sent as "50.0".
												params.put("TxnAmt", money+"");
												HttpUtil.sendHttpByGet(CZSDKUrl, params,
														new AsyncHttpResponseHandler() {
													
													@Override
													public void onSuccess(int statusCode, Header[] headers,
															byte[] responseBody) {
														if (statusCode == 200) {
															System.out.println("-----cz*result------"+new String(responseBody));
															JSONObject object = JSONObject.parseObject(new String(responseBody));
															JSONObject dataobject = JSONObject.parseObject(object.getString("data"));
															if (object.getString("state").equals("1")) {
																// The tradeNo is passed to BaofooPayActivity as
																// PAY_TOKEN, together with HttpUtil.baofoo as
																// PAY_BUSINESS. The dialog is not dismissed here;
																// onActivityResult does that.
																final String tradeno = dataobject.getString("tradeNo");
																Intent payintent = new Intent(context, BaofooPayActivity.class);
																payintent.putExtra("PAY_TOKEN", tradeno);
																payintent.putExtra("PAY_BUSINESS", HttpUtil.baofoo);
																startActivityForResult(payintent, 100);
															}else if (object.getString("state").equals("-1")) {
																dialog.dismiss();
																Toast.makeText(context, dataobject.getString("retMsg"), Toast.LENGTH_SHORT).show();
															}else if (object.getString("state").equals("-2")) {
																dialog.dismiss();
																Toast.makeText(context, "用户手机未注册", Toast.LENGTH_SHORT).show();
															} else if (object.getString("state").equals("-3")) {
																dialog.dismiss();
																Toast.makeText(context, "身份证或银行卡不正确", Toast.LENGTH_SHORT).show();
															}else {
																dialog.dismiss();
																// Unlike the "-1" branch, this fallback reads retMsg
																// from the top-level object rather than from data.
																Toast.makeText(context, object.getString("retMsg"), Toast.LENGTH_SHORT).show();
															}
														}
													}

													@Override
													public void onFailure(int statusCode, Header[] headers,
															byte[] responseBody, Throwable error) {
														dialog.dismiss();
														System.out.println("------statusCode-------"+statusCode);
														if (statusCode == 0) {
															Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
														}else {
															Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
														}
													}
												});								
											}else if (object.getString("state").equals("-1")) {
												dialog.dismiss();
												Toast.makeText(context, dataobject.getString("retMsg"), Toast.LENGTH_SHORT).show();
											}else if (object.getString("state").equals("-3")) {
												dialog.dismiss();
												Toast.makeText(context, "卡号已被绑定", Toast.LENGTH_SHORT).show();
											} else if (object.getString("state").equals("-4")) {
												dialog.dismiss();
												Toast.makeText(context, "身份证已被绑定", Toast.LENGTH_SHORT).show();
											}else {
												dialog.dismiss();
												Toast.makeText(context, dataobject.getString("retMsg"), Toast.LENGTH_SHORT).show();
											}
										}
									}
									
									@Override
									public void onFailure(int statusCode, Header[] headers,
											byte[] responseBody, Throwable error) {
										dialog.dismiss();
										System.out.println("------statusCode-------"+statusCode);
										if (statusCode == 0) {
											Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
										}else {
											Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
										}
									}
								});
					}else {
						Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// The three callbacks share the fields declared below. beforeTextChanged records the old
		// length and space count, onTextChanged captures the new text and decides whether to
		// reformat, and afterTextChanged rebuilds the grouping.
		et_banknum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit invalidates the previous lookup: tv_bank becomes visible and empty
				// again, so confirm demands a new lookup.
				isbank = false;
				if (tv_bank.getVisibility() != View.VISIBLE) {
					tv_bank.setVisibility(View.VISIBLE);
					tv_bank.setText("");
				}
				if (s.length()<=0) {
					tv_bank.setVisibility(View.VISIBLE);
					tv_bank.setText("");
				}
				onTextLength = s.length();
				buffer.append(s.toString());
				// The !isChanged test stops the reformat from re-entering itself. setText in
				// afterTextChanged calls this watcher again while isChanged is still true, so the
				// nested pass sets it to false and skips reformatting. Deletions change the length
				// too, so they are regrouped as well.
				if (onTextLength != beforeTextLength && onTextLength>3 && !isChanged) {
					isChanged = true;
				}else {
					isChanged = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeTextLength = s.length();
				if (buffer.length()>0) {
					buffer.delete(0, buffer.length());
				}
				// Spaces before the edit, compared later with the spaces after regrouping to shift
				// the cursor.
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}
			
			char  kongge = ' ';
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			
			int location = 0;
			
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;
			
			
			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {													//如果字符有改变
					location = et_banknum.getSelectionEnd();							//获取光标位置
					int index = 0;
					// Removes every space, then reinserts one at positions 4, 9, 14 and 19. After
					// an insert, index steps past the new space. For example, "12345678" becomes
					// "1234 5678", and any digits beyond the fourth group stay together in a fifth
					// group.
					while(index < buffer.length()){									//循环删除buffer中的空格
						if (buffer.charAt(index) == kongge) {
							buffer.deleteCharAt(index);							
						}else {
							index++;
						}
					}
					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {								
						if (index == 4 || index == 9 || index == 14 || index == 19) {
							buffer.insert(index, kongge) ;						//循环在buffer中的空格位置插入空格
							konggeNumberC ++;									//记录buffer中空格的数量
						}
						index++;
					}
					// Typing a fifth digit at the end gives "12345" with the cursor at 5. No
					// spaces existed before and one exists now, so the cursor moves to 6, the end
					// of "1234 5".
					if (konggeNumberC > konggeNumberB) {							//如果空格增多
						location += (konggeNumberC-konggeNumberB);					//光标向后移
					}
					tempChar = new char [buffer.length()];						
					buffer.getChars(0, buffer.length(), tempChar, 0);				//将buffer中的值重新放到char[]中
					String str = buffer.toString();									//将buffer转换成String
					// Keeps the cursor within the rebuilt text before it is applied.
					if (location>str.length()) {									//防止光标溢出
						location = str.length();
					}else if (location<0) {
						location = 0;
					}
					et_banknum.setText(str);											//设置插入的String
					Editable etable = et_banknum.getText();
					Selection.setSelection(etable, location);					//设置光标位置插入EditText中
					// Cleared only after setText and setSelection, so the nested watcher pass
					// triggered by setText sees it still set and does not reformat.
					isChanged = false;												//改变结束后设为false，避免死循环
				}
				
			}
		});
	}

	/**
	 * Request code 100 matches the payment launch. Missing extras are treated as a cancellation,
	 * and the dialog is dismissed in every case. Only the exact "支付成功" message closes this screen
	 * and opens CZWinActivity with the raw amount text.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
	        String payResult = "";
	        String payMessage = "";
	        Bundle bundle;       
	        if (data != null && data.getExtras() != null) {
	        	bundle = data.getExtras();
	        	payResult = bundle.getString("PAY_RESULT");
	        	payMessage = bundle.getString("PAY_MESSAGE");
	        }else {
	        	payMessage = "充值取消";
			}
	        dialog.dismiss();
	        if (payMessage.equals("支付成功")) {
	        	finish();
	        	Intent intent = new Intent(context, CZWinActivity.class);
	        	intent.putExtra("money", et_czmoney.getText().toString());
	        	AppUtils.JumpActivity(RenZActivity.this, intent);
			}
	        if (payMessage.equals("订单取消")) {
			}
		}
	}
	
	/**
	 * 获取支持的银行列表
	 */
	private void GetBankList() {
		banklist = new ArrayList<String>();
		if(AppUtils.IsNet(context)){
			RequestParams params = new RequestParams();						
			HttpUtil.sendHttpByGet(getbanklist, params,
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								System.out.println("--------banklistresult--------"+new String(responseBody));
								JSONObject object = JSONObject.parseObject(new String(responseBody));
								if (object.getString("state").equals("1")) {
									JSONArray dataarray = JSONArray.parseArray(object.getString("data"));
									for (int i = 0; i < dataarray.size(); i++) {
										JSONObject banklistobject = JSONObject.parseObject(dataarray.getString(i));
										banklist.add(banklistobject.getString("name"));
									}
								}
								}
							}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (statusCode == 0) {
								Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
	
	/**
	 * Runs each time the screen returns to the foreground, including after the payment activity.
	 * The supported bank list is refetched and any earlier match is cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isbank = false;
		GetBankList();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Pairs with MobclickAgent.onResume in onResume.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
