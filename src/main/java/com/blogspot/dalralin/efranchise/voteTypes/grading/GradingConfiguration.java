/*
 * Holds the title, comments, options and questions of a grading vote. Both strings start empty and
 * both lists start empty, never null. The getters return the live lists, so callers can edit a
 * configuration in place. The setters keep the caller's list itself, so after setOptions or
 * setQuestions the caller and this object share that list.
 */
package com.blogspot.dalralin.efranchise.voteTypes.grading;

import com.blogspot.dalralin.efranchise.programUtilities.ServerConfiguration;

import java.util.ArrayList;

/**
 * The title, comments, options and questions of a grading vote.
 */
public class GradingConfiguration implements ServerConfiguration {
	private static final long serialVersionUID = -1262508307945812771L;
	private String title = "";
	private String comments = "";
	private ArrayList<String> options = new ArrayList<String>();
	private ArrayList<String> questions = new ArrayList<String>();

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

	/**
	 * Keeps the given list without copying it, so later changes the caller makes show up here.
	 */
	public void setOptions(ArrayList<String> options) {
		this.options = options;
	}

	public ArrayList<String> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<String> questions) {
		this.questions = questions;
	}

	/**
	 * Writes the title, the comments, the options and the questions to standard output.
	 */
	public void display() {
		// The lists print in ArrayList's bracketed, comma-separated form.
		System.out.println("Title :  " + title);
		System.out.println("Comments : " + comments);
		System.out.println("Options : " + options);
		System.out.println("Questions : " + questions);
	}
}
