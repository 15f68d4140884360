/*
 * Shows a city picker list built from a server reply and stores the picked city in the shared
 * location info. Each onStart requests the full city list, and the callback is posted to a
 * main-thread handler. analyseJsonToMap turns the reply into a letter-keyed map while also
 * refilling cityUseLetters and the side bar, and setData flattens that map into section, hot and
 * city rows. CityChooseObject.letters holds the list position of each letter's section header, at
 * the same index as that letter in cityUseLetters, so the side bar can jump to it. Picking a city
 * here or in the search screen saves it and closes the picker.
 */
package com.zalrovex.activity.other.cityChoose;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.other.carChoose.PinnedSectionListView;
import com.zalrovex.activity.other.carChoose.SideBar;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityChooseActivity extends MyActivity {
    private PinnedSectionListView listView;
    private SideBar sideBar;
    private TextView dialogView;
    /**
     * Flat row list in display order; a row's index here is its list position, so the side bar
     * offsets and the click handler index into it directly.
     */
    private ArrayList<CityChooseObject> citys = new ArrayList<CityChooseObject>();
    /**
     * Letters present in the last reply, in HOT then A to Z order; rebuilt by analyseJsonToMap and
     * read by setData and the side bar listener.
     */
    private List<String> cityUseLetters = new ArrayList<String>();

    @Override
    protected int getContentView() {
        return R.layout.city_choose_activity;
    }

    @Override
    protected void bindWidgetId() {
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogView = (TextView) findViewById(R.id.dialog);
    }

    @Override
    protected void bindWidgetListener() {
        setHeadTitle("城市选择");
        sideBar.setTextView(dialogView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                try {
                    // Maps the touched letter to its index in cityUseLetters and then to the
                    // stored header position; a letter not in the list gives indexOf -1, and
                    // get(-1) throws, which lands in the catch below.
                    int position = CityChooseObject.letters.get(cityUseLetters.indexOf(s));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToolUtil.ToastMessage("连接失败", ToolUtil.WRONG);
                }
            }
        });

        findViewById(R.id.searchLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1; onActivityResult closes this screen too when the search screen
                // returns result code 1 after a pick.
                startActivityForResult(new Intent(CityChooseActivity.this, CitySearchQueryActivity.class), 1);
            }
        });
    }

    /**
     * Shows the currently located city above the list.
     */
    @Override
    protected void receiveData() {
        ((TextView) findViewById(R.id.city)).setText(LocationInfo.getInstance().getLocationInfo().getCity());
    }

    /**
     * Queries on every start, so coming back from another screen reloads the reply and rebuilds
     * all rows.
     */
    @Override
    public void onStart() {
        super.onStart();
        queryData();
    }

    private void queryData() {
        WebServiceUtil.callWebService(this, Services.SHOP_SERVICE,
                "getAllCity", new WebServiceUtil.WebServiceCallBack() {

                    @Override
                    public void callBack(String result) {
                        // The web callback may not run on the main thread, so the content is
                        // handed to successHandler, whose handleMessage touches the views.
                        Message msg = Message.obtain(successHandler);
                        msg.obj = StringUtil.getContent(result);
                        successHandler.sendMessage(msg);
                    }
                });
    }

    private Handler successHandler = new Handler() {
        public void handleMessage(Message msg) {
            String resultStr = ToolUtil.changeString(msg.obj);
            setData(resultStr);
        }
    };

    private void setData(String data) {
        // Must run before the loop, because it refills cityUseLetters, which the loop walks.
        Map<String, Object> citysList = analyseJsonToMap(data);
        MyLog.show(cityUseLetters.toString());
        citys.clear();
        // letters is static and shared, so it is cleared together with citys to keep header
        // positions matched to the rows rebuilt here.
        CityChooseObject.letters.clear();
        // i always equals citys.size(), so it is the position of the next row added. Example: HOT
        // with a list and A with two cities gives row 0 HOT header, 1 hot block, 2 A header, 3 and
        // 4 cities, so letters becomes [0, 2] and a B header would be row 5.
        int i = 0;
        // 类型: 1 分组标题, 2 热门城市, 0 城市
        for (String key : cityUseLetters) {
            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) citysList.get(key);
            if (key.equals("HOT")) {
                // HOT, when present, comes first in cityUseLetters and so its header sits at
                // position 0.
                CityChooseObject.letters.add(0);
                citys.add(new CityChooseObject(CityChooseObject.SECTION, "热门城市"));
                i++;
                // The whole hot list goes into one row rather than one row per city.
                CityChooseObject bean = new CityChooseObject(CityChooseObject.HOT, "");
                bean.setCitys(list);
                citys.add(bean);
                i++;
            } else {
                CityChooseObject.letters.add(i);
                citys.add(new CityChooseObject(CityChooseObject.SECTION, key));
                i++;
                for (Map<String, Object> map : list) {
                    citys.add(new CityChooseObject(CityChooseObject.ITEM, ToolUtil.changeString(map.get("CITY"))));
                    i++;
                }
            }

        }

        CityListAdapter adapter = new CityListAdapter(this, citys);
        // Handles taps inside rows the adapter draws itself; it stores the city with the same
        // three calls as the list click below.
        adapter.setOnItemClick(new CityListAdapter.OnItemClick() {
            @Override
            public void onItemClick(CityChooseObject bean) {
                LocationInfo.getInstance().getLocationInfo().setChooseCity(bean.getCityName());
                LocationInfo.getInstance().saveLocationInfo();
                LocationInfo.initInstance(CityChooseActivity.this);
                finish();
            }
        });
        listView.setAdapter(adapter);
        // 0 is a fully transparent color.
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only ITEM rows pick a city; taps on section headers and the hot row do nothing
                // here.
                if (citys.get(position).getType() == CityChooseObject.ITEM) {
                    citys.get(position).getCityName();
                    LocationInfo.getInstance().getLocationInfo().setChooseCity(citys.get(position).getCityName());
                    LocationInfo.getInstance().saveLocationInfo();
                    LocationInfo.initInstance(CityChooseActivity.this);
                    finish();
                }
            }
        });
    }

    //解析json
    public Map<String, Object> analyseJsonToMap(String data) {
        // TreeMap keeps keys sorted, but row order comes from cityUseLetters, not from this map.
        Map<String, Object> result = new TreeMap<String, Object>();
        String content = ToolUtil.getResultContent(data);
        // Fixed display order: the hot group first, then A to Z. Reply keys outside this list are
        // dropped.
        List<String> CITY_LETTERS = Arrays.asList("HOT", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
        try {
            JSONObject jsonObject = new JSONObject(content);
            Iterator<String> iterator = jsonObject.keys();
            //包含首字母的
            ArrayList<String> letters = new ArrayList<String>();

            while (iterator.hasNext()) {
                letters.add(iterator.next());
            }
            cityUseLetters.clear();
            for (String item : CITY_LETTERS) {
                if (letters.contains(item)) {
                    cityUseLetters.add(item);
                }
            }
            sideBar.setLetters(cityUseLetters);
            // Each value is parsed by its JSON type: arrays are wrapped as a one-key object and
            // handed to ToolUtil, with an empty array or one whose first element is an object
            // going to analyseJsonArray and any other to analyseArray; objects are parsed by
            // calling this method again; anything else is kept as a string.
            for (String key : cityUseLetters) {
                MyLog.show("JSON  " + key + " : " + jsonObject.getString(key));
                if (jsonObject.get(key) instanceof JSONArray) {
                    StringBuffer value = new StringBuffer();
                    value.append("{\"").append(key).append("\":").append(jsonObject.getString(key)).append("}");
                    if (jsonObject.getJSONArray(key).length() == 0 || jsonObject.getJSONArray(key).get(0) instanceof JSONObject) {
                        result.put(key, ToolUtil.analyseJsonArray(value.toString(), key));
                    } else {
                        result.put(key, ToolUtil.analyseArray(value.toString(), key));
                    }
                } else if (jsonObject.get(key) instanceof JSONObject) {
                    result.put(key, analyseJsonToMap(jsonObject.getString(key)));
                } else {
                    result.put(key, jsonObject.getString(key));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w("JSON", "解析json异常," + e);
            // Keeps only letters whose values were stored before the error, so setData finds an
            // entry for each letter it walks; if the content was not JSON at all, result is empty
            // and no rows are built.
            cityUseLetters.retainAll(result.keySet()); // 只留下已解析的字母
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is what CitySearchQueryActivity sets after storing a pick.
        if (resultCode == 1) {
            finish();
        }
    }
}
