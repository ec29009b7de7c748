/*
 * Lets the user buy one of two products, chosen by whether the "title" extra contains 省心 or 新手,
 * and sends the order to the matching server endpoint. initView turns the intent extras into a
 * rate, a term, a purchase step and an upper limit. The text watcher in initEvent recomputes the
 * projected interest on each edit and clamps the amount to MAX_MARK. onResume calls GetZHMoney,
 * which loads the available balance into yemoney. The buy button checks the amount against qt, num
 * and yemoney before showing the wait dialog and sending the request, and a successful order
 * closes the screen after a one-second delay.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.mine.TXCZActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.MyToast;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.http.Header;

//省心计划
public class BuySXJHActivity extends Activity {

	private Context context = this;
	private ImageView iv_back, iv_img;
	private EditText et_edit;
	private LinearLayout linear_jx;
	private TextView tv_title, tv_ll, tv_qx, tv_sy, tv_cz, tv_ye, tv_xy, tv_jx, tv_qxtext;
	private Button bt_buy;
	/**
	 * initView reads all of these from intent extras except msg, which holds the toast text shown
	 * when the amount is clamped to MAX_MARK.
	 */
	private String qt, pid, title, type, msg;
	/**
	 * ll is a yearly rate as a fraction with jx already added; jx stays 0 unless the title
	 * contains 省心.
	 */
	private float ll, jx;
	// 服务器链接
	private String buysxjhurl, buynewurl, getZHUrl;
	// 计划期限
	private int qx;
	// 购买类型(1代表省心计划，2代表新手标)
	private int flag, num;
	private Dialog dialog;
	/**
	 * yemoney is 0 until GetZHMoney succeeds, so before that the buy button rejects any positive
	 * amount with the low-balance message; benjin follows the typed text, while buymoney is read
	 * only on button press.
	 */
	private float yemoney, benjin, buymoney;
	private double sy;
	private MyToast myToast;
	/**
	 * MIN_MARK stays 0, and initView sets MAX_MARK from the extras, so the watcher's -1 guards
	 * pass for both.
	 */
	private int MAX_MARK, MIN_MARK = 0;
	private View bottomview, lineview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buysxjh_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.buysxjh_activity_view);
		AppUtils.systembar(this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		// All three endpoints share the HttpUtil.TextURL base; which buy URL is used is decided
		// only when the button is pressed.
		buysxjhurl = HttpUtil.TextURL + "sxbuy";
		buynewurl = HttpUtil.TextURL + "Newbiebuy";
		getZHUrl = HttpUtil.TextURL + "GetAccountforLicai";
		myToast = new MyToast(context);
		initView();
		initEvent();
	}

	private void initView() {
		bt_buy = (Button) findViewById(R.id.buysxjh_activity_bt_buy);
		tv_ll = (TextView) findViewById(R.id.buysxjh_activity_tv_ll);
		tv_qx = (TextView) findViewById(R.id.buysxjh_activity_tv_qx);
		tv_sy = (TextView) findViewById(R.id.buysxjh_activity_tv_sy);
		tv_ye = (TextView) findViewById(R.id.buysxjh_activity_tv_ye);
		tv_cz = (TextView) findViewById(R.id.buysxjh_activity_tv_cz);
		tv_jx = (TextView) findViewById(R.id.buysxjh_activity_tv_jx);
		tv_xy = (TextView) findViewById(R.id.buysxjh_activity_tv_xieyi);
		tv_title = (TextView) findViewById(R.id.buysxjh_activity_tv_title);
		tv_qxtext = (TextView) findViewById(R.id.buysxjh_activity_tv_qxtext);
		iv_img = (ImageView) findViewById(R.id.buysxjh_activity_iv_img);
		iv_back = (ImageView) findViewById(R.id.buysxjh_activity_iv_back);
		et_edit = (EditText) findViewById(R.id.buysxjh_activity_edittext);
		linear_jx = (LinearLayout) findViewById(R.id.buysxjh_activity_linear_jx);

		// From Lollipop on, the spacer view is sized to the status bar height; on older versions
		// it is hidden and takes no space.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams layoutParams = lineview.getLayoutParams();
			layoutParams.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(layoutParams);
		} else {
			lineview.setVisibility(View.GONE);
		}

		// The dialog serves as a wait indicator while a purchase request is in flight; every
		// response path of both buy requests dismisses it.
		dialog = new Dialog(context, R.style.dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		TextView textlogin = (TextView) v.findViewById(R.id.textlogin);
		textlogin.setText("请稍后 . . . ");
		dialog.setContentView(v);
		qt = getIntent().getStringExtra("qt");
		pid = getIntent().getStringExtra("pid");
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		System.out.println("----title---" + title);
		if (title.contains("省心")) {
			jx = Float.parseFloat(getIntent().getStringExtra("jx"));
			if (jx <= 0) {
				linear_jx.setVisibility(View.GONE);
			} else {
				tv_jx.setText(getIntent().getStringExtra("jx"));
				linear_jx.setVisibility(View.VISIBLE);
			}
			// num is the purchase step: the buy button requires amounts that are a multiple of it,
			// 1000 here and 100 for the new-user product.
			num = 1000;
			tv_qxtext.setText("个月");
			tv_title.setText("省心计划-" + type);
			// The "sy" extra is truncated to an int upper bound, for example "5000.9" gives 5000.
			MAX_MARK = (int) Float.parseFloat(getIntent().getStringExtra("sy"));
			msg = "已是最大购买金额";
		} else {
			// For the new-user product the limit is the smaller of 10000 and the extra, for
			// example "25000" gives 10000 with the fixed-limit message, while "3500.7" gives 3500.
			if (Float.parseFloat(getIntent().getStringExtra("sy")) >= 10000) {

				MAX_MARK = 10000;
				msg = "新手标最高限额为10000元";
			} else {
				MAX_MARK = (int) Float.parseFloat(getIntent().getStringExtra("sy"));
				msg = "已是最大购买金额";
			}
			num = 100;
			tv_qxtext.setText("天");
			tv_title.setText("新手专区-到期还本付息");
		}
		tv_ll.setText(getIntent().getStringExtra("ll"));
		et_edit.setHint(qt + "元起" + " " + num + "的整数倍");
		tv_qx.setText(getIntent().getStringExtra("qx"));
		qx = Integer.parseInt(getIntent().getStringExtra("qx"));
		// Both the "ll" extra and jx are percentages, for example "8" and 1 give 0.08 + 0.01 =
		// 0.09.
		ll = Float.parseFloat(getIntent().getStringExtra("ll")) / 100 + jx / 100;
		System.out.println("------ll-------" + ll);

		// A plan with a term other than 6 or 12 leaves flag at 0, so the interest switch in the
		// watcher leaves sy unchanged.
		if (title.contains("省心") && qx == 6) {

			flag = 1;
			iv_img.setImageResource(R.drawable.liuyue);
		} else if (title.contains("省心") && qx == 12) {

			flag = 1;
			iv_img.setImageResource(R.drawable.shieryue);
		} else if (title.contains("新手")) {

			flag = 2;
			iv_img.setImageResource(R.drawable.newshou);
		}
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field sets benjin to 0, which brings the shown interest back to
				// 0.00.
				if (s.length() > 0) {
					benjin = Float.parseFloat(et_edit.getText().toString());
				} else {
					benjin = 0;
				}
				switch (flag) {

				// 省心计划，收益按照月计算
				case 1:
					// Both repayment types use the same monthly formula, for example 10000 * (0.09
					// / 12) * 6 = 450.
					if (type.equals("先息后本")) {
						sy = (benjin * (ll / 12)) * qx;
					} else if (type.equals("到期还本付息")) {
						sy = (benjin * (ll / 12)) * qx;

					}
					break;

				// 新手，收益按照天计算
				case 2:
					// New-user interest is a day-based rate over the term qx in days. Example:
					// 10000 at 0.09 for 15 days gives 10000 * 0.09 * 15 / 365 ≈ 36.98.
					sy = benjin * ll * qx / 365;

					break;
				}
				System.out.println("-----sy------" + sy);
				DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足
				// DOWN truncates instead of rounding, so 36.986 is shown as 36.98 and the
				// projection never rounds up.
				decimalFormat.setRoundingMode(RoundingMode.DOWN);
				tv_sy.setText(decimalFormat.format(sy));

				if (start > 1) {
					if (MIN_MARK != -1 && MAX_MARK != -1) {
						int num = (int) (Float.parseFloat(s.toString()));
						if (num > MAX_MARK) {
							String text = String.valueOf(MAX_MARK);
							et_edit.setText(text);
						} else if (num < MIN_MARK) {
							String text = String.valueOf(MIN_MARK);
						}

					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged parses with Integer.parseInt, so text such as "500.5" leaves
				// markVal at 0 and is not clamped here. Setting the text to MAX_MARK fires this
				// watcher again, but the value then equals MAX_MARK rather than exceeding it, so
				// the clamp does not repeat.
				if (s != null && !s.equals("")) {
					if (MIN_MARK != -1 && MAX_MARK != -1) {
						int markVal = 0;
						try {
							markVal = Integer.parseInt(s.toString());
						} catch (NumberFormatException e) {

						}
						if (markVal > MAX_MARK) {
							et_edit.setText(String.valueOf(MAX_MARK));
							// After setText the cursor would go back to the start, so it is moved
							// to the end of the clamped value.
							et_edit.setSelection(et_edit.getText().toString().length());
							myToast.show(msg, 1000);
						}
					}
				}

			}
		});
		// Opens WebActivity with no extras.
		tv_xy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebActivity.class);
				AppUtils.JumpActivity(BuySXJHActivity.this, intent);
			}
		});

		// Opens the recharge screen; when the user returns, onResume reloads the balance.
		tv_cz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TXCZActivity.class);
				intent.putExtra("title", "充值");
				AppUtils.JumpActivity(BuySXJHActivity.this, intent);
			}
		});
		bt_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user object is read before the network check. If no "user" was stored, tel
				// stays null and is left out of the purchase request.
				SharedPreferences tokenSP = getSharedPreferences("token", Context.MODE_PRIVATE);
				String token = tokenSP.getString("token", "");
				SharedPreferencesUtil sp = new SharedPreferencesUtil(context, "USER");
				UserEntity user = sp.getObject("user", UserEntity.class);
				String tel = user == null ? null : user.getTel();

				// The checks run in a fixed order and show one toast for the first that fails:
				// network, empty field, below qt, not a multiple of num, and balance below the
				// amount.
				if (AppUtils.IsNet(context)) {
					if (et_edit.getText().toString().length() > 0) {
						buymoney = Float.parseFloat(et_edit.getText().toString());
						// 判断金额是否大于起投金额并且小于可用金额
						if (buymoney >= Float.parseFloat(qt)) {
							// The remainder is taken on the float amount, for example 2500 % 1000
							// = 500 is rejected while 3000 passes.
							if (buymoney % num == 0) {
								if (yemoney >= buymoney) {

									dialog.show();
									// The endpoint is chosen from the displayed title text set in
									// initView, not from flag.
									if (tv_title.getText().toString().contains("新手")) {
										RequestParams params = new RequestParams();
										params.put("pid", pid);
										params.put("tel", tel);
										params.put("tokenId", token);
										params.put("money", String.valueOf(buymoney));
										HttpUtil.sendHttpByGet(buynewurl, params, new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(int statusCode, org.apache.http.Header[] headers,
													byte[] responseBody) {
												if (statusCode == 200) {
													String result = new String(responseBody);
													System.out.println("-----new-result-----" + result);
													JSONObject object = JSONObject.parseObject(result);
													// State "1" means success, and "-7" gets a fixed
													// one-purchase message. Any other state shows the
													// server's "data" text.
													if (object.getString("state").equals("1")) {
														// The toast, dismissal and finish are delayed by one
														// second, so the wait dialog stays up until the
														// screen closes.
														new Handler().postDelayed(new Runnable() {

															@Override
															public void run() {
																myToast.show("购买成功", 1000);
																dialog.dismiss();
																finish();
															}
														}, 1000);
													} else if (object.getString("state").equals("-7")) {
														dialog.dismiss();
														myToast.show("亲,新手标每人限购一次哦!", 1000);
													} else {
														dialog.dismiss();
														myToast.show(object.getString("data"), 1000);
													}
												} else {
													dialog.dismiss();
													myToast.show("购买失败,请重试", 1000);
												}
											}

											@Override
											public void onFailure(int statusCode, org.apache.http.Header[] headers,
													byte[] responseBody, Throwable error) {
												dialog.dismiss();
												System.out.println("------statusCode-------" + statusCode);
												// A status code of 0 means no HTTP response arrived
												// and is reported as a timeout; any other failure
												// code gets the fwqyc message.
												if (statusCode == 0) {
													myToast.show(R.string.timeout, 1000);
												} else {
													myToast.show(R.string.fwqyc, 1000);
												}
											}
										});
									} else {
										RequestParams params = new RequestParams();
										params.put("pid", pid);
										params.put("tel", tel);
										params.put("tokenId", token);
										params.put("money", String.valueOf(buymoney));
										// Same request parameters and handling as the new-user
										// branch, except that there is no special "-7" case.
										HttpUtil.sendHttpByGet(buysxjhurl, params, new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(int statusCode, org.apache.http.Header[] headers,
													byte[] responseBody) {
												if (statusCode == 200) {
													String result = new String(responseBody);
													System.out.println("-----sx-result-----" + result);
													JSONObject object = JSONObject.parseObject(result);
													if (object.getString("state").equals("1")) {
														new Handler().postDelayed(new Runnable() {

															@Override
															public void run() {
																myToast.show("购买成功", 1000);
																dialog.dismiss();
																finish();
															}
														}, 1000);
													} else {
														dialog.dismiss();
														myToast.show(object.getString("data"), 1000);
													}
												} else {
													dialog.dismiss();
													myToast.show("购买失败,请重试", 1000);
												}
											}

											@Override
											public void onFailure(int statusCode, org.apache.http.Header[] headers,
													byte[] responseBody, Throwable error) {
												dialog.dismiss();
												System.out.println("------statusCode-------" + statusCode);
												if (statusCode == 0) {
													myToast.show(R.string.timeout, 1000);
												} else {
													myToast.show(R.string.fwqyc, 1000);
												}
											}
										});
									}

								} else {
									myToast.show("账户余额不足", 1000);
								}
							} else {
								myToast.show("购买金额要为" + num + "的整数倍", 1000);
							}
						} else {
							myToast.show("购买金额不能少于" + qt + "元", 1000);
						}
					} else {
						myToast.show("请输入购买金额", 1000);
					}
				} else {
					myToast.show(R.string.nonet, 1000);
				}
			}
		});

	}

	private void GetZHMoney() {
		// Runs only when the user is logged in and the network is available; otherwise yemoney and
		// tv_ye keep their earlier values.
		if (AppUtils.IsLogin(context) && AppUtils.IsNet(context)) {
			SharedPreferences tokenSP = getSharedPreferences("token", Context.MODE_PRIVATE);
			String token = tokenSP.getString("token", "");
			RequestParams params = new RequestParams();
			params.put("tokenId", token);
			HttpUtil.sendHttpByGet(getZHUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						String result = new String(responseBody);
						System.out.println("-------result-------" + result);
						JSONObject object = JSONObject.parseObject(result);
						if (object.getString("state").equals("1")) {
							// The "data" field is itself a JSON string and is parsed a second time
							// to read kymoney.
							JSONObject obj = JSONObject.parseObject(object.getString("data"));
							yemoney = Float.parseFloat(obj.getString("kymoney"));
							System.out.println("----yemoney-----" + yemoney);
							DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足
							decimalFormat.setRoundingMode(RoundingMode.DOWN);
							tv_ye.setText(decimalFormat.format(yemoney));

						} else if (object.getString("state").equals("-1")) {
							// 状态-1时不提示
						} else if (object.getString("state").equals("-2")) {
							myToast.show(R.string.fwqyc, 1000);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
						Throwable error) {
					System.out.println("------statusCode-------" + statusCode);
					if (statusCode == 0) {
						myToast.show(R.string.timeout, 1000);
					} else {
						myToast.show(R.string.fwqyc, 1000);
					}
				}
			});
		}

	}

	// Activity生命周期
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Calling this on every resume refreshes the balance, including on return from the
		// recharge screen.
		GetZHMoney();
	}

	// Activity生命周期
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics call in onResume so that time on this screen is recorded.
		MobclickAgent.onPause(this);
	}

}
