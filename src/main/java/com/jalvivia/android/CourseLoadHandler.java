/*
 * Reads golf-course placemarks from a SAX stream and prints one SQL insert statement to standard
 * output for each placemark it accepts. startElement and endElement set and clear the boolean
 * flags for the element being read, and characters uses them to decide what the text means. A
 * placemark name of exactly four characters gives the hole number and says whether the point is
 * the front, center or back. The coordinates that follow are stored on that hole's
 * CourseHoleFeature, and the insert is printed when the Placemark closes. Text inside a LineString
 * is ignored.
 */
package com.jalvivia.android;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CourseLoadHandler extends DefaultHandler {
	/**
	 * Keyed by hole number, so every placemark for the same hole adds its point to one shared
	 * feature.
	 */
	HashMap<Integer,CourseHoleFeature> map = new HashMap<Integer,CourseHoleFeature>();
	
	boolean inPlacemark = false;
	boolean inFeatureName = false;
	boolean inCoords = false;
	boolean inCenter = false;
	boolean inFront = false;
	boolean inBack = false;
	boolean inBadFeature = false;
	boolean inLineString = false;
	
	CourseHoleFeature current;
	
	public CourseLoadHandler() {
		map = new HashMap<Integer,CourseHoleFeature>();
	}

	public void characters(char[] ch, int start, int length) {

		String text = new String(ch,start,length);
		// A name of any other length marks the placemark as bad, which stops its coordinates from
		// being stored and its insert from being printed. Each characters call is judged on its
		// own text.
		if(inFeatureName && text.length() != 4) {
			inBadFeature=true;
		} else if (inFeatureName) {
			inBadFeature=false;
		}
		if(inFeatureName && text.length() == 4 && !inLineString) {
			// The first two characters must be digits, or parseInt throws. For example, "03F1"
			// gives hole 3 and, through the checks below, the front point.
			Integer holeNumber = Integer.parseInt(text.substring(0,2));
			current = map.get(holeNumber);
			if(current == null) {
				current = new CourseHoleFeature();
				map.put(holeNumber,current);
			}
			current.setHoleNumber(holeNumber);
			current.setFeatureType("1");
			// F is tested before C, and C before B or R, so a name containing more than one of
			// these letters takes the first match. A name with none of them keeps the previous
			// selection.
			if(text.contains("F")) {
				inCenter=false;
				inFront=true;
				inBack=false;
			} else if (text.contains("C")) {
				inCenter=true;
				inFront=false;
				inBack=false;
			} else if (text.contains("B") || text.contains("R")){
				inCenter=false;
				inFront=false;
				inBack=true;
			}
		} else if(inCoords && !inLineString && !inBadFeature) {
			// Fixed offsets are used: longitude is characters 0 to 13 and latitude is 19 to 31.
			// Text shorter than 32 characters throws StringIndexOutOfBoundsException.
			String lng = text.substring(0,14);
			String lat = text.substring(19,32);
			if(inFront) {
				current.setLatFront(new Double(lat));
				current.setLngFront(new Double(lng));
			} else if(inCenter) {
				current.setLatCenter(new Double(lat));
				current.setLngCenter(new Double(lng));
			} else if(inBack) {
				current.setLatBack(new Double(lat));
				current.setLngBack(new Double(lng));
			}
		}
	}
	
	public void endElement(String namespaceURI, String localName, String qName) {
		if(localName.equals("coordinates")) {
			inCoords=false;
		} else if (localName.equals("Placemark")) {
			inPlacemark = false;
			// Features are kept per hole, so a hole's later inserts repeat the points stored by
			// its earlier placemarks. The course id 2 and feature type 1 are written as literals.
			if(current!=null && !inBadFeature) {
				System.out.println("insert into course_hole_feature(fk_course_id, fk_hole_id, fk_feature_type_id, lat_front, lng_front, lat_center, lng_center, lat_back, lng_back) values (" +
						2 + "," + 
						current.getHoleNumber() + "," +
						1 + "," +
						current.getLatFront() + "," +
						current.getLngFront() + "," +
						current.getLatCenter() + "," +
						current.getLngCenter() + "," +
						current.getLatBack() + "," +
						current.getLngBack() + ")"
						);
			}
		} else if (localName.equals("name")) {
			if(inPlacemark) {
				inFeatureName=false;
			}
		} else if (localName.equals("LineString")) {
			inLineString=false;
		}
	}


	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// Matching uses localName. The parser must report local names for these flags to be set.
		if(localName.equals("coordinates")) {
			inCoords=true;
		} else if (localName.equals("Placemark")) {
			inPlacemark = true;
		} else if (localName.equals("name")) {
			if(inPlacemark) {
				inFeatureName=true;
			}
		} else if (localName.equals("LineString")) {
			inLineString=true;
		}
	}
	
}
