/*
 * Runs an auto-rotating image carousel that loops endlessly by padding the page list with a copy
 * of the last image in front and a copy of the first image at the end. SetData builds the
 * ImageViews, the indicator dots and the adapter, then starts the timer. A Handler drives rotation
 * with two messages: message 1 schedules message 0 after time ms, and message 0 advances the pager
 * and sends message 1 again. When a padding copy is selected, onPageSelected records the matching
 * real position, and onPageScrollStateChanged jumps there without animation once scrolling stops.
 * Touching the pager pauses rotation, and lifting the finger restarts it.
 */
package com.mibenia.tzapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibenia.tzapp.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerUtil2 extends LinearLayout implements ViewPager.OnPageChangeListener{
	public static Bitmap bitmap;
	private List<PlayerMsg> msgs;
	private List<ImageView> imglist;//存放各自单独布局的 list
	
	private ViewPager viewPager;
	private LinearLayout indicator; //索引
	/**
	 * Pager position including the padding pages; real items occupy positions 1 to N.
	 */
	private int currentPosition=1; //当前位置
	private int time=7000; //控制轮播的时间
	private ImageViewListener imageViewListener;
	/**
	 * Set when a padding page was selected, so the silent jump to index waits until the scroll has
	 * settled.
	 */
	private boolean ischange;//true--改变索引
	/**
	 * Real pager position matching the selected page, from 1 to N.
	 */
	private int index; //当前索引
	public ViewPagerUtil2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ViewPagerUtil2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewPagerUtil2(Context context) {
		super(context);
	}
	
	/**
	 * 设置数据类
	 */
	public void SetData(List<PlayerMsg> mlist,ImageViewListener listener){
		// The list must be non-empty, because the padding step reads its first and last elements.
		this.msgs=mlist;
		this.imageViewListener=listener;
		this.imglist=new ArrayList<ImageView>();
		/*----加载共同部分----*/
		View view=LayoutInflater.from(getContext()).inflate(R.layout.pager_item, null);
		this.viewPager=(ViewPager) view.findViewById(R.id.viewpager);
		indicator=(LinearLayout) view.findViewById(R.id.indicator);
		this.addView(view,0);
		
		/*view缓存机制，只添加实际显示的界面，然后在滑动viewpager的时候不断切换图片*/
		for (int i = 0; i < mlist.size(); i++) {
			//缓存的view数与实际显示的一致
			imglist.add(getImageView(mlist.get(i).getImgdrawable(),getContext()));
		}
		//在首位各加一个item，用于循环滚动
		imglist.add(0, getImageView(mlist.get(mlist.size()-1).getImgdrawable(),getContext()));
		// With three images the pages are [img3, img1, img2, img3, img1], so imglist holds N+2
		// views.
		imglist.add(getImageView(mlist.get(0).getImgdrawable(),getContext()));
		
		/*设置适配器 */
		MyAdapter adapter=new MyAdapter();
		this.viewPager.setAdapter(adapter);
		
		/*指示器的出现*/
		Createindicator();
		
		/*设置监听事件*/
		this.viewPager.addOnPageChangeListener(this);
		
		/*初始化播放*/
		currentPosition=1;
		this.viewPager.setCurrentItem(currentPosition);
		// Starting from position 1 shows the first real image rather than the leading copy.
		StartPlayer();
		
		//设置 ViewPager 的滚动时间
		ViewPagerTime mTime=new ViewPagerTime(getContext());
		mTime.setDuration(this.viewPager, 950);
		
		/*设置手指按、抬起事件*/
		this.viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					StartPlayer();//开始继续滚动
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					StopPlayer();//停止滚动
				}
				// Returning false lets the ViewPager still handle the swipe itself.
				return false;
			}
		});
	}
	
	/**
	 * 实现接口的方法
	 */
	public interface ImageViewListener{
		public void onImageClick(PlayerMsg msg,int index);
	}
	
	/**
	 * 指示器的显示
	 */
	private void Createindicator() {
		if(indicator.getChildCount()>0){
			indicator.removeAllViews();
		}
		// One dot for each real image, excluding the two padding pages; the first dot starts
		// highlighted to match the starting position 1.
		for (int i = 0; i < imglist.size() - 2; i++) { 
            ImageView imageView = new ImageView(getContext()); 
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
            margin.setMargins(6, 6, 6, 12);
            margin.gravity=Gravity.CENTER;
            imageView.setLayoutParams(margin); 
            if (i == 0) { 
                imageView.setImageResource(R.drawable.icon_point_pre1); 
            } else { 
                imageView.setImageResource(R.drawable.icon_point1); 
            } 
            indicator.addView(imageView); 
        } 
	}
	
	/**
	 * 得到子布局 View
	 */
	public ImageView getImageView(int drawable,Context context){
		ImageView imageView=(ImageView) LayoutInflater.from(context).inflate(R.layout.img_view, null);
		imageView.setImageResource(drawable);
		return imageView;
	}
	
	/**
	 * 适配器
	 */
	class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imglist.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imglist.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container,final int position) {
			ImageView imageView=imglist.get(position);
			if(imageViewListener!=null){
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("-------msgs内内内-----"+msgs.size());
						System.out.println("-------currentPosition内内内-----"+currentPosition);
						// Pager position p corresponds to msgs entry p-1, so real pages 1 to N map
						// to items 0 to N-1.
						if(currentPosition-1<msgs.size()){
							imageViewListener.onImageClick(msgs.get(currentPosition-1),currentPosition);
						}
					}
				});
			}
			container.addView(imageView);
			return imageView;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		/*--当滑动状态改变时调用--*/
		//0 -- 静止,1--滑动,2--滑动后自动定位
		if(state==ViewPager.SCROLL_STATE_IDLE&&ischange){ ischange=false; viewPager.setCurrentItem(index,false);}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		/*--当页面切换时调用--*/
		index=position;
		// With three images, position 0 (copy of img3) maps to index 3, and position 4 (copy of
		// img1) maps to index 1.
		if(position==0){
			index=imglist.size()-2; //索引
		}else if(position==imglist.size()-1){
			index=1;
		}
		//切换索引图片
		for(int i=0;i<imglist.size()-2;i++){
			ImageView view=(ImageView) indicator.getChildAt(i);
			// Dot i belongs to real position i+1, hence the index-1 comparison.
			if(i==index-1){
				view.setImageResource(R.drawable.icon_point_pre1);
			}else{
				view.setImageResource(R.drawable.icon_point1);
			}
		}
		
		// Holds the raw position, even a padding one, until the follow-up jump reports the real
		// position.
		currentPosition=position;
		if(position!=index){
			ischange=true;
		}
	}

	
	/**
	 * 轮播控制Handler
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				currentPosition++; //显示的ViewPager 的位置
				if (imglist != null) {
					// Wrapping to 0 lands on the leading copy of the last image, which the
					// page-change logic then redirects to position N.
					if(currentPosition>=imglist.size()){ //超出范围时回到首位
						currentPosition=0;
					}
					viewPager.setCurrentItem(currentPosition);
					// Message 1 re-arms the delay, so every advance is followed by another wait of
					// time ms.
					handler.sendEmptyMessage(1);
				}
			}else{
				// Clearing any queued advance first keeps only one pending tick, so repeated
				// starts do not speed up rotation.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, time);
			}
		};
	};
	
	/*
	 * Description: 控制开始轮播
	 */
	public void StartPlayer() {
		// Clearing both message types first means a restart never leaves two timers running.
		StopPlayer();
		//先清除之前延迟轮播的消息
	    //开始延迟轮播
		handler.sendEmptyMessage(1);
	}
	/*
	 * Description: 控制停止轮播
	 */
	public void StopPlayer() {
		handler.removeMessages(1);
		handler.removeMessages(0);
		handler.removeMessages(0,time);
	}
	
	
	
}
