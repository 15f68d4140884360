/*
 * Shows car brands under letter sections, with a side letter bar for jumping. Tapping a brand
 * slides in a fragment with that brand's series and models. The brand reply is fetched from the
 * car service and stored in SettingInfo under carAllBrand. analyseJsonToMap parses it into a
 * letter-keyed map and fills carUseLetters in display order. setData flattens that map into
 * CarBean rows and records each section's start row in CarBean.letters. The sidebar looks up a
 * touched letter in carUseLetters and uses that index into CarBean.letters, so the two lists must
 * stay in step. Back hides a visible fragment before it closes the activity.
 */
package com.zalrovex.activity.other.carChoose;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarChooseActivity extends MyActivity 
{
	
	private PinnedSectionListView listView;
	
	/** This sideBar is the right-side ABCD..... sortChoose bar*/
	private SideBar sideBar;
	
	/** dialogView is when I choose sidebar dialogView show the currently ABCD..*/
	private TextView dialogView;

	/**
	 * Flat row list whose indexes match list view positions, which is what lets the item click
	 * listener index into it.
	 */
	private ArrayList<CarBean> carBeans = new ArrayList<CarBean>();
	
	/**
	 * Letters found in the reply, in HOT, A to Z order. Index k here pairs with index k of
	 * CarBean.letters.
	 */
	private List<String> carUseLetters = new ArrayList<String>();
	
	private CarChooseCSandCXFragment fragment;
	private LinearLayout fragmentLayout;
	
	@Override
	protected int getContentView()
	{
		return R.layout.car_choose_activity;
	}

	@Override
	protected void bindWidgetId() 
	{
		listView = ((PinnedSectionListView)this.findViewById(R.id.listView));
		sideBar = ((SideBar)this.findViewById(R.id.sidrbar));	
		dialogView = ((TextView)this.findViewById(R.id.dialog));
		fragmentLayout = (LinearLayout)findViewById(R.id.fragmentLayout);
	}

	@Override
	protected void bindWidgetListener() 
	{
		setHeadTitle("车型选择");
		findViewById(R.id.searchLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Request code 1. A result code of 99 from the search screen is handled in
				// onActivityResult.
				startActivityForResult(new Intent(CarChooseActivity.this ,CarSearchQueryActivity.class), 1);
			}
		});
		
		/** add fragment */
		FragmentManager fragmengManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmengManager.beginTransaction();
		fragment = new CarChooseCSandCXFragment();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_right_inter, R.animator.fragment_slide_left_exit);
		fragmentTransaction.add(R.id.fragmentLayout ,fragment , "fragment");
		fragmentTransaction.commit();
		// The fragment is added and then hidden straight away, so it exists for showCSandCX and
		// back to show or hide later.
		hideFragment();
		
		sideBar.setTextView(dialogView);
		
		/** 设置右侧触摸监听 */
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() 
		{
			@Override
			public void onTouchingLetterChanged(String s) 
			{
				/** 该字母首次出现的位置 */ 
				int position = carUseLetters.indexOf(s);
				if(position != -1)
				{
					listView.setSelection(CarBean.letters.get(position));
				}
			}
		});
		
		queryData();
	}
	
	private void hideFragment(){
		/** hide fragment */
		FragmentManager fragmengManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmengManager.beginTransaction();
		fragmentTransaction.hide(fragment);
		fragmentTransaction.commit();
	}
	
	private void showCSandCX(CarBean carBean){
		/** show fragment */
		FragmentManager fragmengManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmengManager.beginTransaction();
		// Showing and loading happen either way. Only the show call is skipped when the fragment
		// is already visible.
		if(fragment.isHidden()){
			fragmentTransaction.show(fragment);
			fragment.setCarBrand(carBean);
		}else{
			fragment.setCarBrand(carBean);
		}
		
		// Replaces any earlier listener on each call. A true flag hides the panel.
		fragment.setCancelListener(new CarChooseCSandCXFragment.CancelListener() {
			
			@Override
			public void cancelListener(boolean flag) {
				if(flag){
					hideFragment();
				}
			}
		});
		
		fragmentTransaction.commit();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed and routed to back(), so the default handling cannot finish the
        // activity while the fragment is open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
        {
            back();
            result = true;
        } 
        else 
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	@Override
	public void back() {
		if(!fragment.isHidden()){
			hideFragment();
		}else{
			finish();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Reuses the stored reply if there is one, and otherwise queries the service.
	 */
	private void setAllData(){
		String allBrand = SettingInfo.getInstance().getString("carAllBrand", "");
		if(allBrand.equals("")){
			queryData();
		}else{
			setData(allBrand);
		}
	}
	
	/** 当前所有的车型信息 */
	private Handler successHandler = new Handler(){
		// The Handler is created with the activity, so it runs on that thread and can touch views.
		// It stores the reply before parsing it so setAllData can reuse it.
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);
			SettingInfo.getInstance().addString(CarChooseActivity.this, "carAllBrand", resultStr);
			setData(resultStr);
		};
	};
	
	private void queryData(){
		Map<String, String> params = new HashMap<String, String>();
		WebServiceUtil.callWebService(this, Services.CAR_MANAGER_SERVICE, "queryCarPPs", params, true, new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				// Takes a pooled message already targeted at successHandler, which moves the
				// callback result onto the handler's thread.
				Message msg = Message.obtain(successHandler);
				msg.obj = StringUtil.getContent(result);
				successHandler.sendMessage(msg);
			}
		});
	}
	
	
	/**
	 * 
	 * 填充数据
	 */
	private void setData(String data){
		//将json转换为map
		 Map<String,Object> carBrands = analyseJsonToMap(data);
		 MyLog.show(carUseLetters.toString());
		 //填充数据
		 int i = 0;
		 for (String letter : carUseLetters) {
			 @SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> list =  (ArrayList<Map<String, Object>>) carBrands.get(letter);
			// HOT adds exactly two rows: a header and one HOT bean holding the whole hot brand
			// list. Its start is 0 because HOT always comes first when present.
			if(letter.equals("HOT")){
				CarBean.letters.add(0);
				carBeans.add(new CarBean(CarBean.SECTION ,"热门品牌" ));
				i++;
				CarBean carBean = new CarBean(CarBean.HOT,"");
				carBean.setCarBrand(list);
				carBeans.add(carBean);
				i++;
			}else{
				CarBean.letters.add(i);
				carBeans.add(new CarBean(CarBean.SECTION ,letter ));
				i++;
				for (Map<String, Object> map : list) {
					carBeans.add(new CarBean(CarBean.ITEM, ToolUtil.changeString(map.get("PP")), ToolUtil.changeString(map.get("PATH"))));
					i++;
				}
			}
		 }
		 
		 
		 CarListAdapter adapter = new CarListAdapter(CarChooseActivity.this, carBeans);
		 // Taps on brands inside the HOT row come back through the adapter callback, not through
		 // the list click listener.
		 adapter.setOnItemClick(new CarListAdapter.OnItemClick() {
			
			@Override
			public void onItemClick(CarBean carBean) {
				showCSandCX(carBean);
			}
		});
		
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				// Only ITEM rows open the fragment. Section and HOT rows are ignored here.
				if(carBeans.get(position).type == CarBean.ITEM){
					showCSandCX(carBeans.get(position));
				}
			}
		});
	}

	/** 将json格式转换为Map. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> analyseJsonToMap(String data) {
		// TreeMap keeps the keys sorted. setData does not depend on that, because it walks
		// carUseLetters instead.
		Map<String, Object> map = new TreeMap<String, Object>();
		String content = ToolUtil.getResultContent(data);
		// This fixed list sets the section order. Reply keys not in it are dropped.
		List<String> CAR_LETTERS = Arrays.asList("HOT","A","B","C","D", "E",
				"F","G","H","I", "J","K","L","M", "N","O","P",
				"Q", "R","S","T", "U","V","W","X", "Y","Z");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			Iterator<String> iterator = jsonObject.keys();
			ArrayList<String> listkey = new ArrayList<String>();
			while (iterator.hasNext()) {
				listkey.add(iterator.next());
			}
			// Rebuilt on each parse, and the sidebar then shows only the letters that are present.
			carUseLetters.clear();
			for (String letter : CAR_LETTERS) {
				if(listkey.contains(letter)){
					carUseLetters.add(letter);
				}
			}
			sideBar.setLetters(carUseLetters);
			
			for (String temp : carUseLetters) {
				MyLog.show("JSON  " + temp+ " : " + jsonObject.getString(temp));
				if (jsonObject.get(temp) instanceof JSONArray) {
					StringBuffer sb = new StringBuffer();
					// Wraps the array back into an object under its own key so the ToolUtil
					// helpers can parse it by that key.
					sb.append("{\"").append(temp).append("\":").append(jsonObject.getString(temp)).append("}");
					// An empty array is taken as an empty list of brands.
					if (jsonObject.getJSONArray(temp).length() == 0 || jsonObject.getJSONArray(temp).get(0) instanceof JSONObject) {
						map.put(temp, ToolUtil.analyseJsonArray(sb.toString(),temp));
					} else {
						map.put(temp, ToolUtil.analyseArray(sb.toString(),temp));
					}
				} else if (jsonObject.get(temp) instanceof JSONObject) {
					// The recursive call also clears carUseLetters and resets the sidebar from the
					// nested object's keys.
					map.put(temp, analyseJsonToMap(jsonObject.getString(temp)));
				} else {
					map.put(temp, jsonObject.getString(temp));
				}
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.w("JSON", "解析json异常," + e);
		}
		return map;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99 is passed up unchanged and this screen closes. The detail screen opened by the
		// fragment also reports here, because it is started through this activity.
		if(resultCode == 99){
			setResult(99);
			finish();
		}
	}

}
