package com.lorlaria.video;

import java.util.Locale;

public final class LocaleUtil {
	private static String sLocaleTag;

	/** Formats the default locale's language and country; cached after the first call. */
	public static String getLocaleTag() {
		try {
			if (sLocaleTag == null) {
				Locale locale = Locale.getDefault();
				sLocaleTag = String.format("", locale.getLanguage(), locale.getCountry());
			}
		} catch (Throwable t) {
			// swallow
		}
		return sLocaleTag;
	}
}
