/*
 * Stands in for the game's native (JNI) engine, which is not in the repository: the per-frame tick,
 * which ends the logo and, in a game, pushes hero, monster and buff changes to the HUD callbacks.
 * Test scope only (a Robolectric shadow).
 */
package ch.kingdoms.ndk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NdkGraphicManager.class)
public class ShadowNdkGraphicManager {

	@Implementation
	protected static void timercallback() {
		ShadowNdkUiEventManager.tick();
	}
}
