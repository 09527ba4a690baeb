/*
 * Serves the aspirants of the portfolio selected in one JList as the model of a second JList.
 * Additions go straight into the backing list, and removals go through the selected portfolio.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class AspirantListModel extends DefaultListModel<Aspirant> {
	private JList<Aspirant>aspirantList;
	private JList<Portfolio>portfolioList;
	
	private static final long serialVersionUID = -7598638675709021051L;
	private static ArrayList<Aspirant> aspirants;
	/**
	 * With no portfolio selected, getSelectedValue yields null and the dereference throws. The
	 * caught exception leaves the model with an empty list.
	 */
	public AspirantListModel(JList<Portfolio>portfolios, JList<Aspirant> listOfAspirants){
		this.aspirantList = listOfAspirants;
		this.portfolioList = portfolios;
		try{
			aspirants = portfolios.getSelectedValue().getAspirants();
		}catch(NullPointerException npe){
			aspirants = new ArrayList<Aspirant>();
		}
		
	}
	@Override
	public int getSize() {
		
		return aspirants.size();
	}
	@Override
	public Aspirant getElementAt(int index) {
		// An index past the end returns the last aspirant instead of failing.
		try{
			return aspirants.get(index);
		}catch(IndexOutOfBoundsException iobe){
			return aspirants.get(aspirants.size()-1);
		}
	}
	
	@Override
	public void addElement(Aspirant element) {
		aspirants.add(element);
		aspirantList.updateUI();
	}
	
	/**
	 * Returns false without removing anything when no aspirant is selected. Otherwise the selected
	 * portfolio removes the aspirant, and the selected row index is reported as the removed
	 * interval.
	 */
	@Override
	public boolean removeElement(Object obj) {
		if(aspirantList.getSelectedValue() == null)
			return false;
		
		int i = aspirantList.getSelectedIndex();
		boolean removed = portfolioList.getSelectedValue().removeAspirant((Aspirant) obj);
		fireIntervalRemoved(this, i, i);
		
		return removed;
	}

}
