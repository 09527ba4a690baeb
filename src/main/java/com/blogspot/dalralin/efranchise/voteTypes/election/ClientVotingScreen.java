/*
 * Builds the voter-facing ballot as a paged Swing panel: one page per portfolio, each listing its
 * aspirants with a thumbprint radio button, followed by a closing confirmation page. Previous,
 * Next and Finish all route through updateButtons, which moves currentPanel, swaps the centre page
 * and refreshes the button labels, enabled states and page counter. Clicking a thumbprint records
 * a ballot on the shared ElectionVote for the current page's portfolio. Finish publishes that vote
 * as a "Vote" property change and starts a fresh one for the same voter.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;
import com.blogspot.dalralin.efranchise.programUtilities.components.PicturePreviewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.Transient;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ClientVotingScreen extends JPanel implements ClientSideVotingScreen,ActionListener {
	private static final long serialVersionUID = -5923760876403412636L;

	

	/**
	 * Read once when the class is loaded, so every screen uses the settings in force at that
	 * moment.
	 */
	public static final boolean isShowCampaignMessage = ElectionSettings.isShowCampaignMessage(),
			usePartyPic = ElectionSettings.usePartyPic();
	private static final String view = ElectionSettings.getView();
	private static final boolean mustVote = ElectionSettings.getClientMustVote(),
			useCustomCursor = ElectionSettings.useCustomCursor();

	private JLabel titleLabel;
	private JPanel buttonPanel, titlePanel;
	private JButton previousButton, nextButton;
	private JLabel portfolioNameLabel, portfolioDescriptionLabel;
	private ElectionConfiguration config;
	/**
	 * Index of the page shown. Pages 0 to n-1 are portfolios and page n is the finish page.
	 */
	private int currentPanel;
	private JLabel pageLabel;
	private boolean votingInProgress;
	/**
	 * listOfPortfolios, listOfPanels and buttonGroups share indexes: entry i of each belongs to
	 * the same portfolio. listOfPanels holds one extra finish page at the end.
	 */
	private ArrayList<Portfolio> listOfPortfolios;
	private ArrayList<JPanel> listOfThumbprintPanels;
	private ArrayList<JPanel> listOfPanels;
	private Component middleComponent;
	private ElectionVote vote;
	/**
	 * The group being filled by setUpPanels. Each AspirantPanel adds its thumbprint button to
	 * whatever group this field holds when it is built.
	 */
	private ButtonGroup group;
	private ArrayList<ButtonGroup> buttonGroups;
	private String voter;

	/**
	 * Create the panel.
	 */
	public ClientVotingScreen(ElectionConfiguration config, String voter) {
		// A null configuration is rejected up front because setUpPanels reads its portfolios.
		if (config == null)
			throw new NullPointerException("Configuration cannot be null when showing voting screen");
		this.voter = voter;
		this.config = config;
		listOfPanels = new ArrayList<JPanel>();
		listOfThumbprintPanels = new ArrayList<JPanel>();
		vote = new ElectionVote(this.voter);
		buttonGroups = new ArrayList<ButtonGroup>();
		// Pages must exist before the page label and the initial centre page are created below.
		setUpPanels();
		setLayout(new BorderLayout(0, 20));
		titleLabel = new JLabel("Just Another Election");
		if (config.getTitle() != null)
			titleLabel.setText("<html><div style='width:100%;text-align:center'><h2> " + config.getTitle()
					+ "</h2></div></html>");
		titleLabel.setFont(ProgramUtilities.getTitleFont());
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(titleLabel, BorderLayout.NORTH);

		buttonPanel = new JPanel(new BorderLayout());
		add(buttonPanel, BorderLayout.SOUTH);

		JPanel buttons = new JPanel();
		previousButton = new JButton("Previous", ProgramUtilities.getPreviousIcon());
		previousButton.addActionListener(this);
		buttons.add(previousButton);

		nextButton = new JButton("Next", ProgramUtilities.getNextIcon());
		nextButton.addActionListener(this);
		buttons.add(nextButton);
		
		pageLabel = new JLabel("Page 1 of " + listOfPanels.size());
		JPanel pagePanel = new JPanel();
		pagePanel.add(pageLabel);
		
		buttonPanel.add(pagePanel,BorderLayout.WEST);
		buttonPanel.add(buttons,BorderLayout.EAST);

		currentPanel = 0;
		// listOfPanels always holds at least the finish page, so index 0 exists even with no
		// portfolios. In that case the screen shows a single page with Finish.
		middleComponent = listOfPanels.get(currentPanel);
		add(middleComponent, BorderLayout.CENTER);

		// Runs only the common refresh: Previous is disabled, Next reads Next or Finish, and
		// mustVote is applied to the first page.
		updateButtons("preparing for use");

	}// end of constructor

	/**
	 * The buttons set no explicit action command, so the command is the clicked button's text.
	 * Once relabelled on the last page, the Next button therefore yields "Finish". After handling
	 * the command, labels, enabling and the page counter are recomputed from currentPanel.
	 */
	public void updateButtons(String command) {
		if (command.equals("Next")) {
			currentPanel++;
			setMiddlePanel(listOfPanels.get(currentPanel));
			revalidate();
			repaint();
			votingInProgress = true;
		} else if (command.equals("Previous")) {
			currentPanel--;
			setMiddlePanel(listOfPanels.get(currentPanel));
			revalidate();
			repaint();
		} else if (command.equals("Finish")) {
			votingInProgress = false;
			// Listeners receive the completed vote. The field is then replaced so the next voter
			// starts with no ballots, while currentPanel stays on the last page.
			firePropertyChange("Vote", null, vote);
			vote = new ElectionVote(voter);
		} else if (command.equals("preparing for use"))
			;
		else if (command.equals("vote cast"))
			nextButton.setEnabled(true);

		// With three portfolios there are four pages. On currentPanel 3, Next reads Finish with
		// the send icon and the label shows "Page 4 of 4".
		if (currentPanel < listOfPanels.size() - 1) {
			nextButton.setText("Next");
			nextButton.setIcon(ProgramUtilities.getNextIcon());
		} else {
			nextButton.setText("Finish");
			nextButton.setIcon(ProgramUtilities.getSendIcon());
		}
		if (currentPanel > 0)
			previousButton.setEnabled(true);
		else
			previousButton.setEnabled(false);
		
		// When voting is compulsory, Next stays disabled on a portfolio page until its group has a
		// selection. The finish page has no group (index 3 is not below 3 groups), so Finish stays
		// enabled there.
		if(mustVote){
			if(currentPanel < buttonGroups.size() && buttonGroups.get(currentPanel).getSelection() == null)
				nextButton.setEnabled(false);
			else
				nextButton.setEnabled(true);
		}
		
			
		pageLabel.setText("Page " + (currentPanel+1) + " of " + listOfPanels.size());
		
	}// end of updateButtons method

	private void setUpPanels() {
		listOfPortfolios = new ArrayList<Portfolio>();
		for (Portfolio pfl : config.getPortfolios()) {
			listOfPortfolios.add(pfl);
			JPanel portfolioPanel = new JPanel();
			portfolioPanel.setLayout(new BorderLayout(10, 10));
			
			// titlePanel and the two label fields are reused for each portfolio, so after the loop
			// they refer to the last portfolio's components.
			titlePanel = new JPanel();
			titlePanel.setLayout(new BorderLayout(0, 0));
			portfolioNameLabel = new JLabel("<name of portfolio>");
			if(pfl.getName()!=null)
				portfolioNameLabel.setText("<html><center> "+pfl.getName()+"</center></html>");
			portfolioNameLabel.setFont(new Font("Arial", Font.BOLD, 24));
			portfolioNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
			titlePanel.add(portfolioNameLabel, BorderLayout.NORTH);

			portfolioDescriptionLabel = new JLabel("<portfolio description>");
			if(pfl.getDescription()!=null)
				portfolioDescriptionLabel.setText("<html><center> "+pfl.getDescription()+"</center></html>");
			portfolioDescriptionLabel.setFont(new Font("sans-serif", Font.ITALIC, 14));
			portfolioDescriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			titlePanel.add(portfolioDescriptionLabel);

			portfolioPanel.add(titlePanel, BorderLayout.NORTH);
			// A new group must be assigned before this portfolio's aspirant panels are built,
			// because each one joins the current group.
			group = new ButtonGroup();
			JPanel mid = new JPanel();
			// "list" stacks aspirants vertically, and "row" places them side by side with default
			// GridBag constraints. "grid" uses two columns with 50-pixel gaps, and any other value
			// falls back to the vertical list.
			switch (view) {
			case "list":
				mid.setLayout(new BoxLayout(mid, BoxLayout.Y_AXIS));
				break;
			case "row":
				mid.setLayout(new GridBagLayout());
				break;
			case "grid":
				mid.setLayout(new GridLayout(0, 2, 50, 50));
				break;
			default:
				mid.setLayout(new BoxLayout(mid, BoxLayout.Y_AXIS));
			}// end of switch
			
			for (Aspirant asp : pfl.getAspirants()) {
				AspirantPanel aspirantPanel = new AspirantPanel(asp);
				mid.add(aspirantPanel);
			}
			JScrollPane pane = new JScrollPane();
			pane.setViewportView(mid);
			pane.getVerticalScrollBar().setUnitIncrement(15);
			portfolioPanel.add(pane);
			
			listOfPanels.add(portfolioPanel);
			buttonGroups.add(group);
			
		}// end of for
		//add final panel of votes ended successfully
		JPanel finishPanel = new JPanel(new BorderLayout());
		finishPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JLabel finishLabel = new JLabel("<html><center>Voting Completed Successfully!!!<br>" +
				"Click <strong>Previous</strong> to review or <strong>Finish</strong> to end",SwingConstants.CENTER);
		finishLabel.setFont(new Font("algerian",Font.PLAIN,18));
		finishPanel.add(new JScrollPane(finishLabel),BorderLayout.CENTER);
		listOfPanels.add(finishPanel);
	}// end of setUpPanels method

	protected void setMiddlePanel(final JPanel contentPane) {
		// The swap runs later on the event thread and reads middleComponent at that time. The
		// revalidate and repaint in updateButtons happen before the swap, so this one repeats them
		// after the new page is in.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try{
					// The catch covers middleComponent still being null.
					remove(middleComponent);
				}catch(NullPointerException npe){
					//ignore
				}
				
				middleComponent = contentPane;
				add(middleComponent, BorderLayout.CENTER);
				revalidate();
				repaint();
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateButtons(e.getActionCommand());
	}// end of actionPerformed

	@Override
	public void initForVoting() {
		// A ballot already under way is left untouched. Only an idle screen is reset to page 0
		// with every group's selection cleared.
		if(votingInProgress)
			return;
		if (useCustomCursor) {
			// The custom cursor goes on the bordered containers of the thumbprint buttons. The
			// buttons themselves always report the thumb cursor.
			for (JPanel panel : listOfThumbprintPanels)
				panel.setCursor(ProgramUtilities.getThumbCursor());
		}
		setMiddlePanel(listOfPanels.get(0));
		currentPanel = 0;
		for(ButtonGroup grp:buttonGroups){
			grp.clearSelection();
		}
		updateButtons("preparing for use");
	}
	
	/**
	 * Counts the finish page too, so the result is the number of portfolios plus one.
	 */
	@Override
	public int getScreenCount() {
		return listOfPanels.size();
	}

	/**
	 * One aspirant's row: the picture with the name, an optional party emblem with the party name,
	 * and a thumbprint button, each in a 150 by 150 bordered box.
	 */
	private class AspirantPanel extends JPanel implements ActionListener {
		private static final long serialVersionUID = 2029149477192387415L;
		private ThumbPrintPanel thumbprintPanel;
		private JPanel partyPicPanel, aspirantPicPanel;
		private JLabel aspirantNameLabel, partyNameLabel;
		private PicturePreviewPanel aspirantPicturePanel, partyEmblemPanel;
		private Aspirant aspirant;
		private final static int PANEL_WIDTH = 150, PANEL_HEIGHT = 150;

		public AspirantPanel(Aspirant asp) {
			aspirant = asp;
			setLayout(new FlowLayout(FlowLayout.LEFT));

			aspirantPicPanel = new JPanel();
			aspirantPicPanel.setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
			add(aspirantPicPanel);
			aspirantPicPanel.setLayout(new BorderLayout(0, 0));
			aspirantPicPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

			aspirantNameLabel = new JLabel("<Aspirant Name>", SwingConstants.CENTER);
			if (asp.getName() != null)
				aspirantNameLabel.setText("<html><center>" + asp.getName() + "</center></html>");

			aspirantPicPanel.add(aspirantNameLabel, BorderLayout.SOUTH);

			aspirantPicturePanel = new PicturePreviewPanel(false);
			aspirantPicturePanel.setPicture(asp.getAspirantPicture());

			aspirantPicPanel.add(aspirantPicturePanel, BorderLayout.CENTER);
			// The tooltip shows the name, plus the campaign message in italics when that setting
			// is on.
			String toolTip = "<html>" + asp.getName();
			if (isShowCampaignMessage)// check if campaign messages should be
										// shown
				toolTip += "<br><br><i>" + asp.getCampaignMessage() + "</i>";
			toolTip += "</html>";
			aspirantPicturePanel.setToolTipText(toolTip);

			if (usePartyPic) {
				partyPicPanel = new JPanel();
				partyPicPanel.setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
				add(partyPicPanel);
				partyPicPanel.setLayout(new BorderLayout(0, 0));
				partyPicPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

				// The label keeps "<No Party>" only when the affiliation is null. An empty
				// affiliation gives an empty label.
				partyNameLabel = new JLabel("<No Party>", SwingConstants.CENTER);
				if (asp.getPoliticalAffiliation() != null)
					partyNameLabel.setText("<html><center>" + asp.getPoliticalAffiliation() + "</center></html>");

				partyPicPanel.add(partyNameLabel, BorderLayout.SOUTH);

				partyEmblemPanel = new PicturePreviewPanel(false);
				partyEmblemPanel.setPicture(asp.getPartyPicture());

				partyPicPanel.add(partyEmblemPanel, BorderLayout.CENTER);
			}
			JPanel tp = new JPanel(new BorderLayout());
			tp.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			// Registered so that initForVoting can give every thumbprint box the custom cursor.
			listOfThumbprintPanels.add(tp);
			thumbprintPanel = new ThumbPrintPanel(asp);
			tp.setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
			thumbprintPanel.addActionListener(this);
			thumbprintPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			// Joining the portfolio's group keeps at most one thumbprint selected per portfolio.
			group.add(thumbprintPanel);
			tp.add(thumbprintPanel);
			add(tp);

		}// end of constructor

		@Override
		public void actionPerformed(ActionEvent evt) {
			// castBallot receives the portfolio of the current page. The "vote cast" command then
			// enables Next and reapplies the mustVote check.
			votingInProgress = true;
			vote.castBallot(getCurrentPortfolio(), aspirant);
			updateButtons("vote cast");
		}// end of actionPerformed
	}// end of AspirantPanel class

	/**
	 * Valid only while a portfolio page is current. On the finish page, currentPanel is one past
	 * the last portfolio and get throws IndexOutOfBoundsException.
	 */
	public Portfolio getCurrentPortfolio() {
		return listOfPortfolios.get(currentPanel);
	}

	private class ThumbPrintPanel extends JRadioButton {
		Icon selectedIcon;
		Icon notSelectedIcon;
		private final static int THUMB_WIDTH = 100, THUMB_HEIGHT = 150;
		Aspirant owner;
		private static final long serialVersionUID = 2822564122396854787L;

		/**
		 * The selected icon is the thumbprint image scaled to 100 by 150, and rollover keeps the
		 * unselected look. If the image cannot be loaded, the stack trace is printed and both
		 * icons stay null.
		 */
		public ThumbPrintPanel(Aspirant aspirant) {
			super();
			owner = aspirant;
			setToolTipText("<html>Vote for " + owner + "</html>");
			try {
				BufferedImage thumbImage = ProgramUtilities.getOtherImage("thumbprint.png");
				if (thumbImage == null)
					throw new IOException("Error loading thumbprint cursor");
				BufferedImage selectedImage = new BufferedImage(THUMB_WIDTH, THUMB_HEIGHT, BufferedImage.TYPE_INT_ARGB);
				Graphics g = selectedImage.getGraphics();
				g.drawImage(thumbImage, 0, 0, THUMB_WIDTH, THUMB_HEIGHT, null);
				selectedIcon = new ImageIcon(selectedImage);

				// nearly transparent placeholder shown while not selected
				BufferedImage notSelectedImage = new BufferedImage(THUMB_WIDTH, THUMB_HEIGHT,
						BufferedImage.TYPE_INT_ARGB);
				g = notSelectedImage.getGraphics();
				g.setColor(new Color(255, 255, 255, 1));
				g.fillRect(0, 0, THUMB_WIDTH, THUMB_HEIGHT);
				notSelectedIcon = new ImageIcon(notSelectedImage);

			} catch (IOException e) {
				e.printStackTrace();
			}

			setIcon(notSelectedIcon);
			setRolloverIcon(notSelectedIcon);
			setSelectedIcon(selectedIcon);
		}

		@Override
		public Cursor getCursor() {
			return ProgramUtilities.getThumbCursor();
		}

		@Override
		@Transient
		public Dimension getPreferredSize() {
			return new Dimension(THUMB_WIDTH, THUMB_WIDTH);
		}

	}// end of ThumbPrintPanel class

	/**
	 * Set by Next and by casting a ballot, and cleared by Finish. initForVoting checks it before
	 * resetting.
	 */
	public boolean isVotingInProgress() {

		return votingInProgress;
	}

	public void setVotingInProgress(boolean b) {
		votingInProgress = b;
	}

	@Override
	public JPanel getScreen() {
		
		return this;
	}

}// end of ClientVotingScreen class
