/*
 * Member management screen: it shows the same width-scaled banner as the introduction screen and
 * wires three taps to the rules, recommendation statistics and red-bag query screens. It then
 * starts queryData, for which getService, getMethod and getParams_2 supply MEMBER_SERVICE,
 * getRegisterOutline and an empty parameter map. successData turns the response string into the
 * referral count and prize money labels.
 */
package com.zalrovex.activity.myCenter.myInfo.cicInfo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.activity.homePage.recommend.MyRecommendCountActivity;
import com.zalrovex.activity.myCenter.myRedBag.MyRedBagQueryActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.HashMap;
import java.util.Map;

/**
 *功能：CIC会员管理主页
 */
public class CicManageActivity extends QueryDataActivity{
	//控件
	private MyImageView imageView;
	private TextView button1, button2;//进入推荐统计，进入红包查询
	private ImageView moreView;//活动详情
	private TextView recommendNumView;//推荐人数
	private TextView prizeMoneyView;//获取红包
	
	@Override
	protected int getContentView() {
		return R.layout.cic_manage_activity;
	}

	@Override
	protected void bindWidgetId() {
		super.bindWidgetId();
		imageView = (MyImageView) findViewById(R.id.imageIcon);
		button1 = (TextView) findViewById(R.id.button01);
		button2 = (TextView) findViewById(R.id.button02);
		moreView = (ImageView) findViewById(R.id.moreView);
		recommendNumView = (TextView) findViewById(R.id.recommendNum);
		prizeMoneyView = (TextView) findViewById(R.id.prizeMoney);
	}

	@Override
	protected void bindWidgetListener() {
		super.bindWidgetListener();
		
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// Same 15/32 ratio as the introduction banner, e.g. a 720 px wide screen gives 10800/32 =
		// 337 px.
		lp.height=DeviceUtil.getWidth(this)*15/32;
		imageView.setLayoutParams(lp);
		imageView.setImageUri(SettingInfo.getInstance().getString("adverUrl", ""));
		
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each of the three handlers starts its screen only when isFastDoubleClick returns
				// false, so a tap it flags as a fast repeat is ignored.
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					Intent intent = new Intent(CicManageActivity.this, CicInfoRuleActivity.class);
					startActivity(intent);
				}
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					Intent intent = new Intent(CicManageActivity.this, MyRecommendCountActivity.class);
					startActivity(intent);
				}
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					Intent intent = new Intent(CicManageActivity.this, MyRedBagQueryActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// Runs last, after the banner and listeners are set up, and relies on the labels that
		// successData writes having been bound in bindWidgetId.
		queryData();
	}
	
	@Override
	protected String getHeadTitle() {
		return "会员";
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "getRegisterOutline";
	}

	@Override
	protected Map<String, String> getParams_2() {
		// Returned empty, so no call-specific parameters are added for getRegisterOutline.
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	@Override
	protected void successData(String reponse) {
		Map<String, Object> data = ToolUtil.analyseJsonToMap(reponse);
		// A null or empty parse result shows zeros; otherwise REGISTERCOUNT and PRIZEMONEY pass
		// through changeString with units appended, e.g. if changeString yields 3 the count label
		// reads 3人.
		if(data!=null && !data.isEmpty()){
			recommendNumView.setText(ToolUtil.changeString(data.get("REGISTERCOUNT"))+"人");
			prizeMoneyView.setText(ToolUtil.changeString(data.get("PRIZEMONEY"))+"元");
		}else{
			recommendNumView.setText("0人");
			prizeMoneyView.setText("0元");
		}
	}
}
