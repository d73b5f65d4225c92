/*
 * Screen contract that is handed the AuthListResponse authorization entries to display.
 */
package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.net.pojo.response.AuthListResponse;
import com.didi.unifylogin.base.view.ability.ILoginBaseView;

import java.util.List;

public interface AuthListView extends ILoginBaseView {

    void showAuthList(List<AuthListResponse.Auth> authList);
}
