package com.didi.sdk.logging.file.catchlog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The listing of the log folder that goes up as the file tree: its entries as a JSON array.
 */
public class FileBatch {

    private final List<FileEntry> entries = new ArrayList<>();

    public void add(FileEntry entry) {
        entries.add(entry);
    }

    public String getContent() {
        return new Gson().toJson(entries);
    }
}
