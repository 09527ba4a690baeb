/*
 * Modal Swing dialog for editing captcha settings. The controls write each change straight into
 * CaptchaSettings' static fields. OK persists those fields with saveSettings. Cancel re-imports a
 * temporary export taken when the dialog was shown and reloads from it, so edits made in the
 * dialog are undone. The path to that export is set only in setVisible(true), so the dialog must
 * be opened through it before Cancel can restore anything.
 */
package com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators;

import com.blogspot.dalralin.efranchise.programUtilities.NumberFieldDocument;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class CaptchaSettingsDialog extends JDialog {

	private static final long serialVersionUID = -8054563323864848261L;

	private final JPanel contentPanel = new JPanel();
	/**
	 * Temp file that holds the node export made in setVisible(true). It is null until the dialog
	 * is first shown, and Cancel reads it.
	 */
	protected Path path;

	private JCheckBox caseSensitiveBox;
	private JPanel contentPane;
	private JComboBox<String> comboBox;

	public CaptchaSettingsDialog() {
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

		setTitle("Captcha Verification Settings");
		contentPane = new JPanel();
		setBounds(100, 100, 254, 279);
		ArrayList<Image> images = new ArrayList<>();
		// Each program icon is cast to ImageIcon to get its Image. An Icon of any other type would
		// throw ClassCastException here.
		for (Icon ic : ProgramUtilities.getProgramIcons()) {
			ImageIcon ii = (ImageIcon) ic;
			images.add(ii.getImage());
		}
		setIconImages(images);
		setLocationRelativeTo(null);
		contentPane.setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.add(contentPanel, BorderLayout.CENTER);

		caseSensitiveBox = new JCheckBox("Captchas are case sensitive");
		caseSensitiveBox.setToolTipText("<html>Selecting this disallows users from using any case to solve captchas."
				+ "<br>The captchas are checked considering the case. For example: A captcha that is <br>"
				+ "<code>CtNBs5</code> cannot be solved as ctnbs5 or CTNBS5 or any combination apart from"
				+ "specified.</html>");
		// Starts from the current in-memory value. The listener writes every toggle through
		// immediately, so OK only has to persist.
		caseSensitiveBox.setSelected(CaptchaSettings.isCaseSensitive());
		caseSensitiveBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CaptchaSettings.setisCaseSensitive(caseSensitiveBox.isSelected());
			}
		});
		JPanel panel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel
				.setHorizontalGroup(
						gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(
										gl_contentPanel.createSequentialGroup()
												.addComponent(caseSensitiveBox, GroupLayout.DEFAULT_SIZE, 218,
														Short.MAX_VALUE)
												.addContainerGap())
								.addComponent(panel, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE));
		gl_contentPanel.setVerticalGroup(gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(gl_contentPanel
				.createSequentialGroup().addComponent(caseSensitiveBox)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(panel, GroupLayout.PREFERRED_SIZE, 33,
						GroupLayout.PREFERRED_SIZE)
				.addContainerGap(135, Short.MAX_VALUE)));

		JLabel retriesLabel = new JLabel("Number of retries allowed");
		retriesLabel.setToolTipText(
				"<html>The client can only be allowed to retry this number of times. "
				+ "<br>Once the user has passed these and has not passed, that implies that the authentication "
				+ "failed</html>");
		panel.add(retriesLabel);

		comboBox = new JComboBox<>();
		// The combo's editor is cast to JTextComponent so that a NumberFieldDocument filter, built
		// with 1 and Integer.MAX_VALUE, can screen the typed text. The filter is installed only
		// when the document is an AbstractDocument.
		final Component c = comboBox.getEditor().getEditorComponent();
		final Document d = ((JTextComponent) c).getDocument();
		if (d instanceof AbstractDocument) {
			((AbstractDocument) d).setDocumentFilter(new NumberFieldDocument(1,Integer.MAX_VALUE));
		}
		
		// Any selection that parses as an int, for example "5", turns limiting on with that count.
		// "Unlimited", or any text that does not parse, lands in the catch block. There the
		// displayed item is reset to "Unlimited" and limiting is switched off, while the stored
		// count is left unchanged.
		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					final int k = Integer.parseInt(comboBox.getSelectedItem().toString());
					CaptchaSettings.setRetriesLimited(true);
					CaptchaSettings.setRetriesAllowed(k);
				} catch (final NumberFormatException e1) {
					comboBox.setSelectedItem("Unlimited");
					CaptchaSettings.setRetriesLimited(false);
				}
			}
		});
		// Editable so that a count missing from the list, such as 7, can be typed in and then
		// handled by the listener above.
		comboBox.setEditable(true);

		comboBox.setModel(new DefaultComboBoxModel<String>(
				new String[] { "1", "2", "3", "4", "5", "10", "20", "50", "100", "Unlimited" }));
		// Shows the stored count when limiting is on, and "Unlimited" otherwise.
		if (CaptchaSettings.isRetriesLimited()) {
			comboBox.setSelectedItem(CaptchaSettings.getRetriesAllowed());
		} else {
			comboBox.setSelectedItem("Unlimited");
		}
		comboBox.setToolTipText("<html>The client can only be allowed to retry this number of times. "
				+ "<br>Once the user has passed these and has not passed, that implies that the "
				+ "authentication failed</html>");
		panel.add(comboBox);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			contentPane.add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The controls have already written their values through, so OK only has
						// to persist them and close.
						CaptchaSettings.saveSettings();
						CaptchaSettingsDialog.this.dispose();

					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						FileInputStream fis;
						try {
							// Re-imports the export made when the dialog opened. If the file
							// cannot be opened, the error is only printed and the dialog still
							// closes with the edited values left in memory.
							fis = new FileInputStream(path.toFile());
							CaptchaSettings.restoreBackUp(fis);
							// discard the unsaved in-memory changes as well
							CaptchaSettings.loadSettings();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						CaptchaSettingsDialog.this.dispose();

					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

	/**
	 * Each time the dialog is shown, the current node is exported to a new temp file before the
	 * dialog appears, so Cancel can restore the settings as they were when it opened. Hiding the
	 * dialog takes no backup. Because the dialog is modal, super.setVisible(true) blocks until OK
	 * or Cancel disposes it.
	 */
	public void setVisible(boolean b) {
		if (b) try {
			path = Files.createTempFile("prefs", ".bkp");
			CaptchaSettings.backUp(new FileOutputStream(path.toFile()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setLocationRelativeTo(null);
		super.setVisible(b);
	}
}
