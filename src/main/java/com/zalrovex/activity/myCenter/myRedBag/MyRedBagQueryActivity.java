/*
 * Hosts two red-bag pages. setPageFragments sets status to 2, sizes the chooser array to match and
 * adds one MyRedBagPageFragment per page, so the array length and the fragment count stay equal.
 */
package com.zalrovex.activity.myCenter.myRedBag;

import com.zalrovex.R;
import com.zalrovex.activity.MyFragmentActivity;
import com.zalrovex.activity.fragment.myCenter.myRedBag.MyRedBagPageFragment;
import com.zalrovex.widget.myView.MyChooseItemView;

public class MyRedBagQueryActivity extends MyFragmentActivity {

	@Override
	protected int getContentView() {
		return R.layout.my_red_bag_query_activity;
	}
	
	@Override
	protected void setPageFragments() {
		status=2;
		chooseItemViews=new MyChooseItemView[status];
		for(int i=0;i<status;i++){
			pageFragments.add(new MyRedBagPageFragment());
		}
	}

	@Override
	protected String getHeadTitle() {
		return getResources().getString(R.string.regBag_str);
	}


}
