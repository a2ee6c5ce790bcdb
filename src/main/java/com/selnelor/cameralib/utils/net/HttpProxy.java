/*
 * Sends the library's HTTP requests to the camera. Every target URL is first passed through
 * GlobalData.toCamera. HttpURLConnection handles plain GETs and JSON or raw-byte POSTs, and OkHttp
 * handles multipart uploads, form posts and one simple GET. Most query helpers go through
 * doHttpGetForContent, which wraps each GET with HttpManager's filter and requesting flag and with
 * HeartbeatManager's request status, and returns an HttpResult. The doFor helpers read that
 * result: doForStringByKey parses the body into a key/value map with StringParser, and the typed
 * variants convert one value, turning failures into -1, false or null.
 */
package com.selnelor.cameralib.utils.net;

import android.text.TextUtils;
import android.util.Log;

import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.manager.HttpManager;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.StringParser;
import com.selnelor.cameralib.utils.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpProxy {

    private static String TAG = "HttpURLConnection";

    /**
     * Posts data as a UTF-8 JSON body with 30-second connect and read timeouts and returns the
     * response text. Any failure, including a non-2xx status that makes getInputStream throw, is
     * only printed, and the method returns whatever was read before it.
     */
    public static String doPost(String urlString, String data) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        PrintWriter printWriter = null;
        StringBuffer buffer = new StringBuffer();
        try {
            URL url = new URL(GlobalData.toCamera(urlString));
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);

            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("content-Type", "application/json");

            printWriter = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            printWriter.print(data);//post的关键所在，使用PrintWriter发送文本
            printWriter.flush();

            // Response lines are joined with no line breaks, so a multi-line body comes back as a
            // single string.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            LogHelper.d(TAG, buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return buffer.toString();
    }

    /**
     * Uses a 10-second connect and read timeout.
     */
    public static HttpResult doHttpGetForContent(String url) {
        return doHttpGetForContent(url, 10000);
    }

    public static HttpResult doHttpGetForContent(String url, int timeout) {
        HttpResult result = new HttpResult();

        // When HttpManager's isFilter check rejects the URL, the method returns
        // HTTP_EXCEPTION_BUSY at once. No connection is made and none of the request flags below
        // are touched.
        if (HttpManager.getInstance().isFilter(url)) {
            //请求太频繁导致过滤
            result.statusCode = HttpResult.HTTP_EXCEPTION_BUSY;
            result.content = "1234143 请求 url 太频繁 过滤 " + url;
            LogHelper.d(TAG, result.content);
            LogWriteFile.w(TAG, result.content);
            return result;
        }
        // The requesting flag set here and the heartbeat status set below are both cleared in the
        // finally block, so every path after this point resets them.
        HttpManager.getInstance().setUrl(url);

        HttpManager.getInstance().setRequesting(true);

        if (!TextUtils.isEmpty(url)) {
            LogWriteFile.w(TAG, "url123 " + url);
        }

        //忽略一些路过的请求
        if (!url.contains("Heart")
                && !url.contains("cmd=501")
                && !url.contains("action=copy")) {

            // Marks a request in progress for HeartbeatManager unless the URL contains "Heart",
            // "cmd=501" or "action=copy". The finally block still clears the flag for those URLs
            // as well.
            HeartbeatManager.getInstance().setHttpRequeststatus(true);//请求任务进行中
        }

        if (url.contains("checkupgradepktinfo")) {
            LogHelper.d("12233", "校验url " + url);
        }
        StringBuilder sb = new StringBuilder();
        HttpURLConnection conn = null;

        long timeStart = System.currentTimeMillis();
        try {
            final URL mURL = new URL(GlobalData.toCamera(url));
            conn = (HttpURLConnection) mURL.openConnection();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);

            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Language", "zh-Hans-CN;q=1, es-CN;q=0.9, vi-CN;q=0.8, zh-Hant-CN;q=0.7, en-CN;q=0.6");
            // This header names gzip and deflate explicitly, so the body is decoded below
            // according to the response's Content-Encoding.
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setRequestProperty("Connection", "keep-alive");

            // getResponseCode sends the request. A connect or read timeout throws here and ends as
            // HTTP_EXCEPTION, so the 408 branch runs only when the server actually answers 408.
            result.statusCode = conn.getResponseCode();
            if (result.statusCode == HttpResult.HTTP_OK) {
                InputStream in = conn.getInputStream();
                String encoding = conn.getContentEncoding();
                // Wraps the stream in a decompressor that matches the encoding. Any other or
                // absent encoding is read as-is.
                if ("gzip".equalsIgnoreCase(encoding)) {
                    in = new GZIPInputStream(in);
                } else if ("deflate".equalsIgnoreCase(encoding)) {
                    in = new InflaterInputStream(in);
                }
                BufferedReader mBufferedReader = new BufferedReader(
                        new InputStreamReader(in, "utf-8"));

                String inputLine;
                while ((inputLine = mBufferedReader.readLine()) != null) {
                    sb.append(inputLine);
                }
                result.content = sb.toString();
            } else if (result.statusCode == HttpResult.HTTP_TIMEOUT) {
                // 超时时补足剩余的等待时间
                long timeCost = System.currentTimeMillis() - timeStart;
                // Pads the call out to the full timeout. For example, with timeout 10000 and a 408
                // after 2500 ms, it sleeps 7500 ms. content stays null unless the copy case below
                // applies.
                if (timeCost < timeout) {
                    Thread.sleep(timeout - timeCost);
                }

                // A 408 on a copy action is rewritten as a 200 with a fixed text, so callers that
                // check for HTTP_OK treat it as success.
                if (url.contains("action=copy")) {

                    result.content = "SD card normal";
                    result.statusCode = HttpResult.HTTP_OK;
                }
            } else {
                // content holds the status as text, for example "404" or "500".
                result.content = "" + result.statusCode;
                LogWriteFile.w(TAG, "请求失败 result.statusCode " + result.statusCode);
                LogHelper.d(TAG, "url456 请求失败 result.statusCode " + result.statusCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, timeouts included, gives statusCode -1 and the exception's text as
            // content.
            result.statusCode = HttpResult.HTTP_EXCEPTION;
            result.content = e.toString();
            LogHelper.e(TAG, url + " Exception " + e.toString());
            LogWriteFile.w(TAG, url + " Exception " + e.toString());
        } finally {
            LogWriteFile.w(TAG, "返回数据 url123 " + result.content + " result.statusCode " + result.statusCode);
            LogHelper.d(TAG, "url456 返回数据 " + result.content + " result.statusCode " + result.statusCode);
            if (url.contains("checkupgradepktinfo")) {
                LogHelper.d("12233", "url 返回:" + result.content + " result.statusCode " + result.statusCode);
            }
            HeartbeatManager.getInstance().setHttpRequeststatus(false);
            HttpManager.getInstance().setRequesting(false);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Uses OkHttp with a new client per call. The HTTP status is not checked: any response whose
     * body is read is reported as HTTP_OK.
     */
    public static HttpResult requestGet(String url) {
        HttpResult result = new HttpResult();

        String responseBody = null;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(GlobalData.toCamera(url)).build();

        try (Response response = okHttpClient.newCall(request).execute()) {
            responseBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            result.content = e.toString();
        }

        // responseBody stays null only when execute or reading the body threw IOException. That
        // case gives -4 and keeps the exception text in content.
        if (responseBody != null) {
            result.content = responseBody;
            result.statusCode = HttpResult.HTTP_OK;
        } else {
            result.statusCode = -4;
        }
        return result;
    }

    /**
     * Returns 0 when the body contains "Success". This check comes first, so a body that also
     * holds "SvrFuncResult" still gives 0. Returns -1 on a non-200 result or an unrecognised body.
     */
    public static int doForSuccess(String url) {
        LogHelper.d(TAG, "doForSuccess " + url);
        int value = -1;

        HttpResult result = doHttpGetForContent(url);

        if (result.statusCode == HttpResult.HTTP_OK && result.content != null) {
            if (result.content.contains("Success")) {
                value = 0;
            } else if (result.content.contains("SvrFuncResult")) {
                // Reads the five characters at indexes 15 through 19 as the error code. For
                // example, if those characters are "12345", the method returns 12345. A
                // non-numeric slice leaves the value at -1.
                final String errorCodeString = result.content.substring(15, 20);
                try {
                    value = Integer.parseInt(errorCodeString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        LogHelper.d(TAG, "doForSuccess value" + value);

        return value;
    }

    /**
     * Only "ON" or "1" give true. "OFF", "0", any other value, a missing key and a failed request
     * all give false, so the result is never null.
     */
    public static Boolean doForBoolean(String url) {
        String strValue = doForStringByKey(url, "value");

        if (strValue == null) {
            return false;
        }

        switch (strValue) {
            case "OFF":
            case "0":
                return false;
            case "ON":
            case "1":
                return true;
        }
        return false;
    }

    /**
     * Only "0", "1" and "2" are recognised. Any other value, such as "3" or "10", returns -1, as
     * do a failed request and a missing key.
     */
    public static int doForInt(String url) {
        int value = -1;

        String strValue = doForStringByKey(url, "value");
        if (strValue == null) {
            return -1;
        }

        switch (strValue) {
            case "0":
                value = 0;
                break;
            case "1":
                value = 1;
                break;
            case "2":
                value = 2;
                break;
        }

        return value;
    }

    /**
     * Fills the caller's map from the body and returns 0 when StringParser reports at least one
     * parsed pair. Otherwise it returns -1.
     */
    public static int doForMap(String url, Map<String, String> map) {
        int value = -1;

        HttpResult httpResult = doHttpGetForContent(url);

        if (httpResult.statusCode != HttpResult.HTTP_OK) {
            LogHelper.e( TAG, "格式化 SD卡超时 httpResult.statusCode " + httpResult.statusCode + "　httpResult　" + httpResult.content);
            // An SD format request that fails with "timeout" in its content counts as success.
            // content is always set on non-200 results except 408, where it stays null unless the
            // URL is a copy action; a null there is skipped.
            if (httpResult.content != null && httpResult.content.contains("timeout") && url.contains("sdcommand.cgi?&-format")) {
                return 0;
            }
            return value;
        }

        // A body that parses to no pairs counts as failure even though the request returned 200.
        if (StringParser.getKeyValueMap(httpResult.content, map) <= 0) {
            LogHelper.e( TAG, "count <= 0");
            return value;
        }
        return 0;
    }

    /**
     * Returns the key's value as a non-negative int. For example, "42" gives 42, while "-5",
     * "abc", a missing key or a failed request all give -1.
     */
    public static int doForIntByKey(String url, String key) {
        String strValue = doForStringByKey(url,key);

        if (strValue == null) {
            return -1;
        }

        int value = -1;
        try {
            value = Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }

        if (value < 0) {
            return -1;
        }

        return value;
    }

    public static int doForIntBySysDormantKey(String url, String key) {
        String strValue = doForStringByKey(url,key);
        if(strValue != null){
            // 去掉末尾的三个字符单位
            if(!strValue.equals("OFF")) {
                // Drops the last three characters before parsing, so "10min" gives 10. "OFF" maps
                // to 0, and a negative or non-numeric result gives -1.
                strValue = strValue.substring(0, strValue.length() - 3);
            } else {
                strValue = "0";
            }
        }
        LogHelper.d(TAG, "strValue = " + strValue);
        if (strValue == null) {
            return -1;
        }

        int value;
        try {
            value = Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }

        if (value < 0) {
            return -1;
        }

        return value;
    }

    /**
     * "5" gives true and "0" gives false. A failed request or a missing key gives null, which
     * gives false.
     */
    public static Boolean doForBooleanPlay(String url) {
        String strValue = doForStringByKey(url, "camchnl");
        if (strValue == null) {
            return false;
        }

        switch (strValue) {
            case "5":
                return true;
            case "0":
                return false;
        }
        // Any other value, such as "1", also gives false.
        return false;
    }

    /**
     * Returns the raw "serialNumber" value, or null on a failed request or a missing key.
     */
    public static String doForSpeechPlay(String url) {
        String strValue = doForStringByKey(url, "serialNumber");
        return strValue;
    }

    /**
     * Shared lookup behind the typed helpers. It runs one GET and returns the value for key, or
     * null.
     */
    public static String doForStringByKey(String url, String key) {
        LogHelper.d(TAG,"url " + url + " key " + key);

        if (key.contains("camnum")) {
            LogHelper.d(TAG,"获取摄像头数量 url " + url + " key " + key);
        }

        HttpResult result = doHttpGetForContent(url);
        String strValue = null;

        // Any non-200 result returns null, including the busy-filter result and a 408 that is not
        // a copy action.
        if (result.statusCode != HttpResult.HTTP_OK) {
            return strValue;
        }

        Map<String, String> map = new TreeMap<>();

        // The pair count is ignored here. A body without the key simply yields null from map.get.
        StringParser.getKeyValueMap(result.content, map);

        LogHelper.d( "设置选项格式 " + map.get(key));
        return map.get(key);
    }



    /**
     * Uploads the file as multipart form data in a part named "file". A non-2xx status throws
     * IOException. A missing body returns the four-letter string "null" rather than a null
     * reference.
     */
    public static String upload(String url, File videoFile) throws IOException {
        OkHttpClient client = new OkHttpClient();

        // 构建文件请求体
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file",
                        videoFile.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), videoFile))
                .build();

        // 构建 POST 请求
        Request request = new Request.Builder()
                .url(GlobalData.toCamera(url))
                .post(multipartBody)
                .build();

        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            LogHelper.d("DevOtaHttp", "post 请求成功");
        } else {
            LogHelper.d("DevOtaHttp", "post 请求失败");
            throw new IOException("Unexpected code " + response);
        }
        return response.body() != null ? response.body().string() : "null";
    }

    /**
     * 文件上传
     */
    public static String sendPostByUpload(String urlString, File videoFile) throws IOException {

        // 读取文件内容
        FileInputStream fis;
        // A missing file escapes as an unchecked RuntimeException. Failures after this point are
        // only logged, and the method returns "".
        try {
            fis = new FileInputStream(videoFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }

        String result = "";
        try {
            URL url = new URL(GlobalData.toCamera(urlString));
            URLConnection conn = url.openConnection();// 此处的urlConnection对象实际上是根据URL的请求协议(此处是http)生成的URLConnection类的子类HttpURLConnection

            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "PostmanRuntime17.29.0");
                conn.setRequestProperty("Content-Type", "application/octet-stream");

            // Enabling output makes HttpURLConnection send the request as POST. The body is the
            // file's raw bytes, not a multipart form.
            conn.setDoOutput(true);// 使用 URL 连接进行输出
            conn.setDoInput(true);// 使用 URL 连接进行输入

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // The whole file is buffered in memory before anything is written, so memory use grows
            // with file size.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fis.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }

            byte[] fileBytes = baos.toByteArray();
            // Logs the entire file as hex, and this log line is as large as the file.
            LogHelper.d("DevOtaHttp", "二进制文件  " + Utility.bytesToHexString(fileBytes));
            out.write(fileBytes);
            out.flush();
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            result = sb.toString();

        } catch (Exception e) {
            // Reaching here leaves result as "", which is also what an empty response body gives.
            LogHelper.d("DevOtaHttp", "异常  " + e.getMessage());
            e.printStackTrace();
        }
        LogHelper.d("DevOtaHttp", "return result ");

        return result;
    }

    /**
     * 平台文件上传
     */
    public static String doPostOkhttp(String urlString, File videoFile) throws IOException {
        // Sends the file as a multipart "file" part with octet-stream type. Connect and write
        // timeouts are 90 seconds, and the read timeout keeps OkHttp's default. Progress is logged
        // to logDevUpgrade.txt.
        LogWriteFile.write( TAG, "post 请求 url " + urlString + " file " + videoFile.getAbsolutePath() + " fileSize " + videoFile.length(), "logDevUpgrade.txt");
        // 创建OkHttpClient实例
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(90000, TimeUnit.MILLISECONDS)
                .writeTimeout(90000, TimeUnit.MILLISECONDS)
                .build();
        LogWriteFile.write( TAG, "connectTimeout 90秒 writeTimeout 90秒 " +
                        "post type application/octet-stream fileName " + videoFile.getName(),
                "logDevUpgrade.txt");

        // 创建一个RequestBody来传递二进制文件
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), videoFile);

        // 创建一个RequestBody，包含要上传的文件
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", videoFile.getName(), requestBody)
                .build();

        // 创建Request对象
        Request request = new Request.Builder()
                .url(GlobalData.toCamera(urlString))
                .post(multipartBody)
                .build();

        // 发起请求
        Response response = client.newCall(request).execute();
        // Any non-2xx status throws IOException after logging, so callers see failure as an
        // exception rather than a return value.
        if (response.isSuccessful()) {
            LogWriteFile.write( TAG, "post 请求成功", "logDevUpgrade.txt");
        } else {
            LogWriteFile.write( TAG, "post 请求失败", "logDevUpgrade.txt");
            throw new IOException("Unexpected code " + response);
        }

        // 返回响应内容
        return response.body() != null ? response.body().string() : "null";
    }

    /**
     * Form-encodes every map entry and posts the form with a 5-second read timeout. It returns the
     * body parsed as a JSONObject, or null when the request fails or the body is not valid JSON.
     */
    private static JSONObject postRequest(String url, Map<String, String> paramsMap) {

        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {

            builder.add(entry.getKey(), entry.getValue());

        }

        FormBody formBody = builder.build();

        try {
            Request request = new Request.Builder()
                    .url(GlobalData.toCamera(url))
                    .post(formBody)
                    .build();

            Log.d(TAG, "will send request to url " + request.url() + " with body " + paramsMap);

            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            String result = response.body().string();
            Log.d(TAG, "result: " + result);
            return new JSONObject(result);

        } catch (IOException | JSONException e) {

            e.printStackTrace();

        }

        return null;
    }

    /**
     * Posts a form whose "file" and "name" fields both hold only the file name, so the file's
     * contents are not read or sent. Returns the response body, or "" if anything throws.
     */
    public static String requestPost(String url, File file) throws IOException {
        LogWriteFile.write( TAG, "post 请求 " + url, "logDevUpgrade.txt");
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("file",file.getName());
        builder.add("name", file.getName());

        //发送带表单数据的POST请求，所以
        FormBody formbody = builder.build();
        String responseData;
        //创建request对象
        try{
            Request request = new Request.Builder().url(GlobalData.toCamera(url))
                    .method("POST", formbody)
                    .addHeader("User-Agent", "Apifox/1.0.0 (https://apifox.com)")
                    .addHeader("Content-Type","multipart/form-data")
                    .build();
            //创建OkHttpClient对象
            OkHttpClient client=new OkHttpClient.Builder()
                    .connectTimeout(90000, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(90000, TimeUnit.SECONDS)
                    .build();
            //同步请求对象
            Response response=client.newCall(request).execute();
            //得到服务器端的数据
            responseData=response.body().string();

            if (responseData != null) {
                LogWriteFile.write( TAG, "post 请求成功", "logDevUpgrade.txt");
            } else {
                LogWriteFile.write( TAG, "post 请求失败", "logDevUpgrade.txt");
            }

            return responseData;
        }catch (Exception e){
            // Every exception, including a failed connection, is logged and swallowed, and the
            // method falls through to return "".
            LogWriteFile.write( TAG, "异常 post 请求失败 " + e, "logDevUpgrade.txt");
            e.printStackTrace();
        }
        return "";

    }
}
