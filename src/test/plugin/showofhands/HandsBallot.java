package showofhands;

import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;

import javax.swing.JButton;
import javax.swing.JPanel;

/** Test data: the station's ballot, built where it is shown. */
public class HandsBallot extends JPanel implements ClientSideVotingScreen {
	private static final long serialVersionUID = 1L;

	public void initForVoting() {
		removeAll();
		JButton raise = new JButton("Raise Hand");
		raise.addActionListener(e -> firePropertyChange("Vote", null, new HandsVote()));
		add(raise);
	}

	public int getScreenCount() {
		return 1;
	}

	public JPanel getScreen() {
		return this;
	}
}
