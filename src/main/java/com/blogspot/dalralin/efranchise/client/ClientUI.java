/*
 * Builds and runs the client's single Swing window from static state. The static initializer
 * builds the shared content pane: a navigation bar on top, a swappable screen in the centre and a
 * status bar below. The constructor wraps that pane in a frame shown full screen or windowed. The
 * centre screen is a BorderLayout whose north, centre and south slots are replaced through
 * setTopPanel, setMiddlePanel and setBottomPanel, which the show methods use to switch between the
 * connect, settings, help, voting, waiting, reply and result views. Votes raised by the voting
 * screen are serialized and passed to Client.scheduleVote, and settings and admin actions can be
 * gated by a salted password check.
 */
package com.blogspot.dalralin.efranchise.client;

import com.blogspot.dalralin.efranchise.programUtilities.HTMLViewer;
import com.blogspot.dalralin.efranchise.programUtilities.PasswordFactory;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;
import com.blogspot.dalralin.efranchise.programUtilities.components.AnimationPanel;
import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;
import com.blogspot.dalralin.efranchise.programUtilities.components.PasswordDialogPanel;
import com.blogspot.dalralin.efranchise.programUtilities.components.PleaseWait;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;

/**
 * This class builds and shows the interface of the client application.
 *
 */
public class ClientUI
{
    /**
     * All fields are static, so every instance and every static method shares one window, one
     * content pane and one set of screens; creating a second ClientUI replaces mainWindow but
     * reuses the same contentPane.
     */
    private static Logger logger = Logger.getLogger(ClientUI.class.getName());
    private static JFrame mainWindow;
    private static JPanel contentPane;
    /**
     * BorderLayout panel whose NORTH, CENTER and SOUTH slots hold topComponent, middleComponent
     * and bottomComponent; the three fields remember the current occupant so the setters can
     * remove it before adding a replacement.
     */
    private static JPanel currentScreen;
    private static JComponent middleComponent;
    private static JComponent topComponent;
    protected static JComponent bottomComponent;
    private static ClientSideVotingScreen votingScreen;
    private static JLabel infoLabel;
    private static JLabel connectionStatusLabel;
    private static JLabel scheduledVotesLabel;
    private static JPanel statusPanel;
    private static JPanel resultPanel;
    /**
     * Temporary file holding the settings backup taken each time the settings screen opens; the
     * Cancel handler reads it back and deletes it.
     */
    private static Path path;
    /**
     * One viewer is shared by the help/editor screen and the result panel; since a Swing component
     * has only one parent, adding it to one panel detaches it from the other.
     */
    private static HTMLViewer viewer;
    // panel holding the buttons
    private static JPanel buttonsPanel2;
    /**
     * Navigation bar (full-screen toggle on the west, menu icons on the east) that occupies
     * contentPane's NORTH slot except while voting, when adminPanel takes that slot instead.
     */
    private static JPanel buttonsPanel;
    private static JMenuItem settingsButton;
    private static JMenuItem homeButton;
    private static JMenuItem helpButton;
    private static JMenuItem aboutButton;
    protected static SendingAnimationPanel sendAnim;
    // full screen button
    private static JButton fullScreenButton;
    /**
     * Set to true by showFullScreenWindow and false by showWindowedScreen; the toggle button and
     * the Escape key dispatcher read it to decide which way to switch.
     */
    protected static boolean isInFullScreen;
    // admin button
    private static JPanel adminPanel;
    private static JButton adminButton;

    /**
     * Runs once when the class loads, before any constructor, so every shared component exists
     * before the frame is built or any show method is called.
     */
    static
    {
        try
        {
            // we set the look and feel from the client settings
            UIManager.setLookAndFeel(ClientSettings.getLookAndFeel());

        } 
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex)
        {
            ex.printStackTrace();
            logger.warning("Could not set the look and feel. Swithcing to default look and feel");
            updateInfo("Could not set the look and feel. Swithcing to default look and feel");
        }
        // The look and feel is set above before any component is created, because Swing components
        // take their UI delegates from the look and feel active when they are constructed.
        currentScreen = new JPanel(new BorderLayout(10, 10));
        currentScreen.setBackground(Color.CYAN);
        currentScreen.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        topComponent = new JPanel();
        middleComponent = new JPanel();
        contentPane = new JPanel(new BorderLayout());
        contentPane.add(currentScreen, BorderLayout.CENTER);
        // create the other buttons
        buttonsPanel = new JPanel(new BorderLayout());
        // Each menu icon is scaled to 18 by 18 pixels; the cast assumes ProgramUtilities returns
        // ImageIcon instances, otherwise a ClassCastException would abort class loading.
        ImageIcon icon = (ImageIcon) ProgramUtilities.getSettingsIcon();
        ImageIcon smallIcon = new ImageIcon(icon.getImage().getScaledInstance(18, 18,
                Image.SCALE_SMOOTH));
        settingsButton = new JMenuItem(smallIcon);
        settingsButton.setToolTipText("Settings");
        settingsButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent event)
            {
                showSettingsScreen();
            }
        });
        icon = (ImageIcon) ProgramUtilities.getHomeIcon();
        smallIcon = new ImageIcon(icon.getImage().getScaledInstance(18, 18,
                Image.SCALE_SMOOTH));
        homeButton = new JMenuItem(smallIcon);
        homeButton.setToolTipText("Home");
        homeButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent event)
            {
                showConnectScreen();
            }
        });
        icon = (ImageIcon) ProgramUtilities.getHelpIcon();
        smallIcon = new ImageIcon(icon.getImage().getScaledInstance(18, 18,
                Image.SCALE_SMOOTH));
        helpButton = new JMenuItem(smallIcon);
        helpButton.setToolTipText("Help");
        helpButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent event)
            {
                showHelpScreen();
            }
        });
        // about button
        icon = (ImageIcon) ProgramUtilities.getProgramIcon();
        smallIcon = new ImageIcon(icon.getImage().getScaledInstance(18, 18,
                Image.SCALE_SMOOTH));
        aboutButton = new JMenuItem(smallIcon);
        aboutButton.setToolTipText("About E-Franchise Client");
        aboutButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                JPanel aboutPanel = new JPanel(new BorderLayout());
                JEditorPane pane = new JEditorPane("text/html", ProgramUtilities.getAbout());
                pane.setEditable(false);
                pane.setOpaque(false);
                pane.addHyperlinkListener(new HyperlinkListener()
                {

                    @Override
                    public void hyperlinkUpdate(HyperlinkEvent event)
                    {
                        // Only ACTIVATED events (clicks) are handled; ENTERED and EXITED hover
                        // events fall through. A mailto link opens the default mail client and any
                        // other scheme opens the browser; URI or I/O failures are ignored and the
                        // dialog stays open.
                        if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType()))
                        {
                            try
                            {
                                URI uri = event.getURL().toURI();
                                if (uri.getScheme().equalsIgnoreCase("mailto"))
                                {
                                    Desktop.getDesktop().mail(uri);

                                } else
                                {
                                    Desktop.getDesktop().browse(uri);
                                }
                            } catch (URISyntaxException | IOException ex)
                            {
                            }
                        }
                    }
                });
                aboutPanel.add(pane, BorderLayout.CENTER);
                // The about dialog is modal, so the click handler does not return until the user
                // closes it.
                JOptionPane.showMessageDialog(getCurrentScreen(), aboutPanel,
                        "About E-Franchise Software",
                        JOptionPane.INFORMATION_MESSAGE, ProgramUtilities.getProgramIcon2());
            }
        });
        // set the buttons to not display border
        homeButton.setBorderPainted(false);
        homeButton.setContentAreaFilled(false);
        helpButton.setBorderPainted(false);
        helpButton.setContentAreaFilled(false);
        aboutButton.setBorderPainted(false);
        aboutButton.setContentAreaFilled(false);
        settingsButton.setBorderPainted(false);
        settingsButton.setContentAreaFilled(false);
        JPanel menuPanel = new JPanel();
        menuPanel.add(homeButton);
        menuPanel.add(aboutButton);
        menuPanel.add(helpButton);
        menuPanel.add(settingsButton);
        buttonsPanel.add(menuPanel, BorderLayout.EAST);
        buttonsPanel.setBackground(Color.CYAN);
        menuPanel.setBackground(Color.CYAN);
        contentPane.add(buttonsPanel, BorderLayout.NORTH);
        // full screen button
        JPanel fullScreenPanel = new JPanel();
        fullScreenPanel.setBackground(Color.CYAN);
        fullScreenButton = new JButton("FullScreen Mode");
        fullScreenButton.setToolTipText("View Program in " + fullScreenButton.getText());
        fullScreenPanel.add(fullScreenButton);
        buttonsPanel.add(fullScreenPanel, BorderLayout.WEST);
        fullScreenButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The frame is disposed before switching because Frame.setUndecorated throws
                // IllegalComponentStateException while the frame is displayable; dispose releases
                // the native peer so the decoration can change, and setVisible shows it again.
                if (!isInFullScreen)
                {
                    mainWindow.dispose();
                    showFullScreenWindow();
                    fullScreenButton.setText("Window Mode");
                    mainWindow.setVisible(true);
                } else
                {
                    logger.info("returning from full screen to windowed mode");
                    mainWindow.dispose();
                    fullScreenButton.setText("FullScreen Mode");
                    showWindowedScreen();
                    mainWindow.setVisible(true);
                }
            }
        });
        // status panel elements
        infoLabel = new JLabel();
        // updateInfo("") leaves the label holding only padding spaces, which gives the status bar
        // its initial width before any message arrives; the matte border then draws a 2-pixel
        // black divider on its right.
        infoLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        updateInfo("");
        infoLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 2, Color.BLACK));
        connectionStatusLabel = new JLabel();
        // Starts with the red dot, since no connection exists when the class loads.
        updateConnection("Not Connected");
        connectionStatusLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 2, Color.BLACK));
        scheduledVotesLabel = new JLabel("No pending votes                         ");
        scheduledVotesLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 2, Color.BLACK));
        statusPanel = new JPanel(new BorderLayout());
        JPanel infoPanel = new JPanel(new BorderLayout());
        infoPanel.add(infoLabel);
        JPanel right = new JPanel();
        right.add(scheduledVotesLabel);
        right.add(connectionStatusLabel);
        contentPane.add(statusPanel, BorderLayout.SOUTH);
        statusPanel.add(infoPanel, BorderLayout.CENTER);
        statusPanel.add(right, BorderLayout.EAST);
        // check if we should show the animation panel or not
        if (ProgramWideSettings.getBoolean("ClientAnimationsAreVisible", true))
        {
            // The animation panel goes into currentScreen's NORTH slot only when the
            // ClientAnimationsAreVisible setting is true (the default); otherwise the plain
            // topComponent placeholder is never added and the slot stays empty.
            setTopPanel(new AnimationPanel("E-Franchise Client", null, ClientSettings.getAdvertText()));
        }
        sendAnim = new SendingAnimationPanel(2, 100);
        viewer = new HTMLViewer();
        // admin panel
        FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
        adminPanel = new JPanel(layout);
        adminButton = new JButton("Admin");
        adminPanel.add(adminButton);
        adminButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // When passwords are enabled the bar is shown only after confirmPassword succeeds;
                // a cancelled dialog or wrong password shows "Not allowed!!" and voting stays
                // locked.
                if (ClientSettings.isUsePassword())
                {
                    if (confirmPassword())
                    {
                        showButtons();

                    } else
                    {
                        NotificationBox.showMessage(getCurrentScreen(), "Not allowed!!");
                    }
                } else
                {
                    // we display the buttons
                    showButtons();

                }

            }

            public void showButtons()
            {
                // The swap back to the navigation bar and the connect screen is queued on the
                // event dispatch thread, after the password dialog and this click event finish.
                SwingUtilities.invokeLater(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        contentPane.remove(adminPanel);
                        contentPane.add(buttonsPanel, BorderLayout.NORTH);
                        mainWindow.revalidate();
                        mainWindow.repaint();
                        showConnectScreen();
                    }
                });
            }
        });
    }

    /**
     * Must be created after Client has its splash screen ready, since construction reports
     * progress to it at 75, 90 and 99 percent.
     */
    public ClientUI()
    {
        Client.initLogger(logger);

        Client.updateSplashInfo("Preparing interface");
        Client.updateSplashProgress(75);
        mainWindow = new JFrame();
        mainWindow.setContentPane(contentPane);

        // set the frame icons
        ArrayList<java.awt.Image> list = new ArrayList<>();
        // Every program icon is passed to the frame so the platform can pick the best size for the
        // title bar and task bar; each must be an ImageIcon for the cast to hold.
        for (Icon i : ProgramUtilities.getProgramIcons())
        {
            list.add(((ImageIcon) i).getImage());
        }
        mainWindow.setIconImages(list);
        Client.updateSplashInfo("Preparing to show");
        Client.updateSplashProgress(90);
        // set the size and show the frame
        if (ClientSettings.isUseFullScreen())
        {
            // The frame has not been shown yet here, so setUndecorated is allowed without
            // disposing it first.
            showFullScreenWindow();

        } else
        {
            showWindowedScreen();

        }
        // display a confirmation dialog when
        // closing the client
        mainWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE the window ignores the close button by itself, and this
        // listener decides: only Yes calls System.exit(0), while No, Cancel or closing the dialog
        // leaves the client running.
        mainWindow.addWindowListener(new WindowAdapter()
        {

            @Override
            public void windowClosing(WindowEvent e)
            {
                // display the confirmation dialog
                int reply = JOptionPane.showConfirmDialog(
                        ClientUI.getCurrentScreen(),
                        "<html>Are you sure you want to exit?</html>",
                        "Confirm Exit",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                if (reply == JOptionPane.YES_OPTION)
                {
                    System.exit(0);
                }
            }
        });

        Client.updateSplashInfo("Ready");
        Client.updateSplashProgress(99);
        mainWindow.setVisible(true);
    }

    /**
     * Makes the undecorated, non-resizable frame exactly as large as the screen and centres it.
     * The frame must not be displayable when this runs. A key dispatcher is registered with the
     * global focus manager so Escape returns to windowed mode while isInFullScreen is true; every
     * other key, and Escape when windowed, is left for normal handling by returning false.
     */
    private static void showFullScreenWindow()
    {
        logger.info("showing in full screen exclusive mode");
        mainWindow.setUndecorated(true);
        mainWindow.setResizable(false);
        mainWindow.setSize(Toolkit.getDefaultToolkit().getScreenSize());
        mainWindow.setLocationRelativeTo(null);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
                new KeyEventDispatcher()
        {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    if (isInFullScreen)
                    {
                        logger.info("returning from full screen to windowed mode using Escape key");
                        // Same dispose-then-show order as the toggle button, so
                        // setUndecorated(false) inside showWindowedScreen is allowed; returning
                        // true consumes the Escape press.
                        mainWindow.dispose();
                        showWindowedScreen();
                        mainWindow.setVisible(true);
                        return true;

                    } else
                    {
                        return false;

                    }

                } else
                {
                    return false;

                }
            }
        });
        fullScreenButton.setText("Window Mode");
        fullScreenButton.setToolTipText("View Program in window mode");
        isInFullScreen = true;
    }

    /**
     * Sizes the frame from ClientSettings.getWindowDimensions, and uses the same size as the
     * minimum so the user can enlarge the window but not shrink it below that size. pack applies
     * the preferred size before centring on the screen.
     */
    private static void showWindowedScreen()
    {
        mainWindow.setTitle("E-Franchise Client");
        mainWindow.setUndecorated(false);
        mainWindow.setPreferredSize(ClientSettings.getWindowDimensions());
        mainWindow.setMinimumSize(mainWindow.getPreferredSize());
        mainWindow.pack();
        mainWindow.setLocationRelativeTo(null);
        fullScreenButton.setText("FullScreen Mode");
        fullScreenButton.setToolTipText("View Program in fullscreen mode");
        isInFullScreen = false;
    }

    /**
     * Loads help.html through showEditorScreen, resolved against the process's working directory.
     */
    protected static void showHelpScreen()
    {
        showEditorScreen("help");
    }

    protected static void updateInfo(String text)
    {
        // The trailing spaces widen the label's preferred size. The tooltip repeats the text,
        // spaces included. Before the status bar exists, as when the look and feel fails while
        // this class loads, the message is only logged.
        if (infoLabel == null) return;
        // Every message gets the same run of trailing spaces; for example "Ready" is stored as
        // "Ready" plus 21 spaces.
        infoLabel.setText(text + "                     ");
        infoLabel.setToolTipText("<html> " + infoLabel.getText() + "</html>");
    }

    /**
     * Maps the status text to a 10 by 10 coloured dot: "Connected" gives green, "Connecting"
     * yellow, "Not Connected" red, and any other string blue. The match is exact and
     * case-sensitive, and a null status makes the String switch throw NullPointerException. The
     * label shows the status text followed by padding spaces.
     */
    protected static void updateConnection(String status)
    {
        // we update the connection status to show the status
        /*
         * we create an icon that has the correct color depending on the
         * connection status
         */
        BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        switch (status)
        {
            case "Connected":

                g.setColor(Color.GREEN);
                break;

            case "Connecting":

                g.setColor(Color.YELLOW);
                break;
            case "Not Connected":
                g.setColor(Color.RED);
                break;

            default:
                g.setColor(Color.BLUE);

        }
        // we fill the oval with the appropriate color
        g.fillOval(0, 0, 10, 10);
        ImageIcon icon = new ImageIcon(img);
        connectionStatusLabel.setIcon(icon);
        connectionStatusLabel.setText(status + "                    ");
    }

    /**
     * Reads the pending count from Client each time: 0 clears the label, and 3 shows "3 votes
     * pending!!" with padding. The initial "No pending votes" text is replaced by an empty label
     * after the first call with a zero count.
     */
    protected static void updateFailedVotes()
    {
        int scheduleVotesCount = Client.getScheduleVotesCount();
        if (scheduleVotesCount == 0)
        {
            scheduledVotesLabel.setText("");

        } else
        {
            scheduledVotesLabel.setText(scheduleVotesCount + " votes pending!!         ");
        }
    }

    /**
     * Hides the navigation bar by putting the admin panel in contentPane's NORTH slot, then
     * installs the current voting screen. setVotingScreen must already have stored a non-null
     * screen, or getVotingScreen throws.
     */
    public static void showVotingScreen()
    {
        updateInfo("Showing the voting screen");
        try
        {
            contentPane.remove(buttonsPanel);
        } catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        // Removing buttonsPanel first matters because BorderLayout lays out only the most recent
        // component added to a region; without the remove, the old bar would stay a hidden child
        // of contentPane.
        contentPane.add(adminPanel, BorderLayout.NORTH);
        contentPane.revalidate();
        contentPane.repaint();
        setMiddlePanel(getVotingScreen());
        updateInfo("Ready");
    }

    /**
     * Shows the settings screen.
     */
    public static void showSettingsScreen()
    {
        // Takes a fresh settings backup each time it opens, so Cancel rolls back to the state at
        // opening, not to an older save. The Save, Cancel and Restore buttons each rebuild the
        // connect screen when they finish.
        updateInfo("Showing Program settings");
        buttonsPanel.setVisible(false);
        buttonsPanel2 = new JPanel(new BorderLayout());
        // backup settings
        try
        {
            // create a temporary file to hold the preferences
            path = Files.createTempFile("prefs", ".bkp");
            // write the preferences to a file
            ClientSettings.backUp(new FileOutputStream(path.toFile()));
            // The temp file is also marked for deletion at JVM exit, so a backup left by Save or
            // Restore, which do not delete it, is removed when the client quits.
            path.toFile().deleteOnExit();
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        setMiddlePanel(new ClientSettingsPanel());
        JButton saveChanges = new JButton("Save Changes", ProgramUtilities.getSaveIcon());
        JButton cancel = new JButton("Cancel", ProgramUtilities.getCancelIcon());
        JButton restore = new JButton("Restore Defaults", ProgramUtilities.getUndoIcon());
        restore.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // With passwords enabled, the password dialog replaces the yes/no question; a
                // failed or cancelled check leaves the settings untouched.
                if (ClientSettings.isUsePassword())
                {
                    if (confirmPassword())
                    {
                        restore();

                    } else
                    {
                        return;

                    }

                } else
                {
                    int result = JOptionPane.showConfirmDialog(
                            getCurrentScreen(), "<html>"
                            + "Are you sure you want to discard the current settings?",
                            "Restore Default Settings", JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE, ProgramUtilities.getHelpIcon());
                    // JOptionPane.OK_OPTION and YES_OPTION are both 0, so choosing Yes passes this
                    // check and No or closing the dialog returns without restoring.
                    if (result != JOptionPane.OK_OPTION)
                    {
                        return;
                    }
                    restore();

                }

            }

            private void restore()
            {
                // Defaults are applied immediately and the notification is shown before the
                // settings buttons are removed and the connect screen replaces the settings panel.
                ClientSettings.restoreDefaults();
                // we show a message to show to restoring has been done
                NotificationBox.showMessage(getCurrentScreen(), "Default Settings Restored");
                // we go back to the main screen
                currentScreen.remove(buttonsPanel2);
                showConnectScreen();
            }
        });
        restore.setToolTipText("Discard the current settings and load system defaults");
        saveChanges.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Saving keeps the changes made in the settings panel; the backup file is left in
                // place and removed at exit.
                ClientSettings.saveSettings();
                // we go back to the main screen
                currentScreen.remove(buttonsPanel2);
                showConnectScreen();
            }
        });
        cancel.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // if we cancel then we have to restore the settings to the
                    // way they were before
                    ClientSettings.restoreBackUp(new FileInputStream(path.toFile()));
                    // The backup is deleted only after a successful restore; if reading throws,
                    // the exception is printed and the screen still returns to the connect view.
                    Files.delete(path);
                } catch (FileNotFoundException ex)
                {
                    ex.printStackTrace();
                } catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                currentScreen.remove(buttonsPanel2);
                showConnectScreen();
            }
        });
        JPanel temp = new JPanel();
        temp.add(saveChanges);
        temp.add(cancel);
        // we remove all elements that might be existing
        buttonsPanel2.removeAll();
        // Save and Cancel sit on the right, Restore Defaults on the left; the whole bar becomes
        // the south slot of the centre screen.
        buttonsPanel2.add(temp, BorderLayout.EAST);
        // add the restore defaults button
        JPanel temp2 = new JPanel();
        temp2.add(restore);
        buttonsPanel2.add(temp2, BorderLayout.WEST);
        setBottomPanel(buttonsPanel2);
        updateInfo("Ready");
    }

    /**
     * The three slot setters share one pattern: remove the current occupant, store the new one,
     * add it to its BorderLayout region and revalidate and repaint contentPane so the change
     * shows. Calling one with the component already in place removes it and adds it back.
     */
    private static void setTopPanel(AnimationPanel top)
    {
        // remove the already existing top panel
        try
        {
            // Any NullPointerException from the remove is swallowed so that a missing previous
            // occupant does not stop the replacement.
            currentScreen.remove(topComponent);

        } catch (NullPointerException ex)
        {
        }
        topComponent = top;
        currentScreen.add(topComponent, BorderLayout.NORTH);
        contentPane.revalidate();
        contentPane.repaint();
    }

    protected static void setMiddlePanel(JPanel panel)
    {
        // remove the already existing middle panel
        try
        {
            // Every screen change except the navigation bar swap goes through this setter, so only
            // one component at a time sits in the CENTER slot.
            currentScreen.remove(middleComponent);

        } catch (NullPointerException ex)
        {
        }
        middleComponent = panel;
        currentScreen.add(middleComponent, BorderLayout.CENTER);
        contentPane.revalidate();
        contentPane.repaint();
    }

    private static void setBottomPanel(JPanel panel)
    {
        // remove the already existing bottom panel
        try
        {
            // Showing a new bottom panel does not make a previously hidden one visible again;
            // showConnectScreen and showEditorScreen only hide it, and the settings handlers
            // remove it.
            currentScreen.remove(bottomComponent);

        } catch (NullPointerException ex)
        {
        }
        bottomComponent = panel;
        currentScreen.add(bottomComponent, BorderLayout.SOUTH);
        contentPane.revalidate();
        contentPane.repaint();
    }

    public static void showConnectingScreen()
    {
        updateInfo("Showing connection progress screen");
        setMiddlePanel(new ConnectingScreen());
        updateInfo("Ready");
    }

    /**
     *
     * @param connected if we are connected or not
     * @param message the failure message if the connection failed
     */
    public static void showConnectedScreen(boolean connected, String message)
    {
        // Builds the HTML message for PleaseWait: for a rejection with message "Election closed"
        // the result is "CONNECTION REJECTED!" on one line and "Election closed" on the next; a
        // null message leaves only the heading. A success always shows the fixed initializing
        // text.
        String temp = "";
        // we show some kind of greetings
        if (!connected)
        {
            temp = "<HTML><CENTER>"
                    + "CONNECTION REJECTED!<br>";
            if (message != null)
            {
                temp += message;
            }
            temp += "</center></html>";

        } else
        {
            temp = "<html><center>CONNECTION SUCCESSFUL. <BR> "
                    + "INITIALIZING VOTING, PLEASE WAIT..."
                    + "</center></html>";
        }
        PleaseWait pleaseWait = PleaseWait.getInstance(temp);
        JPanel temp2 = new JPanel(new BorderLayout());
        // The wider right inset (50 pixels, against 20 elsewhere) shifts the message slightly left
        // of centre.
        temp2.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 50));
        temp2.add(pleaseWait, BorderLayout.CENTER);
        setMiddlePanel(temp2);
    }

    /**
     * Returns to the main view: the navigation bar is made visible, any bottom panel still on
     * screen is hidden rather than removed, and a new ConnectScreen built from Client.connected
     * fills the centre.
     */
    public static void showConnectScreen()
    {
        updateInfo("Showing main Screen");
        buttonsPanel.setVisible(true);
        // isShowing is false for a panel already removed from the hierarchy, so a settings bar
        // removed by Save or Cancel is skipped here.
        if (bottomComponent != null && bottomComponent.isShowing())
        {
            bottomComponent.setVisible(false);
        }
        logger.info("Showing main window");
        updateInfo("Showing main window");
        setMiddlePanel(new ConnectScreen(Client.connected));
        updateInfo("Ready");

    }

    /**
     * A null screen is logged and reported in the status bar, and the previous voting screen, if
     * any, stays in place. Otherwise the screen is prepared for voting, stored and given a
     * listener that turns each "Vote" property change into a scheduled submission.
     */
    public static void setVotingScreen(ClientSideVotingScreen screen)
    {
        if (screen == null)
        {
            logger.warning("No voting screen");
            updateInfo("No voting screen");
            return;
        }
        screen.initForVoting();
        votingScreen = screen;
        votingScreen.addPropertyChangeListener(new PropertyChangeListener()
        {

            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Only the "Vote" property is handled; other property changes from the voting
                // screen are ignored.
                if (evt.getPropertyName().equals("Vote"))
                {
                    // we get the vote and write the details to an
                    // output stream to send to the server
                    Object vote = evt.getNewValue();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutputStream oos;
                    try
                    {
                        // The vote is written with Java serialization into an in-memory buffer, so
                        // its class must implement Serializable, or writeObject throws
                        // NotSerializableException, which the catch prints.
                        oos = new ObjectOutputStream(bos);
                        oos.writeObject(vote);
                        oos.flush();
                        oos.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // The sending animation replaces the voting screen before the bytes are
                    // queued, so the user sees progress as soon as the vote is cast.
                    startAnimation(true);
                    logger.info("Vote cast. Showing waiting screen");

                    Client.scheduleVote(bos.toByteArray());

                }
            }
        });
    }

    public static void showWaitScreen(String message)
    {
        updateInfo(message + ", Please Wait!!!!");
        setMiddlePanel(PleaseWait.getInstance(message));
        updateInfo("Ready");
    }

    /**
     * Calls initForVoting again on each request, so every showing starts from a freshly prepared
     * screen; votingScreen must have been set first.
     */
    public static JPanel getVotingScreen()
    {
        votingScreen.initForVoting();
        return votingScreen.getScreen();
    }

    /**
     * Returns the shared content pane so dialogs and notifications are positioned over the client
     * window whichever screen is showing.
     */
    public static Component getCurrentScreen()
    {
        return contentPane;
    }

    /**
     * Loads the page named file plus ".html" from the working directory, so "help" loads
     * help.html. A bottom panel still on screen is hidden first, and a malformed URL is printed
     * and leaves an empty panel.
     */
    public static void showEditorScreen(String file)
    {
        updateInfo("Showing " + file + " information");
        if (bottomComponent != null && bottomComponent.isShowing())
        {
            bottomComponent.setVisible(false);
        }
        File helpFile = new File(file + ".html");
        JPanel helpPanel = new JPanel(new BorderLayout(5, 5));
        try
        {
            viewer.loadURL(helpFile.toURI().toURL().toString());
            // Adding the shared viewer here detaches it from the result panel if it was there, so
            // showResultPanel afterwards shows the result panel without its viewer.
            helpPanel.add(viewer);

        } catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }
        setMiddlePanel(helpPanel);
        updateInfo("Ready");
    }

    /**
     * If the system is using a password, the returns true only if the password
     * supplied matches the password that is supposed to be set by the user.
     *
     * @return true if the client can continue or false otherwise.
     */
    public static boolean confirmPassword()
    {
        updateInfo("Password needed to perform the requested action");
        // When passwords are disabled the method returns true without showing a dialog.
        if (ClientSettings.isUsePassword())
        {
            // we create a panel that informs the user the the password is
            // needed
            JPanel temp = new JPanel(new BorderLayout(5, 5));
            temp.add(new JLabel("<html><center>You need a password to "
                    + "perform the selected operation.</center></html>"),
                    BorderLayout.NORTH);
            JPasswordField pass = new JPasswordField(20);
            temp.add(pass, BorderLayout.CENTER);
            pass.requestFocusInWindow();
            // show dialog to read the password
            int option = JOptionPane.showConfirmDialog(null, temp,
                    "Confirm Password", JOptionPane.OK_CANCEL_OPTION);
            // Only Cancel and closing the dialog count as refusal; OK goes on to check the entered
            // password.
            if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
            {
                updateInfo("Ready");
                return false;

            } else
            {

                char[] password = pass.getPassword();
                // The typed password is checked against the stored encrypted password using the
                // stored salt; the result is returned directly, so a wrong password gives false
                // with no message here.
                boolean tmp = PasswordFactory.authenticate(new String(password),
                        ClientSettings.getPassword(),
                        ClientSettings.getSalt());

                updateInfo("Ready");
                return tmp;

            }

        } else
        {
            updateInfo("Ready");
            return true;

        }
    }

    public static void setNewPassword()
    {
        updateInfo("Set a new password");
        // the old password is not needed for a new password
        PasswordDialogPanel panel = new PasswordDialogPanel();
        // The old-password section is removed from the shared dialog panel because setting a first
        // password has nothing to verify.
        panel.remove(panel.getOldPasswordPanel());
        // show the dialog
        int result = JOptionPane.showConfirmDialog(getCurrentScreen(), panel,
                "Set a new password", JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION)
        {
            // we check if the two passwords match
            char[] newPassword = panel.getNewPasswordField().getPassword();
            char[] repeat = panel.getRepeatPasswordField().getPassword();
            // The two entries are compared character by character; an empty pair also matches, so
            // both fields left blank sets an empty password.
            if (Arrays.equals(newPassword, repeat))
            {
                // A new salt is generated for each new password, and the hash, the salt and the
                // use-password flag are all stored so later calls to confirmPassword can verify
                // it.
                byte[] salt = PasswordFactory.generateSalt();
                ClientSettings.setPassword(PasswordFactory.getEncrytpedPassword(
                        new String(newPassword), salt));
                ClientSettings.setSalt(salt);
                ClientSettings.setUsePassword(true);
                // show message displaying that everything went well
                NotificationBox.showMessage(getCurrentScreen(), "Password "
                        + "Set Successfully");

            } else
            {
                // display error message
                JOptionPane.showMessageDialog(getCurrentScreen(),
                        "New Passwords do not match",
                        "Error: Password Mismatch",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        updateInfo("Ready");
        // The settings screen is reopened whatever the dialog's outcome, which also takes a new
        // settings backup.
        showSettingsScreen();
    }

    public static void EditPassword()
    {
        updateInfo("Edit your password");
        PasswordDialogPanel panel = new PasswordDialogPanel();
        // Unlike setNewPassword, the old-password field stays, and nothing is changed unless it
        // authenticates against the stored password and salt.
        int res = JOptionPane.showConfirmDialog(getCurrentScreen(), panel,
                "Set Password", JOptionPane.OK_CANCEL_OPTION);
        if (res == JOptionPane.OK_OPTION)
        {
            // first we authenticate the old password
            char[] oldPass = panel.getOldPasswordField().getPassword();
            // authenticate password
            boolean authenticate = PasswordFactory.authenticate(new String(oldPass),
                    ClientSettings.getPassword(), ClientSettings.getSalt());
            if (authenticate)
            {
                // we check if the two passwords match
                char[] newPassword = panel.getNewPasswordField().getPassword();
                char[] repeat = panel.getRepeatPasswordField().getPassword();
                if (Arrays.equals(newPassword, repeat))
                {
                    // The new password is hashed with the existing salt, so only the stored
                    // password changes; the salt and the use-password flag stay as they were.
                    ClientSettings.setPassword(PasswordFactory.getEncrytpedPassword(
                            new String(newPassword), ClientSettings.getSalt()));
                    // show message displaying that everything went well
                    NotificationBox.showMessage(getCurrentScreen(), "Password "
                            + "Set Successfully");

                } else
                {
                    // display error message
                    JOptionPane.showMessageDialog(getCurrentScreen(),
                            "New Passwords do not match",
                            "Error: Password Mismatch",
                            JOptionPane.ERROR_MESSAGE);

                }

            } else
            {
                // error authenticating password. Display error message
                JOptionPane.showMessageDialog(getCurrentScreen(),
                        "Wrong Password Provided",
                        "Error: Wrong Password",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        showSettingsScreen();
    }

    /**
     * Starts and stops the animation
     *
     * @param start if we should start or stop the animation
     * @return the result of starting the animation, or true when stopping it.
     */
    public static boolean startAnimation(boolean start)
    {
        // Stopping leaves sendAnim where it is in the centre slot; the next screen change, such as
        // showVoteReply, replaces it.
        if (!start)
        {
            updateInfo("Sending vote");
            sendAnim.stop();
            return true;

        } else
        {
            // The animation is placed in the centre before it is started, and the start result is
            // returned to the caller unchanged.
            setMiddlePanel(sendAnim);
            return sendAnim.start();

        }
    }

    public static JPanel getContentPane()
    {
        return contentPane;
    }

    /**
     * Shows whether the vote was successfully registered or not.
     *
     * @param res true if the vote was registered
     * @param message the reason shown if the vote failed
     */
    public static void showVoteReply(boolean res, String message)
    {
        // we show a screen with a thumbs up or thumbs down depending on the
        // response got from the server
        setMiddlePanel(new ReplyScreen(res, message));
        // Blocks the calling thread for the configured delay after installing the reply screen, so
        // the caller's next screen change happens only after the reply has been visible that long.
        ReplyScreen.showScreen();
    }

    /**
     * Null until createResultPanel has run.
     */
    public static JPanel getResultPanel()
    {
        return resultPanel;
    }

    /**
     * Builds the result panel but does not show it; showResultPanel does. The shared viewer is
     * moved into this panel and loaded with the given HTML, which is what the export button later
     * writes out.
     */
    public static void createResultPanel(String html)
    {
        JPanel temp = new JPanel(new BorderLayout());
        temp.add(viewer, BorderLayout.CENTER);
        // we use the viewer to load the html string
        viewer.loadHTMLString(html);
        // we create a button panel with a button "Export results"
        JPanel temp2 = new JPanel();
        JButton btnExport = new JButton("Export to HTML...");
        btnExport.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser fileChooser = new JFileChooser();
                // The filter lists folders, so the user can navigate, plus files whose extension
                // is html or htm in any case; the accept-all filter stays available as well.
                FileFilter dataFileFilter = new FileFilter()
                {

                    @Override
                    public String getDescription()
                    {
                        return "Web File(*.html, *.htm)";
                    }

                    @Override
                    public boolean accept(File file)
                    {
                        if (file.isDirectory())
                        {
                            return true;
                        }
                        String extension = getExtension(file);
                        if (extension != null)
                        {
                            if (extension.equalsIgnoreCase("html")
                                    || extension.equalsIgnoreCase("htm"))
                            {
                                return true;

                            } else
                            {
                                return false;

                            }

                        } else
                        {
                            return false;

                        }

                    }

                    private String getExtension(File file)
                    {
                        String ext = null;
                        String s = file.getName();
                        // lastIndexOf returns -1 when the name has no dot, so substring(0) yields
                        // the whole name: "results.HTM" gives "HTM", while "notes" gives "notes".
                        int i = s.lastIndexOf('.');

                        ext = s.substring(i + 1);
                        return ext;
                    }
                };
                fileChooser.setFileFilter(dataFileFilter);
                fileChooser.setAcceptAllFileFilterUsed(true);
                // The dialog's return value is not checked; a cancel is detected below because
                // getSelectedFile then returns null, unless a file was already selected.
                fileChooser.showSaveDialog(getCurrentScreen());
                File selectedFile = fileChooser.getSelectedFile();
                if (selectedFile == null)
                {
                    return;

                }
                // we check if the selected file exists
                if (selectedFile.exists())
                {
                    // Overwriting needs an explicit Yes; No, Cancel or closing the dialog skips
                    // writing the file.
                    int result = JOptionPane.showConfirmDialog(getCurrentScreen(),
                            "<html>The file " + selectedFile.getName() + " "
                            + "already exists.<br> "
                            + "Do you want to overwrite it?</html>", "File Collision",
                            JOptionPane.YES_NO_CANCEL_OPTION);
                    if (result == JOptionPane.YES_OPTION)
                    {
                        writeFile(viewer.getHTMLString(), selectedFile);
                    }

                } else
                {
                    // The HTML written is read back from the viewer at click time rather than from
                    // the string passed to createResultPanel.
                    writeFile(viewer.getHTMLString(), selectedFile);
                }
            }

            private void writeFile(String text, File file)
            {
                String path = file.getAbsolutePath();
                // Appends ".html" unless the path already ends with one of four exact suffixes:
                // "out" becomes "out.html", "out.htm" stays, and "out.Html" becomes
                // "out.Html.html" because mixed case is not matched.
                if (!path.endsWith(".html")
                        && !path.endsWith(".htm")
                        && !path.endsWith(".HTML")
                        && !path.endsWith(".HTM"))
                {
                    path += ".html";
                }
                file = new File(path);
                PrintWriter pw;
                try
                {
                    pw = new PrintWriter(file);
                    pw.println("<!DOCTYPE html>");
                    pw.println(text);
                    pw.flush();
                    // PrintWriter never throws on write failures, so checkError, which also
                    // flushes, is the only way a failed write is noticed and reported to the user.
                    if (pw.checkError())
                    {
                        NotificationBox.showMessage(getCurrentScreen(),
                                "An error occured during file output");

                    }

                    pw.close();
                } catch (FileNotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        temp2.add(btnExport);

        temp.add(temp2, BorderLayout.SOUTH);
        // Published only after the panel is complete, so showResultPanel never sees a half-built
        // panel from this method.
        resultPanel = temp;
    }

    public static void showResultPanel()
    {
        // Before any results have been created, a request for them shows the connect screen
        // instead.
        if (resultPanel == null)
        {
            showConnectScreen();
        } else
        {
            setMiddlePanel(resultPanel);
        }
    }

    /**
     * Full-size reply view: success shows the done icon with a large green "Success"; failure
     * shows the cancel icon with a red "Failed" and the reason text centred below it.
     */
    private static class ReplyScreen extends JPanel
    {

        private static final long serialVersionUID = -4092326534736625991L;

        ReplyScreen(boolean res, String message)
        {
            this.setLayout(new BorderLayout());
            if (res)
            {
                JLabel result = new JLabel(ProgramUtilities.getDoneIcon());
                // If the named fonts are not installed, Java falls back to its default font and
                // keeps the given style and size.
                result.setFont(new Font("algerian", Font.BOLD, 80));
                result.setForeground(Color.GREEN);
                result.setText("Success");
                this.add(result, BorderLayout.CENTER);

            } else
            {
                JLabel result = new JLabel(ProgramUtilities.getCancelIcon());
                result.setFont(new Font("algerian", Font.BOLD, 80));
                result.setText("Failed");
                result.setForeground(Color.RED);
                this.add(result, BorderLayout.CENTER);
                // we show a second JLabel to display the reason if the vote
                // failed
                JLabel reasonLabel = new JLabel();
                reasonLabel.setFont(new Font("cambria", Font.BOLD, 40));
                reasonLabel.setHorizontalAlignment(JLabel.CENTER);
                // A null message leaves the reason label empty.
                reasonLabel.setText(message);
                this.add(reasonLabel, BorderLayout.SOUTH);
            }

        }

        static boolean showScreen()
        {
            try
            {
                // Sleeps for ClientVoteReplyScreenDelay milliseconds, 2000 when the setting is
                // absent; an interruption is only printed, and the method returns true in every
                // case.
                Thread.sleep(ProgramWideSettings.getInt("ClientVoteReplyScreenDelay", 2000));

            } catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }

            return true;
        }
    }
}
