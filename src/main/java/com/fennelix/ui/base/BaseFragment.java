/*
 * Common fragment base that gives each instance a logger tagged with BaseFragment; its
 * onCreateView only defers to the platform default, so subclasses supply their own views.
 */
package com.fennelix.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelix.log.LogFactory;

/**
 * Base class for fragments
 */

public class BaseFragment extends Fragment {

    LogFactory.Log log = LogFactory.getLog(BaseFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
