// Stand-in for Swarm's asset service, which the host registers: opens a named asset.
package com.didichuxing.swarm.service;

import java.io.IOException;
import java.io.InputStream;

public interface AssetService {

    InputStream open(String name) throws IOException;
}
