// Stand-in for the ksoap2 library class SoapEnvelope, written for this app.
package org.ksoap2;

/**
 * The SOAP envelope of one call: bodyOut is sent, bodyIn is the parsed answer
 * (a SoapObject, or a SoapFault when the server answered with a fault).
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
}
