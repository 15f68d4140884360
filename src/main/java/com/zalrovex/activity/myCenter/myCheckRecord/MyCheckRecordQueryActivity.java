/*
 * Shows the paged inspection history on top of QueryListPageActivity. The hook methods supply the
 * layout, service, method name, paging parameters, the "ORDERS" key for the row list, and the
 * column-to-view mapping. setFormat adds drawing of the check-item icons and the plate-colour text
 * to the adapter. onStart reloads the list each time the screen becomes visible, including on
 * return from the detail screen. Tapping a row sends its whole map to MyCheckRecordDetailActivity
 * under "CHECK_INFO".
 */
package com.zalrovex.activity.myCenter.myCheckRecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListPageActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.gridView.MyGridView;
import com.zalrovex.widget.imageView.MyImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * [功能]: 【我-体检记录】
 *
 */
public class MyCheckRecordQueryActivity extends QueryListPageActivity {

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the list is cleared and queried again instead of keeping rows
		// from before the detail screen was opened.
		clearData();
		queryData();
	}
	
	
	
	@Override
	protected void setFormat() {
		// 设置检测项目
		getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {							
			@Override
			public void callBackViewListener(Map<String, Object> data, View view,
					ViewGroup parent, int position) {
				MyGridView gridView = (MyGridView)view.findViewById(R.id.gridView);
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout);
				// Removes icons left over from any earlier binding of this row view before new
				// ones are added.
				layout.removeAllViews();
				@SuppressWarnings({ "unchecked" })
				ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>)data.get("CHECKITEMS");
				// A combo record shows only the first item's icon, at a quarter of the screen
				// width. This branch expects CHECKITEMS to hold at least one entry.
				if (ToolUtil.changeBoolean(data.get("ISCOMBO"))) {
					Map<String, Object> item = list.get(0);
					MyImageView imageView = new MyImageView(getApplicationContext());
					imageView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.getWidth(MyCheckRecordQueryActivity.this)/4, DeviceUtil.getWidth(MyCheckRecordQueryActivity.this)/4));
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageView.setImageUri(item.get("PATH"));
					layout.addView(imageView);
				} else {
					// 每行最多6个图标
					int n = list.size()/6;
					// The number of rows is rounded up. For example, 13 items give 13/6 = 2 with
					// remainder 1, so n = 3. An empty list gives n = 0, and nothing is drawn.
					if(list.size()%6 != 0){
						n++;
					}
					LinearLayout[] itemLayouts = new LinearLayout[n];				
					for (int i = 0; i < itemLayouts.length; i++) {
						itemLayouts[i] = new LinearLayout(getApplicationContext());
						itemLayouts[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.imageHeight)));
						itemLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
					}
					int i=0;
					for (Map<String, Object> item : list) {
						// Icon i goes into row i/6. With 13 items, icons 0 to 5 fill row 0, icons
						// 6 to 11 fill row 1, and icon 12 goes alone into row 2. Each icon is a
						// seventh of the screen width.
						int row = i/6;
						MyImageView imageView = new MyImageView(getApplicationContext());
						imageView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.getWidth(MyCheckRecordQueryActivity.this)/7, DeviceUtil.getWidth(MyCheckRecordQueryActivity.this)/7));
						imageView.setScaleType(ImageView.ScaleType.FIT_START);
						imageView.setImageUri(item.get("PATH"));
						imageView.setPadding(0, 0, 5, 5);
						itemLayouts[row].addView(imageView);
						i++;
					}
					for (int j = 0; j < itemLayouts.length; j++) {
						layout.addView(itemLayouts[j]);
					}

				}
			}
		});
		
		//设置车牌颜色
		getAdapter().setFormat(R.id.carPlateColor,new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(Map<String, Object> data, Object result) {
				// The integer PZYS code selects the plate-colour name from MyConstants.CAR_COLOR,
				// shown in parentheses. A null code gives an empty string.
				return result!=null?"(" + MyConstants.CAR_COLOR[ToolUtil.changeInteger(result)] + ")":"";
			}
		});
	};
	

	@Override
	protected int getItemView() {
		return R.layout.my_check_report_query_item;
	}

	@Override
	protected String getDataKey() {
		return "ORDERS";
	}
	
	
	@Override
	protected String[] getFrom() {
		// Pairs up by position with getTo: CPH goes to carNumber, PZYS to carPlateColor,
		// CHECKORDEDATE to checkDate, and JCZMC to stationName.
		return new String[]{"CPH","PZYS","CHECKORDEDATE","JCZMC"};
	}
	
	@Override
	protected int[] getTo() {
		return new int[]{R.id.carNumber,R.id.carPlateColor,R.id.checkDate,R.id.stationName};
	}
	
	@Override
	protected int getContentView() {
		return R.layout.my_check_report_query_activity;
	}
	
	
	
	@Override
	protected String getHeadTitle() {
		return "车辆体检历史记录";
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "queryMedicalExamineHistory";
	}

	
	@Override
	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		// page and limitNum come from the list base and are sent under the service's parameter
		// names "pageNumber" and "pagelimit".
		params.put("pageNumber", ToolUtil.changeString(page));
		params.put("pagelimit", ToolUtil.changeString(limitNum));
		return params;
	}
	
	@Override
	protected void onItemClickListener(View view, Map<String, Object> value,
			int position) {
		Intent intent = new Intent(MyCheckRecordQueryActivity.this, MyCheckRecordDetailActivity.class);
		Bundle bundle = new Bundle();
		// The row map is passed as a Serializable, so its runtime type must implement
		// Serializable. The detail screen reads it back with the same "CHECK_INFO" key.
		bundle.putSerializable("CHECK_INFO", (Serializable) value);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected String getEmptyView() {
		return "没有体检历史记录";
	}
	
	

}
