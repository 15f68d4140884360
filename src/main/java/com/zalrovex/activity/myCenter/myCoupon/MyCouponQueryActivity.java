/*
 * Shows the member's coupons in one of three tabs and queries the member service again whenever a
 * tab is chosen. The selected index in chooseStatus sets the request's STATUS parameter, the row
 * layout and the empty-list text. The screen goes back to tab 1 at each onStart. When the screen
 * is opened with CHOOSE set to 1, tapping a coupon in tab 1 returns that row's map to the caller
 * and closes the screen.
 */
package com.zalrovex.activity.myCenter.myCoupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.myView.MyChooseItemView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的优惠券查询
 *
 */
public class MyCouponQueryActivity extends QueryListDataActivity {
	private MyChooseItemView[] chooseItemViews = new MyChooseItemView[3]; // 查询类型切换按钮
	private int chooseStatus;

	private int flag = 0; // 判断是查询使用还是使用订单的值

	protected void bindWidgetId() {
		super.bindWidgetId();
		for (int i = 0; i < chooseItemViews.length; i++)
			chooseItemViews[i] = (MyChooseItemView) findViewById(getResources().getIdentifier("chooseItem" + i, "id", "com.zalrovex"));
	}

	protected void bindWidgetListener() {
		super.bindWidgetListener();
		for (int i = 0; i < chooseItemViews.length; i++) {
			// Copied into a final local so each anonymous listener keeps its own tab index rather
			// than the loop variable.
			final int position = i;
			chooseItemViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					chooseItem(position);
				}
			});
		}
	}

	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getInt("CHOOSE");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including when the screen becomes visible again after being
		// stopped, so the tab is reset to 1 and the list reloaded each time.
		chooseItem(1);
	}

	private void chooseItem(int position) {
		chooseStatus = position;
		for (int i = 0; i < chooseItemViews.length; i++) {
			if (i == position)
				chooseItemViews[i].setChoose(true);
			else
				chooseItemViews[i].setChoose(false);
		}
		// Old rows are cleared before the query so a tab switch does not leave the previous tab's
		// coupons on screen.
		clearData();
		queryData();
	}

	protected int getContentView() {
		return R.layout.my_coupon_query_activity;
	}

	protected String getHeadTitle() {
		return "我的优惠券";
	}

	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	protected String getMethod() {
		return "queryCouponsByUseStatus";
	}

	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("STATUS", ToolUtil.changeString(chooseStatus));
		return params;
	}

	protected int getItemView() {
		return chooseStatus == 1 ? R.layout.my_coupon_query_item01 : R.layout.my_coupon_query_item02;
	}

	protected String getDataKey() {
		return "COUPONS";
	}

	protected String[] getFrom() {
		return new String[] { "FAVORABLEFEE", "FAVORABLESTART", "FAVORABLEEND" };
	}

	protected int[] getTo() {
		return new int[] { R.id.couponMoney, R.id.startDate, R.id.endDate };
	}

	protected String getEmptyView() {
		return chooseStatus == 0 ? getResources().getString(R.string.haveNoAlreadyUseCoupon_str) : (chooseStatus == 1 ? getResources().getString(R.string.haveNoCanUseCoupon_str) : getResources().getString(R.string.haveNoPassDateUseCoupon_str));
	}

	@SuppressWarnings("unchecked")
	protected void onItemClickListener(View view, Map<String, Object> value, int position) {
		// 判断优惠券是可用状态才允许点击回去选择
		if (flag == 1 && chooseStatus == 1) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The row map is cast to Serializable and read back by the caller under COUPON; the
			// result code passed is 0.
			bundle.putSerializable("COUPON", (Serializable) value);
			intent.putExtras(bundle);
			setResult(0, intent);
			finish();
		}
	}
}
