/*
 * Opens a dialog for choosing an oil type and one of its gun numbers, filled from arrays the
 * hybrid page sends, and returns the choice to the page. The oil names and the per-oil gun number
 * lists are parallel: entry i of "oilGunNos" holds the guns of oil i. The current oil and gun are
 * turned into indices to preselect the dialog, and the selected indices are turned back into names
 * for the callback.
 */
package com.didi.aam.thanos.fusion;

import android.support.v4.app.FragmentActivity;

import com.didi.aam.thanos.widget.GunSelectorDialog;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.bridge.JsExport;
import com.didi.onehybrid.container.HybridableContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilGunSelectorModule extends BaseHybridModule {

    private FragmentActivity activity;
    private GunSelectorDialog selectorDialog;

    public OilGunSelectorModule(HybridableContainer hybridContainer) {
        super(hybridContainer);

        // The host activity must be a FragmentActivity, or this cast throws when the module is
        // built.
        activity = (FragmentActivity) hybridContainer.getActivity();
        selectorDialog = GunSelectorDialog.create(activity);
    }

    @JsExport(name = "selectOilGun")
    public void selectOilGun(final JSONObject object, final JsCallback callback) {

        if (!object.has("oilNames") || !object.has("oilGunNos")) {
            callback.onCallBack();
        }

        try {
            List<String> oilNames = toStringList(object.optJSONArray("oilNames"));

            List<List<String>> oilGunNos = new ArrayList<>();
            JSONArray gunNosArr = object.optJSONArray("oilGunNos");
            for (int i = 0; i < gunNosArr.length(); i++) {
                List<String> gunNos = toStringList(gunNosArr.optJSONArray(i));
                oilGunNos.add(gunNos);
            }

            String currentOilName = object.optString("currentOilName");
            String currentGunNo = object.optString("currentGunNo");

            // An unknown or empty currentOilName opens the first oil with no gun selected. An
            // unknown gun number passes -1 on to setData.
            int currentOilIndex = oilNames.indexOf(currentOilName);
            // Example: names ["92","95"], guns [["1","2"],["3"]], current "95" and "3" give
            // indices 1 and 0. If oilGunNos has fewer lists than oilNames, the get can throw,
            // which the catch below swallows, so no dialog opens.
            int currentGunIndex = currentOilIndex < 0 ? -1 : oilGunNos.get(currentOilIndex).indexOf(currentGunNo);

            GunSelectorDialog.create(activity)
                    .setData(oilNames, oilGunNos, Math.max(currentOilIndex, 0), currentGunIndex)
                    .setOnSelectListener(new GunSelectorDialog.OnGunSelectListener() {
                        @Override
                        public void onGunSelected(int groupIndex, int gunIndex) {
                            JSONObject result = new JSONObject();
                            try {
                                // groupIndex and gunIndex index the same lists that filled the
                                // dialog, so the names returned match what was shown.
                                result.put("tabIndex", groupIndex);
                                result.put("oilName", oilNames.get(groupIndex));
                                result.put("gunNo", oilGunNos.get(groupIndex).get(gunIndex));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onCallBack(result);
                        }
                    })
                    .showWithAnimation();


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private List<String> toStringList(JSONArray array) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is stored by its toString, so a number 3 becomes "3" and a JSON null
            // becomes "null".
            result.add(array.opt(i).toString());
        }
        return result;
    }
}
