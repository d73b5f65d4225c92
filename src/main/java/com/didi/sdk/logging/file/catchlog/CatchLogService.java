package com.didi.sdk.logging.file.catchlog;

import android.app.Application;

import com.didichuxing.swarm.runtime.SwarmPlugin;
import com.didichuxing.swarm.service.AssetService;
import com.didichuxing.swarm.service.UserService;

import org.osgi.framework.b;

import java.io.IOException;
import java.io.InputStream;

/**
 * The plugin. CatchLogHelper uses its instance to reach the bundle context.
 */
public class CatchLogService extends SwarmPlugin {

    /**
     * The host's part, once at its start: registers the services CatchLogHelper looks up (the
     * application, its assets and the signed-in user) and makes the plugin.
     */
    public static void start(final Application application, UserService userService) {
        b.registerService(Application.class, application);
        b.registerService(AssetService.class, new AssetService() {
            @Override
            public InputStream open(String name) throws IOException {
                return application.getAssets().open(name);
            }
        });
        b.registerService(UserService.class, userService);
        new CatchLogService();
    }
}
