/*
 * Shows the member's cars that have a plate number and returns the tapped car to the caller. The
 * QueryListDataActivity base does the loading from the member service's queryAllCarNumberNotNULL
 * method; this subclass supplies the service, method, layouts, key-to-view mapping and formatters.
 */
package com.zalrovex.activity.myCenter.myCar;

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

/**
 * 选择车辆列表
 */
public class ChooseMyCarActivity extends QueryListDataActivity{
	@Override
	public void onStart() {
		super.onStart();
		
		// Clearing before querying keeps rows from repeating each time the screen comes back into
		// view.
		clearData();
		//查询车辆
		queryData();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.choose_my_car_activity;
	}
	@Override
	protected String getHeadTitle() {
		return "车辆选择";
	}
	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}
	@Override
	protected String getMethod() {
		return "queryAllCarNumberNotNULL";
	}
	@Override
	protected Map<String, String> getParams_2() {
		// The method takes no parameters, so an empty map is sent.
		Map<String, String> params = new HashMap<String, String>();
		
		return params;
	}
	@Override
	protected int getItemView() {
		return R.layout.choose_my_car_list_item;
	}
	@Override
	protected String getDataKey() {
		// Name of the array in the reply that holds the rows, used as it stands.
		return "CARNUBERS";
	}
	@Override
	protected String[] getFrom() {
		// Paired by index with getTo, so the i-th key fills the i-th view; for example, PZYS fills
		// carPlateColor.
		return new String[]{"CPH","PZYS","PATH",
				"CS","CX", "PL", "SCNF"};
	}
	@Override
	protected int[] getTo() {
		return new int[]{R.id.carNumber,R.id.carPlateColor,R.id.carBrandLogo,
				R.id.carBrandName,R.id.carVersion, R.id.carOut, R.id.carCreateDate};
	}
	@Override
	protected void setFormat() {
		//设置车牌颜色
		getAdapter().setFormat(R.id.carPlateColor, new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(Map<String, Object> data, Object viewBind) {
				// The PZYS value is used as an index into MyConstants.CAR_COLOR and shown in
				// brackets; a null value shows nothing.
				return viewBind != null ? "("+MyConstants.CAR_COLOR[ToolUtil.changeInteger(viewBind)]+")" : "";
			}
		});
		
		//设置车型
		getAdapter().setFormat(R.id.carVersion, new MySimpleAdapter.FormatCallBack() {
			
			@Override
			public String Format(Map<String, Object> data, Object viewBind) {
				// Puts a dash separator before the model value, or shows nothing when it is null.
				return viewBind != null ? "─"+viewBind : "";
			}
		});
	}
	@Override
	protected void successResetData() {
		super.successResetData();
		//判断是否当前车辆为空
		if(getData().isEmpty()){
			ToolUtil.ToastMessage("请添加车辆或完善车辆的牌照信息", ToolUtil.WRONG);
		}
	}
	@Override
	protected void onItemClickListener(View view, Map<String, Object> value,
			int position) {
		Intent intent=new Intent();
		Bundle bundle = new Bundle();
		// The whole row map goes back to the caller under "CAR" with result code 0.
		bundle.putSerializable("CAR", (Serializable)value);
		intent.putExtras(bundle);
		setResult(0, intent);
		finish();
	}
	
}
