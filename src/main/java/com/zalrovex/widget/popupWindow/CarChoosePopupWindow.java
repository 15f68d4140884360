/*
 * Shows a drop-down list of cars, half the screen wide, built from a list of maps. Each row shows
 * the CARNUMBER text, a brand icon found by its BRANDLOGO value and a plate colour picked from
 * CARCOLOR. The constructor does all setup through onCreate, which inflates and sizes the window,
 * then binds the views and then wires the adapter and listeners. Tapping a row hands that row's
 * map to the ResultListener and closes the window, and tapping the outSide view only closes it.
 * showPopupWindow opens the window if it is hidden and closes it if it is showing.
 */
package com.zalrovex.widget.popupWindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.ToolUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 车辆选择弹出框
 */
public class CarChoosePopupWindow extends PopupWindow {
    private Activity activity;
    private View contentView;
    private View outSideView;
    private ListView listView;
    /**
     * Replaced by the constructor's list, so the adapter and the click handler read the same
     * reference and the map passed to onResult is the one drawn at that position.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Last tapped position, -1 before any tap, so the first tap always counts as a change and
     * refreshes the adapter.
     */
    private int flag = -1;
    private ResultListener listener;

    public CarChoosePopupWindow(Activity activity, ArrayList<Map<String, Object>> list, ResultListener listener) {
        this.activity = activity;
        this.list = list;
        onCreate();
        // Assigned after onCreate, which is fine: the listener is only read inside the row click
        // handler, at tap time.
        this.listener = listener;
    }

    private void onCreate() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.item_choose_popupwindow, null);

        setContentView(contentView);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Integer half of DeviceUtil.getWidth, e.g. 1080 gives 540 px; the height follows the list
        // content.
        setWidth(DeviceUtil.getWidth(activity) / 2);
        setFocusable(true);
        setOutsideTouchable(false);
        update();

        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.white));
        setBackgroundDrawable(dw);
        setAnimationStyle(android.R.style.Animation_Dialog);

        bindComponent();
        bindInfoAndListener();
    }


    protected void bindComponent() {
        listView = (ListView) contentView.findViewById(R.id.listView);
        outSideView = contentView.findViewById(R.id.outSide);
    }


    protected void bindInfoAndListener() {
        outSideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter binds CARNUMBER into popup_list_item2 and then calls callBackViewListener
        // for each row to set the icon and plate colours.
        MySimpleAdapter adapter = new MySimpleAdapter(activity, list, R.layout.car_choose_popupwindow_item, new String[]{"CARNUMBER"}, new int[]{R.id.popup_list_item2}, new MySimpleAdapter.MyViewListener() {

            @Override
            @SuppressLint("ResourceAsColor")
            public void callBackViewListener(Map<String, Object> map, View view, ViewGroup parent, int position) {

                ((ImageView) view.findViewById(R.id.popup_list_item1))
                        .setImageResource(activity.getResources().getIdentifier(list.get(position).get("BRANDLOGO") + "_icon", "drawable", "com.mnet"));

                TextView carNumberView = (TextView) view.findViewById(R.id.popup_list_item2);
                // CARCOLOR is turned into an int: 0 gives sky blue with black text, 1 dim gray
                // with white, 2 white with black, 3 gold with black; any other value leaves the
                // view's colours as they are.
                switch (ToolUtil.changeInteger(list.get(position).get("CARCOLOR"))) {
                    case 0:
                        carNumberView.setBackgroundColor(activity.getResources().getColor(R.color.skyBlue));
                        carNumberView.setTextColor(activity.getResources().getColor(R.color.black));
                        break;
                    case 1:
                        carNumberView.setBackgroundColor(activity.getResources().getColor(R.color.dimGray));
                        carNumberView.setTextColor(activity.getResources().getColor(R.color.white));
                        break;
                    case 2:
                        carNumberView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                        carNumberView.setTextColor(activity.getResources().getColor(R.color.black));
                        break;
                    case 3:
                        carNumberView.setBackgroundColor(activity.getResources().getColor(R.color.gold));
                        carNumberView.setTextColor(activity.getResources().getColor(R.color.black));
                        break;
                }
            }
        });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-notifies the adapter only when a different row is tapped, so a repeated tap
                // on the same row skips the refresh.
                if (position != flag) {
                    flag = position;
                    ((MySimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
                }

                if (listener != null) {
                    // The map comes from the shared list by position, the same entry the row was
                    // rendered from.
                    listener.onResult(list.get(position));
                }

                // Closes the window after every tap, including a repeat of the same row.
                dismiss();
            }
        });
    }

    /**
     * Acts as a toggle: a second call while the window is open closes it rather than moving it to
     * the new anchor.
     */
    public void showPopupWindow(View atView) {
        if (!this.isShowing()) {
            showAsDropDown(atView);
        } else {
            dismiss();
        }
    }


    public interface ResultListener {
        public void onResult(Map<String, Object> map);
    }

}
