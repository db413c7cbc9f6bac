package com.midalor.worker.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表数据适配基类，子类只需实现getView
 */
public abstract class BaseObjectAdapter extends BaseAdapter {

    protected Context mContext = null;

    protected LayoutInflater mInflater = null;

    /**
     * Kept by reference, not copied, and must not be null because getCount calls size() on it.
     */
    protected List<?> mList = null;

    public BaseObjectAdapter(Context context, List<?> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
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
}
