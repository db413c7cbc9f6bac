/*
 * Binds completed orders to list rows, reusing recycled rows through a ViewHolder kept in the view
 * tag. getView fills the order's text fields and picks the order-type label. For an evaluation
 * score of 1 to 5 it shows a star image; for any other score it hides the rating row. Taps on the
 * row and on the look button become Messages posted on the caller's Handler, with the row position
 * in arg1. update swaps in a new list by reference and redraws.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.OrderFragment;
import com.midalor.worker.entity.OrderInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 已完成订单
 */
public class OrderListDoneAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Replaced by the caller's list in the constructor and in update; it is held by reference, not
     * copied.
     */
    private List<OrderInfoEntity> mListOrder = new ArrayList<OrderInfoEntity>();
    private LayoutInflater listContainer = null; // 视图容器
    /**
     * Target of the two kinds of click Message built in getView. It must be non-null before a row
     * or its button is tapped.
     */
    private Handler handler;

    public OrderListDoneAdapter(Context mContext, List<OrderInfoEntity> mListOrder, Handler handler) {
        this.mContext = mContext;
        listContainer = LayoutInflater.from(this.mContext);
        this.mListOrder = mListOrder;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return mListOrder.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ViewHolder holder;
        // Only a freshly inflated row has its children looked up; a recycled row reads the cached
        // holder back from its tag.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.item_list_done_order, null);
            holder = new ViewHolder();
            holder.mainlist = (RelativeLayout) convertView.findViewById(R.id.rl_whole_item);
            holder.orderId = (TextView) convertView
                    .findViewById(R.id.order_id);
            holder.orderTime = (TextView) convertView
                    .findViewById(R.id.order_subscribetime);

            holder.orderConnectUser = (TextView) convertView.findViewById(R.id.order_connectuser);
            holder.orderPhone = (TextView) convertView.findViewById(R.id.order_connectphone);

            holder.orderType = (TextView) convertView.findViewById(R.id.order_type);
            holder.orderAddress = (TextView) convertView.findViewById(R.id.order_address);

            // 查看已完成订单
            holder.btnLookCertification = (Button) convertView
                    .findViewById(R.id.bt_order_item_look);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All fields are rewritten on each bind because a recycled row still shows the previous
        // order's text.
        if (mListOrder.size() > 0) {
            holder.orderId.setText(mListOrder.get(position).getCode());
            holder.orderTime.setText(mListOrder.get(position).getCreateDate());

            holder.orderConnectUser.setText(mListOrder.get(position).getCustomerName());
            holder.orderPhone.setText(mListOrder.get(position).getCustomerPhone());
            holder.orderAddress.setText(mListOrder.get(position).getCustomerAdress());

            String strOrderType = "";
            // Order type 290001 maps to the install label; every other value maps to the measure
            // label.
            if (mListOrder.get(position).getOrderType() == 290001) {
                strOrderType = mContext.getString(R.string.floor_install);
            } else {
                strOrderType = mContext.getString(R.string.floor_measure);
            }
            holder.orderType.setText(strOrderType);

            // 订单项布局点击
            holder.mainlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = OrderFragment.MSG_WHAT_CLICK_ITEM;
                    msg.arg1 = position;
                    msg.arg2 = OrderFragment.FLAG_CLICK_FROM_DONE;
                    handler.sendMessage(msg);
                }
            });
            // The rating row and its image are looked up on every bind rather than cached at
            // inflation. Making the row visible first matters, because the default case may have
            // hidden this recycled row for an earlier order.
            holder.trEvaluate = convertView.findViewById(R.id.tr_evaluate);
            holder.trEvaluate.setVisibility(View.VISIBLE);
            holder.ivEvaluate = (ImageView) convertView.findViewById(R.id.iv_evaluate);
            // Scores 1 to 5 pick the matching star drawable, so a score of 3 shows rating_star_3.
            // Any other score, such as 0 or 6, hides the whole rating row and leaves the image as
            // it was.
            switch (mListOrder.get(position).getEvaluate()) {
                case 1:
                    holder.ivEvaluate.setImageResource(R.drawable.rating_star_1);
                    break;
                case 2:
                    holder.ivEvaluate.setImageResource(R.drawable.rating_star_2);
                    break;
                case 3:
                    holder.ivEvaluate.setImageResource(R.drawable.rating_star_3);
                    break;
                case 4:
                    holder.ivEvaluate.setImageResource(R.drawable.rating_star_4);
                    break;
                case 5:
                    holder.ivEvaluate.setImageResource(R.drawable.rating_star_5);
                    break;
                default:
                    holder.trEvaluate.setVisibility(View.GONE);
            }
            // 查看已完成订单
            holder.btnLookCertification.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = OrderFragment.MSG_WHAT_CLICK_LOOK_CERTIFICATION;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }

            });
        }

        return convertView;
    }

    /**
     * @Description: 更新订单信息
     */
    public void update(List<OrderInfoEntity> list) {
        // Takes the new list by reference and calls notifyDataSetChanged, so the count and the
        // rows come from this list on the next layout.
        this.mListOrder = list;
        notifyDataSetChanged();
    }

    /**
     * Cached row children. trEvaluate and ivEvaluate are assigned on every bind; the rest are
     * assigned once when the row is inflated.
     */
    public final class ViewHolder {
        public View trEvaluate;
        public RelativeLayout mainlist;
        public TextView orderId;
        public TextView orderTime;

        public TextView orderConnectUser;
        public TextView orderPhone;

        public TextView orderType = null;
        public TextView orderAddress;
        public ImageView ivEvaluate;

        public Button btnLookCertification;
    }
}
