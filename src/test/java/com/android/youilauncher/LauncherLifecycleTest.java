/*
 * Drives one launcher activity through Robolectric's activity controller to check what reaches the
 * tapestry view across lifecycle steps. Each test starts from a launcher already inside a new
 * sub-tapestry, so a return to home can be told apart from a kept tapestry, and current reads the
 * view's current tapestry id after each step.
 */
package com.android.youilauncher;

import static com.android.youilauncher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.youilabs.widget_library.CYITapestryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** HOME while running, pause, resume and focus, and the current tapestry across re-creation. */
@RunWith(RobolectricTestRunner.class)
public class LauncherLifecycleTest {
    /**
     * Owns the activity under test; recreate swaps the instance it returns, so tests read it
     * through get after each step rather than keeping the first one.
     */
    private ActivityController<Launcher> controller;
    /**
     * Id of the sub-tapestry entered in setUp, the expected current tapestry until something sends
     * the view home.
     */
    private int sub;

    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
        // setup runs create, start and resume; the idle after it lets posted start-up work finish
        // before a sub-tapestry is made.
        controller = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        sub = TapestryMenuTest.newSubTapestry(controller.get()).subtapestry;
        // Entering the sub-tapestry moves the view off home, so the HOME intent test below has
        // something to undo.
        controller.get().getWorkspace().onTapestryEntering(sub);
        idle();
    }

    private int current() {
        return controller.get().getWorkspace().getTapestryView().getCurrentTapestryState().m_nCurTapestryID;
    }

    @Test
    public void homeIntentGoesHomeAndPauseResumeReachTheView() {
        CYITapestryView view = controller.get().getWorkspace().getTapestryView();
        controller.pause();
        assertTrue(view.isPaused());
        controller.resume();
        assertFalse(view.isPaused());

        assertEquals(sub, current());
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        idle();
        assertEquals(LauncherModel.getHomeTapestry(controller.get())._id, current());
    }

    @Test
    public void currentTapestrySurvivesRecreation() {
        Launcher first = controller.get();
        // Recreation builds a new Launcher, and assertNotSame below shows the tapestry id came
        // through re-creation and not through the same object.
        controller.recreate();
        idle();
        assertNotSame(first, controller.get());
        assertEquals(sub, current());
        assertEquals(sub, controller.get().getWorkspace().getTapestryView().getDiscoveryBarTapestryId());
    }

    @Test
    public void focusLostCancelsADrag() {
        Launcher launcher = controller.get();
        launcher.getWorkspace().onHomeButtonPressed(); // drops land on home only
        idle();
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        DragAndDropTest.addActivity(launcher, DragAndDropTest.PKG + ".Main", "Notes", main);
        // Opens the all-apps pane so the first icon of its first page can be long-clicked to start
        // a drag.
        launcher.findViewById(R.id.all_apps_button).performClick();
        idle();
        ((ViewGroup) ((ViewGroup) launcher.findViewById(R.id.apps_customize_pane)).getChildAt(0)).getChildAt(0)
                .performLongClick();
        // Losing window focus mid-drag must cancel it; the touch down and up at 100,200 would
        // otherwise end the drag as a drop.
        launcher.onWindowFocusChanged(false);
        DragAndDropTest.touch(launcher, MotionEvent.ACTION_DOWN, 100, 200);
        DragAndDropTest.touch(launcher, MotionEvent.ACTION_UP, 100, 200);
        idle();
        // No row of type 12 in the items table shows the drop was not stored.
        assertEquals(0, LauncherTestSupport.count(launcher, LauncherTestSupport.ITEMS, "type=12"));
    }
}
