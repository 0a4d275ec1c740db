/*
 * Shows a single image: onCreate reads the "path" extra from the launching intent and, on API 8
 * and above, hands it to a background task. The task loads the bitmap through
 * ImageLoader.getBitmap while a progress dialog blocks the screen, then wraps it in a
 * TouchImageView inside the imageview layout. Below API 8 only an alert is shown, and both its Ok
 * button and cancelling it close the activity.
 */
package gartaro.siyaac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import opensource.classes.ImageLoader;
import opensource.classes.TouchImageView;

public class ImageViewer extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imageviewer);
		
		Intent myintent = getIntent();
		String path = myintent.getStringExtra("path");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			DoGetImageInBackground dogetimageinbk = new DoGetImageInBackground();
			dogetimageinbk.execute(path);

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
                     this);
			builder.setMessage("This feature is only available in Android 2.2(Froyo) and above")
			       .setTitle("Unsupported")
			       .setIcon(R.drawable.ic_launcher)
			       .setCancelable(true)
			       .setPositiveButton("Ok",
			    		   new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}})
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {
			    	@Override
					public void onCancel(final DialogInterface dialog) {
						finish();
					}});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	//Async task to get Image
	protected class DoGetImageInBackground extends
			AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		/**
		 * Written on the worker thread in doInBackground and read in onPostExecute; the task's
		 * String result is always null, so the bitmap travels through this field instead.
		 */
		Bitmap bp;

		@Override
		protected void onPreExecute() {
			// The last two arguments make the dialog indeterminate and not cancelable, so the user
			// waits until onPostExecute dismisses it.
			pd = ProgressDialog.show(ImageViewer.this, "Please Wait",
					"Loading...", true, false);
		}

		@Override
		protected String doInBackground(final String... params) {
			
	        bp = ImageLoader.getBitmap(params[0]);
	        
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			pd.dismiss();

			// The view fills the layout's width and wraps its height, and it receives bp exactly
			// as ImageLoader returned it.
			TouchImageView tweetedimage = new TouchImageView(ImageViewer.this,bp);
			tweetedimage.setLayoutParams(new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.FILL_PARENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout imageview = (RelativeLayout)findViewById(R.id.imageview);
			imageview.addView(tweetedimage);
		}

	}
}
