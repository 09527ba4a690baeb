package com.blogspot.dalralin.efranchise.programUtilities;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sends every call made on a plugin proxy to the public method of the same name and parameter
 * types on the wrapped instance, which may come from another class loader. It travels with the
 * proxy when the proxy is serialized.
 */
public class PluginProxyHandler implements InvocationHandler, Serializable {
	private static final long serialVersionUID = 2712044470353373394L;

	private final Object instance;
	private final String className;

	public PluginProxyHandler(Object instance, String className) {
		this.instance = instance;
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Method target = instance.getClass().getMethod(method.getName(), method.getParameterTypes());
		try {
			if (!target.canAccess(instance)) {
				target.setAccessible(true);
			}
			return target.invoke(instance, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
