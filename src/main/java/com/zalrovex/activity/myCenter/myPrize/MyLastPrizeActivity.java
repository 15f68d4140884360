/*
 * Shows the member's most recent prize on one screen: bindWidgetId finds the four text views and
 * then starts the member-service query, and successData fills those views from the returned JSON
 * map. The views are bound before queryData is called because successData writes into them. An
 * empty result map leaves all four views untouched.
 */
package com.zalrovex.activity.myCenter.myPrize;

import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class MyLastPrizeActivity extends QueryDataActivity  {
	
	private TextView prizeDateView;
	private TextView prizeNameView;
	private TextView prizeTypeView;
	private TextView prizeMoneyView;

	@Override
	protected int getContentView() {
		return R.layout.my_last_prize_activity;
	}

	@Override
	protected String getHeadTitle() {
		return "最近一次中奖纪录";
	}

	@Override
	protected void bindWidgetId() {
		super.bindWidgetId();
		prizeDateView = (TextView) findViewById(R.id.prizeDate);
		prizeNameView = (TextView) findViewById(R.id.prizeName);
		prizeTypeView = (TextView) findViewById(R.id.prizeType);
		prizeMoneyView = (TextView) findViewById(R.id.prizeMoney);
		queryData();
	}
	
	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "queryNearPrizeInfo";
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String,String> params=new HashMap<>();
		return params;
	}

	@Override
	protected void successData(final String result) {
		Map<String, Object> data=ToolUtil.analyseJsonToMap(result);
		if(!data.isEmpty()){
			prizeDateView.setText(ToolUtil.changeString(data.get("WINDATE")));	
			// Builds the prize name from PRIZEDATE. Every "-" becomes 年, then a 月 suffix is added
			// if there was a hyphen and a 年 suffix if not. The WAY label follows, then the same
			// suffix again, then 度奖. For example, "2016-05" with WAY true gives "2016年05月低排放月度奖",
			// and "2016" with WAY false gives "2016年维修减排年度奖".
			prizeNameView.setText(ToolUtil.changeString(data.get("PRIZEDATE")).replace("-", "年")+(ToolUtil.changeString(data.get("PRIZEDATE")).contains("-")?"月":"年")+
					(ToolUtil.changeBoolean(data.get("WAY"))?"低排放":"维修减排")+(ToolUtil.changeString(data.get("PRIZEDATE")).contains("-")?"月":"年")+"度奖");
			// A level of -1 is the grand prize. Any level outside -1 to 3 leaves the type view's
			// previous text in place.
			switch (ToolUtil.changeInteger(data.get("PRIZELEVEL"))) {
			case -1:
				prizeTypeView.setText("特等奖");
				break;
			case 1:
				prizeTypeView.setText("一等奖");
				break;
			case 2:
				prizeTypeView.setText("二等奖");
				break;
			case 3:
				prizeTypeView.setText("三等奖");
				break;

			default:
				break;
			}
			prizeMoneyView.setText(data.get("MONEY")+"元");	
		}
    	
	}

}
