/*
 * Holds a comment list as six parallel arrays: index i in every array describes the same comment,
 * and all share the length passed in.
 */
package gartaro.jsonobjects;

public class CommentFeedStreamObject {
	public int[] id;
	public String[] uname;
	public String[] fname;
	public String[] comment;
	public String[] when;
	public int[] bfor;
	
	public CommentFeedStreamObject(int cnt) {
		id = new int[cnt];
		uname = new String[cnt];
		fname = new String[cnt];
		comment = new String[cnt];
		when = new String[cnt];
		bfor = new int[cnt];
	}
}
