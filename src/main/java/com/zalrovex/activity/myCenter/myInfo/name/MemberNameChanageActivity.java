/*
 * Lets the user edit the member name and hands it back to the calling screen instead of storing it
 * here. Tapping the header check icon runs saveInfo. When the MyEditText reports valid, it returns
 * result code 1 with key NAME and the typed text, then closes.
 */
package com.zalrovex.activity.myCenter.myInfo.name;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.widget.editText.MyEditText;

/**
 *功能：修改会员姓名
 */
public class MemberNameChanageActivity extends MyActivity{
	private ImageView saveView;
	private MyEditText memberNameView;
	
	@Override
	protected int getContentView() {
		return R.layout.member_name_change_activity;
	}

	@Override
	protected void bindWidgetId() {
		saveView = (ImageView) findViewById(R.id.headRightImage);
		memberNameView = (MyEditText) findViewById(R.id.memberName);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle(getResources().getString(R.string.memberNameChange_str));
		
		saveView.setVisibility(View.VISIBLE);
		saveView.setImageResource(R.drawable.right_white_icon);
		saveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveInfo();
			}
		});
	}
	
	protected void saveInfo(){
		if(memberNameView.valid()){
			Bundle b = new Bundle();
			Intent intent=new Intent();
			// key names the edited field and value holds the text; the nickname screen uses the
			// same pair with NICKNAME.
			b.putString("key", "NAME");
			b.putString("value", memberNameView.getValue());
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		}
	}
}
