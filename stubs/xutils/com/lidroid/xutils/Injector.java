// Stand-in for the xUtils 2 view injection the tree calls as Injector.inject(Object): fills every
// @ViewInject field of the object's class and its superclasses with the view of that id, looked up
// in the activity's window, the support fragment's own view or the view's own subtree. An id that
// is not there leaves the field null.
package com.lidroid.xutils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class Injector {

    public static void inject(Object target) {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            String name = clazz.getName();
            if (name.startsWith("java.") || name.startsWith("android.")) {
                break;
            }
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = findView(target, viewInject.value());
                if (view != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private static View findView(Object target, int id) {
        if (target instanceof Activity) {
            return ((Activity) target).findViewById(id);
        }
        if (target instanceof Fragment) {
            View root = ((Fragment) target).getView();
            return root == null ? null : root.findViewById(id);
        }
        if (target instanceof View) {
            return ((View) target).findViewById(id);
        }
        return null;
    }
}
