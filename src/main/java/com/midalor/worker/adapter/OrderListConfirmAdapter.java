/*
 * Shows orders waiting for confirmation, one row each with the order code, creation date, customer
 * name, phone, address and a type label. Clicks are not handled here: tapping the whole row or the
 * confirm button posts a message to the handler with the row position in arg1. The receiver must
 * therefore look the order up in the same list, at the same position. The confirm button appears
 * only when the order's edit-back value is exactly the string "False"; any other value shows the
 * changed mark instead. update replaces the list and redraws.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.OrderFragment;
import com.midalor.worker.entity.OrderInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderListConfirmAdapter extends BaseAdapter{
    private Context mContext = null;

    private List<OrderInfoEntity> mListOrder = new ArrayList<OrderInfoEntity>();//订单列表数据

    private LayoutInflater listContainer = null;


    private Handler handler;

    /**
     * 构造函数，根据数据进行适配器适配
     *
     * @param context
     */
    public OrderListConfirmAdapter(Context context, List<OrderInfoEntity> listOrder, Handler handler) {
        mContext = context;
        listContainer = LayoutInflater.from(mContext);
        // Held by reference; positions sent in messages index this list.
        this.mListOrder = listOrder;
        this.handler = handler;

    }

    /**
     * 重写父类方法
     * 列表内数据总数
     */
    @Override
    public int getCount() {

        return mListOrder.size();
    }

    /**
     * 重写父类方法
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * 重写父类方法
     * 获取订单位置
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * View容器，负责填写要显示数据的题目和标题
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义视图
        ViewHolder listItemView = null;
        // Only a missing row is inflated and its views looked up; a recycled row brings its holder
        // in the tag.
        if (convertView == null) {
            //获取listItem布局文件的视图
            convertView = listContainer.inflate(R.layout.item_list_confirm_order, null);

            listItemView = new ViewHolder();
            //获取控件对象
            listItemView.mainlist = (RelativeLayout) convertView.findViewById(R.id.rl_whole_item);
            listItemView.orderId = (TextView)convertView.findViewById(R.id.order_id);
            listItemView.orderTime = (TextView)convertView.findViewById(R.id.order_subscribetime);
            listItemView.orderConnectUser = (TextView)convertView.findViewById(R.id.order_connectuser);
            listItemView.orderPhone = (TextView)convertView.findViewById(R.id.order_connectphone);
            listItemView.orderType = (TextView)convertView.findViewById(R.id.order_type);
            listItemView.orderAddress = (TextView)convertView.findViewById(R.id.order_address);
            listItemView.tvStateChange = (TextView)convertView.findViewById(R.id.tv_order_list_confirm_change);//已更改标识

            listItemView.btnConfirm = (Button)convertView.findViewById(R.id.bt_order_item_confirm);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        // With an empty list the row is returned unfilled, without listeners.
        if(mListOrder.size() > 0){
            listItemView.orderId.setText(mListOrder.get(position).getCode());
            listItemView.orderTime.setText(mListOrder.get(position).getCreateDate());
            listItemView.orderConnectUser.setText(mListOrder.get(position).getCustomerName());
            listItemView.orderPhone.setText(mListOrder.get(position).getCustomerPhone());
            listItemView.orderAddress.setText(mListOrder.get(position).getCustomerAdress());

            //判断订单类型，显示出来
            if (mListOrder.get(position).getOrderType() == 290001) {//装
                listItemView.orderType.setText(mContext.getString(R.string.floor_install));
            } else {//测量
                listItemView.orderType.setText(mContext.getString(R.string.floor_measure));
            }

            //整行点击
            listItemView.mainlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = OrderFragment.MSG_WHAT_CLICK_ITEM;
                    msg.arg1 = position;
                    // arg2 tells the receiver that this row click came from the confirm list.
                    msg.arg2 = OrderFragment.FLAG_CLICK_FROM_CONFIRM;
                    handler.sendMessage(msg);
                }
            });
            //未更改时显示确认按钮，否则显示已更改标识
            if("False".equals(mListOrder.get(position).getIsEditBack())){
                //显示按钮
                listItemView.btnConfirm.setVisibility(View.VISIBLE);
                listItemView.tvStateChange.setVisibility(View.GONE);
                // Only a visible button gets a fresh listener; a hidden recycled button keeps its
                // old one but cannot be tapped while GONE.
                listItemView.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        // The confirm message carries only the position, with no arg2 flag.
                        msg.what = OrderFragment.MSG_WHAT_CLICK_CONFIRM;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                });
            }else{
                // Both visibilities are set in each branch because a recycled row may arrive in
                // the opposite state.
                listItemView.btnConfirm.setVisibility(View.GONE);
                listItemView.tvStateChange.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * 自定义控件
     */
    public final class ViewHolder {
        public RelativeLayout mainlist;
        public TextView orderId;
        public TextView orderTime;
        public TextView orderConnectUser;
        public TextView orderPhone;
        public TextView orderType = null;
        public TextView orderAddress;
        public Button btnConfirm;
        public TextView tvStateChange = null;

    }

    public void update(List<OrderInfoEntity> list){
        // The new list replaces the old by reference; the redraw rebinds every visible row and its
        // listeners.
        mListOrder = list;
        notifyDataSetChanged();
    }
}
