/*
 * Renders rows for a list of check orders, where each map carries an order id, a combo flag, a
 * total and a list of item maps. getView builds or reuses a row through createViewFromResource,
 * fills it in bindView by walking the fixed key array mFrom in order, and then passes the row to
 * an optional MyViewListener. A combo order shows the first item's picture, name, original fee and
 * discount in its combo block. Any other order gets one inflated sub-row per item, added to
 * itemLayout. SimpleAdapter receives null from/to arrays, and all binding is done here.
 */
package com.zalrovex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.imageView.MyImageView;
import com.zalrovex.widget.listView.MListView;

import java.util.ArrayList;
import java.util.Map;

public class MyCheckOrderAdapter extends SimpleAdapter {
	private Context mContext;
	/**
	 * This is the caller's list reference; getCount and getItem read it directly.
	 */
	private ArrayList<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private ViewBinder mViewBinder;
	private String[] mNewTextItem;
	private MyViewListener viewListener;

	public MyCheckOrderAdapter(Context context, ArrayList<Map<String, Object>> listData, int layoutId) {
		super(context, listData, layoutId, null, null);

		mContext = context;
		mData = listData;
		mResource = layoutId;

		// The key order matters: ISCOMBO comes before CHECKITEMS, so isCombo is set before the
		// item list is rendered.
		mFrom = new String[4];
		mFrom[0] = "CHECKORDERID";
		mFrom[1] = "ISCOMBO";
		mFrom[2] = "MONEY";
		mFrom[3] = "CHECKITEMS";

		// bindView looks views up by id itself rather than through this array.
		mTo = new int[2];
		mTo[0] = R.id.orderCode;
		mTo[1] = R.id.allPrice;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Same setup as the first constructor, plus the listener that getView calls for each row.
	 */
	public MyCheckOrderAdapter(Context context, ArrayList<Map<String, Object>> listData, int layoutId, MyViewListener viewListener) {
		super(context, listData, layoutId, null, null);

		mContext = context;
		mData = listData;
		mResource = layoutId;

		mFrom = new String[4];
		mFrom[0] = "CHECKORDERID";
		mFrom[1] = "ISCOMBO";
		mFrom[2] = "MONEY";
		mFrom[3] = "CHECKITEMS";

		mTo = new int[2];
		mTo[0] = R.id.orderCode;
		mTo[1] = R.id.allPrice;
		
		this.viewListener = viewListener;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = createViewFromResource(position, convertView, parent, mResource);

		Map<String, Object> targetData = (Map<String, Object>) getItem(position);
		// The listener runs after bindView, so anything it sets on the row overrides the bound
		// values.
		if (viewListener != null) {
			viewListener.callBackViewListener(targetData, view, parent, position);
		}

		return view;
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent,
			int resource) {
		View v;
		// A new row is inflated without attaching it to the parent; a recycled row keeps its old
		// content until bindView overwrites it.
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);

			final ViewHolder holder = new ViewHolder();
			holder.orderCodeView = (TextView) v.findViewById(R.id.orderCode);
			holder.comboIconView = (MyImageView) v.findViewById(R.id.imageIcon);
			holder.comboNameView = (TextView) v.findViewById(R.id.itemName);
			holder.comboOldPriceView = (TextView) v.findViewById(R.id.oldPrice);
			holder.comboNewPriceView = (TextView) v.findViewById(R.id.itemPrice);
			holder.itemListView = (MListView) v.findViewById(R.id.itemListView);
			holder.allPriceView = (TextView) v.findViewById(R.id.allPrice);
			holder.itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);

			v.setTag(holder);
		} else {
			v = convertView;

			ViewHolder holder = (ViewHolder) v.getTag();
		}
		bindView(position, v);

		return v;
	}

	private void bindView(int position, View view) {
		final Map<String, Object> dataSet = mData.get(position);
		// A null map returns early, leaving a recycled row showing its previous order.
		if (dataSet == null) {
			return;
		}

		final ViewBinder binder = mViewBinder;
		final String[] from = mFrom;
		final int[] to = mTo;

		final int count = from.length;

		boolean isCombo = false;
		for (int i = 0; i < count; i++) {
			if (from[i].equals("ISCOMBO")) {
				isCombo = ToolUtil.changeBoolean(dataSet.get(from[i]));

				// The combo and item blocks are exclusive: exactly one of them is visible per row.
				if (isCombo) {
					view.findViewById(R.id.comboLayout).setVisibility(View.VISIBLE);
					view.findViewById(R.id.itemLayout).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.comboLayout).setVisibility(View.GONE);
					view.findViewById(R.id.itemLayout).setVisibility(View.VISIBLE);
				}
			} else if (from[i].equals("CHECKORDERID")) {// 订单号
				StringBuffer sb = new StringBuffer();

				TextView orderCodeView = (TextView) view.findViewById(R.id.orderCode);
				String code = ToolUtil.changeString(dataSet.get(from[i]));
				code.toUpperCase();

				// Ids longer than 12 characters are masked to the first 8, "***", and the last 4;
				// for example "ab12cd34ef56gh78" is shown as "AB12CD34***GH78". Ids of 12 or fewer
				// characters are shown in full.
				if (code.length() > 12) {
					sb.append(code.subSequence(0, 8)).append("***").append(code.substring(code.length() - 4));
				} else {
					sb.append(code);
				}

				// The upper-casing that reaches the screen happens here, on the built string.
				setViewText(orderCodeView, sb.toString().toUpperCase());
			} else if (from[i].equals("MONEY")) {// 总价格
				// MONEY is shown as its plain string form, with no number formatting.
				setViewText((TextView) view.findViewById(R.id.allPrice), ToolUtil.changeString(dataSet.get(from[i])));
			} else if (from[i].equals("CHECKITEMS")) {// 子项目列表
				if (isCombo) {
					// Combo orders need at least one entry in CHECKITEMS, because only element 0
					// is read and there is no size check.
					ArrayList<Map<String, Object>> tempData = (ArrayList<Map<String, Object>>) dataSet.get(from[i]);

					setImageUri((MyImageView) view.findViewById(R.id.imageIcon), ToolUtil.changeString(tempData.get(0).get("PATH")));// 图标

					setViewText((TextView) view.findViewById(R.id.itemName), ToolUtil.changeString(tempData.get(0).get("CHECKITEM"))); // 套餐名称
					setViewText((TextView) view.findViewById(R.id.oldPrice), ToolUtil.changeString(tempData.get(0).get("CHECKFEE"))); // 原价格
					setViewText((TextView) view.findViewById(R.id.itemPrice), ToolUtil.changeString(tempData.get(0).get("DISCOUNT"))); // 套餐价格
				} else {
					setListData((LinearLayout) view.findViewById(R.id.itemLayout), dataSet.get(from[i]));
				}
			}

		}
	}

	private void setImageUri(MyImageView view, String uriStr) {
		view.setImageURI(Uri.parse(uriStr));
	}

	private void setCheckBox(CheckBox view, Object data) {
		view.setChecked(ToolUtil.changeBoolean(data));
	}

	private void setListData(LinearLayout layout, Object data) {
		ArrayList<Map<String, Object>> tempData = (ArrayList<Map<String, Object>>) data;

		// Clearing first stops a recycled row from piling up sub-rows from the order it showed
		// before.
		layout.removeAllViews();

		View view;
		MyImageView iconView;
		TextView checkNameView;
		TextView checkPriceView;
		for (Map<String, Object> aData : tempData) {
			// With a null parent, the root layout_ attributes of the sub-row layout are not
			// applied when it is added.
			view = mInflater.inflate(R.layout.my_check_order_query_item_item, null);

			iconView = (MyImageView) view.findViewById(R.id.imageIcon);
			checkNameView = (TextView) view.findViewById(R.id.itemName);
			checkPriceView = (TextView) view.findViewById(R.id.itemPrice);

			iconView.setImageUri(aData.get("PATH"));
			checkNameView.setText(ToolUtil.changeString(aData.get("CHECKITEM")));
			checkPriceView.setText(ToolUtil.changeString(aData.get("CHECKFEE")));

			layout.addView(view);
		}
	}

	private class ViewHolder {
		TextView orderCodeView;
		MyImageView comboIconView;
		TextView comboNameView;
		TextView comboOldPriceView;
		TextView comboNewPriceView;
		MListView itemListView;
		TextView allPriceView;
		LinearLayout itemLayout;
	}
	
	public MyViewListener getMyViewListener() {
		return viewListener;
	}

	public void setViewListener(MyViewListener viewListener) {
		this.viewListener = viewListener;
	}

	/**
	 * Called once per getView, after the row has been bound, with the row's map and its position.
	 */
	public interface MyViewListener {
		public void callBackViewListener(Map<String, Object> data, View view, ViewGroup parent, int position);
	}
}
