/*
 * Lets the user browse external storage, pick images from a folder grid or from the system
 * gallery, and turn the picks into a video. Picked paths collect in the static selectedPaths list
 * and in a strip of removable thumbnails. Done starts ProcessImagesTask, which decodes, rotates
 * and scales each pick to 480x480 and writes numbered JPEG frames, then opens EditImageActivity on
 * the first pick. Each editor result overwrites that pick's frame and either opens the next pick
 * or calls makeVideo, which runs one ffmpeg command through runCommands and then opens
 * EditVideoActivity. folderStack records the browsing path, so back steps out one level before
 * closing the screen.
 */
package com.video.anivideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.anivideo.browse.FolderAdapter;
import com.video.anivideo.browse.FolderScanTask;
import com.video.anivideo.browse.GridAdapter;
import com.video.anivideo.browse.ImageScanTask;
import com.video.anivideo.browse.MediaFolder;
import com.video.anivideo.widget.FileUtils;
import lib.ffmpeg.callback.FfmpegCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScanFolderActivity extends Activity {
	private FrameLayout imageLayout,folderLayout,topBar,bottomBar,pickLayout;
	GridView imageGrid;
	ListView folderList;
	FrameLayout rootLayout;
	FolderAdapter folderAdapter;
	/**
	 * Static, so each new instance of this screen replaces the adapter that other classes see
	 * here.
	 */
	public static GridAdapter gridAdapter;
	/**
	 * The same list object is handed to the scan task and to the adapter, so clearing it here
	 * empties the data that view shows.
	 */
	List<MediaFolder> images=new ArrayList<MediaFolder>();
	List<MediaFolder> folders=new ArrayList<MediaFolder>();
	/**
	 * Starts with the storage root in onCreate. Opening a folder pushes it, and back pops it and
	 * reloads the entry below. A size of 1 means the root is showing.
	 */
	List<File> folderStack=new ArrayList<File>();
	ImageScanTask imageTask;
	FolderScanTask folderTask;
	int screenHeight,screenWidth;
	/**
	 * Order here is frame order: the pick at index i is saved as input image i+1. Static, so
	 * onCreate clears it, and back clears it before leaving.
	 */
	public static ArrayList<String> selectedPaths=new ArrayList<String>();
	LinearLayout selectedStrip;
	TextView pathText,countText;
	ProgressDialog progressDialog;
	/**
	 * selectedIndex is the pick open in the editor. duration is the seconds each frame lasts, set
	 * by updateDuration and used in both the ffmpeg frame rate and the editor extra.
	 */
	int selectedIndex=0; float duration=1.0f;

	/**
	 * Reads the file-system path from the DATA column of the first row for a content Uri.
	 * loadInBackground runs synchronously here on the calling thread.
	 */
	private String getPathFromUri(Uri contentUri){
		String res = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		res = cursor.getString(column_index);
		cursor.close();
		return res;
	}
	
	private void runCommands(int i,ArrayList<String []>arr,final String output){
		// n is the 1-based position of the command being run. Each command starts only from the
		// previous one's onSuccess, so they run strictly in order. A failure stops the chain: the
		// dialog closes, the error is shown and no editor opens.
		final int n=i+1;
	try {
		// getInstance runs first and its result is ignored, so that the static service field is
		// ready before it is read.
		ServiceManager.getInstance(this);
		ServiceManager.service.execute(arr.get(n-1), new FfmpegCallback() {
	         @Override
	         public void onFailure(String s) {
	        	 progressDialog.dismiss();
	        	 progressDialog = null;
	        	 Toast.makeText(ScanFolderActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
	         }

	         @Override
	         public void onSuccess() {
	             // n equal to the list size means the last command just finished. makeVideo passes
	             // one command, so n is 1, the size is 1, and the first success opens the video
	             // editor.
	             if(n==arr.size()){
	            	 try {
						   if (progressDialog!= null && progressDialog.isShowing()) {
							   progressDialog.dismiss();
						   }
					   } catch (Exception e) {
						
					   } finally {
						   // Nulling the dialog even when dismiss throws lets makeVideo's
						   // isShowing guard accept a later run.
						   progressDialog = null;
					   }
	            	 Intent intent=new Intent(ScanFolderActivity.this,EditVideoActivity.class);
	            	 intent.putExtra("KEY_LINK_VIDEO", output);
	            	 intent.putExtra("KEY_DURATION", duration);
	            	 startActivity(intent);
	             }else{
	            	 runCommands(n, arr,output);
	             }
	         }

	         @Override
	         public void onProgress(String s) {
	         }

	         @Override
	         public void onStart(String s) {
	             Log.d("TAG", "Started command : ffmpeg "+s);
	        	 progressDialog.setMessage("Processing\n" + s);
	         }

	         @Override
	         public void onFinish() {  }
	     });
	} catch (Exception e) {
		// Same cleanup as onFailure, for when execute itself throws before any callback runs.
		progressDialog.dismiss();
		progressDialog = null;
		Toast.makeText(ScanFolderActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
	}
}

	/**
	 * Clearing and notifying first removes stale rows while the new scan runs. An existing task is
	 * stopped, and a replacement starts only if isCancelled then reports true. The folder list is
	 * shown and the image grid is hidden.
	 */
	private void loadFolder(File dir){
		folders.clear();
		folderAdapter.notifyDataSetChanged();
		pathText.setText("");
		if(folderTask!=null){
			folderTask.stop();
			if(folderTask.isCancelled()){				
				folderTask=new FolderScanTask(ScanFolderActivity.this, dir, folders, folderAdapter);
				folderTask.execute();
			}
		}else{
			folderTask=new FolderScanTask(ScanFolderActivity.this, dir, folders, folderAdapter);
			folderTask.execute();
		}
		folderLayout.setVisibility(View.VISIBLE);
		imageLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sizes come from screen width. With a width of 1080, the cell is 216, the image 180 anchored
	 * at the bottom, and the remove icon 43 with a 5-pixel margin, so the icon sits in the
	 * top-left gap. The thumbnail is requested at 135.
	 */
	public FrameLayout createSelectedThumb(final String path){
		final FrameLayout thumbLayout=new FrameLayout(this);
		LinearLayout.LayoutParams thumbLayoutParams=new LinearLayout.LayoutParams(screenWidth/5, screenWidth/5);
		thumbLayoutParams.gravity=Gravity.BOTTOM;
		thumbLayout.setLayoutParams(thumbLayoutParams);
		final ImageView thumbImage=new ImageView(this);
		FrameLayout.LayoutParams thumbImageParams=new FrameLayout.LayoutParams(screenWidth/6,screenWidth/6);
		thumbImageParams.gravity=Gravity.BOTTOM;
		thumbImage.setPadding(4, 4, 4, 4);
		thumbImage.setLayoutParams(thumbImageParams);
		thumbLayout.addView(thumbImage);
		thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance(this).display(path, thumbImage, screenWidth/8);
		final ImageView removeIcon=new ImageView(this);
		FrameLayout.LayoutParams removeIconParams=new FrameLayout.LayoutParams(screenWidth/25, screenWidth/25);		
		removeIconParams.gravity=Gravity.TOP|Gravity.LEFT;
		removeIconParams.topMargin=screenWidth/200; removeIconParams.leftMargin=screenWidth/200;
		removeIcon.setLayoutParams(removeIconParams);
		removeIcon.setBackgroundResource(R.drawable.icon_remove);
		thumbLayout.addView(removeIcon);
		removeIcon.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				thumbImage.setBackground(null);
				thumbImage.setImageBitmap(null);
				removeIcon.setBackgroundResource(0);
				selectedStrip.removeView(thumbLayout);
				// Only the first equal path is removed, so an image picked twice needs two remove
				// taps to clear both entries.
				removeSelected(selectedPaths, path);
				countText.setText(selectedPaths.size()+" Images");
			}
		});
		return thumbLayout;
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG named by the index in the app's input_image folder.
	 * It recycles the bitmap only on success, so callers must not use the bitmap afterwards. It
	 * returns an empty string on any failure.
	 */
	public String saveInputImage(Bitmap bitmap,int imageIndex) {
        FileUtils.createDirectory(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER+"/input_image");
        File folderFile = new File(Environment.getExternalStorageDirectory(), "/"+AppConstants.APP_FOLDER+"/input_image");
        File savedImage = new File(folderFile, imageIndex + AppConstants.IMAGE_EXTENSION);
        OutputStream out = null;
        try {
            out = new FileOutputStream(savedImage);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // tell the media scanner about the new file
            scanMediaFile(savedImage.toString());
            FileUtils.recycleBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return savedImage.toString();
    }
	
	/**
	 * File.mkdir creates only the last directory level, so the parent of output must already
	 * exist. The bitmap is not recycled here.
	 */
	public String saveBitmap(Bitmap bitmap, String output, String name) {
        File folderFile = new File(output);
        folderFile.mkdir();
        File savedImage = new File(folderFile, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(savedImage);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return savedImage.toString();
    }
	
	// Seconds per image in the video; short selections show each image longer
	public void updateDuration(){
		// Example: 12 picks give 1.5 seconds per frame and 25 picks give 1.0.
		duration=1.0f;
		if (selectedPaths.size() <=20) {
			duration=1.5f;
		}else if (selectedPaths.size() > 50) {
			return;
		}
	}
	
	/**
	 * Walks the tree depth first, detaching background callbacks and clearing ImageView drawables
	 * before emptying each group. AdapterViews are skipped, because their removeAllViews throws
	 * UnsupportedOperationException.
	 */
	protected void recycleViews(View v){
		if(v!=null){

			if (v.getBackground()!=null) {
				v.getBackground().setCallback(null);
			}
			if(v instanceof ImageView){
				((ImageView) v).setImageDrawable(null);
			}
			if((v instanceof ViewGroup) && !(v instanceof AdapterView)){
				for(int i=0;i<((ViewGroup) v).getChildCount();i++){
					recycleViews(((ViewGroup) v).getChildAt(i));
				}
				if (!(v instanceof AbsSpinner) && !(v instanceof AbsListView))
					((ViewGroup) v).removeAllViews();
			}

		}
	}
	
	/**
	 * Mirrors loadFolder, but for the image grid, and it shows the grid instead of the folder
	 * list.
	 */
	public void loadImages(File dir){
		images.clear();
		gridAdapter.notifyDataSetChanged();
		if(imageTask!=null){
			imageTask.stop();
			if(imageTask.isCancelled()){				
				imageTask=new ImageScanTask(ScanFolderActivity.this, dir.getPath(), images);
				imageTask.execute();
			}
		}else{
			imageTask=new ImageScanTask(ScanFolderActivity.this, dir.getPath(), images);
			imageTask.execute();
		}
		folderLayout.setVisibility(View.INVISIBLE);
		imageLayout.setVisibility(View.VISIBLE);
	}
	
	public void removeSelected(ArrayList<String> paths,String pathToRemove){
		for(String path:paths){
			if(path.equals(pathToRemove)){
				paths.remove(path);
				// Breaking right after the removal is required: continuing the for-each over an
				// ArrayList changed inside the loop would throw ConcurrentModificationException.
				break;
			}
		}
	}

	public void makeVideo() {
		// While a dialog is showing, a call does nothing, so a second run cannot start on top of
		// one in progress.
		if(progressDialog!=null && progressDialog.isShowing()){
			
		}else{
		if (selectedPaths.size() > 1) {
			// output_temp is emptied and recreated so that the new mp4 is written to a clean
			// folder.
			FileUtils.clearDirectory(new File(Environment.getExternalStorageDirectory(),AppConstants.APP_FOLDER+"/output_temp"));
			FileUtils.createDirectory(Environment.getExternalStorageDirectory() + "/" +AppConstants.APP_FOLDER+ "/output_temp");
			Bitmap bitmap = FileUtils.loadAssetBitmap(this,"image/0.png");
			// The asset image saved as 0.jpg is the frame that -start_number 0 begins from, ahead
			// of the picks saved from 1 upwards.
			saveBitmap(bitmap, StoragePaths.getInputImageDir(), "0.jpg");
			progressDialog = ProgressDialog.show(ScanFolderActivity.this, "Copying files..", "", true);
			progressDialog.show();
			String input = StoragePaths.getInputImagePattern();
			final String output=StoragePaths.getOutputTempFilePath("temp_basic1.mp4");
			// -framerate 1/duration makes each input image last duration seconds. With 1.5 this
			// reads 1/1.5, and the result is resampled to 13 fps at 480x480.
			String cmd="-framerate 1/"+duration+" -start_number 0 -i "+input+" -vcodec mpeg4 -q:v 1 -r 13 -preset ultrafast -pix_fmt yuv420p -vf scale=480x480 "+output;
			// Splitting on single spaces needs the input pattern and output path to contain no
			// spaces, or they would become separate arguments.
			String [] command = cmd.split(" ");
            ArrayList<String[]> commandList = new ArrayList<>();
            commandList.add(command);
            runCommands(0, commandList,output);
		}else {
			Toast.makeText(ScanFolderActivity.this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
		}
	}
	}
	
	public void scanMediaFile(String path) {
		// KitKat and later scan just the one file. Older versions rebroadcast MEDIA_MOUNTED for
		// the whole storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(new File(path));
			intent.setData(contentUri);
			sendBroadcast(intent);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * An inner class, so it can use the activity's progressDialog, screenWidth and saveInputImage.
	 */
	public  class ProcessImagesTask extends AsyncTask<Void,Void,Void>{
		ArrayList<String> paths;
		boolean success = true;
		public ProcessImagesTask(ArrayList<String> paths){
			super();
			this.paths=paths;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Decodes at no more than the smaller of the screen width and 1080 before the final
			// 480x480 scale.
			int maxSize=screenWidth;
			if(maxSize>1080) maxSize=1080;
			// Clearing the frame folder first stops frames from an earlier, longer run from
			// staying in the sequence.
			FileUtils.clearDirectory(new File(StoragePaths.getInputImageDir()));
			if(paths!=null){
				for(int i=0;i<paths.size();i++){			
					Bitmap bitmap=FileUtils.decodeScaledBitmap(paths.get(i), maxSize);
					// The first pick that fails at any stage ends the whole task with success
					// false. Frames already written stay on disk.
					if(bitmap==null){
						success=false;
						return null;
					}
					bitmap=FileUtils.rotateBitmap(bitmap);
					if(bitmap==null){
						success=false;
						return null;
					}
					bitmap=FileUtils.scaleBitmap(bitmap,480,480);
					if(bitmap==null){
						success=false;
						return null;
					}
					// Pick 0 becomes file 1, which keeps index 0 free for the frame makeVideo
					// adds.
					saveInputImage(bitmap, (i+1));
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				   if (progressDialog!= null && progressDialog.isShowing()) {
					   progressDialog.dismiss();
				   }
			   } catch (Exception e) {
				
			   } finally {
				   progressDialog = null;
			   }
			// A picture that could not be read stops here: no editor opens on missing frames.
			if(!success){
				Toast.makeText(ScanFolderActivity.this, "Can't select this picture", Toast.LENGTH_SHORT).show();
				return;
			}
			// Editing always restarts at the first pick. Request code 1 routes the result to case
			// 1 of onActivityResult.
			selectedIndex=0;
			EditImageActivity.imageSaved=false;
			String link = selectedPaths.get(selectedIndex);
			
			Intent intent = new Intent(ScanFolderActivity.this, EditImageActivity.class);
			intent.putExtra("link", link);
			intent.putExtra("index_name", selectedIndex);
			startActivityForResult(intent, 1);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any leftover dialog is dismissed first, so progressDialog refers only to the one
			// shown for this task.
			if (progressDialog!= null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			progressDialog=ProgressDialog.show(ScanFolderActivity.this, "Copying files..", "", true);			
			progressDialog.show();
		}		
	}

	/**
	 * The strip's parent is the HorizontalScrollView made here, which the pick handlers recover
	 * through getParent to scroll to the newest thumbnail.
	 */
	public void initSelectedBar(){
		countText=FileUtils.createTextView(this, screenWidth/50, screenWidth/50, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countText.setTextColor(Color.WHITE);
		countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		countText.setAlpha(0.7f);
		bottomBar.addView(countText);
		HorizontalScrollView scroll=new HorizontalScrollView(this);
		bottomBar.addView(scroll);
		selectedStrip=FileUtils.createLinearLayout(this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		scroll.addView(selectedStrip);
	}
	
	public void initButtons(){
		ImageView backButton=FileUtils.createImageView(this, screenWidth/40, 0, screenWidth/15, screenWidth/15);
		backButton.setBackgroundResource(R.drawable.icon_back);
		topBar.addView(backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same step-out logic as onBackPressed: pop one folder and reload its parent, or
				// clear the picks and the image cache and finish at the root.
				if(folderStack.size()>1){
					folderStack.remove(folderStack.size()-1);
					File dir=folderStack.get(folderStack.size()-1);
					loadFolder(dir);
				}else{
					if(selectedPaths!=null){
						selectedPaths.clear();
					}
					ImageLoader.getInstance(ScanFolderActivity.this).clearCache();
					ScanFolderActivity.this.finish();
				}
			}
		});
		final ImageView doneButton=FileUtils.createIconButton(this, screenWidth/40, 0, screenWidth/5, screenWidth/10);
		doneButton.setBackgroundResource(R.drawable.icon_done);
		bottomBar.addView(doneButton);
		
		ImageView editButton=FileUtils.createIconButton(this, (screenWidth/20)+screenWidth/5, 0, screenWidth/5, screenWidth/10);
		editButton.setBackgroundResource(R.drawable.icon_edit_image);
		
		pathText=FileUtils.createTextView(this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pathText.setTextColor(Color.WHITE);
		pathText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		topBar.addView(pathText);
		
		doneButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With fewer than two picks, every touch event, down and up alike, shows the
				// toast. With two or more, only ACTION_UP starts processing, and ACTION_DOWN swaps
				// in the pressed icon.
				if(selectedPaths.size()>1){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					doneButton.setBackgroundResource(R.drawable.icon_done_press);
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					selectedIndex=0;
					doneButton.setBackgroundResource(R.drawable.icon_done);
					updateDuration();
					new ProcessImagesTask(selectedPaths).execute();
				}
				}else {
					Toast.makeText(ScanFolderActivity.this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
				}
				// Returning true consumes the gesture, so the ACTION_UP event reaches this
				// listener.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if(resultCode==RESULT_OK){
				// The saved edit replaces this picture's frame in input_image, which the video is
				// made from.
				saveInputImage(FileUtils.scaleBitmap(FileUtils.decodeScaledBitmap(data.getStringExtra("linknew"), 480),480,480), selectedIndex+1);
				// -2, or the index after the last picture, builds the video. Any other index
				// reopens the editor on that image.
				selectedIndex=data.getIntExtra("index_name", 0);
				// Example: with 5 picks, a returned index of 5 or -2 builds the video and 2 opens
				// the third pick. Indices above 5 open nothing.
				if(selectedIndex==-2 || selectedIndex==selectedPaths.size()){
					makeVideo();
				}else{						
					if(selectedIndex<selectedPaths.size()){
						String link=selectedPaths.get(selectedIndex);
						Intent intent=new Intent(ScanFolderActivity.this,EditImageActivity.class);
						intent.putExtra("link", link);
						intent.putExtra("index_name", selectedIndex);
						startActivityForResult(intent, 1);
					}
				}
			}
			break;
		case 342:
			if (resultCode == RESULT_OK) {
				// The limit is checked before adding, so the gallery can raise the count to 41.
				// The grid stops at 30.
				if (selectedPaths.size() <= 40) {
					Uri selectedImage = data.getData();
					String path = getPathFromUri(selectedImage);
					// A Uri with no path in its DATA column is ignored without a message.
					if (path == null) {
						return;
					}
					if (FileUtils.isValidImage(path)) {
						File file = new File(path);
						HorizontalScrollView scroll = (HorizontalScrollView) selectedStrip.getParent();
						selectedStrip.addView(createSelectedThumb(file.getPath()));
						scroll.fullScroll(View.FOCUS_RIGHT);
						selectedPaths.add(file.getPath());
						countText.setText(selectedPaths.size() + " Images");
					} else {
						Toast.makeText(ScanFolderActivity.this, "Can't select this picture", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ScanFolderActivity.this, "Limit Images", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onBackPressed() {
		// Back at the root clears the shared picks and the image cache before the default back
		// handling closes the screen.
		if(folderStack.size()>1){
			folderStack.remove(folderStack.size()-1);
			File dir=folderStack.get(folderStack.size()-1);
			loadFolder(dir);
		}else{
			if(selectedPaths!=null){
				selectedPaths.clear();
			}
			ImageLoader.getInstance(ScanFolderActivity.this).clearCache();
			super.onBackPressed();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_scan_folder);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight=dm.heightPixels;
		screenWidth=dm.widthPixels;

		// The static pick list and the frame folder can still hold data from an earlier instance,
		// so both start empty.
		selectedPaths.clear();
		FileUtils.clearDirectory(new File(StoragePaths.getInputImageDir()));
		
		rootLayout=findViewById(R.id.layoutRoot);
		// Areas are fractions of the screen height. With a height of 1920, the top bar is 115
		// high, the pick bar starts at 115 with a height of 134, and the folder and image areas
		// start at 249 with a height of 1267.
		topBar=FileUtils.createRootFrame(this, 0, (int)(screenHeight*0.0), screenWidth, (int)(screenHeight*0.06));
		pickLayout=FileUtils.createRootFrame(this, 0, (int)(screenHeight*0.06), screenWidth, (int)(screenHeight*0.07));
		imageLayout=FileUtils.createRootFrame(this, 0, (int)(screenHeight*0.13), (int)(screenWidth*0.96), (int)(screenHeight*0.66));
		folderLayout=FileUtils.createRootFrame(this, 0, (int)(screenHeight*0.13), (int)(screenWidth*0.96), (int)(screenHeight*0.66));
		bottomBar=FileUtils.createOverlayFrame(this, 0, (int)(screenHeight*0.0), screenWidth, (int)(screenHeight*0.22));
		bottomBar.setBackgroundColor(Color.parseColor("#000000"));
		pickLayout.setBackgroundColor(Color.parseColor("#d1d9c4"));
		pickLayout.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					pickLayout.setBackgroundColor(Color.parseColor("#282828"));
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					pickLayout.setBackgroundColor(Color.parseColor("#d1d9c4"));
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 342);
				}
				return true;
			}
		});
		TextView pathLabel=FileUtils.createTextView(this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pathLabel.setTextColor(Color.parseColor("#282828"));
		pathLabel.setText("+ Click Here To Pick Gallery");
		pickLayout.addView(pathLabel);
		pickLayout.setBackgroundColor(Color.parseColor("#d1d9c4"));
		imageLayout.setBackgroundColor(Color.parseColor("#282828"));
		imageLayout.setBackgroundColor(Color.parseColor("#282828"));
		// Later additions draw above earlier ones, so the bars cover the content areas wherever
		// they overlap.
		rootLayout.addView(folderLayout);
		rootLayout.addView(imageLayout);
		rootLayout.addView(bottomBar);
		rootLayout.addView(topBar);
		rootLayout.addView(pickLayout);
		topBar.setBackgroundColor(Color.parseColor("#000000"));
		imageLayout.setVisibility(View.INVISIBLE);
		File startDir=Environment.getExternalStorageDirectory();
		folderStack.add(startDir);
		// folder views
		folderList=new ListView(this);
		folderList.setDivider(new ColorDrawable(getResources().getColor(R.color.sage)));
		folderList.setDividerHeight(1);
		FrameLayout.LayoutParams folderListParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		folderListParams.gravity=Gravity.CENTER;
		folderList.setLayoutParams(folderListParams);
		folderList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only folder entries respond. Opening one shows its images in the grid and pushes
				// it, so back returns to the folder list through loadFolder.
				if(folders.get(position).isFolder()){
					File dir = new File(folders.get(position).getPath());
					loadImages(dir);
					folderStack.add(dir);
					pathText.setText(dir.getName());
				}
			}
		});
		folderLayout.addView(folderList);
		folderAdapter = new FolderAdapter(this, ImageLoader.getInstance(this), folders,screenWidth);
		folderList.setAdapter(folderAdapter);
		
		// images views
		imageGrid=new GridView(this);
		FrameLayout.LayoutParams imageGridParams=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		imageGridParams.gravity=Gravity.TOP;
		imageGrid.setLayoutParams(imageGridParams);
		imageGrid.setNumColumns(4);
		imageGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		imageGrid.setMinimumHeight(screenWidth/4);
		gridAdapter=new GridAdapter(ScanFolderActivity.this, ImageLoader.getInstance(ScanFolderActivity.this), images,screenWidth);
		imageGrid.setAdapter(gridAdapter);		
		imageLayout.addView(imageGrid);
		imageGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The check comes before adding, so the grid allows at most 30 picks.
				if (selectedPaths.size() <30) {
					imageGrid.setItemChecked(position, true);
					HorizontalScrollView scroll=(HorizontalScrollView)selectedStrip.getParent();
					selectedStrip.addView(createSelectedThumb(images.get(position).getPath()));
					scroll.fullScroll(View.FOCUS_RIGHT);
					selectedPaths.add(images.get(position).getPath());
					countText.setText(selectedPaths.size()+" Images");
				}else{
					Toast.makeText(ScanFolderActivity.this, "Limit Images", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initSelectedBar();
		// initButtons creates pathText, which loadFolder writes to, so the first folder load must
		// come after it.
		initButtons();
		loadFolder(startDir);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears drawables and callbacks across the whole view tree, then empties the shared image
		// cache.
		recycleViews(rootLayout);
		ImageLoader.getInstance(this).clearCache();
	}
}
