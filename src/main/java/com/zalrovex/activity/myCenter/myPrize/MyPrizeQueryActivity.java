/*
 * Lists the member's prizes from the getUserPrize call, one row per entry under the PRIZES key.
 * getFrom and getTo are paired by position, so WAY fills prizeType, ISMOTH fills prizeName and
 * PRIZELEVEL fills prizeDj. setFormat adds a per-row listener that picks a colour and an icon from
 * WAY, ISMOTH and PRIZELEVEL. It also adds formatters that turn the level code and the
 * plate-colour code into text.
 */
package com.zalrovex.activity.myCenter.myPrize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的奖励查询
 */
public class MyPrizeQueryActivity extends QueryListDataActivity {

	// item 背景颜色
	private int[] itemBgColors = {R.color.p_yue_wei_te,R.color.p_lightyellow,R.color.p_lightgreen,R.color.p_lightblue,
			R.color.p_nian_wei_te,R.color.p_yellow,R.color.p_green,R.color.p_greenblue,R.color.p_yue_pai_te,R.color.p_lightred,
			R.color.p_lightpurple,R.color.p_purpleblue,R.color.p_nian_pai_te,R.color.p_rosered,R.color.p_purple,R.color.p_blue
	};

	// item 背景图片
	private int[] itemDraws = { R.drawable.p_yue_wei_te_icon,R.drawable.dentate_lightyellow_icon,R.drawable.dentate_lightgreen_icon,R.drawable.dentate_lightblue_icon,
			R.drawable.p_nian_wei_te_icon,R.drawable.dentate_yellow_icon,R.drawable.dentate_green_icon,R.drawable.dentate_greenblue_icon,
			R.drawable.p_yue_pai_te_icon,R.drawable.dentate_lightred_icon,R.drawable.dentate_lightpurple_icon,R.drawable.dentate_purpleblue_icon,
			R.drawable.p_nian_pai_te_icon,R.drawable.dentate_rosered_icon,R.drawable.dentate_purple_icon,R.drawable.dentate_blue_icon
	};


	/**
	 * Runs each time the screen becomes visible, so the list is fetched again after the user comes
	 * back from another screen. clearData is called before queryData, so the new fetch starts from
	 * an emptied list.
	 */
	@Override
	public void onStart() {
		super.onStart();
		clearData();
		queryData();
	}
	
	@Override
	protected int getItemView() {
		return R.layout.my_prize_query_item;
	}

	@Override
	protected String getDataKey() {
		return "PRIZES";
	}

	@Override
	protected String[] getFrom() {
		// These keys and the view ids in getTo must keep the same length and order. Inserting a
		// key here shifts every later pairing.
		return new String[]{"CPH","PZYS","PRIZEDATE","WAY","ISMOTH","PRIZELEVEL","MONEY"};
	}

	@Override
	protected int[] getTo() {
		return new int[] {R.id.carNumber,R.id.carPlateColor,R.id.prizeDate,R.id.prizeType,R.id.prizeName,R.id.prizeDj,R.id.prizeMoney};
	}

	@Override
	protected int getContentView() {
		return R.layout.my_prize_query_activity;
	}

	@Override
	protected String getHeadTitle() {
		return getResources().getString(R.string.myPrize_str);
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "getUserPrize";
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String,String> params=new HashMap<>();
		return params;
	}


	@Override
	protected void setFormat() {
		getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {
			@Override
			public void callBackViewListener(Map<String, Object> data,final View view, ViewGroup parent,
					int position) {
				// flag indexes both 16-entry arrays. WAY containing 维 selects 0–7, otherwise 8–15.
				// ISMOTH containing 月 selects the first four entries of that half, otherwise the
				// last four. Level -1 adds 0 and levels 1–3 add themselves. For example, no 维, no
				// 月 and level 2 give 12 + 2 = 14. An unknown level keeps flag at 0.
				int PRIZELEVEL = ToolUtil.changeInteger(data.get("PRIZELEVEL"));
				int flag = 0;
				if (ToolUtil.changeString(data.get("WAY")).contains("维")) {
					if(ToolUtil.changeString(data.get("ISMOTH")).contains("月")) {						
						switch (PRIZELEVEL) {
						case -1:
							flag = 0;
							break;
						case 1:
							flag = 1;
							break;
						case 2:
							flag = 2;
							break;
						case 3:
							flag = 3;
							break;
						default:
							break;
						}
					}else {						
						switch (PRIZELEVEL) {
						case -1:
							flag = 4;
							break;
						case 1:
							flag = 5;
							break;
						case 2:
							flag = 6;
							break;
						case 3:
							flag = 7;
							break;
						default:
							break;
						}
					}
				} else {
					if (ToolUtil.changeString(data.get("ISMOTH")).contains("月")) {						
						switch (PRIZELEVEL) {
						case -1:
							flag = 8;
							break;
						case 1:
							flag = 9;
							break;
						case 2:
							flag = 10;
							break;
						case 3:
							flag = 11;
							break;
						default:
							break;
						}
					} else {
						switch (PRIZELEVEL) {
						case -1:
							flag = 12;
							break;
						case 1:
							flag =13;
							break;
						case 2:
							flag = 14;
							break;
						case 3:
							flag = 15;
							break;
						default:
							break;
						}
					}
				}
				
				System.out.println("flag = " + flag);
				// 设置图标
				((ImageView) view.findViewById(R.id.view))
						.setImageResource(itemDraws[flag]);
				// The colour and icon arrays are parallel, so the entry at flag in each belongs to
				// the same kind of prize.
				view.findViewById(R.id.layout).setBackgroundColor(getResources().getColor(itemBgColors[flag]));	
			}
		});
		// 设置中奖等级
		getAdapter().setFormat(R.id.prizeDj,new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(Map<String, Object> data, Object result) {
				// A missing level, or one outside -1 to 3, shows an empty label.
				if(result != null) {
					switch (ToolUtil.changeInteger(result)) {
					case -1:
						return "特等奖";
					case 1:
						return "一等奖";
					case 2:
						return "二等奖";
					case 3:
						return "三等奖";
					default:
						break;
					}
				}
				return "";
			}
		});

		getAdapter().setFormat(R.id.carPlateColor, new MySimpleAdapter.FormatCallBack() {
			@Override
			public String Format(Map<String, Object> data, Object result) {
				if(result != null) {
					// The PZYS value is used directly as an index into CAR_COLOR, and the colour
					// name is wrapped in full-width brackets. For example, index 1 gives （ +
					// CAR_COLOR[1] + ）.
					return "（" +  MyConstants.CAR_COLOR[ToolUtil.changeInteger(result)] + "）";
				}else {
					return "";
				}	
			}
		});
	}

	@Override
	protected String getEmptyView() {
		return "没有中奖纪录";
	}
}
