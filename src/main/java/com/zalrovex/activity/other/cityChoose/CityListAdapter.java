/*
 * Adapts CityChooseObject rows for PinnedSectionListView: SECTION rows show a letter header and
 * are the pinned type, ITEM rows show a city name, and any other type shows the hot cities in a
 * grid. All three share one layout, hiding the text or the grid as needed. A tap on a grid cell
 * becomes a new ITEM object carrying that city's name, passed to the OnItemClick given to
 * setOnItemClick; this adapter does not handle taps on ordinary rows.
 */
package com.zalrovex.activity.other.cityChoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.other.carChoose.PinnedSectionListView;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.gridView.MyGridView;

import java.util.ArrayList;

/**
 * 城市列表：分组标题（可固定）、城市、热门城市网格三种行，按CityChooseObject的type区分。
 */
public class CityListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	private ArrayList<CityChooseObject> list;
	private Context context;
	private OnItemClick myItemClick;

	public CityListAdapter(Context context, ArrayList<CityChooseObject> list) {
		this.context = context;
		// A null list becomes empty, so the count is 0.
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CityChooseObject>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CityChooseObject getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * May be set after rows are bound, since the grid listener reads myItemClick at tap time.
	 */
	public void setOnItemClick(OnItemClick click) {
		myItemClick = click;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflated without a parent, so the item root's layout width and height attributes are
			// not turned into layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.city_choose_list_item, null);
			vh.textView = (TextView) convertView.findViewById(R.id.textItem);
			vh.gridView = (MyGridView) convertView.findViewById(R.id.gridView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// 每种类型只复用同类型的视图（getItemViewType），所以各分支只需设置本类型的内容
		final CityChooseObject bean = getItem(position);
		if (bean.getType() == CityChooseObject.SECTION) {
			vh.textView.setText(bean.getCityName());
			vh.textView.setBackgroundResource(R.color.bgColor);
			vh.gridView.setVisibility(View.GONE);
		} else if (bean.getType() == CityChooseObject.ITEM) {
			vh.textView.setText(bean.getCityName());
			vh.textView.setBackgroundResource(R.drawable.list_view_item_selector);
			vh.gridView.setVisibility(View.GONE);
		} else {
			vh.textView.setVisibility(View.GONE);
			vh.gridView.setVisibility(View.VISIBLE);
			vh.gridView.setCacheColorHint(0);
			// A fresh adapter and click listener are built on each bind, showing each map's "CITY"
			// value in R.id.textItem of text_item.
			MySimpleAdapter adapter = new MySimpleAdapter(context, bean.getCitys(),
					R.layout.text_item,
					new String[] { "CITY" },
					new int[] { R.id.textItem });
			vh.gridView.setAdapter(adapter);
			vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 点击热门城市，当作一个城市行回调
					if (myItemClick != null) {
						// position here is the grid cell, shadowing the list position; e.g. the
						// third cell sends the name from citys index 2.
						myItemClick.onItemClick(new CityChooseObject(CityChooseObject.ITEM,
								ToolUtil.changeString(bean.getCitys().get(position).get("CITY"))));
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == CityChooseObject.SECTION;
	}

	@Override
	public int getViewTypeCount() {
		// ITEM 0、SECTION 1、HOT 2
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Row type is the view type, so every type must be 0, 1 or 2 to stay below
		// getViewTypeCount.
		return getItem(position).getType();
	}

	public class ViewHolder {
		public TextView textView;
		public MyGridView gridView;
	}

	public interface OnItemClick {
		void onItemClick(CityChooseObject bean);
	}
}
