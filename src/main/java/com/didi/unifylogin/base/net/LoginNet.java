/*
 * Maps each sign-in action to one POST path. Each method takes a param built on BaseParam and a
 * callback typed by the response it expects. Param and response types are shared across several
 * endpoints, so editing one of them changes every call that uses it. The methods return nothing,
 * so results arrive only through the callback.
 */
package com.didi.unifylogin.base.net;

import com.didi.unifylogin.base.net.pojo.request.AuthParam;
import com.didi.unifylogin.base.net.pojo.request.CaptchaParam;
import com.didi.unifylogin.base.net.pojo.request.CodeParam;
import com.didi.unifylogin.base.net.pojo.request.DeleteAccountParam;
import com.didi.unifylogin.base.net.pojo.request.ForgetPasswordParam;
import com.didi.unifylogin.base.net.pojo.request.GateKeeperParam;
import com.didi.unifylogin.base.net.pojo.request.GetIdentityParam;
import com.didi.unifylogin.base.net.pojo.request.ResetEmailParam;
import com.didi.unifylogin.base.net.pojo.request.ResetPasswordParam;
import com.didi.unifylogin.base.net.pojo.request.SetCellParam;
import com.didi.unifylogin.base.net.pojo.request.SetEmailParam;
import com.didi.unifylogin.base.net.pojo.request.SetPasswordParam;
import com.didi.unifylogin.base.net.pojo.request.SignInByCodeParam;
import com.didi.unifylogin.base.net.pojo.request.SignInByPasswordParam;
import com.didi.unifylogin.base.net.pojo.request.SimpleParam;
import com.didi.unifylogin.base.net.pojo.request.VerifyCodeParam;
import com.didi.unifylogin.base.net.pojo.response.AuthListResponse;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.net.pojo.response.CaptchaResponse;
import com.didi.unifylogin.base.net.pojo.response.DeleteAccountResponse;
import com.didi.unifylogin.base.net.pojo.response.GateKeeperResponse;
import com.didi.unifylogin.base.net.pojo.response.GetEmailInfoResponse;
import com.didi.unifylogin.base.net.pojo.response.IdentityStatusResponse;
import com.didi.unifylogin.base.net.pojo.response.SetCellResponse;
import com.didi.unifylogin.base.net.pojo.response.SetEmailResponse;
import com.didi.unifylogin.base.net.pojo.response.VerifyCodeResponse;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;

/**
 * The sign-in server's API: each call posts its param's fields as a form to the environment's
 * host and answers the callback on the main thread (LoginModel.getNet makes it).
 */
public interface LoginNet extends RpcService {

    /**
     * Takes only the cell beyond BaseParam's fields, so it can be called before any code or
     * password has been entered.
     */
    @Post("/login/gatekeeper")
    void gateKeeper(@BodyParameter("") GateKeeperParam param, RpcClient.Callback<GateKeeperResponse> callback);

    /**
     * Answers with a plain BaseResponse. The code itself goes to the cell, so a later call such as
     * signInByCode or verifyCode must carry it back.
     */
    @Post("/login/sendCode")
    void sendCode(@BodyParameter("") CodeParam param, RpcClient.Callback<BaseResponse> callback);

    /**
     * signInByCode, signInByPassword and forgetPassword all answer with BaseLoginSuccessResponse,
     * so each success yields the same ticket, uid and cell fields.
     */
    @Post("/login/signInByCode")
    void signInByCode(@BodyParameter("") SignInByCodeParam param, RpcClient.Callback<BaseLoginSuccessResponse> callback);

    @Post("/login/signInByPassword")
    void signInByPassword(@BodyParameter("") SignInByPasswordParam param, RpcClient.Callback<BaseLoginSuccessResponse> callback);

    /**
     * getCaptcha and verifyCaptcha share CaptchaParam and differ only in whether its captcha field
     * is set.
     */
    @Post("/login/captcha")
    void getCaptcha(@BodyParameter("") CaptchaParam param, RpcClient.Callback<CaptchaResponse> callback);

    @Post("/login/verifyCaptcha")
    void verifyCaptcha(@BodyParameter("") CaptchaParam param, RpcClient.Callback<BaseResponse> callback);

    @Post("/login/forgetPassword")
    void forgetPassword(@BodyParameter("") ForgetPasswordParam param, RpcClient.Callback<BaseLoginSuccessResponse> callback);

    /**
     * setPassword sends a token and no old password, while resetPassword also sends oldPassword.
     */
    @Post("/login/setPassword")
    void setPassword(@BodyParameter("") SetPasswordParam param, RpcClient.Callback<BaseResponse> callback);

    @Post("/login/resetPassword")
    void resetPassword(@BodyParameter("") ResetPasswordParam param, RpcClient.Callback<BaseResponse> callback);

    /**
     * setEmail and resetEmail answer with the same SetEmailResponse, though their params differ.
     */
    @Post("/login/setEmail")
    void setEmail(@BodyParameter("") SetEmailParam param, RpcClient.Callback<SetEmailResponse> callback);

    @Post("/login/resetEmail")
    void resetEmail(@BodyParameter("") ResetEmailParam param, RpcClient.Callback<SetEmailResponse> callback);

    /**
     * getEmailInfo, sendActivateEmail and getIdentityStatus take SimpleParam, so the ticket is
     * their only field beyond BaseParam's.
     */
    @Post("/login/getEmailInfo")
    void getEmailInfo(@BodyParameter("") SimpleParam param, RpcClient.Callback<GetEmailInfoResponse> callback);

    @Post("/login/sendActivateEmail")
    void sendActivateEmail(@BodyParameter("") SimpleParam param, RpcClient.Callback<BaseResponse> callback);

    @Post("/login/getIdentityStatus")
    void getIdentityStatus(@BodyParameter("") SimpleParam param, RpcClient.Callback<IdentityStatusResponse> callback);

    /**
     * Sends only the cell and reads back a plain BaseResponse, whereas getIdentityStatus sends a
     * ticket instead.
     */
    @Post("/login/getIdentity")
    void getIdentity(@BodyParameter("") GetIdentityParam param, RpcClient.Callback<BaseResponse> callback);

    /**
     * One call covers both numbers, since SetCellParam carries the old cell and the new one, each
     * with its own code and code type.
     */
    @Post("/login/setCell")
    void setCell(@BodyParameter("") SetCellParam param, RpcClient.Callback<SetCellResponse> callback);

    /**
     * VerifyCodeParam carries the cell and code but no code type.
     */
    @Post("/login/verifyCode")
    void verifyCode(@BodyParameter("") VerifyCodeParam param, RpcClient.Callback<VerifyCodeResponse> callback);

    @Post("/login/deleteAccount")
    void deleteAccount(@BodyParameter("") DeleteAccountParam param, RpcClient.Callback<DeleteAccountResponse> callback);

    /**
     * getAuthList and updateAuth share AuthParam; the channel ids listed in AuthListResponse.Auth
     * are the same kind of value that AuthParam's channel field takes.
     */
    @Post("/login/getAuthList")
    void getAuthList(@BodyParameter("") AuthParam param, RpcClient.Callback<AuthListResponse> callback);

    @Post("/login/updateAuth")
    void updateAuth(@BodyParameter("") AuthParam param, RpcClient.Callback<BaseResponse> callback);
}
