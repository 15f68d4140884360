/*
 * Lets a view tell the pull-to-refresh layout whether it can be pulled down or up.
 */
package com.zalrovex.widget.pullRefreshView;

public interface Pullable {

	/**
	 * 判断是否可以向下拉
	 */
	boolean canPullDown();
	/**
	 * 判断是否可以向上拉
	 */
	boolean canPullUp();
}
