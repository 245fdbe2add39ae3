/*
 * Shows, edits or deletes one non-preventive maintenance activity that belongs to a schedule
 * (cronograma), using the local SQLite database through DAO. onCreate reloads the schedule and its
 * equipment, then consultarActividades loads the maintenance report with its activity list, and
 * the form is filled from the activity passed in the intent extras. The form becomes read-only
 * when the schedule is approved or already has a server send date. Saving runs
 * guardarParcialmente, then atualizarMantenimientoParcialmenteNoPreventiva, which validates with
 * isCamposLlenos and writes the report, the activity and the schedule status in one transaction.
 * Saving, deleting and back navigation all return to ActividadNoPreventivaActivity with the same
 * five extras this screen received.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ActividadNoPreventiva;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.Tecnico;
import com.velrania.generales.IConstantes;
import com.velrania.generales.SnackAccionGenerica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Works on one activity at a time. Whether it is new or already stored is decided only by whether
 * actividadNoPreventiva has an id.
 */
public class ActualizarActividadNoPreventivaActivity extends AppCompatActivity {

    private TextView tvInformacionActividad;
    private RadioRealButtonGroup grpEstadoInicial;
    private RadioRealButton rdbBueno;
    private RadioRealButton rdbRegular;
    private RadioRealButton rdbMalo;
    private EditText etActividad;
    private RadioRealButtonGroup grpEstadoFinal;
    private RadioRealButton rdbOperativo;
    private RadioRealButton rdbNoOperativo;
    private EditText etObservaciones;
    private Button btnGuardar;
    /**
     * The technician, filter code, filter text and sender screen are read from the extras only so
     * they can be handed back unchanged when returning to the list screen.
     */
    private Tecnico tecnicoSPI;
    /**
     * Starts as the serialized copy from the extras. onCreate then replaces it with the database
     * row and its equipment, so later code and the extras sent back see the stored state.
     */
    private Cronograma cronograma;
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro;
    private String pantallaEmisora;
    /**
     * Stays null until consultarActividades assigns it. After that it is either the stored report
     * with its activity list or an unsaved in-memory report.
     */
    private InformeMantenimiento informeMantenimiento;
    /**
     * Filled from the extras. isCamposLlenos overwrites its description, observations and states
     * with the form values before each save.
     */
    private ActividadNoPreventiva actividadNoPreventiva;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(cronograma!=null && !cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) && cronograma.getFechaEnvioServidor() == null) {
            if (actividadNoPreventiva != null && actividadNoPreventiva.getId() != null) {
                if (informeMantenimiento.gettActividadesNoPreventivas() != null && informeMantenimiento.gettActividadesNoPreventivas().size() > 1)
                    getMenuInflater().inflate(R.menu.menu_activity_actualizar_no_preventiva, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Deleting takes two dialogs. The first asks for confirmation. The second reports success,
        // and its accept button leaves through onBackPressed so the list screen is rebuilt without
        // the deleted row.
        if(id == R.id.menuAEliminarNP){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.deseaEliminarActividad));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SQLiteDatabase db = null;
                    ConexionSQLite conexion = null;
                    try{
                        conexion = new ConexionSQLite(ActualizarActividadNoPreventivaActivity.this);
                        db = conexion.getWritableDatabase();
                        // setTransactionSuccessful runs only after eliminarBD returns. If the
                        // delete throws, the endTransaction in finally rolls it back, and only a
                        // log line is written.
                        db.beginTransaction();

                        Map<String, Object> filtro = new HashMap<>();
                        // The row is matched only by its primary key, so exactly this activity is
                        // removed.
                        filtro.put("id", actividadNoPreventiva.getId());
                        new DAO().eliminarBD(db,"actividades_no_preventivas",filtro);
                        db.setTransactionSuccessful();
                        // Closes the confirmation dialog before the success dialog is shown, so
                        // the two never stack.
                        dialog.cancel();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ActualizarActividadNoPreventivaActivity.this);
                        builder.setMessage(getString(R.string.eliminacionExitosaActividad));
                        builder.setCancelable(false);
                        builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                ActualizarActividadNoPreventivaActivity.this.onBackPressed();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }catch (Exception e) {
                        Log.e("sqlite",e.toString());
                    }finally{
                        db.endTransaction();
                        db.close();
                        conexion.close();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.noSimple), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }


        // Every menu item, including delete, falls through to the superclass result. The dialog is
        // shown asynchronously, so nothing here waits for the user's answer.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_actividad_no_preventiva);
        // Locks portrait orientation, so the form is not recreated and reloaded on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.actualizarDetalleActividad));

        tvInformacionActividad=(TextView)findViewById(R.id.tvInformacionActividad);

        grpEstadoInicial = (RadioRealButtonGroup) findViewById(R.id.grpEstadoInicial);
        rdbBueno = (RadioRealButton) findViewById(R.id.rdbBueno);
        rdbRegular = (RadioRealButton) findViewById(R.id.rdbRegular);
        rdbMalo = (RadioRealButton) findViewById(R.id.rdbMalo);
        etActividad = (EditText) findViewById(R.id.etActividad);
        grpEstadoFinal = (RadioRealButtonGroup) findViewById(R.id.grpEstadoFinal);
        rdbOperativo = (RadioRealButton) findViewById(R.id.rdbOperativo);
        rdbNoOperativo = (RadioRealButton) findViewById(R.id.rdbNoOperativo);
        etActividad = (EditText) findViewById(R.id.etActividad);
        etObservaciones = (EditText) findViewById(R.id.etObservaciones);
        btnGuardar=(Button)findViewById(R.id.btnGuardar);

        informeMantenimiento=null;

        // With no extras nothing is loaded and the save button gets no listener, which leaves the
        // screen inert.
        Bundle b=getIntent().getExtras();
        if(b!=null){
            tecnicoSPI = (Tecnico) b.getSerializable("tecnicoSPI");
            cronograma=(Cronograma)b.getSerializable("cronograma");
            // Bundle.getInt returns 0 when the key is absent.
            codigoFiltroSeleccionado=b.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro=b.getString("textoCajaFiltro");
            pantallaEmisora=b.getString("pantallaEmisora");

            try{

                //Obtencion del cronograma y de su equipo desde la base de datos
                Cronograma crono=new Cronograma();
                crono.setId(cronograma.getId());
                crono=new DAO().getCronograma(this,crono).get(0);
                cronograma=crono;
                // The equipment is reloaded as well. consultarActividades reads its measurement
                // flag and phase count, and saving reads its client's representative, signature
                // and position.
                Equipo equipo=new Equipo();
                equipo.setId(cronograma.getEquipo().getId());
                equipo=new DAO().getEquipos(this,equipo).get(0);
                cronograma.setEquipo(equipo);

                // Must run after the schedule and equipment reload, because it attaches this
                // cronograma object to the report.
                consultarActividades();

                // An activity with a null id is new and has not been inserted yet. The save path
                // inserts it instead of updating it.
                actividadNoPreventiva=(ActividadNoPreventiva)b.getSerializable("actividadNoPreventiva");

                etActividad.setText(actividadNoPreventiva.getDescripcionActividad());
                etObservaciones.setText(actividadNoPreventiva.getObservaciones());

                //Si el cronograma está cerrado o ya fue enviado al servidor, deshabilita la edición
                if(cronograma!=null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)){
                    getSupportActionBar().setTitle(getString(R.string.detalleActividad));
                    btnGuardar.setVisibility(View.GONE);
                    etObservaciones.setEnabled(false);
                    etActividad.setEnabled(false);
                    tvInformacionActividad.setText(R.string.informacionNoPreventiva4);
                    etObservaciones.setHint("");
                }

                // For a stored activity, the saved states are restored. For the initial state, the
                // Bueno code selects position 0, the Regular code selects position 1, and any
                // other non-blank value selects position 2 (Malo). A blank or null initial state
                // leaves all three unselected. In read-only mode the two unselected buttons are
                // disabled so the shown choice cannot change.
                if(actividadNoPreventiva.getId() != null){
                    if(actividadNoPreventiva.getEstadoInicial() != null && !actividadNoPreventiva.getEstadoInicial().trim().equals("")){
                        if(actividadNoPreventiva.getEstadoInicial().trim().equals(IConstantes.ABREVIATURA_BUENO)) {
                            rdbBueno.setChecked(true);
                            grpEstadoInicial.setPosition(0);
                            if(cronograma!=null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)){
                                rdbRegular.setEnabled(false);
                                rdbMalo.setEnabled(false);
                            }
                        }
                        else if(actividadNoPreventiva.getEstadoInicial().trim().equals(IConstantes.ABREVIATURA_REGULAR)){
                            rdbRegular.setChecked(true);
                            grpEstadoInicial.setPosition(1);
                            if(cronograma!=null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)){
                                rdbBueno.setEnabled(false);
                                rdbMalo.setEnabled(false);
                            }
                        }
                        else {
                            rdbMalo.setChecked(true);
                            grpEstadoInicial.setPosition(2);
                            if(cronograma!=null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)){
                                rdbBueno.setEnabled(false);
                                rdbRegular.setEnabled(false);
                            }
                        }
                    }
                    // For the final state, the Operativo code selects position 0 and any other
                    // non-blank value selects position 1 (No operativo). A blank or null value
                    // leaves both unselected.
                    if(actividadNoPreventiva.getEstadoFinal() != null && !actividadNoPreventiva.getEstadoFinal().trim().equals("")){
                        if(actividadNoPreventiva.getEstadoFinal().trim().equals(IConstantes.ABREVIATURA_OPERATIVO)) {
                            rdbOperativo.setChecked(true);
                            grpEstadoFinal.setPosition(0);
                            if(cronograma!=null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null))
                                rdbNoOperativo.setEnabled(false);
                        }
                        else {
                            rdbNoOperativo.setChecked(true);
                            grpEstadoFinal.setPosition(1);
                            if(cronograma!=null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null))
                                rdbOperativo.setEnabled(false);
                        }
                    }
                }
                else{
                    // A new activity gets a different title and no preselected states. In
                    // read-only mode all five state buttons are disabled.
                    getSupportActionBar().setTitle(getString(R.string.actualizarDetalleActividad2));
                    if(cronograma!=null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)){
                        rdbBueno.setEnabled(false);
                        rdbRegular.setEnabled(false);
                        rdbMalo.setEnabled(false);
                        rdbOperativo.setEnabled(false);
                        rdbNoOperativo.setEnabled(false);
                    }
                }


            }catch (Exception e){
                Log.e("e",e.toString());
            }

            // The listener is attached outside the try, so the save button works even when loading
            // failed partway through.
            btnGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guardarParcialmente();
                }
            });

        }
    }

    /**
     * Builds a probe holding only the schedule id and asks DAO for the matching report. A report
     * that was found gets the in-memory schedule attached, so equipment and client data are
     * available to the save path. Its activity list is then loaded by schedule id, and a null or
     * empty result is normalized to an empty list. When no report exists, a fresh unsaved report
     * is built in memory instead. Any exception is only logged, and informeMantenimiento keeps
     * whatever value it had reached.
     */
    public void consultarActividades(){
        try{
            informeMantenimiento=new InformeMantenimiento();
            informeMantenimiento.getCronograma().setId(cronograma.getId());
            informeMantenimiento= new DAO().getInformeMantenimiento(this,informeMantenimiento);

            if(informeMantenimiento!=null && informeMantenimiento.getCronograma()!=null && informeMantenimiento.getCronograma().getId() != null){

                informeMantenimiento.setCronograma(cronograma);
                ActividadNoPreventiva actividadNoPreventiva=new ActividadNoPreventiva();
                // The filter activity carries only the schedule id on its nested report, so DAO
                // returns every non-preventive activity of this schedule.
                actividadNoPreventiva.getInformeMantenimiento().getCronograma().setId(
                        informeMantenimiento.getCronograma().getId());
                // This empty list is replaced immediately by the DAO result on the next line.
                informeMantenimiento.settActividadesNoPreventivas(new ArrayList<ActividadNoPreventiva>());
                informeMantenimiento.settActividadesNoPreventivas(new DAO().getActividadesMantenimientoNoPreventiva(this,actividadNoPreventiva));
                if (informeMantenimiento.gettActividadesNoPreventivas() == null || informeMantenimiento.gettActividadesNoPreventivas().size() <= 0)
                    informeMantenimiento.settActividadesNoPreventivas(new ArrayList<ActividadNoPreventiva>());

            }
            else{
                // This report exists only in memory. It is inserted later by the "C" save path,
                // using the phase count set here.
                informeMantenimiento =new InformeMantenimiento();
                informeMantenimiento.setCronograma(cronograma);
                informeMantenimiento.settActividadesNoPreventivas(new ArrayList<ActividadNoPreventiva>());

                //Número de fases actual
                if(informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroFases()!=null && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0)
                    informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                else
                    informeMantenimiento.setNumeroFasesMomento(0);
            }
        }catch (Exception e){
            Log.e("error",e.toString());
        }
    }

    /**
     * Asks the database again, rather than relying on the in-memory report, whether a report row
     * exists for this schedule. "E" updates the existing report and "C" creates one, so a report
     * inserted by an earlier save on this screen is detected.
     */
    public void guardarParcialmente(){
        try{
            InformeMantenimiento informeMantenimientoBD = new InformeMantenimiento();
            informeMantenimientoBD.getCronograma().setId(cronograma.getId());
            informeMantenimientoBD= new DAO().getInformeMantenimiento(this,informeMantenimientoBD);
            if(informeMantenimientoBD!=null && informeMantenimientoBD.getCronograma().getId() != null)
                atualizarMantenimientoParcialmenteNoPreventiva("E");
            else
                atualizarMantenimientoParcialmenteNoPreventiva("C");

        }catch (Exception e){
            Log.e("e",e.toString());
        }
    }

    /**
     * Validates the form and copies its values into actividadNoPreventiva as a side effect, even
     * when the result is false. Every check runs after a failure, so all missing fields are
     * handled in one pass. Only the description field gets an inline error; missing states only
     * set the flag. One snackbar is shown at the end if anything is missing.
     */
    private boolean isCamposLlenos() {
        boolean llenos = true;

        if (etActividad != null && etActividad.getText() != null && !etActividad.getText().toString().trim().equals(""))
            actividadNoPreventiva.setDescripcionActividad(etActividad.getText().toString().trim());
        else {
            etActividad.setError(getString(R.string.informacionRequerida));
            llenos = false;
        }

        // Observations are optional. A blank field is stored as null rather than as an empty
        // string.
        if (etObservaciones != null && etObservaciones.getText() != null && !etObservaciones.getText().toString().trim().equals(""))
            actividadNoPreventiva.setObservaciones(etObservaciones.getText().toString().trim());
        else
            actividadNoPreventiva.setObservaciones(null);

        if (rdbBueno.isChecked() || rdbRegular.isChecked() || rdbMalo.isChecked()){
            // If more than one button reported checked, the order of priority is Bueno, then
            // Regular, then Malo.
            if(rdbBueno.isChecked())
                actividadNoPreventiva.setEstadoInicial(IConstantes.ABREVIATURA_BUENO);
            else if(rdbRegular.isChecked())
                actividadNoPreventiva.setEstadoInicial(IConstantes.ABREVIATURA_REGULAR);
            else
                actividadNoPreventiva.setEstadoInicial(IConstantes.ABREVIATURA_MALO);
        }
        else
            llenos = false;

        if (rdbOperativo.isChecked() || rdbNoOperativo.isChecked()){
            if(rdbOperativo.isChecked())
                actividadNoPreventiva.setEstadoFinal(IConstantes.ABREVIATURA_OPERATIVO);
            else
                actividadNoPreventiva.setEstadoFinal(IConstantes.ABREVIATURA_NO_OPERATIVO);
        }
        else
            llenos = false;


        if (!llenos)
            mostrarMensajeCamposVacios(btnGuardar);

        return llenos;
    }

    /**
     * With "C", the method inserts a report row holding the schedule id, the phase count and a
     * snapshot of the client's representative, signature and position taken from the equipment's
     * client. Any other value updates only those three snapshot columns on the report matched by
     * id_cronograma, leaving numero_fases_momento as stored. In both paths the activity row is
     * updated by id when it has one and inserted otherwise, and it is linked by id_cronograma.
     */
    public void atualizarMantenimientoParcialmenteNoPreventiva(String estado) {
        SQLiteDatabase db = null;
        ConexionSQLite conexion = null;
        try {
            // Validation runs before any connection is opened. When it fails nothing is written,
            // conexion stays null, and the finally block skips cleanup.
            if (isCamposLlenos()) {
                conexion = new ConexionSQLite(this);
                db = conexion.getWritableDatabase();
                db.beginTransaction();

                // In the create path the report is inserted before the activity, so the schedule's
                // report row exists when the activity row is written.
                if (estado.equals("C")) {
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    Map<String, Object> valoresInforme = new HashMap<>();
                    valoresInforme.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                    valoresInforme.put("numero_fases_momento", informeMantenimiento.getNumeroFasesMomento());
                    valoresInforme.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                    valoresInforme.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                    valoresInforme.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());

                    new DAO().insertarBD(db, "informe_mantenimiento", valoresInforme);

                    //No preventivas en el informe
                    if (actividadNoPreventiva!=null && actividadNoPreventiva.getId() != null) {
                        Map<String, Object> valoresActualizar = new HashMap<>();
                        valoresActualizar.put("estado_inicial", actividadNoPreventiva.getEstadoInicial());
                        valoresActualizar.put("estado_final", actividadNoPreventiva.getEstadoFinal());
                        valoresActualizar.put("observaciones", actividadNoPreventiva.getObservaciones());
                        valoresActualizar.put("descripcion_actividad", actividadNoPreventiva.getDescripcionActividad());
                        valoresActualizar.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        Map<String, Object> valoresWhere = new HashMap<>();
                        valoresWhere.put("id", actividadNoPreventiva.getId());
                        // Writes all four form-derived columns plus the schedule link. Columns not
                        // listed here are left as stored.
                        new DAO().actualizarBD(db, "actividades_no_preventivas", valoresActualizar, valoresWhere);
                    } else {
                        Map<String, Object> valoresInsertar = new HashMap<>();
                        valoresInsertar.put("estado_inicial", actividadNoPreventiva.getEstadoInicial());
                        valoresInsertar.put("estado_final", actividadNoPreventiva.getEstadoFinal());
                        valoresInsertar.put("observaciones", actividadNoPreventiva.getObservaciones());
                        valoresInsertar.put("descripcion_actividad", actividadNoPreventiva.getDescripcionActividad());
                        valoresInsertar.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        new DAO().insertarBD(db, "actividades_no_preventivas", valoresInsertar);
                    }

                } else {

                    if (actividadNoPreventiva!=null && actividadNoPreventiva.getId() != null) {
                        Map<String, Object> valoresActualizar = new HashMap<>();
                        valoresActualizar.put("estado_inicial", actividadNoPreventiva.getEstadoInicial());
                        valoresActualizar.put("estado_final", actividadNoPreventiva.getEstadoFinal());
                        valoresActualizar.put("observaciones", actividadNoPreventiva.getObservaciones());
                        valoresActualizar.put("descripcion_actividad", actividadNoPreventiva.getDescripcionActividad());
                        valoresActualizar.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        Map<String, Object> valoresWhere = new HashMap<>();
                        valoresWhere.put("id", actividadNoPreventiva.getId());
                        new DAO().actualizarBD(db, "actividades_no_preventivas", valoresActualizar, valoresWhere);
                    } else {
                        Map<String, Object> valoresInsertar = new HashMap<>();
                        valoresInsertar.put("estado_inicial", actividadNoPreventiva.getEstadoInicial());
                        valoresInsertar.put("estado_final", actividadNoPreventiva.getEstadoFinal());
                        valoresInsertar.put("observaciones", actividadNoPreventiva.getObservaciones());
                        valoresInsertar.put("descripcion_actividad", actividadNoPreventiva.getDescripcionActividad());
                        valoresInsertar.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        new DAO().insertarBD(db, "actividades_no_preventivas", valoresInsertar);
                    }

                    // The client snapshot is refreshed on every save of an existing report, so it
                    // follows the client's current representative, signature and position.
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    Map<String, Object> valoresWhereInforme = new HashMap<>();
                    valoresWhereInforme.put("id_cronograma", informeMantenimiento.getCronograma().getId());

                    Map<String, Object> valoresActualizarInforme = new HashMap<>();
                    valoresActualizarInforme.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                    valoresActualizarInforme.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                    valoresActualizarInforme.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());
                    new DAO().actualizarBD(db, "informe_mantenimiento", valoresActualizarInforme, valoresWhereInforme);
                }

                // Saving moves the schedule to ESTADO_PROGRAMADO_INICIADO unless it is already
                // ESTADO_ATENDIDO_TECNICO or ESTADO_APROBADO, so a later status is never pushed
                // back. The in-memory cronograma is changed too, so the extras sent back carry the
                // new status.
                if (cronograma != null && cronograma.getEstado() != null && !cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO) && !cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO)) {
                    cronograma.setEstado(IConstantes.ESTADO_PROGRAMADO_INICIADO);
                    Map<String, Object> valoresActualizar = new HashMap<>();
                    Map<String, Object> valoresWhere = new HashMap<>();
                    valoresActualizar.put("estado", cronograma.getEstado());
                    valoresWhere.put("id", cronograma.getId());
                    new DAO().actualizarBD(db, "cronograma", valoresActualizar, valoresWhere);
                }

                // The report, activity and schedule writes commit together at endTransaction in
                // finally. An exception before this line rolls all of them back and reaches the
                // failure dialog in the catch.
                db.setTransactionSuccessful();

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.noPreventivoExitoso));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts a fresh list screen rather than returning to an existing one, so
                        // that screen reloads and shows the saved activity. finish removes this
                        // screen from the stack.
                        Intent intent = new Intent(ActualizarActividadNoPreventivaActivity.this, ActividadNoPreventivaActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("tecnicoSPI", tecnicoSPI);
                        b.putSerializable("cronograma", cronograma);
                        b.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                        b.putSerializable("textoCajaFiltro", textoCajaFiltro);
                        b.putSerializable("pantallaEmisora", pantallaEmisora);
                        intent.putExtras(b);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }catch (Exception e){
            Log.e("e",e.toString());
            // The failure dialog has no listener on its button, so accepting only dismisses it and
            // leaves the form as filled for another try.
            new AlertDialog.Builder(this).setMessage(getString(R.string.guardadoFallido)).setNegativeButton(getString(R.string.aceptar), null).show();
        }finally {
            // conexion is non-null only when validation passed and the connection was created.
            // That is also the only case in which a transaction was begun and must be ended.
            if(conexion!=null){
                db.endTransaction();
                db.close();
                conexion.close();
            }
        }

    }

    /**
     * Anchored to the save button. It shows black text on an orange background and an "X" action
     * handled by SnackAccionGenerica.
     */
    private void mostrarMensajeCamposVacios(View view) {
        Snackbar snackbar = Snackbar.make(view, R.string.exitenCamposVacios, Snackbar.LENGTH_LONG)
                .setAction("X", new SnackAccionGenerica()).setActionTextColor(Color.BLACK);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        sbView.setBackgroundColor(Color.rgb(251, 168, 37));
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActualizarActividadNoPreventivaActivity.this, ActividadNoPreventivaActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("tecnicoSPI", tecnicoSPI);
        b.putSerializable("cronograma", cronograma);
        b.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        b.putSerializable("textoCajaFiltro", textoCajaFiltro);
        b.putSerializable("pantallaEmisora", pantallaEmisora);
        intent.putExtras(b);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow reuses the back behavior. False is returned after this activity has
        // already finished itself.
        onBackPressed();
        return false;
    }
}
