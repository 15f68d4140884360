/*
 * Shows a three-level province, city and town picker filled from the shared AreaInfo tree, and
 * hands the chosen address to a ResultListener. onCreate sizes the window, finds the pickers and
 * buttons, then runs getProvinces, which cascades into getCitys and getTowns. At each level the
 * picker's current position picks the child object used to fill the next level. A selection in any
 * picker reloads every level below it, and the sure button joins the names and codes of the held
 * province, city and town objects. If a code was given, that address is selected after the default
 * cascade has run.
 */
package com.zalrovex.widget.areaView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zalrovex.R;
import com.zalrovex.classes.area.CityValueObject;
import com.zalrovex.classes.area.ProvinceValueObject;
import com.zalrovex.classes.area.TownValueObject;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.AreaInfo;
import com.zalrovex.widget.myView.PickerView;

import java.util.ArrayList;

/**
 * <br>描述: 选择省市县拾取对话框</br>
 */
public class AreaDialog extends Dialog {

	private Button sureButton, cancelButton;// 确定、取消按钮

	private PickerView provinceView, cityView, townView;// 省市县三级联动的控件

	/**
	 * These lists are reused and cleared before each refill. Their order follows each parent's
	 * getSon() order, so a picker position is also an index into that parent's children.
	 */
	private ArrayList<String> provinceNames = new ArrayList<String>(),
			cityNames = new ArrayList<String>(),
			townNames = new ArrayList<String>();
	// 省市县选择的位置
	private int provinceP = -1, cityP = -1, townP = -1;
	/**
	 * These start as empty value objects and are replaced when getProvinces runs in onCreate.
	 */
	private ProvinceValueObject province = new ProvinceValueObject();
	private CityValueObject city = new CityValueObject();
	private TownValueObject town = new TownValueObject();
	private ResultListener listener;

	private String areaCode;

	public AreaDialog(Context context, int theme) {
		super(context, theme);
	}

	public AreaDialog(Context context, ResultListener listener) {
		super(context);
		this.listener = listener;
	}

	public AreaDialog(Context context, String code, ResultListener listener) {
		super(context);
		this.listener = listener;
		areaCode = code;
	}

	public AreaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.area_dialog);

		initDialogWindow();

		bindComponent();

		bindInfoAndListener();
	}

	/**
	 * <br>描述：设置对话框的宽度</br>
	 * 
	 */
	private void initDialogWindow() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The window is 99% of the screen width, truncated to an int, so a 1080-pixel screen gives
		// a width of 1069.
		p.width = (int) (dm.widthPixels * 0.99);
		getWindow().setAttributes(p);
	}

	/**
	 * <br>描述：绑定各个组件</br>
	 * 
	 */
	private void bindComponent() {

		provinceView = (PickerView) findViewById(R.id.province);
		cityView = (PickerView) findViewById(R.id.city);
		townView = (PickerView) findViewById(R.id.town);

		sureButton = (Button) findViewById(R.id.sureButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
	}

	/**
	 * <br>描述：绑定数据、监听事件</br>
	 * 
	 */
	private void bindInfoAndListener() {
		// This must run before the preset block below, which overrides the cascade's default
		// picks.
		getProvinces();

		// 监听
		provinceView.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text, int position) {
				provinceP = position;
				MyLog.show("省的位置   " + position + "    " + text);
				// provinceP indexes the root's children directly, because provinceNames was built
				// in the same order.
				province = AreaInfo.getInstance().getAreaInfo().getSon(provinceP);
				// getCitys calls getTowns in turn, so both lower pickers are refilled.
				getCitys();
			}
		});

		cityView.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text, int position) {
				MyLog.show("市的位置   " + position + "    " + text);
				cityP = position;
				city = province.getCity(cityP);
				getTowns();
			}
		});

		townView.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text, int position) {
				MyLog.show("县的位置   " + position + "    " + text);
				townP = position;
				// This rereads all three picker positions, not only the town's.
				setSelectPosition();
			}
		});

		sureButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Without a listener the choice is dropped, but the dialog still closes.
				if (listener != null) {
					listener.setResult(
							province.getProvinceName() + city.getCityName() + town.getTownName(),
							province.getProvinceCode() + city.getCityCode() + town.getTownCode());
				}
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		// 设置默认地址
		if (areaCode != null) {
			// areaCode must have at least four characters, or substring throws. For example,
			// "110102" gives "11", "01" and "02".
			String[] codes = new String[] { areaCode.substring(0, 2), areaCode.substring(2, 4),
					areaCode.substring(4) };
			provinceP = AreaInfo.getInstance().getAreaInfo().getSonPosition(codes[0]);
			provinceView.setSelected(provinceP);
			province = AreaInfo.getInstance().getAreaInfo().getSon(provinceP);

			// The cities are rebuilt here rather than through getCitys, which would take the city
			// from the picker's current position instead of from the preset code.
			cityNames.clear();
			for (CityValueObject item : province.getSon()) {
				cityNames.add(item.getCityName());
			}
			cityView.setData(cityNames);
			cityP = province.getSonPosition(codes[1]);
			cityView.setSelected(cityP);
			city = province.getCity(cityP);

			townNames.clear();
			for (TownValueObject item : city.getSon()) {
				townNames.add(item.getTownName());
			}
			townView.setData(townNames);
			townP = city.getSonPosition(codes[2]);
			townView.setSelected(townP);
			town = city.getTown(townP);
		}
	}

	/**
	 * <br>描述：得到选择的省市区信息</br>
	 * 
	 */
	private void setSelectPosition() {
		// The positions come from the pickers themselves, so the fields match what is shown. Every
		// getTowns call ends here.
		provinceP = provinceView.getSelectPosition();
		cityP = cityView.getSelectPosition();
		townP = townView.getSelectPosition();
		province = AreaInfo.getInstance().getAreaInfo().getSon(provinceP);
		city = province.getCity(cityP);
		town = city.getTown(townP);
	}

	/**
	 * <br>描述：得到省份信息</br>
	 * 
	 */
	private void getProvinces() {

		// Clearing first keeps repeated calls from appending duplicate names.
		provinceNames.clear();
		for (ProvinceValueObject item : AreaInfo.getInstance().getAreaInfo().getSon()) {
			provinceNames.add(item.getProvinceName());
		}
		provinceView.setData(provinceNames);
		// After setData, the picker's current position decides which province is the default.
		provinceP = provinceView.getSelectPosition();
		province = AreaInfo.getInstance().getAreaInfo().getSon(provinceP);
		getCitys();
	}

	/**
	 * <br>描述：得到城市信息</br>
	 * 
	 */
	private void getCitys() {

		cityNames.clear();
		for (CityValueObject item : province.getSon()) {
			cityNames.add(item.getCityName());
		}
		cityView.setData(cityNames);
		cityP = cityView.getSelectPosition();
		city = province.getCity(cityP);

		getTowns();
	}

	/**
	 * <br>描述：得到乡县区信息</br>
	 * 
	 */
	private void getTowns() {

		townNames.clear();
		for (TownValueObject item : city.getSon()) {
			townNames.add(item.getTownName());
		}

		townView.setData(townNames);
		// This closes every cascade by resolving all three objects from the pickers' positions.
		setSelectPosition();
	}

	/**
	 * <br>描述: 地址选择结果返回函数--用于地址选择结果交给业务去处理</br>
	 */
	public interface ResultListener {
		public void setResult(String name, String code);
	}
}
