/*
 * Lets native code build and send HTTP requests through HttpURLConnection. allocate returns an
 * opaque request object or null, and setBody, setBodyBytes, setUserAgent and addHeader fill it in.
 * execute then sends the request on a new thread and hands the status and full response body to
 * the native HttpRequestResult, together with the caller's long handle. All state for one request
 * lives in its RZHttpRequestInfo, while the static flags only control logging. Configuration has
 * to finish before execute, because the worker thread reads the object without synchronization.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RZHttpRequest {
	/**
	 * Only HTTP_GET, HTTP_POST and HTTP_DELETE pass allocate; the other codes are mapped only
	 * inside RZHttpRequestInfo.
	 */
	private static final int HTTP_INVALID_METHOD = 0;
	private static final int HTTP_GET = 1;
	private static final int HTTP_POST = 2;
	private static final int HTTP_DELETE = 3;
	private static final int HTTP_NEW_GET = 4;
	private static final int HTTP_NEW_POST = 5;

	/**
	 * When true, every request is logged regardless of its own debug flag.
	 */
	private static boolean ForceDebugLog = false;
	/**
	 * Enables the response hex dump in execute; it takes effect only when the request's flag or
	 * ForceDebugLog also turns logging on.
	 */
	private static boolean DebugLogHexDump = false;
	private static String DebugLogTag = "RZHttpRequest";

	private static void DebugRequestLog(boolean DebugThisRequest, String message, Object... params) {
		if (DebugThisRequest || ForceDebugLog) {
			Log.d(DebugLogTag, String.format(message, params));
		}
	}
	
	private static void DebugRequestLog(boolean DebugThisRequest, String message)
	{
		// Passing the message as a %s argument keeps any % inside it from being read as a format
		// sign.
		DebugRequestLog(DebugThisRequest, "%s",message);
	}
	
	/**
	 * With the flag set, the stack trace goes to the Android log under DebugLogTag; otherwise it
	 * goes to standard error.
	 */
	private static void ReportException(Exception e, boolean DebugThisRequest)
	{
		if (DebugThisRequest) {
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.e(DebugLogTag,"Exception");
			Log.e(DebugLogTag,sw.toString());
		} else {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints 16 bytes per line: an 8-digit hex offset, the hex bytes in pairs, then the printable
	 * text. For 20 bytes, the second line starts with 00000010: and holds the last 4 bytes.
	 */
	private static void DebugHexDump(boolean DebugThisRequest, byte[] data, String padding)
	{
		final char[] hex_table = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		final int bytes_per_line = 16;
		for (int i = 0;i < data.length;i += bytes_per_line)
		{
			StringBuffer str = new StringBuffer(64);
			str.append(padding);
			
			final String offset = Integer.toHexString(i);
			for (int offlen = offset.length();offlen < 8;offlen++) {
				str.append("0");
			}
			str.append(offset);
			str.append(":");
			
			int j;
			for (j = 0;j < bytes_per_line;j++)
			{
				if (i + j >= data.length) { break; }
				byte byte_value = data[i + j];
				if (j % 2 == 0) {
					str.append(" ");
				}
				// Masking before the shift keeps a sign-extended negative byte in 0..15, so 0x9c
				// gives the nibbles 9 and c.
				byte high_nibble = (byte)((byte_value & 0xF0) >>> 4);
				byte low_nibble = (byte)(byte_value & 0x0F);
				str.append(hex_table[high_nibble]);
				str.append(hex_table[low_nibble]);
			}
			str.append("  ");
			
			// Pads a short last line so its text column lines up. For example, 12 missing bytes
			// add 12 × 2 spaces plus 6 group spaces, 30 in all, which is the width of six groups
			// of a space and four hex digits.
			if (i + bytes_per_line > data.length) {
				int count = (i + bytes_per_line) - data.length;
				for (j = 0;j < count;j++) {
					str.append("  ");
					if (j % 2 == 1) {
						str.append(" ");
					}
				}
			}
			
			for (j = 0;j < bytes_per_line;j++)
			{
				if (i + j >= data.length) { break; }
				char char_value = (char)data[i + j];
				// Only bytes 32 to 126 print as themselves; negative bytes fall below 32 and
				// become dots.
				if (data[i + j] >= 32 && data[i + j] < 127) {
					str.append(String.valueOf(char_value));
				} else {
					str.append(".");
				}
			}
			str.append("\n");

			DebugRequestLog(DebugThisRequest, str.toString());
		}
	}
	
	/**
	 * Returns null for a method code other than 1, 2 or 3, or for a URL that fails to parse; a
	 * parse error is always logged with its trace.
	 */
	public static Object allocate(int httpMethod,String url)
	{
		switch (httpMethod) {
			case RZHttpRequest.HTTP_GET:
			case RZHttpRequest.HTTP_POST:
			case RZHttpRequest.HTTP_DELETE:
				try {
					return new RZHttpRequestInfo(httpMethod, url);
				} catch (Exception e) {
					ReportException(e, true);
					break;
				}
		}

		// httpMethod is invalid or the request could not be created
		return null;
	}

	/**
	 * Returns true whenever the object is a request, even if the inner setBody refused a second
	 * body or found an existing Content-type header.
	 */
	public static boolean setBody(Object httpObject,String httpBody)
	{
		boolean bodySet = false;
		if (httpObject instanceof RZHttpRequestInfo)
		{
			RZHttpRequestInfo obj = (RZHttpRequestInfo)httpObject;
			obj.setBody(httpBody);
			bodySet = true;
		}
		return bodySet;
	}
	
	public static boolean setBodyBytes(Object httpObject,byte[] dataByteArray)
	{
		boolean bodySet = false;
		if (httpObject instanceof RZHttpRequestInfo)
		{
			RZHttpRequestInfo obj = (RZHttpRequestInfo)httpObject;
			obj.setBodyBytes(dataByteArray);
			bodySet = true;
		}
		return bodySet;
	}
	
	/**
	 * An empty agent is ignored. An agent that was already set keeps its first value, though this
	 * still returns true.
	 */
	public static boolean setUserAgent(Object httpObject,String userAgent)
	{
		boolean headerAdded = false;
		if (userAgent.length() != 0)
		{
			if (httpObject instanceof RZHttpRequestInfo)
			{
				RZHttpRequestInfo obj = (RZHttpRequestInfo)httpObject;
				obj.addHeader("User-Agent",userAgent);
				headerAdded = true;
			}
		}
		return headerAdded;
	}

	public static boolean addHeader(Object httpObject,String headerFieldName,String headerFieldValue)
	{
		boolean headerAdded = false;
		// Both name and value must be non-empty; a repeated name keeps its first value.
		if (headerFieldName.length() != 0 && headerFieldValue.length() != 0)
		{
			if (httpObject instanceof RZHttpRequestInfo)
			{
				RZHttpRequestInfo obj = (RZHttpRequestInfo)httpObject;
				obj.addHeader(headerFieldName,headerFieldValue);
				headerAdded = true;
			}
		}
		return headerAdded;
	}
	
	/**
	 * Implemented in native code. It receives the handle given to execute, the status, and the
	 * body with its length, or 0, null and 0 on failure.
	 */
	public static final native void HttpRequestResult(long requestObject,int responseCode,byte[] responseBody,int responseLength);
	
	/**
	 * Always returns true at once, and the outcome arrives later on the worker thread through
	 * HttpRequestResult. If httpObject is not a request object, the thread ends with no callback;
	 * the activity argument is not used.
	 */
	public static boolean execute(Activity activity,final Object httpObject, final long theRZHttpRequestObject, final boolean showDebug)
	{
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (httpObject instanceof RZHttpRequestInfo)
				{
					HttpURLConnection con = null;
					try {
						RZHttpRequestInfo obj = (RZHttpRequestInfo)httpObject;
						con = (HttpURLConnection)obj.getURL().openConnection();
						con.setRequestMethod(obj.getRequestMethod());
						Map<String,String> generalHeaders = obj.getHeaders();
						// Request properties must be set, and getRequestProperties below must be
						// read, before the output stream or the response is requested, which opens
						// the connection.
						for (Map.Entry<String,String> entry : generalHeaders.entrySet()) {
							con.setRequestProperty(entry.getKey(), entry.getValue());
						}
						
						DebugRequestLog(showDebug, "Sent " + con.getRequestMethod() + " => " + con.getURL().toString());
						DebugRequestLog(showDebug, "  Headers:");
						Map<String,List<String>> properties = con.getRequestProperties();
						for (Map.Entry<String,List<String>> entry : properties.entrySet()) {
							String propValue = "";
							List<String> propValues = entry.getValue();
							for (String value : propValues) {
								propValue += value;
							}
							DebugRequestLog(showDebug, "    " + entry.getKey() + ": " + propValue);
						}
						
						// Reference comparison holds here because the method string is always one
						// of the literals assigned in RZHttpRequestInfo.
						if (obj.getRequestMethod() == "POST" || obj.getRequestMethod() == "PUT") {
							if (obj.getBody().length() > 0) {
								DebugRequestLog(showDebug, "  Data: %s", obj.getBody());
							}
							if (obj.getBodyBytes() != null) {
								DebugRequestLog(showDebug, "  Data:");
								DebugHexDump(showDebug, obj.getBodyBytes(), "    ");
							}
							// Setting doOutput before getOutputStream is what lets the connection
							// send a body.
							con.setDoOutput(true);
							DataOutputStream wr = new DataOutputStream(con.getOutputStream());
							if (obj.getBody().length() > 0) {
								// writeBytes keeps only the low byte of each char; the URL-encoded
								// body is pure ASCII, so nothing is lost.
								wr.writeBytes(obj.getBody());
							}
							// Both bodies are sent, string first, when setBodyBytes ran before
							// setBody; the other order is refused by setBodyBytes.
							if (obj.getBodyBytes() != null) {
								wr.write(obj.getBodyBytes(), 0, obj.getBodyBytes().length);
							}
							wr.flush();
							wr.close();
						}
						
						final int responseCode = con.getResponseCode();
						InputStream is;
						// A status of 400 or above is read from the error stream, since
						// getInputStream throws for those codes.
						if (responseCode < 400) {
							is = con.getInputStream();
						} else {
							is = con.getErrorStream();
						}

						// Reads in 1024-byte chunks until the end of the stream; the whole
						// response is held in memory. An error status sent without a body has no
						// error stream, and gives an empty body.
						byte[] buffer = new byte[1024];
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						while (is != null)
						{
							int bytes_read = is.read(buffer);
							if (bytes_read == -1) { break; }
							bout.write(buffer, 0, bytes_read);
						}
						bout.close();
						byte[] response_buffer = bout.toByteArray();
						
						con.disconnect();
						
						if (showDebug || ForceDebugLog)
						{
							DebugRequestLog(showDebug, "Received => " + con.getURL().toString());
							DebugRequestLog(showDebug, "   Http Status: " + responseCode);
							DebugRequestLog(showDebug, "   Byte Count: " + con.getContentLength());
							DebugRequestLog(showDebug, "   Type: " + con.getContentType());
							DebugRequestLog(showDebug, "   Encoding: " + con.getContentEncoding());
							DebugRequestLog(showDebug, "   Headers:");
							Map<String,List<String>> headers = con.getHeaderFields();
							for (Map.Entry<String,List<String>> entry : headers.entrySet()) {
								String headerName = entry.getKey();
								String headerValue = "";
								List<String> headerValues = entry.getValue();
								for (String value : headerValues) {
									headerValue += value;
								}
								DebugRequestLog(showDebug, "     " + headerName + ": " + headerValue);
							}

							if (DebugLogHexDump && response_buffer.length > 0) {
								final String typeVal = con.getContentType();
								boolean showData = false;
								if (typeVal.contains("text/")) { showData = true; }
								if (typeVal.startsWith("application/json")) { showData = true; }
								if (typeVal.startsWith("application/xml")) { showData = true; }
								if (typeVal.startsWith("application/xhtml+xml")) { showData = true; }
								if (showData) {
								}

								DebugRequestLog(showDebug, "   Data Hex Dump:");
								DebugHexDump(showDebug, response_buffer, "     ");
							}
						}

						// The whole response goes to native code in one call, with the length
						// equal to the array's size.
						HttpRequestResult(theRZHttpRequestObject, responseCode, response_buffer, response_buffer.length);
					} catch (Exception e) {
						ReportException(e, showDebug);

						// Failed to send HTTP Request.
						HttpRequestResult(theRZHttpRequestObject, 0, null, 0);
					} finally {
						// Releases the connection when a failure skipped the disconnect above.
						if (con != null) con.disconnect();
					}
				}
			}
		});
		thread.start();
		return true;
	}

	private static class RZHttpRequestInfo {
		private String m_httpMethod;
		private URL m_url;
		private Map<String,String> m_headers;
		private String m_httpBody;
		private byte[] m_httpBodyBytes;
		
		/**
		 * Codes not named in the switch keep the default GET. A malformed URL throws
		 * MalformedURLException back to allocate.
		 */
		public RZHttpRequestInfo(int httpMethod,String url) throws MalformedURLException {
			try {
				m_httpMethod = "GET";
				m_url = new URL(url);
				m_headers = new HashMap<String,String>();
				m_httpBody = "";
				m_httpBodyBytes = null;

				switch (httpMethod) {
					case HTTP_NEW_GET:
					case HTTP_GET:
					case HTTP_INVALID_METHOD:
						m_httpMethod = "GET";
						break;
					case HTTP_NEW_POST:
					case HTTP_POST:
						m_httpMethod = "POST";
						break;
					case HTTP_DELETE:
						m_httpMethod = "DELETE";
						break;
				}
			} catch (MalformedURLException e) { throw e; }
		}
		
		/**
		 * First value wins: a name already present is not replaced, and false is returned. Names
		 * are compared exactly, so Content-type and Content-Type are different keys.
		 */
		public boolean addHeader(String name,String value) {
			boolean added = false;
			if (m_headers.containsKey(name) == false) {
				m_headers.put(name,value);
				added = true;
			}
			return added;
		}
		
		/**
		 * Works only once and only if no Content-type header exists; it then adds the form
		 * Content-type. The whole string is encoded, so a=1&b=2 is sent as a%3D1%26b%3D2.
		 */
		public boolean setBody(String httpBody) {
			boolean bodySet = false;
			if (m_httpBody.length() == 0 && !m_headers.containsKey("Content-type")) {
				try {
					m_httpBody = URLEncoder.encode(httpBody, "UTF-8");
					addHeader("Content-type", "application/x-www-form-urlencoded");
					bodySet = true;
				} catch (Exception e) {
					ReportException(e, true);
				}
			}
			return bodySet;
		}
		
		/**
		 * Rejects null, a second body, and a body after Content-type is set. The array is cloned,
		 * so the caller's later changes to it are not sent.
		 */
		public boolean setBodyBytes(byte[] httpBodyBytes) {
			boolean bodySet = false;
			if (httpBodyBytes == null) { return false; }
			if (m_httpBodyBytes == null && m_httpBody.length() == 0 && !m_headers.containsKey("Content-type")) {
				m_httpBodyBytes = httpBodyBytes.clone();
				bodySet = true;
			}
			return bodySet;
		}
		
		public String getRequestMethod() {
			return m_httpMethod;
		}
		
		public URL getURL() {
			return m_url;
		}
		
		/**
		 * Returns the live map that addHeader fills, and execute iterates it directly.
		 */
		public Map<String,String> getHeaders() {
			return m_headers;
		}
		
		public String getBody() {
			return m_httpBody;
		}
		
		public byte[] getBodyBytes() {
			return m_httpBodyBytes;
		}
	}
	
}
