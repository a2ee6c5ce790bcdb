/*
 * Builds the fixed, ordered list of test steps for one recorder model, with no network addresses
 * on any step. It gives each step a type code, a title and sometimes a prompt text. Only the TF
 * card step inspects its input; the others are constant.
 */
package com.taldeza.dv.activitys.test.device;

import com.taldeza.dv.activitys.test.ITestItem;
import com.taldeza.dv.activitys.test.bean.TestItem;

import java.util.ArrayList;
import java.util.List;

public class EeasytechDvrImp implements ITestItem {
    public EeasytechDvrImp(){}
    @Override
    public List<TestItem> getTestItems() {
        List<TestItem> testItems = new ArrayList<>();
        TestItem wifi = new TestItem() {
            @Override
            public boolean isPass(String msg) {return true;}
        };
        // The wifi step is marked with type 3 and has its result preset to 3 at build time, and
        // its check always passes.
        wifi.setType(3);
        wifi.setDialogTitle("wifi模块");
        wifi.setResult(3);
        testItems.add(wifi);
        TestItem tf = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                // Passes only when the message contains the literal "TF(1)", so "TF(0)" or an
                // empty message fails.
                if(msg.contains("TF(1)")){
                    return true;
                }
                return false;
            }
        };
        // Type 7 steps here carry no URL or request count, only a title.
        tf.setType(7);
        tf.setDialogTitle("TF卡");
        testItems.add(tf);
        TestItem rtc = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                // The RTC step always fails whatever message it gets.
                return false;
            }
        };
        rtc.setType(7);
        rtc.setDialogTitle("RTC");
        testItems.add(rtc);
        TestItem lens = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;
            }
        };
        // The lens step is the only one here with both button texts, asking the operator to
        // confirm the preview by hand.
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
        ggan.setType(7);
        ggan.setDialogTitle("重力感应");
        testItems.add(ggan);
        TestItem key1 = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;

            }
        };
        key1.setType(7);
        key1.setDialogTitle("按键:1");
        testItems.add(key1);
        TestItem key2 = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;

            }
        };
        key2.setType(7);
        key2.setDialogTitle("按键:2");
        testItems.add(key2);
        TestItem volumeControl= new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;

            }
        };
        volumeControl.setType(7);
        volumeControl.setDialogTitle("声控");
        testItems.add(volumeControl);
        TestItem acc = new TestItem() {
            @Override
            public boolean isPass(String msg) {
                return true;

            }
        };
        acc.setType(7);
        acc.setDialogTitle("ACC");
        // The ACC step gets a prompt text but no button texts.
        acc.setDialogContext("请在3秒内完成断开和连接ACC的操作");
        testItems.add(acc);


        return testItems;
    }
}
