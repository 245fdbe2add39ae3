/*
 * Runs the login screen for technicians, checking credentials against a local SQLite table of
 * technicians that is kept in step with a SOAP web service. On start it reads the saved "id"
 * preference and, when present, pre-fills the email of that technician from SQLite; with no saved
 * id and no connection it shows a first-run snackbar instead. Pressing the login button validates
 * the fields, then runs a Progreso whose doInBackground syncs technicians (online only), looks up
 * the typed email, sends the device token and seeds update dates inside one transaction.
 * postProgreso then reads the fields tecnicos and tecnicoSPI that doInBackground left behind to
 * either show an error dialog or save the id and open MenuActivity.
 */
package com.velrania.actividades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velrania.ConexionSQLite;
import com.velrania.ConexionSoap;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.FechaActualizacionInformacion;
import com.velrania.beans.Tecnico;
import com.velrania.broadcasts.VerificarConexionInternet;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;
import com.velrania.generales.Progreso;
import com.velrania.generales.SnackAccionGenerica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MainActivity extends AppCompatActivity
{
    private Button btnIngresar;
    private EditText etCorreoElectronico;
    private EditText etContrasena;

    /**
     * Technician chosen in postProgreso from the first lookup match and handed to MenuActivity as
     * the "tecnicoSPI" extra; reset to null at the start of every attempt.
     */
    private Tecnico tecnicoSPI;
    /**
     * Result of the email lookup written by doInBackground and read by postProgreso; null or empty
     * means no local technician has that email.
     */
    private List<Tecnico> tecnicos = null;
    /**
     * Request map for ConexionSoap: the "metodows" key names the remote method and the other keys
     * are its parameters; it is rebuilt from scratch for each call.
     */
    private Map<String,Object> datosEntradaWS;
    /**
     * Response of the most recent SOAP call; each call overwrites it.
     */
    private List<SoapObject> resultadosSoap = null;

    /**
     * Handle to the NOMBRE_PREFERENCES file, whose "id" key stores the last logged-in technician
     * id as a string; stays null if obtaining it throws.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setTitle(getString(R.string.logueo));
        btnIngresar = findViewById(R.id.btnIngresar);
        etContrasena = findViewById(R.id.etContrasena);
        etCorreoElectronico = findViewById(R.id.etCorreoElectronico);

        // Masks the typed characters while keeping the default typeface on the password field.
        etContrasena.setTypeface(Typeface.DEFAULT);
        etContrasena.setTransformationMethod(new PasswordTransformationMethod());

        tecnicos = null;
        tecnicoSPI = null;

        // Cleared first so that a failure inside getObtenerCredenciales leaves it null and the
        // check below takes the no-saved-id branch.
        sharedPreferences = null;
        getObtenerCredenciales();

        // A saved id means someone logged in before on this device, so their email is offered;
        // otherwise the offline warning may be shown.
        if(sharedPreferences != null && sharedPreferences.getString("id", null) != null)
        {
            ConexionSQLite conexionSQLite = null;
            SQLiteDatabase db = null;
            try
            {
                conexionSQLite = new ConexionSQLite(this);
                db = conexionSQLite.getReadableDatabase();

                Tecnico tecnico = new Tecnico();
                // The id was saved as a string by guardarCredenciales, so it is parsed back; a
                // non-numeric value throws, is logged below and leaves the email field empty.
                tecnico.setId(Integer.parseInt(sharedPreferences.getString("id", null)));
                // This local list hides the field of the same name, so the field is not changed
                // here.
                List<Tecnico> tecnicos = new DAO().getTecnicos(db,tecnico);

                // The email is filled in only when the first match has a non-blank email; focus
                // then moves to the password so the user types only that.
                if(tecnicos != null && tecnicos.size() > 0 && tecnicos.get(0) != null && tecnicos.get(0).getCorreoElectronico() != null && !tecnicos.get(0).getCorreoElectronico().trim().equals(""))
                {
                    etCorreoElectronico.setText(tecnicos.get(0).getCorreoElectronico().trim());
                    etContrasena.requestFocus();
                }
            }
            catch (Exception ex)
            {
                Log.e("sqlite",ex.toString());
            }
            finally
            {
                // The database and then the helper are closed whether or not the lookup succeeded.
                if(db != null) db.close();
                conexionSQLite.close();
            }
        }
        else
        {
            // With no saved id and no connection, the indefinite mostrarPrimeraVez snackbar is
            // anchored to the login button.
            if(!isConectadoInternet())
            {
                mostrarPrimeraVez(findViewById(R.id.btnIngresar));
            }
        }

        btnIngresar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset per attempt so a result from an earlier attempt cannot reach postProgreso.
                tecnicos = null;
                tecnicoSPI = null;

                try
                {
                    // Probes the local update dates; if that throws, the database file and every
                    // saved preference are wiped, so the attempt continues from an empty local
                    // store.
                    new DAO().getFechasActualizacion(MainActivity.this);
                }
                catch (Exception ex)
                {
                    MainActivity.this.deleteDatabase(IConstantes.BASE_DATOS);
                    SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();
                }

                // isCamposLlenos also shows field errors and handles the reserved reset pair; the
                // background work starts only when it returns true.
                if (isCamposLlenos() == true)
                {
                    Progreso progreso = new Progreso(MainActivity.this)
                    {
                        boolean actualizoToken = false;

                        @Override
                        protected Void doInBackground(Void... voids)
                        {
                            ConexionSQLite conexionSQLite = null;
                            SQLiteDatabase db = null;

                            try
                            {
                                conexionSQLite = new ConexionSQLite(MainActivity.this);
                                // Writable, because the sync, the token step and the seeding below
                                // all write.
                                db = conexionSQLite.getWritableDatabase();
                                //***** CUALQUIER OPERACIÓN CON LA BD DEBE ESTAR EN UNA TRANSACCION *****
                                db.beginTransaction();

                                // Commit happens only when setTransactionSuccessful is reached;
                                // any exception skips it, so endTransaction in the finally rolls
                                // back the sync and the seeding together.
                                try
                                {

                                    // Offline, the sync is skipped and the login is checked
                                    // against whatever technicians are already stored locally.
                                    if (isConectadoInternet() == true)
                                    {
                                        List<Tecnico> tecnicosWS = null;
                                        try
                                        {
                                            // Created before the call so that technicians parsed
                                            // before a failure are still reconciled.
                                            tecnicosWS = new ArrayList<>();

                                            datosEntradaWS = new HashMap<String,Object>();
                                            // "getTecnicos" is called with no parameters besides
                                            // the method name.
                                            datosEntradaWS.put("metodows","getTecnicos");

                                            ConexionSoap conexionSoap = new ConexionSoap();
                                            resultadosSoap = conexionSoap.getInformacionComplejaWS(datosEntradaWS);
                                            SoapObject sobject = null;

                                            if(resultadosSoap != null && resultadosSoap.size() > 0)
                                            {
                                                // For each result element, a nested "tecnicos"
                                                // property is used when reading it succeeds; when
                                                // getProperty throws, the element itself is treated
                                                // as the technician record.
                                                for (SoapObject soapObject:resultadosSoap)
                                                {
                                                    try
                                                    {
                                                        if (soapObject.getProperty("tecnicos") != null)
                                                        {
                                                            sobject = (SoapObject) soapObject.getProperty("tecnicos");
                                                        }
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        sobject = soapObject;
                                                    }

                                                    try
                                                    {
                                                        // Each field is read through
                                                        // ConsultarMetodosGenerales; a failure is rethrown
                                                        // and caught by the empty outer catch, which ends
                                                        // the loop, so records after the failing one are
                                                        // dropped and earlier ones kept.
                                                        Tecnico objectSoapTemporal = new Tecnico();
                                                        objectSoapTemporal.setId(new ConsultarMetodosGenerales().getIntegerSoap(sobject,"id"));
                                                        objectSoapTemporal.setNombres(new ConsultarMetodosGenerales().getStringSoap(sobject,"nombres"));
                                                        objectSoapTemporal.setCorreoElectronico(new ConsultarMetodosGenerales().getStringSoap(sobject,"correoElectronico"));
                                                        objectSoapTemporal.setClave(new ConsultarMetodosGenerales().getStringSoap(sobject,"clave"));
                                                        objectSoapTemporal.setEstadoVigencia(new ConsultarMetodosGenerales().getStringSoap(sobject,"estadoVigencia"));
                                                        objectSoapTemporal.setTelefono(new ConsultarMetodosGenerales().getStringSoap(sobject,"telefono"));
                                                        objectSoapTemporal.setDocumento(new ConsultarMetodosGenerales().getStringSoap(sobject,"documento"));
                                                        objectSoapTemporal.setCargo(new ConsultarMetodosGenerales().getStringSoap(sobject,"cargo"));
                                                        objectSoapTemporal.setInformeMantenimiento(new ConsultarMetodosGenerales().getStringSoap(sobject,"informeMantenimiento"));
                                                        objectSoapTemporal.setReporteFallas(new ConsultarMetodosGenerales().getStringSoap(sobject,"reporteFallas"));
                                                        objectSoapTemporal.setCronograma(new ConsultarMetodosGenerales().getStringSoap(sobject,"cronograma"));
                                                        objectSoapTemporal.setFirma(new ConsultarMetodosGenerales().getStringSoap(sobject,"firma"));
                                                        objectSoapTemporal.settToken(new ConsultarMetodosGenerales().getStringSoap(sobject,"token"));
                                                        tecnicosWS.add(objectSoapTemporal);
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        throw new Exception(ex);
                                                    }
                                                }
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            //SE CONTINUA CON LOS TECNICOS OBTENIDOS HASTA EL FALLO
                                        }

                                        //******* ACTUALIZAR LOS TECNICOS
                                        List<Tecnico> tecnicosSQLite = new DAO().getTecnicos(db,null);

                                        // Reconciliation runs only when the service returned at
                                        // least one technician, so an empty or failed response
                                        // leaves the local table as it is and offline logins still
                                        // work.
                                        if(tecnicosWS != null && tecnicosWS.size() > 0)
                                        {
                                            for (Tecnico tecnicoWS:tecnicosWS)
                                            {
                                                // Matches by id against the local list. Example:
                                                // service ids {1, 2} and local ids {2, 3} give an
                                                // insert for 1, an update for 2, and later a delete
                                                // for 3.
                                                boolean existeTecnicoSQLite = false;
                                                if(tecnicosSQLite != null && tecnicosSQLite.size() > 0)
                                                {
                                                    for (Tecnico tecnicosSQLiteTemporal:tecnicosSQLite)
                                                    {
                                                        if(tecnicosSQLiteTemporal.getId().intValue() == tecnicoWS.getId().intValue())
                                                        {
                                                            existeTecnicoSQLite = true;
                                                            break;
                                                        }
                                                    }
                                                }

                                                // An existing row is updated by id; the password is
                                                // stored as getHashClave(clave, id), the same
                                                // derivation compared at login below.
                                                if (existeTecnicoSQLite == true)
                                                {
                                                    Map<String, Object> datos = new HashMap<>();
                                                    datos.put("nombres",tecnicoWS.getNombres());
                                                    datos.put("correo_electronico",tecnicoWS.getCorreoElectronico());
                                                    datos.put("estado_vigencia",tecnicoWS.getEstadoVigencia());
                                                    datos.put("clave",new ConsultarMetodosGenerales().getHashClave(tecnicoWS.getClave(),tecnicoWS.getId()));
                                                    datos.put("telefono",tecnicoWS.getTelefono());
                                                    datos.put("documento",tecnicoWS.getDocumento());
                                                    datos.put("cargo",tecnicoWS.getCargo());
                                                    datos.put("firma",tecnicoWS.getFirma());
                                                    datos.put("informe_mantenimiento",tecnicoWS.getInformeMantenimiento());
                                                    datos.put("reporte_fallas",tecnicoWS.getReporteFallas());
                                                    datos.put("cronograma",tecnicoWS.getCronograma());

                                                    Map<String,Object> id = new HashMap<>();
                                                    id.put("id",tecnicoWS.getId());
                                                    new DAO().actualizarBD(db,"tecnicos",datos,id);
                                                }
                                                else
                                                {
                                                    // New rows are inserted with the service id, so
                                                    // local ids stay equal to the service ids used in
                                                    // later matching.
                                                    Map<String, Object> datos = new HashMap<>();
                                                    datos.put("id",tecnicoWS.getId());
                                                    datos.put("nombres",tecnicoWS.getNombres());
                                                    datos.put("correo_electronico",tecnicoWS.getCorreoElectronico());
                                                    datos.put("estado_vigencia",tecnicoWS.getEstadoVigencia());
                                                    datos.put("clave",new ConsultarMetodosGenerales().getHashClave(tecnicoWS.getClave(),tecnicoWS.getId()));
                                                    datos.put("telefono",tecnicoWS.getTelefono());
                                                    datos.put("documento",tecnicoWS.getDocumento());
                                                    datos.put("cargo",tecnicoWS.getCargo());
                                                    datos.put("firma",tecnicoWS.getFirma());
                                                    datos.put("informe_mantenimiento",tecnicoWS.getInformeMantenimiento());
                                                    datos.put("reporte_fallas",tecnicoWS.getReporteFallas());
                                                    datos.put("cronograma",tecnicoWS.getCronograma());
                                                    new DAO().insertarBD(db,"tecnicos",datos);
                                                }
                                            }

                                            // Local technicians the service no longer returns are
                                            // deleted.
                                            if(tecnicosSQLite != null && tecnicosSQLite.size() > 0)
                                            {
                                                for (Tecnico tecnicosSQLiteTemporal:tecnicosSQLite)
                                                {
                                                    boolean existeTecnicoWS = false;
                                                    // Scans the whole service list; existeTecnicoWS only
                                                    // needs one hit, so the outcome is the same as
                                                    // stopping early.
                                                    for (Tecnico tecnicoWS:tecnicosWS)
                                                    {
                                                        if(tecnicoWS.getId().intValue() == tecnicosSQLiteTemporal.getId().intValue())
                                                        {
                                                            existeTecnicoWS = true;
                                                        }
                                                    }

                                                    if(existeTecnicoWS == false)
                                                    {
                                                        // A failed delete is swallowed so that one row
                                                        // cannot abort the transaction; the row simply
                                                        // stays.
                                                        try
                                                        {
                                                            Map<String, Object> id = new HashMap<>();
                                                            id.put("id",tecnicosSQLiteTemporal.getId());
                                                            new DAO().eliminarBD(db,"tecnicos",id);
                                                        }
                                                        catch (Exception ex)
                                                        {
                                                            //SI NO SE PUEDE ELIMINAR, SE CONSERVA.
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The lookup key is the typed email trimmed and lower-cased;
                                    // only the first match is used from here on.
                                    Tecnico tecnico = new Tecnico();
                                    tecnico.setCorreoElectronico(etCorreoElectronico.getText().toString().trim().toLowerCase());
                                    tecnicos = new DAO().getTecnicos(db,tecnico);

                                    // The token call runs only when the first match is active, its
                                    // stored hash equals the hash of the typed password with that
                                    // id, and the device is online; the same checks are repeated
                                    // in postProgreso.
                                    if(tecnicos != null && tecnicos.size() > 0 && tecnicos.get(0).getEstadoVigencia() != null && tecnicos.get(0).getEstadoVigencia().equals(IConstantes.ACTIVO)
                                    && new ConsultarMetodosGenerales().getHashClave(etContrasena.getText().toString(),tecnicos.get(0).getId()).equals(tecnicos.get(0).getClave()) && isConectadoInternet())
                                    {
                                        try
                                        {
                                            ConexionSoap conexionSoap;

                                            datosEntradaWS = new HashMap<String,Object>();
                                            // Calls "aTE" with "ce" set to the technician id and
                                            // "t" set to the Firebase instance token.
                                            datosEntradaWS.put("metodows","aTE");
                                            datosEntradaWS.put("ce",tecnicos.get(0).getId());
                                            datosEntradaWS.put("t",FirebaseInstanceId.getInstance().getToken());

                                            conexionSoap = new ConexionSoap();
                                            resultadosSoap = conexionSoap.getInformacionComplejaWS(datosEntradaWS);

                                            if(resultadosSoap != null && resultadosSoap.size() > 0)
                                            {
                                                SoapObject soapObject = resultadosSoap.get(0);
                                                // Reads "is_ate" from the first result; any failure
                                                // in this block is swallowed, so the login does not
                                                // depend on this call.
                                                new ConsultarMetodosGenerales().getBooleanSoap(soapObject,"is_ate");
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            //SI FALLA EL REGISTRO DEL TOKEN, SE CONTINUA.
                                        }
                                    }

                                    // Seeding runs only while the dates table is empty, so only
                                    // the first successful pass writes it.
                                    List<FechaActualizacionInformacion> fechaActualizacionInformacionList = new DAO().getFechasActualizacion(db);
                                    if(fechaActualizacionInformacionList == null || fechaActualizacionInformacionList.size() <= 0)
                                    {
                                        // All nine table keys start at FECHA_HORA_DEFECTO.
                                        Map<String, Object> fechas = new HashMap<>();

                                        fechas.put("clientes",IConstantes.FECHA_HORA_DEFECTO);
                                        fechas.put("clases_soportes_biomedicos",IConstantes.FECHA_HORA_DEFECTO);
                                        fechas.put("clasificaciones_biomedicas",IConstantes.FECHA_HORA_DEFECTO);
                                        fechas.put("clasificaciones_riesgo",IConstantes.FECHA_HORA_DEFECTO);
                                        fechas.put("equipos",IConstantes.FECHA_HORA_DEFECTO);
                                        fechas.put("fotos_equipos",IConstantes.FECHA_HORA_DEFECTO);
                                        fechas.put("reporte_fallas",IConstantes.FECHA_HORA_DEFECTO);
                                        fechas.put("cronograma",IConstantes.FECHA_HORA_DEFECTO);
                                        fechas.put("actividades_informe_equipo",IConstantes.FECHA_HORA_DEFECTO);

                                        Map<String,Object> datosInsertar = new HashMap<>();
                                        // Three rows are written, with ids "insert", "update" and
                                        // "delete", each carrying the same nine default dates;
                                        // fechas has no "id" key, so putAll keeps each row's id.
                                        datosInsertar.put("id","insert");
                                        datosInsertar.putAll(fechas);
                                        new DAO().insertarBD(db,"fechas_actualizacion_info",datosInsertar);

                                        Map<String,Object> datosActualizar = new HashMap<>();
                                        datosActualizar.put("id","update");
                                        datosActualizar.putAll(fechas);
                                        new DAO().insertarBD(db,"fechas_actualizacion_info",datosActualizar);

                                        Map<String,Object> datosEliminar = new HashMap<>();
                                        datosEliminar.put("id","delete");
                                        datosEliminar.putAll(fechas);
                                        new DAO().insertarBD(db,"fechas_actualizacion_info",datosEliminar);
                                    }

                                    // Reached only when every step above completed without
                                    // throwing.
                                    db.setTransactionSuccessful();
                                }
                                finally
                                {
                                    db.endTransaction();
                                }
                            }
                            catch (Exception ex)
                            {
                                // Any exception, including one from seeding, is only logged;
                                // tecnicos keeps whatever value it had at that moment, and
                                // postProgreso decides on that value.
                                Log.e("sqlite",ex.toString());
                            }
                            finally
                            {
                                if(db != null) db.close();
                                // The database and then the helper are closed after the
                                // transaction has ended.
                                conexionSQLite.close();
                            }

                            return null;
                        }

                        @Override
                        protected void postProgreso()
                        {
                            // msjError stays null only when a match exists, is active and the
                            // password hash agrees; that null is what leads to the menu.
                            String msjError = null;
                            tecnicoSPI = null;

                            if(tecnicos != null && tecnicos.size() > 0)
                            {
                                tecnicoSPI = tecnicos.get(0);

                                // Checks run in order: no match gives
                                // credencialesIncorrectasInternet, an inactive account gives
                                // cuentaNoVigente, and a hash mismatch gives
                                // credencialesIncorrectas. Example: an active account with a wrong
                                // password reaches the second check and gets
                                // credencialesIncorrectas.
                                if(!(tecnicos.get(0).getEstadoVigencia() != null && tecnicos.get(0).getEstadoVigencia().equals(IConstantes.ACTIVO)))
                                {
                                    msjError = "" + getString(R.string.cuentaNoVigente);
                                }
                                else if(!(new ConsultarMetodosGenerales().getHashClave(etContrasena.getText().toString(),tecnicos.get(0).getId()).equals(tecnicos.get(0).getClave())))
                                {
                                    msjError = "" + getString(R.string.credencialesIncorrectas);
                                }
                            }
                            else
                            {
                                msjError = "" + getString(R.string.credencialesIncorrectasInternet);
                            }

                            if(msjError != null)
                            {
                                // The dialog cannot be dismissed by tapping outside; only the
                                // aceptar button closes it, leaving the user on the login screen.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage(msjError);
                                builder.setCancelable(false);
                                builder.setNegativeButton(
                                        getString(R.string.aceptar),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            }
                            else
                            {
                                // Saving the id lets the next onCreate pre-fill this technician's
                                // email.
                                guardarCredenciales();

                                Intent intent = new Intent(MainActivity.this,MenuActivity.class);
                                Bundle bundle = new Bundle();
                                // The technician travels to MenuActivity as a Serializable extra.
                                bundle.putSerializable("tecnicoSPI",tecnicoSPI);
                                intent.putExtras(bundle);

                                startActivity(intent);
                                // finish removes the login screen from the back stack, and the
                                // slide animation is set after startActivity and finish.
                                finish();
                                overridePendingTransition(R.anim.left_in,R.anim.left_out);
                            }
                        }
                    };
                    progreso.execute();
                }
            }
        });
    }

    /**
     * Both emptiness checks always run so that both fields can show an error at once, with a
     * single toast. After that, the reserved reset pair is checked, then the email format. Returns
     * true only when every check passes.
     */
    private boolean isCamposLlenos()
    {
        boolean res = true;

        if(etCorreoElectronico == null || etCorreoElectronico.getText() == null || etCorreoElectronico.getText().toString().trim().equals(""))
        {
            res = false;
            etCorreoElectronico.setError(getString(R.string.informacionRequerida));
        }

        if(etContrasena == null || etContrasena.getText() == null || etContrasena.getText().toString().trim().equals(""))
        {
            res = false;
            etContrasena.setError(getString(R.string.informacionRequerida));
        }

        if(res == false)
        {
            Toast toast = Toast.makeText(getApplicationContext(),R.string.camposVacios,Toast.LENGTH_LONG);
            toast.show();
        }
        else if(etCorreoElectronico.getText().toString().equals(IConstantes.CLAVE_BORRAR1) && etContrasena.getText().toString().equals(IConstantes.CLAVE_BORRAR2))
        {
            MainActivity.this.deleteDatabase(IConstantes.BASE_DATOS);
            SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.comoNueva));
            builder.setCancelable(false);
            builder.setNegativeButton(
                    getString(R.string.aceptar),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();

                            etCorreoElectronico.setText(null);
                            etContrasena.setText(null);

                            etCorreoElectronico.requestFocus();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();

            res = false;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(etCorreoElectronico.getText()).matches())
        {
            res = false;
            etCorreoElectronico.setError(getString(R.string.correoInvalido));
        }

        return res;
    }

    /**
     * Stores the id as a string with a synchronous commit. Example: id 15 is saved as "15" and
     * parsed back to 15 by onCreate.
     */
    private void guardarCredenciales()
    {
        try
        {
            sharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("id","" + tecnicoSPI.getId());
            editor.commit();
        }
        catch (Exception ex)
        {
            Log.e("esh", ex.toString());
        }
    }

    /**
     * Only obtains the preferences handle; reading the "id" key happens in onCreate.
     */
    private void getObtenerCredenciales()
    {
        try
        {
            sharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, Context.MODE_PRIVATE);
        }
        catch (Exception ex)
        {
            Log.e("esh", ex.toString());
        }
    }

    /**
     * Asks VerificarConexionInternet on every call, so checks made at different moments during one
     * attempt can differ.
     */
    private boolean isConectadoInternet()
    {
        return new VerificarConexionInternet().isOnline(MainActivity.this);
    }

    /**
     * Clears every key in the preferences file, not only "id".
     */
    private void borrarCredenciales()
    {
        try
        {
            sharedPreferences = getSharedPreferences(IConstantes.NOMBRE_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
        }
        catch (Exception ex)
        {
            Log.e("esh", ex.toString());
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }

    /**
     * Routes the toolbar Up action to the same handling as the back button.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return false;
    }

    /**
     * The snackbar stays until its "X" action or a dismissal, and shows black text on a custom
     * background.
     */
    private void mostrarPrimeraVez(View view)
    {
        Snackbar snackbar = Snackbar.make(view, R.string.mostrarPrimeraVez, Snackbar.LENGTH_INDEFINITE).setAction("X", new SnackAccionGenerica()).setActionTextColor(Color.BLACK);
        View sbview = snackbar.getView();
        // The message view is looked up through the design library's snackbar_text id so its color
        // can be changed.
        TextView textView = sbview.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        sbview.setBackgroundColor(Color.rgb(251,168,37));
        snackbar.show();
    }
}
