/* Stand-in for Amazon GameCircle (see AmazonGamesClient): where pop-ups show. */
package com.amazon.ags.api.overlay;

public enum PopUpLocation { TOP_CENTER, BOTTOM_CENTER }
