/*
 * Lets the user pick which service to use for a vehicle being confirmed, and returns that pick to
 * the caller. receiveData reads the plate and colour extras and then queries
 * querySelectedConfirmService with them; setFormat's formatters and view listener draw the rows.
 * choosePosition tracks the selected row: a row tap sets it, and when a SERVICECODE extra is
 * given, binding the row with that ID sets it instead. The header finish button returns the
 * selected row, first asking for confirmation in the case showAlart checks.
 */
package com.zalrovex.activity.myCenter.myService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 确认服务使用的服务选择页面
 * 
 */
public class MyServiceConfirmChooseActivity extends QueryListDataActivity {

  private Button rightButton;
  /**
   * ID of a service to preselect, from the SERVICECODE extra; null or blank means the selection
   * follows choosePosition.
   */
  private String serviceCode;
  /**
   * Plate and colour index from the caller, used both as query parameters and in the notice built
   * by showAlart.
   */
  private String cph;
  private String pzys;
  /**
   * Index into getData() of the selected row; it starts at 0, so the first row is selected when
   * nothing else sets it.
   */
  private int choosePosition = 0;

  @Override
  protected void bindWidgetId() {
    super.bindWidgetId();
    rightButton = (Button) findViewById(R.id.headRightBtn);
  }

  @Override
  protected void bindWidgetListener() {
    super.bindWidgetListener();
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setText(getResources().getString(R.string.finish_str));
    rightButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // The empty check protects showAlart and sureChoose, which both read
        // getData().get(choosePosition).
        if (!FastDoubleClickUtil.isFastDoubleClick() && !getData().isEmpty()) {
          showAlart();
        }
      }
    });
  }

  @Override
  protected void receiveData() {
    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
      serviceCode = bundle.getString("SERVICECODE");
      cph = bundle.getString("CPH");
      pzys = bundle.getString("PZYS");
    }
    // Extras are read before queryData so that getParams_2 sees cph and pzys; without a bundle
    // both stay null.
    queryData();
  }

  private void showAlart() {
    // Reads the selected row directly; the finish button calls this only when there are rows.
    Map<String, Object> map = getData().get(choosePosition);
    // The notice appears only for COMBOTYPE 0 with YEARCARDNUM equal to YEARCARDALLNUM: counts of
    // 3 and 3 show it, while 2 of 3, or a non-zero COMBOTYPE, returns the choice at once.
    if (ToolUtil.changeInteger(map.get("COMBOTYPE")) == 0
        && ToolUtil.changeInteger(map.get("YEARCARDNUM")) == ToolUtil.changeInteger(map
            .get("YEARCARDALLNUM"))) {
      final MyAlertDialog dialog = new MyAlertDialog(this, 1.0);
      dialog.show();
      dialog.setTitle("温馨提示");
      // The notice names the caller's plate with its colour from CAR_COLOR at the index pzys
      // converts to.
      dialog.setNotice("您选择的年卡服务还没有绑定车辆，若是使用此年卡服务进行确认，将自动绑定到车牌号为："
          + cph
          + "(" + MyConstants.CAR_COLOR[ToolUtil.changeInteger(pzys)] + ") 的车辆，并且以后只能此车辆使用" +
          "选中的年卡服务进行车辆体检。\n确认选择此年卡服务吗？");
      dialog.setPositiveButton(R.string.sure_str, new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          sureChoose();
          dialog.dismiss();
        }
      });
      dialog.setNegativeButton(R.string.cancel_str);
    } else {
      sureChoose();
    }
  }

  private void sureChoose() {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    // The whole selected row map travels under SERVICE, where the caller reads its ID and
    // COMBOTYPE; the cast throws ClassCastException if the map's runtime type is not Serializable.
    bundle.putSerializable("SERVICE", (Serializable) getData().get(choosePosition));
    intent.putExtras(bundle);
    // The result code is 0, and MyServiceConfirmActivity.onActivityResult reads only the extras,
    // not the code.
    this.setResult(0, intent);
    MyServiceConfirmChooseActivity.this.finish();
  }

  @Override
  protected void setFormat() {
    getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {

      @Override
      public void callBackViewListener(Map<String, Object> data, View view, ViewGroup parent,
          int position) {
        TextView cardUseLimitView = (TextView) view.findViewById(R.id.cardUseLimit);
        TextView cardLimitDateView = (TextView) view.findViewById(R.id.cardLimitDate);
        TextView comeWayView = (TextView) view.findViewById(R.id.yearWay);
        TextView sharePerpleView = (TextView) view.findViewById(R.id.sharePerple);
        TextView shareDateView = (TextView) view.findViewById(R.id.shareDate);

        LinearLayout cardLimitLayout = (LinearLayout) view.findViewById(R.id.canUseNumLayout);

        LinearLayout cardBgLayout = (LinearLayout) view.findViewById(R.id.yeadCardBgLayout);
        // Each optional line is hidden when its field is null or blank: cardUseLimit depends on
        // CPH, cardLimitDate on YS, the share lines on TRANSFERPHONE and TRANSFERTIME, and
        // canUseNumLayout on YEARCARDALLNUM.
        if (ToolUtil.changeString(data.get("CPH")) == null
            || ToolUtil.changeString(data.get("CPH")).trim().length() == 0) {
          cardUseLimitView.setVisibility(View.GONE);
        } else {
          cardUseLimitView.setVisibility(View.VISIBLE);
          if (ToolUtil.changeString(data.get("CPH")) == null
              || ToolUtil.changeString(data.get("CPH")).trim().length() == 0) {
          } else {
            // A PZYS outside the range of CAR_COLOR raises ArrayIndexOutOfBoundsException, which
            // is caught and logged so the row still renders, with the limit text not set here.
            try {
              cardUseLimitView.setText(getResources().getString(R.string.cardUseLimit_str)
                  + ToolUtil.changeString(data.get("CPH")) + "("
                  + MyConstants.CAR_COLOR[ToolUtil.changeInteger(data.get("PZYS"))] + ")");
            } catch (ArrayIndexOutOfBoundsException e) {
              MyLog.myShow("车牌颜色数组越界，不存在   PZYS=" + data.get("PZYS") + " 的车牌颜色");
            }
          }
        }
        if (ToolUtil.changeString(data.get("YS")) == null
            || ToolUtil.changeString(data.get("YS")).trim().length() == 0) {
          cardLimitDateView.setVisibility(View.GONE);
        } else {
          cardLimitDateView.setVisibility(View.VISIBLE);
          // Shows the validity range as YS-YE after the cardUseDate_str prefix; only YS decides
          // whether the line is visible.
          cardLimitDateView.setText(getResources().getString(R.string.cardUseDate_str)
              + ToolUtil.changeString(data.get("YS")) + "-"
              + ToolUtil.changeString(data.get("YE")));

        }

        // YEARWAY picks the orange or purple style, then ISTRANSFER overrides both with green; the
        // override must come second so that any shared card shows green.
        if (ToolUtil.changeBoolean(data.get("YEARWAY"))) {
          cardBgLayout.setBackgroundResource(R.drawable.year_card_orange_bg_icon);
          comeWayView.setTextColor(getResources().getColor(R.color.orange4));
        } else {
          cardBgLayout.setBackgroundResource(R.drawable.year_card_purple_bg_icon);
          comeWayView.setTextColor(getResources().getColor(R.color.purple4));
        }
        if (ToolUtil.changeBoolean(data.get("ISTRANSFER"))) { // 分享过
          cardBgLayout.setBackgroundResource(R.drawable.year_card_green_bg_icon);
          comeWayView.setTextColor(getResources().getColor(R.color.green4));
        }

        if (ToolUtil.changeString(data.get("TRANSFERPHONE")) == null
            || ToolUtil.changeString(data.get("TRANSFERPHONE")).trim().length() == 0) {
          sharePerpleView.setVisibility(View.GONE);
        } else {
          sharePerpleView.setVisibility(View.VISIBLE);
          sharePerpleView.setText(getResources().getString(R.string.sharePerple_str)
              + ToolUtil.changeString(data.get("TRANSFERPHONE")));
        }
        if (ToolUtil.changeString(data.get("TRANSFERTIME")) == null
            || ToolUtil.changeString(data.get("TRANSFERTIME")).trim().length() == 0) {
          shareDateView.setVisibility(View.GONE);
        } else {
          shareDateView.setVisibility(View.VISIBLE);
          shareDateView.setText(getResources().getString(R.string.shareDate_str)
              + ToolUtil.changeString(data.get("TRANSFERTIME")));
        }

        if (ToolUtil.changeString(data.get("YEARCARDALLNUM")) == null
            || ToolUtil.changeString(data.get("YEARCARDALLNUM")).trim().length() == 0) {
          cardLimitLayout.setVisibility(View.GONE);
        } else {
          cardLimitLayout.setVisibility(View.VISIBLE);
        }

        ImageView chooseStatusView = (ImageView) view.findViewById(R.id.checkStatus);
        // Without a preselect ID the marker follows choosePosition. With one, the row whose ID
        // equals serviceCode is marked and choosePosition is set to it during binding, so it
        // points there only once that row has been drawn.
        if (serviceCode == null || serviceCode.trim().length() == 0) {
          if (position == choosePosition) {
            chooseStatusView.setImageResource(R.drawable.checkbox_red_circle_icon);
          } else {
            chooseStatusView.setImageResource(R.drawable.check_no_choose_white_circle_icon);
          }
        } else {
          if (ToolUtil.changeString(data.get("ID")).equals(serviceCode)) {
            chooseStatusView.setImageResource(R.drawable.checkbox_red_circle_icon);
            choosePosition = position;
          } else {
            chooseStatusView.setImageResource(R.drawable.check_no_choose_white_circle_icon);
          }
        }
      }
    });

    getAdapter().setFormat(R.id.serviceCode, new MySimpleAdapter.FormatCallBack() {

      @Override
      public String Format(Map<String, Object> data, Object result) {
        if (result != null) {
          String content = ToolUtil.changeString(result);
          content.toUpperCase();
          StringBuffer strBuffer = new StringBuffer();
          // Same masking as the confirmation list but with four asterisks: abcdefgh12345678
          // becomes ABCDEFGH****5678, and 12 characters or fewer are shown whole.
          if (content.length() > 12) {
            strBuffer.append(content.subSequence(0, 8)).append("****")
                .append(content.substring(content.length() - 4));
          } else {
            strBuffer.append(content);
          }
          return strBuffer.toString().toUpperCase();
        }
        return "";
      }
    });
    // COMBOTYPE is bound to serviceName, but this formatter ignores its value.
    getAdapter().setFormat(R.id.serviceName, new MySimpleAdapter.FormatCallBack() {

      @Override
      public String Format(Map<String, Object> data, Object result) {
        // 在此先赋死为“车辆体检卡”
        return "车辆体检卡";
      }
    });
    getAdapter().setFormat(R.id.yearWay, new MySimpleAdapter.FormatCallBack() {

      @Override
      public String Format(Map<String, Object> data, Object result) {
        if (data == null) {
          return "";
        } else {
          // Sharing wins over origin: ISTRANSFER true gives the shared label; otherwise YEARWAY
          // true gives the gift label and false gives the purchase label.
          if (ToolUtil.changeBoolean(data.get("ISTRANSFER"))) {
            return "分享";
          } else {
            if (ToolUtil.changeBoolean(result)) {
              return "赠品";
            } else {
              return "购买";
            }
          }
        }
      }
    });
    getAdapter().setFormat(R.id.allUseNum, new MySimpleAdapter.FormatCallBack() {

      @Override
      public String Format(Map<String, Object> data, Object result) {
        if (data == null) {
          return "";
        } else {
          // The total appears only when above one: 5 gives （共 5 次）, while 1, 0 or null leave it
          // empty.
          if (result != null && ToolUtil.changeInteger(result) > 1) {
            return "（共 " + result + " 次）";
          } else {
            return "";
          }
        }
      }
    });
    getAdapter().setFormat(R.id.canUseNum, new MySimpleAdapter.FormatCallBack() {

      @Override
      public String Format(Map<String, Object> data, Object result) {
        if (data == null) {
          return "";
        } else {
          // A missing YEARCARDNUM is shown as 1.
          if (result != null) {
            return result.toString();
          } else {
            return "1";
          }
        }
      }
    });
  }

  @Override
  protected void onItemClickListener(View view, Map<String, Object> value, int position) {
    choosePosition = position;
    // Clearing serviceCode switches marking to choosePosition; otherwise the preselected ID would
    // keep its mark and reset choosePosition on each redraw.
    serviceCode = "";
    getAdapter().notifyDataSetChanged();
  }

  @Override
  protected int getItemView() {
    return R.layout.my_service_choose_item;
  }

  @Override
  protected String getDataKey() {
    return "SERVICE";
  }

  @Override
  protected String[] getFrom() {
    // Paired by index with getTo: ID to serviceCode, COMBOTYPE to serviceName, CPH to
    // cardUseLimit, YEARCARDNUM to canUseNum, YEARCARDALLNUM to allUseNum, YS to cardLimitDate,
    // the two transfer fields to the share views, and YEARWAY to yearWay.
    return new String[] {"ID", "COMBOTYPE", "CPH", "YEARCARDNUM", "YEARCARDALLNUM", "YS",
                         "TRANSFERPHONE", "TRANSFERTIME", "YEARWAY"};
  }

  @Override
  protected int[] getTo() {
    return new int[] {R.id.serviceCode, R.id.serviceName, R.id.cardUseLimit, R.id.canUseNum,
                      R.id.allUseNum, R.id.cardLimitDate, R.id.sharePerple, R.id.shareDate,
                      R.id.yearWay};
  }

  @Override
  protected int getContentView() {
    return R.layout.my_service_choose_activity;
  }

  @Override
  protected String getHeadTitle() {
    return getResources().getString(R.string.myServiceChoose_title);
  }

  @Override
  protected String getService() {
    return Services.MEMBER_SERVICE;
  }

  @Override
  protected String getMethod() {
    return "querySelectedConfirmService";
  }

  @Override
  protected Map<String, String> getParams_2() {
    Map<String, String> params = new HashMap<String, String>();
    // Services are looked up by the caller's plate and colour.
    params.put("CPH", cph);
    params.put("PZYS", pzys);
    return params;
  }

  @Override
  protected String getEmptyView() {
    return "没有可使用的服务";
  }

}
