/*
 * Shows and records the electrical measurements of one scheduled maintenance visit, for equipment
 * with one, two or three phases. onCreate reloads the cronograma and its equipo from the local
 * database. consultarDatosInforme then finds or builds the report, and asignarValoresLlenos picks
 * the matching phase panel and fills it from that report. The save button calls
 * guardarParcialmente, which asks the database whether a report row exists and passes "C" or "E"
 * to atualizarMantenimientoParcialmente. That method validates through isCamposLlenos, which
 * copies the form into the shared informeMantenimiento field, then writes the report and the
 * cronograma state in one transaction. Once the cronograma is approved or has a server send date,
 * the form is read-only, and both a finished save and back return to MantenimientoActivity with
 * the values the screen received.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;
import com.velrania.generales.SnackAccionGenerica;

import java.util.HashMap;
import java.util.Map;

/**
 * Every view field is looked up once in onCreate. The three phase panels share one layout, and
 * only the panel chosen by asignarValoresLlenos stays visible; the others are set to GONE but
 * their widgets still exist.
 */
public class MedicionesActivity extends AppCompatActivity {

    /**
     * Read from the extras and only forwarded to MantenimientoActivity; nothing here reads its
     * contents.
     */
    private Tecnico tecnicoSPI;
    /**
     * Filled from Bundle.getInt, which yields 0 when the key is absent, and only passed back when
     * leaving the screen.
     */
    private Integer codigoFiltroSeleccionado;
    /**
     * This and pantallaEmisora on the next line are kept only so they can be handed back unchanged
     * when the screen is left.
     */
    private String textoCajaFiltro;
    private String pantallaEmisora;
    /**
     * Starts as the copy from the extras and is replaced in onCreate by the database row, with its
     * equipo loaded. Its estado and server send date decide read-only mode, and a save may change
     * its estado in memory before it is passed on.
     */
    private Cronograma cronograma;
    /**
     * Its text is switched to R.string.informacionObservaciones when the form is locked.
     */
    private TextView tvInformacionMediciones;
    /**
     * Single-phase panel: three voltages, each with a VAC/VDC selector group of two buttons, plus
     * one current.
     */
    private LinearLayout lyMonofasico;
    private EditText etVoltajeFaseNeutro;
    private RadioRealButtonGroup grpVoltajeFaseNeutro;
    private RadioRealButton rdbVoltajeFaseNeutroVac;
    private RadioRealButton rdbVoltajeFaseNeutroVdc;
    private EditText etVoltajeFaseTierra;
    private RadioRealButtonGroup grpVoltajeFaseTierra;
    private RadioRealButton rdbVoltajeFaseTierraVac;
    private RadioRealButton rdbVoltajeFaseTierraVdc;
    private EditText etVoltajeNeutroTierra;
    private RadioRealButtonGroup grpVoltajeNeutroTierra;
    private RadioRealButton rdbVoltajeNeutroTierraVac;
    private RadioRealButton rdbVoltajeNeutroTierraVdc;
    private EditText etCorrienteFase;
    /**
     * Two-phase panel: the voltage between phases 1 and 2 and from each phase to ground, each with
     * its unit selector, plus two currents.
     */
    private LinearLayout lyBifasico;
    private EditText etVoltajeFase1A2;
    private RadioRealButtonGroup grpVoltajeFase1A2;
    private RadioRealButton rdbVoltajeFase1A2Vac;
    private RadioRealButton rdbVoltajeFase1A2Vdc;
    private EditText etVoltajeFase1Tierra;
    private RadioRealButtonGroup grpVoltajeFase1Tierra;
    private RadioRealButton rdbVoltajeFase1TierraVac;
    private RadioRealButton rdbVoltajeFase1TierraVdc;
    private EditText etVoltajeFase2Tierra;
    private RadioRealButtonGroup grpVoltajeFase2Tierra;
    private RadioRealButton rdbVoltajeFase2TierraVac;
    private RadioRealButton rdbVoltajeFase2TierraVdc;
    private EditText etCorrienteFase1;
    private EditText etCorrienteFase2;
    /**
     * Three-phase panel. The _3 widgets show report fields that the two-phase panel also uses
     * (VoltajeFase1A2, CorrienteFase1, CorrienteFase2 and unidadesFase1A2), so the report keeps a
     * single value for each, whichever panel fills it.
     */
    private LinearLayout lyTrifasico;
    private EditText etVoltajeFase1A2_3;
    private RadioRealButtonGroup grpVoltajeFase1A2_3;
    private RadioRealButton rdbVoltajeFase1A2Vac_3;
    private RadioRealButton rdbVoltajeFase1A2Vdc_3;
    private EditText etVoltajeFase1A3;
    private RadioRealButtonGroup grpVoltajeFase1A3;
    private RadioRealButton rdbVoltajeFase1A3Vac;
    private RadioRealButton rdbVoltajeFase1A3Vdc;
    private EditText etVoltajeFase2A3;
    private RadioRealButtonGroup grpVoltajeFase2A3;
    private RadioRealButton rdbVoltajeFase2A3Vac;
    private RadioRealButton rdbVoltajeFase2A3Vdc;
    private EditText etCorrienteFase1_3;
    private EditText etCorrienteFase2_3;
    private EditText etCorrienteFase3;
    /**
     * Hidden in read-only mode; also the anchor view for the empty-fields snackbar.
     */
    private Button btnGuardar;
    /**
     * Shared working report. consultarDatosInforme builds it, asignarValoresLlenos reads it,
     * isCamposLlenos fills it and atualizarMantenimientoParcialmente writes it. It is null only
     * until consultarDatosInforme has run.
     */
    private InformeMantenimiento informeMantenimiento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediciones);
        // Keeps the screen in portrait whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Assumes the theme supplies an action bar; the up arrow it enables is handled by
        // onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.mediciones3));

        // All views are looked up before the extras are read, because the load steps below fill,
        // hide and disable them.
        tvInformacionMediciones = (TextView) findViewById(R.id.tvInformacionMediciones);
        lyMonofasico = (LinearLayout) findViewById(R.id.lyMonofasico);
        etVoltajeFaseNeutro = (EditText) findViewById(R.id.etVoltajeFaseNeutro);
        grpVoltajeFaseNeutro = (RadioRealButtonGroup) findViewById(R.id.grpVoltajeFaseNeutro);
        rdbVoltajeFaseNeutroVac = (RadioRealButton) findViewById(R.id.rdbVoltajeFaseNeutroVac);
        rdbVoltajeFaseNeutroVdc = (RadioRealButton) findViewById(R.id.rdbVoltajeFaseNeutroVdc);
        etVoltajeFaseTierra = (EditText) findViewById(R.id.etVoltajeFaseTierra);
        grpVoltajeFaseTierra = (RadioRealButtonGroup) findViewById(R.id.grpVoltajeFaseTierra);
        rdbVoltajeFaseTierraVac = (RadioRealButton) findViewById(R.id.rdbVoltajeFaseTierraVac);
        rdbVoltajeFaseTierraVdc = (RadioRealButton) findViewById(R.id.rdbVoltajeFaseTierraVdc);
        etVoltajeNeutroTierra = (EditText) findViewById(R.id.etVoltajeNeutroTierra);
        grpVoltajeNeutroTierra = (RadioRealButtonGroup) findViewById(R.id.grpVoltajeNeutroTierra);
        rdbVoltajeNeutroTierraVac = (RadioRealButton) findViewById(R.id.rdbVoltajeNeutroTierraVac);
        rdbVoltajeNeutroTierraVdc = (RadioRealButton) findViewById(R.id.rdbVoltajeNeutroTierraVdc);
        etCorrienteFase = (EditText) findViewById(R.id.etCorrienteFase);

        // The two-phase widgets are looked up even when another panel will be shown, since
        // asignarValoresLlenos and isCamposLlenos refer to them by field.
        lyBifasico = (LinearLayout) findViewById(R.id.lyBifasico);
        etVoltajeFase1A2 = (EditText) findViewById(R.id.etVoltajeFase1A2);
        grpVoltajeFase1A2 = (RadioRealButtonGroup) findViewById(R.id.grpVoltajeFase1A2);
        rdbVoltajeFase1A2Vac = (RadioRealButton) findViewById(R.id.rdbVoltajeFase1A2Vac);
        rdbVoltajeFase1A2Vdc = (RadioRealButton) findViewById(R.id.rdbVoltajeFase1A2Vdc);
        etVoltajeFase1Tierra = (EditText) findViewById(R.id.etVoltajeFase1Tierra);
        grpVoltajeFase1Tierra = (RadioRealButtonGroup) findViewById(R.id.grpVoltajeFase1Tierra);
        rdbVoltajeFase1TierraVac = (RadioRealButton) findViewById(R.id.rdbVoltajeFase1TierraVac);
        rdbVoltajeFase1TierraVdc = (RadioRealButton) findViewById(R.id.rdbVoltajeFase1TierraVdc);
        etVoltajeFase2Tierra = (EditText) findViewById(R.id.etVoltajeFase2Tierra);
        grpVoltajeFase2Tierra = (RadioRealButtonGroup) findViewById(R.id.grpVoltajeFase2Tierra);
        rdbVoltajeFase2TierraVac = (RadioRealButton) findViewById(R.id.rdbVoltajeFase2TierraVac);
        rdbVoltajeFase2TierraVdc = (RadioRealButton) findViewById(R.id.rdbVoltajeFase2TierraVdc);
        etCorrienteFase1 = (EditText) findViewById(R.id.etCorrienteFase1);
        etCorrienteFase2 = (EditText) findViewById(R.id.etCorrienteFase2);

        // The three-phase widgets, with the _3 suffix where a name would clash with the two-phase
        // panel.
        lyTrifasico = (LinearLayout) findViewById(R.id.lyTrifasico);
        etVoltajeFase1A2_3 = (EditText) findViewById(R.id.etVoltajeFase1A2_3);
        grpVoltajeFase1A2_3 = (RadioRealButtonGroup) findViewById(R.id.grpVoltajeFase1A2_3);
        rdbVoltajeFase1A2Vac_3 = (RadioRealButton) findViewById(R.id.rdbVoltajeFase1A2Vac_3);
        rdbVoltajeFase1A2Vdc_3 = (RadioRealButton) findViewById(R.id.rdbVoltajeFase1A2Vdc_3);
        etVoltajeFase1A3 = (EditText) findViewById(R.id.etVoltajeFase1A3);
        grpVoltajeFase1A3 = (RadioRealButtonGroup) findViewById(R.id.grpVoltajeFase1A3);
        rdbVoltajeFase1A3Vac = (RadioRealButton) findViewById(R.id.rdbVoltajeFase1A3Vac);
        rdbVoltajeFase1A3Vdc = (RadioRealButton) findViewById(R.id.rdbVoltajeFase1A3Vdc);
        etVoltajeFase2A3 = (EditText) findViewById(R.id.etVoltajeFase2A3);
        grpVoltajeFase2A3 = (RadioRealButtonGroup) findViewById(R.id.grpVoltajeFase2A3);
        rdbVoltajeFase2A3Vac = (RadioRealButton) findViewById(R.id.rdbVoltajeFase2A3Vac);
        rdbVoltajeFase2A3Vdc = (RadioRealButton) findViewById(R.id.rdbVoltajeFase2A3Vdc);
        etCorrienteFase1_3 = (EditText) findViewById(R.id.etCorrienteFase1_3);
        etCorrienteFase2_3 = (EditText) findViewById(R.id.etCorrienteFase2_3);
        etCorrienteFase3 = (EditText) findViewById(R.id.etCorrienteFase3);

        btnGuardar = (Button) findViewById(R.id.btnGuardar);

        // Cleared so that no report is seen until consultarDatosInforme builds one for this
        // cronograma.
        informeMantenimiento = null;

        // Without extras nothing is loaded and no click listener is attached. The save button then
        // does nothing and all three panels stay visible.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            tecnicoSPI = (Tecnico) bundle.getSerializable("tecnicoSPI");
            cronograma = (Cronograma) bundle.getSerializable("cronograma");
            // The primitive from getInt is autoboxed into the Integer field; a missing key gives
            // 0.
            codigoFiltroSeleccionado = bundle.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = bundle.getString("textoCajaFiltro");
            pantallaEmisora = bundle.getString("pantallaEmisora");

            // Each step depends on the one before. An exception anywhere here is logged and the
            // rest of the block is skipped, so the form stays editable and may stay unfilled.
            try {
                // Only the id is used as the lookup key, so the bundle's copy is replaced by the
                // current database row, including an estado changed since the previous screen.
                Cronograma c = new Cronograma();
                c.setId(cronograma.getId());
                // get(0) takes the first matching row; an empty result throws, and cronograma then
                // keeps the bundle's copy because the assignment never happens.
                cronograma = new DAO().getCronograma(MedicionesActivity.this, c).get(0);
                // The equipo is reloaded by id as well, because consultarDatosInforme reads its
                // mediciones flag and phase count and the save reads its cliente.
                Equipo equipo = new Equipo();
                equipo.setId(cronograma.getEquipo().getId());
                cronograma.setEquipo(new DAO().getEquipos(MedicionesActivity.this, equipo).get(0));
                // Must run before asignarValoresLlenos, which chooses the panel from the report's
                // numeroFasesMomento.
                consultarDatosInforme();
                asignarValoresLlenos();
                // Read-only when the cronograma is approved or already has a server send date. The
                // text fields are disabled and the save button removed here. The unselected unit
                // buttons were already disabled by asignarValoresLlenos under the same condition.
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    tvInformacionMediciones.setText(R.string.informacionObservaciones);
                    btnGuardar.setVisibility(View.GONE);
                    etVoltajeFaseNeutro.setEnabled(false);
                    etVoltajeFaseTierra.setEnabled(false);
                    etVoltajeNeutroTierra.setEnabled(false);
                    etCorrienteFase.setEnabled(false);
                    etVoltajeFase1A2.setEnabled(false);
                    etVoltajeFase1Tierra.setEnabled(false);
                    etVoltajeFase2Tierra.setEnabled(false);
                    etCorrienteFase1.setEnabled(false);
                    etCorrienteFase2.setEnabled(false);
                    etVoltajeFase1A2_3.setEnabled(false);
                    etVoltajeFase1A3.setEnabled(false);
                    etVoltajeFase2A3.setEnabled(false);
                    etCorrienteFase1_3.setEnabled(false);
                    etCorrienteFase2_3.setEnabled(false);
                    etCorrienteFase3.setEnabled(false);
                }
            } catch (Exception e) {
                // The error is only logged; the user sees no message.
                Log.e("e", e.toString());
            }

            // Registered after the try block, so even when loading failed the button is wired. A
            // tap then runs guardarParcialmente against whatever cronograma is held.
            btnGuardar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        guardarParcialmente();
                    }
                }
            );
        }
    }

    /**
     * Finds the stored report for the current cronograma or starts a new one, so it needs
     * cronograma reloaded with its equipo first. A found report keeps the phase count stored with
     * it, even if the equipo's count has since changed. A new report takes its count from the
     * equipo.
     */
    public void consultarDatosInforme() {
        try {
            // The probe carries only the cronograma id; the DAO result replaces it on the next
            // lines.
            informeMantenimiento = new InformeMantenimiento();
            // Relies on a new InformeMantenimiento already holding a cronograma object, whose id
            // becomes the lookup key.
            informeMantenimiento.getCronograma().setId(cronograma.getId());
            informeMantenimiento = new DAO().getInformeMantenimiento(MedicionesActivity.this, informeMantenimiento);
            // Any of the three null checks counts as no stored report.
            if (informeMantenimiento == null || informeMantenimiento.getCronograma() == null || informeMantenimiento.getCronograma().getId() == null) {
                informeMantenimiento = new InformeMantenimiento();
                // A new report points at the reloaded cronograma, so the save can later reach the
                // cliente through getEquipo().
                informeMantenimiento.setCronograma(cronograma);
                // Phase count taken from the equipo only when mediciones equals IConstantes.SI and
                // numeroFases is above zero. An equipo with mediciones SI and numeroFases 3 gives
                // 3. An equipo with numeroFases null or 0, or mediciones not SI, gives 0.
                if (informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) &&
                informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null &&
                informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0) {
                    informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                } else {
                    // With 0, asignarValoresLlenos and isCamposLlenos only act if one of the phase
                    // constants equals 0.
                    informeMantenimiento.setNumeroFasesMomento(0);
                }
            } else {
                // The loaded report's cronograma is swapped for the fully loaded one, so the save
                // can read getEquipo().getCliente() through it.
                informeMantenimiento.setCronograma(cronograma);
            }
        } catch (Exception e) {
            // On an exception the field keeps whatever was last assigned, possibly the id-only
            // probe, and that value then decides what asignarValoresLlenos shows.
            Log.e("error",e.toString());
        }
    }

    /**
     * Queries the database again rather than trusting informeMantenimiento, because
     * consultarDatosInforme gives a new report a cronograma with an id, so the field alone cannot
     * tell whether a row exists. No row, or a row whose cronograma id is null, gives "C". Anything
     * else gives "E".
     */
    public void guardarParcialmente(){
        try {
            InformeMantenimiento i = new InformeMantenimiento();
            // Uses the held cronograma id; if onCreate failed before the reload, this is the id
            // from the extras.
            i.getCronograma().setId(cronograma.getId());
            i = new DAO().getInformeMantenimiento(MedicionesActivity.this, i);
            if (i == null || i.getCronograma().getId() == null) {
                atualizarMantenimientoParcialmente("C");
            } else {
                atualizarMantenimientoParcialmente("E");
            }
        } catch (Exception e) {
            // Exceptions raised inside atualizarMantenimientoParcialmente are caught there. This
            // catch only sees failures of the lookup itself, which are logged without telling the
            // user and without saving.
            Log.e("e",e.toString());
        }
    }

    /**
     * Chooses the panel by numeroFasesMomento, hides the other two and copies the stored values
     * into the visible widgets. A null value leaves its field as laid out. When numeroFasesMomento
     * is null or matches none of MONOFASICO, BIFASICO and TRIFASICO, nothing is hidden or filled.
     */
    private void asignarValoresLlenos() {
        if (informeMantenimiento != null && informeMantenimiento.getNumeroFasesMomento() != null && informeMantenimiento.getNumeroFasesMomento() == IConstantes.MONOFASICO) {
            lyBifasico.setVisibility(View.GONE);
            lyTrifasico.setVisibility(View.GONE);
            if (informeMantenimiento.getVoltajeFaseNeutro() != null) {
                // Shown through string concatenation, so the field gets the value's toString form.
                etVoltajeFaseNeutro.setText(informeMantenimiento.getVoltajeFaseNeutro() + "");
            }
            if (informeMantenimiento.getVoltajeFaseTierra() != null) {
                etVoltajeFaseTierra.setText(informeMantenimiento.getVoltajeFaseTierra() + "");
            }
            if (informeMantenimiento.getVoltajeNeutroTierra() != null) {
                etVoltajeNeutroTierra.setText(informeMantenimiento.getVoltajeNeutroTierra() + "");
            }
            if (informeMantenimiento.getCorrienteFase() != null) {
                etCorrienteFase.setText(informeMantenimiento.getCorrienteFase() + "");
            }
            // A stored unit is applied twice: the button is checked, which isCamposLlenos later
            // reads with isChecked, and the group is moved to the matching position. In read-only
            // mode the other button is disabled so the unit cannot be switched. A null or
            // unrecognised unit leaves both buttons unchecked, and the save is then refused until
            // one is chosen.
            if (informeMantenimiento.getUnidadesFaseNeutro() != null && informeMantenimiento.getUnidadesFaseNeutro().equals(IConstantes.VAC)) {
                rdbVoltajeFaseNeutroVac.setChecked(true);
                grpVoltajeFaseNeutro.setPosition(IConstantes.CODIGO_VAC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFaseNeutroVdc.setEnabled(false);
                }
            } else if (informeMantenimiento.getUnidadesFaseNeutro() != null && informeMantenimiento.getUnidadesFaseNeutro().equals(IConstantes.VDC)) {
                rdbVoltajeFaseNeutroVdc.setChecked(true);
                grpVoltajeFaseNeutro.setPosition(IConstantes.CODIGO_VDC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFaseNeutroVac.setEnabled(false);
                }
            }
            // Same unit pattern for the phase-to-ground voltage.
            if (informeMantenimiento.getUnidadesFaseTierra() != null && informeMantenimiento.getUnidadesFaseTierra().equals(IConstantes.VAC)) {
                rdbVoltajeFaseTierraVac.setChecked(true);
                grpVoltajeFaseTierra.setPosition(IConstantes.CODIGO_VAC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFaseTierraVdc.setEnabled(false);
                }
            } else if (informeMantenimiento.getUnidadesFaseTierra() != null && informeMantenimiento.getUnidadesFaseTierra().equals(IConstantes.VDC)) {
                rdbVoltajeFaseTierraVdc.setChecked(true);
                grpVoltajeFaseTierra.setPosition(IConstantes.CODIGO_VDC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFaseTierraVac.setEnabled(false);
                }
            }
            // Same unit pattern for the neutral-to-ground voltage.
            if (informeMantenimiento.getUnidadesNeutroTierra() != null && informeMantenimiento.getUnidadesNeutroTierra().equals(IConstantes.VAC)) {
                rdbVoltajeNeutroTierraVac.setChecked(true);
                grpVoltajeNeutroTierra.setPosition(IConstantes.CODIGO_VAC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeNeutroTierraVdc.setEnabled(false);
                }
            } else if (informeMantenimiento.getUnidadesNeutroTierra() != null && informeMantenimiento.getUnidadesNeutroTierra().equals(IConstantes.VDC)) {
                rdbVoltajeNeutroTierraVdc.setChecked(true);
                grpVoltajeNeutroTierra.setPosition(IConstantes.CODIGO_VDC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeNeutroTierraVac.setEnabled(false);
                }
            }
        } else if (informeMantenimiento != null && informeMantenimiento.getNumeroFasesMomento() != null && informeMantenimiento.getNumeroFasesMomento() == IConstantes.BIFASICO) {
            // Two-phase: VoltajeFase1A2, CorrienteFase1 and CorrienteFase2 go into the unsuffixed
            // widgets; the three-phase branch shows the same report fields in the _3 widgets.
            lyMonofasico.setVisibility(View.GONE);
            lyTrifasico.setVisibility(View.GONE);
            if (informeMantenimiento.getVoltajeFase1A2() != null) {
                etVoltajeFase1A2.setText(informeMantenimiento.getVoltajeFase1A2() + "");
            }
            if (informeMantenimiento.getVoltajeFase1Tierra() != null) {
                etVoltajeFase1Tierra.setText(informeMantenimiento.getVoltajeFase1Tierra() + "");
            }
            if (informeMantenimiento.getVoltajeFase2Tierra() != null) {
                etVoltajeFase2Tierra.setText(informeMantenimiento.getVoltajeFase2Tierra() + "");
            }
            if (informeMantenimiento.getCorrienteFase1() != null) {
                etCorrienteFase1.setText(informeMantenimiento.getCorrienteFase1() + "");
            }
            if (informeMantenimiento.getCorrienteFase2() != null) {
                etCorrienteFase2.setText(informeMantenimiento.getCorrienteFase2() + "");
            }
            // Same unit pattern as the single-phase block, applied to the three two-phase
            // voltages.
            if (informeMantenimiento.getUnidadesFase1A2() != null && informeMantenimiento.getUnidadesFase1A2().equals(IConstantes.VAC)) {
                rdbVoltajeFase1A2Vac.setChecked(true);
                grpVoltajeFase1A2.setPosition(IConstantes.CODIGO_VAC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase1A2Vdc.setEnabled(false);
                }
            } else if (informeMantenimiento.getUnidadesFase1A2() != null && informeMantenimiento.getUnidadesFase1A2().equals(IConstantes.VDC)) {
                rdbVoltajeFase1A2Vdc.setChecked(true);
                grpVoltajeFase1A2.setPosition(IConstantes.CODIGO_VDC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase1A2Vac.setEnabled(false);
                }
            }
            if (informeMantenimiento.getUnidadesFase1Tierra() != null && informeMantenimiento.getUnidadesFase1Tierra().equals(IConstantes.VAC)) {
                rdbVoltajeFase1TierraVac.setChecked(true);
                grpVoltajeFase1Tierra.setPosition(IConstantes.CODIGO_VAC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase1TierraVdc.setEnabled(false);
                }
            } else if (informeMantenimiento.getUnidadesFase1Tierra() != null && informeMantenimiento.getUnidadesFase1Tierra().equals(IConstantes.VDC)) {
                rdbVoltajeFase1TierraVdc.setChecked(true);
                grpVoltajeFase1Tierra.setPosition(IConstantes.CODIGO_VDC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase1TierraVac.setEnabled(false);
                }
            }
            if (informeMantenimiento.getUnidadesFase2Tierra() != null && informeMantenimiento.getUnidadesFase2Tierra().equals(IConstantes.VAC)) {
                rdbVoltajeFase2TierraVac.setChecked(true);
                grpVoltajeFase2Tierra.setPosition(IConstantes.CODIGO_VAC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase2TierraVdc.setEnabled(false);
                }
            } else if (informeMantenimiento.getUnidadesFase2Tierra() != null && informeMantenimiento.getUnidadesFase2Tierra().equals(IConstantes.VDC)) {
                rdbVoltajeFase2TierraVdc.setChecked(true);
                grpVoltajeFase2Tierra.setPosition(IConstantes.CODIGO_VDC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase2TierraVac.setEnabled(false);
                }
            }
        } else if (informeMantenimiento != null && informeMantenimiento.getNumeroFasesMomento() != null && informeMantenimiento.getNumeroFasesMomento() == IConstantes.TRIFASICO) {
            // Three-phase: the shared fields and unidadesFase1A2 go into the _3 widgets, while
            // VoltajeFase1A3, VoltajeFase2A3, CorrienteFase3 and their units exist only in this
            // panel.
            lyMonofasico.setVisibility(View.GONE);
            lyBifasico.setVisibility(View.GONE);
            if (informeMantenimiento.getVoltajeFase1A2() != null) {
                etVoltajeFase1A2_3.setText(informeMantenimiento.getVoltajeFase1A2() + "");
            }
            if (informeMantenimiento.getVoltajeFase1A3() != null) {
                etVoltajeFase1A3.setText(informeMantenimiento.getVoltajeFase1A3() + "");
            }
            if (informeMantenimiento.getVoltajeFase2A3() != null) {
                etVoltajeFase2A3.setText(informeMantenimiento.getVoltajeFase2A3() + "");
            }
            if (informeMantenimiento.getCorrienteFase1() != null) {
                etCorrienteFase1_3.setText(informeMantenimiento.getCorrienteFase1() + "");
            }
            if (informeMantenimiento.getCorrienteFase2() != null) {
                etCorrienteFase2_3.setText(informeMantenimiento.getCorrienteFase2() + "");
            }
            if (informeMantenimiento.getCorrienteFase3() != null) {
                etCorrienteFase3.setText(informeMantenimiento.getCorrienteFase3() + "");
            }
            // The shared unidadesFase1A2 drives the _3 selector here, not the two-phase one.
            if (informeMantenimiento.getUnidadesFase1A2() != null && informeMantenimiento.getUnidadesFase1A2().equals(IConstantes.VAC)) {
                rdbVoltajeFase1A2Vac_3.setChecked(true);
                grpVoltajeFase1A2_3.setPosition(IConstantes.CODIGO_VAC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase1A2Vdc_3.setEnabled(false);
                }
            } else if (informeMantenimiento.getUnidadesFase1A2() != null && informeMantenimiento.getUnidadesFase1A2().equals(IConstantes.VDC)) {
                rdbVoltajeFase1A2Vdc_3.setChecked(true);
                grpVoltajeFase1A2_3.setPosition(IConstantes.CODIGO_VDC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase1A2Vac_3.setEnabled(false);
                }
            }
            if (informeMantenimiento.getUnidadesFase1A3() != null && informeMantenimiento.getUnidadesFase1A3().equals(IConstantes.VAC)) {
                rdbVoltajeFase1A3Vac.setChecked(true);
                grpVoltajeFase1A3.setPosition(IConstantes.CODIGO_VAC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase1A3Vdc.setEnabled(false);
                }
            } else if (informeMantenimiento.getUnidadesFase1A3() != null && informeMantenimiento.getUnidadesFase1A3().equals(IConstantes.VDC)) {
                rdbVoltajeFase1A3Vdc.setChecked(true);
                grpVoltajeFase1A3.setPosition(IConstantes.CODIGO_VDC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase1A3Vac.setEnabled(false);
                }
            }
            if (informeMantenimiento.getUnidadesFase2A3() != null && informeMantenimiento.getUnidadesFase2A3().equals(IConstantes.VAC)) {
                rdbVoltajeFase2A3Vac.setChecked(true);
                grpVoltajeFase2A3.setPosition(IConstantes.CODIGO_VAC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase2A3Vdc.setEnabled(false);
                }
            } else if (informeMantenimiento.getUnidadesFase2A3() != null && informeMantenimiento.getUnidadesFase2A3().equals(IConstantes.VDC)) {
                rdbVoltajeFase2A3Vdc.setChecked(true);
                grpVoltajeFase2A3.setPosition(IConstantes.CODIGO_VDC);
                if (cronograma != null && (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null)) {
                    rdbVoltajeFase2A3Vac.setEnabled(false);
                }
            }
        }
    }

    /**
     * Validates the visible panel and, as it goes, copies each filled value and each chosen unit
     * into informeMantenimiento. Values pass through getValorRedondeado with
     * IConstantes.DECIMALES_REDONDEAR. Every input is checked, not just up to the first gap, so
     * all empty fields get their marker in one pass. Values already copied stay in the report even
     * when false is returned. Fields of the other panels are left as they were, and when no phase
     * branch matches it returns true without copying.
     */
    private boolean isCamposLlenos() {
        // Starts true and is only ever lowered, so one missing input is enough to refuse the save.
        boolean puedeIngresar = true;

        if (informeMantenimiento != null && informeMantenimiento.getNumeroFasesMomento() != null && informeMantenimiento.getNumeroFasesMomento() == IConstantes.MONOFASICO) {
            // Whitespace-only text counts as empty, and " 220 " is trimmed to "220" before
            // parsing. A decimal comma is read as a point, so "2,5" gives 2.5. Input such as
            // "1.2.3" makes new BigDecimal throw NumberFormatException, which aborts the whole save
            // instead of marking the field.
            if (etVoltajeFaseNeutro != null && etVoltajeFaseNeutro.getText() != null && !etVoltajeFaseNeutro.getText().toString().trim().equals("")) {
                informeMantenimiento.setVoltajeFaseNeutro(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltajeFaseNeutro.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                // The marker stays on the field until the user edits its text, which clears it.
                etVoltajeFaseNeutro.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etVoltajeFaseTierra != null && etVoltajeFaseTierra.getText() != null && !etVoltajeFaseTierra.getText().toString().trim().equals("")) {
                informeMantenimiento.setVoltajeFaseTierra(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltajeFaseTierra.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etVoltajeFaseTierra.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etVoltajeNeutroTierra != null && etVoltajeNeutroTierra.getText() != null && !etVoltajeNeutroTierra.getText().toString().trim().equals("")) {
                informeMantenimiento.setVoltajeNeutroTierra(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltajeNeutroTierra.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etVoltajeNeutroTierra.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etCorrienteFase != null && etCorrienteFase.getText() != null && !etCorrienteFase.getText().toString().trim().equals("")) {
                informeMantenimiento.setCorrienteFase(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etCorrienteFase.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etCorrienteFase.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }

            // A unit group with neither button checked blocks the save but marks nothing on
            // screen; only the snackbar tells the user. If both read as checked, VAC wins because
            // it is tested first.
            if (rdbVoltajeFaseNeutroVac.isChecked() || rdbVoltajeFaseNeutroVdc.isChecked()) {
                if (rdbVoltajeFaseNeutroVac.isChecked()) {
                    informeMantenimiento.setUnidadesFaseNeutro(IConstantes.VAC);
                } else {
                    informeMantenimiento.setUnidadesFaseNeutro(IConstantes.VDC);
                }
            } else {
                puedeIngresar = false;
            }
            if (rdbVoltajeFaseTierraVac.isChecked() || rdbVoltajeFaseTierraVdc.isChecked()) {
                if (rdbVoltajeFaseTierraVac.isChecked()) {
                    informeMantenimiento.setUnidadesFaseTierra(IConstantes.VAC);
                } else {
                    informeMantenimiento.setUnidadesFaseTierra(IConstantes.VDC);
                }
            } else {
                puedeIngresar = false;
            }
            if (rdbVoltajeNeutroTierraVac.isChecked() || rdbVoltajeNeutroTierraVdc.isChecked()) {
                if (rdbVoltajeNeutroTierraVac.isChecked()) {
                    informeMantenimiento.setUnidadesNeutroTierra(IConstantes.VAC);
                } else {
                    informeMantenimiento.setUnidadesNeutroTierra(IConstantes.VDC);
                }
            } else {
                puedeIngresar = false;
            }
        } else if (informeMantenimiento != null && informeMantenimiento.getNumeroFasesMomento() != null && informeMantenimiento.getNumeroFasesMomento() == IConstantes.BIFASICO) {
            // Two-phase branch: fills VoltajeFase1A2, CorrienteFase1 and CorrienteFase2, the same
            // report fields the three-phase branch fills from its _3 widgets.
            if (etVoltajeFase1A2 != null && etVoltajeFase1A2.getText() != null && !etVoltajeFase1A2.getText().toString().trim().equals("")) {
                informeMantenimiento.setVoltajeFase1A2(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltajeFase1A2.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etVoltajeFase1A2.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etVoltajeFase1Tierra != null && etVoltajeFase1Tierra.getText() != null && !etVoltajeFase1Tierra.getText().toString().trim().equals("")) {
                informeMantenimiento.setVoltajeFase1Tierra(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltajeFase1Tierra.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etVoltajeFase1Tierra.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etVoltajeFase2Tierra != null && etVoltajeFase2Tierra.getText() != null && !etVoltajeFase2Tierra.getText().toString().trim().equals("")) {
                informeMantenimiento.setVoltajeFase2Tierra(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltajeFase2Tierra.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etVoltajeFase2Tierra.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etCorrienteFase1 != null && etCorrienteFase1.getText() != null && !etCorrienteFase1.getText().toString().trim().equals("")) {
                informeMantenimiento.setCorrienteFase1(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etCorrienteFase1.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etCorrienteFase1.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etCorrienteFase2 != null && etCorrienteFase2.getText() != null && !etCorrienteFase2.getText().toString().trim().equals("")) {
                informeMantenimiento.setCorrienteFase2(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etCorrienteFase2.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etCorrienteFase2.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }

            // Same VAC-first unit rule as the single-phase branch.
            if (rdbVoltajeFase1A2Vac.isChecked() || rdbVoltajeFase1A2Vdc.isChecked()) {
                if (rdbVoltajeFase1A2Vac.isChecked()) {
                    informeMantenimiento.setUnidadesFase1A2(IConstantes.VAC);
                } else {
                    informeMantenimiento.setUnidadesFase1A2(IConstantes.VDC);
                }
            } else {
                puedeIngresar = false;
            }
            if (rdbVoltajeFase1TierraVac.isChecked() || rdbVoltajeFase1TierraVdc.isChecked()) {
                if (rdbVoltajeFase1TierraVac.isChecked()) {
                    informeMantenimiento.setUnidadesFase1Tierra(IConstantes.VAC);
                } else {
                    informeMantenimiento.setUnidadesFase1Tierra(IConstantes.VDC);
                }
            } else {
                puedeIngresar = false;
            }
            if (rdbVoltajeFase2TierraVac.isChecked() || rdbVoltajeFase2TierraVdc.isChecked()) {
                if (rdbVoltajeFase2TierraVac.isChecked()) {
                    informeMantenimiento.setUnidadesFase2Tierra(IConstantes.VAC);
                } else {
                    informeMantenimiento.setUnidadesFase2Tierra(IConstantes.VDC);
                }
            } else {
                puedeIngresar = false;
            }
        } else if (informeMantenimiento != null && informeMantenimiento.getNumeroFasesMomento() != null && informeMantenimiento.getNumeroFasesMomento() == IConstantes.TRIFASICO) {
            // Three-phase branch: reads the _3 widgets into the shared fields and adds the phase-3
            // values.
            if (etVoltajeFase1A2_3 != null && etVoltajeFase1A2_3.getText() != null && !etVoltajeFase1A2_3.getText().toString().trim().equals("")) {
                informeMantenimiento.setVoltajeFase1A2(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltajeFase1A2_3.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etVoltajeFase1A2_3.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etVoltajeFase1A3 != null && etVoltajeFase1A3.getText() != null && !etVoltajeFase1A3.getText().toString().trim().equals("")) {
                informeMantenimiento.setVoltajeFase1A3(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltajeFase1A3.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etVoltajeFase1A3.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etVoltajeFase2A3 != null && etVoltajeFase2A3.getText() != null && !etVoltajeFase2A3.getText().toString().trim().equals("")) {
                informeMantenimiento.setVoltajeFase2A3(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etVoltajeFase2A3.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etVoltajeFase2A3.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etCorrienteFase1_3 != null && etCorrienteFase1_3.getText() != null && !etCorrienteFase1_3.getText().toString().trim().equals("")) {
                informeMantenimiento.setCorrienteFase1(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etCorrienteFase1_3.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etCorrienteFase1_3.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etCorrienteFase2_3 != null && etCorrienteFase2_3.getText() != null && !etCorrienteFase2_3.getText().toString().trim().equals("")) {
                informeMantenimiento.setCorrienteFase2(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etCorrienteFase2_3.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etCorrienteFase2_3.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }
            if (etCorrienteFase3 != null && etCorrienteFase3.getText() != null && !etCorrienteFase3.getText().toString().trim().equals("")) {
                informeMantenimiento.setCorrienteFase3(
                        new ConsultarMetodosGenerales().getValorRedondeado(new ConsultarMetodosGenerales().getDecimalDigitado(etCorrienteFase3.getText().toString()),IConstantes.DECIMALES_REDONDEAR)
                );
            } else {
                etCorrienteFase3.setError(getString(R.string.informacionRequerida));
                puedeIngresar = false;
            }

            // The shared unidadesFase1A2 is taken from the _3 selector in this branch.
            if (rdbVoltajeFase1A2Vac_3.isChecked() || rdbVoltajeFase1A2Vdc_3.isChecked()) {
                if (rdbVoltajeFase1A2Vac_3.isChecked()) {
                    informeMantenimiento.setUnidadesFase1A2(IConstantes.VAC);
                } else {
                    informeMantenimiento.setUnidadesFase1A2(IConstantes.VDC);
                }
            } else {
                puedeIngresar = false;
            }
            if (rdbVoltajeFase1A3Vac.isChecked() || rdbVoltajeFase1A3Vdc.isChecked()) {
                if (rdbVoltajeFase1A3Vac.isChecked()) {
                    informeMantenimiento.setUnidadesFase1A3(IConstantes.VAC);
                } else {
                    informeMantenimiento.setUnidadesFase1A3(IConstantes.VDC);
                }
            } else {
                puedeIngresar = false;
            }
            if (rdbVoltajeFase2A3Vac.isChecked() || rdbVoltajeFase2A3Vdc.isChecked()) {
                if (rdbVoltajeFase2A3Vac.isChecked()) {
                    informeMantenimiento.setUnidadesFase2A3(IConstantes.VAC);
                } else {
                    informeMantenimiento.setUnidadesFase2A3(IConstantes.VDC);
                }
            } else {
                puedeIngresar = false;
            }
        }

        // A single snackbar is shown for all gaps, after every input has been examined.
        if (!puedeIngresar) {
            mostrarMensajeCamposVacios(btnGuardar);
        }

        return puedeIngresar;
    }

    /**
     * Validates the form and copies it into informeMantenimiento, then writes the report and,
     * where it applies, the new cronograma state in a single transaction. When a field is missing,
     * nothing is opened or written. Text that BigDecimal cannot parse throws before the database
     * is opened. The catch below logs it and tells the user that nothing was saved; the form
     * stays as entered.
     */
    public void atualizarMantenimientoParcialmente(String tipoGuardado){
        // Both start null so the finally block can tell whether anything was opened.
        SQLiteDatabase db = null;
        ConexionSQLite conexion = null;

        try {
            // isCamposLlenos both validates and fills informeMantenimiento, so the maps below read
            // the values just typed. When it returns false nothing else in this try runs, and the
            // snackbar is the only feedback.
            if (isCamposLlenos()) {
                conexion = new ConexionSQLite(MedicionesActivity.this);
                db = conexion.getWritableDatabase();
                // The report and the cronograma state are written in this one transaction. They
                // commit at endTransaction in finally only if setTransactionSuccessful was
                // reached.
                db.beginTransaction();
                // "C": the report does not exist yet and is inserted; otherwise it is updated
                if (tipoGuardado.equals("C")) {
                    // The cliente's representante, firma and cargo are copied into the report at
                    // each save, through the cronograma's loaded equipo, so each save records the
                    // cliente's current values.
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    // The insert carries numero_fases_momento and every measurement and unit
                    // column of all three panels. Columns of panels not in use get whatever the
                    // report held for them.
                    Map<String,Object> nuevoRegistro = new HashMap<>();
                    nuevoRegistro.put("id_cronograma",informeMantenimiento.getCronograma().getId());
                    nuevoRegistro.put("numero_fases_momento",informeMantenimiento.getNumeroFasesMomento());
                    nuevoRegistro.put("responsable_cliente_momento",informeMantenimiento.getResponsableClienteMomento());
                    nuevoRegistro.put("firma_cliente_momento",informeMantenimiento.getFirmaClienteMomento());
                    nuevoRegistro.put("cargo_cliente_momento",informeMantenimiento.getCargoClienteMomento());
                    nuevoRegistro.put("voltaje_fase_neutro",informeMantenimiento.getVoltajeFaseNeutro());
                    nuevoRegistro.put("voltaje_fase_tierra",informeMantenimiento.getVoltajeFaseTierra());
                    nuevoRegistro.put("voltaje_neutro_tierra",informeMantenimiento.getVoltajeNeutroTierra());
                    nuevoRegistro.put("corriente_fase",informeMantenimiento.getCorrienteFase());
                    nuevoRegistro.put("voltaje_fase_1_2",informeMantenimiento.getVoltajeFase1A2());
                    nuevoRegistro.put("voltaje_fase_1_tierra",informeMantenimiento.getVoltajeFase1Tierra());
                    nuevoRegistro.put("voltaje_fase_2_tierra",informeMantenimiento.getVoltajeFase2Tierra());
                    nuevoRegistro.put("corriente_fase_1",informeMantenimiento.getCorrienteFase1());
                    nuevoRegistro.put("corriente_fase_2",informeMantenimiento.getCorrienteFase2());
                    nuevoRegistro.put("voltaje_fase_1_3",informeMantenimiento.getVoltajeFase1A3());
                    nuevoRegistro.put("voltaje_fase_2_3",informeMantenimiento.getVoltajeFase2A3());
                    nuevoRegistro.put("corriente_fase_3",informeMantenimiento.getCorrienteFase3());
                    nuevoRegistro.put("unidades_fase_neutro",informeMantenimiento.getUnidadesFaseNeutro());
                    nuevoRegistro.put("unidades_fase_tierra",informeMantenimiento.getUnidadesFaseTierra());
                    nuevoRegistro.put("unidades_neutro_tierra",informeMantenimiento.getUnidadesNeutroTierra());
                    nuevoRegistro.put("unidades_fase_1_2",informeMantenimiento.getUnidadesFase1A2());
                    nuevoRegistro.put("unidades_fase_1_tierra",informeMantenimiento.getUnidadesFase1Tierra());
                    nuevoRegistro.put("unidades_fase_2_tierra",informeMantenimiento.getUnidadesFase2Tierra());
                    nuevoRegistro.put("unidades_fase_1_3",informeMantenimiento.getUnidadesFase1A3());
                    nuevoRegistro.put("unidades_fase_2_3",informeMantenimiento.getUnidadesFase2A3());
                    new DAO().insertarBD(db, "informe_mantenimiento", nuevoRegistro);
                } else {
                    // Same cliente copy as for an insert.
                    informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                    informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                    informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());

                    // Rows are matched on id_cronograma alone, so every report row with this
                    // cronograma id receives the new values.
                    Map<String,Object> criterios = new HashMap<>();
                    criterios.put("id_cronograma",informeMantenimiento.getCronograma().getId());
                    Map<String,Object> nuevosDatos = new HashMap<>();
                    // Unlike the insert, the update leaves numero_fases_momento untouched, so the
                    // phase count fixed when the row was created stays as it was.
                    nuevosDatos.put("responsable_cliente_momento",informeMantenimiento.getResponsableClienteMomento());
                    nuevosDatos.put("firma_cliente_momento",informeMantenimiento.getFirmaClienteMomento());
                    nuevosDatos.put("cargo_cliente_momento",informeMantenimiento.getCargoClienteMomento());
                    // These three columns are not edited on this screen; they are written back as
                    // consultarDatosInforme loaded them.
                    nuevosDatos.put("observaciones_generales",informeMantenimiento.getObservacionesGenerales());
                    nuevosDatos.put("recomendaciones",informeMantenimiento.getRecomendaciones());
                    nuevosDatos.put("repuestos_requeridos",informeMantenimiento.getRepuestosRequeridos());
                    nuevosDatos.put("voltaje_fase_neutro",informeMantenimiento.getVoltajeFaseNeutro());
                    nuevosDatos.put("voltaje_fase_tierra",informeMantenimiento.getVoltajeFaseTierra());
                    nuevosDatos.put("voltaje_neutro_tierra",informeMantenimiento.getVoltajeNeutroTierra());
                    nuevosDatos.put("corriente_fase",informeMantenimiento.getCorrienteFase());
                    nuevosDatos.put("voltaje_fase_1_2",informeMantenimiento.getVoltajeFase1A2());
                    nuevosDatos.put("voltaje_fase_1_tierra",informeMantenimiento.getVoltajeFase1Tierra());
                    nuevosDatos.put("voltaje_fase_2_tierra",informeMantenimiento.getVoltajeFase2Tierra());
                    nuevosDatos.put("corriente_fase_1",informeMantenimiento.getCorrienteFase1());
                    nuevosDatos.put("corriente_fase_2",informeMantenimiento.getCorrienteFase2());
                    nuevosDatos.put("voltaje_fase_1_3",informeMantenimiento.getVoltajeFase1A3());
                    nuevosDatos.put("voltaje_fase_2_3",informeMantenimiento.getVoltajeFase2A3());
                    nuevosDatos.put("corriente_fase_3",informeMantenimiento.getCorrienteFase3());
                    nuevosDatos.put("unidades_fase_neutro",informeMantenimiento.getUnidadesFaseNeutro());
                    nuevosDatos.put("unidades_fase_tierra",informeMantenimiento.getUnidadesFaseTierra());
                    nuevosDatos.put("unidades_neutro_tierra",informeMantenimiento.getUnidadesNeutroTierra());
                    nuevosDatos.put("unidades_fase_1_2",informeMantenimiento.getUnidadesFase1A2());
                    nuevosDatos.put("unidades_fase_1_tierra",informeMantenimiento.getUnidadesFase1Tierra());
                    nuevosDatos.put("unidades_fase_2_tierra",informeMantenimiento.getUnidadesFase2Tierra());
                    nuevosDatos.put("unidades_fase_1_3",informeMantenimiento.getUnidadesFase1A3());
                    nuevosDatos.put("unidades_fase_2_3",informeMantenimiento.getUnidadesFase2A3());
                    new DAO().actualizarBD(db, "informe_mantenimiento", nuevosDatos, criterios);
                }

                // Moves the cronograma to ESTADO_PROGRAMADO_INICIADO unless its estado is null,
                // ESTADO_ATENDIDO_TECNICO or ESTADO_APROBADO. Any other estado is changed both in
                // memory, which is then handed to MantenimientoActivity, and in the cronograma row
                // matched by id.
                if (cronograma != null && cronograma.getEstado() != null && !cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO) && !cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO)) {
                    cronograma.setEstado(IConstantes.ESTADO_PROGRAMADO_INICIADO);
                    Map<String, Object> nuevoContenido = new HashMap<>();
                    Map<String, Object> criterioModificacion = new HashMap<>();
                    nuevoContenido.put("estado", cronograma.getEstado());
                    criterioModificacion.put("id", cronograma.getId());
                    new DAO().actualizarBD(db, "cronograma", nuevoContenido, criterioModificacion);
                }

                // Marks the transaction for commit. The commit itself happens in finally, which
                // runs before the dialog can be answered.
                db.setTransactionSuccessful();
                AlertDialog.Builder alertD = new AlertDialog.Builder(MedicionesActivity.this);
                alertD.setMessage(getString(R.string.medicionesExitoso));
                // Not cancelable, so the accept button is the only way out, and it always leads to
                // MantenimientoActivity.
                alertD.setCancelable(false);

                alertD.setNegativeButton(getString(R.string.aceptar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int buttonId) {
                                // Same hand-off as onBackPressed, carrying the cronograma with its
                                // possibly updated estado.
                                Intent intent = new Intent(MedicionesActivity.this, MantenimientoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("tecnicoSPI",tecnicoSPI);
                                bundle.putSerializable("cronograma",cronograma);
                                bundle.putSerializable("codigoFiltroSeleccionado",codigoFiltroSeleccionado);
                                bundle.putSerializable("textoCajaFiltro",textoCajaFiltro);
                                bundle.putSerializable("pantallaEmisora",pantallaEmisora);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                                // The slide animation is applied after finish, as in
                                // onBackPressed.
                                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alertD.create();
                alert.show();
            }
        }catch(Exception e){
            // Reached on numbers that cannot be parsed, on database errors, or on a null anywhere
            // along the cronograma, equipo and cliente path. If writes had begun, the transaction
            // ends without setTransactionSuccessful and none of them persist; the user is told
            // that nothing was saved.
            Log.e("e", e.toString());
            new AlertDialog.Builder(MedicionesActivity.this).setMessage(getString(R.string.guardadoFallido)).setNegativeButton(getString(R.string.aceptar), null).show();
        }finally{
            // Runs on every path: endTransaction commits or rolls back, then the database and its
            // helper are closed. When validation failed nothing was opened and both are still
            // null.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (conexion != null) {
                conexion.close();
            }
        }
    }

    /**
     * Shows a long snackbar anchored to the given view, with black message and action text on a
     * custom background. The "X" action is handled by SnackAccionGenerica, and the message view is
     * found through the design library's snackbar_text id.
     */
    private void mostrarMensajeCamposVacios(View view){
        Snackbar snackbar = Snackbar
                .make(view, R.string.exitenCamposVacios, Snackbar.LENGTH_LONG)
                .setAction("X", new SnackAccionGenerica())
                .setActionTextColor(Color.BLACK);
        View sbv = snackbar.getView();
        TextView textView = (TextView) sbv.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        sbv.setBackgroundColor(Color.rgb(251, 168, 37));
        snackbar.show();
    }

    /**
     * Back does not use the task's back stack. It starts MantenimientoActivity afresh with the
     * five values this screen holds, then finishes this screen. The cronograma passed is the
     * reloaded copy when loading succeeded, and unsaved input is dropped without asking.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MedicionesActivity.this, MantenimientoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI",tecnicoSPI);
        bundle.putSerializable("cronograma",cronograma);
        bundle.putSerializable("codigoFiltroSeleccionado",codigoFiltroSeleccionado);
        bundle.putSerializable("textoCajaFiltro",textoCajaFiltro);
        bundle.putSerializable("pantallaEmisora",pantallaEmisora);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * The action bar's up arrow behaves exactly like back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // This runs after onBackPressed has already finished the activity.
        return false;
    }
}
