/*
 * Checks three helpers against Robolectric's application context: codec profile and level names
 * that turn back into their constants, the rule deciding when RateHelper asks for a rating, and
 * the time gate in CooldownUtils. The rating and cooldown tests write through the preferences from
 * AppUtils.getPreferences and expect nothing stored at their start.
 */
package com.branonia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodecInfo.CodecProfileLevel;

import org.robolectric.RuntimeEnvironment;

import com.branonia.util.dpreference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void profileNamesParseBack() {
        CodecProfileLevel high = new CodecProfileLevel();
        high.profile = CodecProfileLevel.AVCProfileHigh;
        high.level = CodecProfileLevel.AVCLevel41;
        // The name is the profile constant's name and the level constant's name joined by a
        // hyphen, and parseProfileLevel splits it back into both fields.
        String name = AppUtils.profileLevelToString(high);
        assertEquals("AVCProfileHigh-AVCLevel41", name);
        CodecProfileLevel parsed = AppUtils.parseProfileLevel(name);
        assertEquals(high.profile, parsed.profile);
        assertEquals(high.level, parsed.level);

        // "Default" matches no constant, so parsing gives null rather than a profile.
        assertNull(AppUtils.parseProfileLevel("Default"));
        String[] aac = AppUtils.getAacProfileNames();
        assertEquals("AACObjectMain", aac[0]);
        assertTrue(Arrays.asList(aac).contains("AACObjectLC"));
        // A name with no level part still parses, and its profile field is set.
        assertEquals(CodecProfileLevel.AACObjectLC, AppUtils.parseProfileLevel("AACObjectLC").profile);
    }

    @Test
    public void ratingIsAskedEverySecondUseOrEveryTenthAfterABadRating() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = AppUtils.getPreferences(context);
        // With no use count stored yet, no prompt is due.
        assertFalse(RateHelper.shouldAskForRating(context));
        PreferenceHelper.putInt(preferences, "total_time_use_app", 4);
        // With a count of 4 and no bad rating a prompt is due; after a bad rating 4 no longer
        // qualifies, while 10 does.
        assertTrue(RateHelper.shouldAskForRating(context));
        PreferenceHelper.putBoolean(preferences, "is_user_rate_app_bad", true);
        assertFalse(RateHelper.shouldAskForRating(context));
        PreferenceHelper.putInt(preferences, "total_time_use_app", 10);
        assertTrue(RateHelper.shouldAskForRating(context));
    }

    @Test
    public void cooldownHoldsUntilItsTimeHasPassed() {
        Context context = RuntimeEnvironment.getApplication();
        // No timestamp stored yet counts as elapsed.
        assertTrue(CooldownUtils.isCooldownElapsed(context, "last_time_boost"));
        CooldownUtils.saveTimestamp(context, "last_time_boost");
        // The time was just saved, so the gap is near zero and the gate stays shut.
        assertFalse(CooldownUtils.isCooldownElapsed(context, "last_time_boost"));
        // Backdating by exactly COOLDOWN_MS shows that the gate opens once the gap reaches the
        // cooldown, not only after it.
        AppUtils.getPreferences(context).putLong("last_time_boost",
                System.currentTimeMillis() - CooldownUtils.COOLDOWN_MS);
        assertTrue(CooldownUtils.isCooldownElapsed(context, "last_time_boost"));
    }
}
