// Stand-in for the ksoap2 library class SoapSerializationEnvelope, written for this app.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Envelope whose body is a SoapObject request.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public int version;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}
}
