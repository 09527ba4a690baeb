/*
 * Stores the grading vote-type options as static fields that mirror keys in one user-preferences
 * node: loadSettings reads every key with a default, and saveSettings writes the current field
 * values back. The static initializer loads once when the class is first used, so the getters
 * return stored values without any earlier call. Setters change only the in-memory fields, so
 * nothing reaches the node until saveSettings runs. backUp and restoreBackUp move the node's
 * contents to and from an XML stream, and a restore does not refresh the fields by itself.
 */
package com.blogspot.dalralin.efranchise.voteTypes.grading;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

public class GradingSettings {
	private static final String preferencesNode = "com/blogspot/dalralin/Staphy/E-franchise/Grading/Settings";
	/**
	 * node is set by the static initializer before any other member can run, which is why backUp
	 * can use it without a null check.
	 */
	private static Preferences node, root;
	private static boolean enterToAddOption, enterToAddQuestion;
	private static String view;
	private static boolean useOneVotingScreen;
	private static boolean userMustVote;
	
	static {
		loadSettings();
	}
	
	/**
	 * Defaults apply when a key is absent: both enter-to-add flags false, one voting screen true,
	 * view "list", and userMustVote false.
	 */
	public static void loadSettings() {
		root = Preferences.userRoot();
		node = root.node(preferencesNode);
		enterToAddOption = node.getBoolean("enterToAddOption", false);
		enterToAddQuestion = node.getBoolean("enterToAddQuestion", false);
		useOneVotingScreen = node.getBoolean("useOneVotingScreen", true);
		view = node.get("view", "list");
		userMustVote = node.getBoolean("userMustVote", false);
	}
	/**
	 * Writes all five keys to the node, including unchanged ones, so the stored state always
	 * matches the fields as a whole.
	 */
	public static void saveSettings() {
		root = Preferences.userRoot();
		node = root.node(preferencesNode);
		node.putBoolean("enterToAddOption", enterToAddOption);
		node.putBoolean("enterToAddQuestion", enterToAddQuestion);
		node.putBoolean("useOneVotingScreen", useOneVotingScreen);
		node.put("view", view);
		node.putBoolean("userMustVote", userMustVote);
	}
	
	public static boolean isEnterToAddOption() {
		return enterToAddOption;
	}
	public static void setEnterToAddOption(boolean enterToAddOption) {
		GradingSettings.enterToAddOption = enterToAddOption;
	}
	public static boolean isEnterToAddQuestion() {
		return enterToAddQuestion;
	}
	public static void setEnterToAddQuestion(boolean enterToAddQuestion) {
		GradingSettings.enterToAddQuestion = enterToAddQuestion;
	}
	
	/**
	 * Exports only this node's keys, not child nodes; I/O or store failures are printed and
	 * swallowed, so the caller gets no signal that the backup failed.
	 */
	public static void backUp(FileOutputStream fileOutputStream) {
		try {
			node.exportNode(fileOutputStream);
		} catch (IOException | BackingStoreException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Imported values go into the preference store only; the static fields keep their old values
	 * until loadSettings runs again. Format and I/O errors are printed and swallowed.
	 */
	public static void restoreBackUp(FileInputStream fis) {
		try {
			Preferences.importPreferences(fis);
		} catch (IOException | InvalidPreferencesFormatException e) {
			e.printStackTrace();
		}
	}
	
	public static void setView(String view) {
		GradingSettings.view = view;
	}
	public static String getView() {
		return view;
	}
	public static boolean isUseOneVotingScreen() {
		return useOneVotingScreen;
	}
	public static void setUseOneVotingScreen(boolean use) {
		GradingSettings.useOneVotingScreen = use;
	}
	public static boolean isUserMustVote() {
		return userMustVote;
	}
	public static void setUserMustVote(boolean userMustVote) {
		GradingSettings.userMustVote = userMustVote;
	}
}
