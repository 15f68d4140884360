/*
 * Reports when the scroll view reaches its bottom or top edge by checking the vertical offset on
 * each scroll change. The two listeners are optional and registered separately; each is called
 * with true on every scroll change that lands at its edge, not just the first.
 */
package com.zalrovex.widget.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{
	
	private String LOG = "MyScrollView";

    private OnScrollToBottomListener onScrollToBottom;
    private OnScrollToTopListener onScrollToTop;

    public MyScrollView(Context context){
        super(context);
    }

    public MyScrollView(Context context,AttributeSet attr){
        super(context, attr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
        // Bottom means offset plus visible height covers the whole scroll range, e.g. range 2000,
        // height 800, offset 1200. The top branch is only checked when not at the bottom, so
        // content shorter than the view reports bottom only.
        if((t + getHeight()) >= computeVerticalScrollRange()){
            if (onScrollToBottom != null) {
            	onScrollToBottom.onScrollBottomListener(true);
            }
        } else if (t <= 0) {
            if (onScrollToTop != null) {
            	onScrollToTop.onScrollTopListener(true);
            }
        }
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener){
        onScrollToBottom = listener;
    }

    public void setOnScrollToTopListener(OnScrollToTopListener listener) {
    	onScrollToTop = listener;
    }

    /**
     * 向底滚动
     */
    public interface OnScrollToBottomListener{
        public void onScrollBottomListener(boolean isBottom);
    }

    /**
     * 向顶部滚动
     */
    public interface OnScrollToTopListener{
        public void onScrollTopListener(boolean isToTop);
    }
}
