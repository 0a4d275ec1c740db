/*
 * Sends requests to server endpoints whose base URLs are Android string resources, and hands back
 * the raw reply stream for Parsers to read. Each method URL-encodes its inputs as UTF-8, builds a
 * query-style string, opens an HttpURLConnection with a 15 s read timeout, writes the string as
 * the request body and returns getInputStream. Any exception inside the try is printed and becomes
 * null; MiscMethods.getDeviceId runs before the try, so a failure there propagates instead. The
 * calls block on the network, so run them off the Android main thread; the caller owns the
 * returned stream and must close it.
 */
package gartaro.otherclass;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import gartaro.siyaac.R;

public class WebCalls {
	
	/**
	 * In milliseconds: 15000 is 15 s, bounding each wait for reply data after connecting; the
	 * connect itself keeps the platform default.
	 */
	private static int timeout = 15000;
	
	/**
	 * Builds pid1=..&pid2=..&pid3=..&pid4=.., so pids 1, 2, 3, 4 give pid1=1&pid2=2&pid3=3&pid4=4.
	 * It is appended to the resource text with no separator, so any '?' must already end that
	 * text, and the same string is also sent as the body.
	 */
	public static InputStream get_post_counts(String pid1, String pid2, String pid3, String pid4, Context c) {
		InputStream is;
		try {
			String data = "pid1=" + URLEncoder.encode(pid1, "UTF-8") + "&pid2=" + URLEncoder.encode(pid2, "UTF-8") + "&pid3=" + URLEncoder.encode(pid3, "UTF-8") + "&pid4=" + URLEncoder.encode(pid4, "UTF-8");
			URL url = new URL(c.getResources().getString(R.string.postcountlink) +  data);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        // OutputStreamWriter uses the platform default charset, which makes no difference here
	        // because URL-encoded data is plain ASCII; flush pushes the bytes out before
	        // getInputStream sends the request.
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			// HttpURLConnection.getInputStream throws for a 4xx or 5xx status, so server error
			// replies also end up here and reach the caller as null.
			e.printStackTrace();
			is = null;
		}
		return is;
	}
	
	/**
	 * Writes no body; the request is just the resource URL.
	 */
	public static InputStream get_votes_counts(Context c) {
		InputStream is;
		try {
			URL url = new URL(c.getResources().getString(R.string.votecountlink));
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}
	
	/**
	 * The encoded partyid is appended straight after the resource text and also written alone as
	 * the body, so partyid "2" gives a URL ending in 2 and a body of 2.
	 */
	public static InputStream get_stream(Context c, String partyid) {
		InputStream is;
		try {
			String data = URLEncoder.encode(partyid, "UTF-8");
			URL url = new URL(c.getResources().getString(R.string.stream) + data);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}
	
	/**
	 * Same pattern as get_stream, keyed by the encoded postid.
	 */
	public static InputStream get_comment_stream(Context c, String postid) {
		InputStream is;
		try {
			String data = URLEncoder.encode(postid, "UTF-8");
			URL url = new URL(c.getResources().getString(R.string.commentstream) + data);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}
	
	/**
	 * The first field is the bare encoded uname with no key name, so any name before it comes from
	 * the resource text. The authkey is md5 of hash followed by the device id, so the same hash
	 * yields a different key on another device.
	 */
	public static InputStream do_comment(String uname, String hash, String postid, String comment, Context c) {
		String device = MiscMethods.getDeviceId(c);
		InputStream is;
		try {
			// For uname user1, postid 7 and comment "hi there", data is
			// user1&authkey=<md5>&postid=7&comment=hi+there, since URLEncoder turns spaces into +.
			String data = URLEncoder.encode(uname, "UTF-8") + "&authkey=" + URLEncoder.encode(MiscMethods.md5(hash+device), "UTF-8") + "&postid=" + URLEncoder.encode(postid, "UTF-8") + "&comment=" + URLEncoder.encode(comment, "UTF-8");
			URL url = new URL(c.getResources().getString(R.string.comment) + data);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}
	
	/**
	 * Like do_comment, without the comment field.
	 */
	public static InputStream do_like(String uname, String hash, String postid, Context c) {
		String device = MiscMethods.getDeviceId(c);
		InputStream is;
		try {
			String data = URLEncoder.encode(uname, "UTF-8") + "&authkey=" + URLEncoder.encode(MiscMethods.md5(hash+device), "UTF-8") + "&postid=" + URLEncoder.encode(postid, "UTF-8");
			URL url = new URL(c.getResources().getString(R.string.like) + data);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}
	
	/**
	 * Like do_like, but sends partyid instead of postid.
	 */
	public static InputStream do_vote(String uname, String hash, String partyid, Context c) {
		String device = MiscMethods.getDeviceId(c);
		InputStream is;
		try {
			String data = URLEncoder.encode(uname, "UTF-8") + "&authkey=" + URLEncoder.encode(MiscMethods.md5(hash+device), "UTF-8") + "&partyid=" + URLEncoder.encode(partyid, "UTF-8");
			URL url = new URL(c.getResources().getString(R.string.castvote) + data);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}
	
	/**
	 * Unlike the other senders, every field here carries its own key, uname= included, and the
	 * device id goes as plain text rather than inside an md5.
	 */
	public static InputStream do_register(String uname, String fname, String passd, String gender, Context c) {
		String device = MiscMethods.getDeviceId(c);
		InputStream is;
		try {
			String data = "uname=" + URLEncoder.encode(uname, "UTF-8") + "&fname=" + URLEncoder.encode(fname, "UTF-8") + "&passd=" + URLEncoder.encode(passd, "UTF-8") + "&device=" + URLEncoder.encode(device, "UTF-8") + "&gender=" + URLEncoder.encode(gender, "UTF-8");
			// The password goes only in the body: servers and proxies log the URL.
			URL url = new URL(c.getResources().getString(R.string.registerlink));
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}

	public static InputStream do_post(String uname, String hash, String title, String content, String imgname, String partyid, Context c) {
		String device = MiscMethods.getDeviceId(c);
		InputStream is;
		try {
			// Field order in the body is content, imgname, partyid, title, independent of the
			// parameter order.
			String data = URLEncoder.encode(uname, "UTF-8") + "&authkey=" + URLEncoder.encode(MiscMethods.md5(hash+device), "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8") + "&imgname=" + URLEncoder.encode(imgname, "UTF-8") + "&partyid=" + URLEncoder.encode(partyid, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8");
			URL url = new URL(c.getResources().getString(R.string.beem) + data);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}
	
	/**
	 * The body starts with the bare encoded uname, as in the authkey calls, and the URL gets only
	 * the encoded uname after the resource text.
	 */
	public static InputStream do_login(String uname, String passd, Context c) {	
		String device = MiscMethods.getDeviceId(c);
		InputStream is;
		try {
			String data = URLEncoder.encode(uname, "UTF-8") + "&passd=" + URLEncoder.encode(passd, "UTF-8") + "&device=" + URLEncoder.encode(device, "UTF-8");
			// The password goes only in the body: servers and proxies log the URL.
			URL url = new URL(c.getResources().getString(R.string.login) + URLEncoder.encode(uname, "UTF-8"));
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}
	
	/**
	 * Needs no device id, so nothing here can throw before the try; the encoded uname is both
	 * appended to the URL and sent as the body.
	 */
	public static InputStream checkAvailable(String uname, Context c){
		InputStream is;
		try {
			URL url = new URL(c.getResources().getString(R.string.checkAvailability) + URLEncoder.encode(uname, "UTF-8"));
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(timeout);
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(URLEncoder.encode(uname, "UTF-8"));
	        wr.flush();
	        is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}
}
