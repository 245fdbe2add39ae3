package com.velrania;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.velrania.generales.IConstantes;

/**
 * Callers never call onCreate or onUpgrade themselves: the base class compares the file's stored
 * user_version with the version given to the constructor. For example, stored 0 leads to onCreate.
 * Stored 1 with constant 2 leads to onUpgrade(db, 1, 2). Stored 3 with constant 2 leads to
 * onDowngrade, which is not overridden here, so the base class behaviour applies and the open
 * throws.
 */
public class ConexionSQLite  extends SQLiteOpenHelper  {


    /**
     * Only records the name, factory and version; no file is opened or created until a
     * get*Database call. The base constructor rejects a version below 1 with
     * IllegalArgumentException.
     */
    public ConexionSQLite(@Nullable Context context) {
        // The null factory selects the default cursor factory. Raising VERSION_ACTUAL_BASE_DATOS
        // makes the next open of an existing file run onUpgrade. Changing BASE_DATOS points the
        // helper at a different file and leaves the old one in place.
        super(context,IConstantes.BASE_DATOS, null,  IConstantes.VERSION_ACTUAL_BASE_DATOS);

    }

    /**
     * Called only for a file with no stored version. The base class wraps this call in a
     * transaction and stores the new version only after it returns. A throw therefore rolls back
     * the tables already created in this call, because CREATE TABLE is transactional in SQLite.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share this one try block. The first statement that throws skips every
        // table after it. The exception is printed and thrown again, so the open fails, version 1
        // is not stored, and the next open runs onCreate again.
        try {

            if (!db.isReadOnly()) {
                // SQLite parses the REFERENCES clauses below even when this setting is off, but
                // checks them only while it is on. The value belongs to the connection and is not
                // saved in the file.
                db.execSQL("PRAGMA foreign_keys=ON;");
            }

            // notificaciones is not referenced by any other table and has no foreign keys.
            // AUTOINCREMENT keeps a counter in sqlite_sequence, so ids are never reused. For
            // example, with rows 1 to 5, deleting 5 and inserting gives 6, where a plain INTEGER
            // PRIMARY KEY would give 5 again. TIMESTAMP gets NUMERIC affinity, so an integer count
            // is stored as an integer and a text date stays text.
            db.execSQL("CREATE TABLE IF NOT EXISTS   notificaciones (" +
                    "                            id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "                            title VARCHAR(250)  NOT NULL," +
                    "                            body  TEXT  NOT NULL," +
                    "                            fecha_hora_recibido  TIMESTAMP NOT NULL," +
                    "                            fecha_hora_enviado TIMESTAMP NOT NULL," +
                    "                            leido  VARCHAR(1) NOT NULL)");

            // id is a plain INTEGER PRIMARY KEY, an alias of the rowid: a supplied id is stored as
            // given, and a NULL id gets one more than the current highest. VARCHAR(n) only gives
            // TEXT affinity; SQLite does not enforce the length, so a longer string is stored
            // whole. reporte_fallas.id_tecnico and cronograma.id_tecnico point here. firma is the
            // only column that may be NULL.
            db.execSQL("CREATE TABLE IF NOT EXISTS   tecnicos (" +
                    "                            id INTEGER NOT NULL PRIMARY KEY," +
                    "                            nombres VARCHAR(250) NOT NULL," +
                    "                            correo_electronico VARCHAR(250) NOT NULL," +
                    "                            estado_vigencia VARCHAR(1) NOT NULL," +
                    "                            telefono VARCHAR(100) NOT NULL," +
                    "                            clave VARCHAR(250) NOT NULL," +
                    "                            documento VARCHAR(30) NOT NULL," +
                    "                            cargo VARCHAR(30) NOT NULL," +
                    "                            informe_mantenimiento VARCHAR(1) NOT NULL," +
                    "                            reporte_fallas VARCHAR(1) NOT NULL," +
                    "                            cronograma VARCHAR(1) NOT NULL," +
                    "                            firma text)");

            // equipos.id_cliente points here. Unlike tecnicos, clave, firma and the five
            // one-character columns from hoja_vida to indicadores_gestion may be NULL. An insert
            // that leaves out any of the ten NOT NULL columns fails with a constraint error.
            db.execSQL("CREATE TABLE IF NOT EXISTS clientes (" +
                    "                            id INTEGER NOT NULL PRIMARY KEY," +
                    "                            cliente VARCHAR(250) NOT NULL," +
                    "                            nit VARCHAR(100) NOT NULL," +
                    "                            representante VARCHAR(250) NOT NULL," +
                    "                            correo_electronico VARCHAR(250) NOT NULL," +
                    "                            telefono VARCHAR(100) NOT NULL," +
                    "                            clave VARCHAR(250)," +
                    "                            ubicacion VARCHAR(100) NOT NULL," +
                    "                            direccion_fisica VARCHAR(250) NOT NULL," +
                    "                            cargo VARCHAR(250) NOT NULL," +
                    "                            estado_vigencia VARCHAR(1) NOT NULL," +
                    "                            hoja_vida VARCHAR(1)," +
                    "                            informe_mantenimiento VARCHAR(1)," +
                    "                            reporte_fallas VARCHAR(1)," +
                    "                            cronograma VARCHAR(1)," +
                    "                            indicadores_gestion VARCHAR(1)," +
                    "                            firma text)");

            // This table and the next two share one shape (id, nombre, indicativo_vigencia). Each
            // is referenced by equipos through a column that may be NULL, so an equipos row can
            // exist before any row here.
            db.execSQL("CREATE TABLE IF NOT EXISTS   clases_soportes_biomedicos (" +
                    "                            id integer NOT NULL PRIMARY KEY," +
                    "                            nombre VARCHAR(250) NOT NULL," +
                    "                            indicativo_vigencia VARCHAR(1) NOT NULL)");

            // Referenced by equipos.id_clasificacion_biomedica.
            db.execSQL("CREATE TABLE  IF NOT EXISTS  clasificaciones_biomedicas (" +
                    "                            id integer NOT NULL PRIMARY KEY," +
                    "                            nombre VARCHAR(250) NOT NULL," +
                    "                            indicativo_vigencia VARCHAR(1) NOT NULL)");

            // Referenced by equipos.id_clasificacion_riesgo.
            db.execSQL("CREATE TABLE IF NOT EXISTS  clasificaciones_riesgo (" +
                    "                           id integer NOT NULL PRIMARY KEY," +
                    "                           nombre VARCHAR(250) NOT NULL," +
                    "                           indicativo_vigencia VARCHAR(1) NOT NULL)");

            // Of the four foreign-key columns, only id_cliente is NOT NULL. A NULL in the other
            // three passes the check, but with enforcement on, a value such as 7 in
            // id_clasificacion_riesgo with no clasificaciones_riesgo row 7 is rejected. The
            // electrical and pressure limits here are VARCHAR(10) text, while
            // informe_mantenimiento stores readings as numeric. fotos_equipos, reporte_fallas,
            // cronograma and actividades_informe_equipo all point here, so with enforcement on, an
            // equipos row cannot be deleted while they reference it.
            db.execSQL("CREATE TABLE  IF NOT EXISTS equipos (" +
                    "                           id INTEGER NOT NULL PRIMARY KEY," +
                    "                           id_cliente integer NOT NULL," +
                    "                           nombre_equipo VARCHAR(250) NOT NULL," +
                    "                           numero_inventario VARCHAR(100) NOT NULL," +
                    "                           marca VARCHAR(100) NOT NULL," +
                    "                           modelo VARCHAR(100) NOT NULL," +
                    "                           numero_serie VARCHAR(100) NOT NULL," +
                    "                           estado VARCHAR(1) NOT NULL," +
                    "                           codigo_qr VARCHAR(10) NOT NULL," +
                    "                           descripcion_equipo text," +
                    "                           servicio VARCHAR(100)," +
                    "                           equipo VARCHAR(1)," +
                    "                           registro_invima VARCHAR(100)," +
                    "                           id_clasificacion_biomedica integer," +
                    "                           id_clasificacion_riesgo integer," +
                    "                           datos_tecnicos VARCHAR(1) NOT NULL," +
                    "                           potencia VARCHAR(10)," +
                    "                           voltaje VARCHAR(10)," +
                    "                           corriente VARCHAR(10)," +
                    "                           frecuencia VARCHAR(10)," +
                    "                           numero_fases integer," +
                    "                           minimo_presion VARCHAR(10)," +
                    "                           maximo_presion VARCHAR(10)," +
                    "                           minimo_temperatura VARCHAR(10)," +
                    "                           maximo_temperatura VARCHAR(10)," +
                    "                           mediciones VARCHAR(1) NOT NULL," +
                    "                           requiere_calibracion VARCHAR(1) NOT NULL," +
                    "                           contiene_baterias VARCHAR(1) NOT NULL," +
                    "                           numero_baterias integer," +
                    "                           proveedor VARCHAR(250)," +
                    "                           telefono VARCHAR(100)," +
                    "                           correo_electronico VARCHAR(100)," +
                    "                           equipo_biomedico VARCHAR(1) NOT NULL," +
                    "                           id_clase_soporte_biomedico integer," +
                    "                           FOREIGN KEY (id_cliente) REFERENCES clientes (id)," +
                    "                           FOREIGN KEY (id_clase_soporte_biomedico) REFERENCES clases_soportes_biomedicos (id)," +
                    "                           FOREIGN KEY (id_clasificacion_biomedica) REFERENCES clasificaciones_biomedicas (id)," +
                    "                           FOREIGN KEY (id_clasificacion_riesgo) REFERENCES clasificaciones_riesgo (id))");

            // archivo is NOT NULL, so a row needs its binary content at insert time. Each row
            // belongs to exactly one equipos row, and any number of rows may share one id_equipo.
            db.execSQL("CREATE TABLE IF NOT EXISTS  fotos_equipos (" +
                    "                           id integer NOT NULL PRIMARY KEY," +
                    "                           leyenda VARCHAR(100)," +
                    "                           id_equipo integer NOT NULL," +
                    "                           archivo BLOB NOT NULL," +
                    "                           FOREIGN KEY (id_equipo) REFERENCES equipos (id))");

            // id_equipo is required but id_tecnico may be NULL, so a fault can be stored before
            // anyone is assigned. cronograma.id_reporte_falla points here, so a schedule row can
            // be tied to at most one fault, while one fault may appear in several schedule rows.
            db.execSQL("CREATE TABLE  IF NOT EXISTS reporte_fallas (" +
                    "                           id INTEGER NOT NULL PRIMARY KEY," +
                    "                           fecha_falla timestamp NOT NULL," +
                    "                           descripcion_falla VARCHAR(250) NOT NULL," +
                    "                           archivo BLOB," +
                    "                           estado VARCHAR(1) NOT NULL," +
                    "                           fecha_atencion timestamp," +
                    "                           id_equipo integer NOT NULL," +
                    "                           concepto_cierre_manual VARCHAR(250)," +
                    "                           id_tecnico INTEGER," +
                    "                           FOREIGN KEY (id_equipo) REFERENCES equipos (id)," +
                    "                           FOREIGN KEY (id_tecnico) REFERENCES tecnicos (id))");

            // DATE, TIMESTAMP and numeric(13,2) all get NUMERIC affinity, and the declared
            // precision is not enforced. For example, costo given as text '1500.00' is stored as
            // integer 1500, and '1500.75' as real 1500.75. The three date columns and id_tecnico
            // are NOT NULL here, unlike id_tecnico in reporte_fallas. id_reporte_falla may be NULL
            // for rows not tied to a fault.
            db.execSQL("CREATE TABLE IF NOT EXISTS  cronograma (" +
                    "                           id INTEGER NOT NULL PRIMARY KEY," +
                    "                           fecha_programacion date NOT NULL," +
                    "                           holgura integer NOT NULL," +
                    "                           tipo_mantenimiento VARCHAR(1) NOT NULL," +
                    "                           duracion integer NOT NULL," +
                    "                           costo numeric(13,2) NOT NULL," +
                    "                           id_tecnico integer NOT NULL," +
                    "                           id_equipo integer NOT NULL," +
                    "                           estado VARCHAR(1) NOT NULL," +
                    "                           fecha_hora_atencion timestamp," +
                    "                           fecha_hora_aprobacion_cliente timestamp," +
                    "                           fecha_desde_holgura date NOT NULL," +
                    "                           fecha_hasta_holgura date NOT NULL," +
                    "                           id_reporte_falla integer," +
                    "                           version_reporte integer," +
                    "                           fecha_envio_servidor timestamp," +
                    "                           eliminado_especial VARCHAR(1)," +
                    "                           FOREIGN KEY (id_equipo) REFERENCES equipos (id)," +
                    "                           FOREIGN KEY (id_reporte_falla) REFERENCES reporte_fallas (id)," +
                    "                           FOREIGN KEY (id_tecnico) REFERENCES tecnicos (id))");

            // Rows are per equipos row and ordered by posicion. No unique constraint covers
            // (id_equipo, posicion), so two rows may share a position.
            // actividades_mantenimiento.id_actividad points here.
            db.execSQL("CREATE TABLE  IF NOT EXISTS actividades_informe_equipo (" +
                    "                           id INTEGER NOT NULL PRIMARY KEY," +
                    "                           id_equipo integer NOT NULL," +
                    "                           actividad text NOT NULL," +
                    "                           indicativo_vigencia VARCHAR(1) NOT NULL," +
                    "                           posicion integer NOT NULL," +
                    "                           FOREIGN KEY (id_equipo) REFERENCES equipos (id))");

            // id_cronograma is both the primary key and a foreign key to cronograma, so each
            // schedule row has at most one report row; a second insert with the same id fails. The
            // eight voltaje columns each pair with an unidades column of the same suffix, for
            // example voltaje_fase_1_2 with unidades_fase_1_2. The four corriente columns have no
            // unit column. Only the phase count and the three *_cliente_momento columns are
            // required.
            db.execSQL("CREATE TABLE  IF NOT EXISTS informe_mantenimiento (" +
                    "                           id_cronograma integer NOT NULL PRIMARY KEY," +
                    "                           voltaje_fase_neutro numeric(13,2)," +
                    "                           voltaje_fase_tierra numeric(13,2)," +
                    "                           voltaje_neutro_tierra numeric(13,2)," +
                    "                           corriente_fase numeric(13,2)," +
                    "                           voltaje_fase_1_2 numeric(13,2)," +
                    "                           voltaje_fase_1_tierra numeric(13,2)," +
                    "                           voltaje_fase_2_tierra numeric(13,2)," +
                    "                           corriente_fase_1 numeric(13,2)," +
                    "                           corriente_fase_2 numeric(13,2)," +
                    "                           voltaje_fase_1_3 numeric(13,2)," +
                    "                           voltaje_fase_2_3 numeric(13,2)," +
                    "                           corriente_fase_3 numeric(13,2)," +
                    "                           numero_fases_momento integer NOT NULL," +
                    "                           observaciones_generales text," +
                    "                           responsable_cliente_momento VARCHAR(250) NOT NULL," +
                    "                           firma_cliente_momento text NOT NULL," +
                    "                           cargo_cliente_momento VARCHAR(250) NOT NULL," +
                    "                           recomendaciones text," +
                    "                           repuestos_requeridos text," +
                    "                           unidades_fase_neutro VARCHAR(3)," +
                    "                           unidades_fase_tierra VARCHAR(3)," +
                    "                           unidades_neutro_tierra VARCHAR(3)," +
                    "                           unidades_fase_1_2 VARCHAR(3)," +
                    "                           unidades_fase_1_tierra VARCHAR(3)," +
                    "                           unidades_fase_2_tierra VARCHAR(3)," +
                    "                           unidades_fase_1_3 VARCHAR(3)," +
                    "                           unidades_fase_2_3 VARCHAR(3)," +
                    "                           FOREIGN KEY (id_cronograma) REFERENCES cronograma (id))");

            // The reference goes to informe_mantenimiento, not directly to cronograma, so with
            // enforcement on, the report row must exist before a photo that names it.
            // id_cronograma may be NULL, which leaves a row tied to no report.
            db.execSQL("CREATE TABLE IF NOT EXISTS  material_fotografico (" +
                    "                           id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "                           titulo VARCHAR(250) NOT NULL," +
                    "                           archivo BLOB NOT NULL," +
                    "                           id_cronograma integer," +
                    "                           FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))");

            // Each row must name a report. Nothing stops two rows with the same (id_cronograma,
            // numero_bateria); voltaje and its unit may both be NULL.
            db.execSQL("CREATE TABLE  IF NOT EXISTS baterias_mantenimiento (" +
                    "                           id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "                           voltaje numeric(13,2)," +
                    "                           numero_bateria integer NOT NULL," +
                    "                           id_cronograma integer NOT NULL," +
                    "                           unidades VARCHAR(3)," +
                    "                           FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))");

            // Each row links one entry from the equipment's activity list (id_actividad) to one
            // report (id_cronograma), so both rows must exist first when enforcement is on.
            // archivo and the one-character archivo_decodificado column are optional.
            db.execSQL("CREATE TABLE IF NOT EXISTS  actividades_mantenimiento (" +
                    "                           id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "                           id_actividad integer NOT NULL," +
                    "                           id_cronograma integer NOT NULL," +
                    "                           estado_inicial VARCHAR(1)," +
                    "                           estado_final VARCHAR(1)," +
                    "                           archivo BLOB," +
                    "                           descripcion text," +
                    "                           recomendaciones text," +
                    "                           archivo_decodificado VARCHAR(1)," +
                    "                           FOREIGN KEY (id_actividad)  REFERENCES actividades_informe_equipo (id)," +
                    "                           FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))");

            // Unlike actividades_mantenimiento, rows here have no link to
            // actividades_informe_equipo; the activity text is kept in descripcion_actividad,
            // which is required.
            db.execSQL("CREATE TABLE IF NOT EXISTS  actividades_no_preventivas  (" +
                    "                           id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "                           id_cronograma integer NOT NULL," +
                    "                           estado_inicial VARCHAR(1)," +
                    "                           estado_final VARCHAR(1)," +
                    "                           observaciones text," +
                    "                           descripcion_actividad text NOT NULL," +
                    "                           FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))");

            // The TEXT primary key is not a rowid alias, so every insert must supply id;
            // duplicates are rejected. Nine timestamp columns carry the names of tables above,
            // plus fecha_descarga_servidor; all may be NULL, so a row can start empty and be
            // filled one column at a time.
            db.execSQL("CREATE TABLE IF NOT EXISTS  fechas_actualizacion_info (" +
                    "                           id VARCHAR(10) NOT NULL PRIMARY KEY," +
                    "                           clientes timestamp," +
                    "                           clases_soportes_biomedicos timestamp," +
                    "                           clasificaciones_biomedicas timestamp," +
                    "                           clasificaciones_riesgo timestamp," +
                    "                           equipos timestamp," +
                    "                           fotos_equipos timestamp," +
                    "                           reporte_fallas timestamp," +
                    "                           cronograma timestamp," +
                    "                           actividades_informe_equipo timestamp," +
                    "                           fecha_descarga_servidor timestamp)");

        } catch (Exception e) {
            // The catch takes any Exception, including android.database.SQLException, which
            // execSQL throws and which is already unchecked.
            e.printStackTrace();
            // Wrapping keeps the original exception as the cause, so the caller of
            // getWritableDatabase sees it and the base class ends the transaction without marking
            // it successful.
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs when the stored version is lower than the constant, inside the same kind of transaction
     * as onCreate. Every upgrade, from any old version, runs the same statements. Because of IF
     * NOT EXISTS, a table already in the file keeps its old columns, and only tables absent from
     * it are created. For example, stored 1 with constant 2 leaves every version-1 table as it
     * was. A throw leaves the stored version at oldVersion, so the next open tries again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {    try {

        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

        // The statements from here down repeat the onCreate list in the same order. A fresh
        // install gets the onCreate text, so a table changed in only one of the two lists ends up
        // with different columns on new and upgraded installs.
        db.execSQL("CREATE TABLE IF NOT EXISTS   notificaciones (" +
                "                            id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "                            title VARCHAR(250)  NOT NULL," +
                "                            body  TEXT  NOT NULL," +
                "                            fecha_hora_recibido  TIMESTAMP NOT NULL," +
                "                            fecha_hora_enviado TIMESTAMP NOT NULL," +
                "                            leido  VARCHAR(1) NOT NULL)");

        db.execSQL("CREATE TABLE IF NOT EXISTS   tecnicos (" +
                "                            id INTEGER NOT NULL PRIMARY KEY," +
                "                            nombres VARCHAR(250) NOT NULL," +
                "                            correo_electronico VARCHAR(250) NOT NULL," +
                "                            estado_vigencia VARCHAR(1) NOT NULL," +
                "                            telefono VARCHAR(100) NOT NULL," +
                "                            clave VARCHAR(250) NOT NULL," +
                "                            documento VARCHAR(30) NOT NULL," +
                "                            cargo VARCHAR(30) NOT NULL," +
                "                            informe_mantenimiento VARCHAR(1) NOT NULL," +
                "                            reporte_fallas VARCHAR(1) NOT NULL," +
                "                            cronograma VARCHAR(1) NOT NULL," +
                "                            firma text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS clientes (" +
                "                            id INTEGER NOT NULL PRIMARY KEY," +
                "                            cliente VARCHAR(250) NOT NULL," +
                "                            nit VARCHAR(100) NOT NULL," +
                "                            representante VARCHAR(250) NOT NULL," +
                "                            correo_electronico VARCHAR(250) NOT NULL," +
                "                            telefono VARCHAR(100) NOT NULL," +
                "                            clave VARCHAR(250)," +
                "                            ubicacion VARCHAR(100) NOT NULL," +
                "                            direccion_fisica VARCHAR(250) NOT NULL," +
                "                            cargo VARCHAR(250) NOT NULL," +
                "                            estado_vigencia VARCHAR(1) NOT NULL," +
                "                            hoja_vida VARCHAR(1)," +
                "                            informe_mantenimiento VARCHAR(1)," +
                "                            reporte_fallas VARCHAR(1)," +
                "                            cronograma VARCHAR(1)," +
                "                            indicadores_gestion VARCHAR(1)," +
                "                            firma text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS   clases_soportes_biomedicos (" +
                "                            id integer NOT NULL PRIMARY KEY," +
                "                            nombre VARCHAR(250) NOT NULL," +
                "                            indicativo_vigencia VARCHAR(1) NOT NULL)");

        db.execSQL("CREATE TABLE  IF NOT EXISTS  clasificaciones_biomedicas (" +
                "                            id integer NOT NULL PRIMARY KEY," +
                "                            nombre VARCHAR(250) NOT NULL," +
                "                            indicativo_vigencia VARCHAR(1) NOT NULL)");

        db.execSQL("CREATE TABLE IF NOT EXISTS  clasificaciones_riesgo (" +
                "                           id integer NOT NULL PRIMARY KEY," +
                "                           nombre VARCHAR(250) NOT NULL," +
                "                           indicativo_vigencia VARCHAR(1) NOT NULL)");

        // If equipos already exists, this statement does nothing. A column added to this text
        // reaches only files where equipos was missing.
        db.execSQL("CREATE TABLE  IF NOT EXISTS equipos (" +
                "                           id INTEGER NOT NULL PRIMARY KEY," +
                "                           id_cliente integer NOT NULL," +
                "                           nombre_equipo VARCHAR(250) NOT NULL," +
                "                           numero_inventario VARCHAR(100) NOT NULL," +
                "                           marca VARCHAR(100) NOT NULL," +
                "                           modelo VARCHAR(100) NOT NULL," +
                "                           numero_serie VARCHAR(100) NOT NULL," +
                "                           estado VARCHAR(1) NOT NULL," +
                "                           codigo_qr VARCHAR(10) NOT NULL," +
                "                           descripcion_equipo text," +
                "                           servicio VARCHAR(100)," +
                "                           equipo VARCHAR(1)," +
                "                           registro_invima VARCHAR(100)," +
                "                           id_clasificacion_biomedica integer," +
                "                           id_clasificacion_riesgo integer," +
                "                           datos_tecnicos VARCHAR(1) NOT NULL," +
                "                           potencia VARCHAR(10)," +
                "                           voltaje VARCHAR(10)," +
                "                           corriente VARCHAR(10)," +
                "                           frecuencia VARCHAR(10)," +
                "                           numero_fases integer," +
                "                           minimo_presion VARCHAR(10)," +
                "                           maximo_presion VARCHAR(10)," +
                "                           minimo_temperatura VARCHAR(10)," +
                "                           maximo_temperatura VARCHAR(10)," +
                "                           mediciones VARCHAR(1) NOT NULL," +
                "                           requiere_calibracion VARCHAR(1) NOT NULL," +
                "                           contiene_baterias VARCHAR(1) NOT NULL," +
                "                           numero_baterias integer," +
                "                           proveedor VARCHAR(250)," +
                "                           telefono VARCHAR(100)," +
                "                           correo_electronico VARCHAR(100)," +
                "                           equipo_biomedico VARCHAR(1) NOT NULL," +
                "                           id_clase_soporte_biomedico integer," +
                "                           FOREIGN KEY (id_cliente) REFERENCES clientes (id)," +
                "                           FOREIGN KEY (id_clase_soporte_biomedico) REFERENCES clases_soportes_biomedicos (id)," +
                "                           FOREIGN KEY (id_clasificacion_biomedica) REFERENCES clasificaciones_biomedicas (id)," +
                "                           FOREIGN KEY (id_clasificacion_riesgo) REFERENCES clasificaciones_riesgo (id))");

        db.execSQL("CREATE TABLE IF NOT EXISTS  fotos_equipos (" +
                "                           id integer NOT NULL PRIMARY KEY," +
                "                           leyenda VARCHAR(100)," +
                "                           id_equipo integer NOT NULL," +
                "                           archivo BLOB NOT NULL," +
                "                           FOREIGN KEY (id_equipo) REFERENCES equipos (id))");

        db.execSQL("CREATE TABLE  IF NOT EXISTS reporte_fallas (" +
                "                           id INTEGER NOT NULL PRIMARY KEY," +
                "                           fecha_falla timestamp NOT NULL," +
                "                           descripcion_falla VARCHAR(250) NOT NULL," +
                "                           archivo BLOB," +
                "                           estado VARCHAR(1) NOT NULL," +
                "                           fecha_atencion timestamp," +
                "                           id_equipo integer NOT NULL," +
                "                           concepto_cierre_manual VARCHAR(250)," +
                "                           id_tecnico INTEGER," +
                "                           FOREIGN KEY (id_equipo) REFERENCES equipos (id)," +
                "                           FOREIGN KEY (id_tecnico) REFERENCES tecnicos (id))");

        // Same rules as in onCreate: the three date columns and id_tecnico are required, and costo
        // gets NUMERIC affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS  cronograma (" +
                "                           id INTEGER NOT NULL PRIMARY KEY," +
                "                           fecha_programacion date NOT NULL," +
                "                           holgura integer NOT NULL," +
                "                           tipo_mantenimiento VARCHAR(1) NOT NULL," +
                "                           duracion integer NOT NULL," +
                "                           costo numeric(13,2) NOT NULL," +
                "                           id_tecnico integer NOT NULL," +
                "                           id_equipo integer NOT NULL," +
                "                           estado VARCHAR(1) NOT NULL," +
                "                           fecha_hora_atencion timestamp," +
                "                           fecha_hora_aprobacion_cliente timestamp," +
                "                           fecha_desde_holgura date NOT NULL," +
                "                           fecha_hasta_holgura date NOT NULL," +
                "                           id_reporte_falla integer," +
                "                           version_reporte integer," +
                "                           fecha_envio_servidor timestamp," +
                "                           eliminado_especial VARCHAR(1)," +
                "                           FOREIGN KEY (id_equipo) REFERENCES equipos (id)," +
                "                           FOREIGN KEY (id_reporte_falla) REFERENCES reporte_fallas (id)," +
                "                           FOREIGN KEY (id_tecnico) REFERENCES tecnicos (id))");

        db.execSQL("CREATE TABLE  IF NOT EXISTS actividades_informe_equipo (" +
                "                           id INTEGER NOT NULL PRIMARY KEY," +
                "                           id_equipo integer NOT NULL," +
                "                           actividad text NOT NULL," +
                "                           indicativo_vigencia VARCHAR(1) NOT NULL," +
                "                           posicion integer NOT NULL," +
                "                           FOREIGN KEY (id_equipo) REFERENCES equipos (id))");

        // The one-report-per-schedule rule comes from id_cronograma being both the primary key and
        // the foreign key. The four tables after it reference this column, so it must keep its
        // name.
        db.execSQL("CREATE TABLE  IF NOT EXISTS informe_mantenimiento (" +
                "                           id_cronograma integer NOT NULL PRIMARY KEY," +
                "                           voltaje_fase_neutro numeric(13,2)," +
                "                           voltaje_fase_tierra numeric(13,2)," +
                "                           voltaje_neutro_tierra numeric(13,2)," +
                "                           corriente_fase numeric(13,2)," +
                "                           voltaje_fase_1_2 numeric(13,2)," +
                "                           voltaje_fase_1_tierra numeric(13,2)," +
                "                           voltaje_fase_2_tierra numeric(13,2)," +
                "                           corriente_fase_1 numeric(13,2)," +
                "                           corriente_fase_2 numeric(13,2)," +
                "                           voltaje_fase_1_3 numeric(13,2)," +
                "                           voltaje_fase_2_3 numeric(13,2)," +
                "                           corriente_fase_3 numeric(13,2)," +
                "                           numero_fases_momento integer NOT NULL," +
                "                           observaciones_generales text," +
                "                           responsable_cliente_momento VARCHAR(250) NOT NULL," +
                "                           firma_cliente_momento text NOT NULL," +
                "                           cargo_cliente_momento VARCHAR(250) NOT NULL," +
                "                           recomendaciones text," +
                "                           repuestos_requeridos text," +
                "                           unidades_fase_neutro VARCHAR(3)," +
                "                           unidades_fase_tierra VARCHAR(3)," +
                "                           unidades_neutro_tierra VARCHAR(3)," +
                "                           unidades_fase_1_2 VARCHAR(3)," +
                "                           unidades_fase_1_tierra VARCHAR(3)," +
                "                           unidades_fase_2_tierra VARCHAR(3)," +
                "                           unidades_fase_1_3 VARCHAR(3)," +
                "                           unidades_fase_2_3 VARCHAR(3)," +
                "                           FOREIGN KEY (id_cronograma) REFERENCES cronograma (id))");

        db.execSQL("CREATE TABLE IF NOT EXISTS  material_fotografico (" +
                "                           id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "                           titulo VARCHAR(250) NOT NULL," +
                "                           archivo BLOB NOT NULL," +
                "                           id_cronograma integer," +
                "                           FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))");

        db.execSQL("CREATE TABLE  IF NOT EXISTS baterias_mantenimiento (" +
                "                           id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "                           voltaje numeric(13,2)," +
                "                           numero_bateria integer NOT NULL," +
                "                           id_cronograma integer NOT NULL," +
                "                           unidades VARCHAR(3)," +
                "                           FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))");

        db.execSQL("CREATE TABLE IF NOT EXISTS  actividades_mantenimiento (" +
                "                           id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "                           id_actividad integer NOT NULL," +
                "                           id_cronograma integer NOT NULL," +
                "                           estado_inicial VARCHAR(1)," +
                "                           estado_final VARCHAR(1)," +
                "                           archivo BLOB," +
                "                           descripcion text," +
                "                           recomendaciones text," +
                "                           archivo_decodificado VARCHAR(1)," +
                "                           FOREIGN KEY (id_actividad)  REFERENCES actividades_informe_equipo (id)," +
                "                           FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))");

        db.execSQL("CREATE TABLE IF NOT EXISTS  actividades_no_preventivas  (" +
                "                           id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "                           id_cronograma integer NOT NULL," +
                "                           estado_inicial VARCHAR(1)," +
                "                           estado_final VARCHAR(1)," +
                "                           observaciones text," +
                "                           descripcion_actividad text NOT NULL," +
                "                           FOREIGN KEY (id_cronograma) REFERENCES informe_mantenimiento (id_cronograma))");

        // The id column is TEXT and not a rowid alias here too, so upgraded and fresh files both
        // need an explicit id on insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS  fechas_actualizacion_info (" +
                "                           id VARCHAR(10) NOT NULL PRIMARY KEY," +
                "                           clientes timestamp," +
                "                           clases_soportes_biomedicos timestamp," +
                "                           clasificaciones_biomedicas timestamp," +
                "                           clasificaciones_riesgo timestamp," +
                "                           equipos timestamp," +
                "                           fotos_equipos timestamp," +
                "                           reporte_fallas timestamp," +
                "                           cronograma timestamp," +
                "                           actividades_informe_equipo timestamp," +
                "                           fecha_descarga_servidor timestamp)");

    } catch (Exception e) {
        // Printed the same way as in onCreate before the rethrow.
        e.printStackTrace();
        // The rethrow makes the open fail and rolls back every table this call created, so the
        // file keeps its old version and schema.
        throw new RuntimeException(e);
    }
    }


    private void  getObtenerCredenciales(){
    }
}
