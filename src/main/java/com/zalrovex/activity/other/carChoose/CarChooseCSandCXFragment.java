/*
 * Panel that shows one brand's logo and name above a sectioned list of its series and the models
 * in each. The activity opens it by calling setCarBrand. Each brand's raw queryCSAndCXSByPP reply
 * is cached in queryDatas by brand name, so reopening a brand rebuilds the list without a new
 * request. resetData turns the parsed map into CarSedan section and item rows. Tapping an item
 * opens the detail screen through the host activity. Cancel clicks and right swipes both report
 * through the CancelListener the host installs.
 */
package com.zalrovex.activity.other.carChoose;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CarChooseCSandCXFragment extends Fragment{

	private MyImageView brandLogoView;
	private TextView brandNameView;
	private TextView cancelView;
	private PinnedSectionListView listView;
	
	/**
	 * Raw service replies keyed by brand name. Entries are only ever added here.
	 */
	private Map<String, String> queryDatas = new HashMap<String, String>();
	private String carBrandLogo = "";
	private String carBrandName = "";
	/**
	 * May be null until the host sets it, so every use checks it first.
	 */
	private CancelListener cancelListener;
	
	/** 当前选择品牌的车系和车型 */
	private Handler successHandler = new Handler(){
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);
			// Caches the raw reply under the current brand name before rebuilding the list.
			queryDatas.put(carBrandName, resultStr);
			resetData(resultStr);
		};
	};
	
	
	private View mainView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.car_choose_cs_and_cx_fragment, container, false);
		mainView.setLongClickable(true);
		// The same gesture listener is set on the root and on the list, so a swipe over either
		// part can close the panel.
		mainView.setOnTouchListener(new MyGestureListener(getActivity()));
		bindWidgetId();
		bindWidgetListener();
		return mainView;
	}
	
	private void bindWidgetId(){
		brandLogoView = (MyImageView)mainView.findViewById(R.id.carBrandLogo);
		brandNameView = (TextView)mainView.findViewById(R.id.carBrandName);
		cancelView = (TextView)mainView.findViewById(R.id.cancelButton);
		listView = (PinnedSectionListView)mainView.findViewById(R.id.listView);
	}
	
	private void bindWidgetListener(){
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(cancelListener != null){
					cancelListener.cancelListener(true);
				}
			}
		});
		
		listView.setLongClickable(true);
		listView.setOnTouchListener(new MyGestureListener(getActivity()));
	}
	
	public void setCancelListener(CancelListener listener){
		this.cancelListener = listener;
	}

	public interface CancelListener{
		public void cancelListener(boolean flag);
	}
	
	/**
	 * Needs the views bound in onCreateView, so it is valid only after the fragment's view exists.
	 */
	public void setCarBrand(CarBean carBrand){
		brandNameView.setText(carBrand.name);
		brandLogoView.setImageURI(Uri.parse(carBrand.iconUrl));
		carBrandName = carBrand.name;
		carBrandLogo = carBrand.iconUrl;
		// A cached brand skips the network and rebuilds at once.
		if(queryDatas.containsKey(carBrand.name)){
			resetData(queryDatas.get(carBrand.name));
		}else{
			queryCarCSandCX(carBrand.name);
		}
	}
	
	private void queryCarCSandCX(String brandName){
		Map<String, String> params = new HashMap<String, String>();
		params.put("PP", brandName);
		WebServiceUtil.callWebService(getActivity(), Services.CAR_MANAGER_SERVICE, "queryCSAndCXSByPP", params, new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				Message msg = Message.obtain(successHandler);
				// Unlike the activity's query, the raw result is posted unchanged and left for
				// ToolUtil.analyseJsonToMap to parse.
				msg.obj = result;
				successHandler.sendMessage(msg);
			}
		});
	}
	
	/** 重新分配数据 */
	private void resetData(String resultStr){
		// Row order follows the key iteration order of the returned map.
		Map<String,Object> carCSaCX = ToolUtil.analyseJsonToMap(resultStr);
		final ArrayList<CarSedan> carSedans = new ArrayList<CarSedan>();
		Set<String> keySet = carCSaCX.keySet();
		Iterator<String> iterator = keySet.iterator();
		while(iterator.hasNext()){
			String key = StringUtil.changeString(iterator.next());
			// Each key becomes a series header. Its models follow as items that carry the same key
			// as their CS.
			carSedans.add(new CarSedan(CarSedan.SECTION, key));
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> list =  (ArrayList<Map<String, Object>>) carCSaCX.get(key);
			for (Map<String, Object> map : list) {
				carSedans.add(new CarSedan(CarSedan.ITEM, key,  ToolUtil.changeString(map.get("CX"))));
			}
		}
		
		CarSedanAdapter adapter = new CarSedanAdapter(getActivity(), carSedans);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				// Only model rows open the detail screen. Headers do nothing.
				if(carSedans.get(position).getType() == CarSedan.ITEM){
					Intent intent = new Intent(getActivity(), CarChooseDetailDataActivity.class);
					Map<String, Object> mMap = new HashMap<String, Object>();
					mMap.put("PATH", carBrandLogo);
					mMap.put("PP",  carBrandName);
					mMap.put("CS", carSedans.get(position).getCS());
					mMap.put("CX", carSedans.get(position).getCX());
					Bundle bundle = new Bundle();
					bundle.putString("carBrandLogo", carBrandLogo);
					bundle.putString("carBrandName", carBrandName);
					bundle.putString("CS", carSedans.get(position).getCS());
					bundle.putString("CX", carSedans.get(position).getCX());
					// The same values are sent twice, as separate strings and as one map. The cast
					// works because HashMap is Serializable.
					bundle.putSerializable("CARINFO", (Serializable)mMap);
					intent.putExtras(bundle);
					// Started through the host activity, so its result code 99 reaches
					// CarChooseActivity.onActivityResult.
					getActivity().startActivityForResult(intent, 1);
				}
				
			}
		});
	}
	

	/**
	 * A right swipe closes the panel through cancelListener, while a left swipe only logs. Both
	 * return what the parent class returns.
	 */
	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			MyLog.show("向左滑");
			return super.left();
		}

		@Override
		public boolean right() {
			MyLog.show("向右滑");
			if(cancelListener != null){
				cancelListener.cancelListener(true);
			}
			return super.right();
		}
	}
}
