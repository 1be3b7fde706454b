/*
 * Holds one tab's tag, label, icon, id, fragment class and arguments; two tabs count as equal when
 * their tags match.
 */
package com.zennevo.columbusserver.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 标签页信息，按tag区分
 */
public class TabInfo {

    public String tag;
    public String text;
    public int icon;
    public int id;
    public Class<? extends Fragment> clss;
    public Bundle args;

    public TabInfo(String tag, String text, int icon, int id, Class<? extends Fragment> clss, Bundle args) {
        this.tag = tag;
        this.text = text;
        this.icon = icon;
        this.id = id;
        this.clss = clss;
        this.args = args;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null tag into "null", so two null-tag tabs are equal, and
        // hashCode gives both 0 to stay consistent.
        return o instanceof TabInfo && String.valueOf(tag).equals(String.valueOf(((TabInfo) o).tag));
    }

    @Override
    public int hashCode() {
        return tag == null ? 0 : tag.hashCode();
    }
}
