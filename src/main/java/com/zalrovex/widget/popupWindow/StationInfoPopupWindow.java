/*
 * Shows one station's name, address and phone in a popup 80% of the screen wide, anchored near the
 * bottom, with a call button and an appointment button. showPopupWindow stores the station map,
 * shows the window if it is not already up and then refreshes the text. Both button handlers read
 * the stored map when tapped, so they act on the station most recently passed in. The layout and
 * listeners are set up once, through onCreate in the constructor.
 */
package com.zalrovex.widget.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.station.appointment.CheckCarAppointmentActivity;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class StationInfoPopupWindow extends PopupWindow {
    private Activity activity;
    private View contentView;
    private Button bottomButton1;
    private Button bottomButton2;
    private TextView stationNameView;
    private TextView stationDistanceView;
    private TextView stationAddressView;
    private TextView stationPhoneView;
    /**
     * Starts empty and is replaced on each showPopupWindow call; the buttons and resetStationData
     * all read whichever map is current.
     */
    private Map<String, Object> station = new HashMap<String, Object>();

    public StationInfoPopupWindow(Activity activity) {
        super(activity);

        this.activity = activity;

        onCreate();
    }

    private void onCreate() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.station_info_popupwindow, null);

        setContentView(contentView);
        // For example, 1080 * 0.8 = 864 px; the cast drops any fraction.
        int popupWidth = (int) (DeviceUtil.getWidth(activity) * 0.8);

        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(popupWidth);
        setFocusable(true);
        setOutsideTouchable(false);
        update();

        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.white));
        setBackgroundDrawable(dw);
        setAnimationStyle(android.R.style.Animation_Dialog);

        bindComponent();
        bindInfoAndListener();
    }

    private void bindComponent() {
        stationNameView = (TextView) contentView.findViewById(R.id.stationName);
        stationDistanceView = (TextView) contentView.findViewById(R.id.stationDistance);
        stationAddressView = (TextView) contentView.findViewById(R.id.stationAddress);
        stationPhoneView = (TextView) contentView.findViewById(R.id.stationPhone);
        bottomButton1 = (Button) contentView.findViewById(R.id.popupBottomBtn1);
        bottomButton2 = (Button) contentView.findViewById(R.id.popupBottomBtn2);

    }

    private void bindInfoAndListener() {
        bottomButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only when the app holds the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ToolUtil.changeString(station.get("LXDH"))));
                activity.startActivity(intent);
            }
        });

        bottomButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the station fields to the appointment screen under the same keys they
                // have in the map.
                Intent intent = new Intent(activity, CheckCarAppointmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("JCZID", ToolUtil.changeString(station.get("JCZID")));
                bundle.putString("JCZMC", ToolUtil.changeString(station.get("JCZMC")));
                bundle.putString("DZ", ToolUtil.changeString(station.get("DZ")));
                bundle.putString("LXDH", ToolUtil.changeString(station.get("LXDH")));
                // APPDATE is the only value sent as an int; the rest go as strings.
                bundle.putInt("APPDATE", ToolUtil.changeInteger(station.get("APPDATE")));
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

    }

    public void showPopupWindow(View atView, Map<String, Object> station) {
        this.station = station;

        // If the window is already up, only the text changes and the window keeps its position.
        if (this.isShowing()) {
            resetStationData();
        } else {
            // Gravity.BOTTOM with a y offset of main_height pixels lifts the popup that far above
            // the bottom of the anchor's window.
            showAtLocation(atView, Gravity.BOTTOM, 0, activity.getResources().getDimensionPixelSize(R.dimen.main_height));
            resetStationData();
        }
    }

    private void resetStationData() {
        stationNameView.setText(ToolUtil.changeString(station.get("JCZMC")));
        stationAddressView.setText(ToolUtil.changeString(station.get("DZ")));
        stationPhoneView.setText(ToolUtil.changeString(station.get("LXDH")));
    }
}
