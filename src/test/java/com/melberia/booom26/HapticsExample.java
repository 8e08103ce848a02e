package com.melberia.booom26;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;
import android.os.vibrator.PrebakedSegment;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the game engine that loads the plug-in: it hands over its current activity,
 * plays each type named in the system property {@code types} and prints what the vibrator
 * recorded. Run with {@code mvn -q test -Dtest=HapticsExample -Dtypes=0,4,9}.
 */
@RunWith(RobolectricTestRunner.class)
public final class HapticsExample {

    @Test
    public void playTypes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        for (String name : System.getProperty("types", "0,1,2,3,4,5,6").split(",")) {
            int type = Integer.parseInt(name.trim());
            ShadowVibrator.reset();
            BoomHaptics.play(activity, type);
            // From API 33 the shadow keeps a predefined effect only as a segment.
            List<?> segments =
                    ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
            if (!segments.isEmpty() && segments.get(0) instanceof PrebakedSegment) {
                System.out.println("type " + type + ": predefined effect "
                        + ((PrebakedSegment) segments.get(0)).getEffectId());
            } else {
                System.out.println("type " + type + ": pattern "
                        + Arrays.toString(vibrator.getPattern()) + ", "
                        + vibrator.getMilliseconds() + " ms");
            }
        }
    }
}
