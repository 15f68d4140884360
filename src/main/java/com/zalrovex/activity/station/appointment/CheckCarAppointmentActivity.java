/*
 * Lets the user book a time at one inspection station, whose ID arrives in the launching Intent.
 * On start it fetches the station's details by web service and fills in name, phone, address and
 * how many days ahead can be booked. The user then picks a service in MyServiceChooseActivity, a
 * date from a list dialog and a time slot from StationAppintmentTimeChooseDialog. The sure button
 * validates these three choices and posts them as JSON to "newAppointment", closing with result
 * code 11 on success. The appointment field is shared state: it first holds the day count that
 * shapes the date list, then the chosen slot index that is sent as DATESET.
 */
package com.zalrovex.activity.station.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.myCenter.myAppointment.MyCheckAppointmentQueryActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceChooseActivity;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.dialog.StationAppintmentTimeChooseDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 预约
 */

public class CheckCarAppointmentActivity extends MyActivity {

	private String jczId ;				//检测站的ID	

	private TextView serviceCodeView ;			//服务码
	private TextView stationNameView ;			//检测站名称
	private TextView stationAddressView ;		//检测站地址
	private TextView stationPhoneView ;			//检测站电话
	private TextView appointmentDateView ;		//预约日期
	private TextView appointmentTimeView ;		//预约时间

	private Button sureButton ;					//预约按钮

	private Button buyButton ;						// 购买

	private MyAlertDialog dateDialog ;

	/**
	 * Stays empty until a service comes back from the chooser, so checkInfo and the service-code
	 * click both test isEmpty() to know whether one was chosen.
	 */
	private Map<String, Object> serviceValue = new HashMap<String, Object>() ;		//服务号的数据		

	/**
	 * Set from the station's APPDATE as the number of days after today that can be booked, then
	 * overwritten by the time dialog with a slot index into MyConstants.APP_TIMES.
	 */
	private int appointment ;

	private ScrollView scrollView1 ;
	private ScrollView scrollView2 ;

	String COMBOTYPE ;		//套餐类型
	String COMBOCODE ;			//套餐下检测项目的ID

	/**
	 * Request codes for startActivityForResult; onActivityResult only acts on SERVICE_CHOOSE.
	 */
	private int CAR_CHOOSE = 0 , SERVICE_CHOOSE = 1 ;

	//////////////////// Activity 生命周期 ///////////////////////

	@Override
	protected int getContentView() {
		return R.layout.check_car_appoinment_activity ;
	}

	@Override
	protected void bindWidgetId() {
		serviceCodeView = (TextView)findViewById(R.id.serviceCode) ;
		stationNameView = (TextView)findViewById(R.id.stationName) ;
		stationAddressView = (TextView)findViewById(R.id.stationAddress) ;
		stationPhoneView = (TextView)findViewById(R.id.stationPhone) ;
		appointmentDateView = (TextView)findViewById(R.id.appointmentDate) ;
		appointmentTimeView = (TextView)findViewById(R.id.appointmentTime) ;
		sureButton = (Button)findViewById(R.id.sureButton) ;

		scrollView1 = (ScrollView)findViewById(R.id.scrollView01) ;
		scrollView2 = (ScrollView)findViewById(R.id.scrollView02) ;

		buyButton = (Button)findViewById(R.id.buyButton) ;
	}
	
	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras() ;
		if(bundle != null){
			jczId = bundle.getString("JCZID") ;
			
			// A missing ISHAVE reads as false, which shows the second scroll view and hides the
			// first.
			boolean isHave = bundle.getBoolean("ISHAVE") ;
			if(isHave){			// 有服务记录
				scrollView1.setVisibility(View.VISIBLE) ;
				scrollView2.setVisibility(View.GONE) ;
			}
			else{
				scrollView1.setVisibility(View.GONE) ;
				scrollView2.setVisibility(View.VISIBLE) ;
			}
			
			// Runs only when extras exist, so without a bundle the station fields stay blank and
			// appointment stays 0.
			queryJDZ() ;
			
		}
	}
	/**
	 * 查询检测站的信息
	 */
	private void queryJDZ(){
		Map<String, String> params = new HashMap<String, String>() ;
		params.put("JCZ", jczId) ;
		
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "getDetailByStationId", params, new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void callBack(String result) {
				// The result is handed to jdzHandler, built with the activity on the UI thread, so
				// the views are only touched from that thread.
				Message msg = Message.obtain(jdzHandler) ;
				msg.obj = result ;
				jdzHandler.sendMessage(msg) ;
			}
		}) ;
	}
	private Handler jdzHandler = new Handler() {
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj) ;
			Map<String, Object> station = ToolUtil.analyseJsonToMap(resultStr) ;
			
			stationNameView.setText(ToolUtil.changeString(station.get("JCZMC"))) ;
			stationPhoneView.setText(ToolUtil.changeString(station.get("LXDH"))) ;
			stationAddressView.setText(ToolUtil.changeString(station.get("DZ"))) ;
			
			// The date dialog reads this day count when it is first built, so opening it before
			// this reply arrives lists only today.
			appointment = ToolUtil.changeInteger(station.get("APPDATE")) ;
		};
	} ;
	
	@Override
	protected void bindWidgetListener() {
		setHeadTitle(getResources().getString(R.string.checkCarAppointmentActivity_title)) ;
		
		serviceCodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					Intent intent = new Intent(CheckCarAppointmentActivity.this, MyServiceChooseActivity.class) ;

					Bundle bundle = new Bundle() ;
					// Sends the current service ID so the chooser can mark it; on first use no
					// extras are added.
					if(!serviceValue.isEmpty()){
						bundle.putString("SERVICECODE", ToolUtil.changeString(serviceValue.get("ID"))) ;
						intent.putExtras(bundle) ;
					}
					
					startActivityForResult(intent, SERVICE_CHOOSE) ;
				}
			}
		}) ;
		
		findViewById(R.id.timeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					// createDateDialog shows the dialog itself, so the first click only builds it
					// and later clicks reuse the cached instance.
					if(dateDialog == null){
						createDateDialog() ;
					}
					else{
						dateDialog.show() ;
					}
				}
			}
		}) ;
		
		appointmentDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (dateDialog == null) {
						createDateDialog();
					} else {
						dateDialog.show();
					}
				}
			}
		}) ;
		
		appointmentTimeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					chooseTimeDialog() ;
				}
			}
		}) ;
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					appointStation();					
				}
			}
		}) ;
		
		buyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					// Result code 10 tells the caller the user chose to buy instead of book.
					setResult(10) ;
					finish() ;
				}
			}
		}) ;
		
	}
	
	/**
	 * 打开时间选择对话框
	 */
	private void chooseTimeDialog() {
		// A time slot depends on a date, so with no date yet the date dialog opens instead, and
		// picking a date there calls this method again.
		if(appointmentDateView.getText() == null || appointmentDateView.getText().toString().trim().length() <= 0 ){
			showDateChooseDialog() ;
			return ;
		}
		
		new StationAppintmentTimeChooseDialog(CheckCarAppointmentActivity.this, jczId, ToolUtil.changeString(appointmentDateView.getText()),
				new StationAppintmentTimeChooseDialog.ResultListener() {
					
					@Override
					public void onResult(String result) {
						// The slot index replaces the day count in appointment and selects the
						// label, e.g. a result of "2" shows APP_TIMES[2] and later sends DATESET
						// 2.
						appointment = ToolUtil.changeInteger(result) ;
						appointmentTimeView.setText(MyConstants.APP_TIMES[appointment]) ;
					}
				}).show();
	}
	
	/**
	 * 从服务选择那里传回来的结果
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(data != null){
			Bundle bundle = data.getExtras() ;
			if(bundle != null){

				// The service map is taken whenever extras are present, without checking
				// resultCode.
				if(requestCode == SERVICE_CHOOSE){				//服务
					
					serviceValue = (Map<String, Object>) bundle.getSerializable("SERVICE") ;
					String content = ToolUtil.changeString(serviceValue.get("ID")) ;
					content = content.toUpperCase() ;
					
					StringBuffer strBuffer = new StringBuffer() ;
					
					// IDs longer than 12 characters are masked to the first 8, "***", then the
					// last 4, e.g. a 16-character "ABCDEFGH12345678" shows as "ABCDEFGH***5678";
					// shorter IDs are shown whole.
					if (content.length() > 12) {
						strBuffer.append(content.subSequence(0, 8)).append("***").append(content.substring(content.length() - 4));
					} else {
						strBuffer.append(content);
					}

					serviceCodeView.setText(strBuffer.toString().toUpperCase());
				}
			}
		}
	}

	/**
	 * 预约信息有效性检查
	 * @return
	 */
	private boolean checkInfo(){
		boolean result = false ;

		// The checks run in order service, date, time slot, and only the first missing choice is
		// reported before returning false.
		if(serviceValue.isEmpty()){
			ToolUtil.ToastMessage("请选择要预约的服务", ToolUtil.WRONG) ;
		}
		else if(appointmentDateView.getText() == null || appointmentDateView.getText().toString().trim().length() == 0){
			ToolUtil.ToastMessage("请选择要预约的日期", ToolUtil.WRONG) ;
		}
		else if(appointmentTimeView.getText() == null || appointmentTimeView.getText().toString().trim().length() == 0){
			ToolUtil.ToastMessage("请选择要预约的时间段", ToolUtil.WRONG) ;
		}
		else{
			result = true ;
		}

		return result ;
	}
	
	/**
	 * 进行预约
	 */
	private void appointStation(){
		if(!checkInfo()) return ;
		
		Map<String, Object> condition = new HashMap<String, Object>() ;
		condition.put("JCZ", jczId) ;
		condition.put("APPDATE", ToolUtil.changeString(appointmentDateView.getText())) ;
		// By this point appointment holds the slot index set by the time dialog, since checkInfo
		// requires a shown time.
		condition.put("DATESET", appointment) ;
		condition.put("ID", ToolUtil.changeString(serviceValue.get("ID"))) ;
		condition.put("COMBOTYPE", ToolUtil.changeString(serviceValue.get("COMBOTYPE"))) ;
		
		Map<String, String> params = new HashMap<String, String>() ;
		params.put("condition", ToolUtil.mapToJson(condition)) ;
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "newAppointment", params, new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void callBack(String result) {
				// Success is read through StringUtil.getResult, while the "-1" case below compares
				// the raw reply, and any other reply leaves the screen as it is.
				if(StringUtil.getResult(result).equals("1")){
					ToolUtil.ToastMessage("预约成功", ToolUtil.RIGHT) ;
					
					// Result code 11 tells the caller a booking was made.
					setResult(11) ;
					finish() ;
				}
				else if(result.equals("-1")){
					wrongHandler.sendEmptyMessage(0) ;
				}
			}
		}) ;
		
	}
	
	/** 如果预约失败*/
	private Handler wrongHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			// On "-1" the user is sent to the list of their inspection appointments, and this
			// screen closes.
			startActivity(new Intent(CheckCarAppointmentActivity.this, MyCheckAppointmentQueryActivity.class)) ;
			finish() ;
		};
	} ;
	

	/**
	 * 显示日期对话框，没有则创建
	 */
	private void showDateChooseDialog(){
		if(dateDialog == null){
			createDateDialog() ;
		}
		else{
			dateDialog.show() ;
		}
	}
	
	/**
	 * 创建日期对话框，可预约的天数由检测站返回的数据决定
	 */
	private void createDateDialog(){
		// Builds the dialog once with today plus appointment following days as yyyy-MM-dd strings,
		// e.g. appointment 3 gives four dates from today; the list is not rebuilt later.
		Calendar calendar = new GregorianCalendar() ;
		calendar.setTime(new Date()) ;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd") ;
		final ArrayList<String> dates = new ArrayList<String>() ;

		Date d = calendar.getTime() ;						// 当前日期
		dates.add(format.format(d)) ;

		// Calendar.add rolls month and year over, so the days after the 31st continue into the
		// next month.
		for(int i = 0 ; i < appointment; i++){
			calendar.add(Calendar.DATE, 1) ;
			Date date = calendar.getTime() ;
			dates.add(format.format(date)) ;
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_dialog_choose_item ,R.id.mainItemText, dates) ;

		dateDialog = new MyAlertDialog(this) ;
		dateDialog.show() ;

		ListView listView = new ListView(this) ;
		listView.setAdapter(adapter) ;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A different date clears the shown time, so checkInfo fails until a slot for the
				// new date is picked; picking the same date keeps it.
				if(!dates.get(position).equals(ToolUtil.changeString(appointmentDateView.getText()))){
					appointmentTimeView.setText("");
				}
				appointmentDateView.setText(dates.get(position)) ;
				dateDialog.dismiss() ;
				// Opens the time chooser for the date just picked, so date and time are chosen in
				// one flow.
				chooseTimeDialog() ;
			}
		}) ;

		dateDialog.setTitle("请选择检测日期") ;
		dateDialog.dialogAddView(listView) ;

		
	}

	/**
	 * Builds a prompt whose "继续预约" button resubmits through appointStation, with its checks, and
	 * then closes; position is not read, and "不预约" has no click action set here.
	 */
	private void showAlerDialog(final int position , String message){
		final MyAlertDialog dialog = new MyAlertDialog(this) ;
		dialog.show() ;
		dialog.setTitle("提示") ;
		dialog.setMessage(message) ;
		dialog.setPositiveButton("继续预约", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				appointStation() ;
				dialog.dismiss() ;
			}
		}) ;
		dialog.setNegativeButton("不预约") ;
	}
}
