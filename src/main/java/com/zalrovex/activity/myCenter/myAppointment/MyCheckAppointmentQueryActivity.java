/*
 * Lists the user's check appointments returned by the member service's newQueryAppointments method
 * and lets each be cancelled. The overridden hooks give QueryListDataActivity the row layout, the
 * APPOINTMENTS data key and a key-to-view mapping, and setFormat rewrites the order id and time
 * slot text and wires a cancel button into each row. A cancel passes through a confirmation dialog
 * to newCancelAppointment, and success clears and requeries the list, as onStart also does.
 */
package com.zalrovex.activity.myCenter.myAppointment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的体检预约
 * 
 */

public class MyCheckAppointmentQueryActivity extends QueryListDataActivity {
	@Override
	protected String getEmptyView() {
		return "没有体检预约";
	}

	protected int getItemView() {
		return R.layout.my_check_appointment_query_item;
	}

	protected String getDataKey() {
		return "APPOINTMENTS";
	}

	/**
	 * Parallel to getTo: the key at each index fills the view at the same index, so both arrays
	 * must keep the same order and length of seven.
	 */
	protected String[] getFrom() {
		return new String[] { "CHECKORDERID", "JCZMC", "DZ", "LXDH",
				"APPDATE", "DATESET", "PATH" };
	}

	protected int[] getTo() {
		return new int[] { R.id.serviceCode, R.id.stationName,
				R.id.stationAddress, R.id.stationPhone, R.id.appointmentDate,
				R.id.appointmentTime, R.id.stationIcon };
	}
	

	protected int getContentView() {
		return R.layout.check_ring_appintment_query_activity;
	}

	protected void setFormat() {
		// Ids longer than 12 characters keep the first 8 and last 4 around ***, so
		// ab12345678901234 becomes AB123456***1234; shorter ids show whole and uppercased, and
		// null shows as empty.
		getAdapter().setFormat(R.id.serviceCode,
				new MySimpleAdapter.FormatCallBack() {
					public String Format(Map<String, Object> data, Object result) {
						if (result != null) {
							String content = ToolUtil.changeString(result);
							content.toUpperCase();
							StringBuffer strBuffer = new StringBuffer();
							if (content.length() > 12) {
								strBuffer
										.append(content.subSequence(0, 8))
										.append("***")
										.append(content.substring(content
												.length() - 4));
							} else {
								strBuffer.append(content);
							}
							return strBuffer.toString().toUpperCase();
						}
						return "";
					}
				});

		// The date is followed by two spaces and the APP_TIMES label picked by the row's DATESET
		// value, which must be a valid index into that array.
		getAdapter().setFormat(R.id.appointmentDate,
				new MySimpleAdapter.FormatCallBack() {
					public String Format(Map<String, Object> data, Object result) {
						if (result != null) {
							return result
									+ "  "
									+ MyConstants.APP_TIMES[ToolUtil
											.changeInteger(data.get("DATESET"))];
						}
						return "";
					}
				});
		getAdapter().setFormat(R.id.appointmentTime,
				new MySimpleAdapter.FormatCallBack() {
					public String Format(Map<String, Object> data, Object result) {
						if (result != null) {
							return MyConstants.APP_TIMES[ToolUtil
									.changeInteger(result)];
						}
						return "";
					}
				});

		// The cancel listener captures the row position so the dialog acts on that entry. Dividing
		// by 3 first truncates early: width 1080 gives 360, then 360*13/15 = 312 pixels of icon
		// height.
		getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {
			@Override
			public void callBackViewListener(final Map<String, Object> data,
					View view, ViewGroup parent, final int position) {
				view.findViewById(R.id.cancelButton).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showDeleteWarn(position);
							}
						});
				MyImageView imageView = (MyImageView) view
						.findViewById(R.id.stationIcon);
				ViewGroup.LayoutParams layoutParams = imageView
						.getLayoutParams();
				layoutParams.height = DeviceUtil
						.getWidth(MyCheckAppointmentQueryActivity.this) / 3 * 13 / 15;
				imageView.setLayoutParams(layoutParams);
			}
		});
	}

	private void showDeleteWarn(final int position) {
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.show();
		dialog.setTitle("取消预约");
		dialog.setMessage("确定取消此项车检预约吗？");
		dialog.setNegativeButton("取消");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelAppointment(position);
				dialog.dismiss();
			}
		});
	}

	protected String getHeadTitle() {
		return getResources().getString(R.string.myCheckAppointment_str);
	}

	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	protected String getMethod() {
		return "newQueryAppointments";
	}

	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	/**
	 * Sends four fields of the row at position in getData, so the list must still hold that row
	 * when the user confirms. Only reply content "s" counts as success; anything else does nothing
	 * visible.
	 */
	private void cancelAppointment(final int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("LSH",
				ToolUtil.changeString(getData().get(position).get("LSH")));
		params.put("CHECKORDERID", ToolUtil.changeString(
				getData().get(position).get("CHECKORDERID")));
		params.put("YEARCARDID", ToolUtil.changeString(
				getData().get(position).get("YEARCARDID")));
		params.put("COMBOTYPE",
				ToolUtil.changeString(getData().get(position)
						.get("COMBOTYPE")));
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE,
				"newCancelAppointment", params,
				new WebServiceUtil.WebServiceCallBack() {
					public void callBack(String result) {
						if (StringUtil.getContent(result).equals("s")) {
							cancelSuccessHandler.sendEmptyMessage(0);
						}
					}
				});
	}

	/**
	 * clearData runs before queryData so each reload on becoming visible starts from an empty
	 * list.
	 */
	@Override
	public void onStart() {
		super.onStart();
		clearData();
		queryData();
	}
	
	/**
	 * Created with the activity on the main thread, so the toast and the list reload run there.
	 */
	private Handler cancelSuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			ToolUtil.ToastMessage("取消预约成功",
					ToolUtil.RIGHT);
			clearData();
			queryData();
		};
	};
}
