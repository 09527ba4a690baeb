/*
 * Shows a modal dialog whose controls write the scale-of-preference options into the static
 * SOPSettings fields as soon as the user clicks. Calling setVisible(true) first exports the stored
 * preferences node to a temporary file. OK then saves the in-memory values with saveSettings.
 * Cancel imports that file back and reloads, which undoes every click made since the dialog
 * opened. The three radio buttons share one group, so at most one list-order mode is picked, and
 * each button's listener keeps the shuffle and sort flags in step with it.
 */
package com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

public class SOPServerSettingsDialog extends JDialog {

    private static final long serialVersionUID = 8450770857823583051L;
    private final JPanel contentPanel = new JPanel();
    private JCheckBox userCanDeleteOptionBox;
    private JRadioButton shuffleListButton;
    private JRadioButton sortListButton;
    private final ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * Temporary backup file made each time the dialog is shown; Cancel reads from it, so it stays
     * null until setVisible(true) has run.
     */
    private Path path;
    private JRadioButton dontEditListButton;
    
    /**
     * Create the dialog.
     */
    public SOPServerSettingsDialog() {
	// Application modality makes setVisible(true) block until OK or Cancel disposes the dialog.
	setModalityType(ModalityType.APPLICATION_MODAL);
	setTitle("Scale of Preference Settings");
	List<Image> images = new ArrayList<Image>();
	
	// Each icon is cast to ImageIcon, so getProgramIcons must yield only ImageIcon instances or a
	// ClassCastException is thrown.
	for(Icon icon : ProgramUtilities.getProgramIcons()){
	    ImageIcon ii = (ImageIcon) icon;
	    images.add(ii.getImage());
	}
	setIconImages(images);
	
	setBounds(100, 100, 223, 283);
	getContentPane().setLayout(new BorderLayout());
	contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	getContentPane().add(contentPanel, BorderLayout.CENTER);

	userCanDeleteOptionBox = new JCheckBox("User Can Delete an Option");
	userCanDeleteOptionBox.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Takes effect in SOPSettings at once; nothing reaches the preferences store until OK is
		// pressed.
		SOPSettings.setUserCanDeleteOption(userCanDeleteOptionBox.isSelected());
	    }
	});
	userCanDeleteOptionBox
		.setToolTipText("Use can delete an item among the list of items to sort");
	// Each control starts from the current in-memory setting, which matches the restored backup
	// after a Cancel.
	userCanDeleteOptionBox.setSelected(SOPSettings.isUserCanDeleteOption());

	shuffleListButton = new JRadioButton("Shuffle the list to scaled");
	shuffleListButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		SOPSettings.setShuffleOptionsList(shuffleListButton.isSelected());
		// The button the group deselected fires nothing, so its flag is cleared here
		SOPSettings.setSortOptionslist(sortListButton.isSelected());
	    }
	});
	shuffleListButton
		.setToolTipText("Shuffle the list that the user is to sort into a random order");
	shuffleListButton.setSelected(SOPSettings.isShuffleOptionsList());
	buttonGroup.add(shuffleListButton);

	sortListButton = new JRadioButton("Sort the list to be scaled");
	sortListButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		SOPSettings.setSortOptionslist(sortListButton.isSelected());
		SOPSettings.setShuffleOptionsList(shuffleListButton.isSelected());
	    }
	});
	sortListButton
		.setToolTipText("<html>The list that the user is to arrange in an order of preference should be initially sorted in alphabetical order</html>");
	sortListButton.setSelected(SOPSettings.isSortOptionslist());
	buttonGroup.add(sortListButton);
	
	dontEditListButton = new JRadioButton("Maintain current list order");
	// Keep-order starts selected only when neither flag is set; because shuffle defaults to true,
	// a store with no saved values opens with the shuffle button selected.
	dontEditListButton.setSelected(!SOPSettings.isShuffleOptionsList() && !SOPSettings.isSortOptionslist());
	dontEditListButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			do_dontEditListButton_actionPerformed(e);
		}
	});
	buttonGroup.add(dontEditListButton);

	GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
	gl_contentPanel.setHorizontalGroup(gl_contentPanel.createParallelGroup(
		Alignment.LEADING).addGroup(
		gl_contentPanel
			.createSequentialGroup()
			.addContainerGap()
			.addGroup(
				gl_contentPanel
					.createParallelGroup(Alignment.LEADING)
					.addComponent(userCanDeleteOptionBox)
					.addComponent(shuffleListButton)
					.addComponent(sortListButton)
					.addComponent(dontEditListButton))
			.addContainerGap(38, Short.MAX_VALUE)));
	gl_contentPanel.setVerticalGroup(gl_contentPanel.createParallelGroup(
		Alignment.LEADING).addGroup(
		gl_contentPanel
			.createSequentialGroup()
			.addContainerGap()
			.addComponent(userCanDeleteOptionBox)
			.addPreferredGap(ComponentPlacement.UNRELATED)
			.addComponent(shuffleListButton)
			.addPreferredGap(ComponentPlacement.UNRELATED)
			.addComponent(sortListButton)
			.addPreferredGap(ComponentPlacement.UNRELATED)
			.addComponent(dontEditListButton)
			.addContainerGap(94, Short.MAX_VALUE)));
	contentPanel.setLayout(gl_contentPanel);
	{
	    JPanel buttonPane = new JPanel();
	    buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
	    getContentPane().add(buttonPane, BorderLayout.SOUTH);
	    {
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			do_okButton_actionPerformed(e);
		    }
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Pressing Enter in the dialog triggers OK, which saves the settings.
		getRootPane().setDefaultButton(okButton);
	    }
	    {
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			do_cancelButton_actionPerformed(e);
		    }
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
	    }
	}
    }
    protected void do_okButton_actionPerformed(ActionEvent e) {
        SOPSettings.saveSettings();
        this.dispose();
    }
    protected void do_cancelButton_actionPerformed(ActionEvent e) {
	try {
	    // Reads back the snapshot taken when the dialog was shown, so both the store and the
	    // in-memory values return to what they were at that moment.
	    FileInputStream fis = new FileInputStream(path.toFile());
	    SOPSettings.restoreBackUp(fis);
	} catch (FileNotFoundException e1) {
	    // If the backup file cannot be opened, the clicked values stay in memory unsaved and the
	    // dialog still closes.
	    e1.printStackTrace();
	}
	this.dispose();
    }
    @Override
    public void setVisible(boolean b) {
	if(b){
	    try {
		// A new file is made for each showing, so the backup reflects the store as it is when the
		// dialog opens.
		path = Files.createTempFile("prefs", ".bkp");
		// The backup has to be written before super.setVisible, because that call blocks for this
		// modal dialog until it is closed.
		SOPSettings.backUp(new FileOutputStream(path.toFile()));
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	// Passing null centres the dialog on the screen.
	this.setLocationRelativeTo(null);
	super.setVisible(b);
    }
    
    /**
     * Clears both the sort and the shuffle setting when the current list order is to be kept
     */
    protected void do_dontEditListButton_actionPerformed(ActionEvent e) {
    	// The group deselects the other two buttons without firing their listeners, so both flags
    	// must be cleared here or the old mode would stay set.
    	if(dontEditListButton.isSelected()){
    		SOPSettings.setSortOptionslist(false);
    		SOPSettings.setShuffleOptionsList(false);
    	}
    }
}
