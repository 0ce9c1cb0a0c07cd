package com.lorratix.baselib.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose view is the one getRootView builds; subclasses set it up in initViews,
 * initListener and initWidget.
 */
public class BaseFragment extends Fragment {

    protected View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getRootView();
    }

    public View getRootView() {
        return null;
    }

    public void initViews() {
    }

    public void initListener() {
    }

    public void initWidget() {
    }
}
