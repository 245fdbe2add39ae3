/*
 * Shows one stored notification, looked up by the id passed in the intent extras, and marks it as
 * read in the local SQLite table "notificaciones". onCreate loads the row through DAO, fills the
 * three text views and keeps the row in notificacion. onCreateOptionsMenu then checks that field
 * to decide whether to offer the delete menu. Deleting asks for confirmation, removes the row
 * inside a transaction and, once the user acknowledges, leaves through onBackPressed.
 * onBackPressed uses actividadPadre, also taken from the extras, to choose between the default
 * back behaviour and reopening NotificacionesActivity with the technician.
 */
package com.velrania.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Notificacion;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity que se usa para mostrar el detalle de una notificación recibida previamente en el dispositivo
 */

public class DetalleNotificacionActivity extends AppCompatActivity {
    /**
     * Filled in onCreate; until a notification is found, only tvTitle is visible, showing the
     * not-available message.
     */
    private TextView tvFechaHora, tvTitle, tvBody;
    private Tecnico tecnicoSPI;
    /**
     * Holds the row read from the database, or null when none was found; both the options menu and
     * the delete handler read its id.
     */
    private Notificacion notificacion;
    /**
     * Origin tag from the extras; onBackPressed compares it with PUSH_NOTIFICACION to pick the
     * return path.
     */
    private String actividadPadre;

    /**
     * Método que crea el menú de la actividad
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate has tried to load the row, so the delete menu is inflated only when
        // a stored notification with an id was found; otherwise the screen has no options.
        if(notificacion!=null && notificacion.getId()!=null) getMenuInflater().inflate(R.menu.menu_activity_detalle_notificacion, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Método que se ejecuta cuando se selecciona alguna opción del menú de la actividad
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item opens a dialog; every other item goes straight to the superclass
        // call at the end.
        if(item.getItemId()==R.id.menuEliminar){
            //presenta confirmacion con dialog
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(DetalleNotificacionActivity.this);
            dialog.setMessage(getString(R.string.deseaEliminarNotificacion));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SQLiteDatabase db = null;
                    ConexionSQLite con = null;
                    try {
                        //Inicia transaccion en la bd local
                        con = new ConexionSQLite(DetalleNotificacionActivity.this);
                        db = con.getWritableDatabase();
                        // The delete runs in a transaction that commits only if
                        // setTransactionSuccessful is reached before endTransaction in the finally
                        // block.
                        db.beginTransaction();
                        //eliminacion local
                        Map<String, Object> where = new HashMap<String, Object>();
                        where.put("id", notificacion.getId());
                        // The where map carries the single key id with this notification's id as
                        // the filter for eliminarBD.
                        new DAO().eliminarBD(db, "notificaciones", where);
                        // Marking success only after eliminarBD has returned is what lets
                        // endTransaction commit; if eliminarBD throws, this is skipped and the
                        // delete is rolled back.
                        db.setTransactionSuccessful();
                        //cancela dialogos anteriores
                        dialog.cancel();
                        //presenta confirmacion con dialog
                        android.support.v7.app.AlertDialog.Builder dialogConfirmacion = new android.support.v7.app.AlertDialog.Builder(DetalleNotificacionActivity.this);
                        dialogConfirmacion.setMessage(getString(R.string.eliminacionExitosaNotificacion));
                        dialogConfirmacion.setCancelable(false);
                        // Acknowledging the result leaves through onBackPressed, so the return
                        // path depends on actividadPadre, just like pressing back.
                        dialogConfirmacion.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //cancela dialogos anteriores
                                dialog.cancel();
                                //regresa segun la actividad padre
                                onBackPressed();
                            }
                        });
                        // The confirmation appears only when the delete reached this point without
                        // an exception; a failure is just logged and the screen stays as it is.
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
            dialog.setNegativeButton(getString(R.string.opcionNo), new DialogInterface.OnClickListener() {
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
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_detalle_notificacion);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.notificacion));
            //setup
            tvFechaHora = (TextView) findViewById(R.id.tvFechaHora);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvBody =(TextView) findViewById(R.id.tvBody);
            // The screen starts in a fallback state: placeholder title, and an empty, hidden date
            // and body. If the lookup finds nothing or fails, only the not-available message is
            // shown.
            tvFechaHora.setText("");
            tvBody.setText("");
            //obtencion de parametros
            tvTitle.setText(getString(R.string.notificacionNoDisponible));
            tvTitle.setVisibility(View.VISIBLE);
            tvFechaHora.setVisibility(View.GONE);
            tvBody.setVisibility(View.GONE);
            // Reset so that onCreateOptionsMenu and onBackPressed see null when the extras or the
            // row are missing.
            notificacion = null;
            actividadPadre = null;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Integer idNotificacion = extras.getInt("id");
                tecnicoSPI= (Tecnico)extras.getSerializable("tecnicoSPI");
                // A missing "actividadPadre" key leaves it null, which onBackPressed treats as a
                // plain back.
                actividadPadre = extras.getString("actividadPadre");
                if(idNotificacion!=null){
                    //consultar notificacion
                    Notificacion notificacionAux = new Notificacion();
                    notificacionAux.setId(idNotificacion);
                    // The filter object carries only the id, and only the first returned row is
                    // used.
                    List<Notificacion> notificaciones = new DAO().getNotificaciones(this,notificacionAux);
                    if(notificaciones!=null && notificaciones.size()>0) {
                        notificacion = notificaciones.get(0);
                        tvTitle.setVisibility(View.VISIBLE);
                        tvFechaHora.setVisibility(View.VISIBLE);
                        tvBody.setVisibility(View.VISIBLE);
                        tvFechaHora.setText(new ConsultarMetodosGenerales().getFechaHoraNotificacion(notificaciones.get(0).getFechaHoraEnviado()));
                        tvTitle.setText(notificaciones.get(0).getTitle().trim());
                        tvBody.setText(notificaciones.get(0).getBody().trim());
                        //actualizar notificacion
                        SQLiteDatabase db = null;
                        ConexionSQLite con = null;
                        // Viewing the notification marks it as read: leido is set to MENSAJE_LEIDO
                        // for this id in its own transaction, committed only if actualizarBD
                        // returns normally.
                        try {
                            //Inicia transaccion en la bd local
                            con = new ConexionSQLite(this);
                            db = con.getWritableDatabase();
                            db.beginTransaction();
                            //actualizar local
                            Map<String, Object> query = new HashMap<String, Object>();
                            query.put("leido", IConstantes.MENSAJE_LEIDO);
                            Map<String, Object> where = new HashMap<String, Object>();
                            where.put("id", notificacion.getId());
                            new DAO().actualizarBD(db, "notificaciones", query, where);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            // A failed update is only logged; the notification is still displayed,
                            // but its row keeps its previous leido value.
                            Log.e("sqlite",e.toString());
                        }finally {
                            db.endTransaction();
                            db.close();
                            con.close();
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any other failure during setup is logged, and the views stay in whatever state they
            // had reached.
            Log.e("error",e.toString());
        }
    }

    /**
     * Método que se ejecuta cuando se presiona el botón regresar de la actividad y navega de vuelta a la activity que creó a esta
     */
    @Override
    public void onBackPressed() {
        // With no origin or with PUSH_NOTIFICACION, the default back finishes this activity and
        // returns to whatever is below it in the task.
        if(actividadPadre==null || (actividadPadre!=null && actividadPadre.equals(IConstantes.PUSH_NOTIFICACION))){
            super.onBackPressed();
        }else{
            // Otherwise a new NotificacionesActivity is started with the technician and the
            // PANTALLA_MENU origin. This one is finished so it does not stay on the back stack.
            Intent principalActivity = new Intent(this, NotificacionesActivity.class);
            Bundle par = new Bundle();
            par.putSerializable("tecnicoSPI", tecnicoSPI);
            par.putSerializable("actividadPadre", IConstantes.PANTALLA_MENU);
            principalActivity.putExtras(par);
            startActivity(principalActivity);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    /**
     * Método que se ejecuta cuando se presiona el botón regresar del Toolbar de la actividad
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Navigation is left to onBackPressed, so up and back take the same route; false is
        // returned after that call.
        return false;
    }
}
