/*
 * Builds the Swing screen where a voter grades each question by picking one option, in one of two
 * modes read from GradingSettings. In one-screen mode every question is a row of radio buttons
 * under a header of option names, with a single Vote button. Otherwise each question is its own
 * page, stepped through with Previous and Next/Finish. Every radio button click records its
 * question and option into the shared GradingVote, and submitting fires a "Vote" property change
 * carrying that vote. When mustVote is set, the submit or Next button stays disabled until the
 * relevant questions have a selection.
 */
package com.blogspot.dalralin.efranchise.voteTypes.grading;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class GradeVoterScreen extends JPanel 
	implements ClientSideVotingScreen, ActionListener{

	private static final long serialVersionUID = -2330624708637344688L;

	/**
	 * Chooses the options layout in paged mode: "grid", "row", "list", or a single-row grid for
	 * any other value; read once when the screen is built.
	 */
	private final String view = GradingSettings.getView();

	/**
	 * When true, the submit or Next control starts disabled and is enabled only by a radio button
	 * click once the needed groups have a selection.
	 */
	private final boolean mustVote = GradingSettings.isUserMustVote();

	/**
	 * Decides which controls exist: voteButton only in one-screen mode; listOfPanels,
	 * previousButton, nextButton and pageLabel only in paged mode.
	 */
	private final boolean useOneScreen = GradingSettings.isUseOneVotingScreen();

	/**
	 * The title panel
	 */
	private JPanel titlePanel;
	private JPanel buttonPanel;
	
	private JScrollPane voteScroll;

	/**
	 * The panel that shows the votes
	 */
	private JPanel votePanel;

	/**
	 * The title label
	 */
	private JLabel titleLabel;

	/**
	 * The description label 
	 */
	private JLabel descriptionLabel;

	/**
	 * Holds one group per question in question order, in both modes, so the group at index
	 * currentPanel belongs to the page on show.
	 */
	private ArrayList<ButtonGroup> buttonGroups;
	private ArrayList<JPanel> listOfPanels;
	private JButton previousButton;
	private JButton nextButton;
	/**
	 * Zero-based index into listOfPanels of the page on show; starts at 0 by default.
	 */
	private int currentPanel;

	/**
	 * Collects every cast choice; the same object is sent with each "Vote" event.
	 */
	private GradingVote vote;
	
	protected JLabel pageLabel;
	private JButton voteButton;

	public GradeVoterScreen(String voteType){
		setBorder(new EmptyBorder(5,5,5,5));
		setLayout(new BorderLayout(0,5));
		buttonGroups = new ArrayList<>();
		listOfPanels = new ArrayList<>();
		vote = new GradingVote(voteType);


		titlePanel = new JPanel();
		add(titlePanel, BorderLayout.NORTH);
		titlePanel.setLayout(new BorderLayout(0,20));
		String title = Grading.getTitle();

		if(title == null || title.isEmpty()){
			title = "Grading";
		}

		titleLabel = new JLabel("<html><center><strong>"+title + "</strong></center></html>");
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setToolTipText("The title of this Grading");
		titleLabel.setFont(new Font("algerian", Font.BOLD, 24));
		titlePanel.add(titleLabel, BorderLayout.NORTH);

		String comments = Grading.getComments();
		if(comments == null || comments.isEmpty()){
			comments = "Grade the following";
		}

		descriptionLabel = new JLabel("<html><center><i>"+comments+"</i></center></html>");
		descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titlePanel.add(descriptionLabel, BorderLayout.CENTER);

		FlowLayout fl = new FlowLayout(FlowLayout.RIGHT);
		buttonPanel = new JPanel(fl);

		voteScroll = new JScrollPane();
		add(voteScroll, BorderLayout.CENTER);

		votePanel = new JPanel();
		voteScroll.setViewportView(votePanel);

		// The header row has an empty cell over the question column, and each row adds option
		// cells in the same order as the header, so each radio button sits under its option name.
		// The early return means the paged controls are never built.
		if(useOneScreen){
			JPanel box = new JPanel(new GridLayout(0, 1, 0, 10));
			JPanel titlePanel = new JPanel(new GridLayout(1, 2, 5, 5));
			titlePanel.add(new JLabel());
			JPanel optionsHeaderPanel = new JPanel(new GridLayout(1, 0, 5, 5));
			for (String op : Grading.getOptions()) {
				optionsHeaderPanel.add(new JLabel("<html>"
						+ "<div style='text-align:center; width:50px'>"
						+ " "+op
						+ "</div>"
						+ "</html>", SwingConstants.CENTER));
			}
			titlePanel.add(optionsHeaderPanel);
			box.add(titlePanel);
			for (final String question : Grading.getQuestions()) {
				JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));
				JLabel questionLabel = new JLabel();
				questionLabel.setFont(new Font("Times new roman", Font.PLAIN, 16));
				questionLabel.setText("<html>"
						+ "<div style='width:400px'>"
						+ question+ "</div>"
						+ "</html>");
				panel.add(questionLabel);
				JPanel rowOptionsPanel = new JPanel(new GridLayout(1, 0, 5, 5));
				ButtonGroup grp = new ButtonGroup();
				for (final String option : Grading.getOptions()) {
					JPanel buttonCell = new JPanel(new GridBagLayout());
					// The button has no text because the header shows the option, so the option
					// must be set explicitly; the constructor stored only the empty string.
					MyCustomRadioButton radioButton = new MyCustomRadioButton("");
					radioButton.setOption(option);
					radioButton.setQuestion(question);
					grp.add(radioButton);
					buttonCell.add(radioButton);
					rowOptionsPanel.add(buttonCell);
				}
				buttonGroups.add(grp);
				panel.add(rowOptionsPanel);
				box.add(panel);
			}
			voteButton = new JButton("Vote", ProgramUtilities.getVoteIcon());
			voteButton.addActionListener(this);
			// Under mustVote the button waits until every group has a selection.
			voteButton.setEnabled(!mustVote);
			buttonPanel = new JPanel();
			buttonPanel.add(voteButton);
			add(buttonPanel, BorderLayout.SOUTH);
			votePanel.add(box);
			return;
		}

		votePanel.setLayout(new BorderLayout(5, 5));


		JPanel oneQuestion = null;
		for (String question : Grading.getQuestions()) {
			oneQuestion = new JPanel(new GridLayout(0, 1, 5, 5));
			oneQuestion.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			JLabel questionLabel = new JLabel();
			questionLabel.setFont(new Font("castellar", Font.PLAIN, 24));
			questionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			questionLabel.setText("<html><center>"+question+"</center></html>");
			oneQuestion.add(questionLabel);

			JPanel optionsPanel = new JPanel();
			switch (view) {
			case "grid":
				optionsPanel.setLayout(new GridLayout(1, 2, 5, 5));
				break;
			case "row":
				optionsPanel.setLayout(new GridLayout());
				break;
			case "list":
				optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
				break;
			default:
				optionsPanel.setLayout(new GridLayout());
				break;
			}
			ButtonGroup grp =  new ButtonGroup();



			for (String options : Grading.getOptions()) {

				// The option text is both the visible label and the value stored for casting.
				MyCustomRadioButton btn = new MyCustomRadioButton(options);

				grp.add(btn);
				optionsPanel.add(btn);
				btn.setQuestion(question);

			}
			// one group per question, so the group index matches the page index
			buttonGroups.add(grp);
			// The panel uses GridLayout, so this options panel becomes the next row below the
			// question label.
			oneQuestion.add(optionsPanel, BorderLayout.EAST);
			listOfPanels.add(oneQuestion);
		}

		JPanel east = new JPanel();
		// A single page is also the last one, so its button is Finish from the start
		nextButton = new JButton(listOfPanels.size() > 1 ? "Next" : "Finish",
				listOfPanels.size() > 1 ? ProgramUtilities.getNextIcon() : ProgramUtilities.getVoteIcon());
		nextButton.addActionListener(this);
		nextButton.setEnabled(!mustVote);
		previousButton = new JButton("Previous", ProgramUtilities.getPreviousIcon());
		previousButton.setEnabled(false);
		east.add(previousButton);
		previousButton.addActionListener(this);
		// With three questions this reads "Page 1 of 3".
		pageLabel = new JLabel("Page "+(currentPanel+1)+" of "+listOfPanels.size());
		east.add(nextButton);
		buttonPanel.add(east, BorderLayout.EAST);
		buttonPanel.add(pageLabel, BorderLayout.WEST);
		add(buttonPanel, BorderLayout.SOUTH);
		// Shows the first page; this needs at least one question, since get(0) is called.
		setMiddlePanel(listOfPanels.get(currentPanel));
	}
	/**
	 * Swaps the page in the centre; removeAll keeps only one page shown, and revalidate and
	 * repaint make the change appear on a screen that is already displayed.
	 */
	protected void setMiddlePanel(JPanel jPanel) {
		votePanel.removeAll();
		votePanel.add(jPanel, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
	/**
	 * Prepares the screen for the next voter by clearing every selection and, under mustVote,
	 * disabling the submit controls again.
	 */
	@Override
	public void initForVoting() {
		if(!useOneScreen){
			previousButton.setEnabled(false);
			if(mustVote){
				nextButton.setEnabled(false);
			}
		}
		for (ButtonGroup group : buttonGroups) {
			group.clearSelection();
		}
		if(mustVote && useOneScreen){
			voteButton.setEnabled(false);
		}

	}

	@Override
	public int getScreenCount() {
		if(useOneScreen)
			return 1;
		return listOfPanels.size();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		switch(command){

			
		}
		// The button's text decides its action: "Next" moves forward a page, "Finish" submits.
		if(evt.getSource() == nextButton){
			if(nextButton.getText().equals("Next")){
				nextButton.setEnabled(!mustVote);
				++currentPanel;
				previousButton.setEnabled(true);
				setMiddlePanel(listOfPanels.get(currentPanel));
				pageLabel.setText("Page "+(currentPanel+1)+" of "+listOfPanels.size());
				// With three pages, the second Next makes currentPanel 2, which is at least 3 - 1,
				// so the button turns into Finish.
				if(currentPanel >= listOfPanels.size() - 1){
					nextButton.setText("Finish");
					nextButton.setIcon(ProgramUtilities.getVoteIcon());
				}
			}
			else if(nextButton.getText().equals("Finish")){
				// After submitting, returns to the first page and restores the button text and
				// icon the way the constructor chose them.
				firePropertyChange("Vote", null, vote);
				currentPanel = 0;
				nextButton.setText(listOfPanels.size() > 1 ? "Next" : "Finish");
				nextButton.setIcon(listOfPanels.size() > 1 ? ProgramUtilities.getNextIcon() : ProgramUtilities.getVoteIcon());
				setMiddlePanel(listOfPanels.get(currentPanel));
				pageLabel.setText("Page "+(currentPanel+1)+" of "+listOfPanels.size());
			}
		}
		else if(evt.getSource() == previousButton){
			--currentPanel;
			if(currentPanel == 0){
				previousButton.setEnabled(false);
			}
			setMiddlePanel(listOfPanels.get(currentPanel));
			nextButton.setText("Next");
			// Going back always allows moving forward again, since the later page was reached
			// through Next.
			nextButton.setEnabled(true);
			pageLabel.setText("Page "+(currentPanel+1)+" of "+listOfPanels.size());

		}
		else if(evt.getSource() == voteButton){
			firePropertyChange("Vote", null, vote);
		}

	}

	/**
	 * A radio button that remembers which question and option it stands for, and casts them into
	 * the vote when clicked.
	 */
	private class MyCustomRadioButton extends JRadioButton implements ActionListener{
		private static final long serialVersionUID = 2863326299253012310L;

		private String question;

		private String option;

		public String getQuestion() {
			return question;
		}

		public void setQuestion(String question) {
			this.question = question;
		}

		public MyCustomRadioButton(String options) {
			super(options);
			setOption(options);
			addActionListener(this);
		}

		public String getOption() {
			return option;
		}

		public void setOption(String option) {
			this.option = option;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Each click casts again, so changing an answer sends the new option for the same
			// question.
			vote.cast(getQuestion(), getOption());
			if(mustVote){
				if(useOneScreen){
					boolean enable = true;
					// One-screen mode enables Vote only when no group lacks a selection; nothing
					// here disables it again.
					for (ButtonGroup grp : buttonGroups) {
						if(grp.getSelection() == null){
							enable = false;
							break;
						}
					}
					if(enable){
						voteButton.setEnabled(true);
					}
					return;
				}
				// In paged mode only the group for the current page is checked.
				if(buttonGroups.get(currentPanel).getSelection() != null){
					nextButton.setEnabled(true);
				}
			}
		}
	}

	@Override
	public JPanel getScreen() {
		return this;
	}


}
