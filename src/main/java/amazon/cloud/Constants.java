/*
 * Holds static string constants that other code reads by name: an AWS access key pair and two
 * bucket names, none computed at run time.
 */
package amazon.cloud;

public class Constants {
	/**
	 * ACCESS_KEY and SECRET_KEY are password for AWS.
	 */
	public static final String ACCESS_KEY_ID = "YOUR_AWS_ACCESS_KEY_ID";
	public static final String SECRET_KEY = "YOUR_AWS_SECRET_KEY";
	/**
	 * Bucketnames for profile pictures and post images.
	 */
	public static final String SIYAAC_PROFILE_BUCKET = "siyaacprofilephotos";
	public static final String SIYAAC_PHOTO_BUCKET = "siyaacphotos";
	
}
