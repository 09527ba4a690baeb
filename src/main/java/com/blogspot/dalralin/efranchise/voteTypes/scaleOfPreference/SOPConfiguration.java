package com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference;

import com.blogspot.dalralin.efranchise.programUtilities.ServerConfiguration;

import java.util.ArrayList;

/**
 * The title, comments and items of a scale of preference vote.
 */
public class SOPConfiguration implements ServerConfiguration {
	private static final long serialVersionUID = 3390571870281630785L;
	private String title = "";
	private String comments = "";
	private ArrayList<String> options = new ArrayList<String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public ArrayList<String> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<String> options) {
		this.options = options;
	}

	/**
	 * Writes the title, the comments and the items to standard output.
	 */
	public void display() {
		System.out.println("Title :  " + title);
		System.out.println("Comments : " + comments);
		System.out.println("Items : " + options);
	}
}
