/*
 * Shows a fault report reloaded from the local database using the id of the report passed in the
 * intent. The screen covers status, origin, send state, schedule, client, description and photo.
 * onCreate replaces the passed object with the stored row and keeps it in reporteFalla, which
 * onCreateOptionsMenu reads to decide whether deletion is offered. Deleting asks for confirmation
 * and removes the row from "reporte_fallas" inside a transaction. Once acknowledged, it opens
 * ReporteFallaActivity with the technician, the same destination that back and up navigation use.
 */
package com.velrania.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ReporteFalla;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity que se usa para mostrar el detalle de un reporte de falla
 */
public class DetalleReporteFallaActivity extends AppCompatActivity {
    /**
     * Filled from the reloaded report; tvConceptoCierreManual is hidden unless a closed report has
     * a non-blank manual closing note.
     */
    private TextView tvEquipo,tvFechaFalla,tvQr,tvFechaCierre,tvEstadoFalla,tvOrigen,tvEnviadoServidor,tvCronogramaAsignado,tvCliente,tvDescripcionFalla,tvConceptoCierreManual,tvFotoFalla;
    /**
     * Shows the report's photo decoded from its byte array; it and tvFotoFalla are made visible
     * only when that array is non-empty.
     */
    private ImageView imgFotoFalla;
    private Tecnico tecnicoSPI;
    /**
     * Starts as the object from the extras, then is replaced in onCreate by the stored row or by
     * null; the menu and the delete handler read this field.
     */
    private ReporteFalla reporteFalla;


    /**
     * Método que crea el menú de la actividad
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Evaluated after onCreate, so it uses the reloaded row. A report with an id above
        // MINIMO_ID_LOCAL, one with a schedule, or one in any state other than open gets no delete
        // menu.
        if(reporteFalla!=null && reporteFalla.getEstado()!=null && reporteFalla.getEstado().equals(IConstantes.FALLA_ABIERTA) &&
                reporteFalla.getId()!=null && reporteFalla.getId()<=IConstantes.MINIMO_ID_LOCAL &&
                !reporteFalla.istConCronogramaAsinado()) {
            //solo se muestra el menu si esta abierta, fue generada en este dispositivo y no tiene cronograma asignado
            getMenuInflater().inflate(R.menu.menu_activity_detalle_reporte_falla, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Método que se ejecuta cuando se selecciona alguna opción del menú de la actividad
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item opens a dialog; every other item goes straight to the superclass
        // call below.
        if(item.getItemId()==R.id.menuEliminarReporteFalla){
            //presenta confirmacion con dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(DetalleReporteFallaActivity.this);
            dialog.setMessage(getString(R.string.deseaEliminarReporteFalla));
            // Not cancelable, so the dialog closes only through its yes or no button.
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SQLiteDatabase db = null;
                    ConexionSQLite con = null;
                    try {
                        //Inicia transaccion en la bd local
                        con = new ConexionSQLite(DetalleReporteFallaActivity.this);
                        db = con.getWritableDatabase();
                        // The delete commits only if setTransactionSuccessful runs before
                        // endTransaction in the finally block; an exception in eliminarBD skips it
                        // and rolls back.
                        db.beginTransaction();
                        //eliminacion local
                        Map<String, Object> where = new HashMap<String, Object>();
                        where.put("id", reporteFalla.getId());
                        // The where map filters reporte_fallas by this report's id.
                        new DAO().eliminarBD(db, "reporte_fallas", where);
                        db.setTransactionSuccessful();
                        //cancela dialogos anteriores
                        dialog.cancel();
                        //presenta confirmacion con dialog
                        AlertDialog.Builder dialogConfirmacion = new AlertDialog.Builder(DetalleReporteFallaActivity.this);
                        dialogConfirmacion.setMessage(getString(R.string.eliminacionExitosaRF));
                        dialogConfirmacion.setCancelable(false);
                        dialogConfirmacion.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //cancela dialogos anteriores
                                dialog.cancel();
                                //navega a la activity ReporteFallaActivity
                                Intent reporteFallaActivity = new Intent(DetalleReporteFallaActivity.this, ReporteFallaActivity.class);
                                Bundle par = new Bundle();
                                par.putSerializable("tecnicoSPI", tecnicoSPI);
                                reporteFallaActivity.putExtras(par);
                                startActivity(reporteFallaActivity);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            }
                        });
                        // Shown only when the delete got this far without an exception; a failure
                        // is just logged and the detail screen stays open.
                        dialogConfirmacion.create().show();
                    } catch (Exception e) {
                        Log.e("sqlite",e.toString());
                    }finally {
                        db.endTransaction();
                        db.close();
                        con.close();
                    }
                }
            });
            // Answering no closes the dialog and leaves the database untouched.
            dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //cancela dialogos anteriores
                    dialog.cancel();
                }
            });
            dialog.create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Método que se ejecuta cuando se está creando la activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_reporte_falla);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.detalleReporteFalla));
        //setup
        tvEquipo = (TextView) findViewById(R.id.tvEquipo);
        tvFechaFalla =(TextView) findViewById(R.id.tvFechaFalla);
        tvQr =(TextView) findViewById(R.id.tvQr);
        tvFechaCierre =(TextView) findViewById(R.id.tvFechaCierre);
        tvEstadoFalla =(TextView) findViewById(R.id.tvEstadoFalla);
        tvOrigen =(TextView) findViewById(R.id.tvOrigen);
        tvEnviadoServidor =(TextView) findViewById(R.id.tvEnviadoServidor);
        tvCronogramaAsignado =(TextView) findViewById(R.id.tvCronogramaAsignado);
        tvCliente =(TextView) findViewById(R.id.tvCliente);
        tvDescripcionFalla =(TextView) findViewById(R.id.tvDescripcionFalla);
        tvConceptoCierreManual =(TextView) findViewById(R.id.tvConceptoCierreManual);
        tvFotoFalla = (TextView) findViewById(R.id.tvFotoFalla);
        imgFotoFalla = (ImageView) findViewById(R.id.imgFotoFalla);

        //obtencion de parametros
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both extras are read before the lookup; only the id of the passed report is used, as
            // the filter for a fresh query that also receives the technician.
            tecnicoSPI = (Tecnico)extras.getSerializable("tecnicoSPI");
            reporteFalla = (ReporteFalla) extras.getSerializable("reporteFalla");
            try {
                //filtros de consulta
                ReporteFalla reporteFallaFiltro = new ReporteFalla();
                reporteFallaFiltro.setId(reporteFalla.getId());
                List<ReporteFalla> reportesFallas = new DAO().getReportesFallas(this,reporteFallaFiltro,tecnicoSPI);
                // Cleared before checking the result, so an empty result leaves the field null,
                // which hides the details and the delete menu. If the query itself throws, this
                // line is skipped and the passed object is kept.
                reporteFalla = null;
                if(reportesFallas!=null && reportesFallas.size()>0) {
                    reporteFalla = reportesFallas.get(0);
                }
            } catch (Exception e) {
            }
            // A null field or a row without an id leaves every view with its layout contents.
            if(reporteFalla!=null && reporteFalla.getId()!=null){
                //setup
                tvEquipo.setText(" "+reporteFalla.getEquipo().getNombreEquipo());
                tvFechaFalla.setText(getString(R.string.fechaFalla)+" "+new ConsultarMetodosGenerales().getFechaHoraMostrar(reporteFalla.getFechaFalla()));
                tvQr.setText(getString(R.string.qr)+" "+reporteFalla.getEquipo().getCodigoQr());
                // The closing note and closing date get neutral defaults first, hidden and "---",
                // and only the closed branch below replaces them.
                tvConceptoCierreManual.setText("");
                tvConceptoCierreManual.setVisibility(View.GONE);
                tvFechaCierre.setText(getString(R.string.fechaCierre)+" ---");
                // Status picks the text and the icon to the left of the equipment name. Open is
                // red, and open with a schedule turns blue with its own text. Attended-but-open
                // and closed are green. Any other value leaves both unchanged.
                if(reporteFalla.getEstado()!=null) {
                    if(reporteFalla.getEstado().equals(IConstantes.FALLA_ABIERTA)){
                        tvEstadoFalla.setText(getString(R.string.estadoFalla)+" "+getString(R.string.abierta));
                        tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rojo_18, 0, 0, 0);
                        //si es abierta, ver el item con cronograma asignado
                        if(reporteFalla.istConCronogramaAsinado()){
                            tvEstadoFalla.setText(getString(R.string.estadoFalla)+" "+getString(R.string.abiertaCronogramaAsignado));
                            tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.azul_18, 0, 0, 0);
                        }
                    }else if(reporteFalla.getEstado().equals(IConstantes.FALLA_ATENDIDA_SIN_CERRAR)){
                        tvEstadoFalla.setText(getString(R.string.estadoFalla)+" "+getString(R.string.atendidoSinCerrar));
                        tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.verde_18, 0, 0, 0);
                    }else if(reporteFalla.getEstado().equals(IConstantes.FALLA_CERRADA)){
                        tvEstadoFalla.setText(getString(R.string.estadoFalla)+" "+getString(R.string.cerrada));
                        tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.verde_18, 0, 0, 0);
                        //si esta cerrada, mostrar la fecha del cierre
                        if(reporteFalla.getFechaHoraAtencion()!=null){
                            tvFechaCierre.setText(getString(R.string.fechaCierre)+" "+new ConsultarMetodosGenerales().getFechaHoraMostrar(reporteFalla.getFechaHoraAtencion()));
                        }
                        //si esta cerrada, mostrar el concepto de cierre en caso de existir
                        if(reporteFalla.getConceptoCierreManual()!=null && !reporteFalla.getConceptoCierreManual().trim().equals("")){
                            // A non-blank note replaces the closed text with the manually-closed
                            // text; a note of only spaces counts as none.
                            tvConceptoCierreManual.setVisibility(View.VISIBLE);
                            tvEstadoFalla.setText(getString(R.string.estadoFalla)+" "+getString(R.string.cerradaManualmente));
                            tvConceptoCierreManual.setText(getString(R.string.conceptoCierreManual)+" "+reporteFalla.getConceptoCierreManual());
                        }
                    }
                }
                //si es menor o igual a -1 el id es temporal, origen generado en este dispositivo
                if(reporteFalla.getId()<=IConstantes.MINIMO_ID_LOCAL){
                    // MINIMO_ID_LOCAL is the same boundary the menu check uses to allow deletion,
                    // so only reports labelled as created in the app can be deleted.
                    tvOrigen.setText(getString(R.string.origenApp2));
                }else{
                    //si es diferente, el registro es del servidor descargado a este dispositivo
                    tvOrigen.setText(getString(R.string.origenServidor2));

                }
                //si se envio al servidor muestra los dias de visibilidad
                if(reporteFalla.gettFechaEnvioServidor()!=null){
                    // The stored day count is shown negated: a value of -3 displays as 3, and a
                    // value of 2 displays as -2.
                    tvEnviadoServidor.setText(getString(R.string.enviadoServidor)+" "+getString(R.string.si)+" ("+getString(R.string.visible)+" "+(0 - reporteFalla.gettDiasEnvioServidor())+" "+getString(R.string.dVisible)+")");
                }else{
                    tvEnviadoServidor.setText(getString(R.string.enviadoServidor)+" "+getString(R.string.noSimple));
                }
                //cronograma asignado
                if(reporteFalla.istConCronogramaAsinado()){
                    // The same flag that switches the open status to blue also blocks the delete
                    // menu.
                    tvCronogramaAsignado.setText(getString(R.string.cronogramaAsignado)+" "+getString(R.string.si));
                }else{
                    tvCronogramaAsignado.setText(getString(R.string.cronogramaAsignado)+" "+getString(R.string.noSimple));
                }
                //cliente
                tvCliente.setText(getString(R.string.cliente)+" "+reporteFalla.getEquipo().getCliente().getCliente()+", "+reporteFalla.getEquipo().getCliente().getUbicacion()+" ("+reporteFalla.getEquipo().getCliente().getNit()+")");
                //descripcion de la falla
                tvDescripcionFalla.setText(getString(R.string.descripcionFalla)+" "+reporteFalla.getDescripcionFalla());

                //foto falla
                if(reporteFalla.getArchivo()!=null && reporteFalla.getArchivo().length>0){
                    // Visibility is only switched on here; when the array is null or empty, both
                    // photo views keep their layout visibility.
                    tvFotoFalla.setVisibility(View.VISIBLE);
                    imgFotoFalla.setVisibility(View.VISIBLE);
                    // decodeByteArray returns null for bytes it cannot decode, in which case the
                    // image view is given no bitmap.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(reporteFalla.getArchivo(), 0, reporteFalla.getArchivo().length);
                    imgFotoFalla.setImageBitmap(bitmap);
                }

            }
        }
    }

    /**
     * Método que se ejecuta cuando se presiona el botón regresar de la actividad y navega de vuelta a la activity que creó a esta
     */
    @Override
    public void onBackPressed() {
        // Back always opens a new ReporteFallaActivity carrying the technician and finishes this
        // one, instead of returning through the back stack.
        Intent reporteFallaActivity = new Intent(this, ReporteFallaActivity.class);
        Bundle par = new Bundle();
        par.putSerializable("tecnicoSPI", tecnicoSPI);
        reporteFallaActivity.putExtras(par);
        startActivity(reporteFallaActivity);
        finish();
        // Called after startActivity and finish so the switch uses the right-in and right-out
        // animations.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Método que se ejecuta cuando se presiona el botón regresar del Toolbar de la actividad
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses onBackPressed, so both paths land on ReporteFallaActivity.
        onBackPressed();
        return false;
    }
}
