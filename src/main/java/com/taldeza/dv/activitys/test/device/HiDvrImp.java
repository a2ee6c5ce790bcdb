/*
 * Builds the ordered test step list for a recorder model that is queried over HTTP on a fixed
 * local address. The TF card and RTC steps carry CGI URLs and judge the returned text in isPass,
 * while the remaining steps are prompt-style type 4 entries whose check always passes and that
 * mostly offer only a left button text. The RTC check compares the device clock with the phone
 * clock.
 */
package com.taldeza.dv.activitys.test.device;

import com.taldeza.dv.activitys.test.ITestItem;
import com.taldeza.dv.activitys.test.bean.TestItem;
import com.selnelor.cameralib.utils.LogHelper;
import com.prirolix.base.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HiDvrImp implements ITestItem {
    @Override
    public List<TestItem> getTestItems() {

        List<TestItem> testItems = new ArrayList<>();
        TestItem wifi = new TestItem() {
            @Override
            public boolean isPass(String msg) {return true;}
        };
        wifi.setType(3);
        wifi.setDialogTitle("wifi模块");
        wifi.setResult(3);
        testItems.add(wifi);
        TestItem tf = new TestItem() {
            @Override
            public boolean isPass(String msg) {

                // Passes only if the response contains sdstatus="1" including the quotes; any
                // other status value fails.
                if(msg.contains("sdstatus=\"1\"")){
                    return true;
                }
                return false;
            }
        };
        // Type 1 marks an HTTP query step; the request count is 3 and retry on failure is switched
        // off.
        tf.setType(1);
        tf.setHttpUrl("http://192.168.0.1/cgi-bin/hisnet/getsdstatus.cgi?");
        tf.setRequestCont(3);
        tf.setShouldRetryRequest(false);
        tf.setDialogTitle("TF卡");
        testItems.add(tf);
        TestItem rtc = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                // Reads the value for key rtc using "=" and ";" as delimiters; a null result means
                // the field was not found and the step fails.
                String time = Utils.parseMeg(msg, "rtc", "=", ";");
                LogHelper.d("TestManager", " time "+time);
                if(time == null ){
                    return false;
                }
                String str ;
                // Quotes around the value are removed because the pattern below has none and
                // parsing would otherwise fail.
                str = time.replace("\"", "");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(str);
                    Date now=new Date();
                    // Absolute difference in whole seconds, truncated by the integer division, so
                    // a device clock ahead or behind is treated the same.
                    long second = Math.abs((now.getTime() - date.getTime())) / 1000;
                    LogHelper.d("TestManager", " 与现在时间相差 "+second+"秒");
                    // Example: device 12:00:00 with the phone at 12:00:10.900 gives 10900 ms,
                    // which becomes 10 s and passes; 12:00:11.000 gives 11 and fails.
                    if(second <= 10){//十秒内没问题
                        return true;
                    }
                    else {
                        return false;
                    }
                } catch (ParseException e) {

                    e.printStackTrace();
                    LogHelper.d("TestManager", " 解析时间异常 "+str);
                }
                // Reached only after a parse failure, which is logged and counts as a fail.
                return false;
            }
        };
        // Type 6 marks the clock check, fetched from the device attribute URL.
        rtc.setType(6);
        rtc.setHttpUrl("http://192.168.0.1/cgi-bin/hisnet/getdeviceattr.cgi?");
        rtc.setDialogTitle("RTC");
        testItems.add(rtc);
        TestItem lens = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;
            }
        };
        lens.setType(4);
        lens.setDialogTitle("镜头模组");
        lens.setDialogContext("预览画面是否正常？");
        lens.setDialogLeftBtnText("不正常");
        lens.setDialogRightBtnText("正常");
        testItems.add(lens);
        TestItem ggan= new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;
            }
        };
        // Only the left button text is set, so the operator can skip the shake test.
        ggan.setType(4);
        ggan.setDialogTitle("重力感应");
        ggan.setDialogContext("震动记录仪以检测Gsensor");
        ggan.setDialogLeftBtnText("跳过");
        testItems.add(ggan);
        TestItem key1 = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;
            }
        };
        key1.setType(4);
        key1.setDialogTitle("按键:1");
        key1.setDialogContext("请按按键板上的键1");
        key1.setDialogLeftBtnText("跳过");
        testItems.add(key1);
        TestItem key2 = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;
            }
        };
        key2.setType(4);
        key2.setDialogTitle("按键:2");
        key2.setDialogContext("请按按键板上的键2");
        key2.setDialogLeftBtnText("跳过");
        testItems.add(key2);
        TestItem volumeControl= new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;
            }
        };
        volumeControl.setType(4);
        volumeControl.setDialogTitle("声控");
        volumeControl.setDialogContext("请在对着记录仪说《打开录音》");
        volumeControl.setDialogLeftBtnText("跳过");
        testItems.add(volumeControl);
        TestItem acc = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;
            }
        };
        acc.setType(4);
        acc.setDialogTitle("ACC");
        acc.setDialogContext("请在3秒内完成断开和连接ACC的操作");
        acc.setDialogLeftBtnText("跳过");
        testItems.add(acc);

        return testItems;
    }

}
