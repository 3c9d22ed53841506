/*
 * Reflection lookups that climb the class hierarchy and make private members usable.
 */
package com.garsadex.classloaderhook;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper {

	/** A declared field of cls or of a superclass, made accessible. */
	public static Field getField(Class cls, String name) throws NoSuchFieldException {
		// getDeclaredField sees only one class's own fields, so each superclass is tried until
		// getSuperclass returns null past Object.
		for (Class c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Loads className by name and reads the field from obj; for a static field obj is ignored, so
	 * null works there.
	 */
	public static Object getFieldValue(String className, String fieldName, Object obj) throws Exception {
		return getField(Class.forName(className), fieldName).get(obj);
	}

	/** A public or declared method of the object's class or a superclass, made accessible. */
	public static Method findMethod(Object obj, String name, Class... parameterTypes) throws NoSuchMethodException {
		for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, parameterTypes);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		// If no class in the chain declares it, getMethod also finds public methods inherited from
		// interfaces and throws NoSuchMethodException otherwise; that result is not made
		// accessible.
		return obj.getClass().getMethod(name, parameterTypes);
	}
}
