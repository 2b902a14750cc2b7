/*
 * Reads a whole HTTP GET response body into a UTF-8 string.
 */
package com.android.motionelf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil
{
	/**
	 * GET of url; the body as a String.
	 */
	public static String fetch(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each wait at most ten seconds, then throw.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try
		{
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((length = in.read(buffer)) > 0)
				body.write(buffer, 0, length);
			in.close();
			return body.toString("UTF-8");
		}
		finally
		{
			// disconnect runs even when getInputStream throws, as HttpURLConnection does for error
			// status codes.
			conn.disconnect();
		}
	}
}
