/*
 * Builds an order ticket as printer commands and supplies the static line helpers that
 * PrintSummaryReportTemplate also calls. build resets the printer, centres the title and subtitle,
 * and switches to left alignment for the entries. It returns the filled PrintDatas to the caller.
 * Each helper appends one item followed by one new row.
 */
package com.didi.aam.oil.ui.bp;

import android.text.TextUtils;

import com.didi.aam.oil.service.bp.PrintDatas;
import com.didi.aam.oil.service.bp.PrintTextData;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * An order ticket: title and subtitle centred, then the header, content and footer entries as
 * "name：value" lines between rules, the welcome line centred, and blank rows to tear off.
 */
public class PrintTextTemplate {

    /**
     * The separator printed between sections; both templates use this same text.
     */
    static final String RULE = "--------------------------------";
    /**
     * Blank rows appended at the end of both kinds of ticket.
     */
    static final int TEAR_OFF_ROWS = 3;

    private final String title;
    private final JSONObject content;
    private final JSONObject header;
    private final JSONObject footer;
    private final String welcome;
    private final String subTitle;

    private PrintTextTemplate(String title, JSONObject content, JSONObject header, JSONObject footer,
                              String welcome, String subTitle) {
        this.title = title;
        this.content = content;
        this.header = header;
        this.footer = footer;
        this.welcome = welcome;
        this.subTitle = subTitle;
    }

    public static PrintTextTemplate create(String title, JSONObject content, JSONObject header,
                                           JSONObject footer, String welcome, String subTitle) {
        return new PrintTextTemplate(title, content, header, footer, welcome, subTitle);
    }

    public PrintDatas build() {
        PrintDatas datas = new PrintDatas().addReset();
        addCentered(datas, title);
        addCentered(datas, subTitle);
        datas.addAlignLeft();
        addEntries(datas, header);
        addRule(datas);
        addEntries(datas, content);
        addRule(datas);
        addEntries(datas, footer);
        addCentered(datas, welcome);
        // Alignment goes back to left after the centred welcome, before the trailing blank rows.
        return datas.addAlignLeft().addNewRows(TEAR_OFF_ROWS);
    }

    static void addCentered(PrintDatas datas, String text) {
        // Null or empty text adds nothing, not even a blank row, so a missing subtitle or welcome
        // leaves no gap on the paper.
        if (!TextUtils.isEmpty(text)) {
            datas.addCenteredItem(new PrintTextData(text)).addNewRows(1);
        }
    }

    static void addLine(PrintDatas datas, String text) {
        datas.addItem(new PrintTextData(text)).addNewRows(1);
    }

    static void addRule(PrintDatas datas) {
        addLine(datas, RULE);
    }

    /**
     * One "name：value" line per entry, in the order the JSON gives them.
     */
    static void addEntries(PrintDatas datas, JSONObject entries) {
        if (entries == null) {
            return;
        }
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Joins with a full-width colon, and optString turns any value into text, so
            // {"Amount":12} prints as Amount：12.
            addLine(datas, key + "：" + entries.optString(key));
        }
    }
}
