/*
 * Shows the saved output files of one tool in a list and acts on choices made for a file on
 * another screen. The "from" extra picks which folder under Music/Song Cutter is listed.
 * LoadFilesTask fills filePaths in the background on create, and RefreshFilesTask refills it on
 * later resumes. Results come back through onActivityResult, which plays, deletes, opens for
 * editing, or sets a file as the default ringtone. Default SharedPreferences map each file path to
 * the media URI it was inserted under, so a file is inserted into the media store only once, and
 * deleting a file removes its mapping.
 */
package landetix.mp3ringtonecutterandmaker;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SavedFilesAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MyMusic extends AppCompatActivity {

    /**
     * Created only when LoadFilesTask finishes with a non-null list; until then it is null, and
     * onResume uses that to skip refreshing.
     */
    SavedFilesAdapter adapter;

    /**
     * Written by the load and refresh tasks on background threads and read on the UI thread; it
     * becomes null when listing fails, and that null stops the adapter from being created.
     */
    private ArrayList<String> filePaths = new ArrayList<String>();

    private RecyclerView.LayoutManager layoutManager;

    ProgressDialog progressDialog;

    /**
     * Holds the last folder listing and starts null, so if the "from" extra matches none of s1 to
     * s7 the length check in loadFiles throws.
     */
    File[] audioFiles;

    /**
     * The player for the play action; onPause stops and releases it and sets it back to null.
     */
    MediaPlayer mediaPlayer;

    Typeface typeface;

    SharedPreferences prefs;

    RecyclerView recyclerView;

    /**
     * Keeps the result Intent of the last set-as-ringtone request that needed a new media entry.
     */
    Intent pendingIntent = null;

    /**
     * Column values for the media row inserted when a file is first set as the ringtone.
     */
    ContentValues mediaValues;

    ActionBar actionBar;

    /**
     * Counts how many times the edit screen was launched from this list.
     */
    int editCount = 0;

    // Result "id": 1 = play, 3 = delete, 4 = edit, 2 = set as ringtone
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only results sent back with result code 1 are acted on; any other code, or a null
        // Intent, leaves the screen unchanged.
        if(resultCode == 1)
        {

            if (data != null) {

                if (data.getIntExtra("id", 0) == 1) {

                    try {

                        // The play action reads the file path from the "displayname" extra, while
                        // the other actions use "filepath" or "path".
                        String path = data.getStringExtra("displayname");

                        // A new player is made for every play request, and the field then points
                        // at it so onPause can stop and release it.
                        mediaPlayer = new MediaPlayer();

                        try {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(path)));
                        // prepare() is synchronous, so start() runs only once the file is ready; a
                        // bad path throws here and the error is only logged.
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else if (data.getIntExtra("id", 0) == 3) {

                    try {

                        // A null "filepath" extra makes the File constructor throw, which ends in
                        // the error toast.
                        File file = new File(data.getStringExtra("filepath"));

                        // A file that could not be deleted is reported as the error toast.
                        if (!file.delete()) throw new IOException("not deleted: " + file);

                        // The media URI stored for this path is dropped with the file.
                        prefs.edit().remove(data.getStringExtra("filepath")).commit();

                        // Removing through the iterator rather than the list avoids
                        // ConcurrentModificationException, and every entry equal to the path is
                        // dropped, duplicates included.
                        Iterator<String> iterator = filePaths.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().equals(data.getStringExtra("filepath"))) {
                                iterator.remove();
                            }
                        }

                        // filePaths is the list that was passed to the adapter's constructor, and
                        // the redraw runs on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                adapter.notifyDataSetChanged();
                            }
                        });

                        try {

                            // Only outputs opened with "from" s2 to s7 are rescanned after
                            // deletion; s1 files are not. A missing "from" extra throws inside
                            // this inner try, so the success toast is still shown.
                            if(getIntent().getStringExtra("from").equalsIgnoreCase("s2") || getIntent().getStringExtra("from").equalsIgnoreCase("s3") || getIntent().getStringExtra("from").equalsIgnoreCase("s4") || getIntent().getStringExtra("from").equalsIgnoreCase("s5") || getIntent().getStringExtra("from").equalsIgnoreCase("s6") || getIntent().getStringExtra("from").equalsIgnoreCase("s7")) {

                                scanFile(data.getStringExtra("filepath"));

                            }

                        }
                        catch (Exception ed) {

                            ed.printStackTrace();

                        }

                        Toast.makeText(MyMusic.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {

                        e.printStackTrace();

                        Toast.makeText(MyMusic.this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();

                    }


                } else if (data.getIntExtra("id", 0) == 4) {

                    try {

                        String path = data.getStringExtra("filepath");

                        // The path string is passed unchanged as the data Uri that the edit screen
                        // receives.
                        Uri uri = Uri.parse(path);

                        Intent ringtoneIntent = new Intent(Intent.ACTION_EDIT, uri);
                        // Package and class are named directly, so this exact screen opens rather
                        // than one chosen by resolving ACTION_EDIT.
                        ringtoneIntent.setClassName("landetix.mp3ringtonecutterandmaker", "landetix.mp3ringtonecutterandmaker.RingtoneEditActivity");
                        startActivity(ringtoneIntent);
                        editCount++;

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else if (data.getIntExtra("id", 0) == 2) {

                    try {

                        // Changing the default ringtone needs the write-settings permission.
                        // Without it the user is sent to the system screen to grant it and the
                        // request ends there, so the file must be chosen again.
                        if (!Settings.System.canWrite(getApplicationContext())) {

                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));

                            startActivity(intent);

                        } else {

                            String path = data.getStringExtra("path");

                            // The prefs map a file path to the media URI it was already inserted under
                            if (prefs.getString(path, "NA").equalsIgnoreCase("NA")) {

                                // This local type only decides how the title is cut. For example
                                // "beat.m4a" gives audio/mp4a-latm and the title "beat", while
                                // "beat.mp3" keeps its full name as the title; the stored
                                // MIME_TYPE comes from getMimeType below.
                                String mimeType = "audio/mpeg";

                                if (path.endsWith(".m4a")) {

                                    mimeType = "audio/mp4a-latm";

                                } else if (path.endsWith(".wav")) {

                                    mimeType = "audio/wav";

                                }

                                pendingIntent = data;

                                mediaValues = new ContentValues();
                                mediaValues.put(MediaStore.MediaColumns.DATA, data.getStringExtra("path"));
                                if (mimeType.equalsIgnoreCase("audio/wav")) {

                                    mediaValues.put(MediaStore.MediaColumns.TITLE, data.getStringExtra("name").split(".wav")[0]);

                                } else if (mimeType.equalsIgnoreCase("audio/mp4a-latm")) {

                                    mediaValues.put(MediaStore.MediaColumns.TITLE, data.getStringExtra("name").split(".m4a")[0]);

                                } else {

                                    mediaValues.put(MediaStore.MediaColumns.TITLE, data.getStringExtra("name"));


                                }

                                try {

                                    // The column is set only when getMimeType finds a type;
                                    // otherwise the row is inserted without MIME_TYPE.
                                    if (RingtoneEditActivity.getMimeType(path) != null)
                                        mediaValues.put(MediaStore.MediaColumns.MIME_TYPE, RingtoneEditActivity.getMimeType(path));

                                } catch (Exception e) {

                                    e.printStackTrace();

                                }

                                mediaValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                                // Chooses the audio table URI that matches the storage volume the
                                // path lies on.
                                Uri targetUri = MediaStore.Audio.Media.getContentUriForPath(data.getStringExtra("path"));

                                // A null result from insert makes newUri.toString() below
                                // throw before the ringtone is touched, so the prefs entry is not
                                // written, the ringtone stays as it was and the error toast is
                                // shown.
                                Uri newUri = getContentResolver().insert(targetUri, mediaValues);

                                // Caching the new URI under the file path makes a later request
                                // for the same file skip the insert and take the else branch.
                                prefs.edit().putString(path, newUri.toString()).commit();

                                // This writes the system ringtone setting, which is why canWrite
                                // was checked first.
                                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);

                                Intent intent = new Intent(this, Alert.class);
                                intent.putExtra("alert", "Ringtone Successfully Changed");
                                startActivity(intent);

                            } else {

                                try {

                                    // A failure here is logged and shown as the error toast, in
                                    // place of the success alert.
                                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, Uri.parse(prefs.getString(path, "NA")));

                                    Intent intent = new Intent(this, Alert.class);
                                    intent.putExtra("alert", "Ringtone Successfully Changed");
                                    startActivity(intent);

                                } catch (Exception e) {

                                    e.printStackTrace();

                                    Toast.makeText(MyMusic.this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();

                                }


                            }

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        Toast.makeText(MyMusic.this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();

                    }


                }

            }

        }

    }

    /**
     * Loads prefs, gives the action bar a title in the Muli font and sets up a vertical list with
     * dividers. It then shows a loading dialog that cannot be cancelled and lists the files on the
     * thread pool; LoadFilesTask dismisses the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(MyMusic.this);

        if(prefs.getBoolean("adfree", false))
            setContentView(R.layout.activity_my_music_adfree);
        else
            setContentView(R.layout.activity_my_music_adfree);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

        SpannableString s = new SpannableString("Saved Files");
        s.setSpan(new FontType("", typeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        prefs.getBoolean("adfree", false);

        recyclerView = findViewById(R.id.my_recycler_view);

        // Tells the list that its own size does not change when items change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        progressDialog = new ProgressDialog(MyMusic.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        new MyMusic.LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The action bar's up arrow closes this screen, and the item is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Runs the first listing off the UI thread, then back on it dismisses the loading dialog and
     * attaches the adapter.
     */
    class LoadFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // loadFiles throws if the folder is missing or "from" matches no folder, and the
                // null set below tells onPostExecute to skip the adapter.
                filePaths = loadFiles();

            } catch (Exception e) {

                e.printStackTrace();

                filePaths = null;

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            try {

                // A failure to dismiss is only logged, so the adapter is still attached.
                progressDialog.dismiss();

            } catch (Exception e) {

                e.printStackTrace();

            }

            // A failed listing (null) and an empty folder both show this toast.
            if (filePaths == null || filePaths.size() <= 0) {

                Toast.makeText(MyMusic.this, "No Saved Files", Toast.LENGTH_SHORT).show();


            }

            // An empty list gets its adapter too, so the refresh in onResume can fill it.
            if (filePaths != null) {

                adapter = new SavedFilesAdapter(filePaths, MyMusic.this);
                recyclerView.setAdapter(adapter);

            }

        }

    }

    /**
     * Lists the folder again when the screen resumes and tells the existing adapter to redraw.
     */
    class RefreshFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // reloadFiles empties and refills the same list object it returns, so filePaths
                // keeps the reference passed to the adapter's constructor; on failure it becomes
                // null instead.
                filePaths = reloadFiles();

            } catch (Exception e) {

                e.printStackTrace();

                filePaths = null;

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            try {
                // This runs even when the listing failed and filePaths was set to null.
                adapter.notifyDataSetChanged();

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        try {

            // If stop() throws IllegalStateException, the error is only logged.
            if (mediaPlayer != null) {

                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

            }

        } catch (IllegalStateException e) {

            e.printStackTrace();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // The adapter is null on the first resume, while LoadFilesTask is still running, so
            // only later resumes refresh, such as coming back from a screen this one started.
            if (adapter != null) {

                // Unlike the first load, this runs on AsyncTask's default serial executor.
                new MyMusic.RefreshFilesTask().execute();

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Lists the regular files, not subfolders, of the output folder picked by the "from" extra (s1
     * to s7) under "Music/Song Cutter" on external storage. Results are appended to filePaths.
     * listFiles() returns null for a missing folder; .length then throws and the caller's catch
     * sets filePaths to null.
     */
    ArrayList<String> loadFiles() {

        // A missing "from" extra makes this first comparison throw.
        if (getIntent().getStringExtra("from").equalsIgnoreCase("s1")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Ringtones").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s2")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/MP3Merger").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s3")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Split").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s4")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Reverse").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s5")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/MixAudio").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s6")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Omit").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s7")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Convert").listFiles();

        }

        // An empty folder, or one holding only subfolders, yields an empty list.
        if (audioFiles.length != 0) {

            for (int i = 0; i < audioFiles.length; i++) {

                // Subfolders are skipped, and every other entry is listed whatever its extension.
                if (!audioFiles[i].isDirectory())
                    filePaths.add(audioFiles[i].getAbsolutePath());

            }

        } else {

            filePaths.clear();

        }
        return filePaths;

    }

    /**
     * Uses the same folder choice and filter as loadFiles, but empties the list first so a refresh
     * does not add duplicates; removeAll with the list itself clears it.
     */
    ArrayList<String> reloadFiles() {

        try {

            if (filePaths != null && filePaths.size() > 0)
                filePaths.removeAll(filePaths);

        } catch (Exception e) {

            e.printStackTrace();

        }

        if (getIntent().getStringExtra("from").equalsIgnoreCase("s1")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Ringtones").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s2")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/MP3Merger").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s3")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Split").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s4")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Reverse").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s5")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/MixAudio").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s6")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Omit").listFiles();

        } else if (getIntent().getStringExtra("from").equalsIgnoreCase("s7")) {

            audioFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Music/Song Cutter/Convert").listFiles();

        }

        // A missing folder makes listFiles return null and this length check throw, which
        // RefreshFilesTask turns into a null filePaths.
        if (audioFiles.length != 0) {

            for (int i = 0; i < audioFiles.length; i++) {

                if (!audioFiles[i].isDirectory())
                    filePaths.add(audioFiles[i].getAbsolutePath());

            }

        } else {

            filePaths.clear();

        }
        return filePaths;

    }

    /**
     * Asks the media scanner to rescan one path with no MIME type hint. The completion callback
     * does nothing, so the call returns before the scan ends.
     */
    void scanFile(String file) {
        MediaScannerConnection.scanFile(MyMusic.this,
                new String[] { file }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

    }

}
