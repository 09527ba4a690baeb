/*
 * Builds the election setup panel: a title field, a description area, a portfolio list and two
 * buttons that open the portfolio and aspirant editors. The two text components start from
 * Election.getConfig(), and document listeners write each edit back to that config as it is typed.
 * The list reads its rows from Election's portfolio list through PortfolioListModel, and the
 * aspirant button is enabled only while a row is selected. All components sit in static fields, so
 * the static getters read whichever screen was built last, and one must be built before they are
 * called.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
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

/**
 * The GUI component used during configuring the settings for an election.
 */
public class ElectionConfigurationScreen extends JPanel implements ActionListener{
	private static JPanel infoPanel;
	private static JPanel configPanel;
	private static JPanel descriptionPanel;
	private static JPanel namePanel;
	private static JLabel voteTitleLabel;
	private static JTextField voteTitleField;
	private static JLabel voteDescriptionLabel;
	private static JTextArea voteDescriptionArea;
	private static JScrollPane scrollPane;
	private static JPanel portfolioListPanel;
	private static JPanel editPanel;
	private static JList<Portfolio> listOfPortfolios;
	private static JButton editPortfolioButton;
	private static JButton editAspirantButton;

	private static final long serialVersionUID = 5209767620083719553L;


	/**
	 * Create the panel.
	 */
	public ElectionConfigurationScreen() 
	{
		setBorder(new EmptyBorder(10, 10, 10, 10));
		//Using GridLayout Manager to achieve one component below another and in equal proportions
		setLayout(new GridLayout(0, 1, 0, 20));
		
		infoPanel = new JPanel();
		infoPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
		add(infoPanel);
		infoPanel.setLayout(new BorderLayout(20, 20));
		
		namePanel = new JPanel();
		infoPanel.add(namePanel, BorderLayout.NORTH);
		namePanel.setLayout(new BorderLayout(40, 0));
		
		voteTitleLabel = new JLabel("Vote Title");
		namePanel.add(voteTitleLabel, BorderLayout.WEST);
		
		voteTitleField = new JTextField(Election.getConfig().getTitle());
		voteTitleLabel.setLabelFor(voteTitleField);
		voteTitleField.setToolTipText("Title of the vote (E.g. University of ? SRC Elections, 2013)");
		namePanel.add(voteTitleField, BorderLayout.CENTER);
		voteTitleField.setColumns(20);
		// Only insert and remove events update the config; a plain text document fires
		// changedUpdate for attribute changes, not typed text, so keystrokes still reach the
		// config.
		voteTitleField.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent evt) {
				Election.getConfig().setTitle(voteTitleField.getText());
			}
			
			@Override
			public void insertUpdate(DocumentEvent evt) {
				Election.getConfig().setTitle(voteTitleField.getText());				
			}
			
			@Override
			public void changedUpdate(DocumentEvent evt) {
				
			}
		});
		
		
		descriptionPanel = new JPanel();
		infoPanel.add(descriptionPanel);
		descriptionPanel.setLayout(new BorderLayout(6, 0));
		
		voteDescriptionLabel = new JLabel("Vote Description");
		descriptionPanel.add(voteDescriptionLabel, BorderLayout.WEST);
		
		scrollPane = new JScrollPane();
		descriptionPanel.add(scrollPane, BorderLayout.CENTER);
		
		
		voteDescriptionArea = new JTextArea(Election.getConfig().getDescription());
		voteDescriptionArea.setWrapStyleWord(true);
		voteDescriptionArea.setLineWrap(true);
		voteDescriptionLabel.setLabelFor(voteDescriptionArea);
		voteDescriptionArea.setToolTipText("Describe the vote ");
		scrollPane.setViewportView(voteDescriptionArea);
		voteDescriptionArea.setColumns(10);
		// Repeats the constructor's text before the document listener is attached, so no config
		// write happens here.
		voteDescriptionArea.setText(Election.getConfig().getDescription());
		voteDescriptionArea.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent evt) {
				Election.getConfig().setDescription(voteDescriptionArea.getText());
				
			}
			
			@Override
			public void insertUpdate(DocumentEvent evt) {
				Election.getConfig().setDescription(voteDescriptionArea.getText());
				
			}
			
			@Override
			public void changedUpdate(DocumentEvent evt) {
				
				
			}
		});
		
		configPanel = new JPanel();
		add(configPanel);
		configPanel.setLayout(new BorderLayout(20, 20));
		
		portfolioListPanel = new JPanel();
		configPanel.add(portfolioListPanel, BorderLayout.CENTER);
		portfolioListPanel.setLayout(new BorderLayout(0, 0));
		portfolioListPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "List of available portfolios", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		listOfPortfolios = new JList<Portfolio>();
		listOfPortfolios.setVisibleRowCount(4);
		listOfPortfolios.setToolTipText("List of available portfolios");
		// Single selection keeps getSelectedValue to one portfolio for the edit dialogs.
		listOfPortfolios.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		portfolioListPanel.add(new JScrollPane(listOfPortfolios), BorderLayout.CENTER);
		// The model reads its size and rows straight from Election.getPortfolios(), so the list
		// shows that shared list as it stands; the JList is passed in so the model can find the
		// selected row when an element is removed.
		listOfPortfolios.setModel(new PortfolioListModel(listOfPortfolios));
		// This runs before the selection listener is added, so the aspirant button is enabled
		// from this selection when it is made below.
		listOfPortfolios.setSelectedIndex(0);
		
		listOfPortfolios.addListSelectionListener(new ListSelectionListener() 
		{	
			@Override
			public void valueChanged(ListSelectionEvent e) {
				editAspirantButton.setEnabled(listOfPortfolios.getSelectedIndex() >= 0);
			}
		});
		
		editPanel = new JPanel();
		configPanel.add(editPanel, BorderLayout.EAST);
		editPanel.setLayout(new GridLayout(0, 1, 0, 10));
		
		editPortfolioButton = new JButton("<html><center>Edit Portfolio</center></html>", ProgramUtilities.getPortfolioIcon());
		editPortfolioButton.addActionListener(this);
		editPortfolioButton.setToolTipText("Add, Remove or change a portfolio");
		editPanel.add(editPortfolioButton);
		
		
		editAspirantButton = new JButton("<html><center>Edit Aspirants</center></html>",ProgramUtilities.getAspirantIcon());
		// With no portfolios, setSelectedIndex(0) above selects nothing, the index stays -1 and
		// the button starts disabled.
		editAspirantButton.setEnabled(listOfPortfolios.getSelectedIndex() >= 0);
		editAspirantButton.setToolTipText("Add, remove or change an aspirant");
		editAspirantButton.addActionListener(this);
		editPanel.add(editAspirantButton);
		
		// Both listeners exist by now, and setText replaces the document by firing removeUpdate
		// and then insertUpdate, so the config first receives an empty string and then the same
		// text back.
		voteTitleField.setText(Election.getConfig().getTitle());
		voteDescriptionArea.setText(Election.getConfig().getDescription());
	}


	@Override
	public void actionPerformed(ActionEvent evt) 
	{
		// The cast holds because this listener is registered only on the two JButtons below.
		JButton source = ((JButton)evt.getSource());
		
		if(source == editAspirantButton)
		{
			// The button is enabled only while a row is selected, so a portfolio is passed here.
			EditAspirantDialog.showDialog(null, listOfPortfolios.getSelectedValue(),null);
		}
		else if(source == editPortfolioButton)
		{
			// This button stays enabled with no row selected, and in that case getSelectedValue
			// passes null to the dialog.
			boolean edited = EditPortfolioDialog.showDialog(null, listOfPortfolios.getSelectedValue());
			// updateUI reinstalls the list's UI delegate, which recomputes row sizes and repaints
			// names the dialog may have changed.
			if(edited)
				listOfPortfolios.updateUI();
		}
	}
	
	/**
	 * 
	 * @return the Title of the vote
	 */
	public static String getTitle()
	{
		// Needs a screen to have been constructed, since the field is assigned only in the
		// constructor; returns the text of the most recently built screen.
		return voteTitleField.getText();
	}
	
	/**
	 * 
	 * @return The text that describes this vote
	 */
	public static String getDescription()
	{
		return voteDescriptionArea.getText();
	}
	 
	/**
	 * Set the title of this vote
	 * @param title The title to be used for this vote.
	 */
	public void setTitle(String title)
	{
		// The document listener also copies this text into the config's title.
		voteTitleField.setText(title);
	}
	
	/**
	 * Set the text to be used as the descriptions for this vote
	 * @param desc The text to describe the vote
	 */
	public void setDescription(String desc)
	{
		// The document listener also copies this text into the config's description.
		voteDescriptionArea.setText(desc);
	}
	
}
