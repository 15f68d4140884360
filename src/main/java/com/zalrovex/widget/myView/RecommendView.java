/*
 * Holds five image slots from the recommend_view layout and fills them from URL lists or from maps
 * keyed PICTURE_URL and PICTURE_ID. Bulk setters fill slots in list order from slot 0, while
 * setImage and setImageData replace a single slot. The map-based setters also attach a click
 * handler per slot that passes the entry's PICTURE_ID and slot index to the registered
 * OnItemClickListener. imageUrls mirrors the URL shown in each slot, and pictureData keeps the
 * maps given to the bulk setters.
 */
package com.zalrovex.widget.myView;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrovex.R;
import com.zalrovex.log.MyLog;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐商品列表
 */
public class RecommendView extends LinearLayout {

    private MyImageView imageViewList[] = new MyImageView[5];
    private List<String> imageUrls = new ArrayList<String>();

    private List<Map<String, Object>> pictureData = new ArrayList<Map<String, Object>>();
    private String PICTURE_URL = "PICTURE_URL";
    private String PICTURE_ID = "PICTURE_ID";

    /**
     * Read when a slot is clicked, not when handlers are attached, so a listener registered after
     * filling still receives clicks.
     */
    public OnItemClickListener onItemClickListener;

    public RecommendView(Context context, AttributeSet attSet) {
        super(context, attSet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.recommend_view, this);

        // 图片控件
        for (int i = 1; i <= 5; i++) {
            // Looks up ids image01 to image05 by name in package com.zalrovex, so the layout must
            // define all five.
            imageViewList[i - 1] = (MyImageView) findViewById(this.getResources()
                    .getIdentifier("image0" + i, "id", "com.zalrovex"));
        }
    }

    public void setImageResources(final ArrayList<Map<String, Object>> pictureData) {
        this.pictureData.clear();
        this.pictureData.addAll(pictureData);
        int i = 0;
        for (Map<String, Object> map : pictureData) {
            // Copied into a final local so each click handler keeps its own slot index rather than
            // the loop counter.
            final int position = i;
            imageViewList[i]
                    .setImageDrawable(getResources()
                            .getDrawable(ToolUtil.changeInteger(map.get(PICTURE_URL))));
            final String pictureID = StringUtil.changeString(pictureData.get(i).get(PICTURE_ID));

            imageViewList[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(pictureID,position);
                    }
                }
            });
            i++;
        }
    }

    /**
     * Example: seven URLs show the first five and leave imageUrls with five entries; with fewer
     * than five, the remaining slots keep what they showed before. Click handlers are not touched.
     */
    public void setImages(List<String> urls) {
        int i = 0;
        imageUrls.clear();
        for (String url : urls) {
            imageUrls.add(url);
            imageViewList[i].setImageURI(Uri.parse(url));
            i++;
            if (i >= 5) {
                break;
            }
        }
    }

    public void setImagesData(ArrayList<Map<String, Object>> data) {
        int i = 0;
        imageUrls.clear();
        pictureData.clear();
        // Only the first five maps are kept and shown, so pictureData never holds more entries
        // than there are slots, which bounds the loop below.
        for (Map<String, Object> map : data) {
            pictureData.add(map);
            String url = StringUtil.changeString(map.get(PICTURE_URL));
            MyLog.show("图片地址是：" + url);
            imageViewList[i].setImageURI(Uri.parse(url));
            imageUrls.add(url);
            i++;
            if (i >= 5) {
                break;
            }
        }

        // Handlers are attached after all images are set; slots past the end of the data keep
        // whatever handler they had.
        for (i = 0; i < 5 && i < pictureData.size(); i++) {
            final int position = i;
            final String productId = StringUtil.changeString(pictureData.get(i).get(PICTURE_ID));
            imageViewList[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(productId,position);
                    }
                }
            });
        }
    }

    public void setImage(String url, int position) {
        // Positions five and above are logged and ignored.
        if (position < 5) {
            imageViewList[position].setImageURI(Uri.parse(url));
            // Replaces the slot's entry, filling earlier slots not set yet, so entries match slots.
            while (imageUrls.size() <= position) {
                imageUrls.add("");
            }
            imageUrls.set(position, url);
        } else {
            Log.w("RecommendView", "图片插入越界，视为无效！！！");
        }
    }

    public void setImageData(Map<String, String> data, final int position){
        if (position < 5) {
            String url = StringUtil.changeString(data.get(PICTURE_URL));
            imageViewList[position].setImageURI(Uri.parse(url));
            // Example: with two entries and position 3, empty entries are added at indices 2 and
            // 3, then index 3 is replaced.
            while (imageUrls.size() <= position) {
                imageUrls.add("");
            }
            imageUrls.set(position, url);
        } else {
            Log.w("RecommendView", "图片插入越界，视为无效！！！");
            // Returning here also skips binding a click handler for the out-of-range slot.
            return;
        }
        // Unlike the bulk setters, this does not store the map in pictureData.
        final String productId = StringUtil.changeString(data.get(PICTURE_ID));
        imageViewList[position].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(productId,position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public interface OnItemClickListener{
        public void onClick(String productID, int position);
    }
}
