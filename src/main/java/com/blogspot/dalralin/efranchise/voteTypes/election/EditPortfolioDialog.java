/*
 * Modal Swing dialog for adding, renaming, describing and deleting election portfolios, and for
 * opening the aspirant editor for one of them. The static showDialog stores a copy of Election's
 * portfolios, the owner and the portfolio to preselect in static fields, which the constructor
 * reads. It then blocks until the dialog is disposed and returns whether OK was pressed. The
 * portfolio list's selection drives the name field, the description area and the aspirant list.
 * Typing writes straight into the selected Portfolio, and typing with nothing selected creates a
 * new portfolio first. Cancel, and closing the window, hand the saved copy back to Election.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditPortfolioDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 6950021645841576626L;
	private final JPanel contentPanel = new JPanel();

	private JTextField portfolioNameField;
	private JTextArea portfolioDescriptionArea;
	/**
	 * These are static so showDialog can set them before the constructor runs. The constructor
	 * reads parent and initiallySelected, and edited keeps the result after the dialog is
	 * disposed.
	 */
	private static JComponent parent;
	private static boolean edited;
	private static Portfolio initiallySelected;
	/**
	 * Static so the window listener, created inside static showDialog, can reach it and turn a
	 * close request into a cancel.
	 */
	private static JButton cancelButton;
	private JButton editAspirantsButton;
	private JButton deletePortfolioButton;
	ArrayList<Aspirant> aspirant = new ArrayList<Aspirant>();
	private JList<Portfolio> listOfPortfolios;
	private JList<Aspirant> listOfAspirants;
/**
 * Copy from Election.clonePortfolios taken each time the dialog opens; Cancel passes it back to
 * Election.setPortfolios.
 */
static ArrayList<Portfolio> temp;
	/**
	 * Launch the dialog.
	 */
	public static boolean showDialog(final JComponent owner, final Portfolio init) {
		try {
			temp = Election.clonePortfolios();
			parent = owner;
			initiallySelected = init;
			EditPortfolioDialog dialog = new EditPortfolioDialog();
			// The window is not closed directly; the close request clicks Cancel, so closing
			// discards changes the same way Cancel does.
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					cancelButton.doClick();
				}
			});
			// The dialog is application-modal, so this call blocks until OK or Cancel disposes it,
			// and edited is read only afterwards.
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return edited;
	}

	/**
	 * Create the dialog.
	 */
	public EditPortfolioDialog() {
		setTitle("Edit Portfolio");

		ArrayList<Image> images = new ArrayList<Image>();
		for (Icon icon : ProgramUtilities.getProgramIcons()) {
			ImageIcon ii = (ImageIcon) icon;
			images.add(ii.getImage());
		}
		setIconImages(images);

		// pack uses this preferred size because the content is added only later; the dialog is
		// then centred on the owner stored by showDialog.
		setPreferredSize(new Dimension(500, 520));
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		pack();
		setLocationRelativeTo(parent);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(20, 20));
		{
			JPanel portfolioPanel = new JPanel();
			contentPanel.add(portfolioPanel, BorderLayout.NORTH);
			portfolioPanel.setBorder(new TitledBorder(null, "Available Portfolios", TitledBorder.LEADING,
					TitledBorder.TOP, null, null));
			portfolioPanel.setLayout(new BorderLayout(0, 0));
			listOfPortfolios = new JList<Portfolio>();
			listOfPortfolios.setVisibleRowCount(4);
			listOfPortfolios.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			portfolioPanel.add(new JScrollPane(listOfPortfolios));

			// The model receives the JList itself. Later code casts it to DefaultListModel to add
			// and remove entries.
			listOfPortfolios.setModel(new PortfolioListModel(listOfPortfolios));
			// This selection is made before the listener below is added, so it fires nothing. The
			// fields are filled for it near the end of the constructor instead.
			listOfPortfolios.setSelectedValue(initiallySelected, true);

			listOfPortfolios.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent evt) {
					// disable components if there is no selection
					if (listOfPortfolios.getSelectedIndex() < 0) {
						portfolioNameField.setEditable(false);
						portfolioDescriptionArea.setEditable(false);
						/**
						 * Disable the list of aspirants---> EditAspirantsButton and require a selection
						 */
						listOfAspirants.setEnabled(false);
						editAspirantsButton.setEnabled(false);
						deletePortfolioButton.setEnabled(false);
					} else {
						portfolioNameField.setEditable(true);
						portfolioDescriptionArea.setEditable(true);
						listOfAspirants.setEnabled(true);
						editAspirantsButton.setEnabled(true);
						deletePortfolioButton.setEnabled(true);
						Portfolio pfl = listOfPortfolios.getSelectedValue();
						aspirant = pfl.getAspirants();
						// Swing throws IllegalStateException from setText on a document that is
						// still notifying its own listeners. That happens when a portfolio created
						// by typing is selected from inside a document listener; the rest of this
						// block is then skipped.
						try {
							portfolioNameField.setText(pfl.getName());
							portfolioDescriptionArea.setText(pfl.getDescription());
						} catch (IllegalStateException e) {
						}
						// A fresh model built from the portfolio list makes the aspirant list show
						// the newly selected portfolio's aspirants.
						listOfAspirants.setModel(new AspirantListModel(listOfPortfolios, listOfAspirants));
					}
					listOfAspirants.updateUI();
				}
			});

		}
		{
			JPanel actionPanel = new JPanel();
			contentPanel.add(actionPanel, BorderLayout.SOUTH);
			// No action command is set, so the button text serves as the command and must match
			// the case labels in actionPerformed; the same holds for Create New and Edit
			// Aspirants.
			deletePortfolioButton = new JButton("Delete", ProgramUtilities.getDeleteIcon());
			deletePortfolioButton.addActionListener(this);
			deletePortfolioButton.setToolTipText("Delete the currently selected portfolio");
			actionPanel.add(deletePortfolioButton);
			JButton createPortfolioButton = new JButton("Create New", ProgramUtilities.getNewIcon());
			createPortfolioButton.addActionListener(this);
			createPortfolioButton.setToolTipText("Add a new portfolio");
			actionPanel.add(createPortfolioButton);
		}
		{
			JPanel previewPanel = new JPanel();
			contentPanel.add(previewPanel, BorderLayout.CENTER);
			previewPanel.setLayout(new BorderLayout(0, 0));

			{
				JPanel portfolioAspirantPanel = new JPanel();
				portfolioAspirantPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				previewPanel.add(portfolioAspirantPanel, BorderLayout.CENTER);
				portfolioAspirantPanel.setLayout(new BorderLayout(0, 0));
				{
					JPanel editAspirantsButtonPanel = new JPanel();
					portfolioAspirantPanel.add(editAspirantsButtonPanel, BorderLayout.SOUTH);
					editAspirantsButton = new JButton("Edit Aspirants", ProgramUtilities.getAspirantIcon());
					// Stays off until a portfolio is selected; the selection listener or the end
					// of the constructor enables it.
					editAspirantsButton.setEnabled(false);
					editAspirantsButton.addActionListener(this);
					editAspirantsButton.setToolTipText("Edit the aspirants for this portfolio");
					editAspirantsButtonPanel.add(editAspirantsButton);
				}
				{
					JPanel aspirantsPreviewPanel = new JPanel();
					aspirantsPreviewPanel.setBorder(new TitledBorder(null, "Aspirants for selected portfolio",
							TitledBorder.LEADING, TitledBorder.TOP, null, null));
					portfolioAspirantPanel.add(aspirantsPreviewPanel, BorderLayout.CENTER);
					aspirantsPreviewPanel.setLayout(new BorderLayout(0, 0));
					{
						listOfAspirants = new JList<Aspirant>();
						listOfAspirants.setVisibleRowCount(4);
						listOfAspirants.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
						listOfAspirants.setModel(new AspirantListModel(listOfPortfolios, listOfAspirants));
						aspirantsPreviewPanel.add(new JScrollPane(listOfAspirants), BorderLayout.CENTER);
					}
				}
			}
			{
				JPanel portfolioNameDescriptionPanel = new JPanel();
				portfolioNameDescriptionPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				previewPanel.add(portfolioNameDescriptionPanel, BorderLayout.NORTH);
				portfolioNameDescriptionPanel.setLayout(new BorderLayout(0, 20));
				{
					JPanel portfolioNamePanel = new JPanel();
					portfolioNameDescriptionPanel.add(portfolioNamePanel, BorderLayout.NORTH);
					portfolioNamePanel.setLayout(new BorderLayout(50, 0));

					JLabel nameLabel = new JLabel("Portfolio Name");
					portfolioNamePanel.add(nameLabel, BorderLayout.WEST);
					{
						portfolioNameField = new JTextField();
						portfolioNameField.setToolTipText("Give a name to this office");
						portfolioNamePanel.add(portfolioNameField);
						portfolioNameField.addActionListener(this);
						portfolioNameField.setColumns(10);
						portfolioNameField.getDocument().addDocumentListener(new DocumentListener() {

							@Override
							public void removeUpdate(DocumentEvent evt) {
								listOfPortfolios.getSelectedValue()
										.setUniqueName(portfolioNameField.getText());
							}

							@Override
							public void insertUpdate(DocumentEvent evt) {
								// Typing with no selection creates a portfolio named by the typed
								// text and selects it, so the following line has a target.
								if (listOfPortfolios.getSelectedValue() == null) {
									Portfolio ptf = new Portfolio(portfolioNameField.getText(), null);
									((DefaultListModel<Portfolio>) listOfPortfolios.getModel()).addElement(ptf);
									listOfPortfolios.setSelectedValue(ptf, true);
								}
								listOfPortfolios.getSelectedValue()
										.setUniqueName(portfolioNameField.getText());

							}

							// Plain-text documents report attribute changes here, not text
							// changes, so nothing needs updating.
							@Override
							public void changedUpdate(DocumentEvent evt) {

							}

						});
					}
				}
				{
					JPanel portfolioDescriptionPanel = new JPanel();
					portfolioNameDescriptionPanel.add(portfolioDescriptionPanel);
					portfolioDescriptionPanel.setLayout(new BorderLayout(20, 0));
					{
						JLabel descriptionLabel = new JLabel("Portfolio Description");
						portfolioDescriptionPanel.add(descriptionLabel, BorderLayout.WEST);
					}
					{
						portfolioDescriptionArea = new JTextArea();
						portfolioDescriptionArea.setLineWrap(true);
						portfolioDescriptionArea.setWrapStyleWord(true);
						portfolioDescriptionArea.setToolTipText("Description of this office");
						portfolioDescriptionPanel.add(new JScrollPane(portfolioDescriptionArea));
						portfolioDescriptionArea.setColumns(10);
						portfolioDescriptionArea.setRows(2);
						portfolioDescriptionArea.getDocument().addDocumentListener(new DocumentListener() {
							@Override
							public void removeUpdate(DocumentEvent evt) {
								listOfPortfolios.getSelectedValue()
										.setDescription(portfolioDescriptionArea.getText());
							}

							@Override
							public void insertUpdate(DocumentEvent e) {
								if (listOfPortfolios.getSelectedValue() == null) {
									// Here the typed text is a description, so the new portfolio
									// takes a generated name, checked against Election's current
									// portfolios.
									Portfolio ptf = new Portfolio(getUniqueName(Election.getPortfolios()),
											portfolioDescriptionArea.getText());
									((DefaultListModel<Portfolio>) listOfPortfolios.getModel()).addElement(ptf);
									listOfPortfolios.setSelectedValue(ptf, true);
								}
								listOfPortfolios.getSelectedValue()
										.setDescription(portfolioDescriptionArea.getText());

							}

							@Override
							public void changedUpdate(DocumentEvent evt) {

							}
						});
					}
				}

			}
		}

		// Fills the fields for the preselected portfolio, because that selection fired no
		// listener. The document listeners are already attached, so these setText calls also pass
		// the name and description back through setUniqueName and setDescription.
		if (listOfPortfolios.getSelectedValue() != null) {
			editAspirantsButton.setEnabled(true);
			listOfAspirants.updateUI();
			portfolioNameField.setText(listOfPortfolios.getSelectedValue().getName());
			portfolioDescriptionArea.setText(listOfPortfolios.getSelectedValue().getDescription());
		}

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			JButton okButton = new JButton("OK", ProgramUtilities.getSaveIcon());
			okButton.setToolTipText("Saves Changes");
			okButton.setActionCommand("OK");
			okButton.addActionListener(this);
			buttonPane.add(okButton);
			// Pressing Enter anywhere in the dialog triggers OK.
			getRootPane().setDefaultButton(okButton);
			cancelButton = new JButton("Cancel", ProgramUtilities.getCancelIcon());
			cancelButton.setToolTipText("Discards Changes");
			cancelButton.setActionCommand("Cancel");
			cancelButton.addActionListener(this);
			buttonPane.add(cancelButton);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		Object source = evt.getSource();
		// The name field's Enter key arrives here too. It is handled as text and returns before
		// the command switch.
		if (source instanceof JTextField) {
			if (listOfPortfolios.getSelectedIndex() < 0)
				return;
			Portfolio selectedPortfolio = listOfPortfolios.getSelectedValue();

			if (source == portfolioNameField) {
				selectedPortfolio.setUniqueName(portfolioNameField.getText());
			} else if (source == portfolioDescriptionArea) {
				selectedPortfolio.setDescription(portfolioDescriptionArea.getText());
			}
			// A field's text is no command
			return;
		}
		switch (command) {
		case "OK":
			edited = true;
			// edited is static, so showDialog can still return it after dispose.
			dispose();
			break;
		case "Cancel":
			edited = false;
			// Replaces Election's portfolios with the copy taken when the dialog opened, so edits
			// made through the lists are dropped.
			Election.setPortfolios(temp);
			dispose();
			break;
		case "Delete":
			if (listOfPortfolios.getSelectedIndex() < 0) {
				return;
			}
			((DefaultListModel<Portfolio>) listOfPortfolios.getModel()).removeElement(listOfPortfolios.getSelectedValue());
			break;
		case "Create New":
			ArrayList<Portfolio> pfls = Election.getPortfolios();
			
			String name = getUniqueName(pfls);
			// The new portfolio gets the placeholder description. Selecting it fires the selection
			// listener, which fills the name and description fields.
			Portfolio portfolio = new Portfolio(name, "Description");
			((DefaultListModel<Portfolio>) listOfPortfolios.getModel()).addElement(portfolio);
			listOfPortfolios.setSelectedValue(portfolio, true);
			break;
		case "Edit Aspirants":
			if (listOfPortfolios.getSelectedIndex() < 0) {
				return;
			}
			Portfolio selected = listOfPortfolios.getSelectedValue();
			// Passes the selected aspirant, which is null when none is chosen. Both models are
			// rebuilt afterwards so the lists show the aspirant changes.
			EditAspirantDialog.showDialog(null, selected, listOfAspirants.getSelectedValue());
			listOfAspirants.setModel(new AspirantListModel(listOfPortfolios, listOfAspirants));
			listOfPortfolios.setModel(new PortfolioListModel(listOfPortfolios));
			// A new model clears the selection, so the edited portfolio is selected again
			listOfPortfolios.setSelectedValue(selected, true);
			listOfAspirants.updateUI();
			listOfPortfolios.updateUI();
			break;
		}

	}

	/**
	 * Returns "New Portfolio" if no existing name matches it, ignoring case. Otherwise it appends
	 * the smallest i from 1 whose "New Portfolio i" is unused. Example: the names "new portfolio"
	 * and "New Portfolio 1" give "New Portfolio 2".
	 */
	private String getUniqueName(ArrayList<Portfolio> pfls) {
		String name = "New Portfolio";
		boolean exists = false;
		for (Portfolio pfl : pfls) {
			if (pfl.getName().equalsIgnoreCase(name)) {
				exists = true;
				break;// there is at least one, sufficient to enter the block below
			}
		}
		if (exists) {
			int i;
			for (i = 1; i < Integer.MAX_VALUE; i++) {
				exists = false;
				for (Portfolio pfl : pfls) {
					if (pfl.getName().equalsIgnoreCase(name + " " + i)) {
						exists = true;// at least one match is enough to reject this index
						break; // no need to go beyond this
					}
				}
				if (!exists) {
					name += " " + i;
					break;// exit the loop once we find a non existing index
				}
			}
		}
		return name;
	}
}
