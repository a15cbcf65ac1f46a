/*
 * Stand-in for the outside com.injections library, which no package registry serves. Keeps one
 * instance a type: a bound one, or one it creates with the no-arg constructor and fills.
 */
package com.injections;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Injector implements IInjector {
    private final Map<Class<?>, Object> _instances = new HashMap<>();

    public synchronized <T> void bind(Class<T> type, T instance) {
        _instances.put(type, instance);
    }

    @Override
    public synchronized <T> T resolve(Class<T> type) {
        Object instance = _instances.get(type);
        if (instance == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
                // Kept before its fields are filled, so two types may inject each other.
                _instances.put(type, instance);
                inject(instance);
            } catch (ReflectiveOperationException e) {
                _instances.remove(type);
                throw new IllegalStateException("can't create " + type.getName(), e);
            }
        }
        return type.cast(instance);
    }

    private void inject(Object instance) throws IllegalAccessException {
        for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    field.setAccessible(true);
                    field.set(instance, resolve(field.getType()));
                }
            }
        }
    }
}
