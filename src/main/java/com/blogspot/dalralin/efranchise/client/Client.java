/*
 * Runs the voting client, either as an application or as an applet: it reads start flags, paints a
 * splash screen, installs a security policy, loads plugin jars and connects to the server on a
 * background thread with timed retries. Once a socket exists, connected() runs the handshake,
 * wraps each object the server sends in a proxy over the plugin interfaces, sends an AES key and a
 * DSA public key, and downloads the voting screen. Votes enter votesToSend through scheduleVote,
 * and sender threads hand them to sendVote, which signs, seals and writes them. Failed votes land
 * in scheduleVotes, where resender threads pick them up. All state is static and shared across
 * these threads, and connected() and sendVote hold the same class lock, so their reads and writes
 * on the stream never interleave.
 */
package com.blogspot.dalralin.efranchise.client;

import com.blogspot.dalralin.efranchise.programUtilities.CustomObjectReader;
import com.blogspot.dalralin.efranchise.programUtilities.PluginProxyHandler;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;
import com.blogspot.dalralin.efranchise.programUtilities.ServerConfiguration;
import com.blogspot.dalralin.efranchise.programUtilities.Vote;
import com.blogspot.dalralin.efranchise.programUtilities.VoteType;
import com.blogspot.dalralin.efranchise.programUtilities.Voter;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.ClientAuthenticator;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.VoterAuthenticator;
import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;
import com.blogspot.dalralin.efranchise.programUtilities.components.PleaseWait;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.SplashScreen;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Policy;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignedObject;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.imageio.ImageIO;
import javax.net.SocketFactory;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Extends JApplet only so that init() can host the same UI in a browser; everything else is static
 * and works without an instance.
 */
public class Client extends JApplet{
	private static final long serialVersionUID = -7724480445565001319L;
	
	/**
	 * Replaced on every successful connect(); connected(), sendVote, disconnect and endVoting all
	 * use whichever socket is current.
	 */
	static Socket socket = null;
	
	/**
	 * Both streams are rebuilt in connected() for each new socket, and every exchange must read
	 * and write them in exactly the order the server uses, since one missed read leaves every
	 * later reply out of step.
	 */
	static ObjectOutputStream encoder;
	static CustomObjectReader decoder;
	
	/**
	 * Ticks once a second on the Swing thread while the connect loop sleeps between attempts, so
	 * getWaitingTime can report how long the current wait has lasted; the loop sets waitingTime to
	 * 0 before each start.
	 */
	static Timer timer = new Timer(1000, new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			waitingTime++;
		}
	});
	
	/**
	 * Counts attempts within the current connect loop, starting at 1 and going back to 1 after a
	 * success or after giving up.
	 */
	static int trials = 1;
	
	/**the number of seconds the client has waited since the last failed connect attempt*/
	static int waitingTime;
	
	/**stores if the client is connected to the server*/
	static boolean connected;
	
	/**
	 * Sits beneath the object reader so that byte counts can be reported to listeners while the
	 * voting screen downloads.
	 */
	static CountedInputStream countedInput;
	
	/**
	 * Sent to the server only when a client authenticator asks for it.
	 */
	static String uniqueIdentifier;
	
	/**
	 * Set by connect() when both ports fail and cleared at the start of each attempt;
	 * getConnectionFailed exposes it.
	 */
	static boolean connectFailed;
	
	static Logger logger = Logger.getLogger(Client.class.getName());
	
	/**
	 * AES key made fresh for each authenticated connection and sent to the server; sendVote seals
	 * every vote with it.
	 */
	private static Key key;
	/**
	 * DSA pair also made per connection; only the public half goes to the server, and sendVote
	 * signs with the private half.
	 */
	private static KeyPair keyPair;
	
	/**
	 * Votes whose sending failed; resender threads take them from here, and sendVote puts a vote
	 * back if it fails again.
	 */
	private static LinkedBlockingQueue<byte[]> scheduleVotes;
	/**stores votes which the server is to receive*/
	private static LinkedBlockingQueue<byte[]> votesToSend;
	
	/**make the sending of votes concurrent*/
	private static Thread[] voteSenders;
	
	/**
	 * True from when the voting screen is shown until disconnect or a successful endVoting.
	 */
	private static boolean votingInProgress;
	/**
	 * Running byte total for the voting-screen download, set to 0 before each download.
	 */
	private static int totalDownloaded;
	private static Thread[] voteReSenders;
	/**
	 * Resolved against the working directory (user.dir), not against the location of the program's
	 * jar.
	 */
	private final static String pluginDir = "plugins";
	
	private static SplashScreen splashImage;
	private static Graphics splashGraphics;
	private static BufferedImage overlayImage;
	/**
	 * One loader for all plugin jars; it is also the class loader the object reader uses unless
	 * noplugin is set.
	 */
	private static ClientPluginLoader pluginLoader;
	
	/**
	 * Taken from the boolean the server sends after accepting the connection; when false, sendVote
	 * sends the user back to the connect screen once the server is lost.
	 */
	private static boolean userCanVoteWhenServerUnreachable;
	
	/**
	 * Every proxy built for a server-sent object implements all of these interfaces, so the proxy
	 * can be cast to any one of them.
	 */
	private static Class<?>[] interfaces = new Class<?>[]{VoteType.class, ClientSideVotingScreen.class, 
		VoterAuthenticator.class, ClientAuthenticator.class, Vote.class, Voter.class, ServerConfiguration.class};
	
	/**
	 * Command-line flags; main sets them before it queues the startup task that reads them.
	 */
	private static boolean reset;
	private static boolean noplugin;
	private static boolean nodebug;
	
	/**saves the votes that were sent successfully*/
	static ArrayList<byte[]> votesCast;
	
	/**
	 * Arguments are lowercased before matching, so RESET, NoPlugin and NODEBUG also work; unknown
	 * arguments are ignored.
	 */
	public static void main(String[] args) {
		//test args
		ArrayList<String> list = new ArrayList<String>();
		for (String string : args) 
			list.add(string.toLowerCase());
		
		if(list.contains("reset")){
			reset = true;
		}
		
		if(list.contains("noplugin"))
			Client.noplugin = true;
		
		if(list.contains("nodebug"))
			Client.nodebug = true;
		
		// Splash painting, the optional reset, client start and UI creation all run in this order
		// on the Swing thread.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				//show the splash screen
				splashImage = SplashScreen.getSplashScreen();
				// getSplashScreen returns null when the program was started without a splash
				// image, and then every splash update returns at once.
				if (splashImage != null) {
					splashGraphics = splashImage.createGraphics();
					updateSplashInfo("Starting Program");
					updateSplashProgress(0);
					
					// A strip as wide as the splash minus 5 pixels on each side and 20 pixels
					// high; it becomes the background behind each status message.
					overlayImage = new BufferedImage(splashImage.getSize().width -10, 20, BufferedImage.TYPE_INT_ARGB);
					try {
						// Copies the splash's own pixels from 120 pixels above the bottom, the
						// same place updateSplashInfo draws text, so each new message repaints the
						// original picture over the previous one.
						overlayImage = ImageIO.read(splashImage.getImageURL()).getSubimage(5, splashImage.getSize().height - 120,
								splashImage.getSize().width -10, 20);
					} catch (IllegalStateException | IOException e) {
						// If the image cannot be read, the blank strip is filled with a solid
						// rectangle so that messages still get a background.
						Graphics g = overlayImage.getGraphics();
						splashGraphics.setColor(Color.GREEN);
						g.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());
					}
				}
				
				initLogger(logger);
				// Removes the stored preference node and then resets the program-wide settings
				// before anything reads them.
				if(reset){
					//remove the stored preferences
					Preferences preferences = Preferences.userRoot().node(
							"com/blogspot/dalralin/Staphy/E-franchise");
					
					logger.info("Resetting Program");
					try {
						preferences.removeNode();
						preferences.flush();
					} catch (BackingStoreException e) {
						logger.warning("Could during reset: "+e.getMessage());
					}
					ProgramWideSettings.reset();
				}
				updateSplashProgress(0);
				updateSplashInfo("Starting Program");
				updateSplashProgress(2);
				updateSplashInfo("Starting the Client");
				// startClient loads the plugins before it returns, which moves the bar to 40, so
				// the bar reaches 54 only after plugin loading has finished.
				startClient();
				updateSplashProgress(54);
				updateSplashInfo("Loading the user interface");
				new ClientUI();
			}
		});
		
		// Set after the startup task is queued; it covers exceptions escaping any thread,
		// including the vote sender threads.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread t, Throwable ex) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				String message = "<html><div style='width:500px; color:red'>An error occured which could not be recovered from. <br>"
						+"<strong>Details: </strong>"+ex.getMessage()+"<br>"
						+"<strong>Affected Thread: </strong>"+t.toString()+"<br>"
						+"<strong>Thread State : </strong>"+t.getState()+"<br>"
						+"<strong>Cause: </strong>"+ex.getCause()+"<br>"
						+"<strong>Stack Trace: </strong>"+sw.toString()+"<br>"
						+"<br>Please report this error to the author</div></html>";
				
				logger.severe(sw.toString());
				JLabel messageLabel = new JLabel(message);
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(new JScrollPane(messageLabel), BorderLayout.CENTER);
				
				// While a screen is visible the program keeps running: a finished thread gets a
				// modal dialog, a live one gets a notification, and there is no exit.
				if(ClientUI.getCurrentScreen() != null && ClientUI.getCurrentScreen().isVisible()){
					if(t.getState() == Thread.State.TERMINATED){
						JOptionPane.showMessageDialog(ClientUI.getCurrentScreen(), panel, 
								"Unrecoverable Exception", JOptionPane.ERROR_MESSAGE);
					}
					else
						NotificationBox.showMessage(ClientUI.getCurrentScreen(), message);
					return;
				}
				// With no visible screen there is nothing to return to, so the error is shown and
				// the program exits with status 2.
				JOptionPane.showMessageDialog(ClientUI.getCurrentScreen(), panel, 
						"Unrecoverable Exception", JOptionPane.ERROR_MESSAGE);
				System.exit(2);
			}
		});
	}
	
	/**
	 * Applet entry point: unlike main, it shows no splash, reads no flags and sets no
	 * uncaught-exception handler before starting the client.
	 */
	@Override
	public void init() {
		//executed when the applet is started
		startClient();
		this.setContentPane(ClientUI.getContentPane());
	}
	
	/**
	 * Only nodebug changes the level; otherwise the logger keeps its configured level.
	 */
	protected static void initLogger(Logger logger) {
		
		if(nodebug)
			logger.setLevel(Level.OFF);
	}

	protected static void startClient() {
		logger.info("Starting client");
		ClientUI.updateInfo("Starting client");
		// votesCast starts empty each time the client starts.
		votesCast = new ArrayList<>();
		
		// The policy and the security manager are installed before any plugin jar is opened, so
		// every plugin class is loaded under them.
		Policy.setPolicy(new ClientSecPolicy());
		System.setSecurityManager(new ClientPluginSecurityEnforcer());
		
		// connectToServer returns at once because its attempts run on their own thread, so plugin
		// loading below proceeds while the connection is being made.
		if(ClientSettings.isAutoConnectToServer()){
			connectToServer();
		}
		else{
			ClientUI.showConnectScreen();
		}
		ClientUI.updateInfo("Ready");
		
		if(!noplugin)
			loadPlugins();
		
	}
	
	/**
	 * Only jar files directly inside the plugins folder count; subfolders and other files are
	 * skipped, and a missing folder yields a loader with no jars.
	 */
	private static void loadPlugins(){
		try {
			File pluginDirectory = new File(System.getProperty("user.dir"), Client.pluginDir);
			logger.info("Looking for plugins in "+pluginDirectory.getAbsolutePath());
			ArrayList<URL> urls = new ArrayList<>();
			
			logger.info("Obtaining plugin urls");
			if(pluginDirectory.exists() && pluginDirectory.isDirectory())
				for (String file : pluginDirectory.list()) {
					File currentFile = new File(pluginDirectory, file);
					if(file.endsWith(".jar"))
						urls.add(currentFile.toURI().toURL());
				}
			
			URL[] urlArr = urls.toArray(new URL[urls.size()]);
			// All jars share this one loader, so classes in one plugin can see those in another,
			// and the object reader later resolves server-sent classes through it.
			pluginLoader = new ClientPluginLoader(urlArr);
			
			logger.info("Loading Plgins");
			for (URL url : urlArr) {
				updateSplashInfo("Loading plugin "+url.toExternalForm());
				// A failing jar is logged and skipped so that the remaining jars still load.
				try {
					loadFromJarFile(url);
				} catch (Exception e) {
					logger.warning("Could not load plugin from url : "+url);
					e.printStackTrace();
				}
			}
			logger.info("Done loading plugins");
			updateSplashInfo("Plugins Loaded Successfully");
			updateSplashProgress(40);
		} catch (IOException e) {
			logger.warning("Error: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The URL came from File.toURI, so converting it back gives the same jar file.
	 */
	private static void loadFromJarFile(URL url) throws URISyntaxException, IOException, ClassNotFoundException, 
			InstantiationException, IllegalAccessException{
		ZipInputStream zin = new ZipInputStream(new FileInputStream(new File(url.toURI())));
		// Every entry that is not a directory is passed on; loadPluginClass itself skips entries
		// that are not classes.
		for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
			if (entry.isDirectory()) {
				// Ignore for now
			} else
				loadPluginClass(entry.getName());
		}
		zin.close();
	}
	
	/**
	 * Loading a class through pluginLoader makes it resolvable by that loader; the class is not
	 * instantiated here.
	 */
	private static void loadPluginClass(String name) throws ClassNotFoundException, InstantiationException, IllegalAccessException{
		logger.info("Loading "+name);
		if(name.endsWith(".class")){
			// Turns an entry path into a binary class name; for example, com/x/Foo.class becomes
			// com.x.Foo.
			String className = name.replace('/', '.').replace(".class", "");
			Class<?> clazz = pluginLoader.loadClass(className);
			if (clazz == null) {
				logger.info("No class found");
				return;
			}
		}
	}
	
	/**
	 * A call made while already connected is refused without touching the socket.
	 */
	static void connectToServer() {
		if(connected){
			logger.warning("Already connected");
			ClientUI.updateInfo("Already connected");
			return;
		}
		
		ClientUI.updateConnection("Connecting");
		ClientUI.showConnectingScreen();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Example with a retry count of 3: attempt 1 fails, trials becomes 2 and the user
				// sees "attempt 1 of 3 failed"; attempt 2 fails and trials becomes 3; attempt 3
				// fails, trials becomes 4, which exceeds 3, and the loop gives up. The retry count
				// is therefore the total number of attempts.
				while (true) {
					logger.info("Trying to connect");
					ClientUI.updateInfo("Trying to connect");
					if (connect()) {
						logger.fine("Connection Successful");
						ClientUI.updateInfo("Connection Successful");
						timer.stop();
						// the next connection gets all its tries again
						trials = 1;
						// Runs the handshake on this connect thread rather than the Swing thread,
						// since it blocks on server replies.
						connected();
						break;
					}
					trials++;
					if (trials > ClientSettings.getRetryCount()) {
						timer.stop();
						ClientUI.showConnectScreen();
						ClientUI.updateInfo("Could not Connect");
						ClientUI.updateConnection("Not Connected");
						waitingTime = 0;
						trials = 1;
						break;
					}
					//failed to connect
					//wait for x seconds and try to connect again
					try {
						logger.warning("Connection failed");
						ClientUI.updateInfo("Connection attempt "+(trials - 1)+" of "+
						ClientSettings.getRetryCount()+" failed");
						waitingTime = 0;
						timer.start();
						// Sleeps for the configured number of seconds; an interrupt only cuts the
						// wait short, and the next attempt follows.
						Thread.sleep(ClientSettings.getTimeToWait() * 1000L);
					} catch (InterruptedException e) {
						logger.info("Connection thread interrupted");
					}
				}
			}
		}).start();		
	}
	
	/**@return the number of seconds the client was waiting for a connection*/
	public static int getWaitingTime(){
		return Client.waitingTime;
	}
	
	/**
	 * Each event's new value is added as a byte count, so the progress shown is a running total
	 * over all reads of the download.
	 */
	private static void showDownloadProgress(final int size, PropertyChangeEvent evt){
		final int downloaded = (Integer)evt.getNewValue();
		totalDownloaded += downloaded;
		
		//update the user interface
		PleaseWait.updateProgress(totalDownloaded);
		ClientUI.updateInfo(PleaseWait.getProgress()+" Downloaded!!");
	}
	
	//called after a successfully connection is established. streams are opened and authenticated;
	//holds sendVote's lock, so that no vote kept for later is written into the handshake
	protected static synchronized void connected() {
		// waits for the screen, so that it cannot cover what the server answers
		try {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				ClientUI.showWaitScreen("<html><center>"
						+ "Waiting for authentication."
						+ "<br>This may take a while..." +
						"</center></html>");
			}
		});
		} catch (InterruptedException | InvocationTargetException e) {
			logger.warning("Could not show the wait screen: " + e.getMessage());
		}
		try {
			logger.info("Opening streams for object transfer");
			ClientUI.updateInfo("Opening streams for object transfer");
			// A new counted stream wraps each new socket, so listeners added on an earlier
			// connection do not see this download.
			countedInput = new CountedInputStream(socket.getInputStream());
			
			final BufferedInputStream in
					= new BufferedInputStream(countedInput);
			
			// With noplugin set, no plugin loader exists, so classes sent by the server are
			// resolved through the system class loader alone.
			if(noplugin)
				decoder = new CustomObjectReader(ClassLoader.getSystemClassLoader(), in);
			else
				decoder = new CustomObjectReader(pluginLoader, in);
			logger.info("Object input stream opened");
			ClientUI.updateInfo("Object input stream opened");
			encoder = new ObjectOutputStream(socket.getOutputStream());
			logger.info("Object output stream opened");
			ClientUI.updateInfo("Object output stream opened");
		} catch (IOException e) {
			logger.severe("Could not open streams for reading and writing");
			ClientUI.updateInfo("Could not open streams for reading and writing");
			e.printStackTrace();
			connected = false;
			ClientUI.updateConnection("Not Connected");
			return;
		}
		
		//authenticate
		try {
			logger.info("Waiting for authentication");
			ClientUI.updateInfo("Waiting for authentication");
			// The handshake text must match what the server expects exactly; it is the first thing
			// written on the stream.
			encoder.writeUTF("Staphy's E-Franchise!!!");
			encoder.flush();
			logger.info("Sent handshake");
			ClientUI.updateInfo("Sent handshake");
			@SuppressWarnings("unchecked")
			ArrayList<Object> clientAuthenticators = (ArrayList<Object>) decoder.readObject();
			logger.info("Client Authenticators downloaded: "+clientAuthenticators.size());
			for (Object object : clientAuthenticators) {
				// Wraps the downloaded object in a proxy over all plugin interfaces, so calls go
				// through PluginProxyHandler rather than straight to the object.
				ClientAuthenticator authenticator = (ClientAuthenticator)
						Proxy.newProxyInstance(ClientAuthenticator.class.getClassLoader(), 
								interfaces, new PluginProxyHandler(object, object.getClass().getName()));
				// The ID is written before authenticateMe runs, so the server reads it first.
				if(authenticator.requestsID()){
					logger.info("Client authenticator is requesting your Unique identifier");
					uniqueIdentifier = ClientSettings.getID();
					encoder.writeUTF(uniqueIdentifier);
					encoder.flush();
					logger.info("Unique identifier sent");
				}
				
				authenticator.authenticateMe(encoder);
				// After each authenticator the server sends true to continue, or false followed by
				// a reason string.
				if(!decoder.readBoolean()){
					//authentication for this user has failed
					//get the reason why the authentication failed
					String reason = decoder.readUTF();
					ClientUI.updateInfo("Server could not authenticate this program: "+reason);
					logger.warning("Server could not authenticate this program: "+reason);
					ClientUI.showWaitScreen("<html><center>"+reason+"</center></html>");
					return;
				}
			}
			//the client has been authenticated if the code has reached to this point
			KeyPairGenerator kg;
			// A fresh DSA pair and AES key are made for each connection, after authentication and
			// before the server's accept-or-reject reply.
			kg = KeyPairGenerator.getInstance("DSA");
			kg.initialize(1024); // the largest DSA key that SHA1withDSA may sign with
			keyPair = kg.generateKeyPair();
			KeyGenerator kgen;
			kgen = KeyGenerator.getInstance("AES");
			SecureRandom rand = new SecureRandom();
			kgen.init(rand);
			
			// Both the AES key and the DSA public key are written below before any vote, so the
			// server holds them by the time the first sealed vote arrives.
			key = kgen.generateKey();
			//we will send this output to the server encrypted, but the server needs
			//the oblect to decrypt the stream
			encoder.writeObject(key);
			
			//send the key for later signing of the vote
			encoder.writeObject(keyPair.getPublic());
			
			// The server answers fail followed by a cause, or success; any other reply is only
			// logged, and connected stays false.
			String reply = null;
			reply = decoder.readUTF();
			if(reply.equalsIgnoreCase("fail")){
				logger.severe("Connection rejected by Server");
				ClientUI.updateInfo("Connection rejected by Server");
				reply = null;
				
				reply = decoder.readUTF();
				logger.severe("Connection rejected by Server: cause: "+reply);
				ClientUI.updateInfo("Connection rejected by Server: cause: "+reply);
				
				ClientUI.showConnectedScreen(connected, reply);
				ClientUI.updateConnection("Not Connected");
				return;
				
			}else if(reply.equalsIgnoreCase("success")){
				logger.finer("Connection Accepted by Server");
				ClientUI.updateInfo("Connection Accepted by Server");
				// connected is set before the rest of the exchange, so an end of stream further on
				// sets it back to false.
				connected = true;
				
				ClientUI.updateConnection("Connected");
				ClientUI.showConnectedScreen(connected, null);
				
				ClientUI.updateInfo("Waiting for voting screen");
				
				//The server has accepted the connection.
				//the server tells whether the client may vote while the server is unreachable
				if(decoder.readBoolean()){
					userCanVoteWhenServerUnreachable = true;
				}else{
					userCanVoteWhenServerUnreachable = false;
				}
				
				//the server accepted the connection
				//get ready and wait for the voting screen or a new authenticator
				
				//the next object read is going to be a new authenticator or primitive data
				try{
					// The server sends zero or more voter authenticators as objects and then an
					// int; readObject throws OptionalDataException on reaching the int, which ends
					// this loop and leads to the voting-screen download.
					while(true){
						Object clientAuthenticator;
						try{
							// End of stream here means the server closed the connection after a
							// failed voter check.
							clientAuthenticator = decoder.readObject();
						}catch(EOFException e){
							//this voter is deemed unauthorised
							ClientUI.showWaitScreen("<html><font color='red'>" +
									"<center>This client failed authentication." +
									"<br>You may have to reconnect again to vote" +
									"</font></center></html>");
							connected = false;
							socket.close();
							return;
						}
						
						ClientUI.updateInfo("Voter authentication in progress");
						VoterAuthenticator auth = (VoterAuthenticator) Proxy.newProxyInstance(
								VoterAuthenticator.class.getClassLoader(), interfaces, 
								new PluginProxyHandler(clientAuthenticator, 
										clientAuthenticator.getClass().getName())
								);
						auth.authenticateMe(encoder);
					}
				}catch(OptionalDataException e){
					//an exception saying that object cannot be read
					//no optional authenticators were sent
					logger.info("No voter authentication required");
					ClientUI.updateInfo("No voter authentication required");
					
					// The int is used as the progress maximum for the voting-screen download.
					int size = decoder.readInt();
					PleaseWait.setMax(size);
					totalDownloaded = 0;
					// The listener feeds byte counts from the counted stream into the progress
					// display while readObject below pulls in the screen.
					countedInput.addPropertyChangeListener(new PropertyChangeListener() {
						
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							if(evt.getPropertyName().equals("Downloaded"))
								showDownloadProgress(size, evt);
						}
					});
					PleaseWait.updateProgress(-2);
					
					// The screen object gets the same kind of proxy, and the UI only ever talks to
					// the proxy.
					Object voteScreen = decoder.readObject();
						ClientSideVotingScreen screen = (ClientSideVotingScreen)Proxy.newProxyInstance(
															ClientSideVotingScreen.class.getClassLoader(), 
															interfaces,
															new PluginProxyHandler(voteScreen, voteScreen.getClass().getName()));
						
						logger.info("Voting screen received");
						ClientUI.updateInfo("Voting screen received");
						ClientUI.setVotingScreen(screen);
						logger.info("Voting screen has "+screen.getScreenCount()+" different screens");
						ClientUI.updateInfo("Voting screen has "+screen.getScreenCount()+" different screens");
						ClientUI.showVotingScreen();
						votingInProgress = true;
						
						// Queues and threads are created only on the first connection; later
						// reconnects reuse them, with 1 sender and 2 resenders unless the settings
						// say otherwise. The threads never exit, because their loops catch
						// interrupts and carry on.
						if(voteSenders == null){
							//create the vote sender threads
							voteSenders = new Thread[ProgramWideSettings.getInt("ClientVoteSenderCount", 1)];
							votesToSend = new LinkedBlockingQueue<>();
							scheduleVotes = new LinkedBlockingQueue<>(); 
							voteReSenders = new Thread[ProgramWideSettings.getInt("ClientVoteResenderCount", 2)];
							
							Runnable resenderTask = new Runnable() {
								
								@Override
								public void run() {
									// Takes one failed vote at a time and retries it without
									// showing a reply; if it fails again, sendVote puts it back in
									// scheduleVotes. The pause (3000 ms unless configured) spaces
									// the retries out.
									while(true){
										try {
											byte[] vote = scheduleVotes.take();
											sendVote(vote, false);
											Thread.sleep(ProgramWideSettings.getInt("ClientFailedVoteResendersSleepTime", 3000));
										} catch (InterruptedException e) {
											//dont stop resenders
											logger.info("Vote resender thread interrupted");
											e.printStackTrace();
										}
									}
								}
							};
							
							for (Thread thread : voteReSenders) {
								new Thread(resenderTask).start();
							}
							
							//create a task that sends the queued votes
							Runnable sendTask = new Runnable() {
								
								@Override
								public void run() {
									// Blocks on votesToSend; because sendVote is synchronized,
									// several sender threads still write and read the stream one
									// vote at a time, so no thread can take another vote's reply.
									while(true){
										try {
											ClientUI.updateInfo("Ready");
											byte[] vote = votesToSend.take();
											sendVote(vote, true);
											logger.info("Vote sent by thread: "+Thread.currentThread().getName());
											ClientUI.updateInfo("Vote sent by thread: "+Thread.currentThread().getName());
										} catch (InterruptedException e) {
											//do not stop sender!
											logger.info("Vote sender thread interrupted");
											e.printStackTrace();
										}
									}
								}
							};
							
							for (Thread thread : voteSenders) {
								new Thread(sendTask).start();
							}
						}
				}
			}else{
				logger.warning("Server response unknown: "+reply);
				ClientUI.updateInfo("Server response unknown: "+reply);
			}
		} catch (OptionalDataException e) {
			//the server refused this station before the handshake: it sent "fail" and the reason
			try {
				// The first string is read and dropped, and the second is shown as the reason; if
				// either read fails, the user is sent back to the connect screen.
				decoder.readUTF();
				ClientUI.showConnectedScreen(false, decoder.readUTF());
			} catch (IOException e1) {
				ClientUI.showConnectScreen();
			}
			connected = false;
			ClientUI.updateConnection("Not Connected");
		} catch (IOException e) {
			// Any I/O failure during the handshake is treated as the server going away.
			ClientUI.showWaitScreen("Server shutdown");
			connected = false;
			ClientUI.showConnectScreen();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		ClientUI.updateInfo("Ready");
	}

	/**
	 * Tries the primary port and then the secondary once; true only means a socket exists, since
	 * the connected flag is set later by connected() after the server accepts.
	 */
	private static boolean connect() {
		connectFailed = false;
		
		//try to connect on primary port
		try {
			
			socket = SocketFactory.getDefault().createSocket(
					ClientSettings.getServerIP(), ClientSettings.getPrimaryPort());
			return true;
		} catch (IOException e) {
			//can try connecting on the secondary port
			logger.warning("Could not listen on primary port");
			ClientUI.updateInfo("Could not listen on primary port");
			connected = false;
			try {
				
				socket = SocketFactory.getDefault().createSocket(
						ClientSettings.getServerIP(), ClientSettings.getSecondaryPort());
				return true;
			} catch (IOException e1) {
				connectFailed = true;
				connected = false;
				logger.warning("Could not listen on secondary port! You may want to check your connection settings");
				ClientUI.updateInfo("Could not listen on secondary port! You may want to check your connection settings");
				logger.warning("Trying attempt " + trials + " out of " + ClientSettings.getRetryCount());
				ClientUI.updateInfo("Trying attempt " + trials + " out of " + ClientSettings.getRetryCount());
				return false;
			}
		}
	}
	
	/**
	 * @param showReply set if the program should wait to find if the vote was accepted or not*/
	private static synchronized boolean sendVote(byte[] vote, boolean showReply){
		// The result becomes true once the server answers with a boolean, whether or not it
		// accepted the vote, so rejected votes are not retried; false means signing, sealing or
		// the exchange failed and the vote was queued for resending.
		boolean voteSent = false;
		// A null vote returns false before the try, so the finally block below never queues it.
		if(vote == null){
			logger.info("No vote to send: Null vote");
			ClientUI.updateInfo("No vote to send: Null vote");
			return voteSent;
		}
		
		try{
			//sending the vote
			logger.info("Preparing to Send vote");
			ClientUI.updateInfo("Preparing to Send vote");
			Cipher cipher = null;
			SealedObject sealedVote = null;
			try {
				logger.info("Protecting vote for transfer");
				ClientUI.updateInfo("Protecting vote for transfer");
				
				logger.info("Signing vote");
				ClientUI.updateInfo("Signing vote");
				// The vote bytes are signed with this connection's DSA private key, and the signed
				// object is then encrypted with the AES key; both exist only after connected() has
				// finished.
				Signature sig = Signature.getInstance("SHA1withDSA");
				SignedObject signedVote = new SignedObject(vote, keyPair.getPrivate(), sig);
				logger.info("Successfully signed");
				ClientUI.updateInfo("Successfully signed");
				
				logger.info("Sealing vote");
				ClientUI.updateInfo("Sealing vote");
				cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				sealedVote = new SealedObject(signedVote, cipher);
				logger.info("Successfully sealed");
				ClientUI.updateInfo("Successfully sealed");
			} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | SignatureException | IOException e) {
				logger.warning("Error signing and sealing Vote: "+e.getMessage());
				ClientUI.updateInfo("Error singing and sealing vote: "+e.getMessage());
				// Returning here still runs the finally block, which queues the vote for a later
				// retry.
				return voteSent;
			}
			
			try {
				logger.info("Sending vote");
				ClientUI.updateInfo("Sending vote");
				encoder.writeObject(sealedVote);
				encoder.flush();
				boolean accepted = decoder.readBoolean();
				// Set as soon as the boolean reply arrives, before the rejection reason is read.
				voteSent = true;
				String rejectionReason = "";
				
				// The server's whole reply is read for a resent vote too, so the stream stays in step
				if (!accepted) {
					ClientUI.updateInfo("Vote not accepted");
					logger.info("Vote not Accepted");
					try {
						
						logger.info("Getting reason for vote denial");
						ClientUI.updateInfo("Getting reason for vote denial");
						rejectionReason = decoder.readUTF();
					} catch (IOException e) {
						//unable to read the rejection reason
						connected = false;
						// If the reason cannot be read, the connection is marked lost and this
						// message is shown instead; the vote still counts as sent.
						rejectionReason = "<html><center>Server not reachable now. " +
								"<br>Vote will be sent later.</center></html>";
					}
				}else{
					ClientUI.updateInfo("Vote accepted");
					logger.info("Vote accepted");
				}
				
				//else the voter can continue and submit the next vote.
				if(showReply)
					ClientUI.showVoteReply(accepted, "<html><center>"+rejectionReason+"</center></html>");
			} catch(SocketException e){
				// A socket error marks the connection lost; voteSent stays false, so the vote is
				// queued below.
				connected = false;
				ClientUI.updateConnection("Not Connected");
				logger.info("Server may have shut down");
				ClientUI.updateInfo("Server may have shut down");
			}catch (IOException e) {
				connected = false;
				logger.info("Vote could not be sent : "+e.getMessage());
				ClientUI.updateInfo("Vote could not be sent : "+e.getMessage());
			}
		}finally{
			// A vote the server answered goes to votesCast; a vote that got no answer goes to
			// scheduleVotes for the resender threads.
			if(!voteSent){
				try {
					scheduleVotes.put(vote);
					logger.info("Vote could not be sent. It has been scheduled for later sending");
					ClientUI.updateInfo("Vote could not be sent. It has been scheduled for later sending");
				} catch (InterruptedException e) {
					logger.severe("Could not schedule failed vote for later sending");
					ClientUI.updateInfo("Could not schedule failed vote for later sending");
				}
			}else{
				votesCast.add(vote);
				logger.info("Vote cast successfully");
				ClientUI.updateInfo("Vote cast successfully");
			}
			
			//see if the user needed to be re-verified by the server, if it can still be reached
			if(connected){
				// After each vote the server may send voter authenticators ended by an int, the
				// same pattern as in connected(); the int is read and dropped so that the next
				// vote's reply is read from the right place.
				try {
					while(true){
						ClientUI.showWaitScreen("Preparing Authentication");
						try{
							Object optionalAuthenticator;
							try{
								optionalAuthenticator = decoder.readObject();
							} catch(EOFException e){
								//this voter is deemed unauthorised
								ClientUI.showWaitScreen("<html><font color='red'>" +
										"<center>This client failed authentication." +
										"<br>You may have to reconnect again to vote" +
										"</font></center></html>");
								connected = false;
								socket.close();
								// Returning from inside finally ends the method here and skips the
								// screen changes below.
								return voteSent;
							}
							ClientUI.updateInfo("Voter authentication in progress");
							VoterAuthenticator auth =
									(VoterAuthenticator) Proxy.newProxyInstance(
											VoterAuthenticator.class.getClassLoader(), 
											interfaces, 
											new PluginProxyHandler(optionalAuthenticator, 
													optionalAuthenticator.getClass().getName()));
							auth.authenticateMe(encoder);
						} catch (OptionalDataException e) {
							//an exception saying that object cannot be read
							//no next voter detected
							ClientUI.showWaitScreen("No authentication required");
							decoder.readInt();
							logger.info("No voter authentication required");
							ClientUI.updateInfo("No voter authentication required");
							break;
						}
					}
				} catch (ClassNotFoundException e) {
					logger.warning("Class not found: "+e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					//server may have shut down
					connected = false;
					logger.info("Could not reverify the next client. Server shutdown: "+e.getMessage());
					ClientUI.updateInfo("Could not reverify the next client. Server shutdown: "+e.getMessage());
					ClientUI.showConnectScreen();
				}
			}
			
			//check if the server is reachable; a resent vote's re-verification left its screen too
			if(showReply || connected){
				// A vote sent with its reply shown, or any vote while the server is still
				// reachable, brings back the voting screen; only when the server is lost and
				// offline voting is not allowed does the user go to the connect screen.
				if(!connected && !userCanVoteWhenServerUnreachable){
					ClientUI.showConnectScreen();
					logger.info("Server not reacheable, try to connect again: ");
					ClientUI.updateInfo("Server not reacheable, try to connect again: ");
					return voteSent;
				}
				ClientUI.showVotingScreen();
			}
			// Refreshes the failed-vote count the UI takes from scheduleVotes.
			ClientUI.updateFailedVotes();
		}
		logger.info("Sending reply back to caller");
		return voteSent;
	}
	
	public static boolean getConnectionFailed(){
		return connectFailed;
	}
	
	/**
	 * Puts the vote on votesToSend for a sender thread and returns at once; the queue exists only
	 * after connected() has received a voting screen, and null votes are dropped.
	 */
	public static void scheduleVote(byte[] vote){
		if(vote == null){
			logger.warning("No vote to send");
			return;
		}
		
		try {
			votesToSend.put(vote);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**@return the number of votes scheduled for sending later*/
	public static int getScheduleVotesCount(){
		// Counts only votes waiting to be resent, not those still in votesToSend.
		return scheduleVotes.size();
	}
	
	public static void disconnect(){
		if(!connected){
			logger.warning("Already disconnected");
			ClientUI.updateInfo("Already disconnected");
			return;
		}
		
		//disconnect the program
		try {
			logger.info("Disconnecting the client ");
			ClientUI.updateConnection("Disconnecting...");
			ClientUI.updateInfo("Disconnecting the client ");
			// Closing the socket ends both object streams, so the next vote a sender writes fails
			// and is queued for later.
			socket.close();
			connected = false;
			ClientUI.updateConnection("Not Connected");
			ClientUI.updateInfo("Client Disconnected Successfully");
			logger.info("Client Disconnected Successfully");
			votingInProgress = false;
			//assuming the input and output streams are closed with the sockets.
			ClientUI.showConnectScreen();
		} catch (IOException e) {
			logger.info("Failed to disconnect: "+e.getMessage());
			ClientUI.updateInfo("Failed to disconnect: "+e.getMessage());
			connected = false;
			e.printStackTrace();
		}
	}
	
	public static boolean isVoting(){
		return votingInProgress;
	}
	
	/**END THE VOTING PROCESS AND SHOW THE RESULTS<br>
	 * ALL UNCAST VOTES MUST HAVE BEEN SENT TO THE SERVER.*/
	public static void endVoting(){
		// Voting may end only when both queues are empty, so no vote is left unsent when the
		// results arrive.
		if(!votesToSend.isEmpty() || !scheduleVotes.isEmpty()){
			JOptionPane.showMessageDialog(ClientUI.getCurrentScreen(), 
					"<html>There are votes that have not yet been received by the Server." +
					"<br>They must be sent before voting can end.</html>", "Cannot end voting", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// The request is a String object; the server replies true followed by the results
			// string, or false if voting cannot end yet.
			encoder.writeObject("End Voting");
			//get results from the server
			if (decoder.readBoolean()) {
				logger.info("Retrieving results");
				ClientUI.updateInfo("Retrieving results");
				String results = (String) decoder.readObject();
				ClientUI.createResultPanel(results);
				votingInProgress = false;
				logger.info("Finished Voting Successfully");
				ClientUI.updateInfo("Finished Voting Successfully");
				ClientUI.setVotingScreen(null);
				socket.close();
			}else{
				logger.warning("Cannot end voting now");
				ClientUI.updateInfo("Cannot end voting now");
			}
		} catch(SocketException e){
			connected = false;
			ClientUI.updateConnection("Not Connected");
		} catch (IOException e) {
			connected = false;
			ClientUI.updateConnection("Not Connected");
		} catch (ClassNotFoundException e) {
			logger.severe("Unexpected vote results : "+e.getMessage());
		} finally {
			// Results are shown only when they arrived and voting was marked finished; any failure
			// or refusal sends the user back to the connect screen.
			if (votingInProgress || ClientUI.getResultPanel() == null)
				ClientUI.showConnectScreen();
			else
				ClientUI.showResultPanel();
		}
		//the client disconnects after receiving the results
	}
	
	/**@param percentageComplete the percentage of progress that is complete; values outside
	 * 0 to 100 are ignored*/
	public static void updateSplashProgress(int percentageComplete){
		// Example: at 40 percent on a 310-pixel-wide splash, the blue bar is 0.4 × 300 = 120
		// pixels wide, drawn over a full-width white bar that first clears the old progress.
		if(splashImage == null || !splashImage.isVisible())
			return;
		
		if(percentageComplete < 0 || percentageComplete > 100)
			return;
		
		splashGraphics.setColor(Color.WHITE);
		splashGraphics.fillRoundRect(5, splashImage.getSize().height - 25, 
				splashImage.getSize().width -10, 15, 15, 15);
		
		splashGraphics.setColor(Color.BLUE);
		splashGraphics.fillRoundRect(5, splashImage.getSize().height - 25, 
				(int)(((double)percentageComplete/100) * (splashImage.getSize().width -10)), 15, 15, 15);
		splashImage.update();
	}
	
	public static void updateSplashInfo(String info){
		if(splashImage == null || !splashImage.isVisible())
			return;
		
		// Each message is drawn on a fresh copy of the overlay strip, so old text disappears; the
		// text baseline sits 10 pixels down the 20-pixel strip.
		BufferedImage current = new BufferedImage(
				splashImage.getSize().width -10, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics g = current.createGraphics();
		
		g.drawImage(overlayImage, 0, 0, current.getWidth(), current.getHeight(), null);
		
		g.setColor(Color.BLACK);
		g.drawString(info, 1, 10);
		// Placed at the same spot the overlay was cut from in main.
		splashGraphics.drawImage(current, 5, splashImage.getSize().height - 120, null);
		splashImage.update();
	}
	
	public static Class<?>[] getPluginInterfaces(){
		// Returns the shared array itself, so a caller that changes it changes what every later
		// proxy implements.
		return interfaces;
	}
}
