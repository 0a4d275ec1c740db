/*
 * Turns server JSON replies into the holder objects from gartaro.jsonobjects. Each method reads
 * the whole stream into a string with MiscMethods.InputStreamToString, parses it with org.json,
 * and copies fields by index into a freshly sized object. Every getInt, getString or getBoolean
 * throws on a missing key or a wrong type. Any exception, from reading or parsing, is printed and
 * turned into a null return, so callers must check for null and cannot tell a malformed reply from
 * a failed stream.
 */
package gartaro.otherclass;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import gartaro.jsonobjects.CommentFeedStreamObject;
import gartaro.jsonobjects.CountsObject;
import gartaro.jsonobjects.FeedStreamObject;
import gartaro.jsonobjects.StatusReturnObject;

public class Parsers {

	/**
	 * Expects {"message":[...]} and sizes the result from that array, so an empty array gives an
	 * object with zero-length arrays rather than null; the element key "name" fills fname.
	 */
	public static CommentFeedStreamObject parseCommentFeedStream(InputStream json) {
		CommentFeedStreamObject object;
		try {
			String jsonstring = MiscMethods.InputStreamToString(json);
			JSONObject mainObject = new JSONObject(jsonstring);
			JSONArray jsonReply = mainObject.getJSONArray("message");
			object = new CommentFeedStreamObject(jsonReply.length());
			// One bad element aborts the whole parse: the partly filled object is dropped and null
			// is returned.
			for(int i = 0; i < jsonReply.length(); i++) {
				JSONObject jsonElements = jsonReply.getJSONObject(i);
				object.id[i] = jsonElements.getInt("id");
				object.uname[i] = jsonElements.getString("uname");
				object.fname[i] = jsonElements.getString("name");
				object.comment[i] = jsonElements.getString("comment");
				object.when[i] = jsonElements.getString("when");
				object.bfor[i] = jsonElements.getInt("bfor");
			}
			return object;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public static CountsObject parseCountStream(InputStream json) {
		CountsObject object;
		try {
			String jsonstring = MiscMethods.InputStreamToString(json);
			JSONObject mainObject = new JSONObject(jsonstring);
			// A missing "code" key throws and yields null; only the code 0001, compared ignoring
			// case, leads to data, and any other code returns null just like a parse failure.
			String statuscode = mainObject.getString("code");
			if(statuscode.equalsIgnoreCase("0001")) {
				JSONArray jsonReply = mainObject.getJSONArray("message");
				object = new CountsObject(jsonReply.length());
				for(int i = 0; i < jsonReply.length(); i++) {
					JSONObject jsonElements = jsonReply.getJSONObject(i);
					object.count[i] = jsonElements.getInt("count");
					object.partyid[i] = jsonElements.getInt("partyid");
				}
				return object;
			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same shape as the comment parser but with ten fields per element; the element key "uname"
	 * lands in username, and a reply missing any of the ten keys gives null.
	 */
	public static FeedStreamObject parseFeedStream(InputStream json) {
		FeedStreamObject object;
		try {
			String jsonstring = MiscMethods.InputStreamToString(json);
			JSONObject mainObject = new JSONObject(jsonstring);
			JSONArray jsonReply = mainObject.getJSONArray("message");
			object = new FeedStreamObject(jsonReply.length());
			for(int i = 0; i < jsonReply.length(); i++) {
				JSONObject jsonElements = jsonReply.getJSONObject(i);
				object.id[i] = jsonElements.getInt("id");
				object.name[i] = jsonElements.getString("name");
				object.title[i] = jsonElements.getString("title");
				object.what[i] = jsonElements.getString("what");
				object.when[i] = jsonElements.getString("when");
				object.image[i] = jsonElements.getString("image");
				object.bfor[i] = jsonElements.getInt("bfor");
				object.lcnt[i] = jsonElements.getInt("lcnt");
				object.ccnt[i] = jsonElements.getInt("ccnt");
				object.username[i] = jsonElements.getString("uname");
			}
			return object;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads a flat object with "success", "code" and "message"; hash is left null.
	 */
	public static StatusReturnObject parseStatusStream(InputStream json) {
		StatusReturnObject object;
		try {
			String jsonstring = MiscMethods.InputStreamToString(json);
			JSONObject jsonElements = new JSONObject(jsonstring);
			object = new StatusReturnObject();
			object.status = jsonElements.getBoolean("success");
			object.statuscode = jsonElements.getString("code");
			object.message = jsonElements.getString("message");
			return object;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Also requires "session" and stores it in hash; a reply without it returns null even when
	 * success is true.
	 */
	public static StatusReturnObject parseStatusStreamWithHash(InputStream json) {
		StatusReturnObject object;
		try {
			String jsonstring = MiscMethods.InputStreamToString(json);
			JSONObject jsonElements = new JSONObject(jsonstring);
			object = new StatusReturnObject();
			object.status = jsonElements.getBoolean("success");
			object.statuscode = jsonElements.getString("code");
			object.message = jsonElements.getString("message");
			object.hash = jsonElements.getString("session");
			return object;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
