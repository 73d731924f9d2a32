/*
 * Not an assertion test but a way to run the whole launcher on the host: it registers the two
 * external content providers, starts the activity, prints the home tapestry and the view's state,
 * then draws the window into a PNG. The config fixes an 800 by 1280 dp portrait mdpi screen, and
 * native graphics mode makes the draw produce real pixels for the screenshot.
 */
package com.android.youilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garridex.providers.DiscoveryItemContentProvider;
import com.kobobooks.android.providers.external.BookContentProvider;
import com.youilabs.widget_library.CYITapestryInfo;
import com.youilabs.widget_library.CYITapestryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the launcher with Robolectric as the host: mvn -B test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        // Registers the providers under literal authority strings rather than through
        // LauncherTestSupport.setUpHost, so AsyncTasks here keep Robolectric's default executor.
        Robolectric.setupContentProvider(DiscoveryItemContentProvider.class,
                "com.garridex.providers.DiscoveryItemContentProvider");
        Robolectric.setupContentProvider(BookContentProvider.class,
                "com.kobobooks.android.providers.external.BookContentProvider");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Runs work posted during start-up so the printed state reflects the finished load.
        ShadowLooper.idleMainLooper();

        CYITapestryInfo home = LauncherModel.getHomeTapestry(launcher);
        CYITapestryView view = launcher.getWorkspace().getTapestryView();
        // Null when the view was not given the home tapestry, printed then as "given home false".
        CYITapestryInfo loaded = view.getTapestryInfo(home._id);
        System.out.println("Home tapestry: id " + home._id + ", name " + home.name + " ("
                + LauncherModel.getTapestryDisplayName(launcher, home.name) + "), guid " + home.guid);
        System.out.println("Tapestry view: ready " + view.isReady() + ", given home " + (loaded != null)
                + ", current tapestry " + view.getCurrentTapestryState().m_nCurTapestryID
                + ", home title \"" + view.getLocalizedString("tapestry_home_name") + "\"");

        View window = launcher.getWindow().getDecorView();
        // Sized from the decor view after layout; Bitmap.createBitmap throws if either size is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a Maven run from the project root
        // writes into its target folder.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }
}
