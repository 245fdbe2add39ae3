/*
 * Stand-in for the óptimo SOAP server used by tests and local runs (the real backend cannot be had
 * here). SOAP 1.1 over com.sun.net.httpserver, POST at /optimo/Soap, namespace http://optimo/,
 * bound to the loopback address. It answers the methods the app calls from the data in
 * DatosOptimo, loaded from datos-optimo.xml (class-path resource) or from a given file, and keeps
 * there the finished work received with getEnviarCronogramasServidor.
 * JDK only, so it also runs alone:
 *   java -cp target/classes servidoroptimo.ServidorOptimo [port, default -Doptimo.puerto or 8080] [data file]
 * While it runs, each line typed on its standard input names another data file to load in place of the current data.
 * In tests: ServidorOptimo s = new ServidorOptimo(0).iniciar(); s.getUrl(); ... s.detener();
 */
package servidoroptimo;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorOptimo
{
    public static final String NAMESPACE = "http://optimo/";
    public static final String RUTA = "/optimo/Soap";
    public static final String DATOS = "datos-optimo.xml";

    /** Methods answered with rows of one table (filters id + tipo); the wrapper is the table name. */
    private static final Map<String, String> TABLAS = new HashMap<>();

    static
    {
        TABLAS.put("getTecnicos", "tecnicos");
        TABLAS.put("getClientes", "clientes");
        TABLAS.put("getClasesSoportesBiomedicos", "clases_soportes_biomedicos");
        TABLAS.put("getClasificacionesBiomedicas", "clasificaciones_biomedicas");
        TABLAS.put("getClasificacionesRiesgo", "clasificaciones_riesgo");
        TABLAS.put("getEquipos", "equipos");
        TABLAS.put("getFotosEquipos", "fotos_equipos");
        TABLAS.put("getReportesFallas", "reportes_fallas");
        TABLAS.put("getCronograma", "cronogramas");
        TABLAS.put("getActividadesInformeEquipo", "actividades_informe_equipo");
    }

    private final int puertoPedido;
    private final DatosOptimo datos = new DatosOptimo();
    private HttpServer servidor;
    private int puerto;

    /** Port from the system property optimo.puerto, 8080 by default. */
    public ServidorOptimo()
    {
        this(Integer.getInteger("optimo.puerto", 8080));
    }

    /** @param puerto 0 picks a free port (see getPuerto after iniciar). */
    public ServidorOptimo(int puerto)
    {
        this.puertoPedido = puerto;
    }

    /** Starts listening; loads the shipped data file first if no data was loaded yet. */
    public ServidorOptimo iniciar() throws IOException
    {
        if(!datos.isCargado())
        {
            try(InputStream entrada = ServidorOptimo.class.getResourceAsStream(DATOS))
            {
                if(entrada == null)
                    throw new IOException("No está " + DATOS + " en el class path; indique el archivo de datos");
                cargarDatos(entrada);
            }
        }
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puertoPedido), 0);
        servidor.createContext(RUTA, this::atender);
        servidor.start();
        puerto = servidor.getAddress().getPort();
        return this;
    }

    /** The port it listens on (the one picked when created with 0). */
    public int getPuerto()
    {
        return puerto;
    }

    public String getUrl()
    {
        return "http://localhost:" + getPuerto() + RUTA;
    }

    public void detener()
    {
        if(servidor != null)
            servidor.stop(0);
        servidor = null;
    }

    /** Replaces the data (also while running); see DatosOptimo.cargar for the update dates. */
    public void cargarDatos(InputStream entrada) throws IOException
    {
        try
        {
            datos.cargar(entrada);
        }
        catch(IOException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new IOException("Archivo de datos no válido: " + e.getMessage(), e);
        }
    }

    public void cargarDatos(Path archivo) throws IOException
    {
        try(InputStream entrada = Files.newInputStream(archivo))
        {
            cargarDatos(entrada);
        }
    }

    /** What the server kept of a fragment of getEnviarCronogramasServidor for one of its schedules. */
    public List<Map<String, String>> getRecibidos(int idCronograma, String fragmento)
    {
        return datos.getRecibidos(idCronograma, fragmento);
    }

    public static void main(String[] args) throws Exception
    {
        ServidorOptimo servidor = args.length > 0 ? new ServidorOptimo(Integer.parseInt(args[0])) : new ServidorOptimo();
        if(args.length > 1)
            servidor.cargarDatos(Paths.get(args[1]));
        servidor.iniciar();
        System.out.println("Servidor óptimo de pruebas en " + servidor.getUrl()
                + " (escriba la ruta de otro archivo de datos y Enter para cargarlo en su lugar)");
        BufferedReader lector = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for(String linea; (linea = lector.readLine()) != null; )
        {
            try
            {
                if(!linea.trim().isEmpty())
                {
                    servidor.cargarDatos(Paths.get(linea.trim()));
                    System.out.println("Datos cargados de " + linea.trim());
                }
            }
            catch(IOException e)
            {
                System.out.println("No se cargaron los datos: " + e.getMessage());
            }
        }
    }

    private void atender(HttpExchange intercambio) throws IOException
    {
        int codigo = 200;
        String cuerpo;
        try(InputStream entrada = intercambio.getRequestBody())
        {
            if(!RUTA.equals(intercambio.getRequestURI().getPath()) || !"POST".equals(intercambio.getRequestMethod()))
                throw new SolicitudInvalida("Solo se atiende POST en " + RUTA);
            Element metodo = leerMetodo(entrada);
            cuerpo = responder(metodo.getLocalName(), leerParametros(metodo));
        }
        catch(Exception e)
        {
            codigo = 500;
            cuerpo = "<soap:Fault><faultcode>soap:" + (e instanceof SolicitudInvalida ? "Client" : "Server") + "</faultcode>"
                    + "<faultstring>" + escapar(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }

        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\""
                + XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI + "\"><soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, bytes.length);
        try(OutputStream salida = intercambio.getResponseBody())
        {
            salida.write(bytes);
        }
    }

    /** The method element: first element in the SOAP Body, in the namespace http://optimo/. */
    private static Element leerMetodo(InputStream entrada) throws SolicitudInvalida
    {
        Element raiz;
        try
        {
            raiz = DatosOptimo.leerXml(entrada, true);
        }
        catch(Exception e)
        {
            throw new SolicitudInvalida("XML no válido: " + e.getMessage());
        }
        Element cuerpo = "Envelope".equals(raiz.getLocalName()) ? primerHijo(raiz, "Body") : null;
        Element metodo = cuerpo == null ? null : primerHijo(cuerpo, null);
        if(metodo == null)
            throw new SolicitudInvalida("Falta el método en el cuerpo SOAP");
        if(!NAMESPACE.equals(metodo.getNamespaceURI()))
            throw new SolicitudInvalida("El método debe ir en el namespace " + NAMESPACE);
        return metodo;
    }

    private static Element primerHijo(Element padre, String nombre)
    {
        for(Node nodo = padre.getFirstChild(); nodo != null; nodo = nodo.getNextSibling())
        {
            if(nodo.getNodeType() == Node.ELEMENT_NODE && (nombre == null || nombre.equals(nodo.getLocalName())))
                return (Element) nodo;
        }
        return null;
    }

    /** Child elements by local name → trimmed text; null for xsi:nil / xsi:null. */
    private static Map<String, String> leerParametros(Element metodo)
    {
        Map<String, String> parametros = new HashMap<>();
        for(Node nodo = metodo.getFirstChild(); nodo != null; nodo = nodo.getNextSibling())
        {
            if(nodo.getNodeType() != Node.ELEMENT_NODE)
                continue;
            boolean nulo = false;
            NamedNodeMap atributos = nodo.getAttributes();
            for(int i = 0; i < atributos.getLength(); i++)
            {
                Attr atributo = (Attr) atributos.item(i);
                nulo |= XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI.equals(atributo.getNamespaceURI())
                        && ("nil".equals(atributo.getLocalName()) || "null".equals(atributo.getLocalName()))
                        && ("true".equals(atributo.getValue()) || "1".equals(atributo.getValue()));
            }
            parametros.put(nodo.getLocalName(), nulo ? null : nodo.getTextContent().trim());
        }
        return parametros;
    }

    private String responder(String metodo, Map<String, String> parametros) throws SolicitudInvalida
    {
        StringBuilder xml = new StringBuilder("<").append(metodo).append("Response xmlns=\"").append(NAMESPACE).append("\">");
        String tabla = TABLAS.get(metodo);

        if(metodo.equals("getTecnicos"))
        {
            Integer id = entero(parametros, "id");
            for(Map<String, String> fila : datos.getFilas(tabla, null, null, null))
            {
                if(id == null || id.toString().equals(fila.get("id")))
                    fila(xml, tabla, DatosOptimo.CAMPOS.get(tabla), fila);
            }
        }
        else if(tabla != null)
        {
            Integer id = entero(parametros, "id");
            String tipo = parametros.get("tipo");
            if(id != null && !"insert".equals(tipo) && !"update".equals(tipo))
                throw new SolicitudInvalida("tipo debe ser insert o update junto con id");
            Integer idTecnico = tabla.equals("reportes_fallas") || tabla.equals("cronogramas") ? entero(parametros, "id_tecnico") : null;
            for(Map<String, String> fila : datos.getFilas(tabla, id, tipo, idTecnico))
                fila(xml, tabla, DatosOptimo.CAMPOS.get(tabla), fila);
        }
        else if(metodo.equals("getCronogramaUpdate"))
        {
            String sarta = parametros.get("sarta");
            if(sarta == null)
                throw new SolicitudInvalida("Falta sarta");
            List<Integer> ids = new ArrayList<>();
            for(String parte : sarta.split(","))
            {
                try
                {
                    if(!parte.trim().isEmpty())
                        ids.add(Integer.valueOf(parte.trim()));
                }
                catch(NumberFormatException e)
                {
                    throw new SolicitudInvalida("sarta no válida: " + sarta);
                }
            }
            for(Map<String, String> fila : datos.getCronogramas(ids))
                fila(xml, "cronogramas", DatosOptimo.CAMPOS.get("cronogramas"), fila);
        }
        else if(metodo.equals("getFechasActualizacion"))
        {
            for(Map<String, String> fila : datos.getFechasActualizacion())
                fila(xml, "fechas_actualizacion", new ArrayList<>(fila.keySet()), fila);
        }
        else if(metodo.equals("aTE"))
        {
            xml.append("<is_ate>").append(datos.registrarToken(entero(parametros, "ce"), parametros.get("t"))).append("</is_ate>");
        }
        else if(metodo.equals("getEnviarCronogramasServidor"))
        {
            Map<String, List<Map<String, String>>> enviado = new HashMap<>();
            for(String nombre : DatosOptimo.FRAGMENTOS)
                enviado.put(nombre, fragmento(parametros.get(nombre)));
            if(enviado.get("cronogramas").isEmpty())
                throw new SolicitudInvalida("Falta cronogramas");
            for(Map<String, String> respuesta : datos.recibir(enviado))
            {
                xml.append("<cronogramas_enviados>");
                elementos(xml, respuesta, "viejoId id tipoMantenimiento fechaProgramacion tCadenaFechaEnvioServidor");
                elementos(xml.append("<equipo>"), respuesta, "equipo.id equipo.nombreEquipo equipo.codigoQr");
                elementos(xml.append("</equipo>"), respuesta, "tConcepto tSolucion tEliminadoEspecial");
                xml.append("</cronogramas_enviados>");
            }
        }
        else
        {
            throw new SolicitudInvalida("Método desconocido: " + metodo);
        }
        return xml.append("</").append(metodo).append("Response>").toString();
    }

    /** One row element; every field present, nil when empty; "@" fields as <name><id>n</id></name>. */
    private static void fila(StringBuilder xml, String nombre, List<String> campos, Map<String, String> fila)
    {
        xml.append('<').append(nombre).append('>');
        for(String campo : campos)
        {
            boolean anidado = campo.startsWith("@");
            campo = anidado ? campo.substring(1) : campo;
            String valor = fila.get(campo);
            if(valor == null || valor.trim().isEmpty())
                xml.append('<').append(campo).append(" xsi:nil=\"true\"/>");
            else if(anidado)
                xml.append('<').append(campo).append("><id>").append(escapar(valor.trim())).append("</id></").append(campo).append('>');
            else
                xml.append('<').append(campo).append('>').append(escapar(valor)).append("</").append(campo).append('>');
        }
        xml.append("</").append(nombre).append('>');
    }

    /** Elements with the given fields (the part after "." names the element), nil when missing. */
    private static void elementos(StringBuilder xml, Map<String, String> fila, String campos)
    {
        for(String campo : campos.split(" "))
        {
            String valor = fila.get(campo);
            campo = campo.substring(campo.indexOf('.') + 1);
            if(valor == null)
                xml.append('<').append(campo).append(" xsi:nil=\"true\"/>");
            else
                xml.append('<').append(campo).append('>').append(escapar(valor)).append("</").append(campo).append('>');
        }
    }

    /**
     * A fragment as the app sends it (sibling elements without a root, each with one element per
     * field) → its rows; a field whose text is "null" is left out.
     */
    private static List<Map<String, String>> fragmento(String texto) throws SolicitudInvalida
    {
        List<Map<String, String>> filas = new ArrayList<>();
        Element raiz;
        try
        {
            raiz = DatosOptimo.leerXml(new ByteArrayInputStream(("<r>" + (texto == null ? "" : texto) + "</r>")
                    .getBytes(StandardCharsets.UTF_8)), false);
        }
        catch(Exception e)
        {
            throw new SolicitudInvalida("Fragmento no válido: " + e.getMessage());
        }
        for(Node nodo = raiz.getFirstChild(); nodo != null; nodo = nodo.getNextSibling())
        {
            if(nodo.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Map<String, String> fila = new HashMap<>();
            for(Node campo = nodo.getFirstChild(); campo != null; campo = campo.getNextSibling())
            {
                String valor = campo.getTextContent().trim();
                if(campo.getNodeType() == Node.ELEMENT_NODE && !valor.equals("null"))
                    fila.putIfAbsent(campo.getNodeName(), valor);
            }
            filas.add(fila);
        }
        return filas;
    }

    private static Integer entero(Map<String, String> parametros, String nombre) throws SolicitudInvalida
    {
        String valor = parametros.get(nombre);
        try
        {
            return valor == null || valor.isEmpty() ? null : Integer.valueOf(valor);
        }
        catch(NumberFormatException e)
        {
            throw new SolicitudInvalida(nombre + " no es un entero: " + valor);
        }
    }

    private static String escapar(String texto)
    {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A bad request: answered with a soap:Client fault. */
    private static class SolicitudInvalida extends Exception
    {
        SolicitudInvalida(String mensaje)
        {
            super(mensaje);
        }
    }
}
