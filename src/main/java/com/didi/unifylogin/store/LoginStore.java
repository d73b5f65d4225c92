/*
 * Shared process-wide through a lazily created singleton, with every accessor synchronized on the
 * instance. init binds the store to preferences and loads the saved fields. Each setter then
 * writes the whole persisted set through save. save does nothing before init, so values set
 * earlier live only in memory. multiRole is never written or read back.
 */
package com.didi.unifylogin.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in session and what the login pages remember, kept in the app's preferences once
 * init has run (in memory before).
 */
public class LoginStore {
    private static final String PREFS = "unify_login_store";
    /**
     * Created on first request by getInstance and never replaced.
     */
    private static LoginStore instance;

    private SharedPreferences prefs;
    private String token;
    private long uid;
    private String cell;
    private String email;
    private long roleId;
    private int userType;
    private boolean multiRole;

    public static synchronized LoginStore getInstance() {
        if (instance == null) {
            instance = new LoginStore();
        }
        return instance;
    }

    /**
     * Overwrites the in-memory fields with the stored values. A token set through onLogin before
     * init is therefore replaced by whatever was saved, or by null if nothing was.
     */
    public synchronized void init(Context context) {
        // The application context is used, so the store does not keep a reference to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        uid = prefs.getLong("uid", 0);
        cell = prefs.getString("cell", null);
        email = prefs.getString("email", null);
        roleId = prefs.getLong("role", 0);
        userType = prefs.getInt("usertype", 0);
    }

    /**
     * Writes all six persisted fields each time, not just the one that changed. apply commits the
     * edit asynchronously.
     */
    private void save() {
        if (prefs != null) {
            prefs.edit().putString("token", token).putLong("uid", uid).putString("cell", cell)
                    .putString("email", email).putLong("role", roleId).putInt("usertype", userType).apply();
        }
    }

    /** Keeps a new session. */
    public synchronized void onLogin(String ticket, long uid, String cell) {
        this.token = ticket;
        this.uid = uid;
        this.cell = cell;
        save();
    }

    public synchronized boolean isLoginNow() {
        // Both a null token and an empty token count as signed out.
        return !TextUtils.isEmpty(token);
    }

    public synchronized String getToken() {
        return token;
    }

    /** The session has one credential; the ticket is the token. */
    public synchronized String getTicket() {
        return token;
    }

    public synchronized long getUid() {
        return uid;
    }

    public synchronized String getCell() {
        return cell;
    }

    public synchronized void setCell(String cell) {
        this.cell = cell;
        save();
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized void setEmail(String email) {
        this.email = email;
        save();
    }

    public synchronized long getRoleId() {
        return roleId;
    }

    public synchronized void setRoleId(long roleId) {
        this.roleId = roleId;
        save();
    }

    public synchronized int getUserType() {
        return userType;
    }

    public synchronized void setUserType(int userType) {
        this.userType = userType;
        save();
    }

    public synchronized boolean isMultiRole() {
        return multiRole;
    }

    /**
     * Held in memory only: save does not write this field, so it is false again after the process
     * restarts.
     */
    public synchronized void setMultiRole(boolean multiRole) {
        this.multiRole = multiRole;
    }

    /** Ends the session; the cell stays to prefill the next login. */
    public synchronized void clearLoginInfo() {
        // Only the token and uid are cleared. Cell, email, role and user type stay saved.
        token = null;
        uid = 0;
        save();
    }

    /** Forgets everything kept about the user. */
    public synchronized void clearLocalData() {
        token = null;
        uid = 0;
        cell = null;
        email = null;
        roleId = 0;
        userType = 0;
        multiRole = false;
        save();
    }
}
