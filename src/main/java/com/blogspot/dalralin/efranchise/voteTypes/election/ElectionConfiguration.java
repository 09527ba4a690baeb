/*
 * Holds an election's title, description and portfolio list, and prints them, with each
 * portfolio's aspirants, to standard output.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import com.blogspot.dalralin.efranchise.programUtilities.ServerConfiguration;

import java.util.ArrayList;

/**
 * The class contain the necessary information to configure an election
 *
 */
public class ElectionConfiguration implements ServerConfiguration {

	private static final long serialVersionUID = 6847147967604911158L;
	private String title;
	private String description;
	private ArrayList<Portfolio> portfolios;

	/**
	 * Starts with empty strings and an empty list, so display and addPortfolio work with no
	 * further setup.
	 */
	public ElectionConfiguration() {
		title = "";
		description = "";
		portfolios = new ArrayList<Portfolio>();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes through either reference
	 * are shared.
	 */
	public ElectionConfiguration(String title, String description, ArrayList<Portfolio> portfolios) {
		this.title = title;
		this.description = description;
		this.portfolios = portfolios;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<Portfolio> getPortfolios() {
		return portfolios;
	}

	public void setPortfolios(ArrayList<Portfolio> portfolios) {
		this.portfolios = portfolios;
	}

	/**
	 * Silently ignores a null name or portfolio. The name is only checked and never stored. A null
	 * list is created first, and duplicates are added as given.
	 */
	public void addPortfolio(String name, Portfolio folio) {
		if (name == null || folio == null) {
			return;
		}
		if (portfolios == null) {
			portfolios = new ArrayList<Portfolio>();
		}
		portfolios.add(folio);
	}

	/**
	 * Prints each portfolio indented by one space, followed by each of its aspirants indented by
	 * two tabs.
	 */
	public void display() {
		System.out.println(new StringBuilder("Title :  ").append(title).toString());
		System.out.println(new StringBuilder("Description : ").append(description).toString());
		System.out.println();
		System.out.println("Portfolios");
		// View all portfolios for this election
		for (Portfolio pfl : portfolios) {
			System.out.println(new StringBuilder(" ").append(pfl.toString()).toString());
			// View all aspirants seeking this portfolio
			for (Aspirant asp : pfl.getAspirants()) {
				System.out.println(new StringBuilder("\t\t").append(asp.toString()).toString());
			}

		}
	}
}
