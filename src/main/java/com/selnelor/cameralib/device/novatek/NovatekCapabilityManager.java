/*
 * Turns a device's setting-item JSON into an ordered list of CommCapability rows for a settings
 * screen, and falls back to a fixed default list when nothing was parsed. setData stores the JSON
 * and calls xmlToList. xmlToList converts each device item, forces the video resolution item to
 * the top, drops items that other items supersede, and appends five app-defined action rows;
 * customList then adds actions and dialogs to rows by key. capabilityList is shared state:
 * xmlToList and getDefultCapabilityList both clear and refill it, and the getters read it.
 * setTfRemain works before or after a rebuild, because the stored free space reaches both an
 * existing format row and rows built later.
 */
package com.selnelor.cameralib.device.novatek;

import static com.selnelor.cameralib.device.novatek.NovatekDvrConst.*;

import android.content.Context;

import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.prirolix.base.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovatekCapabilityManager {
    private String TAG = "NovatekCapabilityManager";
    /**
     * One live list that both builders rebuild in place; getCapabilityList hands out this same
     * instance, so a later rebuild clears what a caller already holds.
     */
    private ArrayList<CommCapability> capabilityList;
    private Context mContext;
    private JSONArray setItemXml = null;
    private DeviceAttr mDeviceAttr;
    /**
     * Free TF space in bytes; -1 means it has not been reported yet, and then xmlToList gives the
     * format row no capacity summary.
     */
    long tfRemain = -1; //可用空间
    public NovatekCapabilityManager(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the JSON source and rebuilds capabilityList at once; deviceAttr is only stored
     * here.
     */
    public void setData(JSONArray setItemXml,DeviceAttr deviceAttr) {
        this.setItemXml = setItemXml;
        this.mDeviceAttr = deviceAttr;
        xmlToList();
    }

    /**
     * 从XML获取的能力集转换为列表数据
     */
    private void xmlToList() {
        // With no JSON the method returns before touching capabilityList, so the previous
        // contents, or null, are kept.
        if (setItemXml == null){
            LogHelper.e(TAG,"xmlToList setItemXml == null");
            return;
        }
        if (capabilityList == null) capabilityList = new ArrayList<>();
        capabilityList.clear();
        boolean isAddVideoResCap = false;
        boolean isHasMovPark = false;
        boolean isHasBeep = false;
        if (setItemXml != null){
            //全部的设置项信息
            try {
                // Only the first array element is read; its Item array holds one object per
                // setting, each with MenuList, Cmd and Name. An empty array or a missing key
                // throws JSONException, which the outer catch absorbs.
                JSONObject itemObject = setItemXml.getJSONObject(0);
                LogHelper.d(TAG,"getSetItemCapability "+itemObject);
                JSONArray itemObject2 = itemObject.getJSONArray("Item");
                //循环遍历设置项
                for (int i = 0; i < itemObject2.length(); i++) {
                    JSONObject temp = itemObject2.getJSONObject(i);
                    JSONObject entriesMap = temp.getJSONObject("MenuList");
                    String cmd = temp.getString("Cmd");
                    String name = temp.getString("Name");
                    JSONArray entriesArray;
                    CommCapability comCapability = new CommCapability();
                    comCapability.setKey(cmd); //设置项键值
                    // Titles are mapped to app strings by Cmd only when the translation preference
                    // is 0; any other value keeps the device's Name.
                    if (SharedPreferencesUtil.getSetItemTranslation(mContext) == 0){
                        name = NovatekDevUtil.getTranslateTitle(cmd,mContext,name);
                        comCapability.setTitle(name); //设置项名称
                    }else{
                        comCapability.setTitle(name); //设置项名称
                    }
                    comCapability.setType(0); //类型为list
                    // Option is an array when an item has several choices but a bare object when
                    // it has one; the catch wraps the single object so the loop below handles both
                    // shapes.
                    try {
                        //判断是否为数组
                        entriesArray = entriesMap.getJSONArray("Option");
                    } catch (JSONException e) {
                        entriesArray = new JSONArray();
                        entriesArray.put(entriesMap.getJSONObject("Option"));
                    }
                    // These flags are set before the language/EV skip and before any later JSON
                    // failure, so they record what the device listed, not what reached the list.
                    if (cmd.equals("2002")){
                        isAddVideoResCap = true;
                    }
                    if (cmd.equals("3038")){
                        isHasMovPark = true;
                    }
                    if (cmd.equals("8038")){
                        isHasBeep = true;
                    }

                    // When item 8038 reports more than four options, they are replaced by exactly
                    // two: Index 0 labelled 关 and Index 12 labelled 开. Four or fewer options are
                    // kept as sent.
                    if (cmd.equals("8038")){ //8038选项处理，开，关
                        if (entriesArray.length() > 4){
                            entriesArray = new JSONArray();
                            JSONObject open = new JSONObject();
                            open.put("Index","0");
                            open.put("Id","关");
                            JSONObject close = new JSONObject();
                            close.put("Index","12");
                            close.put("Id","开");
                            entriesArray.put(open);
                            entriesArray.put(close);
                        }
                    }
                    //跳过语言和EV设置项
                    if (cmd.equals(NovatekDvrConst.NOVATEK_SET_ITEM_LANGUAGE) || cmd.equals(NovatekDvrConst.NOVATEK_SET_ITEM_EV))
                        continue;

                    // Language (3008) and EV (2005) items were skipped just above. entryValues
                    // holds each option's Index, the value sent back, and entries holds its Id
                    // passed through getTranslateEntrie, so the two arrays line up by position;
                    // e.g. an option with Index "1" and Id "ON" gives entryValues[j] "1" and
                    // entries[j] the app's on string.
                    String[] entries = new String[entriesArray.length()];
                    String[] entryValues = new String[entriesArray.length()];
                    for (int j = 0; j < entriesArray.length(); j++) {
                        entryValues[j] = entriesArray.getJSONObject(j).getString("Index"); //Index是要显示的值索引值
                        String Id = entriesArray.getJSONObject(j).getString("Id"); //Id是要显示的名称
                        String key = Id;
                        Id = NovatekDevUtil.getTranslateEntrie(comCapability.getKey(),key,mContext,key);
                        entries[j] = Id;
                    }
                    comCapability.setEntryValues(entryValues);
                    comCapability.setEntries(entries);
                    comCapability.setSetChangeListener(true);
                    customList(comCapability);

                    capabilityList.add(comCapability);
                    LogHelper.d(TAG,"获得设置项 "+comCapability.toString());
                }
            } catch (JSONException e) {
                // A malformed item stops the loop here; rows already added stay, and the fixups
                // below still run.
                e.printStackTrace();
            }
            LogHelper.d(TAG,"获取到设置项 "+capabilityList.size());
            //添加默认2002避免消失
            if (!isAddVideoResCap || getCommCapability("2002") == null){
                CommCapability item = new CommCapability();
                item.setKey("2002");
                item.setTitle(mContext.getString(R.string.video_resolution));
                item.setType(0);
                item.setValue("17");
                item.setNoteValue(NovatekDevUtil.getTranslateEntrie("2002","17",mContext,"17"));
                item.setEntries(new String[]{"720P","1080P"});
                item.setEntryValues(new String[]{"13","17"});
                item.setSetChangeListener(true);
                customList(item);
                capabilityList.add(0,item);
            } else {
                CommCapability item = getCommCapability("2002");
                capabilityList.remove(item);
                capabilityList.add(0,item);
            }
            //有停车录像就移除8005,8020选项，有8038就移除3048选项
            List<CommCapability> capabilityArrayList = new ArrayList<>();
            // Looping over a snapshot lets rows be removed from capabilityList without skipping
            // neighbours as indexes shift. Parking item 3038 makes 8005 and 8020 go, and 8038
            // makes 3048 go.
            capabilityArrayList.addAll(capabilityList);
            for (int i = 0; i < capabilityArrayList.size(); i++) {
                if (isHasMovPark){
                    if (capabilityArrayList.get(i).getKey().equals("8005") || capabilityArrayList.get(i).getKey().equals("8020")){
                        capabilityList.remove(capabilityArrayList.get(i));
                    }
                }
                if (isHasBeep){
                    if (capabilityArrayList.get(i).getKey().equals("3048")){
                        capabilityList.remove(capabilityArrayList.get(i));
                    }
                }
            }


            //格式化TF卡
            CommCapability tf = new CommCapability();
            // The five action rows below always follow the device rows, each of type 3 with a
            // click listener, in the order format, factory reset, WiFi name, WiFi password, about.
            tf.setKey(NOVTEK_SET_ITEM_FORMAT_TF);
            tf.setTitle(mContext.getString(R.string.format_sd_card)); //格式化TF卡
            tf.setType(3);
            tf.setSetOnClickListener(true);
            // Bytes become whole gigabytes through three integer divisions by 1024, each
            // truncating: 32,000,000,000 gives 31,250,000, then 30,517, then 29, shown as 29G.
            if (tfRemain != -1) {
                tf.setSummary( mContext.getString(R.string.remaining_capacity_of_tf_card) + ":" + tfRemain/1024/1024/1024 + "G");
            }
            customList(tf);
            capabilityList.add(tf);
            //恢复出厂设置
            CommCapability tfReset = new CommCapability();
            tfReset.setKey(NOVTEK_SET_ITEM_RE_FACTORY_SETTINGS);
            tfReset.setTitle(mContext.getString(R.string.restore_settings)); //恢复出厂设置
            tfReset.setType(3);
            tfReset.setSetOnClickListener(true);
            customList(tfReset);
            capabilityList.add(tfReset);
            //修改WIFi名称
            CommCapability wifiName = new CommCapability();
            wifiName.setKey(NOVTEK_SET_ITEM_MODIFY_WIFI_NAME);
            wifiName.setTitle(mContext.getString(R.string.modify_wifi_name)); //修改WIFi名称
            wifiName.setType(3);
            wifiName.setSetOnClickListener(true);
            customList(wifiName);
            capabilityList.add(wifiName);
            //修改WIFi密码
            CommCapability wifiPwd = new CommCapability();
            wifiPwd.setKey(NOVTEK_SET_ITEM_MODIFY_WIFI_PWD);
            wifiPwd.setTitle(mContext.getString(R.string.modify_wifi_pwd)); //修改WIFi密码
            wifiPwd.setType(3);
            wifiPwd.setSetOnClickListener(true);
            customList(wifiPwd);
            capabilityList.add(wifiPwd);
            //关于设备
            CommCapability about = new CommCapability();
            about.setKey(NOVTEK_SET_ITEM_ABOUT_DEV);
            about.setTitle(mContext.getString(R.string.about_camera)); //关于设备
            about.setType(3);
            about.setSetOnClickListener(true);
            customList(about);
            capabilityList.add(about);
        }
    }

    /**
     * 获取能力集
     */
    public ArrayList<CommCapability> getCapabilityList(){
        // A list that is empty or was never built brings in the default list, which also replaces
        // capabilityList. Otherwise every row is written to logSettings.txt before the live list
        // is returned.
        if (capabilityList == null || capabilityList.size() < 1){
            ArrayList<CommCapability> capabilities = getDefultCapabilityList();
            return capabilities;
        }else{ //能力集有数据时记录日志并返回
            LogWriteFile.write(TAG,"获取设置列表","logSettings.txt");
            for (CommCapability capability:capabilityList) {
                LogWriteFile.write(TAG,capability.toString(),"logSettings.txt");
            }
            return capabilityList;
        }
    }

    /**
     * 获取默认能力集
     */
    public ArrayList<CommCapability> getDefultCapabilityList(){
        LogWriteFile.write(TAG,"获取默认设置列表","logSettings.txt");
        // The list is cleared before the context check, so a null context leaves it empty and the
        // method returns null.
        if (capabilityList == null)capabilityList = new ArrayList<>();
        capabilityList.clear();
        if (mContext == null) return null;

        CommCapability carCodec = new CommCapability();
        // Keys here are the decimal forms of the SET_ITEM hex ids, not the Novatek command strings
        // xmlToList uses; e.g. 21 is 0x15, video resolution, and 16 is 0x10, SD format.
        carCodec.setKey("21");
        carCodec.setTitle(mContext.getString(R.string.video_resolution)); //视频分辨率
        carCodec.setSetChangeListener(true);
        capabilityList.add(carCodec);


        CommCapability tf = new CommCapability();
        tf.setKey("16");
        tf.setTitle(mContext.getString(R.string.format_sd_card)); //格式化TF卡
        tf.setType(3);
        tf.setSetOnClickListener(true);
        capabilityList.add(tf);

        CommCapability frontRecodAudio = new CommCapability();
        frontRecodAudio.setKey("15");
        frontRecodAudio.setTitle(mContext.getString(R.string.audio_codec)); //录音
        frontRecodAudio.setSetChangeListener(true);
        capabilityList.add(frontRecodAudio);

        CommCapability fileSize = new CommCapability();
        fileSize.setKey("8");
        fileSize.setTitle(mContext.getString(R.string.split_time)); //视频拆分
        fileSize.setSetChangeListener(true);
        capabilityList.add(fileSize);

        CommCapability rearRecodAudio = new CommCapability();
        rearRecodAudio.setKey("13");
        rearRecodAudio.setTitle(mContext.getString(R.string.gsr_sensitivity)); //gSensor 灵敏度
        rearRecodAudio.setSetChangeListener(true);
        capabilityList.add(rearRecodAudio);

        CommCapability about = new CommCapability();
        // The about row's key is a CGI query string rather than a number.
        about.setKey("getdeviceattr.cgi?");
        about.setTitle(mContext.getString(R.string.about_camera)); //关于设备
        about.setType(3);
        about.setSetOnClickListener(true);
        capabilityList.add(about);

        // None of these keys matches a customList case, so this pass leaves the rows as built
        // above.
        for (CommCapability carCapability : capabilityList) {
            customList(carCapability);
        }
        return capabilityList;
    }

    /**
     * 获取能力集指定对象
     */
    public CommCapability getCommCapability(String key){
        // Linear search that returns the first row whose key equals the argument, or null when
        // nothing is built or no row matches.
        if (capabilityList == null) return null;
        for (CommCapability capability : capabilityList) {
            if (capability.getKey().equals(key)) return capability;
        }
        return null;
    }

    /**
     * 自定义设置
     */
    private void customList(CommCapability capability) {
        // 对列表中的一些数，进行定制化修改
        String key = capability.getKey();
        // Keys without a case, which includes every device Cmd, pass through unchanged. Only
        // format TF is marked as the bottom of its group.
        switch (key) {
            //定制化SD卡格式化
            case NOVTEK_SET_ITEM_FORMAT_TF:
                capability.setActionType(2);
                capability.setDialogTitle(mContext.getString(R.string.warning));
                capability.setDialogContent(mContext.getString(R.string.format_the_sd_card_tip));
                capability.setGroupBottom(true);
                break;
            case NOVTEK_SET_ITEM_RE_FACTORY_SETTINGS:
                capability.setActionType(3);
                capability.setDialogTitle(mContext.getString(R.string.warning));
                capability.setDialogContent(mContext.getString(R.string.restore_settings));
                break;
            case NOVTEK_SET_ITEM_MODIFY_WIFI_NAME:
                capability.setActionType(10);
                break;
            case NOVTEK_SET_ITEM_MODIFY_WIFI_PWD:
                capability.setActionType(8);
                break;
            case NOVTEK_SET_ITEM_ABOUT_DEV:
                capability.setActionType(4);
                break;
            case NOVTEK_SET_ITEM_MODIFY_WIFI:
                capability.setActionType(1);
                break;
        }
    }

    /**
     * Stores the byte count for later rebuilds and, if a format row exists, rewrites its summary
     * with the same gigabyte truncation as xmlToList. In the default list that row's key is 16, so
     * no row is found there.
     */
    public void setTfRemain(long tfRemain) {
        this.tfRemain = tfRemain;
        CommCapability tf = getCommCapability(NOVTEK_SET_ITEM_FORMAT_TF);
        if (tf != null) tf.setSummary(mContext.getString(R.string.remaining_capacity_of_tf_card) + ":" + tfRemain/1024/1024/1024 + "G");
    }

    /**
     * Looks up item 2002, which xmlToList keeps at index 0; returns null when only the default
     * list, or nothing, has been built.
     */
    public CommCapability getVideoResItem() {
        return getCommCapability(NOVATEK_SET_ITEM_VIDEO_NORMAL_RESOLUTION);
    }

    public long getTfRemain() {
        return tfRemain;
    }
}
