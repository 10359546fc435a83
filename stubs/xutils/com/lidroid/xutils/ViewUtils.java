// Stand-in for xUtils 2 (not served by the registries): view injection into @ViewInject fields.
package com.lidroid.xutils;

import android.app.Activity;
import com.lidroid.xutils.view.annotation.ViewInject;
import java.lang.reflect.Field;

public class ViewUtils {
    /** Sets every @ViewInject field of the activity's class (and its superclasses) to its view. */
    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); c != Activity.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject v = f.getAnnotation(ViewInject.class);
                if (v == null) continue;
                try {
                    f.setAccessible(true);
                    f.set(activity, activity.findViewById(v.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
