/*
 * Holds the three scale-of-preference options in static fields, which are loaded from a user
 * Preferences node when the class is first used and written back only by saveSettings. The setters
 * change memory only. backUp and restoreBackUp export and import that node as XML, and a restore
 * reloads the fields so memory and store match again.
 */
package com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

public class SOPSettings {
    /**
     * A relative path, resolved against the user root in loadSettings and saveSettings.
     */
    private static final String preferencesNode = "com/example/voting/E-franchise/ScaleOfPreference/Settings";
    private static Preferences node;
    private static Preferences root;

    private static boolean userCanDeleteOption;
    private static boolean sortOptionslist;
    private static boolean shuffleOptionsList;

    static {
	// Runs once when the class is first used, so no getter can read the fields before they are
	// loaded.
	loadSettings();
    }

    public static void loadSettings() {
	root = Preferences.userRoot();
	node = root.node(preferencesNode);
	// Missing keys fall back to defaults: deletion off, sorting off, shuffling on.
	userCanDeleteOption = node.getBoolean("userCanDeleteOption", false);
	// The stored key is spelled "sortOptionsList", unlike the field, so loadSettings and
	// saveSettings must keep using the same key.
	sortOptionslist = node.getBoolean("sortOptionsList", false);
	shuffleOptionsList = node.getBoolean("shuffleOptionsList", true);
    }

    public static void saveSettings() {
	root = Preferences.userRoot();
	node = root.node(preferencesNode);
	node.putBoolean("userCanDeleteOption", userCanDeleteOption);
	node.putBoolean("sortOptionsList", sortOptionslist);
	node.putBoolean("shuffleOptionsList", shuffleOptionsList);
    }

    public static void backUp(FileOutputStream fileOutputStream) {
	try {
	    // exportNode writes only this node's own keys, not its children, and the stream is then
	    // closed.
	    node.exportNode(fileOutputStream);
	    fileOutputStream.close();
	} catch (IOException | BackingStoreException e) {
	    e.printStackTrace();
	}
    }
    
    public static void restoreBackUp(FileInputStream fis){
    	try {
	    // The import writes into the node path recorded inside the XML, which is the node the
	    // backup came from.
	    Preferences.importPreferences(fis);
	    // bring the in-memory values back in line with the restored store
	    loadSettings();
	} catch (IOException | InvalidPreferencesFormatException e) {
	    e.printStackTrace();
	}
    }

    public static boolean isUserCanDeleteOption() {
	return userCanDeleteOption;
    }

    public static void setUserCanDeleteOption(boolean userCanDeleteOption) {
	SOPSettings.userCanDeleteOption = userCanDeleteOption;
    }

    public static boolean isSortOptionslist() {
	return sortOptionslist;
    }

    public static void setSortOptionslist(boolean sortOptionslist) {
	SOPSettings.sortOptionslist = sortOptionslist;
    }

    public static boolean isShuffleOptionsList() {
	return shuffleOptionsList;
    }

    public static void setShuffleOptionsList(boolean shuffleOptionsList) {
	SOPSettings.shuffleOptionsList = shuffleOptionsList;
    }
}
