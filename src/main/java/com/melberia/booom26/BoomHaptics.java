/*
 * Plays one of seven numbered haptic types, 0 through 6, for an activity, and keeps no state
 * between calls. play posts the work to the UI thread and tries the vibrator service first. It
 * falls back to haptic feedback on the window's decor view only when the vibrator path returns
 * false or throws. On API 26 and later the vibrator path builds a VibrationEffect: predefined
 * effects on API 29 and later, and one-shot or waveform effects below that. Older devices get a
 * plain duration from durationForType.
 */
package com.melberia.booom26;

import android.app.Activity;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Tactile feedback using the Android haptics APIs available to each API level,
 * with a final fallback through the activity's decor view when the vibrator cannot play.
 */
public final class BoomHaptics {

    /**
     * Amplitudes use the VibrationEffect scale of 1 to 255. Medium and heavy both use the maximum
     * 255, so in one-shots they differ only by duration.
     */
    private static final int AMPLITUDE_LIGHT = 200;
    private static final int AMPLITUDE_MEDIUM = 255;
    private static final int AMPLITUDE_HEAVY = 255;
    private static final long DURATION_LIGHT_MS = 14L;
    private static final long DURATION_MEDIUM_MS = 36L;
    private static final long DURATION_HEAVY_MS = 48L;

    private BoomHaptics() {
    }

    /**
     * Plays the requested haptic type on the UI thread.
     *
     * @param activity owner activity used to resolve the vibrator service
     * @param type haptic type, 0 through 6
     */
    public static void play(final Activity activity, final int type) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // played stays false when playWithVibrator throws, so an exception also leads to
                // the decor-view fallback.
                boolean played = false;
                try {
                    played = playWithVibrator(activity, type);
                } catch (RuntimeException ignored) {
                }
                if (!played) {
                    try {
                        playWithViewHaptic(activity, type);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        });
    }

    private static boolean playWithVibrator(Activity activity, int type) {
        Vibrator vibrator = resolveVibrator(activity);
        // Returning false here sends devices with no vibrator to the decor-view fallback.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return false;
        }

        // On API 26 and later createVibrationEffect never returns null, because every branch
        // builds an effect and createWaveform only returns null below API 26. So the duration path
        // below is reached only on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = createVibrationEffect(type);
            if (effect != null) {
                try {
                    vibrator.vibrate(effect);
                    return true;
                } catch (RuntimeException ignored) {
                    return false;
                }
            }
        }

        long durationMs = durationForType(type);
        if (durationMs > 0L) {
            try {
                // The vibrate(long) call used before API 26 plays at default strength, so type
                // differences come only from durationForType.
                vibrator.vibrate(durationMs);
                return true;
            } catch (RuntimeException ignored) {
                return false;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static Vibrator resolveVibrator(Activity activity) {
        // API 31 and later resolve the default vibrator through VibratorManager. Earlier levels
        // use the VIBRATOR_SERVICE lookup, which is why the method suppresses deprecation
        // warnings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager manager =
                    (VibratorManager) activity.getSystemService(Activity.VIBRATOR_MANAGER_SERVICE);
            return manager != null ? manager.getDefaultVibrator() : null;
        }
        return (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
    }

    private static VibrationEffect createVibrationEffect(int type) {
        // On API 29 and later, types 0, 1, 3 and any unknown type use system predefined effects.
        // Types 4 to 6 are two-pulse waveforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            switch (type) {
                case 0:
                    return VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK);
                case 1:
                    return VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
                case 2:
                    return createMediumImpactEffect();
                case 3:
                    return VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK);
                case 4:
                    // Timings alternate with the amplitudes. Here that is 0 ms at 0, then 18 ms at
                    // 255, then 40 ms off, then 28 ms at 200, for a total of 86 ms.
                    return createWaveform(new long[]{0L, 18L, 40L, 28L}, new int[]{0, 255, 0, 200});
                case 5:
                    return createWaveform(new long[]{0L, 24L, 30L, 24L}, new int[]{0, 255, 0, 255});
                case 6:
                    return createWaveform(new long[]{0L, 32L, 24L, 32L}, new int[]{0, 255, 0, 255});
                default:
                    return VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
            }
        }

        // API 26 to 28 get one-shot pulses in place of predefined effects. Unknown types fall back
        // to the light pulse of 14 ms at amplitude 200.
        switch (type) {
            case 0:
                return VibrationEffect.createOneShot(DURATION_LIGHT_MS, AMPLITUDE_LIGHT);
            case 1:
                return VibrationEffect.createOneShot(18L, AMPLITUDE_LIGHT);
            case 2:
                return createMediumImpactEffect();
            case 3:
                return VibrationEffect.createOneShot(DURATION_HEAVY_MS, AMPLITUDE_HEAVY);
            case 4:
                return createWaveform(new long[]{0L, 18L, 40L, 28L}, new int[]{0, 255, 0, 200});
            case 5:
                return createWaveform(new long[]{0L, 24L, 30L, 24L}, new int[]{0, 255, 0, 255});
            case 6:
                return createWaveform(new long[]{0L, 32L, 24L, 32L}, new int[]{0, 255, 0, 255});
            default:
                return VibrationEffect.createOneShot(DURATION_LIGHT_MS, AMPLITUDE_LIGHT);
        }
    }

    /**
     * On API 29 and later, medium impact is two full-strength pulses of 22 ms and 28 ms with an 18
     * ms gap. Below that it is a single 36 ms pulse at 255.
     */
    private static VibrationEffect createMediumImpactEffect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return createWaveform(new long[]{0L, 22L, 18L, 28L}, new int[]{0, 255, 0, 255});
        }
        return VibrationEffect.createOneShot(DURATION_MEDIUM_MS, AMPLITUDE_MEDIUM);
    }

    private static VibrationEffect createWaveform(
            long[] timings,
            int[] amplitudes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A repeat index of -1 plays the waveform once instead of looping.
            return VibrationEffect.createWaveform(timings, amplitudes, -1);
        }
        return null;
    }

    private static void playWithViewHaptic(Activity activity, int type) {
        View rootView = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        if (rootView == null) {
            return;
        }
        // The two flags ask the view to perform the feedback even when haptics are disabled for
        // the view or globally.
        rootView.performHapticFeedback(
                toViewHapticConstant(type),
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                        | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }

    /**
     * On API 30 and later, type 4 maps to CONFIRM and types 5 and 6 map to REJECT. Below API 30
     * those three fall through to VIRTUAL_KEY, as do type 1 and unknown types.
     */
    private static int toViewHapticConstant(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (type == 4) {
                return HapticFeedbackConstants.CONFIRM;
            }
            if (type == 5 || type == 6) {
                return HapticFeedbackConstants.REJECT;
            }
        }
        switch (type) {
            case 0:
                return HapticFeedbackConstants.KEYBOARD_PRESS;
            case 2:
                return HapticFeedbackConstants.LONG_PRESS;
            case 3:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? HapticFeedbackConstants.REJECT
                        : HapticFeedbackConstants.LONG_PRESS;
            default:
                return HapticFeedbackConstants.VIRTUAL_KEY;
        }
    }

    /**
     * Every branch returns a positive duration, so the check before vibrate(long) always passes.
     * For example, type 4 gives 50 ms, while type 1 and unknown types give the light 14 ms.
     */
    private static long durationForType(int type) {
        switch (type) {
            case 2:
                return DURATION_MEDIUM_MS;
            case 3:
                return DURATION_HEAVY_MS;
            case 4:
                return 50L;
            case 5:
            case 6:
                return DURATION_HEAVY_MS;
            default:
                return DURATION_LIGHT_MS;
        }
    }
}
