package com.blogspot.dalralin.efranchise.programUtilities;

import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * A class that is used to set and get values from the user {@link Preferences}.
 * The preferences are mirrored in a settings text file.
 * 
 *
 */
public class ProgramWideSettings {
	private static Logger logger = Logger.getLogger(ProgramWideSettings.class.getName());
	
	/**
	 * The path is relative to the working directory at start-up, so launching from another folder
	 * reads and writes a different file.
	 */
	private static File file = new File(System.getProperty("user.dir")+"/settings/efranchise.settings");

	
	private static final String preferencesNode = "com/example/Alex/E-franchise/program/Settings";
	private static Preferences root;
	private static Preferences node;
	/**
	 * Only the keys listed here are read from or written to the settings file. A setting missing
	 * from this array lives only in Preferences.
	 */
	private static String[] keys = {"NotificationBoxDelay","NotificationBoxBackgroundRed",
		"NotificationBoxBackgroundGreen", "NotificationBoxBackgroundBlue",
		"NotificationBoxBackgroundAlpha","NotificationBoxPreferredWidth",
		"NotificationBoxPreferredHeight", "NotificationBoxShouldHideOnFocusLost",
		"NotificationBoxShouldRestartTimerOnMouseEntering","NotificationBoxFontSize",
		"NotificationBoxFont","ClientVoteResenderCount","ClientFailedVoteResendersSleepTime",
		"ClientVoteSenderCount","ClientWindowWidth","ClientWindowHeight","ClientServerIP",
		"ClientPrimaryPort", "ClientSecondaryPort","ClientVoteReplyScreenDelay","ClientConnectScreenTimerDelay",
		"ClientSendingAnimationDelay","DefaultTitleFontSize","DefaultTitleFont","CaptchaImageHeight",
		"CaptchaImageWidth","CaptchaFont","CaptchaFontSize","AnimationFont1","AnimationFont2",
		"AnimationFont3", "AnimationFontSize1","AnimationFontSize2","AnimationFontSize3",
		"Advert1","Advert2","Advert3", "AnimationPanelSize","AnimationTimerDelay1",
		"AnimationTimerDelay2", "PicturePreviewPanelWidth","PicturePreviewPanelHeight","ServerVoteCollatorCount",
		"ServerClientAuthenticatorCount","ServerWindowWidth","ServerWindowHeight","ServerPrimaryPort",
		"ServerSecondaryPort", "ServerMaximumConnections","ServerConfigurationButtonFontSize",
		"ServerConfigurationButtonFont","ServerVoteButtonFont","ServerVoteButtonFontSize",
		"ServerAnimationsAreVisible","ClientAnimationsAreVisible"};

	/**
	 * Loads the default settings, then overrides them with the values in the
	 * settings file, or exports them if the file does not exist.
	 * 
	 */
	static {
		// Defaults are written first so the node exists and every key has a value before the file
		// overrides them. This also replaces any stored preferences with defaults each time the
		// class loads.
		saveSettings();
		file.getParentFile().mkdirs();
		try {
			// Hides the settings directory, not the file, on DOS-style file systems. Where that
			// fails or there is no such attribute, only a warning is logged.
			Files.setAttribute(file.getParentFile().toPath(), "dos:hidden", true);
		} catch (IOException | UnsupportedOperationException e1) {
			logger.warning("Could not hide important program settings file");
		}
		Properties pt = new Properties();
		if(file.exists()){
			try {
				// Properties.load accepts key:value lines, the format exportPreferences writes, so
				// an exported file reads back.
				try (FileInputStream in = new FileInputStream(file)) {
					pt.load(in);
				}
				for (String s : keys) {
					String val = pt.getProperty(s);
					// A key missing from the file is stored as the literal "<Missing Value>".
					// getInt and getDouble then return their defaults, getBoolean returns false,
					// and getString returns the literal.
					if(val == null){
						val = "<Missing Value>";
					}
					node.put(s, val);
				}
			} catch (IOException | NullPointerException e) {
				logger.info("Error Loading your Preferences: "+e.getMessage());
				NotificationBox.showMessage(null, "Error Loading your Preferences: "+e.getMessage());
			}
		}else{
			// On the first run the defaults are written out, so the file exists to be edited.
			exportPreferences(file);
		}
	}
	private static void exportPreferences(File file) {
		System.out.println("Exporting Preferences");
		PrintWriter writer = null;
		try {
			// PrintWriter(File) creates or truncates the file. Later write errors are not thrown
			// and show only through checkError.
			writer = new PrintWriter(file);
			for(String s : keys){
				writer.print(s);
				writer.print(":");
				// One key:value line per key, in the order of keys.
				writer.println(node.get(s, "<Missing Value>"));
			}
			
			writer.flush();
			if(writer.checkError()){
				writer.close();
				throw new FileNotFoundException("Could not save the file due to an error");
			}
			writer.close();
		} catch (FileNotFoundException e) {
			logger.info("Error Saving your Preferences: "+e.getMessage());
			NotificationBox.showMessage(null, "Error Saving your Preferences: "+e.getMessage());
		} 
		
	}
	/**
	 * Writes the default values of all settings to the preferences node.
	 * 
	 */
	public static void saveSettings() {

		// Creates the node if it does not exist yet.
		root = Preferences.userRoot();
		node = root.node(preferencesNode);


		// Sets All NotificationBox preferences here
		node.putInt("NotificationBoxDelay", 5000);
		node.putInt("NotificationBoxBackgroundRed", 204);
		node.putInt("NotificationBoxBackgroundGreen", 255);
		node.putInt("NotificationBoxBackgroundBlue", 255);
		node.putInt("NotificationBoxBackgroundAlpha", 100);
		node.putInt("NotificationBoxPreferredWidth", 275);
		node.putInt("NotificationBoxPreferredHeight", 125);
		node.putInt("NotificationBoxFontSize", 14);
		node.put("NotificationBoxFont", "calibri");
		node.putBoolean("NotificationBoxShouldHideOnFocusLost", true);
		node.putBoolean("NotificationBoxShouldRestartTimerOnMouseEntering",
				true);
		
		// Sets all Client preferences here
		node.putInt("ClientVoteResenderCount", 2);
		node.putInt("ClientFailedVoteResendersSleepTime", 3000);
		node.putInt("ClientVoteSenderCount", 1);
		node.putInt("ClientWindowWidth", 700);
		node.putInt("ClientWindowHeight", 550);
		node.putInt("ClientPrimaryPort", 5001);
		node.putInt("ClientSecondaryPort", 5002);
		node.putInt("ClientVoteReplyScreenDelay", 2000);
		node.putInt("ClientConnectScreenTimerDelay",500);
		node.putInt("ClientSendingAnimationDelay",80);
		node.putBoolean("ClientAnimationsAreVisible", true);
		node.put("ClientServerIP", "127.0.0.1");

		node.putInt("DefaultTitleFontSize", 30);
		node.putInt("CaptchaImageHeight", 50);
		node.putInt("CaptchaImageWidth", 150);
		node.putInt("CaptchaFontSize", 20);
		node.putInt("AnimationFontSize1", 34);
		node.putInt("AnimationFontSize2", 28);
		node.putInt("AnimationFontSize3", 22);
		node.putInt("AnimationPanelSize", 50);
		node.putInt("AnimationTimerDelay1", 50);
		node.putInt("AnimationTimerDelay2", 500);
		node.putInt("PicturePreviewPanelWidth", 100);
		node.putInt("PicturePreviewPanelHeight", 150);

		node.put("DefaultTitleFont", "castellar");
		node.put("CaptchaFont", "arial");
		node.put("AnimationFont1", "algerian");
		node.put("AnimationFont2", "calibri");
		node.put("AnimationFont3", "castellar");
		node.put("Advert1", "E-Franchise Software");
		node.put("Advert2", "Your Vote Is Your Power!!!");
		node.put("Advert3", "Alex's E-Franchise Software");
		
		//Server specific
		node.putInt("ServerVoteCollatorCount", 5);
		node.putInt("ServerClientAuthenticatorCount", 5);
		node.putInt("ServerWindowWidth", 700);
		node.putInt("ServerWindowHeight", 550);
		node.putInt("ServerPrimaryPort", 5001);
		node.putInt("ServerSecondaryPort", 5002);
		node.putInt("ServerMaximumConnections", 500);
		node.putInt("ServerConfigurationButtonFontSize",34);
		node.putInt("ServerVoteButtonFontSize",34);
		node.put("ServerConfigurationButtonFont", "algerian");
		node.put("ServerVoteButtonFont", "algerian");
		node.putBoolean("ServerAnimationsAreVisible", true);


	}
	/**
	 * Gets an integer value for the desired keys
	 * @param string key holding the value
	 * @param val default value to be returned
	 * @return the integer value 
	 */
	public static int getInt(String string, int val) {
		int retVal = val;
		try {
			// The default is passed as text, so a missing key parses back to val, and stored
			// non-numeric text also returns val. For example, "5000" gives 5000, and "<Missing
			// Value>" gives val.
			String k = node.get(string, val + "");
			retVal = Integer.parseInt(k);
		} catch (NumberFormatException e) {
			retVal = val;
		}
		return retVal;
	}
	/**
	 * Returns a boolean value associated with the key.
	 * The key must have been associated with a {@link Boolean}
	 * @param string the key containing the value
	 * @param val default value
	 * @return the boolean value for the given key else the val parameter
	 */
	public static boolean getBoolean(String string, boolean val) {
		boolean retVal = val;
		try {
			// Boolean.parseBoolean does not throw. Any stored text other than "true", ignoring
			// case, gives false rather than val.
			String k = node.get(string, val + "");
			retVal = Boolean.parseBoolean(k);
		} catch (NumberFormatException e) {
			retVal = val;
		}
		return retVal;
	}
	/**
	 * Returns a {@link Double} value associated with the key
	 * @param string The key holding the double value
	 * @param val  default value
	 * @return The {@link Double} value associated with the given key
	 */
	public static double getDouble(String string, double val){
		double retVal = val;
		try {
			String k = node.get(string, val + "");
			retVal = Double.parseDouble(k);
		} catch (NumberFormatException e) {
			retVal = val;
		}
		return retVal;
	}
	/**
	 * Gets a string value for the desired key
	 * @param str the key
	 * @param val default value, may be null
	 * @return the String value hold in the key. Returns val if and only if no String existed in the key
	 */
	public static String getString(String str, String val) {
		// Returns the stored text unchanged, including "<Missing Value>" loaded from the file.
		return node.get(str, val);
	}
	/**
	 * Reset the program's settings
	 * 1. deletes the program preference file
	 * 2. new Settings will have their default values set to it.
	 */
	public static void reset() {
		// Only the file is deleted. The preferences node keeps its values until the next start,
		// when defaults are rewritten and, with no file, exported again.
		boolean deleted =file.delete();
		if(!deleted){
			try {
				// Retried with Files.delete so the failure comes with an IOException message
				// explaining why.
				Files.delete(file.toPath());
			} catch (IOException e) {
				logger.warning("Error resetting Settings: "+e.getMessage());
				NotificationBox.showMessage(null, "Error Deleting File: "+e.getMessage());
			}
		}
	}
}
