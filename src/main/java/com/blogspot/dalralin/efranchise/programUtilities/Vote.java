package com.blogspot.dalralin.efranchise.programUtilities;

import java.io.Serializable;

/**
 * An abstract Ballot. It can be anything as the methods are abstracted.
 */
public interface Vote extends Serializable {
    
	/**
	 * How to print this vote's ballot.
	 */
	public void print();
    
}
