/*
 * Implements a grading vote type for a voting server, where voters pick one grade (an option) for
 * each item (a question) under a configured title. Accepted votes go into a static map keyed by
 * voter identifier, and each station moves between three Swing list models as it authenticates,
 * disconnects or finishes. Votes, configuration, client lists and widgets are all static, so every
 * instance shares them. The list widgets and vote label must be set through the static setters
 * before the callbacks that use them run, and startVoting clears the tallies for a new session.
 * The report methods then count, for each item and grade, how many stored votes chose that grade.
 */
package com.blogspot.dalralin.efranchise.voteTypes.grading;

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
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The instance methods are the VoteType callbacks; the static methods reach the same shared
 * configuration and client lists without needing an instance.
 */
public class Grading implements VoteType {

    private static final long serialVersionUID = 6843264315413068025L;

    /**
     * Replaced by setConfiguration or setConfig, so every getter below reads whichever
     * configuration was set last.
     */
    static GradingConfiguration config = new GradingConfiguration();
    /**
     * Maps a voter key, either an IP string or a server ID, to every GradingVote received under
     * it; repeat votes are appended, and the number of keys is reported as the stations who voted.
     */
    private static HashMap<String, ArrayList<GradingVote>> allVotes = new HashMap<String, ArrayList<GradingVote>>();
    /**
     * vote searches this list to match a server ID to a station's IP; startVoting swaps in a new
     * empty list.
     */
    private static ArrayList<Station> connectedClients = new ArrayList<Station>();
    private static ArrayList<Station> disconnectedClients = new ArrayList<Station>();
    /**
     * clientDisconnected returns early for stations found here, so they stay shown as finished.
     */
    private static ArrayList<Station> finishedVoting = new ArrayList<Station>();
    /**
     * The models of these three lists are cast to DefaultListModel, so the lists passed to the
     * setters must use that model or the casts throw ClassCastException.
     */
    private static JList<Station> finishedVotingStationsList;
    private static JList<Station> votingStationsList;
    private static JList<Station> disconnectedStationsList;
    /**
     * Counts accepted votes only; it is static and is narrowed to int by getVoteCastCount.
     */
    private static long totalVotes;
    /**
     * Counts rejected submissions; as an instance field each Grading object keeps its own count,
     * unlike the static totalVotes.
     */
    private int failedVotes;
    /**
     * Maps a station's IP to the server ID it later voted under, so a vote arriving under the IP
     * can find the list stored under that ID.
     */
    private static HashMap<String, String> ID_IPMap = new HashMap<String, String>();
    /**
     * Set to the running totalVotes on each accepted vote, so it must be assigned before the first
     * vote arrives.
     */
    private static JLabel voteLabel;

    @Override
    public JPanel getVoteConfigurationScreen() {
        return new GradingConfigurationScreen();
    }

    @Override
    public boolean isFullyConfigured() {
        // Needs at least two grades, at least one item and a non-empty title; comments are not
        // checked. For example, one option alone makes this false.
        if (config.getOptions() == null || config.getOptions().size() < 2
                || config.getQuestions() == null
                || config.getQuestions().isEmpty()
                || config.getTitle() == null
                || config.getTitle().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void configurationDone() {
        //Not needed here
    }

    @Override
    public ServerConfiguration getConfiguration() {
        return config;
    }

    @Override
    public void setConfiguration(ServerConfiguration configuration) {
        // Any other ServerConfiguration type is ignored without error, leaving the current config
        // in place.
        if (configuration instanceof GradingConfiguration) {
            config = (GradingConfiguration) configuration;
        }
    }

    @Override
    public String getName() {
        return "Grading";
    }

    @Override
    public String getDescription() {
        return "In this vote type, there is a grading system. "
                + "The voter is presented with a list of items"
                + "and he'll have to choose the worth of that item. "
                + "An example use is in multiple choice examinations."
                + "It can however be used to get user opinions about feeling of customers on a particular topic or question."
                + "For example: <table><tr><td style='width:100px'>Politicians are a pack of liars</td><td><input type='radio' value='Strongly Agree'>"
                + "<input type='radio' value='Agree'><input type='radio' value='Neither Agree or Disagree'>"
                + "<input type='radio' value='Diagree'><input type='radio' value='Strongly Disagree'></td></tr></table><br><br>The list goes on...";
    }

    @Override
    public JPanel getServerVotingScreen() {
        return new GradeServerVoteProgressPanel();
    }

    @Override
    public boolean authenticateClient(Voter client) {
        // Moves the station into the voting list and out of the disconnected and finished lists.
        // It adds without checking for duplicates, while removeElement drops only the first equal
        // entry.
        DefaultListModel<Station> model = (DefaultListModel<Station>) votingStationsList.getModel();
        // The Voter must be a Station, as initVoter creates, or this cast throws
        // ClassCastException.
        Station st = (Station) client;
        model.addElement(st);
        model = (DefaultListModel<Station>) disconnectedStationsList.getModel();
        model.removeElement(st);
        model = (DefaultListModel<Station>) finishedVotingStationsList.getModel();
        model.removeElement((Station) client);
        return true;// every client is allowed to vote
    }

    @Override
    public ClientSideVotingScreen getClientVotingScreen(Voter voter) {
        return new GradeVoterScreen(voter.toString());
    }

    @Override
    public synchronized boolean vote(Vote vote) {
        if (vote instanceof GradingVote) {
            GradingVote v = (GradingVote) vote;
            ArrayList<GradingVote> gv = allVotes.get(v.getVoter());
            /*
             * A voter may be known either by its IP or by its server ID;
             * earlier votes stored under the other key are moved over.
             */
            if (gv == null && !ProgramUtilities.isValidIpadddress(v.getVoter())) {

                for (Station st : connectedClients) {
                    if (v.getVoter().equals(st.getServerID())) {
                        gv = allVotes.remove(st.getIP());
                        ID_IPMap.put(st.getIP(), v.getVoter());
                        break;
                    }
                }
            } else if (gv == null && ProgramUtilities.isValidIpadddress(v.getVoter())) {
                // The reverse case is a vote arriving under an IP that was earlier mapped to an
                // ID. The list under that ID moves back to the IP key.
                String id = ID_IPMap.get(v.getVoter());
                if (id != null) {
                    //Take over the votes stored under the server ID of this IP
                    gv = allVotes.remove(id);
                }
            }
            // Reached when neither key held a list, or when the lookup above found nothing.
            if (gv == null) {
                gv = new ArrayList<GradingVote>();//create a vote list for the current  voter if he hasn't voted before
            }

            gv.add(v);
            // Stores under the current vote's key only, so after a takeover the voter's list lives
            // under the key of its latest vote.
            allVotes.put(v.getVoter(), gv);
            totalVotes++;
            // Updates a Swing label from whatever thread called vote.
            voteLabel.setText("" + totalVotes);
            return true;
        }
        // Any Vote that is not a GradingVote is counted as invalid and rejected.
        failedVotes++;
        return false;
    }

    @Override
    public JDialog getSettingsScreen() {
        return new GradingSettingsDialog();
    }

    @Override
    public void clientDisconnected(Voter client) {
        // Non-Station voters are ignored here.
        if (client instanceof Station) {
            if (finishedVoting.contains(client)) {
                return;
            }
            // Mirrors authenticateClient: the station moves to the disconnected list and leaves
            // the other two.
            Station sta = (Station) client;
            DefaultListModel<Station> model;
            model = (DefaultListModel<Station>) disconnectedStationsList.getModel();
            model.addElement(sta);
            model = (DefaultListModel<Station>) votingStationsList.getModel();
            model.removeElement(sta);
            model = (DefaultListModel<Station>) finishedVotingStationsList.getModel();
            model.removeElement((Station) client);
        }
    }

    @Override
    public Voter initVoter(Socket client, String id) {
        // The Station built here is the Voter object that the later callbacks receive and cast
        // back.
        return new Station(client, id);
    }

    @Override
    public boolean canEndVoting(Voter client) {
        // Non-Station voters skip the list updates but are still allowed to end.
        if (client instanceof Station) {
            Station sta = (Station) client;
            DefaultListModel<Station> model = (DefaultListModel<Station>) finishedVotingStationsList.getModel();
            model.addElement(sta);
            model = (DefaultListModel<Station>) votingStationsList.getModel();
            model.removeElement(sta);
            model = (DefaultListModel<Station>) disconnectedStationsList.getModel();
            model.removeElement((Station) client);
        }
        return true;// we'll allow every one to quit voting
    }

    @Override
    public synchronized int getVoteCastCount() {
        // Narrowing cast; a count above Integer.MAX_VALUE would wrap.
        return (int) totalVotes;
    }

    @Override
    public String getSummaryVoteResults() {
        // Builds the whole HTML page in memory through a PrintWriter over a StringWriter; title
        // and comments are written into the markup as they are.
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
        out.println("			<div class='titlePanel'>");
        out.println("				<h2>" + config.getTitle() + "</h2>");
        out.println("				<h3><i>" + config.getComments() + "</i></h3>");
        out.println("			</div>");
        out.println("		<div id='voteSummary'>");
        out.println("			<table border='1'>");
        out.println("			<tr>");
        out.println("				<td>Total Number of Votes Cast:</td>");
        // Total equals valid plus invalid; for example, 7 accepted and 2 rejected votes show 9.
        out.println("				<td>" + (totalVotes + failedVotes) + "</td>");
        out.println("			</tr>");
        out.println("			<tr>");
        out.println("				<td>Total Number of Valid Votes Cast:</td>");
        out.println("				<td>" + totalVotes + "</td>");
        out.println("			</tr>");
        out.println("			<tr>");
        out.println("				<td>Total Number of Invalid Votes Cast:</td>");
        out.println("				<td>" + failedVotes + "</td>");
        out.println("			</tr>");
        out.println("			<tr>");
        out.println("				<td>Total Number Stations who Voted:</td>");
        // Counts distinct keys in allVotes, so a station counts once per key its votes are stored
        // under.
        out.println("				<td>" + allVotes.keySet().size() + "</td>");
        out.println("			</tr>");
        out.println("			</table>");
        out.println("		</div>");

        // Flattens every voter's list so the grid below counts across all voters.
        ArrayList<GradingVote> allGrades = new ArrayList<GradingVote>();
        for (String key : allVotes.keySet()) {
            allGrades.addAll(allVotes.get(key));
        }
        out.println("		<div>");
        out.println("			<p id='results'>");
        out.println("			<h2>Results</h2>");
        out.println("				<table border='1'>");
        out.println("				<tr>");
        out.println("					<th>Items Being Graded</th>");
        // One header column per grade, in configuration order; each item row below follows the
        // same order.
        for (String opt : getOptions()) {
            out.println("					<th>" + opt + "</th>");
        }
        out.println("				</tr>");
        // For each item and grade, counts votes whose answer for that item equals the grade by
        // case-sensitive String.equals. For example, answers "Agree", "Agree", "Disagree" put 2
        // under Agree and 1 under Disagree. The work grows as items times grades times votes.
        for (String ques : getQuestions()) {
            out.println("					<tr>");
            out.println("						<td><Strong>" + ques + "</strong></td>");
            for (String opt : getOptions()) {
                int timesVoted = 0;
                for (GradingVote v : allGrades) {
                    // A vote with no answer for an item gives null here and lands in no column.
                    if (v.get(ques) != null && v.get(ques).equals(opt)) {
                        timesVoted++;
                    }
                }
                out.println("						<td>" + timesVoted + "</td>");
            }
            out.println("					</tr>");
        }
        out.println("				</table>");
        out.println("			</p>");
        out.println("		</div>");
        out.println("				<div align='center' style='float:bottom' id='authorInfo'>");
        out.println("					Designed by Example Voting's E-franchise Server<br/>");
        out.println("					Pay a visit to the <a href='http://efranchise-author.example' title='http://efranchise-author.example'>author's site</a> for more information!");
        out.println("				</div>");
        out.println("	</body>");
        out.println("</html>");
        // Flush before close so all buffered text reaches the StringWriter before toString reads
        // it.
        out.flush();
        out.close();
        return html.toString();
    }

    @Override
    public String getDetailedVoteResults() {
        // Same summary and overall grid as getSummaryVoteResults, plus a navigation entry and a
        // separate grid for each voter key.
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
        out.println("				<li><a href='#votesPerItem'>All Votes Per Item</a></li>");
        out.println("				<li><a href='#votesPerClient'>All Votes Per Client</a></li>");
        out.println("				<ul>");
        // HashMap key order is unspecified, so voters may be listed in a different order from one
        // report to the next.
        for (String voterId : allVotes.keySet()) {
            out.println("				<li><a href='#client" + voterId + "'>" + voterId + "</a></li>");
        }
        out.println("				</ul>");
        out.println("				<li><a href='#authorInfo'>End</a></li>");
        out.println("			</ul>");
        out.println("		</nav>");
        out.println("			<div class='titlePanel'>");
        out.println("				<h2>" + config.getTitle() + "</h2>");
        out.println("				<h3><i>" + config.getComments() + "</i></h3>");
        out.println("			</div>");
        out.println("		<div id='voteSummary'>");
        out.println("			<table border='1'>");
        out.println("			<tr>");
        out.println("				<td>Total Number of Votes Cast:</td>");
        out.println("				<td>" + (totalVotes + failedVotes) + "</td>");
        out.println("			</tr>");
        out.println("			<tr>");
        out.println("				<td>Total Number of Valid Votes Cast:</td>");
        out.println("				<td>" + totalVotes + "</td>");
        out.println("			</tr>");
        out.println("			<tr>");
        out.println("				<td>Total Number of Invalid Votes Cast:</td>");
        out.println("				<td>" + failedVotes + "</td>");
        out.println("			</tr>");
        out.println("			<tr>");
        out.println("				<td>Total Number Stations who Voted:</td>");
        out.println("				<td>" + allVotes.keySet().size() + "</td>");
        out.println("			</tr>");
        out.println("			</table>");
        out.println("		</div>");

        ArrayList<GradingVote> allGrades = new ArrayList<GradingVote>();
        for (String key : allVotes.keySet()) {
            allGrades.addAll(allVotes.get(key));
        }
        out.println("		<div>");
        out.println("			<p id='Results'>");
        out.println("			<h2>Results</h2>");
        out.println("				<table border='1'>");
        out.println("				<tr>");
        out.println("					<th>Items Being Graded</th>");
        for (String opt : getOptions()) {
            out.println("					<th>" + opt + "</th>");
        }
        out.println("				</tr>");
        for (String ques : getQuestions()) {
            out.println("					<tr>");
            out.println("						<td><Strong>" + ques + "</strong></td>");
            for (String opt : getOptions()) {
                int timesVoted = 0;
                for (GradingVote v : allGrades) {
                    if (v.get(ques) != null && v.get(ques).equals(opt)) {
                        timesVoted++;
                    }
                }
                out.println("						<td>" + timesVoted + "</td>");
            }
            out.println("					</tr>");
        }
        out.println("				</table>");
        out.println("			</p>");
        out.println("		</div>");
        // Each per-voter grid counts only that key's own list, so its cells add up to no more than
        // that voter's answers.
        for (String key : allVotes.keySet()) {
            out.println("		<div>");
            out.println("			<p id='" + key + "'>");
            out.println("			<h2>" + key + "</h2>");
            out.println("				<table border='1'>");
            out.println("				<tr>");
            out.println("					<th>Items Being Graded</th>");
            for (String opt : getOptions()) {
                out.println("					<th>" + opt + "</th>");
            }
            out.println("				</tr>");
            for (String ques : getQuestions()) {
                out.println("					<tr>");
                out.println("						<td><Strong>" + ques + "</strong></td>");
                for (String opt : getOptions()) {
                    int timesVoted = 0;
                    for (GradingVote v : allVotes.get(key)) {
                        if (v.get(ques) != null && v.get(ques).equals(opt)) {
                            timesVoted++;
                        }
                    }
                    out.println("						<td>" + timesVoted + "</td>");
                }
                out.println("					</tr>");
            }
            out.println("				</table>");
            out.println("			</p>");
            out.println("		</div>");
        }
        out.println("				<div align='center' style='float:bottom' id='authorInfo'>");
        out.println("					Designed by Example Voting's E-franchise Server<br/>");
        out.println("					Pay a visit to the <a href='http://efranchise-author.example' title='http://efranchise-author.example'>author's site</a> for more information!");
        out.println("				</div>");
        out.println("	</body>");
        out.println("</html>");
        out.flush();
        out.close();
        return html.toString();
    }

    /**
     * Shared label that vote writes the running total into.
     */
    public static JLabel getVoteLabel() {
        return voteLabel;
    }

    public static void setVoteLabel(JLabel voteLabel) {
        Grading.voteLabel = voteLabel;
    }

    @Override
    public String toString() {
        return "Grading";
    }

    /**
     * @return the config
     */
    public static GradingConfiguration getConfig() {
        return config;
    }

    /**
     * @param config the config to set
     */
    public static void setConfig(GradingConfiguration config) {
        // Unlike setConfiguration, this replaces the configuration with no type check.
        Grading.config = config;
    }

    /**
     * @return the questions
     */
    public static ArrayList<String> getQuestions() {
        // Reads from the current config, so after setConfiguration it reflects the new
        // configuration.
        return config.getQuestions();
    }

    /**
     * @param questions the questions to set
     */
    public static void setQuestions(ArrayList<String> questions) {
        config.setQuestions(questions);
    }

    /**
     * @return the options
     */
    public static ArrayList<String> getOptions() {
        return config.getOptions();
    }

    /**
     * @param options the options to set
     */
    public static void setOptions(ArrayList<String> options) {
        config.setOptions(options);
    }

    /**
     * Rejects a grade that matches an existing one ignoring case; for example, with "Agree"
     * present, adding "agree" returns false. Otherwise it appends the text in its original casing.
     * A null argument throws at toLowerCase.
     */
    public static boolean addOption(String optionToAdd) {
        String lowerOption = optionToAdd.toLowerCase();
        String option;
        for (Iterator<String> it = config.getOptions().iterator(); it.hasNext();) {
            option = it.next();
            option = option.toLowerCase();
            if (lowerOption.equals(option)) {
                return false;
            }
        }
        config.getOptions().add(optionToAdd);
        return true;
    }

    /**
     * Same case-insensitive duplicate check as addOption, applied to the items being graded.
     */
    public static boolean addQuestion(String questionToAdd) {
        String lowerQuestion = questionToAdd.toLowerCase();
        String option;
        for (Iterator<String> it = config.getQuestions().iterator(); it.hasNext();) {
            option = it.next();
            option = option.toLowerCase();
            if (lowerQuestion.equals(option)) {
                return false;
            }
        }
        config.getQuestions().add(questionToAdd);
        return true;
    }

    public static boolean removeOption(String option) {
        // ArrayList.remove(Object) removes only the first exact, case-sensitive match and returns
        // false when none exists. For example, "AGREE" does not remove "Agree", although addOption
        // would treat them as the same.
        return config.getOptions().remove(option);
    }

    public static boolean removeQuestion(String question) {
        return config.getQuestions().remove(question);
    }

    /**
     * @param text the comments to set
     */
    public static void setComments(String text) {
        config.setComments(text);
    }

    /**
     * @return the comments
     */
    public static String getComments() {
        return config.getComments();
    }

    /**
     * @param text the title to set
     */
    public static void setTitle(String text) {
        config.setTitle(text);
    }

    /**
     * @return the title
     */
    public static String getTitle() {
        return config.getTitle();
    }

    /**
     * @return the connectedClients
     */
    public static ArrayList<Station> getConnectedClients() {
        return connectedClients;
    }

    /**
     * @param connectedClients the connectedClients to set
     */
    public static void setConnectedClients(ArrayList<Station> connectedClients) {
        // vote searches whichever list is current, so replacing it changes which stations can
        // match a server ID.
        Grading.connectedClients = connectedClients;
    }

    /**
     * @return the disconnectedClients
     */
    public static ArrayList<Station> getDisconnectedClients() {
        return disconnectedClients;
    }

    /**
     * @param disconnectedClients the disconnectedClients to set
     */
    public static void setDisconnectedClients(ArrayList<Station> disconnectedClients) {
        Grading.disconnectedClients = disconnectedClients;
    }

    /**
     * @return the finishedVoting
     */
    public static ArrayList<Station> getFinishedVoting() {
        return finishedVoting;
    }

    /**
     * @param finishedVoting the finishedVoting to set
     */
    public static void setFinishedVoting(ArrayList<Station> finishedVoting) {
        Grading.finishedVoting = finishedVoting;
    }

    /**
     * @return the finishedVotingStationsList
     */
    public static JList<Station> getFinishedVotingStationsList() {
        return finishedVotingStationsList;
    }

    /**
     * @param finishedVotingStationsList the finishedVotingStationsList to set
     */
    public static void setFinishedVotingStationsList(JList<Station> finishedVotingStationsList) {
        Grading.finishedVotingStationsList = finishedVotingStationsList;
    }

    /**
     * @return the votingStationsList
     */
    public static JList<Station> getVotingStationsList() {
        return votingStationsList;
    }

    /**
     * @param votingStationsList the votingStationsList to set
     */
    public static void setVotingStationsList(JList<Station> votingStationsList) {
        Grading.votingStationsList = votingStationsList;
    }

    /**
     * @return the disconnectedStationsList
     */
    public static JList<Station> getDisconnectedStationsList() {
        return disconnectedStationsList;
    }

    /**
     * @param disconnectedStationsList the disconnectedStationsList to set
     */
    public static void setDisconnectedStationsList(JList<Station> disconnectedStationsList) {
        Grading.disconnectedStationsList = disconnectedStationsList;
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
        ArrayList<GradingVote> gv = allVotes.get(client.toString());
        out.println("		<div>");
        // A missing or empty list prints the "not cast" message instead of a grid.
        if (allVotes.get(client.toString()) != null && !allVotes.get(client.toString()).isEmpty()) {
            out.println("			<p id='Results'>");
            out.println("			<h2>Results</h2>");
            out.println("				<table border='1'>");
            out.println("				<tr>");
            out.println("					<th>Items Being Graded</th>");
            for (String opt : getOptions()) {
                out.println("					<th>" + opt + "</th>");
            }
            out.println("				</tr>");
            for (String ques : getQuestions()) {
                out.println("					<tr>");
                out.println("						<td><Strong>" + ques + "</strong></td>");
                for (String opt : getOptions()) {
                    int timesVoted = 0;
                    // Counts only this client's votes, so each cell shows how often this client
                    // chose that grade for the item.
                    for (GradingVote v : gv) {
                        if (v.get(ques) != null && v.get(ques).equals(opt)) {
                            timesVoted++;
                        }
                    }
                    out.println("						<td>" + timesVoted + "</td>");
                }
                out.println("					</tr>");
            }
            out.println("				</table>");
            out.println("			</p>");
        } else {
            out.println("			<p>");
            out.println("				<h1><center>You have not cast any votes</center></h1>");
            out.println("			</p>");
        }
        out.println("		</div>");
        out.println("				<div align='center' style='float:bottom' id='authorInfo'>");
        out.println("					Designed by Example Voting's E-franchise Server<br/>");
        out.println("					Pay a visit to the <a href='http://efranchise-author.example' title='http://efranchise-author.example'>author's site</a> for more information!");
        out.println("				</div>");
        out.println("	</body>");
        out.println("</html>");
        out.flush();
        out.close();
        return html.toString();
    }

    @Override
    public void startVoting() {
        // Starts a session with fresh vote and client collections. The configuration, list widgets
        // and label text are kept, and the label keeps its old number until the next vote.
        allVotes = new HashMap<String, ArrayList<GradingVote>>();
        connectedClients = new ArrayList<Station>();
        disconnectedClients = new ArrayList<Station>();
        finishedVoting = new ArrayList<Station>();
        totalVotes = 0;
        // Clears only this instance's invalid count; totalVotes is shared by all instances.
        failedVotes = 0;
        ID_IPMap = new HashMap<String, String>();
    }

    /**
     * Static read of the shared total without the lock that getVoteCastCount takes, and returned
     * as a long with no narrowing.
     */
    public static long getTotalVotes() {
        return totalVotes;
    }
}
