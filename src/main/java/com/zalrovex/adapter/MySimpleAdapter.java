/*
 * SimpleAdapter subclass that does its own row binding so callers can hook in. getView reuses or
 * inflates the row, binds each to[i] view to the row's value under from[i], then calls the
 * optional MyViewListener with the row's map and view. A FormatCallBack registered for a view id
 * turns the row and raw value into the shown text. It keeps its own references to data, layout,
 * from and to and binds with them itself.
 */
package com.zalrovex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器：按 from/to 绑定每行数据，可对指定控件设置格式化回调，
 * 绑定完成后再回调 MyViewListener 以便调用者修改已绑定的控件。
 */
public class MySimpleAdapter extends SimpleAdapter {
	private Context mContext;
	/**
	 * Held as given, not copied, so in-place changes to the caller's list, as PageFragment makes,
	 * show after notifyDataSetChanged.
	 */
	private List<? extends Map<String, ?>> mData;
	private LayoutInflater mInflater;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Keyed by view id, one callback per id.
	 */
	private Map<Integer, FormatCallBack> mFormats = new HashMap<Integer, FormatCallBack>();
	private MyViewListener viewListener;

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		mContext = context;
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, MyViewListener viewListener) {
		super(context, data, resource, from, to);

		mContext = context;
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;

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
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 先绑定数据，再回调监听，监听中可以改变已绑定的控件
		View view = createViewFromResource(position, convertView, parent, mResource);

		// The listener runs after binding, so its changes to the row's views override the bound
		// values until the next bind.
		Map<String, Object> targetData = (Map<String, Object>) getItem(position);
		if (viewListener != null) {
			viewListener.callBackViewListener(targetData, view, parent, position);
		}

		return view;
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent,
			int resource) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);
		} else {
			v = convertView;
		}
		// Binding also runs on reused views, so each bound view is set from the current row.
		bindView(position, v);

		return v;
	}

	@SuppressWarnings("unchecked")
	private void bindView(int position, View view) {
		final Map<String, Object> dataSet = (Map<String, Object>) mData.get(position);
		// A null row map leaves the view as it was, which for a reused view means the previous
		// row's values.
		if (dataSet == null) {
			return;
		}

		final String[] from = mFrom;
		final int[] to = mTo;

		// Loops over to; from must be at least as long, or an ArrayIndexOutOfBoundsException
		// follows.
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = view.findViewById(to[i]);
			// Ids not found in the row layout are skipped.
			if (v != null) {
				final Object data = dataSet.get(from[i]);
				// 有格式化回调的控件显示回调返回的内容（值为空时也回调）
				FormatCallBack format = mFormats.get(to[i]);
				String text = format != null ? format.Format(dataSet, data) : ToolUtil.changeString(data);

				// CheckBox is tested before TextView because CheckBox is a TextView subclass; in
				// the other order it would get text instead of a checked state.
				if (v instanceof CheckBox) {
					setCheckBox((CheckBox) v, data);
				} else if (v instanceof TextView) {
					setViewText((TextView) v, text);
				} else if (v instanceof ImageView) {
					// Integer values are taken as drawable resource ids; otherwise a MyImageView
					// gets the text parsed as a URI and a plain ImageView goes to
					// SimpleAdapter.setViewImage(ImageView, String).
					if (data instanceof Integer) {
						setViewImage((ImageView) v, (Integer) data);
					} else if (v instanceof MyImageView) {
						setImageUri((MyImageView) v, text);
					} else {
						setViewImage((ImageView) v, text);
					}
				} else {
					// Any other view kind fails the bind.
					throw new IllegalStateException(v.getClass().getName() + " is not a view that can be bound by this MySimpleAdapter");
				}
			}
		}
	}

	private void setImageUri(MyImageView view, String uriStr) {
		view.setImageURI(Uri.parse(uriStr));
	}

	private void setCheckBox(CheckBox view, Object data) {
		// ToolUtil.changeBoolean decides the checked state; format callbacks are not applied to
		// check boxes.
		view.setChecked(ToolUtil.changeBoolean(data));
	}

	/**
	 * 设置控件的格式化回调，同一控件后设置的覆盖先设置的
	 */
	public void setFormat(int viewId, FormatCallBack formatCallBack) {
		mFormats.put(viewId, formatCallBack);
	}

	public MyViewListener getMyViewListener() {
		return viewListener;
	}

	public void setViewListener(MyViewListener viewListener) {
		// A listener set later takes effect on the next getView, so rows already shown need
		// notifyDataSetChanged.
		this.viewListener = viewListener;
	}

	public interface FormatCallBack {
		public String Format(Map<String, Object> data, Object value);
	}

	public interface MyViewListener {
		public void callBackViewListener(Map<String, Object> data, View view, ViewGroup parent, int position);
	}
}
