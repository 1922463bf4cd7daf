// Engine stand-in (see Engine): the engine base activity's native methods, which its GL thread's
// renderer calls. Frames are counted, not listed.
package engine;

import com.ea.blast.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {

    @Implementation
    protected void NativeOnSurfaceCreated() {
        Engine.record("NativeOnSurfaceCreated");
    }

    @Implementation
    protected void NativeOnSurfaceChanged(int width, int height) {
        Engine.record("NativeOnSurfaceChanged", width, height);
    }

    @Implementation
    protected void NativeOnDrawFrame() {
        Engine.frame();
    }
}
