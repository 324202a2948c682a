/*
 * Tests the omit flow and the RangeSeekBar under it. layOut gives the bar 1000 px of thumb travel
 * between two margins of LEFT, so a touch at LEFT + x maps to x/1000 of the range; drag sends a
 * down, two moves and an up along the middle of the bar. The first test cuts 3 s to 6 s out of a
 * 10 s song and expects a 7 s file and an emptied temp folder; the second checks notifications and
 * that the thumbs cannot cross.
 */
package landetix.mp3ringtonecutterandmaker.omit;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.rangeseekbar.RangeSeekBar;
import landetix.mp3ringtonecutterandmaker.split.SplitSongActivity;

@RunWith(RobolectricTestRunner.class)
public class OmitTest {

    // the bar's thumbs have a radius of 16 px (48 dp / 3 at mdpi): its 1000 px of travel start at 16
    private static final int LEFT = 16;

    @Before
    public void setUp() {
        setUpMediaStore();
    }

    private static void layOut(View bar) {
        // Width 1000 + 2 × 16 = 1032 px, and height 48, so touches at y 24 land in the middle of
        // the bar.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000 + 2 * LEFT, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000 + 2 * LEFT, 48);
    }

    private static void drag(View bar, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 24, 0));
        // A move halfway along the drag gives an intermediate value when notifyWhileDragging is
        // on; dragging from 1000 to 100 passes 550, which maps to 5500 on a 0 to 10000 range.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 24, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, 24, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, 24, 0));
    }

    @Test
    public void omitsTheChosenSpan() throws Exception {
        addSong("Ten", "ten.mp3", "sine=frequency=440:duration=10");
        SplitSongActivity list = Robolectric.buildActivity(SplitSongActivity.class,
                new Intent().putExtra("from", "omit")).setup().get();
        rows(list, R.id.my_recycler_view).get(0).performClick();
        OmitFinalActivity screen = next(list, OmitFinalActivity.class);
        // The bar is the first child of the twothumb layout; it is laid out by hand so that
        // touches map onto its 1000 px of travel.
        View bar = ((RelativeLayout) screen.findViewById(R.id.twothumb)).getChildAt(0);
        layOut(bar);
        // Moves the left thumb from 0 to 300 of 1000 px, which is 3 s of the 10 s song, then the
        // right thumb from 1000 down to 600, which is 6 s.
        drag(bar, LEFT, LEFT + 300);
        drag(bar, LEFT + 1000, LEFT + 600);
        assertEquals("00:03", ((android.widget.TextView) screen.findViewById(R.id.starttime)).getText().toString());
        assertEquals("00:06", ((android.widget.TextView) screen.findViewById(R.id.endtime)).getText().toString());
        screen.findViewById(R.id.split).performClick();
        forResult(screen, SaveOmitAudio.class, save -> saveAs(save, "shorter"));

        assertEquals("Success", result(screen));
        // Omitting 3 s to 6 s from 10 s leaves 10 − 3 = 7 s.
        assertEquals(7.0, durationOf(new File(outputDir("Omit"), "shorter.mp3")), 0.2);
        File temp = new File(screen.getExternalFilesDir(null), "SongCutter/omit/temp");
        // The temp folder is expected to empty after the result, so the test waits for that
        // instead of checking it at once.
        waitUntil(() -> temp.list().length == 0);
    }

    @Test
    public void thumbsMapTouchesOntoTheRangeAndNeverCross() {
        // Built on its own with a thumb size of 48, no song needed, to check how touches map onto
        // values.
        RangeSeekBar<Integer> bar = new RangeSeekBar<>(RuntimeEnvironment.getApplication(), 48);
        bar.setRangeValues(0, 10000);
        List<String> heard = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> heard.add(min + "-" + max));
        layOut(bar);

        // Without notifyWhileDragging only the release reports: 250 of 1000 px gives 2500, with
        // max still at 10000.
        drag(bar, LEFT, LEFT + 250);
        assertEquals(List.of("2500-10000"), heard);
        bar.setNotifyWhileDragging(true);
        // Dragging max from 1000 toward 100 reports 5500 at the halfway move; 100 would give 1000,
        // below min, so the move and the release both stop at 2500.
        drag(bar, LEFT + 1000, LEFT + 100);
        assertEquals(List.of("2500-10000", "2500-5500", "2500-2500", "2500-2500"), heard);
        assertEquals(2500, (int) bar.getSelectedMinValue());
        assertEquals(2500, (int) bar.getSelectedMaxValue());
    }
}
