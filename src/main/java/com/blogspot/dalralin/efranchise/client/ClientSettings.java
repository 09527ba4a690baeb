package com.blogspot.dalralin.efranchise.client;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

/**
 *  This class allows easier access to settings only for the client program.
 *
 */
public class ClientSettings {
	/**
	 * Preferences node location for settings for the E-Client
	 */
	private static final String preferencesNode = "com/blogspot/dalralin/Staphy/E-franchise/client/Settings";
	/**
	 * This property indicates if the client app should automatically connect to the server
	 */
	private static boolean autoConnectToServer;
	/**
	 * Indicates if the program should display adverts on the advert panel or not
	 */
	private static boolean displayAdverts;
	/**
	 * Indicates if the program should use full screen when opened
	 */
	private static boolean useFullScreen;
	/**
	 * Text to be displayed on the Advert panel
	 */
	private static String advertText;
	/**
	 * ID perhaps even a name given just to identify the module or the family to which the client client program has been placed
	 */
	private static String ID;
	/**
	 * Name of the look and feel for the user interface 
	 */
	private static String lookAndFeel;
	/**
	 * The address of the server the client will try to connect to if it is
	 * initially configured to do so.
	 */
	private static String serverIP;
	/**
	 * The preferred window dimension for display.
	 */
	private static Dimension windowDimensions;
	/**
	 * the root node for accessing the preference api
	 */
	private static Preferences root;
	/**
	 * The item holding all preference resources
	 */
	private static Preferences node;
	/**
	 * The port number of the primary port/Socket in which the client listens
	 * to from the server.
	 */
	private static int primaryPort;
	/**
	 * The port number of the secondary port/Socket from which the client listens
	 * to from the server.
	 */
	private static int secondaryPort;
	/**
	 * The number of times the client will retry a connection that has resulted in failure.
	 */
	private static int retryCount;
	/**
	 * The time the client is supposed to wait before automatically retrying the connection to the server.
	 */
	private static int timeToWait;
	
	/**
	 * Specifies whether or not a password is used to protect against illegal log in
	 */
	private static boolean usePassword;
	/**
	 * The hashed password used to protect against illegal log in
	 */
	private static byte[] password;
	/**
	 * The salt used in hashing the password
	 */
	private static byte[] salt;
	/**
	 * The directory last used, defaulting to the user's home directory
	 */
	private static String lastUsedDirectory;

	static {
		// load all the settings the very first time
		loadSettings();
	}

	/**
	 * Backs up the settings to the provided file stream
	 * 
	 * @param file
	 *            The file stream to which the settings will be backed up
	 */
	public static void backUp(FileOutputStream file) {
		// The stream is closed here, whether or not the export succeeds, so callers must not
		// write to it afterwards. Only this client's node is exported.
		try (file) {
			node.exportNode(file);
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the various settings from the settings file node
	 */
	private static void loadSettings() {
		// Each value comes from the stored preference if there is one. Otherwise it comes from
		// ProgramWideSettings where used, and then from the literal default.
		root = Preferences.userRoot();

		node = root.node(preferencesNode);
		// For example, if no "primaryPort" is stored and no "ClientPrimaryPort" is set, the port
		// is 5001.
		primaryPort = node.getInt("primaryPort",
				ProgramWideSettings.getInt("ClientPrimaryPort", 5001));
		secondaryPort = node.getInt("secondaryPort",
				ProgramWideSettings.getInt("ClientSecondaryPort", 5002));
		advertText = node.get("advert", "E-Franchise Client");
		lookAndFeel = node.get("lookAndFeel",
				UIManager.getSystemLookAndFeelClassName());
		displayAdverts = node.getBoolean("displayAdverts", true);
		autoConnectToServer = node.getBoolean("autoConnectToServer", true);
		useFullScreen = node.getBoolean("useFullScreen", false);
		int x = node.getInt("windowDimension.x",
				ProgramWideSettings.getInt("ClientWindowWidth", 700));
		int y = node.getInt("windowDimension.y",
				ProgramWideSettings.getInt("ClientWindowHeight", 550));
		windowDimensions = new Dimension(x, y);
		serverIP = "127.0.0.1";
		String test = ProgramWideSettings.getString("ClientServerIP", null);
		if (ProgramUtilities.isValidIpadddress(test)) {
			serverIP = test;
		}
		serverIP = node.get("serverIP", serverIP);
		ID = node.get("id", "Client");
		timeToWait = node.getInt("timeToWait", 30); // 30 seconds
		retryCount = node.getInt("retryCount", 5);
		usePassword = node.getBoolean("usePassword", false);
		// Password and salt stay null when they were never saved.
		password = node.getByteArray("password", null);
		salt = node.getByteArray("salt", null);
		lastUsedDirectory = node.get("lastUsedDirectory",
				System.getProperty("user.home"));

	}

	/**
	 * Saves the settings to the node
	 */
	static void saveSettings() {
		root = Preferences.userRoot();

		node = root.node(preferencesNode);
		// Preferences.put rejects null values, so the string settings must be non-null when this
		// runs.
		node.putInt("primaryPort", primaryPort);
		node.putInt("secondaryPort", secondaryPort);
		node.put("advert", advertText);
		node.put("lookAndFeel", lookAndFeel);
		node.putBoolean("displayAdverts", displayAdverts);
		node.putBoolean("autoConnectToServer", autoConnectToServer);
		node.putBoolean("useFullScreen", useFullScreen);
		node.putInt("windowDimension.x", windowDimensions.width);
		node.putInt("windowDimension.y", windowDimensions.height);
		node.put("serverIP", serverIP);
		node.putInt("timeToWait", timeToWait);
		node.putInt("retryCount", retryCount);
		node.put("id", ID);
		node.putBoolean("usePassword", usePassword);
		// A null password throws before the salt is written, so a null password also leaves the
		// stored salt unchanged. Stored values are not removed.
		try {
			node.putByteArray("password", password);
			node.putByteArray("salt", salt);
		} catch (NullPointerException e) {
			// do nothing we accept them as null
		}
		try {
			node.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		// This key is written after the flush, so this call does not flush it.
		node.put("lastUsedDirectory", lastUsedDirectory);
	}

	/**
	 * Restores the setting backups from an input stream. Note. This action will
	 * replace all the settings for clients during that time. In order to
	 * immediately make the configuration for the client, it will load all the
	 * settings
	 * 
	 * @param stream
	 *            The input stream of the file containing all the settings
	 */
	public static void restoreBackUp(InputStream stream) {

		try {
			// The imported values land in the preference store first. The reload then copies them
			// into the static fields.
			Preferences.importPreferences(stream);
			loadSettings();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidPreferencesFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the autoConnectToServer
	 */
	public static boolean isAutoConnectToServer() {
		return autoConnectToServer;
	}

	/**
	 * Specifies if the app should display adverts on the Panel or not
	 * 
	 * @return the displayAdverts
	 */
	public static boolean isDisplayAdverts() {
		return displayAdverts;
	}

	/**
	 * @return the useFullScreen
	 */
	public static boolean isUseFullScreen() {
		return useFullScreen;
	}

	/**
	 * @return the advertText
	 */
	public static String getAdvertText() {
		return advertText;
	}

	/**
	 * @return the iD
	 */
	public static String getID() {
		return ID;
	}

	/**
	 * @return the lookAndFeel
	 */
	public static String getLookAndFeel() {
		return lookAndFeel;
	}

	/**
	 * @return the serverIP
	 */
	public static String getServerIP() {
		return serverIP;
	}

	/**
	 * @return the windowDimensions
	 */
	public static Dimension getWindowDimensions() {
		return windowDimensions;
	}

	/**
	 * @return the primaryPort
	 */
	public static int getPrimaryPort() {
		return primaryPort;
	}

	/**
	 * @return the secondaryPort
	 */
	public static int getSecondaryPort() {
		return secondaryPort;
	}

	/**
	 * @return the retyCount
	 */
	public static int getRetryCount() {
		return retryCount;
	}

	/**
	 * @return the timeToWait
	 */
	public static int getTimeToWait() {
		return timeToWait;
	}

	/**
	 * @param autoConnectToServer
	 *            the autoConnectToServer to set
	 */
	public static void setAutoConnectToServer(boolean autoConnectToServer) {
		ClientSettings.autoConnectToServer = autoConnectToServer;
	}

	/**
	 * @param displayAdverts
	 *            the displayAdverts to set
	 */
	public static void setDisplayAdverts(boolean displayAdverts) {
		ClientSettings.displayAdverts = displayAdverts;
	}

	/**
	 * @param useFullScreen
	 *            the useFullScreen to set
	 */
	public static void setUseFullScreen(boolean useFullScreen) {
		ClientSettings.useFullScreen = useFullScreen;
	}

	/**
	 * @param advertText
	 *            the advertText to set
	 */
	public static void setAdvertText(String advertText) {
		ClientSettings.advertText = advertText;
	}

	/**
	 * @param iD
	 *            the iD to set
	 */
	public static void setID(String iD) {
		ID = iD;
	}

	/**
	 * @param lookAndFeel
	 *            the lookAndFeel to set
	 */
	public static void setLookAndFeel(String lookAndFeel) {
		ClientSettings.lookAndFeel = lookAndFeel;
	}

	/**
	 * @param serverIP
	 *            the serverIP to set
	 */
	public static void setServerIP(String serverIP) {
		ClientSettings.serverIP = serverIP;
	}

	/**
	 * @param windowDimensions
	 *            the windowDimensions to set
	 */
	public static void setWindowDimensions(Dimension windowDimensions) {
		ClientSettings.windowDimensions = windowDimensions;
	}

	/**
	 * @param primaryPort
	 *            the primaryPort to set
	 */
	public static void setPrimaryPort(int primaryPort) {
		// Only 0 to 65535 is accepted. Any other value, such as 70000, is ignored and the previous
		// port is kept.
		if (primaryPort > 65535 || primaryPort < 0) {
			// invalid port: there will be no assignment
		} else {
			ClientSettings.primaryPort = primaryPort;
		}
	}

	/**
	 * @param secondaryPort
	 *            the secondaryPort to set
	 */
	public static void setSecondaryPort(int secondaryPort) {
		// Same range rule as the primary port: values outside 0 to 65535 leave the old value in
		// place.
		if (secondaryPort > 65535 || secondaryPort < 0) {
			// invalid port: there will be no assignment
		} else {
			ClientSettings.secondaryPort = secondaryPort;
		}
	}

	/**
	 * @param retryCount
	 *            the retyCount to set
	 */
	public static void setRetryCount(int retryCount) {
		ClientSettings.retryCount = retryCount;
	}

	/**
	 * @param timeToWait
	 *            the timeToWait to set
	 */
	public static void setTimeToWait(int timeToWait) {
		ClientSettings.timeToWait = timeToWait;
	}

	/**
	 * Restores all the settings to default, keeping the password and salt
	 * 
	 */
	public static void restoreDefaults() {
		root = Preferences.userRoot();
		node = root.node(preferencesNode);

		// Password and salt are kept before the node is cleared, because loadSettings would reset
		// them to null.
		byte[] password = getPassword();
		byte[] salt = getSalt();
		try {
			// If clearing fails, loadSettings rereads the old stored values instead of the
			// defaults.
			node.clear();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		loadSettings();
		setSalt(salt);
		setPassword(password);
		// Password protection stays on only if a password was kept. For example, a null password
		// turns it off.
		setUsePassword(password != null);
		saveSettings();
	}

	/**
	 * Specifies if the client will use a password to validate data in a total
	 * installation
	 * 
	 * @return The status of the usePassword
	 */
	public static boolean isUsePassword() {
		return usePassword;
	}

	/**
	 * 
	 * @return The password that is used to guard secure access
	 */
	public static byte[] getPassword() {
		return password;
	}

	/**
	 * 
	 * @return All the random bytes that is used to stretch the key, and to make
	 *         it have more randomness
	 */
	public static byte[] getSalt() {
		return salt;
	}

	/**
	 * Specifies if a password will be used to defend against unauthorized entry
	 * in the total installation
	 * 
	 * @param usePassword
	 *            the usePassword status to set
	 */
	public static void setUsePassword(boolean usePassword) {
		ClientSettings.usePassword = usePassword;
	}

	/**
	 * Sets the password to be used
	 * 
	 * @param password
	 *            the password to set
	 */
	public static void setPassword(byte[] password) {
		ClientSettings.password = password;
	}

	/**
	 * Sets the salt bits for use in case password storage
	 * 
	 * @param salt
	 *            the salt to set
	 */
	public static void setSalt(byte[] salt) {
		ClientSettings.salt = salt;
	}

}
