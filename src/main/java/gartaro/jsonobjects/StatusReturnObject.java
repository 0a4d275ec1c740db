/*
 * Carries a server status reply; hash stays null unless parseStatusStreamWithHash filled it.
 */
package gartaro.jsonobjects;

public class StatusReturnObject {
	public boolean status;
	public String statuscode;
	public String message;
	public String hash;
}
