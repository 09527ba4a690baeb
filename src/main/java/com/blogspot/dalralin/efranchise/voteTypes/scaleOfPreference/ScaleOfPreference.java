/*
 * Implements a ranked-ordering vote type: each accepted SOPVote carries the voter's ordered list
 * of options and is filed under the voter's key in a shared static map, while counters track
 * accepted and rejected votes. Station connect, disconnect and end-voting events move a Station
 * between three Swing lists whose models must be DefaultListModels and which must be set, together
 * with the vote label, before those handlers or vote run. The three report methods tally how many
 * votes put each configured option at each position and render the counts as HTML, either for all
 * votes, per voter key, or for one client. All of this state is static, and startVoting empties
 * the vote maps and counters for a new session.
 */
package com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.ServerConfiguration;
import com.blogspot.dalralin.efranchise.programUtilities.Station;
import com.blogspot.dalralin.efranchise.programUtilities.Vote;
import com.blogspot.dalralin.efranchise.programUtilities.VoteType;
import com.blogspot.dalralin.efranchise.programUtilities.Voter;
import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class ScaleOfPreference implements VoteType {
	private static final long serialVersionUID = 7719833926326468325L;
	
	/**
	 * Shared configuration read by every report and by getOptions; setConfiguration and setConfig
	 * both replace it.
	 */
	private static SOPConfiguration config;

	private static ArrayList<SOPVote> votes;
	private static ArrayList<Station> connectedClients;
	private static ArrayList<Station> disconnectedClients;
	private static ArrayList<Station> finishedVoting;
	/**
	 * Keyed by the voter string of each SOPVote, which is either a station's server ID or its IP,
	 * and holding every vote that key has submitted, so repeat votes accumulate rather than
	 * replace.
	 */
	private static HashMap<String, ArrayList<SOPVote>> allVotes;
	
	private static JList<Station> finishedVotingStationsList;
	private static JList<Station> votingStationsList;
	private static JList<Station> disconnectedStationsList;
	private static JLabel voteLabel;
	
	/**
	 * Maps a station's IP to its server ID; filled when a vote under the ID absorbs votes filed
	 * under the IP, and read when a later vote arrives under the IP again.
	 */
	private static HashMap<String, String> ID_IPMap;
	
	/**
	 * Accepted votes; failedVotes below counts rejected ones, and reports show their sum as the
	 * total cast.
	 */
	private static long totalVotes;
	private int failedVotes;
	
	static {
		// Start with empty collections so reports and vote work even before startVoting, which
		// swaps in fresh instances.
		config = new SOPConfiguration();
		allVotes = new HashMap<String, ArrayList<SOPVote>>();
		connectedClients = new ArrayList<Station>();
		disconnectedClients = new ArrayList<Station>();
		finishedVoting = new ArrayList<Station>();
		ID_IPMap = new HashMap<String, String>();
	}
	
	@Override
	public boolean isFullyConfigured() {
		// Needs a title longer than one character and at least two options; the null checks come
		// first so the length and size calls never see null. For example, title "AB" with options
		// [x] fails, while [x, y] passes.
		if (config.getTitle() != null && config.getTitle().length() > 1
				&& config.getOptions() != null && config.getOptions().size() > 1 ) {
			return true;
		}
		return false;
	}
	
	@Override
	public void configurationDone() {
	}

	@Override
	public ServerConfiguration getConfiguration() {
		return config;
	}

	@Override
	public void setConfiguration(ServerConfiguration serverConfiguration) {
		// Any other ServerConfiguration type is ignored, leaving the current config in place.
		if (serverConfiguration instanceof SOPConfiguration) {
			config = (SOPConfiguration) serverConfiguration;
		}
	}

	@Override
	public String getName() {
		return "Scale of Preference";
	}

	@Override
	public String getDescription() {
		return "This voting type implements the scale of preference type of voting,"
				+ "The voter is presented with a list of items which he or she will have to order"
				+ "based on her preference, the most preferred at the top and the least preferred"
				+ "at the bottom. Typical use includes testing customer preference of the best " +
				"provider ofa particular service, or food preference, or best candidate in a vote... Use your imagination";
	}

	@Override
	public JPanel getServerVotingScreen() {
		return new SOPServerVoteProgress();
	}

	@Override
	public boolean authenticateClient(Voter client) {
		// Casts the voter to Station, so a non-Station voter throws here. The station is shown as
		// voting and dropped from the other two lists; removeElement does nothing when it is
		// absent. Authentication never refuses.
		DefaultListModel<Station> model = (DefaultListModel<Station>) votingStationsList.getModel();
		Station st = (Station)client;
		model.addElement(st);
		model = (DefaultListModel<Station>) disconnectedStationsList.getModel();
		model.removeElement(st);
		model = (DefaultListModel<Station>) finishedVotingStationsList.getModel();
		model.removeElement(st);
		return true;
	}

	@Override
	public ClientSideVotingScreen getClientVotingScreen(Voter voter) {
		// The voter's toString is the identity handed to the screen, and getVoteResults later
		// looks votes up by the same string.
		return new SOPVoterScreen(getOptions(), voter.toString());
	}

	@Override
	public synchronized boolean vote(Vote vote) {
		if (vote instanceof SOPVote) {
			SOPVote v = (SOPVote) vote;
			ArrayList<SOPVote> votesForClient = allVotes.get(v.getVoter());
			// A station may vote under its server ID or its IP; merge earlier votes filed under the other key
			if (votesForClient == null) {
				if (!ProgramUtilities.isValidIpadddress(v.getVoter())) {
					for (Station st : connectedClients) {
						if (v.getVoter().equals(st.getServerID())) {
							votesForClient = allVotes.remove(st.getIP());
							ID_IPMap.put(st.getIP(), v.getVoter());
							break;
						}
					}
				} else {
					String id = ID_IPMap.get(v.getVoter());
					if (id != null) {
						votesForClient = allVotes.remove(id);
					}
				}
			}
			if (votesForClient == null) {
				votesForClient = new ArrayList<>();
			}
			votesForClient.add(v);
			// The merged list is stored under whichever key the latest vote used, so each station
			// occupies one key and the stations-who-voted count is not doubled.
			allVotes.put(v.getVoter(), votesForClient);
			++totalVotes;
			// The label shows the running count of accepted votes; the method is synchronized, so
			// the counter, the map and the label text change together.
			voteLabel.setText(totalVotes + "");
			return true;
		} else {
			// Anything that is not an SOPVote is rejected with false and counted as invalid for
			// the reports.
			++failedVotes;
			return false;
		}
	}

	@Override
	public JDialog getSettingsScreen() {
		return new SOPServerSettingsDialog();
	}

	@Override
	public void clientDisconnected(Voter client) {
		// Non-Station voters are ignored here, whereas authenticateClient and canEndVoting cast
		// without checking.
		if (!(client instanceof Station)) {
			return;
		}
		// A station already in finishedVoting keeps its place; any other station moves to the
		// disconnected list.
		if (finishedVoting.contains(client)) {
			return;
		}
		Station sta = (Station)client;
		DefaultListModel<Station> model = (DefaultListModel<Station>) disconnectedStationsList.getModel();
		model.addElement(sta);
		model = (DefaultListModel<Station>) votingStationsList.getModel();
		model.removeElement(sta);
		model = (DefaultListModel<Station>) finishedVotingStationsList.getModel();
		model.removeElement(sta);
	}

	@Override
	public Voter initVoter(Socket client, String id) {
		return new Station(client, id);
	}

	@Override
	public boolean canEndVoting(Voter client) {
		// Moves the station to the finished list and always agrees to end, so no client is
		// refused.
		Station sta = (Station)client;
		DefaultListModel<Station> model = (DefaultListModel<Station>) finishedVotingStationsList.getModel();
		model.addElement(sta);
		model = (DefaultListModel<Station>) votingStationsList.getModel();
		model.removeElement(sta);
		model = (DefaultListModel<Station>) disconnectedStationsList.getModel();
		model.removeElement(sta);
		return true;
	}
	
	@Override
	public synchronized int getVoteCastCount() {
		// Narrowing cast: a count above Integer.MAX_VALUE would wrap to a negative int.
		return (int) totalVotes;
	}
	
	@Override
	public String getSummaryVoteResults(){
		// Builds the summary page: title and comments, vote statistics, then one table of position
		// counts over every vote.
		StringWriter html = new StringWriter();
		PrintWriter out = new PrintWriter(html);
		out.println("<html>");
		out.println("	<head>");
		out.println("		<meta charset='utf-8'/>");
		out.println("		<title>" + config.getTitle() + " results</title>");
		out.println("	</head>");
		out.println("	<body>");
		out.println("		<nav>");
		out.println("			<ul>");
		out.println("				<li><a href='#voteSummary'>Vote Statistics</a></li>");
		out.println("				<li><a href='#results'>All Votes Per Item</a></li>");
		out.println("				<li><a href='#authorInfo'>End</a></li>");
		out.println("			</ul>");
		out.println("		</nav>");
		out.println("			<div id='titlePanel'>");
		out.println("				<h2>" + config.getTitle() + "</h2>");
		out.println("				<h3><i>" + config.getComments() + "</i></h3>");
		out.println("			</div>");
		out.println("		<div id='voteSummary'>");
		out.println("			<table border='1'>");
		out.println("				<tr>");
		out.println("					<td>Total Number of Votes Cast:</td>");
		// Total cast is valid plus invalid, for example 7 accepted and 2 rejected shows 9.
		out.println("					<td>" + (totalVotes+failedVotes)  + "</td>");
		out.println("				</tr>");
		out.println("				<tr>");
		out.println("					<td>Total Number of Valid Votes Cast:</td>");
		out.println("					<td>" + totalVotes  + "</td>");
		out.println("				</tr>");
		out.println("				<tr>");
		out.println("					<td>Total Number of Invalid Votes Cast:</td>");
		out.println("					<td>" + failedVotes  + "</td>");
		out.println("				</tr>");
		out.println("				<tr>");
		out.println("					<td>Total Number Stations who Voted:</td>");
		// Counts distinct voter keys; because vote merges ID- and IP-keyed entries, a station that
		// used both counts once.
		out.println("					<td>" + allVotes.keySet().size()  + "</td>");
		out.println("				</tr>");
		out.println("			</table>");
		out.println("		</div>");
		// Flattens every key's list so the tally below covers all votes together.
		ArrayList<SOPVote> allGrades = new ArrayList<SOPVote>();
		for(String key : allVotes.keySet()) {
			allGrades.addAll(allVotes.get(key));
		}
		// For each option, a list of n zeros where n is the number of options; slot p will count
		// how often the option was ranked at position p+1. With options [A,B,C] and votes [B,A,C]
		// and [A,B,C], the result is A:[1,1,0], B:[1,1,0], C:[0,0,2].
		HashMap<String, ArrayList<Integer>> res = new HashMap<>();
		for (String option : getOptions()) {
			ArrayList<Integer> array = new ArrayList<>();
			for (int i = 0; i < getOptions().size(); ++i)
				array.add(0);
			res.put(option, array);
		}
		for (SOPVote sv : allGrades) {
			for (String s : getOptions()) {
				// indexOf matches by equals and takes the first occurrence. The slot lookup relies
				// on each vote's list being no longer than the configured options, since a
				// position at or past n has no slot.
				int pos = sv.getOptions().indexOf(s);
				if (pos < 0) continue; // an item the voter deleted has no position
				int former = res.get(s).get(pos);
				former++;
				res.get(s).set(pos, former);
			}
		}
		out.println("		<div>");
		out.println("			<p id='results'>");
		out.println("			<h2>Results</h2>");
		out.println("				<table border='1'>");
		out.println("				<tr>");
		out.println("					<th>Items Being Ordered</th>");
		// One header column per position, numbered from 1, matching the n slots of each tally
		// list.
		for(int i = 0; i < getOptions().size(); ++i) {
			out.println("					<th>Position " + (i+1) + "</th>");
		}
		out.println("				</tr>");
		// Rows follow the configured option order, not the HashMap's iteration order.
		for (String option : getOptions()) {
			ArrayList<Integer> counts = res.get(option);
			out.println("				<tr>");
			out.println("					<td>" + option + "</td>");
			for (Integer i : counts) {
				out.println("						<td>" + i + "</td>");
			}
			out.println("				</tr>");
		}
		out.println("				</table>");
		out.println("			</p>");
		out.println("		</div>");
		out.println("				<div align='center' style='float:bottom' id='authorInfo'>");
		out.println("					Designed by Examplesoft's E-franchise Server<br/>");
		out.println("					Pay a visit to the <a href='http://author.example' title='http://author.example'>author's site</a> for more information!");
		out.println("				</div>");
		out.println("	</body>");
		out.println("</html>");
		out.flush();
		// Closing a PrintWriter over a StringWriter leaves the buffered text readable through
		// toString.
		out.close();
		return html.toString();
	}
	
	@Override
	public String getDetailedVoteResults(){
		StringWriter html = new StringWriter();
		PrintWriter out = new PrintWriter(html);
		out.println("<html>");
		out.println("	<head>");
		out.println("		<meta charset='utf-8'/>");
		out.println("		<title>" + config.getTitle() + " results</title>");
		out.println("	</head>");
		out.println("	<body>");
		out.println("		<nav>");
		out.println("			<ul>");
		out.println("				<li><a href='#voteSummary'>Vote Statistics</a></li>");
		out.println("				<li><a href='#results'>All Votes Per Item</a></li>");
		out.println("				Votes cast per Station.");
		out.println("				<ul>");
		// Each voter key is written as is, as both the anchor target and the link text.
		for(String key: allVotes.keySet()) {
			out.println("					<li><a href='#" + key + "'> " + key + "</a></li>");
		}
		out.println("				</ul>");
		out.println("				<li><a href='#authorInfo'>End</a></li>");
		out.println("			</ul>");
		out.println("		</nav>");
		out.println("			<div id='titlePanel'>");
		out.println("				<h2>" + config.getTitle() + "</h2>");
		out.println("				<h3><i>" + config.getComments() + "</i></h3>");
		out.println("			</div>");
		out.println("		<div id='voteSummary'>");
		out.println("			<table border='1'>");
		out.println("				<tr>");
		out.println("					<td>Total Number of Votes Cast:</td>");
		out.println("					<td>" + (totalVotes+failedVotes)  + "</td>");
		out.println("				</tr>");
		out.println("				<tr>");
		out.println("					<td>Total Number of Valid Votes Cast:</td>");
		out.println("					<td>" + totalVotes  + "</td>");
		out.println("				</tr>");
		out.println("				<tr>");
		out.println("					<td>Total Number of Invalid Votes Cast:</td>");
		out.println("					<td>" + failedVotes  + "</td>");
		out.println("				</tr>");
		out.println("				<tr>");
		out.println("					<td>Total Number Stations who Voted:</td>");
		out.println("					<td>" + allVotes.keySet().size()  + "</td>");
		out.println("				</tr>");
		out.println("			</table>");
		out.println("		</div>");
		ArrayList<SOPVote> allGrades = new ArrayList<SOPVote>();
		for(String key : allVotes.keySet()) {
			allGrades.addAll(allVotes.get(key));
		}
		HashMap<String, ArrayList<Integer>> res = new HashMap<>();
		for (String option : getOptions()) {
			ArrayList<Integer> array = new ArrayList<>();
			for (int i = 0; i < getOptions().size(); ++i)
				array.add(0);
			res.put(option, array);
		}
		for (SOPVote sv : allGrades) {
			for (String s : getOptions()) {
				int pos = sv.getOptions().indexOf(s);
				if (pos < 0) continue; // an item the voter deleted has no position
				int former = res.get(s).get(pos);
				former++;
				res.get(s).set(pos, former);
			}
		}
		out.println("		<div>");
		out.println("			<p id='results'>");
		out.println("			<h2>Results</h2>");
		out.println("				<table border='1'>");
		out.println("				<tr>");
		out.println("					<th>Items Being Ordered</th>");
		for(int i = 0; i < getOptions().size(); ++i) {
			out.println("					<th>Position " + (i+1) + "</th>");
		}
		out.println("				</tr>");
		for (String option : getOptions()) {
			ArrayList<Integer> counts = res.get(option);
			out.println("				<tr>");
			out.println("					<td>" + option + "</td>");
			for (Integer i : counts) {
				out.println("						<td>" + i + "</td>");
			}
			out.println("				</tr>");
		}
		out.println("				</table>");
		out.println("			</p>");
		out.println("		</div>");
		// Repeats the position tally over just this key's votes, using a fresh table each time so
		// counts from other stations do not carry over.
		for(String key: allVotes.keySet()) {
			allGrades = allVotes.get(key);
			HashMap<String, ArrayList<Integer>> res2 = new HashMap<>();
			for (String option : getOptions()) {
				ArrayList<Integer> array = new ArrayList<>();
				for (int i = 0; i < getOptions().size(); ++i)
					array.add(0);
				res2.put(option, array);
			}
			for (SOPVote sv : allGrades) {
				for (String s : getOptions()) {
					int pos = sv.getOptions().indexOf(s);
					if (pos < 0) continue; // an item the voter deleted has no position
					int former = res2.get(s).get(pos);
					former++;
					res2.get(s).set(pos, former);
				}
			}
			out.println("		<div>");
			out.println("			<p>");
			out.println("			<h2 id='" + key + "'>" + key + "</h2>");
			out.println("				<table border='1'>");
			out.println("				<tr>");
			out.println("					<th>Items Being Ordered</th>");
			for(int i = 0; i < getOptions().size(); ++i) {
				out.println("					<th>Position " + (i+1) + "</th>");
			}
			out.println("				</tr>");
			for (String option : getOptions()) {
				ArrayList<Integer> counts = res2.get(option);
				out.println("				<tr>");
				out.println("					<td>" + option + "</td>");
				for (Integer i : counts) {
					out.println("						<td>" + i + "</td>");
				}
				out.println("				</tr>");
			}
			out.println("				</table>");
			out.println("			</p>");
			out.println("		</div>");
		}
		out.println("				<div align='center' style='float:bottom' id='authorInfo'>");
		out.println("					Designed by Examplesoft's E-franchise Server<br/>");
		out.println("					Pay a visit to the <a href='http://author.example' title='http://author.example'>author's site</a> for more information!");
		out.println("				</div>");
		out.println("	</body>");
		out.println("</html>");
		out.flush();
		out.close();
		return html.toString();
	}
	
	@Override
	public String toString() {
		return getName();
	}

	public static SOPConfiguration getConfig() {
		return config;
	}

	public static void setConfig(SOPConfiguration config) {
		ScaleOfPreference.config = config;
	}

	public static ArrayList<SOPVote> getVotes() {
		return votes;
	}

	public static void setVotes(ArrayList<SOPVote> votes) {
		ScaleOfPreference.votes = votes;
	}

	public static ArrayList<Station> getConnectedClients() {
		return connectedClients;
	}

	public static void setConnectedClients(ArrayList<Station> connectedClients) {
		ScaleOfPreference.connectedClients = connectedClients;
	}

	public static ArrayList<Station> getDisconnectedClients() {
		return disconnectedClients;
	}

	public static void setDisconnectedClients(ArrayList<Station> disconnectedClients) {
		ScaleOfPreference.disconnectedClients = disconnectedClients;
	}

	public static ArrayList<Station> getFinishedVoting() {
		return finishedVoting;
	}

	public static void setFinishedVoting(ArrayList<Station> finishedVoting) {
		ScaleOfPreference.finishedVoting = finishedVoting;
	}

	/**
	 * Returns the configuration's own list, so addOption and any caller's changes alter the
	 * configuration directly.
	 */
	public static ArrayList<String> getOptions() {
		return config.getOptions();
	}

	public static void setOptions(ArrayList<String> options) {
		config.setOptions(options);
	}
	
	public static boolean addOption(String option) {
		// Duplicates are detected by equals and refused with false, leaving the list unchanged.
		if (getOptions().contains(option)) {
			return false;
		}
		getOptions().add(option);
		return true;
	}

	public static void setTitle(String title) {
		config.setTitle(title);
	}

	public static String getTitle() {
		return config.getTitle();
	}

	public static String getComments() {
		return config.getComments();
	}

	public static void setComments(String comments) {
		config.setComments(comments);
	}

	public static JLabel getVoteLabel() {
		return voteLabel;
	}

	public static void setVoteLabel(JLabel voteLabel) {
		ScaleOfPreference.voteLabel = voteLabel;
	}

	public static JList<Station> getFinishedVotingStationsList() {
		return finishedVotingStationsList;
	}

	public static void setFinishedVotingStationsList(
			JList<Station> finishedVotingStationsList) {
		ScaleOfPreference.finishedVotingStationsList = finishedVotingStationsList;
	}

	public static JList<Station> getVotingStationsList() {
		return votingStationsList;
	}

	public static void setVotingStationsList(JList<Station> votingStationsList) {
		ScaleOfPreference.votingStationsList = votingStationsList;
	}

	public static JList<Station> getDisconnectedStationsList() {
		return disconnectedStationsList;
	}

	public static void setDisconnectedStationsList(
			JList<Station> disconnectedStationsList) {
		ScaleOfPreference.disconnectedStationsList = disconnectedStationsList;
	}

	@Override
	public String getVoteResults(Voter client) {
		StringWriter html = new StringWriter();
		PrintWriter out = new PrintWriter(html);
		out.println("<html>");
		out.println("	<head>");
		out.println("		<meta charset='utf-8'/>");
		out.println("		<title>" + config.getTitle() + " results</title>");

		out.println("	</head>");
		out.println("	<body>");

		// Only votes filed under exactly the client's toString are found; if nothing is stored
		// there, the lookup yields null.
		String key = client.toString();
		ArrayList<SOPVote> allGrades = allVotes.get(key);
		HashMap<String, ArrayList<Integer>> res2 = new HashMap<>();
		for (String option : getOptions()) {
			ArrayList<Integer> array = new ArrayList<>();
			for (int i = 0; i < getOptions().size(); ++i)
				array.add(0);
			res2.put(option, array);
		}
		// With no votes the tally stays all zeros, and the branch below prints a message in place
		// of the table.
		if (allGrades != null) {
			for (SOPVote sv : allGrades) {
				for (String s : getOptions()) {
					int pos = sv.getOptions().indexOf(s);
					if (pos < 0) continue; // an item the voter deleted has no position
					int former = res2.get(s).get(pos);
					former++;
					res2.get(s).set(pos, former);
				}
			}
		}
		out.println("		<div>");
		// A missing key and an empty list both count as not having voted.
		if (allVotes.get(client.toString()) == null || allVotes.get(client.toString()).isEmpty()) {
			out.println("			<p>");
			out.println("				<h1><center>You have not cast any votes</center></h1>");
			out.println("			</p>");
		} else {
			out.println("			<p id='" + key + "'>");
			out.println("			<h2>Results</h2>");
			out.println("				<table border='1'>");
			out.println("				<tr>");
			out.println("					<th>Items Being Ordered</th>");
			for(int i = 0; i < getOptions().size(); ++i) {
				out.println("					<th>Position " + (i+1) + "</th>");
			}
			out.println("				</tr>");
			for (String option : getOptions()) {
				ArrayList<Integer> counts = res2.get(option);
				out.println("				<tr>");
				out.println("					<td>" + option + "</td>");
				for (Integer i : counts) {
					out.println("						<td>" + i + "</td>");
				}
				out.println("				</tr>");
			}
			out.println("				</table>");
			out.println("			</p>");
		}
		out.println("		</div>");
		out.println("				<div align='center' style='float:bottom' id='authorInfo'>");
		out.println("					Designed by Examplesoft's E-franchise Server<br/>");
		out.println("					Pay a visit to the <a href='http://author.example' title='http://author.example'>author's site</a> for more information!");
		out.println("				</div>");
		out.println("	</body>");
		out.println("</html>");
		out.flush();
		out.close();
		return html.toString();
	}

	@Override
	public void startVoting() {
		// Replaces every shared collection and zeroes both counters; the configuration, the Swing
		// lists and the label are left as they are.
		allVotes = new HashMap<String, ArrayList<SOPVote>>();
		connectedClients = new ArrayList<Station>();
		disconnectedClients = new ArrayList<Station>();
		finishedVoting = new ArrayList<Station>();
		totalVotes =0;
		failedVotes=0;
		ID_IPMap = new HashMap<String, String>();
	}

	@Override
	public JPanel getVoteConfigurationScreen() {
		return new SOPConfigurationScreen();
	}

	/**
	 * Returns the raw long count, unlike getVoteCastCount, which narrows it to int.
	 */
	public static long getTotalVotes() {
		return totalVotes;
	}
}
