package com.blogspot.dalralin.efranchise.voteTypes.election;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Used to hold empty flags for portfolios and fill them with election aspirants
 */
public class Portfolio  implements Cloneable, Serializable
{
	private static final long serialVersionUID = 153317113908782724L;
	private String name;
	private  String description;
	private ArrayList<Aspirant>  aspirants;


	/**
	 * The aspirant list stays null here, so hasMinimumConfiguration, addAspirant and clone throw
	 * until setAspirants is called.
	 */
	public Portfolio() 
	{
		// If a portfolio named "" already exists, the name stays null.
		setUniqueName("");
		setDescription("");		
	}
	
	protected Portfolio(String name, String desc) 
	{
		setUniqueName(name);
		setDescription(desc);
		setAspirants(new ArrayList<Aspirant>());
	}
	


	public void setDescription(String text)
	{
		description = text;
	}

	public void setName(String text) 
	{
		this.name = text;
	}

	/**
	 * The duplicate check ignores case. On a clash the name is left unchanged. setName skips this
	 * check.
	 */
	public void setUniqueName(String text)
	{
		if(exists(text))
		{
			System.err.println("Name "+ text + " already exists");
			return;
		}

		name = text;
	}

	private boolean exists(String text) 
	{
		boolean exists = false;

		for(Portfolio pfl: Election.getPortfolios())
		{
			// Every registered portfolio needs a non-null name, or this throws.
			if(pfl.getName().equalsIgnoreCase(text))
			{
				exists = true;
			}
		}
		return exists;
	}

	/**
	 * 
	 * @return list of the aspirants associated with this Portfolio.
	 */
	public ArrayList<Aspirant>  getAspirants()
	{
		return aspirants;
	}

	/**
	 * Equality uses the exact, case-sensitive name, while exists() ignores case. hashCode matches
	 * this rule.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o == null)
			return false;

		if(o instanceof Portfolio)
			return ((Portfolio)o).getName().equals(getName());
		
		return false;
	}

	@Override
	public int hashCode() 
	{
		// This throws when the name is null.
		return getName().hashCode();
	}
	/**
	 * Determines whether this object has valid fields in order to be used in the process of casting a vote.
	 * @return TRUE if it has a non-empty name and at least one aspirant, FALSE otherwise.
	 */
	protected boolean hasMinimumConfiguration() 
	{			
		if( getName() == null || getName().isEmpty())
		{		
			return false;
		}

		if(aspirants.size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	protected void addAspirant(Aspirant asp)
	{
		aspirants.add(asp);
	}
	
	public String getName() {
		return name;
	}

	
	public boolean removeAspirant(Aspirant obj) 
	{		
		return aspirants.remove(obj);
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	public String toString() 
	{		
		return getName();
	}

	@Override
	public Portfolio clone()
	{
		Portfolio clone = null;
		try 
		{
			// Cloneable is implemented, so super.clone does not throw here.
			clone = (Portfolio) super.clone();
		} catch (CloneNotSupportedException e) 
		{
			e.printStackTrace();
		}
		
		// The aspirant list is deep-copied through Aspirant.clone. The name and description
		// strings are shared.
		ArrayList<Aspirant> asps = new ArrayList<Aspirant>();
		for (Aspirant aspirant : aspirants)
		{
			asps.add(aspirant.clone());
		}
		clone.aspirants = asps;
		
		return clone;
	}

	public void setAspirants(ArrayList<Aspirant> asps)
	{
		this.aspirants = asps;		
	}


}
