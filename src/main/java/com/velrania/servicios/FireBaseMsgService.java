package com.velrania.servicios;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velrania.ConexionSQLite;
import com.velrania.ConexionSoap;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.actividades.DetalleNotificacionActivity;
import com.velrania.beans.ActividadInformeEquipo;
import com.velrania.beans.ClaseSoporteBiomedico;
import com.velrania.beans.ClasificacionBiomedica;
import com.velrania.beans.ClasificacionRiesgo;
import com.velrania.beans.Cliente;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.FechaActualizacionInformacion;
import com.velrania.beans.FotoEquipo;
import com.velrania.beans.MaximoIdTablas;
import com.velrania.beans.Notificacion;
import com.velrania.beans.ReporteFalla;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * onMessageReceived is the entry point, and the remaining public methods are reached from it,
 * directly or through recibirDatosServidor. The methods share state through instance fields rather
 * than return values, so one download and the onMessageReceived call that started it form a single
 * sequence on this instance.
 */
public class FireBaseMsgService extends FirebaseMessagingService {
    /**
     * Request map handed to ConexionSoap.getInformacionComplejaWS. Every get...WS method replaces
     * it with a new HashMap holding "metodows" plus that call's filters, so it only ever reflects
     * the most recent request.
     */
    private Map<String, Object> datosEntradaWS;
    /**
     * Becomes true when the insert step inserted at least one row and handed over to the second
     * step, or when the update/delete step changed anything. recibirDatosServidorUpdateDelete
     * reads it to choose between DESCARGA_EXITOSA and SIN_CAMBIOS. onMessageReceived resets it to
     * false for each message.
     */
    boolean transaccionExitosa=false;
    /**
     * Download outcome code that onMessageReceived turns into a body suffix. It stays empty when
     * no download was attempted. It is set to SIN_DESCARGAR before a download starts, so any early
     * exit that does not assign it keeps that value.
     */
    String mensaje="";
    /**
     * Raw SoapObject list from the latest service call. Each get...WS method overwrites it before
     * parsing, so its content belongs to whichever call ran last.
     */
    private List<SoapObject> resultadosSoap = null;

    /**
     * Runs once per push message. It builds the Notificacion (possibly after a synchronous
     * download), stamps the received and sent times, stores it in SQLite to obtain an id, then
     * posts a system notification carrying that id. An exception while building, storing or
     * posting is logged under "fcm" and the method returns without showing anything. Exceptions
     * inside the download are swallowed and only affect the body text through mensaje.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both outcome fields are reset here because the same service instance can receive several
        // messages, and a value left from an earlier download would change this message's suffix.
        mensaje="";
        transaccionExitosa=false;
        try {

            Notificacion notificacion=null;
            try {

                // The base implementation runs first; the rest of the method decides on its own
                // whether a notification is produced.
                super.onMessageReceived(remoteMessage);

                // Every reading of the message happens inside this try, so a malformed payload
                // leads to the null check below instead of escaping to the outer handler.
                try {
                    //notificaciones con title y body en los datos del mensaje
                    if (remoteMessage.getData() != null && remoteMessage.getData().get("title") != null && remoteMessage.getData().get("body") != null && !remoteMessage.getData().get("title").trim().equals("") && !remoteMessage.getData().get("body").trim().equals("")){

                        // Automatic download depends on a value from IConstantes. When it is not
                        // SI, data messages only become notifications and mensaje stays empty.
                        if (IConstantes.DESCARGA_AUTOMATICA.equals(IConstantes.SI)){

                            // Only a data message whose trimmed indicativo_especial equals
                            // ORDEN_MENSAJE triggers a download. Other data messages go straight
                            // to building the notification with mensaje still empty, so their body
                            // gets no suffix.
                            if (remoteMessage.getData().get("indicativo_especial") != null && remoteMessage.getData().get("indicativo_especial").trim().equals(IConstantes.ORDEN_MENSAJE)){

                                try {

                                    //Descargar cambios realizados en el servidor
                                    mensaje=IConstantes.SIN_DESCARGAR;

                                    // Stays null unless the stored preferences hold an id. A null
                                    // id skips the download entirely and leaves mensaje at
                                    // SIN_DESCARGAR.
                                    Integer idTecnico=null;

                                    //consultar el id del técnico que hay logueado
                                    SharedPreferences sharedPreferencesCreds=null;
                                    // The logged-in technician id is kept as text under the key
                                    // "id" in these private preferences.
                                    sharedPreferencesCreds=getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, Context.MODE_PRIVATE);

                                    // Integer.parseInt throws NumberFormatException on non-numeric
                                    // text. The catch below absorbs it, so the body is then built
                                    // with the SIN_DESCARGAR suffix.
                                    if (sharedPreferencesCreds!=null){
                                        if (sharedPreferencesCreds.getString("id",null)!=null)
                                            idTecnico=Integer.parseInt(sharedPreferencesCreds.getString("id",null));
                                    }

                                    if (idTecnico!=null){
                                        // The call is synchronous on this thread, so the
                                        // notification is posted only after both download steps
                                        // finish. Their result arrives through mensaje, which the
                                        // branch below reads.
                                        recibirDatosServidor(this,idTecnico);
                                    }


                                } catch (Exception e) {
                                    // se informa con el mensaje que quedó asignado
                                }
                            }
                        }

                        // Built after the download so the body can reflect mensaje. The enclosing
                        // condition already guarantees that title and body are non-null and
                        // non-blank after trimming.
                        notificacion=new Notificacion();
                        try {
                            notificacion.setTitle(remoteMessage.getData().get("title").trim());
                            // Maps the outcome code to a text suffix appended to the trimmed body.
                            // For example, mensaje equal to SIN_CAMBIOS gives the body followed by
                            // MENSAJE_SIN_CAMBIOS. A code matching none of the five constants
                            // falls to the last else, which leaves the body unchanged.
                            if (mensaje!=null && !mensaje.trim().equals("")){
                                if (mensaje.equals(IConstantes.DESCARGA_EXITOSA))
                                    notificacion.setBody(remoteMessage.getData().get("body").trim()+IConstantes.MENSAJE_DESCARGA_EXITOSA);
                                else if (mensaje.equals(IConstantes.SIN_CAMBIOS))
                                    notificacion.setBody(remoteMessage.getData().get("body").trim()+IConstantes.MENSAJE_SIN_CAMBIOS);
                                else if (mensaje.equals(IConstantes.PROBLEMAS_AL_DESCARGAR))
                                    notificacion.setBody(remoteMessage.getData().get("body").trim()+IConstantes.MENSAJE_PROBLEMAS_AL_DESCARGAR);
                                else if (mensaje.equals(IConstantes.SIN_DESCARGAR))
                                    notificacion.setBody(remoteMessage.getData().get("body").trim()+IConstantes.MENSAJE_SIN_DESCARGAR);
                                else if (mensaje.equals(IConstantes.DESCARGA_EXITOSA_NUEVOS_REGISTROS))
                                    notificacion.setBody(remoteMessage.getData().get("body").trim()+IConstantes.MENSAJE_DESCARGA_EXITOSA_NR);
                                else
                                    notificacion.setBody(remoteMessage.getData().get("body").trim());
                            }else{
                                notificacion.setBody(remoteMessage.getData().get("body").trim());
                            }

                            // The optional send time is parsed with getFechaHoraUniversal and
                            // passed through newDateColombia. If parsing throws, the catch keeps
                            // the title and body already set, and the sent time is later defaulted
                            // to the received time.
                            if (remoteMessage.getData().get("fecha_hora_enviado")!=null && !remoteMessage.getData().get("fecha_hora_enviado").trim().equals(""))
                                notificacion.setFechaHoraEnviado(new ConsultarMetodosGenerales().newDateColombia((new ConsultarMetodosGenerales().getFechaHoraUniversal(remoteMessage.getData().get("fecha_hora_enviado")))));
                        } catch (Exception e) {
                            // se muestra la notificación con los datos que se alcanzaron a asignar
                        }
                    //mostrar el title and body de notificaciones enviadas desde la consola de firebase
                    }else if(remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null && remoteMessage.getNotification().getBody() != null && !remoteMessage.getNotification().getTitle().trim().equals("") && !remoteMessage.getNotification().getBody().trim().equals("")) {
                        // Second source: a notification payload with non-blank title and body. No
                        // download runs on this path, so the text is shown as sent, only trimmed,
                        // and no sent time is read.
                        notificacion=new Notificacion();
                        try {
                            notificacion.setTitle(remoteMessage.getNotification().getTitle().trim());
                            notificacion.setBody(remoteMessage.getNotification().getBody().trim());
                        } catch (Exception e) {
                            // se muestra la notificación con los datos que se alcanzaron a asignar
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the message discards it. A null notificacion makes
                    // the method return just below without storing or showing anything.
                    notificacion=null;
                }

                // A message with neither a complete data title/body pair nor a complete
                // notification payload ends here without side effects.
                if (notificacion==null)
                    return;
                // The received time is set only once the message is known to produce a
                // notification.
                notificacion.setFechaHoraRecibido(new ConsultarMetodosGenerales().newDateColombia());

                // When the message gave no usable send time, the stored sent and received times
                // are equal.
                if (notificacion.getFechaHoraEnviado()==null)
                    notificacion.setFechaHoraEnviado(notificacion.getFechaHoraRecibido());

            } catch ( Exception e1) {
                // Failures before storage end the method here, so nothing is written to SQLite.
                Log.e("fcm", e1.toString());
                return;
            }

            //crear registro asociado a la notificación recibida
            ConexionSQLite conexionSQLite = null;
            SQLiteDatabase sqLiteDatabase = null;

            // Storage must succeed before the notification is posted, because the Intent below
            // carries the id of the stored row.
            try{
                conexionSQLite = new ConexionSQLite(this);
                sqLiteDatabase = conexionSQLite.getWritableDatabase();
                // The insert and the getUltimoSerialTransaccion lookup both run inside this
                // transaction on one connection. The id the lookup returns is the one
                // DetalleNotificacionActivity receives.
                sqLiteDatabase.beginTransaction();

                // Keys are the notificaciones column names; insertarBD builds the insert from this
                // map.
                Map<String, Object> datos = new HashMap<>();
                datos.put("title", notificacion.getTitle());
                datos.put("body", notificacion.getBody());
                // Both times are written as strings produced by getFechaHoraUniversal, the same
                // conversion this class uses for the other date-time columns.
                datos.put("fecha_hora_recibido", new ConsultarMetodosGenerales().getFechaHoraUniversal(notificacion.getFechaHoraRecibido()));
                datos.put("fecha_hora_enviado", new ConsultarMetodosGenerales().getFechaHoraUniversal(notificacion.getFechaHoraEnviado()));
                // Every stored notification starts with leido set to MENSAJE_NO_LEIDO.
                datos.put("leido", IConstantes.MENSAJE_NO_LEIDO);

                new DAO().insertarBD(sqLiteDatabase, "notificaciones", datos);

                // The id is read before the commit so it can go into the Intent extra below.
                notificacion.setId(new DAO().getUltimoSerialTransaccion(sqLiteDatabase));
                // Marked successful only after the id is obtained. Otherwise endTransaction in the
                // finally block rolls the insert back.
                sqLiteDatabase.setTransactionSuccessful();

            }catch (Exception e){
                Log.e("sqlite",e.toString());
                // Rethrown so the outer catch stops the method before posting a notification for a
                // row that was not saved.
                throw new Exception(e);
            }finally {
                // Close order matters: end the transaction first, then close the database, then
                // close the helper that opened it.
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
                conexionSQLite.close();
            }

            //enviar notificación
            //Actividad donde deseo dirigir la notificación
            Intent intent = new Intent(this, DetalleNotificacionActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if DetalleNotificacionActivity is already in the task,
            // the activities above it are closed instead of another copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //id de la notificación que se mostrará en el detalle
            intent.putExtra("id",notificacion.getId());

            //PendingIntent para que no se lance inmediatamente
            PendingIntent pendingIntent;
            // Casting epoch milliseconds to int keeps only the low 32 bits, so the value can be
            // negative. For example, 4294967291 ms casts to -5, and the request code expression
            // below turns it into 5.
            Integer notId=(int)new Date().getTime();

            //código de solicitud distinto para cada notificación
            pendingIntent = PendingIntent.getActivity(this, (notId<0?notId*-1:notId), intent, PendingIntent.FLAG_ONE_SHOT);


            //LLamamos al contructor de notificaciones de Android
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"Default")
                    .setSmallIcon(R.drawable.ic_stat_icono_mensajes)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(notificacion.getTitle()) //Título
                    .setColor(getResources().getColor(R.color.colorPrimaryDark))
                    .setContentText(notificacion.getBody()) //Cuerpo de texto
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificacion.getBody()).setBigContentTitle(notificacion.getTitle()))//esto hace que se vea el texto completo
                    .setAutoCancel(true)//Esta bandera permite que cierre al hacer selección
                    .setContentIntent(pendingIntent);

            // The builder above targets channel id "Default", the same id the channel below is
            // created with on API 26 and later. On older versions the channel id is ignored.
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // Only on API 26+ we need to create the channel first and attach the notification to it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists only updates its name, so repeating
                // this on every message keeps the importance and settings already in place. The
                // visible name comes from the string resource default_notification_channel_id.
                NotificationChannel notificationChannel = new NotificationChannel("Default", getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            //id distinto para cada notificación
            Integer id=(int)new Date().getTime();
            // The notification id is a fresh truncated millisecond reading, so messages posted in
            // different milliseconds appear as separate entries instead of replacing each other.
            notificationManager.notify(id,notificationBuilder.build());


        } catch (Exception e) {
            // Errors from storage or from building and posting the notification end here, logged
            // under "fcm".
            Log.e("fcm",e.toString());
            return;
        }
    }

    /**
     * First download step, run from a data message. Table by table, it inserts the rows the
     * service reports above each local max id, all in one SQLite transaction. It records the
     * server's insert date for each table that received rows. On an app with no data, it also
     * copies the server's update and delete dates, sets "descargaExitosa" and skips the second
     * step. Otherwise, once the inserts are committed, it hands over to
     * recibirDatosServidorUpdateDelete. The result is reported through mensaje and
     * transaccionExitosa.
     */
    public void recibirDatosServidor(Context context, Integer idTecnico) {
        // Highest local id per table, read through the DAO with idTecnico. Each get...WS call
        // below sends the matching value with tipo "insert".
        MaximoIdTablas maximoIdTablasLocales = null;
        List<FechaActualizacionInformacion> fechasActualizacionInfo = null;
        List<FechaActualizacionInformacion> fechasActualizacionInfoServidor = null;

        // Se obtienen los maximos ids en la app
        try {
            // fechasActualizacionInfo holds the local fechas_actualizacion_info rows. Their ids
            // are later used to update fecha_descarga_servidor on every one of them.
            maximoIdTablasLocales = new DAO().getMaximoIdTablasLocales(context,idTecnico);
            fechasActualizacionInfo = new DAO().getFechasActualizacion(context);

            // Missing local ids or date rows make the rest of the step impossible, so the outcome
            // is reported as PROBLEMAS_AL_DESCARGAR.
            if(maximoIdTablasLocales == null || fechasActualizacionInfo == null || fechasActualizacionInfo.size() <= 0) {
                mensaje=IConstantes.PROBLEMAS_AL_DESCARGAR;
                return;
            }

            // Se obtienen las fechas almacenadas en el servidor
            fechasActualizacionInfoServidor = getFechasActualizacionWS();

            // An empty server answer returns without touching mensaje, so the body gets the
            // SIN_DESCARGAR suffix.
            if(fechasActualizacionInfoServidor== null || fechasActualizacionInfoServidor.size() <=0)
                return;
        } catch(Exception e) {
            // Exceptions here, including service or parsing failures rethrown by
            // getFechasActualizacionWS, also leave mensaje at SIN_DESCARGAR.
            Log.e("error", e.toString());
            return;
        }

        // Becomes true as soon as any table's row loop runs. For reporte_fallas and cronograma it
        // is set even when a row's insert failed inside that row's own catch.
        boolean insercionesExitosas = false; // Indicador que determina si hubo por lo menos una inserción
        // Cleared when the app had no data (the server dates are then copied wholesale) and when
        // this step's transaction fails.
        boolean descargarUpdateDelete = true; // Indicador que determina si luego se descargan actualizaciones y eliminaciones

        ConexionSQLite conexionSQLite = null;
        SQLiteDatabase sqLiteDatabase = null;
        // The outer try guards the hand-over to the second step; the inner try owns the
        // transaction and its cleanup.
        try {
            // Anything thrown in here reaches the inner catch, which rolls back every table of
            // this step together.
            try {
                conexionSQLite = new ConexionSQLite(context);
                sqLiteDatabase = conexionSQLite.getWritableDatabase();

                // All inserts and date writes of this step share one transaction, so a failure in
                // any table undoes the work already done for earlier tables.
                sqLiteDatabase.beginTransaction();

                Map<String, Object> mapDatos = null;
                Map<String, Object> mapWhere = null;
                // Collects, for each table that received rows, the column name and the server
                // insert date as a string. It is written to the "insert" row after all tables, so
                // tables without new rows keep their local date.
                Map<String, Object> mapFechas = new HashMap<>();

                // Fechas del servidor para insert, update y delete
                FechaActualizacionInformacion fechasInsertServidor = null;
                FechaActualizacionInformacion fechasUpdateServidor = null;
                FechaActualizacionInformacion fechasDeleteServidor = null;
                // Sorts the server date rows by id: "insert", "update", and any other id is taken
                // as the delete dates.
                for(FechaActualizacionInformacion tTemp : fechasActualizacionInfoServidor) {
                    if(tTemp.getId().equals("insert"))
                        fechasInsertServidor = tTemp;
                    else if(tTemp.getId().equals("update"))
                        fechasUpdateServidor = tTemp;
                    else
                        fechasDeleteServidor = tTemp;
                }

                // Recorrido de las fechas locales, sin efecto sobre los datos
                for(FechaActualizacionInformacion tTemp : fechasActualizacionInfo) {
                    if(tTemp.getId().equals("insert"))
                        continue;
                    tTemp.getId().equals("update");
                }

                // Targets the "insert" row of fechas_actualizacion_info for the single mapFechas
                // update after all tables.
                mapWhere = new HashMap<>();
                mapWhere.put("id", "insert");



                // OBTENCIÓN: DATOS CLIENTES



                // Obtener clientes con id mayor al máximo en la tabla clientes
                List<Cliente> clientes = getClientesWS(maximoIdTablasLocales.getClientes(), "insert");

                // The service receives the local max id with tipo "insert"; with a local max of
                // 40, only server clients beyond 40 come back. When any arrive, the clientes
                // server insert date is queued in mapFechas.
                if(clientes != null && clientes.size() > 0) {
                    for(Cliente tTemp : clientes) {
                        mapDatos = new HashMap<>();

                        // The server id is written explicitly, so local and server ids stay equal.
                        // The later update and deactivation steps depend on this to match rows by
                        // id.
                        mapDatos.put("id", tTemp.getId());
                        mapDatos.put("cliente", tTemp.getCliente());
                        mapDatos.put("nit", tTemp.getNit());
                        mapDatos.put("representante", tTemp.getRepresentante());
                        mapDatos.put("correo_electronico", tTemp.getCorreoElectronico());
                        // The clave is stored through getHashClave with the client id as the
                        // second argument, not as the text received from the service.
                        mapDatos.put("clave", new ConsultarMetodosGenerales().getHashClave(tTemp.getClave(), tTemp.getId()));
                        mapDatos.put("telefono", tTemp.getTelefono());
                        mapDatos.put("direccion_fisica", tTemp.getDireccionFisica());
                        mapDatos.put("ubicacion", tTemp.getUbicacion());
                        mapDatos.put("cargo", tTemp.getCargo());
                        mapDatos.put("estado_vigencia", tTemp.getEstadoVigencia());
                        mapDatos.put("informe_mantenimiento", tTemp.getInformeMantenimiento());
                        mapDatos.put("reporte_fallas", tTemp.getReporteFallas());
                        mapDatos.put("cronograma", tTemp.getCronograma());
                        mapDatos.put("hoja_vida", tTemp.getHojaVida());
                        mapDatos.put("indicadores_gestion", tTemp.getIndicadoresGestion());
                        mapDatos.put("firma", tTemp.getFirma());

                        // Unlike reporte_fallas and cronograma, there is no per-row catch here.
                        // One failing client insert aborts the whole step and rolls back every
                        // table.
                        new DAO().insertarBD(sqLiteDatabase, "clientes", mapDatos);

                        // Any inserted row later triggers the "insert" date write and the
                        // fecha_descarga_servidor refresh.
                        insercionesExitosas = true;
                    }

                    // Fecha de última actualización de clientes
                    mapFechas.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getClientes()));
                }



                // OBTENCIÓN: CLASES_SOPORTES_BIOMEDICOS



                // Obtener clases_soportes_biomedicos con id mayor al máximo en la tabla
                List<ClaseSoporteBiomedico> clasesSoportesBiomedicos = getClasesSoportesBiomedicosWS(maximoIdTablasLocales.getClasesSoportesBiomedicos(), "insert");

                // Same pattern as clientes, with only id, nombre and indicativo_vigencia stored.
                // The table's server insert date is queued only when rows arrived.
                if(clasesSoportesBiomedicos != null && clasesSoportesBiomedicos.size() > 0) {
                    for(ClaseSoporteBiomedico tTemp : clasesSoportesBiomedicos) {
                        mapDatos = new HashMap<>();

                        mapDatos.put("id", tTemp.getId());
                        mapDatos.put("nombre", tTemp.getNombre());
                        // indicativo_vigencia is the column the deletion phase of the second step
                        // sets to 'I' for rows the server no longer lists.
                        mapDatos.put("indicativo_vigencia", tTemp.getIndicativoVigencia());

                        new DAO().insertarBD(sqLiteDatabase, "clases_soportes_biomedicos", mapDatos);

                        insercionesExitosas = true;
                    }

                    // Fecha de última actualización de clases_soportes_biomedicos
                    mapFechas.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getClasesSoportesBiomedicos()));
                }



                // OBTENCIÓN: CLASIFICACIONES_BIOMEDICAS



                // Obtener clasificaciones_biomedicas con id mayor al máximo en la tabla
                List<ClasificacionBiomedica> clasificacionesBiomedicas = getClasificacionesBiomedicasWS(maximoIdTablasLocales.getClasificacionesBiomedicas(), "insert");

                // Same three-column pattern as clases_soportes_biomedicos, for
                // clasificaciones_biomedicas.
                if(clasificacionesBiomedicas != null && clasificacionesBiomedicas.size() > 0) {
                    for(ClasificacionBiomedica tTemp : clasificacionesBiomedicas) {
                        mapDatos = new HashMap<>();

                        mapDatos.put("id", tTemp.getId());
                        mapDatos.put("nombre", tTemp.getNombre());
                        mapDatos.put("indicativo_vigencia", tTemp.getIndicativoVigencia());

                        new DAO().insertarBD(sqLiteDatabase, "clasificaciones_biomedicas", mapDatos);

                        insercionesExitosas = true;
                    }

                    // Fecha de última actualización de clasificaciones_biomedicas
                    mapFechas.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getClasificacionesBiomedicas()));
                }



                // OBTENCIÓN: CLASIFICACIONES_RIESGO



                // Obtener clasificaciones_riesgo con id mayor al máximo en la tabla
                List<ClasificacionRiesgo> clasificacionesRiesgo = getClasificacionesRiesgoWS(maximoIdTablasLocales.getClasificacionesRiesgo(), "insert");

                // Same three-column pattern for clasificaciones_riesgo. These tables and clientes
                // are loaded before equipos, whose rows refer to them by id.
                if(clasificacionesRiesgo != null && clasificacionesRiesgo.size() > 0) {
                    for(ClasificacionRiesgo tTemp : clasificacionesRiesgo) {
                        mapDatos = new HashMap<>();

                        mapDatos.put("id", tTemp.getId());
                        mapDatos.put("nombre", tTemp.getNombre());
                        mapDatos.put("indicativo_vigencia", tTemp.getIndicativoVigencia());

                        new DAO().insertarBD(sqLiteDatabase, "clasificaciones_riesgo", mapDatos);

                        insercionesExitosas = true;
                    }

                    // Fecha de última actualización de clasificaciones_riesgo
                    mapFechas.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getClasificacionesRiesgo()));
                }



                // OBTENCIÓN: EQUIPOS



                // Obtener equipos con id mayor al máximo en la tabla
                List<Equipo> equipos = getEquiposWS(maximoIdTablasLocales.getEquipos(), "insert");

                // Equipos are inserted after clientes and the three classification tables in the
                // same transaction, so their foreign ids can point to rows inserted moments
                // earlier in this step.
                if(equipos != null && equipos.size() > 0) {
                    for(Equipo tTemp : equipos) {
                        mapDatos = new HashMap<>();

                        mapDatos.put("id", tTemp.getId());
                        mapDatos.put("nombre_equipo", tTemp.getNombreEquipo());
                        mapDatos.put("numero_inventario", tTemp.getNumeroInventario());
                        mapDatos.put("marca", tTemp.getMarca());
                        mapDatos.put("modelo", tTemp.getModelo());
                        mapDatos.put("numero_serie", tTemp.getNumeroSerie());
                        mapDatos.put("estado", tTemp.getEstado());
                        mapDatos.put("codigo_qr", tTemp.getCodigoQr());
                        mapDatos.put("descripcion_equipo", tTemp.getDescripcionEquipo());
                        mapDatos.put("servicio", tTemp.getServicio());
                        mapDatos.put("equipo", tTemp.getEquipo());
                        mapDatos.put("registro_invima", tTemp.getRegistroInvima());
                        mapDatos.put("datos_tecnicos", tTemp.getDatosTecnicos());
                        mapDatos.put("potencia", tTemp.getPotencia());
                        mapDatos.put("voltaje", tTemp.getVoltaje());
                        mapDatos.put("corriente", tTemp.getCorriente());
                        mapDatos.put("frecuencia", tTemp.getFrecuencia());
                        mapDatos.put("numero_fases", tTemp.getNumeroFases());
                        mapDatos.put("minimo_presion", tTemp.getMinimoPresion());
                        mapDatos.put("maximo_presion", tTemp.getMaximoPresion());
                        mapDatos.put("minimo_temperatura", tTemp.getMinimoTemperatura());
                        mapDatos.put("maximo_temperatura", tTemp.getMaximoTemperatura());
                        mapDatos.put("mediciones", tTemp.getMediciones());
                        mapDatos.put("requiere_calibracion", tTemp.getRequiereCalibracion());
                        mapDatos.put("contiene_baterias", tTemp.getContieneBaterias());
                        mapDatos.put("numero_baterias", tTemp.getNumeroBaterias());
                        mapDatos.put("proveedor", tTemp.getProveedor());
                        mapDatos.put("telefono", tTemp.getTelefono());
                        mapDatos.put("correo_electronico", tTemp.getCorreoElectronico());
                        mapDatos.put("equipo_biomedico", tTemp.getEquipoBiomedico());
                        // Each foreign id comes from a nested bean on which getEquiposWS set only
                        // the id, read from the cliente, clasificacionBiomedica,
                        // clasificacionRiesgo and claseSoporteBiomedico elements.
                        mapDatos.put("id_cliente", tTemp.getCliente().getId());
                        mapDatos.put("id_clasificacion_biomedica", tTemp.getClasificacionBiomedica().getId());
                        mapDatos.put("id_clasificacion_riesgo", tTemp.getClasificacionRiesgo().getId());
                        mapDatos.put("id_clase_soporte_biomedico", tTemp.getClaseSoporteBiomedico().getId());

                        // No per-row catch: one failing equipo aborts the whole step, including
                        // the inserts already made for earlier tables.
                        new DAO().insertarBD(sqLiteDatabase, "equipos", mapDatos);

                        insercionesExitosas = true;
                    }

                    // Fecha de última actualización de equipos
                    mapFechas.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getEquipos()));
                }



                // OBTENCIÓN: FOTOS_EQUIPOS



                // obtener fotos_equipos con id mayor al máximo en la tabla
                List<FotoEquipo> fotosEquipos = getFotosEquiposWS(maximoIdTablasLocales.getFotosEquipos(), "insert");

                // Photo rows refer to equipos by id, so they are loaded after the equipos block.
                if(fotosEquipos != null && fotosEquipos.size() > 0) {
                    for(FotoEquipo tTemp : fotosEquipos) {
                        mapDatos = new HashMap<>();

                        mapDatos.put("id", tTemp.getId());
                        mapDatos.put("leyenda", tTemp.getLeyenda());
                        // id_equipo comes from the nested equipo element that getFotosEquiposWS
                        // parsed.
                        mapDatos.put("id_equipo", tTemp.getEquipo().getId());

                        // The photo arrives as Base64 text and is stored as decoded bytes in
                        // archivo; a null text stores a null archivo. Base64.decode throws
                        // IllegalArgumentException on bad input, and here that aborts the whole
                        // step.
                        if(tTemp.gettFotoDecodificada() != null)
                            mapDatos.put("archivo", Base64.decode(tTemp.gettFotoDecodificada(), Base64.DEFAULT));
                        else
                            mapDatos.put("archivo", null);

                        // No per-row catch for photos: one failing insert or decode rolls back the
                        // step.
                        new DAO().insertarBD(sqLiteDatabase, "fotos_equipos", mapDatos);

                        insercionesExitosas = true;
                    }

                    // Fecha de última actualización de fotos_equipos
                    mapFechas.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getFotosEquipos()));

                }



                // OBTENCIÓN: REPORTE_FALLAS



                // obtener reporte_fallas del técnico con id mayor al máximo en la tabla
                List<ReporteFalla> reporteFallas = getReportesFallasWS(maximoIdTablasLocales.getReporteFallas(), "insert",idTecnico);

                // The technician id is sent as id_tecnico, so only that technician's reports are
                // requested.
                if(reporteFallas != null && reporteFallas.size() > 0) {
                    for(ReporteFalla tTemp : reporteFallas) {
                        // Each report has its own catch. One bad row is skipped while the other
                        // reports and the remaining tables continue in the same transaction.
                        try{
                            mapDatos = new HashMap<>();

                            mapDatos.put("id", tTemp.getId());
                            mapDatos.put("descripcion_falla", tTemp.getDescripcionFalla());
                            mapDatos.put("concepto_cierre_manual", tTemp.getConceptoCierreManual());
                            mapDatos.put("estado", tTemp.getEstado());
                            // fecha_atencion is filled from getFechaHoraAtencion and fecha_falla
                            // from getFechaFalla, both as getFechaHoraUniversal strings.
                            mapDatos.put("fecha_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(tTemp.getFechaHoraAtencion()));
                            mapDatos.put("fecha_falla", new ConsultarMetodosGenerales().getFechaHoraUniversal(tTemp.getFechaFalla()));

                            // Here a Base64 decode failure only skips this report, because the
                            // per-row catch surrounds it.
                            if(tTemp.gettFotoDecodificada() != null)
                                mapDatos.put("archivo", Base64.decode(tTemp.gettFotoDecodificada(), Base64.DEFAULT));
                            else
                                mapDatos.put("archivo", null);

                            mapDatos.put("id_equipo", tTemp.getEquipo().getId());

                            new DAO().insertarBD(sqLiteDatabase, "reporte_fallas", mapDatos);
                        }catch (Exception e){
                            // el reporte que falle no se inserta y se continúa con los demás
                        }

                        // Set whether or not the insert above succeeded, so a table whose every
                        // row failed still advances its insert date.
                        insercionesExitosas = true;
                    }

                    // Fecha de última actualización de reporte_fallas
                    mapFechas.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getReporteFallas()));

                }



                // OBTENCIÓN: CRONOGRAMA



                // obtener cronograma del técnico con id mayor al máximo de la tabla cronograma
                List<Cronograma> cronograma=getCronogramaWS(maximoIdTablasLocales.getCronograma(), "insert",idTecnico);
                // The cronograma is requested for this technician only, like the reports.
                if(cronograma != null && cronograma.size() > 0) {
                    for(Cronograma tTemp : cronograma) {
                        // Per-row catch as with reports: a failing schedule row is skipped and the
                        // loop goes on.
                        try {
                            mapDatos = new HashMap<>();

                            mapDatos.put("id", tTemp.getId());
                            mapDatos.put("costo", tTemp.getCosto());
                            mapDatos.put("duracion", tTemp.getDuracion());
                            mapDatos.put("estado", tTemp.getEstado());
                            mapDatos.put("tipo_mantenimiento", tTemp.getTipoMantenimiento());
                            // Programming and slack dates are written with getFechaUniversal,
                            // while approval and attention moments use getFechaHoraUniversal.
                            mapDatos.put("fecha_programacion", new ConsultarMetodosGenerales().getFechaUniversal(tTemp.getFechaProgramacion()));
                            mapDatos.put("fecha_desde_holgura", new ConsultarMetodosGenerales().getFechaUniversal(tTemp.getFechaDesdeHolgura()));
                            mapDatos.put("fecha_hasta_holgura", new ConsultarMetodosGenerales().getFechaUniversal(tTemp.getFechaHastaHolgura()));
                            mapDatos.put("fecha_hora_aprobacion_cliente", new ConsultarMetodosGenerales().getFechaHoraUniversal(tTemp.getFechaHoraAprobacionCliente()));
                            mapDatos.put("fecha_hora_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(tTemp.getFechaHoraAtencion()));
                            mapDatos.put("holgura", tTemp.getHolgura());
                            mapDatos.put("version_reporte", tTemp.getVersionReporte());
                            // All three foreign ids come from nested beans filled by
                            // getCronogramaWS from the equipo, tecnico and reporteFalla elements.
                            mapDatos.put("id_equipo", tTemp.getEquipo().getId());
                            mapDatos.put("id_tecnico", tTemp.getTecnico().getId());
                            mapDatos.put("id_reporte_falla", tTemp.getReporteFalla().getId());

                            new DAO().insertarBD(sqLiteDatabase, "cronograma", mapDatos);

                        } catch (Exception e){
                            // el registro que falle no se inserta y se continúa con los demás
                        }

                        // As with reports, this is reached even after a failed insert, so the
                        // table's insert date advances regardless.
                        insercionesExitosas = true;
                    }

                    // Fecha de última actualización de cronograma
                    mapFechas.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getCronograma()));
                }



                // OBTENCIÓN: ACTIVIDADES_INFORME_EQUIPO



                // obtener actividades_informe_equipo con id mayor al máximo en la tabla actividades_informe_equipo
                List<ActividadInformeEquipo> actividadesInformeEquipo = getActividadesInformeEquipoWS(maximoIdTablasLocales.getActividadesInformeEquipo(), "insert");

                // Activities reference equipos through id_equipo and are loaded last in this step,
                // with no per-row catch.
                if(actividadesInformeEquipo != null && actividadesInformeEquipo.size() > 0) {
                    for(ActividadInformeEquipo tTemp : actividadesInformeEquipo) {
                        mapDatos = new HashMap<>();

                        mapDatos.put("id", tTemp.getId());
                        mapDatos.put("actividad", tTemp.getActividad());
                        mapDatos.put("indicativo_vigencia", tTemp.getIndicativoVigencia());
                        mapDatos.put("posicion", tTemp.getPosicion());
                        // The equipo id comes from the nested equipo element read in
                        // getActividadesInformeEquipoWS.
                        mapDatos.put("id_equipo",tTemp.getEquipo().getId());

                        new DAO().insertarBD(sqLiteDatabase, "actividades_informe_equipo", mapDatos);

                        insercionesExitosas = true;
                    }

                    // Fecha de última actualización de actividades_informe_equipo
                    mapFechas.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getActividadesInformeEquipo()));
                }

                // Actualizar las fechas de inserción
                if(insercionesExitosas)
                    new DAO().actualizarBD(sqLiteDatabase, "fechas_actualizacion_info", mapFechas, mapWhere);



                // Si la app no tenía información se guardan todas las fechas del servidor
                if(maximoIdTablasLocales.getClientes() == 0
                        && maximoIdTablasLocales.getClasesSoportesBiomedicos()== 0
                        && maximoIdTablasLocales.getClasificacionesBiomedicas() == 0
                        && maximoIdTablasLocales.getClasificacionesRiesgo() == 0
                        && maximoIdTablasLocales.getEquipos() == 0
                        && maximoIdTablasLocales.getFotosEquipos() == 0
                        && maximoIdTablasLocales.getReporteFallas() ==0
                        && maximoIdTablasLocales.getCronograma() ==0
                        && maximoIdTablasLocales.getActividadesInformeEquipo() == 0) {

                    // Every local max id is 0, so the rows just inserted are the server's full
                    // content. All three server date rows are copied locally, and the second step
                    // is skipped because the local dates now match the server's.
                    descargarUpdateDelete = false;

                    // Overwrites the "insert" row with every table's server date, including tables
                    // that received no rows, unlike the mapFechas write above, which covered only
                    // tables that received rows.
                    mapWhere = new HashMap<>();
                    mapWhere.put("id", "insert");
                    mapDatos = new HashMap<>();
                    mapDatos.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getClientes()));
                    mapDatos.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getClasesSoportesBiomedicos()));
                    mapDatos.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getClasificacionesBiomedicas()));
                    mapDatos.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getClasificacionesRiesgo()));
                    mapDatos.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getEquipos()));
                    mapDatos.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getFotosEquipos()));
                    mapDatos.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getReporteFallas()));
                    mapDatos.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getCronograma()));
                    mapDatos.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasInsertServidor.getActividadesInformeEquipo()));
                    new DAO().actualizarBD(sqLiteDatabase, "fechas_actualizacion_info", mapDatos, mapWhere);

                    // The "update" row gets the server's update dates so the next download only
                    // reacts to later changes.
                    mapWhere = new HashMap<>();
                    mapWhere.put("id", "update");
                    mapDatos = new HashMap<>();
                    mapDatos.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClientes()));
                    mapDatos.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClasesSoportesBiomedicos()));
                    mapDatos.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClasificacionesBiomedicas()));
                    mapDatos.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClasificacionesRiesgo()));
                    mapDatos.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getEquipos()));
                    mapDatos.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getFotosEquipos()));
                    mapDatos.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getReporteFallas()));
                    mapDatos.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getCronograma()));
                    mapDatos.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getActividadesInformeEquipo()));
                    new DAO().actualizarBD(sqLiteDatabase, "fechas_actualizacion_info", mapDatos, mapWhere);

                    // The "delete" row gets the server's delete dates on the same principle.
                    mapWhere = new HashMap<>();
                    mapWhere.put("id", "delete");
                    mapDatos = new HashMap<>();
                    mapDatos.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClientes()));
                    mapDatos.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClasesSoportesBiomedicos()));
                    mapDatos.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClasificacionesBiomedicas()));
                    mapDatos.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClasificacionesRiesgo()));
                    mapDatos.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getEquipos()));
                    mapDatos.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getFotosEquipos()));
                    mapDatos.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getReporteFallas()));
                    mapDatos.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getCronograma()));
                    mapDatos.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getActividadesInformeEquipo()));
                    new DAO().actualizarBD(sqLiteDatabase, "fechas_actualizacion_info", mapDatos, mapWhere);

                    // One timestamp string is shared by all rows so their fecha_descarga_servidor
                    // values match.
                    String stringFechaActual = new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia());

                    // Each local date row, matched by its own id ("insert", "update", "delete" as
                    // read from the DAO), receives the same download time.
                    for(FechaActualizacionInformacion tTemp : fechasActualizacionInfo) {

                        mapDatos = new HashMap<>();
                        mapDatos.put("fecha_descarga_servidor", stringFechaActual);

                        mapWhere = new HashMap<>();
                        mapWhere.put("id", tTemp.getId());

                        new DAO().actualizarBD(sqLiteDatabase, "fechas_actualizacion_info", mapDatos, mapWhere);
                    }

                    // An empty app reports DESCARGA_EXITOSA even when the server returned no rows,
                    // since the dates were copied anyway.
                    mensaje=IConstantes.DESCARGA_EXITOSA;
                } else {
                    // For an app that already had data, fecha_descarga_servidor moves only when at
                    // least one row was inserted; the second step refreshes it again if it changes
                    // anything.
                    if(insercionesExitosas) {
                        String stringFechaActual = new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia());

                        for(FechaActualizacionInformacion tTemp : fechasActualizacionInfo) {

                            mapDatos = new HashMap<>();
                            mapDatos.put("fecha_descarga_servidor", stringFechaActual);

                            mapWhere = new HashMap<>();
                            mapWhere.put("id", tTemp.getId());

                            new DAO().actualizarBD(sqLiteDatabase, "fechas_actualizacion_info", mapDatos, mapWhere);
                        }
                    }
                }

                // Commits inserts and date writes together; reached only when no exception escaped
                // the block.
                sqLiteDatabase.setTransactionSuccessful();
            } catch(Exception e) {
                // The error is logged and not re-thrown, so the inserts are rolled back. The
                // second step is then skipped and mensaje keeps the value the caller set.
                Log.e("sqlite", e.toString());
                insercionesExitosas = false; descargarUpdateDelete = false;
            } finally {
                // Runs for every outcome. Without setTransactionSuccessful, endTransaction rolls
                // back this step's inserts and date writes.
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
                conexionSQLite.close();
            }

            // Descargar actualizaciones y eliminaciones
            if(descargarUpdateDelete) {
                // Raised before the second step so that inserts alone still end as
                // DESCARGA_EXITOSA there, even when no update or deletion applies, provided the
                // second step reaches its end.
                if(insercionesExitosas)
                    transaccionExitosa = true;
                // Runs after the insert transaction has closed. It opens its own connection and
                // re-reads the max ids and dates, which now include the rows and insert dates just
                // committed.
                recibirDatosServidorUpdateDelete(context, idTecnico);
            }
        } catch(Exception e) {
            // Failures of the hand-over or of connection setup are logged and leave mensaje as it
            // was.
            Log.e("error", e.toString());
        }
    }

    /**
     * Second download step, in two phases inside one transaction. For each table, if the server's
     * update date is later than the local one, local rows are overwritten with the server's
     * versions. Then, if the server's delete date is later, local rows missing from the server's
     * list are marked 'I' (fotos_equipos rows are deleted instead). Applied server dates go to the
     * "update" and "delete" rows, and mensaje ends as DESCARGA_EXITOSA or SIN_CAMBIOS.
     */
    public void recibirDatosServidorUpdateDelete(Context context, Integer idTecnico) {
        MaximoIdTablas maximoIdTablasLocales=null;
        List<FechaActualizacionInformacion> fechasActualizacionInfo=null;
        List<FechaActualizacionInformacion> fechasActualizacionInfoServidor=null;

        // Se obtienen los maximos ids en la app
        try {
            // Read again rather than passed in, so the values reflect the insert step's commit.
            maximoIdTablasLocales = new DAO().getMaximoIdTablasLocales(context,idTecnico);
            fechasActualizacionInfo = new DAO().getFechasActualizacion(context);

            // Same guard as in the first step: unusable local bookkeeping is reported as
            // PROBLEMAS_AL_DESCARGAR.
            if(maximoIdTablasLocales == null || fechasActualizacionInfo == null || fechasActualizacionInfo.size() <= 0) {
                mensaje=IConstantes.PROBLEMAS_AL_DESCARGAR;
                return;
            }

            // Se obtienen las fechas almacenadas en el servidor
            fechasActualizacionInfoServidor = getFechasActualizacionWS();

            // An empty server answer keeps mensaje as it was, which is SIN_DESCARGAR when called
            // from onMessageReceived.
            if(fechasActualizacionInfoServidor== null || fechasActualizacionInfoServidor.size() <=0)
                return;
        } catch(Exception e) {
            Log.e("error", e.toString());
            return;
        }

        ConexionSQLite conexionSQLite = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            try {
                // A separate connection from the first step, so the first step's committed inserts
                // are not affected by a rollback here.
                conexionSQLite = new ConexionSQLite(context);
                sqLiteDatabase = conexionSQLite.getWritableDatabase();

                // Updates, deactivations and date writes of both phases share this transaction, so
                // an error anywhere undoes all of them.
                sqLiteDatabase.beginTransaction();

                // Fechas del servidor para update y delete
                FechaActualizacionInformacion fechasUpdateServidor = null;
                FechaActualizacionInformacion fechasDeleteServidor = null;
                // Here the "insert" row is skipped, and any id other than "update" is taken as the
                // delete dates.
                for(FechaActualizacionInformacion tTemp : fechasActualizacionInfoServidor) {
                    if(tTemp.getId().equals("insert"))
                        continue;
                    if(tTemp.getId().equals("update"))
                        fechasUpdateServidor = tTemp;
                    else
                        fechasDeleteServidor = tTemp;
                }

                // Fechas de la app para update y delete
                FechaActualizacionInformacion fechasUpdateLocal = null;
                FechaActualizacionInformacion fechasDeleteLocal = null;
                // The local rows are sorted the same way, so each table's server and local dates
                // can be compared pair by pair.
                for(FechaActualizacionInformacion tTemp : fechasActualizacionInfo) {
                    if(tTemp.getId().equals("insert"))
                        continue;
                    if(tTemp.getId().equals("update"))
                        fechasUpdateLocal = tTemp;
                    else
                        fechasDeleteLocal = tTemp;
                }

                // Raised by any applied update or deactivation, and also by the date-only branches
                // of fotos_equipos and reporte_fallas. It drives the fecha_descarga_servidor
                // refresh and transaccionExitosa.
                boolean actualizarFechasActualizacionInfo = false; // Indicador de que hubo por lo menos un cambio
                // Guards the single write to the "delete" date row. Every deletion branch sets it
                // together with actualizarFechasActualizacionInfo.
                boolean eliminacionesRealizadas = false; // Indicador de que se procesó por lo menos una tabla en eliminaciones

                Map<String, Object> mapDatos = null;
                Map<String, Object> mapWhere = null;



                // ACTUALIZACIONES: se actualizan las tablas cuya fecha de update en el servidor es mayor a la de la app

                Map<String, Object> mapWhereUpdate = new HashMap<>();
                // Target row for mapFechasUpdate, written once after all update branches.
                mapWhereUpdate.put("id", "update");
                // A table's server update date is queued only after its update loop ran. A table
                // whose server list came back empty keeps its old local date and is compared again
                // on the next download.
                Map<String, Object> mapFechasUpdate = new HashMap<>();

                // CLIENTES
                List<Cliente> clientes;
                // Dates are compared as getFechaHoraUniversal strings with compareTo, which
                // follows time order only if the format is fixed-width with the largest unit
                // first. The service call is part of the condition, so it runs only when the
                // server date is later, passing the local max id with tipo "update".
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClientes()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateLocal.getClientes())) > 0
                        && (clientes = getClientesWS(maximoIdTablasLocales.getClientes(), "update")) != null
                        && clientes.size() > 0) {
                    for(Cliente tTemp : clientes) {

                        mapWhere = new HashMap<>();
                        // Rows are matched on id, which the insert step kept equal to the server
                        // id.
                        mapWhere.put("id", tTemp.getId());

                        mapDatos = new HashMap<>();

                        mapDatos.put("cliente", tTemp.getCliente());
                        mapDatos.put("nit", tTemp.getNit());
                        mapDatos.put("representante", tTemp.getRepresentante());
                        mapDatos.put("correo_electronico", tTemp.getCorreoElectronico());
                        // The clave is hashed with the client id exactly as on insert, so stored
                        // values stay comparable after an update.
                        mapDatos.put("clave", new ConsultarMetodosGenerales().getHashClave(tTemp.getClave(), tTemp.getId()));
                        mapDatos.put("telefono", tTemp.getTelefono());
                        mapDatos.put("direccion_fisica", tTemp.getDireccionFisica());
                        mapDatos.put("ubicacion", tTemp.getUbicacion());
                        mapDatos.put("cargo", tTemp.getCargo());
                        mapDatos.put("estado_vigencia", tTemp.getEstadoVigencia());
                        mapDatos.put("informe_mantenimiento", tTemp.getInformeMantenimiento());
                        mapDatos.put("reporte_fallas", tTemp.getReporteFallas());
                        mapDatos.put("cronograma", tTemp.getCronograma());
                        mapDatos.put("hoja_vida", tTemp.getHojaVida());
                        mapDatos.put("indicadores_gestion", tTemp.getIndicadoresGestion());
                        mapDatos.put("firma", tTemp.getFirma());

                        // No per-row catch in this phase: one failing update ends the transaction
                        // without commit.
                        new DAO().actualizarBD(sqLiteDatabase, "clientes", mapDatos, mapWhere);

                        actualizarFechasActualizacionInfo = true;
                    }

                    // Queued only after the loop has run, so an unchanged table keeps its local
                    // update date.
                    mapFechasUpdate.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClientes()));
                }



                // CLASES_SOPORTES_BIOMEDICOS
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClasesSoportesBiomedicos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateLocal.getClasesSoportesBiomedicos())) > 0) {

                    // Here the service call sits inside the date check rather than in the
                    // condition; the effect matches clientes, since it runs only when the server
                    // date is later.
                    List<ClaseSoporteBiomedico> clasesSoportesBiomedicos = getClasesSoportesBiomedicosWS(maximoIdTablasLocales.getClasesSoportesBiomedicos(), "update");

                    if(clasesSoportesBiomedicos != null && clasesSoportesBiomedicos.size() > 0) {
                        for(ClaseSoporteBiomedico tTemp : clasesSoportesBiomedicos) {

                            mapWhere = new HashMap<>();
                            mapWhere.put("id", tTemp.getId());

                            mapDatos = new HashMap<>();

                            mapDatos.put("nombre", tTemp.getNombre());
                            mapDatos.put("indicativo_vigencia", tTemp.getIndicativoVigencia());

                            new DAO().actualizarBD(sqLiteDatabase, "clases_soportes_biomedicos", mapDatos, mapWhere);

                            actualizarFechasActualizacionInfo = true;
                        }

                        // Queued inside the non-empty check, so an empty server list leaves the
                        // local update date unchanged.
                        mapFechasUpdate.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClasesSoportesBiomedicos()));
                    }
                }



                // CLASIFICACIONES_BIOMEDICAS
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClasificacionesBiomedicas()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateLocal.getClasificacionesBiomedicas())) > 0) {

                    // Same update pattern for clasificaciones_biomedicas, writing only nombre and
                    // indicativo_vigencia.
                    List<ClasificacionBiomedica> clasificacionesBiomedicas = getClasificacionesBiomedicasWS(maximoIdTablasLocales.getClasificacionesBiomedicas(), "update");

                    if(clasificacionesBiomedicas != null && clasificacionesBiomedicas.size() > 0) {
                        for(ClasificacionBiomedica tTemp : clasificacionesBiomedicas) {

                            mapWhere = new HashMap<>();
                            mapWhere.put("id", tTemp.getId());

                            mapDatos = new HashMap<>();

                            mapDatos.put("nombre", tTemp.getNombre());
                            mapDatos.put("indicativo_vigencia", tTemp.getIndicativoVigencia());

                            new DAO().actualizarBD(sqLiteDatabase, "clasificaciones_biomedicas", mapDatos, mapWhere);

                            actualizarFechasActualizacionInfo = true;
                        }

                        mapFechasUpdate.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClasificacionesBiomedicas()));
                    }
                }



                // CLASIFICACIONES_RIESGO
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClasificacionesRiesgo()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateLocal.getClasificacionesRiesgo())) > 0) {

                    // Same update pattern for clasificaciones_riesgo.
                    List<ClasificacionRiesgo> clasificacionesRiesgo = getClasificacionesRiesgoWS(maximoIdTablasLocales.getClasificacionesRiesgo(), "update");

                    if(clasificacionesRiesgo != null && clasificacionesRiesgo.size() > 0) {
                        for(ClasificacionRiesgo tTemp : clasificacionesRiesgo) {

                            mapWhere = new HashMap<>();
                            mapWhere.put("id", tTemp.getId());

                            mapDatos = new HashMap<>();

                            mapDatos.put("nombre", tTemp.getNombre());
                            mapDatos.put("indicativo_vigencia", tTemp.getIndicativoVigencia());

                            new DAO().actualizarBD(sqLiteDatabase, "clasificaciones_riesgo", mapDatos, mapWhere);

                            actualizarFechasActualizacionInfo = true;
                        }

                        mapFechasUpdate.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getClasificacionesRiesgo()));
                    }
                }



                // EQUIPOS
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getEquipos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateLocal.getEquipos())) > 0) {

                    // Equipos are fully overwritten field by field, including their foreign ids,
                    // for every equipo the service returns.
                    List<Equipo> equipos = getEquiposWS(maximoIdTablasLocales.getEquipos(), "update");

                    if(equipos != null && equipos.size() > 0) {
                        for(Equipo tTemp : equipos) {

                            mapWhere = new HashMap<>();
                            mapWhere.put("id", tTemp.getId());

                            mapDatos = new HashMap<>();

                            mapDatos.put("nombre_equipo", tTemp.getNombreEquipo());
                            mapDatos.put("numero_inventario", tTemp.getNumeroInventario());
                            mapDatos.put("marca", tTemp.getMarca());
                            mapDatos.put("modelo", tTemp.getModelo());
                            mapDatos.put("numero_serie", tTemp.getNumeroSerie());
                            mapDatos.put("estado", tTemp.getEstado());
                            mapDatos.put("codigo_qr", tTemp.getCodigoQr());
                            mapDatos.put("descripcion_equipo", tTemp.getDescripcionEquipo());
                            mapDatos.put("servicio", tTemp.getServicio());
                            mapDatos.put("equipo", tTemp.getEquipo());
                            mapDatos.put("registro_invima", tTemp.getRegistroInvima());
                            mapDatos.put("datos_tecnicos", tTemp.getDatosTecnicos());
                            mapDatos.put("potencia", tTemp.getPotencia());
                            mapDatos.put("voltaje", tTemp.getVoltaje());
                            mapDatos.put("corriente", tTemp.getCorriente());
                            mapDatos.put("frecuencia", tTemp.getFrecuencia());
                            mapDatos.put("numero_fases", tTemp.getNumeroFases());
                            mapDatos.put("minimo_presion", tTemp.getMinimoPresion());
                            mapDatos.put("maximo_presion", tTemp.getMaximoPresion());
                            mapDatos.put("minimo_temperatura", tTemp.getMinimoTemperatura());
                            mapDatos.put("maximo_temperatura", tTemp.getMaximoTemperatura());
                            mapDatos.put("mediciones", tTemp.getMediciones());
                            mapDatos.put("requiere_calibracion", tTemp.getRequiereCalibracion());
                            mapDatos.put("contiene_baterias", tTemp.getContieneBaterias());
                            mapDatos.put("numero_baterias", tTemp.getNumeroBaterias());
                            mapDatos.put("proveedor", tTemp.getProveedor());
                            mapDatos.put("telefono", tTemp.getTelefono());
                            mapDatos.put("correo_electronico", tTemp.getCorreoElectronico());
                            mapDatos.put("equipo_biomedico", tTemp.getEquipoBiomedico());
                            // Foreign ids come from the nested beans that getEquiposWS filled from
                            // the related elements.
                            mapDatos.put("id_cliente", tTemp.getCliente().getId());
                            mapDatos.put("id_clasificacion_biomedica", tTemp.getClasificacionBiomedica().getId());
                            mapDatos.put("id_clasificacion_riesgo", tTemp.getClasificacionRiesgo().getId());
                            mapDatos.put("id_clase_soporte_biomedico", tTemp.getClaseSoporteBiomedico().getId());

                            new DAO().actualizarBD(sqLiteDatabase, "equipos", mapDatos, mapWhere);

                            actualizarFechasActualizacionInfo = true;
                        }

                        // The equipos update date advances only when the server returned at least
                        // one equipo.
                        mapFechasUpdate.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getEquipos()));
                    }
                }


                // FOTOS_EQUIPOS: solo se actualiza la fecha
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getFotosEquipos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateLocal.getFotosEquipos())) > 0) {
                    // fotos_equipos has no row update. A later server date only moves the local
                    // update date, and that change alone counts as a change, which makes mensaje
                    // DESCARGA_EXITOSA.
                    mapFechasUpdate.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getFotosEquipos()));
                    actualizarFechasActualizacionInfo = true;
                }



                // REPORTE_FALLAS: solo se actualiza la fecha
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getReporteFallas()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateLocal.getReporteFallas())) > 0) {
                    // reporte_fallas is handled the same way: only its date advances, with no row
                    // rewritten in this phase.
                    mapFechasUpdate.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getReporteFallas()));
                    actualizarFechasActualizacionInfo = true;
                }

                // CRONOGRAMA
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getCronograma()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateLocal.getCronograma())) > 0) {

                    // ids locales del cronograma del técnico en estado P o I
                    List list=new ArrayList();
                    // Selects this technician's local cronograma rows in estado 'P' or 'I' with id
                    // above MINIMO_ID_LOCAL. Both values are bound to the ? placeholders as
                    // strings.
                    String sql="SELECT p.id FROM cronograma p WHERE p.estado IN ('P','I') AND p.id_tecnico = ? AND p.id > ?";
                    list.add(idTecnico.toString());
                    list.add(IConstantes.MINIMO_ID_LOCAL + "");

                    String[] args=null;

                    if(list.size() > 0)
                        args = (String[]) list.toArray(new String[0]);

                    // Seeded with "0" so the text is a valid comma list even when the cursor is
                    // empty. For example, local ids 12 and 15 give "0,12,15".
                    String sarta="0";
                    Cursor cursor = sqLiteDatabase.rawQuery(sql,args);
                    while( cursor!= null && cursor.moveToNext()){
                        // getColumnIndex("id") matches the single selected column, aliased from
                        // p.id.
                        sarta+=","+cursor.getInt(cursor.getColumnIndex("id"));
                    }
                    // Closed before the service call so the cursor does not stay open during
                    // network work.
                    cursor.close();

                    // Still "0" means no matching local rows. The service is then not called, and
                    // the cronograma update date stays unchanged.
                    if(!sarta.equals("0")) {
                        // The service returns the server's versions of the listed ids. Only those
                        // rows are overwritten, so local cronograma rows outside this selection
                        // keep their values.
                        List<Cronograma> cronogramaLista = getCronogramaUpdateWS(sarta);

                        if(cronogramaLista != null && cronogramaLista.size() > 0) {
                            for(Cronograma tTemp : cronogramaLista) {

                                mapWhere = new HashMap<>();
                                mapWhere.put("id", tTemp.getId());

                                mapDatos = new HashMap<>();

                                mapDatos.put("costo", tTemp.getCosto());
                                mapDatos.put("duracion", tTemp.getDuracion());
                                mapDatos.put("estado", tTemp.getEstado());
                                mapDatos.put("tipo_mantenimiento", tTemp.getTipoMantenimiento());
                                mapDatos.put("fecha_programacion", new ConsultarMetodosGenerales().getFechaUniversal(tTemp.getFechaProgramacion()));
                                mapDatos.put("fecha_desde_holgura", new ConsultarMetodosGenerales().getFechaUniversal(tTemp.getFechaDesdeHolgura()));
                                mapDatos.put("fecha_hasta_holgura", new ConsultarMetodosGenerales().getFechaUniversal(tTemp.getFechaHastaHolgura()));
                                mapDatos.put("fecha_hora_aprobacion_cliente", new ConsultarMetodosGenerales().getFechaHoraUniversal(tTemp.getFechaHoraAprobacionCliente()));
                                mapDatos.put("fecha_hora_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(tTemp.getFechaHoraAtencion()));
                                mapDatos.put("holgura", tTemp.getHolgura());
                                mapDatos.put("version_reporte", tTemp.getVersionReporte());
                                mapDatos.put("id_equipo", tTemp.getEquipo().getId());
                                mapDatos.put("id_tecnico", tTemp.getTecnico().getId());
                                mapDatos.put("id_reporte_falla", tTemp.getReporteFalla().getId());

                                // No per-row catch here, unlike the insert step: one failing row
                                // ends the whole transaction without commit.
                                new DAO().actualizarBD(sqLiteDatabase, "cronograma", mapDatos, mapWhere);
                            }

                            // The date and the change flag are set only when the service returned
                            // rows, not merely when the date check passed.
                            mapFechasUpdate.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getCronograma()));
                            actualizarFechasActualizacionInfo = true;
                        }
                    }
                }


                // ACTIVIDADES_INFORME_EQUIPO
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getActividadesInformeEquipo()).compareTo( new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateLocal.getActividadesInformeEquipo())) > 0) {

                    // Activities follow the generic update pattern, including position and equipo
                    // reference.
                    List<ActividadInformeEquipo> actividadesInformeEquipo = getActividadesInformeEquipoWS(maximoIdTablasLocales.getActividadesInformeEquipo(), "update");

                    if(actividadesInformeEquipo != null && actividadesInformeEquipo.size() > 0) {
                        for(ActividadInformeEquipo tTemp : actividadesInformeEquipo) {

                            mapWhere = new HashMap<>();
                            mapWhere.put("id", tTemp.getId());

                            mapDatos = new HashMap<>();

                            mapDatos.put("actividad", tTemp.getActividad());
                            mapDatos.put("indicativo_vigencia", tTemp.getIndicativoVigencia());
                            mapDatos.put("posicion", tTemp.getPosicion());
                            mapDatos.put("id_equipo",tTemp.getEquipo().getId());

                            new DAO().actualizarBD(sqLiteDatabase, "actividades_informe_equipo", mapDatos, mapWhere);

                            actualizarFechasActualizacionInfo = true;
                        }

                        mapFechasUpdate.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasUpdateServidor.getActividadesInformeEquipo()));
                    }
                }

                // Actualizar las fechas de update
                if(actualizarFechasActualizacionInfo && mapFechasUpdate.keySet().size() > 0)
                    new DAO().actualizarBD(sqLiteDatabase, "fechas_actualizacion_info", mapFechasUpdate, mapWhereUpdate);



                // ELIMINACIONES: se inactivan o borran los registros locales que ya no vienen del servidor

                Map<String, Object> mapFechasDelete = new HashMap<>();
                Map<String, Object> mapWhereDelete = new HashMap<>();
                mapWhereDelete.put("id", "delete");

                // CLIENTES
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClientes()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteLocal.getClientes())) > 0) {

                    // An empty server list skips the table, so an empty answer never flags every
                    // local row.
                    List<Cliente> clientesVigentes = getClientesWS(maximoIdTablasLocales.getClientes(), "update");

                    if(clientesVigentes != null && clientesVigentes.size() > 0) {
                        // The "0" seed keeps NOT IN valid. With server ids 3 and 7, the statement
                        // excludes (0,3,7) and flags every other client.
                        String sarta = "0";
                        for(Cliente tTemp : clientesVigentes) {
                            sarta += "," + tTemp.getId();
                        }

                        try {
                            // The second condition excludes rows already at 'I', so they are not
                            // rewritten.
                            sqLiteDatabase.execSQL("UPDATE clientes SET estado_vigencia = 'I' WHERE id NOT IN(" + sarta + ") AND estado_vigencia <> 'I' ");
                        } catch(Exception e) {
                            // A failing statement is only logged, and the table's delete date is
                            // still queued below.
                            Log.e("esqlite", e.toString());
                        }

                        // Queued only when the server list was non-empty, matching the update
                        // phase's rule.
                        mapFechasDelete.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClientes()));
                        actualizarFechasActualizacionInfo = true;
                        eliminacionesRealizadas = true;
                    }
                }



                // CLASES_SOPORTES_BIOMEDICOS
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClasesSoportesBiomedicos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteLocal.getClasesSoportesBiomedicos())) > 0) {

                    // Same deactivation pattern for clases_soportes_biomedicos, flagging
                    // indicativo_vigencia.
                    List<ClaseSoporteBiomedico> clasesVigentes = getClasesSoportesBiomedicosWS(maximoIdTablasLocales.getClasesSoportesBiomedicos(), "update");

                    if(clasesVigentes != null && clasesVigentes.size() > 0) {
                        String sarta = "0";
                        for(ClaseSoporteBiomedico tTemp : clasesVigentes) {
                            sarta += "," + tTemp.getId();
                        }

                        try {
                            // Ids are placed into the SQL text rather than bound, built from the
                            // beans' ids.
                            sqLiteDatabase.execSQL("UPDATE clases_soportes_biomedicos SET indicativo_vigencia = 'I' WHERE id NOT IN(" + sarta + ") AND indicativo_vigencia <> 'I' ");
                        } catch(Exception e) {
                            Log.e("esqlite", e.toString());
                        }

                        mapFechasDelete.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClasesSoportesBiomedicos()));
                        actualizarFechasActualizacionInfo = true;
                        eliminacionesRealizadas = true;
                    }
                }



                // CLASIFICACIONES_BIOMEDICAS
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClasificacionesBiomedicas()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteLocal.getClasificacionesBiomedicas())) > 0) {

                    // Same pattern for clasificaciones_biomedicas.
                    List<ClasificacionBiomedica> clasificacionesVigentes = getClasificacionesBiomedicasWS(maximoIdTablasLocales.getClasificacionesBiomedicas(), "update");

                    if(clasificacionesVigentes != null && clasificacionesVigentes.size() > 0) {
                        String sarta = "0";
                        for(ClasificacionBiomedica tTemp : clasificacionesVigentes) {
                            sarta += "," + tTemp.getId();
                        }

                        try {
                            sqLiteDatabase.execSQL("UPDATE clasificaciones_biomedicas SET indicativo_vigencia = 'I' WHERE id NOT IN(" + sarta + ") AND indicativo_vigencia <> 'I' ");
                        } catch(Exception e) {
                            Log.e("esqlite", e.toString());
                        }

                        mapFechasDelete.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClasificacionesBiomedicas()));
                        actualizarFechasActualizacionInfo = true;
                        eliminacionesRealizadas = true;
                    }
                }



                // CLASIFICACIONES_RIESGO
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClasificacionesRiesgo()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteLocal.getClasificacionesRiesgo())) > 0) {

                    // Same pattern for clasificaciones_riesgo.
                    List<ClasificacionRiesgo> riesgosVigentes = getClasificacionesRiesgoWS(maximoIdTablasLocales.getClasificacionesRiesgo(), "update");

                    if(riesgosVigentes != null && riesgosVigentes.size() > 0) {
                        String sarta = "0";
                        for(ClasificacionRiesgo tTemp : riesgosVigentes) {
                            sarta += "," + tTemp.getId();
                        }

                        try {
                            sqLiteDatabase.execSQL("UPDATE clasificaciones_riesgo SET indicativo_vigencia = 'I' WHERE id NOT IN(" + sarta + ") AND indicativo_vigencia <> 'I' ");
                        } catch(Exception e) {
                            Log.e("esqlite", e.toString());
                        }

                        mapFechasDelete.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getClasificacionesRiesgo()));
                        actualizarFechasActualizacionInfo = true;
                        eliminacionesRealizadas = true;
                    }
                }



                // EQUIPOS
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getEquipos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteLocal.getEquipos())) > 0) {

                    // For equipos, the flag goes into the estado column rather than an
                    // indicativo_vigencia column.
                    List<Equipo> equiposVigentes = getEquiposWS(maximoIdTablasLocales.getEquipos(), "update");

                    if(equiposVigentes != null && equiposVigentes.size() > 0) {
                        String sarta = "0";
                        for(Equipo tTemp : equiposVigentes) {
                            sarta += "," + tTemp.getId();
                        }

                        try {
                            // The estado <> 'I' condition leaves already inactive equipos
                            // untouched.
                            sqLiteDatabase.execSQL("UPDATE equipos SET estado = 'I' WHERE id NOT IN(" + sarta + ") AND estado <> 'I' ");
                        } catch(Exception e) {
                            Log.e("esqlite", e.toString());
                        }

                        mapFechasDelete.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getEquipos()));
                        actualizarFechasActualizacionInfo = true;
                        eliminacionesRealizadas = true;
                    }
                }


                // FOTOS_EQUIPOS
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getFotosEquipos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteLocal.getFotosEquipos())) > 0) {

                    // Photos use the same server list query, with the local max id and tipo
                    // "update".
                    List<FotoEquipo> fotosVigentes = getFotosEquiposWS(maximoIdTablasLocales.getFotosEquipos(), "update");

                    if(fotosVigentes != null && fotosVigentes.size() > 0) {
                        String sarta = "0";
                        for(FotoEquipo tTemp : fotosVigentes) {
                            sarta += "," + tTemp.getId();
                        }

                        try {
                            // Photos are deleted rather than flagged. The columns this class
                            // writes for them include no status field.
                            sqLiteDatabase.execSQL("DELETE FROM fotos_equipos WHERE id NOT IN("+sarta+")");
                        } catch(Exception e) {
                            Log.e("esqlite", e.toString());
                        }

                        mapFechasDelete.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getFotosEquipos()));
                        actualizarFechasActualizacionInfo = true;
                        eliminacionesRealizadas = true;
                    }
                }



                // REPORTE_FALLAS: solo se actualiza la fecha
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getReporteFallas()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteLocal.getReporteFallas())) > 0) {
                    // reporte_fallas only advances its delete date here, and that alone counts as
                    // a change.
                    mapFechasDelete.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getReporteFallas()));
                    actualizarFechasActualizacionInfo = true;
                    eliminacionesRealizadas = true;
                }

                // CRONOGRAMA
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getCronograma()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteLocal.getCronograma())) > 0) {

                    // ids locales del cronograma en estado P
                    List list=new ArrayList();
                    // Considers all local cronograma rows in estado 'P' above MINIMO_ID_LOCAL,
                    // without the technician filter used in the update phase.
                    String sql="SELECT p.id FROM cronograma p WHERE p.estado = 'P' AND p.id > ?";
                    list.add(IConstantes.MINIMO_ID_LOCAL + "");

                    String[] args=null;

                    if(list.size() > 0)
                        args = (String[]) list.toArray(new String[0]);

                    // Local id list seeded with "0", like the other lists, so the IN clause below
                    // stays valid even when empty.
                    String sartaLocal="0";
                    Cursor cursor = sqLiteDatabase.rawQuery(sql,args);
                    while( cursor!= null && cursor.moveToNext()){
                        sartaLocal+=","+cursor.getInt(cursor.getColumnIndex("id"));
                    }
                    // The cursor is released before calling the service.
                    cursor.close();

                    // Called even when sartaLocal is only "0". Whether the branch continues
                    // depends on the service returning rows.
                    List<Cronograma> cronogramaLista = getCronogramaUpdateWS(sartaLocal);

                    if(cronogramaLista != null && cronogramaLista.size() > 0) {
                        // Ids of the rows the server still returns, in the same "0,..." form.
                        String sarta = "0";

                        for(Cronograma tTemp : cronogramaLista) {
                            sarta+=","+tTemp.getId();
                        }

                        try {
                            // Flags as 'I' only local 'P' rows that were sent to the server
                            // (sartaLocal) but did not come back (sarta). For example, local
                            // "0,4,9" with returned "0,4" changes only row 9.
                            if (!sarta.equals("0") && sarta!=null && !sarta.trim().equals(""))
                                sqLiteDatabase.execSQL("UPDATE cronograma SET estado = 'I' WHERE estado = 'P' AND id IN(" + sartaLocal + ") AND id NOT IN(" + sarta + ") ");
                        } catch(Exception e) {
                            Log.e("esqlite", e.toString());
                        }

                        // The cronograma delete date is queued only when the server returned some
                        // rows.
                        mapFechasDelete.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getCronograma()));
                        actualizarFechasActualizacionInfo = true;
                        eliminacionesRealizadas = true;
                    }
                }


                // ACTIVIDADES_INFORME_EQUIPO
                if(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getActividadesInformeEquipo()).compareTo( new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteLocal.getActividadesInformeEquipo())) > 0) {

                    // Activities use the same server list and flag indicativo_vigencia for ids
                    // missing from it.
                    List<ActividadInformeEquipo> actividadesVigentes = getActividadesInformeEquipoWS(maximoIdTablasLocales.getActividadesInformeEquipo(), "update");

                    if(actividadesVigentes != null && actividadesVigentes.size() > 0) {
                        String sarta = "0";
                        for(ActividadInformeEquipo tTemp : actividadesVigentes) {
                            sarta += "," + tTemp.getId();
                        }

                        try {
                            // Rows already at 'I' are excluded, as in the other tables.
                            sqLiteDatabase.execSQL("UPDATE actividades_informe_equipo SET indicativo_vigencia = 'I' WHERE id NOT IN(" + sarta + ") AND indicativo_vigencia <> 'I' ");
                        } catch(Exception e) {
                            Log.e("esqlite", e.toString());
                        }

                        mapFechasDelete.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechasDeleteServidor.getActividadesInformeEquipo()));
                        actualizarFechasActualizacionInfo = true;
                        eliminacionesRealizadas = true;
                    }
                }

                // Actualizar las fechas de delete
                if(eliminacionesRealizadas && mapFechasDelete.keySet().size() > 0)
                    new DAO().actualizarBD(sqLiteDatabase, "fechas_actualizacion_info", mapFechasDelete, mapWhereDelete);

                // One timestamp string for every fecha_descarga_servidor value written below.
                String stringFechaActual =  new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia());

                // fecha_descarga_servidor on every local date row moves only when this step
                // changed something.
                if(actualizarFechasActualizacionInfo) {
                    for(FechaActualizacionInformacion tTemp : fechasActualizacionInfo) {

                        mapDatos = new HashMap<>();
                        mapDatos.put("fecha_descarga_servidor", stringFechaActual);
                        // A separate where-map per row, keyed by that row's id.
                        Map<String, Object> map2 = new HashMap<>();
                        map2.put("id", tTemp.getId());

                        new DAO().actualizarBD(sqLiteDatabase, "fechas_actualizacion_info", mapDatos, map2);
                    }
                }

                // Combined with the flag possibly set by the insert step, so a change in either
                // step yields DESCARGA_EXITOSA.
                if(actualizarFechasActualizacionInfo)
                    transaccionExitosa = true;

                if(transaccionExitosa) {
                    mensaje=IConstantes.DESCARGA_EXITOSA;
                } else {
                    mensaje=IConstantes.SIN_CAMBIOS;
                }

                // Commits both phases together, after mensaje has been assigned.
                sqLiteDatabase.setTransactionSuccessful();
            } catch(Exception e) {
                // A failure in either phase rolls back both, while the first step's inserts stay
                // committed. mensaje keeps its earlier value, normally SIN_DESCARGAR, because it
                // is assigned only just before the commit.
                Log.e("sqlite", e.toString());
            } finally {
                // Always runs. Without setTransactionSuccessful, endTransaction discards both
                // phases.
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
                conexionSQLite.close();
            }
        } catch(Exception e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * Calls the service method getFechasActualizacion with no filters. It maps each returned
     * element to a FechaActualizacionInformacion whose id names the row, which callers split into
     * "insert", "update" and others, and whose per-table fields hold parsed dates. A null or empty
     * answer yields an empty list, and any parsing error is rethrown wrapped.
     */
    public List<FechaActualizacionInformacion> getFechasActualizacionWS() throws Exception {
        try {
            List<FechaActualizacionInformacion> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getFechasActualizacion");

            // The service answer is stored in the shared field before parsing, replacing the
            // previous call's result.
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject fechasActualizacionWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    // Accepts either a wrapper element named fechas_actualizacion or the date
                    // element itself. ksoap2's getProperty throws for an unknown name, and the
                    // catch then uses soap directly.
                    try{
                        if (soap.getProperty("fechas_actualizacion")!=null)
                            fechasActualizacionWS=(SoapObject)soap.getProperty("fechas_actualizacion");
                    }catch (Exception e){
                        fechasActualizacionWS=soap;
                    }
                    try{
                        FechaActualizacionInformacion fechaActualizacionInformacionTemp=new FechaActualizacionInformacion();
                        // Each t... field is read as text and converted by getFechaHoraUniversal;
                        // the callers convert it back with the same helper before comparing or
                        // storing.
                        fechaActualizacionInformacionTemp.setId(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"id"));
                        fechaActualizacionInformacionTemp.setClientes(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"tClientes")));
                        fechaActualizacionInformacionTemp.setClasesSoportesBiomedicos(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"tClasesSoportesBiomedicos")));
                        fechaActualizacionInformacionTemp.setClasificacionesBiomedicas(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"tClasificacionesBiomedicas")));
                        fechaActualizacionInformacionTemp.setClasificacionesRiesgo(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"tClasificacionesRiesgo")));
                        fechaActualizacionInformacionTemp.setEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"tEquipos")));
                        fechaActualizacionInformacionTemp.setFotosEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"tFotosEquipos")));
                        fechaActualizacionInformacionTemp.setReporteFallas(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"tReporteFallas")));
                        fechaActualizacionInformacionTemp.setCronograma(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"tCronograma")));
                        fechaActualizacionInformacionTemp.setActividadesInformeEquipo(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(fechasActualizacionWS,"tActividadesInformeEquipo")));
                        results.add(fechaActualizacionInformacionTemp);
                    }
                    catch (Exception e)
                    {
                        // Wrapped and rethrown, so one bad element fails the whole call instead of
                        // producing a partial list.
                        throw new Exception(e);
                    }
                }
            }
            // May be empty, which both download steps treat as nothing to do.
            return results;
        }
        catch (Exception e)
        {
            // Every failure leaves the method as a wrapped Exception, so callers catch a single
            // type.
            throw new Exception(e);
        }
    }

    // Obtiene los clientes desde el WS - método getClientes
    public List<Cliente> getClientesWS(Integer id, String tipo) throws Exception {
        try {
            List<Cliente> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getClientes");

            // The id filter is sent only when non-null, and tipo only together with an id. The
            // callers pass the local max id with "insert" or "update".
            if (id!=null){
                datosEntradaWS.put("id",id);
                if (tipo!=null)
                    datosEntradaWS.put("tipo",tipo);
            }

            // The request map and the answer both live in the shared fields, so this call replaces
            // whatever the previous call left there.
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject clientesWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        // Same wrapper handling as for dates, with wrapper name "clientes".
                        if (soap.getProperty("clientes")!=null)
                            clientesWS=(SoapObject)soap.getProperty("clientes");
                    }catch (Exception e){
                        clientesWS=soap;
                    }
                    try{
                        Cliente cliente=new Cliente();
                        // id is read with getIntegerSoap and the remaining fields with
                        // getStringSoap.
                        cliente.setId(new ConsultarMetodosGenerales().getIntegerSoap(clientesWS,"id"));
                        cliente.setCliente(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"cliente"));
                        cliente.setNit(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"nit"));
                        cliente.setRepresentante(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"representante"));
                        cliente.setCorreoElectronico(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"correoElectronico"));
                        // The clave is kept as received here; both callers hash it before storing.
                        cliente.setClave(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"clave"));
                        cliente.setTelefono(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"telefono"));
                        cliente.setDireccionFisica(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"direccionFisica"));
                        cliente.setUbicacion(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"ubicacion"));
                        cliente.setCargo(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"cargo"));
                        cliente.setEstadoVigencia(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"estadoVigencia"));
                        cliente.setInformeMantenimiento(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"informeMantenimiento"));
                        cliente.setReporteFallas(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"reporteFallas"));
                        cliente.setCronograma(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"cronograma"));
                        cliente.setHojaVida(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"hojaVida"));
                        cliente.setIndicadoresGestion(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"indicadoresGestion"));
                        cliente.setFirma(new ConsultarMetodosGenerales().getStringSoap(clientesWS,"firma"));
                        results.add(cliente);
                    }
                    catch (Exception e)
                    {
                        // A failure on any client fails the whole list, which aborts the caller's
                        // step.
                        throw new Exception(e);
                    }
                }
            }
            return results;
        }
        catch (Exception e)
        {
            // Rewrapped like every failure in this class's service readers.
            throw new Exception(e);
        }
    }

    // Obtiene las clases de soportes biomédicos desde el WS - método getClasesSoportesBiomedicos
    public List<ClaseSoporteBiomedico> getClasesSoportesBiomedicosWS(Integer id, String tipo) throws Exception {
        // Same request and parsing shape as getClientesWS, with wrapper name
        // "clases_soportes_biomedicos" and three fields.
        try {
            List<ClaseSoporteBiomedico> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getClasesSoportesBiomedicos");

            if (id!=null){
                datosEntradaWS.put("id",id);
                if (tipo!=null)
                    datosEntradaWS.put("tipo",tipo);
            }

            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject clasesSoportesBiomedicosWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        // A missing wrapper makes getProperty throw, and the catch uses the
                        // element itself.
                        if (soap.getProperty("clases_soportes_biomedicos")!=null)
                            clasesSoportesBiomedicosWS=(SoapObject)soap.getProperty("clases_soportes_biomedicos");
                    }catch (Exception e){
                        clasesSoportesBiomedicosWS=soap;
                    }
                    try{
                        ClaseSoporteBiomedico claseSoporteBiomedicoTemp=new ClaseSoporteBiomedico();
                        claseSoporteBiomedicoTemp.setId(new ConsultarMetodosGenerales().getIntegerSoap(clasesSoportesBiomedicosWS,"id"));
                        claseSoporteBiomedicoTemp.setNombre(new ConsultarMetodosGenerales().getStringSoap(clasesSoportesBiomedicosWS,"nombre"));
                        claseSoporteBiomedicoTemp.setIndicativoVigencia(new ConsultarMetodosGenerales().getStringSoap(clasesSoportesBiomedicosWS,"indicativoVigencia"));
                        results.add(claseSoporteBiomedicoTemp);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(e);
                    }
                }
            }
            return results;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }
    }

    // Obtiene las clasificaciones biomédicas desde el WS - método getClasificacionesBiomedicas
    public List<ClasificacionBiomedica> getClasificacionesBiomedicasWS(Integer id, String tipo) throws Exception {
        // Same shape for clasificaciones_biomedicas: id, nombre and indicativoVigencia.
        try {
            List<ClasificacionBiomedica> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getClasificacionesBiomedicas");

            if (id!=null){
                datosEntradaWS.put("id",id);
                if (tipo!=null)
                    datosEntradaWS.put("tipo",tipo);
            }

            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject clasificacionesBiomedicasWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        if (soap.getProperty("clasificaciones_biomedicas")!=null)
                            clasificacionesBiomedicasWS=(SoapObject)soap.getProperty("clasificaciones_biomedicas");
                    }catch (Exception e){
                        clasificacionesBiomedicasWS=soap;
                    }
                    try{
                        ClasificacionBiomedica clasificacionBiomedicaTemp=new ClasificacionBiomedica();
                        clasificacionBiomedicaTemp.setId(new ConsultarMetodosGenerales().getIntegerSoap(clasificacionesBiomedicasWS,"id"));
                        clasificacionBiomedicaTemp.setNombre(new ConsultarMetodosGenerales().getStringSoap(clasificacionesBiomedicasWS,"nombre"));
                        clasificacionBiomedicaTemp.setIndicativoVigencia(new ConsultarMetodosGenerales().getStringSoap(clasificacionesBiomedicasWS,"indicativoVigencia"));
                        results.add(clasificacionBiomedicaTemp);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(e);
                    }
                }
            }
            return results;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }
    }

    // Obtiene las clasificaciones de riesgo desde el WS - método getClasificacionesRiesgo
    public List<ClasificacionRiesgo> getClasificacionesRiesgoWS(Integer id, String tipo) throws Exception {
        // Same shape for clasificaciones_riesgo, with the same three fields.
        try {
            List<ClasificacionRiesgo> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getClasificacionesRiesgo");

            if (id!=null){
                datosEntradaWS.put("id",id);
                if (tipo!=null)
                    datosEntradaWS.put("tipo",tipo);
            }


            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject clasificacionesRiesgoWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        if (soap.getProperty("clasificaciones_riesgo")!=null)
                            clasificacionesRiesgoWS=(SoapObject)soap.getProperty("clasificaciones_riesgo");
                    }catch (Exception e){
                        clasificacionesRiesgoWS=soap;
                    }
                    try{
                        ClasificacionRiesgo clasificacionRiesgoTemp=new ClasificacionRiesgo();
                        clasificacionRiesgoTemp.setId(new ConsultarMetodosGenerales().getIntegerSoap(clasificacionesRiesgoWS,"id"));
                        clasificacionRiesgoTemp.setNombre(new ConsultarMetodosGenerales().getStringSoap(clasificacionesRiesgoWS,"nombre"));
                        clasificacionRiesgoTemp.setIndicativoVigencia(new ConsultarMetodosGenerales().getStringSoap(clasificacionesRiesgoWS,"indicativoVigencia"));
                        results.add(clasificacionRiesgoTemp);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(e);
                    }
                }
            }
            return results;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }
    }

    // Obtiene los equipos desde el WS - método getEquipos
    public List<Equipo> getEquiposWS(Integer id, String tipo) throws Exception {
        // Same request shape for equipos. Parsing adds four nested ids besides the flat fields.
        try {
            List<Equipo> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getEquipos");
            if (id!=null){
                datosEntradaWS.put("id",id);
                if (tipo!=null)
                    datosEntradaWS.put("tipo",tipo);
            }

            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject equiposWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        if (soap.getProperty("equipos")!=null)
                            equiposWS=(SoapObject)soap.getProperty("equipos");
                    }catch (Exception e){
                        equiposWS=soap;
                    }
                    try{
                        Equipo equipoTemp=new Equipo();
                        equipoTemp.setId(new ConsultarMetodosGenerales().getIntegerSoap(equiposWS,"id"));
                        equipoTemp.setNombreEquipo(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"nombreEquipo"));
                        equipoTemp.setNumeroInventario(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"numeroInventario"));
                        equipoTemp.setMarca(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"marca"));
                        equipoTemp.setModelo(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"modelo"));
                        equipoTemp.setNumeroSerie(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"numeroSerie"));
                        equipoTemp.setEstado(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"estado"));
                        equipoTemp.setCodigoQr(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"codigoQr"));
                        equipoTemp.setDescripcionEquipo(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"descripcionEquipo"));
                        equipoTemp.setServicio(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"servicio"));
                        equipoTemp.setEquipo(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"equipo"));
                        equipoTemp.setRegistroInvima(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"registroInvima"));
                        equipoTemp.setDatosTecnicos(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"datosTecnicos"));
                        equipoTemp.setPotencia(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"potencia"));
                        equipoTemp.setVoltaje(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"voltaje"));
                        equipoTemp.setCorriente(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"corriente"));
                        equipoTemp.setFrecuencia(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"frecuencia"));
                        // numeroFases and numeroBaterias are the only equipo fields besides id
                        // read as integers; the rest are strings.
                        equipoTemp.setNumeroFases(new ConsultarMetodosGenerales().getIntegerSoap(equiposWS,"numeroFases"));
                        equipoTemp.setMinimoPresion(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"minimoPresion"));
                        equipoTemp.setMaximoPresion(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"maximoPresion"));
                        equipoTemp.setMinimoTemperatura(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"minimoTemperatura"));
                        equipoTemp.setMaximoTemperatura(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"maximoTemperatura"));
                        equipoTemp.setMediciones(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"mediciones"));
                        equipoTemp.setRequiereCalibracion(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"requiereCalibracion"));
                        equipoTemp.setContieneBaterias(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"contieneBaterias"));
                        equipoTemp.setNumeroBaterias(new ConsultarMetodosGenerales().getIntegerSoap(equiposWS,"numeroBaterias"));
                        equipoTemp.setProveedor(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"proveedor"));
                        equipoTemp.setTelefono(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"telefono"));
                        equipoTemp.setCorreoElectronico(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"correoElectronico"));
                        equipoTemp.setEquipoBiomedico(new ConsultarMetodosGenerales().getStringSoap(equiposWS,"equipoBiomedico"));
                        // Related ids come from the nested elements cliente,
                        // clasificacionBiomedica, clasificacionRiesgo and claseSoporteBiomedico.
                        // The bean's nested objects must already exist, because only their setId
                        // is called here.
                        equipoTemp.getCliente().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)equiposWS.getProperty("cliente"),"id"));
                        equipoTemp.getClasificacionBiomedica().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)equiposWS.getProperty("clasificacionBiomedica"),"id"));
                        equipoTemp.getClasificacionRiesgo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)equiposWS.getProperty("clasificacionRiesgo"),"id"));
                        equipoTemp.getClaseSoporteBiomedico().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)equiposWS.getProperty("claseSoporteBiomedico"),"id"));
                        results.add(equipoTemp);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(e);
                    }
                }
            }
            return results;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }
    }

    // Obtiene las fotos de los equipos desde el WS - método getFotosEquipos
    public List<FotoEquipo> getFotosEquiposWS(Integer id, String tipo) throws Exception {
        // Same request shape for photos. The parsed element carries the photo as text, decoded
        // later by the insert step.
        try {
            List<FotoEquipo> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getFotosEquipos");
            if (id!=null){
                datosEntradaWS.put("id",id);
                if (tipo!=null)
                    datosEntradaWS.put("tipo",tipo);
            }

            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject fotosEquiposWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        if (soap.getProperty("fotos_equipos")!=null)
                            fotosEquiposWS=(SoapObject)soap.getProperty("fotos_equipos");
                    }catch (Exception e){
                        fotosEquiposWS=soap;
                    }
                    try{
                        FotoEquipo fotoEquipoTemp=new FotoEquipo();
                        // The equipo id is read from the nested equipo element, and the bean's
                        // nested equipo must exist for setId.
                        fotoEquipoTemp.setId(new ConsultarMetodosGenerales().getIntegerSoap(fotosEquiposWS,"id"));
                        fotoEquipoTemp.setLeyenda(new ConsultarMetodosGenerales().getStringSoap(fotosEquiposWS,"leyenda"));
                        fotoEquipoTemp.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)fotosEquiposWS.getProperty("equipo"),"id"));
                        // Kept as text; recibirDatosServidor decodes it with Base64 before
                        // storing.
                        fotoEquipoTemp.settFotoDecodificada(new ConsultarMetodosGenerales().getStringSoap(fotosEquiposWS,"tfotoDecodificada"));
                        results.add(fotoEquipoTemp);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(e);
                    }
                }
            }
            return results;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }
    }

    // Obtiene los reportes de fallas del técnico desde el WS - método getReportesFallas
    public List<ReporteFalla> getReportesFallasWS(Integer id, String tipo,Integer idTecnico) throws Exception {
        // Reports add the technician filter on top of the shared id and tipo filters.
        try {
            List<ReporteFalla> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getReportesFallas");
            if (id!=null){
                datosEntradaWS.put("id",id);
                if (tipo!=null)
                    datosEntradaWS.put("tipo",tipo);
            }
            // id_tecnico is sent on every call, even when id is null and the other filters are
            // omitted.
            datosEntradaWS.put("id_tecnico",idTecnico);

            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject reportesFallasWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        if (soap.getProperty("reportes_fallas")!=null)
                            reportesFallasWS=(SoapObject)soap.getProperty("reportes_fallas");
                    }catch (Exception e){
                        reportesFallasWS=soap;
                    }
                    try{
                        ReporteFalla reporteFallaTemp=new ReporteFalla();
                        reporteFallaTemp.setId(new ConsultarMetodosGenerales().getIntegerSoap(reportesFallasWS,"id"));
                        reporteFallaTemp.setDescripcionFalla(new ConsultarMetodosGenerales().getStringSoap(reportesFallasWS,"descripcionFalla"));
                        reporteFallaTemp.setConceptoCierreManual(new ConsultarMetodosGenerales().getStringSoap(reportesFallasWS,"conceptoCierreManual"));
                        reporteFallaTemp.setEstado(new ConsultarMetodosGenerales().getStringSoap(reportesFallasWS,"estado"));
                        reporteFallaTemp.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(reportesFallasWS,"tFechaAtencion")));
                        reporteFallaTemp.setFechaFalla(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(reportesFallasWS,"tFechaFalla")));
                        // The photo is optional: an exception while reading it or blank text both
                        // become null, which the insert step stores as a null archivo.
                        try{
                            reporteFallaTemp.settFotoDecodificada(new ConsultarMetodosGenerales().getStringSoap(reportesFallasWS,"tFotoDecodificada"));
                            if (reporteFallaTemp.gettFotoDecodificada()==null || reporteFallaTemp.gettFotoDecodificada().trim().equals("")){
                                reporteFallaTemp.settFotoDecodificada(null);
                            }
                        }catch (Exception e){
                            reporteFallaTemp.settFotoDecodificada(null);
                        }
                        // The equipo reference is required: a failure here fails the whole list.
                        reporteFallaTemp.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)reportesFallasWS.getProperty("equipo"),"id"));
                        results.add(reporteFallaTemp);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(e);
                    }
                }
            }
            return results;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }
    }

    // Obtiene el cronograma del técnico desde el WS - método getCronograma
    public List<Cronograma> getCronogramaWS(Integer id, String tipo, Integer idTecnico) throws Exception {
        // Schedule rows need the technician filter and a richer mapping with decimal, date and
        // nested fields.
        try {
            List<Cronograma> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getCronograma");
            if (id!=null){
                datosEntradaWS.put("id",id);
                if (tipo!=null)
                    datosEntradaWS.put("tipo",tipo);
            }
            // As with reports, id_tecnico is always sent.
            datosEntradaWS.put("id_tecnico",idTecnico);

            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject cronogramaWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        // The wrapper element for schedule rows is named "cronogramas".
                        if (soap.getProperty("cronogramas")!=null)
                            cronogramaWS=(SoapObject)soap.getProperty("cronogramas");
                    }catch (Exception e){
                        cronogramaWS=soap;
                    }
                    try{
                        Cronograma cronogramaTemp=new Cronograma();
                        cronogramaTemp.setId(new ConsultarMetodosGenerales().getIntegerSoap(cronogramaWS,"id"));
                        // costo is read with getBigDecimalSoap, and duracion, holgura and
                        // versionReporte with getIntegerSoap.
                        cronogramaTemp.setCosto(new ConsultarMetodosGenerales().getBigDecimalSoap(cronogramaWS,"costo"));
                        cronogramaTemp.setDuracion(new ConsultarMetodosGenerales().getIntegerSoap(cronogramaWS,"duracion"));
                        cronogramaTemp.setEstado(new ConsultarMetodosGenerales().getStringSoap(cronogramaWS,"estado"));
                        cronogramaTemp.setTipoMantenimiento(new ConsultarMetodosGenerales().getStringSoap(cronogramaWS,"tipoMantenimiento"));

                        // Slack and programming dates are read with getDateSoap, while approval
                        // and attention times arrive as t... text parsed by getFechaHoraUniversal.
                        cronogramaTemp.setFechaDesdeHolgura(new ConsultarMetodosGenerales().getDateSoap(cronogramaWS,"fechaDesdeHolgura"));
                        cronogramaTemp.setFechaHastaHolgura(new ConsultarMetodosGenerales().getDateSoap(cronogramaWS,"fechaHastaHolgura"));
                        // These two moments are parsed from text, matching the
                        // getFechaHoraUniversal strings the callers write to SQLite.
                        cronogramaTemp.setFechaHoraAprobacionCliente(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(cronogramaWS,"tFechaHoraAprobacionCliente")));
                        cronogramaTemp.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(cronogramaWS,"tFechaHoraAtencion")));
                        cronogramaTemp.setFechaProgramacion(new ConsultarMetodosGenerales().getDateSoap(cronogramaWS,"fechaProgramacion"));
                        cronogramaTemp.setHolgura(new ConsultarMetodosGenerales().getIntegerSoap(cronogramaWS,"holgura"));
                        cronogramaTemp.setVersionReporte(new ConsultarMetodosGenerales().getIntegerSoap(cronogramaWS,"versionReporte"));
                        cronogramaTemp.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)cronogramaWS.getProperty("equipo"),"id"));
                        cronogramaTemp.getTecnico().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)cronogramaWS.getProperty("tecnico"),"id"));
                        cronogramaTemp.getReporteFalla().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)cronogramaWS.getProperty("reporteFalla"),"id"));
                        results.add(cronogramaTemp);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(e);
                    }
                }
            }
            return results;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }
    }

    // Obtiene desde el WS los registros del cronograma indicados en la sarta de ids - método getCronogramaUpdate
    public List<Cronograma> getCronogramaUpdateWS(String sarta) throws Exception {
        // Fetches schedule rows by an explicit id list rather than by max id, and maps them
        // exactly like getCronogramaWS.
        try {
            List<Cronograma> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getCronogramaUpdate");
            // The whole comma list, for example "0,12,15", is sent as one sarta value, with no id,
            // tipo or technician filter.
            datosEntradaWS.put("sarta",sarta);

            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject cronogramaWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        if (soap.getProperty("cronogramas")!=null)
                            cronogramaWS=(SoapObject)soap.getProperty("cronogramas");
                    }catch (Exception e){
                        cronogramaWS=soap;
                    }
                    try{
                        Cronograma cronogramaTemp=new Cronograma();
                        cronogramaTemp.setId(new ConsultarMetodosGenerales().getIntegerSoap(cronogramaWS,"id"));
                        cronogramaTemp.setCosto(new ConsultarMetodosGenerales().getBigDecimalSoap(cronogramaWS,"costo"));
                        cronogramaTemp.setDuracion(new ConsultarMetodosGenerales().getIntegerSoap(cronogramaWS,"duracion"));
                        cronogramaTemp.setEstado(new ConsultarMetodosGenerales().getStringSoap(cronogramaWS,"estado"));
                        cronogramaTemp.setTipoMantenimiento(new ConsultarMetodosGenerales().getStringSoap(cronogramaWS,"tipoMantenimiento"));
                        cronogramaTemp.setFechaDesdeHolgura(new ConsultarMetodosGenerales().getDateSoap(cronogramaWS,"fechaDesdeHolgura"));
                        cronogramaTemp.setFechaHastaHolgura(new ConsultarMetodosGenerales().getDateSoap(cronogramaWS,"fechaHastaHolgura"));
                        cronogramaTemp.setFechaHoraAprobacionCliente(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(cronogramaWS,"tFechaHoraAprobacionCliente")));
                        cronogramaTemp.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(cronogramaWS,"tFechaHoraAtencion")));
                        cronogramaTemp.setFechaProgramacion(new ConsultarMetodosGenerales().getDateSoap(cronogramaWS,"fechaProgramacion"));
                        cronogramaTemp.setHolgura(new ConsultarMetodosGenerales().getIntegerSoap(cronogramaWS,"holgura"));
                        cronogramaTemp.setVersionReporte(new ConsultarMetodosGenerales().getIntegerSoap(cronogramaWS,"versionReporte"));
                        cronogramaTemp.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)cronogramaWS.getProperty("equipo"),"id"));
                        cronogramaTemp.getTecnico().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)cronogramaWS.getProperty("tecnico"),"id"));
                        cronogramaTemp.getReporteFalla().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)cronogramaWS.getProperty("reporteFalla"),"id"));
                        results.add(cronogramaTemp);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(e);
                    }
                }
            }
            return results;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }
    }

    // Obtiene las actividades del informe de equipo desde el WS - método getActividadesInformeEquipo
    public List<ActividadInformeEquipo> getActividadesInformeEquipoWS(Integer id, String tipo) throws Exception {
        // Same request shape for activities. posicion is read as an integer and the equipo id from
        // a nested element.
        try {
            List<ActividadInformeEquipo> results=new ArrayList<>();

            datosEntradaWS=new HashMap();
            datosEntradaWS.put("metodows","getActividadesInformeEquipo");
            if (id!=null){
                datosEntradaWS.put("id",id);
                if (tipo!=null)
                    datosEntradaWS.put("tipo",tipo);
            }

            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);

            if (resultadosSoap!=null && resultadosSoap.size()>0)
            {
                SoapObject actividadesInformeEquipoWS=null;
                for (SoapObject soap:resultadosSoap)
                {
                    try{
                        if (soap.getProperty("actividades_informe_equipo")!=null)
                            actividadesInformeEquipoWS=(SoapObject)soap.getProperty("actividades_informe_equipo");
                    }catch (Exception e){
                        actividadesInformeEquipoWS=soap;
                    }
                    try{
                        ActividadInformeEquipo actividadInformeEquipoTemp=new ActividadInformeEquipo();
                        actividadInformeEquipoTemp.setId(new ConsultarMetodosGenerales().getIntegerSoap(actividadesInformeEquipoWS,"id"));
                        actividadInformeEquipoTemp.setActividad(new ConsultarMetodosGenerales().getStringSoap(actividadesInformeEquipoWS,"actividad"));
                        actividadInformeEquipoTemp.setIndicativoVigencia(new ConsultarMetodosGenerales().getStringSoap(actividadesInformeEquipoWS,"indicativoVigencia"));
                        // posicion is read as an integer and stored unchanged by both download
                        // steps.
                        actividadInformeEquipoTemp.setPosicion(new ConsultarMetodosGenerales().getIntegerSoap(actividadesInformeEquipoWS,"posicion"));
                        // The nested equipo element supplies id_equipo, and a failure there fails
                        // the whole list.
                        actividadInformeEquipoTemp.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)actividadesInformeEquipoWS.getProperty("equipo"),"id"));
                        results.add(actividadInformeEquipoTemp);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(e);
                    }
                }
            }
            // An empty list makes both download steps skip the activities table for that phase.
            return results;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }
    }
}
