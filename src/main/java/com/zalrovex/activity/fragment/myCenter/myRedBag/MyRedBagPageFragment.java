/*
 * Shows the logged-in user's red packets as a paged list, either the ones they can claim or the
 * ones already claimed, using PageFragment to query the red-bag service with the service, method,
 * parameters and data key returned here. The inherited chooseStatus picks the tab (0 claimable, 1
 * claimed) and drives the request flag, the date text and whether rows get a claim button. A claim
 * runs in order: button click, WeChat authorisation check in isBindWX, the claim call in LQRedBag,
 * then getRedHandler toasts and re-queries.
 */
package com.zalrovex.activity.fragment.myCenter.myRedBag;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.zalrovex.R;
import com.zalrovex.activity.fragment.PageFragment;
import com.zalrovex.activity.myCenter.bindWX.BindWXCodeActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.RedBagService;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.JDICDialog;

import java.util.HashMap;
import java.util.Map;

public class MyRedBagPageFragment extends PageFragment{
	/**
	 * Any message, whatever its what value, counts as a successful claim; re-running the query
	 * refreshes the list.
	 */
	private Handler getRedHandler = new Handler(){
		public void handleMessage(Message msg) {
			ToolUtil.ToastMessage("领取红包成功", ToolUtil.RIGHT);
			queryDataStart();
		};
	};
	
	@Override
	protected int getFragmentInflate() {
		return R.layout.my_red_bag_page_fragment;
	}

	@Override
	protected String getService() {
		return Services.RED_BAG_SERVICE;
	}

	@Override
	protected String getMethod() {
		return RedBagService.GET_RED_GAG_INFOS;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// chooseStatus 0 becomes "0" and asks the server for claimable packets; 1 asks for claimed
		// ones.
		params.put("ISGET", ToolUtil.changeString(chooseStatus));// 搜索标记，0，可领取/1，已领取
		return params;
	}

	@Override
	protected String getDataKey() {
		return "REDBAG";
	}

	@Override
	protected String[] getFrom() {
		// Keys pair with getTo by index, so CREATEDATE fills dateView and REDMONEY fills money.
		return new String[]{"CREATEDATE","REDMONEY",};
	}

	@Override
	protected int[] getTo() {
		return new int[]{R.id.dateView,R.id.money,};
	}

	@Override
	protected int[] getItemLayouts() {
		return new int[]{R.layout.my_red_bag_query_item01,R.layout.my_red_bag_query_item02};
	}
	
	protected String[] getEmptyAlarts(){
		return new String[]{"您没有可领取的红包，赶紧去推荐好友吧", "您没有已领取的红包，赶紧去推荐好友吧"};
	}
	
	protected void setFormat(){
		getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {
			
			@Override
			public void callBackViewListener(Map<String,Object> data,View view, ViewGroup parent, int position) {
				// Only the claimable tab wires lingquButton, and the listener captures this row's
				// position.
				if(chooseStatus == 0){
					view.findViewById(R.id.lingquButton).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Skipping fast repeat taps keeps one tap from starting two
							// authorisation checks.
							if(!FastDoubleClickUtil.isFastDoubleClick()){
								isBindWX(position);
							}
						}
					});
				}
			}
		});
		getAdapter().setFormat(R.id.dateView,new MySimpleAdapter.FormatCallBack() {
			
			@Override
			public String Format(Map<String,Object> data,Object result) {
				// A null value gives an empty string; otherwise tab 0 prefixes the issue-date
				// label to the value and tab 1 prefixes the claim-time label to the row's
				// CREATEDATE.
				return result != null ? (chooseStatus == 0 ? getResources().getString(R.string.fafang_date_str)+result : getResources().getString(R.string.lingquTime_str)+data.get("CREATEDATE")) : "";
			}
		});
	} 
	
	private void isBindWX(final int position){
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
		WebServiceUtil.callWebService(getActivity(), Services.MEMBER_SERVICE, "isAuthorizateForUser", params, new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				// A result code other than "1" ends the flow silently; with "1", a true ISAUTH
				// claims and anything else offers binding.
				if(StringUtil.getResult(result).equals("1")){
					if(ToolUtil.changeBoolean(ToolUtil.analyseJsonToMap(result).get("ISAUTH"))){
						LQRedBag(position);
					}else{
						toShowBindAlart();
					}
				}
			}
		});
	}
	
	private void LQRedBag(int position){
		Map<String, String> params = new HashMap<String, String>();
		// Position is read against getData when the auth check answers, so the REDBAGID comes from
		// whatever row then sits there.
		params.put("REDBAGID", ToolUtil.changeString(getData().get(position).get("REDBAGID")));
		WebServiceUtil.callWebService(getActivity(), Services.RED_BAG_SERVICE, RedBagService.GET_RED_BAG, params, new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void callBack(String result) {
				// Only content "s" is treated as success; any other reply gives the user no
				// feedback.
				if(StringUtil.getContent(result).equals("s"))
					getRedHandler.sendEmptyMessage(0);
			}
		});
	}
	
	private void toShowBindAlart(){
		final JDICDialog dialog = new JDICDialog(getActivity());
		dialog.show();
		dialog.setTitle("是否前往绑定？");
		dialog.setMessage("您还没有绑定微信号！");
		dialog.setHeadImage(R.drawable.checkbox_orange_choose_icon);
		dialog.setPositiveButton("是",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BindWXCodeActivity.class));
				dialog.dismiss();
			}
		});
		// "No" takes no listener here, so clicking it runs only whatever JDICDialog does by
		// default.
		dialog.setNegativeButton("否");
	}

}
