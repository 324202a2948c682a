/*
 * Robolectric tests of screens that do no audio work. They cover the privacy policy's sections and
 * the deep link that opens it, and the rate screen's store link, Not now button and behaviour with
 * no store app. They also cover the offer page's extras, colours, link and listener callbacks.
 */
package landetix.mp3ringtonecutterandmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.OfferCallback;

@RunWith(RobolectricTestRunner.class)
public class LeafScreensTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void privacyPolicyShowsEachSectionOfItsText() throws Exception {
        DisplayPData screen = Robolectric.buildActivity(DisplayPData.class).setup().get();
        // waitUntil runs the main looper until policy1 is visible, so the sections are read only
        // after the screen has filled them.
        AudioTestSupport.waitUntil(() -> screen.findViewById(R.id.policy1).getVisibility() == View.VISIBLE);

        assertTrue(text(screen, R.id.content).startsWith("Song Cutter respects your privacy."));
        // The info section is expected to hold six lines and the contact section two.
        assertEquals(6, text(screen, R.id.info1).split("\n").length);
        assertTrue(text(screen, R.id.optout1).startsWith("You can reset your advertising id"));
        assertTrue(text(screen, R.id.security1).startsWith("Your audio never leaves your device"));
        assertEquals(2, text(screen, R.id.contact1).split("\n").length);
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("landetix.mp3ringtonecutterandmaker://"));
        // resolveActivity matches the link against the manifest's intent filters, so this checks
        // that the app-scheme filter lands on DisplayPData.
        android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(DisplayPData.class.getName(), info.activityInfo.name);
    }

    @Test
    public void rateOpensTheStoreOrClosesWithoutOneAndNotNowCloses() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(R.id.rate).performClick();
        // The store link is the market details Uri for this package id.
        assertEquals("market://details?id=landetix.mp3ringtonecutterandmaker",
                shadowOf(rate).getNextStartedActivity().getDataString());

        RateActivity later = Robolectric.buildActivity(RateActivity.class).setup().get();
        later.findViewById(R.id.notnow).performClick();
        assertTrue(later.isFinishing());

        // no store app on the device: nothing handles the link, and the screen still closes
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        RateActivity noStore = Robolectric.buildActivity(RateActivity.class).setup().get();
        noStore.findViewById(R.id.rate).performClick();
        // The looper is advanced 300 ms so any posted or delayed close runs before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(noStore.isFinishing());
    }

    @Test
    public void offerPageShowsItsExtrasAndReportsClickAndClose() {
        List<String> events = new ArrayList<>();
        // listener is a static field, so the test installs its own recorder and clears it at the
        // end, keeping it out of other tests.
        FullAd.listener = new OfferCallback() {
            @Override public void onOfferClicked(String page) { events.add("clicked " + page); }
            @Override public void onOfferClosed(String page) { events.add("closed " + page); }
        };
        // Colours arrive as hex strings. titlebackground turns up as the name's text colour and
        // mainbackground as the layout background, as checked below.
        Intent offer = new Intent().putExtra("offerName", "Tone Maker").putExtra("offerDesc", "Make tones")
                .putExtra("page", "menu").putExtra("imageurl", "http://localhost/icon.png")
                .putExtra("mainbackground", "#112233").putExtra("titlebackground", "#FF0000")
                .putExtra("descbackground", "#00FF00").putExtra("buttbackground", "#0000FF")
                .putExtra("butttextbackground", "#FFFFFF").putExtra("butttext", "Get it")
                .putExtra("trackingUrl", "http://localhost/track");
        FullAd page = Robolectric.buildActivity(FullAd.class, offer).setup().get();

        assertEquals("Tone Maker", text(page, R.id.appname));
        assertEquals(Color.RED, ((TextView) page.findViewById(R.id.appname)).getCurrentTextColor());
        assertEquals("Make tones", text(page, R.id.appdescription));
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) page.findViewById(R.id.mainlayout).getBackground()).getColor());
        Button download = page.findViewById(R.id.download);
        assertEquals("Get it", download.getText().toString());
        download.performClick();
        // The download button starts an intent whose data is the trackingUrl extra.
        assertEquals("http://localhost/track", shadowOf(page).getNextStartedActivity().getDataString());

        // The close is tested on a fresh page. After the looper idles, the recorder holds the
        // click and then the close, each tagged with the page extra menu.
        FullAd again = Robolectric.buildActivity(FullAd.class, offer).setup().get();
        again.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("clicked menu", "closed menu"), events);
        assertTrue(again.isFinishing());
        FullAd.listener = null;
    }
}
