package landetix.mp3ringtonecutterandmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Audio made with Debian's ffmpeg, the device's MediaStore as the test's own provider, and the
 * steps that follow the app from one screen to the next.
 */
public final class AudioTestSupport {

    /** MediaStore rows given to the app, and the rows it inserted. */
    public static final List<Object[]> songs = new ArrayList<>();
    public static final List<ContentValues> inserted = new ArrayList<>();

    public static class AudioProvider extends ContentProvider {
        static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_PODCAST,
                MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.DURATION};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : songs) cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String data = values.getAsString(MediaStore.MediaColumns.DATA);
            if (inserted.stream().anyMatch(row -> data.equals(row.getAsString(MediaStore.MediaColumns.DATA)))) {
                return null; // a row for that path exists
            }
            inserted.add(values);
            return ContentUris.withAppendedId(uri, 1000 + inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            int row = (int) ContentUris.parseId(uri) - 1001;
            return row >= 0 && row < inserted.size() ? inserted.get(row).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
        }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private AudioTestSupport() {
    }

    /** Serves the MediaStore from the rows in songs, emptied. */
    public static void setUpMediaStore() {
        songs.clear();
        inserted.clear();
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
    }

    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) out.append(line).append('\n');
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    /** Makes an audio file from an ffmpeg lavfi source, e.g. "sine=frequency=440:duration=3". */
    public static File makeAudio(String name, String source) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "songs");
        dir.mkdirs();
        File file = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, file.getAbsolutePath());
        return file;
    }

    /** Makes a tone and lists it in the MediaStore (and for the media player) under its title. */
    public static File addSong(String title, String name, String source) throws Exception {
        File file = makeAudio(name, source);
        int duration = (int) Math.round(durationOf(file) * 1000);
        songs.add(new Object[]{songs.size() + 1, 7, name, "Tester", title, file.getAbsolutePath(), 0, 1, 0, 0, 0, duration});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }

    public static double durationOf(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).trim());
    }

    /** Mean volume in dB of a part of the file (seconds). */
    public static double meanVolume(File file, double from, double length, String filter) throws Exception {
        String out = run("ffmpeg", "-ss", String.valueOf(from), "-t", String.valueOf(length), "-i", file.getAbsolutePath(),
                "-af", (filter == null ? "" : filter + ",") + "volumedetect", "-f", "null", "-");
        String line = Arrays.stream(out.split("\n")).filter(l -> l.contains("mean_volume")).findFirst().get();
        return Double.parseDouble(line.replaceAll(".*mean_volume: (-?[0-9.]+|-inf) dB.*", "$1").replace("-inf", "-200"));
    }

    public static File outputDir(String tool) {
        return new File(Environment.getExternalStorageDirectory(), "Music/Song Cutter/" + tool);
    }

    /** Runs the main looper on until the condition holds (ffmpeg and AsyncTasks run on real threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The rows the list shows once its songs are loaded. */
    public static List<View> rows(Activity activity, int listId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Starts the screen that from opened last, as Android would, checking it is of the class. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen from asked a result of, lets act work on it, and hands its result back. */
    public static <T extends Activity> T forResult(Activity from, Class<T> screen, java.util.function.Consumer<T> act) {
        android.content.Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        T child = Robolectric.buildActivity(screen, request).setup().get();
        act.accept(child);
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }

    /** Types the name on a save screen (savecutterfile) and taps Save. */
    public static void saveAs(Activity saveScreen, String name) {
        ((android.widget.EditText) saveScreen.findViewById(R.id.savefile)).setText(name);
        saveScreen.findViewById(R.id.save).performClick();
    }

    /** Waits for ffmpeg's result: the Alert screen's text, or the latest toast. */
    public static String result(Activity activity) throws InterruptedException {
        ShadowToast.reset();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(Alert.class.getName())
                ? next.getStringExtra("alert") : ShadowToast.getTextOfLatestToast();
    }
}
