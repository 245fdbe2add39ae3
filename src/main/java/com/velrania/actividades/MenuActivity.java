/*
 * Main menu for a signed-in technician: it shows the technician's name, position and last download
 * and send times, opens the other screens and downloads server data into the local SQLite
 * database. Most navigation actions first re-check the account against the getTecnicos web service
 * when a connection is available, and may end the session instead. The receive option runs
 * recibirDatosServidor, which inserts new rows in one transaction and then chains to
 * recibirDatosServidorUpdateDelete for updates and inactivations; both passes are driven by
 * per-table timestamps kept in fechas_actualizacion_info. A UIUpdater refreshes the dates and the
 * notification icon; it is stopped before this screen opens another and on pause, and restarted on
 * resume.
 */
package com.velrania.actividades;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velrania.ConexionSQLite;
import com.velrania.ConexionSoap;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ActividadInformeEquipo;
import com.velrania.beans.ClaseSoporteBiomedico;
import com.velrania.beans.ClasificacionBiomedica;
import com.velrania.beans.ClasificacionRiesgo;
import com.velrania.beans.Cliente;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.FechaActualizacionInformacion;
import com.velrania.beans.FotoEquipo;
import com.velrania.beans.InformacionFechas;
import com.velrania.beans.MaximoIdTablas;
import com.velrania.beans.Notificacion;
import com.velrania.beans.ReporteFalla;
import com.velrania.beans.Tecnico;
import com.velrania.broadcasts.VerificarConexionInternet;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;
import com.velrania.generales.Progreso;
import com.velrania.generales.SnackAccionGenerica;
import com.velrania.generales.UIUpdater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * The activity is its own click listener, so the single onClick method dispatches on the view id
 * for the floating button and the four buttons registered in onCreate.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Opens the QR attention flow through solicitarPermisosCamara once the session check in
     * onClick has finished.
     */
    private FloatingActionButton fbAtencionRapida;
    private Button btnReportesFallas;
    private Button btnCronograma;
    private Button btnCerrarSesion;
    private Button btnSalir;
    private TextView tvTecnico;
    private TextView tvCargo;
    /**
     * Shows the last download time, or the sinInformacion text, and turns to colorPrimaryDark when
     * a refresh finds a newer download than the previous one.
     */
    private TextView tvUltimaDescarga;
    /**
     * Shows the last send time as loaded by getInformacionBaseDatos, or the sinInformacion text
     * when there is none.
     */
    private TextView tvUltimoEnvio;
    /**
     * Notification menu item, looked up again from menuUp each time its icon has to change to the
     * new-notification drawable.
     */
    private MenuItem itemMenu;
    /**
     * Menu kept from onCreateOptionsMenu so the timer runnable can swap the notification icon
     * later; it stays null until the options menu has been created, which is why the runnable
     * checks it first.
     */
    private Menu menuUp;

    //datos de entrada
    private Tecnico tecnicoSPI;

    //date
    private InformacionFechas informacionFechas;

    //timer
    private UIUpdater mUIUpdater;
    /**
     * Set in onCreate before the options menu exists, so onCreateOptionsMenu can pick the
     * new-notification icon; the timer may set it to true, and nothing in this class sets it back
     * to false.
     */
    private boolean poseeNotificacionesNuevas;

    //ws
    private List<SoapObject> resultadosSoap = null;
    /**
     * Request map rebuilt by each get*WS method; the "metodows" entry names the service operation
     * and the other entries are its parameters. It is a shared field, so two fetches running at
     * once would overwrite each other's request.
     */
    private Map<String,Object> datosEntradaWS;
    /**
     * Reset to false before a receive and set to true by either sync pass when it applies changes;
     * the update/delete pass reads it to choose between the descargaExitosa and suInfoActualizada
     * messages.
     */
    private boolean transaccionExitosa;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has to be inflated before findItem can locate the notification item below.
        getMenuInflater().inflate(R.menu.menu_activity_menu,menu);
        try{
            // Saving the menu lets activarTimer change the icon later; any failure here is only
            // logged, so the menu still shows with its default icons.
            this.menuUp = menu;
            // The flag was computed in onCreate from the unread-notification count, so the badge
            // appears as soon as the menu is first drawn.
            if(poseeNotificacionesNuevas){
                itemMenu = menu.findItem(R.id.menuNotificaciones);
                itemMenu.setIcon(R.drawable.notificacion_nueva_24);
            }
        }catch (Exception xRec){
            Log.e("itemMenu",xRec.toString());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Send option: re-validates the session, then opens EnviarDatosServidorActivity with the
        // technician and closes this screen.
        if(item.getItemId() == R.id.menuEnviar){
            new Progreso(MenuActivity.this){

                @Override
                protected Void doInBackground(Void... params) {
                    // The session check only runs with a connection; when offline the screen
                    // change in postProgreso still happens.
                    if(isConectadoInternet()){
                        actualizarTokenEInactivar();
                    }
                    return null;
                }
                @Override
                protected void postProgreso() {
                    // The updater is stopped before leaving so its runnable no longer touches this
                    // finishing activity's views.
                    pararTimer();
                    Intent intent = new Intent(MenuActivity.this, EnviarDatosServidorActivity.class);
                    Bundle bundle = new Bundle();
                    // The technician travels as a serializable extra under "tecnicoSPI", the same
                    // key onCreate reads, so screens can pass it back and forth.
                    bundle.putSerializable("tecnicoSPI",tecnicoSPI);
                    intent.putExtras(bundle);
                    MenuActivity.this.startActivity(intent);
                    // Finishing removes the menu from the back stack; the next screen has to start
                    // it again to return here.
                    MenuActivity.this.finish();
                    // The slide animation is set right after startActivity and finish so it
                    // applies to this transition.
                    MenuActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }//postProgreso
            }.execute(new Void[0]);



        }else if(item.getItemId() == R.id.menuRecibir){
            // Cleared before each receive so that only the passes of this run can turn it true.
            transaccionExitosa = false;
            new Progreso(MenuActivity.this){

                @Override
                protected Void doInBackground(Void... params) {
                    // When offline the helper shows the internet-needed snackbar and returns
                    // false, so neither the download nor the session check runs.
                    if(isConectadoInternetParaUpdateDeServidor(MenuActivity.this.findViewById(R.id.menuRecibir))){
                        // The download needs a technician id; the session check below still runs
                        // without one.
                        if(tecnicoSPI != null && tecnicoSPI.getId() != null) {
                            // Runs the whole insert pass and, when local data already existed, the
                            // update/delete pass that it chains to.
                            recibirDatosServidor(MenuActivity.this,tecnicoSPI.getId());
                        }
                        // Checked after the download so a revoked account or replaced token still
                        // ends the session; the download has already been committed by then.
                        actualizarTokenEInactivar();
                    }
                    return null;
                }

                @Override
                protected void postProgreso() {
                    // Reloads the stored dates so the labels show the new download time and get
                    // the highlight colour when it moved forward.
                    getInformacionBaseDatos();
                }//postProgreso
            }.execute(new Void[0]);


        }else if(item.getItemId() == R.id.menuNotificaciones) {
            // Notifications option: same session check, then opens NotificacionesActivity with the
            // technician and IConstantes.PANTALLA_MENU under "actividadPadre".
            new Progreso(MenuActivity.this){

                @Override
                protected Void doInBackground(Void... params) {
                    if(isConectadoInternet()){
                        actualizarTokenEInactivar();
                    }
                    return null;
                }
                @Override
                protected void postProgreso() {
                    pararTimer();
                    Intent intent = new Intent(MenuActivity.this, NotificacionesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tecnicoSPI",tecnicoSPI);
                    // The parent-screen tag is sent next to the technician so the notifications
                    // screen receives which screen opened it.
                    bundle.putString("actividadPadre",IConstantes.PANTALLA_MENU);
                    intent.putExtras(bundle);
                    MenuActivity.this.startActivity(intent);
                    MenuActivity.this.finish();
                    MenuActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }//postProgreso
            }.execute(new Void[0]);

        }
        // Returning the superclass result leaves other menu ids to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches this technician through getTecnicos and ends the session when the first record is
     * not ACTIVO or its token differs from the local Firebase token. Ending means a toast,
     * clearing the whole preferences file, stopping the timer and opening MainActivity. When the
     * fetch fails or returns nothing the list stays empty and the session is kept. It runs from
     * doInBackground, hence runOnUiThread for the toasts.
     */
    private void actualizarTokenEInactivar(){
        List<Tecnico> tecnicos = new ArrayList<>();
        try{
            // Local request and result variables shadow the fields of the same names, so this
            // check does not overwrite the state the get*WS methods share.
            Map<String,Object> datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows","getTecnicos");
            datosEntradaWS.put("id",tecnicoSPI.getId());
            List<SoapObject> resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento  = null;
            // A null or empty answer leaves the list empty, which skips every check below.
            if(resultadosSoap!= null && resultadosSoap.size() > 0){
                for(SoapObject soElemento : resultadosSoap) {
                    try {
                        // Each answer element may wrap the record in a "tecnicos" property; when
                        // getProperty throws for that name the element itself is used as the
                        // record.
                        if (soElemento.getProperty("tecnicos") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("tecnicos");
                        }
                    }catch(Exception xRec2){
                        esoElemento = soElemento;
                    }
                    try {
                        // Every field is read through ConsultarMetodosGenerales helpers, including
                        // estadoVigencia and the token that the checks below compare.
                        Tecnico oTecnico = new Tecnico();
                        oTecnico.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento,"id"));
                        oTecnico.setNombres(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"nombres"));
                        oTecnico.setCorreoElectronico(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"correoElectronico"));
                        oTecnico.setClave(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"clave"));
                        oTecnico.setEstadoVigencia(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"estadoVigencia"));
                        oTecnico.setTelefono(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"telefono"));
                        oTecnico.setDocumento(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"documento"));
                        oTecnico.setCargo(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"cargo"));
                        oTecnico.setInformeMantenimiento(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"informeMantenimiento"));
                        oTecnico.setReporteFallas(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"reporteFallas"));
                        oTecnico.setCronograma(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"cronograma"));
                        oTecnico.setFirma(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"firma"));
                        oTecnico.settToken(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"token"));
                        tecnicos.add(oTecnico);
                    }catch(Exception xRec){
                        // Rethrowing reaches the outer catch, which stops parsing; technicians
                        // parsed before the failure stay in the list and are still checked.
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        }catch(Exception xRec2){
            //no hacer nada
        }

        // Zero records means no decision can be made, so the session is left as it is.
        if(tecnicos.size() > 0){

            // Only the first record is checked; the value is trimmed before comparing with
            // IConstantes.ACTIVO, so padding from the service does not fail the match.
            if(tecnicos.get(0) != null && tecnicos.get(0).getEstadoVigencia() != null && tecnicos.get(0).getEstadoVigencia().trim().equals(IConstantes.ACTIVO)){
                //true, todo ok
            }else{
                //no es admitido
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), R.string.cuentaNoVigente2, Toast.LENGTH_LONG).show());
                // The whole preferences file is cleared, the same reset borrarCredenciales
                // performs on logout.
                SharedPreferences miSharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, MODE_PRIVATE);
                SharedPreferences.Editor miEditor = miSharedPreferences.edit();
                miEditor.clear();
                // commit writes synchronously, so the cleared preferences are stored before
                // MainActivity starts.
                miEditor.commit();
                // The timer must stop before finish so its runnable does not keep refreshing a
                // closing screen.
                pararTimer();
                Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                MenuActivity.this.startActivity(intent);
                MenuActivity.this.finish();
                // Returning here skips the token comparison for an account that was already logged
                // out.
                return;
            }

            // Without a local Firebase token no comparison is possible and the session is kept.
            if(FirebaseInstanceId.getInstance() != null && FirebaseInstanceId.getInstance().getToken() != null){
                String tokenWS = null;
                if(tecnicos.get(0) != null){
                    tokenWS = tecnicos.get(0).gettToken();
                }
                String tokenLocal = FirebaseInstanceId.getInstance().getToken();
                // A matching server and local token keeps the session; any other outcome logs the
                // user out the same way as an inactive account.
                if(tecnicos.get(0) != null && tokenWS.equals(tokenLocal)){
                    //mantiene sesion
                }else{

                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), R.string.debeIngresarNuevamenteCredenciales, Toast.LENGTH_LONG).show());
                    SharedPreferences miSharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor miEditor = miSharedPreferences.edit();
                    miEditor.clear();
                    miEditor.commit();
                    pararTimer();
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    MenuActivity.this.startActivity(intent);
                    MenuActivity.this.finish();
                }
            }

        }//if de si hay registros traidos de BD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // The layout is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Starting from null means the first getInformacionBaseDatos call has no earlier date to
        // compare, so it fills the labels without the highlight colour.
        informacionFechas = null;
        tvUltimaDescarga = (TextView)findViewById(R.id.tvUltimaDescarga);
        tvUltimoEnvio = (TextView)findViewById(R.id.tvUltimoEnvio);
        tvTecnico = (TextView)findViewById(R.id.tvTecnico);
        tvCargo = (TextView)findViewById(R.id.tvCargo);
        tvUltimaDescarga = (TextView)findViewById(R.id.tvUltimaDescarga);
        tvUltimoEnvio = (TextView)findViewById(R.id.tvUltimoEnvio);
        // Placeholder texts shown until the first refresh replaces them with dates.
        tvUltimoEnvio.setText(R.string.ultimoEnvio);
        tvUltimaDescarga.setText(R.string.ultimaDescarga);
        fbAtencionRapida = (FloatingActionButton)findViewById(R.id.fbAtencionRapida);
        btnReportesFallas = (Button) findViewById(R.id.btnReportesFallas);
        btnCronograma = (Button) findViewById(R.id.btnCronograma);
        btnCerrarSesion = (Button) findViewById(R.id.btnCerrarSesion);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        // All five controls share this activity as listener; onClick tells them apart by id.
        fbAtencionRapida.setOnClickListener(this);
        btnReportesFallas.setOnClickListener(this);
        btnCronograma.setOnClickListener(this);
        btnCerrarSesion.setOnClickListener(this);
        btnSalir.setOnClickListener(this);
        // Both are reset before reading the intent so an intent without extras leaves the screen
        // without a technician and without a badge.
        tecnicoSPI = null;
        poseeNotificacionesNuevas = false;

        //obtener el bean del intent
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            tecnicoSPI = (Tecnico) bundle.getSerializable("tecnicoSPI");
            // Name, position and the unread count are loaded only when the technician has an id.
            if(tecnicoSPI !=null && tecnicoSPI.getId() != null){
                tvTecnico.setText(tecnicoSPI.getNombres().trim());
                tvCargo.setText(tecnicoSPI.getCargo().trim());

                try{
                    Notificacion notificacion = new Notificacion();
                    notificacion.setLeido(IConstantes.MENSAJE_NO_LEIDO);
                    // Counts notifications stored with the not-read mark; a positive count makes
                    // onCreateOptionsMenu, which runs after onCreate, show the badge.
                    Integer notificacionesN = (new DAO()).getNumeroNotificacionesSinMax(MenuActivity.this,notificacion);
                    if(notificacionesN != null && notificacionesN > 0){
                        poseeNotificacionesNuevas = true;
                    }
                }catch(Exception xRec4){
                    //no hacer nada
                }
            }
        }

        // Starts the periodic refresh; onResume, which follows onCreate, stops this instance and
        // starts a new one.
        activarTimer();

    }//onCreate

    /**
     * Creates a UIUpdater whose runnable reloads the stored dates and recounts unread
     * notifications, switching the menu icon when the count is positive. The runnable only ever
     * switches the icon to the new-notification drawable. Failures inside the runnable or while
     * starting are swallowed so the screen keeps working without refreshes.
     */
    public void activarTimer(){
        try {
            mUIUpdater = new UIUpdater(new Runnable() {
                @Override
                public void run() {
                    try{
                        Log.e("*****ome***","*****ome***");
                        // Refreshes both date labels and the colour highlight on each tick.
                        getInformacionBaseDatos();
                        Notificacion notificacion = new Notificacion();
                        notificacion.setLeido(IConstantes.MENSAJE_NO_LEIDO);
                        Integer notificacionesN = (new DAO()).getNumeroNotificacionesSinMax(MenuActivity.this,notificacion);
                        // A positive count sets the badge; a later count of zero leaves the icon
                        // as it is.
                        if(notificacionesN != null && notificacionesN > 0){
                            poseeNotificacionesNuevas = true;
                            // Before the options menu exists there is no item to change; the flag
                            // alone carries the state to onCreateOptionsMenu.
                            if(menuUp != null) {
                                itemMenu = menuUp.findItem(R.id.menuNotificaciones);
                                itemMenu.setIcon(R.drawable.notificacion_nueva_24);
                            }
                        }

                    }catch(Exception xRecG){
                        //no hacer nada por el uiupdater
                    }
                }
            });
            // The instance is kept in mUIUpdater so pararTimer can stop it.
            mUIUpdater.startUpdates();
        }catch(Exception xRecH){
            //no hacer nada por el uiupdater
        }
    }

    /**
     * Stops the current updater if one exists; exceptions are swallowed, so callers may invoke it
     * more than once along a screen change, as onPause does after postProgreso already did.
     */
    public void pararTimer(){
        try {
            if (mUIUpdater != null) {
                mUIUpdater.stopUpdates();
            }
        }catch(Exception uw){
            //no hacer nada por el tiempo
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    /**
     * Pausing stops the refresh so it does not run while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pararTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The running updater is stopped before activarTimer replaces mUIUpdater, otherwise the
        // replaced instance could not be reached to stop it.
        pararTimer();
        activarTimer();
    }

    /**
     * Reloads this technician's stored dates through the DAO and writes them to the labels,
     * falling back to sinInformacion when a date is missing. It keeps the previous download date
     * first, so it can highlight the label when the new one is later. Any error, including a
     * missing technician, is logged and leaves the labels as they were.
     */
    public void getInformacionBaseDatos(){
        Date informacionFechasBDT = null;
        try{
            // The previous download date must be copied before informacionFechas is replaced by
            // the new query.
            if(informacionFechas != null && informacionFechas.getUltimaDescarga() != null){
                informacionFechasBDT = informacionFechas.getUltimaDescarga();
            }
            // A null tecnicoSPI throws here and lands in the catch, so no label changes.
            informacionFechas = (new DAO()).getInformacionUltimaSinMax(this,tecnicoSPI.getId());
            if(informacionFechas != null && informacionFechas.getUltimaDescarga() != null) {
                tvUltimaDescarga.setText(new ConsultarMetodosGenerales().getFechaHoraMostrar(informacionFechas.getUltimaDescarga()));
            }else{
                tvUltimaDescarga.setText(R.string.sinInformacion);
            }
            if(informacionFechas != null && informacionFechas.getUltimoEnvio() != null){
                tvUltimoEnvio.setText(new ConsultarMetodosGenerales().getFechaHoraMostrar(informacionFechas.getUltimoEnvio()));
            }else{
                tvUltimoEnvio.setText(R.string.sinInformacion);
            }

            // The highlight needs both an earlier and a new download date, so the very first fill
            // after onCreate never recolours.
            if(informacionFechasBDT != null && informacionFechas != null && informacionFechas.getUltimaDescarga() != null){
                // Both dates are formatted with the same fixed-width pattern, most significant
                // field first, so comparing the strings orders them in time at one-second
                // precision; two dates within the same second compare equal and do not recolour.
                String ultimaDescargaNuevo = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(informacionFechas.getUltimaDescarga());
                String ultimaDescargaBDT = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(informacionFechasBDT);
                // Only a strictly newer download recolours; the colour is never set back within
                // this class, so it stays after the first detected download.
                if(ultimaDescargaNuevo.compareTo(ultimaDescargaBDT) > 0) {
                    //mostrar color que cambie
                    tvUltimaDescarga.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }

        }catch(Exception xRec1){
            Log.e("e",xRec1.toString());
        }
    }

    /**
     * Checks write-storage, read-storage and camera permissions one by one, requesting each
     * missing one with its own request code, and counts how many were missing. Only with a count
     * of zero does it open EscanearQrActivity with the technician. Otherwise it shows a toast
     * asking for another tap, which runs all three checks again; for example, with write granted
     * and read and camera denied the count is 2, two requests are made and no screen opens.
     */
    public void solicitarPermisosCamara(){
        int cantidadPermisosPendientes = 0;

        String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        int myPermissionCheck = ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        if( myPermissionCheck != PackageManager.PERMISSION_GRANTED ){
            // Each permission gets its own request code from IConstantes, so the three requests
            // can be told apart.
            final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE_RESULT = IConstantes.PERMISO_ESCRIBIR_GALERIA;
            ActivityCompat.requestPermissions(this, PERMISSIONS, MY_PERMISSIONS_REQUEST_WRITE_STORAGE_RESULT);
            cantidadPermisosPendientes++;
        }

        String[] PERMISSIONSREAD = { Manifest.permission.READ_EXTERNAL_STORAGE };
        int myPermissionCheckRead = ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE );
        if( myPermissionCheckRead != PackageManager.PERMISSION_GRANTED ){
            final int MY_PERMISSIONS_REQUEST_READ_STORAGE_RESULT = IConstantes.PERMISO_LEER_GALERIA;
            ActivityCompat.requestPermissions(this, PERMISSIONSREAD, MY_PERMISSIONS_REQUEST_READ_STORAGE_RESULT);
            cantidadPermisosPendientes++;
        }

        String[] PERMISSIONSCAM = { Manifest.permission.CAMERA };
        int myPermissionCheck2 = ContextCompat.checkSelfPermission( this, Manifest.permission.CAMERA );
        if( myPermissionCheck2 != PackageManager.PERMISSION_GRANTED ){
            final int MY_PERMISSIONS_REQUEST_CAMERA_RESULT = IConstantes.PERMISO_CAMARA;
            ActivityCompat.requestPermissions(this, PERMISSIONSCAM, MY_PERMISSIONS_REQUEST_CAMERA_RESULT);
            cantidadPermisosPendientes++;
        }


        // A zero count means all three were already granted before this call; permissions granted
        // by the dialogs just shown only count on the next tap.
        if(cantidadPermisosPendientes == 0){
            Toast.makeText(getApplicationContext(), getString(R.string.qrAtencion), Toast.LENGTH_SHORT).show();
            // Stopping the timer here matches every other path that leaves this screen.
            pararTimer();
            Intent intent = new Intent(MenuActivity.this, EscanearQrActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("tecnicoSPI",tecnicoSPI);
            intent.putExtras(bundle);
            MenuActivity.this.startActivity(intent);
            MenuActivity.this.finish();
            MenuActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }else{
            // The requests are asynchronous and their answers are not awaited here, so the user is
            // told to tap again.
            Toast.makeText(MenuActivity.this, getString(R.string.deNuevoClic), Toast.LENGTH_LONG).show();
        }

    }



    @Override
    public void onClick(View v) {
        try{
            // The floating button runs the session check in the background and then the permission
            // step, which opens the QR screen only when every permission is present.
            if (R.id.fbAtencionRapida == v.getId()) {
                new Progreso(MenuActivity.this){

                    @Override
                    protected Void doInBackground(Void... params) {
                        if(isConectadoInternet()){
                            actualizarTokenEInactivar();
                        }
                        return null;
                    }
                    @Override
                    protected void postProgreso() {
                        solicitarPermisosCamara();
                    }//postProgreso
                }.execute(new Void[0]);

            }else if (R.id.btnReportesFallas == v.getId()) {
                // Fault reports: session check when online, then ReporteFallaActivity with the
                // technician.
                new Progreso(MenuActivity.this){

                    @Override
                    protected Void doInBackground(Void... params) {
                        if(isConectadoInternet()){
                            actualizarTokenEInactivar();
                        }
                        return null;
                    }
                    @Override
                    protected void postProgreso() {
                        pararTimer();
                        Intent intent = new Intent(MenuActivity.this, ReporteFallaActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tecnicoSPI",tecnicoSPI);
                        intent.putExtras(bundle);
                        MenuActivity.this.startActivity(intent);
                        MenuActivity.this.finish();
                        MenuActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }//postProgreso
                }.execute(new Void[0]);

            }else if (R.id.btnCronograma == v.getId()) {
                // Schedule: same sequence, ending in CronogramaActivity.
                new Progreso(MenuActivity.this){

                    @Override
                    protected Void doInBackground(Void... params) {
                        if(isConectadoInternet()){
                            actualizarTokenEInactivar();
                        }
                        return null;
                    }
                    @Override
                    protected void postProgreso() {
                        pararTimer();
                        Intent intent = new Intent(MenuActivity.this, CronogramaActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                        intent.putExtras(bundle);
                        MenuActivity.this.startActivity(intent);
                        MenuActivity.this.finish();
                        MenuActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }//postProgreso
                }.execute(new Void[0]);

            }else if (R.id.btnCerrarSesion == v.getId()) {
                // Logout needs no connection and skips the session check; it asks for confirmation
                // first.
                cerrarSesion();
            }else if (R.id.btnSalir == v.getId()){
                // Exit behaves like the back key.
                onBackPressed();

            }






        }catch(Exception xRec){
            // Any failure while dispatching a click is logged and the screen stays as it is.
            Log.e("error",xRec.toString());
        }
    }

    /**
     * Shows a non-cancelable yes/no dialog. Yes clears the stored preferences, stops the timer and
     * returns to MainActivity with the right-side animation; no only closes the dialog, leaving
     * session and timer untouched.
     */
    public void cerrarSesion(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.deseaCerrarSesion));
        // Not cancelable, so a tap outside or the back key cannot dismiss it; one of the two
        // buttons must be chosen.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Preferences are cleared before MainActivity starts, so that screen finds no
                // stored session.
                borrarCredenciales();
                dialog.cancel();
                pararTimer();
                Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                MenuActivity.this.startActivity(intent);
                MenuActivity.this.finish();
                MenuActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        builder.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    //region metodos de recibir informacion del servidor
    //metodos de recibir informacion en servidor


    public void recibirDatosServidor(Context context, Integer idTecnico) {
        // First sync pass. It reads the local maximum id per table and the local timestamp rows,
        // fetches the server timestamp rows, then asks the service for new rows of nine tables and
        // inserts them in one SQLite transaction together with their timestamps. When no local
        // data existed it copies all three server timestamp rows and stops; otherwise, if nothing
        // failed, it starts recibirDatosServidorUpdateDelete after closing the database.
        try {

            List<FechaActualizacionInformacion> fechasActualizacionWS = null;
            MaximoIdTablas harrMaximosIdTablasLocales = null;
            List<FechaActualizacionInformacion> aFechaActualizacions = null;

            try {
                // The local maximum ids tell the service where each table ends locally; the
                // timestamp rows are later stamped with the download time.
                harrMaximosIdTablasLocales = (new DAO()).getMaximoIdTablasLocales(context,idTecnico);
                aFechaActualizacions = (new DAO()).getFechasActualizacion(context);
                // Missing local state shows the problemasApp message and stops; an empty server
                // answer stops silently, before any database write.
                if(harrMaximosIdTablasLocales == null || aFechaActualizacions == null || aFechaActualizacions.size() <= 0){
                    mostrarMensajeSnackServidor(getString(R.string.problemasApp));
                    return;
                }
                //verificar fechaInsert
                fechasActualizacionWS = getFechasActualizacionWS();
                if (fechasActualizacionWS == null || fechasActualizacionWS.size() <= 0) {
                    return;
                }
            }catch (Exception xRec) {
                // A failed service call also ends the pass before the transaction is opened, so
                // nothing local changes.
                Log.e("error", xRec.toString());
                return;
            }

            ConexionSQLite con = null;
            SQLiteDatabase db = null;
            //indica si despues se deben buscar actualizaciones y eliminaciones
            boolean hayCambiosBusqueda = true;
            // Decides whether fecha_descarga_servidor is stamped on the local timestamp rows.
            boolean hayCambios = false;
            // Set once any new row is handled; it gates the write of the insert timestamps and the
            // chained pass below.
            boolean hayInserciones = false;

            try {
                try {
                    con = new ConexionSQLite(context);
                    db = con.getWritableDatabase();
                    // Every insert and timestamp update below belongs to this transaction and is
                    // kept only if setTransactionSuccessful is reached.
                    db.beginTransaction();

                    // Collects column-to-timestamp pairs only for tables that received rows; it is
                    // written onto the local 'insert' timestamp row at the end.
                    Map<String, Object> maFechasNuevas = new HashMap<>();
                    FechaActualizacionInformacion fechaActualizacionInsert = null;
                    FechaActualizacionInformacion fechaActualizacionUpdate = null;
                    FechaActualizacionInformacion fechaActualizacionDelete = null;

                    // The server rows are split by id: "insert", "update", and any other id is
                    // treated as the delete row.
                    for (FechaActualizacionInformacion fechaActualizacion : fechasActualizacionWS) {
                        if (fechaActualizacion.getId().equals("insert")) {
                            fechaActualizacionInsert = fechaActualizacion;
                        } else if (fechaActualizacion.getId().equals("update")) {
                            fechaActualizacionUpdate = fechaActualizacion;
                        } else {
                            fechaActualizacionDelete = fechaActualizacion;
                        }
                    }

                    //las fechas locales solo se recorren, no intervienen en la insercion
                    for (FechaActualizacionInformacion fechaLocal : aFechaActualizacions) {
                        if (fechaLocal.getId().equals("insert")) {
                            continue;
                        }
                        fechaLocal.getId().equals("update");
                    }

                    // The snackbar calls report progress while this runs from the background task.
                    mostrarMensajeSnackServidor(getString(R.string.verificandoNuevos));
                    // Filter that selects the local 'insert' row of fechas_actualizacion_info.
                    Map<String, Object> maFiltroInsert = new HashMap<>();
                    maFiltroInsert.put("id", "insert");

                    //verificar clientes
                    List<Cliente> clientesWSNuevas = getClientesWS(harrMaximosIdTablasLocales.getClientes(),"insert");
                    if(clientesWSNuevas != null && clientesWSNuevas.size() > 0){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoC));
                        for(Cliente cliente : clientesWSNuevas){
                            Map<String, Object> maCliente = new HashMap<>();
                            maCliente.put("id", cliente.getId());
                            maCliente.put("cliente", cliente.getCliente());
                            maCliente.put("nit", cliente.getNit());
                            maCliente.put("representante", cliente.getRepresentante());
                            maCliente.put("correo_electronico", cliente.getCorreoElectronico());
                            // The key is stored as the result of getHashClave over the key and the
                            // client id; the update pass stores it the same way.
                            maCliente.put("clave", new ConsultarMetodosGenerales().getHashClave(cliente.getClave(), cliente.getId()));
                            maCliente.put("telefono", cliente.getTelefono());
                            maCliente.put("direccion_fisica", cliente.getDireccionFisica());
                            maCliente.put("ubicacion", cliente.getUbicacion());
                            maCliente.put("cargo", cliente.getCargo());
                            maCliente.put("estado_vigencia", cliente.getEstadoVigencia());
                            maCliente.put("informe_mantenimiento", cliente.getInformeMantenimiento());
                            maCliente.put("reporte_fallas", cliente.getReporteFallas());
                            maCliente.put("cronograma", cliente.getCronograma());
                            maCliente.put("hoja_vida", cliente.getHojaVida());
                            maCliente.put("indicadores_gestion", cliente.getIndicadoresGestion());
                            maCliente.put("firma", cliente.getFirma());
                            (new DAO()).insertarBD(db, "clientes", maCliente);
                            hayInserciones = true; hayCambios = true;
                        }//for
                        // The client timestamp is advanced to the server's insert timestamp only
                        // because rows came in; a table with no new rows keeps its old value.
                        maFechasNuevas.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getClientes()));
                    }//if datos nuevos

                    //verificar clases soportes biomedicos
                    List<ClaseSoporteBiomedico> clasesSoportesBiomedicosWSNuevas = getClasesSoportesBiomedicosWS(harrMaximosIdTablasLocales.getClasesSoportesBiomedicos(),"insert");
                    if(clasesSoportesBiomedicosWSNuevas != null && clasesSoportesBiomedicosWSNuevas.size() > 0){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoP1));
                        for(ClaseSoporteBiomedico claseSoporteBiomedico : clasesSoportesBiomedicosWSNuevas){
                            Map<String, Object> maClase = new HashMap<>();
                            maClase.put("id", claseSoporteBiomedico.getId());
                            maClase.put("nombre", claseSoporteBiomedico.getNombre());
                            maClase.put("indicativo_vigencia", claseSoporteBiomedico.getIndicativoVigencia());
                            (new DAO()).insertarBD(db, "clases_soportes_biomedicos", maClase);
                            hayInserciones = true; hayCambios = true;
                        }//for
                        maFechasNuevas.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getClasesSoportesBiomedicos()));
                    }//if datos nuevos

                    //verificar clasificaciones tecnicas
                    List<ClasificacionBiomedica> clasificacionesBiomedicasWSNuevas = getClasificacionesBiomedicasWS(harrMaximosIdTablasLocales.getClasificacionesBiomedicas(),"insert");
                    if(clasificacionesBiomedicasWSNuevas != null && clasificacionesBiomedicasWSNuevas.size() > 0){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoP2));
                        for(ClasificacionBiomedica claseBiomedica : clasificacionesBiomedicasWSNuevas){
                            Map<String, Object> maClase = new HashMap<>();
                            maClase.put("id", claseBiomedica.getId());
                            maClase.put("nombre", claseBiomedica.getNombre());
                            maClase.put("indicativo_vigencia", claseBiomedica.getIndicativoVigencia());
                            (new DAO()).insertarBD(db, "clasificaciones_biomedicas", maClase);
                            hayInserciones = true; hayCambios = true;
                        }//for
                        maFechasNuevas.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getClasificacionesBiomedicas()));
                    }//if datos nuevos

                    //verificar clasificaciones riesgos
                    List<ClasificacionRiesgo> clasificacionesRiesgoWSNuevas = getClasificacionesRiesgoWS(harrMaximosIdTablasLocales.getClasificacionesRiesgo(),"insert");
                    if(clasificacionesRiesgoWSNuevas != null && clasificacionesRiesgoWSNuevas.size() > 0){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoP3));
                        for(ClasificacionRiesgo claseRiesgo : clasificacionesRiesgoWSNuevas){
                            Map<String, Object> maClase = new HashMap<>();
                            maClase.put("id", claseRiesgo.getId());
                            maClase.put("nombre", claseRiesgo.getNombre());
                            maClase.put("indicativo_vigencia", claseRiesgo.getIndicativoVigencia());
                            (new DAO()).insertarBD(db, "clasificaciones_riesgo", maClase);
                            hayInserciones = true; hayCambios = true;
                        }//for
                        maFechasNuevas.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getClasificacionesRiesgo()));
                    }//if datos nuevos

                    //verificar equipos
                    List<Equipo> equiposWSNuevas = getEquiposWS(harrMaximosIdTablasLocales.getEquipos(),"insert");
                    if(equiposWSNuevas != null && equiposWSNuevas.size() > 0){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoE));
                        for(Equipo equipo : equiposWSNuevas){
                            Map<String, Object> maEquipo = new HashMap<>();
                            maEquipo.put("id", equipo.getId());
                            maEquipo.put("nombre_equipo", equipo.getNombreEquipo());
                            maEquipo.put("numero_inventario", equipo.getNumeroInventario());
                            maEquipo.put("marca", equipo.getMarca());
                            maEquipo.put("modelo", equipo.getModelo());
                            maEquipo.put("numero_serie", equipo.getNumeroSerie());
                            maEquipo.put("estado", equipo.getEstado());
                            maEquipo.put("codigo_qr", equipo.getCodigoQr());
                            maEquipo.put("descripcion_equipo", equipo.getDescripcionEquipo());
                            maEquipo.put("servicio", equipo.getServicio());
                            maEquipo.put("equipo", equipo.getEquipo());
                            maEquipo.put("registro_invima", equipo.getRegistroInvima());
                            maEquipo.put("datos_tecnicos", equipo.getDatosTecnicos());
                            maEquipo.put("potencia", equipo.getPotencia());
                            maEquipo.put("voltaje", equipo.getVoltaje());
                            maEquipo.put("corriente", equipo.getCorriente());
                            maEquipo.put("frecuencia", equipo.getFrecuencia());
                            maEquipo.put("numero_fases", equipo.getNumeroFases());
                            maEquipo.put("minimo_presion", equipo.getMinimoPresion());
                            maEquipo.put("maximo_presion", equipo.getMaximoPresion());
                            maEquipo.put("minimo_temperatura", equipo.getMinimoTemperatura());
                            maEquipo.put("maximo_temperatura", equipo.getMaximoTemperatura());
                            maEquipo.put("mediciones", equipo.getMediciones());
                            maEquipo.put("requiere_calibracion", equipo.getRequiereCalibracion());
                            maEquipo.put("contiene_baterias", equipo.getContieneBaterias());
                            maEquipo.put("numero_baterias", equipo.getNumeroBaterias());
                            maEquipo.put("proveedor", equipo.getProveedor());
                            maEquipo.put("telefono", equipo.getTelefono());
                            maEquipo.put("correo_electronico", equipo.getCorreoElectronico());
                            maEquipo.put("equipo_biomedico", equipo.getEquipoBiomedico());
                            // Only the ids of the related client and classifications are stored,
                            // as the four id_ columns.
                            maEquipo.put("id_cliente", equipo.getCliente().getId());
                            maEquipo.put("id_clasificacion_biomedica", equipo.getClasificacionBiomedica().getId());
                            maEquipo.put("id_clasificacion_riesgo", equipo.getClasificacionRiesgo().getId());
                            maEquipo.put("id_clase_soporte_biomedico", equipo.getClaseSoporteBiomedico().getId());
                            (new DAO()).insertarBD(db, "equipos", maEquipo);
                            hayInserciones = true; hayCambios = true;
                        }//for
                        maFechasNuevas.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getEquipos()));
                    }//if datos nuevos


                    //verificar fotos
                    List<FotoEquipo> fotosEquiposWSNuevas = getFotosEquiposWS(harrMaximosIdTablasLocales.getFotosEquipos(),"insert");
                    if(fotosEquiposWSNuevas != null && fotosEquiposWSNuevas.size() > 0){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoF));
                        for(FotoEquipo foto : fotosEquiposWSNuevas){
                            Map<String, Object> maFoto = new HashMap<>();
                            maFoto.put("id", foto.getId());
                            maFoto.put("leyenda", foto.getLeyenda());
                            maFoto.put("id_equipo", foto.getEquipo().getId());
                            if(foto.gettFotoDecodificada() != null) {
                                // The text is Base64-decoded with the DEFAULT flag (0) into the
                                // byte array stored in the blob column.
                                maFoto.put("archivo", Base64.decode(foto.gettFotoDecodificada(), 0));
                            }else{
                                // A photo without content is stored with a null archivo rather
                                // than an empty array.
                                maFoto.put("archivo", null);
                            }
                            (new DAO()).insertarBD(db, "fotos_equipos", maFoto);
                            hayInserciones = true; hayCambios = true;
                        }//for
                        maFechasNuevas.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getFotosEquipos()));
                    }//if datos nuevos

                    //verificar reporteFallas
                    List<ReporteFalla> reportesFallasWSNuevas = getReportesFallasWS(harrMaximosIdTablasLocales.getReporteFallas(),"insert",idTecnico);
                    if(reportesFallasWSNuevas != null && reportesFallasWSNuevas.size() > 0){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoR));
                        for(ReporteFalla reporte : reportesFallasWSNuevas){
                            // A failure building or inserting one report is swallowed, so the
                            // remaining reports and the rest of the transaction go on; the flags
                            // below are set even for the failed report.
                            try {
                                Map<String, Object> maReporte = new HashMap<>();
                                maReporte.put("id", reporte.getId());
                                maReporte.put("descripcion_falla", reporte.getDescripcionFalla());
                                maReporte.put("concepto_cierre_manual", reporte.getConceptoCierreManual());
                                maReporte.put("estado", reporte.getEstado());
                                // Both report times are converted with getFechaHoraUniversal
                                // before storage.
                                maReporte.put("fecha_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(reporte.getFechaHoraAtencion()));
                                maReporte.put("fecha_falla", new ConsultarMetodosGenerales().getFechaHoraUniversal(reporte.getFechaFalla()));
                                if (reporte.gettFotoDecodificada() != null) {
                                    maReporte.put("archivo", Base64.decode(reporte.gettFotoDecodificada(), 0));
                                } else {
                                    maReporte.put("archivo", null);
                                }
                                maReporte.put("id_equipo", reporte.getEquipo().getId());
                                (new DAO()).insertarBD(db, "reporte_fallas", maReporte);
                            }catch(Exception xRec){
                                //no hacer nada con el reporte
                            }
                            hayInserciones = true; hayCambios = true;
                        }//for
                        maFechasNuevas.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getReporteFallas()));
                    }//if datos nuevos




                    //verificar cronogramas
                    List<Cronograma> cronogramaWSNuevas = getCronogramaWS(harrMaximosIdTablasLocales.getCronograma(),"insert",idTecnico);
                    if(cronogramaWSNuevas != null && cronogramaWSNuevas.size() > 0){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoCR));
                        for(Cronograma cronograma : cronogramaWSNuevas){
                            try {
                                Map<String, Object> maCronograma = new HashMap<>();
                                maCronograma.put("id", cronograma.getId());
                                maCronograma.put("costo", cronograma.getCosto());
                                maCronograma.put("duracion", cronograma.getDuracion());
                                maCronograma.put("estado", cronograma.getEstado());
                                maCronograma.put("tipo_mantenimiento", cronograma.getTipoMantenimiento());
                                // Programming and slack dates are stored with getFechaUniversal,
                                // while approval and attention times keep their time through
                                // getFechaHoraUniversal.
                                maCronograma.put("fecha_programacion", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaProgramacion()));
                                maCronograma.put("fecha_desde_holgura", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaDesdeHolgura()));
                                maCronograma.put("fecha_hasta_holgura", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura()));
                                maCronograma.put("fecha_hora_aprobacion_cliente", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAprobacionCliente()));
                                maCronograma.put("fecha_hora_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAtencion()));
                                maCronograma.put("holgura", cronograma.getHolgura());
                                maCronograma.put("version_reporte", cronograma.getVersionReporte());
                                maCronograma.put("id_equipo", cronograma.getEquipo().getId());
                                maCronograma.put("id_tecnico", cronograma.getTecnico().getId());
                                maCronograma.put("id_reporte_falla", cronograma.getReporteFalla().getId());
                                (new DAO()).insertarBD(db, "cronograma", maCronograma);
                            }catch(Exception xRec){
                                //no hacer nada con el cronograma
                            }
                            hayInserciones = true; hayCambios = true;
                        }//for
                        maFechasNuevas.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getCronograma()));
                    }//if datos nuevos

                    //verificar actividades informe equipo
                    List<ActividadInformeEquipo> actividadesInformeEquiposWSNuevas = getActividadesInformeEquipoWS(harrMaximosIdTablasLocales.getActividadesInformeEquipo(),"insert");
                    if(actividadesInformeEquiposWSNuevas != null && actividadesInformeEquiposWSNuevas.size() > 0){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoA));
                        for(ActividadInformeEquipo actividad : actividadesInformeEquiposWSNuevas){
                            Map<String, Object> maActividad = new HashMap<>();
                            maActividad.put("id", actividad.getId());
                            maActividad.put("actividad", actividad.getActividad());
                            maActividad.put("indicativo_vigencia", actividad.getIndicativoVigencia());
                            maActividad.put("posicion", actividad.getPosicion());
                            maActividad.put("id_equipo", actividad.getEquipo().getId());
                            (new DAO()).insertarBD(db, "actividades_informe_equipo", maActividad);
                            hayInserciones = true; hayCambios = true;
                        }//for
                        maFechasNuevas.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getActividadesInformeEquipo()));
                    }//if datos nuevos


                    // The new insert timestamps are written only when something was inserted, so
                    // an empty run leaves the 'insert' row unchanged.
                    if(hayInserciones == true){
                        mostrarMensajeSnackServidor(getString(R.string.updatePasoNuevos));
                        hayCambios = true;
                        //update
                        (new DAO()).actualizarBD(db,"fechas_actualizacion_info",maFechasNuevas,maFiltroInsert);
                        hayCambios = true;
                    }
                    // Any nonzero local maximum means data existed before this run; all nine at
                    // zero marks a first download. The maxima were read before the inserts above,
                    // so this reflects the state at the start.
                    if(harrMaximosIdTablasLocales.getClientes() != 0 || harrMaximosIdTablasLocales.getClasesSoportesBiomedicos() != 0 || harrMaximosIdTablasLocales.getClasificacionesBiomedicas() != 0  || harrMaximosIdTablasLocales.getClasificacionesRiesgo() != 0 || harrMaximosIdTablasLocales.getEquipos() != 0 || harrMaximosIdTablasLocales.getFotosEquipos() != 0 || harrMaximosIdTablasLocales.getReporteFallas() != 0  || harrMaximosIdTablasLocales.getCronograma() != 0 || harrMaximosIdTablasLocales.getActividadesInformeEquipo() != 0){
                        //ya existian datos locales
                        if(hayCambios == true) {
                            // With earlier data present, every local timestamp row gets the
                            // current time from newDateColombia as fecha_descarga_servidor, but
                            // only when something changed.
                            String fechaActual = new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia());
                            for (FechaActualizacionInformacion fechaLocal : aFechaActualizacions) {
                                Map<String, Object> maFechaDescarga = new HashMap<>();
                                maFechaDescarga.put("fecha_descarga_servidor", fechaActual);
                                Map<String, Object> maFiltroFecha = new HashMap<>();
                                maFiltroFecha.put("id", fechaLocal.getId());
                                (new DAO()).actualizarBD(db, "fechas_actualizacion_info", maFechaDescarga, maFiltroFecha);
                            }
                        }
                    }else{
                        //primera descarga: se toman todas las fechas del servidor y no se buscan actualizaciones
                        hayCambiosBusqueda = false;

                        // The local 'insert' row is overwritten with all nine server insert
                        // timestamps, so the next run compares against what was just fetched.
                        Map<String, Object> maFiltro = new HashMap<>();
                        maFiltro.put("id","insert");
                        Map<String, Object> maFecha = new HashMap<>();
                        maFecha.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getClientes()));
                        maFecha.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getClasesSoportesBiomedicos()));
                        maFecha.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getClasificacionesBiomedicas()));
                        maFecha.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getClasificacionesRiesgo()));
                        maFecha.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getEquipos()));
                        maFecha.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getFotosEquipos()));
                        maFecha.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getReporteFallas()));
                        maFecha.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getCronograma()));
                        maFecha.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionInsert.getActividadesInformeEquipo()));
                        (new DAO()).actualizarBD(db,"fechas_actualizacion_info",maFecha,maFiltro);

                        // The local 'update' row receives the server update timestamps, so the
                        // next update pass only acts on later server changes.
                        maFiltro = new HashMap<>();
                        maFiltro.put("id","update");
                        maFecha = new HashMap<>();
                        maFecha.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClientes()));
                        maFecha.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClasesSoportesBiomedicos()));
                        maFecha.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClasificacionesBiomedicas()));
                        maFecha.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClasificacionesRiesgo()));
                        maFecha.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getEquipos()));
                        maFecha.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getFotosEquipos()));
                        maFecha.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getReporteFallas()));
                        maFecha.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getCronograma()));
                        maFecha.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getActividadesInformeEquipo()));
                        (new DAO()).actualizarBD(db,"fechas_actualizacion_info",maFecha,maFiltro);


                        // The local 'delete' row is filled the same way from the row sorted out as
                        // delete.
                        maFiltro = new HashMap<>();
                        maFiltro.put("id","delete");
                        maFecha = new HashMap<>();
                        maFecha.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClientes()));
                        maFecha.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClasesSoportesBiomedicos()));
                        maFecha.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClasificacionesBiomedicas()));
                        maFecha.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClasificacionesRiesgo()));
                        maFecha.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getEquipos()));
                        maFecha.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getFotosEquipos()));
                        maFecha.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getReporteFallas()));
                        maFecha.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getCronograma()));
                        maFecha.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getActividadesInformeEquipo()));
                        (new DAO()).actualizarBD(db,"fechas_actualizacion_info",maFecha,maFiltro);

                        // The first download also stamps the download time on every local
                        // timestamp row.
                        String fechaActual = new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia());
                        for (FechaActualizacionInformacion fechaLocal : aFechaActualizacions) {
                            Map<String, Object> maFechaDescarga = new HashMap<>();
                            maFechaDescarga.put("fecha_descarga_servidor", fechaActual);
                            Map<String, Object> maFiltroFecha = new HashMap<>();
                            maFiltroFecha.put("id", fechaLocal.getId());
                            (new DAO()).actualizarBD(db, "fechas_actualizacion_info", maFechaDescarga, maFiltroFecha);
                        }
                        mostrarMensajeSnackServidor(getString(R.string.descargaExitosa));
                        hayCambios = true;
                    }

                    // Reached only when every step above succeeded; endTransaction then commits
                    // the inserts together with the timestamps.
                    db.setTransactionSuccessful();

                } catch (Exception xRec1) {
                    Log.e("sqlite", xRec1.toString());
                    // The rollback undoes every insert, so the failure is shown instead of a
                    // success and the update/delete pass does not run.
                    mostrarMensajeSnackServidor(getString(R.string.problemasApp));
                    // Clearing all three flags after a failure keeps the chained pass and the
                    // success messages from running.
                    hayInserciones = false; hayCambios = false; hayCambiosBusqueda = false;
                } finally {
                    // endTransaction commits when the transaction was marked successful and rolls
                    // back otherwise; the database is closed either way before the second pass
                    // opens its own.
                    db.endTransaction();
                    db.close();
                }
                con.close();

                // Both branches chain to the update/delete pass whenever data existed before and
                // nothing failed; with inserts it also sets transaccionExitosa and shows the
                // new-rows message first.
                if(hayCambiosBusqueda == true && hayInserciones == true) {
                    transaccionExitosa = true;
                    if(hayCambios == true) {
                        mostrarMensajeSnackServidor(getString(R.string.descargaExitosaNR));
                    }else{
                        mostrarMensajeSnackServidor(getString(R.string.suInfoActualizadaNR));
                    }
                    // The second pass reloads the local maxima and timestamps, so it sees the rows
                    // just committed.
                    recibirDatosServidorUpdateDelete(context,idTecnico);
                }else if(hayCambiosBusqueda == true && hayInserciones == false) {
                    recibirDatosServidorUpdateDelete(context,idTecnico);
                }
            } catch (Exception xRec2) {
                Log.e("error", xRec2.toString());
            }

        }catch(Exception xRec){
            Log.e("error",xRec.toString());
        }
    }

    public void recibirDatosServidorUpdateDelete(Context context, Integer idTecnico) {
        // Second sync pass. For each table it compares the server's 'update' timestamp with the
        // local one and, when the server is later, overwrites local rows by id and records the new
        // timestamp. It then does the same with the 'delete' timestamps, marking local rows
        // missing from the server answer as inactive ('I'), or deleting them for photos. Finally
        // it stamps the download time when anything changed, picks the result messages and commits
        // everything in one transaction.
        try {

            List<FechaActualizacionInformacion> fechasActualizacionWS = null;
            MaximoIdTablas harrMaximosIdTablasLocales = null;
            List<FechaActualizacionInformacion> aFechaActualizacions = null;

            try {
                harrMaximosIdTablasLocales = (new DAO()).getMaximoIdTablasLocales(context,idTecnico);
                aFechaActualizacions = (new DAO()).getFechasActualizacion(context);
                // The same preconditions as the insert pass: without local state or a server
                // answer nothing is touched.
                if(harrMaximosIdTablasLocales == null || aFechaActualizacions == null || aFechaActualizacions.size() <= 0){
                    mostrarMensajeSnackServidor(getString(R.string.problemasApp));
                    return;
                }
                //verificar fechaInsert
                fechasActualizacionWS = getFechasActualizacionWS();
                if (fechasActualizacionWS == null || fechasActualizacionWS.size() <= 0) {
                    return;
                }
            }catch (Exception xRec) {
                Log.e("error", xRec.toString());
                return;
            }

            ConexionSQLite con = null;
            SQLiteDatabase db = null;

            boolean hayCambiosUpdate = false;
            boolean hayCambiosDelete = false;
            boolean hayInserciones = false;

            try {
                try {
                    con = new ConexionSQLite(context);
                    db = con.getWritableDatabase();
                    db.beginTransaction();

                    FechaActualizacionInformacion fechaActualizacionUpdate = null;
                    FechaActualizacionInformacion fechaActualizacionDelete = null;

                    // The insert row is ignored here; only the update and delete rows drive this
                    // pass.
                    for (FechaActualizacionInformacion fechaActualizacion : fechasActualizacionWS) {
                        if (fechaActualizacion.getId().equals("insert")) {
                            continue;
                        } else if (fechaActualizacion.getId().equals("update")) {
                            fechaActualizacionUpdate = fechaActualizacion;
                        } else {
                            fechaActualizacionDelete = fechaActualizacion;
                        }
                    }

                    FechaActualizacionInformacion fechaLocalUpdate = null;
                    FechaActualizacionInformacion fechaLocalDelete = null;

                    // The local rows are split the same way so each server timestamp has a local
                    // counterpart to compare with.
                    for (FechaActualizacionInformacion fechaLocal : aFechaActualizacions) {
                        if (fechaLocal.getId().equals("insert")) {
                            continue;
                        } else if (fechaLocal.getId().equals("update")) {
                            fechaLocalUpdate = fechaLocal;
                        } else {
                            fechaLocalDelete = fechaLocal;
                        }
                    }

                    // Marks that at least one update section advanced, which gates the write of
                    // the update timestamps.
                    boolean huboActualizacion = false;

                    mostrarMensajeSnackServidor(getString(R.string.verificandoActualizacion));

                    // Filter selecting the local 'update' row; the same variable is later reused
                    // to select the 'delete' row.
                    Map<String, Object> maFechasNuevasUpdate = new HashMap<>();
                    maFechasNuevasUpdate.put("id", "update");

                    // Column-to-timestamp pairs for the tables whose update section ran, written
                    // onto the selected timestamp row.
                    Map<String, Object> maFields = new HashMap<>();

                    //clientes
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClientes()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalUpdate.getClientes())) > 0) {
                        // Tipo "update" with the local maximum id asks the service for the rows to
                        // overwrite locally.
                        List<Cliente> clientesWSUpdate = getClientesWS(harrMaximosIdTablasLocales.getClientes(), "update");
                        if (clientesWSUpdate != null && clientesWSUpdate.size() > 0) {
                            mostrarMensajeSnackServidor(getString(R.string.actualizandoClientes));
                            for (Cliente cliente : clientesWSUpdate) {
                                Map<String, Object> maFiltro = new HashMap<>();
                                // The id is the filter, so it is left out of the values and the
                                // row keeps its id.
                                maFiltro.put("id", cliente.getId());

                                Map<String, Object> maCliente = new HashMap<>();
                                maCliente.put("cliente", cliente.getCliente());
                                maCliente.put("nit", cliente.getNit());
                                maCliente.put("representante", cliente.getRepresentante());
                                maCliente.put("correo_electronico", cliente.getCorreoElectronico());
                                // The key is stored through getHashClave again, matching how the
                                // insert pass stored it.
                                maCliente.put("clave", new ConsultarMetodosGenerales().getHashClave(cliente.getClave(), cliente.getId()));
                                maCliente.put("telefono", cliente.getTelefono());
                                maCliente.put("direccion_fisica", cliente.getDireccionFisica());
                                maCliente.put("ubicacion", cliente.getUbicacion());
                                maCliente.put("cargo", cliente.getCargo());
                                maCliente.put("estado_vigencia", cliente.getEstadoVigencia());
                                maCliente.put("informe_mantenimiento", cliente.getInformeMantenimiento());
                                maCliente.put("reporte_fallas", cliente.getReporteFallas());
                                maCliente.put("cronograma", cliente.getCronograma());
                                maCliente.put("hoja_vida", cliente.getHojaVida());
                                maCliente.put("indicadores_gestion", cliente.getIndicadoresGestion());
                                maCliente.put("firma", cliente.getFirma());
                                (new DAO()).actualizarBD(db,"clientes",maCliente,maFiltro);

                                hayCambiosUpdate = true;
                                huboActualizacion = true;
                            }//for
                            // The timestamp advances only when rows came back; if the server is
                            // newer but returns nothing, the next sync asks again.
                            maFields.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClientes()));
                        }//if
                    }//if

                    //clases soportes biomedicos
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClasesSoportesBiomedicos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalUpdate.getClasesSoportesBiomedicos())) > 0) {
                        List<ClaseSoporteBiomedico> clasesSoportesBiomedicosWSUpdate = getClasesSoportesBiomedicosWS(harrMaximosIdTablasLocales.getClasesSoportesBiomedicos(), "update");
                        if (clasesSoportesBiomedicosWSUpdate != null && clasesSoportesBiomedicosWSUpdate.size() > 0) {
                            mostrarMensajeSnackServidor(getString(R.string.actualizandoSB));
                            for (ClaseSoporteBiomedico claseSoporteBiomedico : clasesSoportesBiomedicosWSUpdate) {
                                Map<String, Object> maFiltro = new HashMap<>();
                                maFiltro.put("id", claseSoporteBiomedico.getId());

                                Map<String, Object> maClase = new HashMap<>();
                                maClase.put("nombre", claseSoporteBiomedico.getNombre());
                                maClase.put("indicativo_vigencia", claseSoporteBiomedico.getIndicativoVigencia());
                                (new DAO()).actualizarBD(db,"clases_soportes_biomedicos",maClase,maFiltro);

                                hayCambiosUpdate = true;
                                huboActualizacion = true;
                            }//for
                            maFields.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClasesSoportesBiomedicos()));
                        }//if
                    }//if

                    //clasificaciones biomedicas
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClasificacionesBiomedicas()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalUpdate.getClasificacionesBiomedicas())) > 0) {
                        List<ClasificacionBiomedica> clasificacionesBiomedicasWSUpdate = getClasificacionesBiomedicasWS(harrMaximosIdTablasLocales.getClasificacionesBiomedicas(), "update");
                        if (clasificacionesBiomedicasWSUpdate != null && clasificacionesBiomedicasWSUpdate.size() > 0) {
                            mostrarMensajeSnackServidor(getString(R.string.actualizandoCB));
                            for (ClasificacionBiomedica claseBiomedica : clasificacionesBiomedicasWSUpdate) {
                                Map<String, Object> maFiltro = new HashMap<>();
                                maFiltro.put("id", claseBiomedica.getId());

                                Map<String, Object> maClase = new HashMap<>();
                                maClase.put("nombre", claseBiomedica.getNombre());
                                maClase.put("indicativo_vigencia", claseBiomedica.getIndicativoVigencia());
                                (new DAO()).actualizarBD(db,"clasificaciones_biomedicas",maClase,maFiltro);

                                hayCambiosUpdate = true;
                                huboActualizacion = true;
                            }//for
                            maFields.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClasificacionesBiomedicas()));
                        }//if
                    }//if

                    //clasificaciones riesgo
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClasificacionesRiesgo()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalUpdate.getClasificacionesRiesgo())) > 0) {
                        List<ClasificacionRiesgo> clasificacionesRiesgoWSUpdate = getClasificacionesRiesgoWS(harrMaximosIdTablasLocales.getClasificacionesRiesgo(), "update");
                        if (clasificacionesRiesgoWSUpdate != null && clasificacionesRiesgoWSUpdate.size() > 0) {
                            mostrarMensajeSnackServidor(getString(R.string.actualizandoCR));
                            for (ClasificacionRiesgo claseRiesgo : clasificacionesRiesgoWSUpdate) {
                                Map<String, Object> maFiltro = new HashMap<>();
                                maFiltro.put("id", claseRiesgo.getId());

                                Map<String, Object> maClase = new HashMap<>();
                                maClase.put("nombre", claseRiesgo.getNombre());
                                maClase.put("indicativo_vigencia", claseRiesgo.getIndicativoVigencia());
                                (new DAO()).actualizarBD(db,"clasificaciones_riesgo",maClase,maFiltro);

                                hayCambiosUpdate = true;
                                huboActualizacion = true;
                            }//for
                            maFields.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getClasificacionesRiesgo()));
                        }//if
                    }//if

                    //equipos
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getEquipos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalUpdate.getEquipos())) > 0) {
                        List<Equipo> equiposWSUpdate = getEquiposWS(harrMaximosIdTablasLocales.getEquipos(), "update");
                        if (equiposWSUpdate != null && equiposWSUpdate.size() > 0) {
                            mostrarMensajeSnackServidor(getString(R.string.actualizandoEquipos));
                            for (Equipo equipo : equiposWSUpdate) {
                                Map<String, Object> maFiltro = new HashMap<>();
                                maFiltro.put("id", equipo.getId());

                                Map<String, Object> maEquipo = new HashMap<>();
                                maEquipo.put("nombre_equipo", equipo.getNombreEquipo());
                                maEquipo.put("numero_inventario", equipo.getNumeroInventario());
                                maEquipo.put("marca", equipo.getMarca());
                                maEquipo.put("modelo", equipo.getModelo());
                                maEquipo.put("numero_serie", equipo.getNumeroSerie());
                                maEquipo.put("estado", equipo.getEstado());
                                maEquipo.put("codigo_qr", equipo.getCodigoQr());
                                maEquipo.put("descripcion_equipo", equipo.getDescripcionEquipo());
                                maEquipo.put("servicio", equipo.getServicio());
                                maEquipo.put("equipo", equipo.getEquipo());
                                maEquipo.put("registro_invima", equipo.getRegistroInvima());
                                maEquipo.put("datos_tecnicos", equipo.getDatosTecnicos());
                                maEquipo.put("potencia", equipo.getPotencia());
                                maEquipo.put("voltaje", equipo.getVoltaje());
                                maEquipo.put("corriente", equipo.getCorriente());
                                maEquipo.put("frecuencia", equipo.getFrecuencia());
                                maEquipo.put("numero_fases", equipo.getNumeroFases());
                                maEquipo.put("minimo_presion", equipo.getMinimoPresion());
                                maEquipo.put("maximo_presion", equipo.getMaximoPresion());
                                maEquipo.put("minimo_temperatura", equipo.getMinimoTemperatura());
                                maEquipo.put("maximo_temperatura", equipo.getMaximoTemperatura());
                                maEquipo.put("mediciones", equipo.getMediciones());
                                maEquipo.put("requiere_calibracion", equipo.getRequiereCalibracion());
                                maEquipo.put("contiene_baterias", equipo.getContieneBaterias());
                                maEquipo.put("numero_baterias", equipo.getNumeroBaterias());
                                maEquipo.put("proveedor", equipo.getProveedor());
                                maEquipo.put("telefono", equipo.getTelefono());
                                maEquipo.put("correo_electronico", equipo.getCorreoElectronico());
                                maEquipo.put("equipo_biomedico", equipo.getEquipoBiomedico());
                                maEquipo.put("id_cliente", equipo.getCliente().getId());
                                maEquipo.put("id_clasificacion_biomedica", equipo.getClasificacionBiomedica().getId());
                                maEquipo.put("id_clasificacion_riesgo", equipo.getClasificacionRiesgo().getId());
                                maEquipo.put("id_clase_soporte_biomedico", equipo.getClaseSoporteBiomedico().getId());
                                (new DAO()).actualizarBD(db,"equipos",maEquipo,maFiltro);

                                hayCambiosUpdate = true;
                                huboActualizacion = true;
                            }//for
                            maFields.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getEquipos()));
                        }//if
                    }//if


                    //fotos
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getFotosEquipos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalUpdate.getFotosEquipos())) > 0) {
                        // Photos are not fetched in the update pass; only their update timestamp
                        // is advanced, which still counts as a change.
                        maFields.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getFotosEquipos()));
                        mostrarMensajeSnackServidor(getString(R.string.actualizandoFotos));
                        hayCambiosUpdate = true;
                        huboActualizacion = true;
                    }//if


                    //reporte fallas
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getReporteFallas()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalUpdate.getReporteFallas())) > 0) {
                        // Fault reports likewise only have their update timestamp advanced,
                        // without a progress message.
                        maFields.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getReporteFallas()));
                        hayCambiosUpdate = true;
                        huboActualizacion = true;
                    }//if


                    //cronogramas
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getCronograma()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalUpdate.getCronograma())) > 0) {
                        //consultar los items pendientes o inactivos del tecnico, para actualizar
                        List<Cronograma> cronogramaWSUpdate = null;
                        List sinfiltrosArrayList = new ArrayList();
                        String sql = "SELECT p.id FROM cronograma p WHERE p.estado IN ('P','I') AND p.id_tecnico = ? AND p.id > ?";
                        sinfiltrosArrayList.add(idTecnico.toString());
                        sinfiltrosArrayList.add(IConstantes.MINIMO_ID_LOCAL + "");
                        String miArgumentosSI[] = null;
                        // Two arguments were just added, so this branch always builds the argument
                        // array.
                        if (sinfiltrosArrayList.size() > 0) {
                            miArgumentosSI = (String[]) sinfiltrosArrayList.toArray(new String[0]);
                        }
                        Cursor cursor = db.rawQuery(sql, miArgumentosSI);
                        // The list starts at "0" so it is valid even before any id is appended;
                        // for local ids 12 and 15 it becomes "0,12,15", and a value still equal to
                        // "0" means no rows matched.
                        String cadenaIdsPendientes = "0";
                        while (cursor != null && cursor.moveToNext()) {
                            cadenaIdsPendientes = cadenaIdsPendientes + "," + cursor.getInt(cursor.getColumnIndex("id"));
                        }//while
                        cursor.close();
                        if (cadenaIdsPendientes.equals("0")) {
                            //no hay cronogramas
                            cronogramaWSUpdate = null;
                        } else {
                            // The comma-separated ids go to the service as "sarta", which
                            // getCronogramaUpdateWS sends under that key.
                            cronogramaWSUpdate = getCronogramaUpdateWS(cadenaIdsPendientes);
                        }


                        // Here the flags and timestamp are set once after the loop, and only when
                        // the service returned entries for the sent ids.
                        if (cronogramaWSUpdate != null && cronogramaWSUpdate.size() > 0) {
                            mostrarMensajeSnackServidor(getString(R.string.actualizandoCronograma));
                            for (Cronograma cronograma : cronogramaWSUpdate) {
                                Map<String, Object> maFiltro = new HashMap<>();
                                maFiltro.put("id", cronograma.getId());

                                Map<String, Object> maCronograma = new HashMap<>();
                                maCronograma.put("costo", cronograma.getCosto());
                                maCronograma.put("duracion", cronograma.getDuracion());
                                maCronograma.put("estado", cronograma.getEstado());
                                maCronograma.put("tipo_mantenimiento", cronograma.getTipoMantenimiento());
                                maCronograma.put("fecha_programacion", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaProgramacion()));
                                maCronograma.put("fecha_desde_holgura", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaDesdeHolgura()));
                                maCronograma.put("fecha_hasta_holgura", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura()));
                                maCronograma.put("fecha_hora_aprobacion_cliente", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAprobacionCliente()));
                                maCronograma.put("fecha_hora_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAtencion()));
                                maCronograma.put("holgura", cronograma.getHolgura());
                                maCronograma.put("version_reporte", cronograma.getVersionReporte());
                                maCronograma.put("id_equipo", cronograma.getEquipo().getId());
                                maCronograma.put("id_tecnico", cronograma.getTecnico().getId());
                                maCronograma.put("id_reporte_falla", cronograma.getReporteFalla().getId());
                                (new DAO()).actualizarBD(db,"cronograma",maCronograma,maFiltro);
                            }//for
                            maFields.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getCronograma()));
                            hayCambiosUpdate = true;
                            huboActualizacion = true;
                        }//if

                    }//if

                    //actividades
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getActividadesInformeEquipo()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalUpdate.getActividadesInformeEquipo())) > 0) {
                        List<ActividadInformeEquipo> actividadInformeEquiposWSUpdate = getActividadesInformeEquipoWS(harrMaximosIdTablasLocales.getActividadesInformeEquipo(), "update");
                        if (actividadInformeEquiposWSUpdate != null && actividadInformeEquiposWSUpdate.size() > 0) {
                            mostrarMensajeSnackServidor(getString(R.string.actualizandoActividades));
                            for (ActividadInformeEquipo actividad : actividadInformeEquiposWSUpdate) {
                                Map<String, Object> maFiltro = new HashMap<>();
                                maFiltro.put("id", actividad.getId());

                                Map<String, Object> maActividad = new HashMap<>();
                                maActividad.put("actividad", actividad.getActividad());
                                maActividad.put("indicativo_vigencia", actividad.getIndicativoVigencia());
                                maActividad.put("posicion", actividad.getPosicion());
                                maActividad.put("id_equipo", actividad.getEquipo().getId());
                                (new DAO()).actualizarBD(db,"actividades_informe_equipo",maActividad,maFiltro);

                                hayCambiosUpdate = true;
                                huboActualizacion = true;
                            }//for
                            maFields.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionUpdate.getActividadesInformeEquipo()));
                        }//if
                    }//if

                    // Update timestamps are written onto the 'update' row only when at least one
                    // section advanced and recorded a column.
                    if (huboActualizacion) {
                        if (maFields.keySet().size() > 0) {
                            //actualizar las fechas de actualizacion
                            (new DAO()).actualizarBD(db,"fechas_actualizacion_info",maFields,maFechasNuevasUpdate);
                            mostrarMensajeSnackServidor(getString(R.string.updatePasoActualizacion));
                            hayCambiosUpdate = true;
                        }
                    }


                    mostrarMensajeSnackServidor(getString(R.string.verificandoEliminacion));

                    // Fresh maps for the delete stage; the filter now selects the local 'delete'
                    // row.
                    maFields = new HashMap<>();
                    maFechasNuevasUpdate = new HashMap<>();
                    maFechasNuevasUpdate.put("id", "delete");

                    String cadenaIdsPendientes = "";


                    // For clients the list returned for the local maximum id with tipo "update" is
                    // taken as the set of ids to keep.
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClientes()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalDelete.getClientes())) > 0) {
                        List<Cliente> clientesWS = getClientesWS(harrMaximosIdTablasLocales.getClientes(), "update");
                        if (clientesWS != null && clientesWS.size() > 0) {
                            // The ids are joined behind a leading "0" so the IN list is never
                            // empty; returned ids 3 and 7 give "0,3,7", and every other client not
                            // already 'I' is set to 'I'.
                            cadenaIdsPendientes = "0";
                            for (Cliente cliente : clientesWS) {
                                cadenaIdsPendientes = cadenaIdsPendientes + "," + cliente.getId();
                            }//for

                            try {
                                // Rows are marked inactive rather than removed; an SQL error is
                                // only logged, and the timestamp below still advances.
                                db.execSQL("UPDATE clientes SET estado_vigencia = 'I' WHERE id NOT IN(" + cadenaIdsPendientes + ") AND estado_vigencia <> 'I' ");
                                mostrarMensajeSnackServidor(getString(R.string.eliminandoC));
                            } catch (Exception exec) {
                                Log.e("esqlite", exec.toString());
                            }

                            maFields.put("clientes", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClientes()));
                            hayCambiosDelete = true;
                            // In this pass the flag means some delete section ran, and it gates
                            // the write of the delete timestamps.
                            hayInserciones = true;
                        }//if
                    }//if


                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClasesSoportesBiomedicos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalDelete.getClasesSoportesBiomedicos())) > 0) {
                        List<ClaseSoporteBiomedico> clsbWS = getClasesSoportesBiomedicosWS(harrMaximosIdTablasLocales.getClasesSoportesBiomedicos(), "update");
                        if (clsbWS != null && clsbWS.size() > 0) {
                            cadenaIdsPendientes = "0";
                            for (ClaseSoporteBiomedico clase : clsbWS) {
                                cadenaIdsPendientes = cadenaIdsPendientes + "," + clase.getId();
                            }//for

                            try {
                                // Support classes not returned by the service have
                                // indicativo_vigencia set to 'I'.
                                db.execSQL("UPDATE clases_soportes_biomedicos SET indicativo_vigencia = 'I' WHERE id NOT IN(" + cadenaIdsPendientes + ") AND indicativo_vigencia <> 'I' ");
                                mostrarMensajeSnackServidor(getString(R.string.eliminandoP1));
                            } catch (Exception exec) {
                                Log.e("esqlite", exec.toString());
                            }

                            maFields.put("clases_soportes_biomedicos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClasesSoportesBiomedicos()));
                            hayCambiosDelete = true;
                            hayInserciones = true;
                        }
                    }

                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClasificacionesBiomedicas()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalDelete.getClasificacionesBiomedicas())) > 0) {
                        List<ClasificacionBiomedica> clasificacionesBiomedicasWS = getClasificacionesBiomedicasWS(harrMaximosIdTablasLocales.getClasificacionesBiomedicas(), "update");
                        if (clasificacionesBiomedicasWS != null && clasificacionesBiomedicasWS.size() > 0) {
                            cadenaIdsPendientes = "0";
                            for (ClasificacionBiomedica clasif : clasificacionesBiomedicasWS) {
                                cadenaIdsPendientes = cadenaIdsPendientes + "," + clasif.getId();
                            }//for

                            try {
                                // Biomedical classifications missing from the server answer are
                                // marked with indicativo_vigencia 'I'.
                                db.execSQL("UPDATE clasificaciones_biomedicas SET indicativo_vigencia = 'I' WHERE id NOT IN(" + cadenaIdsPendientes + ") AND indicativo_vigencia <> 'I' ");
                                mostrarMensajeSnackServidor(getString(R.string.eliminandoP2));
                            } catch (Exception exec) {
                                Log.e("esqlite", exec.toString());
                            }

                            maFields.put("clasificaciones_biomedicas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClasificacionesBiomedicas()));
                            hayCambiosDelete = true;
                            hayInserciones = true;
                        }
                    }

                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClasificacionesRiesgo()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalDelete.getClasificacionesRiesgo())) > 0) {
                        List<ClasificacionRiesgo> clasificacionesRiesgoWS = getClasificacionesRiesgoWS(harrMaximosIdTablasLocales.getClasificacionesRiesgo(), "update");
                        if (clasificacionesRiesgoWS != null && clasificacionesRiesgoWS.size() > 0) {
                            cadenaIdsPendientes = "0";
                            for (ClasificacionRiesgo clasif : clasificacionesRiesgoWS) {
                                cadenaIdsPendientes = cadenaIdsPendientes + "," + clasif.getId();
                            }//for

                            try {
                                // Risk classifications missing from the server answer are marked
                                // with indicativo_vigencia 'I'.
                                db.execSQL("UPDATE clasificaciones_riesgo SET indicativo_vigencia = 'I' WHERE id NOT IN(" + cadenaIdsPendientes + ") AND indicativo_vigencia <> 'I' ");
                                mostrarMensajeSnackServidor(getString(R.string.eliminandoP3));
                            } catch (Exception exec) {
                                Log.e("esqlite", exec.toString());
                            }

                            maFields.put("clasificaciones_riesgo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getClasificacionesRiesgo()));
                            hayCambiosDelete = true;
                            hayInserciones = true;
                        }
                    }

                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getEquipos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalDelete.getEquipos())) > 0) {
                        List<Equipo> equiposWS = getEquiposWS(harrMaximosIdTablasLocales.getEquipos(), "update");
                        if (equiposWS != null && equiposWS.size() > 0) {
                            cadenaIdsPendientes = "0";
                            for (Equipo equipo : equiposWS) {
                                cadenaIdsPendientes = cadenaIdsPendientes + "," + equipo.getId();
                            }//for

                            try {
                                // Equipment uses estado instead of a validity column for the 'I'
                                // mark.
                                db.execSQL("UPDATE equipos SET estado = 'I' WHERE id NOT IN(" + cadenaIdsPendientes + ") AND estado <> 'I' ");
                                mostrarMensajeSnackServidor(getString(R.string.eliminandoE));
                            } catch (Exception exec) {
                                Log.e("esqlite", exec.toString());
                            }

                            maFields.put("equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getEquipos()));
                            hayCambiosDelete = true;
                            hayInserciones = true;
                        }
                    }

                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getFotosEquipos()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalDelete.getFotosEquipos())) > 0) {
                        List<FotoEquipo> fotosEquiposWS = getFotosEquiposWS(harrMaximosIdTablasLocales.getFotosEquipos(), "update");
                        if (fotosEquiposWS != null && fotosEquiposWS.size() > 0) {
                            cadenaIdsPendientes = "0";
                            for (FotoEquipo foto : fotosEquiposWS) {
                                cadenaIdsPendientes = cadenaIdsPendientes + "," + foto.getId();
                            }//for

                            try {
                                // Photos are the only table where missing rows are deleted
                                // outright instead of marked.
                                db.execSQL("DELETE FROM fotos_equipos WHERE id NOT IN(" + cadenaIdsPendientes + ")");
                                mostrarMensajeSnackServidor(getString(R.string.eliminandoF));
                            } catch (Exception exec) {
                                Log.e("esqlite", exec.toString());
                            }

                            maFields.put("fotos_equipos", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getFotosEquipos()));
                            hayCambiosDelete = true;
                            hayInserciones = true;
                        }
                    }

                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getReporteFallas()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalDelete.getReporteFallas())) > 0) {
                        //solo se actualiza la fecha del reporte
                        maFields.put("reporte_fallas", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getReporteFallas()));
                        hayCambiosDelete = true;
                        hayInserciones = true;
                    }

                    // Schedule deletions compare local pending rows with what the server still
                    // returns for them.
                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getCronograma()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalDelete.getCronograma())) > 0) {
                        List<Cronograma> cronogramaWSDelete = null;
                        List sinfiltrosArrayList = new ArrayList();
                        // This query takes every local row with estado 'P' above
                        // IConstantes.MINIMO_ID_LOCAL, with no technician filter and without the
                        // 'I' state used in the update stage.
                        String sql = "SELECT p.id FROM cronograma p WHERE p.estado = 'P' AND p.id > ?";
                        sinfiltrosArrayList.add(IConstantes.MINIMO_ID_LOCAL + "");
                        String miArgumentosSI[] = null;
                        if (sinfiltrosArrayList.size() > 0) {
                            miArgumentosSI = (String[]) sinfiltrosArrayList.toArray(new String[0]);
                        }
                        Cursor cursor = db.rawQuery(sql, miArgumentosSI);
                        String cadenaIdsLocales = "0";
                        while (cursor != null && cursor.moveToNext()) {
                            cadenaIdsLocales = cadenaIdsLocales + "," + cursor.getInt(cursor.getColumnIndex("id"));
                        }//while
                        cursor.close();

                        // The list is sent even when it is just "0", meaning no local pending rows
                        // matched.
                        cronogramaWSDelete = getCronogramaUpdateWS(cadenaIdsLocales);
                        if (cronogramaWSDelete != null && cronogramaWSDelete.size() > 0) {


                            cadenaIdsPendientes = "0";
                            for (Cronograma cronograma : cronogramaWSDelete) {
                                cadenaIdsPendientes = cadenaIdsPendientes + "," + cronograma.getId();
                            }//for

                            try {
                                //inactivar los pendientes locales que el servidor ya no devuelve
                                if(!cadenaIdsPendientes.equals("0") && cadenaIdsPendientes != null && !cadenaIdsPendientes.trim().equals("")){
                                    // Only rows both pending locally and absent from the server
                                    // answer change: local pending 4, 5 and 6 with the server
                                    // returning 4 and 6 turn row 5 into 'I'.
                                    db.execSQL("UPDATE cronograma SET estado = 'I' WHERE estado = 'P' AND id IN(" + cadenaIdsLocales + ") AND id NOT IN(" + cadenaIdsPendientes + ") ");
                                    mostrarMensajeSnackServidor(getString(R.string.eliminandoCR));
                                }

                            } catch (Exception exec) {
                                Log.e("esqlite", exec.toString());
                            }

                            maFields.put("cronograma", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getCronograma()));
                            hayCambiosDelete = true;
                            hayInserciones = true;
                        }//if
                    }

                    if (new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getActividadesInformeEquipo()).compareTo(new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaLocalDelete.getActividadesInformeEquipo())) > 0) {
                        List<ActividadInformeEquipo> actividadesInformeEquipoWS = getActividadesInformeEquipoWS(harrMaximosIdTablasLocales.getActividadesInformeEquipo(), "update");
                        if (actividadesInformeEquipoWS != null && actividadesInformeEquipoWS.size() > 0) {
                            cadenaIdsPendientes = "0";
                            for (ActividadInformeEquipo actvividad : actividadesInformeEquipoWS) {
                                cadenaIdsPendientes = cadenaIdsPendientes + "," + actvividad.getId();
                            }//for

                            try {
                                db.execSQL("UPDATE actividades_informe_equipo SET indicativo_vigencia = 'I' WHERE id NOT IN(" + cadenaIdsPendientes + ") AND indicativo_vigencia <> 'I' ");
                                mostrarMensajeSnackServidor(getString(R.string.eliminandoA));
                            } catch (Exception exec) {
                                Log.e("esqlite", exec.toString());
                            }

                            maFields.put("actividades_informe_equipo", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaActualizacionDelete.getActividadesInformeEquipo()));
                            hayCambiosDelete = true;
                            hayInserciones = true;
                        }
                    }

                    // Delete timestamps are written onto the 'delete' row once any delete section
                    // recorded a column.
                    if (hayInserciones == true) {
                        if (maFields.keySet().size() > 0) {
                            //actualizar las fechas de actualizacion
                            (new DAO()).actualizarBD(db,"fechas_actualizacion_info",maFields,maFechasNuevasUpdate);
                            mostrarMensajeSnackServidor(getString(R.string.updatePasoEliminacion));
                            hayCambiosDelete = true;
                        }
                    }

                    String fechaActual = new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia());
                    // Each local timestamp row gets the current time as fecha_descarga_servidor
                    // when either stage changed something.
                    if(hayCambiosUpdate == true || hayCambiosDelete == true) {
                        for (FechaActualizacionInformacion fechaLocal : aFechaActualizacions) {
                            Map<String, Object> maFechaDescarga = new HashMap<>();
                            maFechaDescarga.put("fecha_descarga_servidor", fechaActual);
                            Map<String, Object> maFiltroFecha = new HashMap<>();
                            maFiltroFecha.put("id", fechaLocal.getId());
                            (new DAO()).actualizarBD(db, "fechas_actualizacion_info", maFechaDescarga, maFiltroFecha);
                        }
                    }

                    // This pass marks the transaction successful only when it changed something;
                    // otherwise it reports that the data was already current.
                    if(hayCambiosUpdate == true || hayCambiosDelete == true){
                        transaccionExitosa = true;
                        mostrarMensajeSnackServidor(getString(R.string.descargaExitosaRE));
                    }else{
                        mostrarMensajeSnackServidor(getString(R.string.suInfoActualizadaRE));
                    }

                    // transaccionExitosa may already be true from the insert pass, so
                    // descargaExitosa can appear even when this pass changed nothing.
                    if(transaccionExitosa){
                        mostrarMensajeSnackServidor(getString(R.string.descargaExitosa));
                    }else{
                        mostrarMensajeSnackServidor(getString(R.string.suInfoActualizada));
                    }

                    // Commit point for every update, inactivation and timestamp of this pass.
                    db.setTransactionSuccessful();

                } catch (Exception xRec1) {
                    // A failure rolls back the whole pass and is only logged; no error message
                    // reaches the user.
                    Log.e("sqlite", xRec1.toString());
                } finally {
                    db.endTransaction();
                    db.close();
                }
                con.close();
            } catch (Exception xRec2) {
                Log.e("error", xRec2.toString());
            }

        }catch(Exception xRec){
            Log.e("error",xRec.toString());
        }
    }



    /**
     * Shows a long snackbar anchored on the exit button, with white text on a blue background and
     * an "X" action, used for every sync progress message.
     */
    private void mostrarMensajeSnackServidor(String mensaje1){
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.btnSalir), mensaje1, Snackbar.LENGTH_LONG)
                .setAction("X", new SnackAccionGenerica())
                .setActionTextColor(0xff000000);
        View snackbarView = snackbar.getView();
        // The text view is looked up by the design library's snackbar_text id to recolour it.
        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(Color.rgb(60,104,153));
        snackbar.show();
    }

    /**
     * Calls getFechasActualizacion and builds one bean per answer element with its id and nine
     * table timestamps, each read from a string field prefixed with "t" and converted by
     * getFechaHoraUniversal. It returns a list, empty when the service answers nothing, or throws;
     * any parse error aborts the whole list. It writes the shared request and result fields.
     */
    public List<FechaActualizacionInformacion> getFechasActualizacionWS() throws Exception{
        List<FechaActualizacionInformacion> fechasActualizacions = null;
        try{
            fechasActualizacions = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows","getFechasActualizacion");
            resultadosSoap = (new ConexionSoap()).getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if(resultadosSoap!= null && resultadosSoap.size() > 0){
                for(SoapObject soElemento : resultadosSoap) {
                    try {
                        // Each element may wrap the record in a "fechas_actualizacion" property;
                        // when getProperty throws, the element itself is read.
                        if (soElemento.getProperty("fechas_actualizacion") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("fechas_actualizacion");
                        }
                    }catch(Exception xRec2){
                        esoElemento = soElemento;
                    }
                    try {
                        FechaActualizacionInformacion hFechaActualizacionInformacion = new FechaActualizacionInformacion();
                        hFechaActualizacionInformacion.setId(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"id"));
                        hFechaActualizacionInformacion.setClientes(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tClientes")));
                        hFechaActualizacionInformacion.setClasesSoportesBiomedicos(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tClasesSoportesBiomedicos")));
                        hFechaActualizacionInformacion.setClasificacionesBiomedicas(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tClasificacionesBiomedicas")));
                        hFechaActualizacionInformacion.setClasificacionesRiesgo(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tClasificacionesRiesgo")));
                        hFechaActualizacionInformacion.setEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tEquipos")));
                        hFechaActualizacionInformacion.setFotosEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tFotosEquipos")));
                        hFechaActualizacionInformacion.setReporteFallas(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tReporteFallas")));
                        hFechaActualizacionInformacion.setCronograma(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tCronograma")));
                        hFechaActualizacionInformacion.setActividadesInformeEquipo(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tActividadesInformeEquipo")));
                        fechasActualizacions.add(hFechaActualizacionInformacion);
                    }catch(Exception xRec){
                        // Wrapping and rethrowing sends the failure to the callers, which log it
                        // and stop the sync pass.
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        }catch(Exception xRec2){
            throw new Exception(xRec2);
        }

        return fechasActualizacions;
    }
    /**
     * Calls getClientes and maps each answer element to a Cliente. The id is sent only when not
     * null, and tipo only together with an id, so a null id asks without either. It returns a
     * list, possibly empty, or throws on the first element that fails to parse.
     */
    public List<Cliente> getClientesWS(Integer id, String tipo) throws Exception {
        List<Cliente> clientes = null;
        try {
            clientes = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows", "getClientes");
            // tipo is nested under the id check, so it is dropped whenever the id is null.
            if (id != null) {
                datosEntradaWS.put("id", id);
                if (tipo != null) {
                    datosEntradaWS.put("tipo", tipo);
                }
            }
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if (resultadosSoap != null && resultadosSoap.size() > 0) {
                for (SoapObject soElemento : resultadosSoap) {
                    try {
                        // Records may arrive wrapped in a "clientes" property; when getProperty
                        // throws, the element is read directly.
                        if (soElemento.getProperty("clientes") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("clientes");
                        }
                    } catch (Exception xRec2) {
                        esoElemento = soElemento;
                    }
                    try {
                        Cliente oCliente = new Cliente();
                        oCliente.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "id"));
                        oCliente.setCliente(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "cliente"));
                        oCliente.setNit(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "nit"));
                        oCliente.setRepresentante(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "representante"));
                        oCliente.setCorreoElectronico(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "correoElectronico"));
                        oCliente.setClave(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "clave"));
                        oCliente.setTelefono(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "telefono"));
                        oCliente.setDireccionFisica(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "direccionFisica"));
                        oCliente.setUbicacion(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "ubicacion"));
                        oCliente.setCargo(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "cargo"));
                        oCliente.setEstadoVigencia(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "estadoVigencia"));
                        oCliente.setInformeMantenimiento(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "informeMantenimiento"));
                        oCliente.setReporteFallas(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "reporteFallas"));
                        oCliente.setCronograma(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "cronograma"));
                        oCliente.setHojaVida(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "hojaVida"));
                        oCliente.setIndicadoresGestion(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "indicadoresGestion"));
                        oCliente.setFirma(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "firma"));
                        clientes.add(oCliente);
                    } catch (Exception xRec) {
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        } catch (Exception xRec2) {
            throw new Exception(xRec2);
        }

        return clientes;
    }

    /**
     * Fetches support classes through getClasesSoportesBiomedicos with the same optional id and
     * tipo rules, reading id, nombre and indicativoVigencia from each element.
     */
    public List<ClaseSoporteBiomedico> getClasesSoportesBiomedicosWS(Integer id, String tipo) throws Exception {
        List<ClaseSoporteBiomedico> clasificacions = null;
        try {
            clasificacions = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows", "getClasesSoportesBiomedicos");
            if (id != null) {
                datosEntradaWS.put("id", id);
                if (tipo != null) {
                    datosEntradaWS.put("tipo", tipo);
                }
            }
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if (resultadosSoap != null && resultadosSoap.size() > 0) {
                for (SoapObject soElemento : resultadosSoap) {
                    try {
                        if (soElemento.getProperty("clases_soportes_biomedicos") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("clases_soportes_biomedicos");
                        }
                    } catch (Exception xRec2) {
                        esoElemento = soElemento;
                    }
                    try {
                        ClaseSoporteBiomedico hCsb = new ClaseSoporteBiomedico();
                        hCsb.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "id"));
                        hCsb.setNombre(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "nombre"));
                        hCsb.setIndicativoVigencia(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "indicativoVigencia"));
                        clasificacions.add(hCsb);
                    } catch (Exception xRec) {
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        } catch (Exception xRec2) {
            throw new Exception(xRec2);
        }

        return clasificacions;
    }

    /**
     * Fetches biomedical classifications through getClasificacionesBiomedicas, with the same
     * optional parameters and three-field mapping as the support classes.
     */
    public List<ClasificacionBiomedica> getClasificacionesBiomedicasWS(Integer id, String tipo) throws Exception {
        List<ClasificacionBiomedica> clasificacions = null;
        try {
            clasificacions = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows", "getClasificacionesBiomedicas");
            if (id != null) {
                datosEntradaWS.put("id", id);
                if (tipo != null) {
                    datosEntradaWS.put("tipo", tipo);
                }
            }
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if (resultadosSoap != null && resultadosSoap.size() > 0) {
                for (SoapObject soElemento : resultadosSoap) {
                    try {
                        if (soElemento.getProperty("clasificaciones_biomedicas") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("clasificaciones_biomedicas");
                        }
                    } catch (Exception xRec2) {
                        esoElemento = soElemento;
                    }
                    try {
                        ClasificacionBiomedica hCtecnica = new ClasificacionBiomedica();
                        hCtecnica.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "id"));
                        hCtecnica.setNombre(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "nombre"));
                        hCtecnica.setIndicativoVigencia(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "indicativoVigencia"));
                        clasificacions.add(hCtecnica);
                    } catch (Exception xRec) {
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        } catch (Exception xRec2) {
            throw new Exception(xRec2);
        }

        return clasificacions;
    }

    /**
     * Fetches risk classifications through getClasificacionesRiesgo, with the same parameters and
     * the same three fields.
     */
    public List<ClasificacionRiesgo> getClasificacionesRiesgoWS(Integer id, String tipo) throws Exception {
        List<ClasificacionRiesgo> clasificacions = null;
        try {
            clasificacions = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows", "getClasificacionesRiesgo");
            if (id != null) {
                datosEntradaWS.put("id", id);
                if (tipo != null) {
                    datosEntradaWS.put("tipo", tipo);
                }
            }
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if (resultadosSoap != null && resultadosSoap.size() > 0) {
                for (SoapObject soElemento : resultadosSoap) {
                    try {
                        if (soElemento.getProperty("clasificaciones_riesgo") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("clasificaciones_riesgo");
                        }
                    } catch (Exception xRec2) {
                        esoElemento = soElemento;
                    }
                    try {
                        ClasificacionRiesgo hCriesgo = new ClasificacionRiesgo();
                        hCriesgo.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "id"));
                        hCriesgo.setNombre(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "nombre"));
                        hCriesgo.setIndicativoVigencia(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "indicativoVigencia"));
                        clasificacions.add(hCriesgo);
                    } catch (Exception xRec) {
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        } catch (Exception xRec2) {
            throw new Exception(xRec2);
        }

        return clasificacions;
    }

    /**
     * Calls getEquipos and maps each element to an Equipo, including the ids of its nested
     * cliente, clasificacionBiomedica, clasificacionRiesgo and claseSoporteBiomedico objects. A
     * missing nested object makes the cast or lookup fail, which aborts the whole list.
     */
    public List<Equipo> getEquiposWS(Integer id, String tipo) throws Exception {
        List<Equipo> equipos = null;
        try {
            equipos = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows", "getEquipos");
            if (id != null) {
                datosEntradaWS.put("id", id);
                if (tipo != null) {
                    datosEntradaWS.put("tipo", tipo);
                }
            }
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if (resultadosSoap != null && resultadosSoap.size() > 0) {
                for (SoapObject soElemento : resultadosSoap) {
                    try {
                        if (soElemento.getProperty("equipos") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("equipos");
                        }
                    } catch (Exception xRec2) {
                        esoElemento = soElemento;
                    }
                    try {
                        Equipo oEquipo = new Equipo();
                        oEquipo.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "id"));
                        oEquipo.setNombreEquipo(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "nombreEquipo"));
                        oEquipo.setNumeroInventario(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "numeroInventario"));
                        oEquipo.setMarca(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "marca"));
                        oEquipo.setModelo(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "modelo"));
                        oEquipo.setNumeroSerie(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "numeroSerie"));
                        oEquipo.setEstado(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "estado"));
                        oEquipo.setCodigoQr(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "codigoQr"));
                        oEquipo.setDescripcionEquipo(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "descripcionEquipo"));
                        oEquipo.setServicio(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "servicio"));
                        oEquipo.setEquipo(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "equipo"));
                        oEquipo.setRegistroInvima(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "registroInvima"));
                        oEquipo.setDatosTecnicos(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "datosTecnicos"));
                        oEquipo.setPotencia(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "potencia"));
                        oEquipo.setVoltaje(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "voltaje"));
                        oEquipo.setCorriente(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "corriente"));
                        oEquipo.setFrecuencia(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "frecuencia"));
                        // numeroFases and numeroBaterias are read as integers; the electrical and
                        // range values stay strings.
                        oEquipo.setNumeroFases(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "numeroFases"));
                        oEquipo.setMinimoPresion(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "minimoPresion"));
                        oEquipo.setMaximoPresion(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "maximoPresion"));
                        oEquipo.setMinimoTemperatura(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "minimoTemperatura"));
                        oEquipo.setMaximoTemperatura(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "maximoTemperatura"));
                        oEquipo.setMediciones(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "mediciones"));
                        oEquipo.setRequiereCalibracion(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "requiereCalibracion"));
                        oEquipo.setContieneBaterias(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "contieneBaterias"));
                        oEquipo.setNumeroBaterias(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "numeroBaterias"));
                        oEquipo.setProveedor(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "proveedor"));
                        oEquipo.setTelefono(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "telefono"));
                        oEquipo.setCorreoElectronico(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "correoElectronico"));
                        oEquipo.setEquipoBiomedico(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "equipoBiomedico"));
                        // The nested ids are set on the beans returned by the Equipo getters; the
                        // sync passes store these ids as foreign-key columns.
                        oEquipo.getCliente().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject) esoElemento.getProperty("cliente"), "id"));
                        oEquipo.getClasificacionBiomedica().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject) esoElemento.getProperty("clasificacionBiomedica"), "id"));
                        oEquipo.getClasificacionRiesgo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject) esoElemento.getProperty("clasificacionRiesgo"), "id"));
                        oEquipo.getClaseSoporteBiomedico().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject) esoElemento.getProperty("claseSoporteBiomedico"), "id"));
                        equipos.add(oEquipo);
                    } catch (Exception xRec) {
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        } catch (Exception xRec2) {
            throw new Exception(xRec2);
        }

        return equipos;
    }

    /**
     * Calls getFotosEquipos and maps each element to a FotoEquipo with id, caption, equipment id
     * and photo text, read from the field named tfotoDecodificada; the insert pass Base64-decodes
     * that text.
     */
    public List<FotoEquipo> getFotosEquiposWS(Integer id, String tipo) throws Exception {
        List<FotoEquipo> oFotoEquipos = null;
        try {
            oFotoEquipos = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows", "getFotosEquipos");
            if (id != null) {
                datosEntradaWS.put("id", id);
                if (tipo != null) {
                    datosEntradaWS.put("tipo", tipo);
                }
            }
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if (resultadosSoap != null && resultadosSoap.size() > 0) {
                for (SoapObject soElemento : resultadosSoap) {
                    try {
                        if (soElemento.getProperty("fotos_equipos") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("fotos_equipos");
                        }
                    } catch (Exception xRec2) {
                        esoElemento = soElemento;
                    }
                    try {
                        FotoEquipo hFoto = new FotoEquipo();
                        hFoto.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "id"));
                        hFoto.setLeyenda(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "leyenda"));
                        hFoto.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject) esoElemento.getProperty("equipo"), "id"));
                        hFoto.settFotoDecodificada(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "tfotoDecodificada"));
                        oFotoEquipos.add(hFoto);
                    } catch (Exception xRec) {
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        } catch (Exception xRec2) {
            throw new Exception(xRec2);
        }

        return oFotoEquipos;
    }

    /**
     * Calls getReportesFallas; id_tecnico is always sent, even when the id is null, so results are
     * limited to that technician. Times arrive as strings converted by getFechaHoraUniversal, and
     * a blank or unreadable photo becomes null.
     */
    public List<ReporteFalla> getReportesFallasWS(Integer id, String tipo,Integer idTecnico) throws Exception {
        List<ReporteFalla> oReporteFallas = null;
        try {
            oReporteFallas = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows", "getReportesFallas");
            if (id != null) {
                datosEntradaWS.put("id", id);
                if (tipo != null) {
                    datosEntradaWS.put("tipo", tipo);
                }
            }
            datosEntradaWS.put("id_tecnico",idTecnico);
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            ReporteFalla oReporteFalla;
            SoapObject esoElemento = null;
            if (resultadosSoap != null && resultadosSoap.size() > 0) {
                for (SoapObject soElemento : resultadosSoap) {
                    try {
                        if (soElemento.getProperty("reportes_fallas") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("reportes_fallas");
                        }
                    } catch (Exception xRec2) {
                        esoElemento = soElemento;
                    }
                    try {
                        oReporteFalla = new ReporteFalla();

                        oReporteFalla.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "id"));
                        oReporteFalla.setDescripcionFalla(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "descripcionFalla"));
                        oReporteFalla.setConceptoCierreManual(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "conceptoCierreManual"));
                        oReporteFalla.setEstado(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "estado"));
                        oReporteFalla.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "tFechaAtencion")));
                        oReporteFalla.setFechaFalla(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "tFechaFalla")));
                        // The photo has its own try so a bad photo field only drops the photo, not
                        // the report.
                        try {
                            oReporteFalla.settFotoDecodificada(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "tFotoDecodificada"));
                            // A blank string is turned into null so the insert stores a null
                            // archivo instead of decoding empty text.
                            if(oReporteFalla.gettFotoDecodificada() == null || oReporteFalla.gettFotoDecodificada().trim().equals("")){
                                oReporteFalla.settFotoDecodificada(null);
                            }
                        }catch(Exception xRec3){
                            oReporteFalla.settFotoDecodificada(null);
                        }
                        oReporteFalla.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject) esoElemento.getProperty("equipo"), "id"));
                        oReporteFallas.add(oReporteFalla);
                    } catch (Exception xRec) {
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        } catch (Exception xRec2) {
            throw new Exception(xRec2);
        }

        return oReporteFallas;
    }

    /**
     * Calls getCronograma with the optional id and tipo plus the technician id. Plain dates come
     * from getDateSoap, date-times from t-prefixed strings through getFechaHoraUniversal, and the
     * equipment, technician and report ids from nested objects.
     */
    public List<Cronograma> getCronogramaWS(Integer id, String tipo,Integer idTecnico) throws Exception{
        List<Cronograma> oCronogramas = null;
        try{
            oCronogramas = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows","getCronograma");
            if(id != null){
                datosEntradaWS.put("id",id);
                if(tipo != null){
                    datosEntradaWS.put("tipo",tipo);
                }
            }
            datosEntradaWS.put("id_tecnico",idTecnico);
            resultadosSoap = (new ConexionSoap()).getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if(resultadosSoap!= null && resultadosSoap.size() > 0){
                for(SoapObject soElemento : resultadosSoap) {
                    try {
                        if (soElemento.getProperty("cronogramas") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("cronogramas");
                        }
                    }catch(Exception xRec2){
                        esoElemento = soElemento;
                    }
                    try {
                        Cronograma hCronograma = new Cronograma();
                        hCronograma.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento,"id"));
                        hCronograma.setCosto(new ConsultarMetodosGenerales().getBigDecimalSoap(esoElemento,"costo"));
                        hCronograma.setDuracion(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento,"duracion"));
                        hCronograma.setEstado(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"estado"));
                        hCronograma.setTipoMantenimiento(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tipoMantenimiento"));
                        hCronograma.setFechaDesdeHolgura(new ConsultarMetodosGenerales().getDateSoap(esoElemento,"fechaDesdeHolgura"));
                        hCronograma.setFechaHastaHolgura(new ConsultarMetodosGenerales().getDateSoap(esoElemento,"fechaHastaHolgura"));
                        hCronograma.setFechaHoraAprobacionCliente(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tFechaHoraAprobacionCliente")));
                        hCronograma.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tFechaHoraAtencion")));
                        hCronograma.setFechaProgramacion(new ConsultarMetodosGenerales().getDateSoap(esoElemento,"fechaProgramacion"));
                        hCronograma.setHolgura(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento,"holgura"));
                        hCronograma.setVersionReporte(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento,"versionReporte"));
                        hCronograma.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)esoElemento.getProperty("equipo"),"id"));
                        hCronograma.getTecnico().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)esoElemento.getProperty("tecnico"),"id"));
                        hCronograma.getReporteFalla().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)esoElemento.getProperty("reporteFalla"),"id"));
                        oCronogramas.add(hCronograma);
                    }catch(Exception xRec){
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        }catch(Exception xRec2){
            throw new Exception(xRec2);
        }

        return oCronogramas;
    }

    /**
     * Calls getCronogramaUpdate with the comma-separated ids as "sarta" and maps the answer like
     * getCronogramaWS; a missing estado defaults to IConstantes.ESTADO_PROGRAMADO, so update and
     * delete handling see a state for every entry.
     */
    public List<Cronograma> getCronogramaUpdateWS(String sarta) throws Exception{
        List<Cronograma> oCronogramas = null;
        try{
            oCronogramas = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows","getCronogramaUpdate");
            datosEntradaWS.put("sarta",sarta);

            resultadosSoap = (new ConexionSoap()).getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if(resultadosSoap!= null && resultadosSoap.size() > 0){
                for(SoapObject soElemento : resultadosSoap) {
                    try {
                        if (soElemento.getProperty("cronogramas") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("cronogramas");
                        }
                    }catch(Exception xRec2){
                        esoElemento = soElemento;
                    }
                    try {
                        Cronograma hCronograma = new Cronograma();
                        hCronograma.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento,"id"));
                        hCronograma.setCosto(new ConsultarMetodosGenerales().getBigDecimalSoap(esoElemento,"costo"));
                        hCronograma.setDuracion(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento,"duracion"));
                        hCronograma.setEstado(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"estado"));
                        // Without this default a null estado would reach the estado column in the
                        // update pass.
                        if(hCronograma.getEstado() == null){
                            hCronograma.setEstado(IConstantes.ESTADO_PROGRAMADO);
                        }
                        hCronograma.setTipoMantenimiento(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tipoMantenimiento"));
                        hCronograma.setFechaDesdeHolgura(new ConsultarMetodosGenerales().getDateSoap(esoElemento,"fechaDesdeHolgura"));
                        hCronograma.setFechaHastaHolgura(new ConsultarMetodosGenerales().getDateSoap(esoElemento,"fechaHastaHolgura"));
                        hCronograma.setFechaHoraAprobacionCliente(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tFechaHoraAprobacionCliente")));
                        hCronograma.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getStringSoap(esoElemento,"tFechaHoraAtencion")));
                        hCronograma.setFechaProgramacion(new ConsultarMetodosGenerales().getDateSoap(esoElemento,"fechaProgramacion"));
                        hCronograma.setHolgura(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento,"holgura"));
                        hCronograma.setVersionReporte(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento,"versionReporte"));
                        hCronograma.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)esoElemento.getProperty("equipo"),"id"));
                        hCronograma.getTecnico().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)esoElemento.getProperty("tecnico"),"id"));
                        hCronograma.getReporteFalla().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject)esoElemento.getProperty("reporteFalla"),"id"));
                        oCronogramas.add(hCronograma);
                    }catch(Exception xRec){
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        }catch(Exception xRec2){
            throw new Exception(xRec2);
        }

        return oCronogramas;
    }

    /**
     * Calls getActividadesInformeEquipo with the optional id and tipo and maps each element to an
     * activity with its text, validity mark, position and equipment id.
     */
    public List<ActividadInformeEquipo> getActividadesInformeEquipoWS(Integer id, String tipo) throws Exception {
        List<ActividadInformeEquipo> oActividadesInformeEquipos = null;
        try {
            oActividadesInformeEquipos = new ArrayList<>();
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows", "getActividadesInformeEquipo");
            if (id != null) {
                datosEntradaWS.put("id", id);
                if (tipo != null) {
                    datosEntradaWS.put("tipo", tipo);
                }
            }
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            SoapObject esoElemento = null;
            if (resultadosSoap != null && resultadosSoap.size() > 0) {
                for (SoapObject soElemento : resultadosSoap) {
                    try {
                        if (soElemento.getProperty("actividades_informe_equipo") != null) {
                            esoElemento = (SoapObject) soElemento.getProperty("actividades_informe_equipo");
                        }
                    } catch (Exception xRec2) {
                        esoElemento = soElemento;
                    }
                    try {
                        ActividadInformeEquipo hActividadInformeEquipo = new ActividadInformeEquipo();
                        hActividadInformeEquipo.setId(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "id"));
                        hActividadInformeEquipo.setActividad(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "actividad"));
                        hActividadInformeEquipo.setIndicativoVigencia(new ConsultarMetodosGenerales().getStringSoap(esoElemento, "indicativoVigencia"));
                        hActividadInformeEquipo.setPosicion(new ConsultarMetodosGenerales().getIntegerSoap(esoElemento, "posicion"));
                        hActividadInformeEquipo.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject) esoElemento.getProperty("equipo"), "id"));
                        oActividadesInformeEquipos.add(hActividadInformeEquipo);
                    } catch (Exception xRec) {
                        throw new Exception(xRec);
                    }
                }//for
            }//if
        } catch (Exception xRec2) {
            throw new Exception(xRec2);
        }

        return oActividadesInformeEquipos;
    }

    //endregion

    @Override
    public void onBackPressed() {
        // Both the exit button and onSupportNavigateUp end here; the timer is stopped by onPause
        // afterwards.
        super.onBackPressed();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Navigation up acts like back; returning false reports that no up navigation was
        // performed.
        onBackPressed();
        return false;
    }

    /**
     * Clears the whole preferences file used for the session; a failure is only logged, and the
     * logout still continues to MainActivity.
     */
    private void borrarCredenciales(){
        try {
            SharedPreferences miSharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor miEditor = miSharedPreferences.edit();
            miEditor.clear();
            miEditor.commit();
        }catch(Exception xRec){
            Log.e("esh",xRec.toString());
        }
    }

    /**
     * Returns true when online; otherwise shows a long orange snackbar with black text on the
     * given view and returns false, so the caller skips the download.
     */
    private boolean isConectadoInternetParaUpdateDeServidor(View view) {
        if (isConectadoInternet()) {//esta conectado a Internet
            return true;
        }else{
            Snackbar snackbar1 = Snackbar
                    .make(view, R.string.internetNecesario, Snackbar.LENGTH_LONG)
                    .setAction("X", new SnackAccionGenerica())
                    .setActionTextColor(0xff000000);
            View snackbarView = snackbar1.getView();
            TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);
            snackbarView.setBackgroundColor(Color.rgb(251, 168, 37));
            snackbar1.show();
            return false;
        }
    }

    private boolean isConectadoInternet() {
        // Connectivity is delegated to VerificarConexionInternet.isOnline with this activity as
        // context.
        return new VerificarConexionInternet().isOnline(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here as well covers a destroy that was not preceded by one of the screen
        // changes that already stop the timer.
        pararTimer();
    }

}
