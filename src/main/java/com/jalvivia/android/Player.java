/*
 * Plain data holder for a player's local and remote ids, flags, timestamps, names, email and
 * username, with package-private fields and no methods.
 */
package com.jalvivia.android;

public class Player {
	int id;
	int remotePlayerId;
	int dirty;
	int createdByRemote;
	int isPrimary;
	long lastUpdatedDate;
	long createdDate;
	long lastSyncDate;
	String firstName;
	String lastName;
	String nickName;
	String email;
	String username;
}
