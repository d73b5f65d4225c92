/*
 * Screen contract that shows GateKeeperResponse roles and reports its checked state and the phone
 * number.
 */
package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.net.pojo.response.GateKeeperResponse;
import com.didi.unifylogin.base.view.ability.ILoginBaseView;

import java.util.List;

public interface RoleView extends ILoginBaseView {

    void showRoles(List<GateKeeperResponse.Role> roleEnterNodeList);
    boolean isChecked();
    String getPhone();

}
