package com.didi.speechsynthesizer.data.model;

/**
 * One voice clip of the catalogue (a seat-belt reminder or a prompt tone): whose voice, the days it
 * may play (start and end in ms), its file under the clip folder, the file's MD5, its weight in the
 * random pick, and where it downloads from.
 */
public class PromptConfigItem {

    public final String person;
    public final long startDate;
    public final long endDate;
    public final String file;
    public final String md5;
    public final int weight;
    public String url;
    public long fileSize;

    public PromptConfigItem(String person, long startDate, long endDate, String file, String md5, int weight) {
        this.person = person;
        this.startDate = startDate;
        this.endDate = endDate;
        this.file = file;
        this.md5 = md5;
        this.weight = weight;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** The same clip whether it came from the bundled list or the remote one (url and size aside). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PromptConfigItem)) {
            return false;
        }
        PromptConfigItem other = (PromptConfigItem) o;
        return startDate == other.startDate && endDate == other.endDate && weight == other.weight
                && same(person, other.person) && same(file, other.file) && same(md5, other.md5);
    }

    @Override
    public int hashCode() {
        return (file == null ? 0 : file.hashCode()) * 31 + (int) (startDate ^ endDate);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return person + ":" + file;
    }
}
