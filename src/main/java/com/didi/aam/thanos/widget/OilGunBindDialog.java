/*
 * Full-screen translucent dialog fragment for binding gun numbers to oil types. It shows a list of
 * oil names and a three-column grid of the chosen oil's gun numbers, and keeps the selections for
 * every oil in one map from oil name to chosen gun numbers. A caller builds it with newInstance,
 * fills it through the chained setters, and calls show(). The views are inflated in newInstance,
 * so show can animate them straight after committing the fragment. Save hands the selection map to
 * the listener, reset empties it, and every close path runs the slide-out animation before the
 * real dismiss.
 */
package com.didi.aam.thanos.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.didi.aam.R;
import com.didi.aam.thanos.widget.adapter.GunBindAdapter;
import com.didi.aam.thanos.widget.adapter.OilNameAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OilGunBindDialog extends DialogFragment {

    private FragmentActivity activity;
    private View rootView;
    private TextView cancelView;
    private RecyclerView oilRecycler;
    private RecyclerView gunRecycler;
    private OilNameAdapter oilAdapter;
    private GunBindAdapter gunAdapter;
    private List<String> oilNames = new ArrayList<>();
    private Map<String, List<String>> gunNosByOil = new HashMap<>();
    private Map<String, List<String>> selectedGunNos = new HashMap<>();
    private String selectedOil;
    private TextView resetView;
    private TextView saveView;
    /**
     * Slide distance in pixels, shared by all instances. Each newInstance overwrites it with the
     * layout-params height of the list panel, read before any measuring, so it is whatever height
     * the layout declares.
     */
    private static float animDistance;
    /**
     * Points at the instance itself; the setters return it so calls can be chained.
     */
    private OilGunBindDialog dialog;
    private OnSaveGunListener saveListener;

    public static OilGunBindDialog newInstance(FragmentActivity activity) {
        OilGunBindDialog dialog = new OilGunBindDialog();
        dialog.activity = activity;
        // Inflated once per instance, with the application context and no parent. onCreateView
        // returns this same view instead of inflating again.
        dialog.rootView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.oil_gun_bind_popup, null);
        animDistance = dialog.rootView.findViewById(R.id.bind_oil_gun).getLayoutParams().height;
        dialog.dialog = dialog;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent theme without a title bar, so the activity shows through wherever the layout
        // is transparent.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Rebuilt by the system (e.g. a rotation) through the empty constructor: without its data
        // and save listener there is nothing to show, so it closes.
        if (rootView == null) {
            dismiss();
            return null;
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        cancelView = (TextView) rootView.findViewById(R.id.dialog_cancel);
        // Tapping the area outside the panels closes the dialog with the same animation as cancel.
        rootView.findViewById(R.id.popup_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        rootView.findViewById(R.id.title_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消耗点击事件，不让点popup_background
            }
        });
        rootView.findViewById(R.id.bottom_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消耗点击事件，不让点popup_background
            }
        });

        oilRecycler = (RecyclerView) rootView.findViewById(R.id.oil_recycler);
        gunRecycler = (RecyclerView) rootView.findViewById(R.id.gun_no_recycler);

        resetView = (TextView) rootView.findViewById(R.id.oil_gun_reset);
        saveView = (TextView) rootView.findViewById(R.id.oil_gun_save);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selections for every oil, not just the current one. Because
                // setSelectedGunNos stores the caller's map by reference, the caller's map is
                // emptied too. getSelectedGunNos then puts back an empty list for the current oil,
                // so the grid is redrawn with nothing selected.
                selectedGunNos.clear();
                gunAdapter.setData(gunNosByOil.get(selectedOil), getSelectedGunNos());
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the dialog's own map, not a copy, before the exit
                // animation starts.
                if (saveListener != null) {
                    saveListener.onSaveGunNo(selectedGunNos);
                }
                dismissWithAnimation();
            }
        });

        oilAdapter = new OilNameAdapter(activity);
        oilAdapter.setData(oilNames, selectedOil);
        oilAdapter.setListener(new OilNameAdapter.OnOilSelectListener() {
            @Override
            public void onOilSelected(String oilName) {
                // Switching oil rebinds the grid to that oil's gun numbers and its selection list,
                // and creates the list on the first visit.
                selectedOil = oilName;
                gunAdapter.setData(gunNosByOil.get(selectedOil), getSelectedGunNos());
            }
        });
        oilRecycler.setLayoutManager(new LinearLayoutManager(activity));
        oilRecycler.setAdapter(oilAdapter);

        gunAdapter = new GunBindAdapter(activity);
        // An oil missing from gunNosByOil, or a null selectedOil, passes a null gun list to the
        // adapter.
        gunAdapter.setData(gunNosByOil.get(selectedOil), getSelectedGunNos());
        // Three columns, laid out top to bottom.
        gunRecycler.setLayoutManager(new GridLayoutManager(activity, 3, LinearLayoutManager.VERTICAL, false));
        gunAdapter.setListener(new GunBindAdapter.OnGunBindListener() {
            @Override
            public void onGunBindChanged(String gunNo, boolean isSelected) {
            }
        });
        gunRecycler.setAdapter(gunAdapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Returning true for every key swallows all keys. Back is turned into the animated close
        // instead of the default immediate dismiss.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissWithAnimation();
                }
                return true;
            }
        });
        return dialog;
    }

    public void show() {
        // The fragment transaction is committed but has not run yet. rootView already exists from
        // newInstance, so the animations can be attached to it now.
        super.show(activity.getSupportFragmentManager(), "BOTTOM_SHEET_DIALOG_FRAGMENT");
        // The background fades in over 500 ms while the title bar, list panel and bottom bar each
        // slide up by animDistance over 400 ms. Each view gets its own animation object.
        AlphaAnimation enterAnim = new AlphaAnimation(0, 1);
        enterAnim.setDuration(500);
        enterAnim.setInterpolator(new LinearInterpolator());
        rootView.findViewById(R.id.popup_background).startAnimation(enterAnim);
        rootView.findViewById(R.id.title_bar).startAnimation(createEnterAnimation());
        rootView.findViewById(R.id.bind_oil_gun).startAnimation(createEnterAnimation());
        rootView.findViewById(R.id.bottom_bar).startAnimation(createEnterAnimation());
    }

    public void dismissWithAnimation() {
        // The background drops to zero alpha at once rather than fading, and the three panels
        // slide down over 300 ms.
        if (!isHidden()) {
            rootView.findViewById(R.id.popup_background).setAlpha(0);
            rootView.findViewById(R.id.title_bar).startAnimation(createExitAnimation());
            rootView.findViewById(R.id.bind_oil_gun).startAnimation(createExitAnimation());
            // All three exit animations share the 300 ms duration, so only the bottom bar's
            // animation gets the listener, and its end performs the real dismiss.
            TranslateAnimation exitAnim = createExitAnimation();
            exitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.findViewById(R.id.bottom_bar).startAnimation(exitAnim);
        }
    }

    /**
     * ABSOLUTE offsets are in pixels. With animDistance 600, a view starts 600 px below its place
     * and moves to 0; createExitAnimation runs the reverse, from 0 to 600.
     */
    private static TranslateAnimation createEnterAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                animDistance,
                Animation.ABSOLUTE,
                0);
        anim.setDuration(400);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    private static TranslateAnimation createExitAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                animDistance);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    /**
     * initViews binds the adapters from these fields once, so values set after the views are built
     * are not pushed to the lists already shown.
     */
    public OilGunBindDialog setOilNames(List<String> oilNames) {
        this.oilNames = oilNames;
        return dialog;
    }

    public OilGunBindDialog setGunNosByOil(Map<String, List<String>> gunNosByOil) {
        this.gunNosByOil = gunNosByOil;
        return dialog;
    }

    public OilGunBindDialog setSelectedGunNos(Map<String, List<String>> selectedGunNos) {
        this.selectedGunNos = selectedGunNos;
        return dialog;
    }

    public OilGunBindDialog setSelectedOil(String selectedOil) {
        this.selectedOil = selectedOil;
        return dialog;
    }

    public OilGunBindDialog setSaveListener(OnSaveGunListener saveListener) {
        this.saveListener = saveListener;
        return dialog;
    }

    /**
     * Creates and stores an empty list for the current oil on first access. This gives the adapter
     * a non-null list, and that same list stays in the map that save hands out. A null selectedOil
     * is stored under the null key.
     */
    private List<String> getSelectedGunNos() {
        if (selectedGunNos.get(selectedOil) == null) {
            List<String> gunNos = new ArrayList<>();
            selectedGunNos.put(selectedOil, gunNos);
        }
        return selectedGunNos.get(selectedOil);
    }

    /**
     * Called on save with the map from oil name to chosen gun numbers. The map includes empty
     * lists for oils that were viewed but left unselected.
     */
    public interface OnSaveGunListener {
        void onSaveGunNo(Map<String, List<String>> selectedGunNos);
    }
}
