/*
 * Shows one preventive maintenance activity of a schedule, lets the technician set its initial and
 * final condition and observations, and saves them to the local SQLite database. onCreate reloads
 * the schedule and its equipment through DAO, then consultarActividadesPreventivas builds the
 * report with its activity list, either fresh from the equipment's activity definitions or from
 * rows already stored. Saving runs guardarParcialmente, which checks whether a report row exists
 * and calls atualizarMantenimientoParcialmente with "C" (create) or "E" (existing). That method
 * validates the form through isCamposLlenos and writes report, activity rows and the schedule
 * state in one transaction. Every exit returns to ActividadPreventivaActivity with the same extras
 * this screen received.
 */
package com.velrania.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ActividadInformeEquipo;
import com.velrania.beans.ActividadMantenimiento;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.Tecnico;
import com.velrania.generales.IConstantes;
import com.velrania.generales.SnackAccionGenerica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActualizarActividadPreventivaActivity extends AppCompatActivity {

    private TextView tvInformacionActividad,tvActividad;
    private EditText etObservaciones;
    private RadioRealButtonGroup grpEstadoInicial,grpEstadoFinal;
    private RadioRealButton rdbBueno,rdbRegular,rdbMalo,rdbOperativo,rdbNoOperativo;
    private Button btnGuardar;

    /**
     * Technician, schedule, filter code, filter text and sender screen arrive in the extras and
     * are sent back unchanged to ActividadPreventivaActivity on exit; only cronograma is replaced
     * by a fresh database copy.
     */
    private Tecnico tecnicoSPI;
    private Cronograma cronograma;
    /**
     * Read with Bundle.getInt, so it becomes 0 when the extra is absent, and is sent back boxed
     * through putSerializable.
     */
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro,pantallaEmisora;
    /**
     * Report for the schedule that holds the full activity list; it is built by
     * consultarActividadesPreventivas and read when saving.
     */
    private InformeMantenimiento informeMantenimiento;
    /**
     * The single activity being edited; isCamposLlenos copies the form values into it before
     * anything is written.
     */
    private ActividadMantenimiento actividadMantenimiento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the extras, reloads data, fills the form and switches it to read-only when the
        // schedule may no longer be edited.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_actividad_preventiva);

        //Forzamos a vista vertical
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Habilito botón de regresar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.actualizarDetalleActividad));

        tvInformacionActividad = (TextView)findViewById(R.id.tvInformacionActividad);
        tvActividad = (TextView)findViewById(R.id.tvActividad);
        grpEstadoInicial = (RadioRealButtonGroup)findViewById(R.id.grpEstadoInicial);
        rdbBueno = (RadioRealButton)findViewById(R.id.rdbBueno);
        rdbRegular = (RadioRealButton)findViewById(R.id.rdbRegular);
        rdbMalo = (RadioRealButton)findViewById(R.id.rdbMalo);
        grpEstadoFinal = (RadioRealButtonGroup)findViewById(R.id.grpEstadoFinal);
        rdbOperativo = (RadioRealButton)findViewById(R.id.rdbOperativo);
        rdbNoOperativo = (RadioRealButton)findViewById(R.id.rdbNoOperativo);
        etObservaciones = (EditText)findViewById(R.id.etObservaciones);
        btnGuardar = (Button)findViewById(R.id.btnGuardar);

        // Cleared here so the report is set only by consultarActividadesPreventivas below.
        informeMantenimiento = null;


        //Recibo los datos provenientes de pantalla anterior
        Bundle bundle = this.getIntent().getExtras();

        // Without extras no data is loaded and the save button gets no listener, so the screen
        // stays empty and inert.
        if(bundle!=null){
            tecnicoSPI = (Tecnico)bundle.getSerializable("tecnicoSPI");

            cronograma = (Cronograma)bundle.getSerializable("cronograma");

            codigoFiltroSeleccionado = bundle.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = bundle.getString("textoCajaFiltro");
            pantallaEmisora = bundle.getString("pantallaEmisora");

            // Any failure in the lookups below is only logged; the form is left partly filled, but
            // the save listener after this block is still attached.
            try{
                //Hallo el cronograma
                Cronograma cronogramaTemp = new Cronograma();
                // Only the id of the received schedule is kept and the full record is read again;
                // get(0) takes the first match, and an empty result throws into the catch.
                cronogramaTemp.setId(cronograma.getId());
                DAO dao = new DAO();
                cronograma = dao.getCronograma(this, cronogramaTemp).get(0);

                //Hallo el equipo
                Equipo equipoTemp = new Equipo();
                // The equipment is reloaded as well, because the report build reads its id,
                // mediciones and numeroFases, and saving reads its client's representative,
                // signature and position.
                equipoTemp.setId(cronograma.getEquipo().getId());
                cronograma.setEquipo(dao.getEquipos(this,equipoTemp).get(0));

                // Must run after the schedule and equipment are reloaded, since it copies
                // cronograma into the report.
                consultarActividadesPreventivas();

                //Cargo el resto de datos del mantenimiento
                actividadMantenimiento = (ActividadMantenimiento)bundle.getSerializable("actividadMantenimiento");

                // The activity's name comes from its definition and the observations from the
                // stored description.
                tvActividad.setText(actividadMantenimiento.getActividadInformeEquipo().getActividad());
                etObservaciones.setText(actividadMantenimiento.getDescripcion());

                //Pantalla en modo de solo lectura
                if(cronograma!=null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor()!=null)){

                    //Cambio del titulo
                    getSupportActionBar().setTitle(getString(R.string.detalleActividad));

                    btnGuardar.setVisibility(View.GONE);

                    etObservaciones.setEnabled(false);

                    tvInformacionActividad.setText(R.string.informacionPreventiva2);
                    etObservaciones.setHint("");
                }

                // A non-null id means this activity already has a stored row, so its saved
                // condition values are shown in the radio groups.
                if(actividadMantenimiento.getId()!=null){

                    // Values are compared after trimming; blank or null leaves the initial group
                    // unselected. Positions 0, 1 and 2 follow the order Bueno, Regular, Malo.
                    if(actividadMantenimiento.getEstadoInicial()!=null&&!actividadMantenimiento.getEstadoInicial().trim().equals("")) {
                        if (actividadMantenimiento.getEstadoInicial().trim().equals(IConstantes.ABREVIATURA_BUENO)) {
                            rdbBueno.setChecked(true);
                            grpEstadoInicial.setPosition(0);

                            //Pantalla en modo de solo lectura
                            if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                                // In read-only mode the buttons that were not chosen are disabled,
                                // so the stored choice cannot be changed while still being shown.
                                rdbRegular.setEnabled(false);
                                rdbMalo.setEnabled(false);
                            }
                        } else if (actividadMantenimiento.getEstadoInicial().trim().equals(IConstantes.ABREVIATURA_REGULAR)) {
                            rdbRegular.setChecked(true);
                            grpEstadoInicial.setPosition(1);

                            //Pantalla en modo de solo lectura
                            if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                                rdbBueno.setEnabled(false);
                                rdbMalo.setEnabled(false);
                            }
                        } else {
                            // Any non-blank value other than the Bueno or Regular abbreviations
                            // selects Malo.
                            rdbMalo.setChecked(true);
                            grpEstadoInicial.setPosition(2);

                            //Pantalla en modo de solo lectura
                            if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                                rdbBueno.setEnabled(false);
                                rdbRegular.setEnabled(false);
                            }
                        }
                    }

                    // Same scheme for the final condition: position 0 is Operativo, and any other
                    // non-blank value selects No Operativo at position 1.
                    if(actividadMantenimiento.getEstadoFinal()!=null&&!actividadMantenimiento.getEstadoFinal().trim().equals("")) {
                        if (actividadMantenimiento.getEstadoFinal().trim().equals(IConstantes.ABREVIATURA_OPERATIVO)) {
                            rdbOperativo.setChecked(true);
                            grpEstadoFinal.setPosition(0);

                            //Pantalla en modo de solo lectura
                            if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                                rdbNoOperativo.setEnabled(false);
                            }
                        } else {
                            rdbNoOperativo.setChecked(true);
                            grpEstadoFinal.setPosition(1);

                            //Pantalla en modo de solo lectura
                            if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                                rdbOperativo.setEnabled(false);
                            }
                        }
                    }
                }else{
                    //Pantalla en modo de solo lectura
                    if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                        // No stored row exists, so nothing is preselected; in read-only mode every
                        // button of both groups is disabled.
                        rdbBueno.setEnabled(false);
                        rdbRegular.setEnabled(false);
                        rdbMalo.setEnabled(false);

                        rdbOperativo.setEnabled(false);
                        rdbNoOperativo.setEnabled(false);
                    }
                }

            }catch(Exception e){
                Log.e("e",e.toString());
            }

            // Registered outside the try, so it is attached even when loading failed.
            btnGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guardarParcialmente();
                }
            });
        }
    }

    /**
     * Looks up the report row for the schedule to choose the save mode: "E" when a row with a
     * schedule id is found, "C" when the lookup returns null or an object without that id. Errors
     * are only logged.
     */
    public void guardarParcialmente(){
        try{

            InformeMantenimiento informeMantenimientoTemp = new InformeMantenimiento();
            informeMantenimientoTemp.getCronograma().setId(cronograma.getId());
            DAO dao = new DAO();
            informeMantenimientoTemp = dao.getInformeMantenimiento(this,informeMantenimientoTemp);


            if(informeMantenimientoTemp!=null&&informeMantenimientoTemp.getCronograma().getId()!=null)
                atualizarMantenimientoParcialmente("E");
            else
                atualizarMantenimientoParcialmente("C");

        }catch (Exception e){
            Log.e("e",e.toString());
        }
    }

    /**
     * Copies the form into actividadMantenimiento and reports whether both condition groups have a
     * choice; observations are optional. On false it shows the empty-fields snackbar.
     */
    private boolean isCamposLlenos(){
        boolean camposLlenos = true;

        // The trimmed observations are stored, or null when blank; this happens even when
        // validation then fails.
        if (etObservaciones != null && etObservaciones.getText()!=null&&!etObservaciones.getText().toString().trim().equals("")) {
            actividadMantenimiento.setDescripcion(etObservaciones.getText().toString().trim());
        }else {
            actividadMantenimiento.setDescripcion(null);
        }

        // When no initial button is checked, the previous initial value in actividadMantenimiento
        // is left as it was and the result becomes false.
        if(rdbBueno.isChecked()||rdbRegular.isChecked()||rdbMalo.isChecked()){
            camposLlenos = true;

            if(rdbBueno.isChecked())
                actividadMantenimiento.setEstadoInicial(IConstantes.ABREVIATURA_BUENO);
            else if(rdbRegular.isChecked())
                actividadMantenimiento.setEstadoInicial(IConstantes.ABREVIATURA_REGULAR);
            else
                actividadMantenimiento.setEstadoInicial(IConstantes.ABREVIATURA_MALO);
        }else
            camposLlenos = false;

        // The final condition is checked independently, so one missing group is enough to return
        // false.
        if(rdbOperativo.isChecked()||rdbNoOperativo.isChecked()){
            if(rdbOperativo.isChecked())
                actividadMantenimiento.setEstadoFinal(IConstantes.ABREVIATURA_OPERATIVO);
            else
                actividadMantenimiento.setEstadoFinal(IConstantes.ABREVIATURA_NO_OPERATIVO);
        }else
            camposLlenos = false;

        if(!camposLlenos)
            mostrarMensajeCamposVacios(btnGuardar);

        return camposLlenos;
    }

    /**
     * Writes the edited activity and report inside one transaction. With "C" it inserts the report
     * and one row per activity; with "E" it updates the single activity row, or inserts all rows
     * when the list had to be rebuilt, then refreshes the report's client data. Finally it moves
     * the schedule state and shows a success dialog that leads back.
     */
    public void atualizarMantenimientoParcialmente(String estado){
        SQLiteDatabase db = null;
        ConexionSQLite conn = null;

        try {
            // Nothing is written, and no connection is opened, when a condition group is empty.
            if (isCamposLlenos()) {

                boolean actividadesInsertadas = false;
                // In "E" mode an empty activity list means no stored rows were found, so the list
                // is rebuilt from the equipment's activity definitions to be inserted as new rows.
                if (!estado.equals("C") && (informeMantenimiento.gettActividades() == null || informeMantenimiento.gettActividades().size() <= 0)) {
                    // Consulto las actividades de este equipo
                    ActividadInformeEquipo actividadInformeEquipoAux = new ActividadInformeEquipo();
                    actividadInformeEquipoAux.getEquipo().setId(informeMantenimiento.getCronograma().getEquipo().getId());
                    DAO dao = new DAO();
                    informeMantenimiento.settActividades(new ArrayList<ActividadMantenimiento>());
                    List<ActividadInformeEquipo> actividadInformeEquipos = dao.getActividades(this, actividadInformeEquipoAux);

                    if (actividadInformeEquipos != null && actividadInformeEquipos.size() > 0) {
                        for (ActividadInformeEquipo actividadInformeEquipo : actividadInformeEquipos) {
                            ActividadMantenimiento actividadManteAux = new ActividadMantenimiento();
                            actividadManteAux.setActividadInformeEquipo(actividadInformeEquipo);
                            actividadManteAux.setInformeMantenimiento(informeMantenimiento);
                            informeMantenimiento.gettActividades().add(actividadManteAux);
                        }
                        // Marks the list as freshly built so the "E" branch inserts every row
                        // instead of updating one.
                        actividadesInsertadas = true;
                    }
                }

                //Instancio la base de datos para trabajar con ella
                conn = new ConexionSQLite(this);
                db = conn.getWritableDatabase();
                // The finally block calls endTransaction, which rolls back all inserts and updates
                // unless setTransactionSuccessful was reached.
                db.beginTransaction();

                //Para datos del cliente en el momento
                if (estado.equals("C")) {

                    //Llenamos los datos correspondientes al cliente que recibe el informe
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    //Guardo el informe en el abse de datos
                    Map<String, Object> registros = new HashMap<String, Object>();
                    // numero_fases_momento is written only here on creation; the "E" update leaves
                    // it unchanged.
                    registros.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                    registros.put("numero_fases_momento", informeMantenimiento.getNumeroFasesMomento());
                    registros.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                    registros.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                    registros.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());
                    DAO dao = new DAO();
                    dao.insertarBD(db, "informe_mantenimiento", registros);

                    //Insertamos todos los items del mantenimiento
                    for (ActividadMantenimiento actividadManteAux : informeMantenimiento.gettActividades()) {

                        // Ids are compared with intValue so that Integer values are compared by
                        // number and not by object identity. The matching entry is replaced by the
                        // edited activity; the others are inserted with whatever values they
                        // carry, which for a new list means no condition set.
                        if(actividadMantenimiento.getActividadInformeEquipo().getId().intValue()==actividadManteAux.getActividadInformeEquipo().getId().intValue())
                            actividadManteAux = actividadMantenimiento;

                        registros = new HashMap<String, Object>();
                        registros.put("estado_inicial", actividadManteAux.getEstadoInicial());
                        registros.put("estado_final", actividadManteAux.getEstadoFinal());
                        registros.put("descripcion", actividadManteAux.getDescripcion());
                        registros.put("id_actividad", actividadManteAux.getActividadInformeEquipo().getId());
                        registros.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        dao.insertarBD(db, "actividades_mantenimiento", registros);
                    }
                } else {

                    //El informe ya existe en BD
                    if(!actividadesInsertadas && informeMantenimiento.gettActividades() != null && informeMantenimiento.gettActividades().size() > 0){

                        //Actualizo el item del mantenimiento
                        Map<String, Object> condiciones = new HashMap<String, Object>();
                        condiciones.put("id", actividadMantenimiento.getId());

                        Map<String, Object> registros = new HashMap<String, Object>();
                        registros.put("estado_inicial", actividadMantenimiento.getEstadoInicial());
                        registros.put("estado_final", actividadMantenimiento.getEstadoFinal());
                        registros.put("descripcion", actividadMantenimiento.getDescripcion());
                        registros.put("id_actividad", actividadMantenimiento.getActividadInformeEquipo().getId());
                        registros.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        DAO dao = new DAO();
                        dao.actualizarBD(db, "actividades_mantenimiento", registros, condiciones);
                    }else{
                        //Insertamos todos los items del mantenimiento como nuevos
                        for (ActividadMantenimiento actividadManteAux : informeMantenimiento.gettActividades()) {

                            if(actividadMantenimiento.getActividadInformeEquipo().getId().intValue()==actividadManteAux.getActividadInformeEquipo().getId().intValue())
                                actividadManteAux = actividadMantenimiento;

                            Map<String, Object> registros = new HashMap<String, Object>();
                            registros.put("estado_inicial", actividadManteAux.getEstadoInicial());
                            registros.put("estado_final", actividadManteAux.getEstadoFinal());
                            registros.put("descripcion", actividadManteAux.getDescripcion());
                            registros.put("id_actividad", actividadManteAux.getActividadInformeEquipo().getId());
                            registros.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                            DAO dao = new DAO();
                            dao.insertarBD(db, "actividades_mantenimiento", registros);
                        }
                    }

                    //Para actualizar la información del cliente en el momento
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    //Actualizo el informe en el abse de datos
                    Map<String, Object> condiciones = new HashMap<String, Object>();
                    // The report row is matched by schedule id, which ties each schedule to its
                    // report.
                    condiciones.put("id_cronograma", informeMantenimiento.getCronograma().getId());

                    Map<String, Object> registros = new HashMap<String, Object>();
                    registros.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                    registros.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                    registros.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());
                    DAO dao = new DAO();
                    dao.actualizarBD(db, "informe_mantenimiento", registros, condiciones);
                }

                //Cambio el estado del cronograma a "Z" si no está en estado "T" ni "C"
                if (cronograma != null && cronograma.getEstado() != null && !cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO) && !cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO)) {
                    // The in-memory schedule is also changed, so the new state travels back to the
                    // previous screen in the extras.
                    cronograma.setEstado(IConstantes.ESTADO_PROGRAMADO_INICIADO);

                    Map<String, Object> registros = new HashMap<String, Object>();
                    Map<String, Object> condiciones = new HashMap<String, Object>();

                    registros.put("estado", cronograma.getEstado());
                    condiciones.put("id", cronograma.getId());
                    DAO dao = new DAO();
                    dao.actualizarBD(db, "cronograma", registros, condiciones);
                }

                //Confirmo la transacción
                db.setTransactionSuccessful();

                //Informo el éxito y regreso a la pantalla anterior al aceptar
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getString(R.string.preventivoExitoso));
                // Not cancelable, so leaving the screen after a save happens only through the
                // accept button.
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Returns to the list with the same extras as onBackPressed, including the
                        // schedule with its updated state.
                        Intent intent = new Intent(ActualizarActividadPreventivaActivity.this, ActividadPreventivaActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                        bundle.putSerializable("cronograma", cronograma);
                        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                        bundle.putSerializable("pantallaEmisora", pantallaEmisora);

                        //Asigno los datos a enviar
                        intent.putExtras(bundle);
                        startActivity(intent);

                        //Cerramos la actividad actual
                        finish();

                        //Animación de paso de actividad
                        overridePendingTransition(R.anim.right_in,R.anim.right_out);

                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }

        } catch (Exception e) {
            Log.e("e",e.toString());
            // Any failure, including from the DAO writes, is logged and reported with a failure
            // dialog; the transaction is not marked successful, so nothing is committed.
            new AlertDialog.Builder(this).setMessage(getString(R.string.guardadoFallido)).setNegativeButton(getString(R.string.aceptar), null).show();
        } finally {
            //Finalizamos la transacción
            if (db != null) {
                // Ends the transaction before closing the database, then closes the helper
                // connection.
                db.endTransaction();
                db.close();
            }
            if (conn != null)
                conn.close();
        }

    }

    /**
     * Builds informeMantenimiento for the current schedule. When no stored report exists it
     * creates one with an activity per equipment activity definition and derives the phase count;
     * otherwise it loads the stored activity rows. Errors are only logged.
     */
    public void consultarActividadesPreventivas(){

        try{
            informeMantenimiento = new InformeMantenimiento();

            //Consulto la información del mantenimiento proveniente de la pantalla anterior
            informeMantenimiento.getCronograma().setId(cronograma.getId());

            DAO dao = new DAO();
            // The lookup uses only the schedule id and may return null or an object without a
            // schedule id, both meaning no report is stored.
            informeMantenimiento = dao.getInformeMantenimiento(this, informeMantenimiento);

            //Consultamos si ya existen datos de este preventivo almacenados en SQLite
            if(informeMantenimiento==null||informeMantenimiento.getCronograma()==null||informeMantenimiento.getCronograma().getId()==null){
                // New report in memory only; nothing is saved until
                // atualizarMantenimientoParcialmente runs with "C".
                informeMantenimiento = new InformeMantenimiento();
                informeMantenimiento.setCronograma(cronograma);
                informeMantenimiento.settActividades(new ArrayList<ActividadMantenimiento>());

                // Consulto las actividades de este equipo
                ActividadInformeEquipo actividadInformeEquipoAux = new ActividadInformeEquipo();
                actividadInformeEquipoAux.getEquipo().setId(informeMantenimiento.getCronograma().getEquipo().getId());

                List<ActividadInformeEquipo> actividadInformeEquipos = dao.getActividades(this, actividadInformeEquipoAux);

                // Each activity definition becomes an empty maintenance activity linked back to
                // the report; with no definitions the list stays empty.
                if(actividadInformeEquipos!=null&&actividadInformeEquipos.size()>0){
                    for(ActividadInformeEquipo actividadInformeEquipo:actividadInformeEquipos){
                        ActividadMantenimiento actividadManteAux = new ActividadMantenimiento();
                        actividadManteAux.setActividadInformeEquipo(actividadInformeEquipo);
                        actividadManteAux.setInformeMantenimiento(informeMantenimiento);
                        informeMantenimiento.gettActividades().add(actividadManteAux);
                    }
                }

                //Definimos el número de fases que tiene el mantenimiento en este momento al equipo si la cantidad de puntos de medición es mayor a cero
                if(informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI)&&
                        informeMantenimiento.getCronograma().getEquipo().getNumeroFases()!=null
                        &&informeMantenimiento.getCronograma().getEquipo().getNumeroFases()>0)
                    informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                else
                    informeMantenimiento.setNumeroFasesMomento(0);
            }else{
                //Añado el cronograma completo al informe
                informeMantenimiento.setCronograma(cronograma);

                // Stored report: the full schedule replaces the one from the lookup, and the
                // activity list is the stored rows found by schedule id.
                informeMantenimiento.settActividades(new ArrayList<ActividadMantenimiento>());
                ActividadMantenimiento actividadManteAux = new ActividadMantenimiento();

                //Inicializo las actividades del mantenimiento
                actividadManteAux.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());
                informeMantenimiento.settActividades(dao.getActividadesMantenimiento(this, actividadManteAux));
            }
        }catch(Exception e){
            Log.e("error",e.toString());
        }
    }

    /**
     * Shows the empty-fields message anchored to the given view, with black text on an orange
     * background and an "X" action handled by SnackAccionGenerica.
     */
    private void mostrarMensajeCamposVacios(View view){
        Snackbar snackbar = Snackbar.make(view, R.string.exitenCamposVacios, Snackbar.LENGTH_LONG)
                .setAction("X", new SnackAccionGenerica()).setActionTextColor(Color.BLACK);
        View vie = snackbar.getView();
        // The snackbar's own text view is looked up so its color can be changed, since Snackbar
        // has no text color setter.
        TextView textView = (TextView) vie.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        vie.setBackgroundColor(Color.rgb(251, 168, 37));
        snackbar.show();
    }

    @Override
    public void onBackPressed() {

        // Opens the activity list explicitly, with the extras it needs to rebuild its state, and
        // finishes this screen instead of relying on the back stack.
        Intent intent = new Intent(this, ActividadPreventivaActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        bundle.putSerializable("cronograma", cronograma);
        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
        bundle.putSerializable("pantallaEmisora", pantallaEmisora);

        //Asigno los datos a enviar
        intent.putExtras(bundle);
        startActivity(intent);

        //Cerramos la actividad actual
        finish();

        //Animación de paso de actividad
        overridePendingTransition(R.anim.right_in,R.anim.right_out);

    }
    @Override
    public boolean onSupportNavigateUp() {

        // Up navigation follows the same path as the back button; returning false leaves the
        // navigation to that explicit intent.
        onBackPressed();

        return false;
    }
}
