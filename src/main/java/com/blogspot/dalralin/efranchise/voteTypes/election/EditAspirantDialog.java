/*
 * Modal dialog for editing the aspirants of each election portfolio. Picking a portfolio in the
 * left list fills the right list with its aspirants, and picking an aspirant loads its title,
 * names, alias, party, two pictures and campaign message into the editors. Edits are written
 * straight into the selected Aspirant as they happen, through document, property-change and action
 * listeners, not when OK is pressed. showDialog saves the list from Election.clonePortfolios
 * before building the dialog; OK only sets the result flag, while Cancel (and the window close
 * box, which clicks Cancel) hands the saved list back to Election.setPortfolios. Because the
 * dialog is application-modal, showDialog reads and returns the static edited flag only after the
 * dialog has been disposed.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.components.PicturePreviewPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * The dialog is its own ActionListener for the title box, two name fields and all four buttons,
 * and actionPerformed tells them apart by event source or action command.
 */
public class EditAspirantDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 6950021645841576626L;
	/**
	 * Preferred size in pixels (500 wide, 650 high), applied before pack so the dialog opens at
	 * this size.
	 */
	private static final int PANEL_WIDTH = 500;
	private static final int PANEL_HEIGHT = 650;
	private final JPanel contentPanel = new JPanel();
	private JTextField lastNameField;
	private JTextField otherNamesField;
	/**
	 * Static so showDialog can pass the caller to the constructor, which centres the dialog on it;
	 * a null parent centres it on the screen.
	 */
	private static JComponent parent;
	/**
	 * Result flag returned by showDialog, set to true by OK and false by Cancel; being static, it
	 * is shared by every instance of the dialog.
	 */
	private static boolean edited = false;
	/**
	 * The portfolio and aspirant to preselect when the dialog opens; a null value leaves that list
	 * without a selection.
	 */
	private static Portfolio initialPortfolio;
	private static Aspirant initialAspirant;
	/**
	 * Static so the window-closing handler, created inside the static showDialog, can click it and
	 * send the close box down the Cancel path.
	 */
	private static JButton cancelButton;
	private JButton deleteAspirantButton;
	/**
	 * The portfolio list drives the aspirant list below it, whose model is replaced each time the
	 * portfolio selection changes.
	 */
	JList<Portfolio> listOfPortfolios;
	JList<Aspirant> listOfAspirants;
	private JComboBox<String> titleField;
	private JTextField aliasField;
	private JTextField politicalAffiliationField;
	private JTextArea campaignArea;
	private JLabel campaignLabel;
	private JLabel politicalAffiliationLabel;
	private JLabel aliasLabel;
	private JLabel otherNamesLabel;
	private JLabel lastNameLabel;
	private JLabel titleLabel;
	private PicturePreviewPanel partyPicturePanel;
	private PicturePreviewPanel aspirantPicturePanel;
	private JButton createAspirantButton;
	/**
	 * Upper limit on the campaign message length, enforced by the document filter and shown in the
	 * campaign label.
	 */
	protected final int MAX_CAMPAIGN_LENGTH = 2000;
	/**
	 * The list saved by showDialog before the dialog is built, handed back to
	 * Election.setPortfolios when Cancel runs.
	 */
	static ArrayList<Portfolio> temp;

	/**
	 * Shows the dialog for editing the portfolios and their aspirants.
	 *
	 * @param parentComponent             the parent component
	 * @param initiallyEditThisPortfolio the initially edit this portfolio
	 * @param initiallyEditThisAspirant the initially edit this aspirant
	 * @return            a boolean specifying if any changes made were permitted, and
	 *            this is used by the object that invoked this dialog
	 */
	public static boolean showDialog(JComponent parentComponent,
			Portfolio initiallyEditThisPortfolio, Aspirant initiallyEditThisAspirant) {
		try {
			temp = Election.clonePortfolios();
			parent = parentComponent;
			initialPortfolio = initiallyEditThisPortfolio;
			initialAspirant = initiallyEditThisAspirant;
			// The static fields above must be set before this line, because the constructor reads
			// parent, initialPortfolio and initialAspirant while it builds the lists.
			EditAspirantDialog dialog = new EditAspirantDialog();
			// The close box must not simply hide the dialog; here it does nothing, and the
			// listener added next clicks Cancel instead, so closing acts like Cancel.
			dialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					cancelButton.doClick();
				}
			});
			// This call blocks because the dialog is application-modal, and it returns only after
			// OK or Cancel calls dispose, so edited is read after the user's choice.
			dialog.setVisible(true);
		} catch (Exception e) {
			// A failure while building or showing the dialog is only printed, and showDialog still
			// returns whatever edited holds at that moment.
			e.printStackTrace();
		}
		return edited;
	}

	public EditAspirantDialog() {
		setTitle("Edit Aspirants");
		ArrayList<Image> images = new ArrayList<>();
		for (Icon icon : ProgramUtilities.getProgramIcons()) {
			ImageIcon imageIcon = (ImageIcon) icon;
			images.add(imageIcon.getImage());
		}
		setIconImages(images);
		setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
		setModalityType(ModalityType.APPLICATION_MODAL);
		// pack runs before any content is added, so the size comes from the preferred size set
		// just above, and setLocationRelativeTo then centres that size on parent.
		pack();
		setLocationRelativeTo(parent);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(20, 20));

		JPanel listPanel = new JPanel();
		contentPanel.add(listPanel, BorderLayout.NORTH);
		// Zero rows and two columns place the portfolio and aspirant lists side by side in
		// equal-width cells.
		listPanel.setLayout(new GridLayout(0, 2, 20, 0));

		JPanel portfolioPanel = new JPanel();
		portfolioPanel.setBorder(
				new TitledBorder(null, "Available Portfolios", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		listPanel.add(portfolioPanel);
		portfolioPanel.setLayout(new BorderLayout(0, 0));

		listOfPortfolios = new JList<Portfolio>();
		listOfPortfolios.setVisibleRowCount(4);
		listOfPortfolios.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(listOfPortfolios);
		portfolioPanel.add(scrollPane);
		listOfPortfolios.setModel(new PortfolioListModel(listOfPortfolios));
		// The initial portfolio is selected before the selection listener below is attached, so
		// that listener never runs for it; its enabling step is repeated near the end of the
		// constructor.
		listOfPortfolios.setSelectedValue(initialPortfolio, true);
		listOfPortfolios.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				// JList.setModel clears the aspirant selection, so every portfolio change also
				// empties the editors through the aspirant listener before the create button and
				// aspirant list are enabled.
				listOfAspirants.setModel(new AspirantListModel(listOfPortfolios, listOfAspirants));
				if (listOfPortfolios.getSelectedIndex() >= 0) {
					createAspirantButton.setEnabled(true);
					listOfAspirants.setEnabled(true);
					listOfAspirants.updateUI();
				}
			}
		});

		JPanel aspirantPanel = new JPanel();
		listPanel.add(aspirantPanel);
		aspirantPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Aspirants for selected portfolio", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		aspirantPanel.setLayout(new BorderLayout(0, 0));

		listOfAspirants = new JList<Aspirant>();
		listOfAspirants.setVisibleRowCount(4);
		listOfAspirants.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listOfAspirants.setModel(new AspirantListModel(listOfPortfolios, listOfAspirants));
		listOfAspirants.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// With no aspirant selected (for example right after a portfolio change),
				// enableAll(false) greys out every editor; otherwise each property of the chosen
				// aspirant is copied into its editor.
				if (listOfAspirants.getSelectedIndex() >= 0) {
					enableAll(true);
					Aspirant asp = listOfAspirants.getSelectedValue();
					titleField.setSelectedItem(asp.getTitle());
					// Setting these texts fires the document listeners added at the end of the
					// constructor, and they write the same text back into this newly selected
					// aspirant, so loading ends with its values unchanged.
					lastNameField.setText(asp.getLastName());
					otherNamesField.setText(asp.getOtherNames());
					aliasField.setText(asp.getAlias());
					politicalAffiliationField.setText(asp.getPoliticalAffiliation());
					partyPicturePanel.setPicture(asp.getPartyPicture());
					partyPicturePanel.allowFileSelection(true);
					aspirantPicturePanel.setPicture(asp.getAspirantPicture());
					aspirantPicturePanel.allowFileSelection(true);
					// This setText also passes through the length filter, so a stored message
					// longer than MAX_CAMPAIGN_LENGTH is refused with a beep and the area keeps
					// its previous text.
					campaignArea.setText(asp.getCampaignMessage());
				} else {
					enableAll(false);
				}
			}
		});
		JScrollPane scrollPane1 = new JScrollPane(listOfAspirants);
		aspirantPanel.add(scrollPane1, BorderLayout.NORTH);

		JPanel previewPanel = new JPanel();
		contentPanel.add(previewPanel, BorderLayout.CENTER);
		previewPanel.setLayout(new BorderLayout(0, 0));

		JPanel picturePanel = new JPanel();
		picturePanel.setBorder(new EmptyBorder(5, 20, 5, 20));
		previewPanel.add(picturePanel, BorderLayout.CENTER);
		picturePanel.setLayout(new BorderLayout(5, 5));

		JPanel politicalAffiliationPanel = new JPanel();
		picturePanel.add(politicalAffiliationPanel, BorderLayout.NORTH);
		politicalAffiliationPanel.setLayout(new BorderLayout(20, 0));

		politicalAffiliationLabel = new JLabel("Political Party Affiliation");
		politicalAffiliationPanel.add(politicalAffiliationLabel, BorderLayout.WEST);

		politicalAffiliationField = new JTextField();
		politicalAffiliationLabel.setLabelFor(politicalAffiliationField);
		politicalAffiliationField.setEnabled(false);
		politicalAffiliationPanel.add(politicalAffiliationField);
		politicalAffiliationField.setColumns(10);

		JPanel campaignPanel = new JPanel();
		picturePanel.add(campaignPanel, BorderLayout.SOUTH);
		campaignPanel.setLayout(new BorderLayout(20, 20));

		campaignLabel = new JLabel(
				"<html><center>Campaign Message (" + MAX_CAMPAIGN_LENGTH + " characters)<br>(" + MAX_CAMPAIGN_LENGTH + " remaining)</center></html>");
		campaignPanel.add(campaignLabel, BorderLayout.WEST);

		campaignArea = new JTextArea();
		campaignArea.setToolTipText("Type a short message from this candidate");
		campaignLabel.setLabelFor(campaignArea);
		Document doc = campaignArea.getDocument();
		if (doc instanceof AbstractDocument) {
			AbstractDocument abstractDoc = (AbstractDocument) doc;
			// limits the campaign message length and keeps the remaining-characters label up to date
			abstractDoc.setDocumentFilter(new DocumentFilter() {

				@Override
				public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
						throws BadLocationException {
					// A null insert is treated as empty text, which passes the length check and
					// inserts nothing.
					if (string == null) {
						string = "";
					}
					// An insert is allowed only if the total stays within the limit: with 1990
					// characters present, a 10-character paste reaches exactly 2000 and is
					// accepted, leaving 0 remaining, while an 11-character paste is refused with a
					// beep.
					if (fb.getDocument().getLength() + string.length() <= MAX_CAMPAIGN_LENGTH) {
						super.insertString(fb, offset, string, attr);
						int i = MAX_CAMPAIGN_LENGTH - fb.getDocument().getLength();
						campaignLabel
								.setText("<html><center>Campaign Message (" + MAX_CAMPAIGN_LENGTH + " characters)<br>(" + i + " remaining)</center></html>");
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
				}

				@Override
				public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
					// A removal can only shorten the text, so it is always applied before the
					// remaining count is recalculated.
					super.remove(fb, offset, length);
					int i = MAX_CAMPAIGN_LENGTH - fb.getDocument().getLength();
					campaignLabel
							.setText("<html><center>Campaign Message (" + MAX_CAMPAIGN_LENGTH + " characters)<br>(" + i + " remaining)</center></html>");
				}

				@Override
				public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
						throws BadLocationException {
					if (text == null) {
						text = "";
					}
					// A replace frees the replaced length first: with 1995 characters, typing 14
					// characters over a 10-character selection gives 1999, which is accepted and
					// shows 1 remaining.
					if (fb.getDocument().getLength() - length + text.length() <= MAX_CAMPAIGN_LENGTH) {
						super.replace(fb, offset, length, text, attrs);
						int i = MAX_CAMPAIGN_LENGTH - fb.getDocument().getLength();
						campaignLabel
								.setText("<html><center>Campaign Message (" + MAX_CAMPAIGN_LENGTH + " characters)<br>(" + i + " remaining)</center></html>");
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
				}

			});
		}
		// Word wrapping keeps long messages inside the three visible rows instead of scrolling
		// sideways.
		campaignArea.setLineWrap(true);
		campaignArea.setWrapStyleWord(true);
		campaignArea.setEnabled(false);
		campaignArea.setRows(3);
		campaignPanel.add(new JScrollPane(campaignArea));
		campaignArea.setColumns(10);

		JPanel picturePreviewPanel = new JPanel();
		picturePanel.add(picturePreviewPanel, BorderLayout.CENTER);
		picturePreviewPanel.setLayout(new BorderLayout(20, 0));

		// No aspirant is selected yet, because the initial aspirant is selected later, so this
		// argument is false; file selection is switched on per selection through
		// allowFileSelection.
		partyPicturePanel = new PicturePreviewPanel(listOfAspirants.getSelectedValue() != null);
		partyPicturePanel.setEnabled(false);
		partyPicturePanel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the "Picture changed" property is handled, and its new ImageIcon becomes
				// the selected aspirant's party picture at once.
				if (evt.getPropertyName().equals("Picture changed")) {
					listOfAspirants.getSelectedValue().setPartyPicture((ImageIcon) evt.getNewValue());
				}
			}
		});
		partyPicturePanel.setPictureName("Party Emblem");
		partyPicturePanel.setToolTipText("Select an image for the political party (party Emblem)");
		partyPicturePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		picturePreviewPanel.add(partyPicturePanel, BorderLayout.WEST);

		aspirantPicturePanel = new PicturePreviewPanel(listOfAspirants.getSelectedValue() != null);
		aspirantPicturePanel.setEnabled(false);
		aspirantPicturePanel.setPictureName("Aspirant's Picture");
		aspirantPicturePanel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("Picture changed")) {
					// Same handling as the party emblem panel, but the picture is stored as the
					// aspirant's own picture.
					listOfAspirants.getSelectedValue().setAspirantPicture((ImageIcon) evt.getNewValue());
				}
			}
		});
		aspirantPicturePanel.setToolTipText("Select the image of this candidate");
		aspirantPicturePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		picturePreviewPanel.add(aspirantPicturePanel, BorderLayout.EAST);

		JPanel portfolioNameDescriptionPanel = new JPanel();
		portfolioNameDescriptionPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
		previewPanel.add(portfolioNameDescriptionPanel, BorderLayout.NORTH);
		// Two columns lay out the title and last name on the first row and the other names and
		// alias on the second.
		portfolioNameDescriptionPanel.setLayout(new GridLayout(0, 2, 5, 20));

		JPanel titlePanel = new JPanel();
		portfolioNameDescriptionPanel.add(titlePanel);
		titlePanel.setLayout(new BorderLayout(42, 0));

		titleLabel = new JLabel("Title");
		titlePanel.add(titleLabel, BorderLayout.WEST);

		titleField = new JComboBox<String>();
		titleLabel.setLabelFor(titleField);
		titleField.setEnabled(false);
		// The box is editable, so a title outside the seven presets can be typed; each pick or
		// confirmed edit reaches actionPerformed, which stores it as the aspirant's title.
		titleField.setEditable(true);
		titleField.setModel(new DefaultComboBoxModel<String>(
				new String[] { "Mr.", "Mrs.", "Miss", "Dr.", "Prof.", "Sir", "Alhaji" }));
		titlePanel.add(titleField);
		titleField.addActionListener(this);

		JPanel lastNamePanel = new JPanel();
		portfolioNameDescriptionPanel.add(lastNamePanel);
		lastNamePanel.setLayout(new BorderLayout(30, 0));

		lastNameLabel = new JLabel("Last Name");
		lastNamePanel.add(lastNameLabel, BorderLayout.WEST);

		lastNameField = new JTextField();
		lastNameLabel.setLabelFor(lastNameField);
		lastNameField.setEnabled(false);
		lastNameField.setToolTipText("Give a name to this office");
		lastNamePanel.add(lastNameField);
		// Pressing Enter here reaches actionPerformed, which stores the text again, although the
		// document listener below already keeps it current.
		lastNameField.addActionListener(this);
		lastNameField.setColumns(10);

		JPanel otherNamesPanel = new JPanel();
		portfolioNameDescriptionPanel.add(otherNamesPanel);
		otherNamesPanel.setLayout(new BorderLayout(2, 0));

		otherNamesLabel = new JLabel("Other Names");
		otherNamesPanel.add(otherNamesLabel, BorderLayout.WEST);

		otherNamesField = new JTextField();
		otherNamesLabel.setLabelFor(otherNamesField);
		otherNamesField.setEnabled(false);
		otherNamesField.setToolTipText("Description of this office");
		otherNamesPanel.add(otherNamesField);
		otherNamesField.addActionListener(this);
		otherNamesField.setColumns(10);

		JPanel aliasPanel = new JPanel();
		portfolioNameDescriptionPanel.add(aliasPanel);
		aliasPanel.setLayout(new BorderLayout(20, 0));

		aliasLabel = new JLabel("Alias (if any)");
		aliasPanel.add(aliasLabel, BorderLayout.WEST);

		aliasField = new JTextField();
		aliasLabel.setLabelFor(aliasField);
		aliasField.setEnabled(false);
		aliasPanel.add(aliasField);
		// Unlike the name fields, the alias has no action listener, so its document listener alone
		// keeps the aspirant up to date.
		aliasField.setColumns(10);

		JPanel actionPanel = new JPanel();
		contentPanel.add(actionPanel, BorderLayout.SOUTH);

		deleteAspirantButton = new JButton("Delete", ProgramUtilities.getDeleteIcon());
		// Disabled until an aspirant is selected; enableAll switches it together with the editors.
		deleteAspirantButton.setEnabled(false);
		deleteAspirantButton.addActionListener(this);
		deleteAspirantButton.setToolTipText("Delete the currently selected aspirant");
		actionPanel.add(deleteAspirantButton);

		createAspirantButton = new JButton("Create New", ProgramUtilities.getNewIcon());
		// Disabled until a portfolio is selected; enableAll does not touch it, because it depends
		// on the portfolio list rather than the aspirant list.
		createAspirantButton.setEnabled(false);
		createAspirantButton.addActionListener(this);
		createAspirantButton.setToolTipText("Add a new aspirant");
		actionPanel.add(createAspirantButton);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK", ProgramUtilities.getSaveIcon());
				okButton.setToolTipText("Saves Changes");
				// OK and Cancel set explicit action commands that match the labels, which
				// actionPerformed switches on.
				okButton.setActionCommand("OK");
				okButton.addActionListener(this);
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				cancelButton = new JButton("Cancel", ProgramUtilities.getCancelIcon());
				cancelButton.setToolTipText("Discards Changes");
				cancelButton.setActionCommand("Cancel");
				cancelButton.addActionListener(this);
				buttonPane.add(cancelButton);
			}
		}
		// Repeats, for the initial portfolio, the enabling that the portfolio listener performs on
		// later changes.
		if (listOfPortfolios.getSelectedIndex() >= 0) {
			createAspirantButton.setEnabled(true);
			listOfAspirants.setEnabled(true);
			listOfAspirants.updateUI();
		}
		// The initial aspirant is selected once its listener and fields exist, so they are filled
		listOfAspirants.setSelectedValue(initialAspirant, true);
		// Each insert or removal copies the field's whole text into the selected aspirant, so the
		// Aspirant keeps pace with every keystroke; changedUpdate reports only attribute changes
		// and is not needed for text.
		lastNameField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setLastName(lastNameField.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setLastName(lastNameField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// Same pattern as the last name listener, keeping the aspirant's other names in step with
		// the field.
		otherNamesField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setOtherNames(otherNamesField.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setOtherNames(otherNamesField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// Same pattern, for the alias.
		aliasField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setAlias(aliasField.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setAlias(aliasField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// Same pattern, for the political affiliation.
		politicalAffiliationField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setPoliticalAffiliation(politicalAffiliationField.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setPoliticalAffiliation(politicalAffiliationField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// Document events fire only after the length filter has let a change through, so the
		// stored campaign message only receives text the filter accepted.
		campaignArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setCampaignMessage(campaignArea.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				listOfAspirants.getSelectedValue().setCampaignMessage(campaignArea.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		Object source = evt.getSource();
		// The combo box fires with its own default action command, which matches no case in the
		// switch below, so this title update is all that happens for it.
		if (source == titleField) {
			listOfAspirants.getSelectedValue().setTitle(titleField.getSelectedItem().toString());
		}
		// Only the last name and other names fields register this listener, and their events end
		// here, before the command switch.
		if (source instanceof JTextField) {
			if (listOfAspirants.getSelectedIndex() < 0) {
				return;
			}
			Aspirant selectedAspirant = listOfAspirants.getSelectedValue();
			if (source == lastNameField) {
				selectedAspirant.setLastName(lastNameField.getText());
			} else if (source == otherNamesField) {
				selectedAspirant.setOtherNames(otherNamesField.getText());
			}
			// A field's text is no command
			return;
		}
		// Delete and Create New set no action command, so Swing reports their label text, and that
		// label text is what these cases match.
		switch (command) {
		case "Delete":
			if (listOfAspirants.getSelectedIndex() < 0) {
				return;
			}
			((AspirantListModel) listOfAspirants.getModel()).removeElement(listOfAspirants.getSelectedValue());
			break;
		case "Create New":
			Portfolio selectedPortfolio = listOfPortfolios.getSelectedValue();
			if (selectedPortfolio == null) {
				return;
			}
			ArrayList<Aspirant> asps = selectedPortfolio.getAspirants();

			// A new aspirant gets a last name not yet used in this portfolio, with placeholder
			// title and other names that the user then edits.
			String name = getUniqueName(asps);
			Aspirant asp = new Aspirant();
			asp.setTitle("Mr.");
			asp.setLastName(name);
			asp.setOtherNames("New");

			AspirantListModel model = (AspirantListModel) listOfAspirants.getModel();
			model.addElement(asp);
			try {
				// Selecting the new aspirant loads it into the editors through the aspirant
				// listener; an IndexOutOfBoundsException from this step is caught and ignored,
				// leaving the aspirant added but not selected.
				listOfAspirants.setSelectedValue(asp, true);
			} catch (IndexOutOfBoundsException e) {
			}
			break;
		case "OK":
			// The edits are already stored in the aspirants, so OK only records acceptance for
			// showDialog's caller before closing.
			edited = true;
			dispose();
			break;
		case "Edit Aspirants":
			if (listOfPortfolios.getSelectedIndex() < 0) {
				return;
			}
			Portfolio selected = listOfPortfolios.getSelectedValue();
			showDialog(null, selected, listOfAspirants.getSelectedValue());
			listOfAspirants.updateUI();
			listOfPortfolios.updateUI();
			break;
		case "Cancel":
			edited = false;
			// Election's portfolios are replaced with the list saved when the dialog opened,
			// before the flag is returned as false.
			Election.setPortfolios(temp);
			dispose();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns "Aspirant" if no aspirant's last name equals it (ignoring case), otherwise the first
	 * free "Aspirant n" counting n up from 1. For example, with last names "aspirant" and
	 * "Aspirant 1" already present it returns "Aspirant 2"; only last names are compared.
	 */
	private String getUniqueName(ArrayList<Aspirant> asps) {
		String name = "Aspirant";
		boolean exists = false;
		for (Aspirant asp : asps) {
			if (asp.getLastName().equalsIgnoreCase(name)) {
				exists = true;
			}
		}
		if (exists) {
			for (int i = 1; i < Integer.MAX_VALUE; i++) {
				exists = false;
				for (Aspirant asp : asps) {
					if (asp.getLastName().equalsIgnoreCase(name + " " + i)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					name += " " + i;
					break;
				}
			}
		}
		return name;
	}

	/**
	 * Switches all per-aspirant editors and the delete button together, including file selection
	 * on both picture panels, so nothing can be edited without a selected aspirant to receive it.
	 */
	private void enableAll(boolean enable) {
		lastNameField.setEnabled(enable);
		otherNamesField.setEnabled(enable);
		titleField.setEnabled(enable);
		deleteAspirantButton.setEnabled(enable);
		aliasField.setEnabled(enable);
		politicalAffiliationField.setEnabled(enable);
		partyPicturePanel.setEnabled(enable);
		partyPicturePanel.allowFileSelection(enable);
		aspirantPicturePanel.setEnabled(enable);
		aspirantPicturePanel.allowFileSelection(enable);
		campaignArea.setEnabled(enable);
	}
}
