/*
 * Shows the profile of the member's default car and lets the user edit parts of it. queryData
 * reads the car id from the "defaultCar" setting and calls queryCarInfoDes; querySuccessHandler
 * parses the reply into carInfo, and resetCarData draws it. Taps open child screens under request
 * codes; onActivityResult merges what they return into carInfo, and updateCarInfo sends the whole
 * map back, redrawing only on success. Plate number and colour edits first ask carIsYearCard and
 * are refused when the car has a year card. Back is intercepted to warn when the plate, colour or
 * engine number is missing.
 */
package com.zalrovex.activity.myCenter.myCar;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.other.carChoose.CarChooseDetailDataActivity;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.model.MemberCarInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.imageView.MyImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CarInfoActivity extends MyActivity {
	/**标题*/
	private TextView titleView;
	/**返回*/
	private ImageView backView;
	/**添加车辆*/
	private ImageView addView;
	/**车标*/
	private MyImageView carBrandLogoView;
	/**车辆品牌名称*/
	private TextView carBrandNameView;
	/**排量和生产年份*/
	private TextView carOutView;
	/**排量*/
	private LinearLayout plLayout;
	/**排量*/
	private TextView plView;
	/**生产年份*/
	private LinearLayout scnfLayout;
	/**生产年份*/
	private TextView scnfView;
	private LinearLayout wscxLayout;
	private TextView wscxView;
	/**车牌颜色*/
	private TextView carPlateColorView;
	/**车牌号码*/
	private TextView carNumberView;
	/**发动机号*/
	private TextView carEngineNumberView;
	/**保存的车牌颜色*/
	private int carColor=-1;
	/**车牌颜色选项框*/
	private AlertDialog carColorDialog = null;
	/**车牌品牌*/
	private int CAR_BRAND = 0;
	/*用于接收返回的车辆详情信息*/
	Map<String, Object> carInfo = new HashMap<String, Object>();

	private String MEMBERCARID;

	/**
	 * Request codes that tell onActivityResult which child screen returned; the three detail rows
	 * share CHANGE_CAR_DATA and are told apart by the POSITION extra sent with them.
	 */
	private int CHANGE_CAR_DATA = 0;
	private int TO_MANAGE = 1;
	private int CHANGE_CAR_NUM = 2;
	private int CHANGE_ENGINE = 3;
	private int CHANGE_CAR = 4;
	
	@Override
	protected int getContentView() {
		return R.layout.car_info_activity;
	}

	/**
	 * The car is only loaded when the intent carries extras; an intent without any leaves the
	 * views as they were.
	 */
	protected void receiveData(Intent intent) {
		Bundle bundle = intent.getExtras();
		// 判断是否有参数传递
		if (bundle != null) {
			queryData();
		}
	}
	
	/** 使用这个方法来接收其他页面传值 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the running activity is reused for a new intent, the car is loaded again.
		receiveData(intent);
	}

	// 获取车辆的详情数据
	private void queryData() {
		// The id is read from the "defaultCar" setting on every query, with the current field
		// passed as the second argument, so an id set from a child result does not replace a
		// stored setting.
		MEMBERCARID = SettingInfo.getInstance().getString("defaultCar", MEMBERCARID);
		Map<String, String> params = new HashMap<String, String>();
		params.put("MEMBERCARID", MEMBERCARID);
		WebServiceUtil.callWebService(CarInfoActivity.this, Services.CAR_MANAGER_SERVICE, "queryCarInfoDes", params, false, new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				// The handler was created along with the activity, on its thread, so resetCarData
				// touches the views there whatever thread the callback arrives on.
				Message msg = Message.obtain(querySuccessHandler);
				msg.obj = result;
				querySuccessHandler.sendMessage(msg);
			}
		});
	}

	private Handler querySuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);
			// The whole map is replaced by the parsed reply, limited to these eleven keys, so any
			// local edits made before a query are dropped.
			carInfo = ToolUtil.analyseJsonObject(resultStr, new String[] {"CPH", "PZYS", "PATH", "CS", "CX", "PL", "SCNF", "WSCX", "ENGINENUMBER", "MEMBERCARID", "PP"});
			resetCarData();
		}
	};
	
	private void resetCarData() {
		carBrandLogoView.setImageURI(Uri.parse(ToolUtil.changeString(carInfo.get("PATH"))));
		carBrandNameView.setText(StringUtil.changeString(carInfo.get("CS")) + " ━ " + ToolUtil.changeString(carInfo.get("CX")));
		carOutView.setText(ToolUtil.changeString(carInfo.get("PL")) + "    " + ToolUtil.changeString(carInfo.get("SCNF")));
		plView.setText(ToolUtil.changeString(carInfo.get("PL")));
		// The production-year and WSCX rows are hidden when their value is empty, while the
		// displacement row is always shown.
		if (ToolUtil.changeString(carInfo.get("SCNF")).length() > 0) {
			scnfLayout.setVisibility(View.VISIBLE);
			scnfView.setText(ToolUtil.changeString(carInfo.get("SCNF")));
		}
		else {
			scnfLayout.setVisibility(View.GONE);
			scnfView.setText("");
		}
		if (ToolUtil.changeString(carInfo.get("WSCX")).length() > 0) {
			wscxLayout.setVisibility(View.VISIBLE);
			wscxView.setText(ToolUtil.changeString(carInfo.get("WSCX")));
		}
		else {
			wscxLayout.setVisibility(View.GONE);
			wscxView.setText("");
		}
		carNumberView.setText(ToolUtil.changeString(carInfo.get("CPH")));
		// For example, a PZYS of 2 shows CAR_PLATE_COLOR[2]; a value that converts below 0 leaves
		// the label blank.
		carColor = ToolUtil.changeInteger(carInfo.get("PZYS"));
		if (carColor >= 0) {
			carPlateColorView.setText(MyConstants.CAR_PLATE_COLOR[carColor]);
		}
		else {
			carPlateColorView.setText("");
		}
		carEngineNumberView.setText(StringUtil.changeString(carInfo.get("ENGINENUMBER")));
	}

	@Override
	protected void bindWidgetId() {
		titleView =(TextView)findViewById(R.id.headTitle);
		backView =(ImageView)findViewById(R.id.headLeftImage);
		addView =(ImageView)findViewById(R.id.headRightImage);
		carBrandLogoView =(MyImageView)findViewById(R.id.carBrandLogo);
		carBrandNameView =(TextView)findViewById(R.id.carBrandName);
		carOutView =(TextView)findViewById(R.id.carOut);
		plLayout=(LinearLayout)findViewById(R.id.PLlayout);
		plView=(TextView)findViewById(R.id.PLview);
		scnfLayout=(LinearLayout)findViewById(R.id.SCNFlayout);
		scnfView=(TextView)findViewById(R.id.SCNFview);
		wscxLayout=(LinearLayout)findViewById(R.id.WSCXlayout);
		wscxView=(TextView)findViewById(R.id.WSCXview);
		carPlateColorView =(TextView)findViewById(R.id.carPlateColor);
		carNumberView =(TextView)findViewById(R.id.carNumber);
		carEngineNumberView =(TextView)findViewById(R.id.carEngineNumber);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("爱车档案");
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backCheck();
			}
		});
		addView.setVisibility(View.VISIBLE);
		addView.setImageResource(R.drawable.add_car_icon);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarInfoActivity.this, CarManageActivity.class);
				startActivityForResult(intent, TO_MANAGE);
			}
		});
		plLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row only opens once carInfo holds data.
				if (!carInfo.isEmpty()) {
					Intent intent = new Intent (CarInfoActivity.this, CarChooseDetailDataActivity.class);
					Bundle bundle = new Bundle();
					// The child screen receives the whole map and a POSITION of 1, 2 or 3 for
					// displacement, year or WSCX, and returns all three fields.
					bundle.putInt("POSITION", 1);
					bundle.putSerializable("CARINFO", (Serializable) carInfo);
					intent.putExtras(bundle);
					startActivityForResult(intent, CHANGE_CAR_DATA);
				}
			}
		});
		scnfLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (CarInfoActivity.this, CarChooseDetailDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("POSITION", 2);
				bundle.putSerializable("CARINFO", (Serializable) carInfo);
				intent.putExtras(bundle);
				startActivityForResult(intent, CHANGE_CAR_DATA);
			}
		});
		wscxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (CarInfoActivity.this, CarChooseDetailDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("POSITION", 3);
				bundle.putSerializable("CARINFO", (Serializable) carInfo);
				intent.putExtras(bundle);
				startActivityForResult(intent, CHANGE_CAR_DATA);
			}
		});
		carNumberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plate number and plate colour taps both go through the year-card check before
				// anything can be edited.
				showDefaultCarWarn();
			}
		});
		carPlateColorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDefaultCarWarn();
			}
		});
		carEngineNumberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarInfoActivity.this, CarEngineNumberChangeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ENGINENUMBER", ToolUtil.changeString(carInfo.get("ENGINENUMBER")));
				intent.putExtras(bundle);
				startActivityForResult(intent, CHANGE_ENGINE);
			}
		});
		// 根据是否获取到参数，判断进行哪些操作
		receiveData(getIntent());
	}
	
	private void showDefaultCarWarn() {
		// The service is asked only when a plate and a colour of 0 or more are known; otherwise
		// there is nothing to check, and the editor opens straight away.
		if (carInfo.get("CPH") != null && ToolUtil.changeString(carInfo.get("CPH")).length() != 0 && ToolUtil.changeInteger(carInfo.get("PZYS")) >= 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("CPH", ToolUtil.changeString(carInfo.get("CPH")));
			params.put("PZYS", ToolUtil.changeString(carInfo.get("PZYS")));
			WebServiceUtil.callWebService(CarInfoActivity.this, Services.MEMBER_SERVICE, "carIsYearCard", params, new WebServiceUtil.WebServiceCallBack() {
				@Override
				public void callBack(String result) {
					Message msg = Message.obtain(carHandler);
					msg.obj = result;
					carHandler.sendMessage(msg);
				}
			});
		}
		else {
			isHaveCard = false;
			showWarnDialog();
		}
	}
	
	/**
	 * Set by each carIsYearCard reply, or reset to false when the check is skipped; showWarnDialog
	 * reads it right after it is set.
	 */
	private boolean isHaveCard = false;

	private Handler carHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);
			// The reply's content is turned into a boolean; true means the car holds a year card.
			isHaveCard = ToolUtil.changeBoolean(StringUtil.getContent(resultStr));
			showWarnDialog();
		}
	};

	private void showWarnDialog() {
		// Without a year card the plate editor opens with the current plate and colour; with one,
		// only a notice is shown and nothing can be changed.
		if (!isHaveCard) {
			Intent intent = new Intent(this, CarNumberChangeActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("CARNUMBER", ToolUtil.changeString(carInfo.get("CPH")));
			bundle.putInt("PZYS", ToolUtil.changeInteger(carInfo.get("PZYS")));
			intent.putExtras(bundle);
			startActivityForResult(intent, CHANGE_CAR_NUM);
		}
		else {
			final MyAlertDialog dialog = new MyAlertDialog(this);
			dialog.show();
			dialog.setTitle("系统提示");
			dialog.setMessage("此车辆已经购买了年卡，不能进行车牌号和车牌颜色的修改了！");
			dialog.setPositiveButton("知道了");
		}
	}

	/**
	 * After a successful save the views are redrawn from the locally patched map rather than
	 * queried again.
	 */
	private Handler updateSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resetCarData();
			refreshCarNumColor();
		}
	};
	
	private void updateCarInfo() {
		Map<String, String> params = new HashMap<String, String>();
		// The full map goes up as JSON; only a content of "s" counts as success. On any other
		// reply the local map keeps the edit, but the views are not redrawn.
		params.put("carinfo", ToolUtil.mapToJson(carInfo));
		params.put("MEMBERCARID", MEMBERCARID);
		WebServiceUtil.callWebService(this, Services.CAR_MANAGER_SERVICE, "updateCarInfo", params, new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				// 判断是否保存成功
				if (StringUtil.getContent(result).equals("s")) {
					updateSuccessHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/** 在调用startActivityForResult之后，该方法就是回调的方法 这里可以根据requestCode来判断，你是从哪个界面回调的 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Children that close without setting data, such as the engine editor when nothing
		// changed, are ignored here.
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (requestCode == CHANGE_CAR_DATA) {
				// All three detail fields are overwritten from the child's result, even the ones
				// the user did not touch.
				carInfo.put("PL", bundle.getString("PL"));
				carInfo.put("SCNF", bundle.getString("SCNF"));
				carInfo.put("WSCX", bundle.getString("WSCX"));
				updateCarInfo();
			}
			else if (requestCode == TO_MANAGE) {
				// An empty id from the manage screen closes this screen.
				MEMBERCARID = bundle.getString("MEMBERCARID");
				if (MEMBERCARID.equals("")) {
					finish();
				}
				queryData();
			}
			else if(requestCode == CHANGE_CAR_NUM) {
				// The plate is stored upper-cased, so "abc123" is saved as "ABC123".
				carInfo.put("CPH", bundle.getString("CPH").toUpperCase());
				carInfo.put("PZYS", bundle.getInt("PZYS"));
				updateCarInfo();
			}
			else if(requestCode == CHANGE_ENGINE) {
				carInfo.put("ENGINENUMBER", bundle.getString("ENGINENUMBER"));
				updateCarInfo();
			}
			else if(requestCode == CHANGE_CAR) {
				queryData();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判读按下的是否是Back键 
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backCheck();
			// The key is used up here, so the default back handling does not close the screen too.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backCheck() {
		// Leaving without asking needs a non-blank plate and engine number and a colour index of 0
		// or more; otherwise the user is offered the chance to stay and fill them in.
		if (ToolUtil.changeString(carInfo.get("CPH")).trim().length() != 0 && ToolUtil.changeString(carInfo.get("ENGINENUMBER")).trim().length() != 0 && carColor >= 0) {
			back();
		}
		else {
			final MyAlertDialog dialog = new MyAlertDialog(this);
			dialog.show();
			dialog.setTitle("系统提示");
			dialog.setMessage("没有车牌号、车牌颜色和发动机号信息，将无法进行车辆的体检预约和体检报告的查询。\n\n是否完善信息？");
			dialog.setNegativeButton("不完善了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					back();
				}
			});
			dialog.setPositiveButton("继续完善");
		}
	}

	@Override
	protected void back() {
		// Result code 0 with an empty intent tells the caller this screen closed normally.
		setResult(0, new Intent());
		finish();
	}
	
	private void refreshCarNumColor() {
		// The shared member car data is only refreshed when both a plate and a colour of 0 or more
		// are set.
		if (carColor >= 0 && carInfo.get("CPH") != null && ToolUtil.changeString(carInfo.get("CPH")).length() > 0) {
			MemberCarInfo.getInstance().refreshData();
		}
	}
}
