// Stand-in for Apollo's error record: what failed and why.
package com.didichuxing.apollo.sdk.log;

public class ErrorRecord {

    private final String name;
    private final String message;

    public ErrorRecord(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
