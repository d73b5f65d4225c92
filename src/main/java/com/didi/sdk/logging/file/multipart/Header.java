/*
 * Holds a part header's name and value; toString renders the line, e.g. "Content-Type:
 * text/plain".
 */
package com.didi.sdk.logging.file.multipart;

/**
 * One header line of a body part.
 */
class Header {

    private final String name;
    private final String value;

    Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
