/*
 * Builds a settings panel whose radio buttons and check boxes mirror the static values in
 * ElectionSettings. Each control is set from the current value when built and writes its new state
 * back through the matching setter when the user acts on it. Nothing is saved to preferences here,
 * so changes persist only once saveSettings runs. The three view buttons share one ButtonGroup,
 * and if the stored view matches none of them the list button is clicked so both the group and the
 * stored value become "list".
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class ElectionSettingsScreen extends JPanel
{
	private static final long serialVersionUID = -859209106714459458L;
	/**
	 * Keeps at most one view radio button selected, and reports no selection until one is
	 * selected.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	
	
	/**
	 * Create the panel.
	 */
	public ElectionSettingsScreen() 
	{
		setLayout(new BorderLayout(0, 0));
		
		JPanel displayPanel = new JPanel();
		displayPanel.setBorder(new TitledBorder(null, "Display", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(displayPanel, BorderLayout.CENTER);
		displayPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		JPanel ballotViewPanel = new JPanel();
		displayPanel.add(ballotViewPanel);
		GridBagLayout gbl_ballotViewPanel = new GridBagLayout();
		// Column 0 is at least 135 pixels wide and each of the three rows at least 23 pixels high;
		// the trailing 0 entries add an empty extra column and row.
		gbl_ballotViewPanel.columnWidths = new int[]{135, 0};
		gbl_ballotViewPanel.rowHeights = new int[]{23, 23, 23, 0};
		// Real cells get weight 0 and the extra column and row a tiny positive weight, so spare
		// space goes to the empty cells and the buttons keep their size.
		gbl_ballotViewPanel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_ballotViewPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		ballotViewPanel.setLayout(gbl_ballotViewPanel);
		
		JRadioButton listView = new JRadioButton("View Ballot as List");
		// Action listeners run on user clicks and doClick, not on setSelected, so the initial
		// selection below writes nothing back to the settings.
		listView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ElectionSettings.setView("list");
			}
		});
		
		// Selected only when the stored view is exactly "list"; equals is case-sensitive.
		listView.setSelected(ElectionSettings.getView().equals("list"));
		GridBagConstraints gbc_listView = new GridBagConstraints();
		gbc_listView.anchor = GridBagConstraints.NORTH;
		gbc_listView.fill = GridBagConstraints.HORIZONTAL;
		gbc_listView.insets = new Insets(0, 0, 5, 0);
		gbc_listView.gridx = 0;
		gbc_listView.gridy = 0;
		ballotViewPanel.add(listView, gbc_listView);
		listView.setToolTipText("The ballot is shown on only one Column at the left edge of the screen");
		
		buttonGroup.add(listView);
		
		JRadioButton gridView = new JRadioButton("View Ballot as Grid");
		gridView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ElectionSettings.setView("grid");
			}
		});
		gridView.setSelected(ElectionSettings.getView().equals("grid"));
		GridBagConstraints gbc_gridView = new GridBagConstraints();
		gbc_gridView.anchor = GridBagConstraints.NORTH;
		gbc_gridView.fill = GridBagConstraints.HORIZONTAL;
		gbc_gridView.insets = new Insets(0, 0, 5, 0);
		gbc_gridView.gridx = 0;
		gbc_gridView.gridy = 1;
		ballotViewPanel.add(gridView, gbc_gridView);
		gridView.setToolTipText("The ballot is shown on as many rows and columns as it can go on");
		
		buttonGroup.add(gridView);
		
		JRadioButton flowView = new JRadioButton("View Ballot in Row");
		flowView.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stores the same string this button is matched against when the screen is built.
				ElectionSettings.setView("row");				
			}
		});
		flowView.setSelected(ElectionSettings.getView().equals("row"));
		buttonGroup.add(flowView);
		flowView.setToolTipText("The ballot is shown on one row, creating a scroll bar where necessary.");
		GridBagConstraints gbc_flowView = new GridBagConstraints();
		gbc_flowView.anchor = GridBagConstraints.NORTH;
		gbc_flowView.fill = GridBagConstraints.HORIZONTAL;
		gbc_flowView.gridx = 0;
		gbc_flowView.gridy = 2;
		ballotViewPanel.add(flowView, gbc_flowView);
		
		// Worked case: a stored view of "tiles" matches none of the three, getSelection is null,
		// and doClick selects the list button and runs its listener, setting the view to "list".
		if(buttonGroup.getSelection() == null)
		{
			listView.doClick();
		}
		
		JPanel panel = new JPanel();
		displayPanel.add(panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		// Same sizing scheme as the view panel: column 0 at least 124 pixels wide and two rows of
		// at least 23 pixels.
		gbl_panel.columnWidths = new int[]{124, 0};
		gbl_panel.rowHeights = new int[]{23, 23, 0};
		gbl_panel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		
		
		JCheckBox showPartyPic = new JCheckBox("Show Party Pictures");
		showPartyPic.setToolTipText("Show the political party pictures. unselect if you don't use party pictures in this election");
		showPartyPic.setSelected(ElectionSettings.usePartyPic());
		showPartyPic.addActionListener(new ActionListener() 
		{			
			@Override
			public void actionPerformed(ActionEvent e) 
			{		
				// isSelected already shows the toggled state when the action fires, so the stored
				// flag matches the box.
				ElectionSettings.setUsePartyPicture(showPartyPic.isSelected());
			}
		});
		GridBagConstraints gbc_showPartyPic = new GridBagConstraints();
		gbc_showPartyPic.anchor = GridBagConstraints.NORTH;
		gbc_showPartyPic.fill = GridBagConstraints.HORIZONTAL;
		gbc_showPartyPic.insets = new Insets(0, 0, 5, 0);
		gbc_showPartyPic.gridx = 0;
		gbc_showPartyPic.gridy = 0;
		panel.add(showPartyPic, gbc_showPartyPic);
		
		JCheckBox useCustomCursor = new JCheckBox("Use Custom Cursor");
		useCustomCursor.setToolTipText("Use a custom cursor for the thumbprinting panel.");
		useCustomCursor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ElectionSettings.setUseCustomPicture(useCustomCursor.isSelected());
			}
		});
		// Setting the state after adding the listener writes nothing back, because setSelected
		// fires no action event.
		useCustomCursor.setSelected(ElectionSettings.useCustomCursor());
		GridBagConstraints gbc_useCustomCursor = new GridBagConstraints();
		gbc_useCustomCursor.anchor = GridBagConstraints.NORTH;
		gbc_useCustomCursor.fill = GridBagConstraints.HORIZONTAL;
		gbc_useCustomCursor.gridx = 0;
		gbc_useCustomCursor.gridy = 1;
		panel.add(useCustomCursor, gbc_useCustomCursor);
		
		JPanel mustVotePanel = new JPanel();
		// Placed south of the display options, so the voting options run along the bottom of the
		// panel.
		add(mustVotePanel, BorderLayout.SOUTH);
		
	
		
		JCheckBox mustVoteCheckBox = new JCheckBox("Client must vote for each portfolio");
		mustVoteCheckBox.setToolTipText("<html>A client must vote for one portfolio before being allowed to move to another portfolio. This might make sure that all portfolios have the full vote</html>");
		mustVoteCheckBox.setSelected(ElectionSettings.getClientMustVote());
		mustVoteCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ElectionSettings.setClientMustVote(mustVoteCheckBox.isSelected());
			}
		});
		// Zero rows and one column stack the two voting check boxes vertically, one per row.
		mustVotePanel.setLayout(new GridLayout(0, 1, 0, 0));
		mustVotePanel.add(mustVoteCheckBox);
		
		JCheckBox showCampaignMessageBox = new JCheckBox("Show campaign messages for aspirants");
		showCampaignMessageBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stores the box's new state; the initial setSelected below does not trigger this.
				ElectionSettings.setShowCampaignMessage(showCampaignMessageBox.isSelected());
			}
		});
		showCampaignMessageBox.setToolTipText("<html>Show a text to describe what this aspirant promises to do, or any other information about this aspirant.</html>");
		showCampaignMessageBox.setSelected(ElectionSettings.isShowCampaignMessage());
		mustVotePanel.add(showCampaignMessageBox);
		
	}
}
