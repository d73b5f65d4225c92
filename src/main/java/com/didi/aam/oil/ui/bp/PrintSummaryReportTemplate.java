/*
 * Turns a summary report into printer commands. create only stores the parts, and build writes
 * them into a fresh PrintDatas in order. It reuses PrintTextTemplate's centred-line, rule and
 * entry helpers, so both tickets share the same rule text, entry format and tear-off rows. Each
 * content element gets a rule above it, and one more rule closes the list before the footer.
 */
package com.didi.aam.oil.ui.bp;

import android.text.TextUtils;

import com.didi.aam.oil.service.bp.PrintDatas;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A summary report: title and station name centred, the header entries, then one block per
 * content record between rules, and the footer entries.
 */
public class PrintSummaryReportTemplate {

    private final String title;
    private final String oilStationName;
    private final JSONObject header;
    private final JSONArray content;
    private final JSONObject footer;

    private PrintSummaryReportTemplate(String title, String oilStationName, JSONObject header,
                                       JSONArray content, JSONObject footer) {
        this.title = title;
        this.oilStationName = oilStationName;
        this.header = header;
        this.content = content;
        this.footer = footer;
    }

    public static PrintSummaryReportTemplate create(String title, String oilStationName, JSONObject header,
                                                    JSONArray content, JSONObject footer) {
        return new PrintSummaryReportTemplate(title, oilStationName, header, content, footer);
    }

    public PrintDatas build() {
        PrintDatas datas = new PrintDatas().addReset();
        PrintTextTemplate.addCentered(datas, title);
        PrintTextTemplate.addCentered(datas, oilStationName);
        datas.addAlignLeft();
        PrintTextTemplate.addEntries(datas, header);
        if (content != null) {
            for (int i = 0; i < content.length(); i++) {
                // The rule comes before every element, even one that prints nothing, so an array
                // of two objects gives rule, entries, rule, entries, then the closing rule.
                PrintTextTemplate.addRule(datas);
                JSONObject record = content.optJSONObject(i);
                if (record != null) {
                    PrintTextTemplate.addEntries(datas, record);
                } else if (!TextUtils.isEmpty(content.optString(i))) {
                    PrintTextTemplate.addLine(datas, content.optString(i));
                }
            }
        }
        PrintTextTemplate.addRule(datas);
        PrintTextTemplate.addEntries(datas, footer);
        return datas.addNewRows(PrintTextTemplate.TEAR_OFF_ROWS);
    }
}
