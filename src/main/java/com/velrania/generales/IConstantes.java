/*
 * Constants shared across the app: one-letter status, maintenance-type and condition codes,
 * numeric selectors, screen and message keys, user-facing download messages, permission request
 * codes, timeouts, web service addresses, preference keys, and the local database name and
 * version. As interface fields they are implicitly public, static and final, so any class can read
 * them by name.
 */
package com.velrania.generales;

/**
 * Interface para guardar todos los datos de interfaz o visuales constantes en la aplicación
 */
public interface IConstantes
{
    String PUSH_NOTIFICACION = "push";
    String VDC = "VDC";
    String VAC = "VAC";
    /**
     * PRODUCCION, DESCARGA_AUTOMATICA, MENSAJE_LEIDO and SI all hold "S", so a stored "S" can only
     * be read in the context of its own field.
     */
    String PRODUCCION = "S";
    String ORDEN_MENSAJE = "actualizacionInformacion";
    String PROBLEMAS_AL_DESCARGAR = "problemasDescarga";
    String SIN_DESCARGAR = "sinDescargar";
    String SIN_CAMBIOS = "sinCambios";
    String MENSAJE_PROBLEMAS_AL_DESCARGAR = "***** NO FUE POSIBLE HACER LA DESCARGA EN LA APP, posiblemente estabas trabajando en ese momento o tu conexión a la red era inestable. En todo caso te informamos que puedes hacerlo manualmente **** ";
    String DESCARGA_AUTOMATICA = "S";
    String MENSAJE_SIN_DESCARGAR = ". ** NO FUE POSIBLE hacer la descarga automática en la app. Apenas pueda actualícela en el menú principal de óptimo App para tener la última información. **";
    String MENSAJE_SIN_CAMBIOS = ". Como ya la información de su app estaba actualizada no fue necesario hacer descargas**";
    String DESCARGA_EXITOSA_NUEVOS_REGISTROS = "descargaExitosaInsercion";
    String MENSAJE_DESCARGA_EXITOSA_NR = "*** Se se hizo DESCARGA AUTOMATICA sólo de nuevos registros. Apenas pueda actualícela en el menú prinicpal de óptimo App para tener la última información. ***";
    String DESCARGA_EXITOSA = "descargaExitosa";
    int MINIMO_ID_LOCAL = -1;
    String MENSAJE_DESCARGA_EXITOSA = "*** También se hizo DESCARGA AUTOMATICA EXITOSA de la información en la app y ésta esta al día según fecha de llegada de este mje.***";
    String MENSAJE_LEIDO = "S";
    String SI = "S";
    String MENSAJE_NO_LEIDO = "N";
    Float OPACO1 = new Float(0.95);
    Float OPACO2 = new Float(0.5);
    /**
     * The permission and request codes all hold different values, so a callback comparing request
     * codes can tell them apart.
     */
    int PERMISO_LEER_GALERIA = 300;
    int PERMISO_ESCRIBIR_GALERIA = 200;
    int PERMISO_CAMARA = 100;
    int SOLICITUD_PERMISO_CAMARA = 99;
    int PERMISO_GALERIA = 400;
    int SOLICITUD_PERMISO_GALERIA = 399;
    int CODIGO_EQUIPO = 3;
    int CODIGO_CLIENTE = 2;
    String CLAVE_BORRAR2 = "borrar";
    String CLAVE_BORRAR1 = "borrar@borrar.com";
    String NOMBRE_PREFERENCES = "credenciales";
    int CODIGO_ENVIADOS = 4;
    String TOKEN_PREFERENCES = "token";
    /**
     * Numeric codes reuse values across groups; for example, CODIGO_OPERATIVO, CODIGO_TODOS,
     * CODIGO_BUENO and CODIGO_VAC are all 0. Each code is therefore meaningful only against its
     * own group.
     */
    int CODIGO_OPERATIVO = 0;
    int CODIGO_VIGENTES = 1;
    int DURACION_SPLASH = 2000;
    int CODIGO_NO_OPERATIVO = 1;
    int CODIGO_TODOS = 0;
    int MAXIMO_DIAS_CRONOGRAMA_ENVIADO = 0;
    /**
     * As a regular expression this is e\=, which matches the literal text e=, the marker that ends
     * ESTRUCTURA_QR_VALIDO.
     */
    String SEPARADOR_QR = "e\\=";
    String ACTIVO = "A";
    String ELIMINADO_ESPECIAL_CRONOGRAMA = "C";
    String ELIMINADO_ESPECIAL_INFORME = "I";
    String PAQUETE_PROYECTO = "com.velrania";
    String ESTRUCTURA_QR_VALIDO = "qr.jsf?e=";
    String PANTALLA_EMISORA_QR = "QR";
    String PANTALLA_NOTIFICACIONES = "notificaciones";
    String PANTALLA_MENU = "menu";
    int TIME_OUT = 20000;
    int TIME_OUT_CORREO = 30000;
    int TIME_OUT_REINTENTO = 5000;
    int INTENTOS_CONEXION = 3;
    int CODIGO_REGULAR = 1;
    int CODIGO_MALO = 2;
    int CODIGO_BUENO = 0;
    int CODIGO_VAC = 0;
    int CODIGO_VDC = 1;
    /**
     * Default delay in milliseconds between runs of UIUpdater's repeating task, so 5000 means once
     * every five seconds.
     */
    int TIEMPO_RECONSULTA = 5000;
    String TIPO_MTTO_PREVENTIVO = "P";
    String TIPO_MTTO_CORRECTIVO = "C";
    String TIPO_MTTO_DIAGNOSTICO = "D";
    String TIPO_MTTO_INSTALACION = "I";
    String ESTADO_PROGRAMADO = "P";
    String ESTADO_ATENDIDO_TECNICO = "T";
    String ESTADO_PROGRAMADO_INICIADO = "Z";
    /**
     * ESTADO_APROBADO, TIPO_MTTO_CORRECTIVO, FALLA_CERRADA and ELIMINADO_ESPECIAL_CRONOGRAMA are
     * all "C", so such a code doesn't identify its kind by itself.
     */
    String ESTADO_APROBADO = "C";
    String FALLA_CERRADA = "C";
    String FALLA_ATENDIDA_SIN_CERRAR = "Z";
    String FALLA_ABIERTA = "A";
    Integer DECIMALES_REDONDEAR = 2;
    /**
     * Number of digits getClaveAleatoria produces; 4 digits allow 10000 distinct codes.
     */
    Integer NUMERO_DIGITOS_CLAVE_ALEATORIA = 4;
    Integer CARACTERES_MINIMOS = 3;
    String NAMESPACE_WS = "http://optimo/";
    String URL_WS_PRUEBAS = "http://203.0.113.10:8080/optimo/Soap";
    String URL_PING_LOCAL = "http://203.0.113.10:8080/optimo/index.jsf";
    int VERSION_ACTUAL_BASE_DATOS = 1;
    Integer VERSION_ACTUAL_REPORTE = 2;
    /**
     * Written in the yyyy-MM-dd HH:mm:ss layout that getFechaHoraUniversal(String) parses.
     */
    String FECHA_HORA_DEFECTO = "2019-01-18 01:02:03";
    String ABREVIATURA_OPERATIVO = "O";
    String ABREVIATURA_NO_OPERATIVO = "N";
    String ABREVIATURA_REGULAR = "R";
    String ABREVIATURA_MALO = "M";
    String ABREVIATURA_BUENO = "B";
    int MONOFASICO = 1;
    int TRIFASICO = 3;
    int BIFASICO = 2;
    String URL_PING = "http://servidor.example/optimo/bienvenido.html";
    String URL_WS_PRODUCCION = "http://servidor.example/optimo/Soap";
    String BASE_NOMBRE_FOTOS = "spi";
    int DIMENSION_AJUSTADA = 800;
    int ROTAR_ANGULO = 90;
    String BASE_DATOS = "optimoappspi.db";
    int VERSION_APK = 8;
}
