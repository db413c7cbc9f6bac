/*
 * Shows the lines of one order's detail, one row per OrderDetailItemEntity, with its name, unit
 * commission, quantity, commission amount and compensation amount. The order status given at
 * construction picks the amount label for every row: real_amount when it equals 330003, and
 * predict_amount otherwise. Rows reuse their views through ViewHolder, so findViewById runs only
 * when a row is inflated.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.entity.OrderDetailItemEntity;

import java.util.List;

public class OrderDetailItemAdapter extends BaseAdapter {

	Context context;

	List<OrderDetailItemEntity> detailItems;
	/**
	 * Fixed for the adapter's life; nothing here replaces it, so a different status needs a new
	 * adapter.
	 */
	int orderStatue;

	LayoutInflater infater;

	public OrderDetailItemAdapter(Context context, List<OrderDetailItemEntity> detailItems, int orderStatue) {
		this.context = context;
		this.detailItems = detailItems;
		this.orderStatue = orderStatue;
		infater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return detailItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The entity is fetched first and used whether the view is new or recycled.
		OrderDetailItemEntity orderDetailItemEntity = detailItems.get(position);
		if(convertView == null){
			convertView = infater.inflate(R.layout.item_order_detail, null);
			holder = new ViewHolder();
			holder.tvUnitCode = (TextView)convertView.findViewById(R.id.tv_detail_title);
			holder.tvUnitCommission = (TextView)convertView.findViewById(R.id.tv_orderdetail_commission_unitprice);
			holder.tvQuantity = (TextView)convertView.findViewById(R.id.tv_orderdetail_amount);
			holder.tvAmountCommission = (TextView)convertView.findViewById(R.id.tv_orderdetail_commission_total);
			holder.tvAmountCompensate = (TextView)convertView.findViewById(R.id.tv_orderdetail_allowance);
			holder.tvTotalWorkTime = (TextView)convertView.findViewById(R.id.tv_orderdetail_total_tasktime);
			holder.tvAmountLable = (TextView)convertView.findViewById(R.id.tv_order_detail_amount_lable);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.tvUnitCode.setText(orderDetailItemEntity.getName());
		// Concatenation turns each value into its default text form, so a number is shown as text
		// and not passed to setText as a resource id.
		holder.tvUnitCommission.setText(orderDetailItemEntity.getUnitCommission() + "");
		holder.tvQuantity.setText(orderDetailItemEntity.getQuantity() + "");
		holder.tvAmountCommission.setText(orderDetailItemEntity.getAmountCommission() + "");
		holder.tvAmountCompensate.setText(orderDetailItemEntity.getAmountCompensate() + "");

		// The label is set on every bind because a recycled row may carry text from an earlier
		// one.
		if(orderStatue == 330003){
			holder.tvAmountLable.setText(context.getString(R.string.real_amount));
		}else{
			holder.tvAmountLable.setText(context.getString(R.string.predict_amount));
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvUnitCode;
		TextView tvUnitCommission;
		TextView tvQuantity;
		TextView tvAmountCommission;
		TextView tvAmountCompensate;
		TextView tvTotalWorkTime;
		TextView tvAmountLable;
	}
}
