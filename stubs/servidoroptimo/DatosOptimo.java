/*
 * Stand-in for the óptimo SOAP server used by tests and local runs: the data it serves, kept in
 * memory. Loaded from an XML file (see datos-optimo.xml): one element per row, named as the
 * table's wrapper in the answers, with the contract's field names as attributes. A nested object
 * (equipo, tecnico, cliente...) is written as its id. Dates may be relative to the day of the load:
 * "hoy", "hoy-3", "hoy+2 08:00:00". JDK only.
 */
package servidoroptimo;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

class DatosOptimo
{
    static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Fields of each table in the contract's order; "@" marks a nested object sent as <name><id>..</id></name>. */
    static final Map<String, List<String>> CAMPOS = new LinkedHashMap<>();
    /** Table → its column in getFechasActualizacion. */
    static final Map<String, String> COLUMNA_FECHA = new LinkedHashMap<>();

    static
    {
        tabla("tecnicos", null, "id nombres correoElectronico clave estadoVigencia telefono documento cargo"
                + " informeMantenimiento reporteFallas cronograma firma token");
        tabla("clientes", "tClientes", "id cliente nit representante correoElectronico clave telefono direccionFisica"
                + " ubicacion cargo estadoVigencia informeMantenimiento reporteFallas cronograma hojaVida indicadoresGestion firma");
        tabla("clases_soportes_biomedicos", "tClasesSoportesBiomedicos", "id nombre indicativoVigencia");
        tabla("clasificaciones_biomedicas", "tClasificacionesBiomedicas", "id nombre indicativoVigencia");
        tabla("clasificaciones_riesgo", "tClasificacionesRiesgo", "id nombre indicativoVigencia");
        tabla("equipos", "tEquipos", "id nombreEquipo numeroInventario marca modelo numeroSerie estado codigoQr"
                + " descripcionEquipo servicio equipo registroInvima datosTecnicos potencia voltaje corriente frecuencia"
                + " numeroFases minimoPresion maximoPresion minimoTemperatura maximoTemperatura mediciones"
                + " requiereCalibracion contieneBaterias numeroBaterias proveedor telefono correoElectronico equipoBiomedico"
                + " @cliente @clasificacionBiomedica @clasificacionRiesgo @claseSoporteBiomedico");
        tabla("fotos_equipos", "tFotosEquipos", "id leyenda @equipo tfotoDecodificada");
        tabla("reportes_fallas", "tReporteFallas", "id descripcionFalla conceptoCierreManual estado tFechaAtencion"
                + " tFechaFalla tFotoDecodificada @equipo");
        tabla("cronogramas", "tCronograma", "id costo duracion estado tipoMantenimiento fechaDesdeHolgura"
                + " fechaHastaHolgura fechaProgramacion tFechaHoraAprobacionCliente tFechaHoraAtencion holgura"
                + " versionReporte @equipo @tecnico @reporteFalla");
        tabla("actividades_informe_equipo", "tActividadesInformeEquipo", "id actividad indicativoVigencia posicion @equipo");
    }

    private static void tabla(String nombre, String columnaFecha, String campos)
    {
        CAMPOS.put(nombre, Arrays.asList(campos.split(" ")));
        if(columnaFecha != null)
            COLUMNA_FECHA.put(nombre, columnaFecha);
    }

    /** The fragments of getEnviarCronogramasServidor; all but the first two hang from a schedule by id_cronograma. */
    static final List<String> FRAGMENTOS = Arrays.asList("cronogramas", "reportes_fallas", "informes_mantenimientos",
            "actividades_mantenimientos", "actividades_no_preventivas", "baterias_mantenimiento", "materiales_fotograficos");
    /** Schedule field ← field sent in the cronogramas fragment. */
    private static final String[][] CRONOGRAMA_ENVIADO = {{"tecnico", "id_tecnico"}, {"equipo", "id_equipo"},
            {"tipoMantenimiento", "tipo_mantenimiento"}, {"estado", "estado"}, {"costo", "costo"}, {"duracion", "duracion"},
            {"holgura", "holgura"}, {"versionReporte", "version_reporte"}, {"fechaProgramacion", "fecha_programacion"},
            {"fechaDesdeHolgura", "fecha_desde_holgura"}, {"fechaHastaHolgura", "fecha_hasta_holgura"},
            {"tFechaHoraAtencion", "fecha_hora_atencion"}, {"tFechaHoraAprobacionCliente", "fecha_hora_aprobacion_cliente"}};

    private static final Pattern FECHA_RELATIVA = Pattern.compile("hoy([+-]\\d+)?( \\d\\d:\\d\\d:\\d\\d)?");

    /** Table → rows by id; each row maps a field name (without "@") to its text. */
    private Map<String, TreeMap<Integer, Map<String, String>>> tablas;
    /** Table → dates {insert, update, delete} as yyyy-MM-dd HH:mm:ss. */
    private final Map<String, String[]> fechas = new HashMap<>();
    /** What getEnviarCronogramasServidor kept: schedule id → fragment → rows (id_cronograma = that id). */
    private final Map<Integer, Map<String, List<Map<String, String>>>> recibidos = new HashMap<>();
    /** Tokens registered by aTE, by technician id (kept across loads). */
    private final Map<Integer, String> tokens = new HashMap<>();

    synchronized boolean isCargado()
    {
        return tablas != null;
    }

    /** Replaces all data; each table's insert/update/delete date moves to now if rows were added/changed/removed. */
    void cargar(InputStream entrada) throws Exception
    {
        Element raiz = leerXml(entrada, false);
        LocalDate hoy = LocalDate.now();

        Map<String, TreeMap<Integer, Map<String, String>>> nuevas = new LinkedHashMap<>();
        for(String tabla : CAMPOS.keySet())
            nuevas.put(tabla, new TreeMap<>());

        for(Node nodo = raiz.getFirstChild(); nodo != null; nodo = nodo.getNextSibling())
        {
            if(nodo.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String tabla = nodo.getNodeName();
            List<String> campos = CAMPOS.get(tabla);
            if(campos == null)
                throw new IllegalArgumentException("Tabla desconocida: " + tabla);

            Map<String, String> fila = new LinkedHashMap<>();
            NamedNodeMap atributos = nodo.getAttributes();
            for(int i = 0; i < atributos.getLength(); i++)
            {
                String campo = atributos.item(i).getNodeName();
                if(!campos.contains(campo) && !campos.contains("@" + campo))
                    throw new IllegalArgumentException("Campo desconocido en " + tabla + ": " + campo);
                fila.put(campo, resolverFecha(atributos.item(i).getNodeValue(), hoy));
            }
            Integer id = Integer.valueOf(fila.getOrDefault("id", "").trim());
            if(nuevas.get(tabla).put(id, fila) != null)
                throw new IllegalArgumentException("Id repetido en " + tabla + ": " + id);
        }

        synchronized(this)
        {
            String ahora = LocalDateTime.now().format(FECHA_HORA);
            for(String tabla : COLUMNA_FECHA.keySet())
            {
                String[] fechasTabla = fechas.get(tabla);
                if(tablas == null || fechasTabla == null)
                {
                    fechas.put(tabla, new String[] {ahora, ahora, ahora});
                    continue;
                }
                Map<Integer, Map<String, String>> viejas = tablas.get(tabla), filas = nuevas.get(tabla);
                boolean alta = false, cambio = false, baja = false;
                for(Map.Entry<Integer, Map<String, String>> fila : filas.entrySet())
                {
                    Map<String, String> vieja = viejas.get(fila.getKey());
                    alta |= vieja == null;
                    cambio |= vieja != null && !vieja.equals(fila.getValue());
                }
                for(Integer id : viejas.keySet())
                    baja |= !filas.containsKey(id);
                if(alta)
                    fechasTabla[0] = siguiente(fechasTabla[0], ahora);
                if(cambio)
                    fechasTabla[1] = siguiente(fechasTabla[1], ahora);
                if(baja)
                    fechasTabla[2] = siguiente(fechasTabla[2], ahora);
            }
            tablas = nuevas;
        }
    }

    /** Parses without DTDs and without printing parse errors (they are thrown). */
    static Element leerXml(InputStream entrada, boolean conNamespaces) throws Exception
    {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(conNamespaces);
        fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        fabrica.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        DocumentBuilder lector = fabrica.newDocumentBuilder();
        lector.setErrorHandler(new DefaultHandler());
        return lector.parse(entrada).getDocumentElement();
    }

    /** "hoy[+-n][ HH:mm:ss]" → yyyy-MM-dd[ HH:mm:ss] counted from the given day; other text unchanged. */
    static String resolverFecha(String valor, LocalDate hoy)
    {
        Matcher m = FECHA_RELATIVA.matcher(valor.trim());
        if(!m.matches())
            return valor;
        String fecha = hoy.plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""))).toString();
        return m.group(2) == null ? fecha : fecha + m.group(2);
    }

    /** The new date: now, or one second after the previous one so that it always moves forward. */
    private static String siguiente(String anterior, String ahora)
    {
        if(ahora.compareTo(anterior) > 0)
            return ahora;
        return LocalDateTime.parse(anterior, FECHA_HORA).plusSeconds(1).format(FECHA_HORA);
    }

    /** Rows {id, tXxx...} for the ids insert, update and delete. */
    synchronized List<Map<String, String>> getFechasActualizacion()
    {
        List<Map<String, String>> filas = new ArrayList<>();
        String[] ids = {"insert", "update", "delete"};
        for(int i = 0; i < ids.length; i++)
        {
            Map<String, String> fila = new LinkedHashMap<>();
            fila.put("id", ids[i]);
            for(Map.Entry<String, String> columna : COLUMNA_FECHA.entrySet())
                fila.put(columna.getValue(), fechas.get(columna.getKey())[i]);
            filas.add(fila);
        }
        return filas;
    }

    /**
     * Rows of a table. With id: tipo "insert" gives the rows above it, "update" every row up to it.
     * With idTecnico: only that technician's schedules, or the fault reports tied to them.
     */
    synchronized List<Map<String, String>> getFilas(String tabla, Integer id, String tipo, Integer idTecnico)
    {
        Set<String> reportesTecnico = new HashSet<>();
        if(idTecnico != null)
        {
            for(Map<String, String> cronograma : tablas.get("cronogramas").values())
            {
                if(String.valueOf(idTecnico).equals(cronograma.get("tecnico")))
                    reportesTecnico.add(cronograma.get("reporteFalla"));
            }
        }

        List<Map<String, String>> filas = new ArrayList<>();
        for(Map.Entry<Integer, Map<String, String>> fila : tablas.get(tabla).entrySet())
        {
            if(id != null && ("insert".equals(tipo) ? fila.getKey() <= id : fila.getKey() > id))
                continue;
            if(idTecnico != null && tabla.equals("cronogramas") && !String.valueOf(idTecnico).equals(fila.getValue().get("tecnico")))
                continue;
            if(idTecnico != null && tabla.equals("reportes_fallas") && !reportesTecnico.contains(String.valueOf(fila.getKey())))
                continue;
            filas.add(conToken(tabla, fila.getKey(), fila.getValue()));
        }
        return filas;
    }

    /** The current schedule for each of the ids that still exists. */
    synchronized List<Map<String, String>> getCronogramas(List<Integer> ids)
    {
        List<Map<String, String>> filas = new ArrayList<>();
        for(Integer id : new LinkedHashSet<>(ids))
        {
            if(tablas.get("cronogramas").containsKey(id))
                filas.add(tablas.get("cronogramas").get(id));
        }
        return filas;
    }

    /**
     * getEnviarCronogramasServidor: each sent schedule is checked against the data; an accepted one
     * is stored (an app-made one, id < 0, under a new id, with its fault report if that is new too)
     * with the rows of the other fragments that hang from it, and the table dates move as on a load.
     * One answer per schedule: viejoId, id, tipoMantenimiento, fechaProgramacion, equipo.*, and
     * tCadenaFechaEnvioServidor when accepted or tConcepto, tSolucion, tEliminadoEspecial when not.
     */
    synchronized List<Map<String, String>> recibir(Map<String, List<Map<String, String>>> enviado)
    {
        String ahora = LocalDateTime.now().format(FECHA_HORA);
        TreeMap<Integer, Map<String, String>> cronogramas = tablas.get("cronogramas"), reportes = tablas.get("reportes_fallas");
        boolean[] cambios = new boolean[4]; // cronogramas alta, cambio; reportes alta, cambio
        List<Map<String, String>> respuestas = new ArrayList<>();
        for(Map<String, String> enviada : enviado.get("cronogramas"))
        {
            String viejoId = enviada.get("id");
            int id = Integer.parseInt(viejoId);
            Map<String, String> equipo = fila("equipos", enviada.get("id_equipo")), guardada = id < 0 ? null : cronogramas.get(id);
            Map<String, String> respuesta = new HashMap<>();
            respuesta.put("viejoId", viejoId);
            respuesta.put("id", viejoId);
            respuesta.put("tipoMantenimiento", enviada.get("tipo_mantenimiento"));
            respuesta.put("fechaProgramacion", enviada.get("fecha_programacion"));
            respuesta.put("equipo.id", enviada.get("id_equipo"));
            respuesta.put("equipo.nombreEquipo", equipo == null ? enviada.get("nombre_equipo") : equipo.get("nombreEquipo"));
            respuesta.put("equipo.codigoQr", equipo == null ? enviada.get("qr_equipo") : equipo.get("codigoQr"));
            respuestas.add(respuesta);
            String[] rechazo = rechazo(enviada, guardada, equipo, enviado);
            if(rechazo != null)
            {
                respuesta.put("tConcepto", rechazo[0]);
                respuesta.put("tSolucion", rechazo[1]);
                respuesta.put("tEliminadoEspecial", rechazo[2]);
                continue;
            }
            respuesta.put("tCadenaFechaEnvioServidor", ahora);
            // one received before that came back to the app with a download (without its report) is taken as received again
            if(recibidos.containsKey(id))
                continue;

            String idReporte = enviada.get("id_reporte_falla");
            Map<String, String> reporteEnviado = hijos(enviado, "reportes_fallas", "id", idReporte).stream().findFirst().orElse(null);
            Map<String, String> reporte = idReporte == null ? null : reportes.get(Integer.valueOf(idReporte));
            if(reporteEnviado != null && Integer.parseInt(idReporte) < 0)
            {
                int idNuevo = reportes.isEmpty() ? 1 : reportes.lastKey() + 1;
                reportes.put(idNuevo, reporte = new LinkedHashMap<>());
                reporte.put("id", String.valueOf(idNuevo));
                reporte.put("equipo", reporteEnviado.get("id_equipo"));
                reporte.put("descripcionFalla", reporteEnviado.get("descripcion_falla"));
                reporte.put("tFechaFalla", reporteEnviado.get("fecha_falla"));
                reporte.put("tFotoDecodificada", reporteEnviado.get("archivo") == null ? null : reporteEnviado.get("archivo").replaceAll("\\s", ""));
                cambios[2] = true;
            }
            else
                cambios[3] |= reporteEnviado != null && reporte != null;
            if(reporteEnviado != null && reporte != null)
            {
                reporte.put("estado", reporteEnviado.get("estado"));
                reporte.put("tFechaAtencion", reporteEnviado.get("fecha_atencion"));
                reporte.put("conceptoCierreManual", reporteEnviado.get("concepto_cierre_manual"));
            }

            Map<String, String> cronograma = guardada != null ? guardada : new LinkedHashMap<>();
            int nuevoId = guardada != null ? id : cronogramas.isEmpty() ? 1 : cronogramas.lastKey() + 1;
            cronograma.put("id", String.valueOf(nuevoId));
            for(String[] campo : CRONOGRAMA_ENVIADO)
                cronograma.put(campo[0], enviada.get(campo[1]));
            cronograma.put("reporteFalla", reporte == null ? null : reporte.get("id"));
            cronogramas.put(nuevoId, cronograma);
            cambios[guardada != null ? 1 : 0] = true;

            Map<String, List<Map<String, String>>> deEste = new HashMap<>();
            for(String nombre : FRAGMENTOS.subList(2, FRAGMENTOS.size()))
            {
                List<Map<String, String>> filas = hijos(enviado, nombre, "id_cronograma", viejoId);
                filas.forEach(fila -> fila.put("id_cronograma", String.valueOf(nuevoId)));
                deEste.put(nombre, filas);
            }
            deEste.put("reportes_fallas", reporteEnviado == null ? new ArrayList<>() : Arrays.asList(reporteEnviado));
            recibidos.put(nuevoId, deEste);
            respuesta.put("id", String.valueOf(nuevoId));
        }
        for(int i = 0; i < cambios.length; i++)
        {
            String[] fechasTabla = fechas.get(i < 2 ? "cronogramas" : "reportes_fallas");
            if(cambios[i])
                fechasTabla[i % 2] = siguiente(fechasTabla[i % 2], ahora);
        }
        return respuestas;
    }

    /** {concepto, solución, eliminado especial} when the server refuses the schedule sent, else null. */
    private String[] rechazo(Map<String, String> enviada, Map<String, String> guardada, Map<String, String> equipo,
            Map<String, List<Map<String, String>>> enviado)
    {
        String borrarCronograma = "Elimine el cronograma del dispositivo", rehacerInforme = "Elimine el informe y atienda de nuevo el mantenimiento";
        Map<String, String> tecnico = fila("tecnicos", enviada.get("id_tecnico"));
        String id = enviada.get("id"), idReporte = enviada.get("id_reporte_falla");
        if(tecnico == null || !"A".equals(tecnico.get("estadoVigencia")))
            return new String[] {"El técnico no existe o no está vigente en el servidor", "Comuníquese con el administrador", null};
        if(!id.startsWith("-") && (guardada == null || "I".equals(guardada.get("estado"))))
            return new String[] {"El cronograma no existe o fue anulado en el servidor", borrarCronograma, "C"};
        if(guardada != null && !enviada.get("id_tecnico").equals(guardada.get("tecnico")))
            return new String[] {"El cronograma está asignado a otro técnico", borrarCronograma, "C"};
        if(equipo == null || !"A".equals(equipo.get("estado")))
            return new String[] {"El equipo no existe o no está activo en el servidor", borrarCronograma, "C"};
        if(idReporte != null && Integer.parseInt(idReporte) > 0 && fila("reportes_fallas", idReporte) == null)
            return new String[] {"El reporte de falla no existe en el servidor", borrarCronograma, "C"};
        if(recibidos.containsKey(Integer.valueOf(id))) // received before: its report is already here
            return null;
        if(!"T".equals(enviada.get("estado")) && !"C".equals(enviada.get("estado")))
            return new String[] {"El mantenimiento no está atendido ni aprobado", "Termine de atenderlo y envíelo de nuevo", null};
        if(hijos(enviado, "informes_mantenimientos", "id_cronograma", id).isEmpty())
            return new String[] {"Falta el informe de mantenimiento", rehacerInforme, "I"};
        List<Map<String, String>> actividades = hijos(enviado, "actividades_mantenimientos", "id_cronograma", id);
        boolean ajenas = actividades.isEmpty() && "P".equals(enviada.get("tipo_mantenimiento"));
        for(Map<String, String> actividad : actividades)
        {
            Map<String, String> definicion = fila("actividades_informe_equipo", actividad.get("id_actividad"));
            ajenas |= definicion == null || !enviada.get("id_equipo").equals(definicion.get("equipo"));
        }
        return ajenas ? new String[] {"Las actividades del informe no son las del equipo", rehacerInforme, "I"} : null;
    }

    /** The row of a table with the given id (text), or null. */
    private Map<String, String> fila(String tabla, String id)
    {
        try
        {
            return tablas.get(tabla).get(Integer.valueOf(id));
        }
        catch(NumberFormatException e)
        {
            return null;
        }
    }

    /** Copies of the rows of a sent fragment whose field has the given value. */
    private static List<Map<String, String>> hijos(Map<String, List<Map<String, String>>> enviado, String fragmento, String campo, String valor)
    {
        List<Map<String, String>> filas = new ArrayList<>();
        for(Map<String, String> fila : enviado.get(fragmento))
        {
            if(valor != null && valor.equals(fila.get(campo)))
                filas.add(new HashMap<>(fila));
        }
        return filas;
    }

    synchronized List<Map<String, String>> getRecibidos(int idCronograma, String fragmento)
    {
        return recibidos.getOrDefault(idCronograma, new HashMap<>()).getOrDefault(fragmento, new ArrayList<>());
    }

    /** aTE: keeps the token for the technician; false if there is no such technician. */
    synchronized boolean registrarToken(Integer idTecnico, String token)
    {
        if(idTecnico == null || !tablas.get("tecnicos").containsKey(idTecnico))
            return false;
        tokens.put(idTecnico, token);
        return true;
    }

    private Map<String, String> conToken(String tabla, Integer id, Map<String, String> fila)
    {
        if(!tabla.equals("tecnicos") || !tokens.containsKey(id))
            return fila;
        Map<String, String> copia = new LinkedHashMap<>(fila);
        copia.put("token", tokens.get(id));
        return copia;
    }
}
