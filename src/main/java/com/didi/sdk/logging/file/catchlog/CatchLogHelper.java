/*
 * Fetches host-side values for log catching: the Application, the signed-in user's phone and a
 * toggle name read from a bundled JSON asset. Each one is looked up through the bundle held by the
 * CatchLogService singleton. Every getter swallows all exceptions and falls back to null or an
 * empty string, so callers must check the result rather than expect a throw.
 */
package com.didi.sdk.logging.file.catchlog;

import android.app.Application;

import com.didichuxing.swarm.service.AssetService;
import com.didichuxing.swarm.service.UserService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;

public class CatchLogHelper {
    public static Application getApplication() {
        Application application = null;
        try {
            // Any failure in this lookup chain, including no running plugin instance, leaves the
            // result null.
            org.osgi.framework.b context = CatchLogService.getInstance().getBundle().c();
            application = context.a(context.a(Application.class));
        } catch (Exception e) {
        }
        return application;
    }

    public static String getPackageName() {
        Application application = getApplication();
        if(application != null) {
            return application.getPackageName();
        }
        return "";
    }

    public static String getPhone() {
        String phone = "";
        try {
            org.osgi.framework.b context = CatchLogService.getInstance().getBundle().c();
            phone = ((UserService) context.a(context.a(UserService.class))).getUserInfo().getString("phone");
        } catch (Exception e) {
        }
        return phone;
    }

    public static String getCatchLogToggle() {
        String toggle = "";
        InputStream stream = null;
        try {
            org.osgi.framework.b context = CatchLogService.getInstance().getBundle().c();
            AssetService assets = context.a(context.a(AssetService.class));
            JsonParser parser = new JsonParser();
            stream = assets.open("com.didichuxing.afanty.catchlog");
            JsonObject json = parser.parse(new InputStreamReader(stream)).getAsJsonObject();
            // Reads the string at toggles.catchlog in the asset's JSON; a missing key or wrong
            // type throws inside the try and leaves toggle at "".
            toggle = json.get("toggles").getAsJsonObject().get("catchlog").getAsString();
        } catch (Exception e) {
        } finally {
            // Closed in finally so the asset stream is released whether or not parsing succeeded.
            if(stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return toggle;
    }
}
