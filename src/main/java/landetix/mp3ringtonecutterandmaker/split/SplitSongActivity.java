/*
 * Lists the device's audio files from MediaStore, sorted by title, and opens a chosen one in the
 * screen named by the "from" extra. onCreate sets up the RecyclerView and a loading dialog.
 * SongLoadTask then queries MediaStore on a background thread, turns each row into a Song and
 * hands the list to createAdapter on the main thread. openSong picks the split, reverse, omit,
 * convert or cutter screen and passes the song's path, duration, names, extension and album art
 * URI as extras, which the split screen reads back under the same keys.
 */
package landetix.mp3ringtonecutterandmaker.split;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import landetix.mp3ringtonecutterandmaker.FontType;
import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.SongCutterPreview;
import landetix.mp3ringtonecutterandmaker.convert.ConvertFinalActivity;
import landetix.mp3ringtonecutterandmaker.omit.OmitFinalActivity;
import landetix.mp3ringtonecutterandmaker.reverse.ReverseFinalActivity;
import app.merge.Song;

public class SplitSongActivity extends AppCompatActivity {
    LinearLayout container = null;
    int selectedPosition = 0;
    private Typeface typeface;
    private ActionBar actionBar;
    private SharedPreferences sp;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SongAdapter songAdapter;
    /**
     * SongLoadTask fills this list on a worker thread and returns it to onPostExecute, which
     * passes the same list to createAdapter.
     */
    private ArrayList<Song> songs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_split_song_adfree);
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Select Music");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);


        recyclerView = findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        songs = new ArrayList<Song>();


        boolean isAdFree = sp.getBoolean("adfree", false);
        if (!isAdFree) {

        }

        // The dialog must exist before the task starts, because onPreExecute shows it and
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(SplitSongActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        // executeOnExecutor with the thread pool runs the query alongside other AsyncTasks instead
        // of queuing it behind them on the serial default executor.
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class SongLoadTask extends AsyncTask<Void, Void, ArrayList<Song>> {


        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            try {
                ContentResolver musicResolver = getContentResolver();
                Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // A null selection loads every audio row, and sorting on TITLE sets the list's
                // order. DURATION is in milliseconds and is passed on as a string.
                Cursor musicCursor = musicResolver.query(musicUri, new String[]{MediaStore.Audio.Media._ID
                        , MediaStore.Audio.Media.ALBUM_ID
                        , MediaStore.Audio.Media.DISPLAY_NAME
                        , MediaStore.Audio.Media.ARTIST
                        , MediaStore.Audio.Media.TITLE
                        , MediaStore.Audio.Media.DATA
                        , MediaStore.Audio.Media.IS_ALARM
                        , MediaStore.Audio.Media.IS_MUSIC
                        , MediaStore.Audio.Media.IS_NOTIFICATION
                        , MediaStore.Audio.Media.IS_PODCAST
                        , MediaStore.Audio.Media.IS_RINGTONE
                        , MediaStore.Audio.Media.DURATION
                }, null, null, MediaStore.Audio.Media.TITLE);
                if (musicCursor != null) {
                    if (musicCursor.moveToFirst()) {
                        do {
                            try {
                                Song song = new Song();
                                song.setTitleName(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                                song.setDisplayName(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                                song.setFileName(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                                song.setMediaId(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                                song.setAlbumId(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                                song.setIsAlarm(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)));
                                song.setIsMusic(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)));
                                song.setIsNotification(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
                                song.setIsPodcast(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST)));
                                song.setIsRingtone(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
                                song.setArtist(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                                song.setDuration(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                                // The extension is the text after the last dot of the file path:
                                // for example, "/storage/Music/a.b.mp3" gives "mp3". With no dot,
                                // lastIndexOf is -1, so the whole path becomes the extension.
                                String ext = song.getFileName().substring(song.getFileName().lastIndexOf(".") + 1);
                                song.setFileExt(ext);
                                Uri sArtworkUri = Uri
                                        .parse("content://media/external/audio/albumart");
                                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, Long.valueOf(song.getAlbumId()));
                                song.setAlbumUri(albumArtUri.toString());
                                songs.add(song);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        while (musicCursor.moveToNext());
                    }
                    musicCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return songs;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songFinal) {
            super.onPostExecute(songFinal);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty result leaves the RecyclerView without an adapter, so the list stays blank.
            if (songFinal != null && songFinal.size() > 0) {
                recyclerView.setAdapter(createAdapter(songFinal));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The list's adapter; the screens that pick several songs give their own.
     */
    protected RecyclerView.Adapter<?> createAdapter(ArrayList<Song> songFinal) {
        // The created adapter is also kept in songAdapter.
        return songAdapter = new SongAdapter(songFinal, SplitSongActivity.this);
    }

    /**
     * Opens the screen that getFrom() names for the tapped song, with the extras it reads.
     */
    public void openSong(Song song) {
        // A missing "from" extra gives null, which fails every equals check, so the split screen
        // is the default. Calling equals on the constant keeps null from throwing.
        String from = getFrom();
        Class<?> screen = SplitFinalActivity.class;
        if ("reverse".equals(from)) {
            screen = ReverseFinalActivity.class;
        } else if ("omit".equals(from)) {
            screen = OmitFinalActivity.class;
        } else if ("convert".equals(from)) {
            screen = ConvertFinalActivity.class;
        } else if ("cutter".equals(from)) {
            screen = SongCutterPreview.class;
        }
        Intent intent = new Intent(this, screen);
        // SplitFinalActivity reads these same keys. It passes "duration" through Integer.valueOf,
        // so that extra must be a numeric string.
        intent.putExtra("path", song.getFileName());
        intent.putExtra("duration", song.getDuration());
        intent.putExtra("displayname", song.getDisplayName());
        intent.putExtra("fileext", song.getFileExt());
        intent.putExtra("titlename", song.getTitleName());
        intent.putExtra("artist", song.getArtist());
        intent.putExtra("albumuri", song.getAlbumUri());
        startActivity(intent);
    }

    /**
     * Shows the list's button, hidden on the plain list, with its text and what it does.
     */
    public static void showButton(Activity activity, String text, View.OnClickListener onClick) {
        // The activity's layout must contain R.id.next; otherwise findViewById returns null and
        // setText throws.
        Button button = activity.findViewById(R.id.next);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(onClick);
    }

    public String getFrom() {
        // Null when the launching intent did not set "from".
        return getIntent().getStringExtra("from");
    }
}
