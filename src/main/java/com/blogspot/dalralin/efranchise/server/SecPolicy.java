/*
 * Supplies a policy with two fixed permission sets. Code whose source equals the plugin loader's
 * shared CodeSource gets only read access to all files, and any other code source gets
 * AllPermission. Both sets are built once in the constructor, and each call returns one of those
 * same objects.
 */
package com.blogspot.dalralin.efranchise.server;

import java.io.FilePermission;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.util.Enumeration;
import java.util.logging.Logger;

public class SecPolicy extends Policy
{
	/**
	 * Delegates storage and every check to a single Permissions instance.
	 */
	private class PCS extends PermissionCollection
	{
		private static final long serialVersionUID = -6644511528067345769L;
		Permissions perms=new Permissions();

		public PCS()
		{

		}
		@Override
		public void add(Permission perm)
		{
			perms.add(perm);
		}

		@Override
		public boolean implies(Permission perm)
		{
			return perms.implies(perm);
		}
		@Override
		public Enumeration<Permission> elements()
		{
			return perms.elements();
		}

	}
	PermissionCollection pluginPermissions;
	PermissionCollection allPermissions;
	Logger logger=Logger.getLogger(SecPolicy.class.getName());
	
	public SecPolicy()
	{
		pluginPermissions=new PCS();
		pluginPermissions.add(new FilePermission("<<ALL FILES>>","read"));

		allPermissions=new PCS();
		allPermissions.add(new AllPermission());
		Server.initLogger(logger);
	}
	@Override
	public PermissionCollection getPermissions(CodeSource codesource) 
	{
		logger.info("Reading permissions for code source at: "+codesource.getLocation());
		// Compares against the static CodeSource held by ServerPluginLoader; when that field is
		// null the equals test is false and the full set is returned.
		if(codesource.equals(ServerPluginLoader.cs))
		{
			return pluginPermissions;
		}
		return allPermissions;
	}
	static int callsToGetPermissionProtectionDomain;
	
	
}
