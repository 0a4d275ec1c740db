/*
 * Holds a feed of posts as ten parallel arrays, all sized to cnt by the constructor; index i in
 * each array belongs to the same post, with ints zero and strings null until filled.
 */
package gartaro.jsonobjects;

public class FeedStreamObject {
	public int[] id;
	public String[] name;
	public String[] title;
	public String[] what;
	public String[] when;
	public String[] image;
	public int[] bfor;
	public int[] lcnt;
	public int[] ccnt;
	public String[] username;
	
	public FeedStreamObject(int cnt) {
		id = new int[cnt];
		name = new String[cnt];
		title = new String[cnt];
		what = new String[cnt];
		when = new String[cnt];
		image = new String[cnt];
		bfor = new int[cnt];
		lcnt = new int[cnt];
		ccnt = new int[cnt];
		username = new String[cnt];
	}
}
