/*
 * Shows a paged list of investment records for one term and status, fetched by GET with the stored
 * token, and lets each row open a repayment-plan or detail screen. onCreate sets up the views,
 * shows a loading dialog and requests page 1. The pull layout's refresh and load-more callbacks
 * then request page 1 again or the next page. Each response is parsed into a fresh pagelist and
 * merged into mlist according to the mode (0 first load, 1 refresh, 2 load more), and MyAdapter
 * renders mlist. The page counter, mlist and the dialog are shared by the callbacks and the
 * adapter, and the "type" extra must be present because it is compared without a null check.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.TBJLEntity;
import com.mibenia.tzapp.money.TBMsgActivity1;
import com.mibenia.tzapp.money.YHBXActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.PullToRefreshLayout;
import com.mibenia.tzapp.util.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TBLogNYActivity extends Activity {
	private Context context = this;
	private ImageView iv_back;
	private TextView tv_title, tv_nh;
	private String qx; // 期限
	private String ll; // 利率
	private View lineview, bottomview;
	private PullableListView listView;
	private MyAdapter adapter;
	private List<TBJLEntity> mlist;
	/**
	 * Replaced at the start of every request, so it only ever holds the rows of the latest
	 * response until they are merged into mlist.
	 */
	private List<TBJLEntity> pagelist;// 当前页数据
	private RelativeLayout relative_nojl; // 无记录
	private String type; // 状态类型 1还款中 2已结清
	private String tblogny = HttpUtil.TextURL + "Getyjqing"; // 服务地址
	/**
	 * One-based. It is raised before a load-more request and lowered again by LoadFail if that
	 * request fails, so after a failure it names the last page that loaded.
	 */
	private int page = 1; // 页码
	private Dialog dialog; // 对话框
	private PullToRefreshLayout refreshLayout; // 刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tblogny_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.tblogny_activity_view);
		// Runs after both views are found, because both are passed in.
		AppUtils.systembar(TBLogNYActivity.this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		// 初始化组件
		initView();
		// 初始化事件
		initEvent();
	}

	private void initView() {
		this.tv_nh = (TextView) findViewById(R.id.tblogny_activity_tv_nh);
		this.iv_back = (ImageView) findViewById(R.id.tblogny_activity_iv_back);
		this.tv_title = (TextView) findViewById(R.id.tblogny_activity_tv_title);
		this.listView = (PullableListView) findViewById(R.id.tblogny_activity_listview);
		this.relative_nojl = (RelativeLayout) findViewById(R.id.tblogny_activity_relative_nojl);
		this.refreshLayout = (PullToRefreshLayout) findViewById(R.id.tblogny_activity_refresh_view);
		// On Lollipop and later the spacer view is sized to the status bar height; on older
		// releases it is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
			lineview.setVisibility(View.GONE);
		}
		// Shown before the first request. It is dismissed 150 ms after a successful first load, or
		// at once on any failure.
		dialog = new Dialog(context, R.style.dialog);
		View mView = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		TextView tv_dialog = (TextView) mView.findViewById(R.id.textlogin);
		tv_dialog.setText("正在加载 . . . ");
		dialog.setContentView(mView);
		dialog.show();
		this.qx = getIntent().getStringExtra("qx");
		this.ll = getIntent().getStringExtra("ll");
		this.type = getIntent().getStringExtra("type");
		this.tv_nh.setText(ll + "年化");
		// Any type other than "1" or "2" leaves the title as it is in the layout.
		if (type.equals("1")) {
			this.tv_title.setText(qx + "个月-还款中");
		} else if (type.equals("2")) {
			this.tv_title.setText(qx + "个月-已结清");
		}
		page = 1;
		// Must exist before the first request, since every response handler adds to it or checks
		// it.
		mlist = new ArrayList<TBJLEntity>();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// 获取网络数据
		GetHttpRefresh(page, null, 0);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page = 1;
				GetHttpRefresh(page, pullToRefreshLayout, 1);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page is raised before the request so it asks for the next page; if page 3
				// fails, LoadFail drops the counter back to 2, so the next pull-up retries 3.
				page++;
				GetHttpRefresh(page, pullToRefreshLayout, 2);
			}
		});
	}

	// 刷新
	private void GetHttpRefresh(final int page,
			final PullToRefreshLayout pullToRefreshLayout, final int mode) {
		// The parameter page shadows the field, so the value sent and tested below is the one
		// captured when the call was made, even if the field changes before the response arrives.
		pagelist = new ArrayList<TBJLEntity>();
		if (AppUtils.IsNet(context)) {
			SharedPreferences token_sp = getSharedPreferences("token",
					MODE_PRIVATE);
			// An empty token is sent when none has been stored.
			String tokenId = token_sp.getString("token", "");
			RequestParams params = new RequestParams();
			params.put("qixian", qx);
			params.put("type", type);
			params.put("tokenId", tokenId);
			params.put("page", page + "");
			HttpUtil.sendHttpByGet(tblogny, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] bData) {
							if (statusCode == 200) {
								String str = new String(bData);
								System.out.println("--------refreshresult-------"
										+ str);
								JSONObject jsonObject = JSONObject
										.parseObject(str);
								String state1 = jsonObject.getString("state");
								int len = 0;
								// Only state "1" counts as success; any other state takes the
								// failure path below.
								if (state1.equals("1")) {
									String data = jsonObject.getString("data");
									JSONArray jsonArray = JSONArray
											.parseArray(data);
									len = jsonArray.size();
									// Each array element is read back as a string and parsed again
									// into an object, then copied field by field: hadMoney becomes
									// Ysmoney, willMoney becomes Dsmoney, totalMoney becomes
									// Tzmoney and productId becomes Pid.
									for (int i = 0; i < len; i++) {
										JSONObject jsopbject = JSONObject
												.parseObject(jsonArray
														.getString(i));
										TBJLEntity mtbjlEntity = new TBJLEntity();
										mtbjlEntity.setState(jsopbject
												.getString("state"));
										mtbjlEntity.setTitle(jsopbject
												.getString("title"));
										mtbjlEntity.setPid(jsopbject
												.getString("productId"));
										mtbjlEntity.setYsmoney(jsopbject
												.getString("hadMoney"));
										mtbjlEntity.setDsmoney(jsopbject
												.getString("willMoney"));
										mtbjlEntity.setTzmoney(jsopbject
												.getString("totalMoney"));
										pagelist.add(mtbjlEntity);
									}
									System.out.println("------pagelist--------"
											+ pagelist.size());
									// Only page 1 can bring up the no-records view: an empty page
									// 1 swaps the list area for it. A later page, even an empty
									// one, keeps the list showing, because earlier rows are still
									// in it.
									if (page == 1) {
										if (pagelist.size() <= 0) {
											relative_nojl
													.setVisibility(View.VISIBLE);
											refreshLayout
													.setVisibility(View.GONE);
										} else {
											relative_nojl
													.setVisibility(View.GONE);
											refreshLayout
													.setVisibility(View.VISIBLE);
										}
									} else {
										relative_nojl
												.setVisibility(View.GONE);
										refreshLayout
												.setVisibility(View.VISIBLE);
									}
									switch (mode) {
									// Appends to mlist, which was just created in initView, then
									// closes the loading dialog after 150 ms.
									case 0:
										for (int i = 0; i < pagelist.size(); i++) {
											mlist.add(pagelist.get(i));
										}
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														dialog.dismiss();
													}
												}, 150);
										break;
									case 1:
										// Refresh replaces mlist with a new list instead of
										// clearing it. The adapter reads the field on every call,
										// so it picks up the new list.
										mlist = new ArrayList<TBJLEntity>();
										for (int i = 0; i < pagelist.size(); i++) {
											mlist.add(pagelist.get(i));
										}
										System.out.println("----下拉----"
												+ mlist.size());
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														pullToRefreshLayout
																.refreshFinish(PullToRefreshLayout.SUCCEED);
													}
												}, 150);
										break;
									case 2:
										// An empty next page ends the pull and returns before
										// notifyDataSetChanged. The page counter is not lowered
										// here, so another pull-up asks for the page after it.
										if (pagelist.size() > 0) {
											for (int i = 0; i < pagelist
													.size(); i++) {
												mlist.add(pagelist.get(i));
											}
											new Handler().postDelayed(
													new Runnable() {
														@Override
														public void run() {
															pullToRefreshLayout
																	.loadmoreFinish(PullToRefreshLayout.SUCCEED);
														}
													}, 180);
										} else {
											pullToRefreshLayout
													.loadmoreFinish(PullToRefreshLayout.SUCCEED);
											return;
										}
										break;
									}
									listView.setVisibility(View.INVISIBLE);
									adapter.notifyDataSetChanged();
									listView.setVisibility(View.VISIBLE);
								} else {
									// Dialog.dismiss does nothing when the dialog is not showing,
									// so the same call serves both first loads and pulls.
									dialog.dismiss();
									// 失败时保留已显示的记录，列表为空才显示无记录
									LoadFail(mode);
									Toast.makeText(context, "获取数据失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] bData, Throwable error) {
							dialog.dismiss();
							LoadFail(mode);
							System.out.println("------statusCode-------"
									+ statusCode);
							// Status 0 means no HTTP response arrived, so the timeout message is
							// shown; any other code gets the server-error message.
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
			// Without a network no request is sent, but the same failure handling runs, so a
			// raised load-more page is still given back.
			dialog.dismiss();
			LoadFail(mode);
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * After a failed request: a failed load-more gives its page back, so the next pull-up asks for
	 * that page again, and the pull layout ends the pull as failed and gives way to the no-records
	 * view only when no rows are shown (PullToRefreshLayout.loadFail).
	 */
	private void LoadFail(int mode) {
		if (mode == 2) {
			page = page - 1;
		}
		refreshLayout.loadFail(mode, mlist.isEmpty(), relative_nojl);
	}

	// 初始化事件
	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads mlist directly. getItem and getItemId return fixed placeholders, so rows are reached
	 * only by their position in mlist.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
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
		public View getView(final int position, View cvertView, ViewGroup parent) {
			Optimize optimize = null;
			// A newly inflated row has its child views looked up once and cached in an Optimize
			// tag; a recycled row reads them back from that tag.
			if (cvertView == null) {
				cvertView = LayoutInflater.from(context).inflate(
						R.layout.tblogny_item, null);
				optimize = new Optimize();
				optimize.tv_df = (TextView) cvertView
						.findViewById(R.id.tblogny_item_tv_df);
				optimize.tv_jcbj = (TextView) cvertView
						.findViewById(R.id.tblogny_item_tv_jcbj);
				optimize.tv_ysbx = (TextView) cvertView
						.findViewById(R.id.tblogny_item_tv_ysbx);
				optimize.tv_dsbx = (TextView) cvertView
						.findViewById(R.id.tblogny_item_tv_dsbx);
				optimize.tv_hkjh = (TextView) cvertView
						.findViewById(R.id.tblogny_item_tv_hkjh);
				optimize.tv_bdxq = (TextView) cvertView
						.findViewById(R.id.tblogny_item_tv_bdxq);
				optimize.tv_title = (TextView) cvertView
						.findViewById(R.id.tblogny_item_tv_title);
				cvertView.setTag(optimize);
			} else {
				optimize = (Optimize) cvertView.getTag();
			}
			// 显示样式
			if (type.equals("1")) {
				optimize.tv_title.setTextColor(Color.parseColor("#535353"));
				optimize.tv_ysbx.setTextColor(Color.parseColor("#535353"));
				optimize.tv_dsbx.setTextColor(Color.parseColor("#535353"));
				optimize.tv_jcbj.setTextColor(Color.parseColor("#f1982e"));
			} else if (type.equals("2")) {
				optimize.tv_title.setTextColor(Color.parseColor("#939393"));
				optimize.tv_ysbx.setTextColor(Color.parseColor("#939393"));
				optimize.tv_dsbx.setTextColor(Color.parseColor("#939393"));
				optimize.tv_jcbj.setTextColor(Color.parseColor("#939393"));
			}
			optimize.tv_title.setText(mlist.get(position).getTitle());
			optimize.tv_jcbj.setText(mlist.get(position).getTzmoney());
			optimize.tv_ysbx.setText(mlist.get(position).getYsmoney());
			optimize.tv_dsbx.setText(mlist.get(position).getDsmoney());
			// Listeners are set again on every bind, so a recycled row opens the record now at its
			// position. The network is checked before leaving the screen.
			optimize.tv_hkjh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtils.IsNet(context)) {
						Intent intent = new Intent(context, YHBXActivity.class);
						// The repayment screen always receives type "2", whatever this list's type
						// is, together with the row's pid and state.
						intent.putExtra("type", "2");
						intent.putExtra("pid", mlist.get(position).getPid());
						intent.putExtra("state", mlist.get(position).getState());
						AppUtils.JumpActivity(TBLogNYActivity.this, intent);
					} else {
						Toast.makeText(context, R.string.nonet,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			optimize.tv_bdxq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtils.IsNet(context)) {
						Intent intent = new Intent(context,
								TBMsgActivity1.class);
						intent.putExtra("pid", mlist.get(position).getPid());
						AppUtils.JumpActivity(TBLogNYActivity.this, intent);
					} else {
						Toast.makeText(context, R.string.nonet,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return cvertView;
		}
	}

	/**
	 * Holds the row views found at inflate time, so rebinding a recycled row skips findViewById.
	 */
	class Optimize {
		TextView tv_title, tv_df, tv_jcbj, tv_ysbx, tv_dsbx, tv_hkjh, tv_bdxq;
	}
}
