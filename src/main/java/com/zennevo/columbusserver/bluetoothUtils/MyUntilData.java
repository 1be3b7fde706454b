/*
 * Keeps a most-recent-first history of WsDevice entries as a JSON array under one DataUtils string
 * key. getWsDevice never returns null and gives an empty array when parsing yields null.
 * pushWsDevice rebuilds and saves the whole array on each call.
 */
package com.zennevo.columbusserver.bluetoothUtils;

import com.zennevo.columbusserver.bean.request.WsDevice;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用过的设备，最近使用的在前，以JSON保存在DataUtils中
 */
public class MyUntilData {

    private static final String KEY_WS_DEVICES = "key_ws_devices";

    public static WsDevice[] getWsDevice() {
        WsDevice[] devices = GsonUtils.parseJsonString(DataUtils.getString(KEY_WS_DEVICES), WsDevice[].class);
        return devices == null ? new WsDevice[0] : devices;
    }

    public static void pushWsDevice(WsDevice device) {
        List<WsDevice> list = new ArrayList<WsDevice>();
        list.add(device);
        // String.valueOf turns a null type or MAC into "null", so such fields compare as equal
        // instead of throwing. Example: history [A, B] plus a new entry matching B's type and MAC
        // becomes [new, A].
        for (WsDevice d : getWsDevice()) {
            // 同类型同地址的设备只保留最新一条
            if (!(String.valueOf(d.type).equals(String.valueOf(device.type))
                    && String.valueOf(d.mac).equals(String.valueOf(device.mac)))) {
                list.add(d);
            }
        }
        // No size limit is applied, so the history grows by one for each new type and MAC pair.
        DataUtils.saveString(KEY_WS_DEVICES, GsonUtils.toJsonString(list.toArray(new WsDevice[list.size()])));
    }
}
