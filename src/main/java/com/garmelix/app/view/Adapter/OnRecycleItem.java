/*
 * Defines the row-click callback: InformationRecyleAdaperter calls TXLRecycleItemClick and
 * ContractReycleAdapter calls ContractRecycleItemClick, both passing an Integer position.
 */
package com.garmelix.app.view.Adapter;

import android.view.View;

import com.garmelix.app.Moudle.until.HTData;
import com.garmelix.app.Moudle.until.TXLData;

import java.util.ArrayList;

/**
 * 列表条目点击回调: 联系人或会话, 合同
 */
public interface OnRecycleItem<T> {
    void TXLRecycleItemClick(View v, T position, ArrayList<TXLData> list);

    void ContractRecycleItemClick(View v, T position, ArrayList<HTData> list);
}
