// Engine stand-in (see Engine): the engine's orientation and orientation-lock constants, each a
// distinct number.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ea.blast.DisplayAndroidDelegate")
public class ShadowDisplayAndroidDelegate {

    public static final int ORIENTATION_NORMAL = 1;
    public static final int ORIENTATION_UPSIDE_DOWN = 2;
    public static final int ORIENTATION_ROTATED_LEFT = 3;
    public static final int ORIENTATION_ROTATED_RIGHT = 4;
    public static final int ORIENTATION_UNKNOWN = 5;
    public static final int LOCK_UNKNOWN = 10;
    public static final int LOCKED = 11;
    public static final int UNLOCKED = 12;

    /**
     * Each getter here returns a fixed number chosen for this stub and records the call; the
     * engine's own constants are not used, so tests should compare against these fields.
     */
    private static int answer(String name, int value) {
        Engine.record(name);
        return value;
    }

    @Implementation
    protected static int NativeGetOrientationNormal() {
        return answer("NativeGetOrientationNormal", ORIENTATION_NORMAL);
    }

    @Implementation
    protected static int NativeGetOrientationUpsideDown() {
        return answer("NativeGetOrientationUpsideDown", ORIENTATION_UPSIDE_DOWN);
    }

    @Implementation
    protected static int NativeGetOrientationRotatedLeft() {
        return answer("NativeGetOrientationRotatedLeft", ORIENTATION_ROTATED_LEFT);
    }

    @Implementation
    protected static int NativeGetOrientationRotatedRight() {
        return answer("NativeGetOrientationRotatedRight", ORIENTATION_ROTATED_RIGHT);
    }

    @Implementation
    protected static int NativeGetOrientationUnknown() {
        return answer("NativeGetOrientationUnknown", ORIENTATION_UNKNOWN);
    }

    @Implementation
    protected static int NativeGetDisplayOrientationLockUnknown() {
        return answer("NativeGetDisplayOrientationLockUnknown", LOCK_UNKNOWN);
    }

    @Implementation
    protected static int NativeGetDisplayOrientationLocked() {
        return answer("NativeGetDisplayOrientationLocked", LOCKED);
    }

    @Implementation
    protected static int NativeGetDisplayOrientationUnlocked() {
        return answer("NativeGetDisplayOrientationUnlocked", UNLOCKED);
    }
}
