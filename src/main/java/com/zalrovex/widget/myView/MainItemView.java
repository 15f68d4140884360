/*
 * Builds a top-bar item from the main_item_view layout: an icon, a label, a warning dot and a
 * warning count. The constructor reads the icons, colors, label, tag and starting selection from
 * the custom styleable attributes. It then binds the child views and paints the selected or
 * unselected look. setChoose flips the state and repaints icon and label color together, while
 * setWarnNum and setHaveWarn show or hide the two badge views independently. The color and icon
 * setters only store new values, so they show on the next repaint.
 */
package com.zalrovex.widget.myView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;

/**
 * 顶部主要按钮容器
 */
public class MainItemView extends LinearLayout {
    private ImageView mainItemImageView;
    private TextView mainItemTextView;
    /**
     * Shows the number passed to setWarnNum and is hidden whenever that number is zero or less.
     */
    private TextView mainItemWarnNumView;
    /**
     * Plain marker toggled by setHaveWarn, independent of the count badge.
     */
    private View mainItemWarnView;

    private int warnNum = 0;
    private boolean haveWarn = false;

    /**
     * Replaced by the attribute value in the XML constructor; TypedArray.getString gives null when
     * the attribute is absent.
     */
    private String itemName = "";
    private boolean isChoose = false;
    /**
     * Holds resolved color values, not resource ids; the setters below resolve an id before
     * storing it here.
     */
    private int chooseColor = 0;
    private int noChooseColor = 0;
    private Drawable noChooseSrc;
    private Drawable chooseSrc;
    private String mainItemTag = "";

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private Fragment fragment;

    public MainItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // 载入布局信息
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 载入子布局
        // Inflating with this view as root attaches the child layout to it, so the lookups in
        // bindWidgetId can find its children.
        inflater.inflate(R.layout.main_item_view, this);

        // Unset colors fall back to the mainColor and grayLight resources, and an unset selection
        // flag means unselected.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.custom);
        // 载入默认图片
        this.noChooseSrc = typedArray.getDrawable(R.styleable.custom_noChooseSrc);
        // 选中图片
        this.chooseSrc = typedArray.getDrawable(R.styleable.custom_chooseSrc);
        // 所显示的内容
        this.itemName = typedArray.getString(R.styleable.custom_mainItemName);
        // 是否选中
        this.isChoose = typedArray.getBoolean(R.styleable.custom_mainIsChoose,false);
        // 选中颜色
        this.chooseColor = typedArray.getColor(R.styleable.custom_chooseColor
                ,getResources().getColor(R.color.mainColor));
        // 未选中颜色
        this.noChooseColor = typedArray.getColor(R.styleable.custom_noChooseColor
                ,getResources().getColor(R.color.grayLight));
        // 标签
        this.mainItemTag = typedArray.getString(R.styleable.custom_mainItemTag);

        // 绑定控件
        bindWidgetId();
        // 设置内容与图标状态
        bindWidgetListener();
    }

    /**
     * Only calls the superclass: no layout is inflated and the child view fields stay null, so the
     * methods that touch child views rely on the attribute constructor.
     */
    public MainItemView(Context context) {
        super(context);
    }

    /**
     * Must run after inflation and before any method that writes to the child views.
     */
    private void bindWidgetId(){
        // 图标
        mainItemImageView = (ImageView) findViewById(R.id.mainItemImage);
        // 警告色标
        mainItemWarnView = findViewById(R.id.mainWarnText);
        // 警告记数
        mainItemWarnNumView = (TextView) findViewById(R.id.mainWarnNumText);
        // 说明
        mainItemTextView = (TextView) findViewById(R.id.mainItemText);
    }

    /**
     * Applies the label and the selection look once the views are bound.
     */
    private void bindWidgetListener(){
        // 添加内容
        mainItemTextView.setText(itemName);
        // 设置图标颜色改变
        this.setMainImageChange();
    }

    /**
     * 设置图标改变
     */
    private void setMainImageChange() {
        // Icon and text color are switched together, so the selected icon is always paired with
        // the selected color.
        if (this.isChoose) {
            // 加亮图标
            mainItemImageView.setImageDrawable(this.chooseSrc);
            // 加亮文字
            mainItemTextView.setTextColor(chooseColor);
        } else {
            // 去除
            mainItemImageView.setImageDrawable(this.noChooseSrc);
            // 去除文字高亮
            mainItemTextView.setTextColor(noChooseColor);
        }
    }

    public int getChooseColor() {
        return chooseColor;
    }

    public void setChooseColor(int chooseColor) {
        // Takes a color resource id and stores its resolved value; the label keeps its old color
        // until setChoose repaints it.
        this.chooseColor = getResources().getColor(chooseColor);
    }

    public int getNoChooseColor() {
        return noChooseColor;
    }

    public void setNoChooseColor(int noChooseColor) {
        this.noChooseColor = getResources().getColor(noChooseColor);
    }

    public Drawable getNoChooseSrc() {
        return noChooseSrc;
    }

    public void setNoChooseSrc(int noChooseSrcId) {
        // Takes a drawable resource id; the icon shown stays the same until the next repaint
        // through setChoose.
        this.noChooseSrc = getResources().getDrawable(noChooseSrcId);
    }


    public Drawable getChooseSrc() {
        return chooseSrc;
    }

    public void setChooseSrc(int chooseSrcId) {
        this.chooseSrc = getResources().getDrawable(chooseSrcId);
    }

    public int getWarnNum() {
        return warnNum;
    }

    public void setWarnNum(int warnNum) {
        this.warnNum = warnNum;
        // Example: setWarnNum(3) shows the badge with text 3, while 0 or -2 hides it even though
        // the field keeps that value.
        if (warnNum > 0){
            mainItemWarnNumView.setVisibility(View.VISIBLE);
            // Concatenation turns the int into text; passing the int straight to setText would
            // make it be read as a string resource id.
            mainItemWarnNumView.setText(""+warnNum);
        }else{
            mainItemWarnNumView.setVisibility(GONE);
        }
    }

    public String getMainItemTag() {
        return mainItemTag;
    }

    public void setMainItemTag(String mainItemTag) {
        this.mainItemTag = mainItemTag;
    }

    public boolean getHaveWarn(){
        return this.haveWarn;
    }

    public void setHaveWarn(boolean haveWarn) {
        this.haveWarn = haveWarn;
        if (haveWarn) {
            mainItemWarnView.setVisibility(View.VISIBLE);
        } else {
            mainItemWarnView.setVisibility(GONE);
        }
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
        // Updates both the field and the label, so unlike the color and icon setters the change
        // shows at once.
        mainItemTextView.setText(itemName);
    }

    public boolean isChoose() {
        return isChoose;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setChoose(boolean choose){
        this.isChoose = choose;
        // The repaint reads the current icons and colors, so values from earlier setter calls
        // appear here.
        this.setMainImageChange();
    }

    public interface OnClickListener {
        void onClick(boolean isChoose);
    }
}
