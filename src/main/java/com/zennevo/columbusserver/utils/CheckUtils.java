/*
 * Validates Android text fields: each check marks failing fields with an inline error via setError
 * and returns false, so a form can chain checks and stop at the first false.
 */
package com.zennevo.columbusserver.utils;

import android.text.TextUtils;
import android.widget.EditText;

public class CheckUtils {
    /**
     * 检查输入框是否为空
     * @param edit
     * @param errTip
     * @return
     */
    public static boolean checkEditText(EditText edit, String errTip) {
        if(TextUtils.isEmpty(edit.getText())) {
            edit.setError(errTip);
            return false;
        }
        return true;
    }

    /**
     * 检查两个输入框内容是否相等
     * @param edit
     * @param edit2
     * @param errTip
     * @return
     */
    public static boolean checkEditTextEqual(EditText edit, EditText edit2, String errTip) {
        // Compares the text exactly, so case and surrounding spaces count; two empty fields are
        // equal and pass.
        if(!edit.getText().toString().equals(edit2.getText().toString())) {
            edit.setError(errTip);
            edit2.setError(errTip);
            return false;
        }
        return true;
    }
}
