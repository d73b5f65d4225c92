/*
 * Debug screen that lists the bundles held by ThanosBundleManager and shows the remote paths of
 * the chosen bundle. onCreate reads the manager's private static sCodeToBundleMap by reflection,
 * copies its keys into (key, identifier) pairs for a spinner, and on each selection looks the key
 * up again in the live map to fill the list view through a UrlListAdapter. If the field cannot be
 * found or read, the error is printed and both views stay empty.
 */
package com.didi.thanos.debug;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.didi.thanos.weex.manager.ThanosBundleManager;
import com.didi.thanos.weex.model.ThanosBundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DebugModuleList extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_module_list);
        ListView bundleListView = (ListView) findViewById(R.id.bundle_list);
        Spinner bundleSpinner = (Spinner) findViewById(R.id.module_list);
        try {
            // The field is static, so get is called with a null receiver; renaming that field in
            // ThanosBundleManager makes this lookup throw NoSuchFieldException.
            Field field = ThanosBundleManager.class.getDeclaredField("sCodeToBundleMap");
            field.setAccessible(true);
            ConcurrentHashMap<String, ThanosBundle> codeToBundleMap = (ConcurrentHashMap<String, ThanosBundle>) field.get(null);
            List<Pair<String, String>> pairs = new ArrayList<>();
            for (String key : codeToBundleMap.keySet()) {
                // String concatenation turns the identifier into text, which gives "null" when it
                // is null.
                pairs.add(new Pair<String, String>(key, codeToBundleMap.get(key).getThanosIdentifier() + ""));
            }
            // Both the closed spinner and its dropdown show each pair as key(identifier), so a key
            // home with identifier 3 shows home(3). The casts assume module_spinner_item inflates
            // a TextView.
            bundleSpinner.setAdapter(new ArrayAdapter<Pair<String, String>>(this, R.layout.module_spinner_item, pairs) {
                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    Pair<String, String> pair = getItem(position);
                    if (pair != null) {
                        textView.setText(String.format("%s(%s)", pair.first, pair.second));
                    }
                    return textView;
                }

                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
                    Pair<String, String> pair = getItem(position);
                    if (pair != null) {
                        textView.setText(String.format("%s(%s)", pair.first, pair.second));
                    }
                    return textView;
                }
            });
            bundleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The pair's key is looked up again in the map, so the list shows the bundle's
                    // URLs as they are when the item is selected, not as they were when the
                    // spinner was filled.
                    Pair<String, String> pair = (Pair<String, String>) parent.getAdapter().getItem(position);
                    Collection<ThanosBundle.BundleUrl> urls = codeToBundleMap.get(pair.first).getUrlList().values();
                    bundleListView.setAdapter(new UrlListAdapter<>(urls));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists bundle URLs in a one-line item that shows each URL's remote path. The generic bound
     * only lets getItem return the caller's subtype through an unchecked cast.
     */
    private static class UrlListAdapter<T extends ThanosBundle.BundleUrl> extends BaseAdapter {

        private List<ThanosBundle.BundleUrl> mUrls = new ArrayList<>();

        public UrlListAdapter(Collection<ThanosBundle.BundleUrl> urls) {
            // Copies the elements into its own list, so adding or removing URLs in the bundle
            // later does not change the rows shown.
            mUrls.addAll(urls);
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public T getItem(int position) {
            return (T) mUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated and its TextView stored as the tag only when
            // there is no convertView, otherwise the stored holder is reused.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                holder = new ViewHolder();
                holder.mUrlText = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }
            T item = getItem(position);
            holder.mUrlText.setText(item.getRemotePath());
            return convertView;
        }

        private static class ViewHolder {
            public TextView mUrlText;
        }
    }
}
