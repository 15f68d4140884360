/*
 * Lists the members the signed-in user has invited, taking rows from the MEMBERS key of the
 * member-service reply. getFrom and getTo pair data keys with item views by position. setFormat
 * adds a per-row listener for the grade icon and a formatter that turns the grade number into
 * text. onStartQuery triggers the inherited queryData with an empty parameter map.
 */
package com.zalrovex.activity.homePage.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.adapter.MySimpleAdapter.FormatCallBack;
import com.zalrovex.adapter.MySimpleAdapter.MyViewListener;
import com.zalrovex.constants.MemberService;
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
		return R.layout.my_recommend_count_item;
	}

	@Override
	protected int getContentView() {
		return R.layout.my_recommend_count_activity;
	}

	@Override
	protected String getDataKey() {
		return "MEMBERS";
	}

	@Override
	protected String getHeadTitle() {
		return "推荐人统计";
	}

	@Override
	protected String[] getFrom() {
		// Order matters: each key binds to the view at the same index in getTo, so GRADE feeds
		// memberGradeView and REGISTERDATE feeds dateView.
		return new String[] { "HEADPICTURE", "GRADE", "PHONE", "REGISTERDATE", "CARDNUM" };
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
				// The icon is set only when the grade is non-null; the drawable name is built as
				// "member_grade_<value>_icon".
				if (data.get("GRADE") != null) {
					// getIdentifier returns 0 when no drawable with the built name exists.
					int memberIcon = getResources().getIdentifier(
							"member_grade_" + data.get("GRADE")
									+ "_icon", "drawable", getPackageName());
					((ImageView) view.findViewById(R.id.memberGradeIcon))
							.setImageResource(memberIcon);
				}
			}
		});
		getAdapter().setFormat(R.id.memberGradeView, new FormatCallBack() {

			@Override
			public String Format(Map<String, Object> data, Object viewBindData) {
				// The grade is converted to an int and used directly as an index into
				// MEMBER_GRADE_STR, so a grade of 2 shows element 2; a null grade shows empty
				// text.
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
		return MemberService.GET_RECOMMEND_COUNT_MONEY;
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	/**
	 * Each start of the list query simply reissues the inherited queryData call.
	 */
	@Override
	protected void onStartQuery() {
		queryData();
	}
}
