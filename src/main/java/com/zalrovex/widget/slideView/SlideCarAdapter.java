/*
 * Turns a list of member cars into rows that can be swiped sideways. The constructor converts each
 * raw map into a CarItem with its display strings built up front. getView wraps the inflated row
 * layout in a SlideView and tracks the one row that is slid open, so opening another row closes
 * it. Tapping the delete holder goes to DeleteListener with the car id, its loaded flag and its
 * position. Ticking the checkbox goes to CarSetDefaultListener, while a tap that would untick it
 * is undone and reported to FinishListener. The default and finish listeners are set after
 * construction through setters.
 */
package com.zalrovex.widget.slideView;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrovex.MyApplication;
import com.zalrovex.R;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.ArrayList;
import java.util.Map;

public class SlideCarAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Shared by all rows, so at most one row stays open at a time.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private ArrayList<CarItem> myData = new ArrayList<CarItem>();
    private DeleteListener deleteListener;
    private CarSetDefaultListener defaultListener;
    private FinishListener finishListener;

    /**
     * Takes the application as its context, since none is handed in.
     */
    public SlideCarAdapter() {
        context = MyApplication.getInApplication();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SlideCarAdapter(Context context, ArrayList<Map<String, Object>> myData,
                           DeleteListener deleteListener) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Builds the display strings once, e.g. CS "A" and CX "B" give "A ━ B", and PL "X" with
        // SCNF "Y" gives "X    Y" (four spaces).
        this.myData.clear();
        for (Map<String, Object> map : myData) {
            CarItem item = new CarItem();
            item.MEMBERCARID = ToolUtil.changeString(map.get("MEMBERCARID"));
            item.carBrandLogo = ToolUtil.changeString(map.get("PATH"));
            item.carBrandName = ToolUtil.changeString(map.get("CS")) + " ━ " + ToolUtil.changeString(map.get("CX"));
            item.carOut = ToolUtil.changeString(map.get("PL")) + "    " + ToolUtil.changeString(map.get("SCNF"));
            // ISSHOW sets the initial checkbox state; nothing in this class changes it afterwards.
            item.isCheck = ToolUtil.changeBoolean(map.get("ISSHOW"));
            this.myData.add(item);
        }

        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return myData.size();
    }

    @Override
    public Object getItem(int position) {
        return myData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, not the car, so they shift if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast holds because every view this adapter returns is a SlideView.
        SlideView slideView = (SlideView) convertView;
        ViewHolder holder;
        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.car_manage_list_item, null);

            slideView = new SlideView(context);
            slideView.setContentView(itemView);

            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(new SlideView.OnSlideListener() {

                @Override
                public void onSlide(View view, int status) {
                    // When a different row slides, the previously opened one is closed first.
                    if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                        mLastSlideViewWithStatusOn.shrink();
                    }
                    if (status == SlideView.SLIDE_STATUS_ON) {
                        mLastSlideViewWithStatusOn = (SlideView) view;
                    }
                }
            });
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        final CarItem item = myData.get(position);
        item.slideView = slideView;
        // The row is closed on every bind, so a recycled view that was open for another position
        // starts closed.
        item.slideView.shrink();

        holder.carBrandLogoView.setImageURI(Uri.parse(item.carBrandLogo));
        holder.carBrandNameView.setText(item.carBrandName);
        holder.carOutView.setText(item.carOut);
        holder.checkBox.setChecked(item.isCheck);


        // Listeners are set on every bind so they capture this row's item and position, not those
        // of whatever the recycled view showed before.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // isShow is the ISSHOW value loaded in the constructor, not the checkbox's
                    // current state.
                    deleteListener.deleteListener(item.MEMBERCARID, item.isCheck, position);
                }
            }
        });

        final ViewHolder finalHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs, so true means the user just
                // ticked it. defaultListener is called without a null check, so
                // setDefaultCarListener must be called before a box can be ticked.
                if (finalHolder.checkBox.isChecked()) {
                    finalHolder.checkBox.setChecked(true);
                    defaultListener.setDefaultCarListener(item.MEMBERCARID);
                } else {
                    // A tap that would clear the box sets it back to checked, so a ticked row
                    // cannot be unticked by tapping, and FinishListener gets true.
                    finalHolder.checkBox.setChecked(true);
                    if (finishListener != null) {
                        finishListener.setFinish(true);
                    }
                }
            }
        });
        return slideView;

    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById calls.
     */
    private static class ViewHolder {
        public MyImageView carBrandLogoView;
        public TextView carBrandNameView;
        public TextView carOutView;
        public CheckBox checkBox;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            carBrandLogoView = (MyImageView) view.findViewById(R.id.carBrandLogo);
            carBrandNameView = (TextView) view.findViewById(R.id.carBrandName);
            carOutView = (TextView) view.findViewById(R.id.carOut);
            checkBox = (CheckBox) view.findViewById(R.id.checkIcon);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    public void setDefaultCarListener(CarSetDefaultListener defaultListener) {
        this.defaultListener = defaultListener;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface DeleteListener {
        public void deleteListener(String MEMBERCARID, boolean isShow, int position);
    }

    public interface CarSetDefaultListener {
        public void setDefaultCarListener(String memberCarId);
    }

    public interface FinishListener {
        public void setFinish(boolean flag);
    }

    /**
     * slideView is the view this item was last bound to, overwritten on each getView call.
     */
    public class CarItem {
        public String MEMBERCARID;
        public String carBrandLogo;
        public String carBrandName;
        public String carOut;
        public boolean isCheck;
        public SlideView slideView;
    }
}
