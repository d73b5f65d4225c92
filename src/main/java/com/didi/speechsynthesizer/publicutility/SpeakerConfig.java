/*
 * Loads a JSON array from an app asset and checks that it parses and that every element is an
 * object. Nothing is stored or returned, and every failure is only printed.
 */
package com.didi.speechsynthesizer.publicutility;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class SpeakerConfig {

    /**
     * 读取assets中的配置文件并解析为JSON数组
     */
    public static void staticInit(Context context, String filePath) {

        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(context.getAssets().open(filePath), "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without separators, which is harmless for JSON because line breaks
            // between tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            JSONArray array = new JSONArray(builder.toString());

            for (int i = 0; i < array.length(); ++i) {
                // getJSONObject throws JSONException for an element that is not an object, and the
                // catch below prints it; the returned object is not used.
                array.getJSONObject(i);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped InputStreamReader, and closing
            // that again has no effect, so the second block only matters when reader is null.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
