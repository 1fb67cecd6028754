package com.cyvotor.framework.utils;

import java.lang.reflect.Field;

/**
 * Reads fields by name through reflection, including private fields declared in superclasses.
 */
public final class FieldReflector {

    private FieldReflector() {
    }

    /**
     * Value of the field named name on target, searched from target's class up through its
     * superclasses; null if there is no such field or it cannot be read.
     */
    public static Object getFieldValue(Object target, String name) {
        if (target == null || name == null) {
            return null;
        }
        // Walks up to Object; a subclass field that hides one of the same name in a superclass is
        // found first.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Lets private fields be read; setAccessible can throw a runtime exception, which
                // is caught below and gives null.
                field.setAccessible(true);
                // For a static field, Field.get ignores target.
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // Keep looking in the superclass.
            } catch (IllegalAccessException e) {
                return null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
