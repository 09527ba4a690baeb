package com.blogspot.dalralin.efranchise.programUtilities.components;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A panel holding several screens the voter goes through.
 */
public class ClientVotePanel extends JPanel {
    
	private static final long serialVersionUID = -4079299775447605870L;
	
	ArrayList<JPanel> screens;
	
	public ClientVotePanel() {
		super();
	}

	/**
	 * Keeps the given list itself. The no-argument constructor leaves screens null.
	 */
	public ClientVotePanel(ArrayList<JPanel> screens) {
		this.screens = screens;
	}
    

}
