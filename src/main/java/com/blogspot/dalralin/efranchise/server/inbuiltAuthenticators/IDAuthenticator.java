/*
 * Reads an ID string from a connecting client and decides whether to admit it. If the allow list
 * is switched on in IDSettings, an ID missing from that list is rejected. An ID not yet in
 * Server's connected set is added to it and accepted. An ID already in that set is accepted only
 * as a reconnection: a Voter with that ID must exist, must not be connected, must have connected
 * before from the same IP, and must be among Server's disconnected clients. Each rejection stores
 * a failure message for getFailureMessage and returns false.
 */
package com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators;

import com.blogspot.dalralin.efranchise.programUtilities.Voter;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.ClientAuthenticator;
import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.server.ServerUI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import javax.swing.JDialog;

public class IDAuthenticator implements ClientAuthenticator {

	private static final long serialVersionUID = -9049282460680871089L;
	String id, ip;
	private String failureMessage;

	@Override
	public boolean requestInfo(ObjectOutputStream encoder, ObjectInputStream decoder, String ip) {
		try {
			id = decoder.readUTF();
			if (id == null) {
				ServerUI.updateInfo("Client connecting without a unique identifier " + ip + ". ACCESS DENIED!!!");
				throw new IOException("Client has invalid identifier of null");
			}
			// The allow list is checked only when allowSpecific is on. contains matches the ID
			// exactly, including its case.
			if (!IDSettings.getAllowedIDs().contains(id) && IDSettings.isAllowSpecific())
				throw new IOException("Your ID is not allowed by the Administrator");

			else if (Server.getConnectedIDs().contains(id)) {
				ServerUI.updateInfo("ID clash: " + id);

				try {
					Voter v = null;
					// Scans every client; if several share the ID, the last match is the one used.
					for (Voter c : Server.getAllClients()) {
						if (c.getServerID().equals(id))
							v = c;
					}
					if (v == null) {
						// The ID is in the connected set but no Voter carries it yet, which is
						// treated as another connection with this ID still being authenticated.
						throw new IllegalStateException("A Client with this ID is being authenticated");
					} else if (v.isConnected()) {
						ServerUI.updateInfo("This client is already connected");
						throw new IllegalStateException("A client is already connected with this ID");
					} else {
						String thisIP = ip;

						String remoteAddress = v.getSocket().getRemoteSocketAddress().toString();
						String firstIP = remoteAddress.substring(1, remoteAddress.lastIndexOf(':'));
						if (thisIP.equals(firstIP)) {
							boolean exists = false;
							// Loops over the array returned by toArray rather than over the
							// disconnected-clients collection itself.
							Object[] disconnectedClients = Server.getDisConnectedClients().toArray();

							for (Object o : disconnectedClients) {
								Voter disconnected = (Voter) o;
								if (disconnected.getServerID().equals(id))
									exists = true;
							}
							if (!exists) {
								ServerUI.updateInfo("Connecting refused");
								ServerUI.updateInfo(
										"Reconnecting client not found in the list of disconnected clents. The id may be forged");
								throw new IllegalStateException(
										"Reconnecting client not found in the list of disconnected clents. Likely cause: forged ID");
							} else
								return true;
						} else {
							throw new IllegalStateException("Cannot reconnect client using a different IP");
						}

					}
				} catch (IllegalStateException e) {
					// Only this path clears id, so getId returns null after a clash. The
					// IOException path leaves the ID that was read in place.
					id = null;
					failureMessage = e.getMessage();
					return false;
				}
			} else {
				ServerUI.updateInfo("ID authenticated: " + id);
				Server.addConnectedID(id);
				return true;
			}

		} catch (IOException e) {
			// This also catches the two IOExceptions thrown above, for a null ID and for an ID not
			// on the allow list. Their messages are therefore logged as communication errors and
			// prefixed with "ERROR: ".
			ServerUI.updateInfo("There was an error communicating with client " + e.getMessage());
			failureMessage = "ERROR: " + e.getMessage();
			return false;
		}

	}

	/**
	 * Sends nothing; this authenticator only reads from the client, in requestInfo.
	 */
	@Override
	public void authenticateMe(ObjectOutputStream encoder) {

	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean requestsID() {

		return true;
	}

	@Override
	public String getTip() {
		return "This authenticator simply retrieves an identifier from the client."
				+ "This may be used to restrict the kind of clients that are allowed to connect. It may be used to check "
				+ "against a list of allowed clients which must however be provided by you (the user)When this client authenticator is used, clients with the same identifier are not all accepted except the first."
				+ "Another client is accepted only if the first client disconnects and the new client presents the same IPV4 Address"
				+ "as the just disconnected client.";

	}

	@Override
	public String getName() {
		return "ID Verification";
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public JDialog getSettingsDialog() {
		return new IDSettingsDialog();
	}

	@Override
	public boolean hasSettings() {
		return true;
	}

	@Override
	public String getFailureMessage() {
		return failureMessage;
	}

	public static String getIP(Socket socket) {
		String ip = socket.getRemoteSocketAddress().toString();
		ip = ip.substring(1, ip.lastIndexOf(':'));
		return ip;
	}

	public String getClientID() {
		return this.id;
	}

}
