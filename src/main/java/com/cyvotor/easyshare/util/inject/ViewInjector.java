/*
 * Fills annotated view fields by reflection, using the target itself as the view finder. Only
 * fields declared directly on the target's class are scanned, and any reflection failure is
 * rethrown unchecked.
 */
package com.cyvotor.easyshare.util.inject;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewInjector {

    public static void inject(Object target) {
        injectViews(target, target);
    }

    private static void injectViews(Object target, Object finder) {

        try {
            // getMethod finds only a public findViewById(int), which the target must have.
            Method findViewById = finder.getClass().getMethod("findViewById", int.class);

            for (Field field : target.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                // Fields that already hold a value are left alone, so a repeat call does not
                // replace them.
                if ((field.isAnnotationPresent(ViewId.class)) && (field.get(target) == null)) {
                    field.set(target, (View) findViewById.invoke(finder, field.getAnnotation(ViewId.class).viewId()));
                }

            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

}
