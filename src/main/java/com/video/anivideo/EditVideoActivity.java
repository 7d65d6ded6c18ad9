/*
 * Screen where a video built from still images is previewed and edited with a theme overlay, an
 * effect clip, music and a per-image duration, and then exported. The video paths live in the
 * static session: each edit writes a new ffmpeg output, points session.currentVideo at it and
 * plays it in the VideoView. ffmpeg commands run one after another through runCommandChain, or
 * runCommandChainAndFinish for export. Both share the progressDialog field with the AsyncTasks,
 * and whoever finishes a step dismisses it and sets it to null. A chosen theme is a folder of
 * numbered frames: a Timer ticks every 100 ms into a main-thread Handler that draws each frame
 * over the video. At export the frames are copied to the temp data folder, composed over the
 * current video, and SaveActivity opens.
 */
package com.video.anivideo;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.video.anivideo.collagephoto.CollageViewUtils;
import com.video.anivideo.widget.DurationAdapter;
import com.video.anivideo.widget.DurationItem;
import com.video.anivideo.widget.EffectItem;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditVideoActivity extends Activity{
	/**
	 * Seconds each input image stays on screen. It is static so that ResetDialogListener can read
	 * and set it and the music picker can be given it. onCreate replaces the default of 1 with the
	 * KEY_DURATION extra.
	 */
	public static float frameDuration = 1f;
	/**
	 * Edit state shared through a static field. baseVideo is the video built from the images,
	 * sourceVideo the video that effects are applied to, and currentVideo the one playing, which
	 * is also what export uses; theme, option and musicPath are kept beside them.
	 */
	public static EditSettings session;
	/**
	 * Display size in pixels, read once in onCreate before any setup method runs; almost every
	 * view size on this screen is a fraction of one of these.
	 */
	public static int screenWidth,screenHeight;
	ImageView backButton;
	
	FrameLayout videoHolder;
	FrameLayout previewContainer, topBar, bottomBar,musicPickButton;
	/**
	 * Timer that drives the theme animation; null when none runs. Every stop path cancels it and
	 * also clears frameHandler's queue, so no frame that is already posted is drawn after a stop.
	 */
	private Timer frameTimer;
	/**
	 * Index into frameFiles shared by two threads: the timer task increments it and the handler on
	 * the main thread reads it and resets it to 0.
	 */
	private int frameIndex = 0;
	VideoView videoView;
	TextView currentTimeText,totalTimeText;
	ImageView themeImageView;
	
	
	FrameLayout themeContainer;
	FrameLayout musicContainer, effectContainer;
	
	/**
	 * Scratch fields for splitting milliseconds into hours, minutes and seconds; both seek bar
	 * listeners overwrite them on each call.
	 */
	int remainingMs, hours, minutes, seconds;	
	public int editType=0;
	/**
	 * One dialog shared by every long step: effect, duration change, theme load, copy and export.
	 * A step that finds it null creates a new one, and the step that ends dismisses it and sets it
	 * back to null.
	 */
	ProgressDialog progressDialog;
	LinearLayout effectRow,themeRow;
	
	boolean durationOpen =false;
	public FrameLayout rootLayout;
	
	 /**
	  * Square overlay inside previewContainer that shows the current theme frame; a new one
	  * replaces it on each theme tap.
	  */
	 ImageView previewImage;	
	SeekBar seekBar;	
	ImageView themeIcon,durationIcon,musicIcon,effectIcon;
	private com.google.android.gms.ads.InterstitialAd interstitialAd;
	/**
	 * Position in ms that onPrepared seeks to; 0 starts playback at once, while any other value
	 * leaves the video paused at that point.
	 */
	int seekPosition = 0;
	
	/**
	 * Runs listCmd one entry at a time. The next command starts only from the finish callback of
	 * the previous one, so commands never overlap. After the last one, the output at outputPath
	 * becomes session.currentVideo and plays in the preview; a failed command ends the chain with a message
	 * and the preview unchanged. Any exception, including an index past the end, is swallowed.
	 */
	private void runCommandChain(final int index,final ArrayList<String[]> listCmd,final String outputPath )
	{		
		// Index that the finish callback runs next; the chain ends when it equals listCmd.size().
		final int nextIndex=index+1;
		int curIndex=index;
		try
		{
			String cmd[]=listCmd.get(curIndex);
			// Joins the arguments only for the log line below; ffmpeg receives the array itself.
			String strCmd="";
			for(int i=0;i<cmd.length;i++)
			{
				strCmd=strCmd+cmd[i];
			}
			
			Log.d("Start Command:","Started command : ffmpeg "+strCmd);			
			
			// The returned instance is not kept; the call comes before ServiceManager.service is
			// read on the next line.
			ServiceManager.getInstance(this);
			ServiceManager.service.execute(listCmd.get(curIndex), new FFmpegExecuteResponseHandler() {
				
				// Set by the failure callback, which comes before the finish callback.
				boolean failed;
				
				// success
				@Override
				public void onSuccess(String message) {
					Log.d("TAG", "SUCCESS with output"+message);
				}
				
				// start
				@Override
				public void onStart() {
				}
				
				// progress
				@Override
				public void onProgress(String message) {
					Log.d("TAG", "Process command : ffmpeg "+message);
					// Shows ffmpeg progress in the dialog that the caller opened before starting
					// the chain, unless a theme reload on resume has dismissed and cleared it.
					if(progressDialog!=null) progressDialog.setMessage("Processing\n" + message);
				}
				
				// finish: run the next command or play the result
				@Override
				public void onFinish() {
					// Example with three commands: the callbacks for index 0 and 1 recurse with 1
					// and 2, and on index 2 nextIndex is 3, equal to the size, so the output is
					// shown.
					if(nextIndex==listCmd.size() || failed)
					{
						
							// Any exception from dismiss is ignored; the finally still clears the
							// field, so the next step creates a fresh dialog.
							try
							{			
								
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}catch (Exception e) {
							}finally{
								progressDialog=null;
							}
							if(failed)
							{
								Toast.makeText(EditVideoActivity.this,"Can't process video", Toast.LENGTH_SHORT).show();
								return;
							}
							
							// The chain output replaces what is playing. session.sourceVideo and
							// session.baseVideo are left as they were.
							session.currentVideo=outputPath;								
							videoView.setVideoPath(session.currentVideo);								
							videoView.start();
							
						
					}
					else{
						runCommandChain(nextIndex,listCmd,outputPath);
					}	
				}
				
				// failure
				@Override
				public void onFailure(String message) {
					Log.d("TAG", "Fail with output "+message);
					failed=true;
				}
			});
			
		}catch(Exception ex){
			// The command could not be started: close the dialog and say so.
			if(progressDialog!=null) progressDialog.dismiss();
			progressDialog=null;
			Toast.makeText(EditVideoActivity.this,"Can't process video", Toast.LENGTH_SHORT).show();
		}	
		
		
	}
	
	
	/**
	 * Same sequential chain as runCommandChain. After the last command it removes the temporary
	 * folders and opens SaveActivity with the result, instead of playing the output here. A failed
	 * command ends the chain in this screen with a message, keeping the video being edited.
	 */
	private void runCommandChainAndFinish(final int index,final ArrayList<String[]> listCmd,final String outputPath )
	{	
		final int nextIndex=index+1;
		int curIndex=index;
		
		try
		{
			
			String cmd[]=listCmd.get(curIndex);
			String strCmd="";
			for(int i=0;i<cmd.length;i++)
			{
				strCmd=strCmd+cmd[i];
			}
			
			// The returned instance is not kept; ServiceManager.service is read right after.
			ServiceManager.getInstance(this);	
			ServiceManager.service.execute(listCmd.get(curIndex), new FFmpegExecuteResponseHandler() {
				
				// Set by the failure callback, which comes before the finish callback.
				boolean failed;
				
				// success
				@Override
				public void onSuccess(String message) {
					
				}
				
				// start
				@Override
				public void onStart() {
					
				}
				
				// progress
				@Override
				public void onProgress(String message) {
					Log.d("TAG", "Processs command : ffmpeg "+message);
					if(progressDialog!=null) progressDialog.setMessage("Processing\n" + message);
				}
				
				// finish: run the next command or open the save screen
				@Override
				public void onFinish() {
					// Same end test as runCommandChain: the last index or a failure closes the
					// dialog before either outcome.
					if(nextIndex==listCmd.size() || failed)
					{
							try
							{			
								
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}catch (Exception e) {
							}finally{
								progressDialog=null;
							}
							if(failed)
							{
								// Only the export's own files go; output_temp holds the video being edited.
								FileUtils.deleteFile(new File(outputPath));
								FileUtils.deleteFile(new File(StoragePaths.getTempDataDir()));
								Toast.makeText(EditVideoActivity.this,"Can't export video", Toast.LENGTH_SHORT).show();
								return;
							}
								// show the interstitial first when it is loaded
								if (interstitialAd != null && interstitialAd.isLoaded()) {							
								interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){
								
									@Override
									public void onAdClosed() {
										// These folders are removed only now, when the ad closes,
										// just before SaveActivity receives outputPath.
										FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));
										FileUtils.deleteFile(new File(StoragePaths.getTempDataDir()));//Temp
										FileUtils.deleteFile(new File(StoragePaths.getTempDataDir()));//Temp
										Intent intent = new Intent(EditVideoActivity.this, SaveActivity.class);
										// CLEAR_TASK together with NEW_TASK empties the current
										// task, so Back from SaveActivity does not return to this
										// screen.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);	
										intent.putExtra("KEY_LINK_VIDEO",outputPath);
										startActivity(intent);
									}
									// Only onAdClosed moves on to SaveActivity; the other
									// callbacks only write to the log.
									@Override
									public void onAdFailedToLoad(int errorCode) {
										Log.i("Ads", "onAdFailedToLoad");
									}
				
									@Override
									public void onAdLeftApplication() {
										Log.i("Ads", "onAdLeftApplication");
									}
				
									@Override
									public void onAdLoaded() {
										Log.i("Ads", "onAdLoaded");
									}
				
									@Override
									public void onAdOpened() {
										Log.i("Ads", "onAdOpened");
									}
								});						
								
								interstitialAd.show();
							}else{
								// No ad loaded: the same cleanup and hand-off run at once.
								FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));
								FileUtils.deleteFile(new File(StoragePaths.getTempDataDir()));//Temp
								FileUtils.deleteFile(new File(StoragePaths.getTempDataDir()));//Temp
								Intent intent = new Intent(EditVideoActivity.this, SaveActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);	
								intent.putExtra("KEY_LINK_VIDEO",outputPath);
								startActivity(intent);
						
							}
					}
					else{
						runCommandChainAndFinish(nextIndex,listCmd,outputPath);
					}	
				}
				
				// failure
				@Override
				public void onFailure(String message) {
					failed=true;
				}
			});
			
		}catch(Exception ex){
			// The command could not be started: close the dialog and say so.
			if(progressDialog!=null) progressDialog.dismiss();
			progressDialog=null;
			Toast.makeText(EditVideoActivity.this,"Can't export video", Toast.LENGTH_SHORT).show();
		}	
		
		
	}

   
	private Handler handler = new Handler();
    /**
     * Reposts itself with a 1 ms delay until it is removed from handler. The max is the video
     * duration in ms, so progress values are positions in ms, the same unit that seekTo takes.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
        	seekBar.setProgress(videoView.getCurrentPosition());
        	seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 1);
        }
    };
    
    /**
     * The first update comes 10 ms later. The drag listener removes the runnable before it calls
     * this again.
     */
    private void startProgressUpdates() {
        handler.postDelayed(progressRunnable, 10);
    }
   
	/**
	 * Bold and underline spans over the whole text, from index 0 to its length; used for the exit
	 * dialog title and buttons.
	 */
	public SpannableString styleText(String text)
	{
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
		ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
		
		return ss;
		
	}
	
	/**
	 * Builds one ffmpeg command that composes the theme frames over video: a 480x480 blank base,
	 * the video scaled at its top left, the frames stretched to 480x480 on top, and the audio
	 * copied. Frames are read as d%d.png from the temp data folder, where CopyAndExportTask writes
	 * them. The list holds one string, which the caller splits on single spaces, so every space
	 * here separates two ffmpeg arguments.
	 */
	public ArrayList<String> buildSlideshowCommand(String video,String outputPath){
		
		ArrayList<String> listCmd=new ArrayList<String>();
		int videoWidth=screenWidth;
		String fileFrames = StoragePaths.getTempDataDir()+"/d%d.png";
		String rotate="";
		
		// The frame rate follows the number of files: fewer than 50 gives 10 fps, while 50 or
		// more, or a folder that cannot be listed, gives 24. With 30 frames at 10 fps the looped
		// sequence repeats every 3 seconds.
		File dir = new File(StoragePaths.getTempDataDir());
		File[] list=dir.listFiles();
		String fps="";
		if(list!=null && list.length<50)
		{
			fps="10";
		}else{
			fps="24";
		}
		
		// Seconds with the fraction kept. For example, 12500 ms gives -t 12.5; a clip under a
		// second must not give -t 0, which leaves the frame input empty and ffmpeg never ending.
		float timeVideo=FileUtils.getMediaDuration(video)/1000f;
		
		// Default for an unrotated clip: width 480, height kept in proportion and rounded to an
		// even number (-2); 1280x720 becomes 480x270.
		rotate = "scale=480:-2";
			
		 // Rotation is read from the metadata because -noautorotate stops ffmpeg from turning the
		 // picture itself.
		 MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		 retriever.setDataSource(video);
		 String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				                 
		 if(rotation!=null)
		 {
			 // At 90 the picture is scaled to a height of 480 and turned clockwise (transpose=1);
			 // at 270, transpose=3 turns it clockwise and flips it vertically. 180 and other
			 // values keep the default.
			 if(rotation.equals("90")){
		         rotate="scale=-2:480,transpose=1";
		     }
		     		     
		     if(rotation.equals("270")){
		         rotate="scale=-2:480,transpose=3";
		     }
		 }	
        		
		// Input 0 is the video. Input 1 is the image sequence, looped and cut to the video length
		// at fps frames per second.
		String config1 = "-noautorotate -i "+video+ " -loop 1 -t "+ timeVideo +" -r "+ fps +" -i "+fileFrames;
			
		// The first overlay uses shortest=1, so the base and video pair ends with the video. The
		// frames go over that with shortest=0. -q:v 3 sets the mpeg4 quality and -acodec copy
		// passes the audio through unchanged.
		String config2 = " -filter_complex nullsrc=size=480x480[base];[0:v]setpts=PTS-STARTPTS,"+rotate+"[upperleft];[1:v]setpts=PTS-STARTPTS,scale=480:480[upperright];[base][upperleft]overlay=shortest=1:x=0:y=0[tmp1];[tmp1][upperright]overlay=shortest=0:x=0:y=0 -vcodec mpeg4 -q:v 3 -acodec copy "+outputPath;					
		listCmd.add(config1+config2);
		
		return listCmd;
		
	}
	
	/**
	 * Exit confirmation opened from the top-bar back arrow. It is not cancelable, so only Yes or
	 * No closes it. Yes ends this activity with RESULT_CANCELED and an empty intent; No only
	 * dismisses the dialog.
	 */
	public void showExitDialog()
	{
		
		final Dialog dialog = new Dialog(EditVideoActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(false);

		// set the custom dialog components - text, image and button
		TextView text = dialog.findViewById(R.id.message);
		TextView title = dialog.findViewById(R.id.title);
		Button yesBtn = dialog.findViewById(R.id.button2);
		Button noBtn = dialog.findViewById(R.id.next_button);
		RelativeLayout rlmain = dialog.findViewById(R.id.rlmain);
		
		
				
		title.setText(styleText("Exit Without Save"));
		text.setText("Confirm Exit ?");
		
		dialog.show();
		yesBtn.setText(styleText("Yes"));
		noBtn.setText(styleText("No"));
		
		// if button is clicked, close the custom dialog
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				Intent data = new Intent();	
				setResult(RESULT_CANCELED, data);
				finish();
				
			}
		});
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
				
				
			}
		});
				
	}
	
	/**
	 * Re-encodes the input images at durationFrame seconds each and plays the result. Any theme
	 * animation stops and the overlay is removed. session.clear() runs before the three video
	 * paths are set, so all of them point at temp_durtion.mp4 afterwards, and a later "no effect"
	 * tap plays this new video.
	 */
	public void changeFrameDuration(float durationFrame){
				
		if(durationFrame!=this.frameDuration)
		{
			this.frameDuration = durationFrame;
		}
		
		// A new dialog is always opened here and stored in progressDialog; the chain closes it
		// when it ends.
		progressDialog = ProgressDialog.show(EditVideoActivity.this,"Change Duration","",true);    		  	
		if(!progressDialog.isShowing())
		{
			progressDialog.show();		
		}		
		
		// The animation stops only when a task is running; frameTask is cancelled and cleared, so
		// the next theme load schedules a fresh task.
		if(frameHandler!=null && frameTask!=null)
		{
			frameTask.cancel();
    		frameHandler.removeCallbacksAndMessages(null);
    		if(frameTimer!=null) frameTimer.cancel();
    		frameTimer=null;
    		frameTask.cancel();
    		frameTask=null;
		}	

		String inputImage =StoragePaths.getInputImagePattern();	
		String outputVideo=StoragePaths.getOutputTempFilePath("temp_durtion."+"mp4");

		ArrayList<String[]> listCmdFrame=new ArrayList<String[]>();
		
		// -framerate 1/d makes each image last d seconds: with d = 0.5 the rate is 1/0.5, two
		// images a second, and 2f prints as 1/2.0. The images are numbered from 0, and the output
		// is 15 fps mpeg4 scaled to 480x480.
		String cmd="-framerate 1/"+frameDuration+" -start_number 0 -i "+inputImage+
					" -vcodec mpeg4 -q:v 3 -r 15 -vf scale=480x480 "+outputVideo;
		
		
		session.clear();
		session.baseVideo=outputVideo;
		session.sourceVideo=outputVideo;
		session.currentVideo=outputVideo;	
		previewContainer.removeAllViews();
		
		// Split on single spaces into ffmpeg arguments.
		listCmdFrame.add(cmd.split(" "));			
		runCommandChain(0,listCmdFrame,outputVideo);
	}
	
	
	@Override
	public void onBackPressed() {
		// Back opens the leave dialog, which goes to MenuActivity, instead of finishing this
		// activity directly.
		showLeaveConfirm();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// The fullscreen flag hides the status bar; requestWindowFeature must run before
		// setContentView, as the platform requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		 		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_edit_video);
		
		Display display = getWindowManager().getDefaultDisplay();
		// editType 1 means the 4:3 layout. It hides the duration and effects buttons and
		// requires a theme before saving.
		editType=getIntent().getIntExtra("key_type", 0); //0: All screen, 1: Screen 4:3
		// Screen size in pixels; it is needed before every setup method below, since they all size
		// views from it.
		screenWidth = display.getWidth();			
		screenHeight = display.getHeight();
		rootLayout=findViewById(R.id.layout_root);
		// Writes the static field through this; without the extra, the duration stays at 1 second.
		this.frameDuration=getIntent().getFloatExtra("KEY_DURATION",1);
		
		// The session must exist before setupVideoView, which reads session.baseVideo.
		EditVideoActivity.session=new EditSettings();
		session.clear();
		session.baseVideo=getIntent().getStringExtra("KEY_LINK_VIDEO");
		session.currentVideo=getIntent().getStringExtra("KEY_LINK_VIDEO");
		session.sourceVideo=getIntent().getStringExtra("KEY_LINK_VIDEO");
			
		// Created on the main thread, so messages sent from the timer thread are handled there. It
		// must exist before any theme tap or resume starts the animation.
		frameHandler=new FrameImageHandler();
		// Order matters: setupVideoView creates videoView before setupSeekBar sets its prepared
		// listener. The panels built in setupThemePanel are shown and hidden by the bottom bar's
		// listeners only on touch. Each addView puts a view above the earlier children of
		// rootLayout.
		setupBottomBar();
		setupVideoView();
		setupSeekBar();	
		setupThemePanel();
		setupTopBar();		
		
		// The interstitial starts loading now so it can be ready when an export ends;
		// runCommandChainAndFinish shows it only if it has loaded.
		interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		interstitialAd.setAdUnitId(AppConstants.AD_UNIT_ID_INTERSTITIAL);
		interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
		
	}
	
	
    
    @SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
    	// Stops the frame timer and the seek bar updates so that no ticks reach views after they
    	// are released.
    	if(frameTimer!=null && frameHandler!=null)
		{
		    frameTimer.cancel();
    		frameHandler.removeCallbacksAndMessages(null);
    		frameTimer=null;
		}
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();		
    	// Walks the view tree from rootLayout to drop drawables and children, then stops playback
    	// and empties the image cache.
    	previewContainer.setBackground(null);
		releaseViews(this.rootLayout);
		videoView.stopPlayback(); 
		ImageLoader.getInstance(this).clearCache();
	}
	
    @Override
	protected void onPause() {
    	
    	// The animation runs only with a theme set; onResume reloads the frames from
    	// session.theme.text and starts it again.
    	if(session.theme!=null)
    	{
    		if( frameTask!=null && frameHandler!=null)
    		{
    			frameTask.cancel();
        		frameHandler.removeCallbacksAndMessages(null);
        		if(frameTimer!=null) frameTimer.cancel();
        		frameTimer=null;
        		frameTask.cancel();
        		frameTask=null;
    		}	
    	}
    	
		super.onPause();		
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Playback goes back to the start after a restore.
		videoView.seekTo(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		if(session.theme!=null)
		{
			new LoadThemeFramesTask(session.theme.text,null).execute();	
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if(videoView!=null)
		{
			// Stores the playback position under "Position" and pauses the video.
			savedInstanceState.putInt("Position",videoView.getCurrentPosition());			
			videoView.pause();	
		}
	}
	
	@SuppressWarnings("deprecation")
	protected void releaseViews(View v) {
        if(v == null) {
        	return;
        }
        
        if(v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        
        if(v instanceof ImageView) {
            ((ImageView)v).setImageDrawable(null);
        }
        
        if(v instanceof ViewGroup &&!(v instanceof AdapterView)) {
        	for(int i=0; i<((ViewGroup) v).getChildCount(); i++) {
        		releaseViews(((ViewGroup)v).getChildAt(i));
        	}
        	
        	if(!(v instanceof AbsSpinner) &&!(v instanceof AbsListView)) {
        		((ViewGroup)v).removeAllViews();	
        	}
        }
    }

	/**
	 * Adds the last tile of the theme row: a button 9% of the screen height inside a frame of 10%,
	 * with a download icon on top. Tapping it stops the animation and opens ThemeActivity with
	 * request code 3, and onActivityResult then rebuilds the row so that new theme folders appear.
	 */
	public void addDownloadButton(LinearLayout rowThemes)
	{
		FrameLayout frameThemeItem= FileUtils.createFrameLayout(this,0,0,(int)(screenHeight*0.1),(int)(screenHeight*0.1));		
		Button btnItem= FileUtils.createButton(this,0,0,(int)(screenHeight*0.09),(int)(screenHeight*0.09));
		LayoutParams iconParams=new FrameLayout.LayoutParams((int)(screenHeight*0.1),(int)(screenHeight*0.1));
		iconParams.gravity = Gravity.CENTER;
		
		btnItem.setBackgroundColor(Color.parseColor("#269bd8"));							
		// Flat (no raised elevation), so that the icon added after it draws on top of it.
		btnItem.setStateListAnimator(null);
		frameThemeItem.addView(btnItem);
		rowThemes.addView(frameThemeItem);
		
		btnItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// frameHandler needs no check, since onCreate creates it before any tile exists.
				if(frameTimer!=null )
				{
					frameTimer.cancel();
		    		frameHandler.removeCallbacksAndMessages(null);
		    		frameTimer=null;
				}	
				
				Intent intent = new Intent(EditVideoActivity.this, ThemeActivity.class);
				startActivityForResult(intent,3);	
			}
		});		
		
		ImageView imgBtnItem= new ImageView(this);		
		imgBtnItem.setBackgroundResource(R.drawable.icon_download_online);
		iconParams=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.gravity = Gravity.CENTER;
		imgBtnItem.setLayoutParams(iconParams);
		frameThemeItem.addView(imgBtnItem);
		
		// These params are already attached to imgBtnItem, so the sizes replace WRAP_CONTENT at
		// the next layout; a screen 1920 px high gives 115 px.
		ViewGroup.LayoutParams params = imgBtnItem.getLayoutParams(); 
		params.width = (int)(screenHeight*0.06);
		params.height = (int)(screenHeight*0.06);
	}
	
	/**
	 * Adds the "no theme" tile. Tapping it stops the animation, clears the overlay and sets
	 * session.theme to null, so the export skips the theme step.
	 */
	public void addResourceButton(LinearLayout rowThemes,int drawableId,int index)
	{
		FrameLayout frameThemeItem= FileUtils.createFrameLayout(this,0,0,(int)(screenHeight*0.1),(int)(screenHeight*0.1));		
		Button btnItem= FileUtils.createButton(this,0,0,(int)(screenHeight*0.09),(int)(screenHeight*0.09));
		LayoutParams iconParams=new FrameLayout.LayoutParams((int)(screenHeight*0.1),(int)(screenHeight*0.1));
		iconParams.gravity = Gravity.CENTER;
				
		btnItem.setBackgroundResource(drawableId);		
		frameThemeItem.addView(btnItem);
		rowThemes.addView(frameThemeItem);
		
		btnItem.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {	
								
				// The timer stops before the overlay is removed, so no tick draws into the removed
				// view.
				if(frameTimer!=null )
				{
					frameTimer.cancel();
		    		frameHandler.removeCallbacksAndMessages(null);
		    		frameTimer=null;
				}	
				
				previewContainer.removeAllViews();
				
				session.theme=null;
				
		   }
		});		
		
	}
	
	/**
	 * Adds the "no effect" tile. Tapping it plays session.sourceVideo again, which is the video before
	 * any effect, and clears the chosen effect.
	 */
	public void addOptionButton(LinearLayout rowEffects,final EffectItem item)
	{
		FrameLayout frameThemeItem= FileUtils.createFrameLayout(this,0,0,(int)(screenHeight*0.1),(int)(screenHeight*0.1));		
		Button btnItem= FileUtils.createButton(this,0,0,(int)(screenHeight*0.09),(int)(screenHeight*0.09));
		LayoutParams iconParams=new FrameLayout.LayoutParams((int)(screenHeight*0.1),(int)(screenHeight*0.1));
		iconParams.gravity = Gravity.CENTER;
		
		// An icon id of 0 leaves the button without a background.
		if(item.iconResId!=0) btnItem.setBackgroundResource(item.iconResId);		
		frameThemeItem.addView(btnItem);
		rowEffects.addView(frameThemeItem);
		
		btnItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// currentVideo follows the change, so a later export uses the video without the
				// effect.
				session.currentVideo=session.sourceVideo;				
				videoView.pause();
				videoView.setVideoPath(session.sourceVideo);
				videoView.start();	
				session.option=null;
				
			}
		});		
				
	}
	
	/**
	 * Adds a thumbnail tile for one theme folder. The folder must hold icon_<folder name>.png;
	 * folder theme_a, for example, needs theme_a/icon_theme_a.png.
	 */
	public void addThemeButton(LinearLayout rowThemes,final String themePath)
	{
		File themeDir=new File(themePath);
		// a theme folder without its icon is removed
		if(!FileUtils.fileExists(themePath+"/icon_"+themeDir.getName()+".png"))
		{
			FileUtils.deleteFile(themeDir);
			return;
		}
		
		FrameLayout frameThemeItem= FileUtils.createFrameLayout(this,0,0,(int)(screenHeight*0.1),(int)(screenHeight*0.1));		
		ImageView imgThumbItem= FileUtils.createImageView(this,0,0,(int)(screenHeight*0.09),(int)(screenHeight*0.09));
		LinearLayout.LayoutParams iconParams=new LinearLayout.LayoutParams((int)(screenHeight*0.1),(int)(screenHeight*0.1));
		iconParams.gravity = Gravity.CENTER;
		
		Glide.with(this)
		.load(themePath+"/icon_"+themeDir.getName()+".png")
		.into(imgThumbItem);
		frameThemeItem.addView(imgThumbItem);
		rowThemes.addView(frameThemeItem);
		
		imgThumbItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap drops the old overlay and builds a new one that is square and as wide
				// as the screen, matching previewContainer.
				previewContainer.removeAllViews();
				previewImage=FileUtils.createImageView(EditVideoActivity.this,0,0,screenWidth,screenWidth);
				previewContainer.addView(previewImage);
				previewImage.clearAnimation();
				
				// The count given to TextValue includes every entry in the folder, the icon among
				// them. session.theme.text keeps the folder path that onResume and exportVideo
				// load frames from.
				File[] frames=new File(themePath).listFiles();
				if(frames!=null && frames.length!=0)
				{
					// The task finishes on the main thread after this click returns, so
					// session.theme is already set by then.
					new LoadThemeFramesTask(themePath,null).execute();
					session.theme=new TextValue(themePath,frames.length);
				}
			}
		});
	}
	
	/**
	 * Adds a thumbnail tile for one effect clip. pathIcon is the icon file; effectItem carries the
	 * clip's file name and its length in whole seconds, as loadEffectItems measured it.
	 */
	public void addEffectItem(LinearLayout rowEffects,String pathIcon,final EffectItem effectItem)
	{		
		FrameLayout frameThemeItem= FileUtils.createFrameLayout(this,0,0,(int)(screenHeight*0.1),(int)(screenHeight*0.1));		
		ImageView imgThumbItem= FileUtils.createImageView(this,0,0,(int)(screenHeight*0.09),(int)(screenHeight*0.09));						
		frameThemeItem.addView(imgThumbItem);
		rowEffects.addView(frameThemeItem);
		ImageLoader.getInstance(this).display(pathIcon, imgThumbItem, 150);
		
		imgThumbItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				// A duration of 0 is treated as "no effect": the base video in session.baseVideo plays
				// again.
				if(effectItem.duration!=0)
				{
					// session.option is set as soon as the chain starts, before its ffmpeg output
					// exists.
					applyEffect(effectItem);	
					session.option=effectItem;
				}
				else
				{
					session.currentVideo=session.baseVideo;
					session.option=null;
					videoView.pause();
					videoView.setVideoPath(session.currentVideo);	
					videoView.start();	
				}
				
				

			}
		});

	}
	
	/**
	 * Builds effectItem over session.sourceVideo and plays the result. Because it always starts from
	 * session.sourceVideo, a new effect replaces the previous one instead of stacking on it.
	 */
	public void applyEffect(EffectItem effectItem)
	{		
		
		// Effect clips are looked up by file name in the effect video folder; a missing file
		// returns here with nothing changed.
		String selectedEffectPath=StoragePaths.getEffectVideoPath(effectItem.fileName);
		if(!FileUtils.fileExists(selectedEffectPath)) return;
		
		MediaPlayer mediaPlayer = null;			
		
		try
		{
			// The clip is opened only to check that the platform can play it, and is released at
			// once. create returns null when it cannot, and an exception is treated the same way.
			mediaPlayer = MediaPlayer.create(EditVideoActivity.this, Uri.parse(selectedEffectPath));
			if(mediaPlayer==null) return;
			
		}catch(Exception ex){
			
		}
		
		if(mediaPlayer==null) return;
		
		mediaPlayer.release();	
				
		// A dialog that is already open is reused; one is created only when none exists.
		if(progressDialog==null)
		{
			progressDialog = ProgressDialog.show(EditVideoActivity.this,"Add Effect..","",true);	
		}
		
		if(!progressDialog.isShowing())
		{
			progressDialog.show();
		}
		
		String outputVideo=StoragePaths.getOutputTempFilePath("effect."+"mp4");		
		
		// Each returned command string is split on single spaces into arguments, and the chain
		// runs them in order into effect.mp4.
		ArrayList<String> listCmdFrame=VideoCommandBuilder.buildOverlayCommands(session.sourceVideo,outputVideo,effectItem);			
		ArrayList<String[]> listFinalCmd=new ArrayList<String[]>();	
		
		for(int j=0;j<listCmdFrame.size();j++)
		{
			String cmd=listCmdFrame.get(j);
			listFinalCmd.add(cmd.split(" "));
		}
				
		runCommandChain(0,listFinalCmd,outputVideo);
		
		
	}
	
	/**
	 * Fills effectContainer with a horizontally scrolling row 12% of the screen height: the "no
	 * effect" tile first, then one tile per clip found on disk. EffectVideoLoadTask is then
	 * started with the same row.
	 */
	public void setupEffectPanel()
	{		
						
		HorizontalScrollView scrollEffects = new HorizontalScrollView(this);
		scrollEffects.setHorizontalScrollBarEnabled(false);																
		effectRow = new LinearLayout(this);
		LayoutParams rowParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(screenHeight*0.12));
		rowParams.gravity = Gravity.LEFT;
		effectRow.setLayoutParams(rowParams);
		scrollEffects.addView(effectRow);		
		effectContainer.addView(scrollEffects);
		
		addOptionButton(effectRow,new EffectItem(0,R.drawable.icon_no_none,""));
		loadEffectItems(effectRow);
		new EffectVideoLoadTask(this,effectRow,true).execute();
		
				
	}

	/**
	 * Adds one tile per qualifying entry of the theme folder and deletes every other entry. A name
	 * must contain "theme" and must not contain "_MA": theme_01 stays, while theme_MA2 and readme
	 * are deleted. Tiles follow the order of listFiles, which is not defined.
	 */
	public void loadThemeFolders(LinearLayout rowThemes)
	{
		
		String themeRootPath=StoragePaths.getAniThemeDir();
		File dir = new File(themeRootPath);
		// Creates the folder on first use so that listing it can succeed; a listing that still
		// fails ends at the null check.
		dir.mkdir();
		
		File[] allFiles = dir.listFiles();	
		if (allFiles == null) return;
		
		int pathCount = allFiles.length;
        if(pathCount == 0) return;
        
        
        for(int i = 0; i < pathCount; i++) {
        	
        	String name=allFiles[i].getName();
        	
        	if(!name.contains("_MA") && name.contains("theme"))
        	{
        		addThemeButton(rowThemes,allFiles[i].getPath());
        	}else{
        		FileUtils.deleteFile(allFiles[i]);
        	}        	
        }       
				
        
	}
	
	/**
	 * Builds the bottom bar of four buttons, each a quarter of the width. From the left edge:
	 * duration at 0, theme at a margin of width/4, music at a right margin of width/4, and effects at
	 * the right edge.
	 */
	public void setupBottomBar() 
	{		
		// The bar is a strip as wide as the screen and 10% of its height; each of the four buttons
		// below takes a quarter of the width.
		bottomBar = FileUtils.createFrameLayout(this,0,screenHeight/2-(int)(screenHeight*0.2),screenWidth,(int)(screenHeight*0.1));                                              
        rootLayout.addView(bottomBar);        
        
        FrameLayout themeButton = new FrameLayout(this);
        LayoutParams themeButtonParams = new FrameLayout.LayoutParams(screenWidth/4, (int)(screenHeight*0.1));
        themeButtonParams.gravity = Gravity.LEFT;
        themeButtonParams.leftMargin=screenWidth/4;
        themeButton.setLayoutParams(themeButtonParams);
        
        themeIcon=new ImageView(this);
        themeIcon.setLayoutParams(new FrameLayout.LayoutParams((int)(screenHeight*0.09), (int)(screenHeight*0.09),Gravity.CENTER));  
        themeButton.addView(themeIcon);
        bottomBar.addView(themeButton);   
        
        Glide.with(this)
        .load(Uri.parse("file:///android_asset/" + "icon/icon_theme.png"))		
		.into(themeIcon);
		        
        
        // Returning true keeps the whole gesture, which lets ACTION_UP reach this listener; the
        // action runs on UP.
        themeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						
						break;
					case MotionEvent.ACTION_UP:
												
						// Resets the other icons and hides the music and effects panels, so only
						// one panel shows; then the theme panel toggles and its icon switches
						// between normal and pressed.
						durationIcon.setBackgroundResource(R.drawable.icon_duration);						
						musicIcon.setBackgroundResource(R.drawable.icon_music);
						effectIcon.setBackgroundResource(R.drawable.icon_effect);
						
						Glide.with(EditVideoActivity.this)
				        .load(Uri.parse("file:///android_asset/" + "icon/icon_music.png"))		
						.into(musicIcon);  
						
												
						musicContainer.setVisibility(View.INVISIBLE);
						effectContainer.setVisibility(View.INVISIBLE);
						
						if(themeContainer.getVisibility()==View.VISIBLE){							
							themeContainer.setVisibility(View.INVISIBLE);
							
							Glide.with(EditVideoActivity.this)
					        .load(Uri.parse("file:///android_asset/" + "icon/icon_theme.png"))		
							.into(themeIcon); 
							
							
																				
						}else{							
							themeContainer.setVisibility(View.VISIBLE);
							
							Glide.with(EditVideoActivity.this)
					        .load(Uri.parse("file:///android_asset/" + "icon/icon_theme_press.png"))		
							.into(themeIcon); 
							
						}
						
						break;
				}				
				return true;				
			}

			
		});
        
        FrameLayout effectButton = new FrameLayout(this);
        LayoutParams effectButtonParams = new FrameLayout.LayoutParams(screenWidth/4, (int)(screenHeight*0.1));
        effectButtonParams.gravity = Gravity.RIGHT;        
        effectButton.setLayoutParams(effectButtonParams);
        
        effectIcon=new ImageView(this);      
		LayoutParams effParams = new FrameLayout.LayoutParams((int)(screenHeight*0.09), (int)(screenHeight*0.09));
		effParams.gravity = Gravity.CENTER;
		effectIcon.setLayoutParams(effParams);
		
		effectIcon.setBackgroundResource(R.drawable.icon_effect);
        
        effectButton.addView(effectIcon);        
        bottomBar.addView(effectButton); 
           
        // This is the effects button; saving is the top-bar button. In the 4:3 mode it is hidden.
        if(editType==1)
        {
        	effectButton.setVisibility(View.INVISIBLE);
        }
        
        effectButton.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						
						break;
					case MotionEvent.ACTION_UP:
						// Toggles the effects panel and hides the theme and music panels.
						Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/" + "icon/icon_theme.png")).into(themeIcon);
						Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/" + "icon/icon_music.png")).into(musicIcon);
						themeContainer.setVisibility(View.INVISIBLE);
						musicContainer.setVisibility(View.INVISIBLE);
						effectContainer.setVisibility(effectContainer.getVisibility()==View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
						break;
				}				
				return true;				
			}
		});
 
        
        FrameLayout durationButton = new FrameLayout(this);
        LayoutParams durationButtonParams = new FrameLayout.LayoutParams(screenWidth/4, (int)(screenHeight*0.1));
        durationButtonParams.gravity = Gravity.LEFT;        
        durationButton.setLayoutParams(durationButtonParams);      
		durationIcon=new ImageView(this);		
		durationIcon.setLayoutParams(new FrameLayout.LayoutParams((int)(screenHeight*0.09), (int)(screenHeight*0.09),Gravity.CENTER));
		
		Glide.with(this)
        .load(Uri.parse("file:///android_asset/" + "icon/icon_time.png"))		
		.into(durationIcon); 
		
		durationButton.addView(durationIcon);
		bottomBar.addView(durationButton);
		
		if(this.editType==1)
		{
	        durationButton.setVisibility(View.INVISIBLE);
		}
  
        
        durationButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Shows the pressed icon while the finger is down; UP restores it before
						// the dialog opens.
						durationIcon.setBackgroundResource(R.drawable.icon_duration_press);						
						break;
					case MotionEvent.ACTION_UP:
						
						Glide.with(EditVideoActivity.this)
						.load(Uri.parse("file:///android_asset/" + "icon/icon_theme.png"))		
						.into(themeIcon); 
				
						
						musicIcon.setBackgroundResource(R.drawable.icon_music);
						effectIcon.setBackgroundResource(R.drawable.icon_effect);
						
						themeContainer.setVisibility(View.INVISIBLE);
						musicContainer.setVisibility(View.INVISIBLE);
						effectContainer.setVisibility(View.INVISIBLE);
												
						durationIcon.setBackgroundResource(R.drawable.icon_duration);	
						durationOpen = !durationOpen;	
						// showDurationDialog pauses the video; Cancel, or the confirmation dialog
						// behind Apply, starts it again.
						showDurationDialog();
					break;
				}	
				return true;				
			}
		});
    
        

        FrameLayout musicButton = new FrameLayout(this);
        LayoutParams musicButtonParams = new FrameLayout.LayoutParams(screenWidth/4, (int)(screenHeight*0.1));
        musicButtonParams.gravity = Gravity.RIGHT;
        musicButtonParams.rightMargin=screenWidth/4;
        musicButton.setLayoutParams(musicButtonParams);
        
        musicIcon=new ImageView(this);   
   
        Glide.with(this)
        .load(Uri.parse("file:///android_asset/" + "icon/icon_music.png"))		
		.into(musicIcon); 
		
		LayoutParams musicParams = new FrameLayout.LayoutParams((int)(screenHeight*0.09), (int)(screenHeight*0.09));
		musicParams.gravity=Gravity.CENTER;
		musicIcon.setLayoutParams(musicParams);		
		musicButton.addView(musicIcon);
      
        // The listener is on musicIcon, so only touches on the icon itself toggle the panel.
        musicIcon.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:			
						
						break;
					case MotionEvent.ACTION_UP:
							durationIcon.setBackgroundResource(R.drawable.icon_duration);	
							
							Glide.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/" + "icon/icon_theme.png"))		
							.into(themeIcon); 
																			
							effectIcon.setBackgroundResource(R.drawable.icon_effect);
							themeContainer.setVisibility(View.INVISIBLE);
							effectContainer.setVisibility(View.INVISIBLE);
							
							Glide.with(EditVideoActivity.this)
					        .load(Uri.parse("file:///android_asset/" + "icon/icon_music.png"))		
							.into(musicIcon); 
							
										
						// INVISIBLE is the only hidden state these panels use, so this test is the
						// toggle.
						if(musicContainer.getVisibility()==View.INVISIBLE)
						{
							musicContainer.setVisibility(View.VISIBLE);
							
							Glide.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/" + "icon/icon_music_press.png"))		
							.into(musicIcon); 
							
							// A new label is built each time the panel opens and is added to
							// musicPickButton below.
							TextView txtShowFileName=FileUtils.createLabelView(EditVideoActivity.this,0,0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							txtShowFileName.setTextColor(Color.parseColor("#ffffff"));
							txtShowFileName.setTextSize(14.0f);
							
							
							
							// session.musicPath holds the audio path returned by ListMusicActivity, or
							// null if none was chosen yet.
							String linkAudio=session.musicPath;								
							if(linkAudio!=null)
							{	
								int indexSlash = linkAudio.lastIndexOf("/");														
								musicPickButton.removeAllViews();
								if(indexSlash!=-1)
								{							
									String fileName=session.musicPath.substring(indexSlash + 1);			            	
									// Long names keep their first 17 characters plus "..": a
									// 25-character name shows as 19 characters.
									if(fileName.length() > 18) {
										fileName = fileName.substring(0,17) + "..";
									}
									
									txtShowFileName.setText(fileName);
								}else{
									txtShowFileName.setText("Add Music");
								}														
							}else{
								txtShowFileName.setText("Add Music");
							}								
																			
							musicPickButton.addView(txtShowFileName);	
							
															
						}else{
							musicContainer.setVisibility(View.INVISIBLE);
							musicIcon.setBackgroundResource(R.drawable.icon_music);
						}
						
						break;
				}				
				return true;				
			}
		});
        bottomBar.addView(musicButton);       
		 
	}
	
	
	/**
	 * Turns each icon in the effect folder into a tile for its clip: icon_fire.png maps to
	 * fire.mp4 in the same folder. An icon without a clip is skipped, and a clip the platform
	 * cannot open is deleted together with its icon.
	 */
	public void loadEffectItems(LinearLayout rowEffects)
	{
		String effectRootPath=StoragePaths.getEffectVideoDir();
		File dir = new File(effectRootPath);
		dir.mkdir();		
		File[] allFiles = dir.listFiles();	
		if (allFiles == null) return;
		
		int pathCount = allFiles.length;
        if(pathCount == 0) return;        
                             
         for(int i = 0; i < pathCount; i++) {
        	
        	String fileName=allFiles[i].getName();
        	
        	if(fileName.contains(".png")) 
        	{
        		// Drops the last four characters (".png") and then removes "icon_": icon_snow.png
        		// becomes snow.mp4.
        		String baseName=fileName.substring(0,fileName.length()-4);
        		String fileVideoName=baseName.replace("icon_", "")+".mp4";
        		
	        	String mediaPath=effectRootPath+"/"+fileVideoName;
	        	
				if (!FileUtils.fileExists(mediaPath)) continue;				
				
				MediaPlayer mediaPlayer =MediaPlayer.create(EditVideoActivity.this, Uri.parse(effectRootPath+"/"+fileVideoName));
				if(mediaPlayer!=null){
					
					// Integer division gives whole seconds: 2500 ms becomes 2 and 800 ms becomes
					// 0, and a 0 makes the tile act as "no effect" in addEffectItem.
					int duration=mediaPlayer.getDuration()/1000;
					mediaPlayer.release();		
					
					addEffectItem(rowEffects,allFiles[i].getPath(),new EffectItem(duration,0,fileVideoName));
				}else{
					FileUtils.deleteFile(new File(effectRootPath+"/"+fileVideoName));	
					FileUtils.deleteFile(new File(allFiles[i].getPath()));
				}				
        	}	        	        	
        }
	}
	
    
	/**
	 * Builds the three panels the bottom bar toggles: theme, music and effects. All three are
	 * created with the same position and size arguments and start INVISIBLE, so the bar must hide
	 * the others whenever it shows one.
	 */
	public void setupThemePanel()
	{			
		// BEGIN: themeContainer
			
		themeContainer = FileUtils.createFrameLayout(this,0,(int)(screenHeight*0.42),screenWidth,(int)(screenHeight*0.14));
        themeContainer.setBackgroundColor(Color.parseColor("#bfbfbf"));        
        rootLayout.addView(themeContainer);
                
        // here scroll and childs use FrameLayout.LayoutParams instead of LinearLayout.LayoutParams
        HorizontalScrollView scrollThemes = new HorizontalScrollView(this);
        scrollThemes.setHorizontalScrollBarEnabled(false);
                                                                                        
        themeRow = new LinearLayout(this);
        LayoutParams rowParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(int)(screenHeight*0.12));
		rowParams.gravity = Gravity.LEFT|Gravity.CENTER;
		themeRow.setLayoutParams(rowParams);
		scrollThemes.addView(themeRow);		
		themeContainer.addView(scrollThemes);
               
                                
        themeContainer.setVisibility(View.INVISIBLE);
        
        // Theme row order: the "no theme" tile, one tile per theme folder, then the download tile;
        // onActivityResult rebuilds the row in the same order.
        addResourceButton(themeRow,R.drawable.icon_none,0);
        loadThemeFolders(themeRow);   
        addDownloadButton(themeRow);
		                
        // END: themeContainer
         
         
        // BEGIN: musicContainer
		
         musicContainer = FileUtils.createFrameLayout(this,0,(int)(screenHeight*0.42),screenWidth,(int)(screenHeight*0.14));
         musicContainer.setBackgroundColor(Color.parseColor("#bfbfbf"));         
         rootLayout.addView(musicContainer);
		  
		                            
		 musicContainer.setVisibility(View.INVISIBLE);
		          
         musicPickButton = FileUtils.createFrameLayout(this,0,0,(int)(screenWidth*0.4),(int)(screenWidth*0.08));
         musicPickButton.setBackgroundResource(R.drawable.triangle);
         musicContainer.addView(musicPickButton);
		                                
        
		musicPickButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
								
				// The panel closes before ListMusicActivity opens. Its result comes back under
				// request code 1 and replaces the playing video.
				musicContainer.setVisibility(View.INVISIBLE);
				musicIcon.setBackgroundResource(R.drawable.icon_music);
		
				Intent intent = new Intent(EditVideoActivity.this, ListMusicActivity.class);
				intent.putExtra("DURATION_FRAME",EditVideoActivity.frameDuration); 				
				startActivityForResult(intent, 1); 		
							
			}
		});	
		      
        // BEGIN: Effect
                
		effectContainer = FileUtils.createFrameLayout(this,0,(int)(screenHeight*0.42),screenWidth,(int)(screenHeight*0.14));
        rootLayout.addView(effectContainer);
		 
         effectContainer.setVisibility(View.INVISIBLE);
      
		setupEffectPanel();		 
		
	}

	/**
	 * Adds the seek bar and the two time labels and links playback to them: onPrepared shows the
	 * total length and starts the progress updates, and a drag stops the updates, seeks and starts
	 * them again. videoView must already exist.
	 */
	public void setupSeekBar()
	{
        seekBar = new SeekBar(this); 
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams((int)(0.82*screenWidth), LayoutParams.WRAP_CONTENT);
        bottomParams.gravity = Gravity.CENTER;
        bottomParams.topMargin=(int)(0.25*screenWidth);
        seekBar.setLayoutParams(bottomParams);      
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
        seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_drawable));
        seekBar.setThumbOffset(4);
        // Placeholder range until progressRunnable sets the max to the duration in ms.
        seekBar.setMax(100);
        seekBar.setProgress(50);
        rootLayout.addView(seekBar);
                        
		currentTimeText=FileUtils.createTextView(this,(int)(screenWidth*0.12),(int)(screenHeight*0.7), LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		currentTimeText.setTextColor(Color.BLACK);	  
		currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		rootLayout.addView(currentTimeText);
				
		totalTimeText=FileUtils.createTextView(this,(int)(screenWidth*0.82),(int)(screenHeight*0.7), LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		totalTimeText.setTextColor(Color.BLACK);	 
		totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		rootLayout.addView(totalTimeText);
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {	
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				 // Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as 1:2:5;
				 // values are not zero-padded, so 65,000 ms shows as 0:1:5.
				 remainingMs = videoView.getDuration();		             		           
		         hours = remainingMs / (1000 * 60 * 60);
		         remainingMs -= hours * 1000 * 60 * 60;
		         minutes = remainingMs / (1000 * 60);
		         remainingMs -= minutes * 1000 * 60;
		         seconds = remainingMs / 1000;		         
		         totalTimeText.setText(hours+":"+minutes+":"+seconds);
		                  
		         // Looping keeps the preview running. This listener runs again for each new path
		         // given to the VideoView.
		         mp.setLooping(true);	        
		         startProgressUpdates();	
		       
		         videoView.seekTo(seekPosition);
		   		 if (seekPosition == 0) {
		             	videoView.start();	               
		             	videoStarted = true;
		         } else {
		           	videoView.pause();
		            mp.pause();
		         }  
			}
			
		});


		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {			
				// Only the user's drags seek. Updates from progressRunnable also arrive here, but
				// they only refresh the label.
				if (fromUser) {
					videoView.seekTo(progress);
				}

				 //to update current timer sent to next line
				 remainingMs = videoView.getCurrentPosition();			            			            		           
	             hours = remainingMs / (1000 * 60 * 60);
	             remainingMs -= hours * 1000 * 60 * 60;
	             minutes = remainingMs / (1000 * 60);
	             remainingMs -= minutes * 1000 * 60;
	             seconds = remainingMs / 1000;	             
	             currentTimeText.setText(hours+":"+minutes+":"+seconds);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
							
				// Updates pause while the thumb is held, so the runnable does not move it under
				// the finger.
				handler.removeCallbacks(progressRunnable);		
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
				
				// Seeks to the final thumb position on release, then resumes the updates.
				handler.removeCallbacks(progressRunnable);	
				videoView.seekTo(seekBar.getProgress());
				startProgressUpdates();
			}
		});
		
		   
	}
	
	/**
	 * Set when onPrepared starts playback from the beginning.
	 */
	boolean videoStarted;
	/**
	 * Builds the top bar, 8% of the screen height: a back arrow on the left opens the exit dialog,
	 * and a save icon on the right starts the export flow.
	 */
	public void setupTopBar()
	{       
		topBar = FileUtils.createRootFrame(this,0,0,screenWidth,(int)(screenHeight*0.08));		
		topBar.setBackgroundColor(Color.parseColor("#f9265e"));
		rootLayout.addView(topBar);
		
        backButton = new ImageView(this);
        // Tag 1 keeps the arrow active; the click handler does nothing for a null tag or 2.
        backButton.setTag(1);
        backButton.setBackgroundResource(R.drawable.icon_back);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams((int)(screenHeight*0.045), (int)(screenHeight*0.045));
        backParams.gravity = Gravity.LEFT|Gravity.CENTER;
        backParams.leftMargin=screenWidth/50;
        backButton.setLayoutParams(backParams);
        
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
							
				if(backButton.getTag()==null)
					return;
				
				int tagResult=(Integer)backButton.getTag();								
				if(tagResult!=2)
				{
					showExitDialog();
				}	
				
				
			}
		});
        topBar.addView(backButton);

        
        ImageView saveButton=new ImageView(this);
        LayoutParams saveParams = new FrameLayout.LayoutParams((int)(screenWidth*0.08), (int)(screenWidth*0.08));
		saveParams.gravity = Gravity.RIGHT|Gravity.CENTER;		
		saveParams.rightMargin=(int)(screenWidth*0.05);
		saveButton.setLayoutParams(saveParams);		
		Glide.with(this)
        .load(Uri.parse("file:///android_asset/" + "icon/icon_save.png"))		
		.into(saveButton);         
		topBar.addView(saveButton);
		   
		saveButton.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:						
						break;
					case MotionEvent.ACTION_UP:
						
						// In the 4:3 mode saving needs a theme; otherwise the quality dialog leads
						// on to exportVideo.
						if(editType==1 && session.theme==null)
						{
							Toast.makeText(EditVideoActivity.this, "No theme was applied",Toast.LENGTH_SHORT).show();
							return true;
						}else{
							showSaveQualityDialog();
						}
						
						break;
				}				
				return true;				
			}
		});
		
	}

	/**
	 * Places a square holder, as wide as the screen on each side, below the top bar (8% of the
	 * screen height). The VideoView goes inside it, and previewContainer is added after it, so the
	 * theme overlay draws over the video.
	 */
	public void setupVideoView()
	{
		int videoViewWidth=screenWidth;	
		videoHolder=FileUtils.createRootFrame(this,0,(int)(screenHeight*0.08),screenWidth,screenWidth);
		videoHolder.setBackgroundColor(Color.BLUE);
		rootLayout.addView(videoHolder);
                        
              
        if(editType==1)
        {
        	// The 4:3 mode makes the view taller than it is wide: a width of 1080 gives a height
        	// of 1440, inside the 1080 square holder.
        	videoView=FileUtils.createVideoView(this, 0, 0, videoViewWidth*1, videoViewWidth*4/3);	      	
        }else{
        	videoView=FileUtils.createVideoView(this, 0, 0, videoViewWidth*1, videoViewWidth*1);
        }
        
        videoHolder.addView(videoView);           
        
        
        previewContainer=FileUtils.createFrameLayout(this,0,0,screenWidth,screenWidth);
        videoHolder.addView(previewContainer);
        
      
        // finish() only schedules the close, so the path is still set on the next line.
        if(!FileUtils.fileExists(session.baseVideo)){
        	Toast.makeText(EditVideoActivity.this, "Video can't create",Toast.LENGTH_SHORT).show();
        	finish();
        }
        videoView.setVideoPath(session.baseVideo);
        
         
	}	
	
	/**
	 * Export path when a theme is set. The theme frames are copied into the temp data folder as
	 * d1.png, d2.png and so on. Then, on the main thread, the ffmpeg command that composes them
	 * over session.currentVideo runs through runCommandChainAndFinish. folderPath is the theme
	 * folder taken from session.theme.text.
	 */
	public class CopyAndExportTask extends AsyncTask<Void, Integer, Void> {
     	 
        String folderPath;
        int totalCount = 0;       
        /**
         * Runs on the thread that creates the task, the main thread in exportVideo. It creates the
         * app folders and shows the copying dialog before doInBackground starts.
         */
        public CopyAndExportTask(String folderPath) {     	       	  
                this.folderPath = folderPath;   
                StoragePaths.createAppFolders();        
        		
        		if(progressDialog==null)
        		{
        			progressDialog = ProgressDialog.show(EditVideoActivity.this,"Copying..","",true);	
        		}
        		
        		if(!progressDialog.isShowing())
        		{
        			progressDialog.show();		
        		}                   
        }
 
        @Override
        protected Void doInBackground(Void... params) {
        	File dir = new File(folderPath);
    		File[] allFiles = dir.listFiles();	
    		if(allFiles==null) return null;
    		
    		Bitmap bitmap=null;    		
    		totalCount=allFiles.length;
    		
    		// Tries indices 1 to the number of folder entries, the icon included. A .pn frame
    		// comes first and is read through CollageViewUtils.loadSecureBitmap; otherwise a .png
    		// is decoded and scaled to 480x480. Both are written as d<i>.png, and an index with
    		// neither file is still reported as progress.
    		for(int i=1;i<=allFiles.length;i++)
    		{
    			if(FileUtils.fileExists(folderPath+"/d"+i+".pn"))
    			{				
    				bitmap=CollageViewUtils.loadSecureBitmap(folderPath+"/d"+i+".pn");
					FileUtils.saveBitmap(bitmap,StoragePaths.getTempDataDir(),"/d"+i+".png");
    			}else 
				if(FileUtils.fileExists(folderPath+"/d"+i+".png")){	
					
					bitmap=BitmapFactory.decodeFile(folderPath+"/d"+i+".png");
					if(bitmap!=null)
					{
						
						bitmap=FileUtils.scaleBitmap(bitmap,480, 480);
						FileUtils.saveBitmap(bitmap,StoragePaths.getTempDataDir(),"/d"+i+".png");												
					}
				}   
					
    			publishProgress(i);		
    		}            
           return null;
        }
 
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);                   
                         
       		try
    		{       			
    			if (progressDialog != null && progressDialog.isShowing()) {
    				progressDialog.dismiss();
    			}
    		}catch (Exception e) {
    		}finally{
    			progressDialog=null;
    		}
      		
       		// A new dialog for the ffmpeg stage; the chain shows its progress in it and closes it
       		// at the end.
       		progressDialog = ProgressDialog.show(EditVideoActivity.this,"Saving Video...","",true);            
      		progressDialog.show();
			
			//Build Final Video
			StoragePaths.createAppFolders();
			String fileName="outfinal.mp4";
			// outfinal.mp4 in the output folder. runCommandChainAndFinish deletes it on failure
			// and passes it to SaveActivity on success.
			String outputVideo=StoragePaths.getOutputFilePath(fileName);
			
			ArrayList<String[]> listCmd=new ArrayList<String[]>();
			ArrayList<String> listSubCmd=buildSlideshowCommand(session.currentVideo,outputVideo);
			if(listSubCmd==null)
			{
				Toast.makeText(EditVideoActivity.this,"Can't export video", Toast.LENGTH_SHORT).show();
				return;
			}
			listCmd.add(listSubCmd.get(0).split(" "));				
			runCommandChainAndFinish(0,listCmd,outputVideo);
			

        }
 
        @Override
        protected void onProgressUpdate(Integer... values) {            
            super.onProgressUpdate(values);
            
            // Skipped while no dialog exists or the count is 0; otherwise 7 of 28 gives 25%.
            if(this.totalCount==0 || progressDialog==null) return;
                                   
            int progress = (values[0] * 100) / totalCount;           
            progressDialog.setMessage("Copying "+progress+ "%");     
        }
    }
	
	/**
	 * Saves the edited video after stopping playback and the animation. With a theme,
	 * CopyAndExportTask composes the frames over session.currentVideo. Without one,
	 * session.currentVideo is copied into the output folder under a unique name ending in
	 * final.mp4, the output temp folder is deleted, and SaveActivity opens with the new path.
	 */
	public void exportVideo()
	{		    		
		
		videoView.pause();	
		
		if(frameTimer!=null && frameHandler!=null)
		{
			frameTimer.cancel();
    		frameHandler.removeCallbacksAndMessages(null);
    		frameTimer=null;
		}	
						
			
		if(session.theme!=null)
		{			
			new CopyAndExportTask(session.theme.text).execute();						
		}else{
			
			String fileOutput=FileUtils.generateUniqueName()+ "final.mp4";			
			FileUtils.copyFile(session.currentVideo,StoragePaths.getOutputDir(), fileOutput );
			FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));
			Intent intent = new Intent(EditVideoActivity.this, SaveActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);	
			intent.putExtra("KEY_LINK_VIDEO",StoragePaths.getOutputDir()+"/"+fileOutput);
			startActivity(intent);							
		}	
				
	}
	
	/**
	 * Leave dialog for the Back key, 90% of the screen width wide and a third of that high: 1080
	 * px gives 972 x 324. OK clears the session, deletes the input image and output temp folders
	 * and restarts at MenuActivity in a cleared task; the cancel button only closes the dialog.
	 */
	public void showLeaveConfirm()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.custom_show_music);	
		Window window = dialog.getWindow();									
		window.setLayout((int)(screenWidth*0.9), (int)(screenWidth*0.9/3));
		
		
		int dialogWidth=(int)(screenWidth*0.9);	
		int dialogHeight=(int)(screenWidth*0.9/3);
		
		FrameLayout root = dialog.findViewById(R.id.layout_root_dialog);
		FrameLayout.LayoutParams rootParams = new  FrameLayout.LayoutParams(dialogWidth, dialogHeight);		
		root.setBackgroundColor(Color.parseColor("#ffffff"));
		
		FrameLayout topButton = new FrameLayout(this);
		FrameLayout.LayoutParams topParams = new  FrameLayout.LayoutParams(dialogWidth,(int)(dialogHeight*0.2));
		topParams.gravity=Gravity.TOP;
		topButton.setLayoutParams(topParams);
		topButton.setBackgroundColor(Color.parseColor("#ece8ed"));
		root.addView(topButton);
		
		TextView titleText=new TextView(this);
		LayoutParams titleParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleParams.gravity=Gravity.LEFT|Gravity.CENTER;
		titleParams.leftMargin=(int)(dialogWidth*0.05);
		titleText.setLayoutParams(titleParams);
		titleText.setText("Exit without save?");
		titleText.setTextColor(Color.parseColor("#484747"));  			
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		root.addView(titleText);
		
		//BEGIN: cancel button
				
		final FrameLayout cancelButton=new FrameLayout(this);
		LayoutParams cancelParams=new LayoutParams(dialogWidth/2,(int)(dialogHeight*0.2));
		cancelParams.gravity=Gravity.BOTTOM|Gravity.LEFT;
		cancelButton.setLayoutParams(cancelParams);
		root.addView(cancelButton);
				
		ImageView imgCancel= FileUtils.createImageView(this,0,0,(int)(dialogHeight*0.18),(int)(dialogHeight*0.18));
		imgCancel.setBackgroundResource(R.drawable.icon_cancel_x);
		cancelButton.addView(imgCancel);
		
		cancelButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each button is tinted on press and acts on release.
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:						
						cancelButton.setBackgroundColor(Color.parseColor("#faedfc"));						
						break;
					case MotionEvent.ACTION_UP:
						cancelButton.setBackgroundColor(Color.parseColor("#ffffff"));						
						dialog.dismiss();
						break;
				}	
				return true;				
			}
		});
		
		
		//BEGIN: ok button
		
		final FrameLayout okButton=new FrameLayout(this);
		LayoutParams okParams=new LayoutParams(dialogWidth/2,(int)(dialogHeight*0.2));
		okParams.gravity=Gravity.BOTTOM|Gravity.RIGHT;
		okButton.setLayoutParams(okParams);
		root.addView(okButton);
				
		ImageView imgOk= FileUtils.createImageView(this,0,0,(int)(dialogHeight*0.18),(int)(dialogHeight*0.18));
		imgOk.setBackgroundResource(R.drawable.icon_ok);
		okButton.addView(imgOk);
		
		okButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						okButton.setBackgroundColor(Color.parseColor("#faedfc"));						
						break;
					case MotionEvent.ACTION_UP:
						okButton.setBackgroundColor(Color.parseColor("#ffffff"));						
						dialog.dismiss();

						session.clear();
						FileUtils.deleteFile(new File(StoragePaths.getInputImageDir()));		
						FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));
						Intent intent = new Intent(EditVideoActivity.this, MenuActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);	
						EditVideoActivity.this.startActivity(intent);
							
						break;
				}				
				return true;	
			}
		});
		
		
		dialog.show();
		
	}
	
	/**
	 * Asks for an export quality. The only item, Normal Quality, starts selected, so Apply always
	 * finds position 0 and calls exportVideo; Cancel only closes the dialog.
	 */
	public void showSaveQualityDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.custom_show_music);	
		Window window = dialog.getWindow();									
		window.setLayout((int)(screenWidth*0.9), (int)(screenWidth*0.9));
		
		
		int dialogWidth=(int)(screenWidth*0.9);	
		int dialogHeight=(int)(screenWidth*0.9);
		
		FrameLayout root = dialog.findViewById(R.id.layout_root_dialog);
		FrameLayout.LayoutParams rootParams = new  FrameLayout.LayoutParams(dialogWidth, dialogHeight);		
		root.setBackgroundColor(Color.parseColor("#ffffff"));
		
		FrameLayout line=FileUtils.createFrameLayout(this,0,(int)(0.12*dialogHeight)-dialogHeight/2,dialogWidth,(int)(0.005*dialogHeight));
		line.setBackgroundColor(Color.parseColor("#da566f"));
		root.addView(line);	
		
			
		TextView titleText=FileUtils.createTextView(this,dialogWidth/30,dialogHeight/40,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleText.setText("Save with quality?");
		titleText.setTextColor(Color.BLACK);	
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		root.addView(titleText);
		
				
		ListView qualityList=new ListView(this);		
		LayoutParams paramsList=new LayoutParams(dialogWidth*1, (int)(0.77*dialogHeight)); 
		paramsList.gravity=Gravity.CENTER;
		paramsList.topMargin=(int)(0.01*dialogHeight);
		qualityList.setLayoutParams(paramsList);		
		root.addView(qualityList);
		
		final ArrayList<DurationItem> items = new ArrayList<DurationItem>();
		
		items.add(new DurationItem("Normal Quality", true));
						
		DurationAdapter adapter = new DurationAdapter(this, items);
		qualityList.setAdapter(adapter);
		qualityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);  
		qualityList.setOnItemClickListener(new OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// The selection lives in the items themselves: all are cleared, then the tapped
				// one is set.
				for (int index = 0; index < items.size(); index++) {
					items.get(index).selected = false;
				}
				
				items.get(position).selected=true;
			}
		});	
		
		//BEGIN: cancel button
				
		final FrameLayout cancelButton=new FrameLayout(this);
		LayoutParams cancelParams=new LayoutParams(dialogWidth/2,(int)(dialogHeight*0.1));
		cancelParams.gravity=Gravity.BOTTOM|Gravity.LEFT;
		cancelButton.setLayoutParams(cancelParams);
		cancelButton.setBackgroundColor(Color.parseColor("#b2c7c9"));
		root.addView(cancelButton);
		
		cancelButton.setOnClickListener(new 	OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelButton.setBackgroundColor(Color.parseColor("#e6245f"));	
				dialog.dismiss();
			}
		});
				
		TextView txtCancel=new TextView(this);
		LayoutParams titleCancelParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleCancelParams.gravity=Gravity.CENTER;
		txtCancel.setLayoutParams(titleCancelParams);
		txtCancel.setText("Cancel");
		txtCancel.setTextColor(Color.WHITE);  
		txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		cancelButton.addView(txtCancel);
		
		
		//BEGIN: ok button
		
		FrameLayout okButton=new FrameLayout(this);
		LayoutParams okParams=new LayoutParams(dialogWidth/2,(int)(dialogHeight*0.1));
		okParams.gravity=Gravity.RIGHT|Gravity.BOTTOM;
		okButton.setLayoutParams(okParams);
		okButton.setBackgroundColor(Color.parseColor("#419ea9"));
		
		TextView txtOk=new TextView(this);
		LayoutParams okTitleParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		okTitleParams.gravity=Gravity.CENTER;		
		txtOk.setLayoutParams(okTitleParams);
		txtOk.setText("Apply");
		txtOk.setTextColor(Color.WHITE);  			
		txtOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		okButton.addView(txtOk);
		root.addView(okButton);
		
		dialog.show();
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});	
				
		okButton.setOnClickListener(new 	OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int position=-1;
				// The last selected index wins; -1 means nothing is selected, and the dialog then
				// stays open.
				for (int index = 0; index < items.size(); index++) {
					if(items.get(index).selected){
						position=index;
					}					
				}
				
				if(position!=-1)
				{
					cancelButton.setBackgroundColor(Color.parseColor("#e6245f"));	
					dialog.dismiss();
					switch (position) {
					case 0:
						exportVideo();
						break;
					}							
				}				
			}
		});		
		
	}
	
	/**
	 * Offers fourteen seconds-per-image values from 0.1 to 5 and pauses the video while open.
	 * Cancel resumes playback; Apply goes to ResetSettingsListener, which asks for confirmation
	 * before the duration changes.
	 */
	public void showDurationDialog()
	{		
		videoView.pause();	
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.custom_show_music);	
		Window window = dialog.getWindow();									
		window.setLayout((int)(screenWidth*0.9), (int)(screenWidth*0.9));
		     	
		
		int dialogWidth=(int)(screenWidth*0.9);	
		int dialogHeight=(int)(screenWidth*0.9);
		
		FrameLayout root = dialog.findViewById(R.id.layout_root_dialog);
		FrameLayout.LayoutParams rootParams = new  FrameLayout.LayoutParams(dialogWidth, dialogHeight);		
		root.setBackgroundColor(Color.parseColor("#ffffff"));
		
		FrameLayout line=FileUtils.createFrameLayout(this,0,(int)(0.12*dialogHeight)-dialogHeight/2,dialogWidth,(int)(0.005*dialogHeight));
		line.setBackgroundColor(Color.parseColor("#da566f"));
		root.addView(line);	
		
			
		TextView titleText=FileUtils.createTextView(this,dialogWidth/30,dialogHeight/40,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleText.setText("Set Duration for photo");
		titleText.setTextColor(Color.BLACK);	  		
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		root.addView(titleText);
		
				
		ListView durationList=new ListView(this);		
		LayoutParams paramsList=new LayoutParams(dialogWidth*1, (int)(0.77*dialogHeight)); 
		paramsList.gravity=Gravity.CENTER;
		paramsList.topMargin=(int)(0.01*dialogHeight);
		durationList.setLayoutParams(paramsList);		
		root.addView(durationList);
		
		final ArrayList<DurationItem> items = new ArrayList<DurationItem>();
		
		items.add(new DurationItem("0.1 Seconds", false));
		items.add(new DurationItem("0.2 Seconds", false));
		items.add(new DurationItem("0.3 Seconds", false));	
		items.add(new DurationItem("0.4 Seconds", false));		
		items.add(new DurationItem("0.5 Seconds", false));
		items.add(new DurationItem("0.6 Seconds", false));
		items.add(new DurationItem("1 Seconds", false));	
		items.add(new DurationItem("1.5 Seconds", false));	
		items.add(new DurationItem("2 Seconds", false));
		items.add(new DurationItem("2.5 Seconds", false));
		items.add(new DurationItem("3 Seconds", false));
		items.add(new DurationItem("3.5 Seconds", false));
		items.add(new DurationItem("4 Seconds", false));
		items.add(new DurationItem("5 Seconds", false));					
		
		// Parallel to items: durations[i] is the value of label i, so index 7 is 1.5.
		final float durations[]=new float[]{(float) 0.1, (float) 0.2 , (float)0.3,(float)0.4, (float)0.5, (float)0.6, (float)1,(float)1.5 
			,(float)2, (float)2.5,(float)3, (float)3.5, (float)4, (float)5  };
		
		// The current frameDuration must match exactly. The default 1 selects "1 Seconds" at index
		// 6; a value not in the list, such as 0.75, falls back to the last item, 5 seconds.
		int pos=-1;
		for(int i=0;i<durations.length;i++)
		{
			if(durations[i]==EditVideoActivity.frameDuration)
			{
				pos=i;				
			}			
		}
		
		if(pos!=-1) 
		{		
			items.get(pos).selected=true;
		}else{
			items.get(items.size()-1).selected=true;
		}
					
		DurationAdapter adapter = new DurationAdapter(this, items);
		durationList.setAdapter(adapter);
		durationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);  
		durationList.setOnItemClickListener(new OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				for (int index = 0; index < items.size(); index++) {
					items.get(index).selected = false;
				}
				
				items.get(position).selected=true;
			}
		});	
		
		//BEGIN: cancel button
				
		final FrameLayout cancelButton=new FrameLayout(this);
		LayoutParams cancelParams=new LayoutParams(dialogWidth/2,(int)(dialogHeight*0.1));
		cancelParams.gravity=Gravity.BOTTOM|Gravity.LEFT;
		cancelButton.setLayoutParams(cancelParams);
		cancelButton.setBackgroundColor(Color.parseColor("#b2c7c9"));
		root.addView(cancelButton);
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelButton.setBackgroundColor(Color.parseColor("#e6245f"));	
				dialog.dismiss();
				if(videoView!=null)
				{
					videoView.start();	
				}
			}
		});
				
		TextView txtCancel=new TextView(this);
		LayoutParams titleCancelParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleCancelParams.gravity=Gravity.CENTER;
		txtCancel.setLayoutParams(titleCancelParams);
		txtCancel.setText("Cancel");
		txtCancel.setTextColor(Color.WHITE);  
		txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		cancelButton.addView(txtCancel);
		
		
		//BEGIN: ok button
		
		FrameLayout okButton=new FrameLayout(this);
		LayoutParams okParams=new LayoutParams(dialogWidth/2,(int)(dialogHeight*0.1));
		okParams.gravity=Gravity.RIGHT|Gravity.BOTTOM;
		okButton.setLayoutParams(okParams);
		okButton.setBackgroundColor(Color.parseColor("#419ea9"));
		
		TextView txtOk=new TextView(this);
		LayoutParams okTitleParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		okTitleParams.gravity=Gravity.CENTER;		
		txtOk.setLayoutParams(okTitleParams);
		txtOk.setText("Apply");
		txtOk.setTextColor(Color.WHITE);  			
		txtOk.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		okButton.addView(txtOk);
		root.addView(okButton);
		
		// The listener keeps the same items and durations objects, so it sees the selection made
		// in this list.
		okButton.setOnClickListener(new ResetSettingsListener(this, dialog, items, durations));
		
		dialog.show();
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});						
	}
	
	/**
	 * Acts only on RESULT_OK. Request 1 is the music picker: its video becomes currentVideo and
	 * sourceVideo, and musicPath is kept for the panel label. baseVideo stays as it was, so a
	 * zero-length effect tile plays the video without the music, while the "no effect" tile plays
	 * it with music. Request 3 is the theme download screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
		    if (requestCode == 1) {   
                                
		    	session.currentVideo=data.getStringExtra("link_video");
				session.musicPath=data.getStringExtra("linkAudio");
		    	session.sourceVideo=data.getStringExtra("link_video");
		    	videoView.pause();
				videoView.setVideoPath(session.currentVideo);
				videoView.start();	
				
		    }
		    if (requestCode == 3) 
		    {		    	
		    	// The theme row is rebuilt from disk so that newly downloaded folders get tiles.
		    	if(themeRow==null) return;
		    	
		    	themeRow.removeAllViews();
		        addResourceButton(themeRow,R.drawable.icon_none,0);
				loadThemeFolders(themeRow);   	
				addDownloadButton(themeRow);
				
		    }
		}
	}
	
	
	/**
	 * Collects the frame files of one theme folder into frameFiles in index order on a background
	 * thread, then starts the animation timer on the main thread; a progress dialog is shown
	 * meanwhile.
	 */
	public class LoadThemeFramesTask extends AsyncTask<Void, Integer, Void> {
     	 
        String folderPath;
        /**
         * Replaced in doInBackground by the number of folder entries.
         */
        int totalCount = 1;       
        public LoadThemeFramesTask(String folderPath, ValueAnimator progressValueBar) {     	       	
                this.folderPath = folderPath;       
                // The shared list is cleared on the calling thread before the scan refills it;
                // meanwhile a running timer finds every index out of range, and the handler resets
                // it to 0.
                frameFiles.clear();
                
                // A dialog that is already open is reused; onPostExecute closes it and sets the
                // field to null.
                if(progressDialog==null)
            	{
            		progressDialog = ProgressDialog.show(EditVideoActivity.this,"Load Theme..","",true);				
            	}
                
                if(!progressDialog.isShowing())
        		{
        			progressDialog.show();		
        		}
                
                
        }
 
        @Override
        protected Void doInBackground(Void... params) {
        	File dir = new File(folderPath);
    		File[] allFiles = dir.listFiles();    		    		
    		totalCount=allFiles.length;
    		
    		// Looks for d1 to dN, where N is the entry count. d<i>.pn wins over d<i>.png, and a
    		// missing index is skipped, so the list holds the found frames in order with no gaps.
    		for(int i=1;i<=allFiles.length;i++)
    		{
    			if(FileUtils.fileExists(folderPath+"/d"+i+".pn"))
    			{
    				publishProgress(i);
    				frameFiles.add(folderPath+"/d"+i+".pn");    				    				
    			}else{
    				if(FileUtils.fileExists(folderPath+"/d"+i+".png"))
        			{
        				publishProgress(i); 
        				frameFiles.add(folderPath+"/d"+i+".png");        				      				        				
        			}    				
    			}    	
    			
    			
    			
    		}          
           return null;
        }
 
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);                   
                         
       		try
    		{
       			
    			if (progressDialog != null && progressDialog.isShowing()) {
    				progressDialog.dismiss();
    			}
    		}catch (Exception e) {
    		}finally{
    			progressDialog=null;
    		}                    
            
       		 // Nothing starts when no frame was found; otherwise any running timer is replaced by
       		 // a new one that starts again from frame 0.
       		 if(frameFiles.size()!=0)
			 {					
        		if(frameTimer!=null && frameHandler!=null)
        		{
        			frameTimer.cancel();
    	    		frameHandler.removeCallbacksAndMessages(null);
    	    		frameTimer=null;
    	    		frameTask.cancel();
    	    		frameTask=null;
        		}        
        		
        		frameIndex = 0;
        		frameTimer = new Timer();
				// First tick after 100 ms, then one every 100 ms: ten ticks a second.
				frameTimer.schedule(frameTask = new FrameTickTask(), 100,100);
							
			 }
      
        }
 
        @Override
        protected void onProgressUpdate(Integer... values) {            
            super.onProgressUpdate(values);
            
            if(values==null || this.totalCount==0) return;
                
            int index = values[0];            
            // Index 5 of 20 entries gives 25%.
            int progress = (index * 100) / totalCount;
            if(progressDialog!=null)
            {
            	progressDialog.setMessage("Load "+progress+ "%");     	            	
            }
            
       }
	}
	
	/**
	 * Paths of the current theme's frames in play order; LoadThemeFramesTask fills the list and
	 * FrameImageHandler reads it.
	 */
	ArrayList<String> frameFiles =new ArrayList<String>();
	/**
	 * Main-thread handler that draws the frames; onCreate creates it once.
	 */
	private FrameImageHandler frameHandler;
	/**
	 * The running timer task, kept so it can be cancelled when the animation stops or restarts.
	 */
	private FrameTickTask frameTask;
	/**
	 * Draws the frame at frameIndex into previewImage. It reads the shared field rather than the
	 * message value, and an index outside frameFiles resets it to 0, which makes the animation
	 * repeat.
	 */
	private class FrameImageHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {		
			super.handleMessage(msg);
			
			try
			{					
				if(frameIndex>=0 && frameIndex<frameFiles.size())
				{			
									
					Bitmap bitmap = null;
					// .png frames are decoded with BitmapFactory; the other entries, the .pn
					// frames, go through FileUtils.loadBitmap.
					if(frameFiles.get(frameIndex).contains(".png"))
					{
						bitmap = BitmapFactory.decodeFile(frameFiles.get(frameIndex));
						if(previewImage!=null) previewImage.setImageBitmap(bitmap);		
					}else{
						bitmap=FileUtils.loadBitmap(frameFiles.get(frameIndex));
						if(previewImage!=null) previewImage.setImageBitmap(bitmap);												
					}					
				}else{						
					frameIndex=0;
				}			
				
				Log.v("Loaing Image: ", ""+frameIndex);						
			}catch(Exception ex){
				Log.v("Exception in Handler ", String.valueOf(ex.getMessage()));
			}			
		}
	}
	
	/**
	 * Runs on the Timer's own thread, so it only sends a message and advances the index; the
	 * drawing happens on the main thread in FrameImageHandler.
	 */
	private class FrameTickTask extends TimerTask {		
		@Override
		public void run() {
			frameHandler.sendEmptyMessage(frameIndex);
			frameIndex++;
		}
	}
	
}
