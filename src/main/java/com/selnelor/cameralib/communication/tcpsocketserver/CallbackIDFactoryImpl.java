/*
 * Extracts the transaction callback ID from each incoming socket body by parsing it as a JSON
 * object and reading its "callbackId" string; a body that is not JSON, or lacks that key, yields
 * null.
 */
package com.selnelor.cameralib.communication.tcpsocketserver;

import com.easysocket.config.CallbackIDFactory;
import com.easysocket.entity.OriginReadData;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackIDFactoryImpl extends CallbackIDFactory {

    @Override
    public String getCallbackID(OriginReadData originReadData) {
        try {
            String data = originReadData.getBodyString();
            JSONObject obj = new JSONObject(data);
            return obj.getString("callbackId");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
