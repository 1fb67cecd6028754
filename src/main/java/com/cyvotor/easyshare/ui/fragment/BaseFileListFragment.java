/*
 * Builds the fly animator shared by the file list fragments, aimed from the activity's root_view
 * RelativeLayout at its choose_file_count view. It returns null when the fragment has no activity
 * or either view is missing, so the adapters that receive it may get null.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;

public abstract class BaseFileListFragment extends BaseFragment {

    protected FlyAnimator createFlyAnimator() {
        FlyAnimator animator = null;
        if (getActivity() != null) {
            // The cast requires root_view to be a RelativeLayout; any other layout type would
            // throw a ClassCastException here.
            RelativeLayout parent = (RelativeLayout) getActivity().findViewById(R.id.root_view);
            View destImg = getActivity().findViewById(R.id.choose_file_count);
            if (parent != null && destImg != null) {
                animator = new FlyAnimator(parent, destImg);
            }
        }
        return animator;
    }
}
