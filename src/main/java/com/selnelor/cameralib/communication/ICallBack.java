/*
 * Listener for received text via call and numeric status via event.
 */
package com.selnelor.cameralib.communication;

public interface ICallBack {
     void call(String msg,String desc);
     void event(int what, String msg);
}
