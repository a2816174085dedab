// Stand-in for the OpenFeint sign-in and leaderboard service (com.openfeint.api.OpenFeint), which
// can't be had: one local user who is always signed in, submitted scores kept in memory, and a
// dashboard that does nothing.
package com.openfeint.api;

import java.util.ArrayList;
import java.util.List;

public class OpenFeint {
	public static class User {
		private final String id;
		private final String name;

		User(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String userID() {
			return id;
		}

		public String name() {
			return name;
		}
	}

	public static class Score {
		public final String leaderboardId;
		public final long score;
		public final String displayText;
		public final String customData;

		Score(String leaderboardId, long score, String displayText, String customData) {
			this.leaderboardId = leaderboardId;
			this.score = score;
			this.displayText = displayText;
			this.customData = customData;
		}
	}

	private static final User sUser = new User("1000001", "player1");
	private static final List<Score> sScores = new ArrayList<Score>();

	/**
	 * Always true in this stub, unlike OpenFeint, where it is true only while a player is signed
	 * in.
	 */
	public static boolean isUserLoggedIn() {
		return true;
	}

	/**
	 * Always the same fixed user here, whereas OpenFeint gives the signed-in player, or null when
	 * none is.
	 */
	public static User getCurrentUser() {
		return sUser;
	}

	public static synchronized void submitScore(String leaderboardId, long score, String displayText,
			String customData) {
		sScores.add(new Score(leaderboardId, score, displayText, customData));
	}

	/**
	 * The scores submitted so far, oldest first.
	 */
	public static synchronized List<Score> getSubmittedScores() {
		return new ArrayList<Score>(sScores);
	}

	public static void openDashboard() {
	}
}
