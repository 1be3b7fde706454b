/*
 * Builds full request URLs by putting one of six host strings, held in static fields, in front of
 * a path. init picks the host set from a version string. It must run before getUrl or genUrl,
 * since those read the fields directly. genUrl with a BaseParam also appends each non-null field
 * value of the parameter object as a path segment. Both genUrl overloads use shared static
 * builders that are cleared at the start of each call.
 */
package com.zennevo.columbusserver.task;

import com.zennevo.columbusserver.bean.request.BaseParam;

import java.lang.reflect.Field;

/**
 * <p/>
 * 请求地址拼装工厂类
 */
public class UrlFactory {

    public static String URL_HOST;
    public static String URL_HOST2;
    public static String URL_HOST3;
    public static String URL_HOST4;
    public static String URL_HOST5;
    public static String URL_IM_HOST;


    /**
     * "demo" is checked before "test", so a version string containing both takes the demo branch;
     * a string containing neither gets the third host set.
     */
    public static void init(String strVer)
    {
        if(strVer.contains("demo"))
        {
            URL_HOST="http://203.0.113.37:8888";
        }
        else if(strVer.contains("test"))
        {
            URL_HOST = "http://test.service.example:80";
            URL_HOST2="http://promotion.test.service.example:80";
            URL_HOST3="http://phr.test.service.example:80";
            URL_HOST4="http://lesson.test.service.example:80";
            URL_HOST5="http://fs.test.service.example:80";
            URL_IM_HOST = "http://ims.test.service.example:80";
        }
        else
        {
            URL_HOST = "http://vcare.service.example";
            URL_HOST2="http://promotion.service.example";
            URL_HOST3="http://phr.service.example";
            URL_HOST4="http://lesson.service.example";
            URL_HOST5="http://fs.service.example";
            URL_IM_HOST = "http://ims.service.example";
        }
        // 系统属性columbus.host设置时所有地址指向该主机
        String host = System.getProperty("columbus.host");
        if (host != null) {
            URL_HOST = URL_HOST2 = URL_HOST3 = URL_HOST4 = URL_HOST5 = URL_IM_HOST = host;
        }
    }

    /**
     * Type 1 to 5 map to URL_HOST through URL_HOST5 and type 6 to URL_IM_HOST; for example
     * getUrl("/x", 2) yields URL_HOST2 followed by "/x". Any other type returns the empty string.
     */
    public static String getUrl(String url,int type){
        String fullUrl = "";
        if(type==1)
        {
            fullUrl = URL_HOST + url;
        }
        else if(type == 2)
        {
            fullUrl = URL_HOST2 + url;
        }
        else if(type == 3)
        {
            fullUrl = URL_HOST3 + url;
        }
        else if(type == 4)
        {
            fullUrl = URL_HOST4 + url;
        }
        else if(type == 5)
        {
            fullUrl = URL_HOST5 + url;
        }
        else if(type == 6)
        {
            fullUrl =URL_IM_HOST+ url;
        }
        return fullUrl;
    }

    /**
     * Reused by both genUrl overloads; each call empties it before appending, so the returned
     * String holds only that call's URL.
     */
    private static StringBuilder stringBuilder = new StringBuilder();

    private static StringBuilder builder = new StringBuilder();

    public static String genUrl(String urlSuffix){
        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append(URL_HOST);
        stringBuilder.append(urlSuffix);
        return stringBuilder.toString();
    }

    public static String genUrl(String urlSuffix, BaseParam param){
        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append(URL_HOST);
        stringBuilder.append(urlSuffix);
        stringBuilder.append(genParams(param));
        return stringBuilder.toString();
    }

    /**
     * Walks the fields declared on the runtime class of param, not its superclasses, and appends
     * "/" plus toString() for each non-null value; null fields add nothing. For fields holding 5,
     * null and 2 the result is "/5/2", in getDeclaredFields order.
     */
    private static String genParams(BaseParam param){
        builder.delete(0, builder.length());
        Field[] fields = param.getClass().getDeclaredFields();
        int len = fields.length;
        for (int i = 0; i < len; i++) {
            try {
                // The field's earlier accessibility is kept so it can be put back after the read.
                boolean accessFlag = fields[i].isAccessible();
                fields[i].setAccessible(true);
                Object o = fields[i].get(param);
                if (o != null) {
                    builder.append("/");
                    builder.append(o.toString());
                }
                fields[i].setAccessible(accessFlag);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
        return builder.toString();
    }

}
