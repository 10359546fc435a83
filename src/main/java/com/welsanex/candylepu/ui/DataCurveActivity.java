/*
 * Shows one of three curve views (month, week or day) inside a ViewFlipper, chosen by the menu bar
 * index. The layout is set first, then the top bar is configured, the annotated views are
 * injected, and the menu bar is wired and set to index 0. Each menu selection empties the flipper
 * and adds only the matching view, and the top bar's left button closes the screen.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ViewFlipper;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.ui.view.DataCurveDayView;
import com.welsanex.candylepu.ui.view.DataCurveMonthView;
import com.welsanex.candylepu.ui.view.DataCurveWeekView;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.welsanex.candylepu.widgets.MenuBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 数据曲线界面
 */
public class DataCurveActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener, MenuBarView.OnMenuBarListener {

    @ViewInject(R.id.dataCurveMenuBar) private MenuBarView mCurveMenuBarView;

    @ViewInject(R.id.dataCurveViewFlipper) private ViewFlipper mCurveFlipper;
    @ViewInject(R.id.curveMonthView) private DataCurveMonthView mCurveMonthView;
    @ViewInject(R.id.curveWeekView) private DataCurveWeekView mCurveWeekView;
    @ViewInject(R.id.curveDayView) private DataCurveDayView mCurveDayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_curve);
        init();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    //初始化
    private void init(){
        CustomTopBar topbar = (CustomTopBar)findViewById(R.id.dataCurveTopBar);
        topbar.setTopbarTitle("数据曲线");
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setRightButtonGone();
        topbar.setRightTextGone();
        // Injection must follow setContentView, because the annotated fields are looked up in the
        // inflated layout. It must also precede the menu bar calls below, which would otherwise
        // reach a null field.
        ViewUtils.inject(this);
        mCurveMenuBarView.setOnMenuBarListener(this);
        mCurveMenuBarView.setSelectedIndex(0);
    }
    //menuBar选项改变
    @Override
    public void onMenuBarItemSelected(int menuIndex) {
        // Removing all children first keeps at most one curve view in the flipper. Index 0 adds
        // the month view, 1 the week view and 2 the day view; any other index leaves the flipper
        // empty.
        mCurveFlipper.removeAllViews();
        switch(menuIndex) {
        case 0:
            mCurveFlipper.addView(mCurveMonthView);
            break;
        case 1:
            mCurveFlipper.addView(mCurveWeekView);
            break;
        case 2:
            mCurveFlipper.addView(mCurveDayView);
            break;
        default:
            break;
        }
    }
    //返回
    @Override
    public void onTopbarLeftButtonSelected() {
        finish();
    }
}
