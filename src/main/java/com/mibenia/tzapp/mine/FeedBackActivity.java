/*
 * Collects feedback text and an optional phone number, then sends them with the stored token in a
 * GET request to the AddFeedBack endpoint. A text watcher only changes the submit button's
 * background; the click handler validates the content itself. When no phone number is typed, the
 * contact falls back to the tel field of the UserEntity saved under "user" in the "USER"
 * preferences. A reply with state "1" shows a toast and closes the screen, and failures show
 * either a timeout or a server-error message.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/*
 * 意见反馈界面
 */
public class FeedBackActivity extends Activity {

	private Context context = this; // 上下文
	private ImageView iv_back; // 返回
	private EditText edit_con; // 反馈意见
	private EditText edit_tel; // 手机号
	private Button bt_commit; // 提交
	/**
	 * The request URL is built once from HttpUtil.TextURL plus the endpoint name.
	 */
	private String feedbackurl = HttpUtil.TextURL + "AddFeedBack"; // 接口
	/**
	 * Reassigned on every submit with either the typed number or the stored user's number.
	 */
	private String contact;
	private View bottomview; // 底部虚拟按键view
	private View lineview; // 手机状态栏view

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		bottomview = this.findViewById(R.id.bottom_view);
		lineview = this.findViewById(R.id.feedback_activity_view);
		// Runs before initView, which then resizes or hides the same lineview depending on the SDK
		// level.
		AppUtils.systembar(this, lineview, bottomview); // 设置顶部通知栏和虚拟键的颜色跟app主题一致
		ActivityManager.getInstance().addActivity(this); // 关联activity
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.feedback_activity_iv_back); // 返回
		edit_con = (EditText) findViewById(R.id.feedback_activity_edit_con); // 反馈意见
		edit_tel = (EditText) findViewById(R.id.feedback_activity_edit_tel); // 手机号
		bt_commit = (Button) findViewById(R.id.feedback_activity_bt_commit); // 提交
		// On 5.0 and above the placeholder view matches the status bar height; below that it is
		// hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 判断SDK版本是不是5.0或者高于5.0
			ViewGroup.LayoutParams para = lineview.getLayoutParams();
			para.height = AppUtils.getStatusBarHeight(context); // 将虚拟view的高度设置为和手机状态栏一样高
			lineview.setLayoutParams(para);
		} else {
			lineview.setVisibility(View.GONE);
		}
		
	}

	private void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edit_con.addTextChangedListener(new TextWatcher() { // 监听输入框的内容

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the look changes here; the button stays clickable while empty, and the
				// submit handler catches that case.
				if (s.length() > 0) { // 输入框有内容时提交按钮变成蓝色
					bt_commit.setBackgroundResource(R.drawable.blue_bt_bg);
				} else { // 输入框为空时提交按钮变成灰色
					bt_commit.setBackgroundResource(R.drawable.ash_bt_bg);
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

		bt_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, so it reaches the "请填写您的意见"
				// prompt.
				String con = edit_con.getText().toString().trim(); // 意见
				String tel = edit_tel.getText().toString().trim(); // 手机号
				UserEntity user = new UserEntity();
				// The stored user is loaded on every click, even when a number was typed and the
				// stored tel is not needed.
				SharedPreferencesUtil util = new SharedPreferencesUtil(context, "USER");
				user = util.getObject("user", UserEntity.class);
				SharedPreferences sharedate = getSharedPreferences("token",
						MODE_PRIVATE);
				String token = sharedate.getString("token", "");
				if (con.length() > 0) { // 判断是否填写了意见需要反馈
					// Example: typing " 138 " sends "138" as linkway; leaving the field blank
					// sends user.getTel().
					if (tel.length() > 0) { // 填写了手机号就用填写的，否则用用户信息里的手机号
						contact = tel;
					} else {
						contact = user.getTel();
					}
					// Without a network nothing is sent and only the no-network toast appears.
					if (AppUtils.IsNet(context)) {
						RequestParams params = new RequestParams();
						params.put("content", con); // 反馈内容
						params.put("linkway", contact); // 手机号
						params.put("tokenId", token);
						HttpUtil.sendHttpByGet(feedbackurl, params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										// Any state other than "1" shows nothing and leaves the
										// screen open, so the text is kept for another try.
										if (statusCode == 200) {
											System.out
													.println("--------result------"
															+ new String(
																	responseBody));
											JSONObject object = JSONObject
													.parseObject(new String(
															responseBody));
											String state = object
													.getString("state");
											if (state.equals("1")) {
												Toast.makeText(context, "提交成功",
														Toast.LENGTH_SHORT)
														.show();
												finish();
											}

										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody,
											Throwable error) {
										System.out
												.println("------statusCode-------"
														+ statusCode);
										// A status of 0 gets the timeout message; any other
										// failing code gets the server-error string.
										if (statusCode == 0) {
											Toast.makeText(context,
													R.string.timeout,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context,
													R.string.fwqyc,
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					} else {
						// 没网
						Toast.makeText(context, R.string.nonet,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请填写您的意见", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// This call is paired with MobclickAgent.onPause below so that page time is counted.
		MobclickAgent.onResume(this); // 友盟统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}
}
