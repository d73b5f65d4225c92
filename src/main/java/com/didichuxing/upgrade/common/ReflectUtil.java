package com.didichuxing.upgrade.common;

/**
 * Calls a static method found by name; any failure gives null.
 */
public class ReflectUtil {

    public static Object invokeMethod(Class<?> clazz, String name, Class<?>[] types, Object[] args) {
        try {
            return clazz.getMethod(name, types).invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
