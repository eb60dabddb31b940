/*
 * Placeholder screen that only inflates the empty layout. On creation it sets the action bar to
 * the earn-entries heading with the user's entry count and an up arrow, and it keeps no state of
 * its own.
 */
package com.meldavo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.util.StringConstant;

public class EmptyFragment extends BaseFragment {

    public EmptyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any view exists, so the action bar changes as soon as the fragment is
        // created.
        this.setActionBar(getResources().getString(R.string.heading_earn_entries));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.activity_empty,container, false);

        return view;
    }
    /*
     * Set the actionbar title
     */
    private void setActionBar(String title) {
        // mActivity is inherited, not set here, so it must be assigned before onCreate reaches
        // this call.
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBarMeldavo ltw_actionbar= new ActionBarMeldavo(mActivity, actionBar);
        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        ltw_actionbar.setActionBarHomeUp(true);
    }
}
