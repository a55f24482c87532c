/*
 * Small text helpers with no shared state: a compact timestamp and a check on user ids.
 */
package cn.torsalio.face.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextUtil
{
	/**
	 * The current time as digits only, yyyyMMddHHmmss.
	 */
	public static String getNumberTime()
	{
		// A new formatter on every call, because SimpleDateFormat is not thread-safe; Locale.US
		// keeps the 14 characters ASCII digits on a 24-hour clock.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/**
	 * Letters, digits and underscore only: the service joins ids as appId#userId.
	 */
	public static boolean isUserId(String userId)
	{
		// matches tests the whole string, so "demo_user" passes while "a#b" and the empty string
		// fail.
		return userId.matches("[A-Za-z0-9_]+");
	}
}
