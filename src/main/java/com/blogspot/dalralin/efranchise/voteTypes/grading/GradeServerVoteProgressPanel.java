/*
 * Shows a grading vote's stations in three columns (disconnected, voting, finished) above a large
 * total-votes label. Each JList and the label are handed to Grading through setters. Each list
 * model reads and writes Grading's collections instead of keeping its own storage. Right-click
 * popups reuse three shared actions. A PopupMenuListener moves the selection to the row under the
 * pointer as a menu opens, then enables or disables the actions based on whether anything is
 * selected.
 */
package com.blogspot.dalralin.efranchise.voteTypes.grading;

import com.blogspot.dalralin.efranchise.programUtilities.Station;
import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.server.ServerSettings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class GradeServerVoteProgressPanel extends JPanel {

	private static final long serialVersionUID = -1487169868400389577L;
	/*
	 * GUI VARIABLES
	 */
	private JPanel voteCountDisplayPanel;
	private JPanel listPanel;
	private JLabel totalVotesLabel;
	private JLabel votesCastLabel;
	private JPanel disconnectedListPanel;
	private JPanel connectedListPanel;
	private JPanel finishedVotingListPanel;
	private JLabel disconnectedStationsLabel;
	private JLabel votingStationsLabel;
	private JLabel finishedVotingStationsLabel;
	private JScrollPane disconnectedStationsScrollPane;
	private JScrollPane votingStationsScrollPane;
	private JScrollPane finishedVotingStationsScrollPane;
	/**
	 * The three lists are registered with Grading in the constructor; their contents live in
	 * Grading's collections.
	 */
	private JList<Station> finishedVotingStationsList;
	private JList<Station> votingStationsList;
	private JList<Station> disconnectedStationsList;
	
	// listens to right clicks
	private MyListPopupTrigger trigger = new MyListPopupTrigger();

	
	/*
	 * POPUP MENU ACTIONS
	 */
	// Blocks the IP address of the selected client.
	Action block = new AbstractAction("Block Client") {
		private static final long serialVersionUID = 3042722439248743025L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Get the IP address and the port number.
			@SuppressWarnings("unchecked")
			JPopupMenu popup = (JPopupMenu) ((JComponent) e.getSource()).getParent();
			// The menu item's parent is the popup, and its invoker is the JList it opened on, so
			// the action works on whichever list was right-clicked.
			@SuppressWarnings("unchecked")
			JList<Station> list = (JList<Station>) popup.getInvoker();
			List<Station> selected = list.getSelectedValuesList();
			String ip;
			for (Station station : selected) {
				// Given "/host:port", dropping the leading character and everything from the last
				// ':' leaves "host", so the block applies whatever port the client uses next.
				ip = station.getSocket().getRemoteSocketAddress().toString();
				// Remove the forward slash.
				ip = ip.substring(1);
				
				/*
				 *  Remove the port number. We only want the IP
				 *  address because the client's potential port number
				 *  will change. 
				 */
				ip = ip.substring(0, ip.lastIndexOf(':'));
				ServerSettings.addBlockedIP(ip);
				// Saving happens once for each selected station inside the loop.
				ServerSettings.saveSettings();
			}
		}
	};

	// Disconnects the selected client.
	Action disconnect = new AbstractAction("Disconnect") {
		private static final long serialVersionUID = -2096328371848648313L;

		@Override
		public void actionPerformed(ActionEvent e) {
			@SuppressWarnings("unchecked")
			JPopupMenu popup = (JPopupMenu) ((JComponent) e.getSource()).getParent();
			@SuppressWarnings("unchecked")
			JList<Station> list = (JList<Station>) popup.getInvoker();
			List<Station> selected = list.getSelectedValuesList();
			// Each selected station is passed to the server; the lists are not updated here.
			for (Station station : selected)
				Server.disconnectClient(station);
		}
	};

	// Moves a client from the list of finished voting stations to the list
	// of disconnected stations.
	Action continueVoting = new AbstractAction("Continue Voting") {
		private static final long serialVersionUID = 6253539809278192207L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Uses the finished list's selection directly. Each station is taken out of the
			// finished model first and then appended to the disconnected model.
			List<Station> selected = finishedVotingStationsList.getSelectedValuesList();
			for (Station station : selected) {
				((DefaultListModel<Station>) finishedVotingStationsList.getModel()).removeElement(station);
				((DefaultListModel<Station>) disconnectedStationsList.getModel()).addElement(station);
			}
		}
	};

	/**
	 * Lays out the GUI.
	 */
	public GradeServerVoteProgressPanel() {
		// Places the vote total at the bottom and the three list columns in the centre. Each list
		// is created, given its popup and trigger, registered with Grading, and given a
		// Grading-backed model.
		setLayout(new BorderLayout(0, 20));

		voteCountDisplayPanel = new JPanel();
		voteCountDisplayPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		add(voteCountDisplayPanel, BorderLayout.SOUTH);
		voteCountDisplayPanel.setLayout(new BorderLayout(0, 20));

		// The starting value comes from Grading; Grading keeps this label through setVoteLabel to
		// update it later.
		totalVotesLabel = new JLabel("" + Grading.getTotalVotes());
		Grading.setVoteLabel(totalVotesLabel);
		totalVotesLabel.setFont(new Font("Tahoma", Font.BOLD, 30));
		totalVotesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		voteCountDisplayPanel.add(totalVotesLabel);

		votesCastLabel = new JLabel("Total Number of Votes Cast");
		votesCastLabel.setHorizontalAlignment(SwingConstants.CENTER);
		voteCountDisplayPanel.add(votesCastLabel, BorderLayout.NORTH);

		listPanel = new JPanel();
		listPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		add(listPanel, BorderLayout.CENTER);
		// Zero rows means rows grow as needed, with exactly three columns, so the three list
		// panels sit side by side.
		listPanel.setLayout(new GridLayout(0, 3, 10, 0));

		disconnectedListPanel = new JPanel();
		listPanel.add(disconnectedListPanel);
		disconnectedListPanel.setLayout(new BorderLayout(0, 0));

		disconnectedStationsLabel = new JLabel("<html>Disconnected Stations</html>");
		disconnectedStationsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		disconnectedListPanel.add(disconnectedStationsLabel, BorderLayout.NORTH);

		disconnectedStationsScrollPane = new JScrollPane();
		disconnectedListPanel.add(disconnectedStationsScrollPane, BorderLayout.CENTER);

		disconnectedStationsList = new JList<Station>();
		// Registered with Grading before its model is installed below.
		Grading.setDisconnectedStationsList(disconnectedStationsList);
		JPopupMenu disconnectedStationsPopup = new JPopupMenu();
		// This list has no mouse listener; row selection on right-click comes only from the
		// trigger's popupMenuWillBecomeVisible.
		disconnectedStationsPopup.addPopupMenuListener(trigger);
		
		disconnectedStationsPopup.add(block);

		disconnectedStationsList.setComponentPopupMenu(disconnectedStationsPopup);
		disconnectedStationsList.setModel(new DefaultListModel<Station>() {
			private static final long serialVersionUID = 7844074494568405132L;

			// Size and rows are read live from Grading.getDisconnectedClients(), so the list
			// reflects that collection whenever it repaints.
			public int getSize() {
				return Grading.getDisconnectedClients().size();
			}

			public Station getElementAt(int index) {
				return Grading.getDisconnectedClients().get(index);
			}

			public void addElement(Station element) {
				// Appends with no duplicate check, so the same station can appear twice. The event
				// marks only the new last row.
				Grading.getDisconnectedClients().add(element);
				// The new station is the last row
				fireIntervalAdded(this, getSize() - 1, getSize() - 1);
			}

			public boolean removeElement(Object obj) {
				// The event fires only when a station was actually removed. It spans 0 to the new
				// size, so the whole list is redrawn.
				boolean removed = Grading.getDisconnectedClients().remove(obj);

				if (removed)
					fireIntervalRemoved(this, 0, getSize());

				return removed;
			}
		});

		disconnectedStationsScrollPane.setViewportView(disconnectedStationsList);

		connectedListPanel = new JPanel();
		listPanel.add(connectedListPanel);
		connectedListPanel.setLayout(new BorderLayout(0, 0));

		votingStationsLabel = new JLabel("<html>Voting Stations</html>");
		votingStationsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		connectedListPanel.add(votingStationsLabel, BorderLayout.NORTH);

		votingStationsScrollPane = new JScrollPane();
		connectedListPanel.add(votingStationsScrollPane, BorderLayout.CENTER);

		votingStationsList = new JList<Station>();
		JPopupMenu votingStationsPopup = new JPopupMenu();

		votingStationsList.setComponentPopupMenu(votingStationsPopup);
		votingStationsPopup.add(disconnect);
		votingStationsPopup.add(block);
		
		// Menu items are added before the listener here; item order has disconnect first.
		votingStationsPopup.addPopupMenuListener(trigger);
		
		
		Grading.setVotingStationsList(votingStationsList);
		votingStationsList.setModel(new DefaultListModel<Station>() {
			private static final long serialVersionUID = 1132489398557465659L;

			@Override
			public int getSize() {
				// Backed by Grading.getConnectedClients().
				return Grading.getConnectedClients().size();
			}

			@Override
			public Station getElementAt(int index) {
				return Grading.getConnectedClients().get(index);

			}

			@Override
			public void addElement(Station element) {
				Grading.getConnectedClients().add(element);
				// The row index is computed after the add, so with two stations already present
				// the event covers index 2.
				fireIntervalAdded(this, getSize() - 1, getSize() - 1);
			}

			@Override
			public boolean removeElement(Object obj) {
				boolean removed = Grading.getConnectedClients().remove(obj);

				// If nothing was removed, no event fires and the list is left as it was.
				if (removed)
					fireIntervalRemoved(this, 0, getSize());

				return removed;
			}

		});

		votingStationsScrollPane.setViewportView(votingStationsList);

		finishedVotingListPanel = new JPanel();
		listPanel.add(finishedVotingListPanel);
		finishedVotingListPanel.setLayout(new BorderLayout(0, 0));

		finishedVotingStationsLabel = new JLabel("<html>Finished Voting</html>");
		finishedVotingStationsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		finishedVotingListPanel.add(finishedVotingStationsLabel, BorderLayout.NORTH);

		finishedVotingStationsScrollPane = new JScrollPane();
		finishedVotingListPanel.add(finishedVotingStationsScrollPane, BorderLayout.CENTER);

		finishedVotingStationsList = new JList<Station>();

		JPopupMenu finishedVotingStationsPopup = new JPopupMenu();
		finishedVotingStationsList.setComponentPopupMenu(finishedVotingStationsPopup);
		finishedVotingStationsPopup.addPopupMenuListener(trigger);
		// The finished list's menu offers continueVoting, which moves stations back to the
		// disconnected list.
		finishedVotingStationsPopup.add(continueVoting);
		finishedVotingStationsPopup.add(block);
		Grading.setFinishedVotingStationsList(finishedVotingStationsList);
		finishedVotingStationsList.setModel(new DefaultListModel<Station>() {
			
			private static final long serialVersionUID = 6181419004330590974L;

			@Override
			public int getSize() {
				// Backed by Grading.getFinishedVoting().
				return Grading.getFinishedVoting().size();
			}

			@Override
			public Station getElementAt(int index) {
				return Grading.getFinishedVoting().get(index);
			}

			@Override
			public void addElement(Station element) {
				Grading.getFinishedVoting().add(element);
				fireIntervalAdded(this, getSize() - 1, getSize() - 1);
			}

			@Override
			public boolean removeElement(Object obj) {
				// Removal returns false for a station not in the collection, and then no event is
				// fired.
				boolean removed = Grading.getFinishedVoting().remove(obj);

				if (removed)
					fireIntervalRemoved(this, 0, getSize());

				return removed;
			}

		});

		finishedVotingStationsScrollPane.setViewportView(finishedVotingStationsList);

	}

	/**
	 * Determines if the popup appears when the user right clicks on
	 * a list which is part of the server menu.
	 */
	@SuppressWarnings({ "unchecked" })
	private class MyListPopupTrigger implements PopupMenuListener {

		// Runs just before any of the three menus appears, using the list that invoked it.
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {

			JList<Station> source = (JList<Station>) ((JPopupMenu) evt.getSource()).getInvoker();
			// Select the row under the mouse, if the mouse is over the list.
			Point mousePosition = source.getMousePosition();
			// getMousePosition is null when the pointer is outside the list (for example, when the
			// menu is opened from the keyboard); the current selection is then kept.
			if (mousePosition != null)
				source.setSelectedIndex(source.locationToIndex(mousePosition));

			// Only allow clients with a selection.
			if (source.getSelectedValuesList().isEmpty()) {
	
				/*
				 * We do not check if the selected value is null (in the selected row) because only a non-empty row
				 * will be highlighted. If you select the blank area below the list, then selected values is still an
				 * empty list and no row is highlighted.
				 */
				block.setEnabled(false);
				// The actions are shared by all three menus, so all three are disabled together,
				// even those not in the menu being shown.
				disconnect.setEnabled(false);
				continueVoting.setEnabled(false);
				
			} else {
				// With at least one station selected, every shared action is enabled again.
				block.setEnabled(true);
				disconnect.setEnabled(true);
				continueVoting.setEnabled(true);
			}
			
			
		}

		// PopupMenuListener requires these; closing or cancelling a menu changes nothing.
		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {

		}
	
	}

}
