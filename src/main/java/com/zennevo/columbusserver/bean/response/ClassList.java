/*
 * Classroom list response: each classroom carries display data, an IM theme id, online count,
 * payment and recommend flags, and its small classes.
 */
package com.zennevo.columbusserver.bean.response;

import java.io.Serializable;
import java.util.List;

public class ClassList extends BaseResult {

    public List<Classroom> data;

    /**
     * Non-static inner class: each instance keeps a hidden reference to its ClassList, so Java
     * serialization of a Classroom also writes that outer object.
     */
    public class Classroom implements Serializable {
        public int id;
        public String title;
        public String image;
        public int type;
        public String organization;
        public int capacity;
        public long createtime;
        public int status;

        public int im_theme_id;
        public int onlinenumber;
        public String imagesmall;
        public int needpay;
        public int isrecommend;   //1推荐 0 普通
        public List<SmallClass> smallclasses;

    }

    /**
     * Each small class points back to its classroom by classroom_id and to its consultant by id
     * and account, with start and stop times as longs.
     */
    public class SmallClass implements Serializable {
        public int id;
        public String title;
        public String consultant_account;
        public String consultant_name;
        public String consultant_abstract;
        public int type;
        public long starttime;
        public long stoptime;
        public int status;
        public int consultant_id;
        public int classroom_id;
        public int showtype;
    }


}
