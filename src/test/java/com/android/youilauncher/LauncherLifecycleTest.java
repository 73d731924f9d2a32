package com.android.youilauncher;

import static com.android.youilauncher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.youilabs.widget_library.CYITapestryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 11: HOME while running, pause and resume, and the current tapestry across re-creation. */
@RunWith(RobolectricTestRunner.class)
public class LauncherLifecycleTest {
    private ActivityController<Launcher> controller;
    private int sub;

    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
        controller = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        sub = TapestryMenuTest.newSubTapestry(controller.get()).subtapestry;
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
        controller.recreate();
        idle();
        assertNotSame(first, controller.get());
        assertEquals(sub, current());
        assertEquals(sub, controller.get().getWorkspace().getTapestryView().getDiscoveryBarTapestryId());
    }
}
