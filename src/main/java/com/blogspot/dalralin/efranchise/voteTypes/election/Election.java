/*
 * Runs one kind of ballot on the server: it holds the portfolios and aspirants of an election,
 * admits client stations, records each station's ballots and renders the tallies as HTML pages.
 * All run state lives in static fields, so every instance shares one configuration, one vote map
 * and one set of station lists, and startVoting() resets them before a new run. Stations enter
 * through authenticateClient(), send ballots through vote(), and leave through canEndVoting() or
 * clientDisconnected(). Each of these moves the station between the three Swing list models shown
 * on the server screen. The report methods recount every portfolio from talliedVotes each time
 * they are called, using the votesForEachAspirant field as a work map that their sort comparators
 * also read.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * This represents the actual election
 */
public class Election implements VoteType {
	private static final long serialVersionUID = -7756929496819621561L;
	private final String name = "Election";
	private final String description = "This is a type of voting in which there are different portfolio or positions"
			+ "and at least one aspirant for the for each portfolio. Every portfolio has a name and a description.An aspirant also has a name, title, political affiliation and images to identify him."
			+ "There can be only one portfolio with a specified name but aspirants may bear the same name. You must however"
			+ "ensure there is a distinguishing factor for aspirants with the same name so that the voters will not confuse them." + "<br><br>As the "
			+ "name suggests, this can be typically used for Elections where individuals are to be voted into positions.";
	/**
	 * Work map from aspirant to count, rebuilt for each portfolio by the report methods. It is a
	 * field rather than a local so the anonymous comparators can read it while sorting, and the
	 * map they read is always the one built just before that sort.
	 */
	private HashMap<Aspirant, Integer> votesForEachAspirant;

	/**
	 * Counts ballots rejected by vote(), either because they are not ElectionVote objects or
	 * because isValidVote() refused them. The reports add it to totalVotesCast to get the overall
	 * total.
	 */
	private static int failedVotes;
	private static Logger logger = Logger.getLogger(Election.class.getName());
	/**
	 * Stations searched by vote() when a ballot arrives keyed by server ID instead of IP.
	 * addConnectedStation() does not add to this list; it only updates the Swing model.
	 */
	protected static ArrayList<Station> connectedStations;
	private static ArrayList<Station> disConnectedStationsList;
	/**
	 * Stations checked by authenticateClient() and clientDisconnected(). A station found here is
	 * refused a new login, and its disconnection is ignored.
	 */
	protected static ArrayList<Station> finishedVotingList;
	private static JList<Station> votingStations;
	/**
	 * Stores details of stations that have disconnected
	 */
	public static JList<Station> disconnectedStations;

	/**
	 * List containing the stations that have completed their voting and may no longer connect to the server
	 */
	protected static JList<Station> finishedVotingStations;
	/**
	 * Maps voter IP addresses to their corresponding IDs
	 */
	private static HashMap<String, String> ID_IPMap;
	/**
	 * Updated by vote() after every accepted ballot. This class reads it but never creates it, so
	 * it must be set before the first vote arrives.
	 */
	public static JLabel totalVotesLabel;
	/**
	 * Counts accepted ballots only. It is a long here, but getVoteCastCount() narrows it to int.
	 */
	private static long totalVotesCast = 0;
	private static ElectionConfiguration config;
	/**
	 * Each station's accepted ballots, keyed by the voter string carried on the ballot, which is
	 * either an IP address or a server ID. vote() moves a station's list from one key to the
	 * other, so each station keeps a single entry.
	 */
	private static HashMap<String, ArrayList<ElectionVote>> talliedVotes;
	static {
		// config has no initializer, so it is always null when the class is first loaded, and this
		// block runs exactly once to create the shared state.
		if (config == null) {
			config = new ElectionConfiguration();
			talliedVotes = new HashMap<String, ArrayList<ElectionVote>>();
			connectedStations = new ArrayList<Station>();
			// Goes through the setter, so disConnectedStationsList is written the same way
			// startVoting() writes it.
			setDisConnectedStationsList(new ArrayList<Station>());
			finishedVotingList = new ArrayList<Station>();
			ID_IPMap = new HashMap<String, String>();
		}
	}

	/**
	 * Creates a new Election voting handler.
	 */
	public Election() {
		Election.class.getName();
	}

	@Override
	public JPanel getVoteConfigurationScreen() {
		return new ElectionConfigurationScreen();
	}

	@Override
	public boolean isFullyConfigured() {
		// The checks run in order: title first, then a non-empty portfolio list, then each
		// portfolio. Only the first failure is logged before false is returned.
		if (config.getTitle() == null || config.getTitle().isEmpty()) {
			logger.warning("No title");
			return false;
		}
		ArrayList<Portfolio> portfolios = config.getPortfolios();
		if (portfolios.isEmpty()) {
			logger.warning("No portfolios");
			return false;
		}
		// A single portfolio that fails hasMinimumConfiguration() makes the whole election
		// unready, even if every other portfolio passes.
		for (Portfolio pfl : portfolios) {
			if (!pfl.hasMinimumConfiguration()) {
				logger.warning("portfolio " + pfl + " does not have minimum allowed configuratioin");
				return false;
			}
		}
		return true;
	}

	@Override
	public void configurationDone() {

	}

	@Override
	public ServerConfiguration getConfiguration() {
		return config;
	}

	/**
	 * Get the list of portfolios available for selection in the running election.
	 * 
	 * @return the portfolios for slection.
	 */
	public static ArrayList<Portfolio> getPortfolios() {
		return config.getPortfolios();
	}

	/**
	 * Adds the seleced portfolio to the list of portfolios, if it has not already been added
	 * 
	 * @param portfolio
	 *            the portfolio to add
	 * @return true if portfolio is added, false otherwise.
	 */
	protected static boolean addPortfolio(Portfolio portfolio) {
		// Duplicates are found with Portfolio.equals, so what counts as "the same portfolio" is
		// whatever that method compares.
		for (Portfolio pfl : config.getPortfolios()) {
			if (pfl.equals(portfolio)) {
				logger.info("Portfolio duplicate not added " + portfolio.getName());
				return false;
			}
		}
		config.getPortfolios().add(portfolio);
		logger.info("Portfolio added " + portfolio.getName());
		return true;
	}

	/**
	 * Removes the selected portfolio from the list, if it is present
	 * 
	 * @param selectedValue
	 *            the portfolio to remove.
	 * 
	 * @return true of the portfolio is removed, false other wise.
	 */
	protected static boolean removePortfolio(Portfolio selectedValue) {
		// Scans by index so the matching slot can be removed directly. It returns on the first
		// equal portfolio, so any later equal entries stay in the list.
		for (int i = 0; i < config.getPortfolios().size(); i++) {
			Portfolio pfl = config.getPortfolios().get(i);
			if (pfl.equals(selectedValue)) {
				// List.remove(int) returns the element that was removed. It is non-null for any
				// non-null entry, so a match normally returns true.
				Portfolio p = config.getPortfolios().remove(i);
				if (p != null)
					return true;
			}
		}
		return false;
	}

	/**
	 * Set a new list of portfolios for the various available portfolios.
	 * 
	 * @param portfolios
	 *            the portfolios to be available for executing the voting.
	 */
	public static void setPortfolios(ArrayList<Portfolio> portfolios) {
		// Swaps the live list inside the shared configuration. Callers such as getPortfolios() see
		// the new list from then on.
		config.setPortfolios(portfolios);
	}

	/**
	 * Duplicates the list of described portfolios. Edits made in the returned list do not affect the original
	 * 
	 * @return a cloned list of portfolios
	 * 
	 */
	public static ArrayList<Portfolio> clonePortfolios() {
		ArrayList<Portfolio> clone = new ArrayList<Portfolio>();
		// Each entry is replaced by the result of its own clone(), placed in a new list. How deep
		// the copy goes depends on Portfolio.clone().
		for (Portfolio portfolio : config.getPortfolios()) {
			clone.add(portfolio.clone());
		}
		return clone;
	}

	@Override
	public void setConfiguration(ServerConfiguration configuration) {
		// If the cast fails, the warning is logged and the previous configuration stays in place,
		// so callers get no error signal.
		try {
			config = (ElectionConfiguration) configuration;
		} catch (ClassCastException e) {
			logger.warning("This is not an election configuration");
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * Obtains the configuration for the running election
	 * 
	 * @return the election configuration
	 */
	public static ElectionConfiguration getConfig() {
		return config;
	}

	/**
	 * Sets a new configuration for the running election.
	 * 
	 * @param config
	 *            the config to set
	 */
	public static void setConfig(ElectionConfiguration config) {
		Election.config = config;
	}

	@Override
	public JPanel getServerVotingScreen() {
		return new VotingScreen();
	}

	@Override
	public String toString() {
		return this.getName();
	}

	@Override
	public synchronized boolean authenticateClient(Voter client) {
		// Only Station voters are admitted. Any other Voter falls through, is logged and is
		// refused.
		if (client instanceof Station) {
			// A station that already ended its voting through canEndVoting() and is in
			// finishedVotingList cannot log in again.
			if (hasFinishedVoting(client)) {
				return false;
			}
			// A returning station that is in the disconnected list is taken out of both the
			// disconnected and finished Swing models before it is shown again as connected. The
			// loop stops at the first match.
			for (Station station : getDisConnectedStationsList()) {
				if (station.equals(client)) {
					// disconnectedStations and finishedVotingStations are read here but never
					// created in this class, so both must be set before a known disconnected
					// station reconnects.
					DefaultListModel<Station> model = (DefaultListModel<Station>) disconnectedStations.getModel();
					boolean removed = model.removeElement(station);
					model = (DefaultListModel<Station>) finishedVotingStations.getModel();
					model.removeElement((Station) client);
					if (removed) {
						logger.info("Client removed from disconnected list");
					} else {
						logger.info("Client could not be removed");
					}
					break;
				}
			}
			// Adds the station only to the voting-stations Swing model. The connectedStations list
			// is not touched.
			addConnectedStation((Station) client);
			return true;
		} else {
			logger.warning("Client is not valid");
		}
		return false;
	}

	/**
	 * Linear scan using Station.equals. The cast is safe because authenticateClient only calls
	 * this after its instanceof Station check.
	 */
	private boolean hasFinishedVoting(Voter client) {
		boolean finished = false;
		for (Station st : finishedVotingList) {
			if (st.equals((Station) client)) {
				finished = true;
				break;
			}
		}
		return finished;
	}

	@Override
	public ClientSideVotingScreen getClientVotingScreen(Voter voter) {
		// The client screen receives the shared configuration and the voter's string form.
		// getVoteResults() uses that same toString value to look up ballots.
		return new ClientVotingScreen(config, voter.toString());
	}

	@Override
	public synchronized boolean vote(Vote vote) {
		// Rejected ballots still raise failedVotes, so they show up in the "invalid" row of the
		// reports.
		if (!(vote instanceof ElectionVote)) {
			logger.warning("Not a valid vote for an Election.");
			failedVotes++;
			return false;
		}
		ElectionVote theVote = (ElectionVote) vote;
		if (!isValidVote(theVote)) {
			failedVotes++;
			logger.warning("This may be a forged vote. Cannot cast");
			return false;
		}
		// collect any votes already cast by this voter
		ArrayList<ElectionVote> votesForThisStation = talliedVotes.get(theVote.getVoter());
		// With no list under the ballot's key, the code looks for the station's earlier list under
		// its other identity. For a station with IP ip and server ID sid: ballots arriving as ip
		// are stored under ip. A later ballot from sid finds the station in connectedStations,
		// moves the list from ip to sid and records ip→sid. A ballot from ip after that finds sid
		// in ID_IPMap and moves the list back to ip.
		if (votesForThisStation == null) {
			// voter may have changed IP addresses
			if (!ProgramUtilities.isValidIpadddress(theVote.getVoter())) {
				for (Station st : connectedStations) {
					if (theVote.getVoter().equals(st.getServerID())) {
						// remove() returns null when nothing was stored under the IP. In that case
						// the code falls through to the first-time branch below, though the IP→ID
						// mapping is still recorded.
						votesForThisStation = talliedVotes.remove(st.getIP());
						ID_IPMap.put(st.getIP(), theVote.getVoter());
						break;
					}
				}
			} else {
				String id = ID_IPMap.get(theVote.getVoter());
				if (id != null) {
					votesForThisStation = talliedVotes.remove(id);
				}
			}
		}
		// Re-putting under the current key completes the move from the old key. Without it, a
		// migrated list would be lost.
		if (votesForThisStation != null) {
			votesForThisStation.add(theVote);
			talliedVotes.put(theVote.getVoter(), votesForThisStation);
		} else {
			// voting for the first time
			votesForThisStation = new ArrayList<ElectionVote>();
			votesForThisStation.add(theVote);
			talliedVotes.put(theVote.getVoter(), votesForThisStation);
		}
		totalVotesCast++;
		// totalVotesCast is updated first and then shown, so the label always matches the count
		// after each accepted ballot.
		totalVotesLabel.setText(totalVotesCast + "");
		return true;
	}

	/**
	 * Checks whether the vote is valid or not.
	 * 
	 * @param vote
	 *            the vote to check.
	 * @return if it is a valid vote or not.
	 */
	boolean isValidVote(ElectionVote vote) {
		// Returns true for every ballot. vote() still routes each ballot through here, so a
		// refusal would be counted in failedVotes.
		return true;
	}

	/**
	 * Get the list of currently connected stations
	 * 
	 * @return the connected stations
	 */
	public static ArrayList<Station> getConnectedStations() {
		return connectedStations;
	}

	public static void setConnectedStations(ArrayList<Station> connectedStations) {
		Election.connectedStations = connectedStations;
		// A null list skips the refresh. A non-null list triggers updateUI(), which needs
		// votingStations to be set already.
		if (null != connectedStations) {
			getVotingStations().updateUI();
		}
	}

	/**
	 * Get a mapping of client std ID and the votes they cast
	 * 
	 * @return a HashMap of Station ID and its vote
	 */
	public static HashMap<String, ArrayList<ElectionVote>> getTalliedVotes() {
		return talliedVotes;
	}

	/**
	 * Adds a client to the list of currently connected clients
	 * 
	 * @param element
	 */
	public static void addConnectedStation(Station element) {
		// Creates the Swing list and its DefaultListModel the first time it is needed. The other
		// methods cast this model to DefaultListModel, so a list set through setVotingStations
		// must use that model type too.
		if (getVotingStations() == null) {
			setVotingStations(new JList<Station>());
			getVotingStations().setModel(new DefaultListModel<Station>());
		}
		DefaultListModel<Station> model = (DefaultListModel<Station>) getVotingStations().getModel();
		model.addElement(element);

	}

	@Override
	public JDialog getSettingsScreen() {
		return new ElectionSettingsDialog();
	}

	/**
	 * This is called to indicate that a previously authenticated link has disconnected. It Updates the model lists as required
	 * 
	 * @param client
	 *            the client disconnected
	 */
	@Override
	public void clientDisconnected(Voter client) {
		// Non-station or null clients are ignored without logging.
		if (client == null || (!(client instanceof Station))) {
			return;
		}
		if (getDisConnectedStationsList() == null) {
			setDisConnectedStationsList(new ArrayList<Station>());
		}
		// Stations already shown as disconnected, or that have finished voting, are left alone. A
		// finished station's drop is expected and should not move it back to the disconnected
		// list.
		if (getDisConnectedStationsList().contains(client)) {
			return;
		}
		if (finishedVotingList.contains(client)) {
			return;
		}
		// Moves the station out of both the voting and finished models and into the disconnected
		// model. Only the Swing models change; disConnectedStationsList itself is not added to.
		DefaultListModel<Station> model = (DefaultListModel<Station>) getVotingStations().getModel();
		model.removeElement((Station) client);
		model = (DefaultListModel<Station>) finishedVotingStations.getModel();
		model.removeElement((Station) client);
		model = (DefaultListModel<Station>) disconnectedStations.getModel();
		Station s = (Station) client;
		model.addElement(s);
	}

	@Override
	public Voter initVoter(Socket client, String id) {
		return new Station(client, id);
	}

	@Override
	public boolean canEndVoting(Voter client) {
		// Any Station may end its voting. It is moved out of the voting and disconnected models
		// into the finished model, and true is returned; other voters get false.
		if (client instanceof Station) {
			DefaultListModel<Station> model = (DefaultListModel<Station>) getVotingStations().getModel();
			model.removeElement((Station) client);
			model = (DefaultListModel<Station>) disconnectedStations.getModel();
			model.removeElement((Station) client);
			model = (DefaultListModel<Station>) finishedVotingStations.getModel();
			model.addElement((Station) client);
			return true;
		}
		return false;
	}

	@Override
	public synchronized int getVoteCastCount() {
		// Narrows the long counter to int for the VoteType interface.
		return (int) totalVotesCast;
	}

	@Override
	public String getSummaryVoteResults() {
		// Builds the page in memory. The writer only wraps the StringWriter, and html.toString()
		// after flush returns the full text.
		StringWriter html = new StringWriter();
		PrintWriter out = null;
		out = new PrintWriter(html);
		out.println("<html>");
		out.println("\t<head>");
		out.println("\t\t<meta charset='utf-8'/>");
		out.println("\t\t<title>" + config.getTitle() + " results" + "</title>");
		out.println("\t</head>");
		out.println("\t<body>");
		// index
		out.println("\t\t<nav>");
		out.println("\t\t\t<ul>");
		out.println("\t\t\t\t<li><a href='#voteSummary'>Election Statistics</a></li>");
		out.println("\t\t\t\t<li><a href='#votesPerPortfolio'>All Votes</a></li>");
		out.println("\t\t\t\t<ul>");
		// Each portfolio name doubles as the anchor id of its section further down, so a name with
		// spaces or quotes changes how the link resolves.
		for (Portfolio pfl : getPortfolios()) {
			out.println("\t\t\t\t<li><a href='#" + pfl.getName() + "'>" + pfl.getName() + "</a></li>");
		}
		out.println("\t\t\t\t</ul>");
		out.println("\t\t\t\t<li><a href='#authorInfo'>End</a></li>");
		out.println("\t\t\t</ul>");
		out.println("\t\t</nav>");
		// title
		out.println("\t\t\t<div class='titlePanel'>");
		out.println("\t\t\t\t<h2>" + config.getTitle() + "</h2>");
		out.println("\t\t\t\t<h3><i>" + config.getDescription() + "</i></h3>");
		// summary table
		out.println("\t\t\t</div>");
		out.println("\t\t<div id='voteSummary'>");
		out.println("\t\t\t<table border='1'>");
		out.println("\t\t\t<tr>");
		out.println("\t\t\t\t<td>Total Number of Votes Cast:</td>");
		// The overall total is valid plus rejected ballots. For example, 40 accepted and 2
		// rejected shows 42, 40 and 2 in the three rows.
		out.println("\t\t\t\t<td>" + (totalVotesCast + failedVotes) + "</td>");
		out.println("\t\t\t</tr>");
		out.println("\t\t\t<tr>");
		out.println("\t\t\t\t<td>Total Number of Valid Votes Cast:</td>");
		out.println("\t\t\t\t<td>" + totalVotesCast + "</td>");
		out.println("\t\t\t</tr>");
		out.println("\t\t\t<tr>");
		out.println("\t\t\t\t<td>Total Number of Invalid Votes Cast:</td>");
		out.println("\t\t\t\t<td>" + failedVotes + "</td>");
		out.println("\t\t\t</tr>");
		out.println("\t\t\t<tr>");
		out.println("\t\t\t\t<td>Total Number Stations who Voted:</td>");
		// Counts map keys. Because vote() moves a station's list instead of duplicating it, each
		// station counts once at the moment of the report.
		out.println("\t\t\t\t<td>" + talliedVotes.keySet().size() + "</td>");
		out.println("\t\t\t</tr>");
		out.println("\t\t\t</table>");
		out.println("\t\t</div>");
		// each portfolio
		out.println("\t\t<div id='votesPerPortfolio'>");
		for (Portfolio pfl : getPortfolios()) {
			out.println("\t\t<div id='" + pfl.getName() + "'>");
			out.println("\t\t\t<h3><u>Results for " + pfl.getName() + "</u></h3>");
			out.println("\t\t\t\t<table border='1'>");
			out.println("\t\t\t\t<tr>");
			out.println("\t\t\t\t\t<th>Aspirants</th>");
			out.println("\t\t\t\t\t<th>Total Votes Received</th>");
			out.println("\t\t\t\t\t<th>Percentage Votes Obtained</th>");
			out.println("\t\t\t\t</tr>");

			// work out results for the portfolio
			int totalVotesForPortfolio = 0;
			// initialize a hash map for he aspirants
			votesForEachAspirant = new HashMap<Aspirant, Integer>();
			// Seeding every aspirant with 0 puts candidates who received no ballots in the table,
			// and it gives each aspirant a boxed count that the tally loop can unbox.
			for (Aspirant asp : pfl.getAspirants()) {
				votesForEachAspirant.put(asp, 0);
			}
			// flatten all votes
			ArrayList<ElectionVote> votes = new ArrayList<ElectionVote>();
			// Every station's ballots are gathered again for each portfolio, so the whole vote map
			// is walked once per portfolio.
			for (String v : talliedVotes.keySet()) {
				votes.addAll(talliedVotes.get(v));
			}
			// tally the votes for this portfolio
			for (ElectionVote v : votes) {
				// getAspirant returns null when a ballot made no choice for this portfolio. Such
				// ballots are left out of both the aspirant counts and the portfolio total.
				Aspirant asp = v.getAspirant(pfl);
				if (asp != null) {
					int i = votesForEachAspirant.get(asp);
					i++;
					votesForEachAspirant.put(asp, i);
					totalVotesForPortfolio++;
				}
			}

			// sort them first
			List<Aspirant> list = new ArrayList<Aspirant>();
			list.addAll(votesForEachAspirant.keySet());
			// Orders aspirants by ascending count, so the fewest votes come first. For counts A=3,
			// B=1, C=2 the rows print as B, C, A. Ties keep no defined order, because the keys
			// come from a HashMap.
			Collections.sort(list, new Comparator<Aspirant>() {
				@Override
				public int compare(Aspirant o1, Aspirant o2) {
					int a = votesForEachAspirant.get(o1);
					int b = votesForEachAspirant.get(o2);
					if (a < b) {
						return -1;
					} else if (a > b) {
						return 1;
					}
					return 0;
				}
			});
			for (Aspirant asp : list) {
				out.println("\t\t\t\t<tr>");
				out.println("\t\t\t\t\t<td>" + asp.getName() + "</td>");
				out.println("\t\t\t\t\t<td>" + votesForEachAspirant.get(asp) + "</td>");
				// The count times 100 is an int product, which is then divided by the portfolio
				// total as a double. For example, 1 of 3 gives 100 / 3.0 = 33.33 after the %1.2f
				// format.
				double percentage = votesForEachAspirant.get(asp) * 100 / (double) totalVotesForPortfolio;
				out.printf("\t\t\t\t\t<td> %1.2f </td>\n", percentage);
				out.println("\t\t\t\t</tr>");
			}
			out.println("\t\t\t\t</table>");
			out.println("\t\t</div>");
		}
		out.println("\t\t</div>");

		// author info
		out.println("\t\t\t\t<div align='center' style='float:bottom' id='authorInfo'>");
		out.println("\t\t\t\t\tDesigned by Corvel's E-franchise Server<br/>");
		out.println("\t\t\t\t\t" + "Pay a visit to the <a href='http://author-site.example'" + " title='http://author-site.example'>author's site</a>"
				+ " for more information!");
		out.println("\t\t\t\t</div>");

		out.println("\t</body>");
		out.println("</html>");

		out.flush();
		// Closing a PrintWriter over a StringWriter does not clear the buffer, so the text is
		// still read after close.
		out.close();
		return html.toString();
	}

	@Override
	public String getDetailedVoteResults() {
		StringWriter html = new StringWriter();
		PrintWriter out = null;
		out = new PrintWriter(html);
		out.println("<html>");
		out.println("\t<head>");
		out.println("\t\t<meta charset='utf-8'/>");
		out.println("\t\t<title>" + config.getTitle() + " results" + "</title>");
		out.println("\t</head>");
		out.println("\t<body>");
		// index
		out.println("\t\t<nav>");
		out.println("\t\t\t<ul>");
		out.println("\t\t\t\t<li><a href='#voteSummary'>Election Statistics</a></li>");
		out.println("\t\t\t\t<li><a href='#votesPerPortfolio'>All Votes</a></li>");
		out.println("\t\t\t\t<ul>");
		for (Portfolio pfl : getPortfolios()) {
			out.println("\t\t\t\t<li><a href='#" + pfl.getName() + "'>" + pfl.getName() + "</a></li>");
		}
		out.println("\t\t\t\t</ul>");
		out.println("\t\t\t\tVotes cast Per Station");
		out.println("\t\t\t\t<ul>");
		// Each station's key becomes an anchor "client" + key, which matches the h2 ids written in
		// the detailed section below.
		for (String str : talliedVotes.keySet()) {
			out.println("\t\t\t\t<li><a href='#client" + str + "'>" + str + "</a></li>");
		}
		out.println("\t\t\t\t</ul>");
		out.println("\t\t\t\t<li><a href='#authorInfo'>End</a></li>");
		out.println("\t\t\t</ul>");
		out.println("\t\t</nav>");
		// title
		out.println("\t\t\t<div class='titlePanel'>");
		out.println("\t\t\t\t<h2>" + config.getTitle() + "</h2>");
		out.println("\t\t\t\t<h3><i>" + config.getDescription() + "</i></h3>");
		// summary table
		out.println("\t\t\t</div>");
		out.println("\t\t<div id='voteSummary'>");
		out.println("\t\t\t<table border='1'>");
		out.println("\t\t\t<tr>");
		out.println("\t\t\t\t<td>Total Number of Votes Cast:</td>");
		out.println("\t\t\t\t<td>" + (totalVotesCast + failedVotes) + "</td>");
		out.println("\t\t\t</tr>");
		out.println("\t\t\t<tr>");
		out.println("\t\t\t\t<td>Total Number of Valid Votes Cast:</td>");
		out.println("\t\t\t\t<td>" + totalVotesCast + "</td>");
		out.println("\t\t\t</tr>");
		out.println("\t\t\t<tr>");
		out.println("\t\t\t\t<td>Total Number of Invalid Votes Cast:</td>");
		out.println("\t\t\t\t<td>" + failedVotes + "</td>");
		out.println("\t\t\t</tr>");
		out.println("\t\t\t<tr>");
		out.println("\t\t\t\t<td>Total Number Stations who Voted:</td>");
		out.println("\t\t\t\t<td>" + talliedVotes.keySet().size() + "</td>");
		out.println("\t\t\t</tr>");
		out.println("\t\t\t</table>");
		out.println("\t\t</div>");
		// each portfolio
		out.println("\t\t<div id='votesPerPortfolio'>");
		for (Portfolio pfl : getPortfolios()) {
			out.println("\t\t<div id='" + pfl.getName() + "'>");
			out.println("\t\t\t<h3><u>Results for " + pfl.getName() + "</u></h3>");
			out.println("\t\t\t\t<table border='1'>");
			out.println("\t\t\t\t<tr>");
			out.println("\t\t\t\t\t<th>Aspirants</th>");
			out.println("\t\t\t\t\t<th>Total Votes Received</th>");
			out.println("\t\t\t\t\t<th>Percentage Votes Obtained</th>");
			out.println("\t\t\t\t</tr>");
			// work out results for the portfolio
			int totalVotesForPortfolio = 0;
			// initialize a hash map for he aspirants
			votesForEachAspirant = new HashMap<Aspirant, Integer>();
			for (Aspirant asp : pfl.getAspirants()) {
				votesForEachAspirant.put(asp, 0);
			}
			// flatten all votes
			ArrayList<ElectionVote> votes = new ArrayList<ElectionVote>();
			for (String v : talliedVotes.keySet()) {
				votes.addAll(talliedVotes.get(v));
			}
			// tally the votes for this portfolio
			for (ElectionVote v : votes) {
				Aspirant asp = v.getAspirant(pfl);
				if (asp != null) {
					int i = votesForEachAspirant.get(asp);
					i++;
					votesForEachAspirant.put(asp, i);
					totalVotesForPortfolio++;
				}
			}
			// sort them first
			List<Aspirant> list = new ArrayList<Aspirant>();
			list.addAll(votesForEachAspirant.keySet());
			Collections.sort(list, new Comparator<Aspirant>() {
				@Override
				public int compare(Aspirant o1, Aspirant o2) {
					int a = votesForEachAspirant.get(o1);
					int b = votesForEachAspirant.get(o2);
					if (a < b) {
						return -1;
					} else if (a > b) {
						return 1;
					}
					return 0;
				}
			});
			for (Aspirant asp : list) {
				out.println("\t\t\t\t<tr>");
				out.println("\t\t\t\t\t<td>" + asp.getName() + "</td>");
				out.println("\t\t\t\t\t<td>" + votesForEachAspirant.get(asp) + "</td>");
				double percentage = votesForEachAspirant.get(asp) * 100 / (double) totalVotesForPortfolio;
				out.printf("\t\t\t\t\t<td> %1.2f </td>\n", percentage);
				out.println("\t\t\t\t</tr>");
			}
			out.println("\t\t\t\t</table>");
			out.println("\t\t</div>");
		}
		out.println("\t\t</div>");
		// Detailed Results
		out.println("\t\t<div>");
		// For each station, the station's own ballots are recounted per portfolio. Percentages
		// here are relative to that station's ballots for the portfolio, not to the election
		// total.
		for (String voter : talliedVotes.keySet()) {
			out.println("\t\t\t<h2 id='client" + voter + "'>" + "<strong>" + voter + "</strong></h2>");
			// The size is the number of ballots accepted from this station under its current key.
			ArrayList<ElectionVote> vote = talliedVotes.get(voter);
			out.println("<table>");
			out.println("<tr>");
			out.println("<td><strong>Number of votes cast : </strong></td>");
			out.println("<td> " + vote.size() + "</td>");
			out.println("</tr>");
			out.println("</table>");
			out.println("\t\t<p>");
			for (Portfolio pfl : getPortfolios()) {
				out.println("\t\t\t<h4> Results for the " + pfl.getName() + " Portfolio</h4>");
				// A fresh work map per portfolio and station. The comparator below reads the
				// field, so it must be reassigned before the sort that uses it.
				votesForEachAspirant = new HashMap<Aspirant, Integer>();
				int votesForThisPortfolio = 0;
				for (Aspirant asp : pfl.getAspirants()) {
					votesForEachAspirant.put(asp, 0);
				}
				for (ElectionVote ev : vote) {
					Aspirant asp = ev.getAspirant(pfl);
					if (asp != null) {
						int i = votesForEachAspirant.get(asp);
						i++;
						votesForEachAspirant.put(asp, i);
						votesForThisPortfolio++;
					}
				}
				List<Aspirant> list = new ArrayList<Aspirant>();
				list.addAll(votesForEachAspirant.keySet());
				Collections.sort(list, new Comparator<Aspirant>() {
					@Override
					public int compare(Aspirant o1, Aspirant o2) {
						int a = votesForEachAspirant.get(o1);
						int b = votesForEachAspirant.get(o2);
						if (a < b) {
							return -1;
						} else if (a > b) {
							return 1;
						}
						return 0;
					}
				});
				out.println("\t\t\t\t\t<table border='1'>");
				out.println("\t\t\t\t<tr>");
				out.println("\t\t\t\t\t<th>Aspirants</th>");
				out.println("\t\t\t\t\t<th>Total Votes Received</th>");
				out.println("\t\t\t\t\t<th>Percentage Votes Obtained</th>");
				out.println("\t\t\t\t</tr>");
				for (Aspirant asp : list) {
					out.println("\t\t\t\t<tr>");
					out.println("\t\t\t\t\t<td>" + asp.getName() + "</td>");
					out.println("\t\t\t\t\t<td>" + votesForEachAspirant.get(asp) + "</td>");
					// Same int-times-100 then double division as the summary page. For example, 2
					// of 4 ballots from one station gives 50.00.
					double percentage = votesForEachAspirant.get(asp) * 100 / (double) votesForThisPortfolio;
					out.printf("\t\t\t\t\t<td> %1.2f </td>\n", percentage);
					out.println("\t\t\t\t</tr>");
				}
				out.println("\t\t\t\t\t</table>");
			}
			out.println("\t\t\t");
			out.println("\t\t</p>");
		}
		out.println("\t\t</div>");
		// authorship
		out.println("\t\t\t\t<div align='center' style='float:bottom' id='authorInfo'>");
		out.println("\t\t\t\t\tDesigned by Corvel's E-franchise Server<br/>");
		out.println("\t\t\t\t\t" + "Pay a visit to the <a href='http://author-site.example'" + " title='http://author-site.example'>author's site</a>"
				+ " for more information!");
		out.println("\t\t\t\t</div>");
		// time to end
		out.println("\t</body>");
		out.println("</html>");

		out.flush();
		out.close();
		return html.toString();
	}

	/**
	 * Returns the shared list object itself, so callers that change it change the election's
	 * state.
	 */
	public static ArrayList<Station> getDisConnectedStationsList() {
		return disConnectedStationsList;
	}

	public static void setDisConnectedStationsList(ArrayList<Station> disConnectedStationsList) {
		Election.disConnectedStationsList = disConnectedStationsList;
	}

	public static JList<Station> getVotingStations() {
		return votingStations;
	}

	public static void setVotingStations(JList<Station> votingStations) {
		Election.votingStations = votingStations;
	}

	/**
	 * Intended to be used on the client side to obtain the summary vote results
	 * 
	 * @param client
	 *            the client to get the results of
	 * 
	 * @return The html representation of the results
	 */
	public String getVoteResults(Voter client) {
		StringWriter html = new StringWriter();
		PrintWriter out = new PrintWriter(html);
		out.println("<html>");
		out.println("\t<head>");
		out.println("\t\t<meta charset='utf-8'/>");
		out.println("\t\t<title>" + config.getTitle() + " results</title>");
		out.println("\t</head>");
		out.println("\t<body>");
		out.println("\t\t<div>");
		// A missing key and an empty list both lead to the "no votes" message, so the branch below
		// always has at least one ballot to count.
		if (talliedVotes.get(client.toString()) == null || talliedVotes.get(client.toString()).isEmpty()) {
			// no votes cast
			out.println("\t\t\t<p>");
			out.println("\t\t\t\t<h1><center>You have not cast any votes</center></h1>");
			out.println("\t\t\t</p>");
		} else {
			// has voted
			ArrayList<ElectionVote> vote = talliedVotes.get(client.toString());
			// The per-portfolio recount matches the station section of getDetailedVoteResults(),
			// without the election-wide summary and tables.
			for (Portfolio pfl : getPortfolios()) {
				out.println("\t\t\t<h4> Results for the " + pfl.getName() + " Portfolio</h4>");
				votesForEachAspirant = new HashMap<Aspirant, Integer>();
				int votesForThisPortfolio = 0;
				for (Aspirant asp : pfl.getAspirants()) {
					votesForEachAspirant.put(asp, 0);
				}
				for (ElectionVote ev : vote) {
					Aspirant asp = ev.getAspirant(pfl);
					if (asp != null) {
						int i = votesForEachAspirant.get(asp);
						i++;
						votesForEachAspirant.put(asp, i);
						votesForThisPortfolio++;
					}
				}
				List<Aspirant> list = new ArrayList<Aspirant>();
				list.addAll(votesForEachAspirant.keySet());
				Collections.sort(list, new Comparator<Aspirant>() {
					@Override
					public int compare(Aspirant o1, Aspirant o2) {
						int a = votesForEachAspirant.get(o1);
						int b = votesForEachAspirant.get(o2);
						if (a < b) {
							return -1;
						} else if (a > b) {
							return 1;
						}
						return 0;
					}
				});
				out.println("\t\t\t\t\t<table border='1'>");
				out.println("\t\t\t\t<tr>");
				out.println("\t\t\t\t\t<th>Aspirants</th>");
				out.println("\t\t\t\t\t<th>Total Votes Received</th>");
				out.println("\t\t\t\t\t<th>Percentage Votes Obtained</th>");
				out.println("\t\t\t\t</tr>");
				for (Aspirant asp : list) {
					out.println("\t\t\t\t<tr>");
					out.println("\t\t\t\t\t<td>" + asp.getName() + "</td>");
					out.println("\t\t\t\t\t<td>" + votesForEachAspirant.get(asp) + "</td>");
					// Percentages are taken over this station's ballots for the portfolio. For
					// example, 3 ballots choosing A, A and B show 66.67 and 33.33.
					double percentage = votesForEachAspirant.get(asp) * 100 / (double) votesForThisPortfolio;
					out.printf("\t\t\t\t\t<td> %1.2f </td>\n", percentage);
					out.println("\t\t\t\t</tr>");
				}
				out.println("\t\t\t\t\t</table>");
			}
		}
		out.println("\t\t</div>");
		// authorship
		out.println("\t\t\t\t<div align='center' style='float:bottom' id='authorInfo'>");
		out.println("\t\t\t\t\tDesigned by Corvel's E-franchise Server<br/>");
		out.println("\t\t\t\t\t" + "Pay a visit to the <a href='http://author-site.example'" + " title='http://author-site.example'>author's site</a>"
				+ " for more information!");
		out.println("\t\t\t\t</div>");
		// time to end
		out.println("\t</body>");
		out.println("</html>");

		out.flush();
		out.close();
		return html.toString();
	}

	@Override
	public void startVoting() {
		// Replaces every shared collection and zeroes both counters so a new run starts empty. The
		// Swing list models and the totals label are left as they were.
		talliedVotes = new HashMap<String, ArrayList<ElectionVote>>();
		connectedStations = new ArrayList<Station>();
		setDisConnectedStationsList(new ArrayList<Station>());
		finishedVotingList = new ArrayList<Station>();
		totalVotesCast = 0;
		failedVotes = 0;
		// Replacing the map drops every IP-to-ID pairing, so vote() starts key migration afresh.
		ID_IPMap = new HashMap<String, String>();
	}

	/**
	 * Total number of valid votes cast by the participants, excluding invalid votes
	 * 
	 * @return the number of votes cast
	 */
	public static long getTotalVotesCast() {
		// Reads the static counter without the synchronization that getVoteCastCount() uses.
		return totalVotesCast;
	}
}
