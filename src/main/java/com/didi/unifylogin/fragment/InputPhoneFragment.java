/*
 * Builds the first login page and passes each user action to a LoginPhonePresenter, cast to
 * PageView at every call. inflateView sets the view fields, and initData and initListener both use
 * them, so it has to run first. initData fills the agreement text, disables the next button and
 * builds the third-party grid. initListener hooks up the phone watcher and the click handlers. The
 * presenter reads the page back through isChecked and getPhone and shows a role choice through
 * showRoles. The messenger's cell overwrites the phone field once view state is restored.
 */
package com.didi.unifylogin.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didi.thirdpartylogin.base.ThirdPartyLoginManager;
import com.didi.unifylogin.adapter.ThirdWayAdapter;
import com.didi.unifylogin.api.LawConfig;
import com.didi.unifylogin.api.LoginConfig;
import com.didi.unifylogin.base.api.ConfigHolder;
import com.didi.unifylogin.base.net.pojo.response.GateKeeperResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.RoleView;
import com.didi.unifylogin.listener.model.WebViewModel;
import com.didi.unifylogin.presenter.LoginPhonePresenter;
import com.didi.unifylogin.presenter.view.PageView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.LoginNextButton;
import com.didi.unifylogin.utils.phone.PhoneTextWatcher;
import com.didi.unifylogin.utils.phone.PhoneUtils;

import java.util.List;

/**
 * The first login page: the phone number and the user agreement; next looks up the phone's roles.
 * Below: the link for a phone no longer used, and the third-party sign-ins the app has.
 */
public class InputPhoneFragment extends AbsLoginBaseFragment implements RoleView {
    /**
     * These fields are set from the inflated layout in inflateView and stay null until it has run.
     */
    EditText phoneEdit;
    CheckBox lawCheck;
    TextView lawView;
    LoginNextButton nextButton;
    TextView retrieveView;
    GridView thirdWayView;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        // The presenter gets this fragment as its view, and every handler below casts it to
        // PageView, so LoginPhonePresenter has to implement that interface or the first tap throws
        // ClassCastException.
        return new LoginPhonePresenter(this, context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_input_phone, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        lawCheck = (CheckBox) view.findViewById(R.id.cb_law);
        lawView = (TextView) view.findViewById(R.id.tv_law);
        nextButton = (LoginNextButton) view.findViewById(R.id.btn_next);
        retrieveView = (TextView) view.findViewById(R.id.tv_retrieve);
        thirdWayView = (GridView) view.findViewById(R.id.gv_third_way);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The configured agreement name is formatted into the link string, and the same name
        // titles the web page opened by a tap on this view.
        lawView.setText(getString(R.string.login_unify_law_link, LawConfig.getLawName()));
        // The button starts disabled and is handed to the PhoneTextWatcher built in initListener.
        nextButton.setEnabled(false);
        // The list is final so the click listener can capture it, and a click's position is used
        // directly as an index into this same list.
        final List<ThirdPartyChannel> channels = ThirdPartyLoginManager.getChannels();
        // A null or empty list hides the grid and gives it no adapter, so no channel click can
        // happen.
        if (channels == null || channels.isEmpty()) {
            thirdWayView.setVisibility(View.GONE);
        } else {
            // The adapter and the listener share one list, so grid position 2 logs in with
            // channels.get(2); the adapter has to keep the list's order.
            thirdWayView.setAdapter(new ThirdWayAdapter(context, new ThirdWayAdapter.OnWayClickListener() {
                @Override
                public void onWayClick(int position) {
                    ((PageView) presenter).loginByChannel(channels.get(position));
                }
            }, channels));
        }
    }

    @Override
    public void initListener() {
        // The watcher gets the next button, so typing in the phone field is what drives the
        // button's state.
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(nextButton));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PageView) presenter).lookUpRoles();
            }
        });
        retrieveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PageView) presenter).retrieveAccount();
            }
        });
        lawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no config, or a config without a web view listener, a tap on the agreement
                // does nothing.
                LoginConfig config = ConfigHolder.getConfig();
                if (config != null && config.webViewListener != null) {
                    // The agreement URL is chosen by the configured environment, so each
                    // environment can open a different page.
                    config.webViewListener.onWebView(new WebViewModel(getActivity(), LawConfig.getLawName(),
                            LawConfig.getLawUrl(config.getEnvironment())));
                }
            }
        });
    }

    /**
     * The flow's phone (the last one used, or the one a retrieved account moved to) fills the
     * field over what it held before, after the watcher so that the button follows it.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null cell leaves whatever the state restoration put in the field. This runs after
        // super, so a non-null cell replaces it.
        if (messenger.getCell() != null) {
            phoneEdit.setText(messenger.getCell());
        }
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_INPUT_PHONE;
    }

    /** The chosen role's business is the one logged in to; its login type picks the next page. */
    @Override
    public void showRoles(final List<GateKeeperResponse.Role> roles) {
        // The names are built in list order, so the dialog's `which` maps back to the same role:
        // with roles [A, B], tapping the second item gives which = 1 and selects B. An empty list
        // shows a titled dialog with no items.
        String[] names = new String[roles.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = roles.get(i).name;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.login_unify_choose_role)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The role id is written to the LoginStore singleton before openLoginPage
                        // is called with that role's login type.
                        LoginStore.getInstance().setRoleId(roles.get(which).id);
                        ((PageView) presenter).openLoginPage(roles.get(which).login_type);
                    }
                })
                .show();
    }

    @Override
    public boolean isChecked() {
        // The check box itself is the only state; nothing is cached here.
        return lawCheck.isChecked();
    }

    /** The phone number typed. */
    @Override
    public String getPhone() {
        // The typed text is passed through PhoneUtils.normalizePhone on every call, so callers get
        // the normalized form rather than the raw field text.
        return PhoneUtils.normalizePhone(phoneEdit.getText().toString());
    }
}
