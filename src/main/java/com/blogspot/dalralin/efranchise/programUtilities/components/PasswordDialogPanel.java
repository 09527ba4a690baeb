/*
 * Builds a form with three labeled password rows (old, new and repeated new), stacked from top to
 * bottom. Each row is its own panel laid out with GroupLayout, with the label on the left and a
 * fixed-width password field on the right. The rows sit in a single-column grid with 3 pixel gaps.
 * The panel neither reads nor checks the passwords itself: callers reach the fields through the
 * getters and compare or read their contents.
 */
package com.blogspot.dalralin.efranchise.programUtilities.components;

import java.awt.GridLayout;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

/**
 * Usage of this class is to present to the user in a simpler way a quite standard UI a dialog can present
 * when asking for passwords.
 */
public class PasswordDialogPanel extends JPanel {

    private static final long serialVersionUID = 8682323665251418919L;
    private JPanel oldPasswordPanel;
    private JPanel newPasswordPanel;
    private JPanel repeatPasswordPanel;
    private JLabel oldPasswordLabel;
    private JLabel newPasswordLabel;
    private JLabel repeatPasswordLabel;
    private JPasswordField oldPasswordField;
    private JPasswordField newPasswordField;
    private JPasswordField repeatPasswordField;
    
    public PasswordDialogPanel() {
	// Leaves an empty 3 pixel margin on every side.
	this.setBorder(new EmptyBorder(3, 3, 3, 3));
	
	// The repeat row is created first but added last, and the grid orders rows by when they are
	// added, so it still appears at the bottom.
	repeatPasswordPanel = new JPanel();
	repeatPasswordLabel = new JLabel("Repeat New Password");
	
	repeatPasswordField = new JPasswordField();
	repeatPasswordField.setToolTipText("Type in the new password again");
	// Zero rows with one column makes GridLayout add one row per component, and all rows get the
	// same height.
	setLayout(new GridLayout(0, 1, 0, 3));
	oldPasswordPanel = new JPanel();
	add(oldPasswordPanel);
		
	oldPasswordLabel = new JLabel("Old Password");
	
	oldPasswordField = new JPasswordField();
	oldPasswordField.setToolTipText("Type in your current password");
	GroupLayout gl_oldPasswordPanel = new GroupLayout(oldPasswordPanel);
	// Horizontal layout: a 5 pixel lead, the label, a stretchable gap of at least 43 pixels that
	// absorbs any extra width, the field fixed at 122 pixels, then the container margin.
	gl_oldPasswordPanel.setHorizontalGroup(
		gl_oldPasswordPanel.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, gl_oldPasswordPanel.createSequentialGroup()
				.addGap(5)
				.addComponent(oldPasswordLabel)
				.addPreferredGap(ComponentPlacement.RELATED, 43, Short.MAX_VALUE)
				.addComponent(oldPasswordField, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
	);
	// Vertical layout: the field sits 5 pixels from the top, and the label is pushed to the bottom
	// with a 7 pixel gap below it; each is in its own parallel branch.
	gl_oldPasswordPanel.setVerticalGroup(
		gl_oldPasswordPanel.createParallelGroup(Alignment.LEADING)
			.addGroup(gl_oldPasswordPanel.createSequentialGroup()
				.addGap(5)
				.addComponent(oldPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			)
			.addGroup(Alignment.TRAILING, gl_oldPasswordPanel.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(oldPasswordLabel)
				.addGap(7))
	);
	oldPasswordPanel.setLayout(gl_oldPasswordPanel);
	
	newPasswordPanel = new JPanel();
	newPasswordLabel = new JLabel("New Password");
	
	newPasswordField = new JPasswordField();
	newPasswordField.setToolTipText("Type in the new password");
	add(newPasswordPanel);
	GroupLayout groupLayout = new GroupLayout(newPasswordPanel);
	// Same pattern as the old-password row, but with a minimum gap of 57 pixels and a fixed 11
	// pixel right margin instead of the container margin.
	groupLayout.setHorizontalGroup(
		groupLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
				.addGap(5)
				.addComponent(newPasswordLabel)
				.addPreferredGap(ComponentPlacement.RELATED, 57, Short.MAX_VALUE)
				.addComponent(newPasswordField, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
				.addGap(11))
	);
	// The field sits 4 pixels and the label 7 pixels below the top, followed by a stretchable
	// bottom gap of at least 12 pixels.
	groupLayout.setVerticalGroup(
		groupLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(groupLayout.createSequentialGroup()
				.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(4)
						.addComponent(newPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(7)
						.addComponent(newPasswordLabel)))
				.addContainerGap(12, Short.MAX_VALUE))
	);
	newPasswordPanel.setLayout(groupLayout);
	add(repeatPasswordPanel);
	
	GroupLayout gl_repeatPasswordPanel = new GroupLayout(repeatPasswordPanel);
	// The repeat row uses a minimum gap of 22 pixels and a field 120 pixels wide instead of 122.
	gl_repeatPasswordPanel.setHorizontalGroup(
		gl_repeatPasswordPanel.createParallelGroup(Alignment.LEADING)
			.addGroup(gl_repeatPasswordPanel.createSequentialGroup()
				.addGap(5)
				.addComponent(repeatPasswordLabel)
				.addPreferredGap(ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
				.addComponent(repeatPasswordField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
	);
	// The label sits 8 pixels and the field 5 pixels below the top, with a stretchable gap
	// underneath.
	gl_repeatPasswordPanel.setVerticalGroup(
		gl_repeatPasswordPanel.createParallelGroup(Alignment.LEADING)
			.addGroup(gl_repeatPasswordPanel.createSequentialGroup()
				.addGroup(gl_repeatPasswordPanel.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_repeatPasswordPanel.createSequentialGroup()
						.addGap(8)
						.addComponent(repeatPasswordLabel))
					.addGroup(gl_repeatPasswordPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(repeatPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	);
	repeatPasswordPanel.setLayout(gl_repeatPasswordPanel);
    }

    /**
     * Exposes the serialization id constant; the layout does not use it.
     */
    public static long getSerialversionuid() {
	return serialVersionUID;
    }

    public JPanel getOldPasswordPanel() {
	return oldPasswordPanel;
    }

    public JPanel getNewPasswordPanel() {
	return newPasswordPanel;
    }

    public JPanel getRepeatPasswordPanel() {
	return repeatPasswordPanel;
    }

    public JLabel getOldPasswordLabel() {
	return oldPasswordLabel;
    }

    public JLabel getNewPasswordLabel() {
	return newPasswordLabel;
    }

    public JLabel getRepeatPasswordLabel() {
	return repeatPasswordLabel;
    }

    /**
     * Returns the field that is shown in the form, so reading it gives what the user typed.
     */
    public JPasswordField getOldPasswordField() {
	return oldPasswordField;
    }

    public JPasswordField getNewPasswordField() {
	return newPasswordField;
    }

    public JPasswordField getRepeatPasswordField() {
	return repeatPasswordField;
    }	
    
    /**
     * This setter and the ones below replace only the stored reference: the component already
     * added to the form stays on screen, and later getters return the new object.
     */
    public void setOldPasswordPanel(JPanel oldPasswordPanel) {
	this.oldPasswordPanel = oldPasswordPanel;
    }

    public void setNewPasswordPanel(JPanel newPasswordPanel) {
	this.newPasswordPanel = newPasswordPanel;
    }

    public void setRepeatPasswordPanel(JPanel repeatPasswordPanel) {
	this.repeatPasswordPanel = repeatPasswordPanel;
    }

    public void setOldPasswordLabel(JLabel oldPasswordLabel) {
	this.oldPasswordLabel = oldPasswordLabel;
    }

    public void setNewPasswordLabel(JLabel newPasswordLabel) {
	this.newPasswordLabel = newPasswordLabel;
    }

    public void setRepeatPasswordLabel(JLabel repeatPasswordLabel) {
	this.repeatPasswordLabel = repeatPasswordLabel;
    }

    public void setOldPasswordField(JPasswordField oldPasswordField) {
	this.oldPasswordField = oldPasswordField;
    }

    public void setNewPasswordField(JPasswordField newPasswordField) {
	this.newPasswordField = newPasswordField;
    }

    public void setRepeatPasswordField(JPasswordField repeatPasswordField) {
	this.repeatPasswordField = repeatPasswordField;
    }

}
