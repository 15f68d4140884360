/*
 * Defines a ListView that adds a pull-down header and a paging footer in its constructor. Touch
 * events drive a header state of DONE, PULL, RELEASE or REFRESHING by moving the header's top
 * padding. Releasing past the header height calls OnRefreshListener, and the caller ends the
 * refresh with onRefreshComplete. The footer starts a page load when scrolling stops on the last
 * row or when "more" is tapped. Only one load runs at a time, and none runs during a refresh. The
 * caller reports each page's size through setResultSize, which chooses between the more,
 * all-loaded and no-data footers.
 */
package com.zalrovex.widget.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带头部（下拉刷新）与底部（滚到底自动加载更多）的ListView。
 * 头部、底部在构造时加入，所以 getAdapter() 返回 HeaderViewListAdapter，点击位置比数据下标大1。
 * 每次请求返回后调用 setResultSize(本次条数)，刷新完成调用 onRefreshComplete()。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * This static default is read once per instance when mPageSize initialises. Changing it later
	 * affects only lists created afterwards.
	 */
	public static int pageSize = 8; // 默认每页条数

	/**
	 * Dragging 90 px moves the header 30 px.
	 */
	private static final int RATIO = 3; // 手指移动距离与头部拉出距离之比

	// 头部状态
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private int mPageSize = pageSize;

	private View header;
	private View arrow;
	private View progress;
	private TextView tip;
	private TextView lastUpdate;
	/**
	 * Measured once in the constructor. A top padding of -headerHeight hides the header
	 * completely.
	 */
	private int headerHeight;

	private View footer;
	private View loadFull;
	private View more;
	private View loading;
	private View noData;

	private int state = DONE;
	private boolean isRecorded = false; // 本次手势是否从列表顶部开始记录
	private float startY;

	private boolean isLoading = false;
	private boolean isLoadFull = false;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.my_listview_header, this, false);
		arrow = header.findViewById(R.id.arrow);
		progress = header.findViewById(R.id.progress);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		// The header is not attached yet, so it is measured with unspecified specs to learn its
		// natural height.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		// Passing false for isSelectable keeps the header, and the footer below, from being
		// treated as clickable list items.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.my_listview_footer, this, false);
		loadFull = footer.findViewById(R.id.loadFull);
		more = footer.findViewById(R.id.more);
		loading = footer.findViewById(R.id.loading);
		noData = footer.findViewById(R.id.noData);
		addFooterView(footer, null, false);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});

		setOnScrollListener(this);
		// Gives the header its DONE look and hidden position.
		refreshHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}

	/**
	 * 本次请求返回的条数：0 且列表为空显示无数据，少于每页条数显示已加载全部，否则可继续加载
	 */
	public void setResultSize(int resultSize) {
		// The loading flag is cleared first, so a later stop at the bottom can start the next
		// load.
		isLoading = false;
		loading.setVisibility(View.GONE);
		// With a page size of 8: a result of 8 shows "more", 5 marks all loaded, 0 on an empty
		// list shows no data, and 0 after earlier pages shows all loaded.
		if (resultSize < mPageSize) {
			isLoadFull = true;
			more.setVisibility(View.GONE);
			if (resultSize == 0 && getDataCount() == 0) {
				loadFull.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
			} else {
				noData.setVisibility(View.GONE);
				loadFull.setVisibility(View.VISIBLE);
			}
		} else {
			isLoadFull = false;
			loadFull.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
		}
	}

	private int getDataCount() {
		ListAdapter adapter = getAdapter();
		// The adapter count includes the header and footer rows, so both are subtracted; a count
		// of 10 with one of each gives 8 data rows.
		return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	/**
	 * 刷新完成：收起头部并记录更新时间
	 */
	public void onRefreshComplete() {
		// The timestamp is written only when a refresh actually ran. Otherwise this call just
		// resets the header.
		if (state == REFRESHING) {
			lastUpdate.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
		state = DONE;
		refreshHeader();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一项（底部）时自动加载下一页（也可点击底部“加载更多”）
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoad();
		}
	}

	private void startLoad() {
		// Allows one load at a time, none after the last page, none during a refresh, and none
		// without a listener. isLoadFull is reset only by setResultSize.
		if (!isLoading && !isLoadFull && state != REFRESHING && onLoadListener != null) {
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Recording starts only when the gesture begins with the first row, the header, at the
			// top of the visible list.
			isRecorded = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list back to the top starts recording mid-gesture and
			// measures from that point.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = ev.getY();
			}
			if (isRecorded && state != REFRESHING && !isLoading) {
				// The cast applies before the division: a move of 100.7 px becomes 100 / 3 = 33.
				int space = (int) (ev.getY() - startY) / RATIO;
				if (state == DONE && space > 0) {
					state = PULL;
					refreshHeader();
				}
				if (state == PULL || state == RELEASE) {
					if (space <= 0) {
						state = DONE;
						refreshHeader();
						break;
					}
					// With a 60 px header, a space of 61 switches to RELEASE, while 60 stays PULL.
					int newState = space > headerHeight ? RELEASE : PULL;
					if (newState != state) {
						state = newState;
						refreshHeader();
					}
					// Raising the top padding from -headerHeight reveals space pixels of the
					// header. setSelection(0) keeps the list pinned to its top while the header
					// grows.
					setHeaderTop(space - headerHeight);
					setSelection(0);
					// Consuming the move stops the ListView from scrolling along with the finger.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			// Letting go before the threshold hides the header. Letting go past it pins the header
			// fully open and starts the refresh.
			if (state == PULL) {
				state = DONE;
				refreshHeader();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderTop(int top) {
		// Only the top padding changes; the other paddings are kept as they are.
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	private void refreshHeader() {
		switch (state) {
		// Only DONE also hides the header. PULL leaves the header's position to the touch code.
		case DONE:
			setHeaderTop(-headerHeight);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progress.setVisibility(View.GONE);
			tip.setText("下拉刷新");
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progress.setVisibility(View.GONE);
			tip.setText("下拉刷新");
			break;
		case RELEASE:
			// Only the arrow and text change here; visibility carries over from PULL.
			arrow.setRotation(180);
			tip.setText("松开刷新");
			break;
		case REFRESHING:
			setHeaderTop(0);
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			tip.setText("正在刷新...");
			break;
		}
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
