/*
 * Fragment for the "more" tab: it inflates its layout, shows an informational dialog with a
 * resource message each time its view is created, and on resume writes its title into the
 * activity's static current-fragment tag.
 */
package com.valvalio.zt4android.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvalio.zt4android.activity.FeedBackRecordActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommAlertDialog;

public class FDMoreFragment extends BaseFragment {
private RelativeLayout pwdLayout;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View moreLayout = inflater.inflate(R.layout.fan_dang_geng_duo, container, false);
        return moreLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The message comes from a string resource, with an empty second text and no listener
        // passed.
        CommAlertDialog.showInfoDialog(getActivity(), getString(R.string.fan_dang_more_msg),"",true, null);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The tag is the same localised title that BaseFragment.newInstance matches for this
        // fragment.
        FeedBackRecordActivity.curFragmentTag = getString(R.string.fan_dang_geng_duo);
    }
}
