package com.velrania.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Tecnico;
import com.velrania.generales.AdaptadorListView;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the maintenance schedules of the technician received in the "tecnicoSPI" extra, narrowed
 * by the filter of the spinner (positions equal the IConstantes CODIGO_* codes) and, for client
 * or equipment, by the text box. The filter code and text are passed to every screen opened from
 * here, which hand them back, so returning shows the same filter.
 */
public class CronogramaActivity extends AppCompatActivity {
    private TextView tvInformacionCronogramas;
    private ListView itemsCronogramas;
    private Spinner spFiltro;
    private EditText etTextoFiltro;
    private Tecnico tecnicoSPI;
    private Integer codigoFiltroSeleccionado = IConstantes.CODIGO_TODOS;
    private String textoCajaFiltro;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_activity_cronograma, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuAdicionarCronograma) {
            Intent intent = new Intent(CronogramaActivity.this, CrearCronogramaActivity.class);
            intent.putExtras(getBundleFiltro());
            startActivity(intent);
            CronogramaActivity.this.finish();
            CronogramaActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cronograma);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        itemsCronogramas = (ListView) findViewById(R.id.lvCronogramas);
        tvInformacionCronogramas = (TextView) findViewById(R.id.tvInformacionCronogramas);
        spFiltro = (Spinner) findViewById(R.id.spFiltro);
        etTextoFiltro = (EditText) findViewById(R.id.etTextoFiltro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getString(R.string.cronogramas));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tecnicoSPI = (Tecnico) bundle.getSerializable("tecnicoSPI");
            // getInt gives 0 (CODIGO_TODOS) when the key is absent, as when coming from the menu.
            codigoFiltroSeleccionado = bundle.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = bundle.getString("textoCajaFiltro");
        }
        // The order of the choices must follow the codes CODIGO_TODOS (0) to CODIGO_EQUIPO (3).
        ArrayAdapter<String> adaptadorFiltro = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{
                getString(R.string.filtroTodos), getString(R.string.filtroVigentes), getString(R.string.filtroCliente),
                getString(R.string.filtroEquipo)});
        adaptadorFiltro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFiltro.setAdapter(adaptadorFiltro);
        spFiltro.setSelection(codigoFiltroSeleccionado);
        etTextoFiltro.setText(textoCajaFiltro);
        // The listeners are added after the initial values, so restoring them runs no query.
        spFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                // The spinner also reports its initial selection; only a change re-queries.
                if (i != codigoFiltroSeleccionado) {
                    codigoFiltroSeleccionado = i;
                    consultarCronogramas();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        etTextoFiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textoCajaFiltro = s.toString();
                consultarCronogramas();
            }
        });
        consultarCronogramas();
    }

    /**
     * Extras every screen opened from here receives and hands back: technician, filter code and
     * filter text.
     */
    private Bundle getBundleFiltro() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
        return bundle;
    }

    /**
     * Reads the technician's schedules and filters them in memory. As in ReporteFallaActivity, the
     * list is shown only when something is left, and exceptions are only logged.
     */
    private void consultarCronogramas() {
        try {
            // The text box matters only for the client and equipment filters.
            if (codigoFiltroSeleccionado == IConstantes.CODIGO_CLIENTE || codigoFiltroSeleccionado == IConstantes.CODIGO_EQUIPO) {
                etTextoFiltro.setVisibility(View.VISIBLE);
            } else {
                etTextoFiltro.setVisibility(View.GONE);
            }
            itemsCronogramas.setVisibility(View.GONE);
            Cronograma filtro = new Cronograma();
            filtro.setTecnico(tecnicoSPI);
            List<Cronograma> listaCronogramas = filtrarCronogramas(new DAO().getCronograma(CronogramaActivity.this, filtro),
                    codigoFiltroSeleccionado, textoCajaFiltro, new ConsultarMetodosGenerales().newDateColombia());
            if (listaCronogramas.size() > 0) {
                itemsCronogramas.setVisibility(View.VISIBLE);
                tvInformacionCronogramas.setText(this.getString(R.string.informacionCronogramas));
                AdaptadorListView adapter = new AdaptadorListView(listaCronogramas, R.layout.items_cronograma, CronogramaActivity.this) {
                    TextView tvEquipo;
                    TextView tvEstado;
                    TextView tvFechaProgramacion;
                    TextView tvQr;
                    TextView tvTipoMantenimiento;
                    TextView tvCliente;

                    @Override
                    public void onEntrada(Object entrada, View view) {
                        if (entrada != null) {
                            Cronograma cronograma = (Cronograma) entrada;
                            ConsultarMetodosGenerales metodos = new ConsultarMetodosGenerales();
                            tvEquipo = (TextView) view.findViewById(R.id.tvEquipo);
                            tvEstado = (TextView) view.findViewById(R.id.tvEstado);
                            tvFechaProgramacion = (TextView) view.findViewById(R.id.tvFechaProgramacion);
                            tvQr = (TextView) view.findViewById(R.id.tvQr);
                            tvTipoMantenimiento = (TextView) view.findViewById(R.id.tvTipoMantenimiento);
                            tvCliente = (TextView) view.findViewById(R.id.tvCliente);
                            // Every view is set on each call, because rows are recycled.
                            tvEquipo.setText(" " + cronograma.getEquipo().getNombreEquipo());
                            // Icons as in DetalleCronogramaActivity: red programmed (P), blue
                            // started (Z), green attended (T) or approved (C); the state is also
                            // written out, as the detail does, since T and C share an icon.
                            int icono = 0;
                            String estado = "";
                            if (IConstantes.ESTADO_PROGRAMADO.equals(cronograma.getEstado())) {
                                icono = R.drawable.rojo_18;
                                estado = CronogramaActivity.this.getString(R.string.programado);
                            } else if (IConstantes.ESTADO_PROGRAMADO_INICIADO.equals(cronograma.getEstado())) {
                                icono = R.drawable.azul_18;
                                estado = CronogramaActivity.this.getString(R.string.iniciado);
                            } else if (IConstantes.ESTADO_ATENDIDO_TECNICO.equals(cronograma.getEstado())) {
                                icono = R.drawable.verde_18;
                                estado = CronogramaActivity.this.getString(R.string.atendido);
                            } else if (IConstantes.ESTADO_APROBADO.equals(cronograma.getEstado())) {
                                icono = R.drawable.verde_18;
                                estado = CronogramaActivity.this.getString(R.string.aprobado);
                            }
                            tvEquipo.setCompoundDrawablesWithIntrinsicBounds(icono, 0, 0, 0);
                            tvEstado.setText(CronogramaActivity.this.getString(R.string.estadoActual) + " " + estado);
                            tvFechaProgramacion.setText(CronogramaActivity.this.getString(R.string.fechaProgramacion) + " " + metodos.getFechaMostrar(cronograma.getFechaProgramacion())
                                    + " (+/-" + cronograma.getHolgura() + ") " + metodos.getFechaMostrar(cronograma.getFechaDesdeHolgura()) + " - " + metodos.getFechaMostrar(cronograma.getFechaHastaHolgura()));
                            tvQr.setText(CronogramaActivity.this.getString(R.string.qr) + " " + cronograma.getEquipo().getCodigoQr());
                            String tipo = "";
                            if (IConstantes.TIPO_MTTO_PREVENTIVO.equals(cronograma.getTipoMantenimiento())) {
                                tipo = CronogramaActivity.this.getString(R.string.preventivo);
                            } else if (IConstantes.TIPO_MTTO_CORRECTIVO.equals(cronograma.getTipoMantenimiento())) {
                                tipo = CronogramaActivity.this.getString(R.string.correctivo);
                            } else if (IConstantes.TIPO_MTTO_DIAGNOSTICO.equals(cronograma.getTipoMantenimiento())) {
                                tipo = CronogramaActivity.this.getString(R.string.diagnostico);
                            } else if (IConstantes.TIPO_MTTO_INSTALACION.equals(cronograma.getTipoMantenimiento())) {
                                tipo = CronogramaActivity.this.getString(R.string.instalacion);
                            }
                            // Ids above -1 come from the server; -1 and below were created in the app.
                            String origen = CronogramaActivity.this.getString(cronograma.getId() > IConstantes.MINIMO_ID_LOCAL ? R.string.origenServidor : R.string.origenApp);
                            tvTipoMantenimiento.setText(CronogramaActivity.this.getString(R.string.tipoMantenimiento) + " " + tipo + " " + origen);
                            tvCliente.setText(CronogramaActivity.this.getString(R.string.cliente) + " " + cronograma.getEquipo().getCliente().getCliente() + ", " + cronograma.getEquipo().getCliente().getUbicacion() + " (" + cronograma.getEquipo().getCliente().getNit() + ")");
                        }
                    }
                };
                itemsCronogramas.setAdapter(adapter);
                itemsCronogramas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int i, long lng) {
                        try {
                            Cronograma cronograma = (Cronograma) adapter.getItemAtPosition(i);
                            // The photo bytes are kept out of the serialized schedule in the extras.
                            if (cronograma.getReporteFalla() != null) {
                                cronograma.getReporteFalla().setArchivo(null);
                            }
                            Intent intent = new Intent(CronogramaActivity.this, DetalleCronogramaActivity.class);
                            Bundle bundle = getBundleFiltro();
                            bundle.putSerializable("cronograma", cronograma);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            CronogramaActivity.this.finish();
                            CronogramaActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                tvInformacionCronogramas.setText(this.getString(R.string.noExisteCronogramas));
            }
        } catch (Exception e) {
            Log.e("sqlite", e.toString());
        }
    }

    /**
     * Keeps the schedules that pass the filter code: CODIGO_TODOS all; CODIGO_VIGENTES those whose
     * fechaHastaHolgura is hoy or later (the reverse of DetalleCronogramaActivity's "fechasVencidas"
     * test); CODIGO_CLIENTE those whose client name, and CODIGO_EQUIPO those whose equipment name
     * or QR, contain the text ignoring case. A null list gives an empty one.
     */
    public static List<Cronograma> filtrarCronogramas(List<Cronograma> cronogramas, int codigoFiltro, String texto, Date hoy) {
        List<Cronograma> filtrados = new ArrayList<Cronograma>();
        if (cronogramas == null) {
            return filtrados;
        }
        String textoBuscado = texto == null ? "" : texto.trim().toUpperCase();
        // Dates are compared as yyyy-MM-dd text, as DetalleCronogramaActivity does.
        String fechaHoy = new ConsultarMetodosGenerales().getFechaUniversal(hoy);
        for (Cronograma cronograma : cronogramas) {
            boolean incluir = true;
            if (codigoFiltro == IConstantes.CODIGO_VIGENTES) {
                incluir = fechaHoy.compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura())) <= 0;
            } else if (codigoFiltro == IConstantes.CODIGO_CLIENTE) {
                incluir = contieneTexto(cronograma.getEquipo().getCliente().getCliente(), textoBuscado);
            } else if (codigoFiltro == IConstantes.CODIGO_EQUIPO) {
                incluir = contieneTexto(cronograma.getEquipo().getNombreEquipo(), textoBuscado) || contieneTexto(cronograma.getEquipo().getCodigoQr(), textoBuscado);
            }
            if (incluir) {
                filtrados.add(cronograma);
            }
        }
        return filtrados;
    }

    private static boolean contieneTexto(String valor, String textoBuscado) {
        return valor != null && valor.toUpperCase().contains(textoBuscado);
    }

    /**
     * Back always opens MenuActivity, carrying tecnicoSPI so the menu keeps the technician.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CronogramaActivity.this, MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        intent.putExtras(bundle);
        startActivity(intent);
        CronogramaActivity.this.finish();
        CronogramaActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // The activity is already finishing through onBackPressed.
        return false;
    }
}
