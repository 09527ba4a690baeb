/*
 * Builds a tabbed Swing panel for editing the server's settings, with General, Display, Vote,
 * Connection and Installed Plugins tabs. Most controls are filled from the static ServerSettings
 * getters when the panel is built, and their listeners write each change straight back through the
 * matching setter, so there is no separate apply step. The blocked IP and blocked plugin lists use
 * models that read their size and elements live from ServerSettings and route adds and removes
 * through it. Combo box indexes are tied to parallel arrays: look-and-feel names map into the
 * installed look-and-feel info, and vote type names map into the list from
 * Server.getInstalledVoteTypes. The last clicked tab is kept in a static field, so a newly built
 * panel reopens on it.
 */
package com.blogspot.dalralin.efranchise.server;

import com.blogspot.dalralin.efranchise.programUtilities.NumberFieldDocument;
import com.blogspot.dalralin.efranchise.programUtilities.PluginProxyHandler;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.VoteType;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.ClientAuthenticator;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.VoterAuthenticator;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * All controls are created and wired in the constructor; the fields keep them reachable from the
 * listeners and the do_ handler methods that run later, after construction has finished.
 */
public class ServerSettingsPanel extends JPanel {

	private static final long serialVersionUID = 6332894773122850869L;
	private JTabbedPane tabbedPane;
	private JPanel displaySettingsPanel;
	private JPanel generalSettingsPanel;
	private JPanel voteSettingsPanel;
	private JPanel connectionSettingsPanel;
	private JCheckBox autoLoadConfigBox;
	private JCheckBox useAdvertsBox;
	private JLabel advertTextLabel;
	private JTextField advertTextField;
	private JPanel lookAndFeelPanel;
	private JLabel lookAndFeelLabel;
	private JComboBox<String> listOfLookAndFeelsComboBox;
	private JPanel fullScreenPanel;
	private JCheckBox fullScreenCheckBox;
	private JPanel defaultVoteTypePanel;
	private JLabel defaultVoteTypeLabel;
	private JComboBox<String> defaultVoteTypeCombo;
	private JPanel currentVoteTypePanel;
	private JLabel currentVoteTypeLabel;
	private JComboBox<String> currentVoteTypeCombo;
	private JPanel windowDimensionPanel;
	private JPanel widthHeightLabel;
	private JLabel widthLabel;
	private JLabel heightLabel;
	private JTextField widthField;
	private JTextField heightField;
	private JPanel autoLoadConfigPanel;
	private JPanel advertPanel;
	private JPanel advertTextPanel;
	private JPanel primaryPortPanel;
	private JLabel primaryPortLabel;
	private JTextField primaryPortField;
	private JPanel secondaryPortPanel;
	private JLabel secondaryPortLabel;
	private JTextField secondaryPortField;
	private JPanel blockedipPanel;
	private JList<String> blockedIPList;
	private JScrollPane scrollPane;
	/**
	 * Installed look-and-feels, read once in the constructor; the combo box lists their names in
	 * this same order, and the combo handler maps a chosen name back to its class name through
	 * this array.
	 */
	private UIManager.LookAndFeelInfo[] info;
	private JPanel panel;
	private JTextField ipAddressField;
	private JButton addIpButton;
	private JButton unblockIPButton;
	private JPanel unblockIPPanel;
	private JButton voteTypeSettingsButton;
	/**
	 * Static, so it is shared by every instance and outlives any one panel; the constructor ends
	 * by reselecting this tab. Only mouse clicks on the tab strip update it.
	 */
	private static int currentTab;
	private JPanel passwordPanel;
	private JCheckBox usePasswordBox;
	private JButton editPasswordButton;
	private JPanel authenticationPanel;
	private JPanel clientProgramAuthenticationPanel;
	private JPanel voterAuthenticationPanel;
	private JScrollPane clientAuthenticationScrollPane;
	private JScrollPane voterAuthenticationScrollPane;
	private JPanel endVotingOptionsPanel;
	private JCheckBox viewResultsEndsVoting;
	private JCheckBox oneVotePerIPBox;
	/**
	 * Passed to Server.initLogger as the constructor's first step, before any listener can log
	 * through it.
	 */
	private Logger logger = Logger.getLogger(ServerSettingsPanel.class.getName());
	private DefaultTreeModel treeModel;
	private JLabel pluginInfo;
	private JButton delete;
	private JButton restore;
	private JTree pluginsTree;
	private DefaultMutableTreeNode top;
	/**
	 * Tree node of the plugin leaf selected last; it is null until a plugin leaf is chosen, and
	 * the Delete button acts on it.
	 */
	private DefaultMutableTreeNode plugin;
	private JList<String> blockedPluginsList;
	private JSplitPane splitPane;
	private JCheckBox voteOnServerUnreachableBox;
	private JPanel logPanel;
	private JCheckBox allowLoggingBox;
	private JPanel logFilePanel;
	private JTextField logFileURL;
	private JButton browseButton;

	/**
	 * Initialize the Settings panel which a user can use to edit the server.
	 */
	public ServerSettingsPanel() {

		// Runs first so the logger is set up before the filter set-up and listeners below use it.
		Server.initLogger(logger);

		setLayout(new BorderLayout(0, 0));

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);

		add(tabbedPane, BorderLayout.CENTER);
		// Records the selected tab after each click so a rebuilt panel can reopen on it; tab
		// changes made by other means do not update currentTab.
		tabbedPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				currentTab = tabbedPane.getSelectedIndex();
			}
		});

		/*
		 * General settings panel
		 */
		generalSettingsPanel = new JPanel();

		// Each tab's content sits in its own JScrollPane, so the fixed-size sub-panels can still
		// be reached when the window is smaller than they are.
		tabbedPane.addTab("General", null, new JScrollPane(generalSettingsPanel), null);

		autoLoadConfigPanel = new JPanel();
		autoLoadConfigPanel.setToolTipText("Load the last used configuration on program startup");
		((FlowLayout) autoLoadConfigPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		advertPanel = new JPanel();

		passwordPanel = new JPanel();

		usePasswordBox = new JCheckBox("Enable Password Protection");
		usePasswordBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				do_usePasswordBox_actionPerformed(e);
			}
		});
		// setSelected does not fire action listeners, so setting the initial state here never
		// starts the password prompts in do_usePasswordBox_actionPerformed.
		usePasswordBox.setSelected(ServerSettings.isPasswordSet());

		editPasswordButton = new JButton("Set Password");
		editPasswordButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				do_editPasswordButton_actionPerformed(e);
			}
		});

		// The button text doubles as its action command, which
		// do_editPasswordButton_actionPerformed switches on; with a stored password, a click
		// therefore edits it instead of setting a new one.
		if (ServerSettings.getPassword() != null) editPasswordButton.setText("Edit Password");

		// The password button can be used only while password protection is ticked;
		// do_usePasswordBox_actionPerformed keeps the two in step afterwards.
		editPasswordButton.setEnabled(usePasswordBox.isSelected());
		GroupLayout passwordLayout = new GroupLayout(passwordPanel);
		passwordLayout.setHorizontalGroup(passwordLayout.createParallelGroup(Alignment.LEADING).addGroup(passwordLayout.createSequentialGroup().addContainerGap()
				.addComponent(usePasswordBox).addGap(31).addComponent(editPasswordButton, GroupLayout.DEFAULT_SIZE, 119, Short.MAX_VALUE).addGap(76)));
		passwordLayout.setVerticalGroup(passwordLayout.createParallelGroup(Alignment.LEADING).addGroup(passwordLayout.createSequentialGroup().addGap(4)
				.addGroup(passwordLayout.createParallelGroup(Alignment.LEADING).addComponent(editPasswordButton, Alignment.TRAILING).addGroup(Alignment.TRAILING,
						passwordLayout.createSequentialGroup().addComponent(usePasswordBox).addPreferredGap(ComponentPlacement.RELATED)))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		passwordPanel.setLayout(passwordLayout);

		useAdvertsBox = new JCheckBox("Display Animated Adverts");
		useAdvertsBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				do_useAdvertsBox_actionPerformed(e);
			}
		});
		useAdvertsBox.setSelected(ServerSettings.isUseAdverts());

		advertTextPanel = new JPanel();
		advertTextPanel.setLayout(new BorderLayout(20, 0));

		advertTextLabel = new JLabel("Advert Text");
		advertTextPanel.add(advertTextLabel, BorderLayout.WEST);

		// The text field starts with the stored advert text and is enabled only when adverts are
		// on; do_useAdvertsBox_actionPerformed toggles it later.
		advertTextField = new JTextField(ServerSettings.getAdvertText());
		advertTextPanel.add(advertTextField);
		advertTextField.setEnabled(ServerSettings.isUseAdverts());
		// The listener is added after the initial text, so construction does not write the text
		// back. Every insert or removal stores the whole current text, so the setting follows each
		// keystroke. changedUpdate reports only attribute changes, which a plain text field does
		// not make, so it is left empty.
		advertTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				ServerSettings.setAdvertText(advertTextField.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				ServerSettings.setAdvertText(advertTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		advertTextField.setColumns(10);
		GroupLayout advertLayout = new GroupLayout(advertPanel);
		advertLayout.setHorizontalGroup(advertLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(advertLayout.createSequentialGroup().addContainerGap().addComponent(useAdvertsBox, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(174, Short.MAX_VALUE))
				.addGroup(advertLayout.createSequentialGroup().addGap(27).addComponent(advertTextPanel, GroupLayout.PREFERRED_SIZE, 373, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		advertLayout.setVerticalGroup(advertLayout.createParallelGroup(Alignment.LEADING).addGroup(advertLayout.createSequentialGroup().addComponent(useAdvertsBox)
				.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(advertTextPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));
		advertPanel.setLayout(advertLayout);

		autoLoadConfigBox = new JCheckBox("Automatically load last used configuration");
		autoLoadConfigBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				do_autoLoadConfigBox_actionPerformed(e);
			}
		});
		autoLoadConfigBox.setSelected(ServerSettings.autoLoadLastConfiguration());
		autoLoadConfigPanel.add(autoLoadConfigBox);

		endVotingOptionsPanel = new JPanel();
		((FlowLayout) endVotingOptionsPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		logPanel = new JPanel();

		allowLoggingBox = new JCheckBox("Allow Logging");
		allowLoggingBox.setSelected(ServerSettings.isEnableLogging());
		// Logging on or off also sets whether the log path can be typed in and whether Browse is
		// enabled. logFileURL and browseButton are assigned further down, but this listener only
		// runs after construction, by which time both exist.
		allowLoggingBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ServerSettings.setEnableLogging(allowLoggingBox.isSelected());
				logFileURL.setEditable(allowLoggingBox.isSelected());
				browseButton.setEnabled(allowLoggingBox.isSelected());
			}
		});
		allowLoggingBox
				.setToolTipText("<html><div style='width:500px'>Choose a file for the program to keep data of its operations. This may help in identifying problems and solving them</div></html>");

		logFilePanel = new JPanel();
		GroupLayout logLayout = new GroupLayout(logPanel);
		logLayout.setHorizontalGroup(logLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(logLayout.createSequentialGroup().addContainerGap().addComponent(allowLoggingBox).addContainerGap())
				.addGroup(Alignment.TRAILING,
						logLayout.createSequentialGroup().addContainerGap(27, Short.MAX_VALUE).addComponent(logFilePanel, GroupLayout.PREFERRED_SIZE, 373, GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));
		logLayout.setVerticalGroup(logLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(logLayout.createSequentialGroup().addComponent(allowLoggingBox).addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(logFilePanel, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE).addGap(4)));
		logFilePanel.setLayout(new BorderLayout(5, 5));

		JLabel logFileLabel = new JLabel("Log File");
		logFilePanel.add(logFileLabel, BorderLayout.WEST);

		// The log path field starts editable only when logging is allowed, matching the checkbox
		// handler above.
		logFileURL = new JTextField(ServerSettings.getLogFile());
		logFileURL.setEditable(allowLoggingBox.isSelected());
		logFileURL.setToolTipText("Where the program logs will be kept");
		logFilePanel.add(logFileURL, BorderLayout.CENTER);
		logFileURL.setColumns(10);
		// As with the advert text, the path is written to settings on every insert or removal, so
		// partial paths are stored while typing.
		logFileURL.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				ServerSettings.setLogFile(logFileURL.getText());
			}

			public void insertUpdate(DocumentEvent e) {
				ServerSettings.setLogFile(logFileURL.getText());
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});

		browseButton = new JButton("Browse...");
		browseButton.setEnabled(allowLoggingBox.isSelected());
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the last used directory. On approval the absolute path is
				// stored first, and then it is copied into the text field; that setText fires the
				// document listener, which stores the same value again.
				JFileChooser chooser = new JFileChooser(ServerSettings.getLastUsedDirectory());

				if (chooser.showOpenDialog(ServerUI.getCurrentScreen()) == JFileChooser.APPROVE_OPTION) {
					ServerSettings.setLogFile(chooser.getSelectedFile().getAbsolutePath());
					logFileURL.setText(ServerSettings.getLogFile());
				}
			}
		});
		browseButton.setToolTipText("Choose the file to use as a log file");
		logFilePanel.add(browseButton, BorderLayout.EAST);
		logPanel.setLayout(logLayout);

		viewResultsEndsVoting = new JCheckBox("Discontinue voting when viewing results");
		viewResultsEndsVoting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				do_viewResultsEndsVoting_actionPerformed(e);
			}
		});
		viewResultsEndsVoting.setSelected(ServerSettings.isViewingResultsEndVoting());
		viewResultsEndsVoting
				.setToolTipText("<html><div style='width:500px'>When you view results, all connected clients who are voting are disconnected and voting cannot continue.</div></html>");
		endVotingOptionsPanel.add(viewResultsEndsVoting);
		// GroupLayout needs every component in both the horizontal and the vertical group, or
		// layout fails with an IllegalStateException. A new section must therefore be added to
		// both: the horizontal group places the five sub-panels at left insets of 9 or 10 pixels,
		// and the vertical group stacks them in this order.
		GroupLayout generalLayout = new GroupLayout(generalSettingsPanel);
		generalLayout.setHorizontalGroup(generalLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(generalLayout.createSequentialGroup().addGap(10).addComponent(autoLoadConfigPanel, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE))
				.addGroup(generalLayout.createSequentialGroup().addGap(10).addComponent(advertPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
				.addGroup(generalLayout.createSequentialGroup().addGap(10).addComponent(passwordPanel, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE))
				.addGroup(generalLayout.createSequentialGroup().addGap(9).addComponent(endVotingOptionsPanel, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE))
				.addGroup(generalLayout.createSequentialGroup().addGap(9).addComponent(logPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)));
		generalLayout.setVerticalGroup(generalLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(generalLayout.createSequentialGroup().addGap(8).addComponent(autoLoadConfigPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(6)
						.addComponent(advertPanel, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE).addGap(6)
						.addComponent(passwordPanel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).addGap(3)
						.addComponent(endVotingOptionsPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(6).addComponent(logPanel, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)));
		generalSettingsPanel.setLayout(generalLayout);

		/*
		 * Display Settings Panel
		 */
		displaySettingsPanel = new JPanel();

		tabbedPane.addTab("Display", null, new JScrollPane(displaySettingsPanel), "Set the display properties of the program");

		lookAndFeelPanel = new JPanel();
		((FlowLayout) lookAndFeelPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		lookAndFeelLabel = new JLabel("Select the Look and Feel");
		lookAndFeelPanel.add(lookAndFeelLabel);

		listOfLookAndFeelsComboBox = new JComboBox<String>();
		listOfLookAndFeelsComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				do_listOfLookAndFeelsComboBox_actionPerformed(e);
			}
		});
		// The combo box shows display names, but settings store class names; lookAndFeelNames[i]
		// is info[i].getName(), so an index or name always leads back to the matching info entry.
		info = UIManager.getInstalledLookAndFeels();

		int i = 0;
		String[] lookAndFeelNames = new String[info.length];

		for (UIManager.LookAndFeelInfo lookAndFeelInfo : info) {
			lookAndFeelNames[i] = lookAndFeelInfo.getName();
			i++;
		}
		listOfLookAndFeelsComboBox.setModel(new DefaultComboBoxModel<String>(lookAndFeelNames));

		String selectedName = null;
		// Finds the display name of the stored look-and-feel by comparing class names without
		// regard to case; when nothing matches, selectedName stays null.
		for (UIManager.LookAndFeelInfo lookAndFeelInfo : info) {
			if (lookAndFeelInfo.getClassName().equalsIgnoreCase(ServerSettings.getLookAndFeel())) {
				selectedName = lookAndFeelInfo.getName();
				break;
			}
		}
		// The action listener is already attached, so this selection runs
		// do_listOfLookAndFeelsComboBox_actionPerformed, which writes the matched class name back
		// to settings.
		listOfLookAndFeelsComboBox.setSelectedItem(selectedName);
		lookAndFeelPanel.add(listOfLookAndFeelsComboBox);

		fullScreenPanel = new JPanel();
		((FlowLayout) fullScreenPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		fullScreenCheckBox = new JCheckBox("Always Use Full Screen");
		fullScreenCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				do_fullScreenCheckBox_actionPerformed(e);
			}
		});
		fullScreenCheckBox.setSelected(ServerSettings.isUseFullScreen());
		fullScreenPanel.add(fullScreenCheckBox);

		windowDimensionPanel = new JPanel();
		windowDimensionPanel.setBorder(new TitledBorder(null, "Window Dimensions", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		widthHeightLabel = new JPanel();

		((FlowLayout) widthHeightLabel.getLayout()).setAlignment(FlowLayout.LEFT);

		widthLabel = new JLabel("Width");
		widthHeightLabel.add(widthLabel);

		// The stored dimensions are read once here to seed both fields; afterwards
		// setWindowDimension keeps settings in step with the fields.
		Dimension windowDimensions = ServerSettings.getWindowDimensions();
		widthField = new JTextField();

		Document widthDocument = widthField.getDocument();
		// A DocumentFilter can only be set on an AbstractDocument. The width filter takes 1 and
		// the screen width as bounds, for example 1 and 1920 on a 1920 by 1080 display. If the
		// document is of another kind the field is left unfiltered and this is only logged.
		if (widthDocument instanceof AbstractDocument) {
			int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			((AbstractDocument) widthDocument).setDocumentFilter(new NumberFieldDocument(1, screenWidth));
		} else
			logger.info("Could not add filter to width field");

		// The listener is attached before the initial setText below, so setText already calls
		// setWindowDimension. At that moment heightField is still null; setWindowDimension catches
		// the resulting NullPointerException after the width has been parsed, so the stored height
		// is kept.
		widthField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				setWindowDimension();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				setWindowDimension();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		widthField.setText((int) windowDimensions.getWidth() + "");
		widthField.setColumns(10);
		widthHeightLabel.add(widthField);

		heightLabel = new JLabel("Height");
		widthHeightLabel.add(heightLabel);

		heightField = new JTextField();

		Document heightDocument = heightField.getDocument();
		// A NumberFieldDocument filter is installed on the height field as well, when its document
		// allows one.
		if (heightDocument instanceof AbstractDocument) {
			int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			((AbstractDocument) heightDocument).setDocumentFilter(new NumberFieldDocument(1, screenWidth));
		} else
			logger.info("Could not add filter to height field");

		heightField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				setWindowDimension();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				setWindowDimension();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		// With both fields now present, this setText makes setWindowDimension parse both values
		// and store the seeded dimensions again.
		heightField.setText((int) windowDimensions.getHeight() + "");
		heightField.setColumns(10);
		widthHeightLabel.add(heightField);
		windowDimensionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		windowDimensionPanel.add(widthHeightLabel);
		GroupLayout displayLayout = new GroupLayout(displaySettingsPanel);
		displayLayout.setHorizontalGroup(displayLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(displayLayout.createSequentialGroup().addGap(10)
						.addGroup(displayLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lookAndFeelPanel, GroupLayout.PREFERRED_SIZE, 430, GroupLayout.PREFERRED_SIZE)
								.addComponent(fullScreenPanel, GroupLayout.PREFERRED_SIZE, 430, GroupLayout.PREFERRED_SIZE)
								.addComponent(windowDimensionPanel, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE))
						.addGap(3)));
		displayLayout.setVerticalGroup(displayLayout.createParallelGroup(Alignment.LEADING).addGroup(displayLayout.createSequentialGroup().addGap(11)
				.addComponent(lookAndFeelPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(6)
				.addComponent(fullScreenPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(6)
				.addComponent(windowDimensionPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)));
		displaySettingsPanel.setLayout(displayLayout);

		/*
		 * Vote Settings Panel
		 */
		voteSettingsPanel = new JPanel();
		tabbedPane.addTab("Vote", null, new JScrollPane(voteSettingsPanel), null);

		/*
		 * Set the default vote type positions and other things
		 */
		final ArrayList<VoteType> types = Server.getInstalledVoteTypes();
		final VoteType[] voteTypeArray = types.toArray(new VoteType[types.size()]);

		String[] voteTypeNames = new String[types.size()];
		for (int typeIndex = 0; typeIndex < types.size(); typeIndex++)
			voteTypeNames[typeIndex] = types.get(typeIndex).toString();

		currentVoteTypePanel = new JPanel();
		currentVoteTypeLabel = new JLabel("Current Vote Type");
		currentVoteTypeCombo = new JComboBox<String>();

		// The settings button is labelled with the vote type's name, or with its toString when the
		// name is null or empty.
		String name = ServerSettings.getCurrentVoteType().getName();
		if (name == null || name.isEmpty())
			name = ServerSettings.getCurrentVoteType().toString();
		voteTypeSettingsButton = new JButton(name + " Settings");

		// The listener is attached before the model and the initial index are set, so the
		// setSelectedIndex call further down runs it during construction.
		currentVoteTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				logger.info("Vote type changed");
				// A negative index means nothing is selected, which can happen while the model
				// changes; nothing is stored in that case.
				int selectedIndex = currentVoteTypeCombo.getSelectedIndex();
				if (selectedIndex < 0) {
					logger.info("Nothing selected");
					return;
				}

				VoteType type = types.get(selectedIndex);

				// the vote type cannot be changed while a vote is in progress
				if (Server.isVotingInProgress() && currentVoteTypeCombo.isShowing()
						&& !(type == ServerSettings.getCurrentVoteType())) {
					JOptionPane.showMessageDialog(ServerUI.getCurrentScreen(),
							"<html>" + "Cannot change the current vote type while voting is in progress"
									+ "</html>",
							"Cannot change vote type", JOptionPane.INFORMATION_MESSAGE);
					// the combo lists names, so the current type is shown again by its index
					currentVoteTypeCombo.setSelectedIndex(types.indexOf(ServerSettings.getCurrentVoteType()));
					return;
				}

				// Set the tool tip to the description of the vote type

				try {
					currentVoteTypeCombo.setToolTipText("<html><p style='width:500px'>" + type.getDescription() + "</p></html>");
				} catch (Throwable t) {
				}

				// The stored type is the instance from the installed list, so after the initial
				// selection it can be a different object of the same class than the one settings
				// held before.
				ServerSettings.setCurrentVoteType(type);

				// The button label is refreshed from the newly stored type, with the same toString
				// fallback used at construction.
				String name = ServerSettings.getCurrentVoteType().getName();
				if (name == null || name.isEmpty())
					name = ServerSettings.getCurrentVoteType().toString();
				voteTypeSettingsButton.setText(name + " Settings");
			}
		});
		currentVoteTypeCombo.setModel(new DefaultComboBoxModel<String>(voteTypeNames));

		VoteType currentVoteType = ServerSettings.getCurrentVoteType();
		int currentVoteTypeIndex = 0;

		// Types are matched by class, not by identity. For example, with installed types [A, B, C]
		// and a stored B instance, index 1 is chosen. A null stored type throws a
		// NullPointerException, which is caught and leaves index 0.
		for (int typeIndex = 0; typeIndex < voteTypeNames.length; typeIndex++) {
			try {
				if (types.get(typeIndex).getClass() == currentVoteType.getClass()) {
					currentVoteTypeIndex = typeIndex;
					break;
				}
			} catch (NullPointerException npe) {
			}
		}
		// This selection fires the listener above, which stores types[currentVoteTypeIndex] as the
		// current type; when no class matched, that is the first installed type.
		currentVoteTypeCombo.setSelectedIndex(currentVoteTypeIndex);
		defaultVoteTypePanel = new JPanel();
		((FlowLayout) defaultVoteTypePanel.getLayout()).setAlignment(FlowLayout.LEFT);
		defaultVoteTypeLabel = new JLabel("Default Vote Type");
		defaultVoteTypePanel.add(defaultVoteTypeLabel);

		String[] defaultVoteTypeNames = new String[voteTypeNames.length];

		// The default combo gets its own names array with the same order, so its indexes map into
		// types in the same way as the current-type combo's.
		System.arraycopy(voteTypeNames, 0, defaultVoteTypeNames, 0, voteTypeNames.length);
		defaultVoteTypeCombo = new JComboBox<String>();

		defaultVoteTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// As in the current-type combo, a negative index means no selection and nothing is
				// stored. There is no in-progress check here, so the default can change during a
				// vote.
				int selectedIndex = defaultVoteTypeCombo.getSelectedIndex();
				if (selectedIndex < 0) {
					logger.info("Nothing selected");
					return;
				}

				ServerSettings.setDefaultVoteType(types.get(selectedIndex));

				// Set the tool tip to the description of the vote type

				try {
					// The tooltip is read back from settings after the store; any error from
					// getDescription is swallowed.
					defaultVoteTypeCombo.setToolTipText("<html><p style='width:500px'>" + ServerSettings.getDefaultVoteType().getDescription() + "</p></html>");
				} catch (Throwable t) {
				}
			}
		});
		defaultVoteTypeCombo.setModel(new DefaultComboBoxModel<String>(defaultVoteTypeNames));

		// Same class-based match as for the current type, falling back to index 0; the following
		// setSelectedIndex fires the listener and stores the matched default.
		VoteType defaultVoteType = ServerSettings.getDefaultVoteType();
		int defaultVoteTypeIndex = 0;

		for (int typeIndex = 0; typeIndex < voteTypeNames.length; typeIndex++) {
			try {
				if (types.get(typeIndex).getClass() == defaultVoteType.getClass()) {
					defaultVoteTypeIndex = typeIndex;
					break;
				}
			} catch (NullPointerException npe) {
			}
		}
		defaultVoteTypeCombo.setSelectedIndex(defaultVoteTypeIndex);
		defaultVoteTypePanel.add(defaultVoteTypeCombo);
		voteTypeSettingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The current type is looked up when the button is clicked, not when it was built,
				// so the button always follows the latest combo choice. A null dialog means the
				// type has no settings, which is reported in the log, the info line and a
				// notification box.
				JDialog settingsScreen = ServerSettings.getCurrentVoteType().getSettingsScreen();
				if (settingsScreen != null) {
					settingsScreen.setVisible(true);
				} else {
					logger.warning("No settings for this vote type.");
					ServerUI.updateInfo("No settings for this vote type.");
					NotificationBox.showMessage(ServerUI.getCurrentScreen(), "No settings for this vote type.");
				}
			}
		});
		GroupLayout currentVoteTypeLayout = new GroupLayout(currentVoteTypePanel);
		currentVoteTypeLayout.setHorizontalGroup(currentVoteTypeLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(currentVoteTypeLayout.createSequentialGroup().addGap(4).addComponent(currentVoteTypeLabel).addGap(3)
						.addComponent(currentVoteTypeCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(33).addComponent(voteTypeSettingsButton).addContainerGap(121, Short.MAX_VALUE)));
		currentVoteTypeLayout.setVerticalGroup(currentVoteTypeLayout.createParallelGroup(Alignment.LEADING).addGroup(currentVoteTypeLayout.createSequentialGroup()
				.addGroup(currentVoteTypeLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(currentVoteTypeLayout.createSequentialGroup().addGap(5).addComponent(voteTypeSettingsButton))
						.addGroup(currentVoteTypeLayout.createSequentialGroup().addGap(8).addComponent(currentVoteTypeLabel))
						.addGroup(currentVoteTypeLayout.createSequentialGroup().addGap(4).addComponent(currentVoteTypeCombo, GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		currentVoteTypePanel.setLayout(currentVoteTypeLayout);
		authenticationPanel = new JPanel();
		JPanel oneVotePanel = new JPanel();
		((FlowLayout) oneVotePanel.getLayout()).setAlignment(FlowLayout.LEFT);

		// The one-vote-per-IP flag is written on every toggle; its initial state is set after the
		// listener is attached, but setSelected does not fire action listeners.
		oneVotePerIPBox = new JCheckBox("Allow only one vote per IP Address");
		oneVotePerIPBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ServerSettings.setOneVotePerIP(oneVotePerIPBox.isSelected());
			}
		});
		oneVotePerIPBox.setSelected(ServerSettings.isOneVotePerIP());
		oneVotePanel.add(oneVotePerIPBox);
		// A single row with any number of columns, so the client and voter authenticator panels
		// sit side by side with a 10 pixel gap.
		authenticationPanel.setLayout(new GridLayout(1, 0, 10, 0));

		clientAuthenticationScrollPane = new JScrollPane();
		authenticationPanel.add(clientAuthenticationScrollPane);

		clientProgramAuthenticationPanel = new JPanel();
		clientAuthenticationScrollPane.setViewportView(clientProgramAuthenticationPanel);
		clientProgramAuthenticationPanel.setBorder(new TitledBorder(null, "Client Program Authentication", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		clientProgramAuthenticationPanel.setToolTipText("<html><div style='width:500px'>These are the ways in which you would like to verify the authenticity of the client program at the other site. You can use multiple methods</html>");
		clientProgramAuthenticationPanel.setLayout(new BoxLayout(clientProgramAuthenticationPanel, BoxLayout.Y_AXIS));

		// One checkbox is made for each client authenticator the server offers; the box is
		// labelled with its name, or with its toString when the name is null or empty.
		for (final ClientAuthenticator clientAuthenticator : Server.getClientAuthenticators()) {
			String authName = clientAuthenticator.getName();
			if (authName == null || authName.isEmpty())
				authName = clientAuthenticator.toString();

			final JCheckBox clientBox = new JCheckBox(authName);
			clientBox.setToolTipText("<html><div style='width:500px'>" + clientAuthenticator.getTip() + "</div></html>");
			clientBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Ticking adds the authenticator to settings and opens its settings dialog
					// when it reports settings and returns a dialog. Unticking removes it.
					if (clientBox.isSelected()) {
						ServerSettings.addClientAuthenticator(clientAuthenticator);

						if (clientAuthenticator.hasSettings() && clientAuthenticator.getSettingsDialog() != null)
							clientAuthenticator.getSettingsDialog().setVisible(true);
					} else {
						ServerSettings.removeClientAuthenticator(clientAuthenticator);
					}
				}
			});

			// check if selected
			for (ClientAuthenticator enabledAuthenticator : ServerSettings.getClientAuthenticators()) {
				String existingClassName = enabledAuthenticator.getClass().getName();
				String className = clientAuthenticator.getClass().getName();

				if (Proxy.isProxyClass(enabledAuthenticator.getClass())) {
					PluginProxyHandler proxy = (PluginProxyHandler) Proxy.getInvocationHandler(enabledAuthenticator);
					existingClassName = proxy.getClassName();
				}

				if (Proxy.isProxyClass(clientAuthenticator.getClass())) {
					PluginProxyHandler proxy = (PluginProxyHandler) Proxy.getInvocationHandler(clientAuthenticator);
					className = proxy.getClassName();
				}

				if (existingClassName.equals(className))
					clientBox.setSelected(true);
			}
			clientProgramAuthenticationPanel.add(clientBox);
		}
		voterAuthenticationScrollPane = new JScrollPane();
		authenticationPanel.add(voterAuthenticationScrollPane);

		voterAuthenticationPanel = new JPanel();
		voterAuthenticationScrollPane.setViewportView(voterAuthenticationPanel);
		voterAuthenticationPanel.setToolTipText("<html><div style='width:500px'>To make sure only valid voters vote, you must select any of the available verification methods.</div></html>");
		voterAuthenticationPanel.setBorder(new TitledBorder(null, "Voter Authentication", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		voterAuthenticationPanel.setLayout(new BoxLayout(voterAuthenticationPanel, BoxLayout.Y_AXIS));

		// The voter authenticator boxes follow the same pattern as the client ones: ticking adds
		// and may open a settings dialog, unticking removes, and the initial ticks come from
		// class-name matching.
		for (final VoterAuthenticator voterAuthenticator : Server.getVoterAuthenticators()) {
			String authName = voterAuthenticator.getName();
			if (authName == null || authName.isEmpty())
				authName = voterAuthenticator.toString();

			final JCheckBox voterBox = new JCheckBox(authName);
			voterBox.setToolTipText("<html><div style='width:500px'> " + voterAuthenticator.getTip()
					+ "</div></html>");
			voterBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (voterBox.isSelected()) {
						ServerSettings.addVoterAuthenticator(voterAuthenticator);

						if (voterAuthenticator.hasSettings() && voterAuthenticator.getSettingsDialog() != null) {
							voterAuthenticator.getSettingsDialog().setVisible(true);
						}
					} else {
						ServerSettings.removeVoterAuthenticator(voterAuthenticator);
					}
				}
			});

			// check if selected
			for (VoterAuthenticator enabledAuthenticator : ServerSettings.getVoterAuthenticators()) {
				String existingClassName = enabledAuthenticator.getClass().getName();
				String className = voterAuthenticator.getClass().getName();

				if (Proxy.isProxyClass(enabledAuthenticator.getClass())) {
					PluginProxyHandler proxy = (PluginProxyHandler) Proxy.getInvocationHandler(enabledAuthenticator);
					existingClassName = proxy.getClassName();
				}

				if (Proxy.isProxyClass(voterAuthenticator.getClass())) {
					PluginProxyHandler proxy = (PluginProxyHandler) Proxy.getInvocationHandler(voterAuthenticator);
					className = proxy.getClassName();
				}

				if (existingClassName.equals(className))
					voterBox.setSelected(true);

			}
			voterAuthenticationPanel.add(voterBox);
		}

		JPanel unreachablePanel = new JPanel();
		((FlowLayout) unreachablePanel.getLayout()).setAlignment(FlowLayout.LEFT);
		voteOnServerUnreachableBox = new JCheckBox("Allow Voters to keep voting when server cannot be reached");
		voteOnServerUnreachableBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The flag is written on every toggle, and the initial state is applied after the
				// listener without firing it.
				ServerSettings.setUserCanVoteWhenServerUnreachable(voteOnServerUnreachableBox.isSelected());
			}
		});
		voteOnServerUnreachableBox.setToolTipText("<html><div style='width:500px'>This will allow all connected clients to keep voting without interruption. The votes are cached and will be sent to the server when the server is reacheable. Note however that, the clients will not be authenticated since the server cannot be reached.</div></html>");
		voteOnServerUnreachableBox.setSelected(ServerSettings.isUserCanVoteWhenServerUnreachable());
		unreachablePanel.add(voteOnServerUnreachableBox);
		GroupLayout voteLayout = new GroupLayout(voteSettingsPanel);
		voteLayout.setHorizontalGroup(voteLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(voteLayout.createSequentialGroup().addGap(10).addGroup(voteLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(currentVoteTypePanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(defaultVoteTypePanel, GroupLayout.PREFERRED_SIZE, 407, GroupLayout.PREFERRED_SIZE)
						.addComponent(authenticationPanel, GroupLayout.PREFERRED_SIZE, 407, GroupLayout.PREFERRED_SIZE)
						.addComponent(oneVotePanel, GroupLayout.PREFERRED_SIZE, 407, GroupLayout.PREFERRED_SIZE)
						.addComponent(unreachablePanel, GroupLayout.PREFERRED_SIZE, 407, GroupLayout.PREFERRED_SIZE))));
		voteLayout.setVerticalGroup(voteLayout.createParallelGroup(Alignment.LEADING).addGroup(voteLayout.createSequentialGroup().addGap(5)
				.addComponent(currentVoteTypePanel, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).addGap(5)
				.addComponent(defaultVoteTypePanel, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).addGap(7)
				.addComponent(authenticationPanel, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE).addGap(11)
				.addComponent(oneVotePanel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).addGap(6)
				.addComponent(unreachablePanel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)));
		voteSettingsPanel.setLayout(voteLayout);

		/*
		 * Connection settings panel items
		 */
		connectionSettingsPanel = new JPanel();
		tabbedPane.addTab("Connection", null, new JScrollPane(connectionSettingsPanel), null);

		primaryPortPanel = new JPanel();
		((FlowLayout) primaryPortPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		secondaryPortPanel = new JPanel();
		((FlowLayout) secondaryPortPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		blockedipPanel = new JPanel();
		blockedipPanel.setBorder(new TitledBorder(null, "Blocked IP Addresses", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		scrollPane = new JScrollPane();

		// A fresh JList is handed to ServerSettings, and the panel works on whatever list its
		// getter returns, so the settings side and this tab share one list component.
		ServerSettings.setBlockedipList(new JList<String>());
		blockedIPList = ServerSettings.getBlockedipList();
		blockedIPList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The Unblock button is enabled only while an address is selected.
		blockedIPList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (blockedIPList.getSelectedValue() == null)
					unblockIPButton.setEnabled(false);
				else
					unblockIPButton.setEnabled(true);
			}
		});
		// The model keeps no data of its own: its size and elements are read live from
		// ServerSettings.getBlockedips(). addElement and removeElement change the settings first
		// and then fire list events, so the JList repaints from the updated list.
		blockedIPList.setModel(new DefaultListModel<String>() {
			private static final long serialVersionUID = -6672854681684778135L;

			@Override
			public int getSize() {
				return ServerSettings.getBlockedips().size();
			}

			@Override
			public String getElementAt(int i) {
				return ServerSettings.getBlockedips().get(i);
			}

			@Override
			public void addElement(String element) {
				ServerSettings.addBlockedIP(element);
				fireIntervalAdded(this, getSize(), getSize());
			}

			@Override
			public boolean removeElement(Object element) {
				// The result of ServerSettings.unblockIP is passed back to the caller. The removal
				// event spans from 0 to the new size, so the visible rows are refetched from
				// settings.
				boolean b = ServerSettings.unblockIP((String) element);
				fireIntervalRemoved(this, 0, getSize());
				return b;
			}
		});
		scrollPane.setViewportView(blockedIPList);

		unblockIPPanel = new JPanel();
		unblockIPButton = new JButton("Unblock IP", ProgramUtilities.getDeleteIcon());
		unblockIPButton.setEnabled(false);
		unblockIPButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This guards against a click arriving with nothing selected, which can happen if
				// the enabled state lags behind the selection; the button is switched off again.
				if (blockedIPList.getSelectedIndex() < 0) {
					unblockIPButton.setEnabled(false);
					return;
				}
				do_unblockIPButton_actionPerformed(e);
			}
		});
		panel = new JPanel();
		panel.setBorder(new EmptyBorder(2, 2, 2, 2));
		ipAddressField = new JTextField();
		// Pressing Enter in the address field clicks Add IP, so validation and listing run in one
		// place.
		ipAddressField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addIpButton.doClick();
			}
		});
		ipAddressField.setColumns(8);
		addIpButton = new JButton("Add IP", ProgramUtilities.getNewIcon());
		addIpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				do_addIpButton_actionPerformed(e);
			}
		});
		secondaryPortLabel = new JLabel("Secondary Listening Port");
		secondaryPortPanel.add(secondaryPortLabel);

		secondaryPortField = new JTextField();
		Document secondaryPortDocument = secondaryPortField.getDocument();
		// Both port fields are filtered with bounds 1 and 65535, the range of TCP port numbers,
		// when their documents are AbstractDocuments; otherwise the field is left unfiltered and
		// this is logged.
		if (secondaryPortDocument instanceof AbstractDocument) {
			((AbstractDocument) secondaryPortDocument).setDocumentFilter(new NumberFieldDocument(1, 65535));
		} else
			logger.info("Could not add document filter to the secondary port field");
		secondaryPortField.setText(ServerSettings.getSecondaryPort() + "");
		secondaryPortField.setColumns(20);
		secondaryPortPanel.add(secondaryPortField);
		primaryPortLabel = new JLabel("Primary Listening Port     ");
		primaryPortPanel.add(primaryPortLabel);
		primaryPortField = new JTextField();
		Document primaryPortDocument = primaryPortField.getDocument();
		if (primaryPortDocument instanceof AbstractDocument) {
			((AbstractDocument) primaryPortDocument).setDocumentFilter(new NumberFieldDocument(1, 65535));
		} else
			logger.info("Could not set filter for primary port field");
		primaryPortField.setText(ServerSettings.getPrimaryPort() + "");
		primaryPortField.setColumns(20);
		primaryPortPanel.add(primaryPortField);
		// One listener serves both port fields, and every edit to either one re-parses both
		// through setPorts. It is attached only after both fields hold their initial text, so
		// construction writes nothing back.
		DocumentListener portListener = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				setPorts();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				setPorts();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		};
		primaryPortField.getDocument().addDocumentListener(portListener);
		secondaryPortField.getDocument().addDocumentListener(portListener);

		unblockIPPanel.setLayout(new BoxLayout(unblockIPPanel, BoxLayout.X_AXIS));

		unblockIPPanel.add(unblockIPButton);
		GroupLayout ipLayout = new GroupLayout(panel);
		ipLayout.setHorizontalGroup(ipLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(ipLayout.createSequentialGroup().addGroup(
						ipLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(ipLayout.createSequentialGroup().addGap(26).addComponent(addIpButton))
								.addGroup(ipLayout.createSequentialGroup().addContainerGap().addComponent(ipAddressField, GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)))
						.addContainerGap()));
		ipLayout.setVerticalGroup(ipLayout.createParallelGroup(Alignment.TRAILING).addGroup(ipLayout.createSequentialGroup().addContainerGap(18, Short.MAX_VALUE).addComponent(ipAddressField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(addIpButton).addGap(17)));
		panel.setLayout(ipLayout);

		GroupLayout connectionLayout = new GroupLayout(connectionSettingsPanel);
		connectionLayout.setHorizontalGroup(connectionLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(connectionLayout.createSequentialGroup().addGap(10).addGroup(connectionLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(primaryPortPanel, GroupLayout.PREFERRED_SIZE, 419, GroupLayout.PREFERRED_SIZE)
						.addComponent(secondaryPortPanel, GroupLayout.PREFERRED_SIZE, 419, GroupLayout.PREFERRED_SIZE)
						.addComponent(blockedipPanel, GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE)).addGap(2)));
		connectionLayout.setVerticalGroup(connectionLayout.createParallelGroup(Alignment.LEADING).addGroup(connectionLayout.createSequentialGroup().addGap(11)
				.addComponent(primaryPortPanel, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE).addGap(6)
				.addComponent(secondaryPortPanel, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE).addGap(6)
				.addComponent(blockedipPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)));
		// Add controls on the left, the list in the centre and Unblock on the right; the centre
		// takes the remaining width.
		blockedipPanel.setLayout(new BorderLayout(5, 0));
		blockedipPanel.add(panel, BorderLayout.WEST);
		blockedipPanel.add(scrollPane);
		blockedipPanel.add(unblockIPPanel, BorderLayout.EAST);
		connectionSettingsPanel.setLayout(connectionLayout);

		final JScrollPane pluginPane = new JScrollPane();
		tabbedPane.addTab("Installed Plugins", null, pluginPane, null);

		JPanel pluginsPanel = new JPanel();
		pluginsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		pluginPane.setViewportView(pluginsPanel);
		pluginsPanel.setLayout(new BorderLayout(0, 0));
		// No plugin is chosen yet, so Delete has nothing to act on until the tree selection
		// listener sets this field.
		plugin = null;

		JPanel pluginButtonPanel = new JPanel();
		delete = new JButton("Delete Plugin", ProgramUtilities.getDeleteIcon());
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a plugin leaf chosen in the tree sets plugin; without one the click does
				// nothing.
				if (plugin == null)
					return;

				// The blocked entry is a class name. For a proxy it is the name reported by its
				// PluginProxyHandler, not the generated proxy class name.
				Class<? extends Object> pluginClass = plugin.getUserObject().getClass();
				String pluginName = pluginClass.getName();
				// plugins are held as proxies: block the class that the proxy stands for
				if (Proxy.isProxyClass(pluginClass))
					pluginName = ((PluginProxyHandler) Proxy.getInvocationHandler(plugin.getUserObject())).getClassName();
				((DefaultListModel<String>) blockedPluginsList.getModel()).addElement(pluginName);
				// The leaf's user object is swapped for a placeholder. The tree now shows the
				// placeholder text, and selecting that leaf again takes the NullObject branch,
				// which keeps Delete disabled.
				plugin.setUserObject(new NullObject("All Plugins Deleted Here!"));
				pluginsTree.repaint();
				delete.setEnabled(false);
			}
		});

		restore = new JButton("Restore Deleted Plugins", ProgramUtilities.getUndoIcon());
		restore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Restore acts on the entry selected in the blocked plugins list; with none
				// selected it only disables itself.
				String selectedValue = blockedPluginsList.getSelectedValue();

				if (selectedValue == null) {
					restore.setEnabled(false);
					return;
				}

				((DefaultListModel<String>) blockedPluginsList.getModel()).removeElement(selectedValue);
				pluginInfo.setText("<html>Plugin Restored. It will be effective the next time the application is started</html>");
			}

		});
		// Restore starts enabled only when settings already hold blocked plugins; the list
		// selection listener takes over after that.
		restore.setEnabled(!ServerSettings.getBlockedPlugins().isEmpty());
		delete.setEnabled(false);
		pluginButtonPanel.add(delete);
		pluginButtonPanel.add(restore);
		pluginsPanel.add(pluginButtonPanel, BorderLayout.SOUTH);

		pluginInfo = new JLabel("<html>Select a plugin from the left side to get information about it over here</html>");
		pluginsPanel.add(pluginInfo, BorderLayout.NORTH);

		// The tree has the root "All Plugins" with three category nodes, each holding one leaf per
		// plugged-in item.
		top = new DefaultMutableTreeNode("All Plugins");
		DefaultMutableTreeNode voteTypesNode = new DefaultMutableTreeNode("Vote Types");

		for (VoteType voteType : Server.getPluggedInVoteTypes()) {
			voteTypesNode.add(new DefaultMutableTreeNode(voteType));
		}

		// An empty category gets a placeholder leaf, so every category node has a child and is
		// never itself a leaf; the selection listener relies on that to tell categories from
		// plugins.
		if (Server.getPluggedInVoteTypes().isEmpty()) {
			voteTypesNode.add(new DefaultMutableTreeNode(new NullObject("No Vote Type Plugin Installed")));
		}

		top.add(voteTypesNode);

		DefaultMutableTreeNode clientAuthenticatorsNode = new DefaultMutableTreeNode("Client Program Authenticators");

		for (ClientAuthenticator clientAuth : Server.getPluggedInClientAuthenticators()) {
			clientAuthenticatorsNode.add(new DefaultMutableTreeNode(clientAuth));
		}

		if (Server.getPluggedInClientAuthenticators().isEmpty()) {
			clientAuthenticatorsNode.add(new DefaultMutableTreeNode(new NullObject("No Client Authenticator Plugin Installed")));
		}

		top.add(clientAuthenticatorsNode);

		DefaultMutableTreeNode voterAuthenticatorsNode = new DefaultMutableTreeNode("Voter Authenticators");

		for (VoterAuthenticator voterAuth : Server.getPluggedInVoterAuthenticators()) {
			voterAuthenticatorsNode.add(new DefaultMutableTreeNode(voterAuth));
		}

		if (Server.getPluggedInVoterAuthenticators().isEmpty()) {
			voterAuthenticatorsNode.add(new DefaultMutableTreeNode(new NullObject("No Voter Authenticator Plugin Installed")));
		}

		top.add(voterAuthenticatorsNode);
		treeModel = new DefaultTreeModel(top);

		splitPane = new JSplitPane();
		pluginsPanel.add(splitPane, BorderLayout.CENTER);

		pluginsTree = new JTree();
		JScrollPane treeScrollPane = new JScrollPane(pluginsTree);
		splitPane.setLeftComponent(treeScrollPane);
		pluginsTree.setModel(treeModel);
		pluginsTree.setBorder(new EmptyBorder(5, 5, 5, 5));

		blockedPluginsList = new JList<String>();
		// Like the blocked IP model, this one reads its size and elements live from
		// ServerSettings.getBlockedPlugins(), and blocks or unblocks through settings before
		// firing list events.
		blockedPluginsList.setModel(new DefaultListModel<String>() {
			private static final long serialVersionUID = 4486584331495394604L;

			@Override
			public int getSize() {
				return ServerSettings.getBlockedPlugins().size();
			}

			@Override
			public String getElementAt(int index) {
				return ServerSettings.getBlockedPlugins().get(index);
			}

			@Override
			public void addElement(String anObject) {
				ServerSettings.blockPlugin(anObject);
				fireIntervalAdded(this, 0, getSize());
			}

			@Override
			public boolean removeElement(Object obj) {
				// The result of ServerSettings.unblockPlugin is returned, and the removal event
				// covers rows 0 to the new size so the list refetches them.
				boolean b = ServerSettings.unblockPlugin((String) obj);
				fireIntervalRemoved(this, 0, getSize());
				return b;
			}
		});
		// Restore is enabled exactly while an entry is selected in the blocked list.
		blockedPluginsList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (blockedPluginsList.getSelectedValue() != null)
					restore.setEnabled(true);
				else
					restore.setEnabled(false);
			}
		});
		JScrollPane blockedPluginsScrollPane = new JScrollPane(blockedPluginsList);
		splitPane.setRightComponent(blockedPluginsScrollPane);

		// Single selection keeps exactly one node in view, which is the node plugin and the info
		// label describe.
		pluginsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		pluginsTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent tse) {
				// A null node means the selection was cleared: the prompt text returns and Delete
				// is disabled.
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) pluginsTree.getLastSelectedPathComponent();

				if (selectedNode == null) {
					pluginInfo.setText("<html> " + "Select a plugin from the left side to get information about it over here" + "</html>");
					delete.setEnabled(false);
					return;
				}
				// Root and category nodes are never leaves, so they only show a hint and cannot be
				// deleted.
				if (!selectedNode.isLeaf()) {
					pluginInfo.setText("<html> " + "Select a sub item to view properties" + "</html>");
					delete.setEnabled(false);
					return;
				}

				Object userObject = selectedNode.getUserObject();
				// Delete is enabled before the type dispatch; the placeholder and unknown branches
				// switch it off again, and only the three plugin branches update plugin.
				delete.setEnabled(true);

				// Vote types show their description, and both authenticator kinds show their tip;
				// each of these records the selected node as the Delete target.
				if (userObject instanceof VoteType) {
					VoteType voteType = (VoteType) userObject;
					pluginInfo.setText("<html> " + voteType.getDescription() + "</html>");
					plugin = selectedNode;
				} else if (userObject instanceof ClientAuthenticator) {
					ClientAuthenticator obj = (ClientAuthenticator) userObject;
					pluginInfo.setText("<html> " + obj.getTip() + "</html>");
					plugin = selectedNode;
				} else if (userObject instanceof VoterAuthenticator) {
					VoterAuthenticator obj = (VoterAuthenticator) userObject;
					pluginInfo.setText("<html> " + obj.getTip() + "</html>");
					plugin = selectedNode;
				} else if (userObject instanceof NullObject) {
					pluginInfo.setText("<html> " + userObject.toString() + "</html>");
					delete.setEnabled(false);
				} else {
					pluginInfo.setText("<html>The selected plugin info could not be displayed</html>");
					delete.setEnabled(false);
				}
			}
		});

		try {
			// Reopens the tab last clicked. JTabbedPane throws IndexOutOfBoundsException for an
			// index outside the tab range, and the stored index is then reset to -1.
			tabbedPane.setSelectedIndex(currentTab);
		} catch (IndexOutOfBoundsException ioobe) {
			currentTab = -1;
		}

	}

	protected void do_autoLoadConfigBox_actionPerformed(ActionEvent e) {
		// Stores whether the last used configuration loads at startup, taken straight from the
		// checkbox state.
		ServerSettings.setAutoLoadLastConfiguration(autoLoadConfigBox.isSelected());
	}

	protected void do_useAdvertsBox_actionPerformed(ActionEvent e) {
		// The advert text field can be edited only while adverts are on; the flag is stored at the
		// same time.
		advertTextField.setEnabled(useAdvertsBox.isSelected());
		ServerSettings.setUseAdverts(useAdvertsBox.isSelected());
	}

	protected void do_fullScreenCheckBox_actionPerformed(ActionEvent e) {
		// Stores the full-screen preference as the checkbox now shows it.
		ServerSettings.setUseFullScreen(fullScreenCheckBox.isSelected());
	}

	private void setWindowDimension() {
		// The stored dimensions are the fallback. The width is parsed first and the height second,
		// and a failure stops at that point. With stored 800 by 600, width "1024" and an empty
		// height, 1024 by 600 is stored; with an empty width, 800 by 600 is stored again. A null
		// heightField, which happens during construction, is caught the same way.
		int width = (int) ServerSettings.getWindowDimensions().getWidth();
		int height = (int) ServerSettings.getWindowDimensions().getHeight();

		try {
			width = Integer.parseInt(widthField.getText());
			height = Integer.parseInt(heightField.getText());
		} catch (NumberFormatException nfe) {
			logger.info("Number format exception in width and height fields");
		} catch (NullPointerException npe) {
		}
		// A dimension is written on every call, even when neither field could be parsed.
		ServerSettings.setWindowDimensions(new Dimension(width, height));
	}

	protected void do_listOfLookAndFeelsComboBox_actionPerformed(ActionEvent e) {

		// The shown name is mapped back to its class name through info. When the selection is null
		// or no name matches, nothing is stored.
		for (UIManager.LookAndFeelInfo lookAndFeelInfo : info) {
			if (lookAndFeelInfo.getName().equals(listOfLookAndFeelsComboBox.getSelectedItem())) {
				ServerSettings.setLookAndFeel(lookAndFeelInfo.getClassName());
				break;
			}
		}
	}

	protected void do_ipAddressField_actionPerformed(ActionEvent e) {
		// Routes through the Add IP button so its action listeners do the validation and the
		// listing.
		addIpButton.doClick();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void do_addIpButton_actionPerformed(ActionEvent e) {
		// Only addresses that ProgramUtilities.isValidIpadddress accepts are added, through the
		// model to ServerSettings.addBlockedIP. The field is then cleared and refocused for the
		// next entry. A rejected address stays in the field so it can be corrected.
		if (ProgramUtilities.isValidIpadddress(ipAddressField.getText())) {
			((DefaultListModel) blockedIPList.getModel()).addElement(ipAddressField.getText());
			ipAddressField.setText("");
			ipAddressField.requestFocusInWindow();
		} else {
			logger.info("IP Address not valid");
			NotificationBox.showMessage(ServerUI.getCurrentScreen(), "IP Address not valid");
		}
	}

	@SuppressWarnings("unchecked")
	protected void do_unblockIPButton_actionPerformed(ActionEvent e) {
		// Removes the selected address through the model, which calls ServerSettings.unblockIP and
		// refreshes the list.
		String selectedValue = blockedIPList.getSelectedValue();
		((DefaultListModel<String>) blockedIPList.getModel())
				.removeElement(selectedValue);
	}

	protected void do_usePasswordBox_actionPerformed(ActionEvent e) {
		// Turning protection on with no stored password labels the button "Set Password" and
		// clicks it. The label becomes the action command, so the click leads to
		// ServerUI.setNewPassword. With a password already stored, it only marks the password as
		// set.
		if (usePasswordBox.isSelected()) {
			editPasswordButton.setEnabled(true);

			if (ServerSettings.getPassword() == null) {
				editPasswordButton.setText("Set Password");
				editPasswordButton.doClick();
			} else {
				editPasswordButton.setText("Edit Password");
				ServerSettings.setPasswordSet(true);
			}

		} else {
			// Turning protection off clears the flag only when ServerUI.confirmPassword succeeds.
			// ServerUI.showSettingsScreen is called either way.
			editPasswordButton.setEnabled(false);

			if (ServerUI.confirmPassword()) {
				ServerSettings.setPasswordSet(false);
				editPasswordButton.setText("Edit Password");
				editPasswordButton.setEnabled(false);
			}
			ServerUI.showSettingsScreen();
		}
	}

	protected void do_editPasswordButton_actionPerformed(ActionEvent e) {
		// JButton's action command defaults to its text when none is set, so the branch follows
		// the button label. The case strings must stay identical to the texts given to
		// editPasswordButton, or clicks fall through to the default branch.
		String actionCommand = e.getActionCommand();

		switch (actionCommand) {
			case "Set Password": {
				ServerUI.setNewPassword();
			}
				break;
			case "Edit Password": {
				ServerUI.EditPassword();
			}
				break;
			default: {
				logger.info("Command not understood: " + actionCommand);
			}
				break;
		}
	}

	/**
	 * Hands the typed ports to the settings; a field being emptied keeps the port it had.
	 */
	private void setPorts() {
		// The primary port is parsed first, and a failure there skips the secondary port as well.
		// For example, with primary "80" and secondary "", port 80 is stored and the secondary
		// keeps its value. Both fields are re-read on each edit to either one.
		try {
			ServerSettings.setPrimaryPort(Integer.parseInt(primaryPortField.getText()));
			ServerSettings.setSecondaryPort(Integer.parseInt(secondaryPortField.getText()));
		} catch (NumberFormatException e) {
		}
	}

	protected void do_viewResultsEndsVoting_actionPerformed(ActionEvent e) {
		// Stores whether viewing results ends voting, taken straight from the checkbox state.
		ServerSettings.setViewingResultsEndVoting(viewResultsEndsVoting.isSelected());
	}

	/**
	 * Placeholder user object for plugin tree leaves that hold no plugin, such as an empty category or a deleted
	 * plugin. The tree shows its text.
	 */
	private class NullObject {
		String text;

		public NullObject(String text) {
			this.text = text;
		}
		
		@Override
		public String toString() {
			// JTree renders a node's user object through toString, which is how the placeholder
			// text appears in the tree.
			return text;
		}
	}
}
