/*
 * Shows a person's profile and a list of loan log rows without making any network request. The
 * profile fields come from Intent string extras, and the rows are the list held in
 * TBMsgActivity1.jkloglist. If that list is null or empty, a no-record text is shown instead of
 * the list. Each row's type column is sized to the measured width of tv_text.
 */
package com.mibenia.tzapp.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.JKLogEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.MyListView;
import com.mibenia.tzapp.util.MyTextView;
import com.mibenia.tzapp.util.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LoanPMsgActivity extends Activity {
	private Context context = this;

	private TextView tv_yue, tv_sex, tv_age, tv_zhiye, tv_nojl, tv_text;
	private TextView tv_xueli, tv_hunyin;
	private MyTextView tv_address;
	private ImageView iv_back;
	private MyListView listView;
	private RelativeLayout relative;

	private Dialog dialog;
	private TextView text;
	private List<JKLogEntity> mlist;
	private int width;
	private MyAdapter adapter;
	private SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 19 the status and navigation bars are made translucent, and the status bar is
		// tinted #1B95D4 through SystemBarTintManager. On older versions tintManager stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(Color
					.parseColor("#1B95D4"));
			tintManager.setStatusBarTintEnabled(true);
		}
		setContentView(R.layout.loanpmsg_activity);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		tv_yue = (TextView) findViewById(R.id.loanpmsg_activity_tv_ysr);
		tv_sex = (TextView) findViewById(R.id.loanpmsg_activity_tv_sex);
		tv_age = (TextView) findViewById(R.id.loanpmsg_activity_tv_age);
		tv_text = (TextView) findViewById(R.id.loadpmsg_activity_tv_text);
		tv_nojl = (TextView) findViewById(R.id.loadpmsg_activity_tv_nojl);
		iv_back = (ImageView) findViewById(R.id.loanpmsg_activity_iv_back);
		tv_xueli = (TextView) findViewById(R.id.loanpmsg_activity_tv_xueli);
		tv_zhiye = (TextView) findViewById(R.id.loanpmsg_activity_tv_zhiye);
		listView = (MyListView) findViewById(R.id.loanpmsg_activity_listview);
		tv_hunyin = (TextView) findViewById(R.id.loanpmsg_activity_tv_hunyin);
		tv_address = (MyTextView) findViewById(R.id.loanpmsg_activity_tv_address);
		relative = (RelativeLayout) findViewById(R.id.loanpmsg_activity_relative);

		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		text = (TextView) view.findViewById(R.id.textlogin);
		text.setText("请稍后 . . . ");
		dialog.setContentView(view);

		tv_sex.setText(getIntent().getStringExtra("sex"));
		tv_age.setText(getIntent().getStringExtra("age"));
		tv_zhiye.setText(getIntent().getStringExtra("zhiye"));
		tv_xueli.setText(getIntent().getStringExtra("xueli"));
		tv_hunyin.setText(getIntent().getStringExtra("hunyin"));
		// The amount gets a 元 suffix, so "8000" shows "8000元".
		tv_yue.setText(getIntent().getStringExtra("money") + "元");
		tv_address.setText(getIntent().getStringExtra("address"));

		// getWidth returns 0 until layout has run, so the width is read in a posted task. Rows
		// built before then get a zero-width type column, so the task has the list rebuild them.
		tv_text.post(new Runnable() {
			@Override
			public void run() {
				width = tv_text.getWidth();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		});

		mlist = new ArrayList<JKLogEntity>();
		// The static list object itself is shared, not copied, and the empty list made just above
		// is dropped. Changes to jkloglist show up here on the next rebuild.
		mlist = TBMsgActivity1.jkloglist;

		// When there are no rows no adapter is attached. In that case the posted width task finds
		// adapter null and skips its rebuild.
		if (mlist != null && mlist.size() > 0) {
			tv_nojl.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			tv_nojl.setVisibility(View.VISIBLE);
		}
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
			// Reads mlist without a null check, which relies on the adapter being created only
			// when mlist is non-null and non-empty.
			return mlist.size();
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
			// A fresh row is inflated on every call and convertView is ignored, so nothing from an
			// earlier row carries over.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.load_item, null);
			TextView tv_qx = (TextView) convertView
					.findViewById(R.id.load_item_tv_qx);
			TextView tv_time = (TextView) convertView
					.findViewById(R.id.load_item_tv_time);
			TextView tv_type = (TextView) convertView
					.findViewById(R.id.load_item_tv_type);
			TextView tv_money = (TextView) convertView
					.findViewById(R.id.load_item_tv_money);
			RelativeLayout relative = (RelativeLayout) convertView
					.findViewById(R.id.load_item_relative);
			// width stays 0 until the task posted in initView has run.
			ViewGroup.LayoutParams para = tv_type.getLayoutParams();
			para.width = width;
			tv_type.setLayoutParams(para);
			// The header block is shown on the first row only.
			if (position == 0) {
				relative.setVisibility(View.VISIBLE);
			} else {
				relative.setVisibility(View.GONE);
			}
			tv_time.setText(mlist.get(position).getTime());
			tv_type.setText(mlist.get(position).getState());
			// A term of "10" or "15" is shown in days and any other term in months. For example,
			// "15" shows "15天" and "6" shows "6个月".
			if (mlist.get(position).getQx().equals("10")
					|| mlist.get(position).getQx().equals("15")) {
				tv_qx.setText(mlist.get(position).getQx() + "天");
			} else {
				tv_qx.setText(mlist.get(position).getQx() + "个月");
			}
			// Drops the fraction, so "5000.00" shows "5000元". The dot is escaped because split
			// takes a regular expression.
			tv_money.setText(mlist.get(position).getMoney().split("\\.")[0]
					+ "元");
			return convertView;
		}

	}

	/**
	 * Pairs with onPause so the Umeng analytics agent records when this screen starts and stops
	 * being visible.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
