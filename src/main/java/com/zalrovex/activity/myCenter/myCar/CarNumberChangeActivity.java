/*
 * Edits a car's plate number and plate colour and hands the new values back to the calling screen.
 * The colour grid highlights the index held in carPlateColor, and tapping a cell stores that index
 * and redraws the grid. Saving asks the MemberCarInfo singleton to refresh, and its data listener
 * calls returnData, which rejects a plate-and-colour pair that already exists or else returns CPH
 * and PZYS with result code 1 and closes. finish clears that listener.
 */
package com.zalrovex.activity.myCenter.myCar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.model.MemberCarInfo;
import com.zalrovex.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改车牌信息
 */
public class CarNumberChangeActivity extends MyActivity{
	private EditText carNumView;//车牌号码
	private GridView gridView;//车牌颜色
	private ImageView saveView;//保存
	private String carNumber;//传递车牌号
	/**
	 * Starting colour, kept to detect an unchanged save; -1 means none was passed.
	 */
	private int oldColor = -1;//传递车牌颜色
	/**
	 * Index into MyConstants.CAR_PLATE_COLOR: the grid position doubles as the colour code, and -1
	 * means nothing is chosen yet.
	 */
	private int carPlateColor = -1;//车牌颜色
	
	@Override
	protected int getContentView() {
		return R.layout.car_number_change_activity;
	}
	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			carNumber = bundle.getString("CARNUMBER");
			// carNumView must already be bound when this runs.
			carNumView.setText(carNumber);
			
			// getInt returns 0 when PZYS is absent, so a missing colour shows the first cell as
			// selected.
			carPlateColor = bundle.getInt("PZYS");
			oldColor = carPlateColor;
		}
	}
	@Override
	protected void bindWidgetId() {
		//绑定控件
		saveView = (ImageView)findViewById(R.id.headRightImage);
		
		carNumView = (EditText)findViewById(R.id.carNumber);
		gridView = (GridView)findViewById(R.id.gridView);
	}
	@Override
	protected void bindWidgetListener() {
		setHeadTitle("车牌信息");
		
		//保存
		saveView.setVisibility(View.VISIBLE);
		saveView.setImageResource(R.drawable.right_white_icon);
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveInfo();
			}
		});
		//设置车牌颜色
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		for(int i=0;i<MyConstants.CAR_PLATE_COLOR.length;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text",  MyConstants.CAR_PLATE_COLOR[i]);
			list.add(map);
		}
		
		MySimpleAdapter adapter = new MySimpleAdapter(this, list, R.layout.text_item,
				new String[]{"text"}, new int[]{R.id.textItem},
				new MySimpleAdapter.MyViewListener() {
			
			@Override
			public void callBackViewListener(Map<String, Object> data, View view,
					ViewGroup viewGroup, int position) {
				TextView textView = (TextView)view.findViewById(R.id.textItem);
				//设置选中颜色
				if(position == carPlateColor){
					textView.setBackgroundResource(R.color.orangeDeep);
					textView.setTextColor(getResources().getColor(R.color.white));
				}else{
					textView.setBackgroundResource(R.color.white);
					textView.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});
		
		gridView.setAdapter(adapter);
		//点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				carPlateColor = position;
				
				MySimpleAdapter adapter = (MySimpleAdapter)gridView.getAdapter();
				// Sends every visible cell through the view callback again so the highlight moves
				// to the new position.
				adapter.notifyDataSetChanged();
			}
		});
		//设置接口回调
		MemberCarInfo.getInstance().setMyDataListener(new MemberCarInfo.MyDataListener() {
			@Override
			public void dataListener(boolean flag) {
				// The callback ignores its flag and always runs returnData.
				returnData();
			}
		});
	}
	/**
	 * 返回数据
	 */
	private void returnData(){
		// The duplicate check uses the trimmed, upper-cased text, while the returned value has
		// every space removed but keeps its case.
		if(MemberCarInfo.isHave(ToolUtil.changeString(carNumView.getText()).trim().toUpperCase(), carPlateColor)){
			ToolUtil.ToastMessage("此车牌号和车牌颜色已存在，请重新选择", ToolUtil.WRONG);
		}else{
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("CPH", ToolUtil.changeString(carNumView.getText()).replace(" ", ""));
			bundle.putInt("PZYS", carPlateColor);
			intent.putExtras(bundle);
			
			setResult(1, intent);
			finish();
		}
	}
	@Override
	public void finish() {
		// Drops the listener so the singleton no longer calls back into this finished activity.
		MemberCarInfo.getInstance().setMyDataListener(null);
		
		super.finish();
	}
	/**
	 * 修改车牌信息
	 */
	private void saveInfo(){
		// Unchanged means the text with spaces removed equals the passed number and the colour
		// matches; for example, "AB 123" against "AB123" with the same colour closes without
		// setting a result.
		if(ToolUtil.changeString(carNumView.getText()).replace(" ", "").equals(carNumber) && carPlateColor == oldColor){
			finish();
		}else if(ToolUtil.changeString(carNumView.getText()).trim().length() == 0){
			ToolUtil.ToastMessage("请填写车牌号码", ToolUtil.WRONG);
		}else if(carPlateColor < 0){
			ToolUtil.ToastMessage("请选择车牌颜色", ToolUtil.WRONG);
		}else{
			//更新数据
			MemberCarInfo.getInstance().refreshData();
		}
	}
}
