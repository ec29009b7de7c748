/*
 * Builds an auto-playing banner carousel from a list of PlayerMsg images, with dot indicators and
 * click callbacks. SetData must be called first, because it creates the pager, the image views and
 * the dots. For n messages the pager holds n+2 pages: a copy of the last image at position 0, the
 * real images at 1..n, and a copy of the first at n+1. onPageSelected maps an edge copy to its
 * real page, and onPageScrollStateChanged jumps there without animation once scrolling stops. A
 * Handler loop advances one page every `time` ms. Touching the pager pauses this loop and
 * releasing it restarts it.
 */
package com.mibenia.tzapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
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

import com.lidroid.xutils.BitmapUtils;
import com.mibenia.tzapp.R;

import java.util.ArrayList;
import java.util.List;

/******************************************************************
类功能描述:自定义轮播图片控件
******************************************************************/
public class ViewPagerUtil extends LinearLayout implements ViewPager.OnPageChangeListener {
	/**
	 * Delay in milliseconds between automatic page advances.
	 */
	private int time = 7000;//每张图片之间轮播的时间
	private ViewPager viewPager;
	private LinearLayout indicator;
	private List<ImageView> imglist;
	private ImageView imageView;
	private ImageViewListener imageViewListener;
	private int index;
	private List<PlayerMsg> msgs;
	/**
	 * Pager position, not a msgs index; msgs index is currentPosition - 1 because position 0 holds
	 * the copy of the last image.
	 */
	private int currentPosition = 1;
	public static Bitmap bitmap;

	public ViewPagerUtil(Context context) {
		super(context);
	}

	public ViewPagerUtil(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewPagerUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetData(List<PlayerMsg> mlist, ImageViewListener listener) {
		msgs = mlist;
		imageViewListener = listener;
		imglist = new ArrayList<ImageView>();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.pager_item, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		indicator = (LinearLayout) view.findViewById(R.id.indicator);
		addView(view, 0);
		for (int i = 0; i < mlist.size(); i++) {
			imglist.add(getImageView(mlist.get(i).getImgurl(), getContext()));
		}
		// Example with messages A, B, C: imglist becomes C, A, B, C, A, at positions 0 to 4.
		imglist.add(0,//在图片集最前面添加最后一张图片
				getImageView(mlist.get(mlist.size() - 1).getImgurl(),
						getContext()));
		imglist.add(getImageView(mlist.get(0).getImgurl(), getContext()));//在图片集最后面添加第一张图片

		MyAdapter adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		Createindicator();
		viewPager.addOnPageChangeListener(this);
		// Starts on position 1, the first real image.
		currentPosition = 1;
		viewPager.setCurrentItem(currentPosition);
		StartPlayer();
		new ViewPagerTime(getContext()).setDuration(viewPager, 950);
		/*
		 * 触摸停止轮播图，离开继续轮播
		 */
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					StartPlayer();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					StopPlayer();
				}
				// Returning false leaves the event to the ViewPager, so swiping still works while
				// the player is paused.
				return false;
			}
		});
	}

	/*
	 * 根据图片创建相应数量的小圆点
	 */
	private void Createindicator() {
		if (indicator.getChildCount() > 0) {
			indicator.removeAllViews();
		}
		// One dot per real image; the two edge copies get no dot.
		for (int i = 0; i < imglist.size()- 2; i++) {
			ImageView imageView = new ImageView(getContext());
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(6, 6, 6, 12);
			params.gravity = Gravity.CENTER;
			imageView.setLayoutParams(params);
			if (i == 0) {
				imageView.setImageResource(R.drawable.icon_point_pre1);
			}
			else {
				imageView.setImageResource(R.drawable.icon_point1);
			}
			indicator.addView(imageView);
		}
	}

	/*
	 * 根据图片链接创建ImageView
	 */
	public ImageView getImageView(String imgurl, Context context) {
		ImageView imageView = (ImageView) LayoutInflater.from(context)
				.inflate(R.layout.img_view, null);
		// Images are cached by BitmapUtils in a "shbanber" folder on external storage.
		String cacheDirectory = Environment.getExternalStorageDirectory()
				+ "/shbanber";
		BitmapUtils bit=new BitmapUtils(context, cacheDirectory);
		bit.display(imageView, imgurl);
		return imageView;
	}

	class MyAdapter extends PagerAdapter {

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
			((ViewPager) container).removeView(imglist.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The adapter reuses the ImageViews built in SetData rather than creating new ones,
			// adding and removing them as pages scroll.
			imageView = imglist.get(position);
			if (imageViewListener != null) {
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						System.out.println("-------msgs内内内-----" + msgs.size());

						System.out.println("-------currentPosition内内内-----" + currentPosition);
						// Maps the pager position to a msgs index. With 3 messages, position 4
						// (the trailing copy) gives 3, which is not less than 3, so that click is
						// ignored.
						if (currentPosition - 1 < msgs.size()) {

							imageViewListener.onImageClick(
									msgs.get(currentPosition - 1),
									currentPosition);
						}
					}
				});
			}
			container.addView(imageView);
			return imageView;
		}
	}

	public interface ImageViewListener {
		public void onImageClick(PlayerMsg playermsg, int currentPosition);
	}

	/*
	 * 图片切换时
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int position) {
		// With 3 messages (size 5), position 0 maps to index 3 (real C) and position 4 maps to
		// index 1 (real A).
		index = position;
		if (position == 0) {
			index = imglist.size() - 2;//显示倒数第二张图片
		} else if (position == imglist.size() - 1) {
			index = 1;//显示第二张图片
		}
		for (int i = 0; i < imglist.size() - 2; i++) {
			ImageView imageView = (ImageView) indicator.getChildAt(i);
			// Dot i stands for pager position i + 1.
			if (i == index - 1) {
				imageView.setImageResource(R.drawable.icon_point_pre1);
			} else {
				imageView.setImageResource(R.drawable.icon_point1);
			}
		}
		currentPosition = position;
		// The jump off an edge copy is deferred to the idle state so the current animation can
		// finish first.
		if (position != index) {
			ischange = true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE && ischange) {
			ischange = false;
			// The jump is not animated, so it cannot be seen. It fires onPageSelected again with
			// the real position, which resets currentPosition.
			viewPager.setCurrentItem(index, false);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	private boolean ischange;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Message 0 advances one page and then sends message 1. Message 1 schedules the next
			// message 0 after `time` ms, so the two alternate in a loop.
			if (msg.what == 0) {
				currentPosition++;
				// 根据本地图片集合长度的不同来使相应的图片显示出来
				if (imglist != null) {
					// Past the last page, the position wraps to 0.
					if (currentPosition >= imglist.size()) {
						currentPosition = 0;
					}
					viewPager.setCurrentItem(currentPosition);
					sendEmptyMessage(1);
				}
			} else {
				// Removes any pending advance, so only one message 0 is ever queued.
				removeMessages(0);
				sendEmptyMessageDelayed(0, time);
			}
		};
	};

	public void StartPlayer() {
		// Clears queued messages first, so repeated starts from touch events do not stack extra
		// timers.
		StopPlayer();
		handler.sendEmptyMessage(1);
	}

	public void StopPlayer() {
		handler.removeMessages(1);
		handler.removeMessages(0);
		handler.removeMessages(0, time);
	}
}
