// Stand-in for BottomBar's OnTabSelectListener (see BottomBar).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
