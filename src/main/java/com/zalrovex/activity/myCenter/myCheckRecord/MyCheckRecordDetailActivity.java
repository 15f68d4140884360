/*
 * Displays one vehicle inspection record that arrives as a map in the "CHECK_INFO" extra.
 * receiveData fills the header from that map, then sends three web-service requests, all keyed by
 * its CHECKORDERID: the exhaust result, the other check items, and the suggestions with
 * descriptions. Each success reply is passed to a Handler of its own, which parses the JSON and
 * fills one section of the layout. The replies are independent, so the sections fill in whatever
 * order they arrive. The process-data button passes the same CHECKORDERID to
 * ProcessVmasDataActivity.
 */
package com.zalrovex.activity.myCenter.myCheckRecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.imageView.MyImageView;
import com.zalrovex.widget.listView.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * [功能]: 【我-体检记录详情】
 *
 */
public class MyCheckRecordDetailActivity extends MyActivity {

	private Button buttonView;
	private TextView carNumView;
	private TextView checkRecordCodeView;
	private TextView checkDateView;
	private MyImageView checkIconView;
	private TextView checkNameView;
	private MListView listView;
	private TextView psView;
	private LinearLayout otherLayout;
	private TextView suggestView;
	private TextView describeView;
	private LinearLayout linearLayout;
	
	/**
	 * Record map of the selected history row. It starts empty and stays empty when the intent
	 * carries no extras; in that case no query is sent.
	 */
	private Map<String, Object> checkInfo = new HashMap<String, Object>();
	
	@Override
	protected int getContentView() {
		return R.layout.my_check_report_detail_activity;
	}
	

	@Override
	protected void bindWidgetId() {
		buttonView=(Button)findViewById(R.id.button);
		carNumView=(TextView)findViewById(R.id.carNumber);
		checkRecordCodeView=(TextView)findViewById(R.id.orderCode);
		checkDateView=(TextView)findViewById(R.id.checkDate);
		checkIconView=(MyImageView)findViewById(R.id.imageIcon);
		checkNameView=(TextView)findViewById(R.id.checkName);
		listView=(MListView)findViewById(R.id.listView);
		psView=(TextView)findViewById(R.id.psView);
		otherLayout=(LinearLayout)findViewById(R.id.otherListView);
		suggestView=(TextView)findViewById(R.id.suggestView);
		describeView=(TextView)findViewById(R.id.describeView);
		linearLayout=(LinearLayout)findViewById(R.id.layout);
	}
	
	
	@Override
	protected void bindWidgetListener() {
		setHeadTitle(getResources().getString(R.string.checkReportActivity_title));
		buttonView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// A tap that FastDoubleClickUtil reports as a repeat is ignored, so a double tap
				// does not open the process-data screen twice.
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					Intent intent = new Intent(MyCheckRecordDetailActivity.this, ProcessVmasDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("CHECKORDERID", ToolUtil.changeString(checkInfo.get("CHECKORDERID")));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
	}
	

	@SuppressWarnings("unchecked")
	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// The key must match the one MyCheckRecordQueryActivity uses when it puts the row map
			// into the bundle.
			checkInfo = (Map<String, Object>) bundle.getSerializable("CHECK_INFO");
			
			//重置检报单信息
			resetRecordData();
			//查询尾气检测数据
			queryWQJC();
			//查询其他检测数据
			queryOtherData();
			//查询检测结果数据
			querySuggestData();
		}
	}
	

	private void resetRecordData(){
		String content = ToolUtil.changeString(checkInfo.get("CHECKORDERID"));
		content.toUpperCase();
		StringBuffer strBuffer = new StringBuffer();
		// Ids longer than 12 characters keep their first 8 and last 4 characters around "***". For
		// example, the 16-character "ABCDEFGH12345678" becomes "ABCDEFGH***5678". Shorter ids are
		// shown whole.
		if(content.length() > 12){
			strBuffer.append(content.subSequence(0,8)).append("***").append(content.substring(content.length() - 4));
		}else{
			strBuffer.append(content);
		}
		
		// An out-of-range PZYS index or a date shorter than 10 chars is caught, leaving the rest
		// of the views as they are.
		try {
			carNumView.setText(ToolUtil.changeString(checkInfo.get("CPH")) + "(" + MyConstants.CAR_COLOR[ToolUtil.changeInteger(checkInfo.get("PZYS"))] + ")");		
			checkRecordCodeView.setText(strBuffer.toString().toUpperCase());
			// Takes only the first 10 characters, the date part, and swaps the dashes for dots, so
			// "yyyy-MM-dd..." is shown as "yyyy.MM.dd".
			checkDateView.setText(ToolUtil.changeString(checkInfo.get("CHECKORDEDATE")).substring(0, 10).replace("-", "."));
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * [功能]:请求尾气检测数据
	 */
	private void queryWQJC(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("CHECKORDERID", ToolUtil.changeString(checkInfo.get("CHECKORDERID")));
		WebServiceUtil.callWebService(MyCheckRecordDetailActivity.this,
				Services.MEMBER_SERVICE, "queryExhaustResult", params, false,
				new WebServiceUtil.WebServiceCallBack() {
			public void callBack(String result) {
				// Only replies whose result code StringUtil.getResult reports as "1" reach the
				// handler. Any other reply is dropped, and the exhaust section keeps its layout
				// defaults.
				if(StringUtil.getResult(result).equals("1")){
					Message msg = Message.obtain(wqjcHandler);
					msg.obj = result;
					wqjcHandler.sendMessage(msg);
				}
			}
		});
	}
	
	
	/**
	 * [功能]:处理尾气检测数据
	 */
	@SuppressWarnings("unchecked")
	private Handler wqjcHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The reply is parsed into a map. An empty map hides the whole exhaust block. A
			// non-empty map fills the block, shows it, and uses the JCFF test-method code to
			// decide whether the process-data button appears.
			String resultStr = ToolUtil.changeString(msg.obj);
			Map<String, Object> wqjc = ToolUtil.analyseJsonToMap(resultStr);
			if(!wqjc.isEmpty()){
				resetWQJCdata(wqjc,ToolUtil.changeString(wqjc.get("JCFF")));
				linearLayout.setVisibility(View.VISIBLE);
				if (ToolUtil.changeString(wqjc.get("JCFF")).contains("1")) {
					//检测方法含"1"时，显示过程数据按钮
					buttonView.setVisibility(View.VISIBLE);
				}else {
					//否则隐藏过程数据按钮
					buttonView.setVisibility(View.GONE);
				}
			}else {
				linearLayout.setVisibility(View.GONE);
			}
			
		}
	};
	
	
	
	
	/**
	 * Fills the exhaust block: the icon from PATH, a fixed title, the COMMENTS note, and one list
	 * row per entry in RESULTS. The jcff value is captured by the row listener to choose the unit
	 * label for each row.
	 */
	private void resetWQJCdata(Map<String, Object> wqjc,final String jcff){
		checkIconView.setImageUri(wqjc.get("PATH"));
		checkNameView.setText("排放检测");
		psView.setText(ToolUtil.changeString(wqjc.get("COMMENTS")));
		// RESULTS must hold a list of maps. The keys CHECKRESULT, XZXX and CHECKITEM map in order
		// onto the result, limit and pollutant views.
		MySimpleAdapter adapter =new MySimpleAdapter(this, (List<? extends Map<String, ?>>) wqjc.get("RESULTS"), R.layout.my_check_report_wqjc_detail_item, 
				new String[]{"CHECKRESULT","XZXX","CHECKITEM"}, 
				new int[]{R.id.resultId,R.id.limitNum,R.id.pollutants},
				new MySimpleAdapter.MyViewListener() {
			
			@Override
			public void callBackViewListener(Map<String, Object> data,
					View view, ViewGroup parent, int position) {
				    // The unit depends first on the method: kemeigongli_str when jcff contains
				    // "1", otherwise baifenhao_str. A row whose CHECKITEM contains "油" is then
				    // overridden with shengmeibaigongli_str, whatever the method.
				    TextView jcdwView=(TextView)view.findViewById(R.id.jiancedanwei);
				    if (jcff.contains("1")) {
				    	jcdwView.setText(MyCheckRecordDetailActivity.this.getResources().getString(R.string.kemeigongli_str));
					}else {
						jcdwView.setText(MyCheckRecordDetailActivity.this.getResources().getString(R.string.baifenhao_str));
					}
				    if (ToolUtil.changeString(data.get("CHECKITEM")).contains("油")) {
				    	jcdwView.setText(MyCheckRecordDetailActivity.this.getResources().getString(R.string.shengmeibaigongli_str));
					}
			}
		});
		adapter.setFormat(R.id.pollutants, new MySimpleAdapter.FormatCallBack() {			
			@Override
			public String Format(Map<String, Object> data, Object result) {
        		// Replaces the substrings "low" and "high" in the item name with the Chinese
        		// labels for low idle and high idle. A null item shows as empty.
        		return result!=null?ToolUtil.changeString(result).replace("low","低怠速").replace("high","高怠速"):"";
			}
		});
		adapter.setFormat(R.id.resultId, new MySimpleAdapter.FormatCallBack() {			
			@Override
			public String Format(Map<String, Object> data, Object result) {
        		// Both a real null and the literal text "null" are shown as an empty cell.
        		return result!=null?result.toString().equals("null")?"":ToolUtil.changeString(result):"";
			}
		});
		listView.setAdapter(adapter);
		
	}
	
	
	/**
	 * [功能]:请求其他检测数据
	 */
	private void queryOtherData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("CHECKORDERID", ToolUtil.changeString(checkInfo.get("CHECKORDERID")));
		params.put("ISCOMBO", ToolUtil.changeString(checkInfo.get("ISCOMBO")));
		WebServiceUtil.callWebService(MyCheckRecordDetailActivity.this,
				Services.MEMBER_SERVICE, "queryOthersResult", params, false,
				new WebServiceUtil.WebServiceCallBack() {
			public void callBack(String result) {
				if(StringUtil.getResult(result).equals("1")){
					Message msg = Message.obtain(otherHandler);
					msg.obj = result;
					otherHandler.sendMessage(msg);
				}
			}
		});
	}
	
	
	
	/**
	 * [功能]:处理其他检测数据
	 */
	private Handler otherHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The RESULTS array is read from the reply. When it is empty, nothing is redrawn and
			// any rows already in otherLayout stay.
			ArrayList<Map<String, Object>> otherData = ToolUtil.analyseJsonArray(ToolUtil.changeString(msg.obj), "RESULTS");
			if (!otherData.isEmpty()) {
				resetOtherData(otherData);
			}
		};
	};
	
	
	/**
	 * [功能]:重置其他检测数据
	 */
	private void resetOtherData(ArrayList<Map<String, Object>> otherData){
		// The old rows are cleared first so that a second reply does not add duplicate rows. After
		// that, each entry inflates and appends one row.
		otherLayout.removeAllViews();
		for (Map<String, Object> data : otherData) {
			View view=LayoutInflater.from(MyCheckRecordDetailActivity.this).inflate(R.layout.my_check_report_other_detail, null);
			MyImageView iconView=(MyImageView)view.findViewById(R.id.imageIcon);
			TextView itemNameView=(TextView)view.findViewById(R.id.checkName);
			TextView resultView=(TextView)view.findViewById(R.id.resultId);
			TextView limitNumView=(TextView)view.findViewById(R.id.limitNum);
			
			iconView.setImageUri(data.get("PATH"));
			itemNameView.setText(ToolUtil.changeString(data.get("CHECKITEM")));
			resultView.setText(ToolUtil.changeString(data.get("CHECKRESULT")));
			limitNumView.setText(ToolUtil.changeString(data.get("XZXX")));
			// ISSPLIT rows hide the single-value layout. Instead they show a sub-list built from
			// the ";"-separated "name=value" pairs in CHECKRESULT, with limits matched by name
			// from XZXX.
			if(ToolUtil.changeBoolean(data.get("ISSPLIT"))){
				view.findViewById(R.id.reportLayout1).setVisibility(View.GONE);
				view.findViewById(R.id.reportLayout2).setVisibility(View.VISIBLE);
				MListView mListView = (MListView) view.findViewById(R.id.listView);
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				String XZXX = ToolUtil.changeString(data.get("XZXX"));
				String CHECKRESULT = ToolUtil.changeString(data.get("CHECKRESULT"));
				String [] XZXXS = XZXX.split(";");
				String [] CHECKRESULTS = CHECKRESULT.split(";");
				Map<String, String> xzMap = new HashMap<String, String>();
				// An empty XZXX is skipped, since splitting it would give one empty piece. A piece
				// without "=" is dropped by the catch, and any text after a second "=" is ignored.
				// When the same name appears twice, the later limit wins.
				if(XZXX.length() > 0){
					for (int i = 0; i < XZXXS.length; i++) {
						try {
							xzMap.put(XZXXS[i].split("=")[0], XZXXS[i].split("=")[1]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// As with the limits, a result entry without "=" is skipped by the catch. A
				// sub-item with no matching limit shows "/", e.g. "A=5;B=7" with limits "A=10"
				// gives limits 10 and "/".
				for (int i = 0; i < CHECKRESULTS.length; i++) {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("CHECKITEM", CHECKRESULTS[i].split("=")[0]);
						map.put("XZXX", xzMap.containsKey(CHECKRESULTS[i].split("=")[0])?xzMap.get(CHECKRESULTS[i].split("=")[0]):"/");
						map.put("CHECKRESULT", CHECKRESULTS[i].split("=")[1]);
						list.add(map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The sub-list reuses the exhaust row layout and column mapping. Only the result
				// column is formatted; it gets the same null and "null" handling as the exhaust
				// list.
				MySimpleAdapter ad = new MySimpleAdapter(this, list, R.layout.my_check_report_wqjc_detail_item, 
						new String[]{"CHECKRESULT","XZXX","CHECKITEM"}, 
						new int[]{R.id.resultId,R.id.limitNum,R.id.pollutants});
				mListView.setAdapter(ad);
				ad.setFormat(R.id.resultId, new MySimpleAdapter.FormatCallBack() {			
					@Override
					public String Format(Map<String, Object> data, Object result) {
		        		return result!=null?result.toString().equals("null")?"":ToolUtil.changeString(result):"";
					}
				});
			}else{
				view.findViewById(R.id.reportLayout1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.reportLayout2).setVisibility(View.GONE);
			}
			otherLayout.addView(view);
		}
		
	}
	
	
	
	
	/**
	 * [功能]:请求检测结果数据
	 */
	private void querySuggestData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("CHECKORDERID", ToolUtil.changeString(checkInfo.get("CHECKORDERID")));
		WebServiceUtil.callWebService(MyCheckRecordDetailActivity.this,
				Services.MEMBER_SERVICE, "queryCheckSuggestAndDescribe", params, false,
				new WebServiceUtil.WebServiceCallBack() {
			public void callBack(String result) {
				if(StringUtil.getResult(result).equals("1")){
					Message msg = Message.obtain(suggestHandler);
					msg.obj = result;
					suggestHandler.sendMessage(msg);
				}
			}
		});
	}
	
	
	/**
	 * [功能]:处理检测结果数据
	 */
	private Handler suggestHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// The SUGGESTS list is read from the reply; an empty map leaves both text views
			// untouched.
			String resultStr=ToolUtil.changeString(msg.obj);
			Map<String, Object> suggest=ToolUtil.analyseJsonToMap(resultStr);
			if (!suggest.isEmpty()) {
				ArrayList<Map<String, Object>> sus=(ArrayList<Map<String, Object>>)suggest.get("SUGGESTS");
				StringBuffer suStr=new StringBuffer();
				if (sus!=null&&!sus.isEmpty()) {
					int i=1;
					for (Map<String, Object> suggest2 : sus) {
						// Each line is indented 8 spaces and numbered from 1. For example,
						// suggestions "a" and "b" give "        1.a\n        2.b".
						suStr.append("        ").append(i).append(".").append(suggest2.get("SUGGEST")).append("\n");
						i++;
					}
					// Removes the newline after the last entry so that the text does not end in a
					// blank line.
					suStr.deleteCharAt(suStr.length()-1);
				}else {
					// When there are no suggestions, a fixed message is shown, saying the vehicle
					// is in good condition and to keep it up.
					suStr.append("        ").append("您的车辆状况良好，请继续保持。");
				}
				if(suStr.length() > 0){
					suggestView.setVisibility(View.VISIBLE);
					suggestView.setText(suStr.toString());	
				}else{
					suggestView.setVisibility(View.INVISIBLE);
				}
				
				// Descriptions come from RESULTS and use the same indent and numbering. They have
				// no fallback text, so an empty list leaves desStr empty.
				ArrayList<Map<String, Object>> describe=(ArrayList<Map<String, Object>>)suggest.get("RESULTS");
				StringBuffer desStr=new StringBuffer();
				if (describe!=null&&!describe.isEmpty()) {
					int i=1;
					for (Map<String, Object> describe2 : describe) {
						desStr.append("        ").append(i).append(".").append(describe2.get("RESULT")).append("\n");
						i++;
					}
					desStr.deleteCharAt(desStr.length()-1);
				}
				if(desStr.length() > 0){
					describeView.setVisibility(View.VISIBLE);
					describeView.setText(desStr.toString());	
				}else{
					// INVISIBLE hides the text but keeps its space in the layout.
					describeView.setVisibility(View.INVISIBLE);
				}
			}
		};
	};

}
