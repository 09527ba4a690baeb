package com.blogspot.dalralin.efranchise.programUtilities;

/**
 * An enum {@link Enum} that defines the various types of permissions
 * a {@link FranchiseUser} entity can have.
 * 
 *
 */
public enum FranchisePermissions {
	
	/**
	 *This permission allows only initiation of an attempt
	 */
	SANDBOX,
	
	/**
	 *This permission allows only initiation and editing aspirants
	 */
	MINIMAL,
	
	/**
	 * This permission allows only the application of any attempt
	 * and editing posts
	 */
	OPTIMAL,
	
	/**
	 * This permission allows full rights over attempts, posts,
	 * aspirants, E-franchise users and server settings
	 */
	FULL

}
