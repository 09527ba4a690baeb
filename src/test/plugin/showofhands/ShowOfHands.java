/*
 * Implements a plug-in vote type whose ballot is a single button and whose tally is a single
 * count. The configuration screen sets the question on a HandsConfiguration, which
 * isFullyConfigured checks and which getConfiguration and setConfiguration hand over or replace.
 * startVoting zeroes the count, vote raises it once for each HandsVote, and every result method
 * reports that count as HTML. Both fields are static, so all instances share one question and one
 * tally.
 */
package showofhands;

import com.blogspot.dalralin.efranchise.programUtilities.ServerConfiguration;
import com.blogspot.dalralin.efranchise.programUtilities.Station;
import com.blogspot.dalralin.efranchise.programUtilities.Vote;
import com.blogspot.dalralin.efranchise.programUtilities.VoteType;
import com.blogspot.dalralin.efranchise.programUtilities.Voter;
import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;

import java.net.Socket;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Test data: a vote type from a plug-in jar, where each vote is a raised hand. */
public class ShowOfHands implements VoteType {
	private static final long serialVersionUID = 1L;
	/**
	 * The question starts out null, so isFullyConfigured is false until the configuration screen
	 * is built or a configuration with a question is set.
	 */
	private static HandsConfiguration config = new HandsConfiguration();
	private static int hands;

	public JPanel getVoteConfigurationScreen() {
		config.question = "Adjourn?";
		JPanel panel = new JPanel();
		panel.add(new JLabel(config.question));
		return panel;
	}

	public boolean isFullyConfigured() {
		return config.question != null;
	}

	public void configurationDone() {
	}

	public ServerConfiguration getConfiguration() {
		return config;
	}

	public void setConfiguration(ServerConfiguration configuration) {
		// The cast throws ClassCastException for any configuration that is not a
		// HandsConfiguration.
		config = (HandsConfiguration) configuration;
	}

	public String getName() {
		return "Show of Hands";
	}

	public String getDescription() {
		return "Voters raise a hand";
	}

	public JPanel getServerVotingScreen() {
		JPanel panel = new JPanel();
		panel.add(new JLabel("Hands raised"));
		return panel;
	}

	public String toString() {
		return getName();
	}

	public boolean authenticateClient(Voter station) {
		return true;
	}

	public ClientSideVotingScreen getClientVotingScreen(Voter client) {
		return new HandsBallot();
	}

	public boolean vote(Vote vote) {
		// Votes of any other class are refused and leave the count unchanged.
		if (!(vote instanceof HandsVote))
			return false;
		hands++;
		return true;
	}

	public JDialog getSettingsScreen() {
		return null;
	}

	public void clientDisconnected(Voter station) {
	}

	public Voter initVoter(Socket socket, String id) {
		// Each connection gets a plain Station, and authenticateClient and canEndVoting accept any
		// voter.
		return new Station(socket, id);
	}

	public boolean canEndVoting(Voter station) {
		return true;
	}

	public int getVoteCastCount() {
		return hands;
	}

	public String getSummaryVoteResults() {
		return "<html>" + hands + " hands</html>";
	}

	public String getVoteResults(Voter station) {
		return getSummaryVoteResults();
	}

	public String getDetailedVoteResults() {
		return getSummaryVoteResults();
	}

	public void startVoting() {
		// Without this reset, hands from an earlier round in the same JVM would carry over into
		// the new count.
		hands = 0;
	}
}
