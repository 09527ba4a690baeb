/*
 * Wraps the default permission check so that a refusal is first shown to the user in a
 * notification box. It is then rethrown as a new SecurityException that wraps the original, so
 * callers still see the denial.
 */
package com.blogspot.dalralin.efranchise.server;

import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;

/**
 * Controls all the security aspects of this program to some extent
 * 
 */
public class PluginSecurityManager extends SecurityManager
{	
	private void showNotification(SecurityException e)
	{
		final String mal="A malicious attempt of a plugin has been blocked!!"+e.getMessage();
		// The notification runs privileged, so the UI work is checked against this class's own
		// permissions rather than those of the refused caller.
		AccessController.doPrivileged(new PrivilegedAction<String>() 
		{
			@Override
			public String run() {
				NotificationBox.showMessage(ServerUI.getCurrentScreen(),mal);
				return null;
			}
		});
		
		throw new SecurityException(e);
	}
	@Override
	public void checkPermission(Permission perm) {
		try
		{
			super.checkPermission(perm);
		}catch(SecurityException e)
		{
			showNotification(e);
		}
	}
}
