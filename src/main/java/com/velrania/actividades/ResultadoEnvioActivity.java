/*
 * Reports the outcome of sending schedules to the server. The technician and the list of
 * Cronograma responses are read from the intent extras, and a schedule counts as accepted when it
 * has a server send date. From that count the screen sets a headline (all, some or none accepted)
 * and an "n of m" subtitle, then lists each schedule with its accepted or rejected concept, id
 * mapping, programmed date, QR code and maintenance type. The accept button, back and up all open
 * the menu screen, pass the technician along and finish this screen. The screen is locked to
 * portrait.
 */
package com.velrania.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Tecnico;
import com.velrania.generales.AdaptadorListView;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.ArrayList;

public class ResultadoEnvioActivity extends AppCompatActivity {
    private TextView tvInformacionResultado;
    private ListView itemsResultadoEnvio;
    private Button btnAceptar;
    private Tecnico tecnicoSPI;
    /**
     * Response list from the extras; it is null if the key is missing.
     */
    private ArrayList<Cronograma> cronogramasRespuestas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado_envio);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        itemsResultadoEnvio = (ListView) findViewById(R.id.lvResultadoEnvio);
        tvInformacionResultado = (TextView) findViewById(R.id.tvInformacionResultado);
        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getString(R.string.resultadoEnvio));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tecnicoSPI = (Tecnico) bundle.getSerializable("tecnicoSPI");
            cronogramasRespuestas = (ArrayList<Cronograma>) bundle.getSerializable("cronogramasRespuestas");
            // The count, headline and subtitle are only set for a non-empty list; an empty or null
            // list leaves them unset, but the adapter below is still built whenever extras exist.
            if (cronogramasRespuestas!=null && cronogramasRespuestas.size() > 0) {
                int cronogramasAceptados = 0;
                for (Cronograma cronograma: cronogramasRespuestas) {
                    // A non-null server send date is the only sign of acceptance used on this
                    // screen, both for the count and for each row.
                    if (cronograma.getFechaEnvioServidor()!=null) {
                        cronogramasAceptados++;
                    }
                }
                if (cronogramasAceptados==cronogramasRespuestas.size()) {
                    tvInformacionResultado.setText(this.getString(R.string.todosAceptados));
                } else {
                    if (cronogramasAceptados > 0) {
                        tvInformacionResultado.setText(this.getString(R.string.algunosAceptados));
                    } else {
                        tvInformacionResultado.setText(this.getString(R.string.ningunoAceptado));
                    }
                }
                // Exactly one accepted takes the singular label, as in "1 de 3" plus
                // aceptadoServidor. Any other count, zero included, takes the plural label.
                if (cronogramasAceptados==1) {
                    getSupportActionBar().setSubtitle(cronogramasAceptados + " " + this.getString(R.string.de) + " " + cronogramasRespuestas.size()+" "+this.getString(R.string.aceptadoServidor));
                } else {
                    getSupportActionBar().setSubtitle(cronogramasAceptados + " " + this.getString(R.string.de) + " " + cronogramasRespuestas.size()+" "+this.getString(R.string.aceptadosServidor));
                }
            }
            // Each row is filled by onEntrada, and the adapter's view fields are assigned again on
            // every call.
            AdaptadorListView adapter = new AdaptadorListView (cronogramasRespuestas, R.layout.items_resultado_envio, ResultadoEnvioActivity.this) {
                TextView tvEquipo;
                TextView tvFechaProgramacion;
                TextView tvQr;
                TextView tvTipoMantenimiento;
                TextView tvId;
                TextView tvConcepto;
                TextView tvSolucion;
                ImageView imgResultado;

                @Override
                public void onEntrada(Object entrada, View view) {
                    if (entrada!=null) {
                        tvEquipo = (TextView) view.findViewById(R.id.tvEquipo);
                        tvFechaProgramacion = (TextView) view.findViewById(R.id.tvFechaProgramacion);
                        tvQr = (TextView) view.findViewById(R.id.tvQr);
                        tvTipoMantenimiento = (TextView) view.findViewById(R.id.tvTipoMantenimiento);
                        tvId = (TextView) view.findViewById(R.id.tvId);
                        tvConcepto = (TextView) view.findViewById(R.id.tvConcepto);
                        tvSolucion = (TextView) view.findViewById(R.id.tvSolucion);
                        imgResultado = (ImageView) view.findViewById(R.id.imgResultado);
                        // tvId is not cleared here because both id branches below always set it,
                        // and imgResultado is set in both acceptance branches.
                        tvEquipo.setText("");
                        tvFechaProgramacion.setText("");
                        tvQr.setText("");
                        tvTipoMantenimiento.setText("");
                        tvConcepto.setText("");
                        tvSolucion.setText("");
                        tvEquipo.setText(((Cronograma) entrada).getEquipo().getNombreEquipo());
                        // An accepted row hides the solution line and shows the sent icon with the
                        // approved colour. A rejected row shows the server's concept and solution
                        // with the problem icon.
                        if (((Cronograma) entrada).getFechaEnvioServidor()!=null) {
                            tvSolucion.setVisibility(View.GONE);
                            tvConcepto.setText(ResultadoEnvioActivity.this.getString(R.string.conceptoAceptado));
                            tvSolucion.setText("");
                            imgResultado.setImageResource(R.drawable.enviado_24);
                            tvId.setTextColor(ResultadoEnvioActivity.this.getResources().getColor(R.color.informeAprobado));
                        } else {
                            tvSolucion.setVisibility(View.VISIBLE);
                            tvConcepto.setText(ResultadoEnvioActivity.this.getString(R.string.conceptoRechazado)+" "+((Cronograma) entrada).gettConcepto());
                            tvSolucion.setText(ResultadoEnvioActivity.this.getString(R.string.solucion)+" "+((Cronograma) entrada).gettSolucion());
                            imgResultado.setImageResource(R.drawable.problema_24);
                            tvId.setTextColor(ResultadoEnvioActivity.this.getResources().getColor(R.color.programado));
                        }
                        if (((Cronograma) entrada).getId() > IConstantes.MINIMO_ID_LOCAL) {    //El -1 quiere decir que la programación se hizo directo desde la app, por lo tanto no se en el servidor
                            // Server ids are shown as they are, with no app prefix.
                            tvId.setText(ResultadoEnvioActivity.this.getString(R.string.id)+": "+((Cronograma) entrada).getId());
                        } else {
                            // The Integer values are compared through intValue because != on two
                            // Integer objects compares references, not numbers. Example: local id
                            // -5 renumbered to 120 shows the id label, the app label, then
                            // -5->120.
                            if (((Cronograma) entrada).getId().intValue() != ((Cronograma) entrada).gettNuevoId().intValue()) { //Quiere decir que el Id de la app que es negativo fue cambiado por el servidor
                                tvId.setText(ResultadoEnvioActivity.this.getString(R.string.id) + ": " + ResultadoEnvioActivity.this.getString(R.string.app) + ((Cronograma) entrada).getId() +"->"+((Cronograma) entrada).gettNuevoId());
                            } else {
                                tvId.setText(ResultadoEnvioActivity.this.getString(R.string.id) + ": " + ResultadoEnvioActivity.this.getString(R.string.app) + ((Cronograma) entrada).getId());
                            }
                        }
                        // Only the date is shown here; the failure report list uses a
                        // date-and-time format instead.
                        tvFechaProgramacion.setText(ResultadoEnvioActivity.this.getString(R.string.programadoPara2)+" "+new ConsultarMetodosGenerales().getFechaMostrar(((Cronograma) entrada).getFechaProgramacion()));
                        tvQr.setText(ResultadoEnvioActivity.this.getString(R.string.qr)+" "+((Cronograma) entrada).getEquipo().getCodigoQr());
                        // Only the four known type constants get a label. Any other value leaves
                        // the text empty, and then the line shows only the origin suffix. A null
                        // type skips the origin suffix as well.
                        if (((Cronograma) entrada).getTipoMantenimiento()!=null) {
                            if (((Cronograma) entrada).getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_PREVENTIVO)) {
                                tvTipoMantenimiento.setText(ResultadoEnvioActivity.this.getString(R.string.tipo)+" "+ResultadoEnvioActivity.this.getString(R.string.preventivo));
                            } else if (((Cronograma) entrada).getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_CORRECTIVO)) {
                                tvTipoMantenimiento.setText(ResultadoEnvioActivity.this.getString(R.string.tipo)+" "+ResultadoEnvioActivity.this.getString(R.string.correctivo));
                            } else if (((Cronograma) entrada).getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_DIAGNOSTICO)) {
                                tvTipoMantenimiento.setText(ResultadoEnvioActivity.this.getString(R.string.tipo)+" "+ResultadoEnvioActivity.this.getString(R.string.diagnostico));
                            } else if (((Cronograma) entrada).getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_INSTALACION)) {
                                tvTipoMantenimiento.setText(ResultadoEnvioActivity.this.getString(R.string.tipo)+" "+ResultadoEnvioActivity.this.getString(R.string.instalacion));
                            }
                            if (((Cronograma) entrada).getId() > IConstantes.MINIMO_ID_LOCAL) {    //El -1 quiere decir que la programación se hizo directo desde la app, por lo tanto no se en el servidor
                                tvTipoMantenimiento.setText(tvTipoMantenimiento.getText().toString() + " "+ResultadoEnvioActivity.this.getString(R.string.origenServidor));
                            } else {
                                tvTipoMantenimiento.setText(tvTipoMantenimiento.getText().toString() + " " +ResultadoEnvioActivity.this.getString(R.string.origenApp));
                            }
                        }
                    }
                }
            };
            itemsResultadoEnvio.setAdapter(adapter);
        }

        // Accepting does the same as back: it opens the menu screen with the technician and
        // finishes this result screen, so it cannot be returned to.
        btnAceptar.setOnClickListener (new View.OnClickListener () {
            public void onClick (View opcion) {
                Intent intent = new Intent (ResultadoEnvioActivity.this, MenuActivity.class);
                Bundle bundle = new Bundle ();
                bundle.putSerializable ("tecnicoSPI", tecnicoSPI);
                intent.putExtras (bundle);
                ResultadoEnvioActivity.this.startActivity (intent);
                ResultadoEnvioActivity.this.finish ();
                ResultadoEnvioActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back always leads to the menu screen rather than to the sending screen, with the
        // right-slide animation.
        Intent intent = new Intent(ResultadoEnvioActivity.this, MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        intent.putExtras(bundle);
        startActivity(intent);
        ResultadoEnvioActivity.this.finish();
        ResultadoEnvioActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up reuses the back navigation and returns false because that navigation has already been
        // handled.
        onBackPressed();//llamamos al finish(); y eso hace matar la activity
        return false;
    }
}
