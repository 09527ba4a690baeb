/*
 * Shows one shared, undecorated popup dialog with an HTML message in the bottom-right corner of a
 * parent component, and hides it after a delay. All state is static. The static block builds the
 * one dialog, its tinted panel, a close button, a scrollable label and a one-shot Swing timer, and
 * reads sizes, colors and font from ProgramWideSettings. Each showMessage call rewrites the label,
 * repacks, positions and shows the dialog, then restarts the timer, so a newer message replaces
 * any message still on screen. The two-argument overload defers to the event thread, while the
 * others run on the calling thread.
 */
package com.blogspot.dalralin.efranchise.programUtilities.components;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

public class NotificationBox extends JDialog {

    private static final long serialVersionUID = 5253138741463721167L;
    
    /**
     * Milliseconds a message stays visible when the caller gives no delay; 5000 unless the setting
     * overrides it.
     */
    static final int defaultDelay = ProgramWideSettings.getInt("NotificationBoxDelay", 5000);
    
    static JLabel label = new JLabel();
    /**
     * The one dialog shared by every call; it is created here and configured by the static block
     * below.
     */
    static NotificationBox box = new NotificationBox();
    /**
     * One-shot timer built in the static block; when it fires it hides the box.
     */
    static Timer timer;
    /**
     * Screen position computed by the most recent showMessage call.
     */
    static Point location = new Point();
    static JPanel panel = new JPanel(new BorderLayout());
    static BufferedImage focusImage, noFocusImage;
    /**
     * Black at alpha 12 out of 255, a faint darkening laid over the panel color behind the label,
     * the close strip and the scroll pane.
     */
    private static Color transparentBlack = new Color(0, 0, 0, 12);
    
    static {
	// The background defaults to light cyan (204, 255, 255) at alpha 100, so the panel is partly
	// see-through.
	int red = ProgramWideSettings.getInt("NotificationBoxBackgroundRed", 204),
		green = ProgramWideSettings.getInt("NotificationBoxBackgroundGreen", 255),
		blue = ProgramWideSettings.getInt("NotificationBoxBackgroundBlue", 255),
		alpha = ProgramWideSettings.getInt("NotificationBoxBackgroundAlpha", 100);
	
	panel.setBackground(new Color(red, green, blue, alpha));
	panel.setOpaque(true);
	
	label.setBackground(transparentBlack);
	label.setOpaque(true);
	
	// Load the button images
	try {
	    noFocusImage = ProgramUtilities.getOtherImage("close0.png");
	    focusImage = ProgramUtilities.getOtherImage("close1.png");
	    if(noFocusImage == null || focusImage == null) {
		throw new IOException("Error loading close buttons");
	    }
	} catch(IOException e) {
	    e.printStackTrace();
	    // Runs when either image is missing: two 12 by 12 transparent images with an X drawn on
	    // them, so the close button still has something to paint.
	    noFocusImage = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
	    Graphics g = noFocusImage.getGraphics();
	    g.drawString("X", 2, 2);
	    g.dispose();
	    
	    focusImage = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
	    g = focusImage.getGraphics();
	    g.drawString("X", 2, 2);
	    g.dispose();
	}
	
	FlowLayout flow = new FlowLayout(FlowLayout.RIGHT);
	JPanel closePanel = new JPanel(flow);
	closePanel.setBackground(transparentBlack);
	CloseButton closeButton = new CloseButton();
	closePanel.add(closeButton);
	// A click only hides the shared dialog; the timer is left running, and when it fires it hides
	// the already hidden box again.
	closeButton.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseClicked(MouseEvent e) {
		box.setVisible(false);
	    }
	});
	panel.add(closePanel, BorderLayout.NORTH);
	panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	
	JScrollPane pane = new JScrollPane();
	pane.setViewportView(label);
	pane.setBackground(transparentBlack);
	pane.setBorder(null);
	pane.setViewportBorder(null);
	pane.setOpaque(true);
	panel.add(pane, BorderLayout.CENTER);
	String fontFamily = ProgramWideSettings.getString("NotificationBoxFont", "calibri");
	int fontSize = ProgramWideSettings.getInt("NotificationBoxFontSize", 14);
	label.setFont(new Font(fontFamily, Font.PLAIN, fontSize));
	box.setContentPane(panel);
	int w = ProgramWideSettings.getInt("NotificationBoxPreferredWidth", 275),
		h = ProgramWideSettings.getInt("NotificationBoxPreferredHeight", 125);
	// The preferred size is pinned to the minimum, 275 by 125 by default, and the maximum is 400
	// by 250.
	box.setMinimumSize(new Dimension(w, h));
	box.setPreferredSize(box.getMinimumSize());
	box.setMaximumSize(new Dimension(400, 250));
	box.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	// Undecorated mode can only be set while the dialog is not yet displayable; here it runs in
	// the static block, before any message is shown.
	box.setUndecorated(true);
	box.setType(Type.POPUP);
	timer = new Timer(defaultDelay, new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		box.setVisible(false);
	    }
	});
	// The timer fires once per restart instead of repeatedly.
	timer.setRepeats(false);
    }
    
    public static void showMessage(Component parent, String message, int delay, boolean hideOnFocusLost,
    	boolean restartTimerMouseEntering) {
	// The message goes unescaped into a 200px wide centered div, so any markup in it is rendered,
	// and long text wraps onto more lines instead of widening the box.
	label.setText("<html><div style='width:200px; text-align:center; padding:5px'>" + message + "</div></html>");
	
	box.pack();// This is what makes the box size itself to the shortest dimensions possible by always
    	           // keeping the preferred width, changing instead the height
	if(parent != null && parent.isVisible() && parent.isShowing()) {
	    // Where to position the notification box
	    Dimension parentSize = parent.getSize();
	    // Puts the box's bottom-right corner on the parent's bottom-right corner in screen
	    // coordinates; for example, a parent at (100, 50) sized 800 by 600 with a 275 by 125 box
	    // gives (625, 525).
	    int width = (int) (parentSize.getWidth() - box.getWidth() + parent.getLocationOnScreen().x);
	    int height = (int) (parentSize.getHeight() - box.getHeight() + parent.getLocationOnScreen().y);
	    location = new Point(width, height);
	    
	    // On hidden or shown
	    try {
		// Only a JFrame parent gets the window-state listener; for any other component the cast
		// throws and the catch below skips this step.
		final JFrame p = (JFrame) parent;
		// On minimized
		p.addWindowStateListener(new WindowStateListener() {
		    @Override
		    public void windowStateChanged(WindowEvent e) {
			// Shown again only while its message has not yet timed out
			box.setVisible(p.isVisible() && timer.isRunning());
		    }
		});
	    } catch(ClassCastException e) {
		// Do nothing: is OK
	    }
	} else {
	    // Without a showing parent, the box goes to the top-left corner of the screen.
	    location = new Point(0, 0);
	    box.setLocation(location);
	}
	// Should the notification box be closed when the user focuses on another component?
	if(hideOnFocusLost) {
	    // Listeners added here stay on the shared dialog, so they also apply to later messages.
	    box.addFocusListener(new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
		    box.setVisible(false);
		}
	    });
	}
	// Should the hiding timer be paused while the mouse is on the notification box and restarted
	// when it leaves?
	if(restartTimerMouseEntering) {
	    MouseAdapter restartTimerListener = new MouseAdapter() {
		@Override
		public void mouseEntered(MouseEvent e) {
		    // Entering stops the countdown; leaving starts it again from the full initial delay,
		    // not from where it stopped.
		    NotificationBox.timer.stop();
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
		    NotificationBox.timer.start();
		}
	    };
	    
	    // The same listener goes on the dialog, the label and the panel, so the pause works
	    // whichever of them the mouse is over.
	    box.addMouseListener(restartTimerListener);
	    label.addMouseListener(restartTimerListener);
	    panel.addMouseListener(restartTimerListener);
	}
	
	box.setLocation(location);
	box.setVisible(true);
	// Focus is requested so that a later loss of focus can trigger the hide-on-focus-lost
	// listener.
	box.requestFocus();
	
	// Only the initial delay matters, because the timer does not repeat.
	timer.setInitialDelay(delay);
	// A running timer starts over, so the new message gets its whole delay
	timer.restart();
    }
    
    /**
     * Takes the hide-on-focus-lost choice from the settings (true by default) and passes it on.
     */
    public static void showMessage(Component parent, String message, int delay) {
	showMessage(parent, message, delay,
		ProgramWideSettings.getBoolean("NotificationBoxShouldHideOnFocusLost", true));
    }
    
    /**
     * Takes the pause-on-hover choice from the settings (true by default) and calls the full
     * overload.
     */
    private static void showMessage(final Component parent, final String message, final int delay,
    	final boolean hideOnFocusLost) {
	showMessage(parent, message, delay, hideOnFocusLost,
		ProgramWideSettings.getBoolean("NotificationBoxShouldRestartTimerOnMouseEntering", true));
    }
    
    /**
     * Static method to beautify a message
     * @param parent The parent component to set the location of the notification box to (inside the parent
     * component, on the bottom right corner)
     * @param message The message to display. This message will be rendered as HTML
     */
    public static void showMessage(final Component parent, final String message) {
	// Deferring to the event dispatch thread lets callers use this overload from any thread; the
	// message appears after pending events are handled.
	SwingUtilities.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		showMessage(parent, message, defaultDelay);
	    }
	});
    }
    
    /**
     * A 12 by 12 panel that paints the close image and swaps to the highlighted image while the
     * mouse is over it.
     */
    private static class CloseButton extends JPanel {
	private static final long serialVersionUID = 1500255588963646460L;
	
	public CloseButton() {
	    setPreferredSize(new Dimension(12, 12));
	    setBackground(transparentBlack);
	    
	    addMouseListener(new MouseAdapter() {
		@Override
		public void mouseEntered(MouseEvent e) {
		    focused = true;
		    repaint();
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
		    focused = false;
		    repaint();
		}
	    });
	}
	
	/**
	 * Set by the hover listener and read by paintComponent to pick which image to draw.
	 */
	boolean focused;
	
	@Override
	protected void paintComponent(Graphics g) {
	    super.paintComponent(g);
	    
	    if(focused) {
		// The image is stretched to the panel's current size, which differs from 12 by 12 if the
		// layout resizes the panel.
		g.drawImage(focusImage, 0, 0, getWidth(), getHeight(), null);
	    } else {
		g.drawImage(noFocusImage, 0, 0, getWidth(), getHeight(), null);
	    }
	}
    }
}
