/*
 * Searches cities by name or letter and stores the tapped result as the chosen city. It supplies
 * the service, method, parameters, result key and row binding that QueryListDataActivity uses to
 * run the query and fill the list. After a pick it sets result code 1, which makes the calling
 * city picker close as well.
 */
package com.zalrovex.activity.other.cityChoose;

import android.view.View;
import android.widget.Button;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.editText.MyEditText;

import java.util.HashMap;
import java.util.Map;

public class CitySearchQueryActivity extends QueryListDataActivity {
    private Button searchButton;
    private MyEditText searchView;

    @Override
    protected void bindWidgetId() {
        super.bindWidgetId();
        searchButton = (Button) findViewById(R.id.searchRightBtn);
        searchView = (MyEditText) findViewById(R.id.searchEditView);
    }

    @Override
    protected void bindWidgetListener() {
        super.bindWidgetListener();
        searchButton.setText("搜索");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs a new query each time the button is pressed, after clearData.
                clearData();
                queryData();
            }
        });
    }

    @Override
    protected int getItemView() {
        return R.layout.city_choose_list_item;
    }

    /**
     * Result rows are read from the CITYS key, and each row's CITY value is drawn into textItem as
     * set by getFrom and getTo.
     */
    @Override
    protected String getDataKey() {
        return "CITYS";
    }

    @Override
    protected String[] getFrom() {
        return new String[]{"CITY"};
    }

    @Override
    protected int[] getTo() {
        return new int[]{R.id.textItem};
    }

    @Override
    protected int getContentView() {
        return R.layout.car_search_query_activity;
    }

    @Override
    protected String getHeadTitle() {
        return "";
    }

    @Override
    protected String getService() {
        return Services.SHOP_SERVICE;
    }

    @Override
    protected String getMethod() {
        return "queryCityByNameOrLetter";
    }

    @Override
    protected Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<String, String>();
        // The text from the search field is trimmed before it is sent as the query parameter.
        params.put("query", searchView.getValue().trim());
        return params;
    }

    @Override
    protected boolean getLoginFlag() {
        return false;
    }

    @Override
    protected void onItemClickListener(View view, Map<String, Object> value, int position) {
        LocationInfo.getInstance().getLocationInfo().setChooseCity(ToolUtil.changeString(value.get("CITY")));
        LocationInfo.getInstance().saveLocationInfo();
        LocationInfo.initInstance(this);
        // Result code 1 tells CityChooseActivity to finish too, so both screens close after a
        // pick.
        setResult(1);
        finish();
    }

}
