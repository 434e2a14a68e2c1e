/*
 * Builds lookup records from a string-array resource whose entries hold a colon-separated label,
 * an integer value and up to two image names. createStatHelpers parses each entry into a record,
 * createValueKeyHash indexes those records by value, and getImage picks the left-handed image when
 * one is set. Equality and hashing use only the integer value.
 */
package com.jalvivia.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class StatHelper {

	public static final String DEFAULT_DELIM = ":";
	String label;
	int value;
	String imgName;
	String leftyImgName;
	Context context;
	
	public StatHelper() {}
	
	public StatHelper(Context context) {
		this();
		this.context = context;
	}
	
	/**
	 * Only value is compared; label and image names are ignored, which matches hashCode.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StatHelper other = (StatHelper) obj;
		if (value != other.value)
			return false;
		return true;
	}

	/**
	 * Pads to three characters: 7 gives " 7 ", 42 gives " 42" and 123 stays "123".
	 */
	public static String centerPadTo3(int num) {
		String ret;
		
		if (num < 10)
			ret = " " + num + " ";
		else if (num < 100)
			ret = " " + num;
		else
			ret = num + "";
		
		return ret;
	}
	
	public static StatHelper[] createStatHelpers(Context context, int arrayId) {
		String[] items = context.getResources().getStringArray(arrayId);

		ArrayList<StatHelper> list = new ArrayList<StatHelper>();
		
		for (String s : items) {
			StatHelper sh = new StatHelper();

			// Fields are mapped by position, and a shorter entry leaves the remaining fields null
			// or 0. A non-numeric second field makes Integer.valueOf throw. Example:
			// "Eagle:-2:eagle" gives label Eagle, value -2 and imgName eagle.
			String[] fields = s.split(DEFAULT_DELIM);
			if (fields.length >= 1)
				sh.label = fields[0];
			if (fields.length >= 2)
				sh.value = Integer.valueOf(fields[1]);
			if (fields.length >= 3)
				sh.imgName = fields[2];
			if (fields.length >= 4)
				sh.leftyImgName = fields[3];
			
			list.add(sh);
		}
		
		return list.toArray(new StatHelper[0]);
	}

	public static HashMap<Integer, StatHelper> createValueKeyHash(Context context, int arrayId) {
		StatHelper[] shs = StatHelper.createStatHelpers(context, arrayId);

		HashMap<Integer, StatHelper> hash = new HashMap<Integer, StatHelper>();

		for (StatHelper sh : shs) {
			// Entries that share a value overwrite earlier ones, so the last one in resource order
			// wins.
			hash.put(sh.value, sh);
		}
		
		return hash;
	}

	public String getImage(boolean isLefty) {
		String result;
		// Falls back to imgName when the lefty image is absent or when isLefty is false.
		if (isLefty && leftyImgName != null)
			result = leftyImgName;
		else
			result = imgName;
		
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + value;
		return result;
	}

	@Override
	public String toString() {
		return label;
	}

}
