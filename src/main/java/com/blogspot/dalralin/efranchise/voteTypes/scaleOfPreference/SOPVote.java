/*
 * One voter's ballot in a scale of preference vote. The voter's name is fixed at construction. The
 * items are held in order of preference.
 */
package com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference;

import com.blogspot.dalralin.efranchise.programUtilities.Vote;

import java.util.ArrayList;

/**
 * The order of preference one voter gives the items, the most preferred first.
 */
public class SOPVote implements Vote {
	private static final long serialVersionUID = -3104729475624130245L;
	private String voter;
	private ArrayList<String> options = new ArrayList<String>();

	public SOPVote(String voter) {
		this.voter = voter;
	}

	public void print() {
		System.out.println(voter + ": " + options);
	}

	public String getVoter() {
		return voter;
	}

	/**
	 * Returns the live list, so a caller can fill it in place without calling setOptions.
	 */
	public ArrayList<String> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<String> options) {
		this.options = options;
	}
}
