package com.solmero.android.common.viewholder;

import android.content.res.Resources;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 按字段名绑定{@link Res}字段：字段名作为id名在根View中查找。
 */
public class AutomaticViewHolderUtil {

    /**
     * Binds every non-static View field marked @Res of target (its class and superclasses) to
     * root.findViewById of the id with the field's name. Fields of other types, and names with no
     * id, are left as they are.
     */
    public static void bind(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        Resources resources = root.getResources();
        String packageName = root.getContext().getPackageName();
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.getAnnotation(Res.class) == null
                        || Modifier.isStatic(field.getModifiers())
                        || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id = resources.getIdentifier(field.getName(), "id", packageName);
                if (id == 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot bind " + field, e);
                }
            }
        }
    }
}
