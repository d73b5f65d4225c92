/*
 * Lists third-party login channels, each as an icon and a name, and reports taps on the icon to an
 * OnWayClickListener by position. Rows are recycled through a ViewHolder on the view tag. The
 * caller maps the reported position back into its own channel list.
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

public class ThirdWayAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<ThirdPartyChannel> thirdWays;

    /**
     * May be null; taps are then ignored.
     */
    OnWayClickListener listener;

    public ThirdWayAdapter(Context context,OnWayClickListener listener,List<ThirdPartyChannel> thirdWays) {
        this.context = context;
        this.thirdWays = thirdWays;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return thirdWays.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.login_unify_view_third_way, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        ThirdPartyChannel way = thirdWays.get(position);
        holder.name.setText(way.getName());
        holder.icon.setBackgroundResource(way.getIconResource());
        // A new click listener is set on every bind, so a recycled row reports the position it
        // shows now rather than the one it was created for.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onWayClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }

   /**
    * Receives the index into the list given to the constructor, e.g. 2 for the third channel.
    */
   public interface OnWayClickListener {

        void onWayClick(int position);

    }

}
