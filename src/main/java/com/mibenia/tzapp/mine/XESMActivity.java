/*
 * Shows a list of banks with their per-transaction and daily limits, fetched from the server.
 * onCreate sets up the layout and system-bar spacer, registers the activity with ActivityManager,
 * and then calls initView. initView shows a loading dialog and starts GetData. GetData checks the
 * network and requests getbankurl. It parses a JSON reply whose "state" is "1" into BankEntity
 * objects in the shared list field, then attaches a MyAdapter that reads that list directly. Each
 * failure path dismisses the dialog, hides the list and shows the empty-state layout. The onResume
 * and onPause overrides report the page to Umeng analytics.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.BankEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class XESMActivity extends Activity {
	private ImageView iv_back;
	private ListView listView;
	private Context context = this;
	/**
	 * Endpoint for the bank list, built by appending the path to HttpUtil.TextURL; it is requested
	 * with no parameters.
	 */
	private String getbankurl = HttpUtil.TextURL+"getbanklist";
	/**
	 * Set to a new empty list at the start of each GetData call, filled there, and read by
	 * MyAdapter.
	 */
	private List<BankEntity> list;
	private MyAdapter adapter;
	private View lineview;
	private Dialog dialog;
	private RelativeLayout relative_nojl;
	private View bottomview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xesm_activity);
		bottomview = findViewById(R.id.bottom_view);
		  lineview = findViewById(R.id.xesm_activity_view);
		  AppUtils.systembar(this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.xesm_activity_iv_back);
		listView = (ListView) findViewById(R.id.xesm_activity_listview);
		relative_nojl = (RelativeLayout) findViewById(R.id.xesm_activity_relative_nojl);
	    // On Lollipop and later the spacer view is resized to the status bar height; on older
	    // versions it is hidden so no gap appears above the content.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    	ViewGroup.LayoutParams params = lineview.getLayoutParams();
			       params.height = AppUtils.getStatusBarHeight(context);
				   lineview.setLayoutParams(params);
			}else {
				lineview.setVisibility(View.GONE);
			}
		    // The loading dialog is shown before GetData runs, and every branch of GetData
		    // dismisses it, either at once or after a short delay.
		    dialog = new Dialog(context, R.style.dialog);
			View view1 = LayoutInflater.from(context).inflate(R.layout.login_dialog,
					null);
			TextView textlogin = (TextView) view1.findViewById(R.id.textlogin);
			textlogin.setText("正在加载 . . .");
			dialog.setContentView(view1);
			dialog.show();
			GetData();
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while list is still null, before GetData has created it.
			return list == null ? 0 : list.size();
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
			Optimize optimize;
			// View-holder reuse: a row is inflated and its child views cached in an Optimize tag
			// only when no recycled view is offered; otherwise the cached lookups are reused.
			if (convertView == null) {
				optimize = new Optimize();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.xesm_item, null);
				optimize.tv_db = (TextView) convertView
						.findViewById(R.id.xesm_itme_tv_db);
				optimize.tv_dr = (TextView) convertView
						.findViewById(R.id.xesm_itme_tv_dr);
				optimize.tv_tj = (TextView) convertView
						.findViewById(R.id.xesm_item_tv_tj);
				optimize.tv_name = (TextView) convertView
						.findViewById(R.id.xesm_itme_tv_name);
				optimize.iv_logo = (ImageView) convertView
						.findViewById(R.id.xesm_itme_iv_logo);
				convertView.setTag(optimize);
			} else {
				optimize = (Optimize) convertView.getTag();
			}
			// The tag view is shown only for banks whose daily-limit text contains the
			// unlimited-per-day phrase. It is set in both branches because a recycled row may
			// still carry the previous row's visibility.
			if(list.get(position).getDr().contains("单日不限额")){
				optimize.tv_tj.setVisibility(View.VISIBLE);
			}
			else {
				optimize.tv_tj.setVisibility(View.GONE);
			}
			optimize.tv_db.setText(list.get(position).getDb());
			optimize.tv_dr.setText(list.get(position).getDr());
			optimize.tv_name.setText(list.get(position).getName());
			String url;
			try {
				BitmapUtils utils  = new BitmapUtils(context);
				// The logo path is URL-encoded as UTF-8 before being appended to HttpUtil.URL, so
				// spaces and non-ASCII characters are escaped. Java always supports UTF-8, so the
				// catch branch is not expected to run.
				url = URLEncoder.encode(list.get(position).getImgurl(),"utf-8");
				utils.display(optimize.iv_logo, HttpUtil.URL+url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	class Optimize {
		ImageView iv_logo;
		TextView tv_name;
		TextView tv_dr;
		TextView tv_db;
		TextView tv_tj;
	}

	private void GetData() {
		list = new ArrayList<BankEntity>();
		// With no network the request is skipped entirely: the dialog closes, the list is swapped
		// for the empty-state layout, and a toast gives the reason.
		if (!AppUtils.IsNet(context)) {
			dialog.dismiss();
			listView.setVisibility(View.GONE);
			relative_nojl.setVisibility(View.VISIBLE);
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_LONG).show();
			return;
		}
		RequestParams params = new RequestParams();
		HttpUtil.sendHttpByGet(getbankurl, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only status 200 is parsed; any other success code shows the empty-state
						// layout without a toast.
						if (statusCode == 200) {
							String result = new String(responseBody);
							System.out.println("------result-----"+result);
							JSONObject object=JSONObject.parseObject(result);
							String state=object.getString("state");
							// Any state other than "1" is treated as a server error and shows the
							// fwqyc toast.
							if(state.equals("1"))
							{
								JSONArray array=JSONArray.parseArray(object.getString("data")); 
								for (int i = 0; i < array.size(); i++) {
									JSONObject obj = JSONObject.parseObject(array.getString(i));
									BankEntity entity = new BankEntity();
                                    entity.setName(obj.getString("name"));
                                    entity.setImgurl(obj.getString("logo"));
                                    // "xiane" holds the per-transaction and daily limits, separated by a fullwidth comma
                                    String xiane=obj.getString("xiane");
                                    // For example, "A，B" yields Db = "A" and Dr = "B"; the text
                                    // needs at least one fullwidth comma for index 1 to exist.
                                    String spliString[]=xiane.split("\\，");
                                    entity.setDr(spliString[1]);
                                    entity.setDb(spliString[0]);
                                    list.add(entity);
								}
							// The dismissal is posted 300 ms ahead, while the adapter below is
							// attached at once, so the list fills in behind the dialog while it is
							// still visible.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									dialog.dismiss();
								}
							}, 300);
								
						// A new adapter is created on each successful load; it reads the shared
						// list field rather than holding its own copy.
						adapter = new MyAdapter();
						listView.setAdapter(adapter);
							}
							else {
								dialog.dismiss();
								listView.setVisibility(View.GONE);
								relative_nojl.setVisibility(View.VISIBLE);
								Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_LONG).show();
							}
						}

						else {
							listView.setVisibility(View.GONE);
							relative_nojl.setVisibility(View.VISIBLE);
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						listView.setVisibility(View.GONE);
						relative_nojl.setVisibility(View.VISIBLE);
						System.out.println("------statusCode-------"+statusCode);
						// In onFailure a status of 0 means no HTTP response arrived, which is
						// reported as a timeout; any other code is shown as a server error.
						if(statusCode==0)
						{
							Toast.makeText(context,R.string.timeout, Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(context,R.string.fwqyc, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking: the calls in onResume and onPause are paired so the page's
		// visible time is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
