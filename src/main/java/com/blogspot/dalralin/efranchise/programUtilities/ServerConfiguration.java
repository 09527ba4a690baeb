package com.blogspot.dalralin.efranchise.programUtilities;

import java.io.Serializable;

/**
 * A {@link Serializable} interface that represent various Configurations that can be applied
 * to the Server to provide it with several operating options.
 * 
 *
 */
public interface ServerConfiguration extends Serializable{
	/**
	 * Display the Representation of the stored server configuration
	 */
	public void display();
}
