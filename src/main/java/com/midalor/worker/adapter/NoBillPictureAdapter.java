/*
 * Fills an ExpandableListView with a single group that has no children, so the list shows one
 * picture when there are no bills. getGroupCount reports one group and getChildrenCount zero,
 * which leaves getGroupView as the only view method the list uses. It builds a new full-width
 * image on each call and ignores convertView. Group and child lookups return null and ids are just
 * positions, since no data sits behind the row.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.midalor.worker.R;

/**
 * 无账单时ExpandableListView适配器：只有一组，显示无账单图片，没有子项
 */
public class NoBillPictureAdapter extends BaseExpandableListAdapter {

    private Context mContext = null;

    public NoBillPictureAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {
        // Exactly one group, so the list always has one row to hold the picture.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children, so expanding the group adds no rows and the null from getChildView is
        // never shown.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ImageView ivPicture = new ImageView(mContext);
        // A row in a list needs AbsListView.LayoutParams; full width with CENTER scaling keeps the
        // picture centred across the row without stretching it.
        ivPicture.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ivPicture.setScaleType(ImageView.ScaleType.CENTER);
        // No bill picture of its own: the same picture as the empty order and withdrawal lists.
        ivPicture.setImageResource(R.drawable.no_order_icon);
        return ivPicture;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
