package com.velrania;

/**
 * Fields in an interface are implicitly public static final, so a class that implements it can use
 * these names unqualified.
 */
public interface ISqliteSchema
{
	/**
	 * id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid. An insert with an
	 * explicit id keeps that value, and one without an id usually gets one more than the current
	 * maximum. firma is the only nullable column here.
	 */
	public static final String CREAR_TABLA_TECNICOS = "CREATE TABLE IF NOT EXISTS   tecnicos ( " +
			" id INTEGER NOT NULL PRIMARY KEY, " +
			" nombres VARCHAR(250) NOT NULL, " +
			" correo_electronico VARCHAR(250) NOT NULL, " +
			" estado_vigencia VARCHAR(1) NOT NULL, " +
			" telefono VARCHAR(100) NOT NULL, " +
			" clave VARCHAR(250) NOT NULL, " +
			" documento VARCHAR(30) NOT NULL, " +
			" cargo VARCHAR(30) NOT NULL, " +
			" informe_mantenimiento VARCHAR(1) NOT NULL, " +
			" reporte_fallas VARCHAR(1) NOT NULL, " +
			" cronograma VARCHAR(1) NOT NULL, " +
			" firma text)";

	/**
	 * AUTOINCREMENT makes SQLite assign ids that are never reused, even after rows are deleted;
	 * the counter is kept in the sqlite_sequence table.
	 */
	public static final String CREAR_TABLA_NOTIFICACIONES = "CREATE TABLE IF NOT EXISTS   notificaciones ( " +
			" id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			" title VARCHAR(250)  NOT NULL, " +
			" body  TEXT  NOT NULL, " +
			" fecha_hora_recibido  TIMESTAMP NOT NULL, " +
			" fecha_hora_enviado TIMESTAMP NOT NULL, " +
			" leido  VARCHAR(1) NOT NULL)";

	/**
	 * Unlike tecnicos, clave, firma and the single-character columns after estado_vigencia may be
	 * null here.
	 */
	public static final String CREAR_TABLA_CLIENTES = "CREATE TABLE IF NOT EXISTS clientes ( " +
			" id INTEGER NOT NULL PRIMARY KEY, " +
			" cliente VARCHAR(250) NOT NULL, " +
			" nit VARCHAR(100) NOT NULL, " +
			" representante VARCHAR(250) NOT NULL, " +
			" correo_electronico VARCHAR(250) NOT NULL, " +
			" telefono VARCHAR(100) NOT NULL, " +
			" clave VARCHAR(250), " +
			" ubicacion VARCHAR(100) NOT NULL, " +
			" direccion_fisica VARCHAR(250) NOT NULL, " +
			" cargo VARCHAR(250) NOT NULL, " +
			" estado_vigencia VARCHAR(1) NOT NULL, " +
			" hoja_vida VARCHAR(1), " +
			" informe_mantenimiento VARCHAR(1), " +
			" reporte_fallas VARCHAR(1), " +
			" cronograma VARCHAR(1), " +
			" indicadores_gestion VARCHAR(1), " +
			" firma text)";

	/**
	 * The three lookup tables from here on share one shape: an id that is given rather than
	 * generated, a name, and a one-character validity flag.
	 */
	public static final String CREAR_TABLA_CLASIFICACIONES_BIOMEDICAS = "CREATE TABLE  IF NOT EXISTS  clasificaciones_biomedicas ( " +
			" id integer NOT NULL PRIMARY KEY, " +
			" nombre VARCHAR(250) NOT NULL, " +
			" indicativo_vigencia VARCHAR(1) NOT NULL)";

	/**
	 * Referenced by equipos.id_clasificacion_riesgo. That column is nullable, and a null foreign
	 * key is never checked, so an equipment row can have no risk class.
	 */
	public static final String CREAR_TABLA_CLASIFICACIONES_RIESGO = "CREATE TABLE IF NOT EXISTS  clasificaciones_riesgo ( " +
			" id integer NOT NULL PRIMARY KEY, " +
			" nombre VARCHAR(250) NOT NULL, " +
			" indicativo_vigencia VARCHAR(1) NOT NULL)";

	/**
	 * Referenced by equipos.id_clase_soporte_biomedico, which is also nullable.
	 */
	public static final String CREAR_TABLA_CLASES_SOPORTES_BIOMEDICOS = "CREATE TABLE IF NOT EXISTS   clases_soportes_biomedicos ( " +
			" id integer NOT NULL PRIMARY KEY, " +
			" nombre VARCHAR(250) NOT NULL, " +
			" indicativo_vigencia VARCHAR(1) NOT NULL)";

	/**
	 * id_cliente is required and must match a clientes row whenever foreign keys are enforced. The
	 * classification and support-class columns may be null. SQLite does not enforce VARCHAR
	 * lengths such as codigo_qr VARCHAR(10), so longer text is stored as given.
	 */
	public static final String CREAR_TABLA_EQUIPOS = "CREATE TABLE  IF NOT EXISTS equipos ( " +
			" id INTEGER NOT NULL PRIMARY KEY, " +
			" id_cliente integer NOT NULL, " +
			" nombre_equipo VARCHAR(250) NOT NULL, " +
			" numero_inventario VARCHAR(100) NOT NULL, " +
			" marca VARCHAR(100) NOT NULL, " +
			" modelo VARCHAR(100) NOT NULL, " +
			" numero_serie VARCHAR(100) NOT NULL, " +
			" estado VARCHAR(1) NOT NULL, " +
			" codigo_qr VARCHAR(10) NOT NULL, " +
			" descripcion_equipo text, " +
			" servicio VARCHAR(100), " +
			" equipo VARCHAR(1), " +
			" registro_invima VARCHAR(100), " +
			" id_clasificacion_biomedica integer, " +
			" id_clasificacion_riesgo integer, " +
			" datos_tecnicos VARCHAR(1) NOT NULL, " +
			" potencia VARCHAR(10), " +
			" voltaje VARCHAR(10), " +
			" corriente VARCHAR(10), " +
			" frecuencia VARCHAR(10), " +
			" numero_fases integer, " +
			" minimo_presion VARCHAR(10), " +
			" maximo_presion VARCHAR(10), " +
			" minimo_temperatura VARCHAR(10), " +
			" maximo_temperatura VARCHAR(10), " +
			" mediciones VARCHAR(1) NOT NULL, " +
			" requiere_calibracion VARCHAR(1) NOT NULL, " +
			" contiene_baterias VARCHAR(1) NOT NULL, " +
			" numero_baterias integer, " +
			" proveedor VARCHAR(250), " +
			" telefono VARCHAR(100), " +
			" correo_electronico VARCHAR(100), " +
			" equipo_biomedico VARCHAR(1) NOT NULL, " +
			" id_clase_soporte_biomedico integer, " +
			" FOREIGN KEY (id_cliente) REFERENCES clientes (id), " +
			" FOREIGN KEY (id_clase_soporte_biomedico) REFERENCES clases_soportes_biomedicos (id), " +
			" FOREIGN KEY (id_clasificacion_biomedica) REFERENCES clasificaciones_biomedicas (id), " +
			" FOREIGN KEY (id_clasificacion_riesgo) REFERENCES clasificaciones_riesgo (id))";

	/**
	 * archivo stores the file bytes as a BLOB; each row needs an existing equipos row once
	 * constraints are checked.
	 */
	public static final String CREAR_TABLA_FOTOS_EQUIPOS = "CREATE TABLE IF NOT EXISTS  fotos_equipos ( " +
			" id integer NOT NULL PRIMARY KEY, " +
			" leyenda VARCHAR(100), " +
			" id_equipo integer NOT NULL, " +
			" archivo BLOB NOT NULL, " +
			" FOREIGN KEY (id_equipo) REFERENCES equipos (id))";

	/**
	 * id_tecnico may be null, so a report can exist without a tecnicos row linked to it, while
	 * id_equipo is required.
	 */
	public static final String CREAR_TABLA_REPORTE_FALLAS = "CREATE TABLE  IF NOT EXISTS reporte_fallas ( " +
			" id INTEGER NOT NULL PRIMARY KEY, " +
			" fecha_falla timestamp NOT NULL, " +
			" descripcion_falla VARCHAR(250) NOT NULL, " +
			" archivo BLOB, " +
			" estado VARCHAR(1) NOT NULL, " +
			" fecha_atencion timestamp, " +
			" id_equipo integer NOT NULL, " +
			" concepto_cierre_manual VARCHAR(250), " +
			" id_tecnico INTEGER, " +
			" FOREIGN KEY (id_equipo) REFERENCES equipos (id), " +
			" FOREIGN KEY (id_tecnico) REFERENCES tecnicos (id))";

	/**
	 * numeric(13,2) only gives costo NUMERIC affinity; SQLite neither rounds to two decimals nor
	 * limits it to 13 digits. A schedule entry that sets id_reporte_falla needs that
	 * reporte_fallas row to exist first.
	 */
	public static final String CREAR_TABLA_CRONOGRAMA = "CREATE TABLE IF NOT EXISTS  cronograma ( " +
			" id INTEGER NOT NULL PRIMARY KEY, " +
			" fecha_programacion date NOT NULL, " +
			" holgura integer NOT NULL, " +
			" tipo_mantenimiento VARCHAR(1) NOT NULL, " +
			" duracion integer NOT NULL, " +
			" costo numeric(13,2) NOT NULL, " +
			" id_tecnico integer NOT NULL, " +
			" id_equipo integer NOT NULL, " +
			" estado VARCHAR(1) NOT NULL, " +
			" fecha_hora_atencion timestamp, " +
			" fecha_hora_aprobacion_cliente timestamp, " +
			" fecha_desde_holgura date NOT NULL, " +
			" fecha_hasta_holgura date NOT NULL, " +
			" id_reporte_falla integer, " +
			" version_reporte integer, " +
			" fecha_envio_servidor timestamp, " +
			" eliminado_especial VARCHAR(1), " +
			" FOREIGN KEY (id_equipo) REFERENCES equipos (id), " +
			" FOREIGN KEY (id_reporte_falla) REFERENCES reporte_fallas (id), " +
			" FOREIGN KEY (id_tecnico) REFERENCES tecnicos (id))";

	/**
	 * id_cronograma is both the primary key and a foreign key, so each cronograma row has at most
	 * one report here, and the report can only be inserted after its schedule entry exists.
	 */
	public static final String CREAR_TABLA_INFORME_MANTENIMIENTO = "CREATE TABLE  IF NOT EXISTS informe_mantenimiento ( " +
			" id_cronograma integer NOT NULL PRIMARY KEY, " +
			" voltaje_fase_neutro numeric(13,2), " +
			" voltaje_fase_tierra numeric(13,2), " +
			" voltaje_neutro_tierra numeric(13,2), " +
			" corriente_fase numeric(13,2), " +
			" voltaje_fase_1_2 numeric(13,2), " +
			" voltaje_fase_1_tierra numeric(13,2), " +
			" voltaje_fase_2_tierra numeric(13,2), " +
			" corriente_fase_1 numeric(13,2), " +
			" corriente_fase_2 numeric(13,2), " +
			" voltaje_fase_1_3 numeric(13,2), " +
			" voltaje_fase_2_3 numeric(13,2), " +
			" corriente_fase_3 numeric(13,2), " +
			" numero_fases_momento integer NOT NULL, " +
			" observaciones_generales text, " +
			" responsable_cliente_momento VARCHAR(250) NOT NULL, " +
			" firma_cliente_momento text NOT NULL, " +
			" cargo_cliente_momento VARCHAR(250) NOT NULL, " +
			" recomendaciones text, " +
			" repuestos_requeridos text, " +
			" unidades_fase_neutro VARCHAR(3), " +
			" unidades_fase_tierra VARCHAR(3), " +
			" unidades_neutro_tierra VARCHAR(3), " +
			" unidades_fase_1_2 VARCHAR(3), " +
			" unidades_fase_1_tierra VARCHAR(3), " +
			" unidades_fase_2_tierra VARCHAR(3), " +
			" unidades_fase_1_3 VARCHAR(3), " +
			" unidades_fase_2_3 VARCHAR(3), " +
			" FOREIGN KEY (id_cronograma) REFERENCES cronograma (id))";

	/**
	 * posicion has no UNIQUE constraint, so two activities for the same equipment can share a
	 * position.
	 */
	public static final String CREAR_TABLA_ACTIVIDADES_INFORME_EQUIPO = "CREATE TABLE  IF NOT EXISTS actividades_informe_equipo ( " +
			" id INTEGER NOT NULL PRIMARY KEY, " +
			" id_equipo integer NOT NULL, " +
			" actividad text NOT NULL, " +
			" indicativo_vigencia VARCHAR(1) NOT NULL, " +
			" posicion integer NOT NULL, " +
			" FOREIGN KEY (id_equipo) REFERENCES equipos (id))";

	/**
	 * References informe_mantenimiento rather than cronograma, so the report row must exist before
	 * its battery readings are inserted.
	 */
	public static final String CREAR_TABLA_BATERIAS_MANTENIMIENTO = "CREATE TABLE  IF NOT EXISTS baterias_mantenimiento ( " +
			" id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			" voltaje numeric(13,2), " +
			" numero_bateria integer NOT NULL, " +
			" id_cronograma integer NOT NULL, " +
			" unidades VARCHAR(3), " +
			" FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))";

	/**
	 * id_cronograma is nullable here, and a null value skips the foreign-key check, so a photo row
	 * can exist without a report.
	 */
	public static final String CREAR_TABLA_MATERIAL_FOTOGRAFICO = "CREATE TABLE IF NOT EXISTS  material_fotografico ( " +
			" id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			" titulo VARCHAR(250) NOT NULL, " +
			" archivo BLOB NOT NULL, " +
			" id_cronograma integer, " +
			" FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))";

	/**
	 * Both foreign keys are required. With no UNIQUE on (id_actividad, id_cronograma), the same
	 * activity can be recorded more than once for one report.
	 */
	public static final String CREAR_TABLA_ACTIVIDADES_MANTENIMIENTO = "CREATE TABLE IF NOT EXISTS  actividades_mantenimiento ( " +
			" id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			" id_actividad integer NOT NULL, " +
			" id_cronograma integer NOT NULL, " +
			" estado_inicial VARCHAR(1), " +
			" estado_final VARCHAR(1), " +
			" archivo BLOB, " +
			" descripcion text, " +
			" recomendaciones text, " +
			" archivo_decodificado VARCHAR(1), " +
			" FOREIGN KEY (id_actividad)  REFERENCES actividades_informe_equipo (id), " +
			" FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))";

	/**
	 * Stores the activity as text in descripcion_actividad instead of an id_actividad reference,
	 * under the same report key as the other report detail tables.
	 */
	public static final String CREAR_ACTIVIDADES_NO_PREVENTIVAS = "CREATE TABLE IF NOT EXISTS  actividades_no_preventivas  ( " +
			" id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			" id_cronograma integer NOT NULL, " +
			" estado_inicial VARCHAR(1), " +
			" estado_final VARCHAR(1), " +
			" observaciones text, " +
			" descripcion_actividad text NOT NULL, " +
			" FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))";

	/**
	 * Keyed by a text id of up to ten characters. Each other column is a nullable timestamp named
	 * after one of the local tables, so one row can hold a time per table plus
	 * fecha_descarga_servidor.
	 */
	public static final String CREAR_fechas_actualizacion_info = "CREATE TABLE IF NOT EXISTS  fechas_actualizacion_info ( " +
			" id VARCHAR(10) NOT NULL PRIMARY KEY, " +
			" clientes timestamp, " +
			" clases_soportes_biomedicos timestamp, " +
			" clasificaciones_biomedicas timestamp, " +
			" clasificaciones_riesgo timestamp, " +
			" equipos timestamp, " +
			" fotos_equipos timestamp, " +
			" reporte_fallas timestamp, " +
			" cronograma timestamp, " +
			" actividades_informe_equipo timestamp, " +
			" fecha_descarga_servidor timestamp)";


	public static final String HABILITAR_FOREIGN_KEYS = "PRAGMA foreign_keys = 1";
}
