/*
 * Shows one tab's gun numbers as a three-column grid. newInstance writes the activity, list,
 * preselected position and selection listener straight into fields, so it is the only way these
 * get set. onCreateView then hands them to a new GunNoAdapter. The ValidFragment suppression
 * silences lint about this factory-with-fields style.
 */
package com.didi.aam.thanos.widget.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.aam.R;
import com.didi.aam.thanos.widget.adapter.GunNoAdapter;

import java.util.List;

/**
 * One tab of the gun selector: the tab's gun numbers in a three-column grid, one of them
 * selectable. Like the dialog, it takes its state in fields, not arguments.
 */
@SuppressLint("ValidFragment")
public class GunPageFragment extends Fragment {

    private FragmentActivity activity;
    private List<String> gunNos;
    private int selectedPosition;
    private GunNoAdapter.OnGunNoSelectListener listener;

    public static GunPageFragment newInstance(FragmentActivity activity, List<String> gunNos, int selectedPosition,
                                              GunNoAdapter.OnGunNoSelectListener listener) {
        GunPageFragment fragment = new GunPageFragment();
        fragment.activity = activity;
        fragment.gunNos = gunNos;
        fragment.selectedPosition = selectedPosition;
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so the inflated view is cast and returned
        // directly.
        RecyclerView recycler = (RecyclerView) inflater.inflate(R.layout.fragment_gun_page, container, false);
        GunNoAdapter adapter = new GunNoAdapter(activity);
        // Data and listener go in before the adapter is attached, so the first layout pass already
        // has the list and selected position.
        adapter.setData(gunNos, selectedPosition);
        adapter.setListener(listener);
        recycler.setLayoutManager(new GridLayoutManager(activity, 3));
        recycler.setAdapter(adapter);
        return recycler;
    }
}
