package com.blogspot.dalralin.efranchise.programUtilities.authenticators;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.JDialog;

/**
 * Authenticates a client towards a server, so that
 * voters are allowed to connect to the server.
 */
public interface ClientAuthenticator extends Serializable {
	
	/**
	 * Requests certain information (or not) from the client.
	 * @param out send information to the client
	 * @param in receive information from the client 
	 * @param clientID clientID, may be null
	 * @return true if authentication successful
	 */
	public boolean requestInfo(ObjectOutputStream out, ObjectInputStream in, String clientID);
	
	/**
	 * Tells whether this authenticator needs an id for the client.
	 * @return boolean indicating if ID really requested
	 */
	public boolean requestsID();
	
	/**
	 * Returns the client ID for this authenticator, may be null.
	 * @return clientID
	 */
	public String getClientID();
	
	/**
	 * Sends information about this client to the server.
	 * 
	 * @param out send information to the server
	 */
	public void authenticateMe(ObjectOutputStream out);
	
	/**
	 * Returns a tip used to display information about the authentication
	 * requested for the client.
	 * @return tip
	 */
	public String getTip();
	
	/**
	 * Returns the name of this authenticator.
	 * @return name
	 */
	public String getName();
	
	/**
	 * For authenticators requiring username, password, etc.
	 * just return the JDialog here.
	 * @return JDialog for settings
	 */
	public javax.swing.JDialog getSettingsDialog();
	
	/**
	 * If hasSettings() returns true, then the authenticator
	 * has a functioning getSettingsDialog() method.
	 * @return hasSettings
	 */
	public boolean hasSettings();
	
	/**
	 * Return the message that should be displayed if this authentication
	 * fails.
	 * @return failureMessage
	 */
	public String getFailureMessage();
	
}
