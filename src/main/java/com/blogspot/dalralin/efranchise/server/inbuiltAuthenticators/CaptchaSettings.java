/*
 * Holds the captcha verification options (case sensitivity, whether retries are limited, and how
 * many retries) in static fields backed by a user Preferences node. The static initializer loads
 * them once, when the class is first used. The setters change only the in-memory copy, and
 * saveSettings writes that copy to the node. backUp and restoreBackUp export and import the node
 * as a Preferences XML stream, so a caller can take a snapshot and roll back to it; loadSettings
 * must run after an import for the fields to show the restored values.
 */
package com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

public class CaptchaSettings {
	private static final String preferencesNode = "com/blogspot/dalralin/Staphy/E-franchise/server/CaptchaVerification/Settings";
	private static Preferences root;
	private static Preferences node;

	static {
		loadSettings();
	}

	private static boolean caseSensitive;
	private static int retriesAllowed;
	private static boolean retriesLimited;

	/**
	 * Re-reads the node, which is what makes an imported backup visible to the getters. The
	 * defaults are case sensitive, 3 retries and retries not limited, so the count has no effect
	 * until limiting is switched on.
	 */
	public static void loadSettings() {
		root = Preferences.userRoot();
		node = root.node(preferencesNode);
		caseSensitive = node.getBoolean("caseSensitive", true);
		retriesAllowed = node.getInt("retriesAllowed", 3);
		retriesLimited = node.getBoolean("retriesLimited", false);
	}

	public static void saveSettings() {
		node.putBoolean("caseSensitive", caseSensitive);
		node.putInt("retriesAllowed", retriesAllowed);
		node.putBoolean("retriesLimited", retriesLimited);

	}

	public static boolean isCaseSensitive() {
		return caseSensitive;
	}


	public static void setisCaseSensitive(boolean isCaseSensitive) {
		CaptchaSettings.caseSensitive = isCaseSensitive;
	}

	/**
	 * Writes this node's entries as XML and closes the stream itself. Failures are only printed,
	 * so the caller cannot tell whether the backup exists.
	 */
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
	 * importPreferences writes to the node paths named inside the XML, not through the node field.
	 * The static fields keep their old values until loadSettings is called.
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

	public static void setRetriesLimited(boolean b) {
		CaptchaSettings.retriesLimited = b;

	}

	public static void setRetriesAllowed(int k) {
		CaptchaSettings.retriesAllowed = k;

	}

	public static int getRetriesAllowed() {
		return retriesAllowed;
	}

	public static boolean isRetriesLimited() {
		return retriesLimited;
	}

}
