/*
 * Turns a JSON sync string into an android.os.Message. what holds the type code, and for a state
 * message obj holds a SyncStateMessage filled from the JSON fields.
 */
package com.selnelor.cameralib.utils;

import android.os.Message;

import com.selnelor.cameralib.struct.SyncStateMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncMessageManager {
    private static final String TAG = "SyncMessageManager";
    /**
     * Type codes for Message.what. A missing "type" field is treated as MSG_SYNC_STATE.
     */
    public static final int MSG_SYNC_STATE = 0;
    public static final int MSG_SYNC_SETTING = 1;

    /**
     * 解析同步消息
     *
     * @param data 同步消息的json字符串
     * @return Message 失败为null
     */
    public static Message parseSyncMessage(String data) {
        LogHelper.d(TAG, "parseSyncMessage data is " + data);
        try {
            // Input that is not a JSON object, or malformed text, throws here; the outer catch
            // logs it and the method returns null.
            JSONObject jsonObject = (JSONObject) new JSONTokener(data).nextValue();
            if (jsonObject.equals(JSONObject.NULL)) {
                return null;
            }
            Message msg = new Message();
            try {
                msg.what = jsonObject.getInt("type");
            } catch (JSONException e) {
                //没有type时按状态消息处理
                msg.what = MSG_SYNC_STATE;
            }
            switch (msg.what) {
                case MSG_SYNC_STATE:
                    SyncStateMessage syncStateMessage = new SyncStateMessage();
                    try {
                        syncStateMessage.arg2 = jsonObject.getString("arg2");
                    } catch (JSONException e) {
                        syncStateMessage.arg2 = null;
                    }
                    // arg2 is optional. A missing arg1, eventid, payload or result throws
                    // JSONException, which is caught below, so the whole message becomes null.
                    syncStateMessage.arg1 = jsonObject.getString("arg1");
                    syncStateMessage.eventid = jsonObject.getString("eventid");
                    syncStateMessage.payload = jsonObject.getString("payload");
                    syncStateMessage.result = jsonObject.getString("result");
                    msg.obj = syncStateMessage;
                    break;
                case MSG_SYNC_SETTING:
                    // A setting message carries no obj; the returned Message sets only what.
                    break;
                default:
                    return null;
            }
            return msg;
        } catch (Exception e) {
            LogHelper.e(TAG, "parseSyncMessage failed: " + data);
            e.printStackTrace();
        }
        return null;
    }
}
