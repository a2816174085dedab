/*
 * Stands in for the game's native (JNI) engine, which is not in the repository: hands the keys that
 * the frame loop passes on (type 1000 press / 999 release, game key code) to the engine's state
 * machine. Test scope only (a Robolectric shadow).
 */
package ch.kingdoms.ndk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NdkInputManager.class)
public class ShadowNdkInputManager {

	@Implementation
	protected static void callNativeHandleCletKeyEvent(int _action, int _keycode) {
		ShadowNdkUiEventManager.key(_action, _keycode);
	}
}
