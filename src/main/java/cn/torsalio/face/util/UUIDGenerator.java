/*
 * Builds random identifiers by joining dash-free UUIDs; a count of zero or less returns an empty
 * string.
 */
package cn.torsalio.face.util;

import java.util.UUID;

public class UUIDGenerator
{
	/**
	 * n random UUIDs without dashes, joined: 32 hex characters each.
	 */
	public static String getUUIDStr(int n)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
		{
			sb.append(UUID.randomUUID().toString().replace("-", ""));
		}
		return sb.toString();
	}
}
