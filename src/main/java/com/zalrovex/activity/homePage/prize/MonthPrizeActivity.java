/*
 * Lists monthly prize winners by reading a year-month value, a title and a flag from the launching
 * intent, then querying the matching monthly service method.
 */
package com.zalrovex.activity.homePage.prize;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MonthPrizeActivity extends DatePrizeActivity {
	private String date = "";
	
	@Override
	protected String getHeadTitle() {
		return "中奖名单";
	}

	@Override
	protected void receiveData() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			date = mBundle.getString("DATE");
			setTitleStr(mBundle.getString("PRIZETYPE"));
			// FLAG 1 selects the green query; any other value, including 0 when the extra is
			// absent, runs the good query.
			if (mBundle.getInt("FLAG") == 1) {
				queryGreen();
			} else {
				queryGood();
			}
		}
	}

	@Override
	protected String getGoodPrize() {
		return "getMonthGoodPrize";
	}

	@Override
	protected String getGreenPrize() {
		return "getMonthGreenPrize";
	}

	@Override
	protected Map<String, String> getGoodParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The text before the first hyphen becomes year and the text after it becomes month; both
		// parameter builders produce identical maps.
		params.put("year", date.split("-")[0]);
		params.put("month", date.split("-")[1]);
		return params;
	}

	@Override
	protected Map<String, String> getGreenParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("year", date.split("-")[0]);
		params.put("month", date.split("-")[1]);
		return params;
	}
}
