/*
 * Holds the ballot display and voting options as static fields backed by a per-user
 * java.util.prefs node. The static initializer loads them once when the class is first used.
 * Setters change only the fields until saveSettings writes them back to the node. backUp and
 * restoreBackUp move the node's keys to and from a preferences XML stream.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

public class ElectionSettings 
{
	private static boolean usePartyPic;
	private static boolean useCustomCursor ;
	private static String view = "list";
	private static Preferences root;
	private static Preferences node ;
	private static boolean clientMustVote;
	private static boolean showCampaignMessage;
	
	/**
	 * Path under the user root; node() creates the node if it is not already there.
	 */
	private static final String preferencesNode =  "com/blogspot/dalralin/Staphy/E-franchise/election/Settings";
	
	static
	{
		loadSettings();
	}
	
	
	public static boolean useCustomCursor() 
	{		
		return useCustomCursor;
	}

	/**
	 * Do not use, this method is already loaded by the static block for this class.
	 * only use when the settings have been changed manually.
	 */
	public static void loadSettings() 
	{		
		root = Preferences.userRoot();
		node = root.node(preferencesNode);
		
		// Each key falls back to its default when absent: party pictures, custom cursor and
		// campaign messages on, view "list", must-vote off.
		usePartyPic = node.getBoolean("usePartyPic", true);
		useCustomCursor = node.getBoolean("useCustomCursor", true); 
		view = node.get("view","list");
		clientMustVote = node.getBoolean("clientMustVote", false);
		showCampaignMessage = node.getBoolean("showCampaignMessage", true);
	}
	
	public static void saveSettings()
	{
		root = Preferences.userRoot();
		node = root.node(preferencesNode);
		
		// Writes all five values, including unchanged ones, so afterwards the node matches the
		// fields.
		node.putBoolean("usePartyPic", usePartyPic);
		node.putBoolean("useCustomCursor", useCustomCursor); 
		node.put("view",view);
		node.putBoolean("clientMustVote" , clientMustVote);
		node.putBoolean("showCampaignMessage", showCampaignMessage);
	}
	
	public static boolean usePartyPic()
	{
		return usePartyPic;
	}

	public static String getView() 
	{
		return view;
	}
	
	public static void setUsePartyPicture(boolean use)
	{
		usePartyPic = use;
	}
	
	public static void setUseCustomPicture(boolean selected) 
	{
		useCustomCursor = selected;		
	}


	public static void setView(String viewMode) 
	{
		// A null view becomes "list"; any other string is stored as given, and the settings screen
		// selects a button only for "list", "grid" or "row".
		if(viewMode != null)
			view = viewMode;
		else
			view = "list";	
	}
	
	/**
	 * IO and backing-store errors are printed to standard error and the method returns normally.
	 */
	public static void backUp(FileOutputStream fileOutputStream)
	{
		try (fileOutputStream) {
			// This exports only this node's keys, not its children. The caller's stream is closed
			// here, whether or not the export succeeds.
			node.exportNode(fileOutputStream);
			fileOutputStream.close();			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restore the saved settings from the specified file.
	 */
	public static void restoreBackUp(FileInputStream fileOutputStream)
	{
		try {
			// Import writes into the preferences store but leaves the static fields unchanged;
			// call loadSettings afterwards to use the restored values. This method does not close
			// the stream.
			Preferences.importPreferences(fileOutputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidPreferencesFormatException e) {
			e.printStackTrace();
		}
	}

	public static boolean getClientMustVote() {
		return clientMustVote;
	}

	public static void setClientMustVote(boolean selected) {
		clientMustVote = selected;		
	}
	
	public static boolean isShowCampaignMessage() {
		return showCampaignMessage;
	}

	public static void setShowCampaignMessage(boolean show)	
	{
		showCampaignMessage = show;
	}
}
