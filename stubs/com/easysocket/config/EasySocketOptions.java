// Stand-in for EasySocket's options: the address to connect to and the callback-ID factory.
package com.easysocket.config;

import com.easysocket.entity.SocketAddress;

public class EasySocketOptions {
    private SocketAddress socketAddress;
    private CallbackIDFactory callbackIDFactory;

    public SocketAddress getSocketAddress() {
        return socketAddress;
    }

    public CallbackIDFactory getCallbackIDFactory() {
        return callbackIDFactory;
    }

    public static class Builder {
        private final EasySocketOptions options = new EasySocketOptions();

        public Builder setSocketAddress(SocketAddress socketAddress) {
            options.socketAddress = socketAddress;
            return this;
        }

        public Builder setCallbackIDFactory(CallbackIDFactory callbackIDFactory) {
            options.callbackIDFactory = callbackIDFactory;
            return this;
        }

        public EasySocketOptions build() {
            return options;
        }
    }
}
