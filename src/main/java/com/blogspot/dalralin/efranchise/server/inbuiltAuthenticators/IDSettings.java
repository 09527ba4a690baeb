/*
 * Static settings for the ID allow list, stored in a user Preferences node. They consist of a flag
 * that switches the list on and the list itself. The list is persisted as a count key plus one key
 * per entry: allowedIDs0, allowedIDs1 and so on. The static initializer loads everything once. The
 * mutators change memory only until saveSettings is called, and after restoreBackUp imports an
 * exported node, loadSettings must run again to refresh the fields.
 */
package com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

public class IDSettings {
	private static final String preferencesNode = "com/blogspot/dalralin/Staphy/E-franchise/server/IDAuthenticator/Settings";
	private static Preferences root;
	private static Preferences node;

	static {
		loadSettings();
	}

	private static boolean allowSpecific;
	private static ArrayList<String> allowedIDs;

	public static void loadSettings() {
		root = Preferences.userRoot();
		node = root.node(preferencesNode);
		allowSpecific = node.getBoolean("allowSpecific", false);
		// With a count of 2, this reads allowedIDs0 and allowedIDs1. A key that is missing becomes
		// an empty-string entry.
		int k = node.getInt("allowedIDsCount", 0);
		allowedIDs = new ArrayList<>();
		for (int i = 0; i < k; i++) {
			allowedIDs.add(node.get("allowedIDs" + i, ""));
		}
	}

	/**
	 * Writes the count and then one key per entry. Keys from an earlier, longer list stay in the
	 * node, but loadSettings reads only up to the count, so they are ignored.
	 */
	public static void saveSettings() {
		node.putBoolean("allowSpecific", allowSpecific);
		node.putInt("allowedIDsCount", allowedIDs.size());
		for (int i = 0; i < allowedIDs.size(); i++) {
			node.put("allowedIDs" + i, allowedIDs.get(i));
		}
	}

	public static boolean isAllowSpecific() {
		return allowSpecific;
	}

	public static void setAllowSpecific(boolean allowSpecific) {
		IDSettings.allowSpecific = allowSpecific;
	}

	/**
	 * Returns the field itself. Changes the caller makes to the list affect IDAuthenticator's
	 * checks at once, before any save.
	 */
	public static ArrayList<String> getAllowedIDs() {
		return allowedIDs;
	}

	/**
	 * Stores the given reference. It must not be null, because saveSettings, addAllowedID and
	 * IDAuthenticator all call methods on it.
	 */
	public static void setAllowedIDs(ArrayList<String> allowedIDs) {
		IDSettings.allowedIDs = allowedIDs;
	}

	public static void backUp(FileOutputStream fileOutputStream) {
		try {

			node.exportNode(fileOutputStream);
			fileOutputStream.close();

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (BackingStoreException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * As with the captcha settings, the import goes to the node paths named in the XML. The fields
	 * change only after loadSettings.
	 */
	public static void restoreBackUp(FileInputStream fileOutputStream) {
		try {

			Preferences.importPreferences(fileOutputStream);
			fileOutputStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InvalidPreferencesFormatException e1) {
			e1.printStackTrace();
		}
	}

	public static void addAllowedID(String id) {
		allowedIDs.add(id);
		
	}

	public static void clearAllowedIDs() {
		allowedIDs.clear();
		
	}

}
