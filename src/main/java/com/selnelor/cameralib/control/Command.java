/*
 * Each URL command makes one HttpProxy.doForSuccess call and maps the returned int through
 * toResult. Snapshot and record return the device protocol's result unchanged.
 */
package com.selnelor.cameralib.control;

import com.prirolix.base.utils.Common;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.net.HttpProxy;

/**
 * Camera commands. Snapshot and record go through the current device protocol; the others build
 * hisnet CGI URLs. returnCode is 0 on success and -1 on failure; errorCode carries the camera's
 * error number when it sent one.
 */
public class Command {

    public static Common.Result executeCommand(String ip, int cmd) {
        return toResult(HttpProxy.doForSuccess(String.format("http://%s%s/workmodecmd.cgi?&-cmd=%d", ip, Common.CGI_PATH, cmd)));
    }

    //拍照
    public static Common.Result snapCommand(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().snapCommand(ip);
    }

    //录像开始/结束
    public static Common.Result recordCommandStartOrStop(String ip, String param) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().recordCommandStartOrStop(ip, param);
    }

    //USB模式（后拉摄像头）
    public static Common.Result setUsbModel(String ip, String param) {
        return toResult(HttpProxy.doForSuccess(String.format("http://%s%s/setcommparam.cgi?&-type=USB_MODE&-value=%s", ip, Common.CGI_PATH, param)));
    }

    private static Common.Result toResult(int value) {
        Common.Result ret = new Common.Result();
        // Any value other than Common.SUCCESS becomes Common.FAILURE while errorCode keeps the raw
        // value, so on success errorCode equals Common.SUCCESS as well.
        ret.returnCode = value == Common.SUCCESS ? Common.SUCCESS : Common.FAILURE;
        ret.errorCode = value;
        return ret;
    }
}
