/*
 * Shows the preventive maintenance activities of one schedule entry (Cronograma) and how many of
 * them are complete. On creation it reads the entry and its filter state from the intent extras,
 * reloads the entry and its equipment through DAO, then loads the saved maintenance report. If
 * there is no saved report, or the saved one has no activities, it builds the activity list from
 * the equipment's activity catalogue. Tapping a row opens ActualizarActividadPreventivaActivity,
 * and back or up opens MantenimientoActivity. Both screens receive the same technician, schedule
 * and filter extras that came in.
 */
package com.velrania.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ActividadInformeEquipo;
import com.velrania.beans.ActividadMantenimiento;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.Tecnico;
import com.velrania.generales.AdaptadorListView;
import com.velrania.generales.IConstantes;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the screen state in fields so the row click listener and onBackPressed can forward it.
 * Each of those paths finishes this activity.
 */
public class ActividadPreventivaActivity extends AppCompatActivity {

    //ui
    private ListView itemsActividadesPreventivas;
    /**
     * Its text is replaced only when the schedule state equals ESTADO_APROBADO; otherwise it keeps
     * the layout's text.
     */
    private TextView tvInformacionPreventiva;

    //datos
    private Tecnico tecnicoSPI;
    /**
     * Starts as the object from the extras, then is replaced by the reloaded DAO copy with its
     * full equipment attached. That reloaded object is what both navigation paths forward.
     */
    private Cronograma cronograma;
    /**
     * Read with getInt, so a missing key yields 0 rather than null.
     */
    private Integer codigoFiltroSeleccionado;
    /**
     * This field and pantallaEmisora are never used here; they are only passed on unchanged to the
     * next screen.
     */
    private String textoCajaFiltro;
    private String pantallaEmisora;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actividad_preventiva);
        // Fixes the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        itemsActividadesPreventivas = (ListView) findViewById(R.id.lvActividadesPreventivas);
        tvInformacionPreventiva = (TextView) findViewById(R.id.tvInformacionPreventiva);

        // The up arrow enabled here is handled by onSupportNavigateUp, which reuses the back
        // logic.
        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setTitle(getString(R.string.actividadesPreventivas));

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded, the list stays empty and every forwarded field is
        // null.
        if(bundle != null){
            this.tecnicoSPI = (Tecnico) bundle.getSerializable("tecnicoSPI");
            this.cronograma = (Cronograma) bundle.getSerializable("cronograma");
            this.codigoFiltroSeleccionado = bundle.getInt("codigoFiltroSeleccionado");
            this.textoCajaFiltro = bundle.getString("textoCajaFiltro");
            this.pantallaEmisora = bundle.getString("pantallaEmisora");
            // Runs once per creation. Because every exit from this screen finishes it, each
            // arrival rebuilds the list from fresh DAO data.
            consultarActividadesPreventivas();
        }
    }

    /**
     * Does three lookups (schedule, equipment, report), then picks the source of the activity list
     * and fills the ListView. Any exception, including get(0) on an empty DAO result, is caught at
     * the end and only logged, so the list is left unfilled.
     */
    public void consultarActividadesPreventivas(){
        try {
            Cronograma consulta = new Cronograma();
            // Only the id is set on the query object.
            consulta.setId(this.cronograma.getId());
            List<Cronograma> cronogramas = new DAO().getCronograma(this, consulta);
            // Replaces the incoming schedule with the first result of the lookup.
            this.cronograma = cronogramas.get(0);

            Equipo consultaEquipo = new Equipo();
            consultaEquipo.setId(this.cronograma.getEquipo().getId());
            List<Equipo> equipos = new DAO().getEquipos(this, consultaEquipo);
            // Attaches the full equipment record, because getMediciones and getNumeroFases are
            // read from it further down.
            this.cronograma.setEquipo(equipos.get(0));

            InformeMantenimiento consultaInforme = new InformeMantenimiento();
            consultaInforme.getCronograma().setId(this.cronograma.getId());
            InformeMantenimiento informeMantenimiento = new DAO().getInformeMantenimiento(this, consultaInforme);

            // An approved (closed) schedule gets a different information text.
            if(this.cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO)){    //cerrado
                tvInformacionPreventiva.setText(getString(R.string.informacionPreventiva2));
            }

            // Any of three cases counts as "no saved report": a null result, a result without a
            // schedule, or a schedule without an id.
            if(informeMantenimiento == null || informeMantenimiento.getCronograma() == null || informeMantenimiento.getCronograma().getId() == null){
                //sin informe guardado: se arma uno nuevo con las actividades del equipo
                informeMantenimiento = new InformeMantenimiento();
                informeMantenimiento.setCronograma(cronograma);
                informeMantenimiento.settActividades(new ArrayList<ActividadMantenimiento>());

                ActividadInformeEquipo actividadInformeEquipoFiltro = new ActividadInformeEquipo();
                // Looks up the catalogue activities by the equipment id.
                actividadInformeEquipoFiltro.getEquipo().setId(informeMantenimiento.getCronograma().getEquipo().getId());
                List<ActividadInformeEquipo> actividadInformeEquipos = new DAO().getActividades(this, actividadInformeEquipoFiltro);

                // If the equipment has no catalogue activities, the report keeps an empty list and
                // the block at the end does not populate the list.
                if(actividadInformeEquipos != null && actividadInformeEquipos.size()>0){
                    for(ActividadInformeEquipo aie : actividadInformeEquipos){
                        ActividadMantenimiento actMan = new ActividadMantenimiento();
                        actMan.setActividadInformeEquipo(aie);
                        actMan.setInformeMantenimiento(informeMantenimiento);
                        informeMantenimiento.gettActividades().add(actMan);
                    }
                }

                // For example, mediciones SI with 3 phases gives NumeroFasesMomento 3. SI with
                // null or 0 phases gives 0, and any other mediciones value also gives 0.
                if(informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI)){//pide mediciones
                    if(informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0){
                        informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                    } else {
                        informeMantenimiento.setNumeroFasesMomento(0);
                    }
                } else {
                    informeMantenimiento.setNumeroFasesMomento(0);
                }
            } else {
                // The saved report is re-linked to the reloaded schedule, so it carries the full
                // equipment.
                informeMantenimiento.setCronograma(cronograma);
                informeMantenimiento.settActividades(new ArrayList<ActividadMantenimiento>());

                ActividadMantenimiento actividadMantenimientoFiltro = new ActividadMantenimiento();
                // Saved activities are looked up by the schedule id.
                actividadMantenimientoFiltro.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());
                List<ActividadMantenimiento> actividadMantenimientos = new DAO().getActividadesMantenimiento(this, actividadMantenimientoFiltro);

                informeMantenimiento.settActividades(actividadMantenimientos);

                ActividadInformeEquipo actividadInformeEquipoFiltro = new ActividadInformeEquipo();
                actividadInformeEquipoFiltro.getEquipo().setId(informeMantenimiento.getCronograma().getEquipo().getId());

                // If the saved report has no stored activities, the list is rebuilt from the
                // equipment catalogue as in the new-report path. NumeroFasesMomento is not touched
                // here.
                if(informeMantenimiento.gettActividades() == null || informeMantenimiento.gettActividades().size()<=0){
                    informeMantenimiento.settActividades(new ArrayList<ActividadMantenimiento>());
                    List<ActividadInformeEquipo> actividadInformeEquipos = new DAO().getActividades(this, actividadInformeEquipoFiltro);
                    if(actividadInformeEquipos != null && actividadInformeEquipos.size()>0) {
                        for (ActividadInformeEquipo aie : actividadInformeEquipos) {
                            ActividadMantenimiento actMan = new ActividadMantenimiento();
                            actMan.setActividadInformeEquipo(aie);
                            actMan.setInformeMantenimiento(informeMantenimiento);
                            informeMantenimiento.gettActividades().add(actMan);
                        }
                    }
                }
            }

            // With no activities the ListView is left as it was, with no adapter and no subtitle.
            if(informeMantenimiento.gettActividades() != null && informeMantenimiento.gettActividades().size()>0) {
                int completas = 0;
                itemsActividadesPreventivas.setVisibility(View.VISIBLE);
                // Sets the same text as the earlier check on the schedule state.
                if (this.cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO)) {    //cerrado
                    tvInformacionPreventiva.setText(getString(R.string.informacionPreventiva2));
                }
                for(ActividadMantenimiento act : informeMantenimiento.gettActividades()){
                    // An activity counts as complete only when both its initial and final states
                    // are non-blank after trimming. For example, 3 of 5 complete gives a subtitle
                    // of the completas string, 3, the de string, then 5.
                    if(act.getEstadoInicial() != null && !act.getEstadoInicial().trim().equals("") && act.getEstadoFinal() != null && !act.getEstadoFinal().trim().equals("")){
                        completas ++;
                    }
                }
                getSupportActionBar().setSubtitle(getString(R.string.completas) + " " + completas + " " + getString(R.string.de) + " " + informeMantenimiento.gettActividades().size());
                // The anonymous subclass supplies onEntrada, which fills one row view of
                // items_actividades from one ActividadMantenimiento.
                itemsActividadesPreventivas.setAdapter(new AdaptadorListView(informeMantenimiento.gettActividades(), R.layout.items_actividades, this) {
                    // These fields are reassigned on every onEntrada call and are not kept per
                    // row.
                    TextView tvActividad;
                    TextView tvEstadoInicial;
                    TextView tvEstadoFinal;
                    ImageView imgEstado;

                    @Override
                    public void onEntrada(Object cadena, View view) {
                        if(cadena != null){
                            boolean incompleta = false;
                            tvActividad = (TextView) view.findViewById(R.id.tvActividad);
                            tvEstadoInicial = (TextView) view.findViewById(R.id.tvEstadoInicial);
                            tvEstadoFinal = (TextView) view.findViewById(R.id.tvEstadoFinal);
                            imgEstado = (ImageView) view.findViewById(R.id.imgEstado);

                            tvActividad.setText(((ActividadMantenimiento)cadena).getActividadInformeEquipo().getActividad());
                            // Both state lines start as "---", so a row without a value still
                            // shows a placeholder.
                            tvEstadoInicial.setText(ActividadPreventivaActivity.this.getString(R.string.estadoInicial2) + " ---");
                            tvEstadoFinal.setText(ActividadPreventivaActivity.this.getString(R.string.estadoFinal2) + " ---");

                            if(((ActividadMantenimiento)cadena).getEstadoInicial() != null && !((ActividadMantenimiento)cadena).getEstadoInicial().trim().equals("")){
                                // ABREVIATURA_BUENO shows bueno and ABREVIATURA_REGULAR shows
                                // regular. Any other non-blank value shows malo.
                                if(((ActividadMantenimiento)cadena).getEstadoInicial().equals(IConstantes.ABREVIATURA_BUENO)){
                                    tvEstadoInicial.setText(ActividadPreventivaActivity.this.getString(R.string.estadoInicial2) + " " + ActividadPreventivaActivity.this.getString(R.string.bueno));
                                } else if(((ActividadMantenimiento)cadena).getEstadoInicial().equals(IConstantes.ABREVIATURA_REGULAR)){
                                    tvEstadoInicial.setText(ActividadPreventivaActivity.this.getString(R.string.estadoInicial2) + " " + ActividadPreventivaActivity.this.getString(R.string.regular));
                                } else {
                                    tvEstadoInicial.setText(ActividadPreventivaActivity.this.getString(R.string.estadoInicial2) + " " + ActividadPreventivaActivity.this.getString(R.string.malo));
                                }
                            } else {
                                incompleta = true;
                            }

                            if(((ActividadMantenimiento)cadena).getEstadoFinal() != null && !((ActividadMantenimiento)cadena).getEstadoFinal().trim().equals("")){
                                // ABREVIATURA_OPERATIVO shows operativo; any other non-blank value
                                // shows noOperativo.
                                if(((ActividadMantenimiento)cadena).getEstadoFinal().equals(IConstantes.ABREVIATURA_OPERATIVO)){
                                    tvEstadoFinal.setText(ActividadPreventivaActivity.this.getString(R.string.estadoFinal2) + " " + ActividadPreventivaActivity.this.getString(R.string.operativo));
                                } else {
                                    tvEstadoFinal.setText(ActividadPreventivaActivity.this.getString(R.string.estadoFinal2) + " " + ActividadPreventivaActivity.this.getString(R.string.noOperativo));
                                }
                            } else {
                                incompleta = true;
                            }

                            // Green needs both states filled, the same rule as the counter above,
                            // so the icons match the subtitle count.
                            if(!incompleta){
                                imgEstado.setImageResource(R.drawable.verde_18);
                            } else {
                                imgEstado.setImageResource(R.drawable.rojo_18);
                            }
                        }
                    }
                });

                itemsActividadesPreventivas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row object is the ActividadMantenimiento the adapter was built with.
                        ActividadMantenimiento actividadMantenimiento = (ActividadMantenimiento) parent.getItemAtPosition(position);
                        Intent siguiente = new Intent(ActividadPreventivaActivity.this, ActualizarActividadPreventivaActivity.class);
                        Bundle bundle = new Bundle();
                        // Forwards the reloaded schedule and the untouched filter values so the
                        // next screen can pass them back.
                        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                        bundle.putSerializable("cronograma", cronograma);
                        bundle.putSerializable("actividadMantenimiento", actividadMantenimiento);
                        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
                        siguiente.putExtras(bundle);
                        startActivity(siguiente);
                        // Finishing removes this screen from the back stack.
                        finish();
                        // The left slide animation marks forward navigation; onBackPressed uses
                        // the right pair.
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                });
            }
        }catch (Exception e){
            // Only logged; the user gets no message.
            Log.e("error", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not pop the stack. It starts MantenimientoActivity with the same state, which
        // is null if no extras arrived.
        Intent siguiente = new Intent(ActividadPreventivaActivity.this, MantenimientoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        bundle.putSerializable("cronograma", cronograma);
        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
        siguiente.putExtras(bundle);
        startActivity(siguiente);
        // Finishes so this screen is not left underneath the new one.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up reuses the back navigation. It returns false because onBackPressed has already
        // started the next screen and finished this one.
        onBackPressed();
        return false;
    }
}
