/*
 * Turns a list of CarBean rows into three row kinds for a pinned-section list. These are section
 * headers, icon rows and a grid row of cars. Row types reuse CarSedan.ITEM and SECTION, and any
 * other type value is drawn as the grid. A tap in the grid is turned into a new ITEM CarBean and
 * passed to the OnItemClick listener set by the owner.
 */
package com.zalrovex.activity.other.carChoose;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.gridView.MyGridView;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.ArrayList;

public class CarListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	public ArrayList<CarBean> getList() {
		return list;
	}
	/**
	 * A null list becomes an empty one, so getCount and getItem never see null.
	 */
	public void setList(ArrayList<CarBean> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CarBean>();
		}
	}
	private ArrayList<CarBean> list;
	private Activity context;

	/**
	 * The context must be an Activity, or the cast throws a ClassCastException.
	 */
	public CarListAdapter(Context context, ArrayList<CarBean> list) {
		setList(list);
		this.context = (Activity) context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CarBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so it changes when refresh swaps in a new list.
		return position;
	}

	private OnItemClick myItemClick;

	public void setOnItemClick(OnItemClick click) {
		myItemClick = click;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.car_choose_list_item, null);
			vh.textView = (TextView) convertView.findViewById(R.id.textItem);
			vh.imageView = (MyImageView) convertView.findViewById(R.id.itemImage);
			vh.gridView = (MyGridView) convertView.findViewById(R.id.gridView);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();

		}

		// Recycled views keep earlier visibility settings; only the grid branch hides the text and
		// shows the grid. Views are recycled within one row type only, so a grid row's view never
		// comes back as a header or item.
		final CarBean bean = getItem(position);
		// A header shows only its name on the header background, with no icon.
		if (bean.type == CarSedan.SECTION) {
			vh.textView.setText(bean.name);
			vh.textView.setBackgroundResource(R.color.bgColor);
			vh.imageView.setVisibility(View.GONE);
		} else if (bean.type == CarSedan.ITEM) {
			vh.textView.setBackgroundResource(R.drawable.list_view_item_selector);
			vh.imageView.setVisibility(View.VISIBLE);
			vh.textView.setText(bean.name);
			vh.imageView.setImageURI(Uri.parse(bean.iconUrl));
		} else {
			vh.textView.setVisibility(View.GONE);
			vh.imageView.setVisibility(View.GONE);
			vh.gridView.setVisibility(View.VISIBLE);
			// A zero cache color hint gives the grid a transparent scroll cache over the row
			// background.
			vh.gridView.setCacheColorHint(0);
	    	// Grid cells bind PATH to the image and PP to the text, from the maps in bean.cars.
	    	MySimpleAdapter adapter = new MySimpleAdapter(context, bean.cars,
	    			R.layout.car_choose_hot_item,
	    			new String[] { "PATH","PP"},
	    			new int[] { R.id.itemImage, R.id.textItem });
	    	vh.gridView.setAdapter(adapter);
	    	vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (myItemClick != null) {
						// A grid tap is reported as an ITEM bean built from that cell's PP and
						// PATH, so the listener handles it the same way as a tap on a plain item
						// row.
						myItemClick.onItemClick(new CarBean(CarSedan.ITEM,ToolUtil.changeString(bean.cars.get(position).get("PP")), ToolUtil.changeString(bean.cars.get(position).get("PATH"))));
					}
				}
			});
				
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows stay pinned at the top while the list scrolls.
		return viewType == CarSedan.SECTION;
	}
	public class ViewHolder {
		public TextView textView;
		public MyImageView imageView;
		public MyGridView gridView;
	}

	@Override
	public int getViewTypeCount() {
		// Getting views by type requires every getItemViewType result to fall in 0 to 2, so
		// bean.type must stay within that range.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	/**
	 * Swaps the data, treating null as empty, and redraws the list.
	 */
	public void refresh(ArrayList<CarBean> arr) {
		setList(arr);
		notifyDataSetChanged();
	}

	public interface OnItemClick {
		void onItemClick(CarBean bean);
	}
}
