/*
 * Looks up seven TextViews by fixed ids under the given view and returns them in a fixed order:
 * m1, m2, l1, l2, d1, d2, s1. Callers can index the list by that order. An id missing from the
 * view adds a null entry rather than shortening the list.
 */
package com.welsanex.candylepu.utils;

import android.view.View;
import android.widget.TextView;

import com.welsanex.candylepu.R;

import java.util.ArrayList;

/**
 * 将一个table里面的所有textview放到
 * 一个集合里面并返回这个集合
 */

public class TableTextViewUtils {

    public static ArrayList<TextView> getTVItem(View view) {
        ArrayList<TextView> arrayList = new ArrayList<TextView>();
        TextView m1 = (TextView) view.findViewById(R.id.m1);
        TextView m2 = (TextView) view.findViewById(R.id.m2);

        TextView l1 = (TextView) view.findViewById(R.id.l1);
        TextView l2 = (TextView) view.findViewById(R.id.l2);

        TextView d1 = (TextView) view.findViewById(R.id.d1);
        TextView d2 = (TextView) view.findViewById(R.id.d2);

        TextView s1 = (TextView) view.findViewById(R.id.s1);

        arrayList.add(m1);
        arrayList.add(m2);
        arrayList.add(l1);
        arrayList.add(l2);
        arrayList.add(d1);
        arrayList.add(d2);
        arrayList.add(s1);

        return arrayList;
    }
}
