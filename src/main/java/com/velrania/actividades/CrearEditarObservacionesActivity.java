/*
 * Lets a technician enter general observations, recommendations and required spare parts for one
 * maintenance schedule entry and save them to the local SQLite database. onCreate reloads the
 * schedule and its equipment by id from the intent extras, then consultarDatosInforme loads the
 * stored report or builds a new one, and its text fills the three fields. The form becomes
 * read-only once the schedule is approved or has a server send date. Saving runs
 * guardarParcialmente, then atualizarMantenimientoParcialmente, which validates through
 * isCamposLlenos and writes the report and the schedule state in one transaction. Both the success
 * dialog and back navigation reopen MantenimientoActivity with the five extras received.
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

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.Tecnico;
import com.velrania.generales.IConstantes;
import com.velrania.generales.SnackAccionGenerica;

import java.util.HashMap;
import java.util.Map;

public class CrearEditarObservacionesActivity extends AppCompatActivity{

    private TextView tvInformacionObservaciones;
    private EditText etObservaciones;
    private EditText etRecomendaciones;
    private EditText etRepuestos;
    private Button btnGuardar;

    /**
     * Navigation context read from the extras and forwarded to MantenimientoActivity on exit;
     * cronograma is replaced in onCreate by a copy read from the database.
     */
    private Tecnico tecnicoSPI;
    private Cronograma cronograma;
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro;
    private String pantallaEmisora;

    /**
     * Report being edited; consultarDatosInforme assigns it, and isCamposLlenos copies the
     * validated field text into it before any write.
     */
    private InformeMantenimiento informeMantenimiento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_editar_observaciones);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.observacionesDemas3));

        tvInformacionObservaciones = (TextView)findViewById(R.id.tvInformacionObservaciones);
        etObservaciones = (EditText)findViewById(R.id.etObservaciones);
        etRecomendaciones = (EditText)findViewById(R.id.etRecomendaciones);
        etRepuestos = (EditText)findViewById(R.id.etRepuestos);
        btnGuardar = (Button)findViewById(R.id.btnGuardar);

        informeMantenimiento = null;

        // All state loading and the save listener sit inside this check, so with no extras the
        // fields stay empty and the button has no click handler.
        final Bundle extras = getIntent().getExtras();
        if(extras != null) {

            tecnicoSPI = (Tecnico)extras.getSerializable("tecnicoSPI");
            cronograma = (Cronograma)extras.getSerializable("cronograma");
            // getInt returns 0 when the key is absent, so the boxed field always holds a number
            // after this line.
            codigoFiltroSeleccionado = extras.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = extras.getString("textoCajaFiltro");
            pantallaEmisora = extras.getString("pantallaEmisora");

            try {

                // Only the id of the passed schedule is used as a filter, and the first row
                // returned replaces the serialized copy, so the screen works on the stored values
                // rather than those the previous screen held.
                Cronograma cronogramaFiltro = new Cronograma();
                cronogramaFiltro.setId(cronograma.getId());
                DAO daoCronograma = new DAO();
                cronograma = daoCronograma.getCronograma(this, cronogramaFiltro).get(0);

                // The equipment is reloaded the same way and attached to the schedule, because the
                // new-report and insert paths read its measurement flag, phase count and client.
                Equipo equipoFiltro = new Equipo();
                equipoFiltro.setId(cronograma.getEquipo().getId());
                DAO daoEquipo = new DAO();
                cronograma.setEquipo(daoEquipo.getEquipos(this, equipoFiltro).get(0));

                // Must follow the two reloads above, since a new report copies cronograma and
                // takes its phase count from the attached equipment.
                consultarDatosInforme();
                etObservaciones.setText(informeMantenimiento.getObservacionesGenerales());
                etRecomendaciones.setText(informeMantenimiento.getRecomendaciones());
                etRepuestos.setText(informeMantenimiento.getRepuestosRequeridos());

                // Approved schedules, or ones with a server send date, get a read-only form: the
                // save button is hidden, the fields are disabled and the optional fields lose
                // their hints.
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    tvInformacionObservaciones.setText(R.string.informacionObservaciones);
                    btnGuardar.setVisibility(View.GONE);
                    etObservaciones.setEnabled(false);
                    etRecomendaciones.setEnabled(false);
                    etRepuestos.setEnabled(false);
                    etRecomendaciones.setHint("");
                    etRepuestos.setHint("");
                }

            } catch (Exception e) {
                // Errors are only logged; the screen still opens with whatever was filled in
                // before the exception.
                Log.e("e",e.toString());
            }

            btnGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guardarParcialmente();
                }
            });

        }

    }

    /**
     * Looks up the report by schedule id. If nothing usable returns (null, or no linked schedule
     * id), a new unsaved report linked to cronograma is built; otherwise the stored texts are kept
     * and the report is re-linked to the loaded cronograma so the save path can reach its
     * equipment and client.
     */
    public void  consultarDatosInforme(){

        try {

            informeMantenimiento = new InformeMantenimiento();
            // The filter report carries only the schedule id.
            informeMantenimiento.getCronograma().setId(cronograma.getId());

            DAO daoInformeMantenimiento = new DAO();
            informeMantenimiento = daoInformeMantenimiento.getInformeMantenimiento(this, informeMantenimiento);

            if (informeMantenimiento == null || informeMantenimiento.getCronograma() == null || informeMantenimiento.getCronograma().getId() == null) {

                informeMantenimiento = new InformeMantenimiento();
                informeMantenimiento.setCronograma(cronograma);

                // Phase count snapshot: with measurements set to SI and 3 phases on the equipment,
                // 3 is stored; with measurements not SI, or phases null or 0, 0 is stored.
                if (informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0) {
                    informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                } else {
                    informeMantenimiento.setNumeroFasesMomento(0);
                }


            } else {
                informeMantenimiento.setCronograma(cronograma);
            }

        } catch (Exception e) {
            Log.e("error", e.toString());
        }

    }

    /**
     * Queries the database again instead of relying on informeMantenimiento, so the choice between
     * insert ("C") and update ("E") reflects whether a row for this schedule exists at the moment
     * of saving.
     */
    public void guardarParcialmente(){

        try {

            InformeMantenimiento informeMantenimientoFiltro = new InformeMantenimiento();
            informeMantenimientoFiltro.getCronograma().setId(cronograma.getId());

            DAO daoInformeMantenimiento = new DAO();
            InformeMantenimiento informeExistente = daoInformeMantenimiento.getInformeMantenimiento(this,informeMantenimientoFiltro);
            if (informeExistente == null || informeExistente.getCronograma().getId() == null) {
                atualizarMantenimientoParcialmente("C");

            } else {
                atualizarMantenimientoParcialmente("E");
            }

        } catch (Exception e) {
            Log.e("e",e.toString());
        }
    }

    /**
     * Validates the form and copies it into informeMantenimiento. Observations are required: blank
     * or whitespace-only text sets an error on that field and makes the result false.
     * Recommendations and spare parts are optional and store null when blank. Values are trimmed,
     * so "  ok " is stored as "ok".
     */
    private boolean isCamposLlenos() {

        boolean  camposLlenos =  true;

        if (etObservaciones != null && etObservaciones.getText() != null && !etObservaciones.getText().toString().trim().equals("")) {
            informeMantenimiento.setObservacionesGenerales(etObservaciones.getText().toString().trim());
        } else{
            camposLlenos =  false;
            etObservaciones.setError(getString(R.string.informacionRequerida));
        }

        if (etRecomendaciones != null && etRecomendaciones.getText() != null && !etRecomendaciones.getText().toString().trim().equals("")) {
            informeMantenimiento.setRecomendaciones(etRecomendaciones.getText().toString().trim());
        } else{
            informeMantenimiento.setRecomendaciones(null);
        }

        if (etRepuestos != null && etRepuestos.getText() != null && !etRepuestos.getText().toString().trim().equals("")) {
            informeMantenimiento.setRepuestosRequeridos(etRepuestos.getText().toString().trim());
        } else{
            informeMantenimiento.setRepuestosRequeridos(null);
        }

        // The snackbar appears once per check, not once per empty field.
        if (!camposLlenos) {
            mostrarMensajeCamposVacios(btnGuardar);
        }

        return camposLlenos;

    }

    /**
     * "C" inserts a new row; any other value updates the row matching id_cronograma. Both branches
     * copy the client's representative, signature and position from the equipment at save time.
     * Only the insert writes numero_fases_momento, so later updates leave the first stored phase
     * count unchanged.
     */
    public void atualizarMantenimientoParcialmente(String estado){

        ConexionSQLite conn = null; SQLiteDatabase db = null;

        try {

            // Validation runs before the connection opens, so an incomplete form writes nothing.
            if (isCamposLlenos()) {


                conn = new ConexionSQLite(this);
                db = conn.getWritableDatabase();
                // The report write and the schedule state change share one transaction: if any
                // step throws, setTransactionSuccessful is skipped and endTransaction in finally
                // rolls both back.
                db.beginTransaction();

                if(estado.equals("C")) {
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    Map<String, Object> informeInsert = new HashMap<>();
                    informeInsert.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                    informeInsert.put("numero_fases_momento", informeMantenimiento.getNumeroFasesMomento());
                    informeInsert.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                    informeInsert.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                    informeInsert.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());
                    informeInsert.put("observaciones_generales", informeMantenimiento.getObservacionesGenerales());
                    informeInsert.put("recomendaciones", informeMantenimiento.getRecomendaciones());
                    informeInsert.put("repuestos_requeridos",informeMantenimiento.getRepuestosRequeridos());

                    new DAO().insertarBD(db, "informe_mantenimiento", informeInsert);


                } else {
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    Map<String, Object> informeWhere = new HashMap<>();
                    informeWhere.put("id_cronograma",informeMantenimiento.getCronograma().getId());

                    Map<String, Object> informeUpdate = new HashMap<>();
                    informeUpdate.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                    informeUpdate.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                    informeUpdate.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());
                    informeUpdate.put("observaciones_generales", informeMantenimiento.getObservacionesGenerales());
                    informeUpdate.put("recomendaciones", informeMantenimiento.getRecomendaciones());
                    informeUpdate.put("repuestos_requeridos",informeMantenimiento.getRepuestosRequeridos());

                    new DAO().actualizarBD(db,"informe_mantenimiento",informeUpdate, informeWhere);
                }

                // The schedule moves to the started state only when it has a state that is neither
                // attended by the technician nor approved, so those states are never moved back; a
                // schedule without a state is left untouched.
                if (cronograma != null && cronograma.getEstado() != null && !cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO) && !cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO)) {
                    cronograma.setEstado(IConstantes.ESTADO_PROGRAMADO_INICIADO);

                    Map<String, Object> cronogramaUpdate = new HashMap<>();
                    Map<String, Object> cronogramaWhere = new HashMap<>();
                    cronogramaUpdate.put("estado", cronograma.getEstado());
                    cronogramaWhere.put("id", cronograma.getId());

                    new DAO().actualizarBD(db,"cronograma",cronogramaUpdate, cronogramaWhere);
                }

                // Only marks the transaction; the commit happens when endTransaction runs in the
                // finally block.
                db.setTransactionSuccessful();

                // Non-cancelable, so the accept button is the only way out, and it leaves for
                // MantenimientoActivity carrying the cronograma updated above.
                AlertDialog.Builder builder = new AlertDialog.Builder(CrearEditarObservacionesActivity.this);
                builder.setMessage(getString(R.string.observacionesExitoso));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intentPrincipal = new Intent(CrearEditarObservacionesActivity.this,MantenimientoActivity.class);
                        Bundle extrasPrincipal = new Bundle();

                        extrasPrincipal.putSerializable("tecnicoSPI",tecnicoSPI);
                        extrasPrincipal.putSerializable("cronograma",cronograma);
                        extrasPrincipal.putSerializable("codigoFiltroSeleccionado",codigoFiltroSeleccionado);
                        extrasPrincipal.putSerializable("textoCajaFiltro",textoCajaFiltro);
                        extrasPrincipal.putSerializable("pantallaEmisora",pantallaEmisora);

                        intentPrincipal.putExtras(extrasPrincipal);

                        startActivity(intentPrincipal);
                        finish();
                        // Sets the slide animation for the switch that finish and the new activity
                        // produce.
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        dialog.cancel();

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }

        } catch (Exception e) {
            Log.e("e",e.toString());
            // On failure the user stays on this screen with the entered text and sees a failure
            // message.
            new AlertDialog.Builder(CrearEditarObservacionesActivity.this).setMessage(getString(R.string.guardadoFallido)).setNegativeButton(getString(R.string.aceptar), null).show();
        } finally {
            // The connection is only opened when the required fields are filled
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (conn != null) {
                conn.close();
            }
        }

    }

    /**
     * Shows a long snackbar anchored to the given view with black message and action text, an "X"
     * action handled by SnackAccionGenerica and a custom RGB background.
     */
    private void mostrarMensajeCamposVacios(View contenedor) {
        Snackbar snackbar = Snackbar.make(contenedor, R.string.exitenCamposVacios, Snackbar.LENGTH_LONG)
                .setAction("X", new SnackAccionGenerica())
                .setActionTextColor(Color.BLACK);

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        snackbarView.setBackgroundColor(Color.rgb(251,168,37));
        snackbar.show();
    }

    /**
     * Starts a fresh MantenimientoActivity with the five extras and finishes this one, so the
     * previous screen receives the schedule as reloaded here rather than its own earlier copy.
     */
    @Override
    public void onBackPressed() {

        Intent intentPrincipal = new Intent(CrearEditarObservacionesActivity.this,MantenimientoActivity.class);
        Bundle extrasPrincipal = new Bundle();

        extrasPrincipal.putSerializable("tecnicoSPI",tecnicoSPI);
        extrasPrincipal.putSerializable("cronograma",cronograma);
        extrasPrincipal.putSerializable("codigoFiltroSeleccionado",codigoFiltroSeleccionado);
        extrasPrincipal.putSerializable("textoCajaFiltro",textoCajaFiltro);
        extrasPrincipal.putSerializable("pantallaEmisora",pantallaEmisora);

        intentPrincipal.putExtras(extrasPrincipal);
        startActivity(intentPrincipal);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Routes the toolbar up arrow through onBackPressed so both exits pass the same extras.
     */
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return false;
    }


}
