/*
 * City list response: each entry has an id, a name and a show-state flag.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class CityListResult extends BaseResult {

    public ArrayList<CityListData> data;

    public static class CityListData {
        public int id;
        public String name;
        public int showstate;
    }

}
