/*
 * Lets a technician enter the voltage and the unit (VAC or VDC) of one battery in a schedule's
 * maintenance report, and stores it in the local SQLite database. onCreate reloads the schedule
 * and its equipment through DAO, builds the report and its battery list with consultarBaterias,
 * and shows the battery received in the extras. The inputs are locked when the schedule is
 * approved or already has a server send date. A save runs guardarParcialmente, then
 * atualizarMantenimientoParcialmente, which validates through isCamposLlenos and writes everything
 * in one transaction. After a save, and on back or up navigation, the screen opens
 * BateriasActivity with the same extras it received.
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
import com.velrania.beans.BateriaMantenimiento;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;
import com.velrania.generales.SnackAccionGenerica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActualizarBateriaActivity extends AppCompatActivity
{
    private TextView tvInformacionBaterias;
    private RadioRealButtonGroup grpVoltaje;
    private RadioRealButton rdbVac, rdbVdc;
    private EditText etVoltaje;
    /**
     * The battery being edited, taken from the extras. isCamposLlenos copies the typed voltage and
     * the chosen unit into it before any write.
     */
    private BateriaMantenimiento bateriaMantenimiento;
    /**
     * The schedule's report, built by consultarBaterias. Its battery list supplies the rows when a
     * full set of batteries is inserted.
     */
    private InformeMantenimiento informeMantenimiento;
    private Cronograma cronograma;
    private Tecnico tecnicoSPI;
    private Button btnGuardar;

    /**
     * These three values are only read from the extras and passed back unchanged to
     * BateriasActivity.
     */
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro;
    private String pantallaEmisora;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_bateria);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.bateria));

        tvInformacionBaterias           = (TextView) findViewById(R.id.tvInformacionBaterias);
        grpVoltaje                      = (RadioRealButtonGroup) findViewById(R.id.grpVoltaje);
        rdbVac                      = (RadioRealButton) findViewById(R.id.rdbVac);
        rdbVdc                       = (RadioRealButton) findViewById(R.id.rdbVdc);
        etVoltaje                       = (EditText) findViewById(R.id.etVoltaje);
        btnGuardar                      = (Button) findViewById(R.id.btnGuardar);

        informeMantenimiento            = null;

        // Without extras nothing is loaded and the save button gets no listener.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            tecnicoSPI              = (Tecnico) extras.getSerializable("tecnicoSPI");
            cronograma              = (Cronograma) extras.getSerializable("cronograma");
            codigoFiltroSeleccionado = extras.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro         = extras.getString("textoCajaFiltro");
            pantallaEmisora         = extras.getString("pantallaEmisora");

            try
            {
                // Only the id of the schedule passed in is used. The schedule and then its
                // equipment are read again from the database, and get(0) throws when no row
                // matches, so the catch below skips the rest of the setup.
                Cronograma c            = new Cronograma();
                c.setId(cronograma.getId());
                cronograma              = new DAO().getCronograma(this, c).get(0);

                Equipo e                = new Equipo();
                e.setId(cronograma.getEquipo().getId());
                cronograma.setEquipo(new DAO().getEquipos(this, e).get(0));

                // consultarBaterias must run after the equipment is reloaded, because its fallback
                // branch reads the equipment's battery flag and battery count.
                consultarBaterias();

                bateriaMantenimiento    = (BateriaMantenimiento) extras.getSerializable("bateriaMantenimiento");
                if(bateriaMantenimiento.getVoltaje() != null)
                    etVoltaje.setText("" + bateriaMantenimiento.getVoltaje());
                // For battery number 3 the title starts with "V(B3)", followed by the voltage and
                // battery labels and the number again.
                getSupportActionBar().setTitle("V(B" + bateriaMantenimiento.getNumeroBateria() + ") " + getString(R.string.voltaje2) + " " + getString(R.string.bateria) + " " + bateriaMantenimiento.getNumeroBateria());

                // A schedule that is approved or already has a server send date is read-only: the
                // save button is hidden and the voltage field is disabled.
                if(cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null))
                {
                    btnGuardar.setVisibility(View.GONE);
                    etVoltaje.setEnabled(false);
                    tvInformacionBaterias.setText(R.string.bateriasInformacion2);
                }

                // A unit is preselected only for a stored battery (one with an id) that has a
                // voltage and non-blank units. In read-only mode the other button is disabled, so
                // the shown unit cannot change.
                if(bateriaMantenimiento.getId() != null && bateriaMantenimiento.getVoltaje() != null && bateriaMantenimiento.getUnidades() != null && !bateriaMantenimiento.getUnidades().trim().equals(""))
                {
                    // Any stored unit other than VAC is shown as VDC.
                    if(bateriaMantenimiento.getUnidades().trim().equals(IConstantes.VAC))
                    {
                        rdbVac.setChecked(true);
                        grpVoltaje.setPosition(IConstantes.CODIGO_VAC);
                        if(cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null))
                            rdbVdc.setEnabled(false);
                    }
                    else
                    {
                        rdbVdc.setChecked(true);
                        grpVoltaje.setPosition(IConstantes.CODIGO_VDC);
                        if(cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null))
                            rdbVac.setEnabled(false);
                    }
                }
                else
                {
                    // With no stored unit, a read-only schedule disables both unit buttons.
                    if(cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null))
                    {
                        rdbVac.setEnabled(false);
                        rdbVdc.setEnabled(false);
                    }
                }
            }
            catch(Exception e) {Log.e("e", e.toString()); }

            // The listener is set outside the try, so the button still saves even if loading
            // failed part way.
            btnGuardar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    guardarParcialmente();
                }
            });
        }
    }

    /**
     * Builds the report of the current schedule. If a report row exists, it is linked to the
     * reloaded schedule and gets its stored battery rows. Otherwise an unsaved report is built in
     * memory, with empty batteries numbered from 1 up to the equipment's battery count.
     */
    public void consultarBaterias()
    {
        try
        {
            informeMantenimiento                            = new InformeMantenimiento();
            informeMantenimiento.getCronograma().setId(cronograma.getId());
            informeMantenimiento                            = new DAO().getInformeMantenimiento(this, informeMantenimiento);
            // The DAO result counts as an existing report only when it is non-null and carries a
            // schedule id.
            if(informeMantenimiento != null && informeMantenimiento.getCronograma() != null && informeMantenimiento.getCronograma().getId() != null)
            {
                informeMantenimiento.setCronograma(cronograma);
                informeMantenimiento.settBaterias(new ArrayList<BateriaMantenimiento>());
                BateriaMantenimiento bateria_temp           = new BateriaMantenimiento();
                bateria_temp.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());
                informeMantenimiento.settBaterias(new DAO().getBateriasMantenimiento(this, bateria_temp));
            }
            else
            {
                informeMantenimiento = new InformeMantenimiento();
                informeMantenimiento.setCronograma(cronograma);
                informeMantenimiento.settBaterias(new ArrayList<BateriaMantenimiento>());
                // Equipment flagged SI for batteries with a count of 4 gives batteries numbered 1,
                // 2, 3 and 4, all with no voltage. A null count, a zero count or another flag
                // leaves the list empty.
                if(informeMantenimiento.getCronograma().getEquipo().getContieneBaterias().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() > 0)
                {
                    for(int i = 1; i <= informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias(); i++)
                    {
                        BateriaMantenimiento bateria            = new BateriaMantenimiento();
                        bateria.setNumeroBateria(i);
                        bateria.setInformeMantenimiento(informeMantenimiento);
                        informeMantenimiento.gettBaterias().add(bateria);
                    }
                }
                // The phase count is copied only when the equipment's measurements flag is SI and
                // the count is positive; otherwise 0 is recorded.
                if(informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0)
                    informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                else
                    informeMantenimiento.setNumeroFasesMomento(0);
            }
        }
        catch(Exception e) {Log.e("error", e.toString()); }
    }

    /**
     * Checks the database again instead of trusting the field, because the field may hold an
     * unsaved report built in memory. An existing report row leads to the update path "E"; none
     * leads to "C", which inserts the report and all its batteries.
     */
    public void guardarParcialmente()
    {
        try
        {
            InformeMantenimiento informeMantenimientoTemp = new InformeMantenimiento();
            informeMantenimientoTemp.getCronograma().setId(cronograma.getId());
            informeMantenimientoTemp                        = new DAO().getInformeMantenimiento(this, informeMantenimientoTemp);
            if(informeMantenimientoTemp != null && informeMantenimientoTemp.getCronograma().getId() != null)
                atualizarMantenimientoParcialmente("E");
            else
                atualizarMantenimientoParcialmente("C");
        }
        catch(Exception e) {Log.e("e", e.toString()); }
    }

    /**
     * Validates the form and copies its values into bateriaMantenimiento. Both checks always run,
     * so a missing voltage and a missing unit are handled in the same pass.
     */
    private boolean isCamposLlenos()
    {
        boolean todoInformeLleno                = true;
        // The typed text is rounded to IConstantes.DECIMALES_REDONDEAR places and stored on the
        // battery as a side effect of validation; a decimal comma is read as a point ("12,5" gives
        // 12.5); text that BigDecimal cannot parse throws, and the caller's catch then skips the
        // save.
        if(etVoltaje != null && etVoltaje.getText() != null && !etVoltaje.getText().toString().trim().equals(""))
            bateriaMantenimiento.setVoltaje(new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltaje.getText().toString()), IConstantes.DECIMALES_REDONDEAR));
        else
        {
            // A blank voltage also clears any voltage held on the battery, and marks the field
            // with an error.
            bateriaMantenimiento.setVoltaje(null);
            etVoltaje.setError(getString(R.string.informacionRequerida));
            todoInformeLleno                    = false;
        }
        // If both unit buttons were somehow checked, VAC wins. A missing unit only makes the
        // result false, with no field error.
        if(rdbVac.isChecked() || rdbVdc.isChecked())
        {
            if(rdbVac.isChecked())
                bateriaMantenimiento.setUnidades(IConstantes.VAC);
            else
                bateriaMantenimiento.setUnidades(IConstantes.VDC);
        }
        else
            todoInformeLleno                = false;

        // Any failed check shows a single snackbar anchored to the save button.
        if(!todoInformeLleno)
            mostrarMensajeCamposVacios(btnGuardar);

        return todoInformeLleno;
    }

    /**
     * Writes the edited battery for "C" (create) or any other type (update). It returns without
     * writing when validation fails.
     */
    public void atualizarMantenimientoParcialmente(String tipoGuardado)
    {
        SQLiteDatabase db   = null;
        ConexionSQLite con  = null;

        try
        {
            boolean todoInformeLleno = isCamposLlenos();

            if(todoInformeLleno)
            {
                boolean nuevaCreacionVoltajesBaterias = false;
                // On the update path with no battery rows loaded, the full numbered list is
                // rebuilt. The flag then routes the save to inserting the whole set instead of
                // updating one row by id.
                if(!tipoGuardado.equals("C") && (informeMantenimiento.gettBaterias() == null || informeMantenimiento.gettBaterias().size() <= 0))
                {
                    nuevaCreacionVoltajesBaterias   = true;
                    informeMantenimiento.settBaterias(new ArrayList<BateriaMantenimiento>());
                    if(informeMantenimiento.getCronograma().getEquipo().getContieneBaterias().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() > 0)
                    {
                        for(int i = 1; i <= informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias(); i++)
                        {
                            BateriaMantenimiento bateria = new BateriaMantenimiento();
                            bateria.setNumeroBateria(i);
                            bateria.setInformeMantenimiento(informeMantenimiento);
                            informeMantenimiento.gettBaterias().add(bateria);
                        }
                    }
                }
                // All writes share one transaction, and it is marked successful only at the end.
                // An exception before that point lets endTransaction in the finally block roll
                // everything back.
                con = new ConexionSQLite(this);
                db  = con.getWritableDatabase();
                db.beginTransaction();

                if(tipoGuardado.equals("C"))
                {
                    // The client's representative, signature and role are copied onto the report
                    // at save time.
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    Map<String, Object> informeMantenimientoValores = new HashMap<String, Object>();
                    informeMantenimientoValores.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                    informeMantenimientoValores.put("numero_fases_momento", informeMantenimiento.getNumeroFasesMomento());
                    informeMantenimientoValores.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                    informeMantenimientoValores.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                    informeMantenimientoValores.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());
                    new DAO().insertarBD(db, "informe_mantenimiento", informeMantenimientoValores);

                    // Every battery in the list is inserted. For the battery whose number matches
                    // the edited one, only the loop variable is replaced, so its row takes the
                    // edited voltage while the list keeps the old object. Every row gets the
                    // edited battery's unit. For example, with 3 batteries and battery 2 saved as
                    // 12.5 VDC, the rows are (null, 1, VDC), (12.5, 2, VDC) and (null, 3, VDC).
                    for(BateriaMantenimiento b: informeMantenimiento.gettBaterias())
                    {
                        if(bateriaMantenimiento.getNumeroBateria().intValue() == b.getNumeroBateria().intValue())
                            b                       = bateriaMantenimiento;

                        Map<String, Object> bateriaValores = new HashMap<String, Object>();
                        bateriaValores.put("voltaje", b.getVoltaje());
                        bateriaValores.put("numero_bateria", b.getNumeroBateria());
                        bateriaValores.put("unidades", bateriaMantenimiento.getUnidades());
                        bateriaValores.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        new DAO().insertarBD(db, "baterias_mantenimiento", bateriaValores);
                    }
                }
                else
                {
                    // When battery rows already exist, only the edited battery's row is updated,
                    // matched by its id.
                    if(!nuevaCreacionVoltajesBaterias && informeMantenimiento.gettBaterias() != null && informeMantenimiento.gettBaterias().size() > 0)
                    {
                        Map<String, Object> comparacionValorBateria = new HashMap<String, Object>();
                        comparacionValorBateria.put("id", bateriaMantenimiento.getId());
                        Map<String, Object> valoresBateria = new HashMap<String, Object>();
                        valoresBateria.put("voltaje", bateriaMantenimiento.getVoltaje());
                        valoresBateria.put("numero_bateria", bateriaMantenimiento.getNumeroBateria());
                        valoresBateria.put("unidades", bateriaMantenimiento.getUnidades());
                        valoresBateria.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        new DAO().actualizarBD(db, "baterias_mantenimiento", valoresBateria, comparacionValorBateria);
                    }
                    else
                    {
                        // Same insert pattern as the create branch: the matching number takes the
                        // edited values, and every row gets the edited unit.
                        for(BateriaMantenimiento b : informeMantenimiento.gettBaterias())
                        {
                            if(bateriaMantenimiento.getNumeroBateria().intValue() == b.getNumeroBateria().intValue())
                                b                       = bateriaMantenimiento;

                            Map<String, Object> valoresBateria = new HashMap<String, Object>();
                            valoresBateria.put("voltaje", b.getVoltaje());
                            valoresBateria.put("numero_bateria", b.getNumeroBateria());
                            valoresBateria.put("unidades", bateriaMantenimiento.getUnidades());
                            valoresBateria.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                            new DAO().insertarBD(db, "baterias_mantenimiento", valoresBateria);
                        }
                    }
                    // The existing report row, matched by schedule id, is refreshed with the
                    // client's current data.
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    Map<String, Object> comparacionValorInformeMantenimiento = new HashMap<String, Object>();
                    comparacionValorInformeMantenimiento.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                    Map<String, Object> valoresInformeMantenimiento = new HashMap<String, Object>();
                    valoresInformeMantenimiento.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                    valoresInformeMantenimiento.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                    valoresInformeMantenimiento.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());
                    new DAO().actualizarBD(db, "informe_mantenimiento", valoresInformeMantenimiento, comparacionValorInformeMantenimiento);
                }
                // Marks the schedule as started unless it is already in "T" or "C"
                if(cronograma != null && cronograma.getEstado() != null && !cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO) && !cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO))
                {
                    cronograma.setEstado(IConstantes.ESTADO_PROGRAMADO_INICIADO);
                    Map<String, Object> valores_cronograma      = new HashMap<String, Object>();
                    Map<String, Object> comparacion_cronograma  = new HashMap<String, Object>();
                    valores_cronograma.put("estado", cronograma.getEstado());
                    comparacion_cronograma.put("id", cronograma.getId());
                    new DAO().actualizarBD(db, "cronograma", valores_cronograma, comparacion_cronograma);
                }
                // The transaction is marked successful before the dialog is shown, so the dialog's
                // button does not affect what is committed.
                db.setTransactionSuccessful();

                // The dialog is not cancelable, so the user must press accept. That opens
                // BateriasActivity with the schedule, whose state may now be changed, plus the
                // carried filter values, and then finishes this screen.
                AlertDialog.Builder dialogo = new AlertDialog.Builder(ActualizarBateriaActivity.this);
                dialogo.setMessage(getString(R.string.bateriaExitoso));
                dialogo.setCancelable(false);
                dialogo.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(ActualizarBateriaActivity.this, BateriasActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                        bundle.putSerializable("cronograma", cronograma);
                        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);

                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = dialogo.create();
                alertDialog.show();
            }
        }
        catch(Exception e)
        {
            // Any exception in validation or in the writes ends here and shows the save-failed
            // dialog; nothing is committed.
            Log.e("e", "" + e.toString());
            new AlertDialog.Builder(ActualizarBateriaActivity.this).setMessage(getString(R.string.guardadoFallido)).setNegativeButton(getString(R.string.aceptar), null).show();
        }
        finally
        {
            // endTransaction commits only if the transaction was marked successful, and otherwise
            // rolls back. The database is then closed, and the connection helper after it.
            if(db != null)
            {
                db.endTransaction();
                db.close();
            }
            if(con != null)
                con.close();
        }
    }

    /**
     * Shows the missing-fields message as a long snackbar with black text on an orange background
     * and an "X" action.
     */
    private void mostrarMensajeCamposVacios(View v)
    {
        Snackbar snackbar = Snackbar.make(v, R.string.exitenCamposVacios, Snackbar.LENGTH_LONG).setAction("X", new SnackAccionGenerica()).setActionTextColor(Color.BLACK);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        sbView.setBackgroundColor(Color.rgb(251, 168, 37));
        snackbar.show();
    }

    /**
     * Back always opens BateriasActivity explicitly and finishes this screen, instead of popping
     * the stack. Unsaved input is discarded.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, BateriasActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        bundle.putSerializable("cronograma", cronograma);
        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * The navigation is already done by onBackPressed, so false is returned.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return false;
    }
}
