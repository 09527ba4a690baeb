/*
 * Records one voter's grading ballot as a map from each question to the single option chosen for
 * it.
 */
package com.blogspot.dalralin.efranchise.voteTypes.grading;

import com.blogspot.dalralin.efranchise.programUtilities.Vote;

import java.util.HashMap;

public class GradingVote implements Vote {
	HashMap<String, String> votes = new HashMap<String, String>();
	String voter;
	private static final long serialVersionUID = -5759298824938651485L;
	
	public GradingVote(String voter) {
		this.voter = voter;
	}
	public void print() {
		System.out.println(votes);
	}
	/**
	 * A repeat call for the same question replaces the earlier choice, so each question holds at
	 * most one option.
	 */
	public void cast(String question, String option) {
		votes.put(question, option);
	}
	public String get(String question) {
		// Returns null for a question the voter has not yet answered.
		return votes.get(question);
	}
	public String getVoter() {
		return voter;
	}
	public void setVoter(String voter) {
		this.voter = voter;
	}
}
