/*
 * Lets a member book a vehicle inspection at one station, whose id arrives in the JCZID extra.
 * From that id the screen loads the station's name, phone, address and bookable day count.
 * Meanwhile a listener on MemberCarInfo fills in the default car, or closes the screen when there
 * is none. The user picks a car, then a date from the generated list, then a time slot, which
 * needs the date first. The confirm button checks all three with checkInfo before sending them to
 * saveAppointment, and network replies are passed to Handlers so view changes run on the thread
 * that created them.
 */
package com.zalrovex.activity.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.myCenter.myAppointment.MyCheckAppointmentQueryActivity;
import com.zalrovex.activity.myCenter.myCar.ChooseMyCarActivity;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.model.MemberCarInfo;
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
 * 查车预约
 */
public class CheckCarAppointmentActivity extends Activity {

	private TextView titleView, stationNameView, stationAddressView,
			stationPhoneView, carNumView, carPlateView, appointmentDateView,
			appointmentTimeView;

	private ImageView backView;

	private Button sureButton;

	private MyAlertDialog dateDialog;

	/**
	 * Holds the chosen car under the keys CPH, shown in the car number view, and PZYS, an index
	 * into MyConstants.CAR_COLOR. It starts empty and is replaced by the default car or by the car
	 * returned from ChooseMyCarActivity. It supplies both values to the booking and check
	 * requests.
	 */
	private Map<String, Object> carNum = new HashMap<String, Object>();

	/**
	 * Request code for ChooseMyCarActivity, checked again in onActivityResult.
	 */
	private int CAR_CHOOSE = 0;

	private int appointment;

	private int appointmentDays; // 可预约的天数

	private String jczId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.check_car_appoinment_activity);

		bindWidgetId();
		bindWidgetListener();
		// receiveData runs last, so the car listener and the station query only touch views that
		// are already bound.
		receiveData();
	}

	private void bindWidgetId() {
		titleView = (TextView) findViewById(R.id.headTitle);
		backView = (ImageView) findViewById(R.id.headLeftImage);
		stationNameView = (TextView) findViewById(R.id.stationName);
		stationAddressView = (TextView) findViewById(R.id.stationAddress);
		stationPhoneView = (TextView) findViewById(R.id.stationPhone);
		carNumView = (TextView) findViewById(R.id.carNumber);
		carPlateView = (TextView) findViewById(R.id.carPlateColor);
		appointmentDateView = (TextView) findViewById(R.id.appointmentDate);
		appointmentTimeView = (TextView) findViewById(R.id.appointmentTime);
		sureButton = (Button) findViewById(R.id.sureButton);
	}

	private void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras none of this runs: jczId stays null, and neither the station nor the
			// default car is loaded.
			jczId = bundle.getString("JCZID");

			MemberCarInfo.getInstance().setMyDataListener(
					new MemberCarInfo.MyDataListener() {

						@Override
						public void dataListener(boolean flag) {
							// A null result from getDefaultCarData means the member has no default
							// car.
							carNum = MemberCarInfo.getInstance()
									.getDefaultCarData();
							if (carNum != null) {
								carNumView.setText(ToolUtil
										.changeString(carNum.get("CPH")));
								// PZYS is converted to an int index into CAR_COLOR. A value of 1
								// shows the second color name, wrapped in parentheses.
								carPlateView
										.setText("("
												+ MyConstants.CAR_COLOR[ToolUtil
														.changeInteger(carNum
																.get("PZYS"))]
												+ ")");

								// The listener is removed once a car is shown, so later callbacks
								// cannot overwrite a car the user picks afterwards.
								MemberCarInfo.getInstance()
										.setMyDataListener(null);
							} else {
								ToolUtil.ToastMessage("请为您的爱车添加车牌号和车牌颜色",
										ToolUtil.WRONG);
								// Booking needs a car, so the screen closes when none exists.
								finish();
							}
						}
					});

			queryJDZ();
		}
	}

	/********************* 查加盟站信息 *************************/
	private void queryJDZ() {
		// The station is looked up by jczId through getDetailByStationId, and the raw reply goes
		// to jdzHandler as the message object.
		Map<String, String> params = new HashMap<String, String>();
		params.put("JCZ", jczId);
		WebServiceUtil.callWebService(CheckCarAppointmentActivity.this,
				Services.MEMBER_SERVICE, "getDetailByStationId", params,
				new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void callBack(String result) {
						Message msg = Message.obtain(jdzHandler);
						msg.obj = result;
						jdzHandler.sendMessage(msg);
					}
				});
	}

	private Handler jdzHandler = new Handler() {
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);

			// The reply is parsed as a JSON object, and the fields below are read from it by key.
			Map<String, Object> station = ToolUtil
					.analyseJsonToMap(resultStr);

			stationNameView.setText(ToolUtil.changeString(station.get("JCZMC")));
			stationPhoneView.setText(ToolUtil.changeString(station.get("LXDH")));
			stationAddressView.setText(ToolUtil.changeString(station.get("DZ")));
			// APPDATE is the number of bookable days; createDateDialog lists that many dates
			// starting tomorrow. The chosen time slot index is kept apart, in appointment.
			appointmentDays=ToolUtil.changeInteger(station.get("APPDATE"));
		}

	};

	private void bindWidgetListener() {
		titleView.setText(getResources().getString(R.string.appointmentCheckCar_str));

		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		carNumView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					// Both car views open the same picker under CAR_CHOOSE, so a tap on either one
					// leads to onActivityResult.
					startActivityForResult(new Intent(
							CheckCarAppointmentActivity.this,
							ChooseMyCarActivity.class), CAR_CHOOSE);
				}
			}
		});

		carPlateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					startActivityForResult(new Intent(
							CheckCarAppointmentActivity.this,
							ChooseMyCarActivity.class), CAR_CHOOSE);
				}
			}
		});

		appointmentDateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateChooseDialog();
			}
		});

		appointmentTimeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The time dialog is built from the station id and the chosen date text, so it
				// opens only once a date has been picked.
				if(appointmentDateView.getText()!=null && appointmentDateView.getText().toString().trim().length()>0){
					new StationAppintmentTimeChooseDialog(CheckCarAppointmentActivity.this, jczId, ToolUtil.changeString(appointmentDateView.getText()), new StationAppintmentTimeChooseDialog.ResultListener() {
						
						@Override
						public void onResult(String result) {
							// The slot index; the day count from the station reply stays in
							// appointmentDays.
							appointment=ToolUtil.changeInteger(result);
							// The slot index returned by the dialog selects the label in APP_TIMES
							// and is sent later as DATESET.
							appointmentTimeView.setText(MyConstants.APP_TIMES[appointment]);
						}
					}).show();
				}else{
					ToolUtil.ToastMessage("请先选择预约时间", ToolUtil.WRONG);
				}
			}
		});

		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					appointStation();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			Bundle bundle = data.getExtras();
			// resultCode is not checked, so any returned extras under CAR_CHOOSE replace the car.
			if (bundle != null && requestCode == CAR_CHOOSE) {
				// The picker returns the car map under the key CAR, with the same CPH and PZYS
				// keys the rest of the screen reads.
				carNum = (Map<String, Object>) bundle.getSerializable("CAR");
				carNumView.setText(ToolUtil.changeString(carNum.get("CPH")));
				carPlateView.setText("("
						+ MyConstants.CAR_COLOR[ToolUtil.changeInteger(carNum
								.get("PZYS"))] + ")");
			}
		}
	}

	private boolean checkInfo() {
		// Checks the car, then the date, then the time, and shows a toast only for the first empty
		// field. It returns true only when all three have text.
		boolean flag = false;

		if (carNumView.getText() == null
				|| carNumView.getText().toString().trim().length() == 0) {
			ToolUtil.ToastMessage("请选择要预约的车牌号", ToolUtil.WRONG);
		} else if (appointmentDateView.getText() == null
				|| appointmentDateView.getText().toString().trim().length() == 0) {
			ToolUtil.ToastMessage("请选择要预约的日期", ToolUtil.WRONG);
		} else if (appointmentTimeView.getText() == null
				|| appointmentTimeView.getText().toString().trim().length() == 0) {
			ToolUtil.ToastMessage("请选择要预约的时间段", ToolUtil.WRONG);
		} else {
			flag = true;
		}
		return flag;
	}

	/*********************************** 预约 ***************************************/
	private void appointStation() {
		// Nothing is sent unless checkInfo passes.
		if (checkInfo()) {
			Map<String, Object> condition = new HashMap<String, Object>();
			condition.put("JCZ", jczId);
			condition.put("CPH", carNum.get("CPH"));
			condition.put("PZYS", carNum.get("PZYS"));
			condition.put("APPDATE",
					ToolUtil.changeString(appointmentDateView.getText()));
			condition.put("DATESET", appointment);
			Map<String, String> params = new HashMap<String, String>();
			// The whole booking goes as one JSON string under the condition parameter. It carries
			// the station, car number, color index, date text and slot index.
			params.put("condition", ToolUtil.mapToJson(condition));
			WebServiceUtil.callWebService(CheckCarAppointmentActivity.this,
					Services.MEMBER_SERVICE, "saveAppointment", params,
					new WebServiceUtil.WebServiceCallBack() {

						@Override
						public void callBack(String result) {
							// A result code of 1 means the booking succeeded: the screen shows a
							// toast and closes. A raw reply of -1 sends the user to the
							// appointment list instead, and any other reply does nothing.
							if (StringUtil.getResult(result).equals("1")) {// 预约成功
								ToolUtil.ToastMessage("预约成功", ToolUtil.RIGHT);
								finish();
							} else if (result.equals("-1")) {
								wrongHandler.sendEmptyMessage(0);
							}
						}
					});
		}
	}

	private Handler wrongHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Opens the member's check appointment list and closes this screen, so back navigation
			// does not return here.
			startActivity(new Intent(CheckCarAppointmentActivity.this,
					MyCheckAppointmentQueryActivity.class));
			finish();
		}
	};

	/*********************************** 选择日期 ******************************************/
	/**
	 * 展示日期选择对话框
	 */
	private void showDateChooseDialog() {
		// createDateDialog never stores its dialog in dateDialog, so each tap builds a new one from
		// the current appointmentDays.
		if (dateDialog == null)
			createDateDialog();
		else
			dateDialog.show();
	}

	private void createDateDialog() {
		// Dates start from the current moment and use the yyyy-MM-dd format. Each loop step moves
		// the calendar forward one day before formatting, so today is never listed.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		final ArrayList<String> dates = new ArrayList<String>();
		// With appointmentDays = 3 and today 2024-05-10 the list reads 2024-05-11, 2024-05-12,
		// 2024-05-13. A count of 0 gives an empty list.
		for (int i = 0; i < appointmentDays; i++) {
			calendar.add(Calendar.DATE, 1);
			Date date = calendar.getTime();
			dates.add(format.format(date));
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_dialog_choose_item, R.id.mainItemText, dates);

		final MyAlertDialog dialog = new MyAlertDialog(this);
		// The dialog is shown first, and the title and list are added to it afterwards.
		dialog.show();

		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked date text is the value checkInfo tests, the time dialog receives and
				// APPDATE sends.
				appointmentDateView.setText(dates.get(position));
				dialog.dismiss();
			}
		});
		dialog.setTitle("请选择检测日期");
		dialog.dialogAddView(listView);

	}
	/******************************** 判断是否已经预约 *************************************/

	private void queryIsOrderStation() {
		// Applies the same validation as booking, then calls
		// isSameOderStationAndAppointmentStation with the station id and the car's two values. The
		// reply goes to appointmentHandler.
		if (checkInfo()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("jczid", jczId);
			params.put("cph", ToolUtil.changeString(carNum.get("CPH")));
			params.put("pzys", ToolUtil.changeString(carNum.get("PZYS")));
			WebServiceUtil.callWebService(CheckCarAppointmentActivity.this,
					Services.MEMBER_SERVICE,
					"isSameOderStationAndAppointmentStation", params,
					new WebServiceUtil.WebServiceCallBack() {

						@Override
						public void callBack(String result) {
							Message msg = Message.obtain(appointmentHandler);
							msg.obj = result;
							appointmentHandler.sendMessage(msg);
						}
					});
		}
	}

	private Handler appointmentHandler = new Handler() {
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);
			// The result code decides the path. A code of 1 books at once, 3 shows the returned
			// content in a dialog where the user can still book, and any other code does nothing.
			int flag = ToolUtil.changeInteger(StringUtil.getResult(resultStr));

			if (flag == 1) {// 成功
				appointStation();
			} else if (flag == 3) {
				showAlerDialog(msg.arg1, StringUtil.getContent(resultStr));
			}
		}
	};

	private void showAlerDialog(int position, String message) {
		// Builds a confirmation dialog. The positive button books through appointStation and then
		// dismisses the dialog, while the negative button is given only its label here.
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.show();

		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.setPositiveButton("继续预约", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appointStation();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("不预约");
	}
}
