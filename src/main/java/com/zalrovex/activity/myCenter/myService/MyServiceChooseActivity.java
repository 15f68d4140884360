/*
 * Lets the user pick one inspection order or year card returned by queryUsedCheckOrderOrYearCard
 * and hands it back to the caller. receiveData reads a preselected SERVICECODE and then starts the
 * query. Each drawn row compares its ID with that code to show the check mark and to record
 * choosePosition. Tapping a row moves the choice and blanks serviceCode, so later draws go by
 * position. The header's finish button returns the chosen row's map under SERVICE and closes the
 * screen.
 */
package com.zalrovex.activity.myCenter.myService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的服务项目选择
 */
public class MyServiceChooseActivity extends QueryListDataActivity {
	
	
	private Button rightButton;
	/**
	 * Index into getData() of the chosen row. It starts at 0, so the first row is marked when
	 * nothing else is, and it is overwritten when rows are drawn or tapped.
	 */
	private int choosePosition = 0;
	/**
	 * ID passed in as SERVICECODE. It is null when the caller sent none and becomes an empty
	 * string once the user taps a row.
	 */
	private String serviceCode;

	@Override
	protected void bindWidgetId() {
		super.bindWidgetId();
		
		rightButton = (Button) findViewById(R.id.headRightBtn);
		
		
	}
	
	@Override
	protected void bindWidgetListener() {
		super.bindWidgetListener();
		
		// The shared header's right button is reused here as the finish action.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getResources().getString(R.string.finish_str));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The double-click guard keeps a second tap from calling setResult and finish
				// twice. With no services there is nothing to choose.
				if (!FastDoubleClickUtil.isFastDoubleClick() && !getData().isEmpty()) {
					// An untapped previous choice is found by its ID, even where its row was never drawn.
					for (int i = 0; serviceCode != null && i < getData().size(); i++) {
						if (ToolUtil.changeString(getData().get(i).get("ID")).equals(serviceCode)) {
							choosePosition = i;
						}
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("SERVICE",  (Serializable) getData().get(choosePosition));
					intent.putExtras(bundle);
					// Result code 0 has the same value as Activity.RESULT_CANCELED, so the caller
					// must check for 0 and read the SERVICE extra.
					setResult(0, intent);
					finish();
				}
			}
		});
	}
	
	@Override
	protected void receiveData() {
		// The code is read before queryData, so it is already set when the first rows are drawn.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			serviceCode = bundle.getString("SERVICECODE");
		}
		queryData();
	}
	
	@Override
	protected void setFormat() {
		
		getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {		
			@Override
			public void callBackViewListener(Map<String, Object> data,View view, ViewGroup parent, final int position) {
				TextView cardUseLimitView = (TextView) view.findViewById(R.id.cardUseLimit);	
				TextView cardLimitDateView = (TextView) view.findViewById(R.id.cardLimitDate);		
				TextView comeWayView= (TextView) view.findViewById(R.id.yearWay);		
				TextView sharePerpleView = (TextView) view.findViewById(R.id.sharePerple);		
				TextView shareDateView = (TextView) view.findViewById(R.id.shareDate);	
				LinearLayout cardLimitLayout = (LinearLayout) view.findViewById(R.id.canUseNumLayout);	
				LinearLayout cardBgLayout = (LinearLayout) view.findViewById(R.id.yeadCardBgLayout);	
				
				//卡使用限制
				if(ToolUtil.changeString(data.get("CPH")) != null && ToolUtil.changeString(data.get("CPH")).trim().length() != 0) {	
					cardUseLimitView.setVisibility(View.VISIBLE);
					//限定使用的车牌号码
					if(ToolUtil.changeString(data.get("CPH")) != null && ToolUtil.changeString(data.get("CPH")).trim().length() != 0) {
						try {
							cardUseLimitView.setText(getResources().getString(R.string.cardUseLimit_str) + ToolUtil.changeString(data.get("CPH"))
							   +"("+MyConstants.CAR_COLOR[ToolUtil.changeInteger(data.get("PZYS"))] +")");	
						} catch (ArrayIndexOutOfBoundsException e) {
							MyLog.myShow("车牌颜色数组越界，不存在   PZYS=" + data.get("PZYS")+" 的车牌颜色");
						}
					}
				}else {
					cardUseLimitView.setVisibility(View.GONE);
				}
				//卡限期
				if(ToolUtil.changeString(data.get("YS")) != null && ToolUtil.changeString(data.get("YS")).trim().length() != 0) {
					cardLimitDateView.setVisibility(View.VISIBLE);
					// Validity is printed as YS, a hyphen, then YE. Only YS decides whether the
					// line is shown.
					cardLimitDateView.setText(getResources().getString(R.string.cardUseDate_str) + ToolUtil.changeString(data.get("YS"))
							+"-" + ToolUtil.changeString(data.get("YE")));
				}else {
					cardLimitDateView.setVisibility(View.GONE);
				}			
				//办卡方式
				if(ToolUtil.changeBoolean(data.get("YEARWAY"))) {
					cardBgLayout.setBackgroundResource(R.drawable.year_card_orange_bg_icon);
					comeWayView.setTextColor(getResources().getColor(R.color.orange4));
				}else{
					
					cardBgLayout.setBackgroundResource(R.drawable.year_card_purple_bg_icon);
					comeWayView.setTextColor(getResources().getColor(R.color.purple4));
				}
				//分享卡
				if(ToolUtil.changeBoolean(data.get("ISTRANSFER"))) {	
					cardBgLayout.setBackgroundResource(R.drawable.year_card_green_bg_icon);
					comeWayView.setTextColor(getResources().getColor(R.color.green4));
				}
				//分享给
				if(ToolUtil.changeString(data.get("TRANSFERPHONE")) != null && ToolUtil.changeString(data.get("TRANSFERPHONE")).trim().length() != 0) {
					sharePerpleView.setVisibility(View.VISIBLE);
					sharePerpleView.setText(getResources().getString(R.string.sharePerple_str) + ToolUtil.changeString(data.get("TRANSFERPHONE")));
				}else {
					sharePerpleView.setVisibility(View.GONE);
				}
			
				//分享时间
				if(ToolUtil.changeString(data.get("TRANSFERTIME")) != null && ToolUtil.changeString(data.get("TRANSFERTIME")).trim().length() != 0) {
					shareDateView.setVisibility(View.VISIBLE);
					shareDateView.setText(getResources().getString(R.string.shareDate_str) + ToolUtil.changeString(data.get("TRANSFERTIME")));
				}else {
					shareDateView.setVisibility(View.GONE);
				}		
				//卡使用次数
				if(ToolUtil.changeString(data.get("YEARCARDALLNUM")) != null && ToolUtil.changeString(data.get("YEARCARDALLNUM")).trim().length() != 0) {
					cardLimitLayout.setVisibility(View.VISIBLE);			
				}else {
					cardLimitLayout.setVisibility(View.GONE);
				}
				
				
				ImageView chooseStatusView = (ImageView) view.findViewById(R.id.checkStatus);
				
				// With a non-blank code, the row whose ID matches gets the red mark and its
				// position is stored, so the finish button returns that row. Without a code, the
				// stored position decides which row is marked.
				if (serviceCode != null && serviceCode.trim().length() != 0) {
					if (ToolUtil.changeString(data.get("ID")).equals(serviceCode)) {
						chooseStatusView.setImageResource(R.drawable.checkbox_red_circle_icon);
						choosePosition = position;
					}else {
						chooseStatusView.setImageResource(R.drawable.check_no_choose_white_circle_icon);
					}
				}else {
					
					if (position == choosePosition) {
						chooseStatusView.setImageResource(R.drawable.checkbox_red_circle_icon);
					}else {
						chooseStatusView.setImageResource(R.drawable.check_no_choose_white_circle_icon);
					}
				}	
			}
		});
		//服务代码
		getAdapter().setFormat(R.id.serviceCode,new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(Map<String, Object> data, Object result) {	
				if(result != null) {
					// Codes longer than 12 characters keep the first 8 and the last 4 with ****
					// between them, and the result is upper-cased. For example, the 16-character
					// abcdefgh12345678 becomes ABCDEFGH****5678. Codes of 12 characters or fewer
					// are shown whole.
					String content = ToolUtil.changeString(result);
					content.toUpperCase();
					StringBuffer strBuffer = new StringBuffer();
					if (content.length() > 12) {
						strBuffer.append(content.subSequence(0, 8)).append("****").append(content.substring(content.length() - 4));
					}else {
						strBuffer.append(content);
					}	
					return strBuffer.toString().toUpperCase();
				}else {
					return "";
				}
				
			}
		});
		//服务名称
		getAdapter().setFormat(R.id.serviceName,new MySimpleAdapter.FormatCallBack() {
			
			@Override
			public String Format(Map<String, Object> data, Object result) {
				
				// Every row gets the same label. COMBOTYPE, which is mapped to this view, is not
				// read.
				return "车辆体检卡";
			}
		});
		//办卡方式
		getAdapter().setFormat(R.id.yearWay,new MySimpleAdapter.FormatCallBack() {
			
			@Override
			public String Format(Map<String, Object> data, Object result) {
				if (data == null) {
					return "";
				}else {
					// A shared card reads as 分享 before YEARWAY is looked at. Otherwise YEARWAY
					// true gives 赠品 and false gives 购买.
					if(ToolUtil.changeBoolean(data.get("ISTRANSFER"))) {
						return "分享";
					}else {
						if (ToolUtil.changeBoolean(result)) {
							return "赠品";
						}else {
							return "购买";
						}
					}
				}
				
			}
		});
		
		//卡使用总次数
		getAdapter().setFormat(R.id.allUseNum ,new MySimpleAdapter.FormatCallBack() {	
			@Override
			public String Format(Map<String, Object> data, Object result) {
				if (data == null) {
					return "";
				}else {
					// Only a total above 1 is shown; for example, 5 gives （共 5 次）. A total of 1 or
					// a missing value gives nothing.
					if(result != null && ToolUtil.changeInteger(result) > 1) {
						return "（共 "+ result +" 次）";
					}else {
						return "";
					}
				}		
			}
		});
		//剩余使用次数
		getAdapter().setFormat(R.id.canUseNum ,new MySimpleAdapter.FormatCallBack() {	
			@Override
			public String Format(Map<String, Object> data, Object result) {
				if (data == null) {
					return "";
				}else {
					// This view receives YEARCARDNUM, the remaining count. When that value is
					// absent, 1 is shown.
					if(result != null) {
						return result.toString();
					}else {
						return  "1";
					}
				}		
			}
		});
		
	}
	
	@Override
	protected void onItemClickListener(View view, Map<String, Object> value,
			int position) {
		// Blanking serviceCode makes the row binding fall back to comparing positions.
		// notifyDataSetChanged then redraws every visible row, so the old mark is cleared.
		choosePosition = position;
		serviceCode = "";
		getAdapter().notifyDataSetChanged();
	}

	@Override
	protected int getItemView() {
		return R.layout.my_service_choose_item;
	}

	@Override
	protected String getDataKey() {
		return "SERVICE";
	}

	@Override
	protected String[] getFrom() {
		// These keys are paired by position with getTo: YEARCARDNUM fills canUseNum,
		// YEARCARDALLNUM fills allUseNum and YEARWAY fills yearWay.
		return new String[]{"ID","COMBOTYPE","CPH","YEARCARDNUM","YEARCARDALLNUM","YS","TRANSFERPHONE","TRANSFERTIME","YEARWAY","CHECKITEMS"};
	}

	@Override
	protected int[] getTo() {
		return new int[]{R.id.serviceCode,R.id.serviceName,R.id.cardUseLimit,R.id.canUseNum,R.id.allUseNum,R.id.cardLimitDate,
				R.id.sharePerple,R.id.shareDate,R.id.yearWay,R.id.comboDetail};
	}

	@Override
	protected int getContentView() {
		return R.layout.my_service_choose_activity;
	}

	@Override
	protected String getHeadTitle() {
		return getResources().getString(R.string.myServiceChoose_title);
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "queryUsedCheckOrderOrYearCard";
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String,String> params=new HashMap<>();
		return params;
	}

}
