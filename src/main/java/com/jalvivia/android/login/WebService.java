/*
 * Builds SOAP envelopes by hand for course lookups, a pro-status check, round and scorecard
 * uploads, login, registration and pass requests, posts them over HTTP, and pulls results out of
 * the reply text. Every request method first replaces the shared `content` buffer, appends the
 * envelope, then either posts it through DoPost or, in getGoldPass with five arguments and
 * redeemPass, only returns it. Replies are stored in the `response` field and cut apart with
 * indexOf/substring, or unescaped by GetXmlFromResponse and parsed as DOM. DoPost decodes the
 * reply stream one character at a time through GetNextCharacter. Because `content` and `response`
 * are instance fields, calls on one instance overwrite each other's buffer and reply.
 */
package com.jalvivia.android.login;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jalvivia.android.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WebService {
	public boolean done;
	/**
	 * Sent inside ServiceAuthHeader by the five methods that build that header; UploadRound2 has
	 * parameters with the same names, so it reaches these fields through this.
	 */
	protected String username;
    protected String password;
	/**
	 * DoPost receives the value built by generateUrlString, because the constructor calls that
	 * method after assigning the literal and it overwrites this field.
	 */
	private String urlString;
	/**
	 * Last reply text, replaced by every posting method; GetXmlFromResponse reads it, so it must
	 * run after a post. getGoldPass with five arguments and redeemPass store their unsent envelope
	 * here instead.
	 */
	public String response;
	/**
	 * Used only to load the localized parsing_failure message for exceptions thrown when a result
	 * tag is missing.
	 */
	private Context context;

	/**
	 * Envelope under construction; every request method assigns a new buffer before appending, so
	 * text from an earlier request never carries over.
	 */
	protected StringBuffer content;

	/**
	 * Encoded form of urlString: generateUrlString subtracts the array's own length (36 entries)
	 * from each value to get one character, so adding or removing an entry shifts every decoded
	 * character.
	 */
	public static int[] URL = new int[] {140, 152, 152, 148, 151, 94, 83, 83,  
										 138, 150, 137, 137, 135, 133, 136, 136, 141, 137,  
										 82, 135, 147, 145, 83, 145, 101, 122, 151, 105,  
										 89, 146, 88, 82, 133, 151, 145, 156 };

	public WebService(Context context)
	{
		done = false;
		username = "RemoteUser";
        password = "YOUR_SERVICE_PASSWORD";
		urlString = "https://accountsportal.example/FCWebservice.asmx";			
		this.context = context;
		content = new StringBuffer();
		// Must run after the literal assignment above, since it overwrites urlString.
		generateUrlString();
	}

	/**
	 * Replaces every occurrence of subStrOld, as plain text and not as a regex, by cutting off the
	 * consumed prefix each pass, so replaced text is never rescanned. Example: ("a&lt;b&lt;",
	 * "&lt;", "<") appends "a" then "<", continues on "b&lt;", appends "b" then "<", ends on ""
	 * and returns "a<b<". subStrOld must be non-empty: an empty one is found at index 0 on every
	 * pass and the loop never ends.
	 */
	public static String StringReplace(String str, String subStrOld, String subStrNew) {
		int pos = str.indexOf(subStrOld);
		StringBuilder buf = new StringBuilder();

		while (pos != -1) {
			buf.append(str.substring(0, pos));
			buf.append(subStrNew);
			str = str.substring(pos+subStrOld.length());
			pos = str.indexOf(subStrOld);
		}
		buf.append(str);
		return buf.toString();
	}
	
	/**
	 * Decodes URL by subtracting URL.length from each int and casting it to char, in array order.
	 */
	private void generateUrlString()
	{
		StringBuilder temp = new StringBuilder();
		for(int cur: URL)
		{
			temp.append((char)(cur-URL.length));
		}
		urlString = temp.toString();
	}
	
	/**
	 * Posts xml to url and returns the whole reply body as a String, also storing it in response;
	 * the connection is disconnected in the finally block even when an exception is thrown.
	 */
	public String DoPost(String url, String xml) throws IOException
	{
		 URL obj = new URL(url);
	     HttpURLConnection con = (HttpURLConnection) obj.openConnection();

		try {
			//add reuqest header
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			// Length is counted in UTF-8 bytes so it matches the bytes written below;
			// String.length would undercount non-ASCII text, e.g. "é" is one char but two bytes.
			con.setRequestProperty("Content-Length",  String.valueOf(xml.getBytes("UTF-8").length));
			con.setDoOutput(true);
			con.setDoInput(true);
			con.connect();
			OutputStream out = con.getOutputStream();
			// "UTF8" and "UTF-8" name the same charset, so the bytes written match the declared
			// length.
			out.write(xml.getBytes("UTF8"));
			out.flush();
			out.close();
		
			// HttpURLConnection throws IOException here for an error status, so an error reply
			// never reaches response and the caller sees the exception instead.
			InputStream in = con.getInputStream();
			StringBuilder responseBuilder = new StringBuilder();
			int curChar;
			// Stops at the first negative value, which GetNextCharacter returns at end of stream
			// or on a rejected byte pair, so any text after such a pair is not read.
			while((curChar = GetNextCharacter(in)) >=0)
			{
				responseBuilder.appendCodePoint(curChar);
			}
			in.close();
			// Assigns the field and returns the same string, so callers may use either.
			return response = responseBuilder.toString();
		} finally {
			// also on the error path: disconnect closes the connection and its streams
			con.disconnect();
		}
	}
	
    /**
     * Same request and reply handling as DoPost, with a SOAPAction header added from action.
     */
    public String DoPostWithAction(String url, String xml, String action) throws IOException
    {
             URL obj = new URL(url);
     HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            try {
                //add reuqest header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // The only header not also sent by DoPost.
                con.setRequestProperty("SOAPAction", action);
                con.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                con.setRequestProperty("Content-Length",  String.valueOf(xml.getBytes("UTF-8").length));
                con.setDoOutput(true);
                con.setDoInput(true);
                con.connect();
                OutputStream out = con.getOutputStream();
                out.write(xml.getBytes("UTF8"));
                out.flush();
                out.close();
            
                InputStream in = con.getInputStream();
                StringBuilder responseBuilder = new StringBuilder();
                int curChar;
                while((curChar = GetNextCharacter(in)) >=0)
                {
                        responseBuilder.appendCodePoint(curChar);
                }
                in.close();
                return response = responseBuilder.toString();
            } finally {
                // also on the error path: disconnect closes the connection and its streams
                con.disconnect();
            }
    }
    
	/**
	 * Posts to a fixed endpoint rather than urlString and returns the raw text between the first
	 * opening and first closing GetCourseFileByIDResult tags, with no unescaping.
	 */
	public String GetCourseFileByID(String courseID) throws Exception
	{
		content = new StringBuffer();			
		content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("  <soap:Header>\r\n");
		content.append("    <ServiceAuthHeader xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <Username>").append(username).append("</Username>\r\n");
		content.append("      <Password>").append(password).append("</Password>\r\n");
		content.append("    </ServiceAuthHeader>\r\n");
		content.append("  </soap:Header>\r\n");
		content.append("  <soap:Body>\r\n");
		content.append("    <GetCourseFileByID xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <courseID>").append(courseID).append("</courseID>\r\n");
		content.append("    </GetCourseFileByID>\r\n");
		content.append("  </soap:Body>\r\n");
		content.append("</soap:Envelope>\r\n");
		response = DoPost("https://golfdata.example/FCWebService.asmx", content.toString());
		int start = response.indexOf("<GetCourseFileByIDResult>");
		int end = response.indexOf("</GetCourseFileByIDResult>");
		// A reply without either tag, such as a SOAP fault, throws with the localized parsing
		// message; if the closing tag comes before the opening one, substring throws
		// StringIndexOutOfBoundsException instead.
		if( start < 0 || end < 0 ){
			throw new Exception(context.getString(R.string.parsing_failure));
		}
		return response.substring(start + "<GetCourseFileByIDResult>".length(), end);
	}	
	
	/**
	 * Returns the text of each element child of the GetCourseNamesByLatLongResult element, in
	 * document order; latitude and longitude are inserted into the envelope as given.
	 */
	public Vector<String> GetCourseNamesByLatLong(String Latitude, String Longitude) throws IOException, ParserConfigurationException, SAXException
	{
		content = new StringBuffer();			
		content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("  <soap:Header>\r\n");
		content.append("    <ServiceAuthHeader xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <Username>").append(username).append("</Username>\r\n");
		content.append("      <Password>").append(password).append("</Password>\r\n");
		content.append("    </ServiceAuthHeader>\r\n");
		content.append("  </soap:Header>\r\n");
		content.append("  <soap:Body>\r\n");
		content.append("    <GetCourseNamesByLatLong xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <latitude>").append(Latitude).append("</latitude>\r\n");
		content.append("      <longitude>").append(Longitude).append("</longitude>\r\n");
		content.append("    </GetCourseNamesByLatLong>\r\n");
		content.append("  </soap:Body>\r\n");
		content.append("</soap:Envelope>\r\n");
		response = DoPost(urlString, content.toString());
		// The result content arrives escaped inside the SOAP reply; GetXmlFromResponse turns &lt;
		// and &gt; back into tags and cuts out just the result element so it can be parsed on its
		// own.
		String xml = GetXmlFromResponse("GetCourseNamesByLatLongResult");
		Vector<String> courseList = new Vector<String>();
		// An empty string means the result element was not found, and an empty Vector is returned
		// without parsing.
		if(xml.length() > 0)
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();			// – Factory to get a parser from
			// reject DTDs where the parser supports it
			try {
				// Setting this feature throws ParserConfigurationException on parsers that lack
				// it; the catch lets parsing continue with only entity expansion turned off.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();							// – object that actually does parsing, uses Factory
			Document doc = dBuilder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));						// - the parsed Document
			// The document element is the result element itself, so its children are the
			// individual entries.
			NodeList nodes = doc.getDocumentElement().getChildNodes();											// returns the children of this node as a NodeList
			for(int i = 0; i<nodes.getLength(); i++)
			{
				Node nodeCur = nodes.item(i);
				// Skips the whitespace text nodes between entries.
				if(nodeCur.getNodeType() == Node.ELEMENT_NODE)
				{
					// Takes the first child's value, i.e. the text of entries like <x>Name</x>; an
					// empty element has no first child, so getFirstChild returns null and this
					// line throws NullPointerException.
					courseList.addElement(((Element)nodeCur).getFirstChild().getNodeValue());	   //  Element is a specialized form of a node
				}
			}
		}
		return courseList;
	}
	
	/**
	 * Same request, unescape and parse flow as GetCourseNamesByLatLong, but sends a
	 * GetCourseNamesWithId request with location and reads the GetCourseNamesWithIdResult element.
	 */
	public Vector<String> GetCourseNamesByLocation(String location) throws IOException, ParserConfigurationException, SAXException
	{
		content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("  <soap:Header>\r\n");
		content.append("    <ServiceAuthHeader xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <Username>").append(username).append("</Username>\r\n");
		content.append("      <Password>").append(password).append("</Password>\r\n");
		content.append("    </ServiceAuthHeader>\r\n");
		content.append("  </soap:Header>\r\n");
		content.append("  <soap:Body>\r\n");
		content.append("    <GetCourseNamesWithId  xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <location>").append(location).append("</location>\r\n");
		content.append("    </GetCourseNamesWithId>\r\n");
		content.append("  </soap:Body>\r\n");
		content.append("</soap:Envelope>\r\n");
		response = DoPost(urlString, content.toString());
		// Writes the full reply to the Android log at info level.
		Log.i("Response: ", "response : "+response);
		String xml = GetXmlFromResponse("GetCourseNamesWithIdResult");
		Vector<String> courseList = new Vector<String>();
		if(xml.length() > 0)
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();			// – Factory to get a parser from
			// reject DTDs where the parser supports it
			try {
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();							// – object that actually does parsing, uses Factory
			Document doc = dBuilder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));						// - the parsed Document
			NodeList nodes = doc.getDocumentElement().getChildNodes();											// returns the children of this node as a NodeList
			for(int i = 0; i<nodes.getLength(); i++)
			{
				Node nodeCur = nodes.item(i);
				if(nodeCur.getNodeType() == Node.ELEMENT_NODE)
				{
					courseList.addElement(((Element)nodeCur).getFirstChild().getNodeValue());	   //  Element is a specialized form of a node
				}
			}
		}
		return courseList;
	}

	// Decodes one UTF-8 character of up to four bytes; returns -1 at end of stream or on a broken sequence
	public int GetNextCharacter(InputStream in) throws IOException
	{
		// Stays -1 unless one of the branches below assigns a decoded value.
		int result = -1;
		int ch = in.read();
		// True when both top bits are set, i.e. a lead byte of a multi-byte sequence; end of
		// stream (-1, all bits set) also passes, reads ch2 as -1, fails the next check and returns
		// -1. Bytes 0x00 to 0xBF, including stray continuation bytes, go to the else branch and
		// are returned unchanged.
		if( (ch | 0xc0) == ch)
		{
			int ch2 = in.read();
			// ch2 must be 0x80 or above to count as a continuation byte; otherwise the method
			// returns -1 with that byte already consumed.
			if( ch2 != 0xff && ch2 >= 0x80)
			{
				// Three top bits set means a three- or four-byte sequence; otherwise it is the
				// two-byte case below.
				if( (ch | 0xe0) == ch){
					int ch3 = in.read();
					if( ch3 != 0xff)
					{
						// Unlike a bad second byte, a third byte below 0x80, including end of
						// stream, throws instead of returning -1.
						if( ch3 < 0x80)
							throw new IOException("Bad UTF-8 Encoding encountered");
						// Four top bits set: the fourth byte is read inline and only masked.
						// Three-byte example: E2 82 AC gives (0x2<<12)|(0x02<<6)|0x2C =
						// 8192+128+44 = 8364, U+20AC.
						if( (ch | 0xf0) == ch)
							result = (((ch & 0x7) << 18) | ((ch2 & 0x3f) << 12) | ((ch3 & 0x3f) << 6) | (in.read() & 0x3f));
						else
							result = (((ch & 0xf) << 12) | ((ch2 & 0x3f) << 6) | (ch3 & 0x3f));
					}
				}
				else
				{
					// Two-byte example: C3 A9 gives (0x03<<6)|0x29 = 192+41 = 233, U+00E9.
					result = (((ch & 0x1f) << 6) | (ch2 & 0x3f));
				}
			}
		}
		else
		{
			// Single byte below 0xC0, returned as its own code point.
			result = ch;
		}
		return result;
	}
	/**
	 * Unescapes only &lt; and &gt; in response, then returns the span from the first "<methodName"
	 * to the end of the first "</methodName>", tags included, or "" when either is absent.
	 * Example: "...&lt;R&gt;&lt;a&gt;1&lt;/a&gt;&lt;/R&gt;" with methodName R gives
	 * "<R><a>1</a></R>".
	 */
	public String GetXmlFromResponse(String methodName)
	{
		String xml = StringReplace(response,"&lt;","<");
		xml = StringReplace(xml,"&gt;",">");
		String postfix = "</" + methodName + ">";
		// No closing '>' here, so an opening tag carrying attributes such as xmlns still matches,
		// but so would an earlier tag whose name merely begins with methodName.
		String prefix = "<" + methodName;
		int prefixPosition = xml.indexOf(prefix);
		int postfixPosition = xml.indexOf(postfix);
		int length = postfix.length();
		// Uses > 0 rather than >= 0, so a match at index 0 also counts as absent.
		if(prefixPosition > 0 && postfixPosition > 0){
			return xml.substring(prefixPosition, (postfixPosition+length));
		}
		else
			return "";
	}
	
	
	/**
	 * Sends credentials inside the IsPro element as given and returns the raw text between the
	 * first IsProResult tags, throwing the parsing message if either tag is missing.
	 */
	public String IsPro(String credentials) throws Exception
	{
		content = new StringBuffer();			
		content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("  <soap:Header>\r\n");
		content.append("    <ServiceAuthHeader xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <Username>").append(username).append("</Username>\r\n");
		content.append("      <Password>").append(password).append("</Password>\r\n");
		content.append("    </ServiceAuthHeader>\r\n");
		content.append("  </soap:Header>\r\n");
		content.append("  <soap:Body>\r\n");
		content.append("    <IsPro xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <credentials>").append(credentials).append("</credentials>\r\n");
		content.append("    </IsPro>\r\n");
		content.append("  </soap:Body>\r\n");
		content.append("</soap:Envelope>\r\n");
		response = DoPost(urlString, content.toString());
		int start = response.indexOf("<IsProResult>");
		int end = response.indexOf("</IsProResult>");
		if( start < 0 || end < 0 ){
			throw new Exception(context.getString(R.string.parsing_failure));
		}
		return response.substring(start + "<IsProResult>".length(), end);
	}

	/**
	 * Sends the round through Encoder.Encrypt with <encrypted>true</encrypted>; the header uses
	 * this.username and this.password, while the body uses the parameters of the same names,
	 * HTML-encoded. Returns the raw text between the UploadRound2Result tags.
	 */
	public String UploadRound2(String username, String password, String deviceID, String appKey, String round) throws Exception
	{
		String encrypted = Encoder.Encrypt(round);
		content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("  <soap:Header>\r\n");
		content.append("    <ServiceAuthHeader xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <Username>").append(this.username).append("</Username>\r\n");
		content.append("      <Password>").append(this.password).append("</Password>\r\n");
		content.append("    </ServiceAuthHeader>\r\n");
		content.append("  </soap:Header>\r\n");
		content.append("  <soap:Body>\r\n");
		content.append("    <UploadRound2  xmlns=\"http://golfdata.example/\">\r\n");
		content.append("      <username>").append(TextUtils.htmlEncode(username)).append("</username>\r\n");
		content.append("      <password>").append(TextUtils.htmlEncode(password)).append("</password>\r\n");
		content.append("      <deviceID>").append(deviceID).append("</deviceID>\r\n");
		content.append("      <appKey>").append(appKey).append("</appKey>\r\n");
		content.append("      <round>").append(encrypted).append("</round>\r\n");
		content.append("      <encrypted>true</encrypted>\r\n");
		content.append("    </UploadRound2 >\r\n");
		content.append("  </soap:Body>\r\n");
		content.append("</soap:Envelope>\r\n");
		response = DoPost(urlString, content.toString());
		int start = response.indexOf("<UploadRound2Result>");
		int end = response.indexOf("</UploadRound2Result>");
		if( start < 0 || end < 0 ){
			throw new Exception(context.getString(R.string.parsing_failure));
		}
		return response.substring(start + "<UploadRound2Result>".length(), end);
	}
	
			
	// forgot password
	public String forgotPassword(String deviceId, String locationName, String email) throws IOException
	{
		content = new StringBuffer();			
		content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>  \r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">  \r\n");
		content.append("<soap:Header>  \r\n");
		content.append("  </soap:Header>  \r\n");
		content.append("  <soap:Body>  \r\n");
		content.append(" <forgotpassword> \r\n");
		content.append("\t\t<email>").append(TextUtils.htmlEncode(email)).append("</email> \r\n");
		content.append(" </forgotpassword> \r\n");
		content.append("</soap:Body> \r\n");
		content.append("</soap:Envelope> \r\n");
		// Writes a copy of the envelope to a file before posting; generateNoteOnSD swallows
		// IOException, so a failed write does not stop the request.
		generateNoteOnSD("downloads",content.toString());
		response = DoPost("https://www.accountsportal.example/webservices/forgotpassword.php", content.toString());
		return response;
	}

	/**
	 * Creates a "Notess" directory under external storage if needed, then writes sBody to
	 * sFileName there; FileWriter without an append flag truncates, so each call replaces the
	 * previous file content. IOException is ignored.
	 */
	public void generateNoteOnSD(String sFileName, String sBody){
	    try
	    {
	        File root = new File(Environment.getExternalStorageDirectory(), "Notess");
	        if (!root.exists()) 
	        {
	            root.mkdirs();
	        }
	        File gpxfile = new File(root, sFileName);
	        FileWriter writer = new FileWriter(gpxfile);
	        writer.append(sBody);
	        writer.flush();
	        writer.close();
	    }
	    catch(IOException e)
	    {
	        // ignored
	    }
	}
	
	/**
	 * Builds a getGoldPass envelope for one course and position, stores it in response, prints it
	 * to standard output and returns it; no request is sent here.
	 */
	public String getGoldPass(String appType, String userId, String courseId, String lat, String lng){
		content = new StringBuffer();	
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("<soap:Header>\r\n");
		content.append("</soap:Header>\r\n");
		content.append("<soap:Body>\r\n");
		content.append("<getGoldPass>\r\n");
		content.append("<app_type>").append(appType).append("</app_type> \r\n");
		content.append("<user_id>").append(userId).append("</user_id>\r\n");
		content.append("<course_id>").append(courseId).append("</course_id>\r\n");
		content.append("<lat>").append(lat).append("</lat>\r\n");
		content.append("<long>").append(lng).append("</long>\r\n");
		content.append("</getGoldPass>\r\n");
		content.append("</soap:Body>\r\n");
		content.append("</soap:Envelope>\r\n");
		response = content.toString();
		System.out.println("gold pass" + content.toString());
		
		return response;
				
	}
	
	/**
	 * Adds one course_id element per entry of courses, in list order, with no wrapper element; an
	 * empty list sends none. Returns the raw reply without parsing it.
	 */
	public String getGoldPass(String appType, String userId,ArrayList<CourseState> courses) throws IOException{
		content = new StringBuffer();	
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("<soap:Header>\r\n");
		content.append("</soap:Header>\r\n");
		content.append("<soap:Body>\r\n");
		content.append("<getGoldPass>\r\n");
		content.append("<app_type>").append(appType).append("</app_type> \r\n");
		content.append("<user_id>").append(userId).append("</user_id>\r\n");
		for (int i = 0; i < courses.size(); i++) {
			content.append("<course_id>").append(courses.get(i).courseId).append("</course_id>\r\n");
		}
		content.append("</getGoldPass>\r\n");
		content.append("</soap:Body>\r\n");
		content.append("</soap:Envelope>\r\n");
		response = DoPost("http://www.greenservice.example/webservices/gold_pass.php", content.toString());
		
		return response;
				
	}
	
	/**
	 * Like the list form of getGoldPass, but wraps the course_id elements in a courses element,
	 * sends no user_id and reads each id through getCourseId.
	 */
	public String getGoldPasses(String appType, ArrayList<CourseBean> courses) throws IOException{
		
		content = new StringBuffer();	
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("<soap:Header>\r\n");
		content.append("</soap:Header>\r\n");
		content.append("<soap:Body>\r\n");
		content.append("<getGoldPasses>\r\n");
		content.append("<app_type>").append(appType).append("</app_type> \r\n");
		content.append("<courses> \r\n");
		for (int i = 0; i < courses.size(); i++) {
			content.append("<course_id>").append(courses.get(i).getCourseId()).append("</course_id>\r\n");
		}
		content.append("</courses>\r\n");
		content.append("</getGoldPasses>\r\n");
		content.append("</soap:Body>\r\n");
		content.append("</soap:Envelope>\r\n");
		
		response = DoPost("http://www.greenservice.example/webservices/gold_pass.php", content.toString());
		
		return response;
				
	}
	
	
	/**
	 * Sends the HTML-encoded email and password in an authenticate element and returns the raw
	 * reply unparsed.
	 */
	public String loginUser(String deviceId, String locationName, String email, String password) throws IOException{
		content = new StringBuffer();			
		content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>  \r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">  \r\n");
		content.append("<soap:Header>  \r\n");
		content.append("  </soap:Header>  \r\n");
		content.append("  <soap:Body>  \r\n");
		content.append("    <authenticate>  \r\n");
        content.append("      <email>").append(TextUtils.htmlEncode(email)).append("</email>  \r\n");
        content.append("      <password>").append(TextUtils.htmlEncode(password)).append("</password>  \r\n");
        content.append("    </authenticate>  \r\n");
		content.append("  </soap:Body>  \r\n");
		content.append("</soap:Envelope>  \r\n");
		response = DoPost("https://www.accountsportal.example/webservices/authenticate.php", content.toString());
		return response;
	}
	
	/**
	 * Builds a redeemPass envelope with empty first_name and last_name elements, stores it in
	 * response and returns it; no request is sent here.
	 */
	public String redeemPass(String userId,String username,String courseid,String appType,
			String lat,String lng,String deviceId){
		content = new StringBuffer();	
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("<soap:Header>\r\n");
		content.append("</soap:Header>\r\n");
		content.append("<soap:Body>\r\n");
		content.append("<redeemPass>\r\n");
		content.append("<device_id>").append(deviceId).append("</device_id>\r\n");
		content.append("<user_id>").append(userId).append("</user_id>\r\n");
		content.append("<username>").append(username).append("</username>\r\n");
		content.append("<first_name></first_name>\r\n");
		content.append("<last_name></last_name>\r\n");
		content.append("<app_type>").append(appType).append("</app_type> \r\n");
		content.append("<course_id>").append(courseid).append("</course_id>\r\n");		
		content.append("<lat>").append(lat).append("</lat> \r\n");
		content.append("<long>").append(lng).append("</long> \r\n");
		content.append("</redeemPass>\r\n");
		content.append("</soap:Body>\r\n");
		content.append("</soap:Envelope>\r\n");
		response = content.toString();
		
		return response;
	}
	
	/**
	 * Sends a register element; only email and password go through htmlEncode, and the other
	 * included values are inserted as given. Returns the raw reply.
	 */
	public String registerUser(String type, String userName, String password, String fname, String lname, String fb_gplus_Id,
			String deviceId, String email, String birthday, String gender, String location, String image_link, String image_name,
			String image_binary, String phone, String pinCode, String locationName) throws IOException{

		content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("  <soap:Header></soap:Header>\r\n");
		content.append("  <soap:Body> \r\n");
		content.append("   <register> \r\n");
		content.append("\t\t\t<username>").append(userName).append("</username> \r\n");
		content.append("\t\t\t<email>").append(TextUtils.htmlEncode(email)).append("</email> \r\n");
		content.append("\t\t\t<image_link>").append(image_link).append("</image_link> \r\n");
		content.append("\t\t\t<imageBinary>").append(image_binary).append("</imageBinary> \r\n ");
		content.append("\t\t\t<image_name>").append(image_name).append("</image_name> \r\n");
		content.append("\t\t\t<register_type>").append(type).append("</register_type> \r\n");
		content.append("\t\t\t<fname>").append(fname).append("</fname> \r\n");
		content.append("\t\t\t<lname>").append(lname).append("</lname> \r\n");
		content.append("\t\t\t<phone>").append(phone).append("</phone> \r\n");
		content.append("\t\t\t<password>").append(TextUtils.htmlEncode(password)).append("</password> \r\n");
		content.append("\t\t\t<device>").append(deviceId).append("</device> \r\n");
		content.append("\t\t\t<birthday>").append(birthday).append("</birthday> \r\n");
		content.append("\t\t\t<gender>").append(gender).append("</gender> \r\n");
		content.append("\t\t\t<location>").append(location).append("</location> \r\n");
		content.append("\t\t</register> \r\n");
		content.append(" </soap:Body>   \r\n");
		content.append("</soap:Envelope> \r\n");
		response = DoPost("https://accountsportal.example/webservices/register.php", content.toString());
		return response;
	}
	
	
	/**
	 * Sends an authenticateSocial element carrying the email and image_link, with empty image
	 * fields, to the same endpoint loginUser uses; the envelope is logged and written to a file
	 * before the post.
	 */
	public String registerfbgpUser(String type, String userName, String password, String fname, String lname, String fb_gplus_Id,
			String deviceId, String email, String birthday, String gender, String location, String image_link, String image_name,
			String image_binary, String phone, String pinCode, String locationName) throws IOException{

		content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("  <soap:Header></soap:Header>\r\n");
		content.append("  <soap:Body> \r\n");
		content.append("    <authenticateSocial xmlns=\"http://http://accountsportal.example/webservices/\">\r\n");
		content.append("  <email>").append(TextUtils.htmlEncode(email)).append("</email> \r\n");
		content.append("\t\t\t<imageBinary></imageBinary> \r\n ");
		content.append("\t\t\t<imageName></imageName> \r\n");
		content.append("\t\t\t<image_link>").append(image_link).append("</image_link> \r\n");
		content.append("  </authenticateSocial>   \r\n");
		content.append(" </soap:Body>   \r\n");
		content.append("</soap:Envelope> \r\n");
		
		Log.i("ttt",content.toString());
		generateNoteOnSD("downloads", content.toString());
		response = DoPost("https://www.accountsportal.example/webservices/authenticate.php", content.toString());
		return response;
	}
	 
	
	
	
	/**
	 * Embeds two JSON texts, built by string concatenation, inside XML elements: scorecard
	 * metadata, then a one-element array of hole results with a fixed rowId of 1.
	 */
	public String uploadScorecard(String user_id,String location_lat,String location_long,
			String course_id,String device_type,String date,String synch_time,
			String name,String hole1,String hole2,String hole3,String hole4,
			String hole5,String hole6, String hole7,String hole8,String hole9,
			String hole10,String hole11,String hole12,String hole13,String hole14,
			String hole15,String hole16, String hole17,String hole18,String thru,
			String handicap,String plus_minus,String score,String total) throws Exception
	{
		content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		content.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		content.append("   <soap:Header />\r\n");
		content.append("   <soap:Body>\r\n");
		content.append("    <uploadScorecard>\r\n");
		content.append("        <jsonScorecard>\r\n");
		content.append("         {\r\n");    
		// Each value is wrapped in a space on both sides inside its quotes, so user_id "42" is
		// sent as " 42 ".
		content.append("\t    \t\"user_id\" : \" ").append(user_id).append(" \",\r\n"); 
	    content.append("\t    \t\"location_lat\" : \" ").append(location_lat).append(" \",\r\n"); 
	    content.append("\t    \t\"location_long\" : \" ").append(location_long).append(" \",\r\n"); 
	    content.append("\t    \t\"course_id\" : \" ").append(course_id).append(" \",\r\n");
	    content.append("\t    \t\"device_type\" : \" ").append(device_type).append(" \",\r\n"); 
	    content.append("\t    \t\"date\" : \" ").append(date).append(" \",\r\n"); 
	    content.append("    \t    \"synch_time\" : \" ").append(synch_time).append(" \"\r\n");   
		content.append("         } \r\n");   
		content.append("         </jsonScorecard>\r\n"); 
		content.append("         <jsonScorecardData>\r\n"); 
		content.append("         [ \r\n");
		content.append("\t    \t{ \r\n");
	    content.append("\t    \t\"hole4\" : \" ").append(hole4).append(" \",  \r\n"); 
	    content.append("    \t\t\"hole9\" : \" ").append(hole9).append(" \", \r\n");    
	    content.append("    \t\t\"rowId\" : \" 1 \", \r\n");  
	    content.append("    \t\t\"hole16\" : \" ").append(hole16).append(" \", \r\n");	   
	    content.append("\t    \t\"hole11\" : \" ").append(hole11).append(" \", \r\n");
	    content.append("\t    \t\"name\" : \" ").append(name).append(" \", \r\n");
	    content.append("\t    \t\"thru\" : \" ").append(thru).append(" \", \r\n");
	    content.append("\t    \t\"hole18\" : \" ").append(hole18).append(" \", \r\n");
	    content.append("\t    \t\"hole3\" : \" ").append(hole3).append(" \", \r\n");
	    content.append("\t    \t\"hole8\" : \" ").append(hole8).append(" \", \r\n");
	    content.append("\t    \t\"hole13\" : \" ").append(hole13).append(" \", \r\n");
	    content.append("\t    \t\"handicap\" : \" ").append(handicap).append(" \", \r\n");
	    // Unlike the other fields, plusminus gets no trailing space: "-2" is sent as " -2".
	    content.append("\t    \t\"plusminus\" : \" ").append(plus_minus).append("\", \r\n");
	    content.append("\t    \t\"hole2\" : \" ").append(hole2).append(" \", \r\n");
	    content.append("\t    \t\"hole7\" : \" ").append(hole7).append(" \", \r\n");
	    content.append("\t    \t\"hole15\" : \" ").append(hole15).append(" \", \r\n");  
	    content.append("\t    \t\"hole10\" : \" ").append(hole10).append(" \", \r\n");  
	    content.append("\t    \t\"score\" : \" ").append(score).append(" \", \r\n");
	    content.append("\t    \t\"hole1\" : \" ").append(hole1).append(" \", \r\n");
	    content.append("\t    \t\"hole17\" : \" ").append(hole17).append(" \", \r\n");
	    content.append("\t    \t\"hole6\" : \" ").append(hole6).append(" \", \r\n");
	    content.append("\t    \t\"hole12\" : \" ").append(hole12).append(" \", \r\n");
	    content.append("\t    \t\"total\" : \" ").append(total).append(" \", \r\n");
	    content.append("\t    \t\"hole5\" : \" ").append(hole5).append(" \", \r\n");
	    content.append("\t    \t\"hole14\" : \" ").append(hole14).append(" \" \r\n");
	    
	    content.append("\t    \t} \r\n");
		content.append("\t    ] \r\n");
		content.append("\t\t</jsonScorecardData> \r\n");		   
		content.append("      </uploadScorecard> \r\n");
		content.append("   </soap:Body> \r\n");
		content.append("</soap:Envelope> \r\n");
		
		response = DoPost("http://www.greenservice.example/webservices/scorecard.php", content.toString());
		// Returns the raw text between the first <return> and </return> tags, throwing the parsing
		// message if either is missing.
		int start = response.indexOf("<return>");
		int end = response.indexOf("</return>");
		if( start < 0 || end < 0 ){
			throw new Exception(context.getString(R.string.parsing_failure));
		}
		return response.substring(start + "<return>".length(), end);		
	}



	
}
