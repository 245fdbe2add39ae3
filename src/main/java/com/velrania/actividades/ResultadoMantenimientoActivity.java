/*
 * Shows the outcome of one maintenance schedule record (Cronograma) and lets it be approved on the
 * device. onCreate reads the record and the caller's filter values from the intent extras, then
 * cargarEstadoMantenimiento reloads the record by id from the local SQLite database through DAO
 * and paints the result. The approve button writes the approved state in one transaction, closing
 * the linked failure report for corrective maintenance, and then reloads the screen from the
 * database. The return button and back navigation both go to MenuActivity when the sender was the
 * QR screen and to CronogramaActivity otherwise, handing the same extras back.
 */
package com.velrania.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultadoMantenimientoActivity extends AppCompatActivity {
    /**
     * Passed through untouched so the next screen gets it back; this class never reads its
     * contents.
     */
    private Tecnico tecnicoSPI;
    /**
     * Replaced by a fresh database copy on every cargarEstadoMantenimiento call, and left null if
     * that reload finds nothing.
     */
    private Cronograma cronograma;
    private ImageView imgResultado;
    private TextView tvMensajeResultado, tvFechaHora, tvPasoSeguir;
    private Button btnRegresar, btnAprobar;
    /**
     * Held only so the previous screen can get its filter back; getInt gives 0 when the extra is
     * absent.
     */
    private Integer codigoFiltroSeleccionado;
    /**
     * Compared with IConstantes.PANTALLA_EMISORA_QR to choose the return screen and the return
     * button label.
     */
    private String textoCajaFiltro, pantallaEmisora;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado_mantenimiento);
        // Locked to portrait, so rotation never recreates the activity and reruns this setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setTitle(getString(R.string.resultadoMantenimiento));

        imgResultado = (ImageView) findViewById(R.id.imgResultado);
        tvMensajeResultado = (TextView) findViewById(R.id.tvMensajeResultado);
        tvFechaHora = (TextView) findViewById(R.id.tvFechaHora);
        tvPasoSeguir = (TextView) findViewById(R.id.tvPasoSeguir);
        btnRegresar = (Button) findViewById(R.id.btnRegresar);
        btnAprobar = (Button) findViewById(R.id.btnAprobar);

        // With no extras, nothing is loaded and neither button gets a listener.
        Bundle extras = getIntent().getExtras();
        //obtener información cronograma
        if (extras != null) {
            tecnicoSPI = (Tecnico) extras.getSerializable("tecnicoSPI");
            cronograma = (Cronograma) extras.getSerializable("cronograma");
            codigoFiltroSeleccionado = extras.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = extras.getString("textoCajaFiltro");
            pantallaEmisora = extras.getString("pantallaEmisora");

            // Must run after cronograma is set from the extras, because the reload uses only its
            // id.
            cargarEstadoMantenimiento();

            if(pantallaEmisora!=null && pantallaEmisora.equals(IConstantes.PANTALLA_EMISORA_QR)) btnRegresar.setText(getString(R.string.escanearOtros));

            btnRegresar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Same routing rule as onBackPressed, so both exits land on the same screen.
                    if(pantallaEmisora!=null && pantallaEmisora.equals(IConstantes.PANTALLA_EMISORA_QR)) intent = new Intent(ResultadoMantenimientoActivity.this, MenuActivity.class);
                    else intent = new Intent(ResultadoMantenimientoActivity.this, CronogramaActivity.class);
                    //Se envían parámetros a la nueva actividad
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                    bundle.putSerializable("cronograma", cronograma);
                    // All five values go back under the keys they arrived with, so the previous
                    // screen can restore its state.
                    bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                    bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                    bundle.putSerializable("pantallaEmisora", pantallaEmisora);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    //finalización de actividad y transición
                    finish();
                    // Called after startActivity and finish so the slide animation applies to this
                    // exit.
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            });

            btnAprobar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an id there is no row to update, and the click does nothing.
                    if(cronograma!=null && cronograma.getId()!=null){
                        ConexionSQLite conexionSQLite = null;
                        SQLiteDatabase sqLiteDatabase = null;
                        try {
                            conexionSQLite = new ConexionSQLite(ResultadoMantenimientoActivity.this);
                            sqLiteDatabase = conexionSQLite.getWritableDatabase();
                            // Both updates share one transaction: unless setTransactionSuccessful
                            // is reached, endTransaction rolls back, so the schedule and the
                            // failure report change together or not at all.
                            sqLiteDatabase.beginTransaction();

                            Map<String, Object> condiciones = new HashMap<>();
                            // Matches the update to the row whose id column equals the record's
                            // id.
                            condiciones.put("id", cronograma.getId());

                            //actualizar estado cronograma
                            Map<String, Object> valoresCampos = new HashMap<>();
                            // The in-memory bean changes first, but the reload after the finally
                            // block replaces it with whatever the database actually holds.
                            cronograma.setEstado(IConstantes.ESTADO_APROBADO);
                            cronograma.setFechaHoraAprobacionCliente(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia())));
                            valoresCampos.put("estado", cronograma.getEstado());
                            valoresCampos.put("fecha_hora_aprobacion_cliente", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAprobacionCliente()));
                            new DAO().actualizarBD(sqLiteDatabase, "cronograma", valoresCampos, condiciones);

                            //Si el tipo de mantenimiento es "C", actualizar también el reporte de falla asociado
                            if(cronograma.getTipoMantenimiento()!=null && cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_CORRECTIVO)){
                                valoresCampos = new HashMap<>();
                                valoresCampos.put("estado", IConstantes.FALLA_CERRADA);
                                valoresCampos.put("fecha_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAtencion()));
                                condiciones = new HashMap<>();
                                // A null getReporteFalla throws here; the catch below logs it and
                                // the transaction rolls back, leaving the schedule unapproved too.
                                condiciones.put("id", cronograma.getReporteFalla().getId());
                                new DAO().actualizarBD(sqLiteDatabase, "reporte_fallas", valoresCampos, condiciones);
                            }

                            // Reached only when every update above completed without throwing.
                            sqLiteDatabase.setTransactionSuccessful();

                        } catch (Exception e) {
                            // Failures are only logged; no message is shown, and the screen still
                            // reloads to show the stored state.
                            Log.e("e", e.toString());
                        } finally {
                            if (sqLiteDatabase != null) {
                                // Commits or rolls back depending on whether
                                // setTransactionSuccessful ran, and must come before close.
                                sqLiteDatabase.endTransaction();
                                sqLiteDatabase.close();
                            }
                            conexionSQLite.close();
                        }

                        // Once the stored estado is no longer ESTADO_ATENDIDO_TECNICO, the reload
                        // takes the else branch and hides the approve button.
                        cargarEstadoMantenimiento();
                    }
                }
            });
        }
    }

    /**
     * Builds a filter bean holding only the current id, asks DAO.getCronograma for matching rows,
     * keeps the first one and chooses the image, texts and colours from its estado.
     */
    public void cargarEstadoMantenimiento(){
        try {
            if (cronograma != null && cronograma.getId()!=null) {
                Cronograma cronogramaSeleccionar = new Cronograma();
                cronogramaSeleccionar.setId(cronograma.getId());

                // Cleared before the query, so an empty result or an exception leaves cronograma
                // null; approve then does nothing, and navigation passes null back.
                cronograma = null;
                List<Cronograma> cronogramas = new DAO().getCronograma(ResultadoMantenimientoActivity.this, cronogramaSeleccionar);
                if (cronogramas != null && cronogramas.size() > 0) {
                    cronograma = cronogramas.get(0);

                    // Only ESTADO_ATENDIDO_TECNICO shows the attention time with approval still
                    // possible; any other estado is treated as approved and shows the client
                    // approval time.
                    if (cronograma != null && cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO)) {
                        imgResultado.setImageResource(R.drawable.aprobado_200);
                        tvMensajeResultado.setText(getString(R.string.mantenimientoAtendido));
                        tvFechaHora.setText(new ConsultarMetodosGenerales().getFechaHoraMostrar(cronograma.getFechaHoraAtencion()));
                        tvMensajeResultado.setTextColor(getResources().getColor(R.color.informeAprobado));
                        tvFechaHora.setTextColor(getResources().getColor(R.color.informeAprobado));
                        tvPasoSeguir.setText(getString(R.string.soloQuedaEnviarloSevidor));
                    } else {
                        //mantenimiento ya aprobado: se oculta el botón de aprobar
                        btnAprobar.setVisibility(View.GONE);

                        imgResultado.setImageResource(R.drawable.aprobado_200);
                        tvMensajeResultado.setText(getString(R.string.mantenimientoAprobado));
                        tvFechaHora.setText(new ConsultarMetodosGenerales().getFechaHoraMostrar(cronograma.getFechaHoraAprobacionCliente()));
                        tvMensajeResultado.setTextColor(getResources().getColor(R.color.informeAprobado));
                        tvFechaHora.setTextColor(getResources().getColor(R.color.informeAprobado));
                        tvPasoSeguir.setText(getString(R.string.soloQuedaEnviarloSevidor));
                    }
                    //animación en la imagen
                    Animation rotateAnimation = AnimationUtils.loadAnimation(ResultadoMantenimientoActivity.this, R.anim.rotate);
                    // Runs the rotate animation again on every reload, including after an
                    // approval.
                    imgResultado.startAnimation(rotateAnimation);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same navigation as the return button; the keys are put in a different order, which does not
     * affect the Bundle.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if(pantallaEmisora!=null && pantallaEmisora.equals(IConstantes.PANTALLA_EMISORA_QR)) intent = new Intent(ResultadoMantenimientoActivity.this, MenuActivity.class);
        else intent = new Intent(ResultadoMantenimientoActivity.this, CronogramaActivity.class);
        //Se envían parámetros a la nueva actividad
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        bundle.putSerializable("cronograma", cronograma);
        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
        intent.putExtras(bundle);
        startActivity(intent);
        //finalización de actividad y transición
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed has already started the next screen and finished this one, so no further
        // up-navigation is needed.
        return false;
    }
}
