// Stand-in for the ksoap2-android library (org.ksoap2.serialization): SOAP 1.1 envelope that writes
// the request SoapObject as XML (operation element in its namespace, one unqualified child element
// per property, null as xsi:nil) and reads the answer into SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope
{
    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject)
    {
        bodyOut = soapObject;
    }

    /**
     * The single property of the response element, a Vector of its properties when there are
     * several, null when there is none. A Fault answer is thrown.
     */
    public Object getResponse() throws SoapFault
    {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;

        SoapObject respuesta = (SoapObject) bodyIn;

        if (respuesta == null || respuesta.getPropertyCount() == 0)
            return null;
        if (respuesta.getPropertyCount() == 1)
            return respuesta.getProperty(0);

        Vector<Object> propiedades = new Vector<>();
        for (int i = 0; i < respuesta.getPropertyCount(); i++)
            propiedades.add(respuesta.getProperty(i));
        return propiedades;
    }

    @Override
    public byte[] createRequestData() throws IOException
    {
        SoapObject peticion = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:soap=\"").append(ENV).append("\"><soap:Body>");

        if (peticion.getNamespace() != null && !peticion.getNamespace().isEmpty())
            sb.append("<op:").append(peticion.getName()).append(" xmlns:op=\"").append(escapar(peticion.getNamespace())).append("\">");
        else
            sb.append('<').append(peticion.getName()).append('>');
        escribirPropiedades(sb, peticion);
        sb.append(peticion.getNamespace() != null && !peticion.getNamespace().isEmpty() ? "</op:" : "</").append(peticion.getName()).append('>');

        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void escribirPropiedades(StringBuilder sb, SoapObject objeto)
    {
        PropertyInfo info = new PropertyInfo();

        for (int i = 0; i < objeto.getPropertyCount(); i++)
        {
            objeto.getPropertyInfo(i, info);
            String nombre = info.getName();
            Object valor = info.getValue();

            if (valor == null)
            {
                sb.append('<').append(nombre).append(" xsi:nil=\"true\"/>");
            }
            else if (valor instanceof SoapObject)
            {
                sb.append('<').append(nombre).append('>');
                escribirPropiedades(sb, (SoapObject) valor);
                sb.append("</").append(nombre).append('>');
            }
            else
            {
                // Values go out as bare element text with no xsi:type attribute. ksoap2, with its
                // default implicitTypes of false, writes a type attribute on each property.
                sb.append('<').append(nombre).append('>')
                        .append(escapar(valor.toString())).append("</").append(nombre).append('>');
            }
        }
    }

    private static String escapar(String texto)
    {
        StringBuilder sb = new StringBuilder(texto.length());
        for (int i = 0; i < texto.length(); i++)
        {
            char c = texto.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void parseResponse(InputStream in) throws IOException
    {
        Document documento;

        try
        {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            fabrica.setExpandEntityReferences(false);
            try
            {
                fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (Exception noSoportada) {}
            documento = fabrica.newDocumentBuilder().parse(in);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("Invalid SOAP response: " + e.getMessage(), e);
        }

        Element sobre = documento.getDocumentElement();
        Element cuerpo = null;
        if ("Envelope".equals(nombreLocal(sobre)))
        {
            for (Element hijo : hijos(sobre))
            {
                if ("Body".equals(nombreLocal(hijo)))
                    cuerpo = hijo;
            }
        }
        if (cuerpo == null)
            throw new IOException("Invalid SOAP response: no Envelope/Body");

        List<Element> contenido = hijos(cuerpo);
        if (contenido.isEmpty())
        {
            bodyIn = null;
            return;
        }

        Element respuesta = contenido.get(0);
        if ("Fault".equals(nombreLocal(respuesta)) && ENV.equals(respuesta.getNamespaceURI()))
        {
            bodyIn = new SoapFault(texto(respuesta, "faultcode"), texto(respuesta, "faultstring"));
        }
        else
        {
            SoapObject objeto = new SoapObject(respuesta.getNamespaceURI(), nombreLocal(respuesta));
            agregarHijos(objeto, respuesta);
            bodyIn = objeto;
        }
    }

    private static void agregarHijos(SoapObject objeto, Element elemento)
    {
        for (Element hijo : hijos(elemento))
            objeto.addProperty(nombreLocal(hijo), leerValor(hijo));
    }

    /** null for a nil element, SoapPrimitive for text, else a SoapObject of its children. */
    private static Object leerValor(Element elemento)
    {
        String nil = elemento.getAttributeNS(XSI, "nil");
        if ("true".equals(nil) || "1".equals(nil))
            return null;

        String texto = elemento.getTextContent();
        if (hijos(elemento).isEmpty() && texto != null && !texto.isEmpty())
            return new SoapPrimitive(texto);

        SoapObject objeto = new SoapObject(null, null);
        agregarHijos(objeto, elemento);
        return objeto;
    }

    private static List<Element> hijos(Node nodo)
    {
        List<Element> lista = new ArrayList<>();
        for (Node n = nodo.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                lista.add((Element) n);
        }
        return lista;
    }

    private static String nombreLocal(Node nodo)
    {
        return nodo.getLocalName() != null ? nodo.getLocalName() : nodo.getNodeName();
    }

    private static String texto(Element padre, String nombre)
    {
        for (Element hijo : hijos(padre))
        {
            if (nombre.equals(nombreLocal(hijo)))
                return hijo.getTextContent();
        }
        return null;
    }
}
