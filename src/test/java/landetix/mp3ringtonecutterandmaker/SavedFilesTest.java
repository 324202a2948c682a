/*
 * Robolectric tests of the saved-files screens over two short mp3 files that ffmpeg makes in the
 * Split output folder. The Split list shows both files and deletes one through FileOptions. A file
 * is set as the default ringtone through the fake MediaStore's insert, and a second attempt fails
 * once its stored Uri is removed. The reverse tile asks for permission with code 3 and opens with
 * from s4.
 */
package landetix.mp3ringtonecutterandmaker;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    private File first, second;

    @Before
    public void setUp() throws Exception {
        // Empties the fake MediaStore so the first insert in a test gets id 1001 (1000 plus one
        // row).
        setUpMediaStore();
        File split = outputDir("Split");
        split.mkdirs();
        first = new File(split, "a_1_.mp3");
        second = new File(split, "a_2_.mp3");
        // first is a 1 s tone and second a 2 s one; rows are found later by these file names.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", first.getAbsolutePath());
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=2", second.getAbsolutePath());
    }

    private MyMusic openSplitFiles() {
        // With write storage granted, the Split tile opens MyMusic without a request, so next can
        // read it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SavedFiles saved = Robolectric.buildActivity(SavedFiles.class).setup().get();
        saved.findViewById(R.id.split).performClick();
        return next(saved, MyMusic.class);
    }

    private static View rowOf(List<View> rows, File file) {
        // Each row is taken to be a TextView whose text is the file name.
        return rows.stream().filter(r -> ((android.widget.TextView) r).getText().toString().equals(file.getName())).findFirst().get();
    }

    @Test
    public void listsTheSplitFilesAndDeletesOne() throws Exception {
        MyMusic music = openSplitFiles();
        List<View> rows = rows(music, R.id.my_recycler_view);
        assertEquals(2, rows.size());
        rowOf(rows, first).performClick();
        // forResult taps Delete on FileOptions and returns its result to MyMusic, which then
        // removes the file and its row.
        forResult(music, FileOptions.class, options -> options.findViewById(R.id.delete).performClick());

        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // The adapter drops to one item, so the list follows the deletion.
        assertEquals(1, ((RecyclerView) music.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void setsAFileAsTheDefaultRingtone() throws Exception {
        // the user's write-settings grant
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        MyMusic music = openSplitFiles();
        rowOf(rows(music, R.id.my_recycler_view), second).performClick();
        forResult(music, FileOptions.class, options -> options.findViewById(R.id.setringtone).performClick());

        ContentValues row = inserted.get(0);
        // The inserted row carries the file's path, the mp3 MIME type and the ringtone flag.
        assertEquals(second.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("audio/mpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The default ringtone points at the inserted row's Uri, which ends in 1001 from the fake
        // provider.
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(second.getAbsolutePath()) + "/1001",
                RingtoneManager.getActualDefaultRingtoneUri(music, RingtoneManager.TYPE_RINGTONE).toString());
        assertEquals("Ringtone Successfully Changed", shadowOf(music).getNextStartedActivity().getStringExtra("alert"));

        // the path's row exists but its stored URI is gone: the refused insert leaves the ringtone as it was
        PreferenceManager.getDefaultSharedPreferences(music).edit().remove(second.getAbsolutePath()).commit();
        // Clicking the row again sends the same path to the fake provider, whose insert returns
        // null because inserted already has a row with that DATA.
        rowOf(rows(music, R.id.my_recycler_view), second).performClick();
        forResult(music, FileOptions.class, options -> options.findViewById(R.id.setringtone).performClick());
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(second.getAbsolutePath()) + "/1001",
                RingtoneManager.getActualDefaultRingtoneUri(music, RingtoneManager.TYPE_RINGTONE).toString());
        assertEquals("Sorry Some Error Occured", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reverseSharesSplitsRequestCodeButOpensItsOwnFolder() {
        SavedFiles saved = Robolectric.buildActivity(SavedFiles.class).setup().get();
        saved.findViewById(R.id.reverseaudio).performClick();
        // No permission is granted here, so the reverse tile asks for one with request code 3.
        assertEquals(3, shadowOf(saved).getLastRequestedPermission().requestCode);

        saved.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent opened = shadowOf(saved).getNextStartedActivity();
        // Granting under code 3 starts a screen whose from extra is s4.
        assertEquals("s4", opened.getStringExtra("from"));
    }
}
