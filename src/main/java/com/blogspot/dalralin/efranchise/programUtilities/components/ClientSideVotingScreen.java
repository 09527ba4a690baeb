package com.blogspot.dalralin.efranchise.programUtilities.components;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.JPanel;

/**
 * Interface for the components where user can cast his vote.
 * The screens are shown to the user one by one.
 */
public interface ClientSideVotingScreen extends Serializable {
	
	/**
	 * Does all the work for preparing the screen to show.
	 */
	public void initForVoting();
	
	/**
	 * Returns the count of all screens possible with this
	 * voting screen set.
	 * 
	 * @return screenCount
	 */
	public int getScreenCount();
	
    /**
     * Returns the Panel to be used for displaying the contents
     * of the current screen.
     * 
     * @return currentScreen JPanel this voting screen has to offer.
     */
    public javax.swing.JPanel getScreen();  
	
    /**
     * Adds a property change listener to this voting screen.
     * 
     * @param listener the listener to add
     */
	public void addPropertyChangeListener(
            java.beans.PropertyChangeListener listener);
	
}
