/*
 * Robolectric tests of the ringtone cutter. One test makes a full pass from the song list through
 * the preview into the editor, where dragged markers pick a range that is saved and then measured
 * with ffprobe. Others cover arrow-key marker steps, the extension-to-MIME table and the save
 * dialog's empty-name check. setUp gives each test an empty fake MediaStore before any song is
 * added.
 */
package landetix.mp3ringtonecutterandmaker;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {

    @Before
    public void setUp() {
        setUpMediaStore();
    }

    private static RingtoneEditActivity editor(File song) {
        // The editor gets the song's absolute path as the data Uri of an ACTION_EDIT intent,
        // skipping the list and the preview.
        return Robolectric.buildActivity(RingtoneEditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(song.getAbsolutePath()))).setup().get();
    }

    private static void drag(View marker, float byX) {
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one start time, with the later events at x = 100 plus byX. The
        // checks rely only on the offset, so the base of 100 is arbitrary.
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100 + byX, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100 + byX, 10, 0));
    }

    @Test
    public void cutsTheSelectionIntoARingtone() throws Exception {
        addSong("Ten", "ten.mp3", "sine=frequency=440:duration=10");
        MusicActivity list = Robolectric.buildActivity(MusicActivity.class).setup().get();
        rows(list, R.id.my_recycler_view).get(0).performClick();
        SongCutterPreview preview = next(list, SongCutterPreview.class);
        assertEquals("00:10", ((android.widget.TextView) preview.findViewById(R.id.durationend)).getText().toString());
        // On the preview, the view with id reverseaudio is the one that opens
        // RingtoneEditActivity, as next checks.
        preview.findViewById(R.id.reverseaudio).performClick();
        RingtoneEditActivity editor = next(preview, RingtoneEditActivity.class);
        View start = editor.findViewById(R.id.startmarker);
        // travel is the span a marker can slide along the track. On a 10 s song, 0.2 of it moves
        // the start to 2 s, and pulling the end back 0.3 leaves it at 7 s: a 5 s selection.
        int travel = editor.findViewById(R.id.track).getWidth() - start.getWidth();
        drag(start, travel * 0.2f);
        drag(editor.findViewById(R.id.endmarker), -travel * 0.3f);
        assertEquals(2.0, Double.parseDouble(((android.widget.TextView) editor.findViewById(R.id.starttext)).getText().toString()), 0.1);
        assertEquals(7.0, Double.parseDouble(((android.widget.TextView) editor.findViewById(R.id.endtext)).getText().toString()), 0.1);
        editor.findViewById(R.id.save).performClick();
        // forResult runs the SaveDialog the editor asked a result of, types ring and hands the
        // result back. The editor then writes ring.mp3 into the Ringtones folder.
        forResult(editor, SaveDialog.class, save -> saveAs(save, "ring"));

        assertEquals("Success", result(editor));
        assertEquals(5.0, durationOf(new File(outputDir("Ringtones"), "ring.mp3")), 0.2);
    }

    @Test
    public void arrowKeysMoveAMarkerInStepsThatGrowWhileHeld() throws Exception {
        RingtoneEditActivity editor = editor(addSong("Ten", "ten.mp3", "sine=frequency=440:duration=10"));
        View start = editor.findViewById(R.id.startmarker);
        for (int i = 0; i < 6; i++) {
            start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // Six presses while the key stays down move 7 px, more than six unit steps, so the step
        // grows while the key is held.
        assertEquals(7f, start.getTranslationX(), 0.01f);
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // After the key is released, one left press moves back a single unit.
        assertEquals(6f, start.getTranslationX(), 0.01f);
        for (int i = 0; i < 20; i++) {
            start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        // Twenty more left presses would go below zero, but the marker stops at the track's start.
        assertEquals("the start stays on the track", 0f, start.getTranslationX(), 0f);
    }

    @Test
    public void mimeTypesFollowTheExtension() {
        assertEquals("audio/mpeg", RingtoneEditActivity.getMimeType("/a/b.mp3"));
        assertEquals("audio/mp4a-latm", RingtoneEditActivity.getMimeType("/a/b.m4a"));
        assertEquals("audio/wav", RingtoneEditActivity.getMimeType("/a/b.wav"));
        assertEquals("audio/aac", RingtoneEditActivity.getMimeType("/a/b.aac"));
        // An extension with no mapping, such as ogg, gives null.
        assertNull(RingtoneEditActivity.getMimeType("/a/b.ogg"));
    }

    @Test
    public void anEmptyRingtoneNameIsRefused() {
        SaveDialog save = Robolectric.buildActivity(SaveDialog.class).setup().get();
        saveAs(save, "");
        assertEquals("Enter Ringtone Name", ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());
    }
}
