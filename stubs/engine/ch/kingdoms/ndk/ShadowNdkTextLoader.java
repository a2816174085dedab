/*
 * Stands in for the game's native (JNI) engine, which is not in the repository: fills the text tables
 * as the engine does, by calling the private NdkTextLoader.add*Txt callbacks once per text in index
 * order, with plain generated texts ("menu 74"). Test scope only (a Robolectric shadow).
 */
package ch.kingdoms.ndk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

/**
 * Table sizes cover every index the Java code reads: option texts up to 90 (set-armour bonus texts
 * 85 + i), skill texts up to 12 * job + 24, game menu texts up to 297, network texts up to 208,
 * script texts up to 20 + job.
 */
@Implements(NdkTextLoader.class)
public class ShadowNdkTextLoader {

	@Implementation
	protected static void initOptionTxts() {
		add("addOptionTxt", "option", 100);
	}

	@Implementation
	protected static void initSkillTxts() {
		add("addSkillTxt", "skill", 120);
	}

	@Implementation
	protected static void initStatExTxts() {
		add("addStatExTxt", "stat", 10);
	}

	@Implementation
	protected static void initGameMenuTxts() {
		add("addGameMenuTxt", "menu", 300);
	}

	@Implementation
	protected static void initNetworkTxts() {
		add("addNetworkTxt", "network", 210);
	}

	@Implementation
	protected static void initScriptTxt() {
		add("addScriptTxt", "script", 30);
	}

	private static void add(String adder, String word, int count) {
		try {
			Method m = NdkTextLoader.class.getDeclaredMethod(adder, short[].class);
			m.setAccessible(true);
			for (int i = 0; i < count; i++) {
				m.invoke(null, (Object) EngineStandIn.text(word + " " + i));
			}
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
