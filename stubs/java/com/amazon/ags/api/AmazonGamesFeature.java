/* Stand-in for Amazon GameCircle (see AmazonGamesClient): the features a game asks for. */
package com.amazon.ags.api;

public enum AmazonGamesFeature { Achievements, Leaderboards, Whispersync }
