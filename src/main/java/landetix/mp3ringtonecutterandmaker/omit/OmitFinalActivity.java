/*
 * Lets the user preview a track, pick a time range on a two-thumb bar, and save a copy of the
 * track with that range removed. Playback uses a MediaPlayer, and the play icon's selected state
 * mirrors whether it is playing; a Runnable refreshes the position label each second. The split
 * button opens SaveOmitAudio to get a name and path. Its result starts one ffmpeg run that writes
 * the audio before and after the range into two temporary files, then a second run joins them into
 * the output. The temp folder is emptied on creation and after every finished or failed run, and a
 * successful output is handed to the media scanner.
 */
package landetix.mp3ringtonecutterandmaker.omit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.io.File;

import ads.FullScreenAd;

import landetix.mp3ringtonecutterandmaker.Alert;
import landetix.mp3ringtonecutterandmaker.FontType;
import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.rangeseekbar.RangeSeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Reads these intent extras: "path", "duration" (milliseconds as a string), "displayname",
 * "fileext" (without a leading dot), "titlename", "artist" and "albumuri".
 */
public class OmitFinalActivity extends AppCompatActivity {
    private ImageView iconView;
    private TextView albumNameView;
    private TextView artistNameView;
    private ImageView playImageView;
    private TextView durationView;
    private TextView startTimeView;
    private TextView endTimeView;
    private MediaPlayer mediaPlayer = null;
    private Handler handler;
    /**
     * Updates the position label, then reschedules itself one second later only while the player
     * is playing, so it stops on its own after a pause or completion. Each step has its own try,
     * so a failing label update does not stop the rescheduling.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try{
                if(durationView!=null) {
                    durationView.setText(formatTime(mediaPlayer.getCurrentPosition()));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(progressUpdater, 1000);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Values are milliseconds from 0 to the track's duration. The selected min and max are the
     * start and end of the part to remove.
     */
    RangeSeekBar<Integer> rangeSeekBar;
    private Button splitButton;
    /**
     * Length in milliseconds of the audio that remains after the cut. It is set just before the
     * merge and is the denominator of the merge progress percentage.
     */
    long clipDuration;

    /**
     * Horizontal 0 to 100 dialog shown during the merge run; preparingDialog below is the plain
     * message dialog shown during the split run.
     */
    private ProgressDialog progressDialog;
    private Typeface typeface;
    private ActionBar actionBar;
    ProgressDialog preparingDialog;
    /**
     * Target path and bare file name returned by SaveOmitAudio; the name also becomes the output's
     * title tag.
     */
    String outputPath = null;
    String outputName = null;

    boolean isCutPending = false;
    boolean isComplete = false;
    boolean isPaused = false;

    /**
     * Temporary outputs of the split run, set in onActivityResult and read back in the split
     * callback to build the concat input.
     */
    File firstPartFile = null;
    File secondPartFile = null;

    private View mainView;



    SharedPreferences preferences;
    FullScreenAd adManager;


    /**
     * Deletes every regular file directly inside the omit temp folder on a pool thread and leaves
     * subfolders alone. A missing folder gives a null listing, so nothing is done.
     */
    private class CleanTempFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try{
                File dir = new File(getExternalFilesDir(null).toString()+"/SongCutter/omit/temp");
                File[] names = dir.listFiles();
                if(names!=null && names.length>0){
                    for (int i = 0; i < names.length; i++) {
                        if(!names[i].isDirectory()){
                            names[i].delete();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Shows the preparing dialog and runs the split asynchronously. Only a successful return leads
     * on to the merge.
     */
    void runSplitCommand(String[] command) {

        try {
            preparingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long id, int returnCode) {
                // On success both parts exist. ffmpeg's concat: protocol reads the first file and
                // then the second as one input, and -c copy writes them without re-encoding. -map
                // a keeps only audio streams, and -map_metadata -1 drops the source tags before
                // the new title is set.
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    try {
                        preparingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Join the part before the selection with the part after it
                    String[] command = {"-i", "concat:" + firstPartFile + "|" + secondPartFile, "-c", "copy", "-map", "a", "-map_metadata", "-1", "-metadata", "title=" + outputName, outputPath};

                    // Track duration minus the removed span, all in milliseconds: a 180000 track
                    // with 60000 to 90000 selected gives 180000 - 30000 = 150000. It must be set
                    // before runMergeCommand registers the progress callback that divides by it.
                    clipDuration = Long.valueOf(getIntent().getStringExtra("duration")) - (rangeSeekBar.getSelectedMaxValue() - rangeSeekBar.getSelectedMinValue());

                    runMergeCommand(command, outputPath);

                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    try {
                        preparingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(OmitFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        new CleanTempFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        preparingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(OmitFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        new CleanTempFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping any remainder below a
     * second; hours appear only when non-zero. For 3725000: 1 h with 125000 left, 2 min with 5000
     * left, and 5 s, giving "01:02:05"; 75000 gives "01:15".
     */
    String formatTime(int mili) {

        int hr = mili / 3600000;
        mili %= 3600000;
        int min = mili / 60000;
        mili %= 60000;
        int sec = mili / 1000;

        return hr > 0 ? String.format("%02d:%02d:%02d", hr, min, sec) : String.format("%02d:%02d", min, sec);
    }

    /**
     * Asks the system media scanner to index the finished file so media apps can list it; the
     * completion callback does nothing.
     */
    void scanNewFile(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }



    /**
     * Acts only on request code 1 with result code 1, which SaveOmitAudio returns after accepting
     * a name. It builds two temporary part paths and starts the split.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {

            outputName = data.getStringExtra("filename");
            outputPath = data.getStringExtra("filepath");

            // Parts go in SongCutter/omit/temp under the app's external files folder, the same
            // folder CleanTempFilesTask empties. If that folder can't be made, the parts fall back
            // to the files folder itself.
            String path = getExternalFilesDir(null).getAbsolutePath();
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            String tempPath = path + "SongCutter/omit/temp";
            File file = new File(tempPath);
            file.mkdirs();
            if (file.isDirectory()) {
                path = tempPath;
            }
            String firstFileName = "";
            String secondFileName = "";
            String fileName = getIntent().getStringExtra("displayname");

            // Drops the extension from the display name, then appends the part number, the current
            // time in milliseconds and the fileext extra, which has no leading dot here. For
            // example, "song.mp3" with "mp3" becomes "song_1_" plus millis plus ".mp3", and
            // likewise with "_2_".
            if(fileName.contains(".")) {
                try {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    firstFileName = fileName + "_1_" + System.currentTimeMillis() + "."+getIntent().getStringExtra("fileext");
                    secondFileName = fileName + "_2_" + System.currentTimeMillis() + "."+getIntent().getStringExtra("fileext");
                } catch (Exception e) {
                    e.printStackTrace();
                    firstFileName = fileName + "_1_" + System.currentTimeMillis() + "."+getIntent().getStringExtra("fileext");
                    secondFileName = fileName + "_2_" + System.currentTimeMillis() + "."+getIntent().getStringExtra("fileext");
                }
            }
            else{
                firstFileName = fileName + "_1_" + System.currentTimeMillis() + "."+getIntent().getStringExtra("fileext");
                secondFileName = fileName + "_2_" + System.currentTimeMillis() + "."+getIntent().getStringExtra("fileext");

            }

            firstPartFile = new File(path + "/" + firstFileName);
            secondPartFile = new File(path + "/" + secondFileName);

            // Cut out the audio before the start time and the audio after the end time
            String[] command = {"-i", getIntent().getStringExtra("path"), "-t", startTimeView.getText().toString(), "-c", "copy", firstPartFile.getAbsolutePath(),"-ss", endTimeView.getText().toString(), "-c", "copy",secondPartFile.getAbsolutePath() };

            // The command writes two outputs from one input. The -t before the first output keeps
            // audio from 0 up to the start label, and the -ss before the second keeps audio from
            // the end label onward. The labels are formatTime strings, which ffmpeg reads as mm:ss
            // or hh:mm:ss, so both cut points fall on whole seconds.
            runSplitCommand(command);

        }
    }


    /**
     * Builds the UI and prepares the player from the "path" extra. It then restores or initialises
     * the labels and thumbs, wires the play, range and split controls, and clears temp files left
     * from an earlier run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (preferences.getBoolean("adfree", false)) {
            setContentView(R.layout.activity_omit_final_adfree);
        } else {
            setContentView(R.layout.activity_omit_final_adfree);
        }
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Omit");
        s.setSpan(new FontType("",typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);


        // The bar is built in code and placed in the twothumb container. Its range is 0 to the
        // "duration" extra in milliseconds, parsed from a string.
        rangeSeekBar = new RangeSeekBar<Integer>(this, getResources().getInteger(R.integer.twothumbbar_height));

        rangeSeekBar.setRangeValues(0, Integer.parseInt(getIntent().getStringExtra("duration")));

        RelativeLayout layout = findViewById(R.id.twothumb);
        layout.addView(rangeSeekBar);

        mainView = findViewById(R.id.mainview);
        iconView = mainView.findViewById(R.id.icon);
        albumNameView = mainView.findViewById(R.id.albumname);
        artistNameView = mainView.findViewById(R.id.artistname);
        playImageView = mainView.findViewById(R.id.playimg);
        durationView = mainView.findViewById(R.id.duration);
        startTimeView = findViewById(R.id.starttime);
        endTimeView = findViewById(R.id.endtime);
        splitButton = findViewById(R.id.split);
        splitButton.setTypeface(typeface);


        handler = new Handler();

        // Prepared synchronously so seekTo and getCurrentPosition can be used straight away; a
        // failure is only logged.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile((new File(getIntent().getStringExtra("path")))));
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On completion the icon is cleared, so the next tap calls start again, which replays
            // from the beginning because the player is kept rather than released.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        playImageView.setSelected(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Glide.with(this)
                    .load(getIntent().getStringExtra("albumuri"))
                    .apply(new RequestOptions().centerCrop())
                    .into(iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);

        preparingDialog = new ProgressDialog(this);
        preparingDialog.setCancelable(false);
        preparingDialog.setMessage("Preparing...");

        albumNameView.setText(getIntent().getStringExtra("titlename"));
        artistNameView.setText(getIntent().getStringExtra("artist"));


        // Restores only when "playtime" was saved, because a failure in onSaveInstanceState can
        // leave the bundle without these keys. Otherwise the labels start at 00:00 and the full
        // track length.
        if (savedInstanceState != null && savedInstanceState.getString("playtime") != null) {
            durationView.setText(savedInstanceState.getString("playtime"));
            startTimeView.setText(savedInstanceState.getString("starttime"));
            endTimeView.setText(savedInstanceState.getString("endtime"));
            rangeSeekBar.setSelectedMinValue(savedInstanceState.getInt("minvalue"));
            rangeSeekBar.setSelectedMaxValue(savedInstanceState.getInt("maxvalue"));
            mediaPlayer.seekTo(savedInstanceState.getInt("mediaPlayer"));

        } else {
            durationView.setText(formatTime(0));
            startTimeView.setText(formatTime(0));
            endTimeView.setText(formatTime(Integer.parseInt(getIntent().getStringExtra("duration"))));
        }

        preferences.getBoolean("adfree", false);


        // A selected icon means playing. When it is not selected, a tap starts playback and
        // schedules the position updater; otherwise it pauses. The player is rebuilt first if it
        // has been released to null.
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile((new File(getIntent().getStringExtra("path")))));
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                if (!playImageView.isSelected()) {

                    mediaPlayer.start();

                    handler.postDelayed(progressUpdater, 1000);
                    playImageView.setSelected(mediaPlayer.isPlaying());
                } else {

                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    playImageView.setSelected(false);

                }

            }
        });

        // Notifying while dragging keeps the start and end labels in step with the thumbs. Those
        // label strings, not the bar values, feed the split command.
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
                startTimeView.setText(formatTime(minValue));
                endTimeView.setText(formatTime(maxValue));
            }
        });


        // Opens the save screen for a result with request code 1, passing fileext with a leading
        // dot as the name suffix; when an ad manager is set, an ad is shown instead.
        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               {

                    if (adManager != null) {
                        adManager.show(OmitFinalActivity.this);
                    } else {
                        Intent intent = new Intent(OmitFinalActivity.this, SaveOmitAudio.class);
                        intent.putExtra("fileext", "."+getIntent().getStringExtra("fileext"));
                        startActivityForResult(intent, 1);
                    }

                }
            }
        });

        // Clears temp parts left by an earlier run before any new ones are written.
        try {
            new CleanTempFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {

            // reset() stops playback and, unlike stop(), is allowed on a player that never
            // prepared, so release is always reached.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress callback is global; it goes with the screen that set it.
        Config.enableStatisticsCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses playback and clears the icon when the screen leaves the foreground; the updater then
     * stops at its next tick because isPlaying is false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        try {

            playImageView.setSelected(false);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * Saves the player position, position label, thumb values and range labels under the keys
     * onCreate reads back. The first put throws if the player is null, and then none of the keys
     * are saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {

            outState.putInt("mediaPlayer", mediaPlayer.getCurrentPosition());
            outState.putString("playtime", durationView.getText().toString());
            outState.putInt("minvalue", rangeSeekBar.getSelectedMinValue());
            outState.putInt("maxvalue", rangeSeekBar.getSelectedMaxValue());
            outState.putString("starttime", startTimeView.getText().toString());
            outState.putString("endtime", endTimeView.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the percent dialog, registers a global statistics callback that turns ffmpeg's
     * processed time into a share of clipDuration, and runs the join asynchronously. On success
     * the file is scanned, the dialog closed, a success alert opened 100 ms later and the temp
     * parts deleted; other outcomes close the dialog, show a toast and delete the parts.
     */
    void runMergeCommand(String[] command, final String outputFilePath) {
        try {


                progressDialog.setTitle("Please wait...");

            progressDialog.setProgress(0);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                try {
                    // With getTime in the same millisecond unit as clipDuration, 75000 processed
                    // of 150000 gives 7500000 / 150000 = 50. A clipDuration of 0, when the whole
                    // track is selected, throws here, and the catch leaves the bar where it was.
                    long progress = statistics.getTime() * 100;
                    float percent = progress/clipDuration;
                    progressDialog.setProgress(Math.round(percent));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long id, int returnCode) {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {


                    try {
                        scanNewFile(outputFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {



                                    isComplete = true;

                                    Intent intent = new Intent(OmitFinalActivity.this, Alert.class);
                                    intent.putExtra("alert", "Success");
                                    startActivity(intent);

                                }
                            }
                            , 100
                    );

                    // Temp parts are deleted once the output exists; the cleaning runs on a pool
                    // thread while the delayed alert is pending.
                    try {
                        new CleanTempFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (returnCode == Config.RETURN_CODE_CANCEL) {

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(OmitFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        new CleanTempFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(OmitFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        new CleanTempFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }


}
