// Stand-in for Swarm's user service, which the host registers: the signed-in user's details
// (e.g. "phone").
package com.didichuxing.swarm.service;

import android.os.Bundle;

public interface UserService {

    Bundle getUserInfo();
}
