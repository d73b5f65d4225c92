package com.didi.sdk.logging.file.catchlog;

import com.didichuxing.swarm.runtime.SwarmPlugin;

/**
 * Empty plugin class. CatchLogHelper uses its instance to reach the bundle context.
 */
public class CatchLogService extends SwarmPlugin {

}
