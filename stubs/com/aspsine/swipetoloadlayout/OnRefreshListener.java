// Small working replacement for SwipeToLoadLayout's OnRefreshListener.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
