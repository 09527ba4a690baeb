/*
 * Tests the vote types' rules directly, with no server or station running. Grading and
 * ScaleOfPreference keep title, options and counts in static fields, so each test sets every value
 * it relies on instead of counting on an earlier test. freshHome runs once before all tests, and
 * Swing pieces are built and read on the event thread through Gui.onEdt.
 */
package com.blogspot.dalralin.efranchise;

import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.programUtilities.Station;
import com.blogspot.dalralin.efranchise.voteTypes.grading.GradeServerVoteProgressPanel;
import com.blogspot.dalralin.efranchise.voteTypes.grading.GradeVoterScreen;
import com.blogspot.dalralin.efranchise.voteTypes.grading.Grading;
import com.blogspot.dalralin.efranchise.voteTypes.grading.GradingSettings;
import com.blogspot.dalralin.efranchise.voteTypes.grading.GradingVote;
import com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference.SOPVote;
import com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference.ScaleOfPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The vote types' rules: when a configuration is complete enough to vote on, how Scale of
 * Preference ballots are counted into the results, how a paged Grading ballot finishes, and how
 * the progress lists keep their selection as stations join.
 */
public class VoteRulesTest {

	@BeforeClass
	public static void home() throws Exception {
		Gui.freshHome();
	}

	@Test
	public void votingNeedsATitleAndEnoughItems() {
		// The instance answers isFullyConfigured, while the configuration itself goes through
		// static setters.
		ScaleOfPreference sop = new ScaleOfPreference();
		ScaleOfPreference.setTitle("F");
		ScaleOfPreference.setOptions(new ArrayList<>(Arrays.asList("Apples", "Pears")));
		// A title of one letter fails where "Fruit" passes with the same two items.
		assertFalse("a one-letter title", sop.isFullyConfigured());
		ScaleOfPreference.setTitle("Fruit");
		assertTrue(sop.isFullyConfigured());
		// addOption returns false for an item already listed, here Pears.
		assertFalse("an item twice", ScaleOfPreference.addOption("Pears"));
		ScaleOfPreference.setOptions(new ArrayList<>(Arrays.asList("Apples")));
		assertFalse("one item", sop.isFullyConfigured());

		Grading grading = new Grading();
		Grading.setTitle("Canteen");
		Grading.setOptions(new ArrayList<>(Arrays.asList("Good")));
		Grading.setQuestions(new ArrayList<>(Arrays.asList("Food")));
		// One option fails while two pass, and dropping the only question fails again.
		assertFalse("one option", grading.isFullyConfigured());
		Grading.addOption("Poor");
		assertTrue(grading.isFullyConfigured());
		Grading.removeQuestion("Food");
		assertFalse("no question", grading.isFullyConfigured());
	}

	@Test
	public void ballotsAreCountedByPositionAndOthersRefused() {
		ScaleOfPreference sop = new ScaleOfPreference();
		ScaleOfPreference.setTitle("Fruit");
		ScaleOfPreference.setOptions(new ArrayList<>(Arrays.asList("Apples", "Pears", "Plums")));
		ScaleOfPreference.setVoteLabel(new JLabel());
		sop.startVoting();
		assertTrue(sop.vote(ballot("Pears", "Apples", "Plums")));
		assertTrue(sop.vote(ballot("Pears", "Plums", "Apples")));
		// a voter may drop an item when the settings allow it
		assertTrue(sop.vote(ballot("Plums", "Pears")));
		// The Grading ballot is refused yet still reaches the summary: it reports 4 cast with 1
		// invalid, while getVoteCastCount stays at 3.
		assertFalse(sop.vote(new GradingVote("station")));
		assertEquals(3, sop.getVoteCastCount());

		// Whitespace is stripped so the HTML table can be matched as one string.
		String html = sop.getSummaryVoteResults().replaceAll("\\s+", "");
		assertTrue(html, html.contains("NumberofVotesCast:</td><td>4"));
		assertTrue(html, html.contains("InvalidVotesCast:</td><td>1"));
		// Per position, Pears is first twice, second once and never third; Apples is never first,
		// second once and third once. The ballot that drops Apples adds nothing to any of its
		// columns.
		assertTrue(html, html.contains("<td>Pears</td><td>2</td><td>1</td><td>0</td>"));
		assertTrue(html, html.contains("<td>Apples</td><td>0</td><td>1</td><td>1</td>"));
	}

	@Test
	public void aPagedGradingBallotWithOneQuestionFinishesOnItsOnlyPage() {
		// With separate screens, one question makes the first page also the last, where Finish has
		// to cast the ballot.
		GradingSettings.setUseOneVotingScreen(false);
		new Grading();
		Grading.setTitle("Canteen");
		Grading.setOptions(new ArrayList<>(Arrays.asList("Good", "Poor")));
		Grading.setQuestions(new ArrayList<>(Arrays.asList("Food")));
		// The AtomicBoolean carries the listener's call on the event thread back to the test
		// thread.
		AtomicBoolean cast = new AtomicBoolean();
		JFrame frame = Gui.onEdt(() -> {
			GradeVoterScreen screen = new GradeVoterScreen("station");
			// The ballot counts as cast once the screen fires a Vote property change.
			screen.addPropertyChangeListener("Vote", e -> cast.set(true));
			JFrame f = new JFrame();
			f.add(screen);
			f.pack();
			f.setVisible(true);
			return f;
		});
		Gui.click(frame, "Finish");
		Gui.waitUntil("the ballot cast", cast::get);
		Gui.onEdt(frame::dispose);
	}

	@Test
	public void aStationJoiningTheProgressListLeavesTheSelectionOnItsStation() {
		// Voting is started before the progress panel is built, since the list it shows belongs to
		// Grading.
		new Grading().startVoting();
		Station first = new Station(null, "first");
		// All list changes run in one EDT task, so nothing else runs between adding the second
		// station and reading the selection.
		int[] selected = Gui.onEdt(() -> {
			new GradeServerVoteProgressPanel();
			JList<Station> voting = Grading.getVotingStationsList();
			DefaultListModel<Station> model = (DefaultListModel<Station>) voting.getModel();
			model.addElement(first);
			voting.setSelectedIndex(0);
			model.addElement(new Station(null, "second"));
			return voting.getSelectedIndices();
		});
		// Appending a station after the selected one leaves index 0 selected, neither moved nor
		// widened.
		assertArrayEquals(new int[] { 0 }, selected);
	}

	/**
	 * Builds a Scale of Preference ballot with the items in the order given; index 0 is counted in
	 * the summary's first column.
	 */
	private static SOPVote ballot(String... order) {
		SOPVote vote = new SOPVote("station");
		vote.setOptions(new ArrayList<>(Arrays.asList(order)));
		return vote;
	}
}
