/*
 * Stand-in for Play Games services. There is no games server here: leaderboards are kept in memory,
 * the best score for each leaderboard id, and the leaderboard "screen" is an Intent that names the
 * leaderboard and carries its best score.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final String API = "games";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static final class Leaderboards {
		public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
		public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
		public static final String EXTRA_BEST_SCORE = "bestScore";
		private static final Map<String, Long> bestScores = new HashMap<String, Long>();

		public static synchronized void submitScore(GoogleApiClient client,
				String leaderboardId, long score) {
			Long best = bestScores.get(leaderboardId);
			if (best == null || score > best)
				bestScores.put(leaderboardId, score);
		}

		public static synchronized Intent getLeaderboardIntent(
				GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
			intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
			Long best = bestScores.get(leaderboardId);
			if (best != null)
				intent.putExtra(EXTRA_BEST_SCORE, best.longValue());
			return intent;
		}
	}

	/** Nothing reads achievements back, so unlocking one keeps nothing. */
	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String achievementId) {
		}
	}
}
