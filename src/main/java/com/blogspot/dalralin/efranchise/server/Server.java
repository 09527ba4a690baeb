/*
 * Runs the vote server as a Swing program or applet. It loads plug-in vote types and
 * authenticators from jar files, listens on two ports, checks each connecting station through a
 * chain of authenticators, and passes the encrypted, signed votes it receives to the current vote
 * type. All state is static and shared by three kinds of worker threads: acceptors put new sockets
 * on clientsAwaitingAuthentication; authenticator workers take them, run the handshake and key
 * exchange, and put ready voters on connectedClients; vote collators take a voter, handle one
 * message and put it back. startTheServer must run first to create the queues, bind the ports and
 * load plug-ins, and setVotingInProgress(true) starts the threads. endVoting sets the shared state
 * to finished, which ends their loops, and configurations are saved and opened as a serialized
 * configuration followed by its vote type.
 */
package com.blogspot.dalralin.efranchise.server;

import com.blogspot.dalralin.efranchise.programUtilities.CustomObjectReader;
import com.blogspot.dalralin.efranchise.programUtilities.PluginProxyHandler;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;
import com.blogspot.dalralin.efranchise.programUtilities.ServerConfiguration;
import com.blogspot.dalralin.efranchise.programUtilities.Station;
import com.blogspot.dalralin.efranchise.programUtilities.Vote;
import com.blogspot.dalralin.efranchise.programUtilities.VoteType;
import com.blogspot.dalralin.efranchise.programUtilities.Voter;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.ClientAuthenticator;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.VoterAuthenticator;
import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;
import com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators.CaptchaVerification;
import com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators.IDAuthenticator;
import com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators.QuestionVerification;
import com.blogspot.dalralin.efranchise.voteTypes.election.Election;
import com.blogspot.dalralin.efranchise.voteTypes.grading.Grading;
import com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference.ScaleOfPreference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.SplashScreen;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Policy;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignedObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.imageio.ImageIO;
import javax.net.ServerSocketFactory;
import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * All fields and nearly all methods are static, so the applet entry point and main drive the same
 * single server in this JVM. The nested ClientAuthenticators, VoteCollators and Connectors classes
 * read the shared queues and the volatile state directly.
 */
public class Server extends JApplet{
	private static final long serialVersionUID = -5764391209496484021L;

	/**
	 * This is because several ends in the application need to know what the current server state is.
	 * The state will change when several actions occur. 
	 */
	private static volatile ServerState state = ServerState.VOTINGNOTSTARTED;
	
	/**
	 * Server IDs of stations that passed authentication, added under the Server.class lock and
	 * removed by disconnectClient. An entry is null when no client authenticator supplied an ID,
	 * and being an ArrayList it keeps duplicates.
	 */
	private static ArrayList<String> connectedIDs;
	
	/**
	 * The queue of all connected clients
	 */
	private static LinkedBlockingQueue<Voter> connectedClients;
	
	/**
	 * The queue of all clients who have finished voting and disconnected
	 */
	private static LinkedBlockingQueue<Voter> disConnectedClients;
	
	/**
	 * All the clients that have ever connected.
	 */
	private static ArrayList<Voter> allClients;
	
	/**
	 * The queue of all clients who have connected to this server but have not yet been authenticated to begin the voting
	 */
	private static LinkedBlockingQueue<Socket> clientsAwaitingAuthentication;
	
	/**
	 * The port to listen on  for client connections
	 */
	private static ServerSocket primaryListener,
								/**
								 * The additional connection port to listen on for cleints connecting. Incase the primary is elsewhere.
								 */
								secondaryListener;
	
	/**
	 * Boolean of whether the server has been configured
	 */
	private static boolean serverConfigured;
	
	/**
	 * Whether voting is in progress
	 */
	private static boolean votingInProgress;
	
	/**
	 * The file chooser to use when open and saving configurations
	 */
	private static JFileChooser chooser;
	
	/**
	 * A thread for authenticating clients
	 */
	private static ClientAuthenticators[] clientAuthenticators;
	
	/**
	 * A thread for getting vote from clients
	 */
	private static VoteCollators[] voteCollators;
	
	/**
	 * One logger shared by all worker threads; initLogger attaches the file handler, and until it
	 * runs, records go to the default parent handlers.
	 */
	private static Logger logger = Logger.getLogger(Server.class.getName());
	
	/**
	 * How many currently connected clients.
	 */
	private static int connectedClientCount;
	
	/**
	 * Collection of all IP addresses that have voted in case the IP limitation is active.
	 */
	private static ArrayList<String> votedIPs = new ArrayList<>();
	
	/**
	 * Proxies for plug-in classes, filled by savePlugins while loadPlugins runs. startTheServer
	 * replaces all three with empty lists before loading, and getInstalledVoteTypes,
	 * getClientAuthenticators and getVoterAuthenticators append them after the built-in entries.
	 */
	private static ArrayList<VoterAuthenticator> pluggedInVoterAuthenticators;
	private static ArrayList<ClientAuthenticator> pluggedInClientAuthenticators;
	private static ArrayList<VoteType> pluggedInVoteTypes;
	
	/**
	 * IP strings of stations that finished client authentication, added under the Server.class
	 * lock and removed in disconnectClient. Being a set, it holds one entry for two stations
	 * behind the same address, so the first of them to disconnect removes it.
	 */
	public static HashSet<String> connectedIPs;
	
	/**
	 * Resolved against the user.dir working directory in loadPlugins.
	 */
	private final static String pluginDir = "plugins";
	/**
	 * One class loader over every plug-in jar, used to load plug-in classes and, through
	 * CustomObjectReader, to resolve plug-in classes when opening configurations and reading
	 * votes. It stays null when the noplugin flag skips loadPlugins, which is why
	 * authenticateClient falls back to the system class loader then.
	 */
	private static ServerPluginLoader pluginLoader;
	
	/**
	 * Splash state: g paints straight onto the splash overlay, and overlayImage holds the strip of
	 * background that updateSplashInfo repaints under each message. Both stay unused when no
	 * splash screen is configured.
	 */
	private static SplashScreen splashImage;
	private static Graphics g;
	private static BufferedImage overlayImage;
	/**
	 * Created once by initLogger and reused on later calls, so the same log file, opened in append
	 * mode, receives every record.
	 */
	private static Handler handler;
	
	/**
	 * An array of interface classes to pass to the proxy handler.
	 * These will be the interfaces the server will support for plugins
	 */
	private static Class<?>[] interfaces;
	static{
		// Every plug-in proxy is built with this whole array, so each proxy implements all seven
		// interfaces whatever the plug-in class itself implements; every call on a proxy goes to
		// its PluginProxyHandler.
		interfaces = new Class<?>[]{
			VoteType.class,
			ClientSideVotingScreen.class,
			VoterAuthenticator.class,
			ClientAuthenticator.class,
			Vote.class,
			Voter.class,
			ServerConfiguration.class,
		};
	};
	
	/**
	 * Whether to reset all settings
	 */
	private static boolean reset, noplugin, nodebug;
	
	/**
	 * Flags are lower-cased before matching, so RESET, Reset and reset all set the same field, and
	 * unknown arguments are ignored. The flags are read only later, inside the event-thread task
	 * and startTheServer.
	 */
	public static void main(String[] args) {
		ArrayList<String> argList = new ArrayList<>();
		for(String arg :args){
			argList.add(arg.toLowerCase());
		}
		if(argList.contains("reset")){
			reset = true;
		}
		
		if(argList.contains("noplugin")){
			noplugin = true;
		}
		if(argList.contains("nodebug")){
			nodebug = true;
		}
		
		// The whole startup, from splash painting to building ServerUI, runs as one task on the
		// Swing event thread, so the splash updates made in startTheServer are drawn from there
		// too.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// getSplashScreen returns null when the program was started without a splash
				// image; the null checks in updateSplashInfo and updateSplashProgress then turn
				// every splash call into a no-op.
				splashImage = SplashScreen.getSplashScreen();
				if(splashImage != null){
					g = splashImage.createGraphics();
					updateSplashInfo("Starting Program");
					updateSplashProgress(2);
					
					// A placeholder the size of the status strip, kept if the background cannot be
					// read below.
					overlayImage = new BufferedImage(splashImage.getSize().width - 10, 20, BufferedImage.TYPE_INT_ARGB);
					
					try {
						// Copies the 20-pixel band of the splash picture that lies where
						// updateSplashInfo draws text, so each new message is painted over clean
						// background. For a 400 by 300 splash this is getSubimage(5, 180, 390,
						// 20).
						overlayImage = ImageIO.read(splashImage.getImageURL())
												.getSubimage(5, splashImage.getSize().height - 120, 
															splashImage.getSize().width - 10, 20);
					} catch (IllegalStateException | IOException e) {
						// When the picture cannot be read, the placeholder is filled solid
						// instead, so new messages still cover earlier ones.
						Graphics oG = overlayImage.getGraphics();
						g.setColor(Color.GREEN);
						oG.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());
					}
					
				}
				// Runs before initLogger and startTheServer, so logging and the server read
				// settings after they were cleared. A failure to remove the stored preferences is
				// only logged, and startup continues.
				if(reset){
					//The user wants to reset settings
					Preferences prefs = Preferences.userRoot().node("com/blogspot/dalralin/Staphy/E-franchise");
					logger.info("Resetting Program");
					try {
						prefs.removeNode();
						prefs.flush();
					} catch (BackingStoreException e) {
						logger.warning("Could during reset: " + e.getMessage());
					}
					ProgramWideSettings.reset();
				}
				// The logger is set up before the server starts so that startup messages reach the
				// log file. The splash reaches 75 only after startTheServer has returned.
				initLogger(logger);
				startTheServer();
				
				updateSplashProgress(75);
				updateSplashInfo("Loading User Interface");
				new ServerUI();
			}
		});
		
		/*
		 * This uncaught exception handler will catch exception from running threads and the event dispatch thread
		 * then it shall make sense out of it in a more friendly way
		 * */
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// Installed for every thread without a handler of its own, the worker threads and the
			// Swing event thread included, so an exception escaping any of them ends up here.
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				StringWriter stackTrace = new StringWriter();
				e.printStackTrace(new PrintWriter(stackTrace));
				
				// The message holds the cause and the full stack trace in a 500-pixel-wide HTML
				// block, which is placed in a scroll pane below because a trace can be long.
				String displayMessage = "<html>"
						+ "<div style='width:500px; color:red'>"
						+ "An error occured which could not be recovered from. "
						+ "<br><strong>Details: </strong>" + e.getMessage()
						+ "<br><strong>Affected Thread: </strong>" + t.toString()
						+ "<br><strong>Thread State : </strong>" + t.getState()
						+ "<br><strong>Cause: </strong>" + e.getCause()
						+ "<br><strong>Stack Trace: </strong>" + stackTrace.toString()
						+ "<br><br>Please report this error to the author"
						+ "</div></html>";

				logger.severe(stackTrace.toString());
				
				JLabel message = new JLabel(displayMessage);
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(new JScrollPane(message), BorderLayout.CENTER);
				// With a visible main screen, a thread that has already terminated gets a modal
				// dialog and a still-running one gets a non-blocking notification; in both cases
				// the program carries on.
				if(ServerUI.getCurrentScreen() != null && ServerUI.getCurrentScreen().isVisible()){
					if(t.getState() == Thread.State.TERMINATED){
						JOptionPane.showMessageDialog(ServerUI.getCurrentScreen(), panel, "Unrecoverable Exception",
								JOptionPane.ERROR_MESSAGE);
					}else{
						NotificationBox.showMessage(ServerUI.getCurrentScreen(), displayMessage);
					}
				}else{
					// Without a visible screen, the dialog is shown and the process then exits
					// with status 2.
					JOptionPane.showMessageDialog(ServerUI.getCurrentScreen(), panel, "Unrecoverable Exception",
							JOptionPane.ERROR_MESSAGE);
					System.exit(2);
				}
			}
		});
	}
	
	@Override
	public void init() {
		startTheServer();
		setContentPane(ServerUI.getContentPane());
		setPreferredSize(ServerSettings.getWindowDimensions());
	}
	/**
	 * Does nothing unless logging is enabled in ServerSettings. The FileHandler is created on the
	 * first call only and added to whichever logger is passed in, so several loggers can share one
	 * file.
	 */
	public static void initLogger(Logger logger){
		if(ServerSettings.isEnableLogging()){
			try {
				new File(ServerSettings.getLogFile()).getParentFile().mkdirs();
				
				if(handler == null){
					handler = new FileHandler(ServerSettings.getLogFile(), true);
				}
				
				// nodebug sets the level to OFF, so nothing is logged even though the handler is
				// attached; otherwise every level is recorded.
				if(!nodebug)
					logger.setLevel(Level.ALL);
				else
					logger.setLevel(Level.OFF);
				// Stops records from also going to the parent handlers, so they appear only in the
				// log file.
				logger.setUseParentHandlers(false);
				logger.addHandler(handler);
				handler.setFormatter(new SimpleFormatter());
			} catch (SecurityException | IOException e) {//If the log file's location cannot be accessed, show the error
				NotificationBox.showMessage(ServerUI.getCurrentScreen(), 
						"Error sending logging informatioin to file " + e.getMessage());
			}
		}
	}
	/**
	 * The order matters. First the plug-in lists are recreated, and the security policy and
	 * manager are installed before any plug-in class is loaded, so plug-in constructors run under
	 * them. Then the ports are bound and the queues are built from the maximum connection count.
	 * Only after the single-instance lock is held is the last configuration loaded and the main
	 * window shown.
	 */
	protected static void startTheServer(){
		updateSplashInfo("Starting the server");
		pluggedInClientAuthenticators = new ArrayList<>();
		pluggedInVoterAuthenticators = new ArrayList<>();
		pluggedInVoteTypes = new ArrayList<>();

		Policy.setPolicy(new SecPolicy());
		
		updateSplashInfo("Securing Plugins");
		logger.info("Setting security manager");
		System.setSecurityManager(new PluginSecurityManager());
		logger.info("Security manager set");
		
		updateSplashInfo("Loading Plugins");
		// Any Throwable from plug-in loading, errors included, is logged and swallowed, so a
		// broken plug-in set does not stop the server from starting.
		if(!noplugin){
			try {
				loadPlugins();
			} catch (Throwable e) {
				logger.warning("Could not load plugins " + e.getMessage());
				e.printStackTrace();
			}
		}
		updateSplashInfo("Starting the Server");
		updateSplashProgress(45);
		
		
		startServer();
		
		//initialise saved data. This only applies for only one vote system
		if (ServerSettings.isOneVotePerIP()) {
			// votedIPs is replaced with an empty list only in one-vote-per-IP mode; otherwise it
			// keeps its earlier contents.
			votedIPs = new ArrayList<>();
		}
		/*
		 * Initialise the lists
		 */
		clientsAwaitingAuthentication = new LinkedBlockingQueue<Socket>(ServerSettings.getMaxConnections());
		connectedIDs = new ArrayList<>();
		// Both bounded queues take their capacity from the maximum connection count. An acceptor's
		// put on the awaiting queue waits while that queue is full, and a collator's put on this
		// one waits the same way.
		connectedClients = new LinkedBlockingQueue<Voter>(ServerSettings.getMaxConnections());
		disConnectedClients =  new LinkedBlockingQueue<>();
		connectedIPs = new HashSet<>();
		
		allClients = new ArrayList<>();
		
		// The lock file sits in the user's home directory, so every instance started by that user
		// competes for the same lock.
		File lockFile = new File(System.getProperty("user.home") + "/.E-Franchise/.lock");
		// mkdir returns true only when it creates the directory on this call, so an existing
		// directory also gives the second message. The lock below is attempted either way.
		if(lockFile.getParentFile().mkdir()){
			logger.info("Lock file created");
			ServerUI.updateInfo("Lock file created");
		}else{
			logger.info("Lock file could not be created");
			ServerUI.updateInfo("Lock file could not be created");
		}
		
		OpenOption[] options = {StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE};//The options used in locking the file
		try {
			// The channel is never closed, so the lock lasts until the process ends. An
			// IOException while opening or locking it exits with status 2.
			FileChannel channel = FileChannel.open(lockFile.toPath(), options);
			channel.lock();
			logger.info("File locked successfully");
			ServerUI.updateInfo("File locked successfully");
		} catch (IOException e) {
			logger.warning("Could not acquire file lock! another instance may be running: " + e.getMessage());
			logger.info("Exiting");
			System.exit(2);
		}
		
		// Reads the same hidden file that saveLastUsedConfig writes. setServerConfigured(true)
		// then marks the server configured only if the loaded vote type reports itself fully
		// configured.
		if(ServerSettings.autoLoadLastConfiguration()){
			logger.info("loading last used configuration");
			ServerUI.updateInfo("loading last used configuration");
			openConfiguration(new File(System.getProperty("user.home") + "/.E-Franchise/.config"));
			setServerConfigured(true);
		}
		
		logger.info("Showing main server window");
		ServerUI.updateInfo("Showing main server window");
		ServerUI.showMain();
		ServerUI.updateInfo("Ready");
	}
	
	/**
	 * Only files ending in .jar that sit directly inside the plug-in directory are used, not
	 * subdirectories. One loader spans all jars, so classes in one jar can refer to another's. A
	 * jar that fails is logged, and the remaining jars are still tried.
	 */
	private static void loadPlugins(){
		try {
			File pluginDir = new File(System.getProperty("user.dir"), Server.pluginDir);
			logger.info("Looking for plugins in " + pluginDir.getAbsolutePath());
			URL[] urls = null;
			
			ArrayList<URL> al = new ArrayList<>();

			logger.info("Obtaining plugin urls");
			if (pluginDir.exists() && pluginDir.isDirectory()){
				for(String filePath : pluginDir.list()){
					File f = new File(pluginDir, filePath);
					if(filePath.endsWith(".jar")){
						al.add(f.toURI().toURL());
					}
				}
			}
			
			// With no plug-in directory the array is empty, yet a loader is still created, so the
			// readers that use pluginLoader have one.
			urls = al.toArray(new URL[al.size()]);
			
			pluginLoader = new ServerPluginLoader(urls);
			
			logger.info("Loading Plgins");
			for(URL u : urls){
				updateSplashInfo("Loading plugin " + u.toExternalForm());
				try{
					loadFromJarFile(u);
				}catch(Exception e){
					logger.warning("Could not load plugin from url : " + u);
					e.printStackTrace();
				}
			}
			logger.info("Done loading plugins");
			updateSplashInfo("Plugins Loaded Successfully");
			updateSplashProgress(40);
		} catch (IOException e) {
			logger.warning("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks every entry of the jar and hands each file entry to loadPluginClass, which skips
	 * anything that is not a class file. An exception from one class abandons the rest of that
	 * jar.
	 */
	private static void loadFromJarFile(URL u) throws URISyntaxException, IOException, ClassNotFoundException, InstantiationException, IllegalAccessException{
		ZipInputStream zipIn;
		ZipEntry entry;
		
		zipIn = new ZipInputStream(new FileInputStream(new File(u.toURI())));
		entry = zipIn.getNextEntry();
		while(entry != null){
			if(entry.isDirectory()){//Just ignore it
			}else{
				loadPluginClass(entry.getName());
			}
			entry = zipIn.getNextEntry();
		}
		
		zipIn.close();
	}
	
	/**
	 * Turns a jar entry path into a binary class name: for example, com/x/Foo.class becomes
	 * com.x.Foo, and com/x/Foo$Bar.class becomes com.x.Foo$Bar. Names on the blocked-plugin list
	 * are skipped, and the method returns null for blocked or non-class entries.
	 */
	protected static Class<?> loadPluginClass(String entryName) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<?> c = null;
		if (entryName.endsWith(".class")){
			String name = entryName.replace('/', '.').replace(".class", "");
			
			if(ServerSettings.getBlockedPlugins().contains(name)){
				logger.info("Blocked plugin: " + name + " was not loaded!");
				return c;
			}
			
			logger.info("Loading Plugin with name: " + name);
			c = pluginLoader.loadClass(name);
			if(c == null){
				logger.info("No class found");
				return c;
			}
			savePlugins(c);
		}
		return c;
	}
	
	/**
	 * Saves the plugin of class c for future use and loads it if so configured by the user
	 * @param c The class to load
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static void savePlugins(Class<?> c) throws InstantiationException, IllegalAccessException{
		// getInterfaces lists only the interfaces c declares itself, so a class that gets VoteType
		// through a superclass is not added to the plug-in lists.
		Class<?>[] classInterfaces = c.getInterfaces();
		try{
			// Every class in a jar is instantiated here, helpers included. A class without an
			// accessible no-argument constructor, an abstract class or an interface throws, and it
			// is logged below as not a plugin.
			Object pluginInstance = c.newInstance();
			String pluginName = pluginInstance.getClass().getName();
			
			// pluginInstance is reassigned in each matching branch. A class implementing two of
			// these interfaces is therefore added to both lists, the second time as a proxy whose
			// handler wraps the first proxy.
			for(Class<?> inter : classInterfaces){
				if(inter.getName().equals(VoterAuthenticator.class.getName())){
					// Calls on the proxy go through PluginProxyHandler, which is given the real
					// instance and its class name.
					pluginInstance = Proxy.newProxyInstance(VoterAuthenticator.class.getClassLoader(), interfaces,
							new PluginProxyHandler(pluginInstance, pluginName));
					pluggedInVoterAuthenticators.add((VoterAuthenticator)pluginInstance);
				}
				if(inter.getName().equals(ClientAuthenticator.class.getName())){
					pluginInstance = Proxy.newProxyInstance(ClientAuthenticator.class.getClassLoader(), interfaces,
							new PluginProxyHandler(pluginInstance, pluginName));
					pluggedInClientAuthenticators.add((ClientAuthenticator)pluginInstance);
				}
				if(inter.getName().equals(VoteType.class.getName())){
					pluginInstance = Proxy.newProxyInstance(VoteType.class.getClassLoader(), interfaces,
							new PluginProxyHandler(pluginInstance, pluginName));
					pluggedInVoteTypes.add((VoteType)pluginInstance);
				}
			}
			// A plug-in scheduled in the settings is handed over in its last form: the proxy if it
			// matched an interface, or the bare instance otherwise.
			if(ServerSettings.isScheduledForLoad(pluginName)){
				ServerSettings.loadScheduledClass(pluginName, pluginInstance);
			}
		}catch(SecurityException se){
			logger.warning("Plugin attempting to perform malicious action : " +se.getMessage() + " Name: " + c.getName());
			logger.info("Plugin not loaded");
		}catch(InstantiationException | IllegalAccessException ie){//Cannot be created without arguments, so it is no plugin
			logger.info("Not a plugin: " + c.getName());
		}
	}
	
	/**
	 * This method sets up the ServerSocket to accept incoming client connections
	 * This method should only be called once in the program
	 */
	private static void startServer(){
		// Binds both listening ports once at startup. The serial filter is installed only if none
		// is configured already, and it then applies JVM-wide to every ObjectInputStream without a
		// filter of its own.
		logger.info("Starting server");
		ServerUI.updateInfo("Starting server");
		// What stations send, the contents of sealed votes included, is read only as the kinds
		// of objects the programs exchange
		if (ObjectInputFilter.Config.getSerialFilter() == null)
			ObjectInputFilter.Config.setSerialFilter(CustomObjectReader.FILTER);
		
		// The shared state is already VOTINGINPROGRESS here, before any worker thread exists;
		// connect sets it again when voting starts.
		state = ServerState.VOTINGINPROGRESS;
		
		try {
			// Each port is bound on all local addresses with the default backlog.
			primaryListener = ServerSocketFactory.getDefault().createServerSocket(ServerSettings.getPrimaryPort()); 
			logger.info("listening on primary port " + ServerSettings.getPrimaryPort());
			ServerUI.updateInfo("listening on primary port " + ServerSettings.getPrimaryPort());
			
			secondaryListener = ServerSocketFactory.getDefault().createServerSocket(ServerSettings.getSecondaryPort());
			logger.info("listening on primary port " + ServerSettings.getSecondaryPort());
			ServerUI.updateInfo("listening on primary port " + ServerSettings.getSecondaryPort());
			
			logger.fine("Ports successfully being observed");
			ServerUI.updateInfo("Ports successfully being observed");
		} catch (BindException be) {
			JOptionPane.showMessageDialog(null, 
					"<html>"
					+ "<center>Only one instance allowed!!<br>"
					+ "An instance of the program is already Running. Exit it first!"
					+ "</center></html>");
			logger.severe("Could not listen on a port! Another instance may be running");
			ServerUI.updateInfo("Could not listen on a port! Another instance may be running");
			ServerUI.updateInfo("Exiting...");
			logger.exiting("Server", "start");
			System.exit(1);
		} catch (IOException e) {
			logger.warning("IOException occured during listening on ports " + e.getMessage());
			ServerUI.updateInfo("IOException occured during listening on ports " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static boolean isServerConfigured() {
		return serverConfigured;
	}
	
	/**
	 * Sets whether the server is ready for voting using the current configuration
	 * @param serverConfigured
	 */
	public static void setServerConfigured(boolean serverConfigured) {
		// Ignored entirely while voting runs. Outside voting, true is stored only when the current
		// vote type reports itself fully configured, while false is always stored.
		if(isVotingInProgress()){
			logger.warning("Cannot configure server while voting is in progress");
			ServerUI.updateInfo("Cannot configure server while voting is in progress");
			return;
		}else{
			if(serverConfigured){
				if(ServerSettings.getCurrentVoteType().isFullyConfigured()){
					logger.info("Server configured properly");
					ServerUI.updateInfo("Server configured properly");
				}else{
					logger.info("Server not configured properly");
					ServerUI.updateInfo("Server not configured properly");
					return;
				}
			}
			Server.serverConfigured = serverConfigured;
		}
	}
	
	public static boolean isVotingInProgress() {
		return votingInProgress;
	}
	
	/**
	 * Sets whether the Server should be starting the voting provided it is configured properly
	 * @param votingInProgress
	 */
	public static void setVotingInProgress(boolean votingInProgress) {
		// Starting requires a fully configured vote type; otherwise a warning dialog is shown and
		// the flag stays unchanged. connect() starts the worker threads before the flag is set.
		// Passing false only clears the flag, because the threads are stopped by endVoting.
		if(votingInProgress){
			if(!ServerSettings.getCurrentVoteType().isFullyConfigured()){
				logger.warning("Server not yet Configured. Cannot start voting.");
				ServerUI.updateInfo("Server not yet Configured. Cannot start voting.");
				JOptionPane.showMessageDialog(ServerUI.getCurrentScreen(),
						"You must configure the server for the vote first",
						"Server not configured",
						JOptionPane.WARNING_MESSAGE);
				return;
			}else{
				logger.info("Voting is in progress: " + votingInProgress);
				ServerUI.updateInfo("Voting is in progress: " + votingInProgress);
				connect();
			}
		}
		Server.votingInProgress = votingInProgress;
	}
	
	/**
	 * Acceptors start first so stations can queue up, then the authenticator workers, then the
	 * vote collators. After that the vote type is told voting has begun, and finally the voting
	 * screen is shown.
	 */
	private static void connect(){
		state = ServerState.VOTINGINPROGRESS;
		logger.info("Going to connect");
		ServerUI.updateInfo("Going to connect");
		
		acceptIncomingConnections();
		logger.fine("connection threads started");
		ServerUI.updateInfo("connection threads started");
		
		authenticateClients();
		logger.fine("worker threads started");
		ServerUI.updateInfo("worker threads started");
		
		startVoting();
		logger.fine("voting threads started");
		ServerUI.updateInfo("voting threads started");
		
		ServerSettings.getCurrentVoteType().startVoting();
		
		ServerUI.showVotingScreen();
	}
	
	private static void startVoting(){
		logger.info("voting started");
		ServerUI.updateInfo("voting started");
		// The thread count comes from the ServerVoteCollatorCount setting, five by default. Each
		// collator serves stations in turn from connectedClients.
		voteCollators = new VoteCollators[ProgramWideSettings.getInt("ServerVoteCollatorCount", 5)];
	
		for(VoteCollators v : voteCollators)
			new VoteCollators().start();
	}
	
	/**
	 * Starts ServerClientAuthenticatorCount worker threads, five by default. Each blocks on
	 * clientsAwaitingAuthentication and handles one socket at a time, so at most that many
	 * stations are authenticated at once.
	 */
	private static void authenticateClients(){
		logger.info("Client authentication in progress");
		ServerUI.updateInfo("Client authentication in progress");
		clientAuthenticators = new ClientAuthenticators[
			  ProgramWideSettings.getInt("ServerClientAuthenticatorCount", 5)];
		for(int i=0;i < clientAuthenticators.length; i++){
			clientAuthenticators[i] = new ClientAuthenticators();
		}
		
		for(ClientAuthenticators worker : clientAuthenticators){
			worker.start();
		}
	}
	
	/**
	 * One acceptor thread per listening port; both feed the same clientsAwaitingAuthentication
	 * queue.
	 */
	private static void acceptIncomingConnections(){
		Connectors connectorPri = new Connectors(primaryListener);
		Connectors connectorSec = new Connectors(secondaryListener);
	
		connectorPri.start();
		connectorSec.start();
	}
	
	/**
	 * Nothing happens unless the user approves a file. The chosen folder is remembered, and the
	 * configuration screen is shown after the load attempt whether or not it succeeded.
	 */
	public static void openConfiguration(){
		logger.info("Opening configuration file");
		ServerUI.updateInfo("Opening configuration file");
		initFileChooser(false);
	
		int retval = chooser.showOpenDialog(ServerUI.getCurrentScreen());
		if(retval == JFileChooser.APPROVE_OPTION){
			File opened = chooser.getSelectedFile();
	
			ServerSettings.setLastUsedDirectory(opened.getParent());
			openConfiguration(opened);
			ServerUI.showConfigurationScreen();
		}
	}
	
	/**
	 * The file must hold a ServerConfiguration followed by its VoteType, the order
	 * saveConfiguration writes. The vote type becomes the current one and receives the
	 * configuration. I/O and missing-class errors are only logged, and they leave the current vote
	 * type unchanged.
	 */
	private static void openConfiguration(File f){
		ServerConfiguration config = null;
		VoteType vtype = null;
		Object temp = null;
		try{
			// a plug-in vote type is read with the classes of its jar
			ObjectInputStream oIn = new CustomObjectReader(pluginLoader, new BufferedInputStream(new FileInputStream(f)));
			temp = oIn.readObject();
			Object typeObject = oIn.readObject();
	
			oIn.close();
			config = (ServerConfiguration)temp;
			config.display();
			vtype = (VoteType) typeObject;
			ServerSettings.setCurrentVoteType(vtype);
			ServerSettings.getCurrentVoteType().setConfiguration(config);
			logger.info("Configuration Successfully Loaded");
		}catch(IOException | ClassNotFoundException i){
			logger.warning("Error loading file : " + i.getMessage());
		}
	}
	
	/**
	 * The chooser is built once. acceptAll has an effect only on the first call; later calls reuse
	 * the existing chooser and its filter.
	 */
	private static void initFileChooser(boolean acceptAll){
		if(chooser == null){
			chooser = new JFileChooser(ServerSettings.getLastUsedDirectory());
			chooser.setAcceptAllFileFilterUsed(acceptAll);
			chooser.setFileFilter(new FileFilter(){
	
				@Override
				public String getDescription() {
					return "Staphy's E-Franchise Vote Configuration (*.sefvc)";
				}
	
				@Override
				public boolean accept(File pathname) {
					// Directories pass so the user can browse into them.
					if(pathname.isDirectory())
						return true;//Even folders
					String extension = getExtension(pathname);
	
					if(extension != null && extension.equalsIgnoreCase("sefvc"))
						return true;
					return false;
				} 	
				// Returns the text after the last dot, or the whole name when there is none, since
				// lastIndexOf then gives -1. For votes.sefvc it gives sefvc, and a file named
				// ARCHIVE.SEFVC also passes because the test ignores case.
				private String getExtension(File file){
					String ext = null;
					String s = file.getName();
					ext = s.substring(s.lastIndexOf('.') +1);
	
					return ext;
				}
			});
		}
	}

	/**
	 * Writes to the fixed hidden file that startTheServer reads when auto-loading. A failure to
	 * create that file is only printed, and the save is attempted anyway.
	 */
	public static void saveLastUsedConfig(){
		File f = new File(System.getProperty("user.home") + "/.E-Franchise/.config");
		if(!f.exists()){
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		logger.info("Saving last used configuration file");
		ServerUI.updateInfo("Saving last used configuration file");
		saveConfiguration(f);
	}

	/**
	 * A missing vote type or configuration is raised as an IOException, so it takes the same error
	 * path as a failed write. The configuration is written before the vote type because
	 * openConfiguration reads them in that order. A success notification is shown for automatic
	 * saves too.
	 */
	private static void saveConfiguration(File f){
		try{
			VoteType vtype  = ServerSettings.getCurrentVoteType();
			if(vtype == null)
				throw new IOException("No vote type to save");

			ServerConfiguration config = vtype.getConfiguration();
			if(config == null)
				throw new IOException("There is no configuration for " + vtype);

			ObjectOutputStream oOut; 
			oOut = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
			oOut.writeObject(config);
			oOut.writeObject(vtype);

			oOut.flush();
			oOut.close();
			
			logger.info("Configuration Saved Successfully");
			ServerUI.updateInfo("Configuration Saved Successfully");
			
			NotificationBox.showMessage(ServerUI.getCurrentScreen(), "Configuration Saved Successfully");
		}catch(IOException d){
			NotificationBox.showMessage(ServerUI.getCurrentScreen(), 
					"Could not save the configuration: "  + d.getMessage());
			logger.warning("Could not save the configuration: "  + d.getMessage());
			ServerUI.updateInfo("Could not save the configuration: "  + d.getMessage());
			d.printStackTrace();
		}
	}
	
	/**
	 * Runs only when the current vote type has a configuration. The extension test is
	 * case-sensitive: ballot becomes ballot.sefvc, and ballot.SEFVC becomes ballot.SEFVC.sefvc.
	 * The overwrite check runs on the final name, and any answer but Yes, including Cancel or
	 * closing the dialog, abandons the save.
	 */
	public static void saveConfiguration(){
		if(ServerSettings.getCurrentVoteType().getConfiguration() != null){
			initFileChooser(false);
			int val = chooser.showSaveDialog(null);
			if(val == JFileChooser.APPROVE_OPTION){
				File save = chooser.getSelectedFile();
				if(save != null){
					
					//--The Block Down Here is for the Setting ----------------------------------------------------------
					String directory = save.getParent();
					
					if(directory != null){
						ServerSettings.setLastUsedDirectory(directory);
					}else{
						logger.info("No parent directory found");
					}
					//-----------------------------------------
					
					//--The User has not set the extension, Add it
					String path = save.getAbsolutePath();
					if(!(path.endsWith(".sefvc"))){
						String fullPath = path + ".sefvc";
						save = new File(fullPath);
					}
					
					//Check if the file exists
					if(save.exists()){
						logger.warning("File collision: " + save.getAbsolutePath() + " already exists");
						ServerUI.updateInfo("File collision: " + save.getAbsolutePath() + " already exists");
						int option = JOptionPane.showConfirmDialog(null, "The file exists, Overwrite?");
						if(option == JOptionPane.YES_OPTION){
							//Nothing
						}else{
							return;
						}
					}
					saveConfiguration(save);
				}
			}
		}else{
			logger.info("Nothing to save");
			ServerUI.updateInfo("Nothing to save");
		}
	}

	/**
	 * New built-in vote types are created on every call and listed first, followed by the same
	 * plug-in proxies each time.
	 */
	public static ArrayList<VoteType> getInstalledVoteTypes(){
		ArrayList<VoteType> types = new ArrayList<>();
		types.add(new Election());
		types.add(new Grading());
		types.add(new ScaleOfPreference());
		
		types.addAll(pluggedInVoteTypes);
		
		return types;
	}
	
	/**
	 * True as soon as any station recorded since the last endVoting is still marked as voting.
	 */
	public static boolean clientsStillVoting(){
		boolean voting = false;
		for(Voter c : allClients){
			if(c.isVoting()){
				voting = true;
				break;
			}
		}
		return voting;
	}

	/**
	 * Closing every station socket makes blocked reads in the vote collators fail. The state is
	 * then set to finished, which ends every worker loop at its next check, and closing the
	 * listeners makes blocked accepts throw so the acceptors reach that check. The lists are
	 * emptied before setVotingInProgress(false) clears the flag and the results screen is shown.
	 */
	public static void endVoting(){
		logger.info("Ending Voting");
		ServerUI.updateInfo("Ending Voting");
		for(Voter c : allClients){
			try {
				c.getSocket().close();
			} catch (IOException e) {
				logger.warning("Error disconnecting client " + c.toString());
				ServerUI.updateInfo("Error disconnecting client " + c.toString());
			}
		}
		state = ServerState.VOTINGFINISHED;
		
		try {
			primaryListener.close();
		} catch (IOException e) {
			logger.warning("Could not stop listening on primary port.");
			ServerUI.updateInfo("Could not stop listening on primary port.");
		}
		try {
			secondaryListener.close();
		} catch (IOException e) {
			logger.warning("Could not stop listening on secondary port.");
			ServerUI.updateInfo("Could not stop listening on secondary port.");
		}
		
		connectedClients.clear();
		disConnectedClients.clear();
		allClients.clear();
		clientsAwaitingAuthentication.clear();
		
		setVotingInProgress(false);
		
		ServerUI.showVotingResults();
	}
	
	/**
	 * Synchronized on Server.class, the lock the authenticator workers hold while counting and
	 * queueing stations, so the count and the queues change together.
	 */
	public static synchronized void disconnectClient(Voter c){
		// A station already disconnected is not counted off or queued again
		if (!c.isConnected())
			return;
		connectedClientCount--;
		ServerUI.updateConnectedClients();
		// Clearing the connected flag here makes any later call for the same station return at the
		// guard above.
		c.setConnected(false);
		
		try {
			c.getSocket().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ServerSettings.getCurrentVoteType().clientDisconnected(c);
		
		connectedClients.remove(c);
		
		c.setVoting(false);
		
		disConnectedClients.add(c);
		
		connectedIDs.remove(c.getServerID());
		// getRemoteSocketAddress keeps returning the peer address after close, so the IP is still
		// found even though the socket was closed above.
		connectedIPs.remove(Server.getIP(c.getSocket()));
	}
	
	public static int getConnectedClientCount() {
		return connectedClientCount;
	}
	
	/**
	 * Return the IP address of the client connected on this socket
	 * @param s The socket to process
	 * @return The IP address of the client
	 */
	public static String getIP(Socket s){
		String ip = s.getRemoteSocketAddress().toString();
		ip = ip.substring(1, ip.lastIndexOf(':'));
		return ip;
	}

	/**
	 * These getters and setters hand out and replace the live shared collections, not copies, so
	 * callers see, and make, changes that the worker threads share.
	 */
	public static ArrayList<String> getConnectedIDs() {
		return connectedIDs;
	}

	public static void setConnectedIDs(ArrayList<String> connectedIDs) {
		Server.connectedIDs = connectedIDs;
	}

	public static LinkedBlockingQueue<Voter> getDisConnectedClients() {
		return disConnectedClients;
	}

	public static void setDisConnectedClients(LinkedBlockingQueue<Voter> disConnectedClients) {
		Server.disConnectedClients = disConnectedClients;
	}

	public static ArrayList<Voter> getAllClients() {
		return allClients;
	}

	public static void setAllClients(ArrayList<Voter> allClients) {
		Server.allClients = allClients;
	}

	/**
	 * A new IDAuthenticator is placed first on every call, followed by the plug-in client
	 * authenticators.
	 */
	public static ArrayList<ClientAuthenticator> getClientAuthenticators() {
		ArrayList<ClientAuthenticator> temp = new ArrayList<>();
		temp.add(new IDAuthenticator());//This will always be added
		temp.addAll(pluggedInClientAuthenticators);
		return temp;
	}

	/**
	 * The question and captcha checks come first, in that order, and the plug-in voter
	 * authenticators follow.
	 */
	public static ArrayList<VoterAuthenticator> getVoterAuthenticators() {
		ArrayList<VoterAuthenticator> temp = new ArrayList<>();
		temp.add(new QuestionVerification());
		temp.add(new CaptchaVerification());
		temp.addAll(pluggedInVoterAuthenticators);
		
		return temp;
	}

	public static ArrayList<VoterAuthenticator> getPluggedInVoterAuthenticators() {
		return pluggedInVoterAuthenticators;
	}

	public static ArrayList<ClientAuthenticator> getPluggedInClientAuthenticators() {
		return pluggedInClientAuthenticators;
	}

	public static ArrayList<VoteType> getPluggedInVoteTypes() {
		return pluggedInVoteTypes;
	}
	
	public static String getPluginsDir() {
		return pluginDir;
	}

	/**
	 * Updates the splash screen's progress bar
	 * @param val The new value of the progress bar
	 */
	public static void updateSplashProgress(int val){
			// Draws a white track 15 pixels high, 25 pixels above the splash's bottom edge, then a
			// blue bar over it; values outside 0 to 100 are ignored. For a 400-pixel-wide splash
			// and a value of 45, dx is 0.45 times 390, which is 175 after truncation.
			if(splashImage != null && splashImage.isVisible()){
				if(val >=0 && val <= 100){
					g.setColor(Color.WHITE);
					g.fillRoundRect(5, splashImage.getSize().height - 25, splashImage.getSize().width - 10, 15, 15, 15);
					
					g.setColor(Color.BLUE);
					int dx = (int)(((double)val/100.0) * (splashImage.getSize().width - 10));
					g.fillRoundRect(5, splashImage.getSize().height - 25, dx, 15, 15, 15);
					
					splashImage.update();
				}
			}
	}
	
	/**
	 * Updates the info on the splash screen
	 * @param info The new message to display
	 */
	public static void updateSplashInfo(String info){
		// A new strip is composed for each message: the saved background first, then the text at
		// (1, 10). The whole strip is drawn 120 pixels above the bottom edge, so no earlier
		// message shows through.
		if(splashImage != null && splashImage.isVisible()){
			BufferedImage temp = new BufferedImage(splashImage.getSize().width - 10, 20, BufferedImage.TYPE_INT_ARGB);
			Graphics cG = temp.createGraphics();
			
			cG.drawImage(overlayImage, 0, 0, temp.getWidth(), temp.getHeight(), null);
			cG.setColor(Color.BLACK);
			cG.drawString(info, 1, 10);
			
			g.drawImage(temp, 5, splashImage.getSize().height - 120, null);
			splashImage.update();
		}
	}
	
	public static Class<?>[] getPluginInterfaces(){
		return interfaces;
	}

	/**
	 * Appends without a duplicate check, to the same list the authenticator workers fill.
	 */
	public static void addConnectedID(String clientID) {
		connectedIDs.add(clientID);
	}
	
	/**
	 * Wraps one thread running job. start() creates the thread on first use and starts it only if
	 * it is not already alive.
	 */
	private static class ClientAuthenticators{
		Thread thread;

		Runnable job = new Runnable(){
			@Override
			public void run() {
				// The volatile state is read on each pass. While voting runs, each pass handles
				// one socket; before voting or while paused, the thread checks again every five
				// seconds. ERROR replaces the wrapper's thread object and then, like any other
				// state, logs a warning.
				while(state != ServerState.VOTINGFINISHED){
					switch (state) {
					case VOTINGINPROGRESS:
						authenticateClient();
						break;
					case VOTINGNOTSTARTED:
					case PAUSED:
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
						}
						break;
					case ERROR:
						initThread();//Start again
					default:
						logger.warning("Unknown server state : " + state);
						ServerUI.updateInfo("Unknown server state : " + state);
					}
				}
			}

			// Runs the whole handshake with one station, in this wire order: the handshake string,
			// the list of client authenticators with one exchange per authenticator, the two keys,
			// success or fail, the voter authenticators, and finally the voting screen's size
			// followed by the screen itself.
			private void authenticateClient(){
				Socket client = null;
				String ip = null;
				ObjectOutputStream oOut = null;
				CustomObjectReader oIn = null;
				Voter c = null;
				String iD = null;

				try {
					//Get the client socket waiting for authentication
					client = clientsAwaitingAuthentication.take();
					// The output stream is created before the input one because an
					// ObjectInputStream constructor blocks until it reads the peer's stream
					// header; the reverse order could wait forever if the station does the same.
					oOut = new ObjectOutputStream(client.getOutputStream());
					
					// Without plug-ins, pluginLoader is null, so classes sent by the station are
					// resolved with the system class loader.
					if(noplugin)
						oIn = new CustomObjectReader(ClassLoader.getSystemClassLoader(), client.getInputStream());
					else
						oIn = new CustomObjectReader(pluginLoader, client.getInputStream());
					
					ip = client.getRemoteSocketAddress().toString();
					ip = ip.substring(1, ip.lastIndexOf(':'));
					logger.info("IP Address of this client is " + ip);
					ServerUI.updateInfo("IP Address of this client is " + ip);

					//If the client is in the blocked list, inform the client and close the connection
					if(ServerSettings.getBlockedips().contains(ip)){
						oIn.readUTF();//the handshake is read first, or closing would reset the connection before the client reads why
						// Rejections at this stage take this shape: the string fail, then a reason
						// string, after which the stream is closed.
						oOut.writeUTF("fail");
						oOut.writeUTF("Your IP has been blocked. Contact the Server Administrator!!");
						oOut.flush();
						logger.info("Connection failed because IP address has been blocked by the server " + ip);
						ServerUI.updateInfo("Connection failed because IP address has been blocked by the server " + ip);
						oIn.close();
						return;
					}

					//If restricted to only one vote per IP, Check if this IP has already voted, and dissallow voting
					if(ServerSettings.isOneVotePerIP() && votedIPs.contains(ip)){
						oIn.readUTF();//the handshake, as above
						// votedIPs is filled by the vote collators after a station's vote in
						// one-vote-per-IP mode, so a station reconnecting from that address is
						// refused here.
						oOut.writeUTF("fail");
						oOut.writeUTF("The system has detected that you have already voted. "
								+ "You are not allowed multiple votes!!!.");
						logger.info("Multiple voting address: " + ip);
						ServerUI.updateInfo("Multiple voting address: " + ip);
						oOut.flush();
						oIn.close();
						return;
					}
					logger.fine("IP address passed authentication");
					ServerUI.updateInfo("IP address passed authentication");
					
					// The handshake must equal the expected string exactly, case included.
					String handshake = oIn.readUTF();
					
					if(!handshake.equals("Staphy's E-Franchise!!!")){
						logger.warning("Invalid client tried to connect with wrong handshake : " 
								+ handshake + ". ACCESS DENIED!!!");
						ServerUI.updateInfo("Invalid client tried to connect with wrong handshake : " 
								+ handshake + ". ACCESS DENIED!!!");
						oOut.writeUTF("fail");
						oOut.writeUTF("Client seems to be invalid for this vote.");
						oOut.flush();
						oIn.close();
						return;
					}
					
					logger.info("Handshake accepted");
					ServerUI.updateInfo("Handshake accepted");

					// The station gets the full list first so it can answer the authenticators in
					// the same order. The copy below is worked through and shrinks as each one
					// passes, leaving the settings list untouched.
					oOut.writeObject(ServerSettings.getClientAuthenticators());//Send them back to the client
					oOut.flush();
					//Remove successfully passed authenticators from this list
					ArrayList<ClientAuthenticator> authenticators = new ArrayList<>();//Temp list to avoid concurrent modification exception
					authenticators.addAll(ServerSettings.getClientAuthenticators());
					
					ListIterator<ClientAuthenticator> lIterator = authenticators.listIterator();
					while(lIterator.hasNext()){
						ClientAuthenticator a = lIterator.next();

						// Each authenticator runs its own exchange on the shared streams. A
						// failure sends false and a message and ends the attempt, while a pass
						// sends true. When several authenticators supply IDs, the last one's ID is
						// kept.
						if(!a.requestInfo(oOut, oIn, ip)){
							oOut.writeBoolean(false);
							String message = null;
							try{
								message = a.getFailureMessage();
								// A null or empty message becomes Unknown error, and any Throwable
								// from a plug-in's getFailureMessage is caught so that it cannot
								// end this worker thread.
								if(message == null || message.isEmpty()){
									message = "Unknown error";	
								}
							}catch(Throwable t){
								message = "Unknown Error in Client Authenticator: " + a +": " + t.getMessage();
							}
							logger.info("Client authentication failed: " + message);
							ServerUI.updateInfo("Client authentication failed: " + message);
							oOut.writeUTF(message);
							oOut.flush();
							return;
						}else{
							if(a.requestsID()){
								iD = a.getClientID();
							}
							logger.info("Client authenticated successfully");
							ServerUI.updateInfo("Client authenticated successfully");
							oOut.writeBoolean(true);
							
							//Remove from the pending list
							lIterator.remove();
							
							oOut.flush();
						}
					}
					// The vote type may build its own Voter; if it returns null, a plain Station
					// is used, and the ID may still be null here.
					c = ServerSettings.getCurrentVoteType().initVoter(client, iD);
					if(c == null){
						c = new Station(client, iD);
					}
					
					try{
						logger.info("Sending key");
						// The station sends the AES key and then its public key. The vote
						// collators later decrypt with the first and verify signatures with the
						// second. A class that cannot be resolved is only logged and leaves the
						// keys unset.
						Key key = (Key)oIn.readObject();
						PublicKey pKey = (PublicKey)oIn.readObject();
						
						c.setKey(key);
						c.setPublicKey(pKey);
						
						logger.info("Key sent");
					}catch(ClassNotFoundException e){
						logger.warning("No key found for encryption");
						ServerUI.updateInfo("No key found for encryption");
					}
					
					//Communicate with the current configuration. and let it decide whether to pass the client
					if(!ServerSettings.getCurrentVoteType().authenticateClient(c)){
						// The vote type has the final say over the assembled Voter, keys included.
						logger.warning("Current vote type has not authenticated client: " + ip);
						ServerUI.updateInfo("Current vote type has not authenticated client: " + ip);
						oOut.writeUTF("fail");
						oOut.writeUTF("Vote type: " + ServerSettings.getCurrentVoteType() + 
								" has rejected your connection.");
						oOut.flush();
						return;
					}
					// success is followed by one boolean: whether the station may vote while the
					// server cannot be reached.
					oOut.writeUTF("success");
					oOut.writeBoolean(ServerSettings.isUserCanVoteWhenServerUnreachable());
					logger.info("Client successfully authenticated");
					ServerUI.updateInfo("Client successfully authenticated");
					oOut.flush();

					// Several authenticator workers can reach this point at once, so the shared ID
					// list and IP set are changed under the class lock that disconnectClient also
					// uses.
					synchronized (Server.class) {
						connectedIDs.add(iD);
						connectedIPs.add(ip);
					}

					// The voter keeps these exact streams because a second object stream on the
					// same socket would send or expect a fresh header in mid-stream. The vote
					// collators read and write through them.
					c.setReader(oIn);
					c.setWriter(oOut);
					// From here on the voter counts as connected, which decides whether the code
					// after the try block counts and queues it.
					c.setConnected(true);
					c.setVoting(true);
					
					ArrayList<VoterAuthenticator> vAuthenticators = new ArrayList<>();//Temp list to avoid concurrent modification exception
					vAuthenticators.addAll(ServerSettings.getVoterAuthenticators());
					
					// Each pass resets the stream so that an authenticator changed by
					// prepareVerification is sent whole again, not as a back-reference to its
					// earlier copy. Passed authenticators are dropped. After a failure that does
					// not cancel, the loop restarts with those still pending, so the station faces
					// them again from the first.
					verification:
					while(true){
						oOut.reset();
						logger.info("Verifying voter");
						ListIterator<VoterAuthenticator> mIterator = vAuthenticators.listIterator();
						while(mIterator.hasNext()){
							VoterAuthenticator v = mIterator.next();
							v.prepareVerification();
							
							//Send the authenticator to the client
							oOut.writeObject(v);
							
							// A reply that cannot be read leaves reply null for verifyReply to
							// judge.
							Object reply = null;
							try{
								reply = oIn.readObject();
							}catch(Exception e){
								logger.warning("Voter verification failed: " + e.getMessage());
								e.printStackTrace();
							}
							if(v.verifyReply(reply)){
								//Remove the authenticator from the pending verifications
								mIterator.remove();
							}
							else{
								logger.warning("The client could not  be verified");
								if(v.shouldCancel()){
									logger.info("Cancelling verification: status: failed");
									// disconnectClient clears the connected flag and moves the
									// voter to disConnectedClients, and returning here skips the
									// counting and queueing below.
									disconnectClient(c);
									return;
								}else
									continue verification;
							}
						}
						break;
					}
					
					// The screen is first serialized into memory only to learn its byte size,
					// which is sent ahead of the screen.
					ByteArrayOutputStream safeScreenCopy = new ByteArrayOutputStream();
					ObjectOutputStream vSOut = new ObjectOutputStream(safeScreenCopy);
					
					/*
					 * Send voting screen
					 */
					logger.info("creating voting screen");
					ServerUI.updateInfo("creating voting screen");
					ClientSideVotingScreen screen = ServerSettings.getCurrentVoteType().getClientVotingScreen(c);
					// Without a screen, the method returns here, before the voter is counted or
					// queued.
					if(screen == null){
						logger.warning("ERROR: Vote type did not return any vote screen. Voting cannot proceed.");
						return;
					}
					
					vSOut.writeObject(screen);
					vSOut.flush();
					vSOut.close();
					
					//Send the serialized size of the screen first
					oOut.writeInt(safeScreenCopy.toByteArray().length);
					// Reset so that the screen goes out in full on the live stream rather than as
					// references to objects written earlier.
					oOut.reset();
					
					logger.info("Sending voting screen");
					ServerUI.updateInfo("Sending voting screen");
					
					oOut.writeObject(screen);
					oOut.flush();
					logger.info("Voting screen sent");
					ServerUI.updateInfo("Voting screen sent");
				} catch (SocketException se){
					//Client Could not be successfully authenticated
					if(c != null){
						// A connection lost during authentication is rolled back from the lists;
						// the check after the try block decides whether the voter is still queued.
						connectedClients.remove(c);
						allClients.remove(c);
						connectedIDs.remove(c.getServerID());
						connectedIPs.remove(ip);
					}else{
						connectedIDs.remove(iD);
						connectedIPs.remove(ip);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A client that failed before it was set up for voting is neither counted nor
				// queued; one that failed later is, and the vote collectors disconnect it.
				if (c == null || !c.isConnected())
					return;
				// several authenticator threads, and disconnections, change these together
				synchronized (Server.class) {
					// Under the class lock, the voter is counted, queued for the collators, and
					// removed from disConnectedClients so that it does not sit in both queues.
					connectedClientCount++;
					ServerUI.updateConnectedClients();
					connectedClients.add(c);
					allClients.add(c);
					disConnectedClients.remove(c);
				}
			}	
		};
		
		void start(){
			if(thread==null){
				initThread();
			}
			if(!thread.isAlive()){
				thread.start();
			}
		}

		public void interrupt() {
			if(thread != null)
				thread.interrupt();
		}

		void initThread(){
			this.thread = new Thread(job);
		}
	}
	
	/**
	 * Uses the same thread wrapper as ClientAuthenticators. Its job calls getVote once per pass
	 * while voting runs and polls every five seconds before voting or while paused.
	 */
	private static class VoteCollators{
		Thread thread;

		Runnable job = new Runnable(){
			@Override
			public void run() {
				while(state != ServerState.VOTINGFINISHED){
					switch (state) {
					case VOTINGINPROGRESS:
						getVote();
						break;
					case VOTINGNOTSTARTED:
					case PAUSED:
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
						}
						break;
					case ERROR:
						initThread();//Start again
					default:
						logger.warning("Unknown server state : " + state);
						ServerUI.updateInfo("Unknown server state : " + state);
					}
				}
			}
		};
		void start(){
			if(thread==null){
				initThread();
			}
			if(!thread.isAlive()){
				thread.start();
			}
		}

		public void interrupt() {
			if(thread != null)
				thread.interrupt();
		}

		void initThread(){
			this.thread = new Thread(job);
		}
		/**
		 * Takes one station from connectedClients, waiting if none is there, and handles exactly
		 * one message from it. In the finally block it queues the station again: back on
		 * connectedClients if still connected, otherwise once on disConnectedClients. This
		 * rotation lets a few collator threads serve many stations, each collator blocked on one
		 * station's read until that station sends.
		 */
		private static void getVote(){
			Voter c = null;
			CustomObjectReader from = null;
			try{
				c = connectedClients.take();
				logger.info("Client " + c.toString() + " taken");
				ServerUI.updateInfo("Client " + c.toString() + " taken");
				
				// A station already marked disconnected is reported to the vote type and sent down
				// the IOException path, where disconnectClient returns at its guard.
				if(!c.isConnected()){
					logger.info("Client " + c.toString() + " not conected");
					ServerUI.updateInfo("Client " + c.toString() + " not conected");
					ServerSettings.getCurrentVoteType().clientDisconnected(c);
					throw new IOException("Client not connected");
				}
				from = c.getDecoder();
				int i = 0;
				
				logger.info("Obtaining votes from client at " + 
						c.getSocket().getRemoteSocketAddress());
				ServerUI.updateInfo("Obtaining votes from client at " + 
						c.getSocket().getRemoteSocketAddress());
				try{
					// A normal message is a SealedObject. Decrypted with the station's AES key, it
					// yields a SignedObject, which is checked with SHA1withDSA against the
					// station's public key, and the signed payload is the serialized Vote. Any
					// other object here, or a mismatched inner object, raises ClassCastException,
					// handled below as a request to end voting.
					SealedObject sObject = (SealedObject)from.readObject();
					logger.info("Obtained the objects");
					ServerUI.updateInfo("Obtained the objects");
//--------------Verifying the object -----------------------------------------------------------------------
					SignedObject signObject;
					// Signature and Cipher objects carry state between calls, so new ones are made
					// for every message rather than shared across collator threads.
					Signature sig = Signature.getInstance("SHA1withDSA");

					Cipher de = Cipher.getInstance("AES");
					de.init(Cipher.DECRYPT_MODE, c.getKey());

					// Resetting before any reply keeps the replies from referring back to objects
					// written earlier on this stream.
					c.getEncoder().reset();//Reset the encoder before replying
					
					signObject = (SignedObject)sObject.getObject(de);
					// A bad signature gets false plus a reason, and the vote never reaches the
					// vote type.
					if(!signObject.verify(c.getPublicKey(), sig)){
						logger.info("Vote forged. Security verification failed");
						ServerUI.updateInfo("Vote forged. Security verification failed");
						c.getEncoder().writeBoolean(false);
						c.getEncoder().writeUTF("Vote appears to be forged");
						c.getEncoder().flush();
					}else{
					
//---------------------------------------------------------------------------------------------------------
						byte[] voteBytes = (byte[])signObject.getObject();
						
						// a plugin vote type's votes are of its own classes
						ObjectInputStream voteIn = new CustomObjectReader(pluginLoader, new ByteArrayInputStream(voteBytes));
						Vote v = (Vote)voteIn.readObject();
						voteIn.close();
						
						// The vote type alone decides validity. true earns a true reply and a
						// repaint; false earns false and a reason. The cast-count label is updated
						// through invokeLater because Swing components belong to the event thread.
						boolean vStatus = ServerSettings.getCurrentVoteType().vote(v);
						logger.info("Vote verified and cast");
						ServerUI.updateInfo("Vote verified and cast");
						if(vStatus){
							logger.info("Vote valid");
							ServerUI.updateInfo("Vote valid");
							c.getEncoder().writeBoolean(true);
							ServerUI.repaintVotingScreen();
							SwingUtilities.invokeLater(new Runnable() {
								
								@Override
								public void run() {
									ServerUI.updateVoteCount(ServerSettings.getCurrentVoteType().getVoteCastCount());
								}
							});
						}else{
							logger.info("Vote rejected");
							ServerUI.updateInfo("Vote rejected");
							c.getEncoder().writeBoolean(false);
							c.getEncoder().writeUTF("Vote rejected because it seems to be invalid");
						}
						c.getEncoder().flush();
					}
					
					// In one-vote-per-IP mode, the station's address is recorded after any
					// outcome, whether valid, rejected or forged, and no re-verification is done.
					if(ServerSettings.isOneVotePerIP()){
						String ip = c.getSocket().getRemoteSocketAddress().toString();
						ip = ip.substring(1, ip.lastIndexOf(':'));

						logger.info("This client has had his turn voting : " + ip);
						ServerUI.updateInfo("This client has had his turn voting: " + ip);
						//Add ip to the IPs set
						votedIPs.add(ip);

						// Only the socket is closed; the voter is still marked connected, so the
						// finally block queues it again, and the next collator's read fails, which
						// disconnects it.
						c.getSocket().close();
						return;
					}
					else{//Verify the voter again before the next vote
						
						// Otherwise the station is verified again before it may send another vote,
						// using the same restart-on-failure loop as in authentication.
						ArrayList<VoterAuthenticator> authenticators = new ArrayList<>();//Temp list to avoid concurrent modification exception
						authenticators.addAll(ServerSettings.getVoterAuthenticators());
						
						verification:
						while(true){
							c.getEncoder().reset();
							
							// The emptiness check looks at the settings list rather than the
							// working copy. The int 3 is the same value sent after all
							// authenticators pass, and it ends this exchange.
							if(ServerSettings.getVoterAuthenticators().isEmpty()){
								c.getEncoder().writeInt(3);
								c.getEncoder().flush();
								break verification;
							}
							
							ListIterator<VoterAuthenticator> mIterator = authenticators.listIterator();
							while(mIterator.hasNext()){
								VoterAuthenticator v = mIterator.next();
								v.prepareVerification();

								c.getEncoder().writeObject(v);
								c.getEncoder().flush();
								// A reply that cannot be read here is not caught locally; it
								// leaves through the outer IOException or ClassNotFoundException
								// handlers.
								if(v.verifyReply(from.readObject())){
									mIterator.remove();
								}else{
									logger.warning("The client could not  be verified");
									if(v.shouldCancel()){
										logger.info("Cancelling verification: status: failed");
										disconnectClient(c);
										return;
									}else
										continue verification;
								}
							}
							c.getEncoder().writeInt(3);
							c.getEncoder().flush();
							break;
						}
						return;
					}
				} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | 
						SignatureException | IllegalBlockSizeException | BadPaddingException e) {
					e.printStackTrace();
				} catch(ClassCastException ccee){//From Client, We may want to terminate services and display voting results
					logger.info("The client may want to disconnect! send true if the vote type allows it");
					ServerUI.updateInfo("The client may want to disconnect! send true if the vote type allows it");
					ObjectOutputStream oOut = c.getEncoder();
					if(ServerSettings.getCurrentVoteType().canEndVoting(c)){
						try {
							oOut.writeBoolean(true);
							String results = ServerSettings.getCurrentVoteType().getVoteResults(c);
							if(results == null){
								results = "<html>No results received</html>";
							}
							oOut.writeObject(results);
							oOut.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						disconnectClient(c);
					}else{
						try {
							oOut.writeBoolean(false);;
							oOut.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}catch(IOException ioe){
				// Covers a closed or broken connection and the not-connected case above;
				// disconnectClient returns early for a station it has already disconnected.
				logger.info("Client " + c.toString() + " disconnected: " + ioe.getMessage() 
						+ ": Exception type:  " + ioe.getClass().getName());
				ServerUI.updateInfo("Client " + c.toString() + " disconnected: " + ioe.getMessage() 
						+ ": Exception type:  " + ioe.getClass().getName());
				ioe.printStackTrace();
				disconnectClient(c);
			}catch(ArrayIndexOutOfBoundsException are){
				// Logged only; the station is queued again by the finally block.
				logger.info("Client " + c.getSocket().getRemoteSocketAddress() + " "
						+ "does not have any more votes\n " + are.getMessage());
				ServerUI.updateInfo("Client " + c.getSocket().getRemoteSocketAddress() + " "
						+ "does not have any more votes\n " + are.getMessage());
				are.printStackTrace();
			} catch (InterruptedException | ClassNotFoundException e) {
				logger.warning("Error: " + e.getMessage());
				e.printStackTrace();
			} finally {
				// put waits if connectedClients is full. The contains check stops a station that
				// disconnectClient has already queued from being added to disConnectedClients a
				// second time.
				try {
					if (c.isConnected())
						connectedClients.put(c);
					else if (!disConnectedClients.contains(c))
						disConnectedClients.put(c);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * One acceptor per listening socket. It only accepts and queues sockets, leaving all protocol
	 * work to the authenticator workers.
	 */
	@SuppressWarnings("unused")
	private static class Connectors{
		Thread thread;
		ServerSocket socket;

		Runnable job = new Runnable(){

			@Override
			public void run() {
				// Runs until voting is finished. After endVoting closes the listener, accept
				// throws, the thread sleeps, and the loop then sees the new state.
				while(state != ServerState.VOTINGFINISHED){
					acceptConnection();
				}
			}
			private void acceptConnection(){
				try {
					// accept blocks until a station connects, and put then blocks while the
					// awaiting queue is at capacity, so no further station is accepted on this
					// port until an authenticator takes one.
					Socket client = socket.accept();
					clientsAwaitingAuthentication.put(client);
					logger.info("Client " + client.getRemoteSocketAddress().toString() 
							+ " connected on port " + socket.getLocalPort());
					ServerUI.updateInfo("Client " + client.getRemoteSocketAddress().toString()
										+ " connected on port " + socket.getLocalPort());
				} catch (IOException | InterruptedException e) {
					// Any failure waits five seconds before the next try, so a closed or broken
					// listener does not spin the thread.
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
					}
				}
			}
		};

		/**
		 * The listener is either the primary or the secondary socket; Connectors never closes it,
		 * and endVoting does.
		 */
		public Connectors(ServerSocket socket) {
			this.socket = socket;
		}
		void start(){
			if(thread==null){
				initThread();
			}
			if(!thread.isAlive()){
				thread.start();
			}
		}

		public void interrupt() {
			if(thread != null)
				thread.interrupt();
		}

		void initThread(){
			this.thread = new Thread(job);
		}
	}
}
