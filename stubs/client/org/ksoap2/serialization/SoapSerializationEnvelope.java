// Stand-in for ksoap2's SoapSerializationEnvelope (not available): writes the SoapObject in bodyOut and reads the reply's response element into a SoapObject in bodyIn.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** true: parameters are written in the method's namespace (.NET services). */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		if (bodyOut instanceof SoapObject) {
			((SoapObject) bodyOut).write(sb, dotNet);
		}
	}

	@Override
	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		bodyIn = SoapObject.read(p);
	}
}
