/*
 * Builds and drives the server's Swing window. A static initializer assembles one shared component
 * tree: a navigation bar on top, a swappable screen in the middle and a status bar at the bottom.
 * The constructor wraps that tree in a JFrame, so it must run before the full-screen toggle or any
 * method that touches mainWindow. Screens are switched by replacing the north, center or south
 * slot of currentScreen through setTopPanel, setMiddlePanel and setBottomPanel. The vote button's
 * label serves as its state, changed by the mouse and by the Shift and Control keys while voting
 * runs, and settings are backed up to a temporary file when the settings screen opens so that
 * Cancel can restore them.
 */
package com.blogspot.dalralin.efranchise.server;

import com.blogspot.dalralin.efranchise.programUtilities.HTMLViewer;
import com.blogspot.dalralin.efranchise.programUtilities.PasswordFactory;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;
import com.blogspot.dalralin.efranchise.programUtilities.VoteType;
import com.blogspot.dalralin.efranchise.programUtilities.components.AnimationPanel;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;
import com.blogspot.dalralin.efranchise.programUtilities.components.PasswordDialogPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 *  acts as the user interface for the server program
 */
@SuppressWarnings("serial")
public class ServerUI {
	
	
	/**
	 *  stores the main window
	 */
	private static JFrame mainWindow;

	/**
	 * stores the current screen shown
	 */
	private static JPanel currentScreen;

	/**
	 * stores the components at the center, north and south positions of the current screen
	 */
	private static JComponent middleComponent, topComponent, bottomComponent;

	/**
	 *  stores the server's logger
	 */
	private static Logger logger = Logger.getLogger(ServerUI.class.getName());

	/**
	 * Stores a temporary file with a backup of program preferences. this
	 * preferences is restored or saved back depending on whether the user selects
	 * cancel or save changes respectively
	 */

	private static Path path;

	/**
	 * stores information about the current state of the program
	 */
	private static JLabel infoLabel, voteCountLabel, connectedClientsLabel;

	/**
	 * stores the content pane, the status bar and the navigation bar
	 */
	private static JPanel contentPane, statusPanel, buttonPanel;

	/**
	 * stores the navigation buttons
	 */
	private static JMenuItem  settingsButton,  homeButton,  helpButton, aboutButton;

	/**
	 *  stores the button toggling between full screen and windowed mode
	 */
	private static JButton  fullScreenButton;

	/**
	 * A single HTML viewer shared by the help pages and the results screen. A Swing component has
	 * only one parent, so adding it to a new container takes it off the previous screen.
	 */
	private static HTMLViewer viewer;

	/**
	 * checks whether the current window appears in full screen
	 */
	protected static boolean isInFullScreen;

	/**
	 * stores the vote button
	 */
	private static JButton voteButton;
	
	/**
	 * initialize the static variables of this class
	 */
	static{
		//initialize the logger
		Server.initLogger(logger);

		try {
			// The look and feel is set before any component is built, so all of them use it. If
			// the class cannot be loaded, Swing keeps its current look and feel and only a warning
			// is recorded.
			UIManager.setLookAndFeel(ServerSettings.getLookAndFeel());
		} catch ( ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e1) {
			logger.warning("Error Setting look and feel");
			updateInfo("Error Setting look and feel");
			e1.printStackTrace();
		}
		
		// The north, center and south slots of this panel are the parts that the set*Panel methods
		// replace.
		currentScreen = new JPanel(new BorderLayout(0,0));

		currentScreen.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		// These placeholders are never added to the screen. They give the setters something to
		// remove, and removing a component that is not a child does nothing.
		topComponent = new JPanel();
		middleComponent = new JPanel();
		bottomComponent = new JPanel();
		
		contentPane = new JPanel(new BorderLayout());

		contentPane.add(currentScreen, BorderLayout.CENTER);

		viewer = new HTMLViewer();
		
		buttonPanel = new JPanel(new BorderLayout());

		ImageIcon settingsIcon = (ImageIcon) ProgramUtilities.getSettingsIcon();

		// Each navigation icon is scaled to 18 by 18 pixels, so the four menu items match in size
		// in the bar.
		ImageIcon smallSettingsIcon = new ImageIcon(settingsIcon.getImage().getScaledInstance(18, 18, Image.SCALE_SMOOTH));

		settingsButton = new JMenuItem(smallSettingsIcon);

		settingsButton.setToolTipText("Settings");

		settingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {		
				showSettingsScreen();	
			}
		});

		ImageIcon homeIcon = (ImageIcon) ProgramUtilities.getHomeIcon();

		ImageIcon smallHomeIcon = new ImageIcon(homeIcon.getImage().getScaledInstance(18, 18, Image.SCALE_SMOOTH));

		homeButton = new JMenuItem(smallHomeIcon);

		homeButton.setToolTipText("Home");

		homeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {		
				showMain();	
			}
		});
		
		
		ImageIcon helpIcon = (ImageIcon) ProgramUtilities.getHelpIcon();

		ImageIcon smallHelpIcon = new ImageIcon(helpIcon.getImage().getScaledInstance(18, 18, Image.SCALE_SMOOTH));

		helpButton = new JMenuItem(smallHelpIcon);

		helpButton.setToolTipText("Help");

		helpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {		
				// Loads help.html from the working directory into the shared viewer.
				showEditorScreen("help");
			}
		});

		ImageIcon programIcon = (ImageIcon) ProgramUtilities.getProgramIcon();

		ImageIcon smallProgramIcon = new ImageIcon(programIcon.getImage().getScaledInstance(18, 18, Image.SCALE_SMOOTH));

		aboutButton = new JMenuItem(smallProgramIcon);

		aboutButton.setToolTipText("About E-Franchise Server");

		aboutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPanel aboutContainer = new JPanel(new BorderLayout());
				// The about text is read-only HTML. Making it non-opaque lets the option pane's
				// background show through.
				JEditorPane aboutText = new JEditorPane("text/html", ProgramUtilities.getAbout());
				aboutText.setEditable(false);
				aboutText.setOpaque(false);
				
				aboutText.addHyperlinkListener(new HyperlinkListener() {

					@Override
					public void hyperlinkUpdate(HyperlinkEvent e) {
						
						// Only clicks (ACTIVATED events) are handled, not hover events. A mailto
						// link opens the mail client and any other link opens the browser, and
						// errors from either are ignored.
						if(HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())){
							try {
								URI uri = e.getURL().toURI();
								if(uri.getScheme().equalsIgnoreCase("mailto")){
									Desktop.getDesktop().mail(uri);
								}else 	Desktop.getDesktop().browse(uri);
							} catch (URISyntaxException | IOException e1) {
							}
						}

					}
				});

				aboutContainer.add(aboutText, BorderLayout.CENTER);
				JOptionPane.showMessageDialog(getCurrentScreen(), aboutContainer, "About E-Franchise Software",JOptionPane.INFORMATION_MESSAGE, ProgramUtilities.getProgramIcon2());
			}
		});

		// Without a border or a filled content area, the menu items appear as bare icons on the
		// cyan bar.
		homeButton.setBorderPainted(false);

		homeButton.setContentAreaFilled(false);

		helpButton.setBorderPainted(false);

		helpButton.setContentAreaFilled(false);

		aboutButton.setBorderPainted(false);

		aboutButton.setContentAreaFilled(false);

		settingsButton.setBorderPainted(false);

		settingsButton.setContentAreaFilled(false);

		JPanel navPanel = new JPanel();
		
		navPanel.add(homeButton);

		navPanel.add(aboutButton);

		navPanel.add(helpButton);
		
		navPanel.add(settingsButton);

		buttonPanel.add(navPanel, BorderLayout.EAST);

		buttonPanel.setBackground(Color.CYAN);


		navPanel.setBackground(Color.CYAN);

		contentPane.add(buttonPanel, BorderLayout.NORTH);

		JPanel fullScreenPanel = new JPanel();

		fullScreenPanel.setBackground(Color.CYAN);
		
		fullScreenButton = new JButton("FullScreen Mode");

		fullScreenPanel.add(fullScreenButton);

		buttonPanel.add(fullScreenPanel,BorderLayout.WEST);

		fullScreenButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// setUndecorated may only be changed while the frame is not displayable. The
				// window is therefore disposed, reconfigured by the show method and then made
				// visible again.
				if(!isInFullScreen){
					mainWindow.dispose();
					showFullScreenWindow();
					fullScreenButton.setText("Window Mode");
					mainWindow.setVisible(true);
				}else{
					logger.info("returning from full screen to windowed mode");
					mainWindow.dispose();
					fullScreenButton.setText("FullScreen Mode");
					showWindowedScreen();
					mainWindow.setVisible(true);
				}

			}
		});


		infoLabel = new JLabel();

		infoLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		updateInfo("");

		infoLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 2, Color.BLACK));


		voteCountLabel = new JLabel("No vote cast                      ");
		
		voteCountLabel.addMouseListener(new MouseAdapter(){
			
			@Override
			public void mousePressed(MouseEvent e){
				// isMetaDown is true for the right mouse button, so a right click on the label
				// re-reads the vote count from the current vote type.
				if(e.isMetaDown()){
					updateVoteCount(ServerSettings.getCurrentVoteType().getVoteCastCount());
					voteCountLabel.revalidate();
					voteCountLabel.repaint();
				}
			}
		});
		
		 voteCountLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 2, Color.BLACK));

		 connectedClientsLabel = new JLabel("Voting Not Started                 ");

		 connectedClientsLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 2, Color.BLACK));

		 
		 statusPanel = new JPanel(new BorderLayout());
		 
		 JPanel infoPanel = new JPanel(new BorderLayout());
		 
		 infoPanel.add(infoLabel); //center
		 
		 JPanel labelsPanel = new JPanel();
		 
		 labelsPanel.add(connectedClientsLabel);
		 labelsPanel.add(voteCountLabel);
		 
		 contentPane.add(statusPanel, BorderLayout.SOUTH);
		 statusPanel.add(infoPanel, BorderLayout.CENTER);
		 statusPanel.add(labelsPanel, BorderLayout.EAST);
		
		 // The animated banner appears unless the ServerAnimationsAreVisible preference is false.
		 // In that case the top slot keeps its unattached placeholder.
		 if(ProgramWideSettings.getBoolean("ServerAnimationsAreVisible", true)){
			 setTopPanel(new AnimationPanel("E-Franchise Server", null,
				ServerSettings.getAdvertText()));
		 }
	}
		 
	/**
	 * constructs a new server GUI object
	 */
	public ServerUI() {

		// The frame takes the content pane built by the static initializer. The splash progress
		// values 80 to 99 mark each step of showing the window.
		mainWindow = new JFrame();
		
		mainWindow.setContentPane(contentPane);
		
		Server.updateSplashProgress(80);
		
		ArrayList<Image> iconImages = new ArrayList<Image>();
		
		// All program icons, plus the main program icon, are given to the frame so the platform
		// can pick among them.
		for(Icon imi:ProgramUtilities.getProgramIcons()){
			iconImages.add(((ImageIcon) imi).getImage());
		}
		
		iconImages.add(((ImageIcon)ProgramUtilities.getProgramIcon()).getImage());
		
		mainWindow.setIconImages(iconImages);
		
		Server.updateSplashProgress(85);
		
		// The stored preference chooses the starting mode. Both branches set isInFullScreen and
		// the toggle button's label.
		if (ServerSettings.isUseFullScreen()) {
			showFullScreenWindow();
		}else{
			showWindowedScreen();
		}
		
		Server.updateSplashProgress(95);

		// Closing is left to the listener below. Yes ends the process with status 0, while No,
		// Cancel or closing the dialog keeps the server running.
		mainWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		Server.updateSplashProgress(99);
		
		Server.updateSplashInfo("Showing Main Window");
		
		//show the program window
		mainWindow.setVisible(true);

		mainWindow.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent e) {

				if (JOptionPane.showConfirmDialog(getCurrentScreen(), "<html>Are you sure you want to exit?</html>",
						"Confirm Exit",
						JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {

					System.exit(0);
				}
			}
		});	
	}

	/**
	 * shows this user interface in full screen exclusive mode
	 */
	private static void showFullScreenWindow() {
		logger.info("showing in full screen exclusive mode");
		mainWindow.setUndecorated(true);
		mainWindow.setResizable(false);
		// An undecorated, fixed-size frame as large as the screen, centered, gives the full-screen
		// look.
		mainWindow.setSize(Toolkit.getDefaultToolkit().getScreenSize());		
		mainWindow.setLocationRelativeTo(null);

		// A global dispatcher sees keys before the focused component does. Escape in full screen
		// rebuilds the windowed frame and returns true to consume the key. In every other case it
		// returns false, so the key passes on.
		KeyboardFocusManager
		.getCurrentKeyboardFocusManager()
		.addKeyEventDispatcher(new KeyEventDispatcher() {
			@Override
			public boolean dispatchKeyEvent(KeyEvent e2) {
				if (e2.getKeyCode() == KeyEvent.VK_ESCAPE) {
					if (!isInFullScreen) {
						return false;
					} else {
						logger.info("returning from full screen to windowed mode using Escape key");

						mainWindow.dispose();

						showWindowedScreen();
						mainWindow.setVisible(true);
						return true;
					}
				}
				return false;

			}
		});
		
		fullScreenButton.setText("Window Mode");
		fullScreenButton
		.setToolTipText("View Program in window mode");
		isInFullScreen = true;
	}

	/**
	 * returns this window to being windowed
	 */
	private static void showWindowedScreen() {
		// The stored dimensions become both the preferred and the minimum size, so the user can
		// enlarge the window but not shrink it below them. pack applies that size.
		mainWindow.setTitle("E-Franchise Server");
		mainWindow.setUndecorated(false);
		mainWindow.setPreferredSize(ServerSettings.getWindowDimensions());
		mainWindow.setMinimumSize(mainWindow.getPreferredSize());
		mainWindow.pack();
		mainWindow.setLocationRelativeTo(null);
		fullScreenButton.setText("FullScreen Mode");
		fullScreenButton
		.setToolTipText("View Program in fullscreen mode");
		isInFullScreen = false;
	}

	/**
	 * sets the top component to the specified component
	 * @param top the component to put at the north of the GUI
	 */
	private static void setTopPanel(AnimationPanel top) {
		try{
			// The empty catch lets a null field pass. Removing a component that is not a child has
			// no effect.
			currentScreen.remove(topComponent);
		}catch(NullPointerException e){
		}
		
		topComponent = top;
		currentScreen.add(topComponent, BorderLayout.NORTH);
		// revalidate lays the panel out again after the swap and repaint redraws it. Without these
		// the replaced component can stay on screen.
		contentPane.revalidate();
		contentPane.repaint();
	}

	/**
	 * sets the bottom component to the specified component
	 * @param bottom the component to put at the south of the GUI
	 */
	private static void setBottomPanel(JPanel bottom) {
		try{
			// The same null-tolerant swap as setTopPanel, used for the settings screen's button
			// bar.
			currentScreen.remove(bottomComponent);
		}catch(NullPointerException e){
		}
		
		bottomComponent = bottom;
		currentScreen.add(bottomComponent, BorderLayout.SOUTH);
		contentPane.revalidate();
		contentPane.repaint();
	}

	/**
	 * shows the main screen
	 */
	public static void showMain() {
		updateInfo("Showing main screen");
		// The settings and configuration screens hide the navigation bar, and the settings screen
		// adds buttons at the south. Both are undone here before the main panel goes in.
		buttonPanel.setVisible(true);
		if(bottomComponent !=null && bottomComponent.isShowing()){
			bottomComponent.setVisible(false);
		}
		logger.info("setting up main screen");
		setMiddlePanel(setUpMainScreen());
		logger.info("main screen set");
		updateInfo("Ready");
	}

	/**
	 * sets the center GUI component to the specified component of the current
	 * screen to the specified JComponent
	 * @param center the center component of the GUI
	 */
	protected static void setMiddlePanel(JComponent center) {
		
		try{
			logger.info("Removing middle component");
			// A null middle component is skipped silently; the new component then takes the center
			// slot.
			currentScreen.remove(middleComponent);
		}catch(NullPointerException e){
		}
		logger.info("Putting this component in the middle");
		middleComponent = center;
		currentScreen.add(middleComponent, BorderLayout.CENTER);
		logger.info("Repainting Screen");
		contentPane.revalidate();
		contentPane.repaint();
		
	}

	/**
	 * return a fully configured panel to show as main
	 * @return the panel holding the configure and vote buttons
	 */
	protected static JPanel setUpMainScreen() {
		updateInfo("Setting up main screen");
		JPanel mainContents = new JPanel();

		// One column with any number of rows and 20 pixels between the two buttons.
		mainContents.setLayout(new GridLayout(0, 1, 0, 20));

		mainContents.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));

		JButton configureButton = new JButton("Configure",ProgramUtilities.getConfigureIcon());

		configureButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The check is repeated at click time because the disabled state below is decided
				// only when this panel is built.
				if (Server.isVotingInProgress()) {
					logger.warning("Server cannot be configured while voting is in progress");
					return;
				}

				showConfigurationScreen();

			}
		});

		configureButton
		.setToolTipText("Configure server with polling data");

		mainContents.add(configureButton);
		
		// The font name and size come from program-wide settings. The defaults are Algerian at 34
		// points here and 48 points for the vote button.
		configureButton.setFont(new Font(ProgramWideSettings.getString("ServerConfigureButtonFont", "Algerian"), Font.PLAIN, ProgramWideSettings.getInt("ServerConfigurationButtonFontSize", 34)));
		
		configureButton.setHorizontalAlignment(SwingConstants.CENTER);
		
		configureButton.setOpaque(false);
		
		configureButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		if (Server.isVotingInProgress()) {
			configureButton.setEnabled(false);
		}
		
		 voteButton = new JButton("Start Voting",ProgramUtilities.getVoteIcon());

		voteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The button's current text selects the action. Start Voting only marks voting as
				// in progress and does not change the label here. View Vote Progress and End
				// Voting are reached while Shift or Control is held, and View Results is reached
				// after the mouse-exit reset.
				switch (voteButton.getText()) {

				case "Start Voting":

					Server.setVotingInProgress(true);

					break;
				case "View Vote Progress":

					showVotingScreen();

					break;
				case "End Voting":

					// With clients still voting, ending needs a Yes in the dialog and then the
					// password. If no password is set, confirmPassword returns true, so Yes alone
					// is enough.
					if (Server.clientsStillVoting()) {

						if (JOptionPane
								.showConfirmDialog(
										getCurrentScreen(),
										"<html>Some clients are still voting! Continue?",
										"End Voting",
										JOptionPane.YES_NO_CANCEL_OPTION,
										JOptionPane.QUESTION_MESSAGE,
										ProgramUtilities
										.getHelpIcon()) == JOptionPane.YES_OPTION) {
							if (confirmPassword()) {
								Server.endVoting();
							}
						}

						break;
					}

					Server.endVoting();

					break;
				case "View Results":
					showVotingResults();
				break;

				}
			}
		});

		voteButton.setToolTipText("Start the voting process (Server must be configured)");
		
		voteButton.addMouseListener(new MouseAdapter(){ 
			//resets the button's key-dependent state once the mouse leaves it
			
			@Override
			public void mouseEntered(MouseEvent e){
				// Hovering gives the button keyboard focus, so its key listener receives Shift and
				// Control. Leaving the button hands focus to the content pane.
				voteButton.requestFocus();
			}
			
			@Override
			public void mouseExited(MouseEvent e){
				contentPane.requestFocus();
				//cancel any key pressed states
				if(Server.isVotingInProgress()){
					// The label goes back to the default for a running vote: End Voting when the
					// settings tie viewing results to ending the vote, View Results otherwise.
					if(ServerSettings.isViewingResultsEndVoting()){
						voteButton.setText("End Voting");
						voteButton.setIcon(ProgramUtilities.getStopIcon());
						voteButton.setToolTipText("Discontinue the voting and view results. All connections will be terminated");
					}else{
						voteButton.setText("View Results");
						voteButton.setToolTipText("View the results of the ongoing vote");
					}
				}
				
			}
			
		});
		
		voteButton.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				do_voteButton_keyPressed(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				do_voteButton_keyReleased(e);
			}
		});

		mainContents.add(voteButton);
		
		voteButton.setFont(new Font(ProgramWideSettings.getString("ServerVoteButtonFont", "algerian"), Font.PLAIN,ProgramWideSettings.getInt("ServerVoteButtonFontSize", 48)));
		
		voteButton.setHorizontalAlignment(SwingConstants.CENTER);
		
		voteButton.setOpaque(false);
		
		voteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		// A main screen rebuilt during a vote starts with the same default label the mouse-exit
		// handler restores, and with the stop icon in both cases.
		if(Server.isVotingInProgress()){
			if(ServerSettings.isViewingResultsEndVoting()){
				voteButton.setText("End Voting");
				
			}else{
				voteButton.setText("View Results");
			}
			voteButton.setIcon(ProgramUtilities.getStopIcon());
		}
		
		updateInfo("Ready");

		return mainContents;
	}

	public static void showConfigurationScreen() {
		VoteType voteType = ServerSettings.getCurrentVoteType();
		
		// Without a selected vote type, only an error dialog appears and the current screen stays.
		if(voteType==null) {
			JOptionPane.showMessageDialog(getCurrentScreen(), "Please Select a vote type",
					"No vote type selected", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		JPanel ret = voteType.getVoteConfigurationScreen();
		
		// A vote type that returns no configuration screen gets a placeholder label. Either panel
		// is placed in a scroll pane inside a ConfigPanel.
		if(ret==null){
			ret = new JPanel(new BorderLayout());
			ret.add(new JLabel("No configuration screen for this vote type"), BorderLayout.CENTER);
		}
		
		JPanel serverConfigurationPanel = new ConfigPanel();
		
		serverConfigurationPanel.add(new JScrollPane(ret), BorderLayout.CENTER);

		// The navigation bar is hidden while configuring. showMain makes it visible again.
		buttonPanel.setVisible(false);
		
		setMiddlePanel(serverConfigurationPanel);
	}

	public static void showEditorScreen(String htmlFileName) {
		
		// Otherwise a settings button bar left in the south slot would remain under the page.
		if(bottomComponent!=null && bottomComponent.isShowing()) {
			bottomComponent.setVisible(false);
		}
		
		// The name is given an .html suffix and resolved against the working directory; for
		// example, help becomes help.html there. If the URL cannot be formed, the screen shows an
		// empty container.
		File serverHTMLPage = new File(htmlFileName+".html");
		
		JPanel container = new JPanel(new BorderLayout(5, 5));
		
		try {
			viewer.loadURL(serverHTMLPage.toURI().toURL().toString());
			container.add(viewer);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		setMiddlePanel(container);	
		updateInfo("Ready");
	}

	protected static void do_voteButton_keyPressed(KeyEvent e) {
		
		// This applies only while voting. Holding Shift offers View Vote Progress and holding
		// Control offers End Voting, so clicking with the key held runs that case of the vote
		// button's switch.
		if(!Server.isVotingInProgress()) return;
		if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
			JButton jb = (JButton) e.getSource();
			jb.setText("View Vote Progress");
			jb.setIcon(ProgramUtilities.getVoteIcon());
			jb.setToolTipText("View the statistics of votes cast and connected stations");

		} else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
			voteButton.setText("End Voting");

			voteButton.setIcon(ProgramUtilities.getStopIcon());
			voteButton.setToolTipText("Discontinue the voting. All connections will be terminated");
		}
	}

	protected static void do_voteButton_keyReleased(KeyEvent e) {
		
		if(!Server.isVotingInProgress()) return;
		// Only releasing Shift restores the default label. After Control, the label stays End
		// Voting until the mouse leaves the button.
		if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
			JButton jb = (JButton) e.getSource();
			if(ServerSettings.isViewingResultsEndVoting()){
				jb.setText("End Voting");
				jb.setIcon(ProgramUtilities.getStopIcon());
				jb.setToolTipText("Discontinue the voting. All connections will be terminated");
			}else{
				jb.setText("View Results");
			}

		}

	}

	public static JPanel getCurrentScreen() {
		// Returns the whole content pane, not currentScreen. It serves as the parent component for
		// this class's dialogs.
		return contentPane;
	}

	public static void showVotingScreen() {

		// A vote type with no server voting screen returns null. In that case the status bar
		// reports it and the current screen stays.
		JPanel votingscreen = ServerSettings.getCurrentVoteType().getServerVotingScreen();
		if (votingscreen == null) {
			logger.warning("No voting screen for this vote type");
			updateInfo("No voting screen for this vote type");
			return;
		}
		setMiddlePanel(votingscreen);
	}

	/**
	 * shows the settings screen
	 */
	public static void showSettingsScreen() {
		updateInfo("Showing main screen");

		try {
			// The current preferences are written to a new temporary file before the panel opens,
			// so Cancel can restore them. The file is also marked for deletion when the JVM exits.
			path = Files.createTempFile("prefs", ".bkp");
			ServerSettings.backUp(new FileOutputStream(path.toFile()));
			path.toFile().deleteOnExit();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The navigation bar is hidden so the screen is left through the Save or Cancel buttons
		// added below.
		buttonPanel.setVisible(false);

		setMiddlePanel(new ServerSettingsPanel());
		
		JPanel finalButtonPanel = new JPanel(new BorderLayout(5,5));
		
		JButton restoreDefaults = new JButton("Restore Defaults", ProgramUtilities.getUndoIcon());

		restoreDefaults.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// With a password set, the password alone authorizes the reset. Without one, a Yes
				// in the confirmation dialog is required.
				if (ServerSettings.isPasswordSet()) {
					if (confirmPassword()) {
						restore();
					}
				} else if (JOptionPane
						.showConfirmDialog(
								getCurrentScreen(),
								"<html>Are you sure you want to discard the current settings?",
								"Restore Default Settings",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								ProgramUtilities.getHelpIcon()) == JOptionPane.YES_OPTION) {

					restore();
				}
			}

			// Reopening the settings screen takes a new backup, so a Cancel after Restore Defaults
			// keeps the defaults.
			private void restore() {
				ServerSettings.restoreDefaults();
				showSettingsScreen();

				NotificationBox.showMessage(getCurrentScreen(),
						"Default Settings Restored");
			}
		});

		restoreDefaults
		.setToolTipText("Discard the current settings and load system defaults");

		JButton cancel = new JButton("Cancel", ProgramUtilities.getCancelIcon());

		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Restores the backup taken on entry, deletes it and returns to the main screen.
				// If either step fails, the settings screen stays open.
				try {
					ServerSettings
					.restoreBackUp(new FileInputStream(path.toFile()));
					Files.delete(path);
					showMain();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		});

		cancel.setToolTipText("Exit without saving changes");

		JButton save = new JButton("Save Changes", ProgramUtilities.getSaveIcon());

		save.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Saving writes the edited settings, so the backup file is only deleted. The main
				// screen is shown even if the delete fails.
				ServerSettings.saveSettings();

				try {
					Files.delete(path);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				showMain();
			}
		});

		save.setToolTipText("Save changes and return");

		JPanel eastButtons = new JPanel();

		eastButtons.add(save);

		eastButtons.add(cancel);

		finalButtonPanel.add(eastButtons, BorderLayout.EAST);
		
		JPanel westPanel = new JPanel();
		
		westPanel.add(restoreDefaults);
		
		finalButtonPanel.add(westPanel, BorderLayout.WEST);
		
		setBottomPanel(finalButtonPanel);
		updateInfo("Ready");
	}

	/**
	 * repaints the current voting screen
	 */
	public static void repaintVotingScreen() {
		// revalidate comes before repaint so that components added or changed by a voting screen
		// are laid out before drawing.
		currentScreen.revalidate();
		currentScreen.repaint();
	}

	/**
	 * return true if the password typed equals the password set in the
	 * preferences of the program: returns false if the wrong password is
	 * provided or the dialog is cancelled. if no password is set,
	 * this method returns true
	 */
	public static boolean confirmPassword() {
		// One dialog is shown, with no retry. Cancel or closing the dialog returns false. After
		// OK, the typed text is checked by PasswordFactory against the stored password and salt.
		if (ServerSettings.isPasswordSet()) {

			int attempts = 0;

			JPanel container = new JPanel(new BorderLayout(5, 5));

			container
			.add(new JLabel(
					"<html><center>You need a password to perform the selected operation.</center></html>"),
					BorderLayout.NORTH);

			JPasswordField passwordField = new JPasswordField(20);

			container.add(passwordField, BorderLayout.CENTER);

			passwordField.requestFocusInWindow();

			// A null parent means the dialog is not placed over the server window.
			int resp = JOptionPane.showConfirmDialog(null, container,
					"Confirm Password", JOptionPane.OK_CANCEL_OPTION);

			if (resp == JOptionPane.CANCEL_OPTION  || resp == JOptionPane.CLOSED_OPTION) {
				return false;
			}

			char[] password = passwordField.getPassword();

			return PasswordFactory.authenticate(new String(password),
					ServerSettings.getPassword(), ServerSettings.getSalt());

		}

		return true;

	}

	/**
	 * sets a new password
	 */
	public static void setNewPassword() {

		PasswordDialogPanel passwordPanel = new PasswordDialogPanel();

		// The old-password row is removed from the dialog, since this method checks no existing
		// password.
		passwordPanel.remove(passwordPanel.getOldPasswordPanel());

		if (JOptionPane.showConfirmDialog(getCurrentScreen(), passwordPanel,
				"Set a new password", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

			char[] newPassword = passwordPanel.getNewPasswordField()
					.getPassword();

			// Both entries must match exactly; for example, abc against abd fails and nothing is
			// stored. On a match, a new salt is generated and stored with the password, and the
			// password-set flag makes confirmPassword ask from then on.
			if (Arrays.equals(newPassword, passwordPanel
					.getRepeatPasswordField().getPassword())) {

				byte[] salt = PasswordFactory.generateSalt();

				ServerSettings.setPassword(PasswordFactory
						.getEncrytpedPassword(new String(newPassword), salt));

				ServerSettings.setSalt(salt);

				ServerSettings.setPasswordSet(true);

				NotificationBox.showMessage(getCurrentScreen(),
						"Password Set Successfully");

			} else {
				JOptionPane.showMessageDialog(getCurrentScreen(), "New Passwords do not match",
						"Error: Password Mismatch", JOptionPane.ERROR_MESSAGE);
			}
		}

		// Runs whether or not the dialog was confirmed. Reopening the settings screen takes a new
		// backup, so the password change survives a later Cancel.
		showSettingsScreen();
	}

	/**
	 * changes an existing password
	 */
	public static void EditPassword() {
		PasswordDialogPanel passwordPanel = new PasswordDialogPanel();

		if (JOptionPane.showConfirmDialog(getCurrentScreen(), passwordPanel,
				"Set Password", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

			char[] oldPassword = passwordPanel.getOldPasswordField()
					.getPassword();

			// The old password must authenticate first. The new password is then stored with the
			// existing salt rather than a new one.
			if (PasswordFactory.authenticate(new String(oldPassword),
					ServerSettings.getPassword(), ServerSettings.getSalt())) {
				{
					char[] newPassword = passwordPanel.getNewPasswordField()
							.getPassword();

					if (Arrays.equals(newPassword, passwordPanel
							.getRepeatPasswordField().getPassword())) {

						ServerSettings
						.setPassword(PasswordFactory.getEncrytpedPassword(
								new String(newPassword),
								ServerSettings.getSalt()));

						NotificationBox.showMessage(getCurrentScreen(),
								"Password Set Successfully");
					} else {
						JOptionPane.showMessageDialog(
								getCurrentScreen(),
								"New Passwords do not match",
								"Error: Password Mismatch",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			} else {
				JOptionPane.showMessageDialog(getCurrentScreen(),
						"Wrong Password Provided", "Error: Wrong Password",
						JOptionPane.ERROR_MESSAGE);
			}

		}
		// As in setNewPassword, reopening takes a new backup that already includes the changed
		// password.
		showSettingsScreen();
	}

	/**
	 * updates the information being displayed on the screen
	 */
	public static void updateInfo(String info){
		// The trailing spaces give the label some width even for an empty message. Before the
		// status bar exists, as when the look and feel fails while this class loads, the message
		// is only logged.
		if (infoLabel == null) return;
		infoLabel.setText(info +"                     ");
		// The tooltip repeats the text as HTML, so a message cut off in the status bar can still
		// be read.
		infoLabel.setToolTipText("<html>"+infoLabel.getText()+"</html>");
	}
	
	/**
	 * updates the number of votes cast being displayed in the status bar
	 * @param voteCount the number of votes cast
	 */
	
	protected static void updateVoteCount(int voteCount){
		// For example, 12 displays as "12 Votes Cast" followed by padding spaces that keep the
		// label wide.
		voteCountLabel.setText(voteCount+" Votes Cast                    ");
	}
	
	/**
	 * updates the connected voting stations being displayed on the voting screen
	 */
	protected static void updateConnectedClients(){
		int clientCount = Server.getConnectedClientCount();
		// The count is read from Server at the time of the call, so callers refresh this label
		// whenever clients connect or leave.
		connectedClientsLabel.setText(clientCount+" Clients Connected!!         ");
	}
	
	public static void showVotingResults(){
		String results = ServerSettings.getCurrentVoteType().getSummaryVoteResults();
		// A null summary shows a placeholder message instead.
		if(results==null) results = "<html>No Results to display</html>";
		viewer.loadHTMLString(results);
		
		JPanel resPanel = new JPanel(new BorderLayout());
		
		resPanel.add(viewer, BorderLayout.CENTER);
		
		// This local panel shadows the navigation-bar field, which is left unchanged.
		JPanel buttonPanel  = new JPanel(); // a panel to hold buttons
		
		JButton viewDetailsButton = new JButton("View Details");
		
		viewDetailsButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// The button's own label records which view is shown. Each click reloads the
				// shared viewer with the other result text and swaps the label.
				switch(viewDetailsButton.getText()){
				case "View Details":
					viewer.loadHTMLString(ServerSettings.getCurrentVoteType().getDetailedVoteResults());
					viewDetailsButton.setText("View Summary");
					break;
				default:
					viewer.loadHTMLString(ServerSettings.getCurrentVoteType().getSummaryVoteResults());
					viewDetailsButton.setText("View Details");
					break;
				}
			}
			
		});
		
		buttonPanel.add(viewDetailsButton);
		
		JButton exportResults = new JButton("Export To HTML...");
		
		// HTMLWriter is given the same viewer, which holds whichever of the summary or the details
		// is currently shown.
		exportResults.addActionListener(new HTMLWriter(viewer));
		
		buttonPanel.add(exportResults);
		
		resPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		setMiddlePanel(resPanel);
		
	}
	
	/**
	 * returns the content pane for the GUI
	 * @return the content pane for the GUI
	 */
	
	public static JPanel getContentPane(){
		// Returns the same panel as getCurrentScreen.
		return contentPane;
	}
}
