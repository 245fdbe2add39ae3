/*
 * Shows the current technician's failure reports as a list, read through the DAO, and labels and
 * colours each row by its state, origin, send status and schedule. The technician arrives in the
 * launching intent's extras and is passed on at every navigation: to the creation screen from the
 * menu, to the detail screen when a row is tapped, and to the menu screen on back or up. Each
 * navigation starts the next screen, then finishes this one and applies a slide animation, so this
 * screen never stays on the back stack. The screen is locked to portrait.
 */
package com.velrania.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ReporteFalla;
import com.velrania.beans.Tecnico;
import com.velrania.generales.AdaptadorListView;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.List;

public class ReporteFallaActivity extends AppCompatActivity {
    private TextView tvInformacionReporteFallas;
    private ListView itemsReportesFallas;
    /**
     * Read from the extras in onCreate. It stays null if the screen was started without extras,
     * and then null is given to the DAO query and passed on to every next screen.
     */
    private Tecnico tecnicoSPI;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu holds the add action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_activity_reporte_falla, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the add action is handled here; every other item, the up arrow included, goes to
        // the superclass.
        if (id == R.id.menuAdicionarRF) {
            Intent intent = new Intent(ReporteFallaActivity.this, CrearReporteFallaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("tecnicoSPI", tecnicoSPI);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing after startActivity removes this list from the back stack, so leaving the
            // creation screen does not return here unless that screen starts this one again.
            ReporteFallaActivity.this.finish();
            // The slide-left animation is applied right after finish so that it covers the switch
            // to the creation screen.
            ReporteFallaActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_falla);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        itemsReportesFallas = (ListView) findViewById(R.id.lvReportesFallas);
        tvInformacionReporteFallas = (TextView) findViewById(R.id.tvInformacionReportesFallas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getString(R.string.reportesFallas));
        // getExtras returns null when the intent carries no extras, so the technician is only read
        // when extras exist.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tecnicoSPI = (Tecnico) bundle.getSerializable("tecnicoSPI");
        }
        // The list is filled only here, once each time the activity is created; nothing refreshes
        // it later.
        consultarReportesFallas();
    }

    private void consultarReportesFallas() {
        try {
            // The list starts hidden, so when the query is empty or throws, only the information
            // text is left on screen.
            itemsReportesFallas.setVisibility(View.GONE);
            DAO daoSPI = new DAO();
            // A null or empty result goes to the else branch below and shows the no-reports
            // message in place of the list.
            List<ReporteFalla> listaFallas = daoSPI.getReportesFallas(ReporteFallaActivity.this, null, tecnicoSPI);
            if (listaFallas!=null && listaFallas.size() > 0) {
                itemsReportesFallas.setVisibility(View.VISIBLE);
                tvInformacionReporteFallas.setText(this.getString(R.string.informacionReportesFallas));
                // Each row is filled by onEntrada. The eight TextView fields belong to the adapter
                // and are assigned again on every call, so they only ever point into the row being
                // filled.
                AdaptadorListView adapter = new AdaptadorListView(listaFallas, R.layout.items_reportes_fallas, ReporteFallaActivity.this) {
                    TextView tvEquipo;
                    TextView tvFechaFalla;
                    TextView tvQr;
                    TextView tvEstado;
                    TextView tvEnviadoServidor;
                    TextView tvCliente;
                    TextView tvCronogramaAsignado;
                    TextView tvDescripcionFalla;

                    // Runs later, while the list is drawn, so the try in consultarReportesFallas
                    // does not cover exceptions thrown here.
                    @Override
                    public void onEntrada(Object entrada, View view) {
                        if (entrada!=null) {
                            tvEquipo = (TextView) view.findViewById(R.id.tvEquipo);
                            tvFechaFalla = (TextView) view.findViewById(R.id.tvFechaFalla);
                            tvQr = (TextView) view.findViewById(R.id.tvQr);
                            tvEstado = (TextView) view.findViewById(R.id.tvEstado);
                            tvEnviadoServidor = (TextView) view.findViewById(R.id.tvEnviadoServidor);
                            tvCliente = (TextView) view.findViewById(R.id.tvCliente);
                            tvCronogramaAsignado = (TextView) view.findViewById(R.id.tvCronogramaAsignado);
                            tvDescripcionFalla = (TextView) view.findViewById(R.id.tvDescripcionFalla);
                            // Clearing comes first because tvEstado is only set when the state is
                            // non-null. Without it, a reused row view would keep the state text of
                            // an earlier report.
                            tvEquipo.setText("");
                            tvFechaFalla.setText("");
                            tvQr.setText("");
                            tvEstado.setText("");
                            tvEnviadoServidor.setText("");
                            tvCliente.setText("");
                            tvCronogramaAsignado.setText("");
                            tvDescripcionFalla.setText("");
                            // The leading space separates the equipment name from the coloured
                            // state icon set on the same view.
                            tvEquipo.setText(" "+((ReporteFalla) entrada).getEquipo().getNombreEquipo());
                            tvFechaFalla.setText(ReporteFallaActivity.this.getString(R.string.fechaFalla)+" "+new ConsultarMetodosGenerales().getFechaHoraMostrar(((ReporteFalla) entrada).getFechaFalla()));
                            tvQr.setText(ReporteFallaActivity.this.getString(R.string.qr)+" "+((ReporteFalla) entrada).getEquipo().getCodigoQr());
                            if (((ReporteFalla) entrada).getEstado() != null) {
                                // Open is red, and becomes blue with its own label when a schedule
                                // is assigned; attended-not-closed and closed are both green.
                                // Example: an open report with a schedule ends up with the
                                // abiertaCronogramaAsignado text and the blue icon.
                                if (((ReporteFalla) entrada).getEstado().equals(IConstantes.FALLA_ABIERTA)) {
                                    tvEstado.setText(ReporteFallaActivity.this.getString(R.string.estadoFalla)+" "+ReporteFallaActivity.this.getString(R.string.abierta));
                                    tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rojo_18, 0, 0, 0);
                                    if (((ReporteFalla) entrada).istConCronogramaAsinado()) {
                                        tvEstado.setText(ReporteFallaActivity.this.getString(R.string.estadoFalla)+" "+ReporteFallaActivity.this.getString(R.string.abiertaCronogramaAsignado));
                                        tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.azul_18, 0, 0, 0);
                                    }
                                } else if (((ReporteFalla) entrada).getEstado().equals(IConstantes.FALLA_ATENDIDA_SIN_CERRAR)) {
                                    tvEstado.setText(ReporteFallaActivity.this.getString(R.string.estadoFalla)+" "+ReporteFallaActivity.this.getString(R.string.atendidoSinCerrar));
                                    tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.verde_18, 0, 0, 0);
                                } else if (((ReporteFalla) entrada).getEstado().equals(IConstantes.FALLA_CERRADA)) {
                                    tvEstado.setText(ReporteFallaActivity.this.getString(R.string.estadoFalla)+" "+ReporteFallaActivity.this.getString(R.string.cerrada));
                                    tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.verde_18, 0, 0, 0);
                                }
                                // Ids above MINIMO_ID_LOCAL are labelled as coming from the server
                                // and all others as created in the app. This suffix is only added
                                // when the state is non-null.
                                if (((ReporteFalla) entrada).getId() > IConstantes.MINIMO_ID_LOCAL) {
                                    tvEstado.setText(tvEstado.getText().toString() + " " + ReporteFallaActivity.this.getString(R.string.origenServidor));
                                } else {
                                    tvEstado.setText(tvEstado.getText().toString() + " " + ReporteFallaActivity.this.getString(R.string.origenApp));
                                }
                            }
                            if (((ReporteFalla) entrada).gettFechaEnvioServidor() != null) {
                                // The day count is negated before it is shown, so a value of -3
                                // from gettDiasEnvioServidor appears as 3.
                                tvEnviadoServidor.setText(ReporteFallaActivity.this.getString(R.string.enviadoServidor)+" " + ReporteFallaActivity.this.getString(R.string.si) +" ("+ReporteFallaActivity.this.getString(R.string.visible)+" "+(0 - ((ReporteFalla) entrada).gettDiasEnvioServidor())+" "+ReporteFallaActivity.this.getString(R.string.dVisible)+")");
                            } else {
                                tvEnviadoServidor.setText(ReporteFallaActivity.this.getString(R.string.enviadoServidor)+" " + ReporteFallaActivity.this.getString(R.string.noSimple));
                            }
                            if (((ReporteFalla) entrada).istConCronogramaAsinado()) {
                                tvCronogramaAsignado.setText(ReporteFallaActivity.this.getString(R.string.cronogramaAsignado)+" " + ReporteFallaActivity.this.getString(R.string.si));
                            } else {
                                tvCronogramaAsignado.setText(ReporteFallaActivity.this.getString(R.string.cronogramaAsignado)+" " + ReporteFallaActivity.this.getString(R.string.noSimple));
                            }
                            // Builds the client line as name, a comma, the location, then the NIT
                            // in parentheses, all read through the report's equipment.
                            tvCliente.setText(ReporteFallaActivity.this.getString(R.string.cliente)+" "+((ReporteFalla) entrada).getEquipo().getCliente().getCliente()+", "+((ReporteFalla) entrada).getEquipo().getCliente().getUbicacion()+" ("+((ReporteFalla) entrada).getEquipo().getCliente().getNit()+")");
                            tvDescripcionFalla.setText(ReporteFallaActivity.this.getString(R.string.resumenFalla)+" " + ((ReporteFalla) entrada).getDescripcionFalla());
                        }
                    }
                };
                itemsReportesFallas.setAdapter(adapter);
                itemsReportesFallas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int i, long lng) {
                        try {
                            // The cast relies on the adapter returning the same ReporteFalla
                            // objects it was built with. Any exception in this block is swallowed,
                            // and the user stays on this screen.
                            ReporteFalla reporteFalla = (ReporteFalla) adapter.getItemAtPosition(i);
                            // The file is set to null before the report is serialized into the
                            // extras, so it is not carried to the detail screen; the listed object
                            // itself also loses it.
                            reporteFalla.setArchivo(null);
                            Intent intent = new Intent(ReporteFallaActivity.this, DetalleReporteFallaActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                            bundle.putSerializable("reporteFalla", reporteFalla);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            ReporteFallaActivity.this.finish();
                            ReporteFallaActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                tvInformacionReporteFallas.setText(this.getString(R.string.noExisteReportesFallasDisponibles));
            }
        } catch (Exception e) {
            // Query or setup failures are only logged under the tag "sqlite", and the list stays
            // hidden.
            Log.e("sqlite", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the menu screen rather than the previous one, and passes the
        // technician along so the menu keeps the session.
        Intent intent = new Intent(ReporteFallaActivity.this, MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        intent.putExtras(bundle);
        startActivity(intent);
        ReporteFallaActivity.this.finish();
        ReporteFallaActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up reuses the back navigation. It returns false because that navigation has already
        // started the menu screen and finished this one.
        onBackPressed();//llamamos al finish(); y eso hace matar la activity
        return false;
    }
}
