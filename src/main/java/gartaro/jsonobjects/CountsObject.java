/*
 * Pairs each count with the partyid stored at the same index.
 */
package gartaro.jsonobjects;

public class CountsObject {
	public int[] count;
	public int[] partyid;
	
	public CountsObject(int cnt) {
		count = new int[cnt];
		partyid = new int[cnt];
	}
}
