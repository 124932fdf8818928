// Stand-in for BottomBar (com.roughike:bottom-bar, not served here): a row whose child views are
// the tabs. The first is selected at start; a click selects a tab and calls the select listener
// with its id, or calls the reselect listener when the tab was already selected.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private View selectedTab;
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;

    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View tab) {
        super.onViewAdded(tab);
        tab.setOnClickListener(this::onTabClicked);
        if (selectedTab == null) {
            selectedTab = tab;
            tab.setSelected(true);
        }
    }

    private void onTabClicked(View tab) {
        if (tab == selectedTab) {
            if (reselectListener != null) {
                reselectListener.onTabReSelected(tab.getId());
            }
            return;
        }
        selectedTab.setSelected(false);
        selectedTab = tab;
        tab.setSelected(true);
        if (selectListener != null) {
            selectListener.onTabSelected(tab.getId());
        }
    }

    /** Like the real bar, tells the new listener at once which tab is selected. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
        if (selectedTab != null) {
            listener.onTabSelected(selectedTab.getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }
}
