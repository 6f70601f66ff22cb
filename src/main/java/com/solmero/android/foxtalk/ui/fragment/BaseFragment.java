/*
 * Base for the chat fragments. It inflates a subclass's view once and reuses it afterwards, and
 * forwards hidden-state, visibility-hint and pause/resume events to VdsAgent after the framework's
 * own handling.
 */
package com.solmero.android.foxtalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public abstract class BaseFragment extends Fragment {
    /**
     * Cached root view: null until the first onCreateView, then kept for the life of this fragment
     * instance.
     */
    private View rootView;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // When the framework asks for the view again, for example after a detach and reattach, the
        // same View object is returned and createView is not called a second time.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }

        return rootView;
    }

    /**
     * The only hook for building the view, because onCreateView is final; it runs at most once per
     * instance.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
