/*
 * Shows third-party login channels as rows of icon, name and a bound or unbound label. Callers
 * wrap each ThirdPartyChannel in a ThirdPartyItem carrying its bound flag. getView inflates a row
 * once, caches its three views in a ViewHolder on the row tag, then on each bind reads the item at
 * the position and fills icon, state text and name from it.
 */
package com.didi.unifylogin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.thirdpartylogin.base.ThirdPartyChannel;

import java.util.List;

public class ThirdPartyAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so the list the caller passed is the one read on every bind.
     */
    List<ThirdPartyItem> items;
    LayoutInflater inflater;

    public ThirdPartyAdapter(List<ThirdPartyItem> list, Context context) {
        this.context = context;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.login_unify_view_third_party_item, null);
            holder = new ViewHolder();
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_third_tag);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_third_state);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_third_icon);
            convertView.setTag(holder);
        }
        // Read from the tag on both paths, so a freshly inflated row and a recycled one are bound
        // the same way.
        holder = (ViewHolder) convertView.getTag();
        ThirdPartyItem item = items.get(position);
        holder.icon.setBackgroundResource(item.thirdParty.getIconResource());
        // A bound value of true shows the login_unify_third_party_bind string, and false shows
        // login_unify_third_party_unBind.
        holder.stateView.setText(item.bound ? context.getString(R.string.login_unify_third_party_bind) :
                context.getString(R.string.login_unify_third_party_unBind));
        holder.tagView.setText(item.thirdParty.getName());

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView stateView;
        TextView tagView;
    }

    /**
     * Static, so it can be created without an adapter instance; its fields are public and mutable
     * and are read again on every getView.
     */
    public static class ThirdPartyItem {

        public ThirdPartyItem(ThirdPartyChannel thirdParty, boolean bound) {
            this.thirdParty = thirdParty;
            this.bound = bound;
        }

        public boolean bound;
        public ThirdPartyChannel thirdParty;
    }
}
