// Stand-in for OneHybrid's FusionRequest: a call of a module's method by name with its arguments as a
// JSON array text.
package com.didi.onehybrid.bridge;

public class FusionRequest {
    private int type;
    private String className;
    private String methodName;
    private String params;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
