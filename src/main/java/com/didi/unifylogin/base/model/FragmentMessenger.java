/*
 * Carries one flow's inputs from page to page. Each page writes what the user typed or what the
 * server returned through the chained setters. Later pages and presenters read those values back
 * to fill the next request's param. Nothing is checked or cleared here, so a field keeps its last
 * value until it is set again. An unset String reads as null and an unset int as 0. Only the scene
 * is guarded, so that it is never null.
 */
package com.didi.unifylogin.base.model;

import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.entity.PromptPageData;
import com.didi.unifylogin.utils.LoginState;

/**
 * What one login flow has gathered so far, shared by its pages and their presenters.
 */
public class FragmentMessenger {
    /**
     * Starts at SCENE_UNDEFINED (number 0), so getSceneNum has a scene to read before any flow
     * sets one.
     */
    private LoginScene scene = LoginScene.SCENE_UNDEFINED;

    /**
     * cell and newCell are kept apart so a flow can hold both an old and a new number at once, as
     * SetCellParam sends cell and newCell together.
     */
    private String cell;
    private String newCell;
    /**
     * code pairs with codeType and newCode with newCodeType, in the same way SetCellParam pairs
     * them.
     */
    private String code;
    /**
     * Defaults to 0 when never set, which CodeParam's comment gives as SMS.
     */
    private int codeType;
    private String newCode;
    private int newCodeType;
    private String email;
    private String newEmail;
    private String hideEmail;
    private String credential;
    private String password;
    private String name;
    private String lastName;
    private String idNum;
    private PromptPageData promptPageData;
    private LoginState nextState;
    private String captchaCell;
    private String verifyCodeKey;

    public LoginScene getScene() {
        return scene;
    }

    /**
     * Null is mapped to SCENE_UNDEFINED so the scene stays non-null. For example, setScene(null)
     * followed by getSceneNum() returns 0 rather than throwing.
     */
    public FragmentMessenger setScene(LoginScene scene) {
        this.scene = scene == null ? LoginScene.SCENE_UNDEFINED : scene;
        return this;
    }

    /**
     * Reads through scene, which setScene keeps non-null. The result fits the int scene that each
     * param's constructor takes; for example, SCENE_PWD_LOGIN gives 2.
     */
    public int getSceneNum() {
        return scene.getSceneNum();
    }

    /** No voice code is offered. */
    public boolean isVoiceSupport() {
        return false;
    }

    public String getCell() {
        return cell;
    }

    /**
     * Each setter returns this, so a page can chain several, as in
     * setCell(c).setCode(x).setCodeType(0). No setter checks its input, so passing null simply
     * clears the field.
     */
    public FragmentMessenger setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public String getNewCell() {
        return newCell;
    }

    public FragmentMessenger setNewCell(String newCell) {
        this.newCell = newCell;
        return this;
    }

    public String getCode() {
        return code;
    }

    public FragmentMessenger setCode(String code) {
        this.code = code;
        return this;
    }

    public int getCodeType() {
        return codeType;
    }

    public FragmentMessenger setCodeType(int codeType) {
        this.codeType = codeType;
        return this;
    }

    public String getNewCode() {
        return newCode;
    }

    public FragmentMessenger setNewCode(String newCode) {
        this.newCode = newCode;
        return this;
    }

    public int getNewCodeType() {
        return newCodeType;
    }

    public FragmentMessenger setNewCodeType(int newCodeType) {
        this.newCodeType = newCodeType;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public FragmentMessenger setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getNewEmail() {
        return newEmail;
    }

    public FragmentMessenger setNewEmail(String newEmail) {
        this.newEmail = newEmail;
        return this;
    }

    public String getHideEmail() {
        return hideEmail;
    }

    public FragmentMessenger setHideEmail(String hideEmail) {
        this.hideEmail = hideEmail;
        return this;
    }

    public String getCredential() {
        return credential;
    }

    public FragmentMessenger setCredential(String credential) {
        this.credential = credential;
        return this;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Held as typed until replaced; the same field feeds both password sign-in and password
     * setting, so a later page may overwrite what an earlier one stored.
     */
    public FragmentMessenger setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getName() {
        return name;
    }

    public FragmentMessenger setName(String name) {
        this.name = name;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public FragmentMessenger setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getIdNum() {
        return idNum;
    }

    public FragmentMessenger setIdNum(String idNum) {
        this.idNum = idNum;
        return this;
    }

    public PromptPageData getPromptPageData() {
        return promptPageData;
    }

    public FragmentMessenger setPromptPageData(PromptPageData promptPageData) {
        this.promptPageData = promptPageData;
        return this;
    }

    public LoginState getNextState() {
        return nextState;
    }

    /**
     * Only stores the state the flow should move to next; nothing in this class acts on it.
     */
    public FragmentMessenger setNextState(LoginState nextState) {
        this.nextState = nextState;
        return this;
    }

    public String getCaptchaCell() {
        return captchaCell;
    }

    public FragmentMessenger setCaptchaCell(String captchaCell) {
        this.captchaCell = captchaCell;
        return this;
    }

    public String getVerifyCodeKey() {
        return verifyCodeKey;
    }

    public FragmentMessenger setVerifyCodeKey(String verifyCodeKey) {
        this.verifyCodeKey = verifyCodeKey;
        return this;
    }
}
