// Stand-in for BottomBar's OnTabReselectListener (see BottomBar).
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
