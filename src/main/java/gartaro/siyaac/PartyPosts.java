/*
 * Shows the post feed of one of four parties chosen by the "party" extra, and lets a signed-in
 * user like posts, read and add comments and open the new post screen. onCreate reads the saved
 * hash and username, sets partyid and starts GetFeedStreamInBackground. That task's onPostExecute
 * calls updateThisInterface, which builds one row per post. A row's comment button runs
 * GetCommentFeedStreamInBackground, which opens the comment dialog through updateTheseComments.
 * Row click handlers write the shared fields postid and thiscommentcount before starting the like
 * or comment task that reads them. Pictures load from presigned S3 URLs, cached per name in the
 * parallel preference lists NAMEs and URLs and regenerated once MiscMethods.isExpired reports them
 * stale.
 */
package gartaro.siyaac;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import opensource.classes.ImageLoader;

import amazon.cloud.Constants;

import gartaro.jsonobjects.CommentFeedStreamObject;
import gartaro.jsonobjects.FeedStreamObject;
import gartaro.jsonobjects.StatusReturnObject;
import gartaro.otherclass.MiscMethods;
import gartaro.otherclass.Parsers;
import gartaro.otherclass.WebCalls;

public class PartyPosts extends Activity{
	
	/**
	 * The same preference file holds the session (hash, username), the NAMEs/URLs picture cache
	 * read through MiscMethods, and the pid1 to pid4 keys written after a feed loads.
	 */
	private String PREFS_NAME = "SIYAACMYPREF"; //Name of the preference file
	/**
	 * Request code for NewPost; onActivityResult refreshes the feed only when this code comes back
	 * with result code 1.
	 */
	private int CALLING_NEW_POST = 1;
	private TextView thiscommentcount;
	/**
	 * hash and username are read once in onCreate. postid is overwritten by a row's like or
	 * comment button just before the matching task starts, so it holds the post last clicked.
	 */
	private String hash,username,postid;
	/**
	 * Stays "0" when the party extra matches none of the four names. In that case "0" is sent to
	 * get_stream and no pid key is written.
	 */
	private String partyid = "0";
	/**
	 * One client serves both picture tasks. setRegion in onCreate runs before the first feed task
	 * is started, so every presigned URL is signed for that region.
	 */
	private AmazonS3Client s3Client = new AmazonS3Client(
		    new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_KEY"));
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partyposts_layout);
		s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
		
		//Load the saved session of the signed-in user
		SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Both values are null when no user is saved. The like, comment and share handlers treat a
        // null or empty username as not registered.
        hash = settings.getString("hash", null);
        username = settings.getString("username",null);
        
        //Get the party name from the intent
        String party = getIntent().getExtras().getString("party");
        
        //Set the appropriate background theme based on the selected party
        ImageView headerimage = (ImageView) findViewById(R.id.headerimage);
        // Matching ignores case, so "PPM" or "ppm" both give partyid "3" and the Progressive Party
        // header.
        TextView headertitle = (TextView) findViewById(R.id.headertitle);
        if(party.equalsIgnoreCase("jumhu")){
        	headerimage.setBackgroundResource(R.drawable.jumhoo);
        	headertitle.setText("Jumhooree Party");
        	partyid = "1";
        }
        else if(party.equalsIgnoreCase("ithu")){
        	headerimage.setBackgroundResource(R.drawable.gauithi);
        	headertitle.setText("Gaumee Itthihaad");
        	partyid = "2";
        }
        else if(party.equalsIgnoreCase("ppm")){
        	headerimage.setBackgroundResource(R.drawable.ppm);
        	headertitle.setText("Progressive Party");
        	partyid = "3";
        }
        else if(party.equalsIgnoreCase("mdp")){
        	headerimage.setBackgroundResource(R.drawable.mdp);
        	headertitle.setText("Maldivian Democratic Party");
        	partyid = "4";
        }
        
        //Get the posts from backend
        GetFeedStreamInBackground getfeedstream = new GetFeedStreamInBackground();
	    // The Context argument is not read by the task; it uses PartyPosts.this and the partyid
	    // set just above, so partyid must be assigned before this call.
	    getfeedstream.execute(this);
        
        //Initialize all variables
        Button postnewbut = (Button) findViewById(R.id.postnewbut);
        // The button and the postnew layout below get the same handler. The chosen party string is
        // passed on so NewPost knows where to post.
        postnewbut.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v){
				//Is user registered, then show new post activity
        		//Or else show error
        		String username = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("username", null);
        		// The username is re-read from preferences at click time, not taken from the
        		// field, so a sign-in made after onCreate is honoured here.
        		if(username!=null && !username.equalsIgnoreCase("")){
        			//passing party as parameter here
        			//this will help us determine which party, post has to be made in
    				Bundle mybundle =  new Bundle();
    				mybundle.putString("party", party);
    				Intent myintent = new Intent(PartyPosts.this,NewPost.class);
    				myintent.putExtras(mybundle);
    				// NewPost is expected to return result code 1 after a successful post, which
    				// onActivityResult turns into a feed reload.
    				startActivityForResult(myintent, CALLING_NEW_POST);
    			}else{
    				Toast.makeText(PartyPosts.this, "Only registered users can make posts.", Toast.LENGTH_LONG).show();
    			}
			}
        });
        // Same check and the same NewPost launch as postnewbut, so tapping either area behaves
        // identically.
        RelativeLayout postnew = (RelativeLayout) findViewById(R.id.postnew);
        postnew.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v){
        		//Is user registered, then show new post activity
        		//Or else show error
        		String username = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("username", null);
        		if(username!=null && !username.equalsIgnoreCase("")){
        			//passing party as parameter here
        			//this will help us determine which party, post has to be made in
    				Bundle mybundle =  new Bundle();
    				mybundle.putString("party", party);
    				Intent myintent = new Intent(PartyPosts.this,NewPost.class);
    				myintent.putExtras(mybundle);
    				startActivityForResult(myintent, CALLING_NEW_POST);
    			}else{
    				Toast.makeText(PartyPosts.this, "Only registered users can make posts.", Toast.LENGTH_LONG).show();
    			}
			}
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any other result, including a cancelled NewPost, leaves the current feed as it is. The
		// reload uses the unchanged partyid.
		if(requestCode == CALLING_NEW_POST && resultCode == 1){
			//Refresh the feed of the current party (partyid) after a new post
			GetFeedStreamInBackground getfeedstream = new GetFeedStreamInBackground();
	        getfeedstream.execute(this);
		}
	}
	
	/**
	 * Builds a fresh full-screen comment dialog on each call, filled from the parsed comment
	 * stream of the post whose id is in postid.
	 */
	public void updateTheseComments(final CommentFeedStreamObject commentfeedstreamobject){
		
		final Dialog comment_dialog = new Dialog(PartyPosts.this);
	    comment_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    comment_dialog.setContentView(R.layout.commentlayout);
	    comment_dialog.setCancelable(true);
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(comment_dialog.getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    comment_dialog.show();
	    // The copied window attributes, with width and height set to MATCH_PARENT, are applied
	    // after show(). The background is then made transparent so the layout's own drawing shows.
	    comment_dialog.getWindow().setAttributes(lp);
	    comment_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
		final EditText replybox = (EditText) comment_dialog.findViewById(R.id.replybox);
		Button reply = (Button) comment_dialog.findViewById(R.id.reply);
		// A comment must be longer than five characters: "hello" (5) is rejected with a toast,
		// while "hello!" (6) is sent. The username checked is the field loaded in onCreate.
		reply.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//Only registered users may comment
				if(username != null && !username.equalsIgnoreCase("")){
					//Check if the comment is long enough
					if(replybox.length()>5){
						//If it is long enough, then lets post it to the server to store
						CommentToPostInBackground sendcomment = new CommentToPostInBackground();
						// The task posts to the current postid, which the row's comment button set
						// before this dialog opened.
						sendcomment.execute(replybox);
					}else{
						Toast.makeText(PartyPosts.this, "Comment is too short.", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(PartyPosts.this, "Only registered users can post comments.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// A null object, such as when fetching or parsing failed, opens the dialog with no rows,
		// but replying still works.
		if(commentfeedstreamobject!=null){
			LinearLayout commentrows = (LinearLayout) comment_dialog.findViewById(R.id.commentrows);
			commentrows.removeAllViewsInLayout();
			// fname, comment, bfor and uname are parallel arrays read at the same index i. The
			// loop length is taken from fname.
			for(int i=0;i<commentfeedstreamobject.fname.length;i++){
				View postrow = LayoutInflater.from(getBaseContext()).inflate(R.layout.commentviewrow, commentrows, false);
				TextView commentor = (TextView) postrow.findViewById(R.id.commentor);
				TextView comment = (TextView) postrow.findViewById(R.id.comment);
				TextView bfor = (TextView) postrow.findViewById(R.id.bfor);
				
				commentor.setText(commentfeedstreamobject.fname[i]);
				comment.setText(commentfeedstreamobject.comment[i]);
				bfor.setText(MiscMethods.converSecondToText(commentfeedstreamobject.bfor[i]));
				ImageView userdp = (ImageView) postrow.findViewById(R.id.userdp);
				ArrayList<String> sUrl = new ArrayList<String>();
				ArrayList<String> sName = new ArrayList<String>();
				// The lists are reloaded for each row, so a name/URL pair saved by a picture task
				// that has already finished is reused by later rows.
				sUrl = MiscMethods.loadArray("URLs", this);
				sName = MiscMethods.loadArray("NAMEs", this);
				
				// A name found in NAMEs reuses the stored URL at the same index until it expires.
				// Otherwise a presigned URL is generated in the background, and that task puts the
				// pair in the lists.
				if(sName.indexOf(commentfeedstreamobject.uname[i])>=0 && !MiscMethods.isExpired(sUrl.get(sName.indexOf(commentfeedstreamobject.uname[i])))){
					try{
						// Building a URL throws on a malformed stored string. That lands in the
						// catch, which hides the picture.
						URL url = new URL(sUrl.get(sName.indexOf(commentfeedstreamobject.uname[i])));
						ImageLoader imageLoader=new ImageLoader(this);
						imageLoader.DisplayImage(sUrl.get(sName.indexOf(commentfeedstreamobject.uname[i])), userdp);
					}catch(Exception e){
						userdp.setVisibility(View.GONE);
					}
				}else{
					// This throwaway view only carries the uname to the task through its content
					// description. The task reads it back as the S3 key prefix.
					ImageView tempivprofile = new ImageView(this);
					tempivprofile.setContentDescription(commentfeedstreamobject.uname[i]);
					ProfilePicLoadInBackground getimagelink = new ProfilePicLoadInBackground();
					getimagelink.execute(userdp, tempivprofile);
				}
				
				commentrows.addView(postrow);
			}
		}
	}
	
	//Updating the layout
	public void updateThisInterface(final FeedStreamObject feedstreamobject){
		
		// Rebuilds every post row from the parallel arrays of the feed object. A null or empty
		// object leaves the list empty.
		LinearLayout postlayout = (LinearLayout) findViewById(R.id.postslinearlayout);
		// Clearing first makes a refresh after a new post replace the rows instead of appending a
		// second copy of the feed.
		postlayout.removeAllViewsInLayout();
		
		if(feedstreamobject!=null && feedstreamobject.id.length>0){
			//Create layout for each and every message in it
			//And add it to the linear layout
			for(int i=0;i<feedstreamobject.id.length;i++){
				// A final copy of the loop index lets the click handlers below pick this row's
				// entries from the feed arrays.
				final int selectedindex = i;
				View postrow = LayoutInflater.from(getBaseContext()).inflate(R.layout.listviewrow, postlayout, false);
				final TextView usernametbox = (TextView) postrow.findViewById(R.id.username);
				usernametbox.setText(feedstreamobject.name[i]);
				ImageView userdp = (ImageView) postrow.findViewById(R.id.userdp);
				ArrayList<String> sUrl = new ArrayList<String>();
				ArrayList<String> sName = new ArrayList<String>();
				sUrl = MiscMethods.loadArray("URLs", this);
				sName = MiscMethods.loadArray("NAMEs", this);
				
				// Profile pictures are cached under the username from the feed, not the display
				// name shown in usernametbox.
				if(sName.indexOf(feedstreamobject.username[i])>=0 && !MiscMethods.isExpired(sUrl.get(sName.indexOf(feedstreamobject.username[i])))){
					try{
						URL url = new URL(sUrl.get(sName.indexOf(feedstreamobject.username[i])));
						ImageLoader imageLoader=new ImageLoader(this);
						imageLoader.DisplayImage(sUrl.get(sName.indexOf(feedstreamobject.username[i])), userdp);
					}catch(Exception e){
						userdp.setVisibility(View.GONE);
					}
				}else{
					ImageView tempivprofile = new ImageView(this);
					tempivprofile.setContentDescription(feedstreamobject.username[i]);
					ProfilePicLoadInBackground getimagelink = new ProfilePicLoadInBackground();
					getimagelink.execute(userdp, tempivprofile);
				}
				
				final TextView content = (TextView) postrow.findViewById(R.id.content);
				TextView title = (TextView) postrow.findViewById(R.id.title);
				title.setText(feedstreamobject.title[i]);
				// Tapping the title toggles the post body. The text is filled from what[] each
				// time it is shown, and the scroll view moves so the row's top is in view.
				title.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						ScrollView verticalscroll = (ScrollView) findViewById(R.id.verticalscroll);
						// post() queues the scroll on the UI thread to run after this click
						// handler returns, rather than scrolling in the middle of the visibility
						// change.
						verticalscroll.post(new Runnable() { 
						    public void run() { 
						    	verticalscroll.smoothScrollTo(0, postrow.getTop()); 
						    } 
						});
						if(content.getVisibility() == View.GONE){
							content.setText(String.valueOf(feedstreamobject.what[selectedindex]));
							content.setVisibility(View.VISIBLE);
						}else{
							content.setVisibility(View.GONE);
						}
					}
				});
				TextView bfor = (TextView) postrow.findViewById(R.id.bfor);
				bfor.setText(MiscMethods.converSecondToText(feedstreamobject.bfor[i]));
				
				final TextView likecount = (TextView) postrow.findViewById(R.id.likecount);
				likecount.setText(String.valueOf(feedstreamobject.lcnt[i]));
				
				final TextView commentcount = (TextView) postrow.findViewById(R.id.commentcount);
				commentcount.setText(String.valueOf(feedstreamobject.ccnt[i]));
				
				//Display the article image
				ImageView image = (ImageView) postrow.findViewById(R.id.image);
				// A post with a null or empty image name gets no picture at all, and no URL is
				// generated for it.
				if(feedstreamobject.image[i]==null||feedstreamobject.image[i].equalsIgnoreCase("")){
					image.setVisibility(View.GONE);
				}
				else{
					sUrl = MiscMethods.loadArray("URLs", this);
					sName = MiscMethods.loadArray("NAMEs", this);
					
					// Article image names share the NAMEs/URLs lists with usernames. A cached,
					// unexpired entry is displayed directly, and tapping it opens ImageViewer with
					// that URL.
					if(sName.indexOf(feedstreamobject.image[i])>=0 && !MiscMethods.isExpired(sUrl.get(sName.indexOf(feedstreamobject.image[i])))){
						try{
							final String url = sUrl.get(sName.indexOf(feedstreamobject.image[i]));
							URL thisurl = new URL(sUrl.get(sName.indexOf(feedstreamobject.image[i])));
							ImageLoader imageLoader=new ImageLoader(this);
							imageLoader.DisplayImage(url, image);
							image.setOnClickListener(new View.OnClickListener(){
								public void onClick(View view) {
									Intent myIntent = new Intent(PartyPosts.this, ImageViewer.class);
									myIntent.putExtra("path", url);
									startActivityForResult(myIntent, 0);
								}
							});
						}catch(Exception e){
							image.setVisibility(View.GONE);
						}
					}else{
						try{
							// As with profile pictures, the content description of this extra view
							// carries the image name to the task that presigns it.
							ImageView iv = new ImageView(this);
					        iv.setContentDescription(feedstreamobject.image[i]);
					        ArticlePicLoadInBackground getarticleimage = new ArticlePicLoadInBackground();
							getarticleimage.execute(image, iv);
						}catch(Exception e){
							image.setVisibility(View.GONE);
						}
					}
				}
				
				Button like = (Button) postrow.findViewById(R.id.like);
				like.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						if(username != null && !username.equalsIgnoreCase("")){
							// The task takes postid in onPreExecute, so each click likes its own post.
							postid = String.valueOf(feedstreamobject.id[selectedindex]);
							LikePostInBackground likepost = new LikePostInBackground();
							// This row's likecount view is passed to the task, so its result
							// changes the count shown on the clicked post only.
							likepost.execute(likecount);
						}else{
							Toast.makeText(PartyPosts.this, "Only registered users can like a post.", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				Button comment = (Button) postrow.findViewById(R.id.comment);
				comment.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						// The comment dialog's reply task later adds one to this view, so it must
						// point at the row whose comments are opened.
						thiscommentcount = commentcount;
						postid = String.valueOf(feedstreamobject.id[selectedindex]);
						GetCommentFeedStreamInBackground getfeedstream = new GetCommentFeedStreamInBackground();
				        // The id is passed explicitly for fetching comments. postid was also set
				        // above because CommentToPostInBackground reads the field.
				        getfeedstream.execute(String.valueOf(feedstreamobject.id[selectedindex]));
					}
				});
				
				// Both branches show the same toast, so sharing does nothing yet whether or not a
				// user is signed in.
				Button fbshare = (Button) postrow.findViewById(R.id.fbshare);
				fbshare.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						if(username != null && !username.equalsIgnoreCase("")){
							Toast.makeText(PartyPosts.this, "Coming Soon!", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(PartyPosts.this, "Coming Soon!", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				Button twshare = (Button) postrow.findViewById(R.id.twshare);
				twshare.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						if(username != null && !username.equalsIgnoreCase("")){
							Toast.makeText(PartyPosts.this, "Coming Soon!", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(PartyPosts.this, "Coming Soon!", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				postlayout.addView(postrow);
			}
			// After the rows are built, the id at index 0 of the feed is saved under the key for
			// this party. For example, partyid "4" with a first id of 57 stores pid4 = "57". Any
			// other partyid, such as "0", writes nothing.
			SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = settings.edit();
        	if(partyid.equalsIgnoreCase("1")){
        		editor.putString("pid1", String.valueOf(feedstreamobject.id[0]));
        		editor.commit();
        	}else if(partyid.equalsIgnoreCase("2")){
        		editor.putString("pid2", String.valueOf(feedstreamobject.id[0]));
        		editor.commit();
        	}else if(partyid.equalsIgnoreCase("3")){
        		editor.putString("pid3", String.valueOf(feedstreamobject.id[0]));
        		editor.commit();
        	}else if(partyid.equalsIgnoreCase("4")){
        		editor.putString("pid4", String.valueOf(feedstreamobject.id[0]));
        		editor.commit();
        	}
		}
	}
	
	/**
	 * Sends a like for one post and adjusts the shown count from the returned status code.
	 */
	protected class LikePostInBackground extends AsyncTask<TextView, Integer, String>{
		
		StatusReturnObject statusobject;
		TextView likecount;
		String thispostid;
		@Override
		protected void onPreExecute() {
			// postid is copied here on the UI thread, so a later click that changes the field does
			// not redirect this request.
			thispostid = postid;
		}
			
		@Override
		protected String doInBackground(TextView... likecounts) {
			// The request carries the session username and hash loaded in onCreate along with the
			// copied post id.
			InputStream statusstream = WebCalls.do_like(username,hash,thispostid, PartyPosts.this);
			statusobject = Parsers.parseStatusStream(statusstream);
			likecount = likecounts[0];
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// A null status, such as from a failed request or an unparseable reply, leaves the
			// count unchanged.
			if(statusobject == null){
				return;
			}
			// "0001" adds one and "0002" subtracts one from the number shown: for example "12"
			// becomes "13" or "11". Any other code leaves it alone.
			if(statusobject.statuscode.equalsIgnoreCase("0001")){
				likecount.setText(String.valueOf(Integer.parseInt(likecount.getText().toString())+1));
			}else if(statusobject.statuscode.equalsIgnoreCase("0002")){
				likecount.setText(String.valueOf(Integer.parseInt(likecount.getText().toString())-1));
			}
		}
	}
	
	/**
	 * Posts the reply box text as a comment on the post in postid and reports the outcome with a
	 * toast.
	 */
	protected class CommentToPostInBackground extends AsyncTask<TextView, Integer, String>{
		
		StatusReturnObject statusobject;
		TextView replybox;
		
		@Override
		protected void onPreExecute() {
		}
			
		@Override
		protected String doInBackground(TextView... replyboxes) {
			replybox = replyboxes[0];
			// postid is read here on the background thread at the moment the request is built, not
			// copied at start as in the like task.
			InputStream statusstream = WebCalls.do_comment(username,hash,postid,replybox.getText().toString(), PartyPosts.this);
			statusobject = Parsers.parseStatusStream(statusstream);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if(statusobject != null){
				// Only "0001" changes the screen: it raises the comment count of the row saved in
				// thiscommentcount by one and empties the reply box. The listed negative codes
				// only show a message, and unlisted codes show nothing.
				if(statusobject.statuscode.equalsIgnoreCase("0001")){
					Toast.makeText(PartyPosts.this, "Comment posted.", Toast.LENGTH_LONG).show();
					//Update the comment count for that post as well
					thiscommentcount.setText(String.valueOf(Integer.parseInt(thiscommentcount.getText().toString())+1));
					replybox.setText("");
				}else if(statusobject.statuscode.equalsIgnoreCase("-0010")){
					Toast.makeText(PartyPosts.this, "Trying to post too soon, try again later.", Toast.LENGTH_LONG).show();
				}else if(statusobject.statuscode.equalsIgnoreCase("-0011")){
					Toast.makeText(PartyPosts.this, "You posted something similar recently.", Toast.LENGTH_LONG).show();
				}else if(statusobject.statuscode.equalsIgnoreCase("-0007")){
					Toast.makeText(PartyPosts.this, "You are not authorized to comment here.", Toast.LENGTH_LONG).show();
				}else if(statusobject.statuscode.equalsIgnoreCase("-0002")){
					Toast.makeText(PartyPosts.this, "Internal server error. Please buy us a new server.", Toast.LENGTH_LONG).show();
				}
			}else{
				// A null status means the request or parsing produced nothing, so a generic error
				// is shown.
				Toast.makeText(PartyPosts.this, "Something did go wrong :(. Might get better soon :)", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Fetches the comment stream for one post id while a progress dialog blocks the screen, then
	 * opens the comment dialog.
	 */
	protected class GetCommentFeedStreamInBackground extends AsyncTask<String, Integer, String>{
		ProgressDialog pd;
		CommentFeedStreamObject commentfeedstreamobject;
		@Override
		protected void onPreExecute() {
			//Display a progress bar in the center of the screen while it fetch the stream
	        pd = ProgressDialog.show(PartyPosts.this, "Please Wait", "Loading...", true, false);
		}
			
		@Override
		protected String doInBackground(String... postids) {
			InputStream feedstream = WebCalls.get_comment_stream(PartyPosts.this,postids[0]);
			commentfeedstreamobject = Parsers.parseCommentFeedStream(feedstream);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// The progress dialog is dismissed before the comment dialog is built, so the two
			// never overlap.
			pd.dismiss();
			updateTheseComments(commentfeedstreamobject);
		}
	}
	
	/**
	 * Loads the feed of the current partyid behind a blocking progress dialog and hands the parsed
	 * result to updateThisInterface.
	 */
	protected class GetFeedStreamInBackground extends AsyncTask<Context, Integer, String>{
		ProgressDialog pd;
		FeedStreamObject feedstreamobject;
		@Override
		protected void onPreExecute() {
			//Display a progress bar in the center of the screen while it fetch the stream
	        pd = ProgressDialog.show(PartyPosts.this, "Please Wait", "Loading...", true, false);
		}
			
		@Override
		protected String doInBackground(Context... contexts) {
			// partyid is read here on the background thread, so it must already hold the party's
			// value when the task starts.
			InputStream feedstream = WebCalls.get_stream(PartyPosts.this,partyid);
			feedstreamobject = Parsers.parseFeedStream(feedstream);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			pd.dismiss();
			updateThisInterface(feedstreamobject);
		}
	}
	
	/**
	 * Generates a one-hour presigned URL for a user's profile picture, shows it in the row's view
	 * and stores it in the NAMEs/URLs cache.
	 */
	protected class ProfilePicLoadInBackground extends AsyncTask<ImageView, Integer, String>{
		
		StatusReturnObject statusobject;
		ImageView image;
		String posterusername;
		String presignedurl;
		@Override
		protected void onPreExecute() {
		}
			
		@Override
		protected String doInBackground(ImageView... arg0) {
			image = arg0[0];
			ImageView iv = arg0[1];
			// The username comes from the content description set by the caller; for a user named
			// user1, the object key is "user1.profile.photo.jpg".
			posterusername = iv.getContentDescription().toString();
			
			ResponseHeaderOverrides override = new ResponseHeaderOverrides();
	        // The override asks S3 to send the object back with an image/jpeg content type,
	        // whatever type was stored.
	        override.setContentType("image/jpeg");
	        
	        // Each presigned URL, including the copy saved to the URLs
	        // list, stops working one hour after it is generated. Then a new one is generated.
	        Date expirationDate = new Date(System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
	        GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(Constants.SIYAAC_PROFILE_BUCKET, posterusername+".profile.photo.jpg");
	        urlRequest.setExpiration(expirationDate);
	        urlRequest.setResponseHeaders(override);
	        URL url = s3Client.generatePresignedUrl(urlRequest);
	        try {
				// If the conversion throws, presignedurl stays null, and onPostExecute then hides
				// the picture.
				presignedurl = url.toURI().toString();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			
			try{
				// The URL is built only as a check. If generation failed and presignedurl is null,
				// this throws, the picture is hidden and nothing is cached.
				URL urltest = new URL(presignedurl);
				ImageLoader imageLoader=new ImageLoader(PartyPosts.this);
				imageLoader.DisplayImage(presignedurl, image);
	        	ArrayList<String> sUrl = new ArrayList<String>();
	        	ArrayList<String> sName = new ArrayList<String>();
	        	sUrl = MiscMethods.loadArray("URLs", PartyPosts.this);
	        	sName = MiscMethods.loadArray("NAMEs", PartyPosts.this);
	        	// NAMEs and URLs are parallel lists: the URL for a name sits at the same index.
	        	// Always change both in the same order so the pairs stay aligned. An expired pair
	        	// for the name is dropped first.
	        	if(sName.indexOf(posterusername)>=0){
	        		sUrl.remove(sName.indexOf(posterusername));
	        		sName.remove(posterusername);
	        	}
	        	// The new pair goes at the end of both lists, so the name and its URL share the
	        	// same index.
	        	sName.add(posterusername);
	        	sUrl.add(presignedurl);
	        	MiscMethods.saveArray(sUrl, "URLs", PartyPosts.this);
	        	MiscMethods.saveArray(sName, "NAMEs", PartyPosts.this);
	        }catch(Exception e){
	        	image.setVisibility(View.GONE);
	        }
		}
	}
	
	/**
	 * Same flow as ProfilePicLoadInBackground but for article images. The object key is the image
	 * name itself, in the photo bucket, and tapping the picture opens it full screen.
	 */
	protected class ArticlePicLoadInBackground extends AsyncTask<ImageView, Integer, String>{
		
		StatusReturnObject statusobject;
		ImageView articlepic;
		String loadimg;
		String presignedurl;
		@Override
		protected void onPreExecute() {
		}
			
		@Override
		protected String doInBackground(ImageView... arg0) {
			articlepic = arg0[0];
			ImageView iv = arg0[1];
			loadimg = iv.getContentDescription().toString();
			
			ResponseHeaderOverrides override = new ResponseHeaderOverrides();
	        override.setContentType("image/jpeg");
	        
	        // Like profile pictures, article URLs expire one hour after generation, after which
	        // the cache check sends the row back here.
	        Date expirationDate = new Date(System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
	        GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(Constants.SIYAAC_PHOTO_BUCKET, loadimg);
	        urlRequest.setExpiration(expirationDate);
	        urlRequest.setResponseHeaders(override);
	        URL url = s3Client.generatePresignedUrl(urlRequest);
	        try {
				presignedurl = url.toURI().toString();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// Unlike the profile task, no URL is built beforehand, so display and cache update run
			// without that check.
			ImageLoader imageLoader=new ImageLoader(PartyPosts.this);
			imageLoader.DisplayImage(presignedurl, articlepic);
        	ArrayList<String> sUrl = new ArrayList<String>();
        	ArrayList<String> sName = new ArrayList<String>();
        	sUrl = MiscMethods.loadArray("URLs", PartyPosts.this);
        	sName = MiscMethods.loadArray("NAMEs", PartyPosts.this);
        	// Any stale pair for this image is removed from both lists before the new one is
        	// appended, keeping the lists aligned.
        	if(sName.indexOf(loadimg)>=0){
        		sUrl.remove(sName.indexOf(loadimg));
        		sName.remove(loadimg);
        	}
        	sName.add(loadimg);
        	sUrl.add(presignedurl);
        	MiscMethods.saveArray(sUrl, "URLs", PartyPosts.this);
        	MiscMethods.saveArray(sName, "NAMEs", PartyPosts.this);
			// The listener is attached only after a URL exists, so ImageViewer receives the same
			// presigned URL that was displayed.
			articlepic.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					Intent myIntent = new Intent(PartyPosts.this, ImageViewer.class);
					myIntent.putExtra("path", presignedurl);
					startActivityForResult(myIntent, 0);
				}
			});
		}
	}
}
