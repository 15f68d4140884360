/*
 * Hosts four MyServicePageFragment tabs whose badge counts come back from the fragments.
 * setPageWarn updates one tab's badge, and setAllPageWarn passes a JSON string to setCardNum,
 * which fills all four.
 */
package com.zalrovex.activity.myCenter.myService;

import com.zalrovex.R;
import com.zalrovex.activity.MyFragmentActivity;
import com.zalrovex.activity.fragment.myCenter.myService.MyServicePageFragment;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.myView.MyChooseItemView;

import java.util.Map;

/**
 * 服务查询页面
 * 
 */
public class MyServiceQueryActivity extends MyFragmentActivity {

  @Override
  protected void setPageFragments() {
    // status must be set before the array is sized; the loop adds one fragment per tab, so
    // fragment i and chooseItemViews[i] share an index.
    status = 4;
    chooseItemViews = new MyChooseItemView[status];
    for (int i = 0; i < status; i++) {
      MyServicePageFragment fragment = new MyServicePageFragment();
      fragment.setFragmentPageWarnNumListener(new MyServicePageFragment.FragmentPageWarnNumListener() {

        @Override
        public void setPageWarn(int position, Object num) {
          // position indexes chooseItemViews directly, so it must be 0 to 3.
          chooseItemViews[position].setWarnNum(num);
        }

        @Override
        public void setAllPageWarn(String data) {
          setCardNum(data);
        }
      });
      pageFragments.add(fragment);
    }
  }

  @Override
  protected int getContentView() {
    return R.layout.my_service_query_activity;
  }

  @Override
  protected String getHeadTitle() {
    return getResources().getString(R.string.myServiceQuery_title);
  }
  
  /**
   * Tabs 0 to 3 get the counts USED, UNUSED, TRANSFERING and TRANSFERD. An empty parse result
   * leaves the existing badges unchanged.
   */
  public void setCardNum (String result) {
    Map<String, Object> data = ToolUtil.analyseJsonToMap(result);
    if (!data.isEmpty()) {
      chooseItemViews[0].setWarnNum(data.get("USED"));
      chooseItemViews[1].setWarnNum(data.get("UNUSED"));
      chooseItemViews[2].setWarnNum(data.get("TRANSFERING"));
      chooseItemViews[3].setWarnNum(data.get("TRANSFERD"));
    }
  }

}
