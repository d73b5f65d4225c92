/*
 * Feeds a list of PromptContent entries to an AdapterView, one row per entry, each with a tag line
 * and a description line. getView reuses recycled rows through a ViewHolder kept in the view tag,
 * then binds the entry at the position: the description is hidden when its message is empty and
 * otherwise coloured by the entry type. The list is held by reference, not copied.
 */
package com.didi.unifylogin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.net.pojo.entity.PromptContent;

import java.util.List;

public class PromptAdapter extends BaseAdapter {

    Context context;


    List<PromptContent> prompts;

    public PromptAdapter(@NonNull Context context,@NonNull List<PromptContent> prompts) {
        this.context = context;
        this.prompts = prompts;
    }

    @Override
    public int getCount() {
        return prompts.size();
    }

    @Override
    public Object getItem(int position) {
        return prompts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.login_unify_item_list_hint_des, null);
            holder = new ViewHolder();
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.desView = (TextView) convertView.findViewById(R.id.tv_des);
            // Keeping the holder in the tag lets a recycled row skip both findViewById lookups on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PromptContent p = prompts.get(position);
        // An empty message hides the description and skips the colour choice; otherwise type 1
        // picks the error colour and any other type, such as 0, picks the normal colour.
        if(TextUtil.isEmpty(p.getMsg())) {
            holder.desView.setVisibility(View.GONE);
        } else {
            holder.desView.setVisibility(View.VISIBLE);
            holder.desView.setText(p.getMsg());
            if (p.getType() == 1) {
                holder.desView.setTextColor(context.getResources().getColor(R.color.login_unify_color_cancel_des_error));
            } else {
                holder.desView.setTextColor(context.getResources().getColor(R.color.login_unify_color_cancel_des_normal));
            }
        }
        if(!TextUtil.isEmpty(p.getTag())) {
            holder.tagView.setText(p.getTag());
        }
        return convertView;
    }

    class ViewHolder {
        TextView tagView;
        TextView desView;
    }
}
