/*
 * Keeps a process-wide cache of voice prompt entries, each a file with a person key, a validity
 * window and a weight, and chooses which file to play. Entries come from an XML resource, from a
 * directory scan in findMissingFiles, or from addEntry, and are held in a static list and in a
 * static map keyed by person. getPlayableFile first narrows the list to the entries also found in
 * a JSON list read from the config store. It then returns the person's file if it is active now,
 * otherwise a weighted random pick among active entries. replaceBadWords is a separate
 * text-substitution helper.
 */
package com.didi.speechsynthesizer;

import android.text.TextUtils;

import com.didi.speechsynthesizer.common.utils.CollectionUtils;
import com.didi.speechsynthesizer.config.ModelFileConfig;
import com.didi.speechsynthesizer.data.model.PromptConfigItem;
import com.didi.speechsynthesizer.publicutility.SpeechLogger;
import com.didi.speechsynthesizer.tracker.EventTracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VoiceGroupCache {

    /**
     * Every added entry goes here and into entriesByPerson; the list can hold several entries for
     * one person while the map keeps only the last one.
     */
    private static final ArrayList<PromptConfigItem> entries = new ArrayList();
    private static final HashMap<String, PromptConfigItem> entriesByPerson = new HashMap();

    /**
     * Returns the shared list after parsing, or null when the resource cannot be read or parsed;
     * the stream is closed whenever it was opened.
     */
    public static ArrayList<PromptConfigItem> loadGroupsFromResource(String filename) {
        InputStream inputStream = null;
        try {
            inputStream = VoiceGroupCache.class.getResourceAsStream(filename);
            return parseGroupsXml(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static ArrayList<PromptConfigItem> parseGroupsXml(InputStream inputStream) throws Exception {
        // getElementsByTagName searches all descendants, so group elements nested at any depth are
        // read too.
        NodeList groupList = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement().getElementsByTagName("group");
        for (int i = 0; i < groupList.getLength(); i++) {
            Element groupElement = (Element) groupList.item(i);
            String person = groupElement.getAttribute("person");
            String startDateString = getChildText(groupElement, "startDate");
            String endDateString = getChildText(groupElement, "endDate");
            String filename = getChildText(groupElement, "file");
            String md5filename = getChildText(groupElement, "md5");
            // A missing or non-numeric weight makes parseInt throw and leaves the default of 1.
            int weightInt = 1;
            try {
                weightInt = Integer.parseInt(getChildText(groupElement, "weight"));
            } catch (Exception e) {
            }
            // the end date is inclusive, so the entry stays valid until the end of that day
            PromptConfigItem newUnit = new PromptConfigItem(person, parseDate(startDateString), parseDate(endDateString) + 86400000, filename, md5filename, weightInt);
            entriesByPerson.put(person, newUnit);
            entries.add(newUnit);
        }
        // Entries are appended to the static state without clearing it, so loading again adds to
        // what is already cached.
        return entries;
    }

    public static ArrayList<PromptConfigItem> parseGroupsJson(String groupJsonString) {
        try {
            JSONArray groupsObject = new JSONArray(groupJsonString);
            // Arrays of 100 or more items are rejected as a whole with null.
            if (groupsObject.length() >= 100) {
                return null;
            }
            ArrayList<PromptConfigItem> groups = new ArrayList();
            for (int i = 0; i < groupsObject.length(); i++) {
                // Every key is required: a missing or mistyped value throws JSONException, and the
                // whole parse returns null rather than a partial list.
                JSONObject singleItem = groupsObject.getJSONObject(i);
                String person = singleItem.getString("person");
                String startDate = singleItem.getString("startDate");
                String endDate = singleItem.getString("endDate");
                String file = singleItem.getString("file");
                String md5 = singleItem.getString("md5");
                String url = singleItem.getString("url");
                long fileSize = singleItem.getLong("fileSize");
                int weight = singleItem.getInt("weight");
                // the end date is inclusive, so the entry stays valid until the end of that day
                PromptConfigItem singleGroup = new PromptConfigItem(person, parseDate(startDate), parseDate(endDate) + 86400000, file, md5, weight);
                singleGroup.setFileSize(fileSize);
                singleGroup.setUrl(url);
                groups.add(singleGroup);
            }
            return groups;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getChildText(Element parent, String childName) {
        NodeList childrenNodes = parent.getElementsByTagName(childName);
        if (childrenNodes.getLength() > 0) {
            // Takes the text of the first matching descendant; when no such element exists the
            // result is null, which callers treat as a missing value.
            return childrenNodes.item(0).getFirstChild().getNodeValue();
        }
        return null;
    }

    private static long parseDate(String datestring) {
        // Empty or null input gives -1; with the one-day offset added by callers, an empty end
        // date becomes 86399999, just under one day after the epoch.
        if (TextUtils.isEmpty(datestring)) {
            return -1;
        }
        long time = -1;
        try {
            // The date is parsed as midnight in the default time zone; text that does not parse
            // also yields -1.
            time = new SimpleDateFormat("yyyy-MM-dd").parse(datestring.trim()).getTime();
            return time;
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }

    /**
     * Inclusive at both ends: with start 100 and end 200, times 100 and 200 both count.
     */
    public static boolean isInRange(long startTime, long endTime, long time) {
        return startTime <= time && time <= endTime;
    }

    /**
     * Unlike isInRange, the start is exclusive: with start 100 and end 200, time 100 is not active
     * but 200 is.
     */
    public static boolean isActiveAt(long fileStartTime, long currentTime, long fileEndTime) {
        if (fileStartTime < currentTime && currentTime <= fileEndTime) {
            return true;
        }
        return false;
    }

    /**
     * The method lock and the block lock are the same class monitor, so the refresh and the lookup
     * run as one step against other synchronized callers.
     */
    public static synchronized String getPlayableFile(String person) {
        synchronized (VoiceGroupCache.class) {
            // Refreshing on each call applies the config store's list before every choice.
            refreshSeatBeltList();
            if (TextUtils.isEmpty(person)) {
                return pickRandomFile();
            }
            // retainAll in the refresh trims only the list, so this map can still return an entry
            // that the refresh removed from the list.
            PromptConfigItem entry = entriesByPerson.get(person);
            if (entry == null) {
                return pickRandomFile();
            } else if (isActiveAt(entry.startDate, System.currentTimeMillis(), entry.endDate)) {
                return entry.file;
            } else {
                return pickRandomFile();
            }
        }
    }

    /**
     * strBadCaseList is a JSON object mapping wrong text to its replacement; JSON that fails to
     * parse, or parses to null, returns the input unchanged.
     */
    public static String replaceBadWords(String strBadCaseList, String inText) {
        Gson gson = new Gson();
        HashMap<String, String> badCaseMaps;
        try {
            badCaseMaps = gson.fromJson(strBadCaseList, HashMap.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            SpeechLogger.logE(e.getMessage());
            badCaseMaps = null;
        }
        if (badCaseMaps == null) {
            return inText;
        }
        String text = inText;
        SpeechLogger.logD("text = " + text);
        // Replacements apply in turn to the running text in HashMap order, so one replacement's
        // output can be matched by a later key; one tracking event is reported per key that
        // matched, not per occurrence.
        for (Map.Entry<String, String> item : badCaseMaps.entrySet()) {
            String badCaseWord = item.getKey();
            String rightWord = item.getValue();
            if (text.contains(badCaseWord)) {
                text = text.replace(badCaseWord, rightWord);
                SpeechLogger.logD(" replace  ---  text = " + text);
                EventTracker.report("event_tts_badcase");
            }
        }
        return text;
    }

    // weighted random pick: each active entry is added as many times as its weight
    private static String pickRandomFile() {
        int totalWeight = 0;
        ArrayList<PromptConfigItem> segments = new ArrayList();
        for (int i = 0; i < entries.size(); i++) {
            // Example: active A with weight 2 and B with weight 1 give segments A, A, B and a
            // total of 3, so nextInt(3) picks A two times in three.
            if (isInRange(entries.get(i).startDate, entries.get(i).endDate, System.currentTimeMillis())) {
                for (int j = 0; j < entries.get(i).weight; j++) {
                    segments.add(entries.get(i));
                }
                totalWeight += entries.get(i).weight;
            }
        }
        // No active entries, or weights summing to zero or less, yield an empty string.
        if (totalWeight <= 0) {
            return "";
        }
        PromptConfigItem randomSegment = segments.get(new Random().nextInt(totalWeight));
        long currentTime = System.currentTimeMillis();
        // The window is checked again with an exclusive start and a fresh time, so an entry whose
        // start equals the current time passes the first check but yields an empty string here.
        if (isActiveAt(randomSegment.startDate, currentTime, randomSegment.endDate)) {
            return randomSegment.file;
        }
        return "";
    }

    private static void refreshSeatBeltList() {
        ArrayList<PromptConfigItem> apolloSeatBeltList = fetchSeatBeltList();
        SpeechLogger.logD("  apolloSeatBeltList = " + apolloSeatBeltList);
        // A null or empty config list leaves the cached list as it is; otherwise entries not equal
        // to one in that list are removed.
        if (CollectionUtils.isNotEmpty(apolloSeatBeltList)) {
            entries.retainAll(apolloSeatBeltList);
        }
        SpeechLogger.logD(" retainAll  ---  M_SUPPORTED_MODEL_FILE_ENTITY = " + entries);
    }

    private static ArrayList<PromptConfigItem> fetchSeatBeltList() {
        return parseGroupsJson(ModelFileConfig.getInstance().getConfigStore().getString("seatBeltTimeList", ""));
    }

    public static synchronized List<PromptConfigItem> findMissingFiles(String voiceDir, List<PromptConfigItem> supportedFileConfig) {
        List<PromptConfigItem> missingFileConfig;
        synchronized (VoiceGroupCache.class) {
            missingFileConfig = new ArrayList();
            File dir = new File(voiceDir);
            // The cache is rebuilt from the directory only when voiceDir is a directory; otherwise
            // the current entries are kept.
            if (dir.isDirectory()) {
                entriesByPerson.clear();
                entries.clear();
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    // Files whose names match no supported item are deleted and matches are
                    // registered again, so after the scan the cache lists the kept files.
                    for (File wavFile : files) {
                        boolean isFileExisted = false;
                        PromptConfigItem currentConfigItem = null;
                        for (PromptConfigItem item : supportedFileConfig) {
                            // Matching is by exact file name, and the first matching item wins.
                            if (item.file.equals(wavFile.getName())) {
                                isFileExisted = true;
                                currentConfigItem = item;
                                break;
                            }
                        }
                        if (!isFileExisted) {
                            wavFile.delete();
                        } else {
                            entriesByPerson.put(currentConfigItem.person, currentConfigItem);
                            entries.add(currentConfigItem);
                        }
                    }
                }
            }
            for (int i = 0; i < supportedFileConfig.size(); i++) {
                // Existence is checked at SpeechSynthesizer.TTS_DO_MAIN_FILE followed directly by
                // the file name, not under voiceDir.
                File voiceFile = new File(SpeechSynthesizer.TTS_DO_MAIN_FILE + supportedFileConfig.get(i).file);
                if (voiceFile == null || !voiceFile.exists()) {
                    missingFileConfig.add(supportedFileConfig.get(i));
                }
            }
        }
        return missingFileConfig;
    }

    /**
     * A second entry for the same person replaces the first in the map, but both stay in the list,
     * so both can still be picked at random.
     */
    public static void addEntry(PromptConfigItem newUnit) {
        synchronized (VoiceGroupCache.class) {
            entriesByPerson.put(newUnit.person, newUnit);
            entries.add(newUnit);
        }
    }
}
