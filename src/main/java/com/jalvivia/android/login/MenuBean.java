/*
 * Pairs a drawable resource id with a title for one drawer row.
 */
package com.jalvivia.android.login;

public class MenuBean {

	public int imgId;
	public String menuTitle;

	public MenuBean(int imgId, String menuTitle) {
		this.imgId = imgId;
		this.menuTitle = menuTitle;
	}
}
