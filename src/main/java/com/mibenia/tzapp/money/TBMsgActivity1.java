/*
 * Shows one investment product's details, lets the user pick a purchase amount in steps of 50 and
 * submits the purchase. onCreate builds the views, shows a loading dialog, starts the detail
 * request (GetHttp) and then wires the listeners; each onResume re-queries verification status
 * (GetRZHttp, which sets type) and account balance (GetZHMoney, which sets yemoney). The detail
 * response fills entity, MAX_MARK, the on-screen limits and the rating grid, and the amount
 * field's watcher recomputes projected interest from entity's rate and the term shown in tv_qx.
 * The buy button reads these shared fields at click time, so its outcome depends on which of the
 * three responses have already arrived.
 */
package com.mibenia.tzapp.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.LoginActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.JKLogEntity;
import com.mibenia.tzapp.entity.JkrMsgEntity;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.mine.RenZActivity;
import com.mibenia.tzapp.mine.TXCZActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.MyTextView;
import com.mibenia.tzapp.util.MyToast;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.mibenia.tzapp.util.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TBMsgActivity1 extends Activity {

	/**
	 * Field initializers run on the instance, so this is the activity itself; the anonymous
	 * listeners and MyAdapter use it as their Context.
	 */
	private Context context = this;
	private ScrollView scrollView;
	/**
	 * Shared loading dialog: created and shown in initView, shown again with a different message
	 * while a purchase is sent, and dismissed by the response paths of both requests.
	 */
	private Dialog dialog;
	/**
	 * Label inside the loading dialog; its text is swapped between the loading and the please-wait
	 * message before each show.
	 */
	private TextView text;
	// 我要投标
	private String getmsgUrl = HttpUtil.TextURL + "GetLiCaiListDetail";
	/**
	 * Queried by GetZHMoney with the stored token to obtain the user's available balance.
	 */
	private String getZHUrl = HttpUtil.TextURL + "GetAccountforLicai";
	/**
	 * Queried by GetRZHttp; its state decides the value of type.
	 */
	private String CZCGUrl = HttpUtil.TextURL + "isRechargeOK";
	/**
	 * Purchase request sent from the confirm dialog with pid, token, phone number and amount.
	 */
	private String TbUrl = HttpUtil.TextURL + "buy";
	// 控件
	private TextView tv_sy, tv_ll, tv_qx, tv_yue, tv_code, tv_yhbx, tv_type,
			tv_hkjh, tv_money, tv_ktmoney;
	/**
	 * Holds the product title, which is also forwarded to LoanPMsgActivity.
	 */
	private MyTextView tv_title;
	private ImageView iv_back;
	private Button bt_tb;
	private LinearLayout linear_add, linear_jian;
	/**
	 * yemoney is the available balance and stays 0 until GetZHMoney succeeds; ktmoney is re-read
	 * from tv_ktmoney on each buy click; money is the parsed amount being bought; symoney is the
	 * amount used for the interest preview.
	 */
	private double lilv, yemoney, ktmoney, money, symoney;
	/**
	 * Last value parsed by the plus and minus buttons; the watcher declares its own local num with
	 * the same name.
	 */
	private int num;
	private EditText et_money;
	// 跳转数据
	private String pid, name, idcard;
	/**
	 * Filled field by field from the detail response; the watcher treats a null rate as details
	 * not yet loaded.
	 */
	private JkrMsgEntity entity;
	// 显示提示
	private MyToast myToast;
	// 判断认证还是投标，"1" 投标，其他 认证
	private String type;
	// 定义投标的最大值 和最小值
	private int MAX_MARK;
	private int MIN_MARK = 0;
	// 定义等级
	private GridView gridView;
	private MyAdapter adapter;
	/**
	 * True when the rating has a fractional part, which makes the cell at index level a half star.
	 */
	private boolean ispoint = false;
	/**
	 * Integer part of the rating; cells below this index are drawn full.
	 */
	private int level = 0;

	/**
	 * Purchase confirmation dialog, rebuilt on every buy click that passes all checks.
	 */
	private Dialog suredialog;
	/**
	 * Dialog offered when the balance is below the amount, leading to the top-up screen.
	 */
	private Dialog moneydialog;
	/**
	 * Static, so every instance shares it; each GetHttp call replaces it with a new list built
	 * from the response's prolist array.
	 */
	public static List<JKLogEntity> jkloglist;

	private SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent system bars exist from API 19; the tint manager then paints a colored view
		// behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(Color.parseColor("#1B95D4"));
			tintManager.setStatusBarTintEnabled(true);
		}
		setContentView(R.layout.tbmsg1_activity);
		// Registers the activity in the app's ActivityManager list.
		ActivityManager.getInstance().addActivity(this);
		SDJJActivity.isRefresh = false;
		// Created before initView because GetHttp, started there, may show a no-network toast at
		// once.
		myToast = new MyToast(context);
		// initView must run before initEvent: the listeners are attached to the view fields that
		// initView assigns.
		initView();
		initEvent();
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.myscrollview);
		bt_tb = (Button) findViewById(R.id.tbmsg1_activity_bt_tb);
		tv_sy = (TextView) findViewById(R.id.tbmsg1_activity_tv_sy);
		tv_ll = (TextView) findViewById(R.id.tbmsg1_activity_tv_ll);
		tv_qx = (TextView) findViewById(R.id.tbmsg1_activity_tv_qx);
		tv_yue = (TextView) findViewById(R.id.tbmsg1_activity_tv_yue);
		tv_code = (TextView) findViewById(R.id.tbmsg1_activity_tv_code);
		tv_yhbx = (TextView) findViewById(R.id.tbmsg1_activity_tv_yhbx);
		tv_type = (TextView) findViewById(R.id.tbmsg1_activity_tv_type);
		tv_hkjh = (TextView) findViewById(R.id.tbmsg1_activity_tv_hkjh);
		tv_money = (TextView) findViewById(R.id.tbmsg1_activity_tv_money);
		tv_ktmoney = (TextView) findViewById(R.id.tbmsg1_activity_tv_ktmoney);
		tv_title = (MyTextView) findViewById(R.id.tbmsg1_activity_tv_title);

		iv_back = (ImageView) findViewById(R.id.tbmsg1_activity_iv_back);
		et_money = (EditText) findViewById(R.id.tbmsg1_activity_et_money);
		gridView = (GridView) findViewById(R.id.tbmsg1_activity_gridview);
		linear_add = (LinearLayout) findViewById(R.id.tbmsg1_activity_linear_add);
		linear_jian = (LinearLayout) findViewById(R.id.tbmsg1_activity_linear_jian);
		relative_zm = (RelativeLayout) findViewById(R.id.tbmsg1_activity_relative_zm);
		relative_pmsg = (RelativeLayout) findViewById(R.id.tbmsg1_activity_relative_pmsg);
		relative_hkjh = (RelativeLayout) findViewById(R.id.tbmsg1_activity_relative_hkjh);
		relative_tbjl = (RelativeLayout) findViewById(R.id.tbmsg1_activity_relative_tbjl);
		relative_zxbg = (RelativeLayout) findViewById(R.id.tbmsg1_activity_relative_zxbg);
		gridView.setFocusable(false);

		// Shown before the request starts so it covers the screen until the details are in;
		// GetHttp's callbacks dismiss it.
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		text = (TextView) view.findViewById(R.id.textlogin);
		text.setText("正在加载 . . . ");
		dialog.setContentView(view);
		dialog.show();

		// Created before GetHttp so the response handler and the listeners always have an object
		// to read and fill.
		entity = new JkrMsgEntity();

		// The product id from the caller; it is sent as productId for details, as pid for the
		// purchase and passed on to the sub-screens.
		pid = getIntent().getStringExtra("pid");
		GetHttp();

	}

	private void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// On press, waits briefly and then scrolls the page to the bottom so the amount field and
		// buy button stay in view once the keyboard opens. Returning false lets the EditText still
		// handle the touch itself, such as taking focus and placing the cursor.
		et_money.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					new Handler().postDelayed(new Runnable() {
						public void run() {
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.fullScroll(
											ScrollView.FOCUS_DOWN);
								}
							});
						}
					}, 185);
					break;
				}
				return false;
			}
		});
		// Every text change, including those made by the plus and minus buttons and by the
		// clamping below, runs through these callbacks.
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field counts as an amount of 0, so the preview drops to zero.
				if (s.length() > 0) {
					symoney = Double.parseDouble(et_money.getText().toString());
				} else {
					symoney = 0;
				}
				// A null rate means the detail response has not arrived, so no term is available
				// and the preview stays at zero.
				if (entity.getLilv() == null) {
					tv_sy.setText("0.00");
				} else {
					lilv = Double.parseDouble(entity.getLilv());
					double qx = Double.parseDouble(tv_qx.getText().toString());
					// Total interest over the term: the standard equal-installment monthly payment
					// times the number of months, minus the principal. Example with 1200 at a rate
					// of 0.12 over 12 months: monthly rate 0.01, 1.01^12 ≈ 1.126825, payment ≈
					// 1200 × 0.01 × 1.126825 / 0.126825 ≈ 106.62, times 12 ≈ 1279.42, so 79.42 is
					// shown.
					double hjyh = symoney * lilv / 12
							* Math.pow(1 + lilv / 12, qx)
							/ (Math.pow(1 + lilv / 12, qx) - 1) * qx - symoney;
					DecimalFormat format = new DecimalFormat("0.00");
					tv_sy.setText(format.format(hjyh));
				}

				// Runs only when the edit starts after the second character, that is once the
				// value has at least three digits. Writing MAX_MARK back into the field calls this
				// watcher again, and the second pass finds the value equal to the limit and stops.
				if (start > 1) {
					if (MIN_MARK != -1 && MAX_MARK != -1) {
						int num = Integer.parseInt(s.toString());
						if (num > MAX_MARK) {
							String s1 = String.valueOf(MAX_MARK);
							et_money.setText(s1);
						} else if (num < MIN_MARK) {
							String s1 = String.valueOf(MIN_MARK);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A value that does not parse as an int, such as "50.5", leaves num at 0 and is
				// never clamped here. Example with MAX_MARK 3000: typing 5000 resets the field to
				// 3000, moves the cursor to the end and shows the maximum-amount toast.
				if (s != null && !s.equals("")) {

					if (MIN_MARK != -1 && MAX_MARK != -1) {
						int num = 0;
						try {
							num = Integer.parseInt(s.toString());
						} catch (NumberFormatException e) {
						}
						if (num > MAX_MARK) {
							et_money.setText(String.valueOf(MAX_MARK));
							et_money.setSelection(et_money.getText().toString()
									.length());
							myToast.show("已是此标最大购买金额", 1000);
						}
					}
				}
			}
		});
		// Steps down by 50 with a floor of 0, so 120 becomes 70 and 30 becomes 0; an empty field
		// is left untouched. The new text passes through the watcher, which refreshes the preview.
		linear_jian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_money.getText().toString().trim().length() > 0) {
					num = Integer
							.parseInt(et_money.getText().toString().trim());
					if (num <= 50) {
						et_money.setText("0");
					} else {
						et_money.setText(num - 50 + "");
					}
					et_money.setSelection(et_money.getText().toString().trim()
							.length());
				}
			}
		});
		// Steps up by 50, starting at 50 from an empty field; a result above MAX_MARK is pulled
		// back to the limit by afterTextChanged.
		linear_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_money.getText().toString().trim().length() > 0) {
					num = Integer
							.parseInt(et_money.getText().toString().trim());
					et_money.setText(num + 50 + "");
					et_money.setSelection(et_money.getText().toString().trim()
							.length());
				} else {
					et_money.setText("50");
					et_money.setSelection(et_money.getText().toString().trim()
							.length());
				}
			}
		});
		// Forwards the loaded details to LoanPMsgActivity; the "state" extra carries the remaining
		// amount (dismoney) and "money" carries yuemoney.
		relative_pmsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.IsNet(context)) {
					Intent intent = new Intent(context, LoanPMsgActivity.class);
					intent.putExtra("pid", pid);
					intent.putExtra("type", type);
					intent.putExtra("age", entity.getAge());
					intent.putExtra("sex", entity.getSex());
					intent.putExtra("lilv", entity.getLilv());
					intent.putExtra("zhiye", entity.getZhiye());
					intent.putExtra("xueli", entity.getXueli());
					intent.putExtra("hunyin", entity.getHunyin());
					intent.putExtra("state", entity.getDismoney());
					intent.putExtra("money", entity.getYuemoney());
					intent.putExtra("address", entity.getAddress());
					intent.putExtra("qx", tv_qx.getText().toString());
					intent.putExtra("title", tv_title.getText().toString()
							.trim());
					AppUtils.JumpActivity(TBMsgActivity1.this, intent);
				} else {
					myToast.show(R.string.nonet, 1000);
				}
			}
		});
		relative_zm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The score is known only once the details have loaded. Until then, or when the
				// details carry none, the row does nothing.
				if (TextUtils.isEmpty(entity.getZhimanum())) return;
				if (AppUtils.IsNet(context)) {
					Intent intent = new Intent(context, ZMActivity.class);
					// Clamps the score into 350 to 950 before passing it on: 300 is sent as "350",
					// 980 as "950" and 700 unchanged.
					if (Integer.parseInt(entity.getZhimanum()) < 350) {
						intent.putExtra("num", "350");
					} else if (Integer.parseInt(entity.getZhimanum()) > 950) {
						intent.putExtra("num", "950");
					} else {
						intent.putExtra("num", entity.getZhimanum());
					}

					intent.putExtra("time", entity.getZhimatime());
					AppUtils.JumpActivity(TBMsgActivity1.this, intent);
				} else {
					myToast.show(R.string.nonet, 1000);
				}
			}
		});
		relative_hkjh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.IsNet(context)) {
					// Opens the repayment schedule with type fixed to "1" and the product state
					// from the details.
					Intent intent = new Intent(context, YHBXActivity.class);
					intent.putExtra("pid", pid);
					intent.putExtra("type", "1");
					intent.putExtra("state", entity.getState());
					AppUtils.JumpActivity(TBMsgActivity1.this, intent);
				} else {
					myToast.show(R.string.nonet, 1000);
				}
			}
		});
		relative_tbjl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.IsNet(context)) {
					// Opens the purchase records for this product.
					Intent intent = new Intent(context, TBRecordActivity.class);
					intent.putExtra("pid", pid);
					AppUtils.JumpActivity(TBMsgActivity1.this, intent);
				} else {
					myToast.show(R.string.nonet, 1000);
				}
			}
		});
		relative_zxbg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Checks run in this order, each with its own message: network, login (else the login
		// screen), non-empty amount, at least 50, not above the remaining amount, a multiple of
		// 50, known verification status, verified (else the verification screen) and balance
		// covering the amount (else the top-up dialog). For example 120 fails the multiple-of-50
		// check, and 150 against 100 remaining fails the remaining-amount check.
		bt_tb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.IsNet(context)) {
					if (AppUtils.IsLogin(context)) {
						if (et_money.getText().toString().trim().length() > 0) {
							money = Double.parseDouble(et_money.getText()
									.toString().trim());
							if (money >= 50) {
								// Read from the displayed text, so it reflects the most recent
								// detail response.
								ktmoney = Double.parseDouble(tv_ktmoney
										.getText().toString().trim());
								if (ktmoney >= money) {
									if (money % 50 == 0) {
										// A null type means no verification response has arrived
										// yet.
										if (type != null) {
											if (type.equals("1")) {
												// yemoney is 0 until the balance arrives, so an
												// early click lands in the top-up dialog.
												if (yemoney >= money) {
													suredialog = new Dialog(
															context,
															R.style.dialog);
													View view = LayoutInflater
															.from(context)
															.inflate(
																	R.layout.surebuy_dialog,
																	null);
													Button bt_qx = (Button) view
															.findViewById(R.id.surebuy_dialog_bt_qx);
													Button bt_sure = (Button) view
															.findViewById(R.id.surebuy_dialog_bt_sure);
													suredialog
															.setContentView(view);
													suredialog.show();
													bt_qx.setOnClickListener(new OnClickListener() {

																@Override
																public void onClick(
																		View v) {
																	suredialog
																			.dismiss();
																}
															});
													bt_sure.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// Network is checked again because the confirm
															// dialog may stay open for a while.
															if (AppUtils
																	.IsNet(context)) {
																suredialog
																		.dismiss();
																text.setText("请稍后 . . . ");
																dialog.show();
																// The stored user object from the "USER" preferences
																// supplies the phone number; with no stored user,
																// tel is sent as null.
																UserEntity entity1 = new UserEntity();
																SharedPreferencesUtil sharedPreferencesUtil1 = new SharedPreferencesUtil(
																		context,
																		"USER");
																entity1 = sharedPreferencesUtil1
																		.getObject(
																				"user",
																				UserEntity.class);
																// The token comes from the "token" preferences,
																// defaulting to an empty string.
																SharedPreferences sharedPreferences = getSharedPreferences(
																		"token",
																		Context.MODE_PRIVATE);
																String token = sharedPreferences
																		.getString(
																				"token",
																				"");
																RequestParams params = new RequestParams();
																params.put(
																		"pid",
																		pid);
																params.put(
																		"tokenId",
																		token);
																params.put(
																		"tel",
																		entity1 == null ? null : entity1.getTel());
																// The amount is sent as the field's text, for
																// example "150", rather than the parsed double.
																params.put(
																		"money",
																		et_money.getText()
																				.toString()
																				.trim());
																HttpUtil.sendHttpByGet(
																		TbUrl,
																		params,
																		new AsyncHttpResponseHandler() {
																			@Override
																			public void onSuccess(
																					int statusCode,
																					Header[] headers,
																					byte[] responseBody) {
																				// Maps the response state: "1" succeeds, "-2", "-5"
																				// and "-6" each get a specific message, and any
																				// other state gets the generic failure toast.
																				if (statusCode == 200) {
																					System.out
																							.println("----------result------------"
																									+ new String(
																											responseBody));
																					JSONObject object = JSONObject
																							.parseObject(new String(
																									responseBody));
																					if (object
																							.getString(
																									"state")
																							.equals("1")) {
																						// After a short delay the purchase-result screen
																						// opens, the dialogs are dismissed and this activity
																						// finishes.
																						new Handler()
																								.postDelayed(
																										new Runnable() {

																											@Override
																											public void run() {
																												Intent intent = new Intent(
																														context,
																														BuyCZtivity.class);
																												AppUtils.JumpActivity(
																														TBMsgActivity1.this,
																														intent);
																												dialog.dismiss();
																												suredialog
																														.dismiss();
																												finish();
																											}
																										},
																										200);
																					} else if (object
																							.getString(
																									"state")
																							.equals("-2")) {
																						dialog.dismiss();
																						suredialog
																								.dismiss();
																						myToast.show(
																								"发标用户已不存在",
																								1000);
																					} else if (object
																							.getString(
																									"state")
																							.equals("-5")) {
																						dialog.dismiss();
																						suredialog
																								.dismiss();
																						myToast.show(
																								"亲,您慢了一步哦,此标已过期",
																								1000);
																					} else if (object
																							.getString(
																									"state")
																							.equals("-6")) {
																						dialog.dismiss();
																						suredialog
																								.dismiss();
																						myToast.show(
																								"亲,您慢了一步哦,此标已满标",
																								1000);
																					} else {
																						dialog.dismiss();
																						suredialog
																								.dismiss();
																						myToast.show(
																								"购买失败",
																								1000);
																					}
																				}
																			}

																			@Override
																			public void onFailure(
																					int statusCode,
																					Header[] headers,
																					byte[] responseBody,
																					Throwable error) {
																				suredialog
																						.dismiss();
																				dialog.dismiss();
																				System.out
																						.println("------statusCode-------"
																								+ statusCode);
																				// A status code of 0 means no HTTP response was
																				// received at all, so it is reported as a timeout;
																				// any other code counts as a server error.
																				if (statusCode == 0) {
																					myToast.show(
																							R.string.timeout,
																							1000);
																				} else {
																					myToast.show(
																							R.string.fwqyc,
																							1000);
																				}
																			}
																		});
															} else {
																myToast.show(
																		R.string.nonet,
																		1000);
															}
														}
													});
												} else {
													moneydialog = new Dialog(
															context,
															R.style.dialog);
													View view = LayoutInflater
															.from(context)
															.inflate(
																	R.layout.money_dialog,
																	null);
													Button bt_qx = (Button) view
															.findViewById(R.id.money_dialog_bt_qx);
													Button bt_sure = (Button) view
															.findViewById(R.id.money_dialog_bt_sure);
													moneydialog
															.setContentView(view);
													moneydialog.show();
													bt_qx.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															moneydialog
																	.dismiss();
														}
													});
													bt_sure.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															if (AppUtils
																	.IsNet(context)) {
																moneydialog
																		.dismiss();
																Intent intent = new Intent(
																		context,
																		TXCZActivity.class);
																intent.putExtra(
																		"title",
																		"充值");
																AppUtils.JumpActivity(
																		TBMsgActivity1.this,
																		intent);
															} else {
																myToast.show(
																		R.string.nonet,
																		1000);
															}
														}
													});
												}
											} else {
												Intent intent = new Intent(
														context, RenZActivity.class);
												AppUtils.JumpActivity(TBMsgActivity1.this,
														intent);
											}
										} else {
											myToast.show("网络异常", 1000);
										}
									} else {
										myToast.show("投标金额要为50的整数倍", 1000);
									}
								} else {
									myToast.show("标的可投金额不足", 1000);
								}
							} else {
								myToast.show("投标金额不能少于50元", 1000);
							}
						} else {
							myToast.show("请输入投标金额", 1000);
						}
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						AppUtils.JumpActivity(TBMsgActivity1.this, intent);
					}
				} else {
					myToast.show(R.string.nonet, 1000);
				}
			}
		});

	}

	/**
	 * Five star cells driven by level and ispoint. Example: rating "3.5" gives level 3 with
	 * ispoint true, so cells 0 to 2 are full, cell 3 half and cell 4 empty; rating "4" gives cells
	 * 0 to 3 full and cell 4 empty; a level of 5 or more fills every cell.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 5;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.xydj_item,
					null);
			ImageView iv_xx = (ImageView) view.findViewById(R.id.xydj_item_iv_xx);
			if (ispoint) {
				if (position < level) {
					iv_xx.setImageResource(R.drawable.blue_xx);
				} else if (position == level) {
					iv_xx.setImageResource(R.drawable.ban_xx);
				} else {
					iv_xx.setImageResource(R.drawable.ash_xx);
				}
			} else {
				if (position < level) {
					iv_xx.setImageResource(R.drawable.blue_xx);
				} else {
					iv_xx.setImageResource(R.drawable.ash_xx);
				}
			}
			return view;
		}

	}

	// 获取借款人信息
	private void GetHttp() {
		// Replaced before the network check, so with no network the list stays empty.
		jkloglist = new ArrayList<JKLogEntity>();
		if (AppUtils.IsNet(context)) {
			RequestParams params = new RequestParams();
			params.put("productId", pid);
			HttpUtil.sendHttpByGet(getmsgUrl, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								System.out.println("-------resultmsg--------"
										+ new String(responseBody));
								JSONObject object = JSONObject
										.parseObject(new String(responseBody));
								if (object.getString("state").equals("1")) {
									JSONObject object1 = JSONObject
											.parseObject(object
													.getString("data"));

									// Each prolist item becomes one log entry; the local entity in
									// this loop hides the field, which is used again after the
									// loop.
									JSONArray array = JSONArray
											.parseArray(object1
													.getString("prolist"));
									for (int i = 0; i < array.size(); i++) {
										JSONObject object2 = JSONObject
												.parseObject(array.getString(i));
										JKLogEntity entity = new JKLogEntity();
										entity.setQx(object2.getString("qixian"));
										entity.setState(object2
												.getString("state"));
										entity.setMoney(object2
												.getString("money"));
										entity.setTime(object2
												.getString("StateUptime"));
										jkloglist.add(entity);
									}
									// These values go into the field entity; the rate string
									// stored here is what the watcher's preview reads.
									entity.setAge(object1.getString("age"));
									entity.setLilv(object1.getString("lilv"));
									entity.setSex(object1.getString("gender"));
									entity.setState(object1.getString("state"));
									entity.setXueli(object1.getString("xueli"));
									entity.setHunyin(object1
											.getString("isMarry"));
									entity.setZhimanum(object1
											.getString("zhima"));
									entity.setAddress(object1
											.getString("address"));
									entity.setZhiye(object1
											.getString("profession"));
									entity.setYuemoney(object1
											.getString("yueMoney"));
									entity.setDismoney(object1
											.getString("disMoney"));
									entity.setZhimatime(object1
											.getString("zhimatime"));
									name = object1.getString("realname");
									idcard = object1.getString("idcard");
									// 设置参数
									MAX_MARK = (int) Double
											.parseDouble(object1
													.getString("disMoney"));

									// The term is set before the preview below because the formula
									// reads it back from tv_qx.
									tv_qx.setText(object1.getString("qixian"));
									tv_code.setText(object1.getString("bianma"));
									tv_title.setText(object1.getString("title"));
									tv_ktmoney.setText(object1
											.getString("disMoney"));
									tv_money.setText(object1
											.getString("totalMoney") + "元");
									tv_yhbx.setText(object1
											.getString("yuehuanMoney") + "元");
									tv_hkjh.setText("剩余"
											+ object1.getString("qishu") + "期");
									// lilv arrives as a fraction and is shown as a percentage
									// with two decimals, so "0.128" is displayed as "12.80".
									tv_ll.setText(String.format(java.util.Locale.US, "%.2f", Double
											.parseDouble(object1
													.getString("lilv")) * 100));
									// Recomputes the preview for an amount typed before the
									// details arrived, using the same formula as the watcher.
									if (et_money.getText().toString().length() > 0) {
										double lilv = Double
												.parseDouble(entity.getLilv());
										double qx = Double.parseDouble(tv_qx
												.getText().toString());
										double hjyh = Double
												.parseDouble(et_money.getText()
														.toString())
												* lilv
												/ 12
												* Math.pow(1 + lilv / 12, qx)
												/ (Math.pow(1 + lilv / 12, qx) - 1)
												* qx
												- Double.parseDouble(et_money
														.getText().toString());
										DecimalFormat format = new DecimalFormat(
												"0.00");
										tv_sy.setText(format.format(hjyh));
									} else {
										tv_sy.setText("0.00");
									}

									// A remaining amount of zero or less disables and greys out
									// the buy button and marks the product as full.
									if (Double.parseDouble(object1
											.getString("disMoney")) <= 0) {
										bt_tb.setText("已满标");
										bt_tb.setEnabled(false);
										tv_type.setText("已满标");
										bt_tb.setBackgroundColor(Color.parseColor("#C9C9C9"));
									} else {
										bt_tb.setText("立即投标");
										bt_tb.setEnabled(true);
										tv_type.setText("投标中");
										bt_tb.setBackgroundColor(Color.parseColor("#1c96d4"));
									}

									// Only the integer part of the rating is kept; a decimal point
									// just switches on the half star.
									String dj = object1.getString("level");
									if (dj.contains(".")) {
										ispoint = true;
										level = Integer.parseInt(object1
												.getString("level")
												.split("\\.")[0]);
									} else {
										level = Integer.parseInt(object1
												.getString("level"));
									}

									// Built only after level and ispoint are set, so every getView
									// call reads the final values.
									adapter = new MyAdapter();
									gridView.setAdapter(adapter);

									// The loading dialog closes shortly after the views are
									// filled.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											if (dialog != null) {
												dialog.dismiss();
											}
										}
									}, 120);
								} else if (object.getString("state").equals(
										"-1")) {
									if (dialog != null) {
										dialog.dismiss();
									}
									myToast.show(R.string.fwqyc, 1000);
								} else {
									if (dialog != null) {
										dialog.dismiss();
									}
									Toast.makeText(context,
											object.getString("data"),
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Failure also dismisses the loading dialog before reporting the
							// error.
							if (dialog != null) {
								dialog.dismiss();
							}
							System.out.println("------statusCode-------"
									+ statusCode);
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

	// 获取账户余额
	private void GetZHMoney() {
		// Does nothing when the user is not logged in, so yemoney keeps its previous value.
		if (AppUtils.IsLogin(context)) {
			if (AppUtils.IsNet(context)) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"token", Context.MODE_PRIVATE);
				String token = sharedPreferences.getString("token", "");
				RequestParams params = new RequestParams();
				params.put("tokenId", token);
				HttpUtil.sendHttpByGet(getZHUrl, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								if (statusCode == 200) {
									System.out.println("-------result-------"
											+ new String(responseBody));
									JSONObject object = JSONObject
											.parseObject(new String(responseBody));
									if (object.getString("state").equals("1")) {
										JSONObject object1 = JSONObject
												.parseObject(object
														.getString("data"));
										// The balance is shown rounded down, so 123.456 displays
										// as 123.45, while the purchase check uses the unrounded
										// value.
										yemoney = Double
												.parseDouble(object1
														.getString("kymoney"));
										DecimalFormat df = new DecimalFormat(
												"0.00");
										df.setRoundingMode(RoundingMode.DOWN);
										tv_yue.setText("(余额"
												+ df.format(yemoney) + "元)");
									} else if (object.getString("state")
											.equals("-1")) {

									} else if (object.getString("state")
											.equals("-2")) {
										myToast.show(R.string.fwqyc, 1000);
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								System.out.println("------statusCode-------"
										+ statusCode);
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
	}

	/**
	 * Assigned in initView; the detail rows that open the sub-screens.
	 */
	private RelativeLayout relative_zm, relative_pmsg, relative_hkjh, relative_tbjl,
			relative_zxbg;

	// 判断用户是否认证
	private void GetRZHttp() {
		// Runs only for a logged-in user with network; otherwise type keeps its previous value.
		if (AppUtils.IsLogin(context)) {
			if (AppUtils.IsNet(context)) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"token", Context.MODE_PRIVATE);
				String token = sharedPreferences.getString("token", "");
				RequestParams params = new RequestParams();
				params.put("token", token);
				HttpUtil.sendHttpByGet(CZCGUrl, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								if (statusCode == 200) {
									System.out.println("-------认证投资内页-----"
											+ new String(responseBody));
									JSONObject object = JSONObject
											.parseObject(new String(responseBody));
									// State "1" sets type to "1" (verified) and "-2" sets "-1";
									// whatever type holds afterwards is saved under "renz" in the
									// "renz" preferences, and commit writes it synchronously.
									if (object.getString("state").equals("1")) {
										// 已认证，可以投标
										type = "1";
									} else if (object.getString("state").equals(
											"-2")) {
										// 未认证
										type = "-1";
									}
									SharedPreferences sharedPreferences = getSharedPreferences(
											"renz", Context.MODE_PRIVATE);
									Editor editor = sharedPreferences.edit();
									editor.putString("renz", type);
									editor.commit();
								}
							}

							// Failures are ignored, leaving type unchanged.
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
							}
						});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references to the grid and its adapter when the activity is destroyed.
		adapter = null;
		gridView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and after returning from the login, verification or top-up
		// screens, so type and yemoney are refreshed; the two requests are independent and may
		// finish in either order.
		GetRZHttp();
		GetZHMoney();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels any pending toast so it does not outlive the screen; the analytics pause call
		// pairs with the resume call.
		myToast.cancel();
		MobclickAgent.onPause(this);
	}
}
