/*
 * Builds the client's settings screen as three tabs (General, Display, Connection). Each control
 * is filled from ClientSettings and writes every change straight back through its setter, so there
 * is no separate save step. Text fields push on document events, while checkboxes and the combo
 * box push on action events; numeric fields fall back to the stored value when their text cannot
 * be parsed. Two static fields outlive an instance: the last clicked tab, which a newly built
 * panel reselects, and the server IP captured at construction, which invalid input reverts to when
 * the field loses focus. Setting, editing and confirming the password are handed to ClientUI.
 */
package com.blogspot.dalralin.efranchise.client;

import com.blogspot.dalralin.efranchise.programUtilities.NumberFieldDocument;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

/**
 * Controls are read from ClientSettings only in the constructor, and no method refreshes them
 * later, so a value changed elsewhere shows only in a newly built panel.
 */
public class ClientSettingsPanel extends JPanel
{
	private static final long serialVersionUID = -749104555140410867L;
	private JTabbedPane tabbedPane;
	private JScrollPane connectionSettings;
	private JScrollPane generalSettings;
	private JScrollPane displaySettings;
	private JPanel connectionSettingsPanel;
	private JPanel displaySettingsPanel;
	private JPanel generalSettingsPanel;
	private JCheckBox autoConnectBox;
	private JPanel advertPanel;
	private JCheckBox advertBox;
	private JTextField advertField;
	private JPanel autoConnectPanel;
	private JLabel advertLabel;
	private JPanel advertTextPanel;
	private JPanel lookAndFeelPanel;
	private JPanel fullScreenPanel;
	private JPanel windowDimensionPanel;
	private JLabel lookAndFeelLabel;
	/**
	 * Holds display names rather than class names; the handler maps a name back to its class
	 * through info.
	 */
	private JComboBox<String> lookAndFeelList;
	private JCheckBox fullScreenBox;
	private JLabel widthLabel;
	private JTextField widthField;
	private JLabel heightLabel;
	private JTextField heightField;
	private JPanel ipAddressPanel;
	private JPanel primaryPortPanel;
	private JPanel secondaryPortPanel;
	private JPanel connectionRetriesPanel;
	private JLabel ipLabel;
	private JTextField ipAddressField;
	private JLabel primaryPortLabel;
	private JTextField primaryPortField;
	private JLabel secondaryPortLabel;
	private JTextField secondaryPortField;
	private JLabel connectionRetriesLabel;
	private JTextField connectionRetriesField;
	private JPanel timeToWaitPanel;
	private JLabel timeToWaitLabel;
	private JTextField timeToWaitField;
	/**
	 * Holds the ID label and field, left-aligned by its FlowLayout.
	 */
	private JPanel panel;
	private JLabel idLabel;
	private JTextField idField;
	/**
	 * Installed look-and-feels, read once in the constructor. The combo box lists their display
	 * names in this array's order, and do_lookAndFeelList_actionPerformed maps a chosen name back
	 * to its class name by scanning this same array.
	 */
	private LookAndFeelInfo[] info;
	/**
	 * Static, so the tab index survives when the panel is thrown away and rebuilt. Only mouse
	 * clicks update it, and it starts at 0, the General tab.
	 */
	private static int currentTab;
	/**
	 * Static server IP, taken again at each construction. Focus loss reverts invalid input to this
	 * value, not to the last valid address typed since.
	 */
	private static String currentIP;
	private JPanel passwordPanel;
	private JButton editPasswordButton;
	private JCheckBox usePasswordBox;
	private Logger logger = Logger.getLogger(ClientSettingsPanel.class.getName());

	public ClientSettingsPanel()
	{
		setLayout(new BorderLayout(0, 0));

		// Captured before the IP field's listener has stored anything, so it holds the address the
		// panel opened with.
		currentIP = ClientSettings.getServerIP();

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedPane, BorderLayout.CENTER);

		// Only mouse clicks record the tab; a tab chosen with the keyboard leaves currentTab
		// unchanged.
		tabbedPane.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				currentTab = tabbedPane.getSelectedIndex();
			}
		});

		generalSettings = new JScrollPane();
		// Tabs are added in the order General, Display, Connection, so currentTab uses indices 0,
		// 1 and 2.
		tabbedPane.addTab("General", null, generalSettings, "General Settings");

		generalSettingsPanel = new JPanel();
		generalSettings.setViewportView(generalSettingsPanel);

		advertPanel = new JPanel();

		autoConnectPanel = new JPanel();

		panel = new JPanel();
		((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.LEADING);

		passwordPanel = new JPanel();

		usePasswordBox = new JCheckBox("Enable Password Protection");
		usePasswordBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				do_usePasswordBox_actionPerformed(ae);
			}
		});
		// setSelected fires item and change events but no ActionEvent, so opening the panel does
		// not start the password dialog. The same holds for the other checkboxes filled this way.
		usePasswordBox.setSelected(ClientSettings.isUsePassword());

		editPasswordButton = new JButton("Set Password");
		// A stored password is edited, as the server's panel does
		if (ClientSettings.getPassword() != null) editPasswordButton.setText("Edit Password");
		editPasswordButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				do_editPasswordButton_actionPerformed(ae);
			}
		});
		// The button is usable only while protection is on; do_usePasswordBox_actionPerformed
		// keeps the two in step afterwards.
		editPasswordButton.setEnabled(usePasswordBox.isSelected());
		GroupLayout gl_passwordPanel = new GroupLayout(passwordPanel);
		gl_passwordPanel.setHorizontalGroup(gl_passwordPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_passwordPanel.createSequentialGroup()
						.addContainerGap()
						.addComponent(usePasswordBox)
						.addContainerGap(241, Short.MAX_VALUE))
				.addGroup(gl_passwordPanel.createSequentialGroup()
						.addGap(23)
						.addComponent(editPasswordButton, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)
						.addGap(265)));
		gl_passwordPanel.setVerticalGroup(gl_passwordPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_passwordPanel.createSequentialGroup()
						.addComponent(usePasswordBox)
						.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(editPasswordButton)
						.addContainerGap()));
		passwordPanel.setLayout(gl_passwordPanel);

		
		idLabel = new JLabel("Unique Identifier (ID)");
		panel.add(idLabel);

		idField = new JTextField();
		idField.setToolTipText("The unique identifier sent to the server for authentication.");
		// Filled before the listener below is attached, so construction does not write the ID
		// back.
		idField.setText(ClientSettings.getID());
		panel.add(idField);
		idField.setColumns(10);
		// All three callbacks copy the whole text. After any insert or delete the stored ID
		// therefore equals what the field shows, including the empty string.
		idField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void removeUpdate(DocumentEvent event)
			{
				ClientSettings.setID(idField.getText());
			}

			public void insertUpdate(DocumentEvent event)
			{
				ClientSettings.setID(idField.getText());
			}

			public void changedUpdate(DocumentEvent event)
			{
				ClientSettings.setID(idField.getText());
			}
		});

		autoConnectBox = new JCheckBox("Automatically Connect To Server");
		autoConnectBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				do_autoConnectBox_actionPerformed(event);
			}
		});
		autoConnectBox.setToolTipText("Connect to the server automatically when the program starts");
		autoConnectBox.setSelected(ClientSettings.isAutoConnectToServer());
		GroupLayout gl_autoConnectPanel = new GroupLayout(autoConnectPanel);
		gl_autoConnectPanel.setHorizontalGroup(gl_autoConnectPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_autoConnectPanel.createSequentialGroup()
						.addComponent(autoConnectBox, GroupLayout.PREFERRED_SIZE, 268, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(138, Short.MAX_VALUE)));
		gl_autoConnectPanel.setVerticalGroup(gl_autoConnectPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_autoConnectPanel.createSequentialGroup()
						.addComponent(autoConnectBox)
						.addContainerGap(10, Short.MAX_VALUE)));
		autoConnectPanel.setLayout(gl_autoConnectPanel);

		advertTextPanel = new JPanel();
		advertTextPanel.setLayout(new BorderLayout(20, 0));

		advertLabel = new JLabel("Advert Text");
		advertTextPanel.add(advertLabel, BorderLayout.WEST);
		advertLabel.setHorizontalAlignment(SwingConstants.CENTER);

		advertField = new JTextField();
		advertTextPanel.add(advertField, BorderLayout.CENTER);
		// As with the ID, the text is set before the listener exists, so nothing is stored here.
		advertField.setText(ClientSettings.getAdvertText());
		advertField.setToolTipText("Includes one of the messages to show");
		advertField.setColumns(10);
		advertField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void removeUpdate(DocumentEvent event)
			{
				ClientSettings.setAdvertText(advertField.getText());
			}

			public void insertUpdate(DocumentEvent event)
			{
				ClientSettings.setAdvertText(advertField.getText());
			}

			public void changedUpdate(DocumentEvent event)
			{
				ClientSettings.setAdvertText(advertField.getText());
			}
		});
		advertBox = new JCheckBox("Display Animated Adverts");
		advertBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				do_advertBox_actionPerformed(event);
			}
		});
		advertBox.setSelected(ClientSettings.isDisplayAdverts());
		advertBox.setToolTipText("Scrolls adverts on top of the window while the program is running");
		// Editability mirrors the adverts checkbox from the start; do_advertBox_actionPerformed
		// keeps the two in step whenever the box is toggled.
		advertField.setEditable(advertBox.isSelected());
		GroupLayout gl_advertPanel = new GroupLayout(advertPanel);
		gl_advertPanel.setHorizontalGroup(gl_advertPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_advertPanel.createSequentialGroup()
						.addGroup(gl_advertPanel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_advertPanel.createSequentialGroup()
										.addGap(25)
										.addComponent(advertTextPanel, GroupLayout.PREFERRED_SIZE, 346, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_advertPanel.createSequentialGroup()
										.addContainerGap()
										.addComponent(advertBox, GroupLayout.PREFERRED_SIZE, 214, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(35, Short.MAX_VALUE)));
		gl_advertPanel.setVerticalGroup(gl_advertPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, gl_advertPanel.createSequentialGroup()
						.addComponent(advertBox, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(advertTextPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));
		advertPanel.setLayout(gl_advertPanel);
		// The four sections share a width of 406 pixels and are stacked with fixed heights of 28,
		// 55, 40 and 55 pixels.
		GroupLayout gl_generalSettingsPanel = new GroupLayout(generalSettingsPanel);
		gl_generalSettingsPanel.setHorizontalGroup(gl_generalSettingsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_generalSettingsPanel.createSequentialGroup()
						.addGroup(gl_generalSettingsPanel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_generalSettingsPanel.createSequentialGroup()
										.addGap(10)
										.addComponent(autoConnectPanel, GroupLayout.PREFERRED_SIZE, 406, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_generalSettingsPanel.createSequentialGroup()
										.addContainerGap()
										.addComponent(advertPanel, GroupLayout.PREFERRED_SIZE, 406, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_generalSettingsPanel.createSequentialGroup()
										.addContainerGap()
										.addComponent(panel, GroupLayout.PREFERRED_SIZE, 406, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_generalSettingsPanel.createSequentialGroup()
										.addContainerGap()
										.addComponent(passwordPanel, GroupLayout.PREFERRED_SIZE, 406, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(27, Short.MAX_VALUE)));
		gl_generalSettingsPanel.setVerticalGroup(gl_generalSettingsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_generalSettingsPanel.createSequentialGroup()
						.addContainerGap()
						.addComponent(autoConnectPanel, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(advertPanel, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(panel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(passwordPanel, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
						.addGap(63)));
		generalSettingsPanel.setLayout(gl_generalSettingsPanel);

		displaySettings = new JScrollPane();
		tabbedPane.addTab("Display", null, displaySettings, "Settings that affect the display of the program");

		displaySettingsPanel = new JPanel();
		displaySettings.setViewportView(displaySettingsPanel);

		lookAndFeelPanel = new JPanel();

		fullScreenPanel = new JPanel();
		((FlowLayout) fullScreenPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		windowDimensionPanel = new JPanel();
		windowDimensionPanel.setBorder(new TitledBorder(null, "Window Dimension", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		widthLabel = new JLabel("Width");
		widthLabel.setHorizontalAlignment(SwingConstants.CENTER);

		widthField = new JTextField();
		// getWidth returns a double, so it is shown as whole pixels, the form setWindowDimension
		// parses. The listener is attached after this line, so nothing is written at construction.
		widthField.setText("" + (int) ClientSettings.getWindowDimensions().getWidth());
		// The filter is installed after the initial text, so it governs only later edits.
		// NumberFieldDocument is given 1 and the screen width in pixels.
		Document doc = widthField.getDocument();

		if (doc instanceof AbstractDocument)
		{
			// Screen size comes from the default toolkit, truncated to whole pixels; on a
			// 1920-pixel-wide screen the filter gets 1 and 1920.
			int width = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			((AbstractDocument) doc).setDocumentFilter(new NumberFieldDocument(1, width));
		} else
		{
			logger.info("Could not add filter to width field");
		}
		// Only insert and remove matter for plain text. Each edit rebuilds the whole Dimension
		// from both fields through setWindowDimension.
		widthField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent event)
			{
			}

			public void removeUpdate(DocumentEvent event)
			{
				setWindowDimension();
			}

			public void insertUpdate(DocumentEvent event)
			{
				setWindowDimension();
			}
		});
		widthField.setColumns(10);

		heightLabel = new JLabel("Height");
		heightLabel.setHorizontalAlignment(SwingConstants.CENTER);

		heightField = new JTextField();
		// Same order as the width field: text first, then filter, then listener, so opening the
		// panel writes nothing.
		heightField.setText("" + (int) ClientSettings.getWindowDimensions().getHeight());
		doc = heightField.getDocument();

		if (doc instanceof AbstractDocument)
		{
			int height = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
			((AbstractDocument) doc).setDocumentFilter(new NumberFieldDocument(1, height));
		} else
		{
			logger.info("Could not add filter to height field");
		}
		heightField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent event)
			{
			}

			public void removeUpdate(DocumentEvent event)
			{
				setWindowDimension();
			}

			public void insertUpdate(DocumentEvent event)
			{
				setWindowDimension();
			}
		});
		heightField.setColumns(10);

		fullScreenBox = new JCheckBox("Always use full screen");
		fullScreenBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Writes the flag on every toggle, with no confirmation step.
				ClientSettings.setUseFullScreen(fullScreenBox.isSelected());
			}
		});
		fullScreenPanel.add(fullScreenBox);
		fullScreenBox.setSelected(ClientSettings.isUseFullScreen());
		lookAndFeelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		lookAndFeelLabel = new JLabel("Set Look And Feel");
		lookAndFeelPanel.add(lookAndFeelLabel);

		lookAndFeelList = new JComboBox<>();
		// The listener is added before the model is filled. Any action event fired while the list
		// is filled or selected goes through do_lookAndFeelList_actionPerformed, which can store
		// only a class name taken from info.
		lookAndFeelList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				do_lookAndFeelList_actionPerformed(event);
			}
		});

		// Names are copied in installed order, so entry i of the combo box matches info[i].
		info = UIManager.getInstalledLookAndFeels();
		String[] options = new String[info.length];
		int c = 0;
		for (LookAndFeelInfo l : info)
		{
			options[c++] = l.getName();
		}
		lookAndFeelList.setModel(new DefaultComboBoxModel<>(options));
		
		// Stays null when no installed class name matches the stored one. setSelectedItem(null)
		// then leaves the combo box with no selection, and the handler's equals check matches
		// nothing.
		String lookAndFeelName = null;
		tags:for(LookAndFeelInfo lookAndFeel:info)
		{
			// Matches by class name, ignoring case, because ClientSettings stores a class name
			// while the list shows display names.
			if(lookAndFeel.getClassName().equalsIgnoreCase(ClientSettings.getLookAndFeel()))
			{
				lookAndFeelName = lookAndFeel.getName();
				break tags;
			}
		}
		lookAndFeelList.setSelectedItem(lookAndFeelName);
		lookAndFeelPanel.add(lookAndFeelList);
		GroupLayout gl_displaySettingsPanel = new GroupLayout(displaySettingsPanel);
		gl_displaySettingsPanel.setHorizontalGroup(gl_displaySettingsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_displaySettingsPanel.createSequentialGroup()
						.addGap(10)
						.addGroup(gl_displaySettingsPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lookAndFeelPanel, GroupLayout.PREFERRED_SIZE, 377, GroupLayout.PREFERRED_SIZE)
								.addComponent(fullScreenPanel, GroupLayout.PREFERRED_SIZE, 377, GroupLayout.PREFERRED_SIZE)
								.addComponent(windowDimensionPanel, GroupLayout.PREFERRED_SIZE, 377, GroupLayout.PREFERRED_SIZE))));
		gl_displaySettingsPanel.setVerticalGroup(gl_displaySettingsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_displaySettingsPanel.createSequentialGroup()
						.addGap(11)
						.addComponent(lookAndFeelPanel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
						.addGap(6)
						.addComponent(fullScreenPanel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(windowDimensionPanel, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)));
		windowDimensionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		windowDimensionPanel.add(widthLabel);
		windowDimensionPanel.add(widthField);
		windowDimensionPanel.add(heightLabel);
		windowDimensionPanel.add(heightField);
		displaySettingsPanel.setLayout(gl_displaySettingsPanel);

		connectionSettings = new JScrollPane();
		tabbedPane.addTab("Connection", null, connectionSettings, "Details about how the client is going to connect to the server");

		connectionSettingsPanel = new JPanel();
		connectionSettings.setViewportView(connectionSettingsPanel);

		ipAddressPanel = new JPanel();
		((FlowLayout) ipAddressPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		primaryPortPanel = new JPanel();
		((FlowLayout) primaryPortPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		secondaryPortPanel = new JPanel();
		((FlowLayout) secondaryPortPanel.getLayout()).setAlignment(FlowLayout.LEFT);

		connectionRetriesPanel = new JPanel();

		timeToWaitPanel = new JPanel();
		timeToWaitPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		timeToWaitLabel = new JLabel("Time between retries (in Seconds)");
		timeToWaitPanel.add(timeToWaitLabel);

		timeToWaitField = new JTextField();
		// This time the filter is installed before both the listener and the text, so the initial
		// text set below passes through it. The bounds given are 1 and Integer.MAX_VALUE.
		doc = timeToWaitField.getDocument();
		if (doc instanceof AbstractDocument)
		{
			((AbstractDocument) doc).setDocumentFilter(new NumberFieldDocument(1, Integer.MAX_VALUE));
		} else
		{
			logger.info("Could not add document filter to the secondary port field");
		}
		timeToWaitField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent event)
			{
			}

			// Parsing starts from the stored value, so unparsable text, such as the empty field
			// left after deleting every digit, writes the old value back instead of failing. For
			// example, deleting "30" one character at a time stores 3, then keeps 3 when the field
			// becomes empty.
			public void removeUpdate(DocumentEvent event)
			{
				int timeToWait = ClientSettings.getTimeToWait();
				try
				{
					timeToWait = Integer.parseInt(timeToWaitField.getText());
				} catch (NumberFormatException noFormat)
				{
				}
				ClientSettings.setTimeToWait(timeToWait);
			}

			// Same parse-or-keep rule as removeUpdate. Integer.parseInt also rejects text above
			// 2147483647, and the stored value is then kept.
			public void insertUpdate(DocumentEvent event)
			{
				int timeToWait = ClientSettings.getTimeToWait();
				try
				{
					timeToWait = Integer.parseInt(timeToWaitField.getText());
				} catch (NumberFormatException noFormat)
				{
				}
				ClientSettings.setTimeToWait(timeToWait);
			}
		});
		// Set after the listener is attached, so the insert event parses this text and writes the
		// stored value straight back. The setting does not change, but its setter runs once per
		// construction.
		timeToWaitField.setText("" + ClientSettings.getTimeToWait());
		timeToWaitField.setToolTipText("<html>When the connection fails once, the program waits for this number of seconds before trying to connect again</html>");
		timeToWaitPanel.add(timeToWaitField);
		timeToWaitField.setColumns(10);
		connectionRetriesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		connectionRetriesLabel = new JLabel("Number of Connection Retries  ");
		connectionRetriesPanel.add(connectionRetriesLabel);

		connectionRetriesField = new JTextField();
		doc = connectionRetriesField.getDocument();
		if (doc instanceof AbstractDocument)
		{
			((AbstractDocument) doc).setDocumentFilter(new NumberFieldDocument(1, 100));
		} else
		{
			logger.info("Could not add document filter to the secondary port field");
		}
		// Same parse-or-keep rule as the wait-time field: clearing "12" stores 1, then keeps 1
		// once the field is empty.
		connectionRetriesField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent event)
			{
			}

			public void removeUpdate(DocumentEvent event)
			{
				int retry = ClientSettings.getRetryCount();
				try
				{
					retry = Integer.parseInt(connectionRetriesField.getText());
				} catch (NumberFormatException noFormat)
				{
				}
				ClientSettings.setRetryCount(retry);
			}

			public void insertUpdate(DocumentEvent event)
			{
				int retry = ClientSettings.getRetryCount();
				try
				{
					retry = Integer.parseInt(connectionRetriesField.getText());
				} catch (NumberFormatException noFormat)
				{
				}
				ClientSettings.setRetryCount(retry);
			}
		});
		connectionRetriesField.setToolTipText("The number of times the program tries to connect to the server before giving up");
		// Also set after the listener, so the stored count is written back once here.
		connectionRetriesField.setText("" + ClientSettings.getRetryCount());
		connectionRetriesPanel.add(connectionRetriesField);
		connectionRetriesField.setColumns(10);
		secondaryPortLabel = new JLabel("Secondary Listening Port          ");
		secondaryPortLabel.setHorizontalAlignment(SwingConstants.CENTER);
		secondaryPortPanel.add(secondaryPortLabel);

		secondaryPortField = new JTextField();
		doc = secondaryPortField.getDocument();
		if (doc instanceof AbstractDocument)
		{
			((AbstractDocument) doc).setDocumentFilter(new NumberFieldDocument(1, 65535));
		} else
		{
			logger.info("Could not add document filter to the secondary port field");
		}
		// Parse-or-keep again: a field emptied by deletion leaves the last parsed port stored.
		secondaryPortField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent event)
			{
			}

			public void removeUpdate(DocumentEvent event)
			{
				int secondary = ClientSettings.getSecondaryPort();
				try
				{
					secondary = Integer.parseInt(secondaryPortField.getText());
				} catch (NumberFormatException noFormat)
				{
				}
				ClientSettings.setSecondaryPort(secondary);
			}

			public void insertUpdate(DocumentEvent event)
			{
				int secondary = ClientSettings.getSecondaryPort();
				try
				{
					secondary = Integer.parseInt(secondaryPortField.getText());
				} catch (NumberFormatException noFormat)
				{
				}
				ClientSettings.setSecondaryPort(secondary);
			}
		});
		secondaryPortField.setToolTipText("another port on which the server is waiting for voters");
		secondaryPortField.setText("" + ClientSettings.getSecondaryPort());
		secondaryPortPanel.add(secondaryPortField);
		secondaryPortField.setColumns(10);

		primaryPortLabel = new JLabel("Primary Listening Port               ");
		primaryPortPanel.add(primaryPortLabel);

		primaryPortField = new JTextField();
		doc = primaryPortField.getDocument();
		if (doc instanceof AbstractDocument)
		{
			((AbstractDocument) doc).setDocumentFilter(new NumberFieldDocument(1, 65535));
		} else
		{
			logger.info("Could not set filter for primary port field");
		}
		// Each keystroke is stored at once. Editing 8080 to 8081 by deleting the last digit and
		// typing 1 stores 808 and then 8081, so a partly edited port is live in ClientSettings
		// between keystrokes.
		primaryPortField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent event)
			{
			}

			public void removeUpdate(DocumentEvent event)
			{
				int primary = ClientSettings.getPrimaryPort();
				try
				{
					primary = Integer.parseInt(primaryPortField.getText());
				} catch (NumberFormatException noFormat)
				{
				}
				ClientSettings.setPrimaryPort(primary);
			}

			public void insertUpdate(DocumentEvent event)
			{
				int primary = ClientSettings.getPrimaryPort();
				try
				{
					primary = Integer.parseInt(primaryPortField.getText());
				} catch (NumberFormatException noFormat)
				{
				}
				ClientSettings.setPrimaryPort(primary);
			}
		});
		primaryPortField.setText("" + ClientSettings.getPrimaryPort());
		primaryPortField.setToolTipText("The main port on which the server is waiting for voters");
		primaryPortPanel.add(primaryPortField);
		primaryPortField.setColumns(10);

		ipLabel = new JLabel("Server IP Address                     ");
		ipLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ipAddressPanel.add(ipLabel);

		ipAddressField = new JTextField();
		// checkIP runs on every insert and remove. The field turns red and stops updating the
		// stored IP as soon as the text is invalid, and every valid intermediate text is stored.
		ipAddressField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent event)
			{
			}

			public void removeUpdate(DocumentEvent event)
			{
				checkIP();
			}

			public void insertUpdate(DocumentEvent event)
			{
				checkIP();
			}
		});
		// Reverts to currentIP, the address from construction. setText replaces the text, so its
		// document events rerun checkIP and, when currentIP is valid, store it again; a valid
		// address typed before the bad one is thereby replaced.
		ipAddressField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				String text = ipAddressField.getText();
				if (!ProgramUtilities.isValidIpadddress(text))
				{
					NotificationBox.showMessage(ClientUI.getCurrentScreen(), "The IP address: "+text+" is not valid. Reverting to previous value of "+currentIP+" !!!");

					ipAddressField.setText(currentIP);
				}
			}
		});
		// Set after the listener, so checkIP colours the field and, if the address is valid,
		// stores it once during construction.
		ipAddressField.setText("" + ClientSettings.getServerIP());
		ipAddressField.setToolTipText("The IP address of the computer on which the server is run");
		ipAddressPanel.add(ipAddressField);
		ipAddressField.setColumns(10);
		GroupLayout gl_connectionSettingsPanel = new GroupLayout(connectionSettingsPanel);
		gl_connectionSettingsPanel.setHorizontalGroup(gl_connectionSettingsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_connectionSettingsPanel.createSequentialGroup()
						.addGap(10)
						.addGroup(gl_connectionSettingsPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(ipAddressPanel, GroupLayout.PREFERRED_SIZE, 381, GroupLayout.PREFERRED_SIZE)
								.addComponent(primaryPortPanel, GroupLayout.PREFERRED_SIZE, 381, GroupLayout.PREFERRED_SIZE)
								.addComponent(secondaryPortPanel, GroupLayout.PREFERRED_SIZE, 381, GroupLayout.PREFERRED_SIZE)
								.addComponent(connectionRetriesPanel, GroupLayout.PREFERRED_SIZE, 381, GroupLayout.PREFERRED_SIZE)
								.addComponent(timeToWaitPanel, GroupLayout.PREFERRED_SIZE, 381, GroupLayout.PREFERRED_SIZE))));
		gl_connectionSettingsPanel.setVerticalGroup(gl_connectionSettingsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_connectionSettingsPanel.createSequentialGroup()
						.addGap(11)
						.addComponent(ipAddressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(primaryPortPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(secondaryPortPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(connectionRetriesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(timeToWaitPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		connectionSettingsPanel.setLayout(gl_connectionSettingsPanel);

		// Restores the tab last clicked in any earlier instance. JTabbedPane throws
		// IndexOutOfBoundsException for an index below -1 or not below the tab count, for example
		// 3 with three tabs, and currentTab is then reset to -1.
		try
		{
			tabbedPane.setSelectedIndex(currentTab);
		} catch (IndexOutOfBoundsException ieobe)
		{
			currentTab = -1;
		}

	}

	/**
	 * Both fields are parsed in order, starting from the stored dimension. If width parses but
	 * height does not, the width has already changed: width "1024" with an empty height stores
	 * 1024 by the old height. If width fails, height is never parsed and the stored pair is
	 * written back unchanged. A NullPointerException is swallowed the same way, so a Dimension is
	 * always written.
	 */
	private void setWindowDimension()
	{
		int width = (int) ClientSettings.getWindowDimensions().getWidth();
		int height = (int) ClientSettings.getWindowDimensions().getHeight();

		try
		{
			width = Integer.parseInt(widthField.getText());
			height = Integer.parseInt(heightField.getText());
		} catch (NumberFormatException nfe)
		{
			logger.info("Number format exception in width and height fields");
		} catch (NullPointerException npe)
		{
		}
		ClientSettings.setWindowDimensions(new Dimension(width, height));
	}

	protected void do_autoConnectBox_actionPerformed(ActionEvent event)
	{
		ClientSettings.setAutoConnectToServer(autoConnectBox.isSelected());
	}

	/**
	 * Stores the flag first, then makes the advert text editable only while adverts are on. The
	 * stored advert text is kept when adverts are turned off.
	 */
	protected void do_advertBox_actionPerformed(ActionEvent event)
	{
		ClientSettings.setDisplayAdverts(advertBox.isSelected());
		if(advertBox.isSelected())
		{
			advertField.setEditable(true);
		}
		else
		{
			advertField.setEditable(false);
		}

	}
	/**
	 * Linear scan of info for the selected display name; the class name of the first match is
	 * stored and the scan stops. A null selection, or a name not in info, stores nothing.
	 */
	protected void do_lookAndFeelList_actionPerformed(ActionEvent event)
	{
		for(LookAndFeelInfo l:info)
		{
			if(l.getName().equals(lookAndFeelList.getSelectedItem()))
			{
				ClientSettings.setLookAndFeel(l.getClassName());
				break;
			}
		}
	}

	/**
	 * The result of ProgramUtilities.isValidIpadddress decides both the background colour and
	 * whether the setting is written. Invalid text is never stored, so ClientSettings keeps the
	 * last valid address typed.
	 */
	private void checkIP()
	{
		if (ProgramUtilities.isValidIpadddress(ipAddressField.getText()))
		{
			ipAddressField.setBackground(Color.WHITE);
			ClientSettings.setServerIP(ipAddressField.getText());
		} else
		{
			ipAddressField.setBackground(Color.RED);
		}
	}

	/**
	 * Reads the checkbox after Swing has toggled it. Turning protection on with no stored password
	 * relabels the button and clicks it, which routes through
	 * do_editPasswordButton_actionPerformed to ClientUI.setNewPassword; this branch does not call
	 * setUsePassword. Turning it on with a stored password only records the flag. Turning it off
	 * disables the button, clears the flag only when ClientUI.confirmPassword returns true, and
	 * calls ClientUI.showSettingsScreen either way.
	 */
	protected void do_usePasswordBox_actionPerformed(ActionEvent event)
	{
		if (usePasswordBox.isSelected())
		{
			editPasswordButton.setEnabled(true);
			if (ClientSettings.getPassword() == null)
			{
				editPasswordButton.setText("Set Password");
				// doClick fires nothing on a disabled button, which is why the button was enabled
				// above. The label is set first because the action command follows the text.
				editPasswordButton.doClick();
			} else
			{
				editPasswordButton.setText("Edit Password");
				ClientSettings.setUsePassword(true);
			}
		} else
		{
			editPasswordButton.setEnabled(false);
			if (ClientUI.confirmPassword())
			{
				ClientSettings.setUsePassword(false);
				editPasswordButton.setText("Edit Password");
				editPasswordButton.setEnabled(false);
			}
			ClientUI.showSettingsScreen();
		}
	}

	/**
	 * No action command is set on the button, so it defaults to the button text. The label chosen
	 * in the constructor or in do_usePasswordBox_actionPerformed therefore selects the branch, and
	 * any other text is only logged.
	 */
	protected void do_editPasswordButton_actionPerformed(ActionEvent event)
	{
		String cmd = event.getActionCommand();
		switch(cmd)
		{
		case "Set Password":
			ClientUI.setNewPassword();
			break;

		case "Edit Password":
			ClientUI.EditPassword();
			break;

			default:
				logger.info("Command not understood: "+cmd);
		}
	}
}
