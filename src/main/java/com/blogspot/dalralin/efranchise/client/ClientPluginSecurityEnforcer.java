/*
 * A security manager that runs the default permission check and, when it denies a request, shows a
 * notification on the current screen and throws again so the denied action still fails.
 */
package com.blogspot.dalralin.efranchise.client;

import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;

public class ClientPluginSecurityEnforcer extends SecurityManager {

	

	
	private void showNotification(SecurityException e){
		final String message = "<html><center>A malicious attempt of a plugin has been blocked!!<br/>" + e.getMessage() + "</center></html>";
		// The privileged block lets the notification run with this class's own permissions instead
		// of the denied caller's.
		AccessController.doPrivileged(new PrivilegedAction<String>() {
			
			@Override
			public String run() {
				 NotificationBox.showMessage(ClientUI.getCurrentScreen(), message);
				 return null;
			}
		});
		// The new exception keeps the original as its cause.
		throw new SecurityException(e);
	}
	@Override
	public void checkPermission(Permission perm) {
		try {
			super.checkPermission(perm);
		} catch (SecurityException e) {
			showNotification(e);
		}
	}

}
