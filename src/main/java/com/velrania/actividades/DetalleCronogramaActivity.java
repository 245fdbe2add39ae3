/*
 * Shows one maintenance schedule entry loaded from the local SQLite database, with its equipment,
 * client, state, dates and cost, plus the linked fault report and photo for corrective work, and
 * offers the actions that entry's state allows. onCreate reloads the entry by the id received in
 * the Intent, fills the card and wires the floating button. onCreateOptionsMenu, which Android
 * calls once the activity is created, then shows or hides menu items based on the state, the
 * server-send date, the local id range and the tolerance window, and may overwrite the explanation
 * text onCreate set. The delete and approve handlers write all their changes inside one SQLite
 * transaction before moving to another screen. Each screen change carries the technician, filter
 * code, filter text and emitting screen in a Bundle so the list or menu screen can rebuild its
 * filter, and fault-report photo bytes are cleared before the entry is serialized.
 */
package com.velrania.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ActividadInformeEquipo;
import com.velrania.beans.ActividadMantenimiento;
import com.velrania.beans.ActividadNoPreventiva;
import com.velrania.beans.BateriaMantenimiento;
import com.velrania.beans.Cronograma;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.MaterialFotografico;
import com.velrania.beans.ReporteFalla;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the displayed entry and the navigation context in fields because the dialog listeners and
 * the floating-button listener run after onCreate returns and read them at that point.
 */
public class DetalleCronogramaActivity extends AppCompatActivity {

    /**
     * Detail labels are filled once in onCreate and never refreshed here, so changes made by the
     * menu actions show up only on the screen opened next.
     */
    private TextView tvEquipo, tvFechaProgramacion, tvQr, tvDuracion, tvEstado, tvEnviadoServidor, tvCliente, tvTipoMantenimiento, tvOrigen;
    /**
     * The entry on screen. onCreate replaces the Intent copy with a fresh database read. The
     * delete-report and approve handlers change its state fields in place before handing it on,
     * and its fault-report photo bytes are cleared before any hand-off that includes it.
     */
    private Cronograma cronograma;
    /**
     * Labels of the fault-report section inside lyFalla; they are filled only for corrective
     * entries that reference a report.
     */
    private TextView tvFechaFalla, tvEstadoFalla, tvDescripcionFalla, tvFotoFalla, tvFechaAtencion, tvCosto, tvFechaAprobacion;
    private CardView cardCronograma;
    private ImageView imgFotoFalla;
    /**
     * Technician received from the previous screen. It is passed on unchanged to each next screen
     * and also filters the fault-report lookup in onCreate.
     */
    private Tecnico tecnicoSPI;
    /**
     * Hidden when today is outside the entry's tolerance window; otherwise tapping it opens the
     * maintenance screen.
     */
    private FloatingActionButton fbMantenimiento;
    private LinearLayout lyFalla;
    /**
     * Explanation line under the card. It is written by onCreate and later by onCreateOptionsMenu,
     * so the menu's text wins wherever both set it.
     */
    private TextView tvInformacionDetalleCronograma;
    /**
     * Filter state of the list screen, only read from the Intent and passed back; getInt yields 0
     * when the key is absent.
     */
    private Integer codigoFiltroSeleccionado;
    /**
     * pantallaEmisora chooses where back and delete flows return: the QR constant leads to
     * MenuActivity, and any other value, null included, leads to CronogramaActivity.
     */
    private String textoCajaFiltro, pantallaEmisora;

    /**
     * Starts with all four items hidden and reveals only those the entry allows. mostrarMenu
     * records whether any item was revealed, so that when none was, the explanation text says why.
     * With a null entry nothing is revealed and no text is written.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_activity_detalle_cronograma, menu);

        MenuItem item_menuEliminarCronograma = menu.findItem(R.id.menuEliminarCronograma);
        MenuItem item_menuEditarCronograma = menu.findItem(R.id.menuEditarCronograma);
        MenuItem item_menuEliminarInforme = menu.findItem(R.id.menuEliminarInforme);
        MenuItem item_menuAprobarMantenimiento = menu.findItem(R.id.menuAprobarMantenimiento);

        item_menuEliminarCronograma.setVisible(false);
        item_menuEditarCronograma.setVisible(false);
        item_menuEliminarInforme.setVisible(false);
        item_menuAprobarMantenimiento.setVisible(false);

        boolean mostrarMenu = false;

        // A server-sent entry keeps every item hidden and gets only the sent-state explanation;
        // the else-if means none of the state rules below runs for it.
        if (cronograma != null && cronograma.getFechaEnvioServidor() != null)
        {
            tvInformacionDetalleCronograma.setText("" + this.getString(R.string.debidoEstadoEnviado));
        }
        else if (cronograma != null)
        {
            if (cronograma.getEstado() != null)
            {
                // An entry attended by the technician can have its report deleted; approval is
                // added below only inside the tolerance window.
                if (cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO))
                {
                    mostrarMenu = true;
                    item_menuEliminarInforme.setVisible(true);

                    // Approval shows only when today lies between the window start and end, both
                    // ends included. With a window from day 10 to day 14, day 12 passes both
                    // compares and shows the item. Day 15 passes this outer check, but the inner
                    // compare is then above zero, so the item stays hidden. Day 9 fails the outer
                    // check and the item keeps its initial hidden state.
                    if (new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaDesdeHolgura())) >= 0)
                    {
                        item_menuAprobarMantenimiento.setVisible(new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura())) <= 0);
                    }
                }
                else if (cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO_INICIADO))
                {
                    mostrarMenu = true;
                    item_menuEliminarInforme.setVisible(true);
                }
                else if (cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO))
                {
                    // Only entries with ids at or below MINIMO_ID_LOCAL, the range onCreate labels
                    // as created in the app, can be edited or deleted while still programmed. A
                    // programmed entry from the server reveals no item here.
                    if (cronograma.getId() <= IConstantes.MINIMO_ID_LOCAL)
                    {
                        mostrarMenu = true;
                        item_menuEliminarCronograma.setVisible(true);
                        item_menuEditarCronograma.setVisible(true);
                    }
                }

                // The special-deletion flag is checked after the state rules and whatever the
                // state is, so it can add a delete item on top of them. It also replaces the
                // explanation with the special-option text.
                if (cronograma.gettEliminadoEspecial() != null && cronograma.gettEliminadoEspecial().equals(IConstantes.ELIMINADO_ESPECIAL_CRONOGRAMA))
                {
                    mostrarMenu = true;
                    item_menuEliminarCronograma.setVisible(true);
                    tvInformacionDetalleCronograma.setText("" + this.getString(R.string.opcionEspecial));
                }
                else if (cronograma.gettEliminadoEspecial() != null && cronograma.gettEliminadoEspecial().equals(IConstantes.ELIMINADO_ESPECIAL_INFORME))
                {
                    mostrarMenu = true;
                    item_menuEliminarInforme.setVisible(true);
                    tvInformacionDetalleCronograma.setText("" + this.getString(R.string.opcionEspecial));
                }
            }

            // When no item was revealed, the text explains why. Order matters: the approved state
            // is checked first, then any state inside the window, then the outside-window cases
            // split by id range. A local entry already past its window matches none of them and
            // keeps the text onCreate set.
            if (!mostrarMenu)
            {
                if (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO))
                {
                    tvInformacionDetalleCronograma.setText("" + this.getString(R.string.debidoEstadoAprobado));
                }
                else if (cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO))
                {
                    if (new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaDesdeHolgura())) >= 0
                            && new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura())) <= 0)
                    {
                        tvInformacionDetalleCronograma.setText("" + this.getString(R.string.informacionDetalleCronograma));
                    }
                    else if (new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura())) > 0)
                    {
                        tvInformacionDetalleCronograma.setText("" + this.getString(R.string.informacionDetalleCronograma2));
                    }
                }
                else if (new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaDesdeHolgura())) >= 0
                        && new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura())) <= 0)
                {
                    tvInformacionDetalleCronograma.setText("" + this.getString(R.string.informacionDetalleCronograma));
                }
                else if (cronograma.getId() <= IConstantes.MINIMO_ID_LOCAL && new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaDesdeHolgura())) < 0)
                {
                    tvInformacionDetalleCronograma.setText("" + this.getString(R.string.informacionDetalleCronograma2));
                }
                else if (cronograma.getId() > IConstantes.MINIMO_ID_LOCAL && new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura())) > 0)
                {
                    tvInformacionDetalleCronograma.setText("" + this.getString(R.string.fechasVencidas));
                }
                else if (cronograma.getId() > IConstantes.MINIMO_ID_LOCAL && new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaDesdeHolgura())) < 0)
                {
                    tvInformacionDetalleCronograma.setText("" + this.getString(R.string.informeNoIniciado));
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each branch matches one menu id. The three database actions first ask for confirmation, so
     * their work runs in dialog listeners after this method has already returned.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menuEliminarInforme)
        {
            // The dialog is not cancelable, so it closes only through its Yes or No button.
            AlertDialog.Builder builder_notificacion = new AlertDialog.Builder(DetalleCronogramaActivity.this);
            builder_notificacion.setMessage(this.getString(R.string.deseaEliminarInforme));
            builder_notificacion.setCancelable(false);
            builder_notificacion.setPositiveButton(this.getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id)
                {
                    // Declared outside the try so the finally block can end the transaction and
                    // close both handles.
                    SQLiteDatabase sqLiteDatabase = null;
                    ConexionSQLite conexionSQLite = null;
                    try
                    {
                        conexionSQLite = new ConexionSQLite(DetalleCronogramaActivity.this);
                        sqLiteDatabase = conexionSQLite.getWritableDatabase();
                        // Every delete and update below joins this transaction, so they commit
                        // together or not at all.
                        sqLiteDatabase.beginTransaction();

                        // The bean only carries the entry id into the where map. The same
                        // id_cronograma key selects the rows of the four child tables and of the
                        // report table itself.
                        BateriaMantenimiento bateriaMantenimiento = new BateriaMantenimiento();
                        bateriaMantenimiento.getInformeMantenimiento().getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete = new HashMap<>();
                        whereClauseDelete.put("id_cronograma", bateriaMantenimiento.getInformeMantenimiento().getCronograma().getId());
                        // eliminarBD receives the open database, so its delete runs inside the
                        // transaction begun above.
                        new DAO().eliminarBD(sqLiteDatabase, "baterias_mantenimiento", whereClauseDelete);

                        ActividadMantenimiento actividadMantenimiento = new ActividadMantenimiento();
                        actividadMantenimiento.getInformeMantenimiento().getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete2 = new HashMap<>();
                        whereClauseDelete2.put("id_cronograma", actividadMantenimiento.getInformeMantenimiento().getCronograma().getId());
                        new DAO().eliminarBD(sqLiteDatabase, "actividades_mantenimiento", whereClauseDelete2);

                        ActividadNoPreventiva actividadNoPreventiva = new ActividadNoPreventiva();
                        actividadNoPreventiva.getInformeMantenimiento().getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete3 = new HashMap<>();
                        whereClauseDelete3.put("id_cronograma", actividadNoPreventiva.getInformeMantenimiento().getCronograma().getId());
                        new DAO().eliminarBD(sqLiteDatabase, "actividades_no_preventivas", whereClauseDelete3);

                        MaterialFotografico materialFotografico = new MaterialFotografico();
                        materialFotografico.getInformeMantenimiento().getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete4 = new HashMap<>();
                        whereClauseDelete4.put("id_cronograma", materialFotografico.getInformeMantenimiento().getCronograma().getId());
                        new DAO().eliminarBD(sqLiteDatabase, "material_fotografico", whereClauseDelete4);

                        InformeMantenimiento informeMantenimiento = new InformeMantenimiento();
                        informeMantenimiento.getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete5 = new HashMap<>();
                        whereClauseDelete5.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        new DAO().eliminarBD(sqLiteDatabase, "informe_mantenimiento", whereClauseDelete5);

                        // For corrective work the linked fault report is set back to open with no
                        // attention date, reversing the fields approval writes. A null type or any
                        // other type leaves the fault table untouched. The type is trimmed first,
                        // so padded values still match.
                        if (cronograma.getTipoMantenimiento() != null)
                        {
                            if (cronograma.getTipoMantenimiento().trim().equals(IConstantes.TIPO_MTTO_CORRECTIVO))
                            {
                                //Reporte de fallas
                                Map<String, Object> camposUpdate3 = new HashMap<>();
                                camposUpdate3.put("fecha_atencion", null);
                                camposUpdate3.put("estado", IConstantes.FALLA_ABIERTA);

                                Map<String, Object> whereClauseUpdate3 = new HashMap<>();
                                whereClauseUpdate3.put("id", cronograma.getReporteFalla().getId());
                                new DAO().actualizarBD(sqLiteDatabase, "reporte_fallas", camposUpdate3, whereClauseUpdate3);
                            }
                        }

                        //Cronograma
                        Map<String, Object> camposUpdate2 = new HashMap<>();
                        // The in-memory entry is reset too, so the entry handed to the next screen
                        // already shows the programmed state with no attention time.
                        cronograma.setEstado(IConstantes.ESTADO_PROGRAMADO);
                        cronograma.setFechaHoraAtencion(null);
                        camposUpdate2.put("estado", cronograma.getEstado());
                        camposUpdate2.put("fecha_hora_atencion", null);
                        // Clearing eliminado_especial removes the special-deletion flag, so the
                        // menu no longer offers the special item for this entry.
                        camposUpdate2.put("eliminado_especial", null);

                        Map<String, Object> whereClauseUpdate2 = new HashMap<>();
                        whereClauseUpdate2.put("id", cronograma.getId());
                        new DAO().actualizarBD(sqLiteDatabase, "cronograma", camposUpdate2, whereClauseUpdate2);

                        // Marked successful only after every write. An exception before this point
                        // skips it, and endTransaction in finally then rolls all the writes back.
                        sqLiteDatabase.setTransactionSuccessful();

                        // Closes the confirmation before showing the non-cancelable success
                        // dialog; navigation happens only when its accept button is pressed.
                        dialog.cancel();

                        AlertDialog.Builder builder_exito = new AlertDialog.Builder(DetalleCronogramaActivity.this);
                        builder_exito.setMessage(getString(R.string.eliminacionExitosaInforme));
                        builder_exito.setCancelable(false);
                        builder_exito.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();

                                Intent intent;
                                // Returns to the screen that opened this one: the main menu for QR
                                // entry, the schedule list otherwise.
                                if (pantallaEmisora != null && pantallaEmisora.equals(IConstantes.PANTALLA_EMISORA_QR))
                                {
                                    intent = new Intent(DetalleCronogramaActivity.this, MenuActivity.class);
                                }
                                else
                                {
                                    intent = new Intent(DetalleCronogramaActivity.this, CronogramaActivity.class);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                                if (cronograma != null && cronograma.getReporteFalla() != null)
                                {
                                    // Drops the fault photo bytes before the entry is serialized
                                    // into the Bundle. Because the entry is shared, this also
                                    // clears them on the field this activity holds.
                                    cronograma.getReporteFalla().setArchivo(null);
                                }
                                bundle.putSerializable("cronograma", cronograma);
                                bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                                bundle.putSerializable("pantallaEmisora", pantallaEmisora);
                                bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // finish removes this screen, so back from the new one does not
                                // land here again.
                                finish();
                            }
                        });
                        builder_exito.create().show();
                    }
                    catch (Exception exception)
                    {
                        // On failure the error is only logged. No message is shown, no navigation
                        // happens, and the writes are rolled back in finally.
                        Log.e("sqlite", exception.toString());
                    }
                    finally
                    {
                        // endTransaction commits when setTransactionSuccessful was reached and
                        // rolls back otherwise; the database and then the helper are closed.
                        sqLiteDatabase.endTransaction();
                        sqLiteDatabase.close();
                        conexionSQLite.close();
                    }
                }
            });
            builder_notificacion.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            builder_notificacion.create().show();
        }
        else if (item.getItemId() == R.id.menuAprobarMantenimiento)
        {
            // Approval moves the entry to the approved state, stamps the approval time and, for
            // corrective work, closes its fault report, then opens the result screen.
            AlertDialog.Builder builder_notificacion = new AlertDialog.Builder(DetalleCronogramaActivity.this);
            builder_notificacion.setMessage(this.getString(R.string.deseaAprobarInforme));
            builder_notificacion.setCancelable(false);
            builder_notificacion.setPositiveButton(this.getString(R.string.siComplejo), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id)
                {
                    SQLiteDatabase sqLiteDatabase = null;
                    ConexionSQLite conexionSQLite = null;
                    try
                    {
                        conexionSQLite = new ConexionSQLite(DetalleCronogramaActivity.this);
                        sqLiteDatabase = conexionSQLite.getWritableDatabase();
                        sqLiteDatabase.beginTransaction();

                        // State and approval time are set on the in-memory entry first, and the
                        // update map reads them back from it, so the row and the object carry the
                        // same values.
                        cronograma.setEstado(IConstantes.ESTADO_APROBADO);
                        cronograma.setFechaHoraAprobacionCliente(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia())));
                        Map<String, Object> whereClauseUpdate1 = new HashMap<>();
                        whereClauseUpdate1.put("id", cronograma.getId());
                        Map<String, Object> camposUpdate1 = new HashMap<>();
                        camposUpdate1.put("estado", cronograma.getEstado());
                        camposUpdate1.put("fecha_hora_aprobacion_cliente", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAprobacionCliente()));
                        // Written through the open database, so it belongs to this transaction.
                        new DAO().actualizarBD(sqLiteDatabase, "cronograma", camposUpdate1, whereClauseUpdate1);

                        if (cronograma.getTipoMantenimiento() != null)
                        {
                            // Closes the fault report and copies the entry's attention time into
                            // the report's fecha_atencion. Unlike the delete paths, the type is
                            // compared here without trimming.
                            if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_CORRECTIVO))
                            {
                                Map<String, Object> camposUpdate2 = new HashMap<>();
                                camposUpdate2.put("estado", IConstantes.FALLA_CERRADA);
                                camposUpdate2.put("fecha_atencion", new ConsultarMetodosGenerales().getFechaHoraUniversal(cronograma.getFechaHoraAtencion()));

                                Map<String, Object> whereClauseUpdate2 = new HashMap<>();
                                whereClauseUpdate2.put("id", cronograma.getReporteFalla().getId());
                                new DAO().actualizarBD(sqLiteDatabase, "reporte_fallas", camposUpdate2, whereClauseUpdate2);
                            }
                        }

                        sqLiteDatabase.setTransactionSuccessful();
                    }
                    catch (Exception exception)
                    {
                        Log.e("sqlite", exception.toString());

                        // Nothing was approved: the user stays here and is told so.
                        new AlertDialog.Builder(DetalleCronogramaActivity.this).setMessage(getString(R.string.guardadoFallido)).setCancelable(false).setNegativeButton(getString(R.string.aceptar), null).show();
                        // return skips the navigation below. The finally block still runs first,
                        // rolling the writes back and closing the handles.
                        return;
                    }
                    finally
                    {
                        sqLiteDatabase.endTransaction();
                        sqLiteDatabase.close();
                        conexionSQLite.close();
                    }

                    // Reached only after a successful commit, since the catch returns; the
                    // approved entry is handed to the result screen.
                    Intent intent = new Intent(DetalleCronogramaActivity.this, ResultadoMantenimientoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                    if (cronograma != null && cronograma.getReporteFalla() != null)
                    {
                        cronograma.getReporteFalla().setArchivo(null);
                    }
                    bundle.putSerializable("cronograma", cronograma);
                    bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                    bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                    bundle.putSerializable("pantallaEmisora", pantallaEmisora);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            });
            builder_notificacion.setNegativeButton(getString(R.string.noSimple), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            builder_notificacion.create().show();
        }
        else if (item.getItemId() == R.id.menuEliminarCronograma)
        {
            // Deletes the entry along with its report and child rows, reopens a linked fault
            // report for corrective work, and returns to the list or menu.
            AlertDialog.Builder builder_notificacion = new AlertDialog.Builder(DetalleCronogramaActivity.this);
            builder_notificacion.setMessage(this.getString(R.string.deseaEliminarCronograma));
            builder_notificacion.setCancelable(false);
            builder_notificacion.setPositiveButton(this.getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id)
                {
                    SQLiteDatabase sqLiteDatabase = null;
                    ConexionSQLite conexionSQLite = null;
                    try
                    {
                        conexionSQLite = new ConexionSQLite(DetalleCronogramaActivity.this);
                        sqLiteDatabase = conexionSQLite.getWritableDatabase();
                        // All deletes and the fault update below share this transaction.
                        sqLiteDatabase.beginTransaction();

                        // Same child-table and report deletes as in the report deletion above,
                        // keyed by the entry id.
                        BateriaMantenimiento bateriaMantenimiento = new BateriaMantenimiento();
                        bateriaMantenimiento.getInformeMantenimiento().getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete = new HashMap<>();
                        whereClauseDelete.put("id_cronograma", bateriaMantenimiento.getInformeMantenimiento().getCronograma().getId());
                        new DAO().eliminarBD(sqLiteDatabase, "baterias_mantenimiento", whereClauseDelete);

                        ActividadMantenimiento actividadMantenimiento = new ActividadMantenimiento();
                        actividadMantenimiento.getInformeMantenimiento().getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete2 = new HashMap<>();
                        whereClauseDelete2.put("id_cronograma", actividadMantenimiento.getInformeMantenimiento().getCronograma().getId());
                        new DAO().eliminarBD(sqLiteDatabase, "actividades_mantenimiento", whereClauseDelete2);

                        ActividadNoPreventiva actividadNoPreventiva = new ActividadNoPreventiva();
                        actividadNoPreventiva.getInformeMantenimiento().getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete3 = new HashMap<>();
                        whereClauseDelete3.put("id_cronograma", actividadNoPreventiva.getInformeMantenimiento().getCronograma().getId());
                        new DAO().eliminarBD(sqLiteDatabase, "actividades_no_preventivas", whereClauseDelete3);

                        MaterialFotografico materialFotografico = new MaterialFotografico();
                        materialFotografico.getInformeMantenimiento().getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete4 = new HashMap<>();
                        whereClauseDelete4.put("id_cronograma", materialFotografico.getInformeMantenimiento().getCronograma().getId());
                        new DAO().eliminarBD(sqLiteDatabase, "material_fotografico", whereClauseDelete4);

                        InformeMantenimiento informeMantenimiento = new InformeMantenimiento();
                        informeMantenimiento.getCronograma().setId(cronograma.getId());
                        Map<String, Object> whereClauseDelete5 = new HashMap<>();
                        whereClauseDelete5.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        new DAO().eliminarBD(sqLiteDatabase, "informe_mantenimiento", whereClauseDelete5);

                        // Reopens the linked fault report for corrective entries, as the report
                        // deletion does; the type is trimmed before comparing.
                        if (cronograma.getTipoMantenimiento() != null)
                        {
                            if (cronograma.getTipoMantenimiento().trim().equals(IConstantes.TIPO_MTTO_CORRECTIVO))
                            {
                                Map<String, Object> camposUpdate = new HashMap<>();
                                camposUpdate.put("fecha_atencion", null);
                                camposUpdate.put("estado", IConstantes.FALLA_ABIERTA);

                                Map<String, Object> whereClauseUpdate = new HashMap<>();
                                whereClauseUpdate.put("id", cronograma.getReporteFalla().getId());
                                new DAO().actualizarBD(sqLiteDatabase, "reporte_fallas", camposUpdate, whereClauseUpdate);
                            }
                        }

                        // The entry row itself is deleted last, after every row that refers to it
                        // through id_cronograma.
                        Map<String, Object> whereClauseDelete6 = new HashMap<>();
                        whereClauseDelete6.put("id", cronograma.getId());
                        new DAO().eliminarBD(sqLiteDatabase, "cronograma", whereClauseDelete6);

                        // Reached only if every delete and update succeeded; otherwise finally
                        // rolls them all back.
                        sqLiteDatabase.setTransactionSuccessful();

                        dialog.cancel();

                        AlertDialog.Builder builder_exito = new AlertDialog.Builder(DetalleCronogramaActivity.this);
                        builder_exito.setMessage(getString(R.string.eliminacionExitosaCronograma));
                        builder_exito.setCancelable(false);
                        builder_exito.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();

                                Intent intent;

                                if (pantallaEmisora != null && pantallaEmisora.equals(IConstantes.PANTALLA_EMISORA_QR))
                                {
                                    intent = new Intent(DetalleCronogramaActivity.this, MenuActivity.class);
                                }
                                else
                                {
                                    intent = new Intent(DetalleCronogramaActivity.this, CronogramaActivity.class);
                                }

                                // The entry is not passed on, because its row no longer exists.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                                bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                                bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                                bundle.putSerializable("pantallaEmisora", pantallaEmisora);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                                // Right-side animations mark a return, matching onBackPressed;
                                // forward moves elsewhere use the left ones.
                                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            }
                        });
                        builder_exito.create().show();
                    }
                    catch (Exception exception)
                    {
                        // Failure is only logged; the writes are rolled back in finally and the
                        // screen stays.
                        Log.e("sqlite", exception.toString());
                    }
                    finally
                    {
                        sqLiteDatabase.endTransaction();
                        sqLiteDatabase.close();
                        conexionSQLite.close();
                    }
                }
            });
            builder_notificacion.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            builder_notificacion.create().show();
        }
        else if (item.getItemId() == R.id.menuEditarCronograma)
        {
            // Opens the edit screen with the entry. The menu offers this item only for local
            // entries that are still programmed.
            Intent intent = new Intent(this, EditarCronogramaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("tecnicoSPI", tecnicoSPI);
            if (cronograma != null && cronograma.getReporteFalla() != null)
            {
                cronograma.getReporteFalla().setArchivo(null);
            }
            bundle.putSerializable("cronograma", cronograma);
            bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
            bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
            bundle.putSerializable("pantallaEmisora", pantallaEmisora);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }

        // The superclass result is returned even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds views, reloads the entry from the database by the id in the Intent and, when found,
     * fills every label and wires the floating button. tvInformacionDetalleCronograma must be
     * bound here because onCreateOptionsMenu writes to it afterwards.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_cronograma);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        tvInformacionDetalleCronograma = (TextView) findViewById(R.id.tvInformacionDetalleCronograma);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getString(R.string.detalleCronograma));

        tvEquipo = (TextView) findViewById(R.id.tvEquipo);
        tvFechaProgramacion = (TextView) findViewById(R.id.tvFechaProgramacion);
        tvQr = (TextView) findViewById(R.id.tvQr);
        tvTipoMantenimiento = (TextView) findViewById(R.id.tvTipoMantenimiento);
        tvDuracion = (TextView) findViewById(R.id.tvDuracion);
        tvEstado = (TextView) findViewById(R.id.tvEstado);
        tvEnviadoServidor = (TextView) findViewById(R.id.tvEnviadoServidor);
        tvCliente = (TextView) findViewById(R.id.tvCliente);

        tvFechaFalla = (TextView) findViewById(R.id.tvFechaFalla);
        tvEstadoFalla = (TextView) findViewById(R.id.tvEstadoFalla);
        tvFechaAtencion = (TextView) findViewById(R.id.tvFechaAtencion);
        tvFechaAprobacion = (TextView) findViewById(R.id.tvFechaAprobacion);
        tvCosto = (TextView) findViewById(R.id.tvCosto);
        tvDescripcionFalla = (TextView) findViewById(R.id.tvDescripcionFalla);
        tvFotoFalla = (TextView) findViewById(R.id.tvFotoFalla);
        imgFotoFalla = (ImageView) findViewById(R.id.imgFotoFalla);
        tvOrigen = (TextView) findViewById(R.id.tvOrigen);

        cardCronograma = (CardView) findViewById(R.id.cardCronograma);
        fbMantenimiento = (FloatingActionButton) findViewById(R.id.fbMantenimiento);

        lyFalla = (LinearLayout) findViewById(R.id.lyFalla);

        // Without extras no entry is loaded, cronograma stays null and the card keeps only its
        // white background.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            tecnicoSPI = (Tecnico) bundle.getSerializable("tecnicoSPI");
            // Only the id of the received entry is used; the rest is replaced by the database
            // copy, so the screen shows the stored state rather than what the previous screen
            // serialized.
            this.cronograma = (Cronograma) bundle.getSerializable("cronograma");
            // getInt returns 0 when the key is missing, and the value is boxed into the Integer
            // field.
            codigoFiltroSeleccionado = (Integer) bundle.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = bundle.getString("textoCajaFiltro");
            pantallaEmisora = bundle.getString("pantallaEmisora");

            Cronograma cronogramaBusqueda = new Cronograma();
            cronogramaBusqueda.setId(this.cronograma.getId());

            // Cleared before the lookup, so an empty or failed lookup leaves null and the whole
            // detail block below is skipped.
            this.cronograma = null;
            try
            {
                List<Cronograma> cronogramas = new DAO().getCronograma(this, cronogramaBusqueda);
                if (cronogramas != null && cronogramas.size() > 0)
                {
                    this.cronograma = cronogramas.get(0);

                    // When the entry references a fault report, the full stored report is read
                    // separately and replaces the reference; the fault section below displays its
                    // fields.
                    if (this.cronograma.getReporteFalla().getId() != null)
                    {
                        ReporteFalla reporteFalla = new ReporteFalla();
                        reporteFalla.setId(this.cronograma.getReporteFalla().getId());

                        // The lookup filters by the technician as well as the report id. If it
                        // finds nothing, the entry keeps its own report reference.
                        List<ReporteFalla> reportesFallas = new DAO().getReportesFallas(this, reporteFalla, tecnicoSPI);
                        if (reportesFallas != null && reportesFallas.size() > 0)
                        {
                            this.cronograma.setReporteFalla(reportesFallas.get(0));
                        }
                    }
                }
            }
            catch (Exception exception)
            {

            }
        }

        // White is the default background; a server-sent entry switches to the enviado color
        // further down.
        cardCronograma.setCardBackgroundColor(getResources().getColor(R.color.blanco));
        if (this.cronograma != null && this.cronograma.getId() != null)
        {
            tvEquipo.setText(" " + this.cronograma.getEquipo().getNombreEquipo());
            // The programming date is followed by the tolerance, written as +/- holgura.
            tvFechaProgramacion.setText(this.getString(R.string.fechaProgramacion) + " " + new ConsultarMetodosGenerales().getFechaMostrar(this.cronograma.getFechaProgramacion()) + " (+/-" + this.cronograma.getHolgura() + ")");
            tvQr.setText(this.getString(R.string.qr) + " " + this.cronograma.getEquipo().getCodigoQr());

            if (cronograma.getTipoMantenimiento() != null)
            {
                if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_PREVENTIVO))
                {
                    tvTipoMantenimiento.setText(this.getString(R.string.tipoMantenimiento) + " " + this.getString(R.string.preventivo));
                }
                else if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_CORRECTIVO))
                {
                    tvTipoMantenimiento.setText(this.getString(R.string.tipoMantenimiento) + " " + this.getString(R.string.correctivo));

                    // The fault section is made visible only for corrective entries with a linked
                    // report id; other types never make it visible here.
                    if (this.cronograma.getReporteFalla() != null && this.cronograma.getReporteFalla().getId() != null)
                    {
                        lyFalla.setVisibility(View.VISIBLE);
                        tvDescripcionFalla.setVisibility(View.VISIBLE);

                        tvFechaFalla.setText(this.getString(R.string.fechaFalla) + " " + new ConsultarMetodosGenerales().getFechaHoraMostrar(this.cronograma.getReporteFalla().getFechaFalla()));

                        // A fault state other than open or closed leaves the state label as the
                        // layout defines it.
                        if (this.cronograma.getReporteFalla().getEstado() != null)
                        {
                            if (this.cronograma.getReporteFalla().getEstado().equals(IConstantes.FALLA_ABIERTA))
                            {
                                tvEstadoFalla.setText(this.getString(R.string.estadoFalla) + " " + this.getString(R.string.abierta));
                            }
                            else if (this.cronograma.getReporteFalla().getEstado().equals(IConstantes.FALLA_CERRADA))
                            {
                                tvEstadoFalla.setText(this.getString(R.string.estadoFalla) + " " + this.getString(R.string.cerrada));
                            }
                        }

                        tvDescripcionFalla.setText(this.getString(R.string.resumenFalla) + " " + this.cronograma.getReporteFalla().getDescripcionFalla());

                        // The photo views are shown only when the report has image bytes, which
                        // are decoded whole into one Bitmap.
                        if (this.cronograma.getReporteFalla().getArchivo() != null && this.cronograma.getReporteFalla().getArchivo().length > 0)
                        {
                            tvFotoFalla.setVisibility(View.VISIBLE);
                            imgFotoFalla.setVisibility(View.VISIBLE);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(this.cronograma.getReporteFalla().getArchivo(), 0, this.cronograma.getReporteFalla().getArchivo().length);
                            imgFotoFalla.setImageBitmap(bitmap);
                        }
                    }
                }
                else if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_DIAGNOSTICO))
                {
                    tvTipoMantenimiento.setText(this.getString(R.string.tipoMantenimiento) + " " + this.getString(R.string.diagnostico));
                }
                else if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_INSTALACION))
                {
                    tvTipoMantenimiento.setText(this.getString(R.string.tipoMantenimiento) + " " + this.getString(R.string.instalacion));
                }
            }

            // Ids at or below MINIMO_ID_LOCAL are labeled as created in the app, and higher ids as
            // coming from the server; the menu uses the same split.
            if (cronograma.getId() <= IConstantes.MINIMO_ID_LOCAL)
            {
                tvOrigen.setText(this.getString(R.string.origenApp2));
            }
            else
            {
                tvOrigen.setText(this.getString(R.string.origenServidor2));
            }

            tvDuracion.setText(this.getString(R.string.duracion) + " " + this.cronograma.getDuracion() + " h");

            // Each known state sets its label, a colored icon on the equipment line and the
            // attention and approval dates, with --- for dates not reached yet. Any other state
            // leaves those labels unchanged.
            if (this.cronograma.getEstado() != null)
            {
                if (this.cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO))
                {
                    tvEstado.setText(this.getString(R.string.estadoActual) + " " + this.getString(R.string.programado));
                    tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rojo_18, 0, 0, 0);

                    tvFechaAtencion.setText(this.getString(R.string.fechaAtencion) + " ---");
                    tvFechaAprobacion.setText(this.getString(R.string.fechaAprobacion) + " ---");
                }
                else if (this.cronograma.getEstado().equals(IConstantes.ESTADO_PROGRAMADO_INICIADO))
                {
                    tvEstado.setText(this.getString(R.string.estadoActual) + " " + this.getString(R.string.iniciado));
                    tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.azul_18, 0, 0, 0);

                    tvFechaAtencion.setText(this.getString(R.string.fechaAtencion) + " ---");
                    tvFechaAprobacion.setText(this.getString(R.string.fechaAprobacion) + " ---");
                }
                else if (this.cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO))
                {
                    tvEstado.setText(this.getString(R.string.estadoActual) + " " + this.getString(R.string.atendido));
                    tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.verde_18, 0, 0, 0);

                    tvFechaAtencion.setText(this.getString(R.string.fechaAtencion) + " " + new ConsultarMetodosGenerales().getFechaHoraMostrar(this.cronograma.getFechaHoraAtencion()));
                    tvFechaAprobacion.setText(this.getString(R.string.fechaAprobacion) + " ---");
                }
                else if (this.cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO))
                {
                    tvEstado.setText(this.getString(R.string.estadoActual) + " " + this.getString(R.string.aprobado));
                    tvEquipo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.verde_18, 0, 0, 0);

                    tvFechaAtencion.setText(this.getString(R.string.fechaAtencion) + " " + new ConsultarMetodosGenerales().getFechaHoraMostrar(this.cronograma.getFechaHoraAtencion()));
                    tvFechaAprobacion.setText(this.getString(R.string.fechaAprobacion) + " " + new ConsultarMetodosGenerales().getFechaHoraMostrar(this.cronograma.getFechaHoraAprobacionCliente()));
                }
            }

            // Outside the tolerance window, before its start or after its end, the maintenance
            // button is hidden; inside it, both ends included, the button stays. This explanation
            // may later be replaced by onCreateOptionsMenu.
            if (new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(this.cronograma.getFechaDesdeHolgura())) < 0
                    || new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().newDateColombia()).compareTo(new ConsultarMetodosGenerales().getFechaUniversal(this.cronograma.getFechaHastaHolgura())) > 0)
            {
                fbMantenimiento.hide();
                tvInformacionDetalleCronograma.setText(this.getString(R.string.informacionDetalleCronograma2));
            }

            if (this.cronograma.getFechaEnvioServidor() != null)
            {
                // The remaining-visibility figure is MAXIMO_DIAS_CRONOGRAMA_ENVIADO minus
                // gettDiasEnvioServidor; a maximum of 7 with a value of 2 would read 5.
                tvEnviadoServidor.setText(this.getString(R.string.enviadoServidor) + " " + this.getString(R.string.si) + " (" + this.getString(R.string.visible) + " " + (IConstantes.MAXIMO_DIAS_CRONOGRAMA_ENVIADO - this.cronograma.gettDiasEnvioServidor()) + " " + this.getString(R.string.dVisible) + ")");
                cardCronograma.setCardBackgroundColor(getResources().getColor(R.color.enviado));
                tvInformacionDetalleCronograma.setText(this.getString(R.string.informacionDetalleCronograma2));
            }
            else
            {
                tvEnviadoServidor.setText(this.getString(R.string.enviadoServidor) + " " + this.getString(R.string.noSimple));
            }

            tvCliente.setText(this.getString(R.string.cliente) + " " + this.cronograma.getEquipo().getCliente().getCliente() + ", " + this.cronograma.getEquipo().getCliente().getUbicacion() + " (" + this.cronograma.getEquipo().getCliente().getNit() + ")");
            tvCosto.setText(this.getString(R.string.costo) + " " + new ConsultarMetodosGenerales().getMoneda(this.cronograma.getCosto()));

            // Evaluated on each tap: a preventive entry opens the maintenance screen only if its
            // equipment has at least one activity, and other types skip the lookup.
            fbMantenimiento.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    boolean sinActividades = false;

                    if (cronograma != null && cronograma.getTipoMantenimiento() != null)
                    {
                        if (cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_PREVENTIVO))
                        {
                            // If the activity lookup throws, sinActividades stays false and the
                            // maintenance screen opens anyway.
                            try
                            {
                                ActividadInformeEquipo actividadInformeEquipo = new ActividadInformeEquipo();
                                actividadInformeEquipo.getEquipo().setId(cronograma.getEquipo().getId());
                                List<ActividadInformeEquipo> actividades = new DAO().getActividades(DetalleCronogramaActivity.this, actividadInformeEquipo);

                                // A preventive maintenance needs the equipment to have activities
                                if (actividades == null || actividades.size() <= 0)
                                {
                                    sinActividades = true;
                                }
                            }
                            catch (Exception exception)
                            {
                            }
                        }
                    }

                    if (!sinActividades)
                    {
                        // Hands over the entry with its photo bytes cleared and finishes this
                        // screen.
                        Intent intent = new Intent(DetalleCronogramaActivity.this, MantenimientoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                        if (cronograma != null && cronograma.getReporteFalla() != null)
                        {
                            cronograma.getReporteFalla().setArchivo(null);
                        }
                        bundle.putSerializable("cronograma", cronograma);
                        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
                        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                    else
                    {
                        // Shows the actividadesActivasEquipo message and stays on this screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DetalleCronogramaActivity.this);
                        builder.setMessage(getString(R.string.actividadesActivasEquipo));
                        builder.setCancelable(false);
                        builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }
                }
            });
        }
    }

    /**
     * Replaces the default back behavior. Instead of only finishing, it starts the screen chosen
     * by pantallaEmisora with the filter state, without the entry, and slides right.
     */
    public void onBackPressed()
    {
        Intent intent;

        if (pantallaEmisora != null && pantallaEmisora.equals(IConstantes.PANTALLA_EMISORA_QR))
        {
            intent = new Intent(DetalleCronogramaActivity.this, MenuActivity.class);
        }
        else
        {
            intent = new Intent(DetalleCronogramaActivity.this, CronogramaActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * The toolbar up arrow follows the same path as the back button. onBackPressed has already
     * started the next screen and finished this one, and false is returned.
     */
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return false;
    }
}
