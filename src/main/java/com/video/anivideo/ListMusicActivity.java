/*
 * Lists audio files from the app's music folder and lets the user pick one, either from that list
 * or from the system audio picker. The choice goes to CutMusicActivity for a start and end second.
 * The trimmed clip is then merged into the editing session's base video with ffmpeg, and the new
 * video path is returned to the caller through setResult. A pick flows through onActivityResult,
 * first under pickRequestCode and then under trimRequestCode, into trimAndAttachMusic, which
 * builds two commands that runCommandChain runs one at a time. State is shared through the static
 * screen size and file list, the progressDialog and mediaPlayer fields, and
 * EditVideoActivity.session.
 */
package com.video.anivideo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.anivideo.adapter.MusicOnlineAdapter;
import com.video.anivideo.widget.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ListMusicActivity extends Activity {
	/**
	 * Set in onCreate before any view is built; every layout size below is a fraction of these, so
	 * the view-building methods give zero-sized views if called earlier.
	 */
	public static int screenWidth ;
	public static int screenHeight;
	/**
	 * Bare file names, not paths, from the music folder. It is static and reused:
	 * populateMusicList clears and refills it, and a list click maps its position back to a full
	 * path through StoragePaths.getMusicPath.
	 */
	public static ArrayList<String> musicFiles;


	public static MusicOnlineAdapter musicAdapter;

	/**
	 * Created in trimAndAttachMusic, updated by onProgress while commands run, and set to null
	 * once a result is returned.
	 */
	ProgressDialog progressDialog;
	/**
	 * Sent back as the "duration" extra on both result paths of trimAndAttachMusic.
	 */
	long musicDuration=0;
	TextView selectedMusicLabel;
	

	/**
	 * The two request codes let onActivityResult tell the system picker's result from the trim
	 * screen's result.
	 */
	int pickRequestCode = 3;
	int trimRequestCode = 5;
	
	
	/**
	 * Preview player, replaced on each showMusicPreview call and released by that dialog's dismiss
	 * listener.
	 */
	MediaPlayer mediaPlayer;


	/**
	 * Reads the duration in milliseconds from the file's metadata. If the key is missing,
	 * parseInt(null) throws, and every failure returns 0, which trimAndAttachMusic treats as an
	 * unreadable file.
	 */
	public long getMediaDuration(String path) {
		try {
			Uri uri = Uri.parse(path);
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(ListMusicActivity.this, uri);
			String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return Integer.parseInt(durationStr);
		} catch (Exception e) {;
			return 0;
		} catch (Throwable e) {
			return 0;
		}
	}

	public ListMusicActivity() {
		new Handler();
	}

	/**
	 * Asks the system for any audio content through a chooser; the chosen Uri arrives in
	 * onActivityResult under pickRequestCode.
	 */
	public void openAudioPicker() {
		Intent intent = new Intent();
		//sets the select file to audio files
		intent.setType("audio/*");
		//allows to select data and return it
		intent.setAction(Intent.ACTION_GET_CONTENT);
		//starts new activity to select file and return data
		startActivityForResult(
				Intent.createChooser(intent,"Open Audio (mp3) file"),
				pickRequestCode);
	}

	public void addMusicListView(ViewGroup lView) {
		ListView listAudio = new ListView(getApplicationContext());
		listAudio.setBackgroundColor(Color.parseColor("#3f3e3e"));
		// Full screen width and the parent's height, centred inside the container.
		FrameLayout.LayoutParams lpListView = new FrameLayout.LayoutParams(1*screenWidth, ViewGroup.LayoutParams.FILL_PARENT);
		lpListView.gravity = Gravity.CENTER;
		listAudio.setLayoutParams(lpListView);
		lView.addView(listAudio);

		populateMusicList(listAudio);

	}

	/**
	 * Refills the shared file list, binds it to the list view, and makes a tap open the trim
	 * screen for files already on disk. The order in the adapter must match musicFiles, because a
	 * tap uses its position as an index into that list.
	 */
	public void populateMusicList(ListView listMusic) {
		if (musicFiles != null) {
			musicFiles.clear();
		} else {
			musicFiles = new ArrayList<String>();
		}

		loadMusicFiles(musicFiles);

		musicAdapter = new MusicOnlineAdapter(ListMusicActivity.this, musicFiles, true);
		listMusic.setAdapter(musicAdapter);

		
		listMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A name whose file is missing on disk only shows a toast; nothing is opened.
				String path = StoragePaths.getMusicPath(musicFiles.get(position));
				if (FileUtils.fileExists(path)) {
					Intent intent = new Intent(ListMusicActivity.this, CutMusicActivity.class);
					intent.putExtra("audio", path);
					ListMusicActivity.this.startActivityForResult(intent, trimRequestCode);
				}
				else Toast.makeText(ListMusicActivity.this, "Click icon download", Toast.LENGTH_SHORT).show();
			}
		});
		
		// itemList is replaced with a fresh list before each new MusicLoadTask starts.
		MusicLoadTask.itemList = new ArrayList<>();
		new MusicLoadTask(ListMusicActivity.this, listMusic, null, true).execute();
	}

	/**
	 * Opens a dialog that plays the file on a loop at once and shows its name and length, with
	 * Cancel and Add Music buttons and a play/pause icon. The size is 90% of the screen width at a
	 * 1.7:1 ratio; a screen 1080 wide gives 972 by 571, and each bottom button is then 486 by 114.
	 */
	public void showMusicPreview(final String path,String name) {

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);

		Window window = dialog.getWindow();
		// These are the same figures as dialogWidth and dialogHeight computed just below.
		window.setLayout((int)(0.9*screenWidth), (int)(0.9*screenWidth/1.7));

		int dialogWidth = (int)(0.9*screenWidth);
		int dialogHeight = (int)(0.9*screenWidth/1.7);

		FrameLayout.LayoutParams lpRoot = new FrameLayout.LayoutParams(dialogWidth, dialogHeight);

		FrameLayout layout_root_dialog = dialog.findViewById(R.id.layout_root_dialog);
		layout_root_dialog.setBackgroundColor(Color.parseColor("#ffffff"));
		/*cancel*/
		final FrameLayout cancel_preview = new FrameLayout(ListMusicActivity.this.getApplicationContext());

		FrameLayout.LayoutParams lpCancel = new FrameLayout.LayoutParams(dialogWidth/2, (int)(0.2*dialogHeight));
		lpCancel.gravity = Gravity.LEFT | Gravity.BOTTOM;


		cancel_preview.setLayoutParams(lpCancel);
		cancel_preview.setBackgroundColor(Color.parseColor("#b2c7c9"));
		layout_root_dialog.addView(cancel_preview);


		// Dismissing triggers the listener set at the end of this method, which stops and releases
		// the player.
		cancel_preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cancel_preview.setBackgroundColor(Color.parseColor("#e6245f"));

				dialog.dismiss();
			}
		});


		TextView lblCancel = new TextView(ListMusicActivity.this.getApplicationContext());
		FrameLayout.LayoutParams lpLblCancel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lpLblCancel.gravity = Gravity.CENTER;
		lblCancel.setLayoutParams(lpLblCancel);
		lblCancel.setText("Cancel");
		lblCancel.setTextColor(Color.WHITE);
		lblCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);


		cancel_preview.addView(lblCancel);
		/*end cancel*/

		/*Add music*/
		FrameLayout ok_preview = new FrameLayout(ListMusicActivity.this.getApplicationContext());

		// Mirrors Cancel: the right half of the bottom 20% of the dialog.
		FrameLayout.LayoutParams lpOkDialog = new FrameLayout.LayoutParams((int)(0.5*dialogWidth), (int)(0.2*dialogHeight));
		lpOkDialog.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		ok_preview.setLayoutParams(lpOkDialog);
		ok_preview.setBackgroundColor(Color.parseColor("#419ea9"));


		TextView lblAdd = new TextView(ListMusicActivity.this.getApplicationContext());
		FrameLayout.LayoutParams lpLblAdd = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lpLblAdd.gravity = Gravity.CENTER;
		lblAdd.setLayoutParams(lpLblAdd);
		lblAdd.setText("Add Music");
		lblAdd.setTextColor(Color.WHITE);
		lblAdd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);


		ok_preview.addView(lblAdd);
		layout_root_dialog.addView(ok_preview);
		ok_preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel_preview.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();

				String currentAudio = EditVideoActivity.session.musicPath;
				if (currentAudio == null || !currentAudio.equals(path)) {
					mediaPlayer.getDuration();
					
				}
			}
		});
		/*End OK*/

		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);

			// prepare() is synchronous, so getDuration further down already has a value when the
			// labels are built.
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(true);

		} catch (IOException e) {
			// The file cannot be read or decoded: no preview.
			mediaPlayer.release();
			Toast.makeText(ListMusicActivity.this, "Can't pick music", Toast.LENGTH_SHORT).show();
			return;
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer mp) {

			}
		});
		/*Play icon*/
		final ImageView btnPlay = FileUtils.createImageView(ListMusicActivity.this.getApplicationContext(), dialogWidth/3, -dialogWidth/14, dialogWidth/6, dialogWidth/6);
		btnPlay.setBackgroundResource(R.drawable.icon_play_music);
		layout_root_dialog.addView(btnPlay);
		// Press swaps in the pressed icon; release restores it and toggles between pause and
		// start. Returning true consumes the gesture, which is what lets this view receive
		// ACTION_UP.
		btnPlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
					btnPlay.setBackgroundResource(R.drawable.icon_play_music_press);
					break;
				}
				case MotionEvent.ACTION_UP:{
					btnPlay.setBackgroundResource(R.drawable.icon_play_music);

					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					} else  mediaPlayer.start();



					break;
				}
				}

				return true;
			}
		});


		/*Show info audio*/

		TextView lblName = FileUtils.createTextView(ListMusicActivity.this.getApplicationContext(), dialogWidth/30, dialogHeight/40, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Names longer than 20 characters keep their first 19 plus "..", so a 25-character name is
		// shown as 21 characters.
		lblName.setText("Name: "+(name.length() > 20 ? name.substring(0, 19) + ".." : name));
		lblName.setTextColor(Color.BLACK);
		lblName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		layout_root_dialog.addView(lblName);

		// duration is in milliseconds
		int remainingMs = mediaPlayer.getDuration();

		// Splits milliseconds into hours, minutes and seconds: 3,725,000 ms gives 1 hour with
		// 125,000 left, then 2 minutes with 5,000 left, then 5 seconds, shown as "1:2:5" with no
		// zero padding.
		int hour = remainingMs / (1000 * 60 * 60);
		remainingMs -= hour * 1000 * 60 * 60;

		int min = remainingMs / (1000 * 60);
		remainingMs -= min * 1000 * 60;

		int sec = remainingMs / 1000;

		TextView lblTime = FileUtils.createTextView(ListMusicActivity.this.getApplicationContext(), dialogWidth/30, dialogHeight/4, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lblTime.setText("Duration: "+hour+":"+min+":"+sec);
		lblTime.setTextColor(Color.BLACK);
		lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		layout_root_dialog.addView(lblTime);

		TextView lblMusic = FileUtils.createTextView(ListMusicActivity.this.getApplicationContext(), dialogWidth/30, dialogHeight/2, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lblMusic.setText("Music: Freestockmusic");
		lblMusic.setTextColor(Color.BLACK);
		lblMusic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		layout_root_dialog.addView(lblMusic);
		/*end show info audio*/

		dialog.show();
		// Stops, resets and releases the player on every kind of dismiss; if any of those calls
		// throws, the field is nulled instead.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				try {
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
				} catch (Exception e) {
					mediaPlayer = null;
				}
			}
		});
	}

	// Runs the ffmpeg commands one after another, then returns the result to the caller
	private void runCommandChain(final int index, final ArrayList<String[]> list, final String linkAudio, final String linkVideo) {
		// commandIndex is one-based, so commandIndex == commandCount marks the last command in
		// the list.
		final int commandIndex = index+1;
		// index is the zero-based position of the command to run, so list.get(commandIndex-1) is
		// the command at index.
		final int commandCount = list.size();
		try {
			// getInstance is called before ServiceManager.service is read; its return value is not
			// used here.
			ServiceManager.getInstance(this);
			ServiceManager.service.execute(list.get(commandIndex-1), new FFmpegExecuteResponseHandler() {
				// Each command gets its own handler, so this flag starts false for every step;
				// onFailure sets it and onFinish reads it.
				boolean failed;

				@Override
				public void onFailure(String output) {
					Log.d("TAG", "Fail with output "+ output);
					failed = true;
				}

				@Override
				public void onSuccess(String output) {
				}

				@Override
				public void onProgress(String line) {
					Log.d("TAG", "Started command : ffmpeg "+line);
					// Every output line is shown in the dialog, so progressDialog must stay
					// non-null while the commands run.
					progressDialog.setMessage("Processing" + line); 
				}

				@Override
				public void onStart() {
					Log.d("X", "Started command : ffmpeg " + list);

				}

				@Override
				public void onFinish() {
					// Advancing from this callback keeps the commands strictly in sequence, so the
					// merge never starts before the trimmed audio file is written. A failed command
					// ends the chain without a result.
					if (failed) {
						ListMusicActivity.this.progressDialog.dismiss();
						Toast.makeText(ListMusicActivity.this, "Can't pick music", Toast.LENGTH_SHORT).show();
					} else if (commandIndex == commandCount) {
						try {
							if (ListMusicActivity.this.progressDialog != null && ListMusicActivity.this.progressDialog.isShowing()) {
								ListMusicActivity.this.progressDialog.dismiss();
							}
						} catch (Exception e) {

						} finally {
							ListMusicActivity.this.progressDialog = null;
						}

						// link_video is the merged output. linkAudio here is the audio path that
						// was passed into the chain, not the trimmed copy.
						Intent intent = new Intent();
						intent.putExtra("link_video", linkVideo);
						intent.putExtra("linkAudio", linkAudio);
						intent.putExtra("duration", musicDuration);
						ListMusicActivity.this.setResult(RESULT_OK, intent);
						ListMusicActivity.this.finish();

					} else runCommandChain(commandIndex, list, linkAudio, linkVideo);
				}
			});
		} catch (Exception e) {
			// The command could not be started: close the dialog and stay on the list.
			progressDialog.dismiss();
			Toast.makeText(ListMusicActivity.this, "Can't pick music", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A non-empty audio path trims that file and merges it into the session video. An empty path
	 * means "remove music": the session's base video (session.baseVideo, without music) is returned
	 * and session.musicPath is cleared.
	 */
	public void trimAndAttachMusic(String audio, String start, String end) {
		// ProgressDialog.show builds and shows an indeterminate dialog in one call.
		progressDialog = ProgressDialog.show(ListMusicActivity.this, "Add Audio...", "", true);
		progressDialog.show();

		// The app folders are created before any output path below is built or written.
		StoragePaths.createAppFolders();

		if (!audio.equals("")) {
			long durationAudio = getMediaDuration(audio);
			// A zero duration means the file could not be read, so the dialog closes with a toast
			// and no command runs.
			if (durationAudio != 0) {
				long durationVideo = getMediaDuration(EditVideoActivity.session.baseVideo);
				ArrayList<String[]> listCommands = new ArrayList<String[]>();
				File fileAudio = new File(audio);
				// The trimmed copy goes in the music background folder, named with a FileUtils
				// prefix followed by the original file name.
				String linkAudio = StoragePaths.getMusicBackgroundDir()+ "/" + FileUtils.getFilePrefix() + fileAudio.getName();
				// -t takes a duration, so the span is end minus start.
				long spanSec = Integer.parseInt(end) - Integer.parseInt(start);
				// With start "10" and end "40", spanSec is 30: the trim gets start "10" and length
				// "30", and the merge gets 30000 ms together with the base video's duration in ms.
				String commandTrimAudio[] = VideoCommandBuilder.buildTrimArgs(audio, linkAudio, start, spanSec + "");
				final String linkVideo = StoragePaths.getOutputTempFilePath("audio.mp4");
				String commandMergeAudioAndVideo[] = VideoCommandBuilder.buildAudioMergeArgs(
						EditVideoActivity.session.baseVideo, linkAudio, linkVideo, durationVideo, spanSec * 1000);
				listCommands.add(commandTrimAudio);
				listCommands.add(commandMergeAudioAndVideo);

				// The original audio path, not linkAudio, is what the chain returns as the
				// "linkAudio" extra.
				runCommandChain(0, listCommands,audio,linkVideo);

			} else {
				progressDialog.dismiss();
				Toast.makeText(ListMusicActivity.this, "Can't pick music", Toast.LENGTH_SHORT).show();
			}
		} else {
			// The removal path returns the base video at once, without running ffmpeg.
			musicDuration=0;
			EditVideoActivity.session.musicPath = null;

			try {
				if (this.progressDialog != null && this.progressDialog.isShowing()) {
					this.progressDialog.dismiss();
				}
			} catch (Exception e) {

			} finally {
				this.progressDialog = null;
			}

			Intent intent = new Intent();
			intent.putExtra("link_video", EditVideoActivity.session.baseVideo);
			intent.putExtra("linkAudio", audio);
			intent.putExtra("duration", musicDuration);
			ListMusicActivity.this.setResult(RESULT_OK, intent);
			ListMusicActivity.this.finish();	
		}
	}




	/**
	 * Appends matching names without clearing the list first, so callers clear it beforehand.
	 * mkdir makes sure the folder exists, and its result is ignored. listFiles returns null when
	 * the path is not a readable folder; that case and an empty folder both add nothing.
	 */
	public void loadMusicFiles(ArrayList<String> list) {

		String musicDir = StoragePaths.getMusicDir();
		File file = new File(musicDir);
		file.mkdir();
		File[] listFile = file.listFiles();
		if (listFile!=null && listFile.length > 0) {

			for (int i =0; i<listFile.length;i++) {
				String name = listFile[i].getName();
				// A substring test, not a suffix test, so a name such as "a.mp3.tmp" also passes.
				if (name.contains(".mp3") || name.contains(".aac") || name.contains(".mid") || name.contains(".ogg") || name.contains(".wav")) {
					list.add(listFile[i].getName());
				}
			}
		}

	}

	/**
	 * Shows the audio stored in session.musicPath with its length and a Remove control. A session is
	 * created first if none exists, and a null path, or one without "/", shows "No Music".
	 */
	public void addCurrentMusicRow(final ViewGroup lView) {

		/*Add lbl preview*/
		selectedMusicLabel = FileUtils
				.createTextView(ListMusicActivity.this.getApplicationContext(), (int)(0.05 * screenWidth), (int)(0.01 * screenHeight), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		selectedMusicLabel.setTextColor(Color.parseColor("#e13b7a"));
		selectedMusicLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		lView.addView(selectedMusicLabel);

		final TextView lblTime = FileUtils.createTextView(ListMusicActivity.this.getApplicationContext(), (int)(0.05 * screenWidth), (int)(0.05 * screenHeight), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lblTime.setTextColor(Color.parseColor("#ffffff"));
		lblTime.setTextSize(14);
		lView.addView(lblTime);

		// A session is created here if none exists, so the reads of session.musicPath below and in
		// the touch listeners never meet a null session.
		if (EditVideoActivity.session == null) {
			EditVideoActivity.session = new EditSettings();
			EditVideoActivity.session.clear();
		}
		String currentAudio = EditVideoActivity.session.musicPath;
		if (currentAudio != null) {
			int index = currentAudio.lastIndexOf("/");
			if (index != -1) {	
				// The player is prepared only to read the duration for the label.
				MediaPlayer player = new MediaPlayer();
				// duration is in milliseconds; it stays 0 when the file cannot be opened
				int remainingMs = 0;
				try {
					player.setDataSource(EditVideoActivity.session.musicPath);
					player.prepare();
					remainingMs = player.getDuration();
				} catch (IOException e) {

					e.printStackTrace();
				}

				int hour = remainingMs / (1000 * 60 * 60);
				remainingMs -= hour * 1000 * 60 * 60;

				int min = remainingMs / (1000 * 60);
				remainingMs -= min * 1000 * 60;

				int sec = remainingMs / 1000;
				lblTime.setText(hour+":"+min+":"+sec);

				String name = EditVideoActivity.session.musicPath.substring(index + 1);
				// Names longer than 25 characters keep their first 24 plus "..".
				name = name.length() > 25 ? name.substring(0, 24) + ".." : name;

				selectedMusicLabel.setText(name);
				/*Add button Remove*/

				final TextView viewRemoveMusic = FileUtils.createTextView(ListMusicActivity.this.getApplicationContext(), (int)(screenWidth * 0.78), (int)(screenHeight * 0.03), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				viewRemoveMusic.setTextColor(Color.parseColor("#ffffff"));
				viewRemoveMusic.setTextSize(18);
				viewRemoveMusic.setText("Remove");
				lView.addView(viewRemoveMusic);

				viewRemoveMusic.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:{
							viewRemoveMusic.setTextColor(Color.parseColor("#d6f893"));
							break;
						}
						case MotionEvent.ACTION_UP:{
							viewRemoveMusic.setTextColor(Color.parseColor("#ffffff"));
							// Removal takes two taps. The first only clears the labels and turns
							// the button into Apply; the second clears session.musicPath and returns
							// the video without music.
							if (viewRemoveMusic.getText().equals("Remove")) {
								selectedMusicLabel.setText("No Music");
								lblTime.setText("");
								viewRemoveMusic.setText("Apply");
							} else {	
								EditVideoActivity.session.musicPath = null;
								// An empty path takes the removal branch of trimAndAttachMusic,
								// which returns the base video and finishes the activity.
								trimAndAttachMusic("", "", "");
							}
							break;

						}
						}
						return true;
					}
				});
				//end  remove

				/*Add preview*/

				lView.setOnTouchListener(new View.OnTouchListener() {

					// The Remove listener returns true, so touches on that button are consumed
					// there and never reach this row listener. A tap anywhere else on the row
					// highlights it while pressed, then opens the preview on release.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:{

							lView.setBackgroundColor(Color.parseColor("#d6f893"));
							break;
						}
						case MotionEvent.ACTION_UP:{
							lView.setBackgroundColor(Color.parseColor("#282828"));
							// Tapping the row opens the preview only when session.musicPath holds a
							// path containing "/".
							if (!EditVideoActivity.session.musicPath.equals("")) {
								int index = EditVideoActivity.session.musicPath
										.lastIndexOf("/");
								if (index != -1) {
									String name = EditVideoActivity.session.musicPath
											.substring(index + 1);
									showMusicPreview(EditVideoActivity.session.musicPath,name);
								}
							} 


							break;
						}
						}
						return true;
					}
				});

				/*End Add preview*/
			} else selectedMusicLabel.setText("No Music");

		} else {
			selectedMusicLabel.setText("No Music");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// A picker result is turned into a file path and sent to the trim screen. Any failure is
		// swallowed, and the user stays on the list.
		if (requestCode == pickRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedAudioUri = data.getData();
				try {
					String audioPath = FileUtils.getPathFromUri(this,selectedAudioUri);

					Intent intent = new Intent(this, CutMusicActivity.class);
					intent.putExtra("audio", audioPath);
					this.startActivityForResult(intent, trimRequestCode);
				} catch (Exception e) {

				}

			}
		}

		// The trim screen returns the file path and whole-second bounds. An end of 0 means no
		// range was chosen, so the method returns at once and the super call is skipped.
		if (requestCode == trimRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					String audio = data.getStringExtra("trim_link");
					int start = data.getIntExtra("start_sec", 0);
					int end = data.getIntExtra("end_sec", 0);
					if (end == 0) return;
					trimAndAttachMusic(audio, start+"", end+"");
				} catch (Exception e) {
				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_music);

		Display display = getWindowManager().getDefaultDisplay();

		// The size is read before any view is built, because every size and margin below is
		// derived from it.
		screenWidth = display.getWidth();

		screenHeight = display.getHeight();



		FrameLayout layoutRoot = findViewById(R.id.layoutRoot);

		FrameLayout layoutPaper = findViewById(R.id.layoutPaper);
		// The content area takes the lower 94% of the screen and leaves the top 6% for the back
		// button and the title. A 1920-pixel-high screen gives a top margin of 115 and a height of
		// 1804.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, (int)(0.94*screenHeight));
		lp.leftMargin = 0;
		lp.topMargin = (int)(0.06*screenHeight);
		layoutPaper.setLayoutParams(lp);


		//  add button back
		ImageView btnBack = FileUtils.createIconView(ListMusicActivity.this, (int)(0.02* screenWidth), (int)(0.02* screenWidth),(int)(0.08*screenWidth),(int)(0.08*screenWidth));
		btnBack.setBackgroundResource(R.drawable.icon_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ListMusicActivity.this.finish();
			}
		});
		layoutRoot.addView(btnBack);

		//Add Tittle

		TextView lblTittle = FileUtils.createTitleTextView(ListMusicActivity.this.getApplicationContext(), 0, (int)(0.02* screenWidth), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lblTittle.setTextColor(Color.WHITE);
		lblTittle.setText("Background Music");
		layoutRoot.addView(lblTittle);


		FrameLayout layoutSdcard = findViewById(R.id.layoutFr1);


		FrameLayout layoutShow = findViewById(R.id.layoutShow);
		// The file list goes in the upper container and the current-music row in layoutShow. Both
		// need screenWidth and screenHeight already set.
		addMusicListView(layoutSdcard);
		addCurrentMusicRow(layoutShow);


		/*Add layout for picking from sdcard*/

		final FrameLayout layoutGallery = findViewById(R.id.layoutGallery);

		TextView lblAddOnline = FileUtils.createLabelTextView(getApplicationContext(), 0,0,FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lblAddOnline.setTextColor(Color.parseColor("#282828"));
		lblAddOnline.setText("+ Click here to add from Sdcard");
		layoutGallery.addView(lblAddOnline);
		layoutGallery.setBackgroundColor(Color.parseColor("#d1d9c4"));
		// Highlights the row while it is pressed and opens the system audio picker on release.
		// Returning true keeps ACTION_UP coming to this listener.
		layoutGallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
					layoutGallery.setBackgroundColor(Color.parseColor("#d6f893"));
					break;
				}
				case MotionEvent.ACTION_UP:{
					layoutGallery.setBackgroundColor(Color.parseColor("#d1d9c4"));
					openAudioPicker();
					break;
				}
				}

				return true;
			}
		});
	}
}
