/*
 * Splash screen that, after a fixed delay, decides whether to open the menu or the login screen.
 * It reads the stored technician id from private shared preferences and loads that technician's
 * local SQLite row. If the device is online, it fetches the technician from the SOAP service and
 * writes the fresh values into SQLite, all inside one transaction. It then checks the refreshed
 * row's status against IConstantes.ACTIVO and, when service data arrived, checks the service token
 * against the device's Firebase token. A failed check clears the stored preferences and sends the
 * user to MainActivity; a passed check starts MenuActivity with the technician.
 */
package com.velrania.actividades;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velrania.ConexionSQLite;
import com.velrania.ConexionSoap;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Tecnico;
import com.velrania.broadcasts.VerificarConexionInternet;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;
import com.velrania.generales.SnackAccionGenerica;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Launch activity; all of its work is scheduled from onCreate and ends by finishing itself after
 * starting the next screen.
 */
public class BienvenidaActivity extends AppCompatActivity {

    private List<SoapObject> resultadosSoap = null;
    private Map<String, Object> datosEntradaWS;
    private List<Map<String,String>> resultadosWS;
    /**
     * Preferences handle read in the delayed task; a null value, or a missing "id" key, means no
     * session and leads to the login screen.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws when
        // content is already added.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bienvenida);

        this.getSupportActionBar().hide();

        // When the launcher icon is tapped while the app's task already exists, this instance is
        // not the task root; finishing here brings back the existing task instead of restarting
        // the splash, and the return keeps the delayed task from being scheduled.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        this.sharedPreferences = null;

        // The Handler is bound to the main looper, so run executes on the UI thread once
        // IConstantes.DURACION_SPLASH milliseconds have passed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // If the activity was closed during the delay, no navigation happens.
                if(isFinishing()) return;
                Tecnico tecnico=null;
                BienvenidaActivity.this.sharedPreferences = null;
                // Reloads the preferences; if that fails, the field stays null and the flow falls
                // through to MainActivity.
                BienvenidaActivity.this.getObtenerCredenciales();
                boolean irMenu=false;
                List<Tecnico> tecnicosWS = new ArrayList<Tecnico>();
                String token = "";

                // The stored "id" string marks a saved session; without it irMenu stays false.
                if(BienvenidaActivity.this.sharedPreferences!=null && BienvenidaActivity.this.sharedPreferences.getString("id",null)!=null){

                    SQLiteDatabase db = null;
                    ConexionSQLite conexionSQLite = null;
                    //Actualizo informacion cada vez que se inicia en sesion, prevalece la información del WS
                    try {
                        conexionSQLite = new ConexionSQLite(BienvenidaActivity.this);
                        db = conexionSQLite.getWritableDatabase();
                        // One transaction covers the service update and the re-read below; it
                        // commits only if setTransactionSuccessful is reached before
                        // endTransaction in the finally block.
                        db.beginTransaction();

                        Tecnico consultaTecnico = new Tecnico();
                        // A non-numeric stored id throws NumberFormatException here, which the
                        // outer catch swallows, so the user goes to login.
                        consultaTecnico.setId(Integer.parseInt(BienvenidaActivity.this.sharedPreferences.getString("id",null)));
                        List<Tecnico> tecnicos =  new DAO().getTecnicos(db,consultaTecnico);

                        // With no local row for the stored id, credentials are cleared in the else
                        // branch below.
                        if(tecnicos!=null && tecnicos.size()>0){

                            if(BienvenidaActivity.this.isConectadoInternet()){
                                try {
                                    Map<String, Object> datosEntradaWS = new HashMap<String, Object>();
                                    datosEntradaWS.put("metodows", "getTecnicos");
                                    datosEntradaWS.put("id", Integer.parseInt(BienvenidaActivity.this.sharedPreferences.getString("id",null)));
                                    ConexionSoap conexionSoap = new ConexionSoap();
                                    // The request map carries the service method name and the
                                    // technician id as its only inputs.
                                    List<SoapObject> resultadosSoap = conexionSoap.getInformacionComplejaWS(datosEntradaWS);
                                    if(resultadosSoap!=null && resultadosSoap.size()>0){
                                        SoapObject soapObject = null;

                                        // Each result is unwrapped from its "tecnicos" property
                                        // when present; if getProperty throws, the result object
                                        // itself is read as the technician.
                                        for (SoapObject obj : resultadosSoap) {
                                            try {
                                                if(obj.getProperty("tecnicos")!=null ){
                                                    soapObject = (SoapObject) obj.getProperty("tecnicos");
                                                }
                                            } catch (Exception ex) {
                                                soapObject = obj;
                                            }

                                            // Copies each field through the generic SOAP readers
                                            // into a new Tecnico collected in tecnicosWS.
                                            Tecnico tecnico1 = new Tecnico();
                                            tecnico1.setId( new ConsultarMetodosGenerales().getIntegerSoap(soapObject,"id") );
                                            tecnico1.setNombres( new ConsultarMetodosGenerales().getStringSoap(soapObject,"nombres") );
                                            tecnico1.setCorreoElectronico( new ConsultarMetodosGenerales().getStringSoap(soapObject,"correoElectronico") );
                                            tecnico1.setClave( new ConsultarMetodosGenerales().getStringSoap(soapObject,"clave") );
                                            tecnico1.setEstadoVigencia( new ConsultarMetodosGenerales().getStringSoap(soapObject,"estadoVigencia") );
                                            tecnico1.setTelefono( new ConsultarMetodosGenerales().getStringSoap(soapObject,"telefono") );
                                            tecnico1.setDocumento( new ConsultarMetodosGenerales().getStringSoap(soapObject,"documento") );
                                            tecnico1.setCargo( new ConsultarMetodosGenerales().getStringSoap(soapObject,"cargo") );
                                            tecnico1.setInformeMantenimiento( new ConsultarMetodosGenerales().getStringSoap(soapObject,"informeMantenimiento") );
                                            tecnico1.setReporteFallas( new ConsultarMetodosGenerales().getStringSoap(soapObject,"reporteFallas") );
                                            tecnico1.setCronograma( new ConsultarMetodosGenerales().getStringSoap(soapObject,"cronograma") );
                                            tecnico1.setFirma( new ConsultarMetodosGenerales().getStringSoap(soapObject,"firma") );
                                            tecnico1.settToken( new ConsultarMetodosGenerales().getStringSoap(soapObject,"token") );
                                            tecnicosWS.add(tecnico1);

                                        }//end for
                                    }//end if
                                }catch (Exception ex) {
                                    // si falla el WS se conserva la información local
                                }
                            }

                            // Only rows received from the service overwrite local data; offline or
                            // after a service failure the local row is kept as is.
                            if(tecnicosWS.size()>0){
                                //recorro
                                for (Tecnico item : tecnicosWS) {
                                    Map<String, Object> valores = new HashMap<String, Object>();
                                    valores.put("nombres", item.getNombres());
                                    valores.put("correo_electronico", item.getCorreoElectronico());
                                    valores.put("estado_vigencia", item.getEstadoVigencia());
                                    // The stored clave is the value from getHashClave of the
                                    // received clave and the technician id, not the received text.
                                    valores.put("clave", new ConsultarMetodosGenerales().getHashClave(item.getClave(), item.getId()));
                                    valores.put("telefono", item.getTelefono());
                                    valores.put("documento", item.getDocumento());
                                    valores.put("cargo", item.getCargo());
                                    valores.put("firma", item.getFirma());
                                    valores.put("informe_mantenimiento", item.getInformeMantenimiento());
                                    valores.put("reporte_fallas", item.getReporteFallas());
                                    valores.put("cronograma", item.getCronograma());
                                    // The where map matches on id, so each received technician
                                    // updates only its own local row.
                                    Map<String, Object> where = new HashMap<String, Object>();
                                    where.put("id",item.getId());
                                    new DAO().actualizarBD(db, "tecnicos", valores, where);

                                    // The token is taken only from the row whose id equals the
                                    // stored id; if none matches, token stays the empty string.
                                    if(item.getId()==Integer.parseInt(BienvenidaActivity.this.sharedPreferences.getString("id",null))){
                                        token = item.gettToken();
                                    }
                                }//end for
                            }

                            // Marks the transaction for commit; the re-read below runs inside the
                            // same transaction and sees the updates.
                            db.setTransactionSuccessful();

                            //se debe validar el estado de vigencia y token
                            consultaTecnico = new Tecnico();
                            consultaTecnico.setId(Integer.parseInt(BienvenidaActivity.this.sharedPreferences.getString("id",null)));
                            // Re-reads the row so the status check uses the refreshed values
                            // whenever the service answered.
                            tecnicos =  new DAO().getTecnicos(db,consultaTecnico);

                            // The trimmed estado_vigencia must equal IConstantes.ACTIVO; a missing
                            // row or a null status goes to the else branch, which clears
                            // credentials.
                            if(tecnicos!=null && tecnicos.size()>0 && tecnicos.get(0)!=null && tecnicos.get(0).getEstadoVigencia()!=null && tecnicos.get(0).getEstadoVigencia().trim().equals(IConstantes.ACTIVO)){
                                tecnico = tecnicos.get(0);

                                try {
                                    if(FirebaseInstanceId.getInstance()!=null && FirebaseInstanceId.getInstance().getToken()!=null && tecnicosWS.size()>0){
                                        // Example: the service returns no row for the stored id,
                                        // so token is "", the comparison fails, and the
                                        // preferences are cleared.
                                        if(token!=null && token.equals(FirebaseInstanceId.getInstance().getToken())){
                                            irMenu=true;
                                        }else{
                                            try {
                                                Toast.makeText(getApplicationContext(), R.string.debeIngresarNuevamenteCredenciales, Toast.LENGTH_LONG).show();
                                                BienvenidaActivity.this.sharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = BienvenidaActivity.this.sharedPreferences.edit();
                                                // clear removes every key in
                                                // IConstantes.NOMBRE_PREFERENCES, and commit writes
                                                // synchronously, so the next launch finds no "id"
                                                // and shows login.
                                                editor.clear();
                                                editor.commit();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }else{
                                        irMenu=true;
                                    }
                                } catch (Exception ex) {
                                    // si no se puede validar el token se solicita ingresar nuevamente
                                    irMenu=false;
                                }
                            }else{

                                // The account is not active: a message is shown and the stored
                                // session is removed.
                                Toast.makeText(getApplicationContext(), R.string.cuentaNoVigente2, Toast.LENGTH_LONG).show();
                                BienvenidaActivity.this.sharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = BienvenidaActivity.this.sharedPreferences.edit();
                                editor.clear();
                                editor.commit();
                            }

                        }else{
                            // The stored id has no local row, so the user must log in again.
                            Toast.makeText(getApplicationContext(), R.string.debeIngresarNuevamenteCredenciales, Toast.LENGTH_LONG).show();
                            BienvenidaActivity.this.sharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = BienvenidaActivity.this.sharedPreferences.edit();
                            editor.clear();
                            editor.commit();
                        }

                    }catch (Exception dbex){

                    }finally {
                        // endTransaction commits if the transaction was marked successful and
                        // rolls back otherwise; the database and its helper are then closed.
                        db.endTransaction();
                        db.close();
                        conexionSQLite.close();
                    }
                }

                // irMenu is set true only after tecnico has been assigned, so the menu always
                // receives the checked row.
                if(irMenu){
                    Intent intent = new Intent(BienvenidaActivity.this, MenuActivity.class);
                    Bundle bundle = new Bundle();
                    // MenuActivity receives the technician as a Serializable extra under
                    // "tecnicoSPI".
                    bundle.putSerializable("tecnicoSPI",tecnico);
                    intent.putExtras(bundle);
                    BienvenidaActivity.this.startActivity(intent);
                    // Finishing keeps the splash off the back stack; the transition animation is
                    // applied after starting the next activity.
                    finish();
                    BienvenidaActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }else{
                    Intent intent = new Intent(BienvenidaActivity.this, MainActivity.class);
                    BienvenidaActivity.this.startActivity(intent);
                    finish();
                }
            }
        }, IConstantes.DURACION_SPLASH);
    }

    /**
     * Delegates the connectivity check to VerificarConexionInternet.isOnline with this activity as
     * context.
     */
    private boolean isConectadoInternet() {
        VerificarConexionInternet verificarConexionInternet = new VerificarConexionInternet();
        return verificarConexionInternet.isOnline(this);
    }

    /**
     * Inserts a single unread row into the "notificaciones" table inside its own transaction,
     * logging any failure under the "sqlite" tag.
     */
    private void sqlLiteTransacciones(){
        SQLiteDatabase db = null;
        ConexionSQLite conexionSQLite = null;
        try {
            conexionSQLite = new ConexionSQLite(this);
            db = conexionSQLite.getWritableDatabase();

            db.beginTransaction();
            Map<String, Object> valores3 = new HashMap<String, Object>();
            valores3.put("title", "titulo"+100);
            valores3.put("body", "el cuerpo del mensaje "+100);
            // The received time is the current moment, formatted by getFechaHoraUniversal.
            valores3.put("fecha_hora_recibido", new ConsultarMetodosGenerales().getFechaHoraUniversal(new Date()));
            valores3.put("fecha_hora_enviado", "2019-03-19 10:00:0"+100);
            valores3.put("leido", IConstantes.MENSAJE_NO_LEIDO);
            new DAO().insertarBD(db, "notificaciones", valores3);

            db.setTransactionSuccessful();
        }catch (Exception ex){
            Log.e("sqlite", ex.toString());
        }finally {
            // Commits only if setTransactionSuccessful ran, then closes the database and its
            // helper.
            db.endTransaction();
            db.close();
            conexionSQLite.close();
        }
    }

    /**
     * Loads the app's private preferences file; on failure the exception is logged and the field
     * keeps its previous value, which the caller has just set to null.
     */
    private void getObtenerCredenciales(){
        try{
            BienvenidaActivity.this.sharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, Context.MODE_PRIVATE);
        }catch (Exception ex){
            Log.e("esh",ex.toString());
        }
    }

    /**
     * Shows an indefinite snackbar with the inactive-account message, dismissed through a generic
     * "X" action.
     */
    private void mostrarCuentaInactiva(View view){
        Snackbar snackbar = Snackbar.make(view, R.string.cuentaNoVigente2, Snackbar.LENGTH_INDEFINITE).setAction("X", new SnackAccionGenerica())
                .setActionTextColor(Color.BLACK);
        View snackbarView = snackbar.getView();
        // Fetches the snackbar's internal text view by its support-design id so the text can be
        // recolored to match the custom background.
        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        snackbarView.setBackgroundColor(Color.rgb(251, 168, 37));
        snackbar.show();
    }

}
