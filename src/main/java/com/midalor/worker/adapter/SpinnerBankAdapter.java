/*
 * Feeds a spinner with bank names from a string array. Each row shows a name and an icon, which
 * UIOperationUtility.getBankIconRes resolves from that name. Rows are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.util.UIOperationUtility;

/**
 * 提现页面spinner适配器
 */
public class SpinnerBankAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Held by reference. Its length sets the row count, and each entry serves as both the label
	 * and the key for the icon lookup.
	 */
	private String[] mBankNames = null;
	private LayoutInflater mLayoutInflater = null;

	public SpinnerBankAdapter(Context context, String[] bankNames) {
		this.mContext = context;
		this.mBankNames = bankNames;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mBankNames.length;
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
		// Views are found once per inflated row and cached in the tag, so recycled rows skip
		// findViewById.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.item_withdraw_bank,
					null);
			holder = new ViewHolder();
			holder.ivBankIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_bank_icon);
			holder.tvBankName = (TextView) convertView
					.findViewById(R.id.tv_item_bank_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// UI显示
		holder.ivBankIcon.setImageResource(UIOperationUtility
				.getBankIconRes(mBankNames[position]));
		// The same name string drives both the icon set just above and this label.
		holder.tvBankName.setText(mBankNames[position]);
		return convertView;
	}

	class ViewHolder {
		ImageView ivBankIcon;
		TextView tvBankName;
	}
}
