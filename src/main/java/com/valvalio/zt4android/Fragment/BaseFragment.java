/*
 * Base class for the feedback-record screens' fragments: it logs each lifecycle callback under one
 * tag and offers a factory that turns a tab title into the matching fragment subclass. Subclasses
 * override onCreateView to supply their layout and call super in the other callbacks so the
 * logging still runs.
 */
package com.valvalio.zt4android.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.zt4android.activity.FeedBackRecordActivity;
import com.valvalio.zt4android.activity.R;

public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    /**
     * Copied once from the activity's static field when this class is initialised; a later
     * assignment to FeedBackRecordActivity.curFragmentTag does not change this value.
     */
    public static String curFragmentTag = FeedBackRecordActivity.curFragmentTag;
    public FragmentManager mFragmentManager;
    public FragmentTransaction mFragmentTransaction;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach------");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate------");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView-------");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Compares the tag against the localised title strings in order and builds the first match; if
     * nothing matches, including a null tag, it returns null, so callers must check before adding
     * the fragment.
     */
    public static BaseFragment newInstance(Context context, String tag) {
        BaseFragment baseFragment = null;
        // Each title comes from a string resource, so the tag passed in must be the same localised
        // text, not a resource id.
        if (TextUtils.equals(tag, context.getString(R.string.fan_dang_ji_lu))) {
            baseFragment = new FDJLFragment();
        } else if (TextUtils.equals(tag, context.getString(R.string.fan_dang_zi_liao))) {
            baseFragment = new FDZLFragment();
        } else if (TextUtils.equals(tag, context.getString(R.string.fan_dang_geng_duo))) {
            baseFragment = new FDMoreFragment();
        } else if (TextUtils.equals(tag, context.getString(R.string.fan_dang_yong_hu_zj))) {
            baseFragment = new FDUserZJFragment();
       }else if (TextUtils.equals(tag, context.getString(R.string.fan_dang_take_photos))) {
            baseFragment = new FDPhotosFragment();
        }else if (TextUtils.equals(tag, context.getString(R.string.fan_dang_submint))) {
            baseFragment = new FDSubmitFragment();
        }
        return baseFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated------");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart------");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume------");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause------");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy------");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach------");
    }

}
