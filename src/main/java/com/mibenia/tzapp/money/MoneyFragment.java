/*
 * Builds the money tab: a two-image banner, four tiles that open product screens, and a status
 * request whose result is cached in SharedPreferences. onCreateView inflates the layout, then
 * initView finds the views before initEvent attaches click handlers to them. GetRZHttp runs on
 * each resume, sends the stored token, and writes the mapped state to the "renz" preferences.
 * onDestroy cancels pending requests for the host activity.
 */
package com.mibenia.tzapp.money;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.PlayerMsg;
import com.mibenia.tzapp.util.ViewPagerUtil2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MoneyFragment extends Fragment {

	private View moneyview;
	private ViewPagerUtil2 viewpager;

	private List<PlayerMsg> banlist;
	private RelativeLayout relative_liu;
	private RelativeLayout relative_shier;
	private RelativeLayout relative_newshou;
	private RelativeLayout relative_xesb;

	/**
	 * Endpoint built on HttpUtil.TextURL that GetRZHttp queries with the token.
	 */
	private String CZCGUrl = HttpUtil.TextURL + "isRechargeOK";
	/**
	 * Value written to "renz". It stays null until a response with state 1 or -2 arrives and keeps
	 * its value between responses.
	 */
	private String type;
 
	private long maxMemory;
	private long totalMemory;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		moneyview = inflater.inflate(R.layout.money_fragment, container, false);

		 // maxMemory is the heap limit the runtime may grow to, and totalMemory is the heap
		 // currently reserved; both are only printed.
		 maxMemory = Runtime.getRuntime().maxMemory();// 获取系统分配的最大内存
		 totalMemory = Runtime.getRuntime().totalMemory();
		System.out.println("----------max111--------" + maxMemory);
		System.out.println("----------total111--------" +totalMemory);

		initView();
		initEvent();

		return moneyview;
	}

	private void initView() {
		viewpager = (ViewPagerUtil2) moneyview.findViewById(R.id.money_fragment_viewpager);
		relative_liu = (RelativeLayout) moneyview.findViewById(R.id.money_fragment_relative_liu);
		relative_xesb = (RelativeLayout) moneyview.findViewById(R.id.money_fragment_relative_xesb);
		relative_shier = (RelativeLayout) moneyview.findViewById(R.id.money_fragment_relative_shier);
		relative_newshou = (RelativeLayout) moneyview.findViewById(R.id.money_fragment_relative_newshou);

		// The banner pages are the local drawables money_bg1 and money_bg2, added in that order.
		// The second argument to SetData is null here.
		banlist = new ArrayList<PlayerMsg>();
		PlayerMsg pm = new PlayerMsg();
		pm.setImgdrawable(R.drawable.money_bg1);
		banlist.add(pm);
		PlayerMsg pm2 = new PlayerMsg();
		pm2.setImgdrawable(R.drawable.money_bg2);
		banlist.add(pm2);

		viewpager.SetData(banlist, null);
	}

	private void initEvent() {

		relative_newshou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewhandActivity.class);
				AppUtils.JumpActivity(getActivity(), intent);
			}
		});

		relative_liu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SXJHActivity.class);
				// Both plan tiles open SXJHActivity and differ only in the title and the string
				// extra "qx", which is 6 here and 12 below.
				intent.putExtra("title", "省心计划-6个月");
				intent.putExtra("qx", "6");
				AppUtils.JumpActivity(getActivity(), intent);
			}
		});

		relative_shier.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SXJHActivity.class);
				intent.putExtra("title", "省心计划-12个月");
				intent.putExtra("qx", "12");
				AppUtils.JumpActivity(getActivity(), intent);
			}
		});

		relative_xesb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HeJiActivity.class);
				AppUtils.JumpActivity(getActivity(), intent);
			}
		});
	}
	
	
	private void GetRZHttp() {
		// Returns with no request when the user is logged out or offline, so the cached state
		// keeps its last value.
		if (!AppUtils.IsLogin(getActivity()) || !AppUtils.IsNet(getActivity()))
			return;
		String token = getActivity()
				.getSharedPreferences("token", Context.MODE_PRIVATE)
				.getString("token", "");

		RequestParams params = new RequestParams();
		params.put("token", token);
		HttpUtil.get(getActivity(), CZCGUrl, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							System.out.println("-------认证Money-----"
									+ new String(responseBody));
							JSONObject object = JSONObject
									.parseObject(new String(responseBody));
							// State 1 stores "1", and -2 stores "-1". State -1 calls
							// AppUtils.TokenInvalid. Any other state leaves type unchanged, so the
							// previous value is written again.
							if (object.getString("state").equals("1"))// 1认证成功
							{
								type = "1";
							} else if (object.getString("state").equals("-2")) {
								type = "-1";
							} else if (object.getString("state").equals("-1")) {
								// token失效
								if (getActivity() != null)
									AppUtils.TokenInvalid(getActivity(),
											getActivity());
							}

							// getActivity() is checked because the response may arrive after the
							// fragment has left its activity.
							if (getActivity() != null) {

								SharedPreferences preferences = getActivity()
										.getSharedPreferences("renz",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences
										.edit();
								editor.putString("renz", type);
								editor.commit();

							}
						}

					}

					// Failures are ignored, and the cached state stays as it was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Uses the host activity, the same context passed to HttpUtil.get in GetRZHttp.
		HttpUtil.cancelRequest(getActivity());
	}
	
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the cached state refreshes whenever the tab comes back.
		GetRZHttp();// 判断是否认证
	}
	
}
