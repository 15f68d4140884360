/*
 * Defines a RelativeLayout that stacks a header, a content view and a footer, shifted together by
 * the current pull distance. dispatchTouchEvent sees every touch first. It turns finger motion
 * into pullDownY or pullUpY and switches between INIT and the two release states. On release it
 * moves to REFRESHING or LOADING and calls the listener. back() animates the offset to the resting
 * place for the current state. refreshFinish and loadmoreFinish set DONE and show the result for a
 * second before animating back. backEnd then returns to INIT and notifies the finish listener.
 */
package com.zalrovex.widget.pullRefreshView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrovex.R;

/**
 * 下拉刷新、上拉加载布局。
 * 内容控件实现 Pullable 时由它决定能否下拉/上拉；其他控件（如ScrollView）滚到顶部时可下拉、不可上拉。
 * 下拉超过头部高度松手即刷新（onRefresh），上拉超过底部高度松手即加载（onLoadMore）；
 * 调用者处理完后调用 refreshFinish/loadmoreFinish，结果显示片刻后收回，收回完成时回调 FinishListener。
 */
public class PullToRefreshLayout extends RelativeLayout {
	// 结果码
	public static final int SUCCEED = 0; // 成功
	public static final int FAIL = 1; // 失败
	/**
	 * For a refresh, any code other than SUCCEED counts as failure. For loading, END is handled on
	 * its own.
	 */
	public static final int END = 6; // 已加载全部

	// 状态
	private static final int INIT = 0; // 初始
	private static final int RELEASE_TO_REFRESH = 1; // 释放刷新
	private static final int REFRESHING = 2; // 正在刷新
	private static final int RELEASE_TO_LOAD = 3; // 释放加载
	private static final int LOADING = 4; // 正在加载
	private static final int DONE = 5; // 完成，显示结果

	private static final long SHOW_RESULT_TIME = 1000; // 结果显示时长
	private static final long BACK_TIME = 200; // 收回动画时长

	private int state = INIT;

	private OnRefreshListener mListener;
	private FinishListener finishListener;

	private float lastY;
	private boolean multiTouch = false; // 多点触控时忽略本次移动，避免跳动

	private float pullDownY = 0; // 下拉距离
	private float pullUpY = 0; // 上拉距离（负值）
	/**
	 * Reset to 2 on release and recomputed on every move while the view is pulled.
	 */
	private float radio = 2; // 手指移动距离与下拉距离之比，越拉越大

	/**
	 * Holds the running return animation so that a new touch or a new back() can cancel it.
	 */
	private ValueAnimator backAnimator;

	private View refreshView; // 头部
	private View pullView;
	private View refreshingView;
	private ImageView refreshStateImageView;
	private TextView refreshStateTextView;

	private View pullableView; // 内容

	private View loadmoreView; // 底部
	private View pullUpView;
	private View loadingView;
	private ImageView loadStateImageView;
	private TextView loadStateTextView;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局中可只写内容控件，也可按 头部(refresh_head)、内容、底部(load_more) 三个写全
		if (getChildCount() == 1) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			addView(inflater.inflate(R.layout.refresh_head, this, false), 0);
			addView(inflater.inflate(R.layout.load_more, this, false));
		}
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);

		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);

		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);

		// Sets the starting icons and texts for both the header and the footer.
		changeState(INIT);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	private float getRefreshDist() {
		// These use measured heights, so both thresholds are 0 until the first measure pass.
		return refreshView.getMeasuredHeight();
	}

	private float getLoadmoreDist() {
		return loadmoreView.getMeasuredHeight();
	}

	private boolean canPullDown() {
		if (pullableView instanceof Pullable) {
			return ((Pullable) pullableView).canPullDown();
		}
		// canScrollVertically(-1) returning false means the content is already at its top.
		return !pullableView.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		if (pullableView instanceof Pullable) {
			return ((Pullable) pullableView).canPullUp();
		}
		// Content views that do not implement Pullable can never load more.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			multiTouch = false;
			// 收回途中按下则停在当前位置
			if (backAnimator != null) {
				// Cancelling leaves the offset where the animation stopped. The canceled flag in
				// back() stops backEnd from running.
				backAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// A second finger marks the next move to be skipped, because lastY came from a
			// different pointer and would produce a jump.
			multiTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!multiTouch && state != DONE) {
				// Finger distance is divided by radio; with radio at 2, a 40 px move pulls 20 px.
				float dy = (ev.getY() - lastY) / radio;
				// Down and up pulls exclude each other, and each is blocked while the opposite
				// action runs. Once pulled, a pull continues even if canPullDown becomes false.
				// Offsets are clamped between 0 and the layout height.
				if (pullUpY == 0 && state != LOADING && (pullDownY > 0 || (dy > 0 && canPullDown()))) {
					pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy));
				} else if (pullDownY == 0 && state != REFRESHING && (pullUpY < 0 || (dy < 0 && canPullUp()))) {
					pullUpY = Math.min(0, Math.max(-getMeasuredHeight(), pullUpY + dy));
				}
			}
			multiTouch = false;
			lastY = ev.getY();
			if (pullDownY > 0 || pullUpY < 0) {
				// 拉得越远越难拉
				radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight()) * (pullDownY + Math.abs(pullUpY))));
				// Crossing the header height flips the arrow to release, and dropping back under
				// it restores INIT. The footer works the same way.
				if (state == INIT && pullDownY >= getRefreshDist()) {
					changeState(RELEASE_TO_REFRESH);
				} else if (state == RELEASE_TO_REFRESH && pullDownY < getRefreshDist()) {
					changeState(INIT);
				} else if (state == INIT && -pullUpY >= getLoadmoreDist()) {
					changeState(RELEASE_TO_LOAD);
				} else if (state == RELEASE_TO_LOAD && -pullUpY < getLoadmoreDist()) {
					changeState(INIT);
				}
				requestLayout();
				// 拉动中不让内容控件处理（滚动、点击）
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts the action. back() then settles the view open or
			// closed.
			radio = 2;
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// Runs on every release, even without a pull. In that case from equals to, and only
			// backEnd runs.
			back();
			break;
		}
		// The event, possibly turned into a cancel, is still passed to the children. Returning
		// true keeps the rest of the gesture coming to this layout.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * 收回到当前状态应停的位置：刷新中停在头部高度，加载中停在底部高度，其余收回到0
	 */
	private void back() {
		if (backAnimator != null) {
			backAnimator.cancel();
		}
		// The direction comes from whichever offset is non-zero. When both are 0, the up branch
		// runs with from equal to 0.
		final boolean down = pullDownY > 0;
		float from = down ? pullDownY : pullUpY;
		float to = 0;
		// REFRESHING rests with the header fully shown. LOADING rests at minus the footer height,
		// with the footer shown.
		if (down && state == REFRESHING) {
			to = getRefreshDist();
		} else if (!down && state == LOADING) {
			to = -getLoadmoreDist();
		}
		// Already at the target, so only the end step runs.
		if (from == to) {
			backEnd();
			return;
		}
		backAnimator = ValueAnimator.ofFloat(from, to);
		backAnimator.setDuration(BACK_TIME);
		backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (down) {
					// Writes into the same offset that onLayout reads. requestLayout repositions
					// the three children on every frame.
					pullDownY = (Float) animation.getAnimatedValue();
				} else {
					pullUpY = (Float) animation.getAnimatedValue();
				}
				requestLayout();
			}
		});
		backAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				// ValueAnimator.cancel() also calls onAnimationEnd, so this flag keeps a cancelled
				// run from calling backEnd.
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					backEnd();
				}
			}
		});
		backAnimator.start();
	}

	private void backEnd() {
		// 结果显示后收回完成：回到初始状态并通知
		if (state == DONE && pullDownY == 0 && pullUpY == 0) {
			changeState(INIT);
			if (finishListener != null) {
				// This class always passes true.
				finishListener.finish(true);
			}
		}
	}

	/**
	 * 刷新结束
	 * @param refreshResult SUCCEED 成功，其余失败
	 */
	public void refreshFinish(int refreshResult) {
		// Swaps the spinner for a result icon and text. The header stays in place until
		// finishAfterShow retracts it.
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateImageView.setImageResource(android.R.drawable.checkbox_on_background);
			refreshStateTextView.setText("刷新成功");
		} else {
			refreshStateImageView.setImageResource(android.R.drawable.ic_delete);
			refreshStateTextView.setText("刷新失败");
		}
		finishAfterShow();
	}

	/**
	 * 加载结束
	 * @param loadResult SUCCEED 成功，END 已加载全部，其余失败
	 */
	public void loadmoreFinish(int loadResult) {
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (loadResult == SUCCEED) {
			loadStateImageView.setImageResource(android.R.drawable.checkbox_on_background);
			loadStateTextView.setText("加载成功");
		} else if (loadResult == END) {
			// For END, the icon is hidden and only the text is shown.
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText("已加载全部");
		} else {
			loadStateImageView.setImageResource(android.R.drawable.ic_delete);
			loadStateTextView.setText("加载失败");
		}
		finishAfterShow();
	}

	private void finishAfterShow() {
		// DONE blocks new pulls in dispatchTouchEvent until backEnd restores INIT.
		state = DONE;
		if (pullDownY > 0 || pullUpY < 0) {
			// 结果显示片刻后收回
			postDelayed(new Runnable() {
				@Override
				public void run() {
					back();
				}
			}, SHOW_RESULT_TIME);
		} else {
			// Nothing is pulled out, so INIT and the finish callback follow at once.
			backEnd();
		}
	}

	/**
	 * INIT resets both the header and the footer. Every other state changes only one side.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.GONE);
			pullView.setVisibility(View.VISIBLE);
			pullView.setRotation(0);
			refreshStateTextView.setText("下拉刷新");

			loadStateImageView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			pullUpView.setVisibility(View.VISIBLE);
			pullUpView.setRotation(0);
			loadStateTextView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			// The release states only rotate the arrow and change the text; the other views keep
			// their INIT look.
			pullView.setRotation(180);
			refreshStateTextView.setText("释放立即刷新");
			break;
		case REFRESHING:
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshStateTextView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			pullUpView.setRotation(180);
			loadStateTextView.setText("释放立即加载");
			break;
		case LOADING:
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadStateTextView.setText("正在加载...");
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 头部在内容上方，底部在内容下方，三者随拉动距离整体移动
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
				offset + contentHeight + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新、加载监听
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 加载
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * 刷新、加载结束（结果显示后收回完成）的监听
	 */
	public interface FinishListener {
		void finish(boolean flag);
	}
}
