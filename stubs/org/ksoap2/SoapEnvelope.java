// Stand-in for the ksoap2-android library (org.ksoap2): base of a SOAP 1.1 envelope. Holds the
// outgoing body (bodyOut), the parsed answer (bodyIn) and the XML namespaces the envelope uses.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope
{
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 11;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** Answer: the response element as a SoapObject, or a SoapFault. */
    public Object bodyIn;
    /** Request: the SoapObject set with setOutputSoapObject. */
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version)
    {
        this.version = version;
    }

    /** The whole request document, UTF-8. */
    public abstract byte[] createRequestData() throws IOException;

    /** Reads a response document and sets bodyIn. */
    public abstract void parseResponse(InputStream in) throws IOException;
}
