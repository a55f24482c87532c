/*
 * Provides org.json helpers that wrap a map under one key and read an array as strings.
 */
package cn.torsalio.face.util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
	public static JSONObject toObjectJson(String name,Map<String,Object> data)
	{
		JSONObject jsonObj = new JSONObject(data);
		
		try {
			// The result has the form {name: data}; a JSONException returns null.
			return new JSONObject().put(name, jsonObj);
		} catch (JSONException e) {
			
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<String> jsonToList(String jsonStr)
	{
		try
		{
			ArrayList<String> ret = new ArrayList<String>();
			if (jsonStr == null)
			{
				return ret;
			}
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++)
			{
				// Concatenation turns each element into a string, e.g. 1 becomes "1"; null input
				// gives an empty list and malformed JSON gives null.
				ret.add(array.get(i) + "");
			}
			return ret;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}

}
