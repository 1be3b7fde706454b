package com.zennevo.columbusserver.bean.request;

/**
 * Device name, mac and type; it is not a BaseParam.
 */
public class WsDevice {

    /**
     * name : iPhone
     * mac : iPhone
     * type : device
     */

    public String name;
    public String mac;
    public String type;
}
