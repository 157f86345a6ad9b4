/*
 * Reads every phone-number row from the contacts provider into a new list of UntilData, setting
 * only name and mobile on each entry.
 */
package com.garmelix.app.Moudle.until;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * 读取手机通讯录: 名字和号码
 */
public class PhoneUtil {
    private Context context;

    public PhoneUtil(Context context) {
        this.context = context;
    }

    public ArrayList<UntilData> getPhone() {
        ArrayList<UntilData> list = new ArrayList<>();
        // The projection fixes the column order, so index 0 below is DISPLAY_NAME and index 1 is
        // NUMBER; with no selection every phone row comes back, and a contact with two numbers
        // yields two entries. Needs READ_CONTACTS granted.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // A null cursor gives an empty list, not null.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            UntilData untilData = new UntilData();
            untilData.setName(cursor.getString(0));
            untilData.setMobile(cursor.getString(1));
            list.add(untilData);
        }
        cursor.close();
        return list;
    }
}
