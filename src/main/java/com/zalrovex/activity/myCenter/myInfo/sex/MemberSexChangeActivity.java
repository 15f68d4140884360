/*
 * Lets the member pick a sex with two radio buttons and returns the choice to the caller at once,
 * with no separate save step. receiveData pre-checks the button matching the incoming "sex" extra,
 * and a click on either button sends its code through saveInfo and closes the screen.
 */
package com.zalrovex.activity.myCenter.myInfo.sex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;

/**
 *功能：修改会员性别
 */
public class MemberSexChangeActivity extends MyActivity {
	private RadioButton manView;
	private RadioButton womanView;

	@Override
	protected int getContentView() {
		return R.layout.member_sex_change_activity;
	}

	@Override
	protected void bindWidgetId() {
		manView = (RadioButton) findViewById(R.id.sexMan);
		womanView = (RadioButton) findViewById(R.id.sexWoman);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("修改性别");

		manView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveInfo("0");
			}
		});
		womanView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveInfo("1");
			}
		});
	}

	/**
	 * 当前性别：0 男，1 女，-1 未设置
	 */
	@Override
	protected void receiveData() {
		// Any value other than 0 or 1, including the default -1, leaves both buttons unchecked.
		int sex = getIntent().getIntExtra("sex", -1);
		if (sex == 0) {
			manView.setChecked(true);
		} else if (sex == 1) {
			womanView.setChecked(true);
		}
	}

	/**
	 * 选中即返回，"key" 为 SEX，"value" 为 "0"（男）或 "1"（女），结果码 1
	 */
	protected void saveInfo(String sex) {
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putString("key", "SEX");
		b.putString("value", sex);
		intent.putExtras(b);
		// Result code is 1, not RESULT_OK (which is -1), so the caller must test for 1.
		setResult(1, intent);
		finish();
	}
}
