/*
 * Shows a list of WeChat red packets in two tabs on top of QueryListDataActivity, which supplies
 * the list, the adapter and the query cycle. The first tab (status 0) holds packets not yet
 * claimed, and the second (status 1) holds issued ones. Picking a tab through chooseItem stores
 * its index in chooseStatus, clears the list and queries again. getParams_2, getItemView and
 * getEmptyView all read chooseStatus, so the request, the row layout and the empty text follow the
 * tab. Rows on the first tab carry a claim button that calls the red bag service and, on success,
 * reloads the list.
 */
package com.zalrovex.activity.myCenter.wxMoney;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.Method_RedBag;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.myView.MyChooseItemView;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信红包，包括待领取和已发放,可领取
 */
public class WXMoneyQueryActivity extends QueryListDataActivity {

	/**
	 * Holds one tab view per status. The array length sets how many IDs bindWidgetId looks up and
	 * which indexes chooseItem can select.
	 */
	private MyChooseItemView[] chooseItemViews=new MyChooseItemView[2];

	private int flag=0,chooseStatus;

	@Override
	protected void bindWidgetId() {
		super.bindWidgetId();
		for(int i=0;i<chooseItemViews.length;i++){
			// IDs are resolved by name, chooseItem0 and chooseItem1, in the com.zalrovex package.
			// The layout must define each one, or the entry stays null and bindWidgetListener
			// fails when it sets the listener.
			chooseItemViews[i]=(MyChooseItemView)findViewById(getResources().getIdentifier("chooseItem"+i, "id", "com.zalrovex"));
		}
	}

	@Override
	protected void bindWidgetListener() {
		super.bindWidgetListener();
		for(int i=0;i<chooseItemViews.length;i++){
			final int position = i;
			chooseItemViews[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chooseItem(position);
				}
			});
		}
	}
	
	@Override
	protected void setFormat() {
		getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {
			
			@Override
			public void callBackViewListener(final Map<String, Object> data, View view, ViewGroup parent,final int position) {
				// Only the unclaimed tab wires the claim button. position is the row index, which
				// LQRedBag later uses to read getData().
				if(chooseStatus==0){	//未领取
					view.findViewById(R.id.lingquButton).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!FastDoubleClickUtil.isFastDoubleClick())
								LQRedBag(position);
						}
					});
				}
			}
		});
	}

	/************************* 选择状态处理 ****************************/

	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getInt("CHOOSE");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen always resets to the first tab and
		// reloads it.
		chooseItem(0);
	}

	private void chooseItem(int position) {
		chooseStatus=position;
		for(int i=0;i<chooseItemViews.length;i++){
			if(i==position){
				chooseItemViews[i].setChoose(true);
			}else{
				chooseItemViews[i].setChoose(false);
			}
		}
		// Clearing before the query keeps rows from the previous tab out of the new result.
		clearData();
		queryData();
	}

	/************************ 获取微信红包 *****************************/
	private void LQRedBag(int position){
		Map<String,String> params=new HashMap<String, String>();
		// The row's REDBAGID is the only parameter the claim call sends.
		params.put("REDBAGID", ToolUtil.changeString((getData().get(position)).get("REDBAGID")));
		WebServiceUtil.callWebService(WXMoneyQueryActivity.this, Services.RED_BAG_SERVICE, Method_RedBag.GET_RED_BAG, params, 
				new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void callBack(String result) {
				// Only a content value of "s" counts as success. Any other reply is ignored, with
				// no message shown.
				if(StringUtil.getContent(result).equals("s")){
					// Handing off to the Handler runs the toast and the reload on the thread that
					// created it, not on the callback's thread.
					getRedHandler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	private Handler getRedHandler=new Handler(){
		public void handleMessage(Message msg){
			ToolUtil.ToastMessage("领取红包成功", ToolUtil.RIGHT);
			queryData();
		}
		
	};
	
	@Override
	protected int getContentView() {
		return R.layout.wx_money_query_activity;
	}

	@Override
	protected String getHeadTitle() {
		return getResources().getString(R.string.wxMoney_str);
	}

	@Override
	protected String getService() {
		return Services.RED_BAG_SERVICE;
	}

	@Override
	protected String getMethod() {
		return Method_RedBag.GET_RED_GAG_INFOS;
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String,String> params=new HashMap<String, String>();
		// Sends 0 or 1, the same value as the tab index.
		params.put("ISGET", ToolUtil.changeString(chooseStatus));
		return params;
	}

	@Override
	protected int getItemView() {
		return chooseStatus==0?R.layout.wx_money_query_item01:R.layout.wx_money_query_item02;
	}

	@Override
	protected String getDataKey() {
		return "REDBAG";
	}

	@Override
	protected String[] getFrom() {
		return new String[]{"REDMONEY"};
	}

	@Override
	protected int[] getTo() {
		return new int[]{R.id.money};
	}

	@Override
	protected String getEmptyView() {
		return chooseStatus==0?"没有可领取的微信红包":"没有已发放的微信红包";
	}
}
