/*
 * Shows the member introduction screen: once the widgets are bound, it sets the title, sizes the
 * banner image to the screen width and loads the image address stored in SettingInfo under
 * adverUrl.
 */
package com.zalrovex.activity.myCenter.myInfo.cicInfo;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.widget.imageView.MyImageView;

/**
 *功能：CIC会员介绍主页
 */
public class CicInfoActivity extends MyActivity{
	private MyImageView imageView;
	private TextView contentView;
	
	@Override
	protected int getContentView() {
		return R.layout.cic_info_activity;
	}

	@Override
	protected void bindWidgetId() {
		imageView = (MyImageView) findViewById(R.id.imageIcon);
		contentView = (TextView) findViewById(R.id.contentView);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("CIC会员介绍");

		// 根据屏幕分辨率来调整广告部分的大小
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// Height is 15/32 of the screen width in integer math, e.g. a 1080 px wide screen gives
		// 16200/32 = 506 px.
		lp.height = DeviceUtil.getWidth(this) * 15 / 32;
		imageView.setLayoutParams(lp);
		imageView.setImageUri(SettingInfo.getInstance().getString("adverUrl", ""));
	}
}
