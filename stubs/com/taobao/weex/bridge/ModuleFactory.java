// Stand-in for Weex's ModuleFactory: builds a module instance (WXModuleManager.findModule falls
// back to the class registered under the module's name when none is given).
package com.taobao.weex.bridge;

import com.taobao.weex.common.WXModule;

public interface ModuleFactory {

    WXModule buildInstance() throws Exception;
}
