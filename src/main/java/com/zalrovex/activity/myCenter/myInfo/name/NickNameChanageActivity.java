/*
 * Edits the nickname, reusing the member-name layout and its memberName field. Tapping the header
 * check icon runs saveInfo. When the field is valid, it returns result code 1 with key NICKNAME
 * and the entered text and closes; otherwise the screen stays open.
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
 *功能：修改昵称
 */
public class NickNameChanageActivity extends MyActivity{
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
		setHeadTitle(getResources().getString(R.string.nickName_str));
		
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
			b.putString("key", "NICKNAME");
			b.putString("value", memberNameView.getValue());
			intent.putExtras(b);
			// Result code 1 matches the member-name screen, so only the key tells the two results
			// apart.
			setResult(1, intent);
			finish();
		}
	}
}
