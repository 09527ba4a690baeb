package com.blogspot.dalralin.efranchise.programUtilities;

import java.io.ObjectOutputStream;
import java.net.Socket;
import java.security.Key;
import java.security.PublicKey;

/**
 * This class represents a station in the voting program.
 * A station holds the socket to a remote client together with
 * the streams used to pass commands to the client
 * and/or receive commands from the client.
 */
public class Station implements Voter {
    
	private static final long serialVersionUID = 151661449671870091L;
	
	
	Socket          socket; //opened socket connection to remote client
    String          serverID; //the server ID of connected client
	boolean			connected; // whether the client is currently connected
	final boolean	everConnected; // set once the station has been created with a socket
	
	//through these streams communication is established with the remote client
	private CustomObjectReader decoder; //incoming data to this station
    private ObjectOutputStream encoder; //outgoing data from this station
    private boolean	isVoting;	// whether the station is currently voting
    
    //for remembering (internal) the key (if any) used by the client
    private Key key;
    private PublicKey publicKey;
    
    /**
     * Creates a new instance of the Station with a socket and a server ID as a client.
     */
    public Station(Socket socket, String id) {
        super();
        this.socket = socket;
        this.serverID = id;
        // Station's only constructor sets this, so isEverConnected() is always true for a Station,
        // even after setConnected(false).
        everConnected = true;
    }
    
	@Override
	public Socket getSocket() {
		return socket;
	}
	
    @Override
	public String getServerID() {
		if( serverID != null )
			return serverID;
		// With no server ID set, toString() falls back to getIP(), so this returns the remote
		// address instead.
		return toString();
	}
	
    @Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void setServerID(String id) {
		this.serverID = id;
	}

	@Override
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	@Override
	public void setReader(CustomObjectReader decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void setWriter(ObjectOutputStream encoder) {
		this.encoder = encoder;
	}
	
	@Override
	public CustomObjectReader getDecoder() {
		return decoder;
	}

	@Override
	public void setDecoder(CustomObjectReader decoder) {
		this.decoder = decoder;
	}

	@Override
	public ObjectOutputStream getEncoder() {
		return encoder;
	}

	@Override
	public void setEncoder(ObjectOutputStream encoder) {
		this.encoder = encoder;
	}
	
	@Override
	public boolean isEverConnected() {
		return everConnected;
	}
	
	@Override
	public String toString() {
		if( serverID != null )
			return serverID;
		else	
			return getIP();
	}
	
	public String getIP() {
		String ip = "";
        ip = socket.getRemoteSocketAddress().toString();
        // strip the leading '/' and the trailing ":port"
        ip = ip.substring(1, ip.lastIndexOf(':'));
        return ip;
	}

	@Override
	public Key getKey() {
		return key;
	}

	@Override
	public void setKey(Key key) {
		this.key = key;
	}

	@Override
	public PublicKey getPublicKey() {
		return publicKey;
	}

	@Override
	public void setPublicKey(PublicKey key) {
		this.publicKey = key;
	}
	
	/**
	 * Two stations are equal when their remote IPs match, whatever their server IDs. Both stations
	 * need a connected socket for this.
	 */
	@Override
	public boolean equals(Object obj) {
		if( obj instanceof Station ) {
			Station station = (Station) obj;
			boolean theSame = getIP().equals(station.getIP());
			if(theSame) {
				return theSame;
			}
			if(this.getIP() != null) {
				theSame = getIP().equals(station.getIP());
			}
			return theSame;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes the same IP that equals compares, so equal stations land in the same hash bucket.
		return getIP().hashCode();
	}
	
	@Override
	public boolean isVoting() {
		return isVoting;
	}

	@Override
	public void setVoting(boolean isVoting) {
		this.isVoting = isVoting;
	}
}
