/*
 * Stand-in for OrientDB 1.5's OClassLoaderHelper, compiled ahead of orient-commons. The original looks
 * providers up with ImageIO's ServiceRegistry, which refuses OrientDB's classes on Java 9+; this one uses
 * java.util.ServiceLoader, so that a database can be created on Java 17.
 */
package com.orientechnologies.common.util;

import java.util.Iterator;
import java.util.ServiceLoader;

public class OClassLoaderHelper {

	public static synchronized <T> Iterator<T> lookupProviderWithOrientClassLoader(Class<T> clazz) {
		return lookupProviderWithOrientClassLoader(clazz, OClassLoaderHelper.class.getClassLoader());
	}

	public static synchronized <T> Iterator<T> lookupProviderWithOrientClassLoader(Class<T> clazz, ClassLoader classLoader) {
		return ServiceLoader.load(clazz, classLoader).iterator();
	}
}
