package com.blogspot.dalralin.efranchise.client;

import com.blogspot.dalralin.efranchise.programUtilities.FranchisePermissions;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.awt.AWTPermission;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Scanner;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.logging.Logger;

/**
 * Loads plugin classes from the given jar URLs and binds each to a protection domain built from
 * the permission record for its jar, read from plugins/.policy under the working directory.
 */
public class ClientPluginLoader extends URLClassLoader {
	
	/**
	 * Code source from where all plugins are loaded. A Security policy will
	 * check for this
	 */
	protected static CodeSource cs;

	/**
	 * Logging object
	 */
	Logger logger = Logger.getLogger(ClientPluginLoader.class.getName());

	/**
	 * Cache of already loaded classes
	 */
	HashMap<String, Class<?>> cache;

	/**
	 * Available URLs containing plugins
	 */
	URL searchPaths[];

	/**
	 * Policy file for storing permission data for plugins
	 */
	File policyFile;

	/**
	 * Reference to this class loader instance
	 */
	ClassLoader thisClassLoader = null;

	/**
	 * Holds all the URLs that have been allowed with the permission(s) read
	 * from the policy file
	 */
	HashMap<URL, FP> permissions;

	/**
	 * Constructor for this class loader instance to assign the local
	 * variable/resources
	 * 
	 * @param urls
	 *            The paths where the plugin files are saved
	 */
	public ClientPluginLoader(URL[] urls) {
		// Both the superclass and searchPaths receive the same array, so findClass scans the jars
		// in the order they were passed in.
		super(urls);
		cache = new HashMap<String, Class<?>>();
		searchPaths = urls;
		thisClassLoader = this;
		permissions = new HashMap<>();
		// load policy from file
		policyFile = new File(System.getProperty("user.dir")
				+ "/plugins/.policy");
		// create parent directories if they don't exist
		policyFile.getParentFile().mkdirs();
		// only load the file if it exists
		if (policyFile.exists()) {
			// The policy file holds two-line records: a URL line, then a line with a
			// FranchisePermissions constant name.
			try (Scanner in = new Scanner(policyFile)) {
				while (in.hasNext()) {
					URL url = new URL(in.nextLine());
					// An unknown permission name makes Enum.valueOf throw
					// IllegalArgumentException, which is reported below as a tampered policy file.
					// Records already read stay in the map.
					FP fp = new FP(url, in.nextLine());
					permissions.put(url, fp);
				}
				in.close();
			} catch (FileNotFoundException | MalformedURLException e) {
				NotificationBox.showMessage(ClientUI.getCurrentScreen(),
						"Could not load Permissions for plugins: "
								+ e.getMessage());
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				NotificationBox.showMessage(ClientUI.getCurrentScreen(),
						"Invalid Policy File. It may have been tampered with");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Allows permission Granting/Saving to be easly done without human errors
	 * 
	 * @param url
	 *            The source of the plugin requesting permission
	 * @param permission
	 *            The permission grouping required for this plugin
	 * @return The permission collection of the policy required
	 */
	private PermissionCollection createPermissionCollection(URL url,
			FranchisePermissions permission) {
		// Every non-abstract method delegates to a Permissions instance, so the returned
		// collection acts like a plain Permissions object.
		PermissionCollection pcs = new PermissionCollection() {
			private static final long serialVersionUID = -5498112589375557136L;
			Permissions perms = new Permissions();

			@Override
			public boolean implies(Permission permission) {
				return perms.implies(permission);
			}

			@Override
			public Enumeration<Permission> elements() {
				return perms.elements();
			}

			@Override
			public void add(Permission permission) {
				perms.add(permission);
			}
		};
		// FULL grants everything. MINIMAL gives read, write and delete on the jar's own path only.
		// OPTIMAL gives those actions on every file, plus preferences, clipboard and event queue
		// access.
		switch (permission) {
		case FULL:
			pcs.add(new AllPermission());
			break;
		case MINIMAL:
			pcs.add(new FilePermission(url.getPath(), "read"));
			pcs.add(new FilePermission(url.getPath(), "write"));
			pcs.add(new FilePermission(url.getPath(), "delete"));
			break;
		case OPTIMAL:
			pcs.add(new FilePermission("<<ALL FILES>>", "read"));
			pcs.add(new FilePermission("<<ALL FILES>>", "write"));
			pcs.add(new FilePermission("<<ALL FILES>>", "delete"));
			pcs.add(new RuntimePermission("preferences", null));
			pcs.add(new AWTPermission("accessClipboard", null));
			pcs.add(new AWTPermission("accessEventQueue", null));
			break;
		// Any constant without its own case, SANDBOX included, lands here and gets read access to
		// the jar's own path only.
		default:
			pcs.add(new FilePermission(url.getPath(), "read"));
			break;
		}
		return pcs;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// Lookup order is: classes this loader has already defined, then the cache, then the
		// system class loader, and only then the plugin jars. A plugin therefore cannot replace a
		// class the system loader can supply.
		logger.info("Loading class: " + name);
		// directly search in already load classes
		Class<?> clazz = super.findLoadedClass(name);
		if (clazz == null) {
			// lets check in our cache
			clazz = cache.get(name);
		} else {
			logger.info("Found in already loaded classes");
		}
		if (clazz == null) {
			// lets check our sysem class_loader
			try {
				clazz = super.findSystemClass(name);
			} catch (Exception e) {
			}
		} else {
			logger.info("Found in cache");
		}
		// for possible classes in plugins
		if (clazz == null) {
			// first check if user is trying to create java or sun classes
			if (name.startsWith("java") || name.startsWith("sun")) {
				// This tests the raw prefix, so any name that begins with "java" or "sun" is
				// refused, not just classes in those packages.
				throw new ClassNotFoundException(
						"Not allowed to create classes in java packages");
			} else if (name.contains("/")) {
				throw new ClassNotFoundException(
						"Binary name format not allowed: /");
			}
			// let look into our plugin jars
			for (URL url : searchPaths) {
				// Each URL must be a file URL that points to a jar, because it is turned into a
				// File. An I/O error on one jar is logged, and the scan moves on to the next jar.
				try {
					byte jarEntryBytes[] = null;
					InputStream stream = null;
					// Check if the current URL we are checking contains the
					// class we
					// are looking for

					JarEntry jarEntry = loadFromJar(name, url);
					// The jar is opened twice: loadFromJar finds the entry with a stream, and this
					// JarFile reads the entry's bytes.
					File f = new File(url.toURI());
					JarFile jf = new JarFile(f);
					// if we have located our entry, then lets load it as a
					// class
					if (jarEntry != null) {
						// lets collect all of the bytes of the entry
						stream = jf.getInputStream(jarEntry);
						ByteArrayOutputStream store = new ByteArrayOutputStream();
						// The whole entry is copied into memory one byte at a time before the
						// class is defined.
						int in = stream.read();
						while (in != -1) {
							store.write(in);
							in = stream.read();
						}
						// The CodeSource built next is local and shadows the static field cs,
						// which is not assigned here.
						jarEntryBytes = store.toByteArray();
						// lets create our code source for defining the plugin
						CodeSource cs = new CodeSource(url,
								(Certificate[]) null);
						// check what permissions this plugin has so it can run
						// properly and for the owner of the software to ensure
						// that the is what he/she wants
						FP fp = permissions.get(url);
						// Permissions are looked up by the exact jar URL, so the URL written in
						// the policy file must equal the search path URL.
						PermissionCollection pcs = null;
						if (fp != null) {
							pcs = fp.getPermissionsAllowed();
						}
						// if we didn't get the permissions, lets place the
						// majority of restrictions;
						if (pcs == null) {
							// A jar with no policy record, or a record with no collection, gets
							// the sandbox set.
							pcs = createPermissionCollection(url,
									FranchisePermissions.SANDBOX);
						}

						// A ProtectionDomain built with two arguments holds these permissions
						// statically, so the installed Policy is not consulted for these classes.
						ProtectionDomain pd = new ProtectionDomain(cs, pcs);
						// lets create the class for the program to use it
						clazz = defineClass(name, jarEntryBytes, 0,
								jarEntryBytes.length, pd);
						logger.info("Found in plugin");
						jf.close();
						break;
					}
					jf.close();
				} catch (IOException | URISyntaxException
						| NoClassDefFoundError e1) {
					logger.warning("Error: " + e1.getMessage());
					e1.printStackTrace();

				}

			}// end of scanning all the jar files
		} else {
			logger.info("Found in system class");
		}

		// Only successful lookups are cached. When no jar holds the class, nothing is cached and
		// ClassNotFoundException is thrown, as a class loader must.
		if (clazz != null) {
			cache.put(name, clazz);
		} else {
			throw new ClassNotFoundException(name);
		}
		return clazz;
	}

	/**
	 * Locates the jar entry in the given jar url.
	 * @param name The name of the class entry
	 * @param url	The url where the library can be found
	 * @return	The jar entry as class if it can be located, otherwise, null
	 * is returned
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	private JarEntry loadFromJar(String name, URL url)
			throws URISyntaxException, IOException {
		// Entry names map to binary names by turning slashes into dots and dropping ".class". For
		// example, "a/B$C.class" matches "a.B$C".
		JarInputStream jis = new JarInputStream(new FileInputStream(new File(
				url.toURI())));
		JarEntry current = jis.getNextJarEntry();
		while (current != null) {
			if (!current.isDirectory() && current.getName().endsWith(".class")
					&& current.getName().replace("/", ".").replace(".class", "")
							.equals(name)) {
				jis.close();
				return current;
			}
			current = jis.getNextJarEntry();
		}
		jis.close();
		return null;
	}

	@Override
	protected PermissionCollection getPermissions(CodeSource codesource) {
		logger.info("Getting permissions from plugin loader");
		// Same lookup as in findClass, keyed by the code source location. A location with no
		// record falls back to the sandbox set.
		FP fp = permissions.get(codesource.getLocation());
		PermissionCollection pcs = null;
		// extract from the plugin permission record
		if (fp != null) {
			pcs = fp.getPermissionsAllowed();
		}
		// if we didn't get the permissions, lets place the most restrictions;
		if (pcs == null) {
			pcs = createPermissionCollection(codesource.getLocation(),
					FranchisePermissions.SANDBOX);
		}
		return pcs;
	}

	/**
	 * This class hold the permission record of a plugin for use.
	 * 
	 */
	class FP {
		private FranchisePermissions name;
		private PermissionCollection permissionsAllowed;

		public FP(URL source, String name) {
			// The permission collection is built once here from the source URL, so the MINIMAL and
			// sandbox paths are fixed to that URL.
			FranchisePermissions permission = FranchisePermissions
					.valueOf(name);
			if (permission == null) {
				throw new IllegalArgumentException(
						"Invalid permission requested " + name);
			}
			setName(permission);
			setPermissionsAllowed(createPermissionCollection(source, this.name));
		}

		public FranchisePermissions getName() {
			return name;
		}

		public void setName(FranchisePermissions name) {
			this.name = name;
		}

		public PermissionCollection getPermissionsAllowed() {
			return permissionsAllowed;
		}

		public void setPermissionsAllowed(PermissionCollection permissionsAllowed) {
			this.permissionsAllowed = permissionsAllowed;
		}
	}
}
