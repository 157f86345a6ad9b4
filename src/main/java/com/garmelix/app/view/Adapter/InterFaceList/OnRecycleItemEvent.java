/*
 * Click callback contract that passes the clicked view, a generic position value and a raw list.
 */
package com.garmelix.app.view.Adapter.InterFaceList;

import android.view.View;

import java.util.ArrayList;

public  interface OnRecycleItemEvent<T>{
    void UntilData(View view, T position, ArrayList list);
}
