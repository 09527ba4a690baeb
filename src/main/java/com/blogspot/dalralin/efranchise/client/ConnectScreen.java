/*
 * Builds the panel that holds the connection button and, when connected, a voting or results
 * button. The button's text is set from Client state: "Connect" by default, "Disconnect" when
 * connected, "Finish Voting" while voting, and "Connecting..." while Client.timer runs. Because no
 * separate action command is set, a click reports the button's text, and
 * do_connectButton_actionPerformed picks the Client or ClientUI call from that text.
 */
package com.blogspot.dalralin.efranchise.client;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ConnectScreen extends JPanel {
	private static final long serialVersionUID = -2708152482624533599L;
	private JButton connectButton;
	private static Logger logger = Logger.getLogger(ConnectingScreen.class.getName());
	private JButton continueVoting;

	public ConnectScreen(boolean connected) {
		setLayout(new GridBagLayout());
		connectButton = new JButton("Connect", ProgramUtilities.getConnectIcon());
		if (connected) {
			connectButton.setText("Disconnect");
			connectButton.setIcon(ProgramUtilities.getDisconnectIcon());
			// if the voting has been reached, we have to display an option to
			// continue voting
			if (Client.isVoting()) {
				connectButton.setText("Finish Voting");
				connectButton.setIcon(ProgramUtilities.getStopIcon());
				// lets add the continue voting button

				continueVoting = new JButton("Continue Voting", ProgramUtilities.getVoteIcon());
				continueVoting.setToolTipText("Go ahead with the voting");
				continueVoting.setFont(new Font("Castellar", Font.PLAIN, 20));
				continueVoting.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ClientUI.showVotingScreen();
					}
				});
				// The continue button goes in before the connect button, so it appears first.
				add(continueVoting);
			} else if (!Client.isVoting()) {
				JButton tallyResults = new JButton("View Results");
				tallyResults.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// display the results
						ClientUI.showResultPanel();
					}
				});
				// The results button is built in any case but added only once a result panel
				// exists.
				if (ClientUI.getResultPanel() != null) {
					add(tallyResults);
				}
			}
		}
		// This runs after the connected branch, so "Connecting..." replaces any text set above,
		// "Finish Voting" included.
		if (Client.timer.isRunning()) {
			connectButton.setText("Connecting...");
			connectButton.setIcon(ProgramUtilities.getConnectIcon());
		}
		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_connectButton_actionPerformed(e);
			}
		});
		connectButton.setFont(new Font("Castellar", Font.PLAIN, 20));
		add(connectButton);

	}

	protected void do_connectButton_actionPerformed(ActionEvent e) {

		// This is the button's current text, so the case labels below must match the texts set in
		// the constructor exactly.
		String action = e.getActionCommand();
		switch (action) {
		case "Connect":
			Client.connectToServer();
			break;
		case "Disconnect":
			Client.disconnect();
			break;
		case "Finish Voting":
			Client.endVoting();
			break;
		case "Connecting...":
			ClientUI.showConnectingScreen();
			break;
		// Any other text is only logged and starts no action.
		default:
			logger.info("Button showed different command : " + action);
			break;
		}

	}
}
