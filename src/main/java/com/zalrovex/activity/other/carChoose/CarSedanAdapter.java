/*
 * Adapts CarSedan rows for PinnedSectionListView. Rows of type SECTION show the series name on a
 * plain background and are the type the list pins at its top; other rows show the model name with
 * a selectable background. The row's type doubles as its view type, so recycled views only come
 * back for rows of the same kind.
 */
package com.zalrovex.activity.other.carChoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrovex.R;

import java.util.ArrayList;

/**
 * 车系车型列表：车系（CarSedan.SECTION）为可固定的分组标题，车型（CarSedan.ITEM）为普通行。
 */
public class CarSedanAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	private ArrayList<CarSedan> list;
	private Context context;

	public CarSedanAdapter(Context context, ArrayList<CarSedan> list) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CarSedan>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CarSedan getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflated without a parent, so the item root's layout width and height attributes are
			// not turned into layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.car_choose_sedan_item, null);
			vh.textView = (TextView) convertView.findViewById(R.id.textItem);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		CarSedan bean = getItem(position);
		if (bean.getType() == CarSedan.SECTION) {
			// 车系标题
			vh.textView.setText(bean.getCS());
			vh.textView.setBackgroundResource(R.color.bgColor);
		} else {
			// 车型
			vh.textView.setText(bean.getCX());
			vh.textView.setBackgroundResource(R.drawable.list_view_item_selector);
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == CarSedan.SECTION;
	}

	@Override
	public int getViewTypeCount() {
		// ITEM 0 与 SECTION 1
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type values are returned as view types, so they must lie in 0..getViewTypeCount()-1,
		// that is 0 or 1.
		return getItem(position).getType();
	}

	public class ViewHolder {
		public TextView textView;
	}
}
