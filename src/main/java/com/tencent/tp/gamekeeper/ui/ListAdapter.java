/*
 * Adapts a list of string maps to rows with two text columns: the value under from[0] sits on the
 * left, and the value under from[1] fills the rest, aligned right. getView reuses a recycled row
 * or builds a ListViewItem, then bindView copies that position's map into it.
 */
package com.tencent.tp.gamekeeper.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tp.gamekeeper.Debug;

import java.util.List;
import java.util.Map;

public class ListAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mFrom;
    private List<Map<String, String>> mData;

    public ListAdapter(Context context, List<Map<String, String>> data, String[] from) {
        mContext = context;
        mFrom = from;
        mData = data;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;

        try {
            // A recycled view is taken to be a ListViewItem made here, since bindView casts it.
            if (convertView == null) {
                v = new ListViewItem(mContext, mFrom);
            } else {
                v = convertView;
            }

            bindView(position, v);

        } catch (Throwable e) {
            // Errors are only logged: if bindView fails, the row is returned with whatever text it
            // had, and if building the row fails, null is returned.
            Debug.Log(e);
        }

        return v;
    }

    private void bindView(int position, View view) {
        Map<String, String> dataSet = mData.get(position);
        // A null map leaves a recycled row showing its previous values.
        if (dataSet == null) {
            return;
        }

        ListViewItem item = (ListViewItem) view;
        if (item != null) {
            item.setValue (dataSet);
        }
    }

    private static class ListViewItem extends LinearLayout {
        private TextView mNumberView;
        private TextView mTimeView;
        private String[] mFrom;

        public ListViewItem(Context context, String[] from) {
            super(context);

            mFrom = from;

            setOrientation(HORIZONTAL);

            LayoutParams numberLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            //电话号码
            numberLayoutParam.leftMargin = 20;
            mNumberView = new TextView(getContext());
            mNumberView.setTextSize(16);
            mNumberView.setLayoutParams(numberLayoutParam);
            addView(mNumberView);

            //时间
            LayoutParams timeLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            timeLayoutParam.rightMargin = 20;
            mTimeView = new TextView(getContext());
            mTimeView.setTextSize(16);
            // The time column fills the remaining width with right gravity, so its text sits at
            // the row's right edge, inside the 20 px margin.
            mTimeView.setGravity(Gravity.RIGHT);
            mTimeView.setLayoutParams(timeLayoutParam);
            addView(mTimeView);
        }

        public void setValue(Map<String, String> dataSet) {
            // from needs at least two keys; a key absent from the map yields null, which the
            // TextView shows as empty.
            mNumberView.setText(dataSet.get(mFrom[0]));     //number
            mTimeView.setText(dataSet.get(mFrom[1]));       //time
        }
    }
}
