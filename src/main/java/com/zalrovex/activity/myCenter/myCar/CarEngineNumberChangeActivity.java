/*
 * Edits one engine number: the value passed in under "ENGINENUMBER" is shown in the text field,
 * and tapping the header's save icon closes the screen. The trimmed text is returned with result
 * code 1 only if it differs from the value received. receiveData writes into ENGINEView, so it
 * relies on bindWidgetId having run first.
 */
package com.zalrovex.activity.myCenter.myCar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.utils.ToolUtil;

public class CarEngineNumberChangeActivity extends MyActivity {
	
	private EditText ENGINEView;

	private ImageView saveView;
	
	private String ENGINENUMBER = "";
	
	@Override
	protected int getContentView() {
		return R.layout.car_engine_number_change_activity;
	}

	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ENGINENUMBER = bundle.getString("ENGINENUMBER");
			ENGINEView.setText(ENGINENUMBER);
		}
	}

	@Override
	protected void bindWidgetId() {
		saveView = (ImageView)findViewById(R.id.headRightImage);

		ENGINEView = (EditText)findViewById(R.id.carNumber);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("发动机号修改");
		
		saveView.setVisibility(View.VISIBLE);
		saveView.setImageResource(R.drawable.right_white_icon);
		saveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveInfo();
			}
		});
		
	}

	protected void saveInfo() {
		// Both sides are compared after trimming, so " ABC123 " against a received "ABC123" counts
		// as unchanged; no result is set and the caller gets null data.
		if (!ToolUtil.changeString(ENGINEView.getText()).trim().equals(ENGINENUMBER)) {
			Bundle bundle=new Bundle();
			Intent intent=new Intent();
			bundle.putString("ENGINENUMBER", ToolUtil.changeString(ENGINEView.getText()).trim());
			intent.putExtras(bundle);
			setResult(1, intent);
		}
		finish();
	}

}
