/*
 * Lists the member's cars from the car-manager web service and lets the user delete a car, make
 * one the default, or go add a new one. Each network reply is posted to a Handler, and that
 * handler either replaces or edits the shared myCars list and calls resetData to rebuild the
 * adapter, or starts another query. Deleting the default car chains a second request that promotes
 * the first remaining car and then re-queries. On leaving through back(), the caller gets result
 * code 0 and a MEMBERCARID extra that is empty when no cars are left.
 */
package com.zalrovex.activity.myCenter.myCar;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.other.carChoose.CarChooseActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.MemberCarInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.slideView.SlideCarAdapter;
import com.zalrovex.widget.slideView.SlideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择车辆列表
 */
public class CarManageActivity extends MyActivity{
	private SlideListView listView;
	private TextView emptyView;
	private LinearLayout addButton;
	/**
	 * Rows from the CARS array of the service reply; replaced on every query and edited in place
	 * after a delete, so adapter positions index straight into it.
	 */
	private ArrayList<Map<String, Object>> myCars = new ArrayList<>();//车辆列表数据
	
	@Override
	protected int getContentView() {
		return R.layout.car_manage_activity;
	}
	@Override
	protected void bindWidgetId() {
		//绑定控件
		listView = (SlideListView)findViewById(R.id.listView);
		emptyView = (TextView)findViewById(R.id.emptyView);
		addButton = (LinearLayout)findViewById(R.id.addButton);
	}
	@Override
	protected void bindWidgetListener() {
		setHeadTitle("选择车辆");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Calls back() before the default key handling so the result intent is already set.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void back() {
		// With no cars the caller gets an empty id; otherwise it gets the fixed string
		// "MEMBERCARID" as a non-empty marker, not a real car id.
		if(myCars.isEmpty()){
			Intent intent=new Intent();
			intent.putExtra("MEMBERCARID", "");
			setResult(0, intent);
		}else{
			Intent intent=new Intent();
			intent.putExtra("MEMBERCARID", "MEMBERCARID");
			setResult(0, intent);
		}
		
		this.finish();
	}
	@Override
	public void onStart() {
		// Querying here reloads the list every time the activity comes back into view, for example
		// after returning from CarChooseActivity.
		super.onStart();
		//查询车辆列表
		queryData();
	}
	
	private void queryData(){
		// The car query sends no parameters.
		Map<String, String> params = new HashMap<String, String>();
		
		//进行网络请求
		WebServiceUtil.callWebService(this, Services.CAR_MANAGER_SERVICE, "queryCarInfos", params, new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				// Hands the raw reply to successHandler instead of touching views inside the
				// web-service callback.
				Message msg = Message.obtain(successHandler);
				msg.obj = result;
				successHandler.sendMessage(msg);
			}
		});
	}	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it handles
	 * messages on that thread's Looper.
	 */
	private Handler successHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);
			// Replaces the whole list rather than merging into the old one.
			myCars = ToolUtil.analyseJsonArray(resultStr, "CARS");
			
			MyLog.show("myCars :  " + myCars.toString());
			
			resetData();
		}
	};
	/**
	 * Expects arg1 to be the deleted row's position and obj to say whether that row was the
	 * default car, both set in deleteCar.
	 */
	private Handler deleteSuccessHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ToolUtil.ToastMessage("删除车辆成功", ToolUtil.RIGHT);
			// Removes by int index, and this must come before reading index 0: deleting default
			// car A at position 0 of [A,B,C] leaves [B,C] and promotes B.
			myCars.remove(msg.arg1);
			if(ToolUtil.changeBoolean(msg.obj) && !myCars.isEmpty()){
				//如果删除的是默认车辆，并且车辆列表不为空，则将第一辆车设置为默认车辆
				setCarToShow(ToolUtil.changeString(myCars.get(0).get("MEMBERCARID")), false);
			}else{
				// Also reached when the deleted car was the default and no cars remain, so the
				// now-empty list is reloaded from the server.
				queryData();
			}
		}
	};
	private void resetData() {
		//设置显示信息
		if(myCars.isEmpty()){//如果没有车辆，显示空视图
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		//如果有默认车辆，则写入到本地，用于记录之前是否选中默认车辆
		for (Map<String, Object> map : myCars) {
			// Only the first car flagged ISSHOW is stored; if none is flagged, the stored
			// "defaultCar" value is left unchanged.
			if(ToolUtil.changeBoolean(map.get("ISSHOW"))){
				SettingInfo.getInstance().addString(this, "defaultCar", ToolUtil.changeString(map.get("MEMBERCARID")));
				
				break;
			}
		}
		
		// A new adapter and new listeners are built on every refresh, so other code only has to
		// change myCars and call this method.
		SlideCarAdapter adapter = new SlideCarAdapter(this, myCars, new SlideCarAdapter.DeleteListener() {
			
			@Override
			public void deleteListener(String MEMBERCARID, boolean isDefault, int position) {
				//显示删除警示框
				showDeleteWarn(MEMBERCARID, isDefault, position);
			}
		});
		//如果设置默认车辆，则查询是否成功更改默认车辆
		adapter.setDefaultCarListener(new SlideCarAdapter.CarSetDefaultListener() {
			
			@Override
			public void setDefaultCarListener(String memberCarId) {
				setCarToShow(memberCarId, true);
			}
		});
		adapter.setFinishListener(new SlideCarAdapter.FinishListener() {
			
			@Override
			public void setFinish(boolean flag) {
				if(flag){
					finish();
				}
			}
		});
		
		listView.setAdapter(adapter);
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断车辆数，如果达到5辆则不允许添加
				if(myCars.size() < 5){
					//跳转选择车辆
					Intent intent = new Intent(CarManageActivity.this, CarChooseActivity.class);
					// Request code 1; onActivityResult checks only the result code.
					startActivityForResult(intent, 1);
				}else{
					ToolUtil.ToastMessage("每个用户最多添加5辆车", ToolUtil.WRONG);
				}
			}
		});
	}
	private void showDeleteWarn(final String MEMBERCARID, final boolean isDefault, final int position){
		// Cars with ISYEARCARD set are refused before any dialog appears, and resetData rebuilds
		// the list.
		if(ToolUtil.changeBoolean(myCars.get(position).get("ISYEARCARD"))){
			ToolUtil.ToastMessage("此车已购买年卡，不能删除", ToolUtil.WRONG);
			resetData();
		}else{
			final MyAlertDialog dialog = new MyAlertDialog(this);
			dialog.show();
			
			dialog.setTitle("删除车辆");
			dialog.setMessage("确定从删除此车吗？");
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancelling rebuilds the list the same way as the refused case.
					resetData();
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("确定", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteCar(MEMBERCARID, isDefault, position);
					dialog.dismiss();
				}
			});
		}
	}
	private void deleteCar(final String MEMBERCARID, final boolean isDefault, final int position){
		Map<String, String> params = new HashMap<String, String>();
		params.put("MEMBERCARID", MEMBERCARID);
		//进行网络请求
		WebServiceUtil.callWebService(this, Services.CAR_MANAGER_SERVICE, "deleteCarInfos", params, new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				String resultStr = ToolUtil.getResultContent(result);
				// Only a reply content of exactly "s" counts as success; anything else shows a
				// failure toast and leaves myCars unchanged.
				if(resultStr.equals("s")){
					Message msg = Message.obtain(deleteSuccessHandler);
					msg.obj = isDefault;
					msg.arg1 = position;
					deleteSuccessHandler.sendMessage(msg);
				}else{
					ToolUtil.ToastMessage("删除车辆失败", ToolUtil.WRONG);
				}
			}
		});
	}
	
	/**
	 * flag true means the user picked this car and the screen should close with it; false means it
	 * was promoted after a delete and the list should just reload.
	 */
	private void setCarToShow(final String MEMBERCARID, final boolean flag){
		Map<String, String> params = new HashMap<String, String>();
		params.put("MEMBERCARID", MEMBERCARID);
		//进行网络请求
		WebServiceUtil.callWebService(this, Services.CAR_MANAGER_SERVICE, "setCarInfoToShow", params, new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				String resultStr = ToolUtil.getResultContent(result);
				if(resultStr.equals("s")){
					Message msg = Message.obtain(successShowHandler);
					msg.obj = MEMBERCARID;
					// The boolean travels in the int field as 1 or 0.
					msg.arg1 = flag ? 1 : 0;
					successShowHandler.sendMessage(msg);
					ToolUtil.ToastMessage("修改默认车辆成功", ToolUtil.RIGHT);
				}else{
					ToolUtil.ToastMessage("修改默认车辆失败", ToolUtil.WRONG);
				}
			}
		});
	}
	private Handler successShowHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// For a user choice the real car id is returned to the caller, saved locally under
			// "defaultCar", and the shared car data is refreshed before closing.
			if(msg.arg1 == 1){
				Intent intent=new Intent();
				intent.putExtra("MEMBERCARID", ToolUtil.changeString(msg.obj));
				//将默认车辆写入到本地，需要获取默认车辆
				SettingInfo.getInstance().addString(CarManageActivity.this, "defaultCar", ToolUtil.changeString(msg.obj));
				//数据发生改变，更新用户信息
				setResult(0, intent);
				MemberCarInfo.getInstance().refreshData();
				finish();
			}else{
				queryData();
			}
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 99 is the only result code acted on; it returns the non-empty marker and closes, while
		// any other code leaves this screen open to re-query in onStart.
		if(resultCode == 99){
			Intent intent=new Intent();
			intent.putExtra("MEMBERCARID", "MEMBERCARID");
			setResult(0, intent);
			finish();
		}
		
	}
	
}
