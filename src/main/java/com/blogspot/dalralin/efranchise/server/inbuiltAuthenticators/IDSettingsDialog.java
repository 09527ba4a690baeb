/*
 * Shows a modal editor for the ID authenticator's settings, kept in the static IDSettings store: a
 * checkbox for the allow-specific flag and a text area of allowed IDs, one per line. Showing the
 * dialog first backs the current settings up to a new temp file. The checkbox writes its flag into
 * IDSettings at once. OK rebuilds the ID list from the text area and saves it; Cancel, or closing
 * the window, restores the backup and reloads. The backup must therefore exist, through
 * setVisible(true), before Cancel can restore it.
 */
package com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 *
 * A class representing the dialog for allowing the user change settings of the
 * ID Authenticator, {@link IDAuthenticator}. This shall enable the user allow
 * specific IDs to connect only.
 *
 */
public class IDSettingsDialog extends JDialog {

    private static final long serialVersionUID = 7158093502644101896L;
    private final JPanel contentPanel = new JPanel();
    /**
     * Temp file holding the backup written by the latest setVisible(true); Cancel reads it back.
     */
    private Path path;

    private JCheckBox allowSpecificIDsBox;
    private JTextArea allowedIDsArea;

    /**
     * Create the dialog.
     */
    public IDSettingsDialog() {
        // Modal, so the owner's setVisible(true) call blocks until the dialog is disposed by OK,
        // Cancel or the close box, which cancels.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setTitle("ID Authenticator Settings");
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        ArrayList<Image> images = new ArrayList<Image>();

        // Each program icon is cast to ImageIcon to get its Image, so an icon of another Icon type
        // would throw ClassCastException here.
        for (Icon icon : ProgramUtilities.getProgramIcons()) {
            ImageIcon ii = (ImageIcon) icon;
            images.add(ii.getImage());
        }

        setIconImages(images);

        setBounds(100, 100, 266, 375);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // With a row count of 1 and only one component added, GridLayout makes a single column, so
        // the scroll pane fills the panel.
        contentPanel.setLayout(new GridLayout(1, 2, 10, 0));

        JScrollPane allowedIDsScrollpane = new JScrollPane();
        contentPanel.add(allowedIDsScrollpane);

        JPanel allowedIDsPanel = new JPanel();
        allowedIDsScrollpane.setViewportView(allowedIDsPanel);
        allowedIDsPanel.setLayout(new BorderLayout(0, 10));

        allowSpecificIDsBox = new JCheckBox("Allow only specific IDs to connect");
        // Both controls start from the stored settings, so the dialog reflects what was last saved
        // or loaded.
        allowSpecificIDsBox.setSelected(IDSettings.isAllowSpecific());
        allowSpecificIDsBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag changes in IDSettings immediately, not on OK, which is why Cancel has
                // to restore the backup to undo it.
                IDSettings.setAllowSpecific(allowSpecificIDsBox.isSelected());
                allowedIDsArea.setEnabled(allowSpecificIDsBox.isSelected());
            }
        });
        allowSpecificIDsBox
                .setToolTipText("<html>This allows only the IDs listed below to connect.<br>Remember to add the case sensitive IDs in the text area below, else, all IDs will be rejected</html>");
        allowedIDsPanel.add(allowSpecificIDsBox, BorderLayout.NORTH);

        allowedIDsArea = new JTextArea();
        // Each ID is written with a trailing newline, e.g. ["a","b"] becomes "a\nb\n", matching
        // the one-per-line form that OK parses back.
        StringBuilder sb = new StringBuilder();
        for (String s : IDSettings.getAllowedIDs()) {
            sb.append(s).append("\n");
        }
        allowedIDsArea.setText(sb.toString());
        allowedIDsArea.setEnabled(IDSettings.isAllowSpecific());
        allowedIDsArea
                .setToolTipText("<html>The IDs to be allowed. This should be entered"
                        + "<br> one per line. You can also copy form a file"
                        + "<br> and paste into this area so long as it follows the format of "
                        + " one  ID per line</html>");
        allowedIDsPanel.add(allowedIDsArea, BorderLayout.CENTER);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Whole lines are taken, so spaces stay part of an ID; hasNext looks for a
                // non-blank token, so "a\n\nb\n" adds "a", "" and "b", and the loop stops once
                // only whitespace remains.
                String allowed = allowedIDsArea.getText();
                Scanner scan = new Scanner(allowed);
                // The list is cleared first so the text area replaces the stored IDs rather than
                // adding to them.
                IDSettings.clearAllowedIDs();
                while (scan.hasNext()) {
                    IDSettings.addAllowedID(scan.nextLine());
                }
                scan.close();
                IDSettings.saveSettings();
                dispose();
            }
        });
        okButton.setActionCommand("OK");
        buttonPane.add(okButton);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    // Reads the backup written when the dialog was shown; path is only set by
                    // setVisible(true).
                    FileInputStream fis = new FileInputStream(path.toFile());
                    IDSettings.restoreBackUp(fis);
                    // discard the unsaved in-memory changes as well
                    IDSettings.loadSettings();
                } catch (FileNotFoundException e1) {
                    // If the backup file is missing, the trace is printed and the dialog still
                    // closes without restoring.
                    e1.printStackTrace();
                }

                dispose();
            }
        });
        cancelButton.setActionCommand("Cancel");
        buttonPane.add(cancelButton);
        // Closing the window undoes the changes as Cancel does
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Routing the close box through the Cancel button runs the same restore path.
                cancelButton.doClick();
            }
        });
    }

    /**
     *If made visible, a back up is made.
     */
    @Override
    public void setVisible(boolean b) {

        if (b) {
            try {
                // A new temp file is created each time the dialog is shown.
                path = Files.createTempFile("prefs", ".bkp");
                // The backup is written before super.setVisible, because for a modal dialog that
                // call blocks until the dialog is closed.
                IDSettings.backUp(new FileOutputStream(path.toFile()));
            } catch (IOException e) {
                // If the backup fails, the dialog still opens, but Cancel has no new backup to
                // restore.
                e.printStackTrace();
            }
        }
        // A null argument centres the dialog on the screen.
        setLocationRelativeTo(null);
        super.setVisible(b);
    }
}
