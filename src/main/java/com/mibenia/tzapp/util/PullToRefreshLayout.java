/*
 * Stacks a header, a content view and a footer, and moves all three together by a pull offset.
 * dispatchTouchEvent turns finger drags into pullDownY (>=0) or pullUpY (<=0) at half the finger's
 * speed. changeState updates the header and footer text and icons as the thresholds are crossed.
 * Releasing past a threshold calls the listener's onRefresh or onLoadMore. hideTask then slides
 * the offset back, stopping at the header or footer height while work runs. Callers end that work
 * with refreshFinish or loadmoreFinish, which show the result and retract 800 ms later. onLayout
 * places the three children from the current offset.
 */
package com.mibenia.tzapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.tzapp.R;

/**
 * 下拉刷新、上拉加载。子view依次为：头部(refresh_head)、可拉动的内容(实现Pullable)、尾部(load_more)；
 * 只写内容view时头部和尾部会自动加上。
 * 内容在顶部时下拉超过头部高度后松开 → onRefresh；内容到底时上拉超过尾部高度后松开 → onLoadMore。
 * 结束时调用refreshFinish / loadmoreFinish(SUCCEED或FAIL)。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * INIT is idle. RELEASE_TO_* means pulled past the threshold with the finger still down.
	 * REFRESHING and LOADING last while the listener's work runs. DONE shows the result until the
	 * retraction brings the state back to INIT.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** 拉动阻力：手指移动距离/内容移动距离 */
	private static final float RADIO = 2f;

	private int state = INIT;
	private OnRefreshListener listener;
	/** 下拉距离(>=0) */
	private float pullDownY;
	/** 上拉距离(<=0) */
	private float pullUpY;
	/**
	 * Y of the previous touch event; each move's delta is measured against it.
	 */
	private float lastY;
	/**
	 * Set when a second pointer goes down or up, so the next move resets lastY instead of jumping
	 * by the distance between fingers.
	 */
	private boolean multiTouch;
	/**
	 * While a finger is down, stepBack does nothing, so the retract animation never fights the
	 * drag.
	 */
	private boolean touching;

	private View refreshView, pullableView, loadmoreView;
	private View pullIcon, refreshingIcon, loadingIcon;
	private TextView stateTv, refreshTimeTv, loadStateTv;

	/**
	 * Repeats every 10 ms for as long as stepBack reports distance left, laying out again at each
	 * step. The last run lays out once more so the final position is applied.
	 */
	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			if (stepBack()) {
				requestLayout();
				postDelayed(this, 10);
			} else {
				requestLayout();
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		// Runs its setup only once: it returns when the content is already known or there are no
		// children yet. With one child, that child is the content, and the header goes in front of
		// it and the footer after it. With two children, they are taken as header and content, and
		// only the footer is added. It is called from onFinishInflate, onMeasure and
		// dispatchTouchEvent, so children added in code are also handled.
		if (pullableView != null || getChildCount() == 0) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (getChildCount() == 1) {
			addView(inflater.inflate(R.layout.refresh_head, this, false), 0);
		}
		if (getChildCount() == 2) {
			addView(inflater.inflate(R.layout.load_more, this, false));
		}
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullIcon = refreshView.findViewById(R.id.pull_icon);
		refreshingIcon = refreshView.findViewById(R.id.refreshing_icon);
		stateTv = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshTimeTv = (TextView) refreshView.findViewById(R.id.refresh_time_text);
		loadingIcon = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTv = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
	}

	/**
	 * Falls back to 60dp while the header is still unmeasured (height 0); loadmoreDist below does
	 * the same for the footer.
	 */
	private float refreshDist() {
		int h = refreshView.getMeasuredHeight();
		return h > 0 ? h : dp(60);
	}

	private float loadmoreDist() {
		int h = loadmoreView.getMeasuredHeight();
		return h > 0 ? h : dp(60);
	}

	private float dp(int v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/**
	 * A Pullable content view decides this itself. Any other view counts as at the top when it
	 * cannot scroll up any further (direction -1); canPullUp mirrors this for the bottom.
	 */
	private boolean canPullDown() {
		if (pullableView instanceof Pullable) {
			return ((Pullable) pullableView).canPullDown();
		}
		return !pullableView.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		if (pullableView instanceof Pullable) {
			return ((Pullable) pullableView).canPullUp();
		}
		return !pullableView.canScrollVertically(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		initViews();
		if (pullableView == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			multiTouch = false;
			touching = true;
			removeCallbacks(hideTask);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			multiTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (multiTouch) {
				multiTouch = false;
				lastY = ev.getY();
				break;
			}
			// dy is positive when the finger moves down.
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// A pull-down that has already started goes on even when the finger moves back up, so
			// the same gesture can shrink it. Starting one needs a downward move, no pull-up in
			// progress, no load running and the content at its top.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && canPullDown())) {
				// The content moves half the finger's distance, so 30 px of finger adds 15 px. The
				// result is clamped to [0, layout height].
				pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy / RADIO));
				// Crossing the threshold toggles only between INIT and RELEASE_TO_REFRESH. In
				// REFRESHING or DONE the state stays as it is, so pulling again does not restart
				// the work.
				if (state == INIT && pullDownY >= refreshDist()) {
					changeState(RELEASE_TO_REFRESH);
				} else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist()) {
					changeState(INIT);
				}
			} else if (pullUpY < 0 || (dy < 0 && pullDownY == 0 && state != REFRESHING && canPullUp())) {
				// Mirrors the pull-down: half speed, clamped to [-layout height, 0], toggling INIT
				// and RELEASE_TO_LOAD at the footer height.
				pullUpY = Math.min(0, Math.max(-getMeasuredHeight(), pullUpY + dy / RADIO));
				if (state == INIT && -pullUpY >= loadmoreDist()) {
					changeState(RELEASE_TO_LOAD);
				} else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist()) {
					changeState(INIT);
				}
			}
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
				// 拉动时不让内容view处理点击和滚动
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// Only a release past a threshold starts work. The state changes before the listener
			// runs, so a refreshFinish called from inside onRefresh already finds REFRESHING.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (listener != null) {
					listener.onLoadMore(this);
				}
			}
			hide();
			break;
		}
		super.dispatchTouchEvent(ev);
		// The event is always claimed, so the rest of the gesture keeps arriving here even when no
		// child took the down.
		return true;
	}

	/**
	 * Restarts the retraction on the next frame and drops any pending run, including the delayed
	 * run posted by a finish call.
	 */
	private void hide() {
		removeCallbacks(hideTask);
		post(hideTask);
	}

	/** 向目标位置收回一步，返回是否还要继续 */
	private boolean stepBack() {
		// The retraction stops while touching and is restarted by hide() on release.
		if (touching) {
			return false;
		}
		if (pullDownY > 0) {
			// While refreshing, the header settles at its own height, or at a smaller current
			// pull. Otherwise it settles at 0. The pull-down is finished before the pull-up is
			// handled.
			float target = state == REFRESHING ? Math.min(pullDownY, refreshDist()) : 0;
			pullDownY = approach(pullDownY, target);
			if (pullDownY != target) {
				return true;
			}
		}
		if (pullUpY < 0) {
			float target = state == LOADING ? Math.max(pullUpY, -loadmoreDist()) : 0;
			pullUpY = approach(pullUpY, target);
			if (pullUpY != target) {
				return true;
			}
		}
		// Once both offsets are zero, a state such as DONE returns to INIT, which resets the texts
		// and icons.
		if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING && state != INIT) {
			changeState(INIT);
		}
		return false;
	}

	/**
	 * Each step moves a quarter of the remaining gap, and at least 4dp, then snaps to the target
	 * when within one step. With 4dp = 8 px, going from 200 to 0 gives 150, 112.5, 84.4 and so on,
	 * until the final snap.
	 */
	private float approach(float from, float to) {
		float step = Math.max(dp(4), Math.abs(from - to) / 4f);
		if (Math.abs(from - to) <= step) {
			return to;
		}
		return from > to ? from - step : from + step;
	}

	/** 刷新结束，result为SUCCEED(0)或FAIL；显示结果后收起头部 */
	public void refreshFinish(int result) {
		// Has no effect unless refreshing, so repeated or late calls change nothing.
		if (state != REFRESHING) {
			return;
		}
		if (refreshingIcon != null) {
			refreshingIcon.clearAnimation();
			refreshingIcon.setVisibility(View.GONE);
		}
		if (stateTv != null) {
			stateTv.setText(result == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		}
		if (result == SUCCEED && refreshTimeTv != null) {
			refreshTimeTv.setText("最近更新：" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
		}
		// The state is set to DONE directly rather than through changeState, so the header keeps
		// its result text until stepBack reaches 0 and resets it. The 800 ms delay keeps the
		// result visible first.
		state = DONE;
		removeCallbacks(hideTask);
		postDelayed(hideTask, 800);
	}

	/** 加载结束，result为SUCCEED(0)或FAIL；显示结果后收起尾部 */
	public void loadmoreFinish(int result) {
		// Has no effect unless loading; otherwise it mirrors refreshFinish for the footer.
		if (state != LOADING) {
			return;
		}
		if (loadingIcon != null) {
			loadingIcon.clearAnimation();
			loadingIcon.setVisibility(View.GONE);
		}
		if (loadStateTv != null) {
			loadStateTv.setText(result == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		}
		state = DONE;
		removeCallbacks(hideTask);
		postDelayed(hideTask, 800);
	}

	/**
	 * 列表请求失败：下拉刷新(pull 1)或上拉加载(pull 2)以FAIL结束，首次加载(0)没有要结束的拉动；
	 * 列表没有显示任何行(nothingShown)时，以empty(无记录)代替本布局，已显示的行则保留。
	 */
	public void loadFail(int pull, boolean nothingShown, View empty) {
		// The layout is swapped for empty only when nothingShown, and empty must then be non-null.
		// The pull is ended in either case. A pull value other than 1 or 2 ends nothing.
		if (nothingShown) {
			setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
		if (pull == 1) {
			refreshFinish(FAIL);
		} else if (pull == 2) {
			loadmoreFinish(FAIL);
		}
	}

	/**
	 * Stores the new state and updates only the views that state concerns. INIT resets both the
	 * header and the footer.
	 */
	private void changeState(int to) {
		state = to;
		switch (to) {
		case INIT:
			if (stateTv != null) {
				stateTv.setText(R.string.pull_to_refresh);
			}
			if (pullIcon != null) {
				pullIcon.clearAnimation();
				pullIcon.setVisibility(View.VISIBLE);
			}
			if (refreshingIcon != null) {
				refreshingIcon.clearAnimation();
				refreshingIcon.setVisibility(View.GONE);
			}
			if (loadStateTv != null) {
				loadStateTv.setText(R.string.pullup_to_load);
			}
			if (loadingIcon != null) {
				loadingIcon.clearAnimation();
				loadingIcon.setVisibility(View.GONE);
			}
			break;
		case RELEASE_TO_REFRESH:
			if (stateTv != null) {
				stateTv.setText(R.string.release_to_refresh);
			}
			if (pullIcon != null) {
				// reverse_anim plays on the pull arrow once the threshold is crossed; the
				// clearAnimation in INIT removes it again.
				pullIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			}
			break;
		case REFRESHING:
			if (stateTv != null) {
				stateTv.setText(R.string.refreshing);
			}
			if (pullIcon != null) {
				pullIcon.clearAnimation();
				pullIcon.setVisibility(View.INVISIBLE);
			}
			if (refreshingIcon != null) {
				refreshingIcon.setVisibility(View.VISIBLE);
				refreshingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			}
			break;
		case RELEASE_TO_LOAD:
			if (loadStateTv != null) {
				loadStateTv.setText(R.string.release_to_load);
			}
			break;
		case LOADING:
			if (loadStateTv != null) {
				loadStateTv.setText(R.string.loading);
			}
			if (loadingIcon != null) {
				loadingIcon.setVisibility(View.VISIBLE);
				loadingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			}
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		initViews();
		// initViews runs before measuring so that added header and footer views are measured too.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (pullableView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		// At most one of the two offsets is non-zero, since each pull starts only while the other
		// is zero, so their sum is the content's shift.
		int offset = (int) (pullDownY + pullUpY);
		int contentBottom = offset + pullableView.getMeasuredHeight();
		// The header sits just above the content and the footer just below it, so both come into
		// view as the content moves. Example: with pullDownY 90 and a header 180 tall, the header
		// spans -90 to 90 and the content starts at 90.
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), contentBottom);
		loadmoreView.layout(0, contentBottom, loadmoreView.getMeasuredWidth(),
				contentBottom + loadmoreView.getMeasuredHeight());
	}

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
