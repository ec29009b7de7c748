/*
 * Shows the personal-center screen: account totals, the user's phone, an unread-message icon and a
 * set of entries that open other screens, sending the user to login when no one is signed in. Each
 * onResume fires three GET requests with the stored token. Their callbacks fill the money fields,
 * set the message icon and refresh the verification flag type, which is also saved in the "renz"
 * preferences. The recharge, withdraw and bank entries branch on that flag. The invite row opens a
 * share popup whose grid maps each position to a share platform, and a scroll listener fades the
 * title text as the page scrolls.
 */
package com.mibenia.tzapp.mine;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.GuiDeActivity;
import com.mibenia.tzapp.LoginActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HighLight;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.MyScrollview1;
import com.mibenia.tzapp.util.MyToast;
import com.mibenia.tzapp.util.RunningTextView;
import com.mibenia.tzapp.util.SharedPreferencesUtil;

import org.apache.http.Header;

/**
 * 个人中心界面
 */
public class MineFragment2 extends Fragment {

	
	
	/**
	 * Root view inflated in onCreateView; initView finds every child view through it, so it must
	 * be assigned before initView runs.
	 */
	private View mine2view;
	private MyScrollview1 scrollView;
	private LinearLayout linear1;
	private ImageView iv_grzx,iv_newmsg;
	private TextView tv_textinfo,tv_money,tv_title;//用户名；总金额
	/**
	 * Counters that receive the parsed amounts through playNumber when logged in, and are reset to
	 * "0.00" with setText when logged out.
	 */
	private RunningTextView tv_ds,tv_ky,tv_lj;//待收 ;可用；累计收益
	private View lineview;
	private RelativeLayout relative_cz,relative_tx,relative_ty,relative_sx,relative_sd,relative_zjjl,relative_bank;
	private RelativeLayout relative_friend,relative_title;
	/**
	 * Shared Intent field reused by the first two click listeners; the other listeners declare a
	 * local Intent instead.
	 */
	private Intent intent;
	private MyToast myToast;
	/**
	 * Verification flag: null until a value is read from preferences or fetched, "1" when the
	 * server reports state 1, "-1" when it reports state -2. It is read in initView and
	 * overwritten by GetRZHttp.
	 */
	private String type;//是否认证
	private HighLight light_mine;//新手引导

	// 分享功能
	private View view;
	/**
	 * Null whenever no share popup exists; DialogDis and onResume set it back to null after
	 * dismissing.
	 */
	private PopupWindow popupWindow;
	/**
	 * imglist and conlist are parallel arrays indexed by grid position. They are filled on each
	 * invite click before the adapter is attached, and their order must match the switch in
	 * MyAdapter.
	 */
	private int[] imglist;
	private String[] conlist;
	private LinearLayout linear_popup;
	private MyAdapter adapter;

	//未读消息
	private String getMsgStateUrl = HttpUtil.TextURL + "systemMsgState";
	/**
	 * Account totals endpoint queried by GetHttp.
	 */
	private String getZHUrl = HttpUtil.TextURL + "GetAccountforLicai";
	/**
	 * Verification-state endpoint queried by GetRZHttp.
	 */
	private String CZCGUrl = HttpUtil.TextURL + "isRechargeOK";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mine2view=inflater.inflate(R.layout.mine2_fragment, container, false);
		myToast=new MyToast(getActivity());
		//执行新手引导帮助的操作--延迟
		Handler handler = new Handler();
		// The Runnable is posted to a Handler created on the main thread, so it runs on a later
		// pass of the message loop, after onCreateView has returned the inflated layout.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The static flag is set before the mask is shown, so the guide appears only once
				// while GuiDeActivity.ismine stays true, even if the fragment is created again.
				if (GuiDeActivity.isshowbm && !GuiDeActivity.ismine) {//当需要显示并且没显示过时，初始化帮助界面
					GuiDeActivity.ismine = true;
					showTipMask();
				}
			}
		}, 10);
		// initView must come first, because initEvent attaches listeners to the fields it assigns.
		initView();
		initEvent();
		return mine2view;
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		lineview = mine2view.findViewById(R.id.mine2_fragment_view);
		scrollView = (MyScrollview1) mine2view.findViewById(R.id.mine2_scrollview);
		tv_money = (TextView) mine2view.findViewById(R.id.mine2_fragment_tv_money);
		tv_title = (TextView) mine2view.findViewById(R.id.mine2_fragment_tv_title);
		linear1 = (LinearLayout) mine2view.findViewById(R.id.mine2_fragment_linear1);
		iv_grzx = (ImageView) mine2view.findViewById(R.id.mine2_fragment_relative_grzx);
		tv_textinfo = (TextView) mine2view.findViewById(R.id.mine2_fragment_tv_textinfo);
		tv_ds = (RunningTextView) mine2view.findViewById(R.id.mine2_fragment_tv_dssy);
		tv_ky = (RunningTextView) mine2view.findViewById(R.id.mine2_fragment_tv_kymoney);
		tv_lj = (RunningTextView) mine2view.findViewById(R.id.mine2_fragment_tv_ljincome);
		iv_newmsg = (ImageView) mine2view.findViewById(R.id.mine2_fragment_relative_newmsg);
		relative_sd = (RelativeLayout) mine2view.findViewById(R.id.mine2_fragment_relative_sd);
		relative_cz = (RelativeLayout) mine2view.findViewById(R.id.mine2_fragment_relative_cz);
		relative_ty = (RelativeLayout) mine2view.findViewById(R.id.mine2_fragment_relative_ty);
		relative_tx = (RelativeLayout) mine2view.findViewById(R.id.mine2_fragment_relative_tx);
		relative_sx = (RelativeLayout) mine2view.findViewById(R.id.mine2_fragment_relative_sx);
		relative_zjjl = (RelativeLayout) mine2view.findViewById(R.id.mine2_fragment_relative_zjjl);
		relative_title = (RelativeLayout) mine2view.findViewById(R.id.mine2_fragment_relative_title);
        relative_bank = (RelativeLayout) mine2view.findViewById(R.id.mine2_fragment_relative_mybank);
        relative_friend = (RelativeLayout) mine2view.findViewById(R.id.mine2_fragment_relative_friend);

		// Alpha ranges from 0 to 255, so 60 is about 24% opaque. mutate() gives linear1 its own
		// background drawable, so the other white backgrounds that share its state stay opaque.
		linear1.getBackground().mutate().setAlpha(60);// 设置背景透明度 0~255

		// On Lollipop and later, the placeholder view is given the status bar's height so the
		// header content starts below the status bar; on older versions the placeholder is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		//占位视图高度设为状态栏高度
		ViewGroup.LayoutParams lp = lineview.getLayoutParams();
		lp.height = AppUtils.getStatusBarHeight(getActivity());
		lineview.setLayoutParams(lp);
		} else {
		lineview.setVisibility(View.GONE);
		}

		// Reads the flag cached by an earlier GetRZHttp call; on a first run it is null until that
		// request saves a value.
		type = getActivity().getSharedPreferences("renz", getActivity().MODE_PRIVATE).
				getString("renz", null);
		// Every scroll position reported by the custom scroll view is passed to
		// dynamicChangeAphla, which updates the title colour.
		scrollView.setOnScrollistener(new MyScrollview1.OnScrollistener() {
				@Override
				public void onScroll(int maxYOverscrollDistance, int scrollY) {
				dynamicChangeAphla(maxYOverscrollDistance, scrollY);
				}
		});
	}
	
	//点击事件
	private void initEvent() {
		// Most listeners below follow one rule: a logged-in user goes to the target screen, anyone
		// else goes to LoginActivity.
		iv_grzx.setOnClickListener(new OnClickListener() { //个人中心
			
			@Override
			public void onClick(View v) {
				if (AppUtils.IsLogin(getActivity())) {
					intent = new Intent(getActivity(),CenterActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}else {
					intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});
		
		iv_newmsg.setOnClickListener(new OnClickListener() {//消息通知
			
			@Override
			public void onClick(View v) {
				if (AppUtils.IsLogin(getActivity())) {
					intent = new Intent(getActivity(),MsgInformActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}else {
					intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});
		
		tv_textinfo.setOnClickListener(new OnClickListener() {//用户名
			
			@Override
			public void onClick(View v) {
				if (!AppUtils.IsLogin(getActivity())) {
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});
		
		relative_ty.setOnClickListener(new OnClickListener() {//投资
			
			@Override
			public void onClick(View v) {
				if (AppUtils.IsLogin(getActivity())) {
					Intent intent = new Intent(getActivity(), TYActivity.class);
					AppUtils.JumpActivity(getActivity(),intent);
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});
		
		relative_sx.setOnClickListener(new OnClickListener() {//授信
			
			@Override
			public void onClick(View v) {
				if (AppUtils.IsLogin(getActivity())) {
					Intent intent = new Intent(getActivity(), SXLogActivity.class);
					AppUtils.JumpActivity(getActivity(),intent);
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});
		
		relative_sd.setOnClickListener(new OnClickListener() {//随鼎
			
			@Override
			public void onClick(View v) {
				if (AppUtils.IsLogin(getActivity())) {
					Intent intent = new Intent(getActivity(), TBLogActivity.class);
					AppUtils.JumpActivity(getActivity(),intent);
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});
		
		relative_zjjl.setOnClickListener(new OnClickListener() {//资金记录
			
			@Override
			public void onClick(View v) {
				if (AppUtils.IsLogin(getActivity())) {
					Intent intent = new Intent(getActivity(), MoneyJLActivity.class);
					AppUtils.JumpActivity(getActivity(),intent);
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});

		relative_bank.setOnClickListener(new OnClickListener() {//我的银行卡
			
			@Override
			public void onClick(View view) {
				if (AppUtils.IsLogin(getActivity())) {
					// A null flag means no verification result is known yet and shows a
					// network-error toast; "1" opens the bank screen; any other value shows that
					// manual card binding is not needed.
					if (type != null) {
						if (type.equals("1")) {
							Intent intent = new Intent(getActivity(), MyBankActivity.class);
							AppUtils.JumpActivity(getActivity(),intent);
						}else {
							myToast.show("无需手动绑卡", 1000);
						}
					}else {
						myToast.show("网络异常", 1000);
					}
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});
		
		relative_cz.setOnClickListener(new OnClickListener() {//充值
			
			@Override
			public void onClick(View v) {
				
				// Recharge and withdraw both open TXCZActivity, told apart only by the "title"
				// extra. An unverified flag sends the user to RenZActivity instead.
				if (AppUtils.IsLogin(getActivity())) {
					if (type != null) {
						if (type.equals("1")) {
							Intent intent = new Intent(getActivity(), TXCZActivity.class);
							intent.putExtra("title", "充值");
							AppUtils.JumpActivity(getActivity(),intent);
						}else {
							Intent intent = new Intent(getActivity(), RenZActivity.class);
							AppUtils.JumpActivity(getActivity(),intent);
						}
					}else {
						myToast.show("网络异常", 1000);
					}
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});
		
		relative_tx.setOnClickListener(new OnClickListener() {//提现
			
			@Override
			public void onClick(View v) {
				if (AppUtils.IsLogin(getActivity())) {
					if (type != null) {
						if (type.equals("1")) {
							Intent intent = new Intent(getActivity(), TXCZActivity.class);
							intent.putExtra("title", "提现");
							AppUtils.JumpActivity(getActivity(),intent);
						}else {
							Intent intent = new Intent(getActivity(), RenZActivity.class);
							AppUtils.JumpActivity(getActivity(),intent);
						}
					}else {
						myToast.show("网络异常", 1000);
					}
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					AppUtils.JumpActivity(getActivity(), intent);
				}
			}
		});

		relative_friend.setOnClickListener(new OnClickListener() {//邀请好友
			@Override
			public void onClick(View v) {
				// The popup layout, arrays and adapter are rebuilt from scratch on every click of
				// the invite row.
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.friend_popup, null);
				linear_popup = (LinearLayout) view.findViewById(R.id.friend_linear);
				GridView gv = (GridView) view.findViewById(R.id.friend_popup_gridview); // 找到布局中的gridview
				// 设置gridview每个item的图片及文字
				imglist = new int[] { R.drawable.invite_wx, R.drawable.invite_qq,
						R.drawable.invite_qzone, R.drawable.invite_friend,R.drawable.invite_msg};
				conlist = new String[] { "微信好友", "腾讯QQ", "QQ空间", "朋友圈", "短信" };
				adapter = new MyAdapter(); // 创建adapter适配器对象
				gv.setAdapter(adapter); // 将适配器对象装载到gridview当中
				// The popup fills the screen and is focusable, so a tap outside the bottom panel
				// lands on view, whose click listener closes it through DialogDis.
				popupWindow = new PopupWindow(view,
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
				// 在底部显示popup

				popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				// Measuring with UNSPECIFIED specs gives the panel's natural height before layout.
				// The animation then starts the panel that far below its final place; for example,
				// a 600 px panel slides up 600 px over 288 ms, and setFillAfter keeps it at the
				// end position.
				int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				linear_popup.measure(widthSpec, heightSpec);
				//动画
				TranslateAnimation animation1 = new TranslateAnimation(0f, 0f, linear_popup.getMeasuredHeight(), 0f);
				animation1.setDuration(288);
				animation1.setFillAfter(true);
				linear_popup.startAnimation(animation1);

				view.setOnClickListener(new OnClickListener() { //点击事件
					@Override
					public void onClick(View v) {
						DialogDis();
					}
				});
			}
		});
	}

	/**
	 * 滑动过程中一些变化
	 */
	private void dynamicChangeAphla(int maxYOverscrollDistance, int scrollY) {
		// Fade distance is two thirds of the title bar height; for example, a 300 px bar gives
		// dist = 200.
		int dist = relative_title.getLayoutParams().height * 2 / 3; // 背景图片的最大滑动距离

		// At or above the top the title is fully opaque white, and at or past dist it is fully
		// transparent; only the range in between is interpolated.
		if (scrollY <= 0) {
			tv_title.setTextColor(Color.argb(255, 255, 255, 255));
		} else if (scrollY > 0 && scrollY < dist) {
			// Alpha falls linearly with scroll; with dist = 200 and scrollY = 50, scale = 0.25 and
			// alpha = 191.25, which is cast to 191.
			float scale = (float) Math.abs(scrollY) / dist;
			float alpha = (1 - scale) * 255;
			// Both directions apply the same alpha. When scrollY equals maxYOverscrollDistance,
			// neither branch runs and the colour is left unchanged.
			if (scrollY > maxYOverscrollDistance) { // 向上滑动
				tv_title.setTextColor(Color.argb((int) alpha, 255, 255, 255));
			} else if (scrollY < maxYOverscrollDistance) { // 向下滑动
				tv_title.setTextColor(Color.argb((int) alpha, 255, 255, 255));
			}
		} else if (scrollY >= dist) {
			tv_title.setTextColor(Color.argb(0, 255, 255, 255));
		}
	}

	/**
	 * 分享
	 */
	private void showShare(String platform) {
		OnekeyShare oks = new OnekeyShare();
		// The platform is set only when one is given; every caller in this class passes a platform
		// name.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("星辰钱包");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.share-site.example/Web/Index2");
		// text是分享文本
		oks.setText("http://www.share-site.example/Web/Index2");
		// imageUrl是图片的网络地址
		oks.setImageUrl("http://www.image-host.example/files/logo/app_logo.png");
		// url是分享的链接
		oks.setUrl("http://www.share-site.example/Web/Index2");
		// comment是我对这条分享的评论
		oks.setComment("分享的时候自己评论的信息");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.share-site.example/Web/Index2");

		// 启动分享GUI
		oks.show(getActivity());
	}
	
	/**
	 * Fills the header for a logged-in user: the phone number comes from the saved UserEntity at
	 * once, and the totals arrive later from the account request. When logged out, no request is
	 * made.
	 */
	private void GetHttp() {
		if (AppUtils.IsLogin(getActivity())) {
			// The user name is the signed-in user's phone, which LoginActivity stores once it has
			// the user's info.
			UserEntity user = new SharedPreferencesUtil(getActivity(), "USER").getObject("user", UserEntity.class);
			if (user != null) {
				tv_textinfo.setText(user.getTel());
			}
			// When there is no network, only the no-network toast is shown, and the totals keep
			// whatever they last displayed.
			if (AppUtils.IsNet(getActivity())) {
				
				// If no token is stored, an empty string is sent.
				String token = getActivity().getSharedPreferences("token", getActivity().MODE_PRIVATE)
						.getString("token", "");
				RequestParams params=new RequestParams();
				params.put("tokenId", token);

				HttpUtil.get(getActivity(), getZHUrl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						if (statusCode==200) {
							String result = new String(responseBody);
							System.out.println("-------result-------"+result);
							JSONObject object = JSONObject.parseObject(new String(responseBody));
							// The "data" field is a nested JSON string that is parsed a second
							// time. "money" is shown as text, and the other three amounts are
							// parsed to double for the counters. State "-2" shows a failure toast,
							// and any other state changes nothing.
							if (object.getString("state").equals("1")) {
								JSONObject object2 = JSONObject.parseObject(object.getString("data"));
								tv_money.setText(object2.getString("money"));
								tv_lj.playNumber(Double.parseDouble(object2.getString("allmoney")));
								tv_ky.playNumber(Double.parseDouble(object2.getString("kymoney")));
								tv_ds.playNumber(Double.parseDouble(object2.getString("dsmoney")));
							}else if (object.getString("state").equals("-2")) {
								myToast.show("获取数据失败", 1000);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// The fragment may already be detached when the callback arrives, so the
						// toast is shown only while an activity is attached.
						if (getActivity() != null) {
							System.out.println("------statusCode-------"+statusCode);
							// A status code of 0 means no HTTP response was received, which is
							// reported as a timeout; any other code is reported as a server error.
							if (statusCode == 0) {
								myToast.show(R.string.timeout, 1000);
							}else {
								myToast.show(R.string.fwqyc, 1000);
							}
						}
					}
				});
			}else {
				if (getActivity() != null) {
					myToast.show(R.string.nonet, 1000);
				}
			}
		}else {
			// When logged out, the values are reset to placeholders.
			tv_textinfo.setText("未登录");
			tv_money.setText("0.00");
			tv_lj.setText("0.00");
			tv_ky.setText("0.00");
			tv_ds.setText("0.00");
		}
	}

	/**
	 * Sets the message icon from the server's unread-message state; when logged out it shows the
	 * plain icon without making a request.
	 */
	private void GetMsgStateHttp() {
		if (AppUtils.IsLogin(getActivity())) {
			if (AppUtils.IsNet(getActivity())) {

				String token = getActivity().getSharedPreferences("token", getActivity().MODE_PRIVATE)
						.getString("token", "");
				RequestParams params = new RequestParams();
				params.put("tokenId", token);
				HttpUtil.get(getActivity(), getMsgStateUrl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							String result = new String(responseBody);
							System.out.println("------msgstate-----" + result);
							JSONObject object = JSONObject.parseObject(new String(responseBody));
							if (object.getString("state").equals("1")) {
								JSONObject object2 = JSONObject.parseObject(object.getString("data"));
								// A "znstate" of "1" selects the new-message icon, and any other
								// value selects the plain one.
								if (object2.getString("znstate").equals("1")) {//有新消息
									iv_newmsg.setImageResource(R.drawable.newmsg);
								} else {//无新消息
									iv_newmsg.setImageResource(R.drawable.msg);
								}
							}

						}
					}

					// Failures are ignored, so the icon keeps its previous image.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
					}
				});
			}
		} else {
			iv_newmsg.setImageResource(R.drawable.msg);
		}
	}



	/**
	 * Refreshes the verification flag used by the recharge, withdraw and bank entries. This
	 * request sends the token under the key "token", while the other two requests use "tokenId".
	 */
	private void GetRZHttp() {
		if (AppUtils.IsLogin(getActivity())) {
			if (AppUtils.IsNet(getActivity())) {

				String token = getActivity().getSharedPreferences("token", getActivity().MODE_PRIVATE)
						.getString("token", "");
				RequestParams params=new RequestParams();
				params.put("token", token);

				HttpUtil.get(getActivity(), CZCGUrl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode==200) {
							String result = new String(responseBody);
							System.out.println("-------认证Mine-----"+result);
							JSONObject object = JSONObject.parseObject(new String(responseBody));
							// State "1" marks the user as verified, "-2" as not verified, and "-1"
							// is passed to AppUtils.TokenInvalid; any other state leaves type
							// unchanged.
							if (object.getString("state").equals("1")) {//已认证
								type = "1";
							}else if (object.getString("state").equals("-2")) {
								type = "-1";
							}else if (object.getString("state").equals("-1")) {
								if (getActivity() != null) {
									AppUtils.TokenInvalid(getActivity(), getActivity());
								}
							}
							// Whatever type holds is saved under "renz", so the next initView
							// starts from this value.
							if (getActivity() != null) {
								SharedPreferences sharedPreferences = getActivity().getSharedPreferences("renz",
										getActivity().MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("renz", type);
								editor.commit();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});
			}
		}

	}

	/**
	 * Grid adapter for the share popup; each cell shows the icon and label at its position and
	 * starts sharing to the matching platform.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from imglist, which the invite click fills before it attaches this
			// adapter.
			return imglist.length;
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
			// 加载item布局
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.grid_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.img); // 找到这个布局下的imageview
			TextView tv = (TextView) view.findViewById(R.id.text); // 找到这个布局下的textview
			iv.setImageResource(imglist[position]); // 设置imageview的图片
			tv.setText(conlist[position]); // 设置textview的文字

			view.setOnClickListener(new OnClickListener() { //点击事件
				@Override
				public void onClick(View v) {
					// Positions 0 to 3 check the network before sharing to WeChat friends, QQ,
					// QZone and WeChat Moments; these match the order of imglist and conlist.
					switch (position) { // 根据position不同可加载不同功能
					case 0: // 第一个item
						if (AppUtils.IsNet(getActivity())) {
							showShare(Wechat.NAME);
						} else {
							myToast.show(R.string.nonet, 1000);
						}
						break;

					case 1:// 第二个item
						if (AppUtils.IsNet(getActivity())) {
							showShare(QQ.NAME);
						} else {
							myToast.show(R.string.nonet, 1000);
						}
						break;

					case 2:// 第三个item
						if (AppUtils.IsNet(getActivity())) {
							showShare(QZone.NAME);
						} else {
							myToast.show(R.string.nonet, 1000);
						}
						break;

					case 3:// 第四个item
						if (AppUtils.IsNet(getActivity())) {
							showShare(WechatMoments.NAME);
						} else {
							myToast.show(R.string.nonet, 1000);
						}
						break;

					case 4:// 第五个item
						// The SMS entry shares without a network check.
						showShare(ShortMessage.NAME);
						break;
					default:
						break;
					}
				}

			});
			return view;
		}

	}

	/**
	 * Slides the panel back down by its measured height, then dismisses the popup. It does nothing
	 * if no popup is showing.
	 */
	private void DialogDis() {
		if (popupWindow != null && popupWindow.isShowing()) {
			TranslateAnimation animation1 = new TranslateAnimation(0f, 0f, 0f, linear_popup.getMeasuredHeight());
			animation1.setDuration(288);
			animation1.setFillAfter(true);
			linear_popup.startAnimation(animation1);
			animation1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Dismissing only when the animation ends keeps the slide-down visible;
					// clearing the field lets the next invite click build a fresh popup.
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
		}
	}
	
	// 创建引导页面
	private void showTipMask() {
		// Highlights the investment row with the mb2_layout tip; a click on the mask opens
		// MBTYActivity.
		light_mine = new HighLight(getActivity())
				.addHighLight(R.id.mine2_fragment_relative_ty, R.layout.mb2_layout,
						new HighLight.OnPosCallback() {
							// The tip's top margin is set 15 units below the highlighted row's
							// bottom edge, so the tip sits under it.
							@Override
							public void getPos(float rightMargin, float bottomMargin,
											   RectF rectF, HighLight.MarginInfo marginInfo) {
								// 提示控件放在高亮控件下方
								marginInfo.topMargin = rectF.bottom + 15.0f;
							}
						}).setClickCallback(new HighLight.OnClickCallback() {
					@Override
					public void onClick() {
						Intent intent = new Intent(getActivity(), MBTYActivity.class);
						AppUtils.JumpActivity(getActivity(),intent);
					}
				});
		light_mine.show();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes the same activity that each request gave to HttpUtil.get, so requests started
		// from this screen can be cancelled.
		HttpUtil.cancelRequest(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes totals, the verification flag and the message icon every time the screen
		// returns to the foreground.
		GetHttp();
		GetRZHttp();
		GetMsgStateHttp();
		// A share popup still open after returning from a share screen is closed at once, without
		// the slide-down animation.
		if (popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
