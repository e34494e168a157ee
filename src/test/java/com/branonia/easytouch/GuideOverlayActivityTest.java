/*
 * Builds GuideOverlayActivity through its full lifecycle and checks that it stays open until its
 * btKnow button is clicked, which finishes it.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The permission guide shows and closes on its button. */
@RunWith(RobolectricTestRunner.class)
public class GuideOverlayActivityTest {

    @Test
    public void guideClosesOnItsButton() {
        GuideOverlayActivity guide = Robolectric.buildActivity(GuideOverlayActivity.class).setup().get();
        // Setup alone must not finish the guide.
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.btKnow).performClick();
        assertTrue(guide.isFinishing());
    }
}
