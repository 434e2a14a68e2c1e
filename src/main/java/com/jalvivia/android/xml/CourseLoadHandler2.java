package com.jalvivia.android.xml;

import android.util.Log;

import com.jalvivia.android.Course;
import com.jalvivia.android.CourseHoleFeature;
import com.jalvivia.android.CourseSegment;
import com.jalvivia.android.CourseSegmentHole;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one Course from SAX events. Every element's text is collected into allCharacters and
 * applied when that element ends, routed by whichever in* flag is still set.
 */
public class CourseLoadHandler2 extends DefaultHandler {
	private Course course = new Course(); // this is the course that we are loading from the xml document
	private boolean inCourseName; // to keep track of whether we are inside the name element while parsing
	private boolean inCourseStreet; // to keep track of whether we are inside the street element while parsing
	private boolean inCourseCity; // to keep track of whether we are inside the city element while parsing
	private boolean inCourseState; // to keep track of whether we are inside the state element while parsing
	private boolean inCoursePhone; // to keep track of whether we are inside the phone element while parsing
	private CourseSegment currentSegment; // keeps track of the segment we are currently loading hole information for
	private boolean inSegmentName; // to keep track of whether we are inside the scname element while parsing
	private CourseSegmentHole currentHole; // keeps track of the hole that we are currently loading information for
	private boolean inHoleNum; // to keep track of whether we are inside the hnum element while parsing
	private CourseHoleFeature currentFeature; // keeps track of the feature that we are currently loading information for
	private boolean inFeatureName; // to keep track of whether we are inside the fname element while parsing
	private boolean inFeatureType; // to keep track of whether we are inside the ftype element while parsing
  private boolean inFrontPosition; // to keep track of whether we are inside frontPosition element while parsing
  private boolean inCenterPosition; // to keep track of whethe we are inside centerPosition element while parsing
  private boolean inBackPosition; // to keep track of whether we are inside backPosition element while parsing
  private boolean inTeeNames;
  private boolean inTeePars;
  private boolean inTeeSlopes;
  private boolean inTeeRatings;
  private boolean inTeeYardages;
  private boolean inPar;
  private StringBuffer allCharacters = new StringBuffer(); // used to hold all the contents of each start and end tag

	public Course getCourse() {
		return course;
	}

	/**
	 * Runs on every end tag before that tag's flag is cleared. The first flag found true in this
	 * chain takes the text. When no flag is set, as with whitespace between a child's end tag and
	 * its parent's, the text is dropped.
	 */
	private void processCharacters() {
		String allChars = allCharacters.toString();
		// Reset here so the text of one element never carries into the next end tag.
		this.allCharacters = new StringBuffer();
		if (this.inCourseName)
			this.course.setCourseName(allChars);
		else if (this.inCourseStreet)
			this.course.setStreet(allChars);
		else if (this.inCourseCity)
			this.course.setCity(allChars);
		else if (this.inCourseState)
			this.course.setState(allChars);
		else if (this.inCoursePhone)
			this.course.setPhone(allChars);
		else if (this.inSegmentName)
			this.currentSegment.setSegmentName(allChars);
		else if (this.inHoleNum)
			this.currentHole.setHoleNumber(allChars);
		else if (this.inFeatureName)
			this.currentFeature.setFeatureDescription(allChars);
		else if (this.inFeatureType) {
			this.currentFeature.setFeatureType(allChars);
			this.currentFeature.setFeatureTypeId(this.getFeatureIdForXmlType(allChars));
		} else if (this.inFrontPosition) {
			// Index 0 holds the latitude and index 1 the longitude.
			double[] latLng = parsePosition(allChars);
			this.currentFeature.setLatFront(latLng[0]);
			this.currentFeature.setLngFront(latLng[1]);
		}
		else if (this.inCenterPosition) {
			double[] latLng = parsePosition(allChars);
			this.currentFeature.setLatCenter(latLng[0]);
			this.currentFeature.setLngCenter(latLng[1]);
		}
		else if (this.inBackPosition) {
			double[] latLng = parsePosition(allChars);
			this.currentFeature.setLatBack(latLng[0]);
			this.currentFeature.setLngBack(latLng[1]);
		} else if (this.inTeeNames) {
		  this.addTeeNames(this.currentSegment);
		} else if (this.inTeePars) {
		  this.addTeePars(this.currentSegment);
		} else if (this.inTeeSlopes) {
		  this.addTeeSlopes(this.currentSegment);
		} else if (this.inTeeRatings) {
		  this.addTeeRatings(this.currentSegment);
		} else if (this.inTeeYardages) {
		  this.addTeeYardages(this.currentSegment);
		} else if (this.inPar) {
		  this.addPars(this.currentSegment, this.currentHole);
		}
	}

	private void addTeeNames(CourseSegment crs) {
	  
	}

	private void addTeePars(CourseSegment crs) {
	  
	}
  
	private void addTeeSlopes(CourseSegment crs) {
    
	}
	
	private void addTeeRatings(CourseSegment crs) {
    
  }
	private void addTeeYardages(CourseSegment crs) {
    
  }
  private void addPars(CourseSegment crs, CourseSegmentHole hole) {
    
  }
  // convenience method to convert the features "ftype" from the XML doc, into the constant values used in the app
  private int getFeatureIdForXmlType(String xmlFeatureTypeName) {
		// Any type not listed below, including a different letter case, maps to 99.
		int featureTypeId = 99;
		if (xmlFeatureTypeName.equals("green"))
			featureTypeId = 1;
		else if (xmlFeatureTypeName.equals("gsb"))
			featureTypeId = 2;
		else if (xmlFeatureTypeName.equals("fwb"))
			featureTypeId = 3;
		else if (xmlFeatureTypeName.equals("wh"))
			featureTypeId = 4;
		else if (xmlFeatureTypeName.equals("target"))
			featureTypeId = 5;
		else if (xmlFeatureTypeName.equals("tree"))
			featureTypeId = 6;
		else if (xmlFeatureTypeName.equals("woods"))
			featureTypeId = 7;
		else if (xmlFeatureTypeName.equals("brush"))
			featureTypeId = 8;
		else if (xmlFeatureTypeName.equals("outbounds"))
			featureTypeId = 9;
		else if (xmlFeatureTypeName.equals("stream"))
			featureTypeId = 10;
		else if (xmlFeatureTypeName.equals("gully"))
			featureTypeId = 11;
		else if (xmlFeatureTypeName.equals("ravine"))
			featureTypeId = 12;
		else if (xmlFeatureTypeName.equals("bridge"))
			featureTypeId = 13;

		return featureTypeId;
	}

  // convenience method to parse position values from the XML doc. They are expected to be in this format:
  // (latitude,longitude)
  private double[] parsePosition(String posString) {
		// Returns {lat, lng}. For "(12.5,-3.25)" the comma is at 5, so "12.5" and "-3.25" are
		// parsed. This relies on exactly one wrapping character at each end. Text with no comma
		// gives {0.0, 0.0}. Non-numeric parts throw NumberFormatException, which is not caught
		// here.
		double[] latLng = new double[2];
		int commaPos = posString.indexOf(",");
		if (commaPos != -1) {
			// the latitude is everything up to the comma - the first character (which is a left-paren)
			double lat = Double.parseDouble(posString.substring(1, commaPos));
			double lng = Double.parseDouble(posString.substring(commaPos + 1, posString.length() - 1));
			
			latLng[0] = lat;
			latLng[1] = lng;
		} else {
			latLng[0] = 0.0;
			latLng[1] = 0.0;
		}
		return latLng;
	}

	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several chunks, so they are appended rather than
		// assigned.
		allCharacters.append(ch, start, length);
	}

	// when we encounter the end of an element, turn off the flag for being in this element anymore
	public void endElement(String uri, String localName, String qName) {
		// Must run before the flag below is cleared, or the text would find no owner.
		this.processCharacters();
		// Matched on localName, so the parser must report local names, for example by being
		// namespace-aware.
		switch (localName) {
		case "course":
			break;
		case "name":
			this.inCourseName = false;
			break;
		case "street":
			this.inCourseStreet = false;
			break;
		case "city":
			this.inCourseCity = false;
			break;
		case "state":
			this.inCourseState = false;
			break;
		case "phone":
			this.inCoursePhone = false;
			break;
		case "sub_course":
			break;
		case "scname":
			this.inSegmentName = false;
			break;
		case "hole":
			break;
		case "hnum":
			this.inHoleNum = false;
			break;
		case "feature":
			break;
		case "fname":
			this.inFeatureName = false;
			break;
		case "ftype":
			this.inFeatureType = false;
			break;
		case "frontPosition":
			this.inFrontPosition = false;
			break;
		case "centerPosition":
			this.inCenterPosition = false;
			break;
		case "backPosition":
			this.inBackPosition = false;
			break;
		case "tee_names":
		  this.inTeeNames = false;
		  break;
		case "tee_pars":
      this.inTeePars = false;
      break;
		case "tee_slopes":
      this.inTeeSlopes = false;
      break;
		case "tee_ratings":
      this.inTeeRatings = false;
      break;
		case "tee_yardages":
      this.inTeeYardages = false;
      break;
		case "par":
      this.inPar = false;
      break;
		}
	}

	// this method runs every time we encounter the beginning of an element. It makes sure we keep track of whether we are currently inside an element so that when we encounter the text value (call to characters()) we have this state info
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// Drops text seen before this start tag, such as indentation inside a parent element.
		this.allCharacters = new StringBuffer();
		switch (localName) {
		case "course":
			// A second course element replaces the first, so getCourse returns only the last one.
			this.course = new Course();
			break;
		case "name":
			this.inCourseName = true;
			break;
		case "street":
			this.inCourseStreet = true;
			break;
		case "city":
			this.inCourseCity = true;
			break;
		case "state":
			this.inCourseState = true;
			break;
		case "phone":
			this.inCoursePhone = true;
			break;
		case "sub_course":
			this.currentSegment = new CourseSegment();
			// The segment is attached before its attributes are read, so it is kept even if
			// parsing the id throws.
			this.course.addSegment(this.currentSegment);
			// intercept possible attribute indicating this segment's remote id
			if (atts != null) {
				String segmentId = atts.getValue("segment_id");
				if (segmentId != null) {
					// A non-integer segment_id throws NumberFormatException and stops the parse.
					this.currentSegment.setRemoteSegmentId(Integer.parseInt(segmentId));
					Log.d("startElement", "set the remote_segment_id=" + segmentId);					
				}
			}
			break;
		case "scname":
			this.inSegmentName = true;
			break;
		case "hole":
			// Holes go to the most recent sub_course. A hole before any sub_course throws
			// NullPointerException.
			this.currentHole = new CourseSegmentHole();
			this.currentSegment.addHole(this.currentHole);
			break;
		case "hnum":
			this.inHoleNum = true;
			break;
		case "feature":
			this.currentFeature = new CourseHoleFeature();
			// Features go to the most recent hole, which may belong to an earlier segment if the
			// new one has no hole yet.
			this.currentHole.addFeature(this.currentFeature);
			break;
		case "fname":
			this.inFeatureName = true;
			break;
		case "ftype":
			this.inFeatureType = true;
			break;
		case "frontPosition":
			this.inFrontPosition = true;
			break;
		case "centerPosition":
			this.inCenterPosition = true;
			break;
		case "backPosition":
			this.inBackPosition = true;
			break;
		case "tee_names":
      this.inTeeNames = true;
      break;
		case "tee_pars":
      this.inTeePars = true;
      break;
		case "tee_slopes":
      this.inTeeSlopes = true;
      break;
		case "tee_ratings":
      this.inTeeRatings = true;
      break;
		case "tee_yardages":
      this.inTeeYardages = true;
      break;
		case "par":
      this.inPar = true;
      break;
		}

	}

}
