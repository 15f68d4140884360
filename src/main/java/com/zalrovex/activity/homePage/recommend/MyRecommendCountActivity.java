package com.zalrovex.activity.homePage.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.adapter.MySimpleAdapter.FormatCallBack;
import com.zalrovex.adapter.MySimpleAdapter.MyViewListener;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我邀请的用户列表
 */
public class MyRecommendCountActivity extends QueryListDataActivity {

	@Override
	protected int getItemView() {
		// Returns 0 and no data key and method; the list depends on QueryListDataActivity handling
		// these values.
		return 0;
	}

	@Override
	protected int getContentView() {
		return R.layout.my_recommend_count_activity;
	}

	@Override
	protected String getDataKey() {
		return null;
	}

	@Override
	protected String getHeadTitle() {
		return "推荐人统计";
	}

	@Override
	protected String[] getFrom() {
		// getFrom is empty while getTo lists five view ids, so the adapter has no keys to bind to
		// those views.
		return new String[] {};
	}

	@Override
	protected int[] getTo() {
		return new int[] { R.id.memberImage, R.id.memberGradeView,
				R.id.memberPhone, R.id.dateView, R.id.cardNum };
	}

	@Override
	protected void setFormat() {
		getAdapter().setViewListener(new MyViewListener() {

			@Override
			public void callBackViewListener(Map<String, Object> data,
					View view, ViewGroup parent, int position) {
				// The grade key here is the empty string; the icon is set only when that entry is
				// non-null, and the drawable name is built as "member_grade_<value>_icon".
				if (data.get("") != null) {
					int memberIcon = getResources().getIdentifier(
							"member_grade_" + data.get("")
									+ "_icon", "drawable", getPackageName());
					((ImageView) view.findViewById(R.id.memberGradeIcon))
							.setImageResource(memberIcon);
				}
			}
		});
		getAdapter().setFormat(R.id.memberGradeView, new FormatCallBack() {

			@Override
			public String Format(Map<String, Object> data, Object viewBindData) {
				// The bound value is used as an index into MEMBER_GRADE_STR, so it must lie within
				// that array's bounds; a null value shows an empty string.
				return viewBindData != null ? MyConstants.MEMBER_GRADE_STR[ToolUtil
						.changeInteger(viewBindData)] : "";
			}
		});
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return null;
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	@Override
	protected void onStartQuery() {
		queryData();
	}
}
