/*
 * Lists notices, each row optionally showing a check box for multi-selection. Selection lives in
 * mCheckedIds, which maps a row position to that row's notice id. Check box toggles, selectAll,
 * showCheckBox and update change it. When a toggle makes the selection cover every row, or drops
 * it below that, the OnSelectChangeListener is told so a select-all control can follow. Tapping a
 * row's content posts the notice to the handler instead of handling it here.
 * setOnSelectChangeListener must be called before any selection change that reports, because those
 * paths call the listener directly.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.MessageFragment;
import com.midalor.worker.entity.MessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyMessageAdapter extends BaseAdapter {
	private List<MessageEntity> mList = new ArrayList<MessageEntity>();
	private LayoutInflater mInflater = null;
	/**
	 * Key is the row position and value that row's notice id, so the map size equals the number of
	 * checked rows.
	 */
	private Map<Integer, String> mCheckedIds = new HashMap<Integer, String>();
	private boolean mIsShowCheckBox = false;
	private OnSelectChangeListener mOnSelectChangeListener = null;

	private Handler handler;

	public MyMessageAdapter(Context context, List<MessageEntity> messageList, Handler handler) {
		mInflater = LayoutInflater.from(context);
		this.mList = messageList;
		this.handler = handler;
	}

	public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
		mOnSelectChangeListener = onSelectChangeListener;
	}

	// 标签类，防止加载阻塞，减少findviewbyid
	public final class ViewHolder {
		public TextView tvCreateTime = null;
		public View viewMessageContent = null;
		public TextView tvMessageTitle = null;
		public TextView tvMessageText = null;
		public CheckBox cbMessageSelect = null;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the map's backed entry view, so later selection changes show through it.
	 */
	public Set<Map.Entry<Integer, String>> getSelectIds() {
		return mCheckedIds.entrySet();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once, on inflation, and kept in the tag; recycled rows reuse the
		// holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message, null);

			holder = new ViewHolder();
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_message_item_title);
			holder.viewMessageContent = (View) convertView.findViewById(R.id.ll_message_item_content);
			holder.tvMessageTitle = (TextView) convertView.findViewById(R.id.tv_message_item_type);
			holder.tvMessageText = (TextView) convertView.findViewById(R.id.tv_message_item_text);
			holder.cbMessageSelect = (CheckBox) convertView.findViewById(R.id.cb_message_item_check);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener captures this call's position, so it is rebuilt on every bind; it reads the
		// entity from mList when the click happens.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = MessageFragment.HANDLER_LISTVIEW_CLICK;
				msg.obj = mList.get(position);
				handler.sendMessage(msg);

			}
		};

		holder.viewMessageContent.setOnClickListener(onClickListener);

		// Set before setChecked below, so restoring the saved state on a recycled box is recorded
		// under this row's position, not the one the box showed before.
		holder.cbMessageSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MessageEntity messageEntity = (MessageEntity) getItem(position);
				if (isChecked) {
					mCheckedIds.put(position, messageEntity.getNoticeId());
					// Reaching one entry per row, for example 5 of 5, tells the listener
					// everything is selected.
					if (mCheckedIds.size() == mList.size()) {
						mOnSelectChangeListener.changeAllSelectButton(true);
					}
				} else {
					// Unchecking a row that was never recorded changes nothing and sends no
					// notice.
					if (mCheckedIds.containsKey(position)) {
						mCheckedIds.remove(position);
						if (mCheckedIds.size() < mList.size()) {
							mOnSelectChangeListener.changeAllSelectButton(false);
						}
					}
				}
			}
		});

		// The state comes from mCheckedIds, not from the recycled box, so a row scrolled into view
		// shows its own selection.
		if (mIsShowCheckBox) {
			holder.cbMessageSelect.setVisibility(View.VISIBLE);
			boolean isChecked = mCheckedIds.containsKey(position);
			holder.cbMessageSelect.setChecked(isChecked);
		} else {
			holder.cbMessageSelect.setVisibility(View.GONE);
		}

		MessageEntity messageEntity = (MessageEntity) getItem(position);
		holder.tvCreateTime.setText(messageEntity.getCreateTime());
		holder.tvMessageTitle.setText(messageEntity.getTitle());
		holder.tvMessageText.setText(messageEntity.getContent());

		return convertView;
	}

	public void update(List<MessageEntity> list){
		mList = list;
		// The selection is keyed by position: a position whose row now holds another notice, or
		// no row, is no longer selected.
		Iterator<Map.Entry<Integer, String>> iterator = mCheckedIds.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> entry = iterator.next();
			if (entry.getKey() >= list.size() || !entry.getValue().equals(list.get(entry.getKey()).getNoticeId())) {
				iterator.remove();
			}
		}
		// After pruning, a list that is not fully selected resets the select-all control; an empty
		// list with no selection gives 0 < 0 and is not reported.
		if (mCheckedIds.size() < mList.size()) {
			mOnSelectChangeListener.changeAllSelectButton(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * showCheckBox(true) starts from no selection through selectAll(false), while
	 * showCheckBox(false) records every row as selected.
	 */
	public void showCheckBox(boolean isShow) {
		mIsShowCheckBox = isShow;
		notifyDataSetChanged();
		selectAll(!isShow);
	}

	/**
	 * Selecting all records each current position with its notice id without calling the listener;
	 * clearing removes every entry.
	 */
	public void selectAll(boolean isSelectAll) {
		if (isSelectAll) {
			for (int i = 0; i < getCount(); i++) {
				MessageEntity messageEntity = mList.get(i);
				mCheckedIds.put(i, messageEntity.getNoticeId());
			}
		} else {
			mCheckedIds.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Implemented by the owner of the select-all control; true means every row is now checked.
	 */
	public interface OnSelectChangeListener {
		void changeAllSelectButton(boolean isSelectAll);
	}
}
