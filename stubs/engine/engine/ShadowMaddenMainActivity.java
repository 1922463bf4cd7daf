// Engine stand-in (see Engine): MaddenMainActivity's native methods.
package engine;

import com.ea.game.madden.MaddenMainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MaddenMainActivity.class)
public class ShadowMaddenMainActivity extends ShadowMainActivity {

    @Implementation
    protected void SetUserAudioOn() {
        Engine.record("SetUserAudioOn");
    }

    @Implementation
    protected void SetUserAudioOff() {
        Engine.record("SetUserAudioOff");
    }

    /**
     * In this stub the three queries answer whatever was set in Engine's fields, not any game
     * state; each call is also recorded.
     */
    @Implementation
    protected boolean NativeAreWeInHomeMenu() {
        Engine.record("NativeAreWeInHomeMenu");
        return Engine.inHomeMenu;
    }

    @Implementation
    protected boolean NativeOnBackPressedMadden() {
        Engine.record("NativeOnBackPressedMadden");
        return Engine.backPressHandled;
    }

    @Implementation
    protected boolean NativeRequiresExpansionSupport() {
        Engine.record("NativeRequiresExpansionSupport");
        return Engine.requiresExpansionSupport;
    }

    @Implementation
    protected void InitJNIClasses() {
        Engine.record("InitJNIClasses");
    }

    @Implementation
    protected void NativeFixFEMusic() {
        Engine.record("NativeFixFEMusic");
    }

    @Implementation
    protected void NativeSocialDialogCompleted() {
        Engine.record("NativeSocialDialogCompleted");
    }

    @Implementation
    protected void NativeSocialDialogCancelled() {
        Engine.record("NativeSocialDialogCancelled");
    }

    @Implementation
    protected void NativeSocialDialogError(String errorMessage) {
        Engine.record("NativeSocialDialogError", errorMessage);
    }
}
