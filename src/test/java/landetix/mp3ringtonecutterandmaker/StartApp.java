/*
 * Walks the app screen by screen from its launcher entry: each screen is shown, PrivacyPolicy gets
 * its button clicked, and the intent of the next started activity is built into the next screen,
 * until MenuPage is reached. There the options menu's privacy item opens DisplayPData, which is
 * shown last. An UploadServer lives for the whole walk; its received requests are printed at the
 * end, and the finally block stops it even when a step throws. show() lays the decor view out at
 * 480 by 800, prints its texts and writes a PNG whose name starts with the screen's position in
 * the walk.
 */
package landetix.mp3ringtonecutterandmaker;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import uploadserver.UploadServer;

/**
 * The start command (see README): launches the manifest's launcher activity as Android would,
 * follows the screens it opens up to the main menu and the menu's Privacy Policy, prints each one's title and visible texts and writes its PNG to
 * target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Created before the first screen, so requests made during the whole walk reach it.
        UploadServer server = new UploadServer(RuntimeEnvironment.getApplication().getString(R.string.upload_server));
        try {
            // granted at install, as Android grants a manifest's normal permissions
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            // setPackage limits resolution to this app; the resolved class name then makes the
            // intent explicit, as a launcher's intent is.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            // Numbers the screens in order for the PNG names, for example 1-SplashActivity.png,
            // then 2-PrivacyPolicy.png.
            int shown = 0;
            while (screen != null) {
                show(screen, ++shown);
                // Only PrivacyPolicy needs a click to move on; the other screens start their
                // successor on their own.
                if (screen instanceof PrivacyPolicy) {
                    screen.findViewById(R.id.savelist).performClick();
                }
                Activity from = screen;
                // peekNextStartedActivity does not consume the intent, so getNextStartedActivity
                // on the next line still returns it.
                waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null || from.isFinishing());
                Intent next = shadowOf(from).getNextStartedActivity();
                // A screen that finished without starting anything ends the loop with screen null;
                // asSubclass throws if the named class is not an Activity.
                screen = next == null ? null : (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // MenuPage is shown here, inside the loop, because the break below leaves before
                // the top of the loop would show it.
                if (screen instanceof MenuPage) {
                    show(screen, ++shown);
                    // then the menu's Privacy Policy item
                    MenuBuilder options = new MenuBuilder(screen);
                    // A MenuBuilder stands in for the action bar's menu, so the options menu can
                    // be inflated and its privacy item run without any touch on the screen.
                    screen.onCreateOptionsMenu(options);
                    options.performIdentifierAction(R.id.privacy, 0);
                    Intent policy = shadowOf(screen).getNextStartedActivity();
                    // The text appears only later, so the screen is shown once policy1 turns
                    // visible.
                    Activity text = Robolectric.buildActivity(DisplayPData.class, policy).setup().get();
                    waitUntil(() -> text.findViewById(R.id.policy1).getVisibility() == View.VISIBLE);
                    show(text, ++shown);
                    break;
                }
            }
            // Printed after the walk, so the list holds every request from every screen.
            System.out.println("== upload server received:");
            server.received.forEach(System.out::println);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity screen, int number) throws Exception {
        waitUntil(() -> true);
        // Prefers the support action bar's title when an AppCompat screen has one showing;
        // otherwise the Activity's own title.
        CharSequence title = screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null
                && ((AppCompatActivity) screen).getSupportActionBar().isShowing()
                ? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle();
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + title);
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Measured and laid out at exactly 480 by 800, so the view tree fills the bitmap of the
        // same size that it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; the path is relative to the working
        // directory.
        dir.mkdirs();
        File png = new File(dir, number + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png);
    }

    private static void printTexts(View view) {
        // Skips invisible and gone views together with their whole subtree; empty texts are
        // skipped as well, and each printed line, including the continuation lines of multi-line
        // texts, is indented by three spaces.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", "\n   "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
