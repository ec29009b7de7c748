/*
 * Shows the withdrawal record screen: onCreate finds the status-bar spacer and bottom view, then
 * initView sizes that spacer and immediately starts the GET request in GetHttp. A successful
 * response fills the total money text and the shared list field with TXJLEntity rows, switches
 * between the empty-state layout and the ListView, and binds a new MyAdapter that reads straight
 * from that list. lineview must be looked up before initView runs, because initView reads its
 * layout params.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.TXJLEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 提现记录
 */
public class TXJLActivity extends Activity {

	//上下文
	private Context context = this;
	private View bottomview;
	private View lineview;
	private ImageView iv_back;
	private RelativeLayout relative_nojl;
	private TextView tv_money;
	private ListView listview;
	/**
	 * Shared between GetHttp, which replaces it with a fresh ArrayList on every call, and
	 * MyAdapter, which reads it by position.
	 */
	private List<TXJLEntity> list;
	private MyAdapter adapter;
	//提现记录接口
	private String TXJLUrl = HttpUtil.TextURL+"GetCashoutRecords";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txjl_activity);
		bottomview=findViewById(R.id.bottom_view);
		lineview=findViewById(R.id.txjl_activity_view);
		// Both views are passed so the helper can style the system bars; they must already be
		// found, which is why they are looked up before initView.
		AppUtils.systembar(this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		// initView reads lineview and also fires the network request, so initEvent wiring the back
		// button happens after the request is already under way.
		initView();
		initEvent();
	}
	
	//初始化控件
	private void initView() {
		listview=(ListView) findViewById(R.id.txjl_activity_list);
		iv_back=(ImageView) findViewById(R.id.txjl_activity_iv_back);
		tv_money=(TextView) findViewById(R.id.txjl_activity_tv_money);
		relative_nojl=(RelativeLayout) findViewById(R.id.txjl_activity_relative_nojl);
		// On API 21 and later the spacer takes the status bar's height, so content starts below a
		// translucent bar; on older systems the spacer is removed from layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// API 21 及以上时，设置状态栏高度
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context); 
			lineview.setLayoutParams(params);
		}
		else {
			lineview.setVisibility(View.GONE);
		}
		GetHttp();
	}
	
	//监听事件
	private void initEvent() {
		//返回
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 联网获取数据
	 */
	private void GetHttp() {
		// Starts from an empty list, so the adapter shows only the rows parsed from this response.
		list =new ArrayList<TXJLEntity>();
		if (AppUtils.IsNet(context)) {
			SharedPreferences sp=getSharedPreferences("token", Context.MODE_PRIVATE);
			// A missing token is sent as an empty string under tokenId rather than skipping the
			// request.
			String token=sp.getString("token", "");
			RequestParams params=new RequestParams();
			params.put("tokenId", token);
			HttpUtil.sendHttpByGet(TXJLUrl, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode==200) {
						System.out.println("---------result---------"+new String(responseBody));
						JSONObject obj=JSONObject.parseObject(new String(responseBody));
						// Only state "1" fills the screen; "-1" hands off to the token-invalid
						// routine and "-2" shows a failure toast, while any other state leaves the
						// screen untouched.
						if (obj.getString("state").equals("1")) {
							JSONObject obj1=JSONObject.parseObject(obj.getString("data"));
							tv_money.setText(obj1.getString("totalMoney"));
							JSONArray array=JSONArray.parseArray(obj1.getString("list"));
							for (int i = 0; i < array.size(); i++) {
								TXJLEntity entity=new TXJLEntity();
								JSONObject mobj=JSONObject.parseObject(array.getString(i));
								entity.setMoney(mobj.getString("money"));
								// Date and time are joined with three spaces, so date "d" and time
								// "t" display as "d   t".
								entity.setTime(mobj.getString("date")+"   "+mobj.getString("time"));
								list.add(entity);
							}
							// An empty list shows the no-record layout and hides the ListView, so
							// the user never sees a blank list.
							if (list.size()>0) {
								relative_nojl.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}else {
								relative_nojl.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
							}
							// The adapter is created only after the list is filled, so getCount
							// returns the final size on first layout.
							adapter=new MyAdapter();
							listview.setAdapter(adapter);
						}
						else if (obj.getString("state").equals("-1")) {
							AppUtils.TokenInvalid(context,TXJLActivity.this);
						}
						else if (obj.getString("state").equals("-2")) {
							Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
				}
				
			});
		}else {
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}
	
	//自定义适配器
	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// Returns 0 while list is null, before GetHttp has run.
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
			// Inflates a fresh row for each call and fills its time and money from the entity at
			// position.
			View view=LayoutInflater.from(context). inflate(R.layout.txjl_item, null);
			TextView tv_time=(TextView) view.findViewById(R.id.txjl_item_tv_time);
			TextView tv_money=(TextView) view.findViewById(R.id.txjl_item_tv_money);
			tv_time.setText(list.get(position).getTime());
			tv_money.setText(list.get(position).getMoney());
			return view;
		}
		
	}
}
