/*
 * Walks the user through three lists in turn, picking PL, then SCNF for that PL, then WSCX for
 * both, starting from a car passed in by the caller. Each step either reuses a cached list or asks
 * CAR_MANAGER_SERVICE for one. Each reply goes through a Handler and then a reset method that
 * fills the shared ListView. chooseFlag sets the step, and back() steps down it. An empty list or
 * a final pick ends in saveInfo, which either hands the picks back to the caller or sends a new
 * car record to the service.
 */
package com.zalrovex.activity.other.carChoose;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.myCenter.myCar.CarInfoActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 车辆选择详细界面
 */
public class CarChooseDetailDataActivity extends MyActivity{
	private MyImageView carBrandLogoView;
	private TextView carBrandNameView;
	private TextView carOutView;
	private TextView choosePLview;
	private TextView chooseSCNFview;
	private TextView chooseWSCXview;
	private ImageView image1View;
	private ImageView image2View;
	private ListView listView;
	/**
	 * Set when the caller passes POSITION; saveInfo then returns the picks as an activity result
	 * instead of calling addCarInfo.
	 */
	private boolean isChange = false;
	/**
	 * Current step, 1 for PL, 2 for SCNF, 3 for WSCX; back() lowers it by one until it reaches 1.
	 */
	private int flag =1;
	private String carBrandLogo = "";
	private String PP = "";
	private String CS = "";
	private String CX = "";
	/**
	 * PL and SCNF are both query parameters for the next step and keys into the caches below, so
	 * they must hold the pick from the earlier step before that step's list is shown.
	 */
	private String PL = "";
	private String SCNF = "";
	private String WSCX = "";
	/**
	 * Filled by the first PL reply and then reused; if a reply gives an empty list, step 1 queries
	 * again each time it is entered.
	 */
	private ArrayList<Map<String,Object>> PLs = new ArrayList<Map<String,Object>>();
	/**
	 * SCNF lists keyed by the PL value they were fetched for, so returning to step 2 with the same
	 * PL needs no new request.
	 */
	private Map<String, ArrayList<Map<String,Object>>> SCNFs = new HashMap<String, ArrayList<Map<String,Object>>>();
	/**
	 * WSCX lists cached per PL and SCNF value, so two PL values sharing an SCNF value keep their
	 * own lists.
	 */
	private Map<String, ArrayList<Map<String,Object>>> WSCXs = new HashMap<String, ArrayList<Map<String,Object>>>();
	
	@Override
	protected int getContentView() {
		return R.layout.car_choose_detail_data_activity;
	}
	@Override
	protected void bindWidgetId() {
		carBrandLogoView = (MyImageView) findViewById(R.id.carBrandLogo);
		carBrandNameView = (TextView) findViewById(R.id.carBrandName);
		carOutView = (TextView) findViewById(R.id.carOut);
		choosePLview = (TextView) findViewById(R.id.choosePL);
		chooseSCNFview = (TextView) findViewById(R.id.chooseSCNF);
		chooseWSCXview = (TextView) findViewById(R.id.chooseWSCX);
		image1View = (ImageView) findViewById(R.id.image01);
		image2View = (ImageView) findViewById(R.id.image02);
		listView = (ListView) findViewById(R.id.listView);
	}
	/**事件监听*/
	@Override
	protected void bindWidgetListener() {
		choosePLview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseFlag(1);
			}
		});
		chooseSCNFview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseFlag(2);
			}
		});
		chooseWSCXview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseFlag(3);
			}
		});
	}
	@Override
	protected void back() {
		// On step 1, back closes the screen. On step 2 or 3 it redraws the step before, so from
		// step 3 it shows the cached SCNF list for the current PL again, and resetSCNF clears
		// SCNF.
		if(flag==1){
			finish();
		} else {
			flag--;
			chooseFlag(flag);
		}
	}
	@Override
	protected void receiveData() {
		// The caller must put a serializable map under CARINFO whenever it sends extras; without
		// it carInfo is null and the next line throws a NullPointerException.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			Map<String, Object> carInfo = new HashMap<String, Object>();
			carInfo = (Map<String, Object>) bundle.getSerializable("CARINFO");
			carBrandLogo = ToolUtil.changeString(carInfo.get("PATH"));
			PP = ToolUtil.changeString(carInfo.get("PP"));
			CS = ToolUtil.changeString(carInfo.get("CS"));
			CX = ToolUtil.changeString(carInfo.get("CX"));
			PL = ToolUtil.changeString(carInfo.get("PL"));
			SCNF = ToolUtil.changeString(carInfo.get("SCNF"));
			WSCX = ToolUtil.changeString(carInfo.get("WSCX"));
			if(PL==null||PL.trim().length()==0){
				carOutView.setVisibility(View.GONE);
			} else {
				carOutView.setVisibility(View.GONE);
				carOutView.setText(PL+"    "+SCNF);
			}
			carBrandLogoView.setImageURI(Uri.parse(carBrandLogo));
			carBrandNameView.setText(CS+" ━ "+CX);
			// A caller editing an existing car can jump straight to step 2 or 3 with PL and SCNF
			// already filled from CARINFO; without POSITION the flow starts at step 1.
			if(bundle.containsKey("POSITION")){
				isChange = true;
				chooseFlag(bundle.getInt("POSITION"));
			}else{
				chooseFlag(1);
			}
		}
	}
	private void chooseFlag(int flag){
		// Updates the field so that back() knows which step is shown, whichever path reached this
		// method.
		this.flag = flag;
		switch(flag){
			case 1:
				setHeadTitle(getResources().getString(R.string.choosePL_str));
				choosePLview.setVisibility(View.VISIBLE);
				chooseSCNFview.setVisibility(View.GONE);
				chooseWSCXview.setVisibility(View.GONE);
				image1View.setVisibility(View.GONE);
				image2View.setVisibility(View.GONE);
				if (PLs.isEmpty()) {
					queryPL();
				} else {
					resetPL();
				}
				break;
			case 2:
				setHeadTitle(getResources().getString(R.string.chooseSCNF_str));	
				choosePLview.setVisibility(View.VISIBLE);
				choosePLview.setText(PL);
				choosePLview.setTextColor(getResources().getColor(R.color.red));
				chooseSCNFview.setVisibility(View.VISIBLE);
				chooseSCNFview.setText(getResources().getString(R.string.chooseSCNF_str));
				chooseSCNFview.setTextColor(getResources().getColor(R.color.gray));
				chooseWSCXview.setVisibility(View.GONE);
				image1View.setVisibility(View.VISIBLE);
				image2View.setVisibility(View.GONE);
				// Reuses the SCNF list for this PL if one has been fetched; otherwise querySCNF
				// fills SCNFs first, and its handler then calls resetSCNF.
				if (SCNFs.containsKey(PL)) {
					resetSCNF();
				} else {
					querySCNF();
				}
				break;
			case 3:
				setHeadTitle(getResources().getString(R.string.chooseWSCX_str));
				choosePLview.setVisibility(View.VISIBLE);
				choosePLview.setText(PL);
				choosePLview.setTextColor(getResources().getColor(R.color.red));
				chooseSCNFview.setVisibility(View.VISIBLE);
				chooseSCNFview.setText(SCNF);
				chooseSCNFview.setTextColor(getResources().getColor(R.color.red));
				chooseWSCXview.setVisibility(View.VISIBLE);
				chooseWSCXview.setText(getResources().getString(R.string.chooseWSCX_str));
				chooseWSCXview.setTextColor(getResources().getColor(R.color.gray));
				image1View.setVisibility(View.VISIBLE);
				image2View.setVisibility(View.VISIBLE);
				// The cache key joins both picks, for example PL "A" and SCNF "B" give "A_B", so
				// resetWSCX and the handler must build it the same way.
				if (WSCXs.containsKey(PL + "_" + SCNF)) {
					resetWSCX();
				} else {
					queryWSCX();
				}
				break;
			default:
				break;
		}
	}
	private void queryPL() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("PP", PP);	
		params.put("CS", CS);
		params.put("CX", CX);

		// The reply arrives later through the callback, so the list stays as it was until
		// successPLHandler runs.
		WebServiceUtil.callWebService(this, Services.CAR_MANAGER_SERVICE, "queryPLSByCSAndCX",
				params, new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						// Hands the raw reply to the handler, so the list is updated on the thread
						// that created the handler.
						Message msg = Message.obtain(successPLHandler);
						msg.obj = result;
						successPLHandler.sendMessage(msg);
					}
				});
	}

	private Handler successPLHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resultStr=ToolUtil.changeString(msg.obj);
			// Replaces PLs even with an empty result, in which case resetPL saves at once with PL,
			// SCNF and WSCX all empty.
			PLs=ToolUtil.analyseJsonArray(resultStr, 
					"PLS", new String[] { "PL"});
			resetPL();
		};
	};
	private void resetPL(){
		// Entering step 1 drops every earlier pick, so a later save never mixes a new PL with an
		// old SCNF or WSCX.
		PL = "";
		SCNF = "";
		WSCX = "";
		// When no PL values exist, there is nothing left to choose, so the car is saved as it is.
		if(PLs.isEmpty()){
			saveInfo();
		}else{
			MySimpleAdapter adapter = new MySimpleAdapter(this, PLs, R.layout.car_choose_detail_data_item,
							new String[] { "PL"}, new int[] { R.id.textItem });

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Stores the tapped PL before moving on, because chooseFlag(2) uses it as the
					// cache key and querySCNF sends it as a parameter.
					PL = ToolUtil.changeString(PLs.get(position).get("PL"));
					chooseFlag(2);
				}
			});
		}
	}
	
	private void querySCNF() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("PP", PP);
		params.put("CS", CS);
		params.put("CX", CX);
		params.put("PL", PL);
		WebServiceUtil.callWebService(this, Services.CAR_MANAGER_SERVICE, "querySCNFByCSAndCXAndPL",
				params, new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						Message msg = Message.obtain(successSCNFHandler);
						msg.obj = result;
						successSCNFHandler.sendMessage(msg);
					}
				});
	}

	private Handler successSCNFHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resultStr=ToolUtil.changeString(msg.obj);
			ArrayList<Map<String,Object>> scnf=ToolUtil.analyseJsonArray(resultStr, 
					"SCNFS", new String[] {"SCNF"});
			// Stores under the PL held when the reply arrives, which is the key resetSCNF reads
			// right after.
			SCNFs.put(PL, scnf);
			resetSCNF();
		};
	};
	private void resetSCNF(){
		// Clears the later picks so that a changed PL cannot keep an SCNF or WSCX chosen for
		// another PL.
		SCNF = "";
		WSCX = "";
		// Not null on either path that reaches here, since chooseFlag checks the key first and the
		// handler puts it just before calling.
		final ArrayList<Map<String,Object>> data=SCNFs.get(PL);
    	// With no SCNF values for this PL, the car is saved with SCNF and WSCX empty.
    	if(data.isEmpty()){
    		saveInfo();
		}else{
	    	MySimpleAdapter adapter = new MySimpleAdapter(this, data,
	    			R.layout.car_choose_detail_data_item,
	    			new String[] {"SCNF"}, new int[] { R.id.textItem });
	    	listView.setAdapter(adapter);
	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			SCNF=ToolUtil.changeString(data.get(position).get("SCNF"));
	    			chooseFlag(3);
				}
			});
		}
	}
	
	private void queryWSCX() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("PP", PP);	
		params.put("CS", CS);
		params.put("CX", CX);
		params.put("PL", PL);
		params.put("SCNF", SCNF);
		WebServiceUtil.callWebService(this, Services.CAR_MANAGER_SERVICE, "queryWSCXSByCSAndCXAndPLAndSCNF",
				params, new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						Message msg = Message.obtain(successWSCXHandler);
						msg.obj = result;
						successWSCXHandler.sendMessage(msg);
					}
				});
	}

	private Handler successWSCXHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resultStr=ToolUtil.changeString(msg.obj);
			ArrayList<Map<String,Object>> wscx=ToolUtil.analyseJsonArray(resultStr, 
					"WSCXS", new String[] {"WSCX"});
			// Caches the list under the same joined key that chooseFlag(3) tests, so a later visit
			// to step 3 with the same picks reuses it.
			WSCXs.put(PL + "_" + SCNF, wscx);
			resetWSCX();
		};
	};
	private void resetWSCX(){
		WSCX = "";
		// Assumes WSCXs already holds PL and SCNF; chooseFlag and the handler make sure of that
		// before calling.
		final ArrayList<Map<String,Object>> data=WSCXs.get(PL + "_" + SCNF);
		System.out.println("完善车型");
    	// An empty WSCX list saves at once with WSCX left empty; otherwise a tap on a row sets
    	// WSCX and saves.
    	if(data.isEmpty()){
    		saveInfo();
		}else{
	    	MySimpleAdapter adapter = new MySimpleAdapter(this, data,
	    			R.layout.car_choose_detail_data_item,
	    			new String[] { "WSCX"}, new int[] { R.id.textItem });
	    	listView.setAdapter(adapter);
	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			WSCX=ToolUtil.changeString(data.get(position).get("WSCX"));
	    			saveInfo();
				}
			});
		}
	}
	
	private void saveInfo(){
		// In edit mode the three picks go back to the caller in a Bundle with result code 0, and
		// the screen closes without any service call.
		if(isChange){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("PL", PL);		
			bundle.putString("SCNF", SCNF);
			bundle.putString("WSCX", WSCX);
			intent.putExtras(bundle);
			setResult(0, intent);
			finish();
		}else{
			// Rebuilds the full car record from the incoming fields plus the picks made here, sent
			// as one JSON string under carinfo.
			Map<String, Object> carInfo = new HashMap<String, Object>();
			carInfo.put("PATH", carBrandLogo);
			carInfo.put("PL", PL);
			carInfo.put("SCNF", SCNF);
			carInfo.put("WSCX", WSCX);
			carInfo.put("CS", CS);
			carInfo.put("CX", CX);
			carInfo.put("PP", PP);
			
			MyLog.show(carInfo.toString());
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("carinfo", ToolUtil.mapToJson(carInfo));

			WebServiceUtil.callWebService(CarChooseDetailDataActivity.this,
					Services.CAR_MANAGER_SERVICE, "addCarInfo", params,
					new WebServiceUtil.WebServiceCallBack() {

						@Override
						public void callBack(String result) {
							// Only a result of "1" moves on; any other result leaves the screen
							// open with no message to the user.
							if (StringUtil.getResult(result).equals("1")) {
								String MEMBERCARID=StringUtil.getContent(result);
								Message msg = Message.obtain(successAddHandler);
								msg.obj = MEMBERCARID;
								successAddHandler.sendMessage(msg);
							}
						}
			});
		}
	}

	private Handler successAddHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Saves the new car ID as the defaultCar setting, then closes with result code 99 so
			// the caller can tell a car was added.
			String MEMBERCARID = ToolUtil.changeString(msg.obj);
			Intent detailIntent = new Intent(CarChooseDetailDataActivity.this, CarInfoActivity.class);
			detailIntent.putExtra("MEMBERCARID", MEMBERCARID);
   			//将添加的车记录到设置文件的defaultCar中
   			SettingInfo.getInstance().addString(CarChooseDetailDataActivity.this, "defaultCar", MEMBERCARID);
			CarChooseDetailDataActivity.this.setResult(99);
			finish();
		};
	};
}
