/*
 * Tests the convert flow: a WAV song added to the media store set up per test is picked from
 * SplitSongActivity opened with from=convert, converted by ConvertFinalActivity to the spinner's
 * format and saved through SaveConvertAudio. The output in the Convert folder is checked with
 * ffprobe. A second test checks that the save screen refuses a name that is already taken.
 */
package landetix.mp3ringtonecutterandmaker.convert;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.appcompat.widget.AppCompatSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.split.SplitSongActivity;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    @Before
    public void setUp() {
        setUpMediaStore();
    }

    /**
     * The same index selects the spinner entry and the extension from R.array.formats, so the two
     * must stay aligned; index 0 gives tone.mp3. ffprobe prints the stream's codec line, then the
     * container's format line.
     */
    private String convert(int format, String name) throws Exception {
        SplitSongActivity list = Robolectric.buildActivity(SplitSongActivity.class,
                new Intent().putExtra("from", "convert")).setup().get();
        rows(list, R.id.my_recycler_view).get(0).performClick();
        ConvertFinalActivity screen = next(list, ConvertFinalActivity.class);
        assertEquals("wav", ((android.widget.TextView) screen.findViewById(R.id.inputformat)).getText().toString());
        ((AppCompatSpinner) screen.findViewById(R.id.formats)).setSelection(format);
        // The click opens SaveConvertAudio; forResult fills in the name there, and the result text
        // is read back from the converting screen.
        screen.findViewById(R.id.audioconvert).performClick();
        forResult(screen, SaveConvertAudio.class, save -> saveAs(save, name));
        assertEquals("Success", result(screen));
        return run("ffprobe", "-v", "error", "-show_entries", "format=format_name:stream=codec_name",
                "-of", "csv=p=0", new File(outputDir("Convert"), name + "." + screen.getResources().getStringArray(R.array.formats)[format]).getAbsolutePath());
    }

    @Test
    public void convertsAWavToMp3M4aAndWav() throws Exception {
        addSong("Tone", "tone.wav", "sine=frequency=440:duration=5");

        // The m4a container's format name contains commas, so csv output quotes it.
        assertEquals("mp3\nmp3\n", convert(0, "tone"));
        assertEquals("aac\n\"mov,mp4,m4a,3gp,3g2,mj2\"\n", convert(1, "tone"));
        assertEquals("pcm_s16le\nwav\n", convert(3, "tone"));
        // Checks the mp3 written by the first call; it keeps the tone's 5 s.
        assertEquals(5.0, durationOf(new File(outputDir("Convert"), "tone.mp3")), 0.2);
    }

    @Test
    public void anExistingNameIsRefused() throws Exception {
        outputDir("Convert").mkdirs();
        File taken = new File(outputDir("Convert"), "taken.mp3");
        // The file stays empty, so a length of 0 afterwards shows it was not overwritten.
        taken.createNewFile();
        // Built directly with only the extension extra, so no conversion runs before the name
        // check.
        SaveConvertAudio save = Robolectric.buildActivity(SaveConvertAudio.class,
                new Intent().putExtra("fileext", ".mp3")).setup().get();
        saveAs(save, "taken");

        assertEquals("File exist with same name", ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());
        assertEquals(0, taken.length());
    }
}
