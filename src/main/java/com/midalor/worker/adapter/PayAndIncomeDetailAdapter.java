/*
 * Shows a list of detail entries as name/value text pairs, one inflated row per entry. Recycled
 * rows reuse a ViewHolder stored in the view tag. update swaps in a new list by reference and
 * redraws.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.entity.PayAndIncomeDetailEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益详情界面ListView适配器
 */
public class PayAndIncomeDetailAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Row source; it is replaced by reference in the constructor and in update, never copied.
	 */
	private List<PayAndIncomeDetailEntity> mListDetail = new ArrayList<PayAndIncomeDetailEntity>();
	private LayoutInflater mLayoutInflater = null;

	public PayAndIncomeDetailAdapter(Context context, List<PayAndIncomeDetailEntity> listDetail){
		this.mContext = context;
		this.mListDetail = listDetail;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mListDetail.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The two text views are looked up only when a row is newly inflated; a recycled row gets
		// them back from its tag.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.item_pay_and_income_detail, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_pay_income_detail_name);
			holder.tvValue = (TextView) convertView.findViewById(R.id.tv_item_pay_income_detail_value);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous entry's
		// name or value.
		holder.tvName.setText(mListDetail.get(position).getDetailName());
		holder.tvValue.setText(mListDetail.get(position).getDetailValue());
		return convertView;
	}
	
	/**
	 * @Description: 更新明细数据
	 */
	public void update(List<PayAndIncomeDetailEntity> list) {
		// Later getCount and getView calls read this list once notifyDataSetChanged triggers a
		// redraw.
		this.mListDetail = list;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		private TextView tvName;
		private TextView tvValue;
	}
}
