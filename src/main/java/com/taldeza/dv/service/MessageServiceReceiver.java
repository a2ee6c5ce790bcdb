/*
 * Receives the service's init and exit actions and forwards them to the single callback set by
 * MessageService. If no callback is set, both actions are ignored.
 */
package com.taldeza.dv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;

import java.util.Objects;

public class MessageServiceReceiver extends BroadcastReceiver {
    String TAG = "MessageServiceReceiver";
    private OnServiceCallBack mOnServiceCallBack;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(TAG,"action "+ intent.getAction());
        // Objects.equals tolerates an intent with no action, which then matches neither branch.
        if (Objects.equals(intent.getAction(), MessageService.ACTION_COMMUNICATION_INIT)) {
            // Missing extras default to type 1 and port 9002; a missing address is passed on as
            // null.
            int type = intent.getIntExtra(MessageService.EXTRA_COMMUNICATION_TYPE, MessageService.COMMUNICATION_TYPE_SOCKET);
            int port = intent.getIntExtra(MessageService.EXTRA_COMMUNICATION_PORT,9002);
            String ip = intent.getStringExtra(MessageService.EXTRA_COMMUNICATION_IP);
            if (mOnServiceCallBack != null){
                LogWriteFile.wSocket(TAG,"收到广播 ACTION_COMMUNICATION_INIT 初始化 "+type);
                mOnServiceCallBack.initCommunication(type, ip, port);
            }
        } else if (Objects.equals(intent.getAction(), MessageService.ACTION_EXIT_SERVICE)) {
            if (mOnServiceCallBack != null){
                mOnServiceCallBack.exitService();
            }
        }
    }

    public void setOnServiceCallBack(OnServiceCallBack onServiceCallBack) {
        // Replaces any earlier callback, since only one listener is held.
        mOnServiceCallBack = onServiceCallBack;
    }

    public interface OnServiceCallBack {
        /**
         * 初始化 Socket
         *
         * @param type 当前Socket类型
         * @param ip 要连接的Ip
         * @param port 要连接的端口
         */
        void initCommunication(int type, String ip, int port);

        /**
         * 退出 MessageService 服务
         */
        void exitService();
    }
}
