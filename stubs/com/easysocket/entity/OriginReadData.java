// Stand-in for EasySocket's received data: the bytes of one read from the socket.
package com.easysocket.entity;

import java.nio.charset.StandardCharsets;

public class OriginReadData {
    private final byte[] bodyData;

    public OriginReadData(byte[] bodyData) {
        this.bodyData = bodyData;
    }

    public byte[] getBodyData() {
        return bodyData;
    }

    public String getBodyString() {
        return new String(bodyData, StandardCharsets.UTF_8);
    }
}
