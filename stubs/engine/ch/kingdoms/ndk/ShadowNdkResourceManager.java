/*
 * Stands in for the game's native (JNI) engine, which is not in the repository: the engine starts
 * afresh (EngineStandIn.reset) when the app initialises it. Test scope only (a Robolectric shadow).
 */
package ch.kingdoms.ndk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NdkResourceManager.class)
public class ShadowNdkResourceManager {

	@Implementation
	protected static void initNdkResource() {
		EngineStandIn.reset();
	}
}
