/*
 * Serves a String array to an AdapterView, one row per element, with the element's index as both
 * position and item id.
 */
package com.garmelix.app.view.Adapter.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 底部弹窗列表: 每行一个选项
 */
public class DialogAdapter extends BaseAdapter {
    private Context context;
    private String[] arrs;

    public DialogAdapter(Context context, String[] arrs) {
        this.context = context;
        this.arrs = arrs;
    }

    @Override
    public int getCount() {
        return arrs.length;
    }

    @Override
    public Object getItem(int position) {
        return arrs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered; the root of simple_list_item_1 is a
            // TextView, which makes the cast below valid.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(arrs[position]);
        return convertView;
    }
}
