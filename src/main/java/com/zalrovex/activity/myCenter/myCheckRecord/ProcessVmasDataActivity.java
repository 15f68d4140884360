/*
 * Lists the process data rows of one inspection order, page by page, through
 * QueryListPageActivity. The order id comes from the "CHECKORDERID" extra set by the detail
 * screen's button. receiveData stores the id and the page size before starting the first query,
 * because getParams_2 reads the id. Without extras, no query is sent. The two visibility hooks at
 * the end hide or show the R.id.layout block.
 */
package com.zalrovex.activity.myCenter.myCheckRecord;

import android.os.Bundle;
import android.view.View;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListPageActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * [功能]: 过程数据查询
 *
 */
public class ProcessVmasDataActivity extends QueryListPageActivity {

	private String CHECKORDERID;

	/**
	 * [功能]:接收数据
	 */
	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			CHECKORDERID = bundle.getString("CHECKORDERID");
			// The page size is set before queryData so that the first request already uses 20 rows
			// per page.
			this.limitNum = 20;
			queryData();
		}
	}

	@Override
	protected int getItemView() {
		return R.layout.process_vmas_data_list_item;
	}

	@Override
	protected String getDataKey() {
		return "RESULT";
	}

	@Override
	protected String[] getFrom() {
		return new String[] { "PACKAGEORDER", "CARSPEED",
				"HCOUTPUTQUALITY", "NOOUTPUTQUALITY", "COOUTPUTQUALITY" };
	}

	@Override
	protected int[] getTo() {
		return new int[] { R.id.processNum, R.id.processCarSpeed,
				R.id.processHC, R.id.processNO, R.id.processCO };
	}

	@Override
	protected int getContentView() {
		return R.layout.process_vmas_data_activity;
	}

	@Override
	protected String getHeadTitle() {
		return getResources().getString(R.string.processVmasDataActivity_title);
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "queryProcessVmasData";
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("CHECKORDERID", CHECKORDERID);
		params.put("pageNum", ToolUtil.changeString(page));
		// The page size sent to the service is the literal 20, the same value receiveData puts in
		// limitNum. Both should be changed together.
		params.put("pageLimit", ToolUtil.changeString(20));
		return params;
	}

	@Override
	protected String getEmptyView() {
		return "没有过程数据";
	}
	
	@Override
	protected void emptyNext() {
		// Hides the block with INVISIBLE, so it keeps its space. noEmptyNext below makes it
		// visible again.
		findViewById(R.id.layout).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void noEmptyNext() {
		findViewById(R.id.layout).setVisibility(View.VISIBLE);
	}

}
