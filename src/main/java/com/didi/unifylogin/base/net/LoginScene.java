package com.didi.unifylogin.base.net;

/**
 * The flow a request belongs to; its number goes with every request.
 */
public enum LoginScene {
    SCENE_UNDEFINED(0),
    SCENE_CODE_LOGIN(1),
    SCENE_PWD_LOGIN(2),
    SCENE_FORGETPWD(3),
    SCENE_RETRIEVE(4),
    SCENE_SET_PHONE(5),
    SCENE_CHANGE_PHONE_WITH_CODE(6),
    SCENE_RESET_EMAIL(7),
    SCENE_CANCEL(8),
    SCENE_SET_PWD(9);

    private final int sceneNum;

    LoginScene(int sceneNum) {
        this.sceneNum = sceneNum;
    }

    public int getSceneNum() {
        return sceneNum;
    }
}
