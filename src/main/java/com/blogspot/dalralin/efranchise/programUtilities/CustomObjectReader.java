package com.blogspot.dalralin.efranchise.programUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Proxy;
import java.net.URLClassLoader;

/**
 * An object stream that finds the classes it reads through the given class loader, so that
 * objects of plugin classes can be read.
 */
public class CustomObjectReader extends ObjectInputStream {
	private final ClassLoader loader;

	/**
	 * Lets only the kinds of objects the programs exchange be read: the platform's base and
	 * desktop classes, the program's own, those of plugins, which their URL class loaders
	 * define, and the proxies that stand for plugin objects. Any other class is refused before it
	 * is built.
	 */
	public static final ObjectInputFilter FILTER = info -> {
		Class<?> c = info.serialClass();
		while (c != null && c.isArray())
			c = c.getComponentType();
		if (c == null || c.isPrimitive())
			return ObjectInputFilter.Status.UNDECIDED;
		Module module = c.getModule();
		return module == Object.class.getModule() || module == java.awt.Component.class.getModule()
				|| c.getName().startsWith("com.blogspot.dalralin.efranchise.")
				|| c.getClassLoader() instanceof URLClassLoader
				|| Proxy.isProxyClass(c)
				? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
	};

	public CustomObjectReader(ClassLoader loader, InputStream in) throws IOException {
		super(in);
		this.loader = loader;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			return Class.forName(desc.getName(), false, loader);
		} catch (ClassNotFoundException e) {
			return super.resolveClass(desc);
		}
	}
}
