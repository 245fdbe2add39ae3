// Stand-in for the ksoap2-android library (org.ksoap2): a SOAP Fault answer. It is what bodyIn holds
// when the server answers with a Fault (so a cast of bodyIn to SoapObject fails), and what
// getResponse() throws.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
    private static final long serialVersionUID = 1L;

    public String faultcode;
    public String faultstring;
    public String faultactor;
    public String detail;

    public SoapFault(String faultcode, String faultstring, String faultactor, String detail)
    {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.faultactor = faultactor;
        this.detail = detail;
    }

    @Override
    public String toString()
    {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' faultactor: '" + faultactor + "' detail: " + detail;
    }
}
