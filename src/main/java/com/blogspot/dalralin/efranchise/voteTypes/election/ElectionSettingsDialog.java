/*
 * Shows ElectionSettingsScreen in an application-modal window with an OK and a Cancel button. Each
 * time the dialog is shown, setVisible first has ElectionSettings write a backup to a new
 * temporary file and keeps that file's path in the field. Cancel feeds that file to restoreBackUp
 * and then calls loadSettings. OK calls saveSettings. Both buttons dispose the dialog, which lets
 * the blocked setVisible call return.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal settings dialog around the ElectionSettingsScreen. Its controls write to ElectionSettings as they change. OK persists
 * those values, and Cancel rolls them back from a backup taken when the dialog was shown.
 */
public class ElectionSettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Temporary backup file made by the latest setVisible(true). It is null until the dialog has
	 * first been shown.
	 */
	private Path path;

	public ElectionSettingsDialog() {
		// Application modality blocks input to the program's other windows while this dialog is
		// open.
		setModalityType(ModalityType.APPLICATION_MODAL);
		setTitle("Election Settings");
		List<Image> images = new ArrayList<Image>();
		for (Icon icon : ProgramUtilities.getProgramIcons()) {
			// Each program icon is cast to ImageIcon, so an icon of any other Icon type would
			// throw ClassCastException here.
			images.add(((ImageIcon) icon).getImage());
		}
		setIconImages(images);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new ElectionSettingsScreen(), BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ElectionSettings.saveSettings();
				dispose();
			}
		});
		buttonPane.add(okButton);
		// Enter in the dialog presses OK, so it saves the settings too.
		getRootPane().setDefaultButton(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try (FileInputStream fis = new FileInputStream(path.toFile())) {
					ElectionSettings.restoreBackUp(fis);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Runs even when the restore failed, because an IOException from it is only
				// printed.
				ElectionSettings.loadSettings();
				dispose();
			}
		});
		buttonPane.add(cancelButton);
		pack();
	}

	/**
	 * The backup must be written before super.setVisible, which blocks until the dialog is
	 * disposed.
	 */
	@Override
	public void setVisible(boolean b) {
		if (b) {
			try {
				// A new temporary file is made on every showing, and the field then points at the
				// newest one.
				path = Files.createTempFile("prefs", ".bkp");
				try (FileOutputStream out = new FileOutputStream(path.toFile())) {
					ElectionSettings.backUp(out);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A null argument centres the dialog on the screen.
		setLocationRelativeTo(null);
		super.setVisible(b);
	}
}
