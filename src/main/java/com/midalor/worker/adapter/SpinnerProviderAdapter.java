/*
 * Feeds a spinner with provider names from a list, one text row each, reusing recycled rows
 * through a ViewHolder kept in the view tag.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.worker.R;

import java.util.List;

/**
 * 运营商切换Spinner适配器
 */
public class SpinnerProviderAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Held by reference. getCount reads its size on each call, so entries the caller adds appear
	 * once the spinner redraws.
	 */
	private List<String> mProviders = null;
	private LayoutInflater mLayoutInflater = null;

	public SpinnerProviderAdapter(Context context, List<String> providers) {
		this.mContext = context;
		this.mProviders = providers;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mProviders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// The text view is looked up once per inflated row; recycled rows read it back from the
		// tag.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.item_provider, null);
			holder = new ViewHolder();
			holder.tvProvider = (TextView) convertView.findViewById(R.id.tv_item_provider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// UI显示
		holder.tvProvider.setText(mProviders.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tvProvider;
	}
}
