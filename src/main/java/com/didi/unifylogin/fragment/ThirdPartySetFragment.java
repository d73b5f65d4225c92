/*
 * Lists every third-party channel the app has and marks each one bound or not from the account's
 * auth list. The items list is shared between the adapter, created once in inflateView, and the
 * click handler. showAuthList rebuilds the list in place and notifies the adapter, so the list
 * object itself is never replaced. initData asks the presenter for loadAuthList. A tap calls
 * confirmUnbind or bindChannel depending on the item's flag.
 */
package com.didi.unifylogin.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.didi.one.unifylogin.login.R;
import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didi.thirdpartylogin.base.ThirdPartyLoginManager;
import com.didi.unifylogin.adapter.ThirdPartyAdapter;
import com.didi.unifylogin.base.net.pojo.response.AuthListResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.AuthListView;
import com.didi.unifylogin.presenter.ThirdPartyPresenter;
import com.didi.unifylogin.presenter.view.ThirdPartyView;
import com.didi.unifylogin.utils.LoginState;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party accounts the app can sign in with, each bound to the account or not: a tap on a
 * bound one unbinds it, on another binds it.
 */
public class ThirdPartySetFragment extends AbsLoginBaseFragment implements AuthListView {
    ListView listView;
    View emptyView;
    /**
     * The list is final and changed only in place, because the adapter keeps this reference and a
     * ListView position indexes straight into it.
     */
    final List<ThirdPartyAdapter.ThirdPartyItem> items = new ArrayList<>();

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        return new ThirdPartyPresenter(this, context);
    }

    private ThirdPartyView thirdParty() {
        return (ThirdPartyView) presenter;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_third_party_set, container, false);
        listView = (ListView) view.findViewById(R.id.lv_third_party);
        emptyView = view.findViewById(R.id.tv_empty);
        // The empty view shows while items is empty: before the auth list arrives, or when the app
        // has no channels.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ThirdPartyAdapter(items, context));
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The list stays empty until the presenter answers with showAuthList.
        thirdParty().loadAuthList();
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so the position maps directly to an
                // index in items.
                ThirdPartyAdapter.ThirdPartyItem item = items.get(position);
                // The flag comes from the last showAuthList, so a tap acts on the bound state
                // shown at that time.
                if (item.bound) {
                    thirdParty().confirmUnbind(item.thirdParty);
                } else {
                    thirdParty().bindChannel(item.thirdParty);
                }
            }
        });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_THIRD_PARTY_SET;
    }

    /** Each channel the app has, bound when the account's list names it. */
    @Override
    public void showAuthList(List<AuthListResponse.Auth> authList) {
        // Clearing first makes repeated calls rebuild the list instead of appending duplicates;
        // the adapter is notified once the rebuild is done.
        items.clear();
        List<ThirdPartyChannel> channels = ThirdPartyLoginManager.getChannels();
        // A null channel list leaves items empty, so only the empty view shows.
        if (channels != null) {
            for (ThirdPartyChannel channel : channels) {
                boolean bound = false;
                // A null auth list marks every channel unbound.
                if (authList != null) {
                    for (AuthListResponse.Auth auth : authList) {
                        // The |= keeps the flag true once any entry matches, so duplicate entries
                        // change nothing. With channels [A, B] and auths [B], A stays unbound and
                        // B is bound.
                        bound |= channel.getChannel().equals(auth.channel);
                    }
                }
                items.add(new ThirdPartyAdapter.ThirdPartyItem(channel, bound));
            }
        }
        ((ThirdPartyAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
