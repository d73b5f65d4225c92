package com.didi.unifylogin.base.net.pojo.response;

import java.util.List;

/**
 * What the server knows of a cell before sign-in: its roles, the user type, the hidden email and
 * the credential hint.
 */
public class GateKeeperResponse extends BaseResponse {
    public List<Role> roles;
    public int usertype;
    public String email;
    public String credential;

    public static class Role {
        /** The business the role belongs to. */
        public long id;
        public String name;
        /** 1 code, 2 password. */
        public int login_type;
    }
}
