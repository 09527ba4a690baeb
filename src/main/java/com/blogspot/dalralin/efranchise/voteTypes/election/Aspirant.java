/*
 * Holds one candidate's display data (title, names, alias, party, campaign message and two
 * pictures) as a serializable, cloneable bean. Its composed display name from getName is also its
 * identity. toString, hashCode and equals all go through that name, so two aspirants with the same
 * title, names and alias compare equal whatever their party, message or pictures.
 */
package com.blogspot.dalralin.efranchise.voteTypes.election;

import java.io.Serializable;

import javax.swing.ImageIcon;

public class Aspirant implements Cloneable,Serializable {

	private static final long serialVersionUID = -2811856539670359508L;
	private String title,lastName,otherNames,alias,politicalAffiliation,campaignMessage;
	private ImageIcon partyPicture,aspirantPicture;
	/**
	 * Text fields start empty and pictures null. A fresh aspirant's getName is therefore just the
	 * two separating spaces, and isOptimallyConfigured returns false.
	 */
	public Aspirant(){
		title = "";
		lastName = "";
		otherNames = "";
		alias = "";
		politicalAffiliation = "";
		partyPicture = null;
		aspirantPicture = null;
		campaignMessage = "";
	}
	public String getTitle() {
		return title;
	}
	public String getLastName() {
		return lastName;
	}
	public String getOtherNames() {
		return otherNames;
	}
	public String getAlias() {
		return alias;
	}
	public String getPoliticalAffiliation() {
		return politicalAffiliation;
	}
	public ImageIcon getPartyPicture() {
		return partyPicture;
	}
	public ImageIcon getAspirantPicture() {
		return aspirantPicture;
	}
	public String getCampaignMessage() {
		return campaignMessage;
	}
	/**
	 * Requires a non-null, non-empty last name, other names and title, checked in that order.
	 * Alias, party, pictures and message are optional here.
	 */
	public boolean isOptimallyConfigured(){
		if(getLastName() == null || getLastName().isEmpty())
			return false;
		else if(getOtherNames() == null || getOtherNames().isEmpty())
			return false;
		else if(getTitle() == null || getTitle().toString().isEmpty())
			return false;
		return true;
	}
	/**
	 * Joins title, other names and last name with single spaces, and adds the alias in brackets
	 * only when it is non-empty. For example, "Dr", "Ada", "Obi" with alias "Ace" gives "Dr Ada
	 * Obi (Ace)". A null part appears as the text "null".
	 */
	public String getName(){
		String name = getTitle() + " " + getOtherNames() + " " + lastName;
		if(alias != null && !alias.isEmpty())
			name += " (" +getAlias()+")";
		return name;
	}
	public void setLastName(String name){
		this.lastName = name;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setOtherNames(String otherNames) {
		this.otherNames = otherNames;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setPoliticalAffiliation(String politicalAffiliation) {
		this.politicalAffiliation = politicalAffiliation;
	}
	public void setPartyPicture(ImageIcon partyPicture) {
		this.partyPicture = partyPicture;
	}
	public void setAspirantPicture(ImageIcon aspirantPicture) {
		this.aspirantPicture = aspirantPicture;
	}
	public void setCampaignMessage(String campaignMessage) {
		this.campaignMessage = campaignMessage;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	@Override
	public Aspirant clone() {
		Aspirant clone = null;
		try {
			clone = (Aspirant)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}
	@Override
	public int hashCode() {
		// Hashes the composed name so that it agrees with equals.
		return getName().hashCode();
	}
	@Override
	public boolean equals(Object obj) {
	    if (obj == null)
	        return false;
		if (obj instanceof Aspirant){
			Aspirant asp = (Aspirant)obj;
			return asp.getName().equals(getName());
		}
		return false;
	}
	

}
