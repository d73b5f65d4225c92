/*
 * Sends captured log data to two fixed HTTP endpoints and reports results only through tracking
 * events, never through return values. uploadLogFile builds a multipart/form-data body with
 * MultipartBuilder, streams it in chunks, then reads a JSON reply whose "ret" field decides
 * success. uploadFileTree posts a form-encoded string carrying a FileBatch's content. Both stamp
 * the request with a millisecond timestamp and send a "token" header computed by md5 from that
 * same timestamp, and both disconnect their connection in a finally block.
 */
package com.didi.sdk.logging.file.catchlog;

import android.net.Uri;

import com.didi.sdk.logging.file.multipart.Charsets;
import com.didi.sdk.logging.file.multipart.MultipartBody;
import com.didi.sdk.logging.file.multipart.MultipartBuilder;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {

    private static final String UPLOAD_HOST = "https://logs.example/catch/log/upload";

    private static final String TREE_UPLOAD_HOST = "https://internal.example/catch/upload_tree";

    /**
     * Hashes the UTF-8 bytes of str with MD5 and renders the 16-byte digest as 32 lowercase hex
     * characters; any failure yields an empty string, which callers then send as the token
     * unchanged.
     */
    private static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] result = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte b : result) {
                // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints
                // "ff".
                int v = b & 0xFF;
                // Values below 16 get a leading "0", so 0x0A prints "0a" and every byte takes
                // exactly two characters.
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }

            return sb.toString();
        }
        catch (Throwable t) {
            return "";
        }
    }

    /**
     * Blocks until the whole file is sent and the reply is read. HTTP 200 with ret 0 records a
     * success event; HTTP 200 with another ret, or any other status, records a failure event with
     * the network name, catch type and status; exceptions inside the request record an
     * upload-failure event. Nothing is returned.
     */
    public static void uploadLogFile(String taskId, String phone, File file, String networkName, int catchType){
        HttpURLConnection connection = null;
        OmegaSDK.trackEvent("tone_p_x_catchdata_upload_sw");
        // The same timestamp feeds both the token and the "ts" form field, so the two agree for
        // one request.
        long ts = new Date().getTime();
        String token = md5("omg" + ts + "api");
        MultipartBuilder builder = new MultipartBuilder();
        builder.setCharset(Charsets.UTF_8);
        // The boundary is fixed here rather than left to build(), because the Content-Type header
        // assembled below reads it through getBoundary(); left unset, that would be null while
        // build() generated a different one, and header and body would not match.
        String boundary = MultipartBody.generateBoundary();
        builder.setBoundary(boundary);
        builder.addFormField("phone",phone);
        builder.addFormField("os", "android");
        builder.addFormField("api", "1");
        builder.addFormField("ts", String.valueOf(ts));
        builder.addFormField("appname", CatchLogHelper.getPackageName());
        // Only the file's name and MIME type are taken now; its bytes are read later when the body
        // is written, so the file must still exist then or the write fails into the exception
        // handler.
        builder.addFilePart("file", file);

        StringBuilder contentTypeBuilder = new StringBuilder();
        // With the UTF-8 charset set above this yields "multipart/form-data; boundary=<generated>;
        // charset=UTF-8".
        contentTypeBuilder.append("multipart/form-data").append("; boundary=").append(builder.getBoundary());
        if(builder.getCharset() != null){
            contentTypeBuilder.append("; charset=").append(builder.getCharset().name());
        }
        try {
            URL url = new URL(UPLOAD_HOST);
            connection = (HttpURLConnection) url.openConnection();
            // Chunked mode with 1024-byte chunks sends the body as it is written, so no total
            // length has to be known and the body is not buffered first to compute one.
            connection.setChunkedStreamingMode(1024);
            //1.设置HttpURLConnection请求方式
            connection.setRequestMethod("POST");
            //2.设置可输入可输出
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.addRequestProperty("token", token);
            connection.addRequestProperty("taskid", taskId);
            connection.addRequestProperty("Content-Type", contentTypeBuilder.toString());
            //3.获取输出管道
            OutputStream os = connection.getOutputStream();
            try {
                MultipartBody part = builder.build();
                part.writeTo(os);
                os.flush();

                // Reading the status code completes the request; a failure to connect or send
                // surfaces here or at getOutputStream as an exception caught below.
                int statusCode = connection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder response = new StringBuilder();
                    // The reply is decoded with the platform default charset, and its lines are
                    // joined without separators before JSON parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String result;
                    while ((result = reader.readLine()) != null) {
                        response.append(result);
                    }
                    reader.close();

                    String json = response.toString();
                    JSONObject obj = new JSONObject(json);
                    // getInt throws JSONException when "ret" is absent or not numeric, which lands
                    // in the JSON-parse failure branch.
                    int ret = obj.getInt("ret");
                    if (ret == 0){
                        //上传成功
                        OmegaSDK.trackEvent("tone_p_x_catchdata_upload_suc_sw");
                    }else {
                        //接口返回错误
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("networkType", networkName);
                        paramsMap.put("catchType",catchType);
                        paramsMap.put("statusCode",statusCode);
                        paramsMap.put("retCode", ret);
                        OmegaSDK.trackEvent("tone_p_x_catchdata_query_fail_sw","",paramsMap);
                    }
                }else{
                    //如果返回码错误
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("networkType", networkName);
                    paramsMap.put("catchType",catchType);
                    paramsMap.put("statusCode",statusCode);
                    // Unlike the ret-failure branch, this one also reports the file size in bytes,
                    // a file count of 1 and a success count of 0.
                    paramsMap.put("fileSize", file.length());
                    paramsMap.put("fileCount", 1);
                    paramsMap.put("successCount", 0);
                    OmegaSDK.trackEvent("tone_p_x_catchdata_query_fail_sw","",paramsMap);
                }
            } catch (JSONException e) {
                OmegaSDK.trackEvent("tone_p_x_catchdata_upload_fail_sw", "json parse exception");
            } catch (Exception e) {
                OmegaSDK.trackEvent("tone_p_x_catchdata_upload_fail_sw", "net exception");
                e.printStackTrace();
            } finally {
                // os is already non-null here; an IOException from close escapes to the outer
                // handler and is recorded as a network failure.
                if (os != null)
                    os.close();
            }
        } catch (Exception e) {
            OmegaSDK.trackEvent("tone_p_x_catchdata_upload_fail_sw", "net exception");
            e.printStackTrace();
        } finally {
            // connection is still null only if URL creation or openConnection failed.
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    /**
     * Posts the batch's content plus identifying fields as one form-encoded string, recording a
     * success event on HTTP 200 or a failure event with network name and status otherwise; a null
     * batch returns at once with no event.
     */
    public static void uploadFileTree(String taskId, String phone, String networkName, FileBatch batch){
        HttpURLConnection conn = null;
        if (batch == null){
            return;
        }
        // As in uploadLogFile, one timestamp drives both the token header and the "ts" field.
        long ts = new Date().getTime();
        String token = md5("omg" + ts + "api");
        StringBuilder nvps = new StringBuilder();
        // Every pair is prefixed with '&', so the body starts with one, e.g.
        // "&ts=...&appname=..."; networkName, phone, taskId and the content are percent-encoded by
        // Uri.encode.
        nvps.append('&').append("ts=").append(ts);
        nvps.append('&').append("appname=").append(CatchLogHelper.getPackageName());
        nvps.append('&').append("networkType=").append(Uri.encode(networkName));
        nvps.append('&').append("phone=").append(Uri.encode(phone));
        nvps.append('&').append("taskid=").append(Uri.encode(taskId));
        nvps.append('&').append("content=").append(Uri.encode(batch.getContent()));

        try {
            URL url = new URL(TREE_UPLOAD_HOST);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Connect and read each wait at most 30 seconds; a timeout throws and is recorded as a
            // network failure.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.addRequestProperty("token", token);

            conn.getOutputStream().write(nvps.toString().getBytes());
            conn.getOutputStream().flush();

            int statusCode = conn.getResponseCode();
            // Success is recorded on status 200 alone, before the reply is read.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                OmegaSDK.trackEvent("tone_p_x_upload_filetree_suc_sw");
                StringBuilder builder = new StringBuilder();

                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "utf-8"));
                String line;
                while ((line = rd.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                String rep = builder.toString();
                is.close();
                rd.close();
            }
            else {
                //如果返回码错误
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("networkType", networkName);
                paramsMap.put("statusCode",statusCode);
                OmegaSDK.trackEvent("tone_p_x_upload_filetree_fail_sw","",paramsMap);
            }


        } catch (Exception e) {
            OmegaSDK.trackEvent("tone_p_x_upload_filetree_fail_sw", "net exception");
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
