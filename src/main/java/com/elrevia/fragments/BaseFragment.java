/*
 * Base for the app's fragments. It keeps the hosting activity and root view, and routes the
 * hardware back key through a shared back button or the back stack. It calls the subclass hook
 * initView once the view exists and loadData on every resume, and subclasses supply a tag and
 * these two hooks.
 */
package com.elrevia.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

@SuppressLint("ValidFragment")
public abstract class BaseFragment extends Fragment {

    /**
     * Static, so every BaseFragment shares the most recently set back button; onKey uses it even
     * in a fragment that never called setIbBack.
     */
    private static ImageButton ibBack;
    protected View mView;
    protected FragmentActivity mActivity;

    public void setIbBack(ImageButton ib) {
        ibBack = ib;
        // Clicking pops the back stack through mActivity, which onCreate sets before the view is
        // built.
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    public ImageButton getIbBack() {
        return ibBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;

        // The root view must be focusable and focused to receive key events; otherwise the back
        // key bypasses this listener.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // With an empty back stack it returns false so the activity handles back;
                    // otherwise the key is consumed.
                    if (mActivity.getSupportFragmentManager().getBackStackEntryCount() == 0)
                        return false;
                    else {
                        if(ibBack == null){
                            mActivity.getSupportFragmentManager().popBackStack();
                        } else {
                            ibBack.performClick();
                        }
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        // Runs after mView is assigned, so subclasses can look up their views from it.
        initView();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);
        mActivity = getActivity();

    }

    public abstract String getFragmentTag();

    protected abstract void initView();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including when the user returns from another fragment.
        loadData();
    }

    protected abstract void loadData();

}
