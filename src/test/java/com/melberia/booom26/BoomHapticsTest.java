/*
 * Tests BoomHaptics.play by recording what it sends to Robolectric's shadow vibrator and, when
 * vibration is unavailable, to the activity's decor view. setUp spies a real activity so its
 * window hands out a mocked decor view, which lets the tests verify the two-argument
 * performHapticFeedback calls. Some tests lower the reported SDK level through reflection, and
 * restoreSdk puts the captured level back after each test. Expected effects are compared as
 * segment lists read from the shadow's static record, which assertPlays clears before each play.
 */
package com.melberia.booom26;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public final class BoomHapticsTest {

    /**
     * Every fallback call is expected with both flags set, so the feedback is requested regardless
     * of the view's or the system's haptic setting.
     */
    private static final int BOTH_FLAGS = HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING;

    /**
     * Captured when the test instance is built, before any setSdk, because SDK_INT is a static
     * field and a lowered value would otherwise leak into later tests.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Activity activity;
    private View decor;

    @Before
    public void setUp() {
        // The shadow view records only the one-argument performHapticFeedback, so the decor view
        // is a mock behind a spied activity.
        activity = spy(Robolectric.buildActivity(Activity.class).setup().get());
        Window window = mock(Window.class);
        decor = mock(View.class);
        doReturn(window).when(activity).getWindow();
        doReturn(decor).when(window).getDecorView();
    }

    @After
    public void restoreSdk() {
        setSdk(sdk);
    }

    @Test
    public void playsEachTypesEffectOnTheVibrator() {
        assertPlays(0, VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        // Type 2 is expected as a one-shot waveform: wait 0 ms, pulse 22 ms at 255, pause 18 ms,
        // then a 28 ms pulse at 255; type 4 differs only in timings and a 200 second amplitude.
        assertPlays(2, waveform(0L, 22L, 18L, 28L, 255));
        assertPlays(4, waveform(0L, 18L, 40L, 28L, 200));
        assertPlays(9, VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
        // Every type above played on the vibrator, so the decor fallback must not have been
        // touched.
        verifyNoInteractions(decor);
    }

    @Test
    public void fallsBackToDecorViewWhenVibratorCannotPlay() {
        // With no vibrator reported, type 4 must fall back to the decor view as CONFIRM.
        shadowOf(activity.getSystemService(Vibrator.class)).setHasVibrator(false);
        BoomHaptics.play(activity, 4);
        verify(decor).performHapticFeedback(HapticFeedbackConstants.CONFIRM, BOTH_FLAGS);

        // A SecurityException from the string overload of getSystemService must also end on the
        // decor view, here as KEYBOARD_PRESS for type 0.
        doThrow(new SecurityException("no VIBRATE")).when(activity).getSystemService(anyString());
        BoomHaptics.play(activity, 0);
        verify(decor).performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS, BOTH_FLAGS);
    }

    @Test
    public void ignoresNullActivity() {
        BoomHaptics.play(null, 0);
        // Only checks that nothing reaches the vibrator and that no exception escapes.
        assertTrue(recordedSegments().isEmpty());
    }

    @Test
    public void api26To28PlaysOneShotsAndWaveforms() {
        // At API 28 types 0 and 9 both expect a 14 ms one-shot at amplitude 200 instead of the
        // predefined tick and click, while type 4 keeps its waveform.
        setSdk(28);
        assertPlays(0, VibrationEffect.createOneShot(14L, 200));
        assertPlays(2, VibrationEffect.createOneShot(36L, 255));
        assertPlays(4, waveform(0L, 18L, 40L, 28L, 200));
        assertPlays(9, VibrationEffect.createOneShot(14L, 200));
    }

    @Test
    public void beforeApi26VibratesForTheTypesDuration() {
        setSdk(25);
        assertPlays(4, VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    @Test
    public void viewConstantsBeforeApi30HaveNoConfirmOrReject() {
        shadowOf(activity.getSystemService(Vibrator.class)).setHasVibrator(false);
        // At the default SDK level type 3 maps to REJECT.
        BoomHaptics.play(activity, 3);
        verify(decor).performHapticFeedback(HapticFeedbackConstants.REJECT, BOTH_FLAGS);

        // At API 29 the expected fallbacks for types 3 and 5 are LONG_PRESS and VIRTUAL_KEY, with
        // no CONFIRM or REJECT.
        setSdk(29);
        BoomHaptics.play(activity, 3);
        BoomHaptics.play(activity, 5);
        verify(decor).performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, BOTH_FLAGS);
        verify(decor).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, BOTH_FLAGS);
    }

    private void assertPlays(int type, VibrationEffect expected) {
        // The recorded segments are static, so they are cleared first to compare only this play.
        ShadowVibrator.reset();
        BoomHaptics.play(activity, type);
        assertEquals("type " + type, ((VibrationEffect.Composed) expected).getSegments(),
                recordedSegments());
    }

    private static List<?> recordedSegments() {
        return ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
    }

    /** Off, on, off, on, with the second pulse at the given amplitude. */
    private static VibrationEffect waveform(long wait, long on, long off, long second, int amp) {
        // Off segments use amplitude 0 and the first pulse 255; a repeat index of -1 plays the
        // pattern once.
        return VibrationEffect.createWaveform(
                new long[]{wait, on, off, second}, new int[]{0, 255, 0, amp}, -1);
    }

    private static void setSdk(int level) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }
}
