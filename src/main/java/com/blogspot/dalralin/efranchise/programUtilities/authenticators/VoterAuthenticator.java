package com.blogspot.dalralin.efranchise.programUtilities.authenticators;

import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.JDialog;

/**
 * Authenticates the voter at time of voting.
 * The derivatives of this class provide means for
 * authenticating the user, so that only the user passing the authentication can
 * cast the vote.
 */
public interface VoterAuthenticator extends Serializable {

	
	/**
	 * Prepares the verification before the voter is authenticated.
	 */
	public void prepareVerification();
	
	/**
	 * Sends the authentication data through the given stream.
	 * @param out stream to send information to
	 */
	public void authenticateMe(ObjectOutputStream out);
	
	/**
	 * This method should verify that the object received from
	 * remote client as a reply is valid. Return true if
	 * it is, otherwise false.	
	 * @param object the object received from remote client
	 * @return boolean true if object is valid, otherwise false
	 */
	public boolean verifyReply(Object object);
	
	/**
	 * Tells whether the whole voting should be cancelled
	 * if the voter is not authenticated.
	 * @return shouldCancel boolean true if voting is to be cancelled
	 */
	public boolean shouldCancel();
	
	/**
	 * This is basically to provide server administrator a
	 * hint about what he is required to insert.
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
	

}
