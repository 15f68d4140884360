/*
 * Lists the user's unused year cards and returns the tapped one to the caller.
 * QueryListDataActivity runs the query with the service, method, STATUS parameter and YEARCARDS
 * data key given here. It binds each row through getFrom and getTo, which pair up by position.
 * onStart reruns the query each time the screen becomes visible. Three format callbacks rewrite
 * the plate limit, card code and card origin columns before they are displayed.
 */
package com.zalrovex.activity.myCenter.myYearCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.ToolUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyYearCardChooseActivity extends QueryListDataActivity {

	@Override
	public void onStart() {
		super.onStart();
		queryData();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.my_year_card_choose_activity;
	}

	@Override
	protected String getHeadTitle() {
		return "年卡选择";
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "queryYearCardByStatusNew2";
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("STATUS", ToolUtil.changeString(0)); // 未使用
		return params;
	}
	
	@Override
	protected void setFormat() {
		getAdapter().setFormat(R.id.cardUseLimit, new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(Map<String, Object> data, Object result) {
				try {
					// The plate text gets a colour name from MyConstants.CAR_COLOR at index PZYS.
					// A null plate, a negative PZYS or any exception along the way falls back to
					// the plain combo-two text.
					if (result != null && ToolUtil.changeInteger(data.get("PZYS")) >= 0)
						return "仅限于套餐二、" + result + "("+MyConstants.CAR_COLOR[ToolUtil.changeInteger(data.get("PZYS"))]+")使用";
				} catch (Exception e) {
				}
				return "仅限于套餐二";
			}
		});
		getAdapter().setFormat(R.id.cardCode, new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(Map<String, Object> data, Object result) {
				String cardCode = ToolUtil.changeString(result);
				// Masks the middle of the card id, so a 16-character id abcdefgh1234wxyz shows as
				// ABCDEFGH****WXYZ.
				return cardCode.substring(0, 8).toUpperCase() + "****" + cardCode.substring(cardCode.length() - 4).toUpperCase();
			}
		});
		getAdapter().setFormat(R.id.yearWay, new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(Map<String, Object> data, Object result) {
				if(data == null)
					return "";
				// ISTRANSFER takes priority over YEARWAY. A transferred card reads as shared by a
				// friend; otherwise a true YEARWAY reads as a gift and a false one as a purchase.
				return ToolUtil.changeBoolean(data.get("ISTRANSFER")) ? "朋友分享" : (ToolUtil.changeBoolean(result) ? "赠送" : "购买");
			}
		});
	}

	@Override
	protected int getItemView() {
		return R.layout.my_year_card_choose_item;
	}

	@Override
	protected String[] getFrom() {
		// Keys match getTo by position, so the two arrays must keep the same order and length.
		return new String[] { "CPH", "YEARCARDID", "YEARSTARTTIME", "YEARENDTIME", "CHECKCOUNT", "ALLCOUNT", "YEARWAY"};
	}

	@Override
	protected int[] getTo() {
		return new int[] { R.id.cardUseLimit, R.id.cardCode, R.id.startDate, R.id.endDate, R.id.canUseNum, R.id.allUseNum, R.id.yearWay};
	}

	@Override
	protected String getDataKey() {
		return "YEARCARDS";
	}
	
	@Override
	protected String getEmptyView() {
		return getResources().getString(R.string.haveNoCanUseYearCard_str);
	}

	@Override
	protected void onItemClickListener(View view, Map<String, Object> value,int position) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("YEARCARDID", value.get("YEARCARDID"));
		data.put("CPH", ToolUtil.changeString(value.get("CPH")));
		data.put("PZYS", ToolUtil.changeString(value.get("PZYS")));
		// The result carries YEARCARDID as received and CPH and PZYS as strings; HashMap is
		// Serializable, so the cast holds.
		bundle.putSerializable("YEARCARD", (Serializable)data);
		intent.putExtras(bundle);
		// The caller gets result code 1 with the YEARCARD extra, and the screen closes right
		// after.
		setResult(1, intent);
		finish();
	}
}
