/*
 * Lists the logged-in user's services awaiting use confirmation, and lets the user confirm or
 * cancel each row or switch it to another service. QueryListDataActivity is configured through the
 * overridden getters: remote method, phone parameter, item layout and key-to-view pairs. setFormat
 * attaches formatters and per-row click listeners. Tapping a row's service area opens
 * MyServiceConfirmChooseActivity with the row index as request code, and onActivityResult writes
 * the chosen service back into that row. Confirm and cancel go through a dialog, call the member
 * service, and run queryData again on success.
 */
package com.zalrovex.activity.myCenter.myService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalrovex.R;
import com.zalrovex.activity.QueryListDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * ClassName:MyServiceConfirmActivity <br/>
 * 
 * @description 体检服务使用确认
 */
public class MyServiceConfirmActivity extends QueryListDataActivity {

  @Override
  protected void onStartQuery() {
    queryData();
  }

  @Override
  protected int getItemView() {
    return R.layout.my_service_sure_manage_item;
  }

  @Override
  protected String getDataKey() {
    return "SERVICE";
  }

  @Override
  protected String[] getFrom() {
    // Keys pair by index with getTo: CPH fills carNumber, CHECKDATE fills dateView, SERVICEID
    // fills serviceCode and JCZMC fills stationName, so both arrays must keep the same order and
    // length.
    return new String[] {"CPH", "CHECKDATE", "SERVICEID", "JCZMC"};
  }

  @Override
  protected int[] getTo() {
    return new int[] {R.id.carNumber, R.id.dateView, R.id.serviceCode, R.id.stationName};
  }

  @Override
  protected void setFormat() {
    getAdapter().setFormat(R.id.carNumber, new MySimpleAdapter.FormatCallBack() {

      @Override
      public String Format(Map<String, Object> data, Object result) {
        // Shows the plate followed by its colour in brackets, the colour taken from CAR_COLOR at
        // the index PZYS converts to; for example a PZYS of 1 gives the plate plus CAR_COLOR[1]. A
        // null plate yields an empty string.
        return result != null ? ToolUtil.changeString(result) + "("
            + MyConstants.CAR_COLOR[ToolUtil.changeInteger(data.get("PZYS"))] + ")" : "";
      }
    });
    getAdapter().setFormat(R.id.serviceCode, new MySimpleAdapter.FormatCallBack() {

      @Override
      public String Format(Map<String, Object> data, Object result) {
        if (result != null) {
          String content = ToolUtil.changeString(result);
          content.toUpperCase();
          StringBuffer strBuffer = new StringBuffer();
          // Codes longer than 12 characters keep the first 8 and last 4 characters around three
          // asterisks: a 16-character abcdefgh12345678 becomes ABCDEFGH***5678 after the final
          // upper-casing, while codes of 12 or fewer are shown whole.
          if (content.length() > 12) {
            strBuffer.append(content.subSequence(0, 8)).append("***")
                .append(content.substring(content.length() - 4));
          } else {
            strBuffer.append(content);
          }
          return strBuffer.toString().toUpperCase();
        }
        return "";
      }
    });
    getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {

      @Override
      public void callBackViewListener(final Map<String, Object> data, View view, ViewGroup parent,
          final int position) {
        // The listeners are set again each time a row view is bound, and the final data and
        // position captured here decide which row a click acts on.
        view.findViewById(R.id.serviceLayout).setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View arg0) {
            // The click is skipped when FastDoubleClickUtil reports a rapid repeat.
            if (!FastDoubleClickUtil.isFastDoubleClick()) {
              Intent intent = new Intent(MyServiceConfirmActivity.this,
                  MyServiceConfirmChooseActivity.class);
              Bundle bundle = new Bundle();
              bundle.putString("CPH", ToolUtil.changeString(data.get("CPH")));
              bundle.putString("PZYS", ToolUtil.changeString(data.get("PZYS")));
              intent.putExtras(bundle);
              // The row index doubles as the request code, which onActivityResult reads back as
              // the row to update; a tap on row 2 returns with requestCode 2.
              MyServiceConfirmActivity.this.startActivityForResult(intent, position);
            }
          }
        });
        view.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View arg0) {
            if (!FastDoubleClickUtil.isFastDoubleClick()) {
              showCancelAlart(position);
            }
          }
        });
        view.findViewById(R.id.sureButton).setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View arg0) {
            if (!FastDoubleClickUtil.isFastDoubleClick()) {
              showConfirmAlart(position);
            }
          }
        });
      }
    });
  }

  @Override
  protected int getContentView() {
    return R.layout.my_service_sure_manage_activity;
  }

  @Override
  protected String getHeadTitle() {
    return "体检服务使用确认";
  }

  @Override
  protected String getService() {
    return Services.MEMBER_SERVICE;
  }

  @Override
  protected String getMethod() {
    return "queryServiceConfirmOutline";
  }

  @Override
  protected Map<String, String> getParams_2() {
    Map<String, String> params = new HashMap<String, String>();
    // Filters the outline query by the logged-in user's phone number.
    params.put("phone", LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
    return params;
  }

  @Override
  protected String getEmptyView() {
    return "没有需要确认的服务";
  }

  private void confirmService(int position) {
    Map<String, String> params = new HashMap<String, String>();
    Map<String, Object> condition = new HashMap<String, Object>();
    // The five row fields are gathered into one map and sent as a single JSON string under
    // condition; SERVICEID and COMBOTYPE include any choice already written back by
    // onActivityResult.
    condition
        .put("SERVICECONFIRMID", data.get(position).get("SERVICECONFIRMID"));
    condition
        .put("SERVICEID", data.get(position).get("SERVICEID"));
    condition
        .put("COMBOTYPE", data.get(position).get("COMBOTYPE"));
    condition
        .put("JCZID", data.get(position).get("JCZID"));
    condition
        .put("JCZMC", data.get(position).get("JCZMC"));
    params.put("condition", ToolUtil.mapToJson(condition));
    WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "confirmService", params,
        new WebServiceUtil.WebServiceCallBack() {

          @Override
          public void callBack(String result) {
            // Only a result of 1 is handled: content s shows the success toast and reloads the
            // list, other content shows the failure toast, and any other result shows nothing
            // here.
            if (StringUtil.getResult(result).equals("1")) {
              if (StringUtil.getContent(result).equals("s")) {
                ToolUtil.ToastMessage("服务确认成功", ToolUtil.RIGHT);
                queryData();
              } else {
                ToolUtil.ToastMessage("服务确认失败", ToolUtil.WRONG);
              }
            }
          }
        });
  }

  private void showConfirmAlart(final int position) {
    final MyAlertDialog dialog = new MyAlertDialog(this, 1.0);
    dialog.show();
    dialog.setTitle("系统提示");
    dialog.setMessage("是否要确认此服务？");
    dialog.setPositiveButton(R.string.sure_str, new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // The position captured when the dialog opened selects the row, so the confirm call acts
        // on the row whose button was pressed; the dialog is dismissed after the call is issued.
        confirmService(position);
        dialog.dismiss();
      }
    });
    dialog.setNegativeButton(R.string.cancel_str);
  }

  private void showCancelAlart(final int position) {
    final MyAlertDialog dialog = new MyAlertDialog(this, 1.0);
    dialog.show();
    dialog.setTitle("系统提示");
    dialog.setMessage("是否要取消此服务？");
    dialog.setPositiveButton(R.string.sure_str, new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        cancelService(position);
        dialog.dismiss();
      }
    });
    dialog.setNegativeButton(R.string.cancel_str);
  }

  private void cancelService(int position) {
    Map<String, String> params = new HashMap<String, String>();
    // Cancelling needs only the row's SERVICECONFIRMID, passed as a plain string parameter rather
    // than inside a JSON condition.
    params.put("SERVICECONFIRMID", ToolUtil
        .changeString(data.get(position).get("SERVICECONFIRMID")));
    WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "cancelService", params,
        new WebServiceUtil.WebServiceCallBack() {

          @Override
          public void callBack(String result) {
            if (StringUtil.getResult(result).equals("1")) {
              if (StringUtil.getContent(result).equals("s")) {
                ToolUtil.ToastMessage("服务取消成功", ToolUtil.RIGHT);
                queryData();
              } else {
                ToolUtil.ToastMessage("服务取消失败", ToolUtil.WRONG);
              }
            }
          }
        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Backing out of the chooser without making a choice returns no intent, so the row is left
    // unchanged.
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        int position = requestCode;
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object>) bundle.getSerializable("SERVICE");
        // The chosen row's ID replaces SERVICEID and its COMBOTYPE is copied over, then dataChange
        // is called so the list shows the new masked code; a later confirmService sends these
        // values.
        data.get(position).put("SERVICEID", result.get("ID"));
        data.get(position).put("COMBOTYPE", result.get("COMBOTYPE"));
        dataChange();
      }
    }
  }
}
