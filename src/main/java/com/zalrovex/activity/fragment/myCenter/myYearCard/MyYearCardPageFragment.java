/*
 * Shows a member's year cards for one status value (chooseStatus) as a list, by giving the base
 * PageFragment the service, method, parameters, layouts and field-to-view mapping it needs. A load
 * starts in queryData, which first asks the server for the card counts per kind. When that call
 * succeeds and a listener is registered, the raw counts go to setAllPageWarn, and only then is the
 * base list query run through queryDatas. After rows arrive, nextData reports the row count for
 * the current status. The list therefore never loads unless setFragmentPageWarnNumListener was
 * called beforehand.
 */
package com.zalrovex.activity.fragment.myCenter.myYearCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.fragment.PageFragment;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardGiveOtherActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardQueryActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyYearCardPageFragment extends PageFragment{
    /**
     * Holds the number of rows in the last loaded list, refreshed in nextData.
     */
    protected int count = 0;

    @Override
    protected String getService() {
        return Services.MEMBER_SERVICE;
    }

    @Override
    protected String getMethod() {
        return "queryYearCardByStatusNew2";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The status index goes to the server as text, so the rows that come back match the same
        // chooseStatus that the view listener below tests against 0, 1 and 2.
        params.put("STATUS", ToolUtil.changeString(chooseStatus));
        return params;
    }

    @Override
    protected int[] getItemLayouts() {
        // Four item layouts, in the same order as the four empty-list messages in getEmptyAlarts.
        return new int[]{
                R.layout.my_year_card_query_item01,
                R.layout.my_year_card_query_item02,
                R.layout.my_year_card_query_item03,
                R.layout.my_year_card_query_item04
        };
    }

    @Override
    protected String[] getEmptyAlarts() {

        // The last two messages say there are no year cards being shared and none already shared.
        return new String[]{
          getResources().getString(R.string.haveNoCanUseYearCard_str),
          getResources().getString(R.string.haveNoPassDateYearCard_str),
          "没有分享中的年卡",
          "没有已分享的年卡"
        };
    }

    @Override
    protected String getDataKey() {
        // Name of the array in the response that holds the card rows.
        return "YEARCARDS";
    }

    @Override
    protected String[] getFrom() {
        // Must stay parallel to getTo: the key at each position fills the view at the same
        // position, for example CPH goes to cardUseLimit and YEARCARDID goes to cardCode.
        return  new String[]{
                "CPH",
                "YEARCARDID",
                "YEARSTARTTIME",
                "CHECKCOUNT",
                "ALLCOUNT",
                "TRANSFEREDPHONE",
                "SHARESTATUS",
                "YEARWAY",
                "TRANSFERPHONE",
                "TRANSFERTIME"
        };
    }

    @Override
    protected int[] getTo() {
        return new int[]{
                R.id.cardUseLimit,
                R.id.cardCode,
                R.id.startDate,
                R.id.canUseNum,
                R.id.allUseNum,
                R.id.sharePhone,
                R.id.shareStatus,
                R.id.yearWay,
                R.id.sharePerple,
                R.id.shareDate
        };
    }

    @Override
    protected void setFormat() {
        // Builds the usage-limit text from the plate number (CPH) and a colour name taken from
        // MyConstants.CAR_COLOR at index PZYS. For example, PZYS 1 gives the prefix, the plate,
        // then CAR_COLOR[1] in brackets. A null plate, a negative colour or any exception, such as
        // an index past the array, all fall back to the bare prefix.
        getAdapter().setFormat(R.id.cardUseLimit, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> map, Object data) {
                String pzys = "";
                try{
                    if(data!=null){
                        int plateColor = ToolUtil.changeInteger(map.get("PZYS"));
                        if(plateColor>=0){
                            pzys = "仅限于套餐二、"+data+"("+MyConstants.CAR_COLOR[plateColor]+")";
                        }else{
                            pzys = "仅限于套餐二";
                        }
                    }else{
                        pzys = "仅限于套餐二";
                    }
                }catch (Exception e){
                    pzys = "仅限于套餐二";
                }

                return pzys;
            }
        });

        getAdapter().setFormat(R.id.cardCode, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> map, Object data) {
                String result = ToolUtil.changeString(data);
                // Masks the card ID to its first eight and last four characters around "****", all
                // upper-cased, so a 20-character ID becomes 16 characters. The ID needs at least
                // eight characters, since substring(0, 8) is taken.
                String start = result.substring(0, 8).toUpperCase();
                String end = result.substring(result.length() - 4).toUpperCase();
                return start + "****" + end;
            }
        });
        getAdapter().setFormat(R.id.shareStatus, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> map, Object data) {
                // A true SHARESTATUS shows the "shared" text and false shows "sharing"; a missing
                // value leaves the view blank.
                if (data != null) {
                    if (ToolUtil.changeBoolean(data))
                        return getResources().getString(R.string.shareed_str);
                    else
                        return getResources().getString(R.string.shareing_str);
                }
                return "";
            }
        });

        getAdapter().setFormat(R.id.yearWay, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> map, Object data) {
                String str = "";
                if (map != null) {
                    // Label precedence: a transferred card in status 0 or 1 reads "share",
                    // otherwise a true YEARWAY reads "gift", and anything else reads "purchase". A
                    // transferred gift card in status 0 therefore shows "share".
                    if(ToolUtil.changeBoolean(map.get("ISTRANSFER")) && chooseStatus < 2){
                        str = "分享";
                    }else if (ToolUtil.changeBoolean(data)) {
                        str = "赠送";
                    } else {
                        str = "购买";
                    }
                }
                return str;
            }
        });

        getAdapter().setFormat(R.id.startDate, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> map, Object data) {
                String str = "";
                if (data != null) {
                    // Shows the validity range: dashes in the start and YEARENDTIME values become
                    // dots, and the two are joined by a dash.
                    str = ToolUtil.changeString(data).replace("-", ".") + " — " + ToolUtil.changeString(map.get("YEARENDTIME")).replace("-", ".");
                }
                return str;
            }
        });


        getAdapter().setFormat(R.id.sharePerple, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> map, Object data) {
                String str = "";
                if (data != null) {
                    str = getResources().getString(R.string.sharePerple_str) + data;
                }
                return str;
            }
        });

        getAdapter().setFormat(R.id.shareDate, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> map, Object data) {
                String str = "";
                if (data != null) {
                    str = getResources().getString(R.string.shareDate_str) + data;
                }
                return str;
            }
        });

        // Runs for every bound row, and the views may be recycled. That is why each visibility and
        // click listener below is set on both branches rather than only when changed.
        getAdapter().setViewListener(new MySimpleAdapter.MyViewListener() {
            @Override
            public void callBackViewListener(final Map<String, Object> data, View convertView, ViewGroup parent, int position) {
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.yeadCardBgLayout);
                TextView yearWay=(TextView)convertView.findViewById(R.id.yearWay);
                // The background is chosen in layers: orange or purple from YEARWAY, then green
                // for transferred cards in status 0 or 1, and in status 1 the switch below finally
                // forces grey.
                if(ToolUtil.changeBoolean(data.get("YEARWAY"))){
                    layout.setBackgroundResource(R.drawable.year_card_orange_bg_icon);
                    yearWay.setTextColor(getResources().getColor(R.color.orange4));
                }else{
                    layout.setBackgroundResource(R.drawable.year_card_purple_bg_icon);
                    yearWay.setTextColor(getResources().getColor(R.color.purple4));
                }
                if(ToolUtil.changeBoolean(data.get("ISTRANSFER")) && chooseStatus < 2){
                    layout.setBackgroundResource(R.drawable.year_card_green_bg_icon);
                    yearWay.setTextColor(getResources().getColor(R.color.green4));
                }

                TextView sharePerple=(TextView)convertView.findViewById(R.id.sharePerple);
                TextView shareDate=(TextView)convertView.findViewById(R.id.shareDate);
                // Trimming means values made only of spaces also hide the share date and share
                // person lines.
                if(ToolUtil.changeString(data.get("TRANSFERTIME")).trim().length() == 0){
                    shareDate.setVisibility(View.GONE);
                }else{
                    shareDate.setVisibility(View.VISIBLE);
                }
                if(ToolUtil.changeString(data.get("TRANSFERPHONE")).trim().length() == 0){
                    sharePerple.setVisibility(View.GONE);
                }else{
                    sharePerple.setVisibility(View.VISIBLE);
                }

                //隐藏赠送按钮
                switch (chooseStatus) {
                    case 0:
                        TextView cancelOrShare = (TextView) convertView.findViewById(R.id.shareView);
                        ImageView shareButton = (ImageView) convertView.findViewById(R.id.shareButton);
                        LinearLayout shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);

                        // The share button appears only when CHECKCOUNT equals ALLCOUNT and the
                        // card is not transferred. A card with 3 of 5 counts left shows the
                        // cancelOrShare text instead.
                        if (ToolUtil.changeInteger(data.get("CHECKCOUNT")) != ToolUtil.changeInteger(data.get("ALLCOUNT")) || ToolUtil.changeBoolean(data.get("ISTRANSFER"))) {
                            shareButton.setVisibility(View.GONE);
                            cancelOrShare.setVisibility(View.VISIBLE);
                            shareLayout.setVisibility(View.GONE);
                        } else {
                            shareLayout.setVisibility(View.VISIBLE);
                            cancelOrShare.setVisibility(View.GONE);
                            shareButton.setVisibility(View.VISIBLE);
                            shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isTouchEvent()) {
                                        Intent intent = new Intent(getActivity(), MyYearCardGiveOtherActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The whole row map is handed to the give-away screen
                                        // under YEAR_CARD.
                                        bundle.putSerializable("YEAR_CARD", (Serializable) data);
                                        intent.putExtras(bundle);
                                        // Request code 1; the result is not handled in this class.
                                        startActivityForResult(intent, 1);
                                    }
                                }
                            });
                        }
                        break;
                    case 1:
                        layout.setBackgroundResource(R.drawable.year_card_gray_bg_icon);

                        break;
                    case 2:
                        // Status 2 rows get a recall button that sends this row's YEARCARDID to
                        // cancelShareRequest. Status 3 has no case, so nothing changes.
                        ImageView backShareBtn = (ImageView)convertView.findViewById(R.id.backShareBtn);
                        backShareBtn.setVisibility(View.VISIBLE);
                        backShareBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isTouchEvent()) {
                                    cancelShareRequest(ToolUtil.changeString(data.get("YEARCARDID")));
                                }
                            }
                        });
                        break;
                }

            }
        });

    }

    @Override
    protected void queryData() {
        // Replaces the base query so that the counts request runs first and starts the list load
        // from its callback.
        requestCardNum();
    }

    /**
     * Callback to the host: setAllPageWarn receives the raw counts response, and setPageWarn
     * receives one status index with its row count.
     */
    public interface FragmentPageWarnNumListener{

        public void setAllPageWarn(String result);
        public void setPageWarn(int type, Object num);
    }
    private FragmentPageWarnNumListener pageWarnListener;

    public MyYearCardQueryActivity getMyActivity(){
        // The host activity must be a MyYearCardQueryActivity, or the cast throws
        // ClassCastException.
        return (MyYearCardQueryActivity)getActivity();
    }
    @Override
    protected void nextData() {
        // Called after data arrives; the loaded row count is passed on with the current status.
        count = getData().size();
        if(pageWarnListener != null){
            pageWarnListener.setPageWarn(chooseStatus,count);
        }
    }

    public void requestCardNum(){
        Map<String, String> params = new HashMap<String, String>();
        WebServiceUtil.callWebService(getActivity(), Services.MEMBER_SERVICE, "queryKindOfYearCardCount", params, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                // Only a result code of "1" continues; on any other result the list query is not
                // started.
                if (StringUtil.getResult(result).equals("1")) {
                    if(pageWarnListener != null){
                        pageWarnListener.setAllPageWarn(result);
                        queryDatas();
                    }
                }
            }
        });
    }

    protected void queryDatas(){
        // Calls the base query directly, bypassing this class's queryData so the counts request
        // does not run again.
        super.queryData();
    }

    //取消分享
    private void cancelShareRequest(String yearCode) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("YEARCARDID", yearCode);
        WebServiceUtil.callWebService(getActivity(), Services.MEMBER_SERVICE, "recallYearCard", params, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                if (StringUtil.getResult(result).equals("1")) {
                    // Reloads the list only when the success content is "s". A non-"1" result
                    // shows an error toast asking the user to check the details.
                    if (StringUtil.getContent(result).equals("s")) {
                        queryDataStart();
                    }
                } else {
                    ToolUtil.ToastMessage("操作异常\n请检查信息后在确认购买", ToolUtil.WRONG);
                }
            }

        });

    }
    /**
     * Must be set before the first queryData, because the list load runs only when a listener is
     * present.
     */
    public void setFragmentPageWarnNumListener(FragmentPageWarnNumListener listener){
        this.pageWarnListener = listener;
    }
}
