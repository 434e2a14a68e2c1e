/*
 * Holds one course entry: its name, id, service flags, tee-time link and calling number, plus an
 * initial letter taken from the name and an image chosen by id.
 */
package com.jalvivia.android.login;

import com.jalvivia.android.R;

public class CourseState
{
	public String name;
	public int courseId;
	public char firstLetter;
	public boolean hasGoldPass = false;
	public boolean hasTeeTime = false;
	public String teeTimeLink;
	public String callingNumber;
	
	public CourseState(String stateName, int id, boolean passes, boolean teeTime, String teeLink, String calling) 
	{		
		name = stateName;
		courseId = id;
		// An empty name throws StringIndexOutOfBoundsException here.
		firstLetter = stateName.toUpperCase().charAt(0);
		hasGoldPass = passes;
		hasTeeTime = teeTime;
		teeTimeLink = teeLink;
		callingNumber = calling;
	}
	
	public int getImage()
	{
		// Id 0 picks the fairway image; any other id picks the download image.
		return (courseId != 0) ? R.drawable.download : R.drawable.fairway;
	}
}
