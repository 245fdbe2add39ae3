// Stand-in for the ksoap2-android library (org.ksoap2.transport): posts a SOAP 1.1 envelope to a URL
// over HttpURLConnection and reads the answer into the envelope. Connect and read timeouts are the
// constructor's timeout. An HTTP error status throws IOException, unless its body is a SOAP Fault,
// which then becomes envelope.bodyIn.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE
{
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout)
    {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException
    {
        byte[] peticion = envelope.createRequestData();
        // Wraps the SOAPAction in quotes when the caller did not. ksoap2-android sends the given
        // action unchanged, using a pair of quotes only when it is null.
        String accion = soapAction == null ? "" : soapAction;
        if (!accion.startsWith("\""))
            accion = "\"" + accion + "\"";

        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            conexion.setConnectTimeout(timeout);
            conexion.setReadTimeout(timeout);
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            conexion.setUseCaches(false);
            conexion.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conexion.setRequestProperty("SOAPAction", accion);
            conexion.setFixedLengthStreamingMode(peticion.length);

            try (OutputStream salida = conexion.getOutputStream())
            {
                salida.write(peticion);
            }

            int estado = conexion.getResponseCode();
            if (estado >= 400)
            {
                InputStream error = conexion.getErrorStream();
                boolean esFault = false;
                if (error != null)
                {
                    try (InputStream in = error)
                    {
                        envelope.parseResponse(in);
                        esFault = envelope.bodyIn instanceof SoapFault;
                    }
                    catch (IOException noEsSoap) {}
                }
                if (!esFault)
                {
                    envelope.bodyIn = null;
                    throw new IOException("El servidor respondio HTTP " + estado);
                }
            }
            else
            {
                try (InputStream in = conexion.getInputStream())
                {
                    envelope.parseResponse(in);
                }
            }
        }
        finally
        {
            conexion.disconnect();
        }
    }
}
