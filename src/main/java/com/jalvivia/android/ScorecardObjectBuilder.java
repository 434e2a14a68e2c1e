/*
 * Turns a parsed XML scorecard document into a ScorecardVO with its tees and hole details, then
 * stores it through ScorecardDAO.insertScorecard. buildObjects reads the first scorecard element's
 * fields into the scorecard field and only then calls buildTees. buildTees fills each tee element
 * through buildTee and buildTeeDetails, which add into that field, so the order is required. The
 * constructor's ids are copied into the value object and passed on to the insert. Child elements
 * are matched by name, and unlisted names are skipped.
 */
package com.jalvivia.android;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScorecardObjectBuilder extends XMLObjectBuilder {
	Document doc;
	/**
	 * Set anew by each buildObjects call that finds tee data; buildTee appends to its tee list.
	 */
	ScorecardVO scorecard;
	ScorecardDAO dao;
	int remoteCourseId;
	int localCourseId;
	int localSegmentId;
	int remoteSegmentId;
	
	public ScorecardObjectBuilder(ScorecardDAO dao, int remoteCourseId, int localCourseId, int localSegmentId, int remoteSegmentId) {
		this.dao = dao;
		this.remoteCourseId = remoteCourseId;
		this.localCourseId = localCourseId;
		this.localSegmentId = localSegmentId;
		this.remoteSegmentId = remoteSegmentId;
	}

	/**
	 * The TeeVO joins the scorecard before it is filled, so a tee element with no known children
	 * still yields a tee. A number that fails to parse throws NumberFormatException up to
	 * buildObjects, which then returns false.
	 */
	private void buildTee(Node teeNode)  {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		NodeList nl = teeNode.getChildNodes();
		
		TeeVO tee = new TeeVO();
		scorecard.tees.add(tee);
		Node n;
		for (int nodeCnt = 0; nodeCnt < nl.getLength(); nodeCnt++) {
			n = nl.item(nodeCnt);
			if (n.getNodeName().equals("remote_tee_id"))
				tee.remoteTeeId = Integer.valueOf(getText(n));
			if (n.getNodeName().equals("tee_name"))
				tee.teeName = getText(n);
			if (n.getNodeName().equals("tee_rating"))
				tee.teeRating = Float.valueOf(getText(n));
			if (n.getNodeName().equals("tee_slope"))
				tee.teeSlope = Float.valueOf(getText(n));
			if (n.getNodeName().equals("par_front_9"))
				tee.parFront9 = Integer.valueOf(getText(n));
			if (n.getNodeName().equals("yardage_front_9"))
				tee.yardageFront9 = Integer.valueOf(getText(n));
			if (n.getNodeName().equals("par_back_9"))
				tee.parBack9 = Integer.valueOf(getText(n));
			if (n.getNodeName().equals("yardage_back_9"))
				tee.yardageBack9 = Integer.valueOf(getText(n));
			if (n.getNodeName().equals("total_yardage"))
				tee.totalYardage = Integer.valueOf(getText(n));
			if (n.getNodeName().equals("par_total"))
				tee.parTotal = Integer.valueOf(getText(n));
			if (n.getNodeName().equals("created_date")) {
				try {
					// A date not in yyyy-MM-dd HH:mm:ss form is skipped, leaving the field as it
					// was; parsed times use the device's default time zone.
					tee.createdDate = dateFormat.parse(getText(n)).getTime();
				} catch (ParseException e) {
				}
			}
			if (n.getNodeName().equals("last_updated_date")) {
				try {
					tee.lastUpdatedDate = dateFormat.parse(getText(n)).getTime();
				} catch (ParseException e) {
				}
			}
			if (n.getNodeName().equals("tee_details"))
				buildTeeDetails(n, tee);
		}
	}
	
	/**
	 * Only tee_detail children become TeeDetailVO objects, and each one is added to the tee before
	 * its fields are read.
	 */
	private void buildTeeDetails(Node teeDetailsNode, TeeVO tee) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		NodeList nl = teeDetailsNode.getChildNodes();
		
		Node n;
		Node n2;
		TeeDetailVO teeDetail;
		for (int nodeCnt = 0; nodeCnt < nl.getLength(); nodeCnt++) {
			n = nl.item(nodeCnt);
			if (n.getNodeName().equals("tee_detail")) {
				teeDetail = new TeeDetailVO();
				tee.teeDetails.add(teeDetail);
				NodeList nl2 = n.getChildNodes();
				for (int nodeCnt2 = 0; nodeCnt2 < nl2.getLength(); nodeCnt2++) {
					n2 = nl2.item(nodeCnt2);
					if (n2.getNodeName().equals("remote_tee_detail_id"))
						teeDetail.remoteTeeDetailId = Integer.valueOf(getText(n2));
					if (n2.getNodeName().equals("hole_num"))
						teeDetail.holeNum = Integer.valueOf(getText(n2));
					if (n2.getNodeName().equals("yards"))
						teeDetail.yards = Integer.valueOf(getText(n2));
					if (n2.getNodeName().equals("par"))
						teeDetail.par = Integer.valueOf(getText(n2));
					// The XML element is named handicap and is stored in holeHandicap.
					if (n2.getNodeName().equals("handicap"))
						teeDetail.holeHandicap = Integer.valueOf(getText(n2));
					if (n2.getNodeName().equals("created_date")) {
						try {
							teeDetail.createdDate = dateFormat.parse(getText(n2)).getTime();
						} catch (ParseException e) {
						}
					}
					if (n2.getNodeName().equals("last_updated_date")) {
						try {
							teeDetail.lastUpdatedDate = dateFormat.parse(getText(n2)).getTime();
						} catch (ParseException e) {
						}
					}
				}					
			}
		}
	}
	
	private void buildTees() {
		// Searches the whole document, not just inside the scorecard element, so every tee element
		// anywhere is attached to this one scorecard, in document order.
		NodeList nl = doc.getElementsByTagName("tee");
		Node n;
		
		for (int nodeCnt = 0; nodeCnt < nl.getLength();  nodeCnt++) {
			n = nl.item(nodeCnt);
			buildTee(n);
		}
	}

	@Override
	public boolean buildObjects(Document doc) {
		boolean success = false;
		
		this.doc = doc;
		NodeList nl = doc.getElementsByTagName("scorecard");
		if (nl != null) {
			// This check also spans the whole document: with zero tee elements nothing is built or
			// inserted, yet the call reports success.
			if (this.doc.getElementsByTagName("tee") == null ||
					this.doc.getElementsByTagName("tee").getLength() == 0) {
				// no tee data, so there is no scorecard
				Log.i("buildObjects", "No scorecard data for course=" + remoteCourseId + 
						" and segment=" + remoteSegmentId);
				success = true;
			}
			else {
				// Only the first scorecard element is read; if there is none, item(0) gives null,
				// nothing is inserted and success stays false.
				Node n = nl.item(0);
				scorecard = new ScorecardVO();
				scorecard.remoteCourseId = remoteCourseId;
				scorecard.localSegmentId = localSegmentId;
				// Fields not set here, such as dirty, stay 0 and go into the insert as they are;
				// createdByRemote 1 becomes the scorecard row's created_by_remote.
				scorecard.createdByRemote = 1;
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
				try {
					if (n != null) {
						nl = n.getChildNodes();
						if (nl != null) {
							for (int nodeCnt = 0; nodeCnt < nl.getLength(); nodeCnt++) {
								n = nl.item(nodeCnt);
								if (n.getNodeName().equals("remote_scorecard_id"))
									scorecard.remoteScorecardId = Integer.valueOf(getText(n));
								if (n.getNodeName().equals("segment_name"))
									scorecard.segmentName = getText(n);
								if (n.getNodeName().equals("segment_holes"))
									scorecard.segmentHoles = Integer.valueOf(getText(n));
								if (n.getNodeName().equals("created_date")) {
									try {
										scorecard.createdDate = dateFormat.parse(getText(n)).getTime();
									} catch (ParseException e) {
									}
								}
								if (n.getNodeName().equals("last_updated_date")) {
									try {
										scorecard.lastUpdatedDate = dateFormat.parse(getText(n)).getTime();
									} catch (ParseException e) {
									}
								}
							}
						}
						buildTees(); 	// builds tees and tee details
						
						// now insert into the database
						// all the inserts will be done in one transaction - 
						// either everything is inserted or it fails (to prevent
						// spotty data from getting into the db)
						dao.insertScorecard(scorecard, remoteCourseId, localCourseId, remoteSegmentId);
						// Reached only when the insert returned; any exception, such as a rethrown
						// SQLException or a bad number, goes to the catch below and leaves success
						// false.
						success = true;
					}
				}
				catch (Exception e) {
				}
			}
		}
		return success;
	}

}
