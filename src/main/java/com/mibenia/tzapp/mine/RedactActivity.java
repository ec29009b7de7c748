/*
 * Lets the signed-in user view and edit their profile. On creation it shows a loading dialog,
 * fetches the profile with the stored token, fills the form and copies signature, nickname,
 * address and icon URL into the cached user object. Tapping the avatar opens a picker whose camera
 * or gallery result is cropped and then uploaded. A successful upload stores the new icon URL, and
 * a background task fetches the picture into user_icon.jpg in the app files directory, the same
 * file onResume displays. The sex row opens a bottom popup, and Save posts the edited fields and
 * updates the cached user before closing the screen.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.CircleImgeView;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.ImageUtils;
import com.mibenia.tzapp.util.LoadPhotoUtils;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

//个人信息完善
public class RedactActivity extends Activity {
	/**
	 * lineview and bottomview are the spacers AppUtils.systembar adapts for the status and
	 * navigation bars; sexview holds the popup layout inflated on each tap of the sex row, and the
	 * choice listener compares click targets against it.
	 */
	private View bottomview, lineview, areaview, sexview;
	private ImageView iv_back;
	private CircleImgeView iv_user;
	private Button bt_save;
	private LinearLayout linear_sex, linear_area;
	private RelativeLayout relative_sex, relative_area;
	/**
	 * Replaced on every sex-row tap and set to null once its slide-down ends, which is why
	 * DialogDis checks for null before animating.
	 */
	private PopupWindow popupWindow;
	private EditText et_sign, et_qq, et_address;
	private TextView tv_sex, tv_tel, tv_name, tv_eamil;
	/**
	 * Assigned when the activity is constructed and used for dialogs, toasts and preferences,
	 * including inside the network callbacks.
	 */
	private Context context = this;
	/**
	 * All three endpoints share the HttpUtil.TextURL base: GetPersonInfo is read by GetUser,
	 * iconchange receives the cropped avatar and UpdatePersonInfo receives the Save form.
	 */
	private String getinfoUrl = HttpUtil.TextURL + "GetPersonInfo";
	private String changeiconUrl = HttpUtil.TextURL + "iconchange";
	private String updateinfoUrl = HttpUtil.TextURL + "UpdatePersonInfo";
	/**
	 * dialog covers the initial fetch in GetUser; dialog1 covers the avatar upload and is
	 * dismissed when LodePhotoTask finishes or the upload fails.
	 */
	private Dialog dialog, dialog1;
	/**
	 * Refreshed from the form on each Save tap and read again in the success callback, so the
	 * cached user gets exactly the values that were sent.
	 */
	private String qq, sex, tel, sign, nick, address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redact_activity);
		bottomview = findViewById(R.id.bottom_view);// 底部虚拟按键view
		lineview = findViewById(R.id.redact_activity_view);// 状态栏view
		AppUtils.systembar(this, lineview, bottomview);// 状态栏底部虚拟按键适配
		ActivityManager.getInstance().addActivity(this);
		// initView ends by calling GetUser, so the profile request is already sent when the
		// listeners below are attached.
		initView();
		initEvent();
	}

	private void initView() {
		bt_save = (Button) findViewById(R.id.redact_activity_bt_save);
		tv_sex = (TextView) findViewById(R.id.redact_activity_tv_sex);// 性别
		tv_tel = (TextView) findViewById(R.id.redact_activity_tv_tel);// 手机号码
		tv_name = (TextView) findViewById(R.id.redact_activity_et_nick);// 名称
		tv_eamil = (TextView) findViewById(R.id.redact_activity_tv_emailbd);// 邮箱
		et_qq = (EditText) findViewById(R.id.redact_activity_et_qq);// QQ
		et_sign = (EditText) findViewById(R.id.redact_activity_et_sign);// 个签
		et_address = (EditText) findViewById(R.id.redact_activity_et_address);// 住址
		iv_back = (ImageView) findViewById(R.id.redact_activity_iv_back);// 返回
		iv_user = (CircleImgeView) findViewById(R.id.redact_activity_iv_user);// 头像
		relative_sex = (RelativeLayout) findViewById(R.id.redact_activity_relative_sex);// 选择性别
		relative_area = (RelativeLayout) findViewById(R.id.redact_activity_relative_area);// 选择住址

		// From Lollipop on, the status bar spacer is sized to the status bar height; on older
		// versions it is removed with GONE so it takes no space.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams m_RelativeParams = lineview
					.getLayoutParams();
			m_RelativeParams.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(m_RelativeParams);
		} else {
			lineview.setVisibility(View.GONE);
		}

		// Shown at once, before GetUser runs, so the form stays covered until the fetch outcome
		// dismisses it.
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		TextView tv = (TextView) view.findViewById(R.id.textlogin);
		tv.setText("正在加载 . . . ");
		dialog.setContentView(view);
		dialog.show();

		// 设置头像dialog
		dialog1 = new Dialog(context, R.style.dialog);
		// Reuses the login_dialog layout with a different message; it is only built here and shown
		// later from onActivityResult.
		View view1 = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		TextView tv1 = (TextView) view1.findViewById(R.id.textlogin);
		tv1.setText("请稍后 . . . ");
		dialog1.setContentView(view1);

		GetUser();
	}

	private void initEvent() {
		// 返回
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 头像
		iv_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is offered only with a network connection, because any chosen picture
				// ends in an upload.
				if (AppUtils.IsNet(context)) {
					// This local dialog shadows the loading dialog field; each of its three
					// choices dismisses it.
					final Dialog dialog = new Dialog(context, R.style.dialog);
					View view = LayoutInflater.from(context).inflate(
							R.layout.photo_dialog, null);
					TextView tv_dis = (TextView) view
							.findViewById(R.id.photo_dialog_tv_dis);
					TextView tv_xc = (TextView) view
							.findViewById(R.id.photo_dialog_tv_xc);
					TextView tv_pz = (TextView) view
							.findViewById(R.id.photo_dialog_tv_pz);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(view);
					dialog.show();

					tv_xc.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The picked picture comes back through onActivityResult, whose
							// gallery branch reads its Uri from the result Intent and passes it to
							// ImageUtils.cropImage.
							ImageUtils.openLocalImage(
									RedactActivity.this);
							dialog.dismiss();
						}
					});

					tv_pz.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// For this path onActivityResult ignores the result Intent and crops
							// ImageUtils.imageUriFromCamera instead.
							ImageUtils.openCameraImage(
									RedactActivity.this);
							dialog.dismiss();
						}
					});

					tv_dis.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

				} else {
					Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// 性别
		relative_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh layout and PopupWindow are built on every tap; the popup fills the
				// screen so a tap outside the two choices still reaches a listener.
				sexview = LayoutInflater.from(context).inflate(R.layout.redact_popup, null);
				linear_sex = (LinearLayout) sexview.findViewById(R.id.redact_linear);
				popupWindow = new PopupWindow(sexview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// One listener serves the backdrop and both options: an option copies its label
				// into tv_sex, while a backdrop tap (c == sexview) leaves the sex unchanged. In
				// both cases DialogDis slides the panel out.
				View.OnClickListener choose = new View.OnClickListener() {
					public void onClick(View c) {
						if (c != sexview) tv_sex.setText(((TextView) c).getText());
						DialogDis();
					}
				};
				sexview.setOnClickListener(choose);
				sexview.findViewById(R.id.redact_tv_boy).setOnClickListener(choose);
				sexview.findViewById(R.id.redact_tv_girl).setOnClickListener(choose);
				// Gravity.BOTTOM with zero offsets anchors the full-screen popup to the bottom of
				// the window holding v.
				popupWindow.showAtLocation(v, android.view.Gravity.BOTTOM, 0, 0);
			}
		});

		// 住址
		relative_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 保存
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All fields are trimmed and stored before the network check, so the class fields
				// hold the latest form values even when no request is sent.
				qq = et_qq.getText().toString().trim();
				// Gender is sent as tv_sex's displayed text, so a profile that GetUser showed as
				// "保密" (server value "未知") is posted back as "保密" unless changed.
				sex = tv_sex.getText().toString().trim();
				tel = tv_tel.getText().toString().trim();
				sign = et_sign.getText().toString().trim();
				nick = tv_name.getText().toString().trim();
				address = et_address.getText().toString().trim();
				if (AppUtils.IsNet(context)) {
					SharedPreferences mysharedPreferences = getSharedPreferences(
							"token", Activity.MODE_PRIVATE);
					// The token comes from the "token" preferences file; an absent token is sent
					// as an empty string.
					String token = mysharedPreferences.getString("token", "");
					RequestParams params = new RequestParams();
					params.put("qq", qq);
					params.put("gender", sex);
					params.put("tokenId", token);
					params.put("nickName", nick);
					params.put("signature", sign);
					params.put("address", address);
					HttpUtil.sendHttpByPost(updateinfoUrl, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									// Only a 200 reply is parsed: state "1" saves and finishes,
									// "-1" hands the session to AppUtils.TokenInvalid, "-2" shows
									// a failure toast, and any other state shows nothing.
									if (statusCode == 200) {
										System.out.println("------result-----"
												+ new String(responseBody));
										JSONObject json = JSONObject
												.parseObject(new String(
														responseBody));
										if (json.getString("state").equals("1")) {
											Toast.makeText(context, "保存成功",
													Toast.LENGTH_SHORT).show();
											// The new UserEntity is at once replaced by the cached
											// one from the "USER" store; only sex, sign, nickname
											// and address are copied in, so qq reaches the server
											// but not the cache.
											UserEntity user = new UserEntity();
											SharedPreferencesUtil sf = new SharedPreferencesUtil(
													context, "USER");
											user = sf.getObject("user",
													UserEntity.class);
											user.setSex(sex);
											user.setSign(sign);
											user.setNickname(nick);
											user.setAddress(address);
											sf.setObject("user", user);
											finish();
										} else if (json.getString("state")
												.equals("-1")) {
											AppUtils.TokenInvalid(context,
													RedactActivity.this);
										} else if (json.getString("state")
												.equals("-2")) {
											Toast.makeText(context, "保存信息失败",
													Toast.LENGTH_SHORT).show();
										}
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									System.out.println("------statusCode-------"
											+ statusCode);
									// Status 0 means no HTTP status arrived and is reported as a
									// timeout; any real error status gets the server-error
									// message.
									if (statusCode == 0) {
										Toast.makeText(context,
												R.string.timeout,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, R.string.fwqyc,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else {
					Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Slides the sex panel down by its own measured height over 288 ms and dismisses the popup
	 * only when the animation ends; fill-after keeps the panel off-screen meanwhile. With no popup
	 * showing it does nothing.
	 */
	private void DialogDis() {
		if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
			TranslateAnimation slideDown = new TranslateAnimation(
					0.0F, 0.0F, 0.0F, this.linear_sex.getMeasuredHeight());
			slideDown.setDuration(288L);
			slideDown.setFillAfter(true);
			this.linear_sex.startAnimation(slideDown);
			Animation.AnimationListener listener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the field after dismissal means the next tap on the sex row builds
					// a new popup rather than reusing this one.
					RedactActivity.this.popupWindow.dismiss();
					RedactActivity.this.popupWindow = null;
				}
			};
			slideDown.setAnimationListener(listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled camera, gallery or crop
		// screen does nothing. dialog1 shows only while the cropped picture is uploaded, and every
		// outcome of the upload dismisses it (a success once the new icon is downloaded).
		if (resultCode != Activity.RESULT_CANCELED) {
			// Camera and gallery results only start a crop; the upload runs solely from the crop
			// result, so both pick paths meet in the 5003 branch.
			switch (requestCode) {
			case 5001:
				// 相机
				if (ImageUtils.imageUriFromCamera != null) {
					ImageUtils
							.cropImage(this, ImageUtils.imageUriFromCamera);
				}
				break;
			case 5002:
				// 相册
				if (data != null && data.getData() != null) {
					ImageUtils.cropImage(this, data.getData());
				}
				break;
			case 5003:
				// 裁剪图片
				if (ImageUtils.cropImageUri != null) {
					// Without a network only the no-network toast appears and dialog1 is never
					// shown.
					if (AppUtils.IsNet(context)) {
						dialog1.show();
						SharedPreferences mysharedPreferences = getSharedPreferences(
								"token", Activity.MODE_PRIVATE);
						try {
							String token = mysharedPreferences.getString(
									"token", "");
							// The crop Uri is turned into a filesystem path because the upload
							// attaches a File object.
							String file = getRealFilePath(context, ImageUtils.cropImageUri);
							RequestParams params = new RequestParams();
							params.put("tokenId", token);
							// RequestParams.put with a File declares FileNotFoundException, which
							// the catch below turns into a dismissed dialog and a failure toast.
							params.put("file", new File(file));
							HttpUtil.sendHttpByPost(changeiconUrl, params,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											if (statusCode == 200) {
												System.out
														.println("-------result-------"
																+ new String(
																		responseBody));
												JSONObject json = JSONObject
														.parseObject(new String(
																responseBody));
												if (json.getString("state")
														.equals("1")) {
													// On success data holds the icon URL: it is given to
													// LodePhotoTask to fetch the picture and also stored
													// as the cached user's icon, while dialog1 stays up
													// until that task's onPostExecute.
													new LodePhotoTask()
															.execute(json
																	.getString("data"));
													UserEntity user = new UserEntity();
													SharedPreferencesUtil sf = new SharedPreferencesUtil(
															context, "USER");
													user = sf.getObject("user",
															UserEntity.class);
													user.setUsericon(json
															.getString("data"));
													sf.setObject("user", user);
												} else if (json.getString(
														"state").equals("-1")) {
													// Non-success states dismiss dialog1 here because
													// LodePhotoTask, which otherwise does it, is not
													// started.
													dialog1.dismiss();
													AppUtils.TokenInvalid(
															context,
															RedactActivity.this);
												} else {
													dialog1.dismiss();
													Toast.makeText(context, "设置头像失败",
															Toast.LENGTH_SHORT).show();
												}
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											dialog1.dismiss();
											System.out
													.println("------statusCode-------"
															+ statusCode);
											if (statusCode == 0) {
												Toast.makeText(context,
														R.string.timeout,
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(context,
														R.string.fwqyc,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							dialog1.dismiss();
							Toast.makeText(context, "设置头像失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, R.string.nonet,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}

	// 获取用户信息
	private void GetUser() {
		// Without a network the loading dialog is dismissed at once and the form keeps its layout
		// defaults.
		if (AppUtils.IsNet(context)) {
			SharedPreferences mysharedPreferences = getSharedPreferences("token",
					Activity.MODE_PRIVATE);
			String token = mysharedPreferences.getString("token", "");
			RequestParams params = new RequestParams();
			params.put("tokenId", token);
			HttpUtil.sendHttpByGet(getinfoUrl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								System.out
										.println("--------result--------"
												+ new String(responseBody));
								JSONObject json = JSONObject
										.parseObject(new String(responseBody));
								if (json.getString("state").equals("1")) {
									JSONObject data = JSONObject.parseObject(json
											.getString("data"));
									// A non-empty touxiangUrl is only cached as the user's icon,
									// not drawn here; onResume already shows whatever
									// user_icon.jpg is on disk. An empty one resets the avatar to
									// the default drawable.
									if (data.getString("touxiangUrl").length() > 0) {
										UserEntity user = new UserEntity();
										SharedPreferencesUtil sf = new SharedPreferencesUtil(
												context, "USER");
										user = sf.getObject("user",
												UserEntity.class);
										user.setUsericon(data
												.getString("touxiangUrl"));
										sf.setObject("user", user);
									}else{
										iv_user.setImageResource(R.drawable.center_user_icon);
									}
									et_qq.setText(data.getString("QQ"));
									tv_name.setText(data.getString("nickName"));
									et_sign.setText(data.getString("signature"));
									et_address
											.setText(data.getString("address"));
									// Masks the middle of the phone number by keeping the first
									// three characters and everything from index 7, so 13812345678
									// becomes 138****5678.
									tv_tel.setText(data.getString("tel")
											.substring(0, 3)
											+ "****"
											+ data.getString("tel").substring(
													7,
													data.getString("tel")
															.length()));
									// A second cached-user update copies signature, nickname and
									// address; QQ, email and gender are only displayed.
									UserEntity user = new UserEntity();
									SharedPreferencesUtil sf = new SharedPreferencesUtil(
											context, "USER");
									user = sf.getObject("user",
											UserEntity.class);
									user.setSign(data.getString("signature"));
									user.setNickname(data.getString("nickName"));
									user.setAddress(data.getString("address"));
									sf.setObject("user", user);
									// An empty email is shown as the "未绑定" label instead of a
									// blank field.
									if (data.getString("email").length() <= 0) {
										tv_eamil.setText("未绑定");
									} else {
										tv_eamil.setText(data
												.getString("email"));
									}
									if (data.getString("gender").equals("未知")) {
										tv_sex.setText("保密");
									} else {
										tv_sex.setText(data
												.getString("gender"));
									}
									// After a successful fill the loading dialog lingers 400 ms
									// before it is dismissed.
									Handler dialogh = new Handler();
									dialogh.postDelayed(new Runnable() {
										public void run() {
											dialog.dismiss();
										}
									}, 400);
								} else if (json.getString("state").equals("-1")) {
									// An invalid token is passed to AppUtils.TokenInvalid before
									// the loading dialog is dismissed.
									AppUtils.TokenInvalid(context,
											RedactActivity.this);
									dialog.dismiss();
								} else if (json.getString("state").equals("-2")) {
									dialog.dismiss();
									Toast.makeText(context, "获取个人信息失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dialog.dismiss();
							System.out.println("------statusCode-------"
									+ statusCode);
							if (statusCode == 0) {
								Toast.makeText(context, R.string.timeout,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, R.string.fwqyc,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			dialog.dismiss();
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}

	// 根据Uri获取文件真实路径
	@SuppressWarnings("static-access")
	public static String getRealFilePath(final Context context, final Uri uri) {
		// A null uri gives null. With no scheme or a file scheme the Uri's path is returned; with
		// a content scheme the MediaStore DATA column of the first row is read. Any other scheme,
		// a null cursor, an empty result or a missing column yields null.
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// Only the DATA column is requested, and the cursor is closed whether or not a row was
			// read.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA },
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on returning from the picker or cropper, showing
		// user_icon.jpg from the app files directory or the default drawable if that file is
		// absent.
		String iconpath = getFilesDir().getAbsolutePath() + File.separator
				+ "user_icon.jpg";
		File file = new File(iconpath);
		if (file.exists()) {
			iv_user.setImageBitmap(BitmapFactory.decodeFile(iconpath));
		} else {
			iv_user.setImageResource(R.drawable.center_user_icon);
		}
		// The Umeng analytics calls are paired with the one in onPause so each visible period of
		// the screen is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Takes the icon URL as its single parameter and passes it, with user_icon.jpg, to
	 * LoadPhotoUtils.downloadPortrait off the main thread. It then shows that file, or the default
	 * drawable if the file is still absent, toasts success and dismisses dialog1.
	 */
	private class LodePhotoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// context is the enclosing activity, so this targets the same file that onResume and
			// onPostExecute read.
			LoadPhotoUtils.downloadPortrait(params[0], new File(context
					.getFilesDir().getAbsolutePath()
					+ File.separator
					+ "user_icon.jpg"));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String iconpath = getFilesDir().getAbsolutePath() + File.separator
					+ "user_icon.jpg";
			File file = new File(iconpath);
			if (file.exists()) {
				iv_user.setImageBitmap(BitmapFactory.decodeFile(iconpath));
			} else {
				iv_user.setImageResource(R.drawable.center_user_icon);
			}
			Toast.makeText(context, "设置头像成功", Toast.LENGTH_SHORT).show();
			dialog1.dismiss();
		}
	}
}
