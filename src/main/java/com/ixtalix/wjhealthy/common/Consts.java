package com.ixtalix.wjhealthy.common;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The session's globals: the logged-in user (saved and restored by UserService.insert/replace),
 * the last location fix and the screen size, plus the app's fixed values.
 */
public class Consts {
	public static String userId;
	public static String token;
	/** 0 = real name not verified, 1 = verified. */
	public static int authenticationFlag;
	/** 1 = female, 2 = male, 0 = unknown. */
	public static int sex;
	public static String realName;
	public static String phone;
	public static String hospitalCode;
	public static int userKind;
	public static String idPatientArchive;

	/** Negative until a location callback has delivered a fix. */
	public static double latitude = -1;
	public static double longitude;

	/** 0 until ActNavigation has measured the screen. */
	public static int screenWidth;
	public static int screenHeight;

	/** The daily step goal. */
	public static final int MAX_STEP = 10000;

	/**
	 * Ids of the built-in demo reports (rows 1 and 2 of Archive), asked both with a list row's
	 * String id and with Conclution's Integer idRow.
	 */
	public static final Collection<Object> demoIds = Arrays.<Object>asList("1", "2", 1, 2);

	/** System property that names the server's host. Unset, requests go to the host in their URL. */
	public static final String HOST_PROPERTY = "wjhealthy.host";

	private static final Pattern NAMED_HOST = Pattern
			.compile("^(\\w+://)203\\.0\\.113\\.10?(?=[:/?]|$)");

	/**
	 * Returns url with the server's address it names (203.0.113.10 or 203.0.113.1) replaced by
	 * the host set in HOST_PROPERTY; port, path and query stay. Any other url is returned as is.
	 */
	public static String serverUrl(String url) {
		String host = System.getProperty(HOST_PROPERTY);
		// With no host set, or a null url, the url comes back unchanged.
		if (host == null || url == null) {
			return url;
		}
		return NAMED_HOST.matcher(url).replaceFirst("$1" + Matcher.quoteReplacement(host));
	}
}
