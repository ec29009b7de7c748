/*
 * Builds the home screen: a banner pager, a pager of best listings, a notice line, a fixed grid
 * and a dialog offering to set a gesture password. initView fills views from cached preferences
 * and starts the listings request. When no cached banners can be shown, the placeholder image
 * retries the banner request; LodePhotoTask saves each image to local storage, and the task for
 * the last index caches the list and shows the pager. onResume refreshes the stored verification
 * state and clears the static dialog flags.
 */
package com.mibenia.tzapp.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.HomeItemEntity;
import com.mibenia.tzapp.mine.AboutusActivity;
import com.mibenia.tzapp.mine.SignPwActivity;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.LoadPhotoUtils;
import com.mibenia.tzapp.util.MyTextView;
import com.mibenia.tzapp.util.MyToast;
import com.mibenia.tzapp.util.PlayerMsg;
import com.mibenia.tzapp.util.Utils;
import com.mibenia.tzapp.util.ViewPagerUtil;
import com.mibenia.tzapp.util.ViewPagerUtil.ImageViewListener;
import com.mibenia.tzapp.util.ViewPagerUtil1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HomeFragment extends Fragment {
	private View homeview;
	private GridView gridView;
	private MyAdapter adapter;
	/**
	 * Server endpoints built on HttpUtil.TextURL: the banner list, the best listings, and the
	 * recharge check whose state is saved under "renz".
	 */
	private String ImgViewUrl = HttpUtil.TextURL+"GethomePageforLicai";
	private String getHomeMsg1 = HttpUtil.TextURL+"getBestbiao";
	private LinearLayout linear_bj;
	private ViewPagerUtil viewpager;
	private ViewPagerUtil1 viewpager1;
	private MyTextView tv_tzmsg;
	private ImageView iv_nonet;
	private MyToast myToast;
	private List<PlayerMsg> imglist;
	private List<PlayerMsg> banlist;
	private List<HomeItemEntity> homelist;
	/**
	 * Height saved in the "height" preferences, 0 when never stored; initView copies it into the
	 * layout params of the listings pager.
	 */
	private int height;
	private Dialog dialog;
	/**
	 * Set from outside this class; while true and no gesture password is saved, initView shows the
	 * dialog. onResume clears it after the view is built, so one setting shows the dialog at most
	 * once.
	 */
	public static boolean issign = false;
	/**
	 * When true at onResume, the dialog is dismissed and the flag is reset.
	 */
	public static boolean isdis = false;
	private String CZCGUrl = HttpUtil.TextURL+"isRechargeOK";
	
	/**
	 * Saved under "renz" after every recharge check, but only set for states "1" and "-2", so any
	 * other state saves whatever value the previous check left.
	 */
	private String type;
	/**
	 * Heap limit and current heap size, read once in onCreateView; cached banners are shown only
	 * while total is below max.
	 */
	private long max;
	private long total;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeview = inflater.inflate(R.layout.home_fragment, container, false);
		
		height = getActivity().getSharedPreferences("height", Context.MODE_PRIVATE).getInt("height", 0);
		max = Runtime.getRuntime().maxMemory();//最大内存
		total = Runtime.getRuntime().totalMemory();
		System.out.println("---max---"+max);
		System.out.println("---total---"+total);
		myToast = new MyToast(getActivity());
		// initView must run first, because initEvent attaches a listener to the iv_nonet it looks
		// up.
		initView();
		initEvent();
		return homeview;
	}

	private void initView() {
		gridView = (GridView) homeview.findViewById(R.id.home_fragment_gridview);
		iv_nonet = (ImageView) homeview.findViewById(R.id.home_fragment_iv_nonet);
		tv_tzmsg = (MyTextView) homeview.findViewById(R.id.home_fragment_tv_tzmsg);
		linear_bj = (LinearLayout) homeview.findViewById(R.id.home_fragment_linear_bj);
		viewpager = (ViewPagerUtil) homeview.findViewById(R.id.home_fragment_viewpager);
		viewpager1 = (ViewPagerUtil1) homeview.findViewById(R.id.home_fragment_viewpager1);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		ViewGroup.LayoutParams params = viewpager1.getLayoutParams();
		params.height = height;
		dialog = new Dialog(getActivity(), R.style.dialog);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.sign_dialog, null);
		Button bt_no = (Button) view.findViewById(R.id.sign_dialog_bt_no);
		Button bt_yes = (Button) view.findViewById(R.id.sign_dialog_bt_yes);
		dialog.setContentView(view);
		String pwd = getActivity().getSharedPreferences("SignPw", Context.MODE_PRIVATE).getString("pw", "");
		// An empty stored value means no gesture password has been set.
		if (pwd.length() <=0) {//手势密码未设置
			if (issign) {
				dialog.show();
			}
		}
		bt_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Opens the gesture password screen without dismissing the dialog; onResume closes it
		// later if isdis has been set.
		bt_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SignPwActivity.class);
				intent.putExtra("msg", "设置手势密码");
				AppUtils.JumpActivity(getActivity(), intent);
			}
		});
		// Offline shows a connection error; online shows the cached notice, or a no-notice text
		// when none is stored.
		if (AppUtils.IsNet(getActivity())) {
			String gg = getActivity().getSharedPreferences("gg", Context.MODE_PRIVATE).getString("gg", "");
			System.out.println("---gg----"+gg);
			if (gg.equals("")) {
				tv_tzmsg.setText("暂无公告");
			}else {
				tv_tzmsg.setText(gg);
			}
		}else {
			tv_tzmsg.setText("网络连接异常");
		}
		// Only starts the request; homelist and the listings pager are filled later in the
		// callback.
		GetHomeMsg();//获取最优标的信息
		imglist = new ArrayList<PlayerMsg>();
		// Reads the banner list that LodePhotoTask saved after a full download; its image paths
		// point to files in the app's files directory.
		String liststring = getActivity().getSharedPreferences("imglist", Context.MODE_PRIVATE).getString("imglist", "");
		imglist = Utils.TakeList(liststring);
		if (imglist!=null&&imglist.size()>0) {
			if (total < max) {
				viewpager.SetData(imglist, new ImageViewListener() {
					@Override
					public void onImageClick(PlayerMsg player, int Position) {
						// A banner whose title equals the about-us label opens AboutusActivity;
						// any other banner opens ImgWebActivity with its title and link.
						if (player.getCon().equals("关于我们")) {
							Intent intent = new Intent(getActivity(), AboutusActivity.class);
							AppUtils.JumpActivity(getActivity(), intent);
						}else {
							Intent intent = new Intent(getActivity(), ImgWebActivity.class);
							intent.putExtra("title", player.getCon());
							intent.putExtra("url", player.getConurl());
							AppUtils.JumpActivity(getActivity(), intent);
						}
					}
				});
			}else {
				viewpager.setVisibility(View.GONE);
				iv_nonet.setVisibility(View.VISIBLE);
			}
		}else {
			// With no cached banners, the placeholder image stays visible; initEvent makes it
			// retry the banner request when tapped.
			viewpager.setVisibility(View.GONE);
			iv_nonet.setVisibility(View.VISIBLE);
			System.out.println("-------无网络-------");
		}
	}
	private void initEvent() {
		iv_nonet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot start parallel downloads; each failure path
				// enables it again, and so does the task for the last image index.
				iv_nonet.setEnabled(false);
				GetHttp();
			}
		});
	}
	
	private void GetHttp(){
		if (AppUtils.IsNet(getActivity())) {
			// A new list on each attempt, so the list that gets saved and shown holds only this
			// response's banners.
			banlist = new ArrayList<PlayerMsg>();
			HttpUtil.get(getActivity(), ImgViewUrl, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						System.out.println("------banner-result-------"+new String(responseBody));
						JSONObject object = JSONObject.parseObject(new String(responseBody));
						if (object.getString("state").equals("1")) {
							// "data" is itself a JSON string whose "list" field holds the banner
							// array, so it is parsed twice.
							JSONArray array = JSONArray.parseArray(JSONObject.parseObject(object.getString("data")).getString("list"));
							if (array.size()>0) {
								for (int i = 0; i < array.size(); i++) {
									// Each image is stored in the files directory under its index,
									// so a refresh overwrites the same files; three banners give
									// files named 0, 1 and 2.
									String filepath = getActivity().getFilesDir().getAbsolutePath()+File.separator+i; 
									JSONObject object3 = JSONObject.parseObject(array.getString(i));
									PlayerMsg msg = new PlayerMsg();
									msg.setCon(object3.getString("title"));
									msg.setConurl("http://"+object3.getString("webUrl"));
									msg.setImgurl(filepath);
									banlist.add(msg);
									// Task arguments in order: source image URL, target file path,
									// this index and the banner count.
									new LodePhotoTask().execute(object3.getString("imgUrl"),filepath,i+"",array.size()+"");
								}
							}else {
								// An empty list only enables the retry image again; the
								// placeholder stays in place.
								iv_nonet.setEnabled(true);
							}
						}else {
							iv_nonet.setEnabled(true);
							myToast.show("加载失败,请重试", 1000);
						}
					}else {
						iv_nonet.setEnabled(true);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					iv_nonet.setEnabled(true);
					System.out.println("------statusCode-------"+statusCode);
					// Status 0 means no HTTP response came back, so a timeout message is shown
					// instead of a server error.
					if (statusCode==0) {
						myToast.show(R.string.timeout, 1000);
					}else {
						myToast.show(R.string.fwqyc, 1000);
					}
				}
			});
		}else {
			iv_nonet.setEnabled(true);
			myToast.show(R.string.nonet, 1000);
		}
	}
	
	/**
	 * Runs only when logged in and online; a failed request leaves the stored "renz" value
	 * unchanged.
	 */
	private void GetRZHttp() {
		if (AppUtils.IsLogin(getActivity())) {
			if (AppUtils.IsNet(getActivity())) {
				String token = getActivity().getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
				RequestParams params = new RequestParams();
				params.put("token", token);
				HttpUtil.get(getActivity(), CZCGUrl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							System.out.println("-------认证Home-----"+new String(responseBody));
							JSONObject object = JSONObject.parseObject(new String(responseBody));
							// State "1" maps to "1" and "-2" to "-1"; "-1" means the token is
							// invalid and hands over to AppUtils.TokenInvalid.
							if (object.getString("state").equals("1")) {
								type = "1";
							}else if (object.getString("state").equals("-2")) {
								type = "-1";
							} else if (object.getString("state").equals("-1")) {
								if (getActivity() != null) {
									AppUtils.TokenInvalid(getActivity(),getActivity());
								}
							}
							// The answer can arrive after the fragment is detached, when
							// getActivity returns null, so the preference write is skipped then.
							if (getActivity() != null) {
								SharedPreferences preferences = getActivity().getSharedPreferences("renz", Context.MODE_PRIVATE);
								Editor editor = preferences.edit();
								editor.putString("renz", type);
								editor.commit();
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
	}
	
	private void GetHomeMsg() {
		// Rebuilt on each call; every path below passes it to the listings pager, even when it is
		// empty.
		homelist = new ArrayList<HomeItemEntity>();
		if (AppUtils.IsNet(getActivity())) {
			RequestParams params = new RequestParams();
			HttpUtil.get(getActivity(), getHomeMsg1, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						System.out.println("---homemsg---result----"+new String(responseBody));
						JSONObject object = JSONObject.parseObject(new String(responseBody));
						if (object.getString("state").equals("1")) {
							// Checks the raw "data" string before parsing it as an array; the
							// placeholder background is hidden only after this branch fills the
							// list.
							if (object.getString("data").length()>0) {
								JSONArray array = JSONArray.parseArray(object.getString("data"));
								for (int i = 0; i < array.size(); i++) {
									JSONObject object2 = JSONObject.parseObject(array.getString(i));
									HomeItemEntity homeentity = new HomeItemEntity();
									homeentity.setLl(object2.getString("lilv"));
									homeentity.setPid(object2.getString("pid"));
									homeentity.setQx(object2.getString("qixian"));
									homeentity.setNum(object2.getString("count"));
									homeentity.setLevel(object2.getString("level"));
									homeentity.setMoney(object2.getString("money"));
									homeentity.setName(object2.getString("realname"));
									homeentity.setYuany(object2.getString("yuanyin"));
									homelist.add(homeentity);
								}
								viewpager1.SetData(homelist);
								linear_bj.setVisibility(View.GONE);
							}else {
								viewpager1.SetData(homelist);
							}
						}else {
							viewpager1.SetData(homelist);
							myToast.show("获取数据失败", 1000);
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					viewpager1.SetData(homelist);
					System.out.println("------statusCode-------"+statusCode);
					if (statusCode==0) {
						myToast.show(R.string.timeout, 1000);
					}else {
						myToast.show(R.string.fwqyc, 1000);
					}
				}
			});
		}else {
			viewpager1.SetData(homelist);
			myToast.show(R.string.nonet, 1000);
		}
	}
	
	/**
	 * Downloads one banner image off the main thread and returns "index T count", which
	 * onPostExecute splits again on "T".
	 */
	private class LodePhotoTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			// Any file left from an earlier download at this path is removed before the new image
			// is written.
			File file = new File(params[1]);
			if (file.exists()) {
				file.delete();
			}
			LoadPhotoUtils.downloadPortrait(params[0], new File(params[1]));
			// The third of three images returns "2T3", which parses to nownum 2 and allnum 3.
			return params[2]+"T"+params[3];
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int nownum = Integer.parseInt(result.split("T")[0]);
			int allnum = Integer.parseInt(result.split("T")[1]);
			// Only the result for the last index, count minus one, reveals the pager and saves the
			// list; the other tasks change nothing when they finish.
			if (nownum==allnum-1) {
				System.out.println("首页----轮播图全部下载成功----");
				iv_nonet.setEnabled(true);
				iv_nonet.setVisibility(View.GONE);
				viewpager.setVisibility(View.VISIBLE);
				if (getActivity() != null) {
					SharedPreferences preferences = getActivity().getSharedPreferences("imglist", Context.MODE_PRIVATE);
					Editor editor = preferences.edit();
					// Saved under "imglist", so the next initView can show these banners without a
					// network request.
					String liststr = Utils.SaveList(banlist);
					editor.putString("imglist", liststr);
					editor.commit();
				}
				viewpager.SetData(banlist, new ImageViewListener() {
					@Override
					public void onImageClick(PlayerMsg player, int Position) {
						if (player.getCon().equals("关于我们")) {
							Intent intent = new Intent(getActivity(), AboutusActivity.class);
							AppUtils.JumpActivity(getActivity(), intent);
						}else {
							Intent intent = new Intent(getActivity(), ImgWebActivity.class);
							intent.putExtra("title", player.getCon());
							intent.putExtra("url", player.getConurl());
							AppUtils.JumpActivity(getActivity(), intent);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Shows a fixed five cells, each inflated anew from xydj_item; it holds no data, so getItem
	 * returns null and every id is 0.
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
			return LayoutInflater.from(getActivity()).inflate(R.layout.xydj_item, null);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the adapter and grid, closes the dialog and cancels the HTTP requests tied to this
		// activity.
		adapter = null;
		gridView = null;
		// This clears homelist, which GetHomeMsg creates during initView, before any pending
		// request is cancelled; the list itself stays, so an answer already on its way can still add to it.
		homelist.clear();
		dialog.dismiss();
		HttpUtil.cancelRequest(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the stored verification state each time the fragment becomes visible; the
		// dialog was shown or skipped in onCreateView before this clears issign.
		GetRZHttp();
		issign = false;
		if (isdis) {
			if (dialog!=null) {
				dialog.dismiss();
				isdis = false;
			}
		}
	}
}
