/*
 * Shows the status of one scheduled maintenance visit as five section cards (activities,
 * measurements, batteries, observations and photos), opens the screen for a section, and lets the
 * technician mark the visit as attended. onCreate reads the schedule id and some filter values
 * from the Intent extras, reloads the schedule through DAO, fills the header labels and then calls
 * armarEstructuraMantenimiento. That method rebuilds the report in memory and scores each section
 * green, blue or red. It records in okContinuar and mensajeValidacion whether saving is allowed
 * and which sections need review, and it attaches the click handlers. Every way out of this screen
 * passes on the same five extras and finishes this activity.
 */
package com.velrania.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ActividadInformeEquipo;
import com.velrania.beans.ActividadMantenimiento;
import com.velrania.beans.ActividadNoPreventiva;
import com.velrania.beans.BateriaMantenimiento;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.MaterialFotografico;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all its working state in fields that are filled by onCreate and
 * armarEstructuraMantenimiento and then read by the click handlers, so the handlers always act on
 * the last evaluation.
 */
public class MantenimientoActivity extends AppCompatActivity {

    /**
     * The report being scored. Each call to armarEstructuraMantenimiento replaces it, either with
     * the saved report and its reloaded child lists or with a new report built only in memory. The
     * save handler reads it again.
     */
    private InformeMantenimiento informeMantenimiento;

    private TextView tvEquipo;
    private TextView tvQr;
    private TextView tvTipoMantenimiento;
    private TextView tvEstado;
    private TextView tvResumenMantenimiento;
    private TextView tvInformacionMantenimiento;

    /**
     * Each section has three views: a card that takes clicks and can be hidden, an image that
     * shows the state colour (verde_24, azul_24 or rojo_24), and a text with counts or a summary.
     */
    private TextView tvActividades, tvMediciones, tvBaterias, tvObservaciones, tvMaterialFotografico;

    private Button btnGuardar;

    private ImageView imgActividades, imgMediciones, imgBaterias, imgObservaciones, imgMaterialFotografico;

    private CardView cardActividades, cardObservaciones, cardMediciones, cardBaterias, cardMaterialFotografico;

    /**
     * Gate for saving. It starts true on each evaluation and is set false by any section that
     * scores red. The save button writes to the database only while it is true. Blue sections and
     * the photo section never clear it.
     */
    private boolean okContinuar;
    /**
     * Review messages joined with commas and shown in the refusal dialog. Blue sections also add
     * to it, so it can hold text while okContinuar is still true.
     */
    private String mensajeValidacion;

    /**
     * The schedule on screen. onCreate and armarEstructuraMantenimiento both replace it with a
     * fresh database copy, and every outgoing Intent carries this object.
     */
    private Cronograma cronograma;

    /**
     * Values received from the previous screen. They are passed unchanged to whichever screen
     * opens next and are not read anywhere else here.
     */
    private Tecnico tecnicoSPI;
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro;
    private String pantallaEmisora;

    /**
     * Work beyond setting up the views happens only when extras are present. Without extras, or
     * when the schedule cannot be reloaded, the labels keep their layout text and no click handler
     * is attached, because all listeners are set inside armarEstructuraMantenimiento.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mantenimiento);

        // With orientation fixed to portrait, a rotation does not recreate the activity, so the
        // database loads in onCreate do not run again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The up arrow is handled in onSupportNavigateUp, which uses the same explicit navigation
        // as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.informeMantenimiento));

        tvEquipo = findViewById(R.id.tvEquipo);
        tvQr = findViewById(R.id.tvQr);
        tvTipoMantenimiento = findViewById(R.id.tvTipoMantenimiento);
        tvEstado = findViewById(R.id.tvEstado);
        tvResumenMantenimiento = findViewById(R.id.tvResumenMantenimiento);
        tvInformacionMantenimiento = findViewById(R.id.tvInformacionMantenimiento);
        btnGuardar = findViewById(R.id.btnGuardar);

        tvActividades = findViewById(R.id.tvActividades);
        tvMediciones = findViewById(R.id.tvMediciones);
        tvBaterias = findViewById(R.id.tvBaterias);
        tvObservaciones = findViewById(R.id.tvObservaciones);
        tvMaterialFotografico = findViewById(R.id.tvMaterialFotografico);

        imgActividades = findViewById(R.id.imgActividades);
        imgMediciones = findViewById(R.id.imgMediciones);
        imgBaterias = findViewById(R.id.imgBaterias);
        imgObservaciones = findViewById(R.id.imgObservaciones);
        imgMaterialFotografico = findViewById(R.id.imgMaterialFotografico);

        cardActividades = findViewById(R.id.cardActividades);
        cardObservaciones = findViewById(R.id.cardObservaciones);
        cardMediciones = findViewById(R.id.cardMediciones);
        cardBaterias = findViewById(R.id.cardBaterias);
        cardMaterialFotografico = findViewById(R.id.cardMaterialFotografico);

        // These defaults hold only until armarEstructuraMantenimiento runs, because that method
        // resets both before scoring.
        okContinuar = true;
        mensajeValidacion = "";

        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            tecnicoSPI = (Tecnico) extra.getSerializable("tecnicoSPI");
            cronograma = (Cronograma) extra.getSerializable("cronograma");

            // Bundle.getInt returns 0 when the key is absent, so this field is never null after
            // this line.
            codigoFiltroSeleccionado = extra.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = extra.getString("textoCajaFiltro");
            pantallaEmisora = extra.getString("pantallaEmisora");

            // The passed schedule is used only for its id. A filter is built with that id and the
            // field is cleared, so everything shown comes from the database copy loaded next.
            Cronograma filtro = new Cronograma();
            filtro.setId(cronograma.getId());

            cronograma = null;

            // Any failure in the lookup is swallowed and leaves cronograma null, so the check
            // below skips the header and the structure build. When several rows come back, only
            // the first is used.
            try {
                List<Cronograma> lstCronogramas = new DAO().getCronograma(MantenimientoActivity.this, filtro);
                if (lstCronogramas != null && lstCronogramas.size() > 0) {
                    cronograma = lstCronogramas.get(0);
                }
            } catch (Exception ex) {}

            // armarEstructuraMantenimiento is the only place that assigns a report to this field.
            informeMantenimiento = null;

            if (cronograma != null && cronograma.getId() != null) {
                // Name and QR code come from the equipment attached to the loaded schedule.
                // armarEstructuraMantenimiento later replaces that equipment with a full record
                // loaded by id.
                tvEquipo.setText(getString(R.string.equipo) + " " + cronograma.getEquipo().getNombreEquipo());
                tvQr.setText(getString(R.string.qr) + " " + cronograma.getEquipo().getCodigoQr());

                // Ids above IConstantes.MINIMO_ID_LOCAL are appended to the layout label as they
                // are. Any other id gets the R.string.app text in front of it. In both cases a
                // single space separates the label from the id.
                if (cronograma.getId() > IConstantes.MINIMO_ID_LOCAL) {
                    tvResumenMantenimiento.setText(tvResumenMantenimiento.getText().toString() + " " + cronograma.getId());
                } else {
                    tvResumenMantenimiento.setText(tvResumenMantenimiento.getText().toString() + " " + getString(R.string.app) + cronograma.getId());
                }

                // A type that matches none of the four constants leaves the label with its layout
                // text. The same holds in the state block below for any state outside the four
                // listed.
                if (cronograma.getTipoMantenimiento() != null) {
                    if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_PREVENTIVO)) {
                        tvTipoMantenimiento.setText(getString(R.string.tipoMantenimiento) + " " + getString(R.string.preventivo));
                    } else if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_CORRECTIVO)) {
                        tvTipoMantenimiento.setText(getString(R.string.tipoMantenimiento) + " " + getString(R.string.correctivo));
                    } else if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_DIAGNOSTICO)) {
                        tvTipoMantenimiento.setText(getString(R.string.tipoMantenimiento) + " " + getString(R.string.diagnostico));
                    } else if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_INSTALACION)) {
                        tvTipoMantenimiento.setText(getString(R.string.tipoMantenimiento) + " " + getString(R.string.instalacion));
                    }
                } //End if tipo mantenimiento != null

                if (cronograma.getEstado() != null) {
                    if (cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO)) {
                        tvEstado.setText(getString(R.string.estadoActual) + " " + getString(R.string.programado));
                    } else if (cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO_INICIADO)) {
                        tvEstado.setText(getString(R.string.estadoActual) + " " + getString(R.string.iniciado));
                    } else if (cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO)) {
                        tvEstado.setText(getString(R.string.estadoActual) + " " + getString(R.string.atendido));
                    } else if (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO)) {
                        tvEstado.setText(getString(R.string.estadoActual) + " " + getString(R.string.aprobado));
                    }
                } //End if estado != null

                // Runs only for a schedule that was loaded and has an id. It builds and scores the
                // report and attaches every click handler on this screen.
                armarEstructuraMantenimiento();

            } //End if cronograma != null
        } //End if extra != null
    }

    /**
     * Rebuilds the report for the current schedule from the database, scores each section and
     * updates its colour and text, and may move an untouched started schedule back to programmed.
     * It then attaches the click handlers. Any exception in the load or scoring part is logged and
     * ends the method before the handlers are set, so the cards and the save button then do
     * nothing.
     */
    public void armarEstructuraMantenimiento() {
        try {
            //Inicialmente se establece que la informacion del mantenimiento es correcta, pero se validará uno por uno
            //Si alguna parte del informe está sin diligenciar, la validación retornará falso y no será posible
            //Guardar el informe de mantenimiento
            okContinuar = true;
            // Starts empty rather than null. The joins below test for a non-blank message to
            // decide whether to add the ", " separator, so each call begins from nothing and
            // messages from an earlier run do not pile up.
            mensajeValidacion = "";

            // True only when a saved report was found. It is read only by the state reset near the
            // end of the scoring.
            boolean existeInforme = false;
            informeMantenimiento = null;

            //Volver a cargar el cronograma de mantenimiento para trabajar con este sobre la pantalla
            Cronograma filtro = new Cronograma();
            // Needs cronograma to be non-null. onCreate calls this method only after a successful
            // load.
            filtro.setId(cronograma.getId());

            // An empty or missing result throws here, and the outer catch then ends the method.
            cronograma = new DAO().getCronograma(MantenimientoActivity.this, filtro).get(0);

            Equipo filtroEquipo = new Equipo();
            filtroEquipo.setId(cronograma.getEquipo().getId());

            // Replaces the equipment with the full record for its id. Its flags (mediciones,
            // contieneBaterias) and counts (numeroFases, numeroBaterias) decide which sections
            // appear and how they are scored.
            cronograma.setEquipo(new DAO().getEquipos(MantenimientoActivity.this, filtroEquipo).get(0));

            InformeMantenimiento filtroInforme = new InformeMantenimiento();
            // The lookup is by schedule id. A report counts as found only when the returned object
            // has a schedule with an id, which is checked next.
            filtroInforme.getCronograma().setId(cronograma.getId());

            informeMantenimiento = new DAO().getInformeMantenimiento(MantenimientoActivity.this, filtroInforme);

            // Saved report: its schedule is replaced by the fresh copy, its child lists are reset,
            // and each list is then reloaded by a query on the schedule id.
            if (informeMantenimiento != null && informeMantenimiento.getCronograma() != null && informeMantenimiento.getCronograma().getId() != null) {
                //Se le asigna al informe del mantenimiento el cronograma recién cargado
                informeMantenimiento.setCronograma(cronograma);

                // The batteries and photos reset here are always overwritten by the queries below.
                // The activity list is replaced only on the preventive path; on the other path it
                // stays this empty list.
                informeMantenimiento.settBaterias(new ArrayList<BateriaMantenimiento>());
                informeMantenimiento.settActividades(new ArrayList<ActividadMantenimiento>());
                informeMantenimiento.settMaterialesFotograficos(new ArrayList<MaterialFotografico>());

                //Cargar las baterías
                BateriaMantenimiento filtroBateria = new BateriaMantenimiento();
                filtroBateria.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());

                informeMantenimiento.settBaterias(new DAO().getBateriasMantenimiento(MantenimientoActivity.this, filtroBateria));

                ActividadMantenimiento filtroActividad = new ActividadMantenimiento();
                filtroActividad.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());

                // Both activity filters are built here, but only the one that matches the
                // maintenance type is used below.
                ActividadNoPreventiva filtroActividadNoPreventiva = new ActividadNoPreventiva();
                filtroActividadNoPreventiva.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());

                //Cargar las actividades de mantenimiento preventivo o correctivo
                if (informeMantenimiento.getCronograma().getTipoMantenimiento() != null && informeMantenimiento.getCronograma().getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_PREVENTIVO)) {
                    // Preventive: saved activity rows are used when there are any. Otherwise one
                    // unfilled ActividadMantenimiento is created for each standard activity
                    // defined for the equipment. Each is linked to this report but not written to
                    // the database here.
                    ActividadInformeEquipo filtroActividadInformeEquipo = new ActividadInformeEquipo();
                    filtroActividadInformeEquipo.getEquipo().setId(informeMantenimiento.getCronograma().getEquipo().getId());

                    informeMantenimiento.settActividades(new DAO().getActividadesMantenimiento(MantenimientoActivity.this, filtroActividad));

                    // Example: with no saved rows and four standard activities for the equipment,
                    // this creates four entries with empty initial and final states. They score 0
                    // of 4 below, which is red.
                    if (informeMantenimiento.gettActividades() == null || informeMantenimiento.gettActividades().size() <= 0) {
                        informeMantenimiento.settActividades(new ArrayList<ActividadMantenimiento>());

                        List<ActividadInformeEquipo> lstInfoActividades = new DAO().getActividades(MantenimientoActivity.this, filtroActividadInformeEquipo);

                        if (lstInfoActividades != null && lstInfoActividades.size() > 0) {
                            for (ActividadInformeEquipo actividad : lstInfoActividades) {
                                ActividadMantenimiento actividadMantenimiento = new ActividadMantenimiento();
                                actividadMantenimiento.setActividadInformeEquipo(actividad);
                                actividadMantenimiento.setInformeMantenimiento(informeMantenimiento);

                                informeMantenimiento.gettActividades().add(actividadMantenimiento);
                            }
                        }
                    }
                } else {
                    //Actividades no preventivas
                    informeMantenimiento.settActividadesNoPreventivas(new ArrayList<ActividadNoPreventiva>());
                    // Not preventive: only rows already saved are used. A null or empty result
                    // becomes an empty list, which the scoring below counts as zero registered.
                    informeMantenimiento.settActividadesNoPreventivas(new DAO().getActividadesMantenimientoNoPreventiva(MantenimientoActivity.this, filtroActividadNoPreventiva));

                    if (informeMantenimiento.gettActividadesNoPreventivas() == null || informeMantenimiento.gettActividadesNoPreventivas().size() <= 0) {
                        informeMantenimiento.settActividadesNoPreventivas(new ArrayList<ActividadNoPreventiva>());
                    }
                }

                MaterialFotografico filtroMaterialFotografico = new MaterialFotografico();
                filtroMaterialFotografico.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());

                // Photos are reloaded for every maintenance type on this path.
                informeMantenimiento.settMaterialesFotograficos(new DAO().getMaterialesFotograficos(MantenimientoActivity.this, filtroMaterialFotografico));

                // numeroFasesMomento is the phase count used to score measurements. It takes the
                // equipment's count when mediciones equals IConstantes.SI and the count is
                // positive; otherwise it is 0, which hides the measurements card. Example: SI with
                // 3 phases gives 3, and SI with a null count gives 0.
                if (informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) &&
                        informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null &&
                        informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0) {
                    informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                } else {
                    informeMantenimiento.setNumeroFasesMomento(0);
                }

                // Placeholder batteries are created only when no battery is saved, so saved rows
                // are never duplicated. Example: numeroBaterias 3 and no saved rows gives
                // batteries numbered 1, 2 and 3, each without id or voltage, so all of them count
                // as not filled below.
                if ((informeMantenimiento.gettBaterias() == null || informeMantenimiento.gettBaterias().size() <= 0) &&
                    informeMantenimiento.getCronograma().getEquipo().getContieneBaterias().equals(IConstantes.SI) &&
                    informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() != null &&
                    informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() > 0) {

                    for (int i = 1; i <=  informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias(); i++) {
                        BateriaMantenimiento bateria = new BateriaMantenimiento();
                        bateria.setNumeroBateria(i);
                        bateria.setInformeMantenimiento(informeMantenimiento);

                        informeMantenimiento.gettBaterias().add(bateria);
                    }
                } //End if como no existen baterias, y al menos tiene 1 se crean

                // Marks that the report came from the database. The state reset near the end
                // depends on this.
                existeInforme = true;
            } else {
                //Si no existe un informe de mantenimiento, crearlo de manera temporal para trabajar sobre este

                informeMantenimiento = new InformeMantenimiento();
                // No saved report: a new one is put together in memory only, and nothing in this
                // branch writes to the database. The client's representative, signature and
                // position are copied from the equipment's client as they are at this moment.
                informeMantenimiento.setCronograma(cronograma);

                informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getRepresentante());
                informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getCargo());
                informeMantenimiento.settMaterialesFotograficos(new ArrayList<MaterialFotografico>());
                informeMantenimiento.settActividades(new ArrayList<ActividadMantenimiento>());

                ActividadInformeEquipo filtroActividadInformeEquipo = new ActividadInformeEquipo();
                filtroActividadInformeEquipo.getEquipo().setId(informeMantenimiento.getCronograma().getEquipo().getId());

                // Batteries start empty. Placeholders are added below from the equipment's battery
                // count.
                informeMantenimiento.settBaterias(new ArrayList<BateriaMantenimiento>());

                // Preventive new report: activities come from the equipment's standard activities.
                // The photo list stays the empty list set above, because this path does not query
                // photos.
                if (informeMantenimiento.getCronograma().getTipoMantenimiento() != null && informeMantenimiento.getCronograma().getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_PREVENTIVO)) {
                    List<ActividadInformeEquipo> lstInfoActividades = new DAO().getActividades(MantenimientoActivity.this, filtroActividadInformeEquipo);

                    if (lstInfoActividades != null && lstInfoActividades.size() > 0) {
                        for (ActividadInformeEquipo actividad : lstInfoActividades) {
                            ActividadMantenimiento actividadMantenimiento = new ActividadMantenimiento();
                            actividadMantenimiento.setActividadInformeEquipo(actividad);
                            actividadMantenimiento.setInformeMantenimiento(informeMantenimiento);

                            informeMantenimiento.gettActividades().add(actividadMantenimiento);
                        }
                    }

                    // Phases and placeholder batteries follow the same rules as for a saved
                    // report. With no saved batteries to check, placeholders are created whenever
                    // the equipment has a positive battery count.
                    if (informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) &&
                        informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null &&
                        informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0) {
                        informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                    } else {
                        informeMantenimiento.setNumeroFasesMomento(0);
                    }

                    if (informeMantenimiento.getCronograma().getEquipo().getContieneBaterias().equals(IConstantes.SI) &&
                        informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() != null &&
                        informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() > 0) {
                        for (int i = 1; i <=  informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias(); i++) {
                            BateriaMantenimiento bateria = new BateriaMantenimiento();
                            bateria.setNumeroBateria(i);
                            bateria.setInformeMantenimiento(informeMantenimiento);

                            informeMantenimiento.gettBaterias().add(bateria);
                        }
                    } //End if como no existen baterias, y al menos tiene 1 se crean
                } else {
                    // Other types start with no registered activities, so the activities section
                    // scores red until at least one is added on its own screen.
                    informeMantenimiento.settActividadesNoPreventivas(new ArrayList<ActividadNoPreventiva>());

                    if (informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) &&
                            informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null &&
                            informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0) {
                        informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                    } else {
                        informeMantenimiento.setNumeroFasesMomento(0);
                    }

                    if (informeMantenimiento.getCronograma().getEquipo().getContieneBaterias().equals(IConstantes.SI) &&
                            informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() != null &&
                            informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() > 0) {
                        for (int i = 1; i <=  informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias(); i++) {
                            BateriaMantenimiento bateria = new BateriaMantenimiento();
                            bateria.setNumeroBateria(i);
                            bateria.setInformeMantenimiento(informeMantenimiento);

                            informeMantenimiento.gettBaterias().add(bateria);
                        }
                    } //End if como no existen baterias, y al menos tiene 1 se crean

                    MaterialFotografico filtroMaterialFotografico = new MaterialFotografico();
                    filtroMaterialFotografico.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());

                    // Saved photos are still queried by schedule id on this path, even though the
                    // report itself is new.
                    informeMantenimiento.settMaterialesFotograficos(new DAO().getMaterialesFotograficos(MantenimientoActivity.this, filtroMaterialFotografico));
                }
            }

            // Scoring: each section sets its own flag, image and text. The five flags are read
            // only by the reset check near the end, and only red states clear okContinuar.
            boolean okActividades = false;

            //Validar las actividades estandar o no preventivas
            if (informeMantenimiento.getCronograma().getTipoMantenimiento() != null && informeMantenimiento.getCronograma().getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_PREVENTIVO)) {
                // A preventive activity counts as filled when both estadoInicial and estadoFinal
                // are non-blank after trimming. Example: 5 of 5 filled is green with "5 de 5". 0
                // filled is red and blocks saving. 3 filled is blue, with the debeTodas hint and a
                // review message, but saving stays allowed.
                int actividadesLlenas = 0;

                for (ActividadMantenimiento actividad : informeMantenimiento.gettActividades()) {
                    if (actividad.getEstadoInicial() != null && !actividad.getEstadoInicial().trim().equals("") &&
                            actividad.getEstadoFinal() != null && !actividad.getEstadoFinal().trim().equals("")) {
                        actividadesLlenas++;
                    }
                } //End for, validación de las actividades de mantenimiento preventivo

                //Si se llenaron todas las actividades, se colocará el logo respectivo
                if (actividadesLlenas > 0 && actividadesLlenas == informeMantenimiento.gettActividades().size()) {
                    imgActividades.setImageResource(R.drawable.verde_24);
                    tvActividades.setText(getString(R.string.diligenciadas2) + " " + actividadesLlenas + " " + getString(R.string.de) + " " + informeMantenimiento.gettActividades().size());

                    okActividades = true;
                } else if (actividadesLlenas == 0) {
                    // An empty activity list also ends up here, because its count is 0. A
                    // preventive visit whose equipment defines no standard activities therefore
                    // cannot be saved.
                    okActividades = false;
                    okContinuar = false;

                    // The first message is added without a separator and later ones after ", ".
                    // Example: an activities message followed by a measurements message gives the
                    // revisarActividades text, a comma, then the revisarMediciones text.
                    if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                        mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarActividades);
                    } else {
                        mensajeValidacion = mensajeValidacion + getString(R.string.revisarActividades);
                    }

                    imgActividades.setImageResource(R.drawable.rojo_24);
                    tvActividades.setText(getString(R.string.diligenciadas2) + " " + actividadesLlenas + " " + getString(R.string.de) + " " + informeMantenimiento.gettActividades().size());
                } else {
                    imgActividades.setImageResource(R.drawable.azul_24);
                    tvActividades.setText(getString(R.string.diligenciadas2) + " " + actividadesLlenas + " " + getString(R.string.de) + " " + informeMantenimiento.gettActividades().size() + " " + getString(R.string.debeTodas));

                    // Blue counts as done for okActividades and leaves okContinuar untouched. Only
                    // the message records that the section is incomplete.
                    okActividades = true;

                    if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                        mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarActividades);
                    } else {
                        mensajeValidacion = mensajeValidacion + getString(R.string.revisarActividades);
                    }
                }
            } else {
                // A non-preventive activity also needs a non-blank description to count as filled.
                // At least one fully filled entry is needed to avoid the red, blocking state.
                int actividadesNoPreventivasLlenas = 0;

                for (ActividadNoPreventiva actividadNoPreventiva : informeMantenimiento.gettActividadesNoPreventivas()) {
                    if (actividadNoPreventiva.getEstadoInicial() != null && !actividadNoPreventiva.getEstadoInicial().trim().equals("") &&
                            actividadNoPreventiva.getEstadoFinal() != null && !actividadNoPreventiva.getEstadoFinal().trim().equals("") &&
                            actividadNoPreventiva.getDescripcionActividad() != null && !actividadNoPreventiva.getDescripcionActividad().trim().equals("")) {
                        actividadesNoPreventivasLlenas++;
                    }
                } //End for, validación de las actividades no preventivas

                //Si se llenaron todas las actividades, se colocará el logo respectivo
                if (actividadesNoPreventivasLlenas > 0 && actividadesNoPreventivasLlenas == informeMantenimiento.gettActividadesNoPreventivas().size()) {
                    imgActividades.setImageResource(R.drawable.verde_24);

                    okActividades = true;
                } else if (actividadesNoPreventivasLlenas == 0) {
                    imgActividades.setImageResource(R.drawable.rojo_24);

                    okActividades = false;
                    okContinuar = false;

                    if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                        mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarActividades);
                    } else {
                        mensajeValidacion = mensajeValidacion + getString(R.string.revisarActividades);
                    }
                } else {
                    imgActividades.setImageResource(R.drawable.azul_24);

                    okActividades = true;

                    if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                        mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarActividades);
                    } else {
                        mensajeValidacion = mensajeValidacion + getString(R.string.revisarActividades);
                    }
                }

                // Set once after all three outcomes. It shows only the filled count, not a total.
                tvActividades.setText(actividadesNoPreventivasLlenas + " " + getString(R.string.registradas));
            }

            // Stays false when the phase count is 0. The card is then hidden and the save gate is
            // not affected.
            boolean okMediciones = false;

            //Si el equipo es monofásico, bifásico o trifásico, el sistema evaluará de acuerdo a la configuración para cada tipo
            if (informeMantenimiento.getNumeroFasesMomento() != null && informeMantenimiento.getNumeroFasesMomento() > 0) {
                cardMediciones.setVisibility(View.VISIBLE);

                // Each phase count needs a fixed set of readings: every voltage and current must
                // be non-null, and every voltage's units must be non-blank. Currents have no units
                // check. Single phase needs phase-neutral, phase-ground and neutral-ground
                // voltages plus one current.
                if (informeMantenimiento.getNumeroFasesMomento() == IConstantes.MONOFASICO) {
                    //Evaluar como equipo monofásico
                    boolean faltaVoltajeFaseNeutro = (informeMantenimiento.getVoltajeFaseNeutro() == null ? true : false);
                    boolean faltaUnidadesFaseNeutro = (informeMantenimiento.getUnidadesFaseNeutro() == null || informeMantenimiento.getUnidadesFaseNeutro().trim().equals("") ? true : false);
                    boolean faltaVoltajeFaseTierra = (informeMantenimiento.getVoltajeFaseTierra() == null ? true : false);
                    boolean faltaUnidadesFaseTierra = (informeMantenimiento.getUnidadesFaseTierra() == null || informeMantenimiento.getUnidadesFaseTierra().trim().equals("") ? true : false);
                    boolean faltaVoltajeNeutroTierra = (informeMantenimiento.getVoltajeNeutroTierra() == null ? true : false);
                    boolean faltaUnidadesNeutroTierra = (informeMantenimiento.getUnidadesNeutroTierra() == null || informeMantenimiento.getUnidadesNeutroTierra().trim().equals("") ? true : false);
                    boolean faltaCorrienteFase = (informeMantenimiento.getCorrienteFase() == null ? true : false);

                    tvMediciones.setText(getString(R.string.equipoMono) + " " + getString(R.string.mediciones2));

                    if (faltaVoltajeFaseNeutro == false && faltaUnidadesFaseNeutro == false && faltaVoltajeFaseTierra == false &&
                        faltaUnidadesFaseTierra == false && faltaVoltajeNeutroTierra == false && faltaUnidadesNeutroTierra == false &&
                        faltaCorrienteFase == false) {
                        okMediciones = true;

                        imgMediciones.setImageResource(R.drawable.verde_24);
                    } else {
                        // Any single missing value makes the whole section red and blocks saving.
                        // Measurements have no partial, blue state.
                        imgMediciones.setImageResource(R.drawable.rojo_24);

                        okMediciones = false;
                        okContinuar = false;

                        if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                            mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarMediciones);
                        } else {
                            mensajeValidacion = mensajeValidacion + getString(R.string.revisarMediciones);
                        }
                    }
                } else if (informeMantenimiento.getNumeroFasesMomento() == IConstantes.BIFASICO) {
                    //Evaluar como equipo bifásico
                    boolean faltaVoltajeFase1A2 = (informeMantenimiento.getVoltajeFase1A2() == null ? true : false);
                    // Two phases need the voltage between phases 1 and 2 and from each phase to
                    // ground, each with units, plus the current of both phases.
                    boolean faltaUnidadesFase1A2 = (informeMantenimiento.getUnidadesFase1A2() == null || informeMantenimiento.getUnidadesFase1A2().trim().equals("") ? true : false);
                    boolean faltaVoltajeFase1Tierra = (informeMantenimiento.getVoltajeFase1Tierra() == null ? true : false);
                    boolean faltaUnidadesFase1Tierra = (informeMantenimiento.getUnidadesFase1Tierra() == null || informeMantenimiento.getUnidadesFase1Tierra().trim().equals("") ? true : false);
                    boolean faltaVoltajeFase2Tierra = (informeMantenimiento.getVoltajeFase2Tierra() == null ? true : false);
                    boolean faltaUnidadesFase2Tierra = (informeMantenimiento.getUnidadesFase2Tierra() == null || informeMantenimiento.getUnidadesFase2Tierra().trim().equals("") ? true : false);
                    boolean faltaCorrienteFase1 = (informeMantenimiento.getCorrienteFase1() == null ? true : false);
                    boolean faltaCorrienteFase2 = (informeMantenimiento.getCorrienteFase2() == null ? true : false);

                    tvMediciones.setText(getString(R.string.equipoBi) + " " + getString(R.string.mediciones2));

                    if (faltaVoltajeFase1A2 == false && faltaUnidadesFase1A2 == false && faltaVoltajeFase1Tierra == false && faltaUnidadesFase1Tierra == false &&
                        faltaVoltajeFase2Tierra == false && faltaUnidadesFase2Tierra == false && faltaCorrienteFase1 == false && faltaCorrienteFase2 == false) {
                        okMediciones = true;

                        imgMediciones.setImageResource(R.drawable.verde_24);
                    } else {
                        imgMediciones.setImageResource(R.drawable.rojo_24);

                        okMediciones = false;
                        okContinuar = false;

                        if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                            mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarMediciones);
                        } else {
                            mensajeValidacion = mensajeValidacion + getString(R.string.revisarMediciones);
                        }
                    }
                } else if (informeMantenimiento.getNumeroFasesMomento() == IConstantes.TRIFASICO) {
                    //Evaluar como equipo trifásico
                    boolean faltaVoltajeFase1A2 = (informeMantenimiento.getVoltajeFase1A2() == null ? true : false);
                    // Three phases need the three phase-to-phase voltages with units plus three
                    // currents. Voltages to ground are not checked here.
                    boolean faltaUnidadesFase1A2 = (informeMantenimiento.getUnidadesFase1A2() == null || informeMantenimiento.getUnidadesFase1A2().trim().equals("") ? true : false);
                    boolean faltaVoltajeFase1A3 = (informeMantenimiento.getVoltajeFase1A3() == null ? true : false);
                    boolean faltaUnidadesFase1A3 = (informeMantenimiento.getUnidadesFase1A3() == null || informeMantenimiento.getUnidadesFase1A3().trim().equals("") ? true : false);
                    boolean faltaVoltajeFase2A3 = (informeMantenimiento.getVoltajeFase2A3() == null ? true : false);
                    boolean faltaUnidadesFase2A3 = (informeMantenimiento.getUnidadesFase2A3() == null || informeMantenimiento.getUnidadesFase2A3().trim().equals("") ? true : false);
                    boolean faltaCorrienteFase1 = (informeMantenimiento.getCorrienteFase1() == null ? true : false);
                    boolean faltaCorrienteFase2 = (informeMantenimiento.getCorrienteFase2() == null ? true : false);
                    boolean faltaCorrienteFase3 = (informeMantenimiento.getCorrienteFase3() == null ? true : false);

                    tvMediciones.setText(getString(R.string.equipoTri) + " " + getString(R.string.mediciones2));

                    if (faltaVoltajeFase1A2 == false && faltaUnidadesFase1A2 == false && faltaVoltajeFase1A3 == false && faltaUnidadesFase1A3 == false &&
                            faltaVoltajeFase2A3 == false && faltaUnidadesFase2A3 == false && faltaCorrienteFase1 == false && faltaCorrienteFase2 == false &&
                            faltaCorrienteFase3 == false) {
                        okMediciones = true;

                        imgMediciones.setImageResource(R.drawable.verde_24);
                    } else {
                        imgMediciones.setImageResource(R.drawable.rojo_24);

                        okMediciones = false;
                        okContinuar = false;

                        if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                            mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarMediciones);
                        } else {
                            mensajeValidacion = mensajeValidacion + getString(R.string.revisarMediciones);
                        }
                    }
                } else {
                    //Otro número de fases no requiere mediciones
                    okMediciones = true;

                    // Any other positive phase count needs no readings and scores green.
                    imgMediciones.setImageResource(R.drawable.verde_24);
                }
            } else {
                // A hidden card also takes no clicks, so the measurements screen cannot be opened
                // for equipment without phases.
                cardMediciones.setVisibility(View.GONE);
            } //End if equipo con o sin fases

            // A battery counts as filled only with a non-null id, number and voltage and non-blank
            // units. Placeholders created above have no id, so they never count until their data
            // has been saved from the batteries screen.
            boolean bateriasCompletas = false;

            //Si tiene baterias, validar si todas se llenaron
            if (informeMantenimiento.gettBaterias() != null && informeMantenimiento.gettBaterias().size() > 0) {
                cardBaterias.setVisibility(View.VISIBLE);

                int bateriasLlenas = 0;

                for (BateriaMantenimiento bateria : informeMantenimiento.gettBaterias()) {
                    if (bateria.getId() != null && bateria.getNumeroBateria() != null &&
                            bateria.getVoltaje() != null && bateria.getUnidades() != null && !bateria.getUnidades().trim().equals("")) {
                        bateriasLlenas++;
                    }
                } //End for baterías

                // The list is not empty here, so this test cannot pass with 0 of 0. Example: 4 of
                // 4 filled is green. 0 of 4 is red and blocks saving. 2 of 4 is blue with the
                // debeTodas hint and still allows saving.
                if (bateriasLlenas == informeMantenimiento.gettBaterias().size()) {
                    imgBaterias.setImageResource(R.drawable.verde_24);
                    tvBaterias.setText(getString(R.string.diligenciadas2) + " " + bateriasLlenas + " " + getString(R.string.de) + " " + informeMantenimiento.gettBaterias().size());

                    bateriasCompletas = true;
                } else if (bateriasLlenas == 0) {
                    imgBaterias.setImageResource(R.drawable.rojo_24);
                    tvBaterias.setText(getString(R.string.diligenciadas2) + " " + bateriasLlenas + " " + getString(R.string.de) + " " + informeMantenimiento.gettBaterias().size());

                    bateriasCompletas = false;
                    okContinuar = false;

                    if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                        mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarBaterias);
                    } else {
                        mensajeValidacion = mensajeValidacion + getString(R.string.revisarBaterias);
                    }
                } else {
                    imgBaterias.setImageResource(R.drawable.azul_24);
                    tvBaterias.setText(getString(R.string.diligenciadas2) + " " + bateriasLlenas + " " + getString(R.string.de) + " " + informeMantenimiento.gettBaterias().size() + " " + getString(R.string.debeTodas));

                    bateriasCompletas = true;

                    if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                        mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarBaterias);
                    } else {
                        mensajeValidacion = mensajeValidacion + getString(R.string.revisarBaterias);
                    }
                }
            } else {
                // No batteries: the card is hidden and bateriasCompletas stays false, without
                // blocking saving.
                cardBaterias.setVisibility(View.GONE);
            } //End if tiene al menos una batería

            // Only the general observations are required. A missing recommendation or missing
            // required spare parts gives the blue text but still counts as complete. Blank general
            // observations give red and block saving.
            boolean observacionesCompletas = false;

            //Validar si las observaciones generales o las demás observaciones fueron diligenciadas
            if (informeMantenimiento.getObservacionesGenerales() != null && !informeMantenimiento.getObservacionesGenerales().trim().equals("")) {
                //Evaluar las recomendaciones o los repuestos requeridos
                boolean faltaRecomendaciones = (informeMantenimiento.getRecomendaciones() == null || informeMantenimiento.getRecomendaciones().trim().equals("") ? true : false);
                boolean faltaRepuestos = (informeMantenimiento.getRepuestosRequeridos() == null || informeMantenimiento.getRepuestosRequeridos().trim().equals("") ? true : false);

                observacionesCompletas = true;

                if (faltaRecomendaciones == false && faltaRepuestos == false) {
                    tvObservaciones.setText(getString(R.string.textosDiligenciados));
                    imgObservaciones.setImageResource(R.drawable.verde_24);
                } else {
                    tvObservaciones.setText(getString(R.string.textosDiligenciados2));
                    imgObservaciones.setImageResource(R.drawable.azul_24);
                }
            } else {
                imgObservaciones.setImageResource(R.drawable.rojo_24);
                tvObservaciones.setText(getString(R.string.observacionesDemas2));

                observacionesCompletas = false;
                okContinuar = false;

                if (mensajeValidacion != null && !mensajeValidacion.trim().equals("")) {
                    mensajeValidacion = mensajeValidacion + ", " + getString(R.string.revisarObservaciones);
                } else {
                    mensajeValidacion = mensajeValidacion + getString(R.string.revisarObservaciones);
                }
            }

            // Photos never block saving. One or more photos give green with the count, and none
            // gives red with a label of 0, but okContinuar is left as it is.
            boolean materialFotograficoCompletos = false;

            if (informeMantenimiento.gettMaterialesFotograficos() != null && informeMantenimiento.gettMaterialesFotograficos().size() > 0) {
                imgMaterialFotografico.setImageResource(R.drawable.verde_24);
                tvMaterialFotografico.setText(informeMantenimiento.gettMaterialesFotograficos().size() + " " + getString(R.string.fotos));

                materialFotograficoCompletos = true;
            } else {
                imgMaterialFotografico.setImageResource(R.drawable.rojo_24);
                tvMaterialFotografico.setText("0 " + getString(R.string.fotos));

                materialFotograficoCompletos = false;
            }

            //Si el informe existe pero ninguna sección está diligenciada y el cronograma está iniciado, se devuelve a programado
            if ((okActividades == false && okMediciones == false && bateriasCompletas == false && observacionesCompletas == false && materialFotograficoCompletos == false) &&
                    existeInforme == true && cronograma != null && cronograma.getEstado() != null && cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO_INICIADO)) {
                // Reached only for a saved report on a started schedule where no section scored
                // acceptable. Example: equipment with no phases and no batteries, no filled
                // activities, blank general observations and no photos. The state is written back
                // as ESTADO_PROGRAMADO. A new, unsaved report never triggers this.
                ConexionSQLite conexionSQLite1 = null;
                SQLiteDatabase db = null;

                try {
                    conexionSQLite1 = new ConexionSQLite(this);
                    db = conexionSQLite1.getWritableDatabase();

                    // The update commits only if setTransactionSuccessful runs before
                    // endTransaction in the finally block. An exception skips it, and
                    // endTransaction then rolls the update back.
                    db.beginTransaction();

                    cronograma.setEstado(IConstantes.ESTADO_PROGRAMADO);

                    Map<String, Object> mapColumnas = new HashMap<String, Object>();
                    Map<String, Object> mapCondiciones = new HashMap<String, Object>();

                    mapColumnas.put("estado", cronograma.getEstado());

                    mapCondiciones.put("id", cronograma.getId());

                    // The column map holds the new state and the condition map holds the schedule
                    // id, so only this schedule's row is targeted.
                    new DAO().actualizarBD(db, "cronograma", mapColumnas, mapCondiciones);

                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Log.e("e", ex.toString());
                } finally {
                    // The finally block ends the transaction and closes the database and its
                    // helper on both success and failure.
                    db.endTransaction();
                    db.close();
                    conexionSQLite1.close();
                } //End transaction
            }

            // Approved: the button is hidden and the approved text is shown. Programmed or
            // started: the button is shown with the continuarAtender label. Any other state, such
            // as attended by the technician, hides the button again after the line that shows it.
            if (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO)) {
                tvInformacionMantenimiento.setText(getString(R.string.informacionMantenimiento2));
                btnGuardar.setVisibility(View.GONE);
            } else {
                btnGuardar.setVisibility(View.VISIBLE);

                if (cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO) || cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO_INICIADO)) {
                    btnGuardar.setText(getString(R.string.continuarAtender));
                } else {
                    btnGuardar.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // Returning here skips every listener below, so the screen stays visible but does not
            // react to taps.
            Log.e("error", ex.toString());
            return;
        }

        // Each card opens its section screen with the same five extras and finishes this activity,
        // so this screen is not left on the back stack. When it is started again, onCreate reloads
        // everything from the database.
        cardActividades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Si es un mantenimiento preventivo, abrir la pantalla para diligenciar las actividades estandar
                //De lo contrario abrir la pantalla para agregar actividades hechas
                Intent pantalla;

                // Preventive visits open the standard activities screen. Every other type opens
                // the screen for registering activities that were carried out.
                if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_PREVENTIVO)) {
                    pantalla = new Intent(MantenimientoActivity.this, ActividadPreventivaActivity.class);
                } else {
                    pantalla = new Intent(MantenimientoActivity.this, ActividadNoPreventivaActivity.class);
                }

                Bundle extra = new Bundle();
                extra.putSerializable("tecnicoSPI", tecnicoSPI);
                extra.putSerializable("cronograma", cronograma);
                extra.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                extra.putSerializable("textoCajaFiltro", textoCajaFiltro);
                extra.putSerializable("pantallaEmisora", pantallaEmisora);

                pantalla.putExtras(extra);

                startActivity(pantalla);

                // startActivity runs before finish. The overridePendingTransition call that
                // follows sets the left slide animation for this change of screen.
                MantenimientoActivity.this.finish();

                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Observations are always reachable, because this card is never hidden.
        cardObservaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pantalla;
                pantalla = new Intent(MantenimientoActivity.this, CrearEditarObservacionesActivity.class);

                Bundle extra = new Bundle();
                extra.putSerializable("tecnicoSPI", tecnicoSPI);
                extra.putSerializable("cronograma", cronograma);
                extra.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                extra.putSerializable("textoCajaFiltro", textoCajaFiltro);
                extra.putSerializable("pantallaEmisora", pantallaEmisora);

                pantalla.putExtras(extra);

                startActivity(pantalla);

                MantenimientoActivity.this.finish();

                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Only reachable when the card is visible, which requires a positive phase count.
        cardMediciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pantalla;
                pantalla = new Intent(MantenimientoActivity.this, MedicionesActivity.class);

                Bundle extra = new Bundle();
                extra.putSerializable("tecnicoSPI", tecnicoSPI);
                extra.putSerializable("cronograma", cronograma);
                extra.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                extra.putSerializable("textoCajaFiltro", textoCajaFiltro);
                extra.putSerializable("pantallaEmisora", pantallaEmisora);

                pantalla.putExtras(extra);

                startActivity(pantalla);

                MantenimientoActivity.this.finish();

                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Only reachable when at least one battery, saved or placeholder, exists.
        cardBaterias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pantalla;
                pantalla = new Intent(MantenimientoActivity.this, BateriasActivity.class);

                Bundle extra = new Bundle();
                extra.putSerializable("tecnicoSPI", tecnicoSPI);
                extra.putSerializable("cronograma", cronograma);
                extra.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                extra.putSerializable("textoCajaFiltro", textoCajaFiltro);
                extra.putSerializable("pantallaEmisora", pantallaEmisora);

                pantalla.putExtras(extra);

                startActivity(pantalla);

                MantenimientoActivity.this.finish();

                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // The photos card is never hidden, so photos can be added even though they do not affect
        // saving.
        cardMaterialFotografico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pantalla;
                pantalla = new Intent(MantenimientoActivity.this, MaterialFotograficoActivity.class);

                Bundle extra = new Bundle();
                extra.putSerializable("tecnicoSPI", tecnicoSPI);
                extra.putSerializable("cronograma", cronograma);
                extra.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                extra.putSerializable("textoCajaFiltro", textoCajaFiltro);
                extra.putSerializable("pantallaEmisora", pantallaEmisora);

                pantalla.putExtras(extra);

                startActivity(pantalla);

                MantenimientoActivity.this.finish();

                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        //Aca se debe validar que todas las secciones se hayan diligenciado
        //Si todas estan en verde, pasar a la pagina que envía los datos a la base de datos
        //Si todas las seciones no estan en verde o el cronograma de mantenimiento no es PENDIENTE (iniciado) no continuará
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a report with a schedule id and okContinuar still true. Blue
                // sections pass this check. Otherwise the dialog lists the collected review
                // messages.
                if (informeMantenimiento != null && informeMantenimiento.getCronograma() != null && informeMantenimiento.getCronograma().getId() != null && okContinuar == true) {
                    //Guardar los cambios (actualiza el cronograma de mantenimiento a mantenimiento atendido
                    //y pasa a la página en donde se muestra el resultado)
                    ConexionSQLite conexionSQLite1 = null;
                    SQLiteDatabase db = null;

                    try {
                        conexionSQLite1 = new ConexionSQLite(MantenimientoActivity.this);
                        db = conexionSQLite1.getWritableDatabase();

                        // The schedule update and, for corrective visits, the failure report
                        // update share one transaction, so either both are stored or neither is.
                        db.beginTransaction();

                        Map<String, Object> mapCondiciones = new HashMap<String, Object>();

                        mapCondiciones.put("id", cronograma.getId());

                        Map<String, Object> mapColumnas = new HashMap<String, Object>();

                        //Si está iniciado o pendiente atender, se cambia el estado a mantenimiento atendido
                        if (cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO) || cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO_INICIADO)) {
                            // Only programmed or started schedules are changed. Their state
                            // becomes ESTADO_ATENDIDO_TECNICO with an attention time taken from
                            // ConsultarMetodosGenerales. Any other state skips the writes but
                            // still goes on to the result screen.
                            cronograma.setEstado(IConstantes.ESTADO_ATENDIDO_TECNICO);
                            cronograma.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia())));

                            mapColumnas.put("estado", cronograma.getEstado());
                            mapColumnas.put("fecha_hora_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAtencion()));

                            new DAO().actualizarBD(db, "cronograma", mapColumnas, mapCondiciones);

                            // Corrective visits also update the linked failure report (the id from
                            // getReporteFalla) to IConstantes.FALLA_ATENDIDA_SIN_CERRAR with the
                            // same attention time. The maps are created again so that the
                            // schedule's columns and condition do not carry into this update.
                            if (cronograma.getTipoMantenimiento() != null && cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_CORRECTIVO)) {
                                //Entonces al reporte de fallas asociado a este correctivo se le cambia el estado a Z y la fecha de atención
                                mapColumnas = new HashMap<String, Object>();

                                mapColumnas.put("estado", IConstantes.FALLA_ATENDIDA_SIN_CERRAR);
                                mapColumnas.put("fecha_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAtencion()));

                                mapCondiciones = new HashMap<String, Object>();

                                mapCondiciones.put("id", cronograma.getReporteFalla().getId());

                                new DAO().actualizarBD(db, "reporte_fallas", mapColumnas, mapCondiciones);
                            }
                        }

                        // The transaction is marked successful before navigating. If starting the
                        // result screen then throws, the finally block still commits the updates.
                        db.setTransactionSuccessful();

                        //Pasar a la página en donde se muestra el resultado del mantenimiento
                        Intent pantalla = new Intent(MantenimientoActivity.this, ResultadoMantenimientoActivity.class);

                        Bundle extra = new Bundle();
                        extra.putSerializable("tecnicoSPI", tecnicoSPI);
                        // The result screen receives the updated in-memory schedule, which carries
                        // the new state and attention time.
                        extra.putSerializable("cronograma", cronograma);
                        extra.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                        extra.putSerializable("textoCajaFiltro", textoCajaFiltro);
                        extra.putSerializable("pantallaEmisora", pantallaEmisora);

                        pantalla.putExtras(extra);

                        startActivity(pantalla);

                        MantenimientoActivity.this.finish();
                    } catch (Exception ex) {
                        // A failure is only logged. The user stays on this screen with no message,
                        // and the unmarked transaction is rolled back.
                        Log.e("e", ex.toString());
                    } finally {
                        db.endTransaction();
                        db.close();
                        conexionSQLite1.close();
                    }
                } else {
                    //El mantenimiento aún no está listo para ser aprobado
                    AlertDialog.Builder alerta = new AlertDialog.Builder(MantenimientoActivity.this);
                    // Example: if only the observations section is red, the dialog shows the
                    // informeIncompleto text followed by the revisarObservaciones text.
                    alerta.setMessage(getString(R.string.informeIncompleto) + " " + mensajeValidacion);
                    // Tapping outside or pressing back does not close the dialog; only the aceptar
                    // button does.
                    alerta.setCancelable(false);
                    alerta.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            dialogo1.cancel();
                        }
                    });

                    alerta.create().show();
                }
            }
        });
    }

    /**
     * Instead of popping the back stack, this always opens the schedule detail screen with the
     * five extras and finishes this activity. The right slide animation mirrors the left one used
     * when moving forward.
     */
    @Override
    public void onBackPressed() {
        Intent pantalla = new Intent(MantenimientoActivity.this, DetalleCronogramaActivity.class);

        Bundle extra = new Bundle();
        extra.putSerializable("tecnicoSPI", tecnicoSPI);
        // This is the reloaded copy, which may already have been reset to programmed during
        // scoring.
        extra.putSerializable("cronograma", cronograma);
        extra.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        extra.putSerializable("textoCajaFiltro", textoCajaFiltro);
        extra.putSerializable("pantallaEmisora", pantallaEmisora);

        pantalla.putExtras(extra);

        startActivity(pantalla);

        MantenimientoActivity.this.finish();

        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The navigation happens entirely inside onBackPressed, which starts the next screen and
        // finishes this one.
        onBackPressed();

        // Returning false reports that no standard up navigation was carried out here.
        return false;
    }
}
