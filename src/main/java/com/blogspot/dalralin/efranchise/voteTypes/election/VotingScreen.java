/*
 * Shows an election's client stations in three side-by-side lists (not connected, currently
 * voting, voting completed) above a large total-votes label. Each JList and the total label are
 * stored in static fields of Election, so code outside this panel can reach them. Each list's
 * model stores nothing itself: it reads and writes Election's collections. Each list has a
 * right-click popup built from three shared actions (block, disconnect, continue voting). One
 * MyListPopupTrigger instance selects the clicked row and enables or disables those actions each
 * time a menu opens.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import com.blogspot.dalralin.efranchise.programUtilities.Station;
import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.server.ServerSettings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.logging.Logger;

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

/**
 * Displays the lists of voting stations for an election.
 */
public class VotingScreen extends JPanel {
	private static final long serialVersionUID = 6175249994418935596L;
	/*
	 * GUI
	 */
	private JPanel stationsPanel;
	private JPanel notConnectedStationsPanel;
	private JPanel votingStationsPanel;
	private JPanel statsPanel;
	private JPanel voteCompletedStationsPanel;
	private JLabel notConnectedLabel;
	/**
	 * The same instance as Election.disconnectedStations, assigned in the constructor, so updates
	 * made through Election change this on-screen list.
	 */
	private JList<Station> listOfDisconnectedStations;
	private JLabel connectedLabel;
	/**
	 * The same instance Election holds through setVotingStations/getVotingStations.
	 */
	private JList<Station> listOfVotingStations;
	private JLabel voteCompletedLabel;
	/**
	 * The same instance as Election.finishedVotingStations; continueVoting reads its selection
	 * directly.
	 */
	private JList<Station> votingEndedList;
	private JLabel totalVotesLabel;
	/**
	 * Also stored in Election.totalVotesLabel so the count can be refreshed from there.
	 */
	private JLabel totalVotesCastLabel;
	/**
	 * Written to by the list models whenever an added station replaces an existing one.
	 */
	protected Logger logger = Logger.getLogger(VotingScreen.class.getName());
	
	// Triggers the menu popup for right clicks
	private MyListPopupTrigger trigger = new MyListPopupTrigger();

	/*
	 * POPUP MENU ACTIONS
	 */
	/**
	 * Blocks the IP address of the selected client.
	 */
	Action block = new AbstractAction("Block Client") {
		private static final long serialVersionUID = 3042722439248743025L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Get the IP address and the port number.
			@SuppressWarnings("unchecked")
			JPopupMenu popup = (JPopupMenu) ((JComponent) e.getSource()).getParent();
			// The action's source is the menu item, its parent is the popup, and the popup's
			// invoker is the JList the menu was opened on, so one action object serves every list.
			@SuppressWarnings("unchecked")
			JList<Station> list = (JList<Station>) popup.getInvoker();
			List<Station> selected = list.getSelectedValuesList();
			String ip;
			for (Station station : selected) {
				// The socket address text has the form "/host:port"; dropping the first character
				// and then everything from the last ':' leaves just "host". Using the last colon
				// means only the port is cut.
				ip = station.getSocket().getRemoteSocketAddress().toString();
				// Remove the forward slash.
				ip = ip.substring(1);

				/*
				 * Remove the port number. We only want the IP address because the client's potential port
				 * number will change.
				 */
				ip = ip.substring(0, ip.lastIndexOf(':'));
				// Settings are saved inside the loop, once for each selected station, not once for
				// the whole selection.
				ServerSettings.addBlockedIP(ip);
				ServerSettings.saveSettings();
			}
		}
	};

	/**
	 * Disconnects the selected client.
	 */
	Action disconnect = new AbstractAction("Disconnect") {
		private static final long serialVersionUID = -2096328371848648313L;

		@Override
		public void actionPerformed(ActionEvent e) {
			@SuppressWarnings("unchecked")
			JPopupMenu popup = (JPopupMenu) ((JComponent) e.getSource()).getParent();
			@SuppressWarnings("unchecked")
			JList<Station> list = (JList<Station>) popup.getInvoker();
			List<Station> selected = list.getSelectedValuesList();
			// Each selected station is handed to the server in turn; this action changes no list
			// model itself.
			for (Station station : selected)
				Server.disconnectClient(station);
		}
	};

	/**
	 * Moves a client from the list of finished voting stations to the list of disconnected stations.
	 */
	Action continueVoting = new AbstractAction("Continue Voting") {
		private static final long serialVersionUID = 6253539809278192207L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Reads the finished list directly rather than the popup invoker, so it acts on that
			// list's selection wherever the menu was opened. Each station is removed before it is
			// added, and the disconnected model's addElement replaces any equal station already
			// there.
			List<Station> selected = votingEndedList.getSelectedValuesList();
			for (Station station : selected) {
				((DefaultListModel<Station>) votingEndedList.getModel()).removeElement(station);
				((DefaultListModel<Station>) listOfDisconnectedStations.getModel()).addElement(station);
			}
		}
	};

	/**
	 * Builds the station columns in the centre and the vote total at the bottom. For each list the
	 * order is: create it, publish it to Election, attach the popup and trigger, then install a
	 * model backed by Election's collection.
	 */
	public VotingScreen() {
		setBorder(new EmptyBorder(3, 3, 3, 3));

		// The primary layout manager and the gap between sub-panels.
		setLayout(new BorderLayout(0, 20));

		// The panel which holds the client stations panels.
		stationsPanel = new JPanel();
		stationsPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
		add(stationsPanel);
		// One row with as many columns as panels added (three here), 20 pixels apart.
		stationsPanel.setLayout(new GridLayout(1, 0, 20, 0));

		notConnectedStationsPanel = new JPanel();
		notConnectedStationsPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		stationsPanel.add(notConnectedStationsPanel);
		notConnectedStationsPanel.setLayout(new BorderLayout(0, 20));

		notConnectedLabel = new JLabel("<html><center>Stations Not Connected</center></html>");
		notConnectedStationsPanel.add(notConnectedLabel, BorderLayout.NORTH);

		// The list is published to Election before its model is replaced, so Election's reference
		// shows the custom model set below.
		Election.disconnectedStations = new JList<>();
		listOfDisconnectedStations = Election.disconnectedStations;
		
			JPopupMenu disconnectedListPopup = new JPopupMenu("Options");
			disconnectedListPopup.add(block);
			listOfDisconnectedStations.setComponentPopupMenu(disconnectedListPopup);
		
			// Display options in a menu when the list is right clicked.
			listOfDisconnectedStations.addMouseListener(trigger);
			disconnectedListPopup.addPopupMenuListener(trigger);

		notConnectedLabel.setLabelFor(listOfDisconnectedStations);
		// getSize and getElementAt read Election.getDisConnectedStationsList() on every call, so
		// the JList always shows that collection. Direct changes to the collection appear only
		// when the list repaints or gets a model event.
		listOfDisconnectedStations.setModel(new DefaultListModel<Station>() {
			private static final long serialVersionUID = -3580203769749224139L;

			@Override
			public int getSize() {
				return Election.getDisConnectedStationsList().size();
			}

			@Override
			public Station getElementAt(int index) {
				return Election.getDisConnectedStationsList().get(index);
			}

			// A station equal to the new one is removed first, with a removal event at its old
			// index, and the new one is then appended. For example, with [A,B,C] and a B' equal to
			// B: B is removed at 1 (event 1..1), leaving [A,C], then B' is appended as [A,C,B']
			// (event 2..2). The break stops after the first match.
			public void addElement(Station element) {
				for (Station st : Election.getDisConnectedStationsList()) {
					if (st.equals(element)) {
						logger.info("Duplicate client not added");
						int index = Election.getDisConnectedStationsList().indexOf(st);
						Election.getDisConnectedStationsList().remove(st);
						fireIntervalRemoved(st, index, index);
						break;

					}
				}
				Election.getDisConnectedStationsList().add(element);
				fireIntervalAdded(element, getSize() - 1, getSize() - 1);
			}

			// The removal event covers 0 to the size after removal, whether or not anything was
			// removed. Removing one of three rows fires 0..2, so the JList treats every row as
			// changed.
			public boolean removeElement(Object obj) {
				boolean removed = Election.getDisConnectedStationsList().remove(obj);
				fireIntervalRemoved(obj, 0, getSize());
				return removed;
			}
		});

		notConnectedStationsPanel.add(new JScrollPane(listOfDisconnectedStations), BorderLayout.CENTER);

		votingStationsPanel = new JPanel();
		votingStationsPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		stationsPanel.add(votingStationsPanel);
		votingStationsPanel.setLayout(new BorderLayout(0, 20));

		connectedLabel = new JLabel("<html><center>Stations Currently Voting</center></html>");
		votingStationsPanel.add(connectedLabel, BorderLayout.NORTH);

		Election.setVotingStations(new JList<>());
		listOfVotingStations = Election.getVotingStations();
		
			JPopupMenu votingStationsPopup = new JPopupMenu("Options");
			votingStationsPopup.add(block);
			votingStationsPopup.add(disconnect);
			listOfVotingStations.setComponentPopupMenu(votingStationsPopup);
		
			// Display options in a menu when the list is right clicked.
			listOfVotingStations.addMouseListener(trigger);
			votingStationsPopup.addPopupMenuListener(trigger);

		// Backed by Election.connectedStations; it follows the same replace-then-append pattern as
		// the disconnected model.
		listOfVotingStations.setModel(new DefaultListModel<Station>() {
			private static final long serialVersionUID = -3580203769749224139L;

			@Override
			public int getSize() {
				return Election.connectedStations.size();
			}

			@Override
			public Station getElementAt(int index) {
				return Election.connectedStations.get(index);
			}

			public void addElement(Station element) {
				for (Station st : Election.connectedStations) {
					// A station counts as a duplicate here when its toString text matches, not by
					// equals, so two stations with the same text are treated as one client.
					if (st.toString().equals(element.toString())) {
						logger.info("Duplicate client not added");
						int index = Election.connectedStations.indexOf(st);
						Election.connectedStations.remove(st);
						fireIntervalRemoved(st, index, index);
						break;
					}
				}
				Election.connectedStations.add(element);
				fireIntervalAdded(element, getSize() - 1, getSize() - 1);
			}

			public boolean removeElement(Object obj) {
				boolean removed = Election.connectedStations.remove(obj);
				// The range runs over the whole remaining list, as in the disconnected model.
				fireIntervalRemoved(obj, 0, getSize());
				return removed;
			}
		});
		connectedLabel.setLabelFor(listOfVotingStations);
		votingStationsPanel.add(new JScrollPane(listOfVotingStations), BorderLayout.CENTER);

		voteCompletedStationsPanel = new JPanel();
		voteCompletedStationsPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		stationsPanel.add(voteCompletedStationsPanel);
		voteCompletedStationsPanel.setLayout(new BorderLayout(0, 20));

		voteCompletedLabel = new JLabel("<html><center>Voting Completed</center></html>");
		voteCompletedStationsPanel.add(voteCompletedLabel, BorderLayout.NORTH);

		Election.finishedVotingStations = new JList<>();
		votingEndedList = Election.finishedVotingStations;
		voteCompletedLabel.setLabelFor(votingEndedList);
		
			JPopupMenu finishedVotingMenu = new JPopupMenu();
			finishedVotingMenu.add(block);
			finishedVotingMenu.add(continueVoting);

			// The shared trigger listens to this menu and list, as it does for the other two
			// lists.
			finishedVotingMenu.addPopupMenuListener(trigger);
			votingEndedList.addMouseListener(trigger);
			votingEndedList.setComponentPopupMenu(finishedVotingMenu);
		
			// Backed by Election.finishedVotingList; a duplicate is matched by toString, removed
			// at its index, and the new station is appended at the end.
			votingEndedList.setModel(new DefaultListModel<Station>() {
			private static final long serialVersionUID = -3580203769749224139L;

			@Override
			public int getSize() {
				return Election.finishedVotingList.size();
			}

			@Override
			public Station getElementAt(int index) {
				return Election.finishedVotingList.get(index);
			}

			public void addElement(Station element) {
				for (Station st : Election.finishedVotingList) {
					if (st.toString().equals(element.toString())) {
						logger.info("Duplicate client not added");
						int index = Election.finishedVotingList.indexOf(st);
						Election.finishedVotingList.remove(st);
						fireIntervalRemoved(st, index, index);
						break;
					}
				}
				Election.finishedVotingList.add(element);
				fireIntervalAdded(element, getSize() - 1, getSize() - 1);

			}

			public boolean removeElement(Object obj) {
				boolean removed = Election.finishedVotingList.remove(obj);
				// The event covers 0..getSize() even when the station was not in the list.
				fireIntervalRemoved(obj, 0, getSize());
				return removed;
			}
		});

		voteCompletedStationsPanel.add(new JScrollPane(votingEndedList), BorderLayout.CENTER);

		statsPanel = new JPanel();
		statsPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
		add(statsPanel, BorderLayout.SOUTH);
		statsPanel.setLayout(new BorderLayout(0, 20));

		totalVotesLabel = new JLabel("Total Votes Cast");
		totalVotesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statsPanel.add(totalVotesLabel, BorderLayout.NORTH);

		// Starts from Election's current count; later changes arrive through the reference stored
		// on the next line.
		totalVotesCastLabel = new JLabel(Election.getTotalVotesCast() + "");
		Election.totalVotesLabel = totalVotesCastLabel;
		totalVotesCastLabel.setFont(new Font("Algerian", Font.BOLD | Font.ITALIC, 28));
		totalVotesCastLabel.setHorizontalAlignment(SwingConstants.CENTER);
		totalVotesCastLabel.setToolTipText("The total number of votes cast by all stations");
		statsPanel.add(totalVotesCastLabel);
	}

	/**
	 * Determines if the popup appears when the user right clicks on a list which is part of the server menu.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private class MyListPopupTrigger extends MouseAdapter implements PopupMenuListener {
		// isMetaDown is true for a right-button press. The selection is replaced by the single row
		// nearest the click, so the popup actions apply to the row that was right-clicked.
		@Override
		public void mousePressed(MouseEvent evt) {
			if (evt.isMetaDown()) {
				JList<Station> source = (JList<Station>) evt.getSource();

				// Change the selection to the row clicked on using the mouse.
				source.setSelectedIndex(source.locationToIndex(evt.getPoint()));
			}
		}

		// The three actions are fields shared by every menu, so their enabled state is reset each
		// time any menu opens. All three are toggled together, including actions not present in
		// the menu being shown.
		public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
			JList<Station> source = (JList<Station>) ((JPopupMenu) evt.getSource()).getInvoker();

			// Only allow clients with a selection.
			if (source.getSelectedValuesList().isEmpty()) {

				/*
				 * We do not check if the selected value is null (in the selected row) because only a non-empty row
				 * will be highlighted. If you select the blank area below the list, then selected values is still an
				 * empty list and no row is highlighted.
				 */
				block.setEnabled(false);
				disconnect.setEnabled(false);
				continueVoting.setEnabled(false);
			} else {
				block.setEnabled(true);
				disconnect.setEnabled(true);
				continueVoting.setEnabled(true);
			}
		}

		// Required by PopupMenuListener; nothing happens when a menu closes or is cancelled.
		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
		}
	}

}
