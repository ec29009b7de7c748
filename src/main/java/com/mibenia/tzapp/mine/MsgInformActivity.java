/*
 * Shows the user's system messages in a pull-to-refresh list, loaded page by page with the token
 * stored in the "token" preferences. initView shows a loading dialog and starts the first load.
 * Pulling down reloads page 1 and also asks the server to mark all messages read, while pulling up
 * fetches the next page. GetHttp parses each response into pagelist and merges it into mlist
 * according to its mode, and MyAdapter draws mlist with an unread dot per row unless isflag says
 * everything was marked read. Both pull actions share the page counter, and LoadFail takes it back
 * after a failed load-more.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.mibenia.tzapp.entity.MsgEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.PullToRefreshLayout;
import com.mibenia.tzapp.util.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 系统消息
 *
 */
public class MsgInformActivity extends Activity {

	/**
	 * lineview is sized to the status bar height on API 21 and above and hidden below that; both
	 * views are also handed to AppUtils.systembar.
	 */
	private View lineview, bottomview;
	private ImageView iv_back;
	private PullableListView listView;
	private MyAdapter adapter;
	private RelativeLayout relative_nojl;// 消息为空页面
	private PullToRefreshLayout refreshLayout;

	private Context context = this;
	private Dialog dialog;
	private String type;// 消息类型；

	/**
	 * Rows the adapter draws. GetHttp appends to this list, or swaps in a new list for a refresh,
	 * and a row click sets that row's state to "1".
	 */
	private List<MsgEntity> mlist;
	/**
	 * Rows parsed from the latest response. It is recreated at the start of every GetHttp call and
	 * merged into mlist once parsing ends.
	 */
	private List<MsgEntity> pagelist;
	private String MsgUrl = HttpUtil.TextURL + "systemMsg";
	private String ReadMsgUrl = HttpUtil.TextURL + "systemMsgToYD";
	/**
	 * Set to true when the mark-all-read request succeeds, which makes every row hide its unread
	 * dot. onResume and each load-more reset it to false.
	 */
	private boolean isflag = false;

	/**
	 * Page last requested. A refresh sets it back to 1, a load-more raises it by one, and LoadFail
	 * lowers it again after a failed load-more.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infrom_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.infrom_activity_view);

		AppUtils.systembar(MsgInformActivity.this, lineview, bottomview);

		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.infrom_activity_iv_back);
		listView = (PullableListView) findViewById(R.id.infrom_activity_list);
		relative_nojl = (RelativeLayout) findViewById(R.id.infrom_activity_relative_nojl);// 消息为空
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.infrom_activity_refresh_view);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
			lineview.setVisibility(View.GONE);
		}

		// The dialog is shown here, before the first request. GetHttp closes it whether the first
		// load succeeds or fails.
		dialog = new Dialog(context, R.style.dialog);
		View view1 = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		TextView textlogin = (TextView) view1.findViewById(R.id.textlogin);
		textlogin.setText("正在加载 . . . ");
		dialog.setContentView(view1);
		dialog.show();

		mlist = new ArrayList<MsgEntity>();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		// Mode 0 with no pull layout: the first page is appended to the still-empty list and the
		// dialog is closed.
		GetHttp(1, null, 0);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// A refresh starts paging over, so the next load-more asks for page 2.
				page = 1;
				GetHttp(page, pullToRefreshLayout, 1);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isflag = false;// 重新获取
				// The page number goes up before the request. A failed request takes it back, but
				// it is not rolled back if that page comes back empty. The next load-more then asks
				// for the page after it.
				page = page + 1;
				GetHttp(page, pullToRefreshLayout, 2);
			}
		});
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds mlist directly. getItem and getItemId return placeholders, so rows are known only by
	 * position.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row's dot
			// and click listener are set up fresh.
			View view = LayoutInflater.from(context).inflate(R.layout.infrom_item, null);
			final View view_inform = view.findViewById(R.id.inform_item_view);
			TextView con = (TextView) view.findViewById(R.id.infrom_item_tv_con);
			TextView time = (TextView) view.findViewById(R.id.infrom_item_tv_time);
			TextView title = (TextView) view.findViewById(R.id.infrom_item_tv_title);

			con.setText(mlist.get(position).getCon());
			title.setText(mlist.get(position).getTitle());
			time.setText(mlist.get(position).getTime());
			// With isflag false the dot follows each message's own state, where "1" means read.
			// After a successful mark-all-read every dot is hidden whatever the state.
			if (!isflag) {
				if (mlist.get(position).getState().equals("1")) {
					// 已读
					view_inform.setVisibility(View.INVISIBLE);
				} else {
					// 未读
					view_inform.setVisibility(View.VISIBLE);
				}
			} else {
				// 全部已读
				System.out.println("--------隐藏---------");
				view_inform.setVisibility(View.INVISIBLE);
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hiding the dot and then setting state to "1" keeps the row shown as read
					// when the list is redrawn, because onResume clears isflag on return.
					view_inform.setVisibility(View.INVISIBLE);
					Intent intent = new Intent(context, MsgDetailsActivity.class);
					intent.putExtra("title", mlist.get(position).getTitle());
					intent.putExtra("time", mlist.get(position).getTime());
					// The page the message came from travels with it; GetHttp sets it from that
					// call's page argument.
					intent.putExtra("page", mlist.get(position).getPage());
					intent.putExtra("con", mlist.get(position).getCon());
					intent.putExtra("id", mlist.get(position).getId());
					AppUtils.JumpActivity(MsgInformActivity.this, intent);
					mlist.get(position).setState("1");
				}
			});
			return view;
		}

	}

	/**
	 * mode selects how results are merged: 0 means first load (append, close dialog), 1 means
	 * refresh (replace), 2 means load more (append). pullToRefreshLayout is null only for mode 0.
	 */
	private void GetHttp(final int page, final PullToRefreshLayout pullToRefreshLayout, final int mode) {
		// pagelist is replaced before any branch, so a call that fails or finds no network leaves
		// it empty.
		pagelist = new ArrayList<MsgEntity>();
		if (AppUtils.IsNet(context)) {
			if (mode == 1) {
				// Mark-all-read runs as a separate request alongside this one. Only when it
				// succeeds does it set isflag and redraw the list.
				Readmsg();
			}
			SharedPreferences sp = getSharedPreferences("token", Activity.MODE_PRIVATE);
			String token = sp.getString("token", "");

			RequestParams params = new RequestParams();
			params.put("tokenId", token);
			params.put("type", type);
			// Sent as a string, e.g. "3" for the third page.
			params.put("page", page + "");
			HttpUtil.sendHttpByGet(MsgUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						String result = new String(responseBody);
						System.out.println("------result------" + result);
						JSONObject object = JSONObject.parseObject(result);
						// A state of "1" carries the rows under "data", "-1" is handed to
						// AppUtils.TokenInvalid, and any other value counts as a failure.
						if (object.getString("state").equals("1")) {
							JSONArray array = JSONArray.parseArray(object.getString("data"));
							for (int i = 0; i < array.size(); i++) {
								JSONObject obj = JSONObject.parseObject(array.getString(i));
								MsgEntity entity = new MsgEntity();
								entity.setPage(page + "");
								entity.setId(obj.getString("nid"));
								entity.setCon(obj.getString("con"));
								entity.setState(obj.getString("state"));
								entity.setTitle(obj.getString("title"));
								entity.setTime(obj.getString("createtime"));
								pagelist.add(entity);
							}

							// Only an empty first page switches to the empty view; an empty later
							// page leaves the list on screen.
							if (page == 1 && pagelist.size() <= 0) {
								relative_nojl.setVisibility(View.VISIBLE);
								refreshLayout.setVisibility(View.GONE);
							} else {
								relative_nojl.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.VISIBLE);
							}

							switch (mode) {
							case 0:
								for (int i = 0; i < pagelist.size(); i++) {
									mlist.add(pagelist.get(i));
								}

								// The dialog closes 150 ms later, through a Handler bound to the
								// looper of the callback's thread.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
									}
								}, 150);
								break;

							case 1:
								// A refresh replaces the list rather than appending, so rows from
								// later pages are dropped. For example, after pages 1 to 3 were
								// loaded, only the new page 1 remains.
								mlist = new ArrayList<MsgEntity>();
								for (int i = 0; i < pagelist.size(); i++) {
									mlist.add(pagelist.get(i));
								}

								Handler handler1 = new Handler();
								handler1.postDelayed(new Runnable() {

									@Override
									public void run() {
										pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									}
								}, 150);
								break;
							case 2:
								// An empty page ends the pull at once and returns before the
								// redraw, since nothing was added.
								if (pagelist.size() <= 0) {
									pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
									return;
								} else {
									for (int i = 0; i < pagelist.size(); i++) {
										mlist.add(pagelist.get(i));
									}

									Handler handler2 = new Handler();
									handler2.postDelayed(new Runnable() {

										@Override
										public void run() {
											pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
										}
									}, 150);
								}
								break;
							default:
								break;
							}
							listView.setVisibility(View.INVISIBLE);
							adapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
						} else if (object.getString("state").equals("-1")) {
							// Called for every mode; in modes 1 and 2 the dialog was already
							// closed, so the call changes nothing there.
							dialog.dismiss();
							AppUtils.TokenInvalid(context, MsgInformActivity.this);
						} else {
							dialog.dismiss();
							// A failed load keeps the messages already shown: the empty page
							// replaces the list only when it is empty.
							LoadFail(mode);
							Toast.makeText(context, "获取消息失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						dialog.dismiss();
						LoadFail(mode);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dialog.dismiss();
					LoadFail(mode);
					System.out.println("------statusCode-------" + statusCode);
					// A status of 0 means no HTTP response arrived, and it is reported as a
					// timeout. Any other status gets the R.string.fwqyc message.
					if (statusCode == 0) {
						Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// With no network no request is sent, but LoadFail still runs. A load-more therefore
			// gives its page back, and the next pull-up retries the same page.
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
			// For example, if a request for page 3 fails, page goes back to 2 and the next
			// onLoadMore asks for page 3 again.
			page = page - 1;
		}
		refreshLayout.loadFail(mode, mlist.isEmpty(), relative_nojl);
	}

	/**
	 * Sends only the token. A failed request or a state other than "1" is ignored, so the row dots
	 * stay as they are.
	 */
	private void Readmsg() {// 一键已读；
		if (AppUtils.IsNet(context)) {
			SharedPreferences sp = getSharedPreferences("token", Activity.MODE_PRIVATE);
			String token = sp.getString("token", "");

			RequestParams params = new RequestParams();
			params.put("tokenId", token);
			HttpUtil.sendHttpByGet(ReadMsgUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						String result = new String(responseBody);
						System.out.println("--read---result------" + result);
						JSONObject object = JSONObject.parseObject(result);
						if (object.getString("state").equals("1")) {
							System.out.println("------消息一键已读------");
							isflag = true;
							adapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing isflag on every return makes the dots follow each row's own state again,
		// including rows a click has marked read.
		isflag = false;
		MobclickAgent.onResume(MsgInformActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(MsgInformActivity.this);
	}
}
