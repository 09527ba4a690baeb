package showofhands;

import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/** Test data: the station's ballot, built where it is shown. */
public class HandsBallot extends JPanel implements ClientSideVotingScreen {
	private static final long serialVersionUID = 1L;

	public void initForVoting() {
		removeAll();
		JButton raise = new JButton("Raise Hand");
		// an anonymous class, which cannot be created without arguments, packed before the vote type
		raise.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firePropertyChange("Vote", null, new HandsVote());
			}
		});
		add(raise);
	}

	public int getScreenCount() {
		return 1;
	}

	public JPanel getScreen() {
		return this;
	}
}
