/*
 * Lists the member's service cards for one status held in chooseStatus, supplying PageFragment
 * with the query, row layouts, empty-list messages and field-to-view mappings. A load begins in
 * queryData, which first asks for the per-kind counts, passes that response to the listener, and
 * only then starts the parent's list query through queryDatas. setFormat registers cell formatters
 * and a per-row callback that shows or hides parts of each card from its data and, for statuses 0
 * and 2, wires the share and recall buttons. After a load, nextData reports the row count for the
 * current status to the listener.
 */
package com.zalrovex.activity.fragment.myCenter.myService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.fragment.PageFragment;
import com.zalrovex.activity.myCenter.myService.MyServiceShareActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceQueryActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyServicePageFragment extends PageFragment {
	/**
	 * Set through setFragmentPageWarnNumListener; while it is null, the count callback in
	 * requestCardNum skips queryDatas, so the list query is never started from there.
	 */
	private FragmentPageWarnNumListener pageWarnListener;
	/**
	 * Number of rows in getData() at the last nextData call.
	 */
	protected int count=0;
	public MyServiceQueryActivity getMyActivity() {
		return (MyServiceQueryActivity) getActivity();
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "queryServiceByStatus";
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The status tab index is sent as the STATUS parameter, so each tab fetches only its own
		// cards.
		params.put("STATUS", ToolUtil.changeString(chooseStatus));
		return params;
	}

	@Override
	protected int[] getItemLayouts() {
		// Four layouts and four empty messages, the same count as the cases 0 to 3 in the view
		// callback's switch.
		return new int[] { R.layout.my_service_query_item01, R.layout.my_service_query_item02, R.layout.my_service_query_item03, R.layout.my_service_query_item04 };
	}

	@Override
	protected String[] getEmptyAlarts() {
		return new String[] { getResources().getString(R.string.haveNoCanUseService_str), getResources().getString(R.string.haveNoPassDateService_str), 
				getResources().getString(R.string.haveNoShareingService_str), getResources().getString(R.string.haveNoSharedService_str)};
	}

	@Override
	protected String getDataKey() {
		return "SERVICE";
	}

	@Override
	protected String[] getFrom() {
		// Paired by position with getTo, so both arrays must keep the same length (ten) and order:
		// ID fills serviceCode, COMBOTYPE fills serviceName, and so on up to CHECKITEMS into
		// comboDetail.
		return new String[] {"ID","COMBOTYPE", "CPH", "YEARCARDNUM", "YEARCARDALLNUM", "YS", "TRANSFERPHONE", "TRANSFERTIME", "YEARWAY", "CHECKITEMS" };
	}

	@Override
	protected int[] getTo() {
		return new int[] { R.id.serviceCode, R.id.serviceName, R.id.cardUseLimit, R.id.canUseNum, 
				R.id.allUseNum, R.id.cardLimitDate, R.id.sharePerple, R.id.shareDate, R.id.yearWay, R.id.comboDetail };
	}

	@Override
	protected void setFormat() {
		// Codes longer than 12 characters keep the first 8 and last 4 with "****" between, all
		// upper-cased; for example "abcd1234efgh5678" becomes "ABCD1234****5678". Shorter codes
		// are only upper-cased, and a null value gives an empty string.
		getAdapter().setFormat(R.id.serviceCode, new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(final Map<String, Object> data, final Object result) {
				String s = "";
				if (result != null) {
					String content = ToolUtil.changeString(result);
					content.toUpperCase();
					StringBuffer strBuffer = new StringBuffer();
					if(content.length()>12){
						strBuffer.append(content.subSequence(0,8)).append("****").append(content.substring(content.length()-4));
					}else strBuffer.append(content);
					s = strBuffer.toString().toUpperCase();
				}
				return s;
			}
		});
		getAdapter().setFormat(R.id.serviceName, new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(final Map<String, Object> data, final Object result) {
				// Ignores the COMBOTYPE value and always shows the same fixed label.
				return "车辆体检卡";
			}
		});
		getAdapter().setFormat(R.id.yearWay, new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(final Map<String, Object> data, final Object result) {
				// Checks run in order: no row gives empty; a transferred card on status 0 or 1
				// reads as shared; otherwise a true YEARWAY reads as a gift and false as a
				// purchase.
				return data == null ? "" : ToolUtil.changeBoolean(data.get("ISTRANSFER")) && chooseStatus<2 ? "分享" : ToolUtil.changeBoolean(result) ? "赠品" : "购买";
			}
		});
		getAdapter().setFormat(R.id.allUseNum, new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(final Map<String, Object> data, final Object result) {
				// Totals of 1 or less, or a missing value, show nothing; a total of 5 shows "（共 5
				// 次）".
				return data == null ? "" : result == null || ToolUtil.changeInteger(result) <= 1 ? "" : "（共 " + result + " 次）";
			}
		});

		getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {
			public void callBackViewListener(final Map<String, Object> data, final View view, 
					final ViewGroup parent, final int position) {
				TextView cardUseLimitView = (TextView) view.findViewById(R.id.cardUseLimit);
				TextView cardLimitDateView = (TextView) view.findViewById(R.id.cardLimitDate);
				TextView comeWayView = (TextView) view.findViewById(R.id.yearWay);
				TextView shareDateView = (TextView) view.findViewById(R.id.shareDate);
				LinearLayout cardLimitLayout = (LinearLayout) view.findViewById(R.id.canUseNumLayout);
				LinearLayout cardBgLayout = (LinearLayout) view.findViewById(R.id.yeadCardBgLayout);

				// CPH is treated as missing when null or blank; when present, PZYS is turned into
				// an integer and used as an index into MyConstants.CAR_COLOR.
				if (ToolUtil.changeString(data.get("CPH")) == null || ToolUtil.changeString(data.get("CPH")).trim().length() == 0) {
					cardUseLimitView.setVisibility(View.GONE);
				} else {
					cardUseLimitView.setVisibility(View.VISIBLE);
					if (ToolUtil.changeString(data.get("CPH")) != null && ToolUtil.changeString(data.get("CPH")).trim().length() != 0) {
						cardUseLimitView.setText(new StringBuilder(getResources().getString(R.string.cardUseLimit_str))
								.append(ToolUtil.changeString(data.get("CPH"))).append("(")
								.append(MyConstants.CAR_COLOR[ToolUtil.changeInteger(data.get("PZYS"))]).append(")").toString());
						
					}
				}
				// The date range is YS and YE joined by a dash, shown only when YS is present.
				if (ToolUtil.changeString(data.get("YS")) == null || ToolUtil.changeString(data.get("YS")).trim().length() == 0) {
					cardLimitDateView.setVisibility(View.GONE);
				} else {
					cardLimitDateView.setVisibility(View.VISIBLE);
					cardLimitDateView.setText(new StringBuilder(getResources().getString(R.string.cardUseDate_str))
							.append(ToolUtil.changeString(data.get("YS")))
							.append("-").append(ToolUtil.changeString(data.get("YE")))
							.toString());
				}
				if (ToolUtil.changeBoolean(data.get("YEARWAY"))) {
					cardBgLayout.setBackgroundResource(R.drawable.year_card_orange_bg_icon);
					comeWayView.setTextColor(getResources().getColor(R.color.orange4));
				} else {
					cardBgLayout.setBackgroundResource(R.drawable.year_card_purple_bg_icon);
					comeWayView.setTextColor(getResources().getColor(R.color.purple4));
				}
				if(ToolUtil.changeBoolean(data.get("ISTRANSFER")) && chooseStatus<2){
					cardBgLayout.setBackgroundResource(R.drawable.year_card_green_bg_icon);
					comeWayView.setTextColor(getResources().getColor(R.color.green4));
				}

				TextView sharePerpleView = (TextView) view.findViewById(R.id.sharePerple);
				TextView sharedPersonView = (TextView) view.findViewById(R.id.sharedPerson);
				if (ToolUtil.changeString(data.get("TRANSFERPHONE")) == null|| ToolUtil.changeString(data.get("TRANSFERPHONE")).trim().length() == 0) {
					sharePerpleView.setVisibility(View.GONE);
				} else {
					sharePerpleView.setVisibility(View.VISIBLE);
					sharePerpleView.setText(new StringBuilder(getResources().getString(R.string.sharePerple_str)).append(ToolUtil.changeString(data.get("TRANSFERPHONE"))).toString());
				}
				// Shown whenever TRANSFEREDPHONE is present; statuses 0 and 1 hide it again below,
				// and status 3 rewrites its text.
				if(ToolUtil.changeString(data.get("TRANSFEREDPHONE")) != null && ToolUtil.changeString(data.get("TRANSFEREDPHONE")).trim().length() != 0){
					sharedPersonView.setVisibility(View.VISIBLE);
					sharedPersonView.setText(new StringBuilder(getResources().getString(R.string.sharedPerson_str)).append(ToolUtil.changeString(data.get("TRANSFEREDPHONE"))).toString());
				}else sharedPersonView.setVisibility(View.GONE);
				
				if (ToolUtil.changeString(data.get("TRANSFERTIME")) == null	|| ToolUtil.changeString(data.get("TRANSFERTIME")).trim().length() == 0) {
					shareDateView.setVisibility(View.GONE);
				} else {
					shareDateView.setVisibility(View.VISIBLE);
					shareDateView.setText(new StringBuilder(getResources().getString(R.string.shareDate_str)).append(ToolUtil.changeString(data.get("TRANSFERTIME"))).toString());
				}
				
				// The remaining-count block is hidden when YEARCARDNUM is blank.
				if (ToolUtil.changeString(data.get("YEARCARDNUM")) == null || ToolUtil.changeString(data.get("YEARCARDNUM")).trim().length() == 0) {
					cardLimitLayout.setVisibility(View.GONE);
				} else cardLimitLayout.setVisibility(View.VISIBLE);
				
				// Runs after the generic visibility rules so that the status-specific settings
				// win; a status outside 0 to 3 keeps the generic result.
				switch (chooseStatus) {
				case 0:// 可用服务
					sharedPersonView.setVisibility(View.GONE);
					ImageView shareButton = (ImageView) view.findViewById(R.id.shareButton);
					LinearLayout shareLayout=(LinearLayout) view.findViewById(R.id.shareLayout);
					// Combined services can be shared unless already transferred or flagged ISA;
					// single cards can be shared only when unused, meaning remaining equals total
					// (3 of 3) and not transferred.
					if(ToolUtil.changeInteger(data.get("COMBOTYPE"))>0){//是组合服务
						if(ToolUtil.changeBoolean(data.get("ISTRANSFER")) || ToolUtil.changeBoolean(data.get("ISA"))){
							shareButton.setVisibility(View.GONE);
							shareLayout.setVisibility(View.GONE);
						}else{
							shareLayout.setVisibility(View.VISIBLE);
							shareButton.setVisibility(View.VISIBLE);
						}
					}else{
						if (ToolUtil.changeInteger(data.get("YEARCARDNUM")) == ToolUtil.changeInteger(data.get("YEARCARDALLNUM"))
								&& !ToolUtil.changeBoolean(data.get("ISTRANSFER"))) {// 未使用
							shareLayout.setVisibility(View.VISIBLE);
							shareButton.setVisibility(View.VISIBLE);
						}else {
							shareButton.setVisibility(View.GONE);
							shareLayout.setVisibility(View.GONE);
						}
					}
					// Attached even when the button is hidden; the row map is passed to
					// MyServiceShareActivity with request code 1.
					shareButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View arg0) {
							if(isTouchEvent()){
								Intent intent = new Intent(getActivity(),MyServiceShareActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("SERVICE", (Serializable)data);
								intent.putExtras(bundle);
								startActivityForResult(intent, 1);
							}
						}
					});

					break;
				case 1:
					sharedPersonView.setVisibility(View.GONE);
					// Status 1 always uses the grey card, replacing any colour chosen above.
					cardBgLayout.setBackgroundResource(R.drawable.year_card_gray_bg_icon);
					ImageView imageIcon = (ImageView) view.findViewById(R.id.imageIcon);
					// Zero remaining uses marks the card as used up; any other count marks it as
					// expired.
					if(ToolUtil.changeInteger(data.get("YEARCARDNUM")) ==0){//已使用
						imageIcon.setImageResource(R.drawable.yishiyong_zhang_icon);
					}else{
						imageIcon.setImageResource(R.drawable.year_card_guoqi_zhang_icon);
					}
					break;
				case 2:
					sharePerpleView.setVisibility(View.GONE);
					ImageView backShareBtn = (ImageView) view.findViewById(R.id.backShareBtn);
					backShareBtn.setVisibility(View.VISIBLE);
					// Tapping recall sends the row's ID and COMBOTYPE through cancelShareRequest.
					backShareBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View arg0) {
							if(isTouchEvent())cancelShareRequest(data);
						}
					});
					break;
				case 3:
					sharePerpleView.setVisibility(View.GONE);
					// Replaces the text set earlier with the "already shared" wording plus the
					// receiver's phone.
					sharedPersonView.setText(new StringBuilder(getResources().getString(R.string.sharedPersonAreadly_str)).append(ToolUtil.changeString(data.get("TRANSFEREDPHONE"))).toString());
					break;
				}
			}
		});
	}

	@Override
	protected void queryData() {
		// The list query is not started here directly; it is chained inside the count callback so
		// the counts arrive first.
		requestCardNum();
	}
	protected void nextData(){
		// Called once rows have loaded, so the listener gets this tab's current row count.
		count=getData().size();
		if(pageWarnListener!=null){
			pageWarnListener.setPageWarn(chooseStatus, count);
		}
			
	}
	
	public void requestCardNum(){
		Map<String, String> params = new HashMap<String, String>();
		WebServiceUtil.callWebService(getActivity(), Services.MEMBER_SERVICE,
				"queryKindOfServiceCount", params, new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(final String result) {
						// Only a result code of "1" continues; any other response leaves the list
						// unloaded without a message.
						if (StringUtil.getResult(result).equals("1")) {
							if(pageWarnListener!=null){
								pageWarnListener.setAllPageWarn(result);
								queryDatas();
							}
						}
					}
				});
	}
	/**
	 * Calls the parent's queryData directly; calling this class's queryData instead would run
	 * requestCardNum again and repeat the count request.
	 */
	protected void queryDatas() {
		super.queryData();
	}
	

	private void cancelShareRequest(final Map<String, Object> data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ID", ToolUtil.changeString(data.get("ID")));
		params.put("COMBOTYPE", ToolUtil.changeString(data.get("COMBOTYPE")));
		WebServiceUtil.callWebService(getActivity(), Services.MEMBER_SERVICE,
				"recallService", params, new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(final String result) {
						if (StringUtil.getResult(result).equals("1")) {
							// A "1" result reloads the list only when its content is "s"; any
							// other result code shows the error toast.
							if(StringUtil.getContent(result).equals("s"))queryDataStart();
						} else ToolUtil.ToastMessage("操作异常\n请检查信息后在确认购买", ToolUtil.WRONG);
					}
				});
	}
	
	public void setFragmentPageWarnNumListener(FragmentPageWarnNumListener listener){
		this.pageWarnListener=listener;
	}
	/**
	 * setPageWarn receives one status and its row count; setAllPageWarn receives the raw count
	 * response for all kinds.
	 */
	public interface FragmentPageWarnNumListener{
		public void setPageWarn(int chooseStatus, Object num);
		public void setAllPageWarn(String result);
	}
}
