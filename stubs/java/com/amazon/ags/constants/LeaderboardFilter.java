/* Stand-in for Amazon GameCircle (see api/AmazonGamesClient): which scores a load answers. */
package com.amazon.ags.constants;

public enum LeaderboardFilter { GLOBAL_ALL_TIME, FRIENDS_ALL_TIME }
