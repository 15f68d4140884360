/*
 * Shows the user's year cards across four fragment pages, each tab with a count badge. Each page
 * reports counts back through a listener, either for one tab by position or for all tabs from a
 * JSON string passed to setCardNum. Both the header button and the add button open
 * MyYearCardAddNewActivity. A result with request code 1 makes the first page request the counts
 * again.
 */
package com.zalrovex.activity.myCenter.myYearCard;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zalrovex.R;
import com.zalrovex.activity.MyFragmentActivity;
import com.zalrovex.activity.fragment.myCenter.myYearCard.MyYearCardPageFragment;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.myView.MyChooseItemView;

import java.util.Map;

/**
 * 年卡查询界面
 * 
 */
public class MyYearCardQueryActivity extends MyFragmentActivity {

	private Button addButton, buyButton;

	/**
	 * 设置页面集合
	 */
	@Override
	protected void setPageFragments() {
		// Four tabs, in this order: usable, expired or used, being shared, shared. setCardNum
		// indexes chooseItemViews by the same order.
		status = 4;
		// The array is sized before any fragment is made because each fragment's listener indexes
		// into it.
		chooseItemViews = new MyChooseItemView[status];
		for (int i = 0; i < status; i++) {
			MyYearCardPageFragment fragment = new MyYearCardPageFragment();
			fragment.setFragmentPageWarnNumListener(new MyYearCardPageFragment.FragmentPageWarnNumListener() {

				@Override
				public void setPageWarn(int position, Object num) {
					// The position must be 0 to 3 to stay inside chooseItemViews.
					chooseItemViews[position].setWarnNum(num);
				}

				@Override
				public void setAllPageWarn(String data) {
					setCardNum(data);
				}
			});
			pageFragments.add(fragment);
		}
	}

	@Override
	protected void bindWidgetId() {
		super.bindWidgetId();

		addButton = (Button) findViewById(R.id.addButton);
		buyButton = (Button) findViewById(R.id.headRightBtn);

	}

	@Override
	protected void bindWidgetListener() {
		super.bindWidgetListener();
		buyButton.setText("办理年卡");
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyYearCardQueryActivity.this, MyYearCardAddNewActivity.class));
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyYearCardQueryActivity.this, MyYearCardAddNewActivity.class));
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.my_year_card_query_activity;
	}

	@Override
	protected String getHeadTitle() {
		return getResources().getString(R.string.myYearCard_str);
	}

	/**
	 * 设置各状态年卡的数量
	 * 
	 * @param result
	 */
	public void setCardNum(String result) {
		Map<String, Object> data = ToolUtil.analyseJsonToMap(result);
		// An empty parse result leaves all badges unchanged; otherwise index 0 gets USED, 1
		// UNUSED, 2 TRANSFERING and 3 TRANSFERD.
		if (!data.isEmpty()) {
			chooseItemViews[0].setWarnNum(data.get("USED"));
			chooseItemViews[1].setWarnNum(data.get("UNUSED"));
			chooseItemViews[2].setWarnNum(data.get("TRANSFERING"));
			chooseItemViews[3].setWarnNum(data.get("TRANSFERD"));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only the first page is asked to reload; the counts it reports come back through its
			// listener.
			MyYearCardPageFragment fragment = (MyYearCardPageFragment) pageFragments.get(0);
			fragment.requestCardNum();
			break;
		default:
			break;
		}
	}

}
