/*
 * Link contract: init sets the address, startMonitor opens it, onDestroy releases it.
 */
package com.selnelor.cameralib.communication;

public interface ICommunication {
     void init(String ip,int port);
     void startMonitor();
     void sendMessage(String s);
     void receiveMessage(ICallBack callBack);
     void onDestroy();
}
