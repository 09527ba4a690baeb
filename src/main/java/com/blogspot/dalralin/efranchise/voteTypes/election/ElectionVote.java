package com.blogspot.dalralin.efranchise.voteTypes.election;

import com.blogspot.dalralin.efranchise.programUtilities.Vote;

import java.util.HashMap;
import java.util.Map;

public class ElectionVote implements Vote
{
	private static final long serialVersionUID = -3993868811802227134L;
	/**
	 * Keys compare by portfolio name, so renaming a portfolio after it is stored makes its entry
	 * unreachable by lookup.
	 */
	private	 Map<Portfolio,Aspirant> votes ;

	public  Map<Portfolio,Aspirant> getVotes()
	{
		// This returns the live map, not a copy.
		return votes;
	}
	
	private String voter; //The name of the person casting this vote

	/**
	 * Initiate a vote for the specified voter.
	 * @param voterName The name of the voter.
	 */
	public ElectionVote(String voterName) 
	{
		setVoter(voterName);
		votes = new HashMap<Portfolio, Aspirant>();
		// Every portfolio present at construction starts mapped to null, meaning no choice yet.
		// Portfolios added later are absent from the map.
		for(Portfolio pfl: Election.getPortfolios())
		{
			votes.put(pfl, null);
		}
	}

	/**
	 * After a user has made a ballot selection for an aspirant, this method will be called to add the newly selected aspirant to
	 * the Map
	 * @param pfl The Portfolio concerned
	 * @param asp The aspirant in the portfolio being voted for.
	 */
	public void castBallot( Portfolio pfl, Aspirant asp) 
	{
		// A null argument is ignored and any earlier choice is kept.
		if(pfl == null || asp ==null)
		{
			System.out.println("cannot cast a null ballot");
			return;
		}
		// Casting again for the same portfolio replaces the earlier choice.
		votes.put(pfl, asp);
	}

	/**
	 * Prints each portfolio with the aspirant voted for to the standard output.
	 */
	public void print()
	{
		try
		{
			System.out.println("\tPORTFOLIO\t\tWINNING ASPIRANT");
			System.out.println("      ................\t........................");
			System.out.println();

			if(!votes.isEmpty())
			{
				// Iteration order is the HashMap order. A portfolio still mapped to null throws
				// here, and the catch then prints only the error line.
				for(Portfolio pfl : votes.keySet())
				{
					System.out.println(pfl.getName() + "\t\t\t" + votes.get(pfl).getName());
				}
				return;
			}

			// This is reached only for an empty map, which prints as {}.
			if(votes != null)
			{
				System.out.println(votes.toString());
			}
		}
		catch(Exception e)
		{
			System.err.println("<ERROR PRINTING VOTE>: ");
		}
	}

	/**
	 * 
	 * @param pfl The Portfolio concerned
	 * @return The aspirant in this portfolio which was voted for.
	 */
	public Aspirant getAspirant( Portfolio pfl)
	{
		if(pfl == null)
			return null;

		// Null means either an unknown portfolio or one with no choice yet.
		return votes.get(pfl);
	}

	/**
	 * Set the votes for this election vote
	 * @param votes
	 */
	public void setVotes(Map<Portfolio, Aspirant> votes)
	{
		this.votes = votes;
	}

	/**
	 * 
	 * @return The name of the voter.
	 */
	public String getVoter() 
	{
		return voter;
	}

	/**
	 * Associate an elector voter with this vote.
	 * @param voterName The name of the elector.
	 */
	public void setVoter(String voterName) 
	{
		this.voter = voterName;
	}
}
