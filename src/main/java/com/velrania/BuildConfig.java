package com.velrania;

/**
 * Configuracion de la compilacion: "S" conecta al servidor de produccion; cualquier otro valor al servidor de pruebas,
 * cuya direccion se toma en tiempo de ejecucion de la propiedad del sistema PROPIEDAD_SERVIDOR_PRUEBAS (por defecto este equipo).
 */
public final class BuildConfig
{
    public static final String CONEXION_WEB_SERVICE = "N";
    public static final String PROPIEDAD_SERVIDOR_PRUEBAS = "optimo.servidor";
    public static final String SERVIDOR_PRUEBAS = "http://localhost:8080/optimo/Soap";
}
