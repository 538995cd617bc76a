// Stand-in for ksoap2's SoapObject (not available): a named element with ordered properties; writes itself as XML and is built from a parsed reply.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** Writes this object as the element of a request; children are qualified only when qualified is true. */
	void write(StringBuilder sb, boolean qualified) {
		if (namespace == null) {
			sb.append('<').append(name).append('>');
		} else if (qualified) {
			sb.append('<').append(name).append(" xmlns=\"").append(SoapEnvelope.escape(namespace)).append("\">");
		} else {
			sb.append("<n0:").append(name).append(" xmlns:n0=\"").append(SoapEnvelope.escape(namespace)).append("\">");
		}
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(i);
			String n = names.get(i);
			if (v instanceof SoapObject) {
				((SoapObject) v).write(sb, qualified);
			} else if (v == null) {
				sb.append('<').append(n).append(" i:nil=\"true\"/>");
			} else {
				sb.append('<').append(n).append('>').append(SoapEnvelope.escape(v.toString()))
						.append("</").append(n).append('>');
			}
		}
		sb.append(namespace != null && !qualified ? "</n0:" : "</").append(name).append('>');
	}

	/** Reads the element the parser stands on; a text-only child becomes a String property. */
	static SoapObject read(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		int t;
		while ((t = p.next()) != XmlPullParser.END_TAG) {
			if (t == XmlPullParser.START_TAG) {
				String n = p.getName();
				o.addProperty(n, readValue(p));
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		return o;
	}

	private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		String ns = p.getNamespace(), n = p.getName();
		SoapObject o = null;
		StringBuilder text = new StringBuilder();
		int t;
		while ((t = p.next()) != XmlPullParser.END_TAG) {
			if (t == XmlPullParser.START_TAG) {
				if (o == null) {
					o = new SoapObject(ns, n);
				}
				String cn = p.getName();
				o.addProperty(cn, readValue(p));
			} else if (t == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		return o != null ? o : text.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
