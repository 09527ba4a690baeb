/*
 * Contract for one connected client station: its socket and connection flags, the object streams
 * used to talk to it, any keys it uses, its server ID and whether it is voting. Station implements
 * each accessor over a plain field; there setReader and setDecoder write the same decoder field.
 */
package com.blogspot.dalralin.efranchise.programUtilities;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.security.Key;
import java.security.PublicKey;

/**
 * This interface represents a station in the voting program,
 * together with its socket connection.
 */
public interface Voter extends Serializable {
	
	public Socket getSocket();
	
	public boolean isConnected();
	
	public void setSocket(Socket socket);
	
	public void setConnected(boolean val);
	
	public boolean isEverConnected();
	
	public void setReader(CustomObjectReader decoder);
	
	public void setWriter(ObjectOutputStream encoder);

	public CustomObjectReader getDecoder();

	public void setDecoder(CustomObjectReader decoder);

	public ObjectOutputStream getEncoder();

	public void setEncoder(ObjectOutputStream encoder);
	
	public Key getKey();

	public void setKey(Key key);
	
	public PublicKey getPublicKey();

	public void setPublicKey(PublicKey key);
	
	public String getServerID();
	
	public void setServerID(String id);
	
	public boolean isVoting();
	
	public void setVoting(boolean isVoting);
}
