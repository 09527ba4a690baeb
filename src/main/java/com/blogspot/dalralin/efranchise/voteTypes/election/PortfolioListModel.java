package com.blogspot.dalralin.efranchise.voteTypes.election;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class PortfolioListModel extends DefaultListModel<Portfolio>
{
	private JList<Portfolio> portfolioList;

	private static final long serialVersionUID = -2781157157520585237L;

	/*
	 * The methods from DefaultListModel are overridden so that elements are read from and stored in the Election's portfolio list
	 * instead of the model's own storage. This way, Gui components like JComboBox and JList can access these changes.
	 */
	
	public PortfolioListModel(JList<Portfolio> listofPortfolio) 
	{
		this.portfolioList = listofPortfolio;
	}

	/**
	 * This holds the list object that getPortfolios returned when the model was built, and every
	 * read goes through it.
	 */
	ArrayList<Portfolio> theValues = Election.getPortfolios();
		
	@Override
	public int getSize()
	{
		return theValues.size();
	}
	
	@Override
	public Portfolio getElementAt(int index) 
	{
		return theValues.get(index);
	}
	
	@Override
	public void addElement(Portfolio element) 
	{
		Election.addPortfolio(element);
		fireIntervalAdded(this, theValues.size() - 1, theValues.size() - 1);
	}
		
	@Override
	public boolean removeElement(Object obj) 
	{
		// The removal event uses the list's selected row, not the position of obj, so obj must be
		// the selected portfolio.
		int i = portfolioList.getSelectedIndex();
		// With no row selected, nothing is removed and false is returned.
		if( i < 0)
		{
			return false;
		}

		boolean removed =  Election.removePortfolio((Portfolio)(obj));
		fireIntervalRemoved(this, i, i);
		return removed;
	}
}
