package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.Disposable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Lets go of what an object holds by setting its object fields to null, so that a view or
 * controller that is done with frees its resources. Given a Class, the static fields of that class
 * are released; given an object, its instance fields, those its game superclasses declare
 * included. Fields whose value is in keep stay as they are, as do final and primitive fields.
 * With dispose set, a Disposable value is disposed before its field is cleared.
 */
public class Deallocator {

    public static void deallocate(Object target, List<?> keep, boolean dispose) {
        if (target == null) return;
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        while (type != null && isGameClass(type)) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getType().isPrimitive() || Modifier.isFinal(modifiers)
                        || Modifier.isStatic(modifiers) != statics) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(statics ? null : target);
                    if (value == null || (keep != null && keep.contains(value))) continue;
                    if (dispose && value instanceof Disposable) {
                        ((Disposable) value).dispose();
                    }
                    field.set(statics ? null : target, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A Class target releases only that class's statics.
            type = statics ? null : type.getSuperclass();
        }
    }

    public static void deallocateFields(Object target, List<?> keep, boolean dispose) {
        deallocate(target, keep, dispose);
    }

    public static void release(Object target, List<?> keep, boolean dispose) {
        deallocate(target, keep, dispose);
    }

    /** Library and JDK classes are left alone. */
    static boolean isGameClass(Class<?> type) {
        String name = type.getName();
        return !(name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("com.badlogic.gdx.") || name.startsWith("com.esotericsoftware."));
    }
}
