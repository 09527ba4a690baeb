/*
 * Holds the server's settings in static fields and persists them in a user Preferences node. The
 * static block loads every value once, before first use; setters change only memory, and
 * saveSettings writes the values back, except setLastUsedDirectory and restoreDefaults, which save
 * at once. Vote types and authenticators are stored by class name and rebuilt by reflection; a
 * name that cannot be used yet is recorded, and loadScheduledClass later hands a ready instance to
 * every setting waiting on it. Authenticators may be dynamic proxies, which are saved and matched
 * by the plugin class name their PluginProxyHandler keeps. backUp, restoreBackUp and
 * restoreDefaults export, import or clear the same node.
 */
package com.blogspot.dalralin.efranchise.server;

import com.blogspot.dalralin.efranchise.programUtilities.PluginProxyHandler;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;
import com.blogspot.dalralin.efranchise.programUtilities.VoteType;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.ClientAuthenticator;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.VoterAuthenticator;
import com.blogspot.dalralin.efranchise.voteTypes.election.Election;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.UIManager;

/**
 * This class is responsible for persisting setting as well
 * as making the settings available for other modules as they
 * need them
 */
public class ServerSettings
{
    // A flag to show that some settings have been changed.
    private static boolean settingsChanged;

    // A unique path in preferences
    private static final String preferencesNode = "com/blogspot/dalralin/Staphy/E-franchise/server/Settings";
    /**
     * Only setPrimaryPort checks the 0 to 65535 range; a value read from preferences is used as
     * stored.
     */
    private static int primaryPort; // the primary port number to be used by the server instance
    private static int secondaryPort; // the secondary port number to be used by the server instance
    /**
     * setMaxConnections applies no range check.
     */
    private static int maxConnections;  // maximum allowed connections
    /**
     * root and node are reopened by loadSettings, saveSettings and restoreDefaults; backUp exports
     * whichever node was opened last.
     */
    private static Preferences root;
    private static Preferences node;
    /**
     * Can stay null after loadSettings when its class is not found; getCurrentVoteType then puts
     * in a new Election.
     */
    private static VoteType currentVoteType;
    private static VoteType defaultVoteType;
    private static String advertText;
    private static String lookAndFeel;
    private static boolean viewingResultsEndVoting;
    private static boolean useAdverts;
    private static boolean autoLoadLastConfiguration;
    private static boolean useFullScreen;
    private static boolean oneVotePerIP; // only allow one vote per IP
    private static Dimension windowDimensions;
    /**
     * Persisted as blockedipCount plus one key per entry: blockedip0, blockedip1, and so on.
     */
    private static ArrayList<String> blockedips;
    private static ArrayList<String> blockedPlugins;
    /**
     * Only kept here for other code to share; loadSettings and saveSettings never read or write
     * it.
     */
    private static JList<String> blockedipList;
    /**
     * Persisted under the key usePassword; restoreDefaults sets it from whether a password exists.
     */
    private static boolean passwordSet;
    /**
     * Password and salt are raw bytes, stored and returned exactly as given to setPassword and
     * setSalt.
     */
    private static byte[] password;
    private static byte[] salt;
    
    /**
     * Entries may be dynamic proxies around plugin instances; such entries are saved and compared
     * by the class name held in their PluginProxyHandler.
     */
    private static ArrayList<ClientAuthenticator> clientAuthenticators;
    private static ArrayList<VoterAuthenticator> voterAuthenticators;
    
    private static Logger logger = Logger.getLogger(ServerSettings.class.getName());
    private static String lastUsedDirectory; // last used directory
    private static boolean userCanVoteWhenServerUnreachable;
    private static String logFile;
    private static boolean enableLogging;

    // class name -> settings waiting for that class to become loadable
    private static HashMap<String, ArrayList<String>> scheduledClassLoads = new HashMap<>();

    // always load settings first
    static
    {
        // Any first use of a getter or setter triggers this load, so no caller has to call
        // loadSettings before reading a value.
        loadSettings();
        Server.initLogger(logger); // initialize the logger after trying to load log settings
    }

    private ServerSettings()
    {
    }

    /**
     * A null vote type is ignored, and settingsChanged stays as it was.
     */
    public static void setCurrentVoteType( VoteType voteType )
    {
        if( voteType == null )
            return;

        currentVoteType = voteType;
        settingsChanged = true;
    }
    /**
     * reads the preferences and sets the settings accordingly.
     */
    public static void loadSettings()
    {

        // Each value falls back to a default when its key is absent. For ports, connections and
        // window size, the fallback is asked of ProgramWideSettings, with a literal such as 5001
        // passed along.
        root = Preferences.userRoot();
        node = root.node( preferencesNode );
        primaryPort = node.getInt( "primaryPort", ProgramWideSettings.getInt("ServerPrimaryPort", 5001) );
        secondaryPort = node.getInt( "secondaryPort", ProgramWideSettings.getInt("ServerSecondaryPort", 5002) );
        maxConnections = node.getInt( "maxConnections", ProgramWideSettings.getInt("ServerMaximumConnections", 500) );
        
        // The class name defaults to Election, so a fresh node starts with an Election instance.
        String voteTypeName = node.get("currentVoteType", Election.class.getName());
        try
        {
            Class loadedClass = null;
            try
            {
                // A missing class leaves currentVoteType unchanged, which is null on the first
                // load. The name is recorded so that loadScheduledClass can fill the setting in
                // later.
                loadedClass = ClassLoader.getSystemClassLoader().loadClass(voteTypeName);
            }
            catch ( ClassNotFoundException ex)
            {
                scheduleClassLoad(voteTypeName, "currentVoteType");
            }

            if( loadedClass != null )
                currentVoteType = (VoteType) loadedClass.newInstance();
        }
        catch (ClassCastException | InstantiationException | IllegalAccessException ex)
        {
            // On these failures an Election is used at once, and the name is still recorded so
            // that a later loadScheduledClass can replace it.
            logger.info("Could not load current vote type. loading system defaults");
            logger.warning("Error: " + ex.getMessage());
            currentVoteType = new Election();
            scheduleClassLoad(voteTypeName, "currentVoteType");
        }
        
        // Same steps as the current vote type, under its own setting name, so both can wait on one
        // class.
        String defaultVoteTypeName = node.get("defaultVoteType", Election.class.getName());
        try
        {
            Class loadedClass = null;
            try
            {
                loadedClass = ClassLoader.getSystemClassLoader().loadClass(defaultVoteTypeName);
            }
            catch ( ClassNotFoundException ex)
            {
                scheduleClassLoad(defaultVoteTypeName, "defaultVoteType");
            }
            if( loadedClass != null )
                defaultVoteType = (VoteType) loadedClass.newInstance();
        }
        catch (ClassCastException | InstantiationException | IllegalAccessException ex)
        {
            logger.info("Could not load default configuration. loading system defaults");
            defaultVoteType = new Election();
            scheduleClassLoad(defaultVoteTypeName, "defaultVoteType");
        }
        
        advertText = node.get("advert", "E-Franchise Server");
        lookAndFeel = node.get("lookAndFeel", UIManager.getSystemLookAndFeelClassName());
        useAdverts = node.getBoolean( "useAdverts", true);
        autoLoadLastConfiguration = node.getBoolean( "autoLoadLastConfiguration", true);
        useFullScreen = node.getBoolean( "useFullScreen", false);
        passwordSet = node.getBoolean( "usePassword", false);
        viewingResultsEndVoting = node.getBoolean("viewingResultsEndVoting", true);
        
        int width = node.getInt( "windowDimension.x", ProgramWideSettings.getInt("ServerWindowWidth", 700) );
        int height  = node.getInt( "windowDimension.y", ProgramWideSettings.getInt("ServerWindowHeight", 550) );
        windowDimensions = new Dimension( width, height );
        
        // Only blockedipCount entries are read, so keys left over from an earlier, longer list are
        // ignored; a missing key within the count is added as null.
        int blockedIpCount = node.getInt( "blockedipCount", 0 );
        blockedips = new ArrayList<>();
        for( int index = 0; index < blockedIpCount; index++ )
            blockedips.add( node.get("blockedip" + index, null) );

        // Both stay null when they were never saved.
        salt = node.getByteArray( "salt", null);
        password = node.getByteArray( "password", null);

        // Authenticators are stored as a count plus one class name per index, e.g.
        // clientAuthenticators0, clientAuthenticators1.
        int clientAuthenticatorCount = node.getInt( "clientAuthenticatorCount", 0 );
        clientAuthenticators = new ArrayList();

        for( int index = 0; index < clientAuthenticatorCount; index++ )
        {
            String authenticatorClassName = node.get( "clientAuthenticators" + index, null );

            try
            {

                Class loadedClass = null;
                try
                {
                	// Loaded through the class loader of the ClientAuthenticator interface, not
                	// through the system loader used for vote types.
                	loadedClass = ClientAuthenticator.class.getClassLoader().loadClass(authenticatorClassName);
               }
                catch( ClassNotFoundException ex )
                {
                    scheduleClassLoad(authenticatorClassName, "clientAuthenticator");
                }

                if( loadedClass != null )
                {
                    Object instance = loadedClass.newInstance();
                    try
                    {
                        // A direct cast is tried first; the catch below covers instances that are
                        // not ClientAuthenticators as seen from this class.
                        clientAuthenticators.add((ClientAuthenticator) instance);
                    }
                    catch ( ClassCastException ex )
                    {
                        // The instance is wrapped in a dynamic proxy that implements
                        // Server.getPluginInterfaces(). Its PluginProxyHandler keeps the class
                        // name, which saveSettings and the add and remove methods read back to
                        // identify the plugin.
                        ClientAuthenticator authenticator = (ClientAuthenticator) Proxy.newProxyInstance(ClientAuthenticator.class.getClassLoader(), Server.getPluginInterfaces(), new PluginProxyHandler(instance, authenticatorClassName));
                        clientAuthenticators.add(authenticator);
                    }
                }

            }
            catch( InstantiationException | IllegalAccessException | NullPointerException | ClassCastException ex)
            {
                // Any of these failures leaves this authenticator out of the list, and its name is
                // recorded for loadScheduledClass.
                ex.printStackTrace();
                scheduleClassLoad(authenticatorClassName, "clientAuthenticator");
            }
        }

        // Mirrors the client loop with voterAuthenticatorCount and the keys voterAuthenticators0,
        // voterAuthenticators1, and so on.
        int voterAuthenticatorCount = node.getInt( "voterAuthenticatorCount", 0 );
        voterAuthenticators = new ArrayList();

        for( int index = 0; index < voterAuthenticatorCount; index++ )
        {
            String authenticatorClassName = node.get( "voterAuthenticators" + index, null );
            try
            {
                Class loadedClass = null;
                try
                {
                    ServerSettings.class.getClassLoader();
                	loadedClass = VoterAuthenticator.class.getClassLoader().loadClass(authenticatorClassName);
                }
                catch( ClassNotFoundException ex )
                {
                    scheduleClassLoad(authenticatorClassName, "voterAuthenticator");
                }

                if( loadedClass != null )
                {
                    Object instance = loadedClass.newInstance();
                    try
                    {
                        voterAuthenticators.add((VoterAuthenticator) instance);
                    }
                    catch ( ClassCastException ex )
                    {
                        VoterAuthenticator authenticator = (VoterAuthenticator) Proxy.newProxyInstance(VoterAuthenticator.class.getClassLoader(), Server.getPluginInterfaces(), new PluginProxyHandler(instance, authenticatorClassName));
                        voterAuthenticators.add(authenticator);
                    }
                }
            }
            catch( InstantiationException | IllegalAccessException | NullPointerException | ClassCastException ex)
            {
                ex.printStackTrace();
                scheduleClassLoad(authenticatorClassName, "voterAuthenticator");
            }
        }

        oneVotePerIP = node.getBoolean( "oneVotePerIP", false );
        lastUsedDirectory = node.get( "lastUsedDirectory", System.getProperty("user.home") );

        // Read the same count-plus-index way as the blocked IPs, using the keys blockedPlugin0,
        // blockedPlugin1, and so on.
        int blockedPluginsCount = node.getInt( "blockedPluginsCount", 0 );
        ServerSettings.blockedPlugins = new ArrayList<>();
        for( int index = 0; index < blockedPluginsCount; index++ )
            ServerSettings.blockedPlugins.add( node.get("blockedPlugin" + index, null) );

        userCanVoteWhenServerUnreachable = node.getBoolean("userCanVoteWhenServerUnreachable", false);
        
        enableLogging = node.getBoolean( "enableLogging", false );
        // The default log path is user.home followed by .E-Franchise, .logs and .log, joined with
        // the platform separator.
        logFile = node.get( "logFile", System.getProperty("user.home") + File.separator + ".E-Franchise"+File.separator + ".logs"+File.separator + ".log");
    }

    /**
     * Records which settings wait on a class that cannot be used now. One class name can collect
     * several settings; for example, one plugin class used as both vote types gives
     * [currentVoteType, defaultVoteType]. Nothing here removes entries, and a setting already
     * waiting is not added again when loadSettings runs again.
     */
    private static void scheduleClassLoad( String className, String settingName )
    {
        ArrayList scheduledSettings = scheduledClassLoads.get(className);
        if( scheduledSettings == null )
        {
            scheduledSettings = new ArrayList<>();
        }

        if( !scheduledSettings.contains(settingName) )
            scheduledSettings.add(settingName);
        // Storing the list is what registers a newly created list; for an existing list it puts
        // back the same object.
        scheduledClassLoads.put(className, scheduledSettings);
    }

    /**
     * True once any setting has waited on className. Entries are never removed, so it stays true
     * after loadScheduledClass has run.
     */
    protected static boolean isScheduledForLoad( String className )
    {
        if( scheduledClassLoads.containsKey(className) )
        {
            return true;
        }
        return false;
    }

    /**
     * Hands one instance to every setting waiting on className: vote types are replaced and
     * authenticators appended. Example: with [currentVoteType, clientAuthenticator] waiting, the
     * instance becomes the current vote type and is added to clientAuthenticators. It must
     * therefore be both types, or a cast throws ClassCastException. An unknown name returns with
     * nothing changed.
     */
    protected static void loadScheduledClass( String className, Object instance )
    {

        ArrayList<String> scheduledSettings = scheduledClassLoads.get(className);
        if( scheduledSettings == null )
            return;

        for( String setting: scheduledSettings )
        {
            // Setting names not listed below are ignored.
            switch( setting )
            {
                case "defaultVoteType":
                    defaultVoteType = (VoteType) instance;
                    break;
                case "currentVoteType":
                    currentVoteType = (VoteType) instance;
                    break;
                case "clientAuthenticator":
                    clientAuthenticators.add( (ClientAuthenticator) instance );
                    break;
                case "voterAuthenticator":
                    voterAuthenticators.add( (VoterAuthenticator) instance );
                    break;
            }
        }
    }

    public static void saveSettings()
    {
        // The node is reopened from the user root each time, so writes go to the same path that
        // loadSettings reads.
        root = Preferences.userRoot();
        node = root.node( preferencesNode );

        node.putInt( "primaryPort", primaryPort );
        node.putInt( "secondaryPort", secondaryPort );
        node.putInt( "maxConnections", maxConnections );
        
        // A proxied vote type is saved under the plugin class name from its handler, so the next
        // loadSettings loads the real plugin class rather than the proxy class.
        if( Proxy.isProxyClass(currentVoteType.getClass()) )
        {
            String className = ((PluginProxyHandler)Proxy.getInvocationHandler(currentVoteType)).getClassName();
            node.put("currentVoteType", className);
        }
        else
            node.put( "currentVoteType", currentVoteType.getClass().getName() );
        
        
        if( Proxy.isProxyClass(defaultVoteType.getClass()) )
        {
            String className = ((PluginProxyHandler)Proxy.getInvocationHandler(defaultVoteType)).getClassName();
            node.put("defaultVoteType", className);
        }
        else
            node.put("defaultVoteType", defaultVoteType.getClass().getName());
            
        node.put( "advert", advertText );
        node.put( "lookAndFeel", lookAndFeel );
        node.putBoolean( "useAdverts", useAdverts );
        node.putBoolean( "autoLoadLastConfiguration", autoLoadLastConfiguration );
        node.putBoolean( "useFullScreen", useFullScreen );
        node.putBoolean( "usePassword", passwordSet );
        node.putBoolean("viewingResultsEndVoting", viewingResultsEndVoting);
        node.putInt( "windowDimension.x", windowDimensions.width );
        node.putInt( "windowDimension.y", windowDimensions.height );
        
        try
        {
            // Preferences.putByteArray throws NullPointerException for a null value, and the catch
            // skips the rest. If salt is null, neither array is written; if only password is null,
            // the salt is still written.
            node.putByteArray("salt", salt);
            node.putByteArray("password", password);
        }
        catch ( NullPointerException npe) {}
        
        // Keys with higher indexes from a longer earlier list are not removed; the new count keeps
        // loadSettings from reading them.
        node.putInt( "blockedipCount", blockedips.size() );
        
        for( int index = 0; index < blockedips.size(); index++ )
        {
            String ip = blockedips.get(index);
            node.put( "blockedip" + index, ip);
        }

        try
        {
            // The flush covers the keys put so far. settingsChanged is cleared right after it,
            // even when the flush failed and was only logged.
            node.flush();
        }
        catch( BackingStoreException ex )
        {
            logger.warning("Error: " + ex.getMessage());
        }

        settingsChanged = false;
        
        // This key and the ones after it are put after the flush call, so this method does not
        // flush them itself.
        node.putInt( "clientAuthenticatorCount", clientAuthenticators.size() );

        for( int index = 0; index < clientAuthenticators.size(); index++ )
        {
            // Proxies are saved by the wrapped plugin's class name so that loadSettings can load
            // the real class. A proxy whose handler is not a PluginProxyHandler gets no key at
            // this index.
            if( Proxy.isProxyClass(clientAuthenticators.get(index).getClass()) )
            {
                InvocationHandler handler = Proxy.getInvocationHandler(clientAuthenticators.get(index));

                if( handler instanceof PluginProxyHandler )
                {
                    PluginProxyHandler proxyHandler = (PluginProxyHandler) handler;
                    String className = proxyHandler.getClassName();
                    node.put( "clientAuthenticators" + index, className );
                }
            }
            else
                node.put( "clientAuthenticators" + index, clientAuthenticators.get(index).getClass().getName() );
        }

        node.putInt( "voterAuthenticatorCount", voterAuthenticators.size() );

        // Same proxy-aware naming as the client loop, under voterAuthenticatorCount and
        // voterAuthenticators0, voterAuthenticators1, and so on.
        for( int index = 0; index < voterAuthenticators.size(); index++ )
        {
            if( Proxy.isProxyClass(voterAuthenticators.get(index).getClass()) )
            {
                InvocationHandler handler = Proxy.getInvocationHandler(voterAuthenticators.get(index));

                if( handler instanceof PluginProxyHandler )
                {
                    PluginProxyHandler proxyHandler = (PluginProxyHandler) handler;
                    node.put( "voterAuthenticators" + index, proxyHandler.getClassName() );
                }
            }
            else
                node.put( "voterAuthenticators" + index, voterAuthenticators.get(index).getClass().getName() );
        }

        node.putBoolean( "oneVotePerIP", oneVotePerIP);
        node.put( "lastUsedDirectory", lastUsedDirectory );

        // blockedPlugins are written as a count plus blockedPlugin0, blockedPlugin1, and so on,
        // matching what loadSettings reads.
        node.putInt( "blockedPluginsCount", blockedPlugins.size() );

        for( int index = 0; index < blockedPlugins.size(); index++ )
            node.put( "blockedPlugin" + index, blockedPlugins.get(index));

        node.putBoolean("userCanVoteWhenServerUnreachable", userCanVoteWhenServerUnreachable);
        
        node.putBoolean("enableLogging", enableLogging);
        node.put("logFile", logFile);
    }

    public static int getPrimaryPort()
    {
        return primaryPort;
    }

    public static int getSecondaryPort()
    {
        return secondaryPort;
    }

    public static void setPrimaryPort( int _port )
    {
        // Values outside 0 to 65535 are silently ignored; e.g. 70000 leaves the port unchanged. An
        // accepted value marks settingsChanged.
        if( _port > 65535 || _port < 0 )
            return;

        primaryPort = _port;
        settingsChanged = true;
    }

    /**
     * Returns the same field as isAutoLoadLastConfiguration.
     */
    public static boolean autoLoadLastConfiguration()
    {
        return autoLoadLastConfiguration;
    }

    public static boolean isSettingsChanged()
    {
        return settingsChanged;
    }

    public static String getPreferencesnode()
    {
        return preferencesNode;
    }

    /**
     * Falls back to a new Election when nothing was loaded, for example when the stored class was
     * not found. The Election is kept, so later calls return the same instance.
     */
    public static VoteType getCurrentVoteType()
    {
        if( currentVoteType == null )
            currentVoteType = new Election();
        
        return currentVoteType;
    }

    /**
     * Same lazy Election fallback as getCurrentVoteType, kept for later calls.
     */
    public static VoteType getDefaultVoteType()
    {
        if( defaultVoteType == null )
            defaultVoteType = new Election();
        
        return defaultVoteType;
    }

    public static String getAdvertText()
    {
        return advertText;
    }

    public static String getLookAndFeel()
    {
        return lookAndFeel;
    }

    public static boolean isUseAdverts()
    {
        return useAdverts;
    }

    public static boolean isAutoLoadLastConfiguration()
    {
        return autoLoadLastConfiguration;
    }

    public static boolean isUseFullScreen()
    {
        return useFullScreen;
    }

    public static Dimension getWindowDimensions()
    {
        return windowDimensions;
    }

    public static void setSettingsChanged( boolean _settingsChanged )
    {
        settingsChanged = _settingsChanged;
    }

    public static void setSecondaryPort( int _port )
    {
        // Same 0 to 65535 check as setPrimaryPort, but settingsChanged is left as it is.
        if( _port > 65535 || _port < 0 )
            return;

        secondaryPort = _port;
    }

    public static void setDefaultVoteType( VoteType _voteType )
    {
        // A null vote type is ignored; unlike setCurrentVoteType, settingsChanged is not set.
        if( _voteType == null )
            return;
        
        defaultVoteType = _voteType;
    }

    public static void setAdvertText( String _advert )
    {
        advertText = _advert;
    }

    public static void setLookAndFeel( String _lookAndFeel )
    {
        lookAndFeel = _lookAndFeel;
    }

    public static void setUseAdverts( boolean _use )
    {
        useAdverts = _use;
    }

    public static void setAutoLoadLastConfiguration( boolean _autoLoadLastConfiguration )
    {
        autoLoadLastConfiguration = _autoLoadLastConfiguration;
    }

    public static void setUseFullScreen( boolean _useFullScreen )
    {
        useFullScreen = _useFullScreen;
    }

    public static void setWindowDimensions( Dimension _windowDimensions )
    {
        windowDimensions = _windowDimensions;
    }

    public static int getMaxConnections()
    {
        return maxConnections;
    }

    public static void setMaxConnections( int _maxConnections )
    {
        maxConnections = _maxConnections;
    }

    public static ArrayList<String> getBlockedips()
    {
        // Returns the live list, so changes made by callers are what saveSettings writes.
        return blockedips;
    }

    public static void setBlockedips( ArrayList<String> _blockedips )
    {
        // The given list replaces the stored one. It must not be null, since addBlockedIP,
        // unblockIP and saveSettings use it directly.
        blockedips = _blockedips;
    }
    
    /**
     * Exports the node last opened by loadSettings, saveSettings or restoreDefaults. The stream is
     * closed whether or not the export succeeds.
     */
    public static void backUp( FileOutputStream _dataStream )
    {
        try( _dataStream )
        {
            // exportNode writes this node's keys as an XML document; the node's children are not
            // included.
            node.exportNode( _dataStream );
            _dataStream.close();

        }
        catch( IOException ex )
        {
            logger.warning("Error: " + ex.getMessage());
        }
        catch (BackingStoreException ex)
        {
            logger.warning("Error: " + ex.getMessage());
        }
    }

    /**
     * importPreferences writes the document's keys into the user preferences at the path recorded
     * in the document, and loadSettings then reads them into the fields. loadSettings is skipped
     * when the import throws. The stream is not closed here.
     */
    public static void restoreBackUp( FileInputStream _dataStream )
    {
        try
        {
            Preferences.importPreferences( _dataStream );
            loadSettings();
        }
        catch( IOException ex )
        {
            logger.warning("Error: " + ex.getMessage());
        }
        catch (InvalidPreferencesFormatException ex)
        {
            logger.warning("Error: " + ex.getMessage());
        }
    }

    public static void addBlockedIP( String ip )
    {
        // Null, empty and duplicate addresses are ignored; nothing is persisted until
        // saveSettings.
        if( ip == null || ip.isEmpty() )
            return;
            
        if( blockedips.contains(ip) )
            return;
            
        blockedips.add( ip );
    }

    public static boolean unblockIP( String ip )
    {
        // Returns true only when the address was in the list; only its first occurrence is
        // removed.
        return blockedips.remove(ip);
    }

    /**
     * Password and salt are read before the clear and put back afterwards, so a reset keeps the
     * login. passwordSet becomes true exactly when a password existed; e.g. a stored password with
     * usePassword false comes back with passwordSet true.
     */
    public static void restoreDefaults()
    {
        root = Preferences.userRoot();
        node = root.node( preferencesNode );

        byte []_password = getPassword();
        byte []_salt = getSalt();
        
        try
        {
            // clear removes this node's keys, so the loadSettings below falls back to every
            // default.
            node.clear();
        }
        catch (BackingStoreException ex)
        {
            logger.warning("Error: " + ex.getMessage());
        }
        loadSettings();
        setPassword( _password );
        setSalt( _salt );
        setPasswordSet(_password != null);
        // Saved at once so that the defaults and the kept password reach the preferences.
        saveSettings();
    }

    public static JList<String> getBlockedipList()
    {
        return blockedipList;
    }

    public static void setBlockedipList( JList<String> blockedipList )
    {
        ServerSettings.blockedipList = blockedipList;
    }

    public static boolean isPasswordSet()
    {
        return passwordSet;
    }

    public static void setPasswordSet( boolean _usePassword )
    {
        passwordSet = _usePassword;
    }

    public static byte[] getPassword()
    {
        return password;
    }

    public static byte[] getSalt()
    {
        return salt;
    }
    
    public static void setPassword( byte[] _password )
    {
        password = _password;
    }

    public static void setSalt( byte[] _salt )
    {
        salt = _salt;
    }

    public static boolean isViewingResultsEndVoting()
    {
        return viewingResultsEndVoting;
    }

    public static void setViewingResultsEndVoting( boolean _viewingResultsEndVoting )
    {
        viewingResultsEndVoting = _viewingResultsEndVoting;
    }

    public static ArrayList<ClientAuthenticator> getClientAuthenticators()
    {
        // Logs the count on every call and returns the live list, so additions by callers are
        // saved by saveSettings.
        logger.info("There are " + clientAuthenticators.size() + " client authenticators");
        return clientAuthenticators;
    }

    public static void setClientAuthenticators( ArrayList<ClientAuthenticator> _clientAuthenticators )
    {
        ServerSettings.clientAuthenticators = _clientAuthenticators;
    }

    public static ArrayList<VoterAuthenticator> getVoterAuthenticators()
    {
        logger.info("There are " + voterAuthenticators.size() + " Voter authenticators");
        return voterAuthenticators;
    }

    public static void setVoterAuthenticators( ArrayList<VoterAuthenticator> _voterAuthenticators )
    {
        ServerSettings.voterAuthenticators = _voterAuthenticators;
    }

    /**
     * Duplicates are judged by class name, with proxies compared by the wrapped plugin class name
     * from their PluginProxyHandler. A proxy wrapping class A and a plain instance of A count as
     * the same, so the second one is not added. Any proxy involved must carry a
     * PluginProxyHandler.
     */
    public static void addClientAuthenticator( ClientAuthenticator _clientAuthenticator )
    {
        if( _clientAuthenticator == null )
            return;
        
        boolean exists = false;
        ListIterator<ClientAuthenticator> iterator = clientAuthenticators.listIterator();
        
        while( iterator.hasNext() )
        {
            ClientAuthenticator currentAuthenticator = iterator.next();
            
            String newClassName = _clientAuthenticator.getClass().getName();
            String oldClassName = currentAuthenticator.getClass().getName();
            
            if( Proxy.isProxyClass( _clientAuthenticator.getClass()) )
            {
                newClassName = ((PluginProxyHandler) Proxy.getInvocationHandler(_clientAuthenticator)).getClassName();
            }
            
            if( Proxy.isProxyClass( currentAuthenticator.getClass()) )
            {
                oldClassName = ((PluginProxyHandler) Proxy.getInvocationHandler(currentAuthenticator)).getClassName();
            }
            
            if( newClassName.equals(oldClassName) )
            {
                // authenticator already added, exit
                exists = true;
                break;
            }
        }
        
        if(exists)
        {
            return;
        }
        
        clientAuthenticators.add(_clientAuthenticator);
    }

    public static void removeClientAuthenticator( ClientAuthenticator _clientAuthenticator )
    {
        // Removes only the first entry whose class name matches, using the same proxy-aware names
        // as addClientAuthenticator. The argument must not be null when the list has entries; when
        // nothing matches, the list is unchanged.
        ListIterator<ClientAuthenticator> iterator = clientAuthenticators.listIterator();
        
        while( iterator.hasNext() )
        {
            ClientAuthenticator currentAuthenticator = iterator.next();
            
            String newClassName = _clientAuthenticator.getClass().getName();
            String oldClassName = currentAuthenticator.getClass().getName();
            
            if( Proxy.isProxyClass( _clientAuthenticator.getClass()) )
            {
                newClassName = ((PluginProxyHandler) Proxy.getInvocationHandler(_clientAuthenticator)).getClassName();
            }
            
            if( Proxy.isProxyClass( currentAuthenticator.getClass()) )
            {
                oldClassName = ((PluginProxyHandler) Proxy.getInvocationHandler(currentAuthenticator)).getClassName();
            }
            
            if( newClassName.equals(oldClassName) )
            {
                // Removing through the iterator changes the list without breaking the iteration,
                // and the loop then stops.
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Same class-name matching as addClientAuthenticator: null and already-present plugin classes
     * are ignored.
     */
    public static void addVoterAuthenticator( VoterAuthenticator _voterAuthenticator )
    {
        if( _voterAuthenticator == null )
            return;
        
        boolean exists = false;
        ListIterator<VoterAuthenticator> iterator = voterAuthenticators.listIterator();
        
        while( iterator.hasNext() )
        {
            VoterAuthenticator currentAuthenticator = iterator.next();
            
            String newClassName = _voterAuthenticator.getClass().getName();
            String oldClassName = currentAuthenticator.getClass().getName();
            
            if( Proxy.isProxyClass( _voterAuthenticator.getClass()) )
            {
                newClassName = ((PluginProxyHandler) Proxy.getInvocationHandler(_voterAuthenticator)).getClassName();
            }
            
            if( Proxy.isProxyClass( currentAuthenticator.getClass()) )
            {
                oldClassName = ((PluginProxyHandler) Proxy.getInvocationHandler(currentAuthenticator)).getClassName();
            }
            
            if( newClassName.equals(oldClassName) )
            {
                // authenticator already added, exit
                exists = true;
                break;
            }
        }
        
        if(exists)
            return;
        
        voterAuthenticators.add(_voterAuthenticator);
    }

    public static void removeVoterAuthenticator( VoterAuthenticator _voterAuthenticator )
    {
        // Same first-match removal by class name as removeClientAuthenticator; the argument must
        // not be null when the list has entries.
        ListIterator<VoterAuthenticator> iterator = voterAuthenticators.listIterator();
        
        while( iterator.hasNext() )
        {
            VoterAuthenticator currentAuthenticator = iterator.next();
            
            String newClassName = _voterAuthenticator.getClass().getName();
            String oldClassName = currentAuthenticator.getClass().getName();
            
            if( Proxy.isProxyClass( _voterAuthenticator.getClass()) )
            {
                newClassName = ((PluginProxyHandler) Proxy.getInvocationHandler(_voterAuthenticator)).getClassName();
            }
            
            if( Proxy.isProxyClass( currentAuthenticator.getClass()) )
            {
                oldClassName = ((PluginProxyHandler) Proxy.getInvocationHandler(currentAuthenticator)).getClassName();
            }
            
            if( newClassName.equals(oldClassName) )
            {
                iterator.remove();
                break;
            }
        }
    }

    public static boolean isOneVotePerIP()
    {
        return oneVotePerIP;
    }

    public static void setOneVotePerIP( boolean _oneVotePerIP )
    {
        oneVotePerIP = _oneVotePerIP;
    }

    public static String getLastUsedDirectory()
    {
        return lastUsedDirectory;
    }

    public static void setLastUsedDirectory( String _directory )
    {
        // Null or empty input is reported to the log and ServerUI, and nothing changes.
        if( _directory == null || _directory.isEmpty() )
        {
            logger.info("No directory specified to set as last used");
            ServerUI.updateInfo("No directory specified to set as last used");
            return;
        }
        
        try
        {
            lastUsedDirectory = _directory;
            // Unlike most setters, this saves all settings at once, not only the directory.
            saveSettings();
        }
        catch( Exception ex)
        {
            logger.info("Error Saving last used directory");
            ServerUI.updateInfo("No directory specified to set as last used");
        }

    }

    public static void blockPlugin( String pluginName )
    {
        // Duplicate names are skipped; the list is persisted only by saveSettings.
        if( blockedPlugins.contains(pluginName) )
            return;
        blockedPlugins.add(pluginName);
    }

    public static boolean unblockPlugin( String pluginName )
    {
        // True only when the name was in the list; only its first occurrence is removed.
        return blockedPlugins.remove(pluginName);
    }

    public static ArrayList<String> getBlockedPlugins()
    {
        return blockedPlugins;
    }

    public static void setBlockedPlugins( ArrayList<String> _blockedPlugins )
    {
        blockedPlugins = _blockedPlugins;
    }
    
    public static boolean isUserCanVoteWhenServerUnreachable()
    {
        return userCanVoteWhenServerUnreachable;
    }
    
    public static void setUserCanVoteWhenServerUnreachable( boolean _userCanVoteWhenServerUnreachable)
    {
        userCanVoteWhenServerUnreachable = _userCanVoteWhenServerUnreachable;
    }

    public static String getLogFile()
    {
        return logFile;
    }

    public static void setLogFile( String _logFile )
    {
        logFile = _logFile;
    }

    public static boolean isEnableLogging()
    { 
        return enableLogging;
    }
    
    public static void setEnableLogging( boolean _enableLogging )
    {
        enableLogging = _enableLogging;
    }
    
}
