/*
 * Ordered collection of part headers: headerList keeps insertion order for iteration and toString,
 * while headerIndex groups the same Header objects under their lower-cased name. Duplicate names
 * are kept, not replaced, in both structures.
 */
package com.didi.sdk.logging.file.multipart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HeaderGroup  implements Iterable<Header>{

    /**
     * Map from lower case name to list of Header's
     */
    private final Map<String, List<Header>> headerIndex;

    /**
     *  List of Header's
     */
    private final List<Header> headerList;

    /**
     * Constructor for HeaderGroup.
     */
    public HeaderGroup() {
        super();
        this.headerList = new ArrayList<>();
        this.headerIndex = new HashMap<>();
    }

    public void addHeader(String name, String value) {
        appendHeader(new Header(name,value));
    }

    /**
     * 修改，append header
     */
    private void appendHeader(final Header header){
        if(header == null){
            return;
        }
        // Locale.US keeps lower-casing independent of the device locale, so "Content-Type" and
        // "CONTENT-TYPE" share the key "content-type".
        String key = header.getName().toLowerCase(Locale.US);
        List<Header> cursor = headerIndex.get(key);
        if(cursor == null){
            cursor = new ArrayList<Header>();
            headerIndex.put(key, cursor);
        }
        cursor.add(header);
        headerList.add(header);
    }

    /*
     * @see java.lang.Iterable#iterator()
     */
    public Iterator<Header> iterator() {
        // The read-only view makes the iterator's remove throw UnsupportedOperationException, so
        // callers cannot drop headers while iterating.
        return Collections.unmodifiableList(this.headerList).iterator();
    }

    /**
     * 覆写toString方法
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return this.headerList.toString();
    }

}
