/*
 * Wraps one private SharedPreferences file, opened once when the class loads, with typed get and
 * save helpers. The helpers ignore null keys and fall back to "", false or 0 for missing entries.
 * Every write builds an editor and commits synchronously. Login data is written by saveUserInfo,
 * savePassword and saveLoginName, checked by isUserLogined and partly cleared by removeAll.
 * getUUID creates and persists a random identifier the first time it finds none.
 */
package com.zennevo.columbusserver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zennevo.columbusserver.VellanexApp;

import java.util.UUID;

public class DataUtils {

    private static final String PREFERENCE_NAME = "VellanexPreferences";

    public static final String KEY_CONSULTANTID = "key_consultantid";
    public static final String KEY_TOKEN        = "key_token";
    public static final String KEY_USERNAME     = "key_username";
    public static final String KEY_PHOTO        = "key_photo";
    public static final String KEY_SCORE        = "key_score";
    public static final String KEY_CID          = "key_cid";
    public static final String KEY_CITY         = "key_city";
    public static final String KEY_AREA         = "key_area";
    public static final String KEY_LOCAL_AREAS  = "key_local_areas";
    public static final String KEY_LOCAL_AREAS_DEFAULT = "key_local_areas_default";

    public static final String KEY_TASK_START_TIME  = "key_task_start_time";
    public static final String KEY_TASK_START_NUM   = "key_task_start_num";

    public static final String KEY_LOGINNAME = "key_loginname";
    public static final String KEY_PASSWORD = "key_password";
    public static final String KEY_UUID         = "key_uuid";
    public static final String KEY_ACCOUNT = "key_account";
    public static final String KEY_QRCODE = "key_qrcode";
    public static final String KEY_INVITECODE = "key_invitecode";
    public static final String KEY_AUTHENTICATIONSTATE = "key_authenticationstate";

    /**
     * Initialized when the class is first touched, so the context returned by getContext must
     * already be available; every method here reads or writes this one instance.
     */
    private static SharedPreferences mSharedPreferences = VellanexApp.getContext().getSharedPreferences(PREFERENCE_NAME,
            Context.MODE_PRIVATE);

    private DataUtils() {}

    /**
     * A null key or null value is silently skipped; commit writes synchronously and its success
     * result is ignored.
     */
    public static void saveString(String key, String value) {
        if(key != null && value != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static String getString(String key) {
        // A null key and a missing entry both yield the empty string, so callers cannot tell an
        // absent value from a stored empty one.
        if(key == null)
            return "";
        return mSharedPreferences.getString(key, "");
    }

    public static void saveBoolean(String key, boolean value) {
        if(key != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Missing entries and a null key give the same default, here false; getLong, getInt and
     * getFloat likewise return 0.
     */
    public static boolean getBoolean(String key) {
        if (key != null)
            return mSharedPreferences.getBoolean(key, false);
        return false;
    }

    public static long getLong(String key) {
        if (key != null)
            return mSharedPreferences.getLong(key, 0);
        return 0;
    }

    public static void saveLong(String key, long value) {
        if(key != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static int getInt(String key) {
        if (key != null)
            return mSharedPreferences.getInt(key, 0);
        return 0;
    }

    public static void saveInt(String key, int value) {
        if(key != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static float getFloat(String key) {
        if (key != null)
            return mSharedPreferences.getFloat(key, 0);
        return 0;
    }

    public static void saveFloat(String key, float value) {
        if(key != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    public static boolean getIfSignout(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * value is unboxed for putBoolean, so a null Boolean throws a NullPointerException.
     */
    public static void saveIfSignout(String key, Boolean value) {
        if(key != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static void removeData(String key) {
        if(key != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }


    /**
     * Clears session keys only; login name, password, UUID, account, QR code, invite code,
     * authentication state and both area-list keys survive. Because the consultant id goes,
     * isUserLogined returns false afterwards.
     */
    public static void removeAll() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(KEY_CONSULTANTID);
        editor.remove(KEY_TOKEN);
        editor.remove(KEY_USERNAME);
        editor.remove(KEY_PHOTO);
        editor.remove(KEY_SCORE);
        editor.remove(KEY_CID);
        editor.remove(KEY_CITY);
        editor.remove(KEY_AREA);
        editor.remove(KEY_TASK_START_NUM);
        editor.remove(KEY_TASK_START_TIME);
        editor.commit();
    }

    /**
     * Puts every field into one editor and saves them with a single commit; values overwrite any
     * earlier entries under the same keys.
     */
    public static void saveUserInfo(int consultantid, String token, String username, String imgurl, float score, int cid, String city, String areaCode,
                                    String account, String codeurl, String invitecode,int authentication) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_CONSULTANTID, consultantid);
        editor.putString(KEY_TOKEN, token);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PHOTO, imgurl);
        editor.putFloat(KEY_SCORE, score);
        editor.putInt(KEY_CID, cid);
        editor.putString(KEY_CITY, city);
        editor.putString(KEY_ACCOUNT, account);
        editor.putString(KEY_QRCODE, codeurl);
        editor.putString(KEY_INVITECODE, invitecode);
        editor.putInt(KEY_AUTHENTICATIONSTATE, authentication);
        editor.commit();
    }

    /**
     * Together with saveLoginName, supplies two of the four entries isUserLogined requires.
     */
    public static void savePassword(String password) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_PASSWORD, password);
        editor.commit();
    }

    public static void saveLoginName(String loginName) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_LOGINNAME, loginName);
        editor.commit();
    }

    /**
     * Returns the stored UUID; on the first call, or after the entry is removed, generates a
     * random one and persists it, so later calls return the same value.
     */
    public static String getUUID() {
        String uuid = getString(KEY_UUID);
        if(TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            saveString(KEY_UUID, uuid);
        }
        return uuid;
    }

    //判断用户是否登录 id  token   用户名  密码都存在则为登录状态
    public static boolean isUserLogined() {
        // All four checks must pass: consultant id above 0 and a non-empty token, login name and
        // password; e.g. id 0, the default after removeAll, gives false.
        int loginConsultantId = DataUtils.getInt(DataUtils.KEY_CONSULTANTID);
        String loginToken = DataUtils.getString(DataUtils.KEY_TOKEN);
        String loginUserName = DataUtils.getString(DataUtils.KEY_LOGINNAME);
        String loginpassWord = DataUtils.getString(DataUtils.KEY_PASSWORD);
        if (loginConsultantId <= 0 ||
                TextUtils.isEmpty(loginToken) ||
                TextUtils.isEmpty(loginUserName) ||
                TextUtils.isEmpty(loginpassWord)) {
            return false;
        } else return true;
    }

}
