/*
 * Shows one batch of lending products and lets a signed-in, verified user buy a single amount
 * spread across the whole batch. The product term and date come from the launching intent.
 * GetHttpSDJJ loads the batch: the product rows, the remaining amount and the product ids.
 * GetZHMoney loads the spendable balance, and GetRZHttp loads the verification state. Each resume
 * reruns the balance and verification requests, and reruns the batch request while isRefresh is
 * set. The buy button opens a chain of dialogs: amount entry, then either a confirmation or a
 * recharge offer. The chain reads the shared fields type, kymoney, yue, proids and MAX_MARK, so it
 * depends on those requests having answered first.
 */
package com.mibenia.tzapp.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.LoginActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.SDJJEntity;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.mine.RenZActivity;
import com.mibenia.tzapp.mine.TXCZActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.MyTextView;
import com.mibenia.tzapp.util.MyToast;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SDJJActivity extends Activity{

	private Context context = this;
	private ImageView iv_back;
	private ListView listview;
	private List<SDJJEntity> list;
	/**
	 * dialog is the shared loading dialog; the other three are rebuilt each time they open:
	 * moneydialog for a short balance, xzdialog for amount entry, suredialog for final
	 * confirmation.
	 */
	private Dialog dialog,moneydialog,xzdialog,suredialog;
	private TextView text,tv_yue;
	private String getZHUrl = HttpUtil.TextURL + "GetAccountforLicai";
	private  String SDJJUrl = HttpUtil.TextURL + "getCollectionDetail";
	private  String CZCGUrl = HttpUtil.TextURL + "isRechargeOK";
	private  String BuyJJUrl = HttpUtil.TextURL + "sdbuy";
	private MyAdapter adapter;
	/**
	 * money is the amount parsed when the entry dialog is confirmed; kymoney is the spendable
	 * balance and stays 0 until the account response arrives, so before then any valid amount such
	 * as 100 fails the money <= kymoney check and opens the recharge dialog.
	 */
	private double money,kymoney;
	private String yue;
	private EditText et_money;
	private Button bt_buy;
	/**
	 * Verification state mapped by GetRZHttp: "1" allows buying, "-1" sends the user to the
	 * verification screen, and null (no answer yet) only shows a toast.
	 */
	private String type;
	private TextView tv_ll,tv_qx,tv_znum,tv_zmoney,tv_ktmoney;
	private MyToast myToast;
	private RelativeLayout relative;
	/**
	 * Product ids of the current batch, taken as one string from the list response and sent
	 * unchanged as pidList when buying.
	 */
	private String proids;
	private View bottomview,lineview;
	/**
	 * MAX_MARK is the whole-yuan part of the batch's remaining amount, used to cap the entry
	 * field; the text watcher skips its checks when either bound is -1.
	 */
	private int MAX_MARK = 0;
	private  int MIN_MARK = 0;
	
	/**
	 * Static so it can be read across instances; onResume reloads the batch only while it is true,
	 * and onCreate sets it so the first resume always loads.
	 */
	public static boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdjj_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.sdjj_activity_view);
		AppUtils.systembar(this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		myToast = new MyToast(context);
		// Set before onResume runs, which guarantees GetHttpSDJJ is called for a new screen.
		isRefresh = true;
		initView();
		initEvent();
	}

	private void initView() {
		bt_buy = (Button) findViewById(R.id.sdjj_activity_bt_tb);
		iv_back = (ImageView) findViewById(R.id.sdjj_activity_iv_back);
		listview = (ListView) findViewById(R.id.sdjj_activity_listview);
		tv_ll = (TextView) findViewById(R.id.sdjj_activity_tv_ll);
		tv_qx = (TextView) findViewById(R.id.sdjj_activity_tv_qx);
		tv_znum = (TextView) findViewById(R.id.sdjj_activity_tv_znum);
		tv_zmoney = (TextView) findViewById(R.id.sdjj_activity_tv_zmoney);
		tv_ktmoney = (TextView) findViewById(R.id.sdjj_activity_tv_ktmoney);
		relative = (RelativeLayout) findViewById(R.id.sdjj_activity_relative);
		
		
		// From Lollipop on, the placeholder view is given the status bar's height so content
		// starts below it; on older versions the view is removed from layout instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
		    lineview.setVisibility(View.GONE);
		}
		
		// The loading dialog opens here and stays up until one of GetHttpSDJJ's result paths
		// dismisses it; its text view is reused later with a different message during a purchase.
		dialog = new Dialog(context, R.style.dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		text = (TextView) v.findViewById(R.id.textlogin);
		text.setText("正在加载 . . . ");
		dialog.setContentView(v);
		dialog.show();
	}

	private void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Checks run in order: network, login, known verification state, then state "1"; a user
		// who is not logged in goes to the login screen, and an unverified one goes to the
		// verification screen.
		bt_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppUtils.IsNet(context)) {
					if (AppUtils.IsLogin(context)) {
						if (type!=null) {
							if (type.equals("1")) {
								// A fresh dialog is inflated on every click, and et_money and
								// tv_yue are repointed to its views, so GetZHMoney and the
								// purchase request always act on the latest entry dialog.
								xzdialog = new Dialog(context, R.style.dialog);
								View view = LayoutInflater.from(context).inflate(R.layout.sdjjbuy_dialog, null);
								et_money = (EditText) view.findViewById(R.id.sdjjbuy_dialog_et_money);
								Button bt_qx = (Button) view.findViewById(R.id.sdjjbuy_dialog_bt_qx);
								Button bt_sure = (Button) view.findViewById(R.id.sdjjbuy_dialog_bt_sure);
								tv_yue = (TextView)view.findViewById(R.id.sdjjbuy_dialog_tv_yue);
								xzdialog.setContentView(view);
								xzdialog.show();
								tv_yue.setText("账户余额 : " + yue + "元");
								// The watcher limits typed amounts to MAX_MARK so the user cannot
								// enter more than the batch has left.
								et_money.addTextChangedListener(new TextWatcher() {

									@Override
									public void onTextChanged(CharSequence s, int start,
											int before, int count) {
										// start > 1 means the change begins at the third character
										// or later, so one- and two-digit entries are not checked
										// here.
										if (start > 1) {
											if (MIN_MARK == -1 || MAX_MARK == -1) {
												return;
											}
											int m = Integer.parseInt(s.toString());
											
											if (m > MAX_MARK) {
												String newStr = String.valueOf(MAX_MARK);
												et_money.setText(newStr);
											} else if (m < MIN_MARK) {
												String newStr = String.valueOf(MIN_MARK);
											}
										}
									}

									@Override
									public void beforeTextChanged(CharSequence s, int start,
											int count, int after) {
										
									}

									@Override
									public void afterTextChanged(Editable s) {
										// Empty or non-numeric text counts as 0. With MAX_MARK
										// 3000, typing 3500 replaces the text with "3000"; the
										// watcher fires again on that text, but 3000 is not above
										// the cap, so the recursion stops.
										if (s != null && !s.equals("")) {
											if (MIN_MARK == -1 || MAX_MARK == -1) {
												return;
											}
											int m = 0;
											try {
												m = Integer.parseInt(s.toString());
											} catch (NumberFormatException e) {
												m = 0;
											}
											if (m > MAX_MARK) {
												et_money.setText(String.valueOf(MAX_MARK));
												// setText puts the caret at the start, so it is
												// moved back to the end of the clamped number.
												et_money.setSelection(et_money.getText().toString().length());
												myToast.show("已是最大投资金额", 1000);
											}
											return;
										}
									}
								});
								
								bt_qx.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										xzdialog.dismiss();
									}
								});
								
								// Validation order: non-empty, at least 50, a multiple of 50, then
								// within the balance. For example, 30 fails the minimum, 120 fails
								// the multiple check (120 % 50 = 20), and 150 passes on to the
								// balance check.
								bt_sure.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (AppUtils.IsNet(context)) {
											if (et_money.getText().toString().trim().length()>0) {
												money = Double.parseDouble(et_money.getText().toString().trim());
												if (money>=50) {
													if (money % 50 == 0) {
														if (money<=kymoney) {
															suredialog = new Dialog(context, R.style.dialog);
															View view = LayoutInflater.from(context).inflate(R.layout.surebuy_dialog, null);
															Button bt_qx = (Button) view.findViewById(R.id.surebuy_dialog_bt_qx);
															Button bt_sure = (Button) view.findViewById(R.id.surebuy_dialog_bt_sure);
															suredialog.setContentView(view);
															suredialog.show();
															
															bt_qx.setOnClickListener(new OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	suredialog.dismiss();
																}
															});
															bt_sure.setOnClickListener(new OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	if (AppUtils.IsNet(context)) {
																		suredialog.dismiss();
																		text.setText("请稍后 . . . ");
																		dialog.show();
																		// The session token comes from the "token"
																		// preferences and is an empty string when none is
																		// stored.
																		SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
																		String tokenid = sp.getString(
																				"token", "");
																		RequestParams params = new RequestParams();
																		UserEntity user = new UserEntity();
																		// The user object is read from the "USER" preference
																		// and supplies the phone number sent with the
																		// purchase; without one no number is sent.
																		user = new SharedPreferencesUtil(context, "USER")
																				.getObject("user", UserEntity.class);
																		params.put("tokenId", tokenid);
																		// Sends the id list of the whole batch from the last
																		// list load, not a single product.
																		params.put("pidList", proids);
																		params.put("tel", user == null ? null : user.getTel());
																		// The raw field text is sent rather than the parsed
																		// double, so "150" goes out as typed.
																		params.put("money", et_money.getText().toString());
																		HttpUtil.sendHttpByGet(BuyJJUrl, params, new AsyncHttpResponseHandler() {
																			
																			@Override
																			public void onSuccess(int statusCode,
																					Header[] headers, byte[] responseBody) {
																				if (statusCode == 200) {
																					System.out.println("-----result----"+
																							new String(responseBody));
																					JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
																					// On state 1 the list and balance are reloaded and
																					// the entry dialog closes after 400 ms. The loading
																					// dialog stays up until GetHttpSDJJ's response
																					// dismisses it. State -1 hands off to the
																					// token-expiry handling, -2 and -3 show specific
																					// messages, and anything else shows a generic
																					// failure.
																					if (jsonObject.getString("state").equals("1")) {
																						// GetHttpSDJJ empties the list at once, so rows
																						// disappear until the new batch arrives.
																						GetHttpSDJJ();
																						GetZHMoney();
																						
																						new Handler().postDelayed(new Runnable() {
																							
																							@Override
																							public void run() {
																								xzdialog.dismiss();
																								myToast.show("购买成功", 1000);
																							}
																						}, 400);
																					} else if (jsonObject.getString("state").equals("-1")) {
																						dialog.dismiss();
																						AppUtils.TokenInvalid(context, SDJJActivity.this);
																					} else if (jsonObject.getString("state").equals("-2")) {
																						dialog.dismiss();
																						myToast.show("用户不合法", 1000);
																					} else if (jsonObject.getString("state").equals("-3")) {
																						dialog.dismiss();
																						myToast.show("产品不在购买期间", 1000);
																					} else {
																						dialog.dismiss();
																						myToast.show("购买失败", 1000);
																					}
																				} else {
																					dialog.dismiss();
																				}
																			}
																			
																			@Override
																			public void onFailure(int statusCode,
																					Header[] headers, byte[] responseBody,
																					Throwable error) {
																				dialog.dismiss();
																				System.out.println("------statusCode-------"+statusCode);
																				// A status of 0 means no HTTP response was received
																				// and is shown as a timeout; any other code is shown
																				// as a server error.
																				if (statusCode == 0) {
																					myToast.show(R.string.timeout, 1000);
																				} else {
																					myToast.show(R.string.fwqyc, 1000);
																				}
																			}
																		});
																	} else {
																		myToast.show(R.string.nonet, 1000);
																	}
																}
															});
														} else {
															// The amount exceeds the balance, so the dialog
															// offers a recharge; confirming opens TXCZActivity
															// with the title extra set for recharging.
															moneydialog = new Dialog(context, R.style.dialog);
															View view = LayoutInflater.from(context).inflate(R.layout.money_dialog, null);
															Button bt_qx = (Button) view.findViewById(R.id.money_dialog_bt_qx);
															Button bt_sure = (Button) view.findViewById(R.id.money_dialog_bt_sure);
															moneydialog.setContentView(view);
															moneydialog.show();
															
															bt_qx.setOnClickListener(new OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	moneydialog.dismiss();
																}
															});
															
															bt_sure.setOnClickListener(new OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	if (AppUtils.IsNet(context)) {
																		moneydialog.dismiss();
																		Intent intent = new Intent(context, TXCZActivity.class);
																		intent.putExtra("title", "充值");
																		AppUtils.JumpActivity(SDJJActivity.this, intent);
																	} else {
																		myToast.show(R.string.nonet, 1000);
																	}
																}
															});
														}
													}else {
														myToast.show("投标金额要为50的整数倍", 1000);
													}
												} else {
													myToast.show("最少投标限额为50元", 1000);
												}
											} else{
												myToast.show("请输入投标限额", 1000);
											}
										} else{
											myToast.show(R.string.nonet, 1000);
										}
									}
								});
							} else {
								// Any known state other than "1", in practice "-1", leads to the
								// verification screen.
								Intent intent = new Intent(context, RenZActivity.class);
								AppUtils.JumpActivity(SDJJActivity.this, intent);
							}
						} else {
							myToast.show("网络异常", 1000);
						}
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						AppUtils.JumpActivity(SDJJActivity.this, intent);
					}
				} else {
					myToast.show(R.string.nonet, 1000);
				}
			}
		});
		
	}

	private void GetHttpSDJJ() {
		// The list is replaced before the request is sent and the adapter is told at once, so the
		// list view shows no rows of the old list until the response is parsed.
		list = new ArrayList<SDJJEntity>();
		if (adapter != null) adapter.notifyDataSetChanged();
		if (AppUtils.IsNet(context)) {
			RequestParams params = new RequestParams();
			// The term and date that select the batch come from the "qx" and "date" extras of the
			// launching intent.
			params.put("term", getIntent().getStringExtra("qx"));
			params.put("date", getIntent().getStringExtra("date"));
			HttpUtil.sendHttpByGet(SDJJUrl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {

								JSONObject object = JSONObject
										.parseObject(new String(responseBody));
								System.out
										.println("-------object-------"+
												object);
								if (object.getString("state").equals("1")) {
									JSONObject object2 = JSONObject
											.parseObject(object
													.getString("data"));
									
									// Kept for the purchase request, which buys across every
									// product id in this batch.
									proids = object2.getString("proids");
									tv_qx.setText(object2.getString("term"));
									tv_ll.setText(object2.getString("interestRate"));
									tv_ktmoney.setText(object2.getString("remainMoney"));
									tv_zmoney.setText("总额 : " + object2.getString("totalMoney"));
									// The remaining amount is truncated toward zero, e.g.
									// "1250.75" gives a cap of 1250.
									MAX_MARK = (int) Double.parseDouble(object2.getString("remainMoney"));
									// Any remaining amount above zero enables the buy button; zero
									// or less disables it and shows it in the sold-out style.
									if (Double.parseDouble(object2.getString("remainMoney")) > 0) {
										bt_buy.setText("一键投标");
										bt_buy.setEnabled(true);
										bt_buy.setBackgroundResource(R.drawable.blue_bt_bg);
									} else {
										bt_buy.setText("售  罄");
										bt_buy.setEnabled(false);
										bt_buy.setBackgroundResource(R.drawable.ash_bt_bg);
									}
									
									// A missing productList yields a null array, which takes the
									// zero-count branch and shows the empty view.
									JSONArray array2 = JSONArray.parseArray(object2.getString("productList"));
									if (array2 != null) {
										tv_znum.setText("项目总数 : " + array2.size());
										for (int i = 0; i < array2.size(); i++) {
											JSONObject jsonObject = JSONObject
													.parseObject(array2.getString(i));
											
											SDJJEntity entity = new SDJJEntity();
											entity.setId(jsonObject.getString("proid"));
											entity.setHuji(jsonObject
													.getString("huji"));
											entity.setCode(jsonObject
													.getString("sddid"));
											entity.setLjhk(jsonObject
													.getString("hkmoney"));
											entity.setJkcount(jsonObject
													.getString("count"));
											entity.setMoney(jsonObject
													.getString("totalMoney"));
											entity.setKtmoney(jsonObject
													.getString("remainMoney"));

											// Rows are appended to the list created at the start
											// of this call, which the adapter reads directly.
											list.add(entity);
										}
										if (list.size() > 0) {
											listview.setVisibility(View.VISIBLE);
											relative.setVisibility(View.GONE);
											// A new adapter is attached on each successful load;
											// the loading dialog closes 200 ms later.
											adapter = new MyAdapter();
											listview.setAdapter(adapter);
											adapter.notifyDataSetChanged();
											new Handler().postDelayed(new Runnable() {

												@Override
												public void run() {
													dialog.dismiss();
												}
											}, 200);
										} else {
											dialog.dismiss();
											listview.setVisibility(View.GONE);
											relative.setVisibility(View.VISIBLE);
										}
									} else {
										tv_znum.setText("项目总数 : " + 0);
										dialog.dismiss();
										listview.setVisibility(View.GONE);
										relative.setVisibility(View.VISIBLE);
									}
								} else {
									// A state other than 1 shows the empty view and a load-failure
									// toast.
									dialog.dismiss();
									listview.setVisibility(View.GONE);
									relative.setVisibility(View.VISIBLE);
									myToast.show("获取数据失败", 1000);
								}
								
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dialog.dismiss();
							listview.setVisibility(View.GONE);
							relative.setVisibility(View.VISIBLE);
							System.out.println("------statusCode-------"+statusCode);
							if (statusCode == 0) {
								myToast.show(R.string.timeout, 1000);
							} else {
								myToast.show(R.string.fwqyc, 1000);
							}
						}
					});
		} else {
			dialog.dismiss();
			listview.setVisibility(View.GONE);
			relative.setVisibility(View.VISIBLE);
			myToast.show(R.string.nonet, 1000);
		}
	}
	
	/**
	 * 获取认证结果	
	 */
	private void GetRZHttp() {
		// Runs only when logged in and online; otherwise type keeps its previous value. The result
		// goes both into type and into the "renz" preferences under the key "renz".
		if (AppUtils.IsLogin(context) && AppUtils.IsNet(context)) {
			SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
			String tokenId = sp.getString("token", "");
			RequestParams params = new RequestParams();
			params.put("token", tokenId);
			HttpUtil.sendHttpByGet(CZCGUrl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								System.out.println("-------认证合集内页-----"
										+ new String(responseBody));
								JSONObject object = JSONObject
										.parseObject(new String(responseBody));
								// Only states 1 and -2 change type; any other state leaves type as
								// it was, and that value, possibly still null, is written to
								// preferences.
								if (object.getString("state").equals("1")) {
									type = "1";
								} else if (object.getString("state")
										.equals("-2")) {
									type = "-1";
								}
								SharedPreferences sp2 = getSharedPreferences(
										"renz", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp2.edit();
								editor.putString("renz", type);
								editor.commit();

							}
						}

						// Failures are ignored, so type keeps whatever value it had and the buy
						// button may report a network problem.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		}
	}

	/**
	 * 获取账户余额
	 */
	private void GetZHMoney() {
		// Runs only when logged in and online; the balance feeds both the over-balance check and
		// the text shown in the entry dialog.
		if (AppUtils.IsLogin(context) && AppUtils.IsNet(context)) {
			SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
			String tokenId = sp.getString("token", "");

			RequestParams params = new RequestParams();
			params.put("tokenId", tokenId);

			HttpUtil.sendHttpByGet(getZHUrl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								System.out.println("-------result-------"+
										new String(responseBody));
								JSONObject object = JSONObject
										.parseObject(new String(responseBody));
								if (object.getString("state").equals("1")) {
									JSONObject jsonObject = JSONObject
											.parseObject(object
													.getString("data"));
									kymoney = Double.parseDouble(jsonObject
											.getString("kymoney"));
									// Rounding down keeps the shown balance from exceeding the
									// real one: 1234.567 shows as "1234.56" and 0.999 as "0.99".
									DecimalFormat df = new DecimalFormat("0.00");
			                        df.setRoundingMode(RoundingMode.DOWN);
			                        yue = df.format(kymoney) ;
									// tv_yue stays null until the first entry dialog opens; after
									// that, each balance update rewrites the newest dialog's text.
									if (tv_yue != null) {
										tv_yue.setText("账户余额 : " + yue + "元");
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		}
	}

	/**
	 * Reads the activity's list field directly, so replacing the list and calling
	 * notifyDataSetChanged is enough to refresh it. getItem and getItemId return placeholders
	 * because clicks are handled inside getView.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// View-holder pattern: the child views are looked up once per inflated row and stored
			// as its tag for reuse by recycled rows.
			Optimize optimize = null;
			if (convertView == null) {
				optimize = new Optimize();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sdjj_item, null);
				optimize.iv_img = (ImageView) convertView.findViewById(R.id.sdjj_item_iv_img);
				optimize.tv_code = (TextView) convertView.findViewById(R.id.sdjj_item_tv_code);
				optimize.tv_jkjl = (TextView) convertView.findViewById(R.id.sdjj_item_tv_jkjl);
				optimize.tv_huji = (MyTextView) convertView.findViewById(R.id.sdjj_item_tv_huji);
				optimize.tv_ktmoney = (TextView) convertView.findViewById(R.id.sdjj_item_tv_ktmoney);
				convertView.setTag(optimize);
			} else {
				optimize = (Optimize) convertView.getTag();
			}
			
			if (list.size() > 0) {
				optimize.tv_jkjl.setText(list.get(position)
						.getJkcount());
				// Only the first three characters of huji are shown, and the code is masked from
				// index 6 on, e.g. "ABCDEF1234" shows as "**1234".
				optimize.tv_huji.setText(list.get(position)
						.getHuji().subSequence(0, 3));
				optimize.tv_code.setText("**"+list.get(position).getCode().substring(6, list.get(position).getCode().length()));
				
				// The remaining amount is compared as the exact string "0.00"; a match shows the
				// row as full in grey, and anything else shows the amount in the active colours.
				if (list.get(position).getKtmoney().equals("0.00")) {
					optimize.tv_ktmoney.setText("已满标");
					optimize.iv_img.setImageResource(R.drawable.ash_right_back);
					optimize.tv_huji.setTextColor(Color.parseColor("#cdcdcd"));
					optimize.tv_code.setTextColor(Color.parseColor("#cdcdcd"));
					optimize.tv_jkjl.setTextColor(Color.parseColor("#cdcdcd"));
					optimize.tv_ktmoney.setTextColor(Color.parseColor("#cdcdcd"));
				} else {
					optimize.tv_ktmoney.setText(list.get(position).getKtmoney());
					optimize.iv_img.setImageResource(R.drawable.blue_right_back);
					optimize.tv_huji.setTextColor(Color.parseColor("#454545"));
					optimize.tv_code.setTextColor(Color.parseColor("#454545"));
					optimize.tv_jkjl.setTextColor(Color.parseColor("#454545"));
					optimize.tv_ktmoney.setTextColor(Color.parseColor("#4C8EFA"));
				}
				
				// The listener is set on every bind so a recycled row opens the product at its
				// current position, passed as the "pid" extra.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (AppUtils.IsNet(context)) {
							Intent intent = new Intent(context, TBMsgActivity1.class);
							intent.putExtra("pid", list.get(position).getId());
							AppUtils.JumpActivity(SDJJActivity.this, intent);
						} else {
							myToast.show(R.string.nonet, 1000);
						}
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Holder for one row's child views, stored as the row's tag by MyAdapter.getView.
	 */
	class Optimize {
		private ImageView iv_img;
		private TextView tv_jkjl,tv_code,tv_ktmoney;
		private MyTextView tv_huji;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Every resume refreshes the verification state and balance, so returning from
		// verification or recharge updates them. The batch is reloaded only while isRefresh is
		// true.
		GetRZHttp();
		GetZHMoney();
		System.out.println("----isRefresh----"+isRefresh);
		if (isRefresh) {
			GetHttpSDJJ();
		}
	}
	
	// 页面不显示时调用此方法来记录页面
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics onResume call so the page's visible time is recorded.
		MobclickAgent.onPause(this);
	}

}
