/*
 * Lists cars matching the search text and saves a tapped one as a new car with no PL, SCNF or
 * WSCX. The shared list screen it extends is set up here through overrides: layout, row binding,
 * data key PP, and the service method with the text as PP. A tap posts addCarInfo; on success the
 * new car ID becomes defaultCar and the screen closes with result 99.
 */
package com.zalrovex.activity.other.carChoose;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.activity.myCenter.myCar.CarInfoActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.editText.MyEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 车牌型查询界面
 */
public class CarSearchQueryActivity extends QueryListDataActivity{
	private Button searchButton;
	private MyEditText searchView;
	@Override
	protected void bindWidgetId() {
		super.bindWidgetId();
		searchButton = (Button) findViewById(R.id.searchRightBtn);
		searchView = (MyEditText) findViewById(R.id.searchEditView);
	}
	/**事件监听*/
	@Override
	protected void bindWidgetListener() {
		super.bindWidgetListener();
		searchButton.setText("搜索");
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the shown rows before the new query, so results from the last search are
				// not kept.
				clearData();
				queryData();
			}
		});
	}
	@Override
	protected int getItemView() {
		return R.layout.car_search_query_item;
	}
	@Override
	protected String getDataKey() {
		return "PP";
	}
	@Override
	protected String[] getFrom() {
		// Binds PATH, CX and CS from each row map to the logo, version and name views, in that
		// order.
		return new String[] { "PATH","CX","CS" };
	}
	@Override
	protected int[] getTo() {
		return new int[] { R.id.carBrandLogo, R.id.carVersion, R.id.carBrandName };
	}
	@Override
	protected int getContentView() {
		return R.layout.car_search_query_activity;
	}
	@Override
	protected String getHeadTitle() {
		return "";
	}
	@Override
	protected String getService() {
		return Services.CAR_MANAGER_SERVICE;
	}
	@Override
	protected String getMethod() {
		return "queryCarPPInfos";
	}
	@Override
	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		// The current search text is sent as PP, which picks the cars listed.
		params.put("PP", searchView.getValue());
		return params;
	}
	@Override
	protected void onItemClickListener(View view,Map<String, Object> value,
			final int position) {
		addCar(value);
	}
	private void addCar(final Map<String, Object> carInfo){
		// Changes the tapped row's own map, so these empty fields also show in that row's data
		// afterwards.
		carInfo.put("PL", "");
		carInfo.put("SCNF", "");
		carInfo.put("WSCX", "");
		MyLog.show(carInfo.toString());
		Map<String, String> params = new HashMap<String, String>();
		params.put("carinfo", ToolUtil.mapToJson(carInfo));

		WebServiceUtil.callWebService(CarSearchQueryActivity.this, Services.CAR_MANAGER_SERVICE, "addCarInfo", params,
			new WebServiceUtil.WebServiceCallBack() {

				@Override
				public void callBack(String result) {
					// Only a result of "1" moves on; any other result leaves the screen open and
					// nothing is shown.
					if (StringUtil.getResult(result).equals("1")) {
						String MEMBERCARID=StringUtil.getContent(result);
						Message msg = Message.obtain(successAddHandler);
						msg.obj = MEMBERCARID;
						successAddHandler.sendMessage(msg);
					}
				}
		});
	}
	private Handler successAddHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String MEMBERCARID = ToolUtil.changeString(msg.obj);
			Intent detailIntent = new Intent(CarSearchQueryActivity.this, CarInfoActivity.class);
			detailIntent.putExtra("MEMBERCARID", MEMBERCARID);
   			//将添加的车记录到设置文件的defaultCar中
   			SettingInfo.getInstance().addString(CarSearchQueryActivity.this, "defaultCar", MEMBERCARID);
			CarSearchQueryActivity.this.setResult(99);
			finish();
		};
	};
}
