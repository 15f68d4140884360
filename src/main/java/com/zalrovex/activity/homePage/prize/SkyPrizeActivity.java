/*
 * Shows the signed-in member's latest blue-sky award summary, with links to the winner list, the
 * member's prize queries, the latest prize and the rules page. bindWidgetListener attaches every
 * click handler and then calls the inherited queryData. For that query, getService, getMethod and
 * getParams_2 name the member service, the getBlueAirPrizeOutline method and an empty parameter
 * map. successData parses the JSON result into a map and fills the award views from it. Only
 * successData writes isHavePrize, and the second button reads it, so a tap before a result arrives
 * counts as no prize.
 */
package com.zalrovex.activity.homePage.prize;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.activity.myCenter.myPrize.MyLastPrizeActivity;
import com.zalrovex.activity.myCenter.myPrize.MyPrizeQueryActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝天活动
 */
@SuppressLint("JavascriptInterface")
public class SkyPrizeActivity extends QueryDataActivity {

	private Button prizeRecordButton;
	private ImageView imageView, moreView;
	private TextView moneyView, prizeTypeView, prizeMoneyView, prizeDateView,
			button1, button2, emptyView;
	private LinearLayout layout;
	/**
	 * Starts false and becomes true only when successData gets a non-empty map; that is what lets
	 * the second button open the latest-prize page instead of showing a toast.
	 */
	private boolean isHavePrize = false;

	@Override
	protected int getContentView() {
		return R.layout.sky_prize_activity;
	}

	@Override
	protected void bindWidgetId() {
		super.bindWidgetId();
		prizeRecordButton = (Button) findViewById(R.id.headRightBtn);
		imageView = (ImageView) findViewById(R.id.image01);
		moreView = (ImageView) findViewById(R.id.moreView);
		moneyView = (TextView) findViewById(R.id.money);
		prizeTypeView = (TextView) findViewById(R.id.prizeType);
		prizeMoneyView = (TextView) findViewById(R.id.prizeMoney);
		prizeDateView = (TextView) findViewById(R.id.prizeDate);
		button1 = (TextView) findViewById(R.id.button01);
		button2 = (TextView) findViewById(R.id.button02);
		emptyView = (TextView) findViewById(R.id.emptyView);
		layout = (LinearLayout) findViewById(R.id.layout);
	}

	@Override
	protected void bindWidgetListener() {
		super.bindWidgetListener();
		prizeRecordButton.setVisibility(View.VISIBLE);
		prizeRecordButton.setText("中奖名单");
		prizeRecordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The winner list requires login; otherwise message 0 goes to the shared login
				// handler instead of opening the page.
				if (LoginUserInfo.getInstance().isLogin() == true) {
					startActivity(new Intent(SkyPrizeActivity.this,
							PrizeTypeManageActivity.class));
				} else {
					ToolUtil.toLoginHandler.sendEmptyMessage(0);
				}

			}
		});
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					startActivity(new Intent(SkyPrizeActivity.this,
							MyPrizeQueryActivity.class));
				}
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					if (isHavePrize) {
						startActivity(new Intent(SkyPrizeActivity.this,
								MyLastPrizeActivity.class));
					} else {
						ToolUtil
								.ToastMessage("您还没有中奖纪录", ToolUtil.WRONG);
					}
				}
			}
		});
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					startActivity(new Intent(SkyPrizeActivity.this,
							SkyPrizeRuleActivity.class));
				}
			}
		});
		queryData();
	}

	@Override
	protected String getHeadTitle() {
		return "蓝天贡献奖";
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "getBlueAirPrizeOutline";
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	@Override
	protected void successData(String result) {
		Map<String, Object> map = ToolUtil.analyseJsonToMap(result);
		// A null or empty map counts as no prize: the total reads 0元, the detail layout is hidden
		// in favour of the empty view, and the flag is cleared.
		if (map == null || map.isEmpty()) {
			moneyView.setText("0元");
			layout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			isHavePrize = false;
		} else {
			layout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			StringBuffer sb = new StringBuffer();
			// The type label is built in parts: WAY picks the low-emission or repair category,
			// PRIZEDATE picks monthly or yearly, and PRIZELEVEL appends the rank after two spaces.
			if (ToolUtil.changeBoolean(map.get("WAY"))) {
				sb.append("低排放");
			} else {
				sb.append("维修");
			}
			// A date containing a hyphen is treated as monthly and shown as it is; any other value
			// is taken as a year and gets 年 appended.
			if (ToolUtil.changeString(map.get("PRIZEDATE")).contains("-")) {
				sb.append("月奖");
				prizeDateView.setText(ToolUtil.changeString(map
						.get("PRIZEDATE")));
			} else {
				sb.append("年奖");
				prizeDateView.setText(ToolUtil.changeString(map
						.get("PRIZEDATE"))
						+ "年");
			}
			// Level -1 is the grand prize and 1 to 3 are the ranked prizes; any other level adds
			// nothing. For example, WAY true, a date without a hyphen and level 2 give "低排放年奖
			// 二等奖".
			switch (ToolUtil.changeInteger(map.get("PRIZELEVEL"))) {
			case -1:
				sb.append("  特等奖");
				break;
			case 1:
				sb.append("  一等奖");
				break;
			case 2:
				sb.append("  二等奖");
				break;
			case 3:
				sb.append("  三等奖");
				break;

			default:
				break;
			}
			prizeTypeView.setText(sb.toString());
			// MONEY is this prize's amount and ALLMONEY fills the total field; both pass through
			// changeDouble before the unit is appended.
			prizeMoneyView.setText(ToolUtil.changeDouble(map.get("MONEY"))
					+ "元");
			moneyView.setText(ToolUtil.changeDouble(map.get("ALLMONEY")) + "元");
			isHavePrize = true;
		}
	}
}
