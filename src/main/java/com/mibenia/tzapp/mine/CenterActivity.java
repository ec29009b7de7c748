/*
 * Shows the personal center: each time it resumes it reloads the nickname from the server using
 * the stored token, shows whether a sign password is saved, displays the cache size and loads the
 * locally saved avatar file. onCreate binds the views and click listeners once. Most rows open
 * another screen through AppUtils.JumpActivity, while the customer-service row opens a dialog that
 * can place a call. Logout clears the "token" and "SignPw" preferences, deletes user_icon.jpg and
 * resets the JPush alias and tags. The cache row and onResume share the text of tv_clearmsg: the
 * clear handler compares it against the exact string that onResume writes for an empty cache.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.CircleImgeView;
import com.mibenia.tzapp.util.DataCleanManager;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.Header;

/*
 * 个人中心界面
 */
public class CenterActivity extends Activity {

	/**
	 * Holds this activity and serves as the Context for intents, dialogs, toasts and preference
	 * lookups in every listener.
	 */
	private Context context = this; // 上下文
	/**
	 * Shared by the navigation listeners; each click overwrites it with a fresh intent before
	 * jumping.
	 */
	private Intent intent; // 意图
	private ImageView iv_back; // 返回
	private TextView tv_name; // 用户名
	private Button bt_finish; // 退出登录
	private View bottomview; // 底部虚拟按键view
	private View lineview; // 手机状态栏view
	private View headview; // 标题栏view
	private CircleImgeView circleImg; // 用户头像
	private RelativeLayout relative_pwset;
	private RelativeLayout relative_signpw;
	private RelativeLayout relative_bank;
	private RelativeLayout relative_clear; // 清空缓存
	private RelativeLayout relative_about; // 关于我们
	private RelativeLayout relative_kf; // 客服
	private RelativeLayout relative_feedback; // 意见反馈
	private TextView tv_clearmsg; // 缓存大小
	private TextView tv_show;
	private Dialog dialog;
	private PullToRefreshLayout refreshLayout;
	private RelativeLayout refresh;
	/**
	 * Built once from HttpUtil.TextURL plus the endpoint name and used by GetUser on every resume.
	 */
	private String getinfoUrl = HttpUtil.TextURL + "GetPersonInfo";// 接口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_activity);
		bottomview = this.findViewById(R.id.bottom_view);
		lineview = this.findViewById(R.id.center_activity_view);
		// Runs before initView, which then resizes or hides the same lineview depending on the SDK
		// level.
		AppUtils.systembar(this, lineview, bottomview); // 设置顶部通知栏和虚拟键的颜色跟app主题一致
		ActivityManager.getInstance().addActivity(this); // 关联activity
		initView();
		initEvent();
	}

	private void initView() {
		headview = this.findViewById(R.id.center_activity_head);
		refresh = (RelativeLayout) findViewById(R.id.relative_refresh);
		iv_back = (ImageView) findViewById(R.id.center_activity_iv_back); // 返回
		tv_show = (TextView) findViewById(R.id.center_activity_tv_show);
		bt_finish = (Button) findViewById(R.id.center_activity_bt_finish);
		circleImg = (CircleImgeView) findViewById(R.id.center_activity_iv_user);
		tv_name = (TextView) findViewById(R.id.center_activity_tv_username);
		tv_clearmsg = (TextView) findViewById(R.id.center_activity_tv_clearmsg);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.center_activity_refreshview);
		relative_kf = (RelativeLayout) findViewById(R.id.center_activity_relative_kf); // 客服
		relative_bank = (RelativeLayout) findViewById(R.id.center_activity_relative_mybank); // 我的银行卡
		relative_clear = (RelativeLayout) findViewById(R.id.center_activity_relative_clear); // 清空缓存
		relative_pwset = (RelativeLayout) findViewById(R.id.center_activity_relative_pwset); // 交易密码
		relative_about = (RelativeLayout) findViewById(R.id.center_activity_relative_aboutus); // 关于我们
		relative_signpw = (RelativeLayout) findViewById(R.id.center_activity_relative_signpw);
		relative_feedback = (RelativeLayout) findViewById(R.id.center_activity_relative_feedback); // 意见反馈
		// The refresh container starts hidden; nothing in this class makes it visible again.
		refresh.setVisibility(View.INVISIBLE);

		headview.setBackgroundColor(Color.parseColor("#1c96d4"));
		// On 5.0 and above the placeholder view takes the real status bar height, so the title bar
		// sits just below the status bar; on older versions the view is removed entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 判断SDK版本是不是5.0或者高于5.0
			ViewGroup.LayoutParams para = lineview.getLayoutParams();
			para.height = AppUtils.getStatusBarHeight(context); // 将虚拟view的高度设置为和手机状态栏一样高
			lineview.setLayoutParams(para);
		} else {
			lineview.setVisibility(View.GONE);
		}

		// 刷新和加载更多的监听
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					// No data is reloaded here; the pull is reported as succeeded immediately so
					// the header closes. The user info is only refreshed in onResume.
					@Override
					public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

						pullToRefreshLayout
								.refreshFinish(PullToRefreshLayout.SUCCEED);
					}

					// Load-more is likewise closed at once with a success result.
					@Override
					public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

				});
	}

	private void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		relative_pwset.setOnClickListener(new OnClickListener() { // 交易密码

					@Override
					public void onClick(View v) {
						intent = new Intent(context, PWSetActivity.class);
						AppUtils.JumpActivity(CenterActivity.this, intent);
					}
				});

		relative_signpw.setOnClickListener(new OnClickListener() { // 签到密码

					@Override
					public void onClick(View v) {
						intent = new Intent(context, SetSignActivity.class);
						AppUtils.JumpActivity(CenterActivity.this, intent);
					}
				});

		relative_bank.setOnClickListener(new OnClickListener() { // 我的银行卡

					@Override
					public void onClick(View v) {
						intent = new Intent(context, MyBankActivity.class);
						AppUtils.JumpActivity(CenterActivity.this, intent);
					}
				});

		relative_clear.setOnClickListener(new OnClickListener() { // 清空缓存

					@Override
					public void onClick(View v) {
						// The check depends on the exact label "清空缓存  (0.0MB)", with two spaces,
						// which both onResume and the line below write. If either spelling
						// changes, tapping an empty cache would clear it again and show the toast
						// again.
						if (!tv_clearmsg.getText().toString()
								.equals("清空缓存  (0.0MB)")) {
							DataCleanManager.clearAllCache(context);
							// The label is set directly instead of recomputing the size, which
							// keeps the comparison above matching on the next tap.
							tv_clearmsg.setText("清空缓存  (0.0MB)");
							Toast.makeText(context, "缓存已清空",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		relative_about.setOnClickListener(new OnClickListener() { // 关于我们

					@Override
					public void onClick(View v) {
						intent = new Intent(context, AboutusActivity.class);
						AppUtils.JumpActivity(CenterActivity.this, intent);
					}
				});

		relative_feedback.setOnClickListener(new OnClickListener() { // 意见反馈

					@Override
					public void onClick(View v) {
						intent = new Intent(context, FeedBackActivity.class);
						AppUtils.JumpActivity(CenterActivity.this, intent);
					}
				});

		relative_kf.setOnClickListener(new OnClickListener() { // 客服

					@Override
					public void onClick(View v) {
						// The field is reassigned on every tap, so the cancel listener below
						// dismisses the dialog that was created most recently.
						dialog = new Dialog(context, R.style.dialog);
						View view = LayoutInflater.from(context).inflate(
								R.layout.kf_dialog, null);

						TextView tv_qx = (TextView) view
								.findViewById(R.id.kf_dialog_tv_qx); // 取消按钮
						ImageView iv_dh = (ImageView) view
								.findViewById(R.id.kf_dialog_iv_dh); // 电话按钮
						// 显示dialog
						dialog.setContentView(view);
						dialog.show();
						tv_qx.setOnClickListener(new OnClickListener() { // 客服的取消按钮

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						iv_dh.setOnClickListener(new OnClickListener() { // 客服的电话按钮

									@Override
									public void onClick(View v) {
										// ACTION_CALL dials without opening the dialer first, and
										// Android only permits it when the app holds the
										// CALL_PHONE permission. The dialog stays open while the
										// call starts.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:4000000000"));
										startActivity(intent);
									}
								});
					}
				});

		bt_finish.setOnClickListener(new OnClickListener() { // 退出登录

			@Override
			public void onClick(View v) {
				// A local final dialog shadows the field, so the yes and no listeners capture this
				// logout dialog and not the customer-service one.
				final Dialog dialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(
						R.layout.finishdialog, null);
				Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
				Button bt_no = (Button) view.findViewById(R.id.bt_no);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				dialog.show();

				bt_no.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				bt_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logout runs in a fixed order: it clears the token, clears the sign
						// password, deletes the avatar and resets JPush, then closes. commit()
						// writes synchronously, so both preference files are empty before finish()
						// runs.
						SharedPreferences sharedate = getSharedPreferences(
								"token", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedate.edit();
						editor.clear().commit(); // 清空Token
						SharedPreferences shared = getSharedPreferences("SignPw", MODE_PRIVATE);
						SharedPreferences.Editor edi = shared.edit();
						edi.clear().commit(); // 清空签到密码
						// Must be the same path that onResume reads, or the old avatar would still
						// be shown after logout.
						String fileName = getFilesDir().getAbsolutePath()
								+ File.separator + "user_icon.jpg";
						File file = new File(fileName);
						if (file.exists()) {
							file.delete(); // 删除本地保存的用户头像
						}
						// An empty alias with null tags clears the alias that JPush has stored for
						// this device.
						JPushInterface.setAliasAndTags(getApplicationContext(),
								"", null, null); // 清空极光存储的别名和标签
						finish();
						dialog.dismiss();
					}
				});
			}
		});

		circleImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(context, RedactActivity.class);
				AppUtils.JumpActivity(CenterActivity.this, intent);
			}
		});

	}

	/**
	 * Reads the token, using an empty string when none is stored, and sends it as tokenId in a GET
	 * request. The name label ends up as nickName only when the server replies with state "1". No
	 * network, a failed request or any other state shows "未认证" instead.
	 */
	private void GetUser() { // 获取用户信息
		if (AppUtils.IsNet(context)) { // 网络处于可用状态
			SharedPreferences sharedate = getSharedPreferences("token",
					MODE_PRIVATE);
			String token = sharedate.getString("token", "");
			RequestParams params = new RequestParams();
			params.put("tokenId", token);
			HttpUtil.sendHttpByGet(getinfoUrl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Only status 200 is parsed; any other success code leaves the label
							// unchanged.
							if (statusCode == 200) {
								System.out.println("--------result--------"
										+ new String(responseBody));
								JSONObject object = JSONObject.parseObject(new String(responseBody));
								if (object.getString("state").equals("1")) {
									// The "data" value is itself a JSON string, so it is parsed a
									// second time to reach nickName.
									JSONObject dat = JSONObject
											.parseObject(object.getString("data"));
									tv_name.setText(dat.getString("nickName"));
								} else {
									tv_name.setText("未认证");
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							tv_name.setText("未认证");
						}
					});
		} else {
			tv_name.setText("未认证");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GetUser(); // 获取用户信息
		SharedPreferences sharedate = getSharedPreferences("SignPw",
				MODE_PRIVATE);
		String pw = sharedate.getString("pw", "");
		// Any non-empty stored "pw" counts as enabled; a missing key yields "" and shows "未开启".
		if (pw.length() > 0) { // 已开启一键签到
			tv_show.setText("已开启");
		} else {
			tv_show.setText("未开启");
		}

		try {
			String size = DataCleanManager.getTotalCacheSize(context); // 获取缓存大小
			// An empty cache reported as "0.0Byte" is normalised to "0.0MB", so the clear handler
			// recognises it. For example, "2.5MB" is shown as "清空缓存  (2.5MB)".
			if (size.equals("0.0Byte")) {
				tv_clearmsg.setText("清空缓存  (" + "0.0MB)");
			} else {
				tv_clearmsg.setText("清空缓存  (" + size + ")");
			}
		} catch (Exception e) {
			// If measuring the cache fails, the label keeps its previous text.
			e.printStackTrace();
		}
		String fileName = getFilesDir().getAbsolutePath() + File.separator
				+ "user_icon.jpg";
		File file = new File(fileName);
		if (file.exists()) {
			// The saved file is decoded on each resume; without the file the default user icon
			// drawable is used.
			circleImg.setImageBitmap(BitmapFactory.decodeFile(fileName)); // 设置用户头像
		} else {
			circleImg.setImageResource(R.drawable.center_user_icon);
		}
		// This call is paired with MobclickAgent.onPause in onPause so that page time is counted.
		MobclickAgent.onResume(this); // 友盟统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
