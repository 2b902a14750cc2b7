/*
 * Parses one JSON object from the game lists into public string fields.
 */
package com.android.motionelf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the config server's game lists.
 */
public class GameInfo
{
	public String name;
	public String configId;
	public String m3Url;
	public String x9Url;
	public String deUrl;
	public String qrUrl;
	public String iconUrl;
	
	/**
	 * A missing key gives an empty string, not null; only text that is not a JSON object throws
	 * JSONException.
	 */
	public GameInfo(String json) throws JSONException
	{
		JSONObject obj = new JSONObject(json);
		name = obj.optString("name", "");
		configId = obj.optString("configId", "");
		m3Url = obj.optString("m3Url", "");
		x9Url = obj.optString("x9Url", "");
		deUrl = obj.optString("deUrl", "");
		qrUrl = obj.optString("qrUrl", "");
		iconUrl = obj.optString("iconUrl", "");
	}
}
