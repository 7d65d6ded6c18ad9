/*
 * Lists online sound names, with a download button on each row whose file is not yet saved
 * locally. Rows are recycled through ViewHolder. After binding, the button is shrunk to zero size
 * when the music file exists; otherwise it is sized and given the shared touch listener. On
 * release, that listener works out from the view tree which row was touched and runs
 * AdapterDownloadTask with a ProgressDialog, passing this adapter to the task. Dismissing the
 * dialog before the task completes requests cancellation, and ListMusicActivity.screenWidth must
 * be set before rows are built.
 */
package com.video.anivideo.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.anivideo.ListMusicActivity;
import com.video.anivideo.R;
import com.video.anivideo.StoragePaths;
import com.video.anivideo.widget.FileUtils;

import java.util.ArrayList;

public class MusicOnlineAdapter extends BaseAdapter {

    private final ArrayList<String> names;
    private Context context;


    /**
     * One listener serves every row and finds the position at touch time, not at bind time, so it
     * stays correct after a row is recycled.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only down and up are handled: down highlights the button, and up restores its icon
            // and starts the download.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.parseColor("#e6f131"));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setBackgroundResource(R.drawable.icon_download_online);
                    // Assumes the button's parent is the row and the row's parent is the ListView;
                    // getPositionForView then maps the row back to its index in names.
                    View containerView = (View) v.getParent();
                    ListView listView = (ListView) containerView.getParent();

                    int thisElementIndex = listView.getPositionForView(containerView);
                    final ProgressDialog pDialog;
                    pDialog = new ProgressDialog(context);
                    pDialog.setMessage("Downloading file. Please wait...");
                    pDialog.setIndeterminate(false);
                    pDialog.setMax(100);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(true);
                    // Spaces in the built URL are encoded, e.g. ".../my song.mp3" becomes
                    // ".../my%20song.mp3"; no other characters are escaped.
                    final String url = StoragePaths.getSoundUrl(names.get(thisElementIndex)).replace(" ", "%20");
                    final AdapterDownloadTask task = new AdapterDownloadTask(context, MusicOnlineAdapter.this, pDialog, url, names.get(thisElementIndex));
                    task.execute();
                    pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // An unfinished task is asked to cancel and the user is told; a
                            // completed one is left alone.
                            if (!task.isCompleted()) {
                                task.requestCancel();
                                Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
            }
            // Returning true consumes every touch, so the button receives no click events.
            return true;
        }
    };

    public MusicOnlineAdapter(Context context, ArrayList<String> names, boolean isPhone) {

        this.context = context;
        this.names = names;
        this.context.getAssets();
        LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the actual name, while getItemId returns 0 for every row.
        return names.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // On first use the row is inflated, its three children are cached in a ViewHolder tag, and
        // the thumbnail is sized to 10% and the button to 7% of screen width, e.g. 108 and 75 at
        // width 1080.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.music_online_item_list,
                    parent, false);
            holder = new ViewHolder();

            holder.thumbnail = convertView
                    .findViewById(R.id.grid_image);
            holder.downloadButton = convertView.findViewById(R.id.download_online_btn);
            holder.title = convertView.findViewById(R.id.grid_text);
            holder.thumbnail.getLayoutParams().width = (int) (ListMusicActivity.screenWidth * 0.1);
            holder.thumbnail.getLayoutParams().height = (int) (ListMusicActivity.screenWidth * 0.1);
            holder.downloadButton.getLayoutParams().width = (int) (ListMusicActivity.screenWidth * 0.07);
            holder.downloadButton.getLayoutParams().height = (int) (ListMusicActivity.screenWidth * 0.07);
            holder.title.setText(names.get(position));

            convertView.setTag(holder);
        } else {
            // A recycled row keeps its old title and button state, so the title is set again and
            // the button is resized below.
            holder = (ViewHolder) convertView.getTag();
            holder.thumbnail.getLayoutParams().width = (int) (ListMusicActivity.screenWidth * 0.1);
            holder.thumbnail.getLayoutParams().height = (int) (ListMusicActivity.screenWidth * 0.1);
            holder.title.setText(names.get(position));


        }
        // Runs for both new and recycled rows: a zero-size button hides it once the file is saved,
        // otherwise it is restored to 7% of width and wired to the listener.
        if (FileUtils.fileExists(StoragePaths.getMusicPath(names.get(position)))) {
            holder.downloadButton.getLayoutParams().width = 0;
            holder.downloadButton.getLayoutParams().height = 0;
        } else {
            holder.downloadButton.getLayoutParams().width = (int) (ListMusicActivity.screenWidth * 0.07);
            holder.downloadButton.getLayoutParams().height = (int) (ListMusicActivity.screenWidth * 0.07);
            holder.downloadButton.setOnTouchListener(touchListener);
        }
        return convertView;
    }

    protected class ViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public ImageView downloadButton;

    }

}
