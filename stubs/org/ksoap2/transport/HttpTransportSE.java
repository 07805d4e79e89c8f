// Stand-in for the ksoap2 library class HttpTransportSE, written for this app.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Posts the SoapObject of the envelope as a SOAP 1.1 request and parses the
 * answer into envelope.bodyIn: a SoapObject named after the response element
 * with its child elements as properties, or a SoapFault when the server sent a
 * fault (also with HTTP 500). A failed connect throws an IOException whose
 * message starts with "failed to connect", as on Android; another HTTP error
 * throws an IOException "HTTP request failed, HTTP status: N".
 */
public class HttpTransportSE {
	private static final int TIMEOUT = 20000;
	private String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope)
			throws IOException, XmlPullParserException {
		byte[] request = createRequest((SoapObject) envelope.bodyOut);
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			conn.setFixedLengthStreamingMode(request.length);
			try {
				conn.connect();
			} catch (IOException e) {
				int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
				throw new IOException("failed to connect to " + u.getHost() + " (port " + port
						+ "): " + e.getMessage(), e);
			}
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			Object body = null;
			if (in != null) {
				try {
					body = parseResponse(in);
				} catch (XmlPullParserException e) {
					if (status < 400) {
						throw e;
					}
				} finally {
					in.close();
				}
			}
			// an HTTP error counts only when it carries a SOAP fault
			if (status >= 400 && !(body instanceof SoapFault)) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			envelope.bodyIn = body;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Envelope/Body/request element, one child element (no namespace) per
	 * property.
	 */
	private static byte[] createRequest(SoapObject request) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmlSerializer xw = Xml.newSerializer();
		xw.setOutput(bos, "UTF-8");
		xw.startDocument("UTF-8", null);
		xw.setPrefix("v", SoapEnvelope.ENV);
		xw.setPrefix("n0", request.getNamespace());
		xw.startTag(SoapEnvelope.ENV, "Envelope");
		xw.startTag(SoapEnvelope.ENV, "Body");
		xw.startTag(request.getNamespace(), request.getName());
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			Object value = request.getProperty(i);
			xw.startTag(null, name);
			if (value != null) {
				writeText(xw, value.toString());
			}
			xw.endTag(null, name);
		}
		xw.endTag(request.getNamespace(), request.getName());
		xw.endTag(SoapEnvelope.ENV, "Body");
		xw.endTag(SoapEnvelope.ENV, "Envelope");
		xw.endDocument();
		return bos.toByteArray();
	}

	/**
	 * Writes \r as &#13; so that the parser on the other side keeps it.
	 */
	private static void writeText(XmlSerializer xw, String text) throws IOException {
		int start = 0;
		int pos;
		while ((pos = text.indexOf('\r', start)) != -1) {
			xw.text(text.substring(start, pos));
			xw.entityRef("#13");
			start = pos + 1;
		}
		xw.text(text.substring(start));
	}

	private static Object parseResponse(InputStream in)
			throws IOException, XmlPullParserException {
		XmlPullParser xp = Xml.newPullParser();
		xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		xp.setInput(in, null);
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Envelope");
		while (xp.nextTag() == XmlPullParser.START_TAG && !"Body".equals(xp.getName())) {
			readValue(xp); // skip the Header
		}
		xp.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Body");
		if (xp.nextTag() != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("empty SOAP Body", xp, null);
		}
		boolean fault = SoapEnvelope.ENV.equals(xp.getNamespace()) && "Fault".equals(xp.getName());
		String namespace = xp.getNamespace();
		String name = xp.getName();
		Object value = readValue(xp);
		SoapObject body = value instanceof SoapObject ? (SoapObject) value
				: new SoapObject(namespace, name);
		if (!fault) {
			return body;
		}
		String faultcode = null;
		String faultstring = null;
		for (int i = 0; i < body.getPropertyCount(); i++) {
			if ("faultcode".equals(body.getPropertyName(i))) {
				faultcode = String.valueOf(body.getProperty(i));
			} else if ("faultstring".equals(body.getPropertyName(i))) {
				faultstring = String.valueOf(body.getProperty(i));
			}
		}
		return new SoapFault(faultcode, faultstring);
	}

	/**
	 * Reads the element at the parser (on its START_TAG, up to its END_TAG):
	 * its text, or a SoapObject when it has child elements.
	 */
	private static Object readValue(XmlPullParser xp) throws IOException, XmlPullParserException {
		String namespace = xp.getNamespace();
		String name = xp.getName();
		StringBuilder text = new StringBuilder();
		SoapObject obj = null;
		int type;
		while ((type = xp.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				if (obj == null) {
					obj = new SoapObject(namespace, name);
				}
				obj.addProperty(xp.getName(), readValue(xp));
			} else if (type == XmlPullParser.TEXT) {
				text.append(xp.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", xp, null);
			}
		}
		return obj != null ? obj : text.toString();
	}
}
