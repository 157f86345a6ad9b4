/*
 * Defines the row-click callback shared by three adapters, each calling only its own method with
 * an Integer position: SWJPZXRyviewAdapter the first, LawyerRyListAdaper the second,
 * ShoppingCarAdapter the third.
 */
package com.garmelix.app.view.Adapter;

import android.view.View;

import com.garmelix.app.Moudle.until.GWCData;
import com.garmelix.app.Moudle.until.LSData;
import com.garmelix.app.Moudle.until.SWData;

import java.util.ArrayList;

/**
 * 列表条目点击回调: 商品, 专业人员, 购物车
 */
public interface OnRecycleItemListener<T> {
    void OnRecycleItemClick(View v, T position, ArrayList<SWData> list);

    void LSOnRecycleItemClick(View v, T position, ArrayList<LSData> list);

    void GWCOnRecycleItemClick(View v, T position, ArrayList<GWCData> list);
}
