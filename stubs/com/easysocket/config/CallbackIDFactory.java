// Stand-in for EasySocket's callback-ID factory: names the request a reply belongs to.
package com.easysocket.config;

import com.easysocket.entity.OriginReadData;

public abstract class CallbackIDFactory {
    public abstract String getCallbackID(OriginReadData originReadData);
}
