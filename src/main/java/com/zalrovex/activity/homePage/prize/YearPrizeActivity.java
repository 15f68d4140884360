/*
 * Year-award winner list that supplies the year-specific method names and the year parameter to
 * its DatePrizeActivity parent. receiveData reads the extras and starts the matching query.
 */
package com.zalrovex.activity.homePage.prize;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 年奖
 */
public class YearPrizeActivity extends DatePrizeActivity {
	/**
	 * Assigned in receiveData before either query starts, because both parameter builders read it;
	 * with no extras it stays empty and no query starts.
	 */
	private String YEAR = "";

	@Override
	protected String getHeadTitle() {
		return "中奖名单";
	}

	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			YEAR = bundle.getString("YEAR");
			setTitleStr(bundle.getString("PRIZETYPE"));
			System.out.println("year2   " + YEAR);
			// FLAG 1 selects the green-prize query; any other value selects the good-prize query,
			// including a missing key, which getInt reads as 0.
			if (bundle.getInt("FLAG") == 1) {
				queryGreen();
			} else {
				queryGood();
			}
		}
	}

	@Override
	protected String getGoodPrize() {
		return "getYearGoodPrize";
	}

	@Override
	protected String getGreenPrize() {
		return "getYearGreenPrize";
	}

	@Override
	protected Map<String, String> getGoodParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("year", YEAR);
		return params;
	}

	@Override
	protected Map<String, String> getGreenParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("year", YEAR);
		return params;
	}
}
