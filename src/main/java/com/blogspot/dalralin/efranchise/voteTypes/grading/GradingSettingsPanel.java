/*
 * Builds the grading settings panel, which reads its starting state from GradingSettings and
 * writes each change straight back through its setters. Three radio buttons in one group choose
 * the ballot view by storing "list", "grid" or "row", and they are enabled only while the
 * one-voter-screen box is unchecked. A second box sets whether the voter must vote on every item.
 * Changes stay in GradingSettings' memory, since nothing here calls saveSettings.
 */
package com.blogspot.dalralin.efranchise.voteTypes.grading;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class GradingSettingsPanel extends JPanel {
	private static final long serialVersionUID = -859209106714459458L;
	/**
	 * The group keeps the three view buttons mutually exclusive, and the one-voter-screen listener
	 * walks it to enable or disable them together.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Kept as a field so its listener can read its own selected state when toggling the view
	 * buttons.
	 */
	private JCheckBox useOneVoterScreen;

	/**
	 * Create the panel.
	 */
	public GradingSettingsPanel() {
		setLayout(new BorderLayout(0, 0));
		
		JPanel displayPanel = new JPanel();
		displayPanel.setBorder(new TitledBorder(null, "Display", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(displayPanel, BorderLayout.CENTER);
		displayPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		JPanel ballotViewPanel = new JPanel();
		displayPanel.add(ballotViewPanel);
		GridBagLayout gbl_ballotViewPanel = new GridBagLayout();
		gbl_ballotViewPanel.columnWidths = new int[]{135, 0};
		gbl_ballotViewPanel.rowHeights = new int[]{23, 23, 23, 0};
		gbl_ballotViewPanel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_ballotViewPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		ballotViewPanel.setLayout(gbl_ballotViewPanel);
		
		JRadioButton listView = new JRadioButton("View Ballot as List");
		// The view choice only matters when the ballot is not shown on one screen, so with the
		// default useOneVotingScreen of true all three view buttons start disabled.
		listView.setEnabled(!GradingSettings.isUseOneVotingScreen());
		listView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each view button stores its view name only when clicked; calling setSelected
				// during construction fires no action event and so writes nothing.
				GradingSettings.setView("list");
			}
		});
		// Selection is matched against the exact stored string, so a view value other than "list",
		// "grid" or "row" leaves every button unselected at this point.
		listView.setSelected(GradingSettings.getView().equals("list"));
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
				GradingSettings.setView("grid");
			}
		});
		gridView.setSelected(GradingSettings.getView().equals("grid"));
		GridBagConstraints gbc_gridView = new GridBagConstraints();
		gbc_gridView.anchor = GridBagConstraints.NORTH;
		gbc_gridView.fill = GridBagConstraints.HORIZONTAL;
		gbc_gridView.insets = new Insets(0, 0, 5, 0);
		gbc_gridView.gridx = 0;
		gbc_gridView.gridy = 1;
		ballotViewPanel.add(gridView, gbc_gridView);
		gridView.setToolTipText("The ballot is shown on as many rows and columns as it can go on");
		gridView.setEnabled(!GradingSettings.isUseOneVotingScreen());
		buttonGroup.add(gridView);
		
		JRadioButton flowView = new JRadioButton("View Ballot in Row");
		flowView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GradingSettings.setView("row");
			}
		});
		flowView.setSelected(GradingSettings.getView().equals("row"));
		buttonGroup.add(flowView);
		flowView.setToolTipText("The ballot is shown on one row, creating a scroll bar where necessary.");
		GridBagConstraints gbc_flowView = new GridBagConstraints();
		gbc_flowView.anchor = GridBagConstraints.NORTH;
		gbc_flowView.fill = GridBagConstraints.HORIZONTAL;
		gbc_flowView.gridx = 0;
		gbc_flowView.gridy = 2;
		flowView.setEnabled(!GradingSettings.isUseOneVotingScreen());
		ballotViewPanel.add(flowView, gbc_flowView);
		
		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		panel.setLayout(new GridLayout(0, 1, 0, 0));
		
		useOneVoterScreen = new JCheckBox("Use one Voter Screen");
		useOneVoterScreen.setSelected(GradingSettings.isUseOneVotingScreen());
		// Enables the view buttons exactly when the box is unchecked, then records the new state,
		// keeping the button states and the setting in step.
		useOneVoterScreen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for(AbstractButton btn : Collections.list(buttonGroup.getElements()))
					btn.setEnabled(!useOneVoterScreen.isSelected());
				GradingSettings.setUseOneVotingScreen(useOneVoterScreen.isSelected());
			}
		});
		useOneVoterScreen.setToolTipText("Select if you wish all the items and options to be displayed on a single page<br>Items will be displayed in a tabular form");
		panel.add(useOneVoterScreen);
		
		// Declared final so the anonymous listener below can read its selected state.
		final JCheckBox voteAllItemsBox = new JCheckBox("Voter must vote for all items");
		voteAllItemsBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GradingSettings.setUserMustVote(voteAllItemsBox.isSelected());
			}
		});
		voteAllItemsBox.setToolTipText("Voter cannot cast the vote unless he has voted for all items");
		// Set after the listener is added, but setSelected fires no action event, so the stored
		// value is not rewritten here.
		voteAllItemsBox.setSelected(GradingSettings.isUserMustVote());
		panel.add(voteAllItemsBox);
		
		// Runs last, after all three view buttons are in the group; if none matched the stored
		// view, this falls back to clicking the list button.
		if(buttonGroup.getSelection() == null)
			listView.doClick();
	}
}
