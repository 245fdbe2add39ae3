/*
 * Calls SOAP 1.1 web service operations over HTTP and returns the answers in one of three shapes:
 * raw SoapObject records, records flattened into name-to-text maps, or bytes decoded from a Base64
 * string. Each public getter checks that the parameter map has a non-blank "metodows" entry. It
 * then builds a connection map with the URL, namespace and operation name, removes "metodows" from
 * the caller's map, and hands both maps to its matching getResultado method. Those three methods
 * share one request pattern: every remaining map entry becomes a request property, and the call is
 * retried with its own first timeout. Failures are logged and rethrown wrapped, and the getters
 * then turn them into a SocketException.
 */
package com.velrania;

import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.velrania.generales.IConstantes;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds no fields, so each call builds its own request, envelope and transport, and one instance
 * can serve any number of calls.
 */
public class ConexionSoap {

    /**
     * Returns null without contacting the server when parametros is null or its "metodows" value
     * is missing or only whitespace. Otherwise it returns what getResultadoComplejo yields, which
     * is itself null for a response body with no properties or an empty multi-record response.
     */
    public List<SoapObject> getInformacionComplejaWS(Map<String, Object> parametros) throws Exception
    {
        List<SoapObject> infoPedido;

        try
        {
            if(parametros != null && (parametros.get("metodows") != null && !parametros.get("metodows").toString().trim().equals("")))
            {
                // The getResultado methods need the "url", "namespace" and "metodows" keys in this
                // map and return null if any is missing. Outside production, the URL comes from
                // the JVM system property named by BuildConfig.PROPIEDAD_SERVIDOR_PRUEBAS and
                // falls back to BuildConfig.SERVIDOR_PRUEBAS when that property is unset.
                Map<String, String> datosConexion = new HashMap<>();

                // Servidor de produccion ("S") o servidor de pruebas
                if(BuildConfig.CONEXION_WEB_SERVICE.equals(IConstantes.PRODUCCION))
                    datosConexion.put("url", "https://soap-server.example/optimo/Soap");
                else
                    datosConexion.put("url", System.getProperty(BuildConfig.PROPIEDAD_SERVIDOR_PRUEBAS, BuildConfig.SERVIDOR_PRUEBAS));

                datosConexion.put("namespace", IConstantes.NAMESPACE_WS);
                // The blank check above used toString(), but this cast needs an actual String; any
                // other type throws ClassCastException, which the catch below reports as a
                // SocketException.
                datosConexion.put("metodows", (String) parametros.get("metodows"));
                // Every entry left in parametros is sent as a request property, so the operation
                // name must be removed first. This changes the caller's map, so a map that is
                // reused for another call needs "metodows" put back.
                parametros.remove("metodows");
                infoPedido = getResultadoComplejo(parametros, datosConexion);
            }
            else
                infoPedido = null;
        }
        catch(Exception e)
        {
            // Whatever failed, callers get a SocketException with no message and no cause
            // attached. Failures raised inside the getResultado methods were already logged under
            // the "socket" tag before reaching here.
            throw new SocketException();
        }

        return infoPedido;
    }

    /**
     * Same checks and connection setup as getInformacionComplejaWS, but it delegates to
     * getResultadoByte, so the result is the decoded bytes or null.
     */
    public byte[] getByteWS(Map<String, Object> parametros) throws Exception
    {
        byte[] imagen;

        try
        {
            if(parametros != null && (parametros.get("metodows") != null && !parametros.get("metodows").toString().trim().equals("")))
            {
                Map<String, String> datosConexion = new HashMap<>();

                // Servidor de produccion ("S") o servidor de pruebas
                if(BuildConfig.CONEXION_WEB_SERVICE.equals(IConstantes.PRODUCCION))
                    datosConexion.put("url", "https://soap-server.example/optimo/Soap");
                else
                    datosConexion.put("url", System.getProperty(BuildConfig.PROPIEDAD_SERVIDOR_PRUEBAS, BuildConfig.SERVIDOR_PRUEBAS));

                datosConexion.put("namespace", IConstantes.NAMESPACE_WS);
                datosConexion.put("metodows", (String) parametros.get("metodows"));
                parametros.remove("metodows");
                imagen = getResultadoByte(parametros, datosConexion);
            }
            else
                imagen = null;
        }
        catch(Exception e)
        {
            throw new SocketException();
        }

        return imagen;
    }

    /**
     * tipo must be non-null and non-empty or null is returned without a call; apart from that
     * check its value is never read. Unlike "metodows", tipo is not trimmed, so a single space
     * passes.
     */
    public List<Map<String, String>> getInformacionWS(Map<String, Object> parametros, String tipo) throws Exception
    {
        List<Map<String, String>> infoPedido;

        try
        {
            if(tipo != null && !tipo.equals("") && parametros != null && (parametros.get("metodows") != null && !parametros.get("metodows").toString().trim().equals("")))
            {
                Map<String, String> datosConexion = new HashMap<>();

                // Servidor de produccion ("S") o servidor de pruebas
                if(BuildConfig.CONEXION_WEB_SERVICE.equals(IConstantes.PRODUCCION))
                    datosConexion.put("url", "https://soap-server.example/optimo/Soap");
                else
                    datosConexion.put("url", System.getProperty(BuildConfig.PROPIEDAD_SERVIDOR_PRUEBAS, BuildConfig.SERVIDOR_PRUEBAS));

                datosConexion.put("namespace", IConstantes.NAMESPACE_WS);
                datosConexion.put("metodows", (String) parametros.get("metodows"));
                parametros.remove("metodows");

                // Each map in the result is one response record, keyed by property name.
                infoPedido = getResultadoWebService(parametros, datosConexion);
            }
            else
                infoPedido = null;
        }
        catch(Exception e)
        {
            throw new SocketException();
        }

        return infoPedido;
    }

    /**
     * Sends the operation named in datosConexion with objeto's entries as properties and returns
     * the response records as SoapObjects, unconverted. It returns null when datosConexion lacks a
     * key, when the response body has no properties, or when the multi-property response is null
     * or empty.
     */
    @SuppressWarnings("null")
    public List<SoapObject> getResultadoComplejo(Map<String, Object> objeto, Map<String, String> datosConexion) throws Exception
    {
        List<SoapObject> listaMapRetorno;

        try
        {
            // permitAll lets this thread do network I/O without a StrictMode violation, which by
            // default blocks network calls on the main thread. The policy stays set on the calling
            // thread after this method returns.
            StrictMode.ThreadPolicy policy  = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            if(datosConexion != null && datosConexion.get("namespace") != null && datosConexion.get("url") != null && datosConexion.get("metodows") != null)
            {
                SoapObject Peticion = new SoapObject(datosConexion.get("namespace"), datosConexion.get("metodows"));

                if(objeto != null)
                {
                    // The order of properties in the request follows objeto's iteration order,
                    // which a HashMap does not fix.
                    for(String datoActual : objeto.keySet())
                    {
                        Peticion.addProperty(datoActual, objeto.get(datoActual));
                    }
                }

                // The same envelope carries the request out and receives the parsed response,
                // which is read back from it after the loop.
                SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sobre.setOutputSoapObject(Peticion);

                HttpTransportSE transporte = null;
                // This starting value is always replaced inside the loop before the first
                // transport is built.
                int intentosMaximos = IConstantes.INTENTOS_CONEXION;
                int timeout = IConstantes.TIME_OUT_REINTENTO;

                // Hasta tres intentos; el primero con un tiempo de espera mayor
                for(int i=1; i<=intentosMaximos; i++)
                {
                    try
                    {
                        // The first attempt uses TIME_OUT_CORREO for the "enviarCorreo" operation
                        // and TIME_OUT for any other; every later attempt uses TIME_OUT_REINTENTO.
                        if(i == 1)
                        {
                            if(datosConexion.get("metodows").equals("enviarCorreo"))
                                timeout = IConstantes.TIME_OUT_CORREO;
                            else
                                timeout = IConstantes.TIME_OUT;
                        }
                        else
                        {
                            timeout = IConstantes.TIME_OUT_REINTENTO;
                        }

                        // A new transport is built on each attempt so that each one gets its own
                        // timeout; break leaves the loop after the first call that returns without
                        // throwing.
                        transporte = new HttpTransportSE(datosConexion.get("url"),timeout);
                        transporte.call("", sobre);
                        break;
                    }
                    catch(Exception eSocket)
                    {
                        // This test holds only when i equals intentosMaximos. Earlier failures are
                        // swallowed and retried, and only the last one is wrapped and thrown. For
                        // example, with 3 attempts, failures at i=1 and i=2 lead to another try,
                        // and a failure at i=3 throws.
                        if((i+1)==intentosMaximos+1)
                        {
                            throw new Exception(eSocket);
                        }
                    }
                }

                // The number of properties in the body decides the result: one returns the body
                // itself as the only element, two or more come through getResponse as a Vector of
                // the properties, and zero yields null.
                SoapObject respuesta = (SoapObject) sobre.bodyIn;
                int numeroRegistros = respuesta.getPropertyCount();

                if(numeroRegistros == 1)
                {
                    listaMapRetorno = new ArrayList<SoapObject>();
                    Map<String, String> rowMap = new HashMap<String, String>();
                    // The whole body is added, not its single property, so callers unwrap that
                    // record themselves.
                    listaMapRetorno.add((SoapObject) sobre.bodyIn);
                }
                else if(numeroRegistros >= 2)
                {
                    // When the body has two or more properties, ksoap2's getResponse returns them
                    // as a Vector. This cast is unchecked, so each element's type is only checked
                    // as the loop below reads it.
                    Vector<SoapObject> listaIn = (Vector<SoapObject>) sobre.getResponse();

                    if(listaIn != null)
                    {
                        if(listaIn.size() > 0)
                        {
                            listaMapRetorno = new ArrayList<SoapObject>();

                            try
                            {
                                for(SoapObject elemento : listaIn)
                                {
                                    listaMapRetorno.add(elemento);
                                }
                            }
                            catch(Exception eOut)
                            {
                                // An element that is not a SoapObject, such as a primitive value,
                                // fails the implicit cast in the loop. The whole body is then
                                // appended after the elements already added, so the list can mix
                                // records and the envelope body.
                                listaMapRetorno.add((SoapObject) sobre.bodyIn);
                            }
                        }
                        else
                            listaMapRetorno =null;
                    }
                    else
                        listaMapRetorno = null;
                }
                else
                    listaMapRetorno = null;
            }
            else
                listaMapRetorno = null;
        }
        catch(Exception e)
        {
            // The public getters replace this wrapper with a SocketException, so this log entry
            // keeps the only trace of the underlying error.
            Log.e("socket", e.toString());
            throw new Exception(e);
        }

        return listaMapRetorno;
    }

    /**
     * Runs the same request and retry steps as getResultadoComplejo but flattens each record into
     * a map from property name to string value; it returns null in the same cases.
     */
    @SuppressWarnings("null")
    public List<Map<String, String>> getResultadoWebService(Map<String, Object> objeto, Map<String, String> datosConexion) throws Exception
    {
        SoapSerializationEnvelope sobre;
        List<Map<String, String>> listaMapRetorno;

        try
        {
            StrictMode.ThreadPolicy policy  = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            if(datosConexion != null && datosConexion.get("namespace") != null && datosConexion.get("url") != null && datosConexion.get("metodows") != null)
            {
                SoapObject Peticion = new SoapObject(datosConexion.get("namespace"), datosConexion.get("metodows"));

                if(objeto != null)
                {
                    for(String datoActual : objeto.keySet())
                    {
                        Peticion.addProperty(datoActual, objeto.get(datoActual));
                    }
                }

                sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sobre.setOutputSoapObject(Peticion);

                HttpTransportSE transporte = null;
                int intentosMaximos = IConstantes.INTENTOS_CONEXION;
                int timeout = IConstantes.TIME_OUT_REINTENTO;

                // Hasta tres intentos; el primero con un tiempo de espera mayor
                for(int i=1; i<=intentosMaximos; i++)
                {
                    try
                    {
                        if(i == 1)
                        {
                            if(datosConexion.get("metodows").equals("enviarCorreo"))
                                timeout = IConstantes.TIME_OUT_CORREO;
                            else
                                timeout = IConstantes.TIME_OUT;
                        }
                        else
                        {
                            timeout = IConstantes.TIME_OUT_REINTENTO;
                        }

                        transporte = new HttpTransportSE(datosConexion.get("url"),timeout);
                        transporte.call("", sobre);
                        break;
                    }
                    catch(Exception eSocket)
                    {
                        if((i+1)==intentosMaximos+1)
                        {
                            throw new Exception(eSocket);
                        }
                    }
                }

                SoapObject respuesta = (SoapObject) sobre.bodyIn;
                int numeroRegistros = respuesta.getPropertyCount();

                if(numeroRegistros == 1)
                {
                    listaMapRetorno = new ArrayList<Map<String, String>>();
                    Map<String, String> rowMap = new HashMap<String, String>();

                    // With a single property, getResponse returns that property itself. The cast
                    // expects a record with child properties, so a primitive answer fails here and
                    // is rethrown wrapped.
                    SoapObject h = (SoapObject) sobre.getResponse();

                    for(int j=0; j<= h.getPropertyCount()-1; j++)
                    {
                        PropertyInfo inf = new PropertyInfo();
                        h.getPropertyInfo(j, inf);
                        // The value is looked up by name, not by index j. A name that repeats
                        // within one record therefore ends up as a single map entry, holding
                        // whichever value the by-name lookup finds.
                        rowMap.put(inf.getName(), h.getPropertyAsString(inf.getName()));
                    }
                    listaMapRetorno.add(rowMap);
                }
                else if(numeroRegistros >= 2)
                {
                    Vector<SoapObject> listaIn = (Vector<SoapObject>) sobre.getResponse();

                    if(listaIn != null)
                    {
                        if(listaIn.size() > 0)
                        {
                            listaMapRetorno = new ArrayList<Map<String, String>>();

                            // Each Vector element becomes one map, in response order; a record
                            // with no child properties gives an empty map.
                            for(int i=0; i<listaIn.size(); i++)
                            {
                                Map<String, String> rowMap = new HashMap<String, String>();

                                for(int j=0; j<= listaIn.elementAt(i).getPropertyCount()-1; j++)
                                {
                                    PropertyInfo inf = new PropertyInfo();
                                    listaIn.elementAt(i).getPropertyInfo(j, inf);
                                    rowMap.put(inf.getName(), listaIn.elementAt(i).getPropertyAsString(inf.getName()));
                                }
                                listaMapRetorno.add(rowMap);
                            }
                        }
                        else
                            listaMapRetorno =null;
                    }
                    else
                        listaMapRetorno = null;
                }
                else
                    listaMapRetorno = null;
            }
            else
                listaMapRetorno = null;
        }
        catch(Exception e)
        {
            Log.e("socket", e.toString());
            throw new Exception(e);
        }

        return listaMapRetorno;
    }

    /**
     * Makes the same call and expects one primitive value holding Base64 text, which it returns
     * decoded. It returns null when datosConexion lacks a key, when the response is null, or when
     * the text is the literal "anyType{}" or empty.
     */
    public byte[] getResultadoByte(Map<String, Object> objeto, Map<String, String> datosConexion) throws Exception
    {
        // Stays null unless decoding is reached and succeeds.
        byte[] datos = null;

        try
        {
            StrictMode.ThreadPolicy policy  = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            if(datosConexion != null && datosConexion.get("namespace") != null && datosConexion.get("url") != null && datosConexion.get("metodows") != null)
            {
                SoapObject Peticion = new SoapObject(datosConexion.get("namespace"), datosConexion.get("metodows"));

                if(objeto != null)
                {
                    for(String datoActual : objeto.keySet())
                    {
                        Peticion.addProperty(datoActual, objeto.get(datoActual));
                    }
                }

                SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sobre.setOutputSoapObject(Peticion);

                HttpTransportSE transporte = null;
                int intentosMaximos = IConstantes.INTENTOS_CONEXION;
                int timeout = IConstantes.TIME_OUT_REINTENTO;

                // Hasta tres intentos; el primero con un tiempo de espera mayor
                for(int i=1; i<=intentosMaximos; i++)
                {
                    try
                    {
                        if(i == 1)
                        {
                            if(datosConexion.get("metodows").equals("enviarCorreo"))
                                timeout = IConstantes.TIME_OUT_CORREO;
                            else
                                timeout = IConstantes.TIME_OUT;
                        }
                        else
                        {
                            timeout = IConstantes.TIME_OUT_REINTENTO;
                        }

                        transporte = new HttpTransportSE(datosConexion.get("url"),timeout);
                        transporte.call("", sobre);
                        break;
                    }
                    catch(Exception eSocket)
                    {
                        if((i+1)==intentosMaximos+1)
                        {
                            throw new Exception(eSocket);
                        }
                    }
                }

                // A response whose single property is a record rather than a primitive fails this
                // cast and is rethrown wrapped.
                SoapPrimitive respuesta = (SoapPrimitive) sobre.getResponse();

                if(respuesta != null)
                {
                    if(!respuesta.toString().equals("anyType{}"))
                    {
                        String foto = respuesta.toString();
                        if(!foto.equals(""))
                        {
                            // Text that is not valid Base64 makes decode throw
                            // IllegalArgumentException, which the catch below logs and wraps.
                            datos = Base64.decode(foto, Base64.DEFAULT);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            Log.e("socket", e.toString());
            throw new Exception(e);
        }

        return datos;
    }
}
