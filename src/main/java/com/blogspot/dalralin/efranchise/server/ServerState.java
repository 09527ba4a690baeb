package com.blogspot.dalralin.efranchise.server;

/**
 * Indicate the state of voting at any particular time during the Execution of
 * program.
 */
public enum ServerState
{
	/**
	 * Declaration order sets the ordinals, from ERROR at 0 to VOTINGNOTSTARTED at 4.
	 */
	ERROR, VOTINGINPROGRESS, PAUSED, VOTINGFINISHED, VOTINGNOTSTARTED
}
