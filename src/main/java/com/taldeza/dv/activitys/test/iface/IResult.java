/*
 * Callback carrying a success flag, a type code and raw data.
 */
package com.taldeza.dv.activitys.test.iface;

public interface IResult {
    void result(boolean isSuccess,int type,String data);
}
