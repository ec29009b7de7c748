/*
 * Displays a horizontally paged set of investment items, one page for each HomeItemEntity passed
 * to SetData, or a single placeholder page when the list is null or empty. SetData inflates the
 * shared pager layout, builds every page up front with GetView and hands the resulting views to
 * MyAdapter, which only attaches and detaches them. GetView fills each page's texts, a five-star
 * rating grid (MyGridAdapter) and an invest button that opens TBMsgActivity1 when the network is
 * available. The fields level, ispoint and name are overwritten by each GetView call, so their
 * values are only meaningful while that page is being built.
 */
package com.mibenia.tzapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.HomeItemEntity;
import com.mibenia.tzapp.money.TBMsgActivity1;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示投资项目的 ViewPager 控件
 */
public class ViewPagerUtil1 extends LinearLayout{
	/**
	 * Only read inside instantiateItem; if it is still null when a page is instantiated, that page
	 * gets no click handler.
	 */
	private ViewListener listener; //item 点击事件
	private MyGridAdapter myadapter;
	
	/**
	 * Kept index-aligned with viewlist so a page position maps straight to its entity.
	 */
	private List<HomeItemEntity> viewmsgs; //传入的数据集
	private List<View> viewlist; //存放各自单独布局的 list
	private ViewPager viewPager;
	/**
	 * Scratch values written by GetView for the page being built; each page's grid adapter takes
	 * its own copy, so later pages do not change earlier ones.
	 */
	private boolean ispoint=false;
	private int level;
	private String name;

	public ViewPagerUtil1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ViewPagerUtil1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewPagerUtil1(Context context) {
		super(context);
	}
	
	/**
	 * SetData(设置 ViewPager 控件要加载的数据源)
	 */
	public void SetData(List<HomeItemEntity> mlist){
		// A null or empty list is turned into one placeholder entity so the pager always shows a
		// page; its pid "0" later makes the button read "暂无" and stay inactive.
		if(mlist==null||mlist.size()<=0){ //无数据
			if(mlist==null){
				mlist=new ArrayList<HomeItemEntity>();
			}
			HomeItemEntity itemEntity=new HomeItemEntity();
			itemEntity.setLl("0");
			itemEntity.setPid("0");
			itemEntity.setQx("0");
			itemEntity.setNum("0");
			itemEntity.setLevel("0");
			itemEntity.setMoney("0");
			itemEntity.setName("--");
			itemEntity.setYuany("----");
			mlist.add(itemEntity);
		}
		
		this.viewmsgs=mlist;
		this.viewlist=new ArrayList<View>();
		
		/*----加载共同部分----*/
		View view=LayoutInflater.from(getContext()).inflate(R.layout.pager_item1, null);
		this.viewPager=(ViewPager) view.findViewById(R.id.viewpager);
		// Inserted as the first child, ahead of any children this layout already has.
		this.addView(view,0);
		
		/*view缓存机制*/
		for(int i=0;i<mlist.size();i++){//缓存的view数与实际显示的一致
			// All pages are inflated here, in list order, and reused for the life of the adapter
			// instead of being recreated on each scroll.
			viewlist.add(GetView(mlist.get(i),getContext()));
		}
		
		/*----设置适配器 -------*/
		MyAdapter adapter=new MyAdapter();
		this.viewPager.setAdapter(adapter);
		this.viewPager.setCurrentItem(0);
		this.viewPager.setOffscreenPageLimit(2);//设置构造一个pager左右各有多少待加载视图
		// The negative margin pulls neighbouring pages 46dp inward so their edges show beside the
		// current page; at density 2.0 this is -92 px.
		this.viewPager.setPageMargin(-dip2px(getContext(), 46)); //在pager之间的页面显示的间隔 向左拉了46
		this.viewPager.setPageTransformer(true,new ZoomOutPageTransformer());//设置pager内页面转换的效果，PageTransformer(得到另一视图显示
	}
	
	
	/**
	 * 得到子控件 View
	 */
	@SuppressLint("NewApi")
	public View GetView(final HomeItemEntity itemEntity,final Context context){
		View view=LayoutInflater.from(context).inflate(R.layout.home_item, null);
		final Button bt_tz=(Button) view.findViewById(R.id.home_item_bt_tz);
		final TextView tv_qx=(TextView) view.findViewById(R.id.home_item_tv_qx);
		final TextView tv_ll=(TextView) view.findViewById(R.id.home_item_tv_ll);
		final TextView tv_num=(TextView) view.findViewById(R.id.home_item_tv_num);
		final TextView tv_title=(TextView) view.findViewById(R.id.home_item_tv_title);
		final GridView gridView=(GridView) view.findViewById(R.id.home_item_gridview);
		final LinearLayout linear=(LinearLayout) view.findViewById(R.id.home_item_linear);
		
		/*----设置数值----*/
		tv_qx.setText(itemEntity.getQx());
		tv_num.setText(itemEntity.getNum());
		
		// The rate arrives as a fraction string, e.g. "0.085" gives 8.5 and is shown as "8.50%"; a
		// non-numeric string makes parseDouble throw.
		double db=Double.parseDouble(itemEntity.getLl())*100; //利率转换成百分数
		tv_ll.setText(String.format(java.util.Locale.US, "%.2f%%", db));
		
		/*------------名字只显示首字------------*/
		name=itemEntity.getName();
		
		// Names without a hyphen are masked to their first character plus one "*" per remaining
		// character, e.g. a three-character name becomes X**; the placeholder "--" contains a
		// hyphen and is shown unchanged.
		if(!name.contains("-")){
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<name.length();i++){
				if(i==0){ sb.append(name.substring(0, 1)); }
				else{ sb.append("*"); }
				
			}
			// Only the integer part of the amount is shown, e.g. "1200.50" becomes "1200元".
			tv_title.setText(sb.toString()+" "+itemEntity.getYuany()+"："+itemEntity.getMoney().split("\\.")[0]+"元");
		}else{
			tv_title.setText(name+" "+itemEntity.getYuany()+"："+itemEntity.getMoney().split("\\.")[0]+"元");
		}
		
		
		/*------------判断级别是否为整数------------*/
		String dj=itemEntity.getLevel();
		// A level such as "3.5" becomes level 3 with ispoint true, which the grid draws as a half
		// star; "4" gives level 4 with no half star.
		if(dj.contains(".")){
			ispoint=true; //是小数
			level=Integer.parseInt(dj.split("\\.")[0]);
		}else{
			ispoint=false; //是整数
			level=Integer.parseInt(dj);
		}
		
		/*----设置适配器 -------*/
		myadapter=new MyGridAdapter(level,ispoint);
		gridView.setAdapter(myadapter);
		
		/*----判断可投与否设置按钮 -------*/
		if(itemEntity.getPid().equals("0")){
			bt_tz.setText("暂无");
		}else{
			bt_tz.setText("立即投资");
		}
		 
		/*----初始化事件 -------*/
		bt_tz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag=AppUtils.IsNet(getContext());
				if(flag){
					// The button text is the gate: only items whose pid is not "0" were labelled
					// "立即投资", so only they navigate.
					if(bt_tz.getText().equals("立即投资")){
						/*----跳转到详情页 -------*/
						Intent intent=new Intent(getContext(),TBMsgActivity1.class);
						intent.putExtra("pid", itemEntity.getPid());
						getContext().startActivity(intent);
					}
				}else{
					Toast.makeText(getContext(), "亲,网络不给力哦", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Tapping the card area only plays the bounce animation; it does not navigate.
		linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹性动画
				Animation animation=AnimationUtils.loadAnimation(context, R.anim.dd_anim);
				linear.startAnimation(animation);
			}
		});
		
		return view;
	}
	
	
	/**
	 * 适配器
	 */
	class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Reports one page while SetData has not run yet and viewlist is still null.
			return viewlist == null ?1:viewlist.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the pager; it stays in viewlist and is added back on the
			// next instantiateItem.
			container.removeView(viewlist.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container,final int position) {
			View view=viewlist.get(position);
			if(listener!=null){
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The final position captured when the page is attached picks the entity,
						// so the callback receives the item at that page index.
						listener.onViewClick(viewmsgs.get(position),position);
					}
				});
			}
			container.addView(view);
			return view;
		}
	}
	
	/**
	 * GridViev 的适配器
	 */
	class MyGridAdapter extends BaseAdapter{
		private int mlevel;
		private boolean mispoint;
		public MyGridAdapter(int level,boolean ispoint){
			this.mlevel=level;
			this.mispoint=ispoint;
		}
		
		@Override
		public int getCount() {
			// The rating grid always has five stars, regardless of level.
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
			View view=LayoutInflater.from(getContext()).inflate(R.layout.xydj_item, null);
			final ImageView iv_xx=(ImageView) view.findViewById(R.id.xydj_item_iv_xx);
			// With level 3 and ispoint true, positions 0 to 2 are full, 3 is half and 4 is empty;
			// without the half flag, positions from the level onward are all empty.
			if(mispoint){
				if(position<mlevel){
					iv_xx.setImageResource(R.drawable.blue_xx);
				}else if(position==mlevel){
					iv_xx.setImageResource(R.drawable.ban_xx);
				}else{
					iv_xx.setImageResource(R.drawable.ash_xx);
				}
			}else{
				if(position<mlevel){
					iv_xx.setImageResource(R.drawable.blue_xx);
				}else{
					iv_xx.setImageResource(R.drawable.ash_xx);
				}
			}
			return view;
		}
		
	}
	
	/**
	 * 接口回调
	*/
	public interface ViewListener{
		public void onViewClick(HomeItemEntity itemEntity,int index);
	}
	
	
	//屏幕适配
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 46dp at density 1.5 gives
		// 69.5 and becomes 69 px.
		return (int) (dpValue * scale + 0.5f);
	}

}
