/*
 * One attachment entry with URL, thumbnail, title and an int type; unlike BaseParam subclasses, it
 * is not Serializable.
 */
package com.zennevo.columbusserver.bean.request;

public class DataBeanParam {

    public String url;
    public String thumbnail;
    public String title;
    public int type;
}
