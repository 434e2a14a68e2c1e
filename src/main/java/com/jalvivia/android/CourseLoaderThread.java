/*
 * Downloads one course as XML on a background thread, saves it to the local database and requests
 * a scorecard for each of its segments, then reports the outcome to the caller's Handler in one
 * Message. When checkDuplicates is set, a course that isDuplicate finds locally skips the download
 * and is reported as already existing. Parsing, saving and the scorecard requests all run inside
 * one try block, so a failure in any of them reports 0.
 */
package com.jalvivia.android;

import android.content.Context;
import android.database.SQLException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvivia.android.xml.CourseLoadHandler2;
import com.jalvivia.dialogs.HmacSigner;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The CourseLoaderThread is used when initiating a download for the course information.
 * The result is reported to the handler in arg1: 1 on success, 0 on failure,
 * 2 if the course was already downloaded.
 * 
 *
 */
class CourseLoaderThread extends Thread {
	private Handler messageHandler;
	private boolean checkDuplicates;
	Context ctx;
	
	/** Creates a new course Loader Thread */
	CourseLoaderThread(Context ctx_,Handler hndl, int courseId_, boolean checkDuplicates_, boolean overwrite_) {
		this.ctx = ctx_;
		this.messageHandler = hndl;
		this.courseId = courseId_;
		this.checkDuplicates = checkDuplicates_;
		this.overwrite = overwrite_;
	}
	
	int courseId;
	private boolean overwrite;
	/**
	 * Only the base of the request; run appends the course id and a signature of it before
	 * connecting.
	 */
	private String urls = Constants.secureProt+"://"+Constants.host+"/loadCourse.php?ver=2_0&type=android&secure=true3434&course_id=";

	/** Retrieves the Scorecard for the specified course.  */
	private void getScorecards(Course course) {
		APIHelper helper = new APIHelper(ctx, messageHandler);
		for( CourseSegment segm : course.segments ) {
			helper.getScorecardForCourse(course.getRemoteCourseId(),course.getCourseId(),segm.getSegmentId(),segm.getSegmentName(),segm.getRemoteSegmentId());
		}
		
	}

	/** Saves the course information to the database. */
	private void insertCourse(Course course, boolean overwrite_) {
		CoursesDAO coursesDAO = new CoursesDAO(ctx);
		
		// The SQLException is printed and rethrown so that run's catch reports failure, and the
		// DAO is closed in finally either way.
		try {
			coursesDAO.open();
			coursesDAO.createFromCourse(course, overwrite_);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			coursesDAO.close();
		}
	}

	/** Checks to see if the course has already been downloaded. */
	private boolean isDuplicate() {
		CoursesDAO coursesDAO = new CoursesDAO(ctx);
		boolean retVal = false;
		
		// A database error is printed and swallowed, so this returns false and the course is
		// downloaded again.
		try {
			coursesDAO.open();
			retVal = coursesDAO.isDuplicate(courseId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			coursesDAO.close();
		}
		
		return retVal;
		
	}
	
	/** Run is used to retrieve the course XML over the Internet. */
	@Override
	public void run() {
		urls += courseId;
		urls += "&trim=" + HmacSigner.signInteger(courseId);
		
		boolean shouldProceedToDownload = false;
		// Without checkDuplicates the download always proceeds; overwrite is passed unchanged to
		// createFromCourse.
		if (checkDuplicates) {
			if (!isDuplicate()) {
				shouldProceedToDownload = true;
			}
		} else {
			shouldProceedToDownload = true;
		}
		
		if (shouldProceedToDownload) {
			Log.d("CourseLoaderThread", "Downloading course remote_id="+courseId);
			Message m = messageHandler.obtainMessage();
			try {
				URL url = new URL(urls);
	
				URLConnection con = url.openConnection();
				// Both timeouts come from DownloadBase; without them a stalled connection could
				// block this thread indefinitely.
				con.setConnectTimeout(DownloadBase.CONNECT_TIMEOUT);
				con.setReadTimeout(DownloadBase.READ_TIMEOUT);
			
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				CourseLoadHandler2 myXMLHandler = new CourseLoadHandler2();
				xr.setContentHandler(myXMLHandler);
				// try-with-resources closes the stream even when parsing throws.
				try (InputStream in = con.getInputStream()) {
					xr.parse(new InputSource(new BufferedInputStream(in)));
				}
		        // The remote id is set on the parsed course before saving, so both the stored
		        // record and the scorecard requests carry the server's id.
		        myXMLHandler.getCourse().setRemoteCourseId( this.courseId );
				insertCourse(myXMLHandler.getCourse(), overwrite);
				getScorecards(myXMLHandler.getCourse());
	
				m.arg1 = 1;
			} catch (Exception e) {
				e.printStackTrace();
				m.arg1 = 0;
		 	} finally {
				// Sent from finally, so the handler hears back on both success and failure.
				messageHandler.sendMessage(m);
			}
		} else {
			Message m = messageHandler.obtainMessage();
			m.arg1 = CourseSearchList.COURSE_ALREADY_EXISTS;
			messageHandler.sendMessage(m);
		}
	}
}
