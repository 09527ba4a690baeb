package com.blogspot.dalralin.efranchise;

import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.voteTypes.grading.Grading;
import com.blogspot.dalralin.efranchise.voteTypes.grading.GradingVote;
import com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference.SOPVote;
import com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference.ScaleOfPreference;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The vote types' rules: when a configuration is complete enough to vote on, and how Scale of
 * Preference ballots are counted into the results.
 */
public class VoteRulesTest {

	@BeforeClass
	public static void home() throws Exception {
		Gui.freshHome();
	}

	@Test
	public void votingNeedsATitleAndEnoughItems() {
		ScaleOfPreference sop = new ScaleOfPreference();
		ScaleOfPreference.setTitle("F");
		ScaleOfPreference.setOptions(new ArrayList<>(Arrays.asList("Apples", "Pears")));
		assertFalse("a one-letter title", sop.isFullyConfigured());
		ScaleOfPreference.setTitle("Fruit");
		assertTrue(sop.isFullyConfigured());
		assertFalse("an item twice", ScaleOfPreference.addOption("Pears"));
		ScaleOfPreference.setOptions(new ArrayList<>(Arrays.asList("Apples")));
		assertFalse("one item", sop.isFullyConfigured());

		Grading grading = new Grading();
		Grading.setTitle("Canteen");
		Grading.setOptions(new ArrayList<>(Arrays.asList("Good")));
		Grading.setQuestions(new ArrayList<>(Arrays.asList("Food")));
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
		assertFalse(sop.vote(new GradingVote("station")));
		assertEquals(3, sop.getVoteCastCount());

		String html = sop.getSummaryVoteResults().replaceAll("\\s+", "");
		assertTrue(html, html.contains("NumberofVotesCast:</td><td>4"));
		assertTrue(html, html.contains("InvalidVotesCast:</td><td>1"));
		assertTrue(html, html.contains("<td>Pears</td><td>2</td><td>1</td><td>0</td>"));
		assertTrue(html, html.contains("<td>Apples</td><td>0</td><td>1</td><td>1</td>"));
	}

	private static SOPVote ballot(String... order) {
		SOPVote vote = new SOPVote("station");
		vote.setOptions(new ArrayList<>(Arrays.asList(order)));
		return vote;
	}
}
