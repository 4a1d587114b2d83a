package com;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads pages from the data server. A failed request does not throw: its exception's toString()
 * is returned in place of the body, e.g. "java.net.UnknownHostException: ...".
 */
public class URLData {
	public static String getHTTPData(String url, String charset) {
		return getData(url, charset, true);
	}

	public static String getHTTPDataNoCache(String url, String charset) {
		return getData(url, charset, false);
	}

	private static String getData(String url, String charset, boolean useCaches) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(useCaches);
			if (!useCaches) {
				conn.setRequestProperty("Cache-Control", "no-cache");
			}
			String body = new String(readAll(conn.getInputStream()), charset);
			// An empty body is handed on as the literal "", which callers compare with == "".
			return body.length() == 0 ? "" : body;
		} catch (Exception e) {
			return e.toString();
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * True for an empty body, a failed request's text or a server message ({"msg": ...}, which the
	 * callers' parsers show). With showMsg a failed request is told to the user.
	 */
	public static boolean IsPageDataHasError(Context context, String data, boolean showMsg) {
		if (data == null || data.equals("")) {
			return true;
		}
		if (data.matches("(?s)(java|javax|android)\\.[\\w.$]*(Exception|Error)\\b.*")) {
			if (showMsg) {
				MsgBox.sysmsg(context, data.indexOf("java.net.UnknownHostException:") >= 0 ? "主机连接失败！" : data);
			}
			return true;
		}
		return data.trim().startsWith("{\"msg\"");
	}
}
