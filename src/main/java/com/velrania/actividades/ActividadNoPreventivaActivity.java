/*
 * Shows the non-preventive maintenance activities recorded for one schedule (Cronograma) and opens
 * each one for editing. onCreate reads the technician, schedule and filter state from the intent
 * extras and then calls consultarActividadesNoPreventivas. That method reloads the schedule, its
 * equipment, its maintenance report and the report's activities through DAO, then fills the
 * ListView or an empty-state message. Every way out (add menu, item tap, back, up arrow) starts
 * another activity with the same state fields, finishes this one and plays a slide animation.
 * Adding is offered only while the schedule is neither approved nor has a server send date.
 */
package com.velrania.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ActividadNoPreventiva;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.Tecnico;
import com.velrania.generales.AdaptadorListView;
import com.velrania.generales.IConstantes;

import java.util.ArrayList;
import java.util.List;

public class ActividadNoPreventivaActivity extends AppCompatActivity {

    private ListView itemsActividadesNoPreventivas;
    private TextView tvInformacionNoPreventiva;

    /**
     * Navigation state received in the extras and forwarded unchanged to whichever screen is
     * opened next, so the filter and originating screen survive the round trip.
     */
    private Tecnico tecnicoSPI;
    private Cronograma cronograma;
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro;
    private String pantallaEmisora;

    /**
     * The add menu is inflated only when the schedule is missing, has no state, or is not approved
     * and has no server send date. For example, a schedule in ESTADO_APROBADO gets no add item,
     * and neither does one that has a send date, whatever its state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Solo se permite adicionar actividades si el cronograma no esta cerrado ni enviado
        if (cronograma != null &&
                cronograma.getEstado() != null &&
                (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) ||
                        cronograma.getFechaEnvioServidor() != null)) {
        } else {
            getMenuInflater().inflate(R.menu.menu_activity_no_preventiva, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action sends a new empty ActividadNoPreventiva, so the edit screen starts with a
        // blank record, together with the same schedule and filter state.
        if (item.getItemId() == R.id.menuAdicionarNP) {
            Intent miIntent = new Intent(this, ActualizarActividadNoPreventivaActivity.class);
            Bundle miBundle = new Bundle();
            miBundle.putSerializable("tecnicoSPI", tecnicoSPI);
            miBundle.putSerializable("cronograma", cronograma);
            miBundle.putSerializable("actividadNoPreventiva", new ActividadNoPreventiva());
            miBundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
            miBundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
            miBundle.putSerializable("pantallaEmisora", pantallaEmisora);

            miIntent.putExtras(miBundle);
            startActivity(miIntent);
            // Finishing removes this list from the back stack, so coming back to it needs a new
            // launch carrying the extras forwarded above.
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actividad_no_preventiva);

        // The screen is locked to portrait whatever the device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        itemsActividadesNoPreventivas = (ListView) findViewById(R.id.lvActividadesNoPreventivas);
        tvInformacionNoPreventiva = (TextView) findViewById(R.id.tvInformacionNoPreventiva);

        // The up arrow enabled here is handled by onSupportNavigateUp, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //activar listener de flecha hacia arriba
        getSupportActionBar().setTitle(getString(R.string.actividades));

        // Without extras every state field stays null and nothing is loaded. The options menu then
        // still inflates the add item because cronograma is null.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tecnicoSPI = (Tecnico) extras.getSerializable("tecnicoSPI");
            cronograma = (Cronograma) extras.getSerializable("cronograma");
            // getInt returns 0 when the key is absent, so after this line the boxed field is never
            // null.
            codigoFiltroSeleccionado = extras.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = extras.getString("textoCajaFiltro");
            pantallaEmisora = extras.getString("pantallaEmisora");

            consultarActividadesNoPreventivas();
        }
    }//onCreate

    /**
     * Rebuilds the screen from storage in order: the schedule by id, its equipment, its
     * maintenance report, then the report's activities. Each step uses the result of the one
     * before. Any exception is caught at the end, so the view keeps whatever was set before the
     * failing step.
     */
    public void consultarActividadesNoPreventivas() {
        try {
            // A probe object carrying only the id serves as the DAO query criteria.
            Cronograma miCronograma = new Cronograma();
            miCronograma.setId(cronograma.getId());
            List<Cronograma> listaCronograma;
            listaCronograma = new DAO().getCronograma(this, miCronograma);
            // The field is replaced by the stored copy, so the schedule forwarded to later screens
            // reflects the saved state. An empty result makes get(0) throw, which the catch below
            // logs.
            cronograma = listaCronograma.get(0);

            Equipo miEquipo = new Equipo();
            miEquipo.setId(cronograma.getEquipo().getId());
            List<Equipo> listaEquipo;
            listaEquipo = new DAO().getEquipos(this, miEquipo);
            cronograma.setEquipo(listaEquipo.get(0));

            InformeMantenimiento miInformeMantenimiento = new InformeMantenimiento();
            // The code relies on a new InformeMantenimiento already holding a nested Cronograma,
            // which only needs its id set.
            miInformeMantenimiento.getCronograma().setId(cronograma.getId());

            //consultar la informacion del informe
            InformeMantenimiento informeMantenimiento = new DAO().getInformeMantenimiento(this, miInformeMantenimiento);

            // A report counts as existing only if its nested schedule has an id. Otherwise the
            // else branch builds an unsaved one in memory.
            if (informeMantenimiento != null &&
                    informeMantenimiento.getCronograma() != null &&
                    informeMantenimiento.getCronograma().getId() != null) {
                // The freshly loaded schedule, including its refreshed equipment, replaces the one
                // the DAO returned with the report.
                informeMantenimiento.setCronograma(cronograma);

                //Llenado de las actividades no preventivas
                ActividadNoPreventiva miObjeto = new ActividadNoPreventiva();
                // Activities are looked up by the schedule id reached through report and schedule.
                miObjeto.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.
                        getCronograma().getId());
                informeMantenimiento.settActividadesNoPreventivas(new ArrayList<ActividadNoPreventiva>());
                informeMantenimiento.settActividadesNoPreventivas(new DAO().
                        getActividadesMantenimientoNoPreventiva(this, miObjeto));

                // A null or empty DAO result is normalised to an empty list, so the size check
                // below never sees null from this branch.
                if (informeMantenimiento.gettActividadesNoPreventivas() == null ||
                        informeMantenimiento.gettActividadesNoPreventivas().size() <= 0) {
                    informeMantenimiento.settActividadesNoPreventivas(
                            new ArrayList<ActividadNoPreventiva>());
                }
            } else {
                // With no stored report, one is created with no activities. Its phase count is
                // taken from the equipment only when mediciones equals SI and numeroFases is
                // positive. For example, SI with 3 phases gives 3, while SI with null phases or
                // any other mediciones value gives 0.
                informeMantenimiento = new InformeMantenimiento();
                informeMantenimiento.setCronograma(cronograma);
                informeMantenimiento.settActividadesNoPreventivas(
                        new ArrayList<ActividadNoPreventiva>());

                if (informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0) {
                    informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                } else {
                    informeMantenimiento.setNumeroFasesMomento(0);
                }
            }

            //llenado
            if (informeMantenimiento.gettActividadesNoPreventivas() != null &&
                    informeMantenimiento.gettActividadesNoPreventivas().size() > 0) {
                // The default hint is shown first and replaced by informacionNoPreventiva2 under
                // the same approved-or-sent condition that hides the add menu.
                tvInformacionNoPreventiva.setText(getString(R.string.informacionNoPreventiva));
                itemsActividadesNoPreventivas.setVisibility(View.VISIBLE);
                if (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) ||
                        cronograma.getFechaEnvioServidor() != null) {
                    tvInformacionNoPreventiva.setText(getString(R.string.informacionNoPreventiva2));
                }

                //Cargue de la informacion del adaptador
                getSupportActionBar().setSubtitle(informeMantenimiento.
                        gettActividadesNoPreventivas().size() + " " + getString(R.string.registradas));
                // The anonymous adapter fills each row through onEntrada, which receives one list
                // item and the row view to write into.
                itemsActividadesNoPreventivas.setAdapter(new
                        AdaptadorListView(
                        informeMantenimiento.gettActividadesNoPreventivas(),
                        R.layout.items_actividades, this) {
                    // These view references live on the adapter instance and are looked up again
                    // on every onEntrada call, so they always point at the row being filled.
                    TextView tvActividad, tvEstadoInicial, tvEstadoFinal;
                    ImageView imgEstado;

                    @Override
                    public void onEntrada(Object entrada, View v) {
                        if (entrada != null) {
                            tvActividad = (TextView) v.findViewById(R.id.tvActividad);
                            tvEstadoInicial = (TextView) v.findViewById(R.id.tvEstadoInicial);
                            tvEstadoFinal = (TextView) v.findViewById(R.id.tvEstadoFinal);
                            imgEstado = (ImageView) v.findViewById(R.id.imgEstado);

                            // A row is flagged incomplete when either the initial or the final
                            // state is null or blank. The green icon appears only when both are
                            // present.
                            boolean incompleta = false;
                            ActividadNoPreventiva miActividadNoPreventiva = (ActividadNoPreventiva) entrada;

                            if (miActividadNoPreventiva.getDescripcionActividad() != null &&
                                    !miActividadNoPreventiva.getDescripcionActividad().trim().equals("")) {
                                tvActividad.setText(miActividadNoPreventiva.getDescripcionActividad());
                            } else {
                                // A missing or whitespace-only description shows the activity
                                // label with a "---" placeholder.
                                tvActividad.setText(getString(R.string.actividad) + " ---");
                            }

                            // Both state lines start with "---" and are overwritten only when the
                            // matching value is non-blank.
                            tvEstadoInicial.setText(getString(R.string.estadoInicial2) + " ---");
                            tvEstadoFinal.setText(getString(R.string.estadoFinal2) + " ---");

                            if (miActividadNoPreventiva.getEstadoInicial() != null &&
                                    !miActividadNoPreventiva.getEstadoInicial().trim().equals("")) {
                                // The initial-state abbreviation maps to bueno or regular. Any
                                // other non-blank value is shown as malo.
                                if (miActividadNoPreventiva.getEstadoInicial().equals(IConstantes.ABREVIATURA_BUENO)) {
                                    tvEstadoInicial.setText(getString(R.string.estadoInicial2) + " " +
                                            getString(R.string.bueno));
                                } else if (miActividadNoPreventiva.getEstadoInicial().equals(IConstantes.ABREVIATURA_REGULAR)) {
                                    tvEstadoInicial.setText(getString(R.string.estadoInicial2) + " " +
                                            getString(R.string.regular));
                                } else {
                                    tvEstadoInicial.setText(getString(R.string.estadoInicial2) + " " +
                                            getString(R.string.malo));
                                }
                            } else {
                                incompleta = true;
                            }

                            if (miActividadNoPreventiva.getEstadoFinal() != null &&
                                    !miActividadNoPreventiva.getEstadoFinal().trim().equals("")) {
                                // The final state shows operativo only for its abbreviation. Any
                                // other non-blank value is shown as noOperativo.
                                if (miActividadNoPreventiva.getEstadoFinal().equals(IConstantes.ABREVIATURA_OPERATIVO)) {
                                    tvEstadoFinal.setText(getString(R.string.estadoFinal2) + " " +
                                            getString(R.string.operativo));
                                } else {
                                    tvEstadoFinal.setText(getString(R.string.estadoFinal2) + " " +
                                            getString(R.string.noOperativo));
                                }
                            } else {
                                incompleta = true;
                            }

                            // For example, an initial state of ABREVIATURA_BUENO with a blank
                            // final state leaves incompleta true and shows the red icon.
                            if (incompleta == false) {
                                imgEstado.setImageResource(R.drawable.verde_18);
                            } else {
                                imgEstado.setImageResource(R.drawable.rojo_18);
                            }
                        }
                    }
                });

                itemsActividadesNoPreventivas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cast assumes the adapter list holds only ActividadNoPreventiva,
                        // which is what was passed to it above.
                        ActividadNoPreventiva actividadNoPreventivaSeleccionada = (ActividadNoPreventiva) parent.getItemAtPosition(position);

                        Intent miIntent = new Intent(ActividadNoPreventivaActivity.this, ActualizarActividadNoPreventivaActivity.class);
                        Bundle miBundle = new Bundle();
                        miBundle.putSerializable("tecnicoSPI", tecnicoSPI);
                        miBundle.putSerializable("cronograma", cronograma);
                        // Unlike the add action, the tapped record itself is sent, so the edit
                        // screen opens with its existing values.
                        miBundle.putSerializable("actividadNoPreventiva", actividadNoPreventivaSeleccionada);
                        miBundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                        miBundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                        miBundle.putSerializable("pantallaEmisora", pantallaEmisora);

                        miIntent.putExtras(miBundle);
                        startActivity(miIntent);
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                });
            } else {
                // With no activities, no adapter or click listener is set. Only the hint changes:
                // informacionNoPreventiva2 for a closed or sent schedule, informacionNoPreventiva3
                // otherwise.
                if (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) ||
                        cronograma.getFechaEnvioServidor() != null) {
                    tvInformacionNoPreventiva.setText(getString(R.string.informacionNoPreventiva2));
                } else {
                    tvInformacionNoPreventiva.setText(getString(R.string.informacionNoPreventiva3));
                }
            }
        } catch (Exception e) {
            // Failures from the DAO, from an empty get(0) or from null schedule or equipment
            // fields are logged under the tag "error" and not shown to the user.
            Log.e("error", e.toString());
        }
    }//consultarActividadesNoPreventivas

    /**
     * Back always opens MantenimientoActivity explicitly, sending the refreshed schedule and
     * filter state but no activity, and slides to the right, opposite to the forward screens.
     */
    @Override
    public void onBackPressed() {
        Intent miIntent = new Intent(this, MantenimientoActivity.class);
        Bundle miBundle = new Bundle();
        miBundle.putSerializable("tecnicoSPI", tecnicoSPI);
        miBundle.putSerializable("cronograma", cronograma);
        miBundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        miBundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
        miBundle.putSerializable("pantallaEmisora", pantallaEmisora);

        miIntent.putExtras(miBundle);
        startActivity(miIntent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow takes the same path as back, so both always end on MantenimientoActivity.
        onBackPressed();
        return false;
    }
}//ActividadNoPreventivaActivity
