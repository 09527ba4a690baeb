package com.blogspot.dalralin.efranchise.programUtilities;

import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;

import java.io.Serializable;
import java.net.Socket;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The top level abstraction for the type of vote.
 * This interface and its implementations
 * describe the vote type and what kind of interface are used.
 * This is the object to implement when you are creating your own
 * vote type.
 */

public interface VoteType extends Serializable {

	/**
	 * The method returns a panel containing the server settings
	 * for this voting configuration.
	 * 
	 * @return vote configuration panel.
	 */
	public javax.swing.JPanel getVoteConfigurationScreen();
	
	/**
	 * Simple method to identify that the configuration of the voting
	 * type has been finished.
	 * @return boolean true if server is configured
	 */
	public boolean isFullyConfigured();
	
	/**
	 * Executed when all configuration options are set.
	 */
	public void configurationDone();
	
	/**
	 * A method that returns the server configuration currently
	 * set in the voting type.
	 * 
	 * @return configuration the set server configuration
	 */
	public ServerConfiguration getConfiguration();
	
	/**
	 * Sets the current server configuration for the given vote type.
	 * 
	 * @param configuration the server configuration
	 */
	public void setConfiguration(ServerConfiguration configuration);
	
	/**
	 * The method returns the name of this vote type.
	 * 
	 * @return name of the vote type
	 */
	public String getName();
	
	/**
	 * The method returns the description of this vote type.
	 * 
	 * @return description of the vote type
	 */
	public String getDescription();
	
    /**
     * This method returns a JPanel used by the server
     * while voting takes place.
     * 
     * @return the server's voting panel
     */
    public javax.swing.JPanel getServerVotingScreen();
	
    /**
     * The method should return a unique name for that particular
     * Vote Type.
     * 
     * @return name - the name of the vote type
     */
    public String toString();
    
    /**
     * Authenticates a connected client.
     * 
     * @param station the client
     * @return success boolean capture whether authentication succeeded
     */
    public boolean authenticateClient(Voter station);
    
    /**
     * Returns the voting screen to be shown to the given client.
     * 
     * @param client the station connected
     * @return the voting panel screen for the client
     */
    public ClientSideVotingScreen getClientVotingScreen(Voter client);
    
    /**
     * Use this method to record a vote cast to the server.
     * 
     * @param vote vote class this vote type understands
     * @return true if vote successful
     */
    public boolean vote(Vote vote);
    
    /**
     * The method should return a JDialog with all VoteType
     * settings you specify.
     * @return JDialog with all vote settings adjustable
     */
    public JDialog getSettingsScreen();
    
    /**
     * Notifies the vote type that some client has disconnected
     * from the server.
     * 
     * @param station the client station that disconnected
     */
    public void clientDisconnected(Voter station);
    
    /**
     * This method is used to initialize an appropriate Voter object
     * for a new connection.
     * 
     * @param socket socket in which we received a connection from
     * @param msg message received when trying to connect
     * @return Voter object
     */
    public Voter initVoter(Socket socket, String msg);
    
    /**
     * Tells whether voting can end.
     *  
     * @param station the client station
     * @return if voting can end, true or false
     */
    public boolean canEndVoting(Voter station);
    
    /**
     * It returns the number of valid votes cast via this vote type.
     * 
     * @return voteCount number of votes
     */
    public int getVoteCastCount();
    
    /**
     * Returns a summary of the vote results.
     * @return voteResults
     */
    public String getSummaryVoteResults();
    
    /**
     * Returns the vote results constructed for the given station.
     * @param station the client station
     * @return results for the given station
     */
    public String getVoteResults(Voter station);
    
    /**
     * Returns the detailed vote results (not only a summary).
     * 
     * @return detailedVoteResults
     */
    public String getDetailedVoteResults();
    
    /**
     * Starts the voting process.
     */
    public void startVoting();
    
}
