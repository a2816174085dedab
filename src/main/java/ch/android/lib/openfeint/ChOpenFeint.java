/*
 * Forwards the game's OpenFeint calls one by one to the static OpenFeint API and keeps no state;
 * the user getters read the current user again on every call.
 */
package ch.android.lib.openfeint;

import android.app.Activity;

import com.openfeint.api.OpenFeint;

/**
 * The game's entry points to OpenFeint: the signed-in user, leaderboard scores and the dashboard.
 */
public class ChOpenFeint {
	/**
	 * Submits <code>_score</code> to the leaderboard <code>_leaderboardId</code> for the signed-in
	 * user; the text and data may be null.
	 */
	public static void registerScore(Activity _activity, String _leaderboardId, long _score,
			String _displayText, String _customData) {
		OpenFeint.submitScore(_leaderboardId, _score, _displayText, _customData);
	}

	public static String getCurrentUserId() {
		return OpenFeint.getCurrentUser().userID();
	}

	public static String getCurrentUserName() {
		return OpenFeint.getCurrentUser().name();
	}

	/**
	 * Returns OpenFeint's own sign-in flag; nothing here caches it.
	 */
	public static boolean isLogedIn() {
		return OpenFeint.isUserLoggedIn();
	}

	public static void openDashboard() {
		OpenFeint.openDashboard();
	}
}
