/*
 * Composes a post for one party and sends it. onCreate maps the "party" extra to a header and a
 * numeric partyid, shows the stored profile picture, and wires three buttons. Camera and gallery
 * start external activities whose results, in onActivityResult, become a bitmap saved under a
 * fresh name kept in imagename; the post button checks title and content lengths and runs
 * PostInBackground. That task uploads the image to the S3 bucket first when imagename is
 * non-empty, then calls WebCalls.do_post with the stored username and hash. On status "0001" it
 * deletes the local image file and finishes with result code 1; imagename is the state that links
 * image selection to posting, and empty means no image.
 */
package gartaro.siyaac;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;

import opensource.classes.ImageLoader;

import amazon.cloud.Constants;

import gartaro.jsonobjects.StatusReturnObject;
import gartaro.otherclass.MiscMethods;
import gartaro.otherclass.Parsers;
import gartaro.otherclass.WebCalls;

public class NewPost extends Activity {

	/**
	 * uname and hash come from the preferences the login flow saves; partyid stays null if the
	 * party extra matches none of the four names.
	 */
	String uname, hash, imagename, partyid, profileimgurl;
	private String PREFS_NAME = "SIYAACMYPREF";

	/**
	 * Passed to setResult on success; 1 is the same int value as Activity.RESULT_FIRST_USER.
	 */
	private int SUCCESS_RETURN_CODE = 1;
	/**
	 * These two request codes tell the camera result apart from the gallery result in
	 * onActivityResult.
	 */
	private int CALL_GET_IMAGE_CAMERA = 1;
	private int CALL_GET_IMAGE_FILE = 2;

	/**
	 * Built with the activity and used from PostInBackground's worker thread; its region is set in
	 * onCreate before any upload can start.
	 */
	private AmazonS3Client s3Client = new AmazonS3Client(
			new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID",
					"YOUR_AWS_SECRET_ACCESS_KEY"));

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpost_layout);

		s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));

		// get prefferences
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, 0);
		hash = settings.getString("hash", null);
		uname = settings.getString("username", null);
		profileimgurl = settings.getString("profileurl", null);
		// Reset so that a post made without picking an image skips the upload and sends an empty
		// image name.
		imagename = "";

		// party
		String party = getIntent().getExtras().getString("party");

		// image loader
		ImageLoader imageLoader = new ImageLoader(NewPost.this);

		// set image
		ImageView userdp = (ImageView) findViewById(R.id.userdp);
		imageLoader.DisplayImage(profileimgurl, userdp);

		// set header image
		ImageView headerimage = (ImageView) findViewById(R.id.headerimage);
		TextView headertitle = (TextView) findViewById(R.id.headertitle);
		// Matching ignores case: jumhu→1, ithu→2, ppm→3, mdp→4, the same ids PartiesListOverView
		// matches against the post counts.
		if (party.equalsIgnoreCase("jumhu")) {
			headerimage.setBackgroundResource(R.drawable.jumhoo);
			headertitle.setText("Jumhooree Party");
			partyid = "1";
		} else if (party.equalsIgnoreCase("ithu")) {
			headerimage.setBackgroundResource(R.drawable.gauithi);
			headertitle.setText("Gaumee Itthihaad");
			partyid = "2";
		} else if (party.equalsIgnoreCase("ppm")) {
			headerimage.setBackgroundResource(R.drawable.ppm);
			headertitle.setText("Progressive Party");
			partyid = "3";
		} else if (party.equalsIgnoreCase("mdp")) {
			headerimage.setBackgroundResource(R.drawable.mdp);
			headertitle.setText("Maldivian Democratic Party");
			partyid = "4";
		}

		// post button
		Button postbutton = (Button) findViewById(R.id.post);
		postbutton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final EditText title = (EditText) findViewById(R.id.title);
				final EditText content = (EditText) findViewById(R.id.content);

				// A title needs at least 8 characters and content at least 11; e.g. 10 characters
				// of content are rejected and 11 pass.
				if (title.getText().toString().length() <= 7) {
					Toast.makeText(NewPost.this, "Title too short",
							Toast.LENGTH_LONG).show();
				} else if (content.getText().toString().length() <= 10) {
					Toast.makeText(NewPost.this, "Content too short",
							Toast.LENGTH_LONG).show();
				} else {
					// post in back
					PostInBackground postthis = new PostInBackground();
					postthis.execute(NewPost.this);
				}
			}
		});

		// camera button
		final Button camera = (Button) findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app writes the shot to this fixed path, and onActivityResult reads
				// the same path back, so the two paths must stay identical.
				final File file = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "image.jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, CALL_GET_IMAGE_CAMERA);
			}
		});

		final Button gallery = (Button) findViewById(R.id.gallery);
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intentBrowseFiles = new Intent(
						Intent.ACTION_GET_CONTENT);

				// Any MIME type can be picked; a pick that is not an image makes getBitmap throw,
				// which the catch below handles.
				intentBrowseFiles.setType("*/*");
				intentBrowseFiles.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intentBrowseFiles, CALL_GET_IMAGE_FILE);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CALL_GET_IMAGE_FILE) {
			if (resultCode == RESULT_OK) {

				final Uri imageUri = data.getData();
				final Bitmap bp;

				try {

					bp = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), imageUri);
					// The name is timestamp digits, then a random base-30 id, then ".jpg", so two
					// picks within the same second still get different names.
					imagename = getDate() + hashid() + ".jpg";

					MiscMethods.save_bitmap_to_sd(bp, imagename, this);

				} catch (Exception e) {
					// On failure the name is cleared, so posting goes ahead without an image.
					imagename = "";
					e.printStackTrace();
				}
			}
		}

		// Unlike the gallery branch, this branch has no try/catch around decoding and saving.
		if (requestCode == CALL_GET_IMAGE_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			final File file = new File(
					Environment.getExternalStorageDirectory() + File.separator
							+ "image.jpg");

			// decode image from sd card
			final Bitmap bitmap = decodeSampledBitmapFromFile(
					file.getAbsolutePath(), 1000, 700);
			imagename = getDate() + hashid() + ".jpg";

			// save image
			MiscMethods.save_bitmap_to_sd(bitmap, imagename, this);
		}

	}

	/**
	 * Returns BitmapFactory.decodeFile's full-size decode of the file, which is null when the file
	 * cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(final String path,
			final int reqWidth, final int reqHeight) {

		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Joins the calendar fields unpadded; MONTH is zero-based and HOUR uses a 12-hour clock, so
	 * month index 2, day 7 and 4:05:09 add "27459" after the year digits, and the length varies.
	 */
	public String getDate() {
		final Calendar cal = Calendar.getInstance();
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		final int hour = cal.get(Calendar.HOUR);
		final int minute = cal.get(Calendar.MINUTE);
		final int second = cal.get(Calendar.SECOND);

		return String.valueOf(year) + String.valueOf(month)
				+ String.valueOf(day) + String.valueOf(hour)
				+ String.valueOf(minute) + String.valueOf(second);
	}

	/**
	 * Prints 130 random bits in base 30, giving at most 27 characters drawn from 0-9 and a-t.
	 */
	public String hashid() {
		final SecureRandom random = new SecureRandom();
		return new BigInteger(130, random).toString(30);
	}

	// Asynctask for posting content
	protected class PostInBackground extends
			AsyncTask<Context, Integer, String> {
		ProgressDialog pd;
		File f;
		// The returning json objects
		StatusReturnObject statusobject;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(NewPost.this, "Please Wait",
					"Posting...", true, false);
		}

		@Override
		protected String doInBackground(final Context... params) {

			final EditText title = (EditText) findViewById(R.id.title);
			final EditText content = (EditText) findViewById(R.id.content);

			try {

				// The S3 key is the same name, and the file is read from the app's files directory
				// under that name.
				if (!imagename.equalsIgnoreCase("")) {
					f = new File(getFilesDir().toString() + "/" + imagename);
					// Send File to Server
					final PutObjectRequest por = new PutObjectRequest(
							Constants.SIYAAC_PHOTO_BUCKET, imagename, f);
					// If the upload throws, the catch skips do_post, statusobject stays null, and
					// onPostExecute shows the error toast.
					s3Client.putObject(por);

				}

				// submit the post
				final InputStream poststatusstream = WebCalls.do_post(uname,
						hash, title.getText().toString(), content.getText()
								.toString(), imagename, partyid, NewPost.this);

				// Parse json to get Status
				statusobject = Parsers.parseStatusStream(poststatusstream);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			pd.dismiss();

			// Only "0001" finishes the activity. Any other code closes the dialog and keeps the
			// form open without a message; a failed request shows one.
			if (statusobject != null) {
				if (statusobject.statuscode.equalsIgnoreCase("0001")) {
					// f is set only when an image was uploaded.
					if (f != null) {
						f.delete();
					}

					final Intent myIntent = new Intent();
					// Returns result code 1 with an empty intent to the caller.
					NewPost.this.setResult(SUCCESS_RETURN_CODE, myIntent);
					finish();

				}
			} else {
				Toast.makeText(NewPost.this, "Could not process request, please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
