/*
 * Snapshots a file or folder as a tree by recursing in the constructor, keeping each entry's name,
 * length and modification time.
 */
package com.didi.sdk.logging.file.catchlog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the log folder's listing; a folder lists what it holds.
 */
public class FileEntry {

    private final String name;
    private final long size;
    private final long modified;
    private List<FileEntry> children;

    public FileEntry(File file) {
        name = file.getName();
        size = file.length();
        modified = file.lastModified();
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or an unreadable folder, so children stays null
        // there rather than empty.
        if (files != null) {
            children = new ArrayList<>();
            for (File child : files) {
                children.add(new FileEntry(child));
            }
        }
    }
}
