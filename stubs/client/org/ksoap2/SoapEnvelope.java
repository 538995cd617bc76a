// Stand-in for ksoap2's SoapEnvelope (not available): a SOAP 1.1 envelope that writes bodyOut and reads the reply into bodyIn.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The whole request document. */
	public String write() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\"><v:Body>");
		writeBody(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	protected void writeBody(StringBuilder sb) {
	}

	/** Reads a reply document; a SOAP Fault is thrown as IOException. */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if ("Header".equals(p.getName())) {
			skip(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		p.nextTag();
		if (p.getEventType() == XmlPullParser.END_TAG) {
			bodyIn = null;
			return;
		}
		if ("Fault".equals(p.getName())) {
			String code = "", text = "";
			while (p.nextTag() == XmlPullParser.START_TAG) {
				String name = p.getName();
				if ("faultcode".equals(name)) {
					code = p.nextText();
				} else if ("faultstring".equals(name)) {
					text = p.nextText();
				} else {
					skip(p);
				}
			}
			throw new IOException("SOAP Fault " + code + ": " + text);
		}
		parseBody(p);
	}

	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		skip(p);
	}

	protected static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int t = p.next();
			if (t == XmlPullParser.START_TAG) {
				depth++;
			} else if (t == XmlPullParser.END_TAG) {
				depth--;
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
	}

	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				if (c < 0x20 && c != '\t' && c != '\n') {
					sb.append(' ');
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
