package com.blogspot.dalralin.efranchise.programUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object stream that finds the classes it reads through the given class loader, so that
 * objects of plugin classes can be read.
 */
public class CustomObjectReader extends ObjectInputStream {
	private final ClassLoader loader;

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
