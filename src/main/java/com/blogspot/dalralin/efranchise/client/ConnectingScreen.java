/*
 * Shows the screen displayed while the client is connecting to the server. A Swing timer, started
 * at the end of the constructor, fires every ClientConnectScreenTimerDelay milliseconds (500 by
 * default). Each tick compares the configured wait with Client's waiting time and rewrites the
 * retry label: a red failure message once time runs out, otherwise a countdown while Client
 * reports a failed connection.
 */
package com.blogspot.dalralin.efranchise.client;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;
import com.blogspot.dalralin.efranchise.programUtilities.components.PleaseWait;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class ConnectingScreen extends JPanel {
	Logger logger = Logger.getLogger("client." +ConnectingScreen.class.getSimpleName()); 
	private static final long serialVersionUID = 7708117142183586269L;
	private JLabel connectingToServerLabel;
	private JPanel middlePanel;
	private PleaseWait pleaseWaitPanel;
	private JLabel retryingLabel;
	private Component verticalStrut;
	private Timer timer = new Timer(ProgramWideSettings.getInt(
			"ClientConnectScreenTimerDelay", 500), new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			// With a wait of 30 and a waiting time of 12, this gives 18, so the label reads
			// "Retrying In 18 Seconds".
			int timeRemainingBeforeTimeout = ClientSettings.getTimeToWait()
					- Client.getWaitingTime();
			// Zero or less means the wait is used up, as when the waiting time reaches 30 of 30.
			if (timeRemainingBeforeTimeout < 1) {
				retryingLabel.setForeground(Color.RED);
				retryingLabel.setText("Connection Failed");
			} else if (Client.getConnectionFailed()){
				retryingLabel.setForeground(Color.BLACK);
				retryingLabel.setText("<html><center>Retrying In<br>"
						+ timeRemainingBeforeTimeout + "<br>Seconds</center></html>");
			}

		}
	});

	/**
	 * Create the panel.
	 */
	public ConnectingScreen() {
		logger.info("Showing Connection scrren");
		setBackground(Color.CYAN);
		setLayout(new BorderLayout(0, 20));

		connectingToServerLabel = new JLabel("CONNECTING TO SERVER");
		connectingToServerLabel.setFont(new Font("Algerian", Font.PLAIN, 30));
		connectingToServerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(connectingToServerLabel, BorderLayout.NORTH);

		middlePanel = new JPanel();
		middlePanel.setOpaque(false);
		add(middlePanel, BorderLayout.CENTER);
		middlePanel.setLayout(new BorderLayout(0, 20));

		pleaseWaitPanel = PleaseWait.getInstance("Please Wait...");
		pleaseWaitPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
		pleaseWaitPanel.setOpaque(false);
		middlePanel.add(pleaseWaitPanel, BorderLayout.NORTH);

		verticalStrut = Box.createVerticalStrut(60);
		// The 60-pixel strut goes inside the please-wait panel, not the middle panel, to add space
		// below its content.
		pleaseWaitPanel.add(verticalStrut);

		retryingLabel = new JLabel("<html><center>Contacting Server</center></html>");
		retryingLabel.setFont(new Font("Castellar", Font.PLAIN, 30));
		retryingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		middlePanel.add(retryingLabel, BorderLayout.CENTER);
		// The timer starts only after retryingLabel exists, because each tick writes to it.
		timer.start();
	}

}
