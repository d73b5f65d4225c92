/*
 * Account deletion screen contract: shows DeleteAccountResponse items, toast and error messages,
 * and a confirmation dialog.
 */
package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.net.pojo.response.DeleteAccountResponse;
import com.didi.unifylogin.base.view.ability.ILoginBaseView;

import java.util.List;

public interface DeleteAccountView extends ILoginBaseView {

    void showDeleteContents(List<DeleteAccountResponse.DeleteContent> contents);

    void showToast(String msg);

    void showError(String errorMsg);

    void showConfirmDialog();

}
