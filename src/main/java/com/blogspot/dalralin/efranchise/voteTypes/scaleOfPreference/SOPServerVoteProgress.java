/*
 * Builds the server's live progress view for a scale-of-preference vote: a large total-votes
 * figure and three side-by-side lists of disconnected, voting and finished stations. Each JList
 * uses a DefaultListModel subclass that reads its size and rows from a list held by
 * ScaleOfPreference. Each JList and the count label are also passed to ScaleOfPreference.
 * Right-clicking a list opens its popup menu. The shared MyListPopupTrigger first selects the row
 * under the pointer and enables or disables the actions. Block Client, Disconnect or Continue
 * Voting then acts on the selected stations.
 */
package com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference;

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

public class SOPServerVoteProgress extends JPanel {
    private static final long serialVersionUID = -1487169868400389577L;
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
    private JList<Station> finishedVotingStationsList;
    private JList<Station> votingStationsList;
    private JList<Station> disconnectedStationsList;
    /**
     * One listener instance serves all three popups.
     */
    private MyListPopupTrigger trigger = new MyListPopupTrigger();

    /**
     * Create the panel.
     */
    public SOPServerVoteProgress() {
    	setLayout(new BorderLayout(0, 20));
    	
    	voteCountDisplayPanel = new JPanel();
    	voteCountDisplayPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    	add(voteCountDisplayPanel, BorderLayout.SOUTH);
    	voteCountDisplayPanel.setLayout(new BorderLayout(0, 20));
    	
	    // Shows the total at construction time; this class never updates the text afterwards, so
	    // later changes can only come through the reference passed to ScaleOfPreference.
	    totalVotesLabel = new JLabel(ScaleOfPreference.getTotalVotes() + "");
	    ScaleOfPreference.setVoteLabel(totalVotesLabel);
	    totalVotesLabel.setFont(new Font("Tahoma", Font.BOLD, 30));
	    totalVotesLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    voteCountDisplayPanel.add(totalVotesLabel);
	    
	    votesCastLabel = new JLabel("Total Number of Votes Cast");
	    votesCastLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    voteCountDisplayPanel.add(votesCastLabel, BorderLayout.NORTH);
	    
	    listPanel = new JPanel();
	    listPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
	    add(listPanel, BorderLayout.CENTER);
	    // Zero rows and three columns place the three station lists side by side with 10-pixel
	    // gaps between them.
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
	    
	    JPopupMenu disconnectedStationsPopup = new JPopupMenu();
	    disconnectedStationsPopup.addPopupMenuListener(trigger);
	    // The same block action object goes into every popup, so one setEnabled call changes its
	    // item in all three menus.
	    disconnectedStationsPopup.add(block);
	    disconnectedStationsList.setComponentPopupMenu(disconnectedStationsPopup);
	    
	    ScaleOfPreference.setDisconnectedStationsList(disconnectedStationsList);
	    // The model keeps no elements of its own: size and rows are read from ScaleOfPreference's
	    // list on every call, and changes made to that list without going through addElement or
	    // removeElement fire no list event here.
	    disconnectedStationsList.setModel(new DefaultListModel<Station>() {
		
		private static final long serialVersionUID = 7844074494568405132L;

		@Override
		public int getSize() {
		    return ScaleOfPreference.getDisconnectedClients().size();
		}
		@Override
		public Station getElementAt(int index) {
		    return ScaleOfPreference.getDisconnectedClients().get(index);
		}
		
		@Override
		public void addElement(Station element) {
		    // Appends to the shared list, so the new row is the last index: with 3 stations
		    // before, size becomes 4 and the event names index 3.
		    ScaleOfPreference.getDisconnectedClients().add(element);
		    // The new station is the last row
		    fireIntervalAdded(this, getSize() - 1, getSize() - 1);
		}
		
		@Override
		public boolean removeElement(Object obj) {
		    // Uses the list's own remove(Object), so only the first equal station is taken out.
		    boolean removed = ScaleOfPreference.getDisconnectedClients().remove(obj);
		    
		    if(removed)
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
	    votingStationsPopup.addPopupMenuListener(trigger);
	    votingStationsPopup.add(disconnect);
	    votingStationsPopup.add(block);
	    votingStationsList.setComponentPopupMenu(votingStationsPopup);
	    ScaleOfPreference.setVotingStationsList(votingStationsList);
	    // Same pattern as the disconnected list, backed by the connected-clients list.
	    votingStationsList.setModel(new DefaultListModel<Station>() {
		
		private static final long serialVersionUID = 1132489398557465659L;

		@Override
		public int getSize() {
		    return ScaleOfPreference.getConnectedClients().size();
		}
		@Override
		public Station getElementAt(int index) {
		    return ScaleOfPreference.getConnectedClients().get(index);
		}
		
		@Override
		public void addElement(Station element) {
		    ScaleOfPreference.getConnectedClients().add(element);
		    fireIntervalAdded(this, getSize() - 1, getSize() - 1);
		}
		
		@Override
		public boolean removeElement(Object obj) {
		    boolean removed = ScaleOfPreference.getConnectedClients().remove(obj);
		    
		    if(removed)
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
	    finishedVotingStationsPopup.addPopupMenuListener(trigger);
	    finishedVotingStationsPopup.add(continueVoting);
	    finishedVotingStationsPopup.add(block);
	    finishedVotingStationsList.setComponentPopupMenu(finishedVotingStationsPopup);
		
		ScaleOfPreference.setFinishedVotingStationsList(finishedVotingStationsList);
		
		// Same pattern again, backed by the finished-voting list; continueVoting moves stations
		// out of it through these overrides.
		finishedVotingStationsList.setModel(new DefaultListModel<Station>() {
		    
			private static final long serialVersionUID = 6181419004330590974L;
	
		    @Override
		    public int getSize() {
			return ScaleOfPreference.getFinishedVoting().size();
		    }
	
		    @Override
		    public Station getElementAt(int index) {
			return ScaleOfPreference.getFinishedVoting().get(index);
		    }
	
		    @Override
		    public void addElement(Station element) {
			ScaleOfPreference.getFinishedVoting().add(element);
			fireIntervalAdded(this, getSize() - 1, getSize() - 1);
		    }
	
		    @Override
		    public boolean removeElement(Object obj) {
			boolean removed = ScaleOfPreference.getFinishedVoting().remove(obj);
	
			if (removed)
			    fireIntervalRemoved(this, 0, getSize());
	
			return removed;
		    }
		});
		finishedVotingStationsScrollPane.setViewportView(finishedVotingStationsList);
    }
    
    /**
     * Adds the remote IP of each selected station in whichever list opened the popup to the
     * server's blocked addresses and saves the server settings.
     */
    Action block = new AbstractAction("Block Client") {
	
	private static final long serialVersionUID = 3042722439248743025L;

	@Override
	public void actionPerformed(ActionEvent e) {
	    // The event source is the menu item, whose parent is the popup; the popup's invoker is the
	    // JList that showed it through setComponentPopupMenu.
	    JPopupMenu popup = (JPopupMenu)((JComponent)e.getSource()).getParent();
	    @SuppressWarnings("unchecked")
	    JList<Station> list = (JList<Station>) popup.getInvoker();
	    
	    List<Station> selected = list.getSelectedValuesList();
	    
	    for(Station station : selected){
		String ip = station.getSocket().getRemoteSocketAddress().toString();
		ip = ip.substring(1);
		ip = ip.substring(0,ip.lastIndexOf(':'));
		ServerSettings.addBlockedIP(ip);
		// Being inside the loop, the server settings are saved once per selected station.
		ServerSettings.saveSettings();
	    }
	}
    };
    
    /**
     * Asks Server to disconnect each selected station; only the voting list's popup holds this
     * item.
     */
    Action disconnect = new AbstractAction("Disconnect") {

	private static final long serialVersionUID = -2096328371848648313L;

	@Override
	public void actionPerformed(ActionEvent e) {
	    JPopupMenu popup = (JPopupMenu) ((JComponent) e.getSource()).getParent();
	    @SuppressWarnings("unchecked")
	    JList<Station> list = (JList<Station>) popup.getInvoker();
	    
	    List<Station> selected = list.getSelectedValuesList();
	    
	    for(Station station : selected){
		Server.disconnectClient(station);
	    }
	}
    };
    
    /**
     * Moves each selected finished station into the disconnected list, not back into the voting
     * list, through the two model overrides, which update the ScaleOfPreference lists and fire the
     * list events.
     */
    Action continueVoting = new AbstractAction("Continue Voting") {

	private static final long serialVersionUID = 6253539809278192207L;

	@Override
	public void actionPerformed(ActionEvent e) {
	    // Uses the finished list field rather than the popup invoker, which matches because only
	    // that list's popup holds this action; the selection comes back as a separate list, so
	    // removing stations from the model inside the loop does not disturb the iteration.
	    List<Station> selected = finishedVotingStationsList.getSelectedValuesList();
	    
	    for(Station station : selected){
		((DefaultListModel<Station>) finishedVotingStationsList.getModel())
			.removeElement(station);
		((DefaultListModel<Station>) disconnectedStationsList.getModel()).addElement(station);
	    }
	}
    };
    
    /**
     * Runs just before any of the three popups appears and sets the selection and the action
     * states for the list that opened it.
     */
    private class MyListPopupTrigger implements PopupMenuListener {

	@SuppressWarnings("unchecked")
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
		JList<Station> source = (JList<Station>) ((JPopupMenu) evt.getSource()).getInvoker();
			// locationToIndex returns the nearest row, even below the last one. Any earlier
			// multi-selection is replaced by that single row; with no pointer over the list, it
			// is kept.
			Point pointer = source.getMousePosition();
			if (pointer != null)
				source.setSelectedIndex(source.locationToIndex(pointer));
	    
		// All three actions are switched together, even though each popup shows only some of them;
		// an empty selection, such as a right-click on an empty list where locationToIndex gives
		// -1 and clears the selection, greys out every item.
		if (source.getSelectedValuesList().isEmpty()) {
		    block.setEnabled(false);
		    disconnect.setEnabled(false);
		    continueVoting.setEnabled(false);
		} else {
		    block.setEnabled(true);
		    disconnect.setEnabled(true);
		    continueVoting.setEnabled(true);
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
	
    }
}
