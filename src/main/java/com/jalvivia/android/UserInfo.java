/*
 * Package-visible holder that pairs a username with its token string.
 */
package com.jalvivia.android;

public class UserInfo {
	String token;
	String username;
}
