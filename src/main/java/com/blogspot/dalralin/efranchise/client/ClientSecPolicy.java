package com.blogspot.dalralin.efranchise.client;

import java.io.FilePermission;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.util.Enumeration;
import java.util.logging.Logger;

/**
 * This class extends the policy of the java virtual machine for use in the
 * client.
 *
 */
public class ClientSecPolicy extends Policy {

	/**
	 * All the permissions every plugin will have about the world.
	 */
	PermissionCollection pluginPermissions;

	/**
	 * All the permissions the java virtual machine has
	 */
	PermissionCollection allPermissions;

	/**
	 * To log information
	 */
	Logger logger = Logger.getLogger(ClientSecPolicy.class.getName());

	/**
	 * Custom constructor
	 */
	public ClientSecPolicy() {
		super();
		// Lets just give minimal permissions to plugins for read access to
		// files from any source
		pluginPermissions = new PCS();
		// Code that matches the plugin code source may only read files.
		pluginPermissions
				.add(new FilePermission("<<ALL FILES>>", "read"));

		// all permission for the java virtual machine
		allPermissions = new PCS();
		allPermissions.add(new AllPermission());
	}

	@Override
	public PermissionCollection getPermissions(CodeSource codesource) {
		logger.info("Reading permissions for code source "
				+ codesource.getLocation());

		// Every code source that does not equal ClientPluginLoader.cs is given AllPermission.
		if (codesource.equals(ClientPluginLoader.cs)) {
			logger.info("Getting plugin permissions");
			return pluginPermissions;
		} else {
			logger.info("Getting system permissions");
			return allPermissions;
		}

	}

	/**
	 * This is a custom permission collection class to make our work easier.
	 * Let's just wrap up the class {@link Permissions} and we should have no
	 * problems.
	 *
	 */
	private class PCS extends PermissionCollection {
		private static final long serialVersionUID = -6644511528067345769L;
		/**
		 * Both fields always return the same instances, so anything added to a returned collection
		 * affects all later callers.
		 */
		Permissions perms = new Permissions();

		public PCS() {
		}
		@Override
		public void add(Permission permission) {
			perms.add(permission);

		}

		@Override
		public boolean implies(Permission permission) {
			return perms.implies(permission);
		}

		@Override
		public Enumeration<Permission> elements() {
			
			return perms.elements();
		}

	}
}
