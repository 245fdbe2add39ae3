// Stand-in for the ksoap2-android library (org.ksoap2): a SOAP Fault answer. It is what bodyIn holds
// when the server answers with a Fault (so a cast of bodyIn to SoapObject fails), and what
// getResponse() throws.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
    private static final long serialVersionUID = 1L;

    public SoapFault(String codigo, String mensaje)
    {
        super("Fallo SOAP " + codigo + ": " + mensaje);
    }
}
