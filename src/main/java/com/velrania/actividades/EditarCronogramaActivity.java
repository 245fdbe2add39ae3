/*
 * Lets a technician change one schedule entry's programmed date, duration and slack, saves them to
 * the local SQLite table, and returns to the schedule detail screen. onCreate reads the
 * technician, the entry and the detail screen's filter state from the intent extras, fills the
 * fields, and wires up a date picker and a save button. Saving first runs isCamposLlenos, which
 * checks the inputs and copies duration and slack into the shared cronograma object. It then works
 * out the slack window and updates the row by id inside a transaction. The confirmation dialog and
 * back navigation both hand the same extras back, so the detail screen keeps its filter state.
 */
package com.velrania.actividades;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;
import com.velrania.generales.SnackAccionGenerica;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class EditarCronogramaActivity extends AppCompatActivity {
    private EditText etFechaProgramacion, etDuracion, etCosto, etHolgura;
    private Button btnGuardar, btnFechaProgramacion;
    /**
     * These extras come from the detail screen and are passed back whenever this screen closes;
     * only cronograma may have changed by then.
     */
    private Tecnico tecnicoSPI;
    private Cronograma cronograma;
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro, pantallaEmisora;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_cronograma);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.editarCronograma));

        Bundle extras = getIntent().getExtras();
        tecnicoSPI = null;
        // Without extras no views are bound and no listeners are set, so the layout shows but
        // neither button reacts.
        if (extras != null) {
            tecnicoSPI = (Tecnico) extras.getSerializable("tecnicoSPI");
            cronograma = (Cronograma) extras.getSerializable("cronograma");
            // Bundle.getInt yields 0 when the key is absent, so the filter code is never null
            // after this line.
            codigoFiltroSeleccionado = extras.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = extras.getString("textoCajaFiltro");
            pantallaEmisora = extras.getString("pantallaEmisora");

            //seteamos los componentes
            etFechaProgramacion = findViewById(R.id.etFechaProgramacion);
            btnFechaProgramacion = findViewById(R.id.btnFechaProgramacion);
            etDuracion = findViewById(R.id.etDuracion);
            etCosto = findViewById(R.id.etCosto);
            etHolgura = findViewById(R.id.etHolgura);
            btnGuardar = findViewById(R.id.btnGuardar);

            //seteamos los valores existentes al cargar
            etFechaProgramacion.setText(new ConsultarMetodosGenerales().getFechaMostrar(cronograma.getFechaProgramacion()));
            etDuracion.setText(cronograma.getDuracion().toString());
            // Cost is not asked for: the field starts at 0, and both isCamposLlenos and the update
            // force it to zero.
            etCosto.setText("0");
            etHolgura.setText(cronograma.getHolgura().toString());

            // The picker opens on today's date. The same Calendar keeps the last picked day, so
            // reopening the dialog starts there.
            final Calendar calendario = Calendar.getInstance();
            //fecha programacion
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendario.set(Calendar.YEAR, year);
                    calendario.set(Calendar.MONTH, monthOfYear);
                    calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    etFechaProgramacion.setText(new ConsultarMetodosGenerales().getFechaMostrar(calendario.getTime()));
                    // Only the in-memory cronograma gets the new date here; nothing is written to
                    // the database until a save succeeds.
                    cronograma.setFechaProgramacion(new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().getFechaUniversal(calendario.getTime())));
                }
            };
            btnFechaProgramacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DatePickerDialog(EditarCronogramaActivity.this, dateSetListener,
                            calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            //evento del boton
            btnGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCamposLlenos also copies the typed duration and slack into cronograma, so
                    // the code below reads those values from the object, not from the fields.
                    if (isCamposLlenos()) {//si cumplio con todos los requisitos
                        //metodo de la BD
                        SQLiteDatabase db = null;
                        ConexionSQLite conn = null;
                        try {
                            conn = new ConexionSQLite(EditarCronogramaActivity.this);
                            db = conn.getWritableDatabase();
                            db.beginTransaction();
                            Map<String, Object> campos = new HashMap<String, Object>();
                            Map<String, Object> cndiciones = new HashMap<String, Object>();
                            // The window comes from passing the programmed date to
                            // getFechaDiasSumados with the negated slack and then with the plain
                            // slack; for example, with slack 3 the offsets are -3 and 3.
                            cronograma.setFechaDesdeHolgura(new ConsultarMetodosGenerales().getFechaDiasSumados(cronograma.getFechaProgramacion(), -(cronograma.getHolgura())));
                            cronograma.setFechaHastaHolgura(new ConsultarMetodosGenerales().getFechaDiasSumados(cronograma.getFechaProgramacion(), cronograma.getHolgura()));
                            /////CONDICIONES
                            cndiciones.put("id", cronograma.getId());
                            /////CAMPOS
                            campos.put("holgura", cronograma.getHolgura());
                            campos.put("duracion", cronograma.getDuracion());
                            campos.put("costo", 0);
                            campos.put("fecha_programacion", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaProgramacion()));
                            campos.put("fecha_desde_holgura", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaDesdeHolgura()));
                            campos.put("fecha_hasta_holgura", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura()));

                            // The update runs inside the open transaction.
                            // setTransactionSuccessful marks it for commit, and endTransaction in
                            // finally then commits it, or rolls it back if an exception skipped
                            // that call.
                            new DAO().actualizarBD(db, "cronograma", campos, cndiciones);
                            db.setTransactionSuccessful();

                            //dialog de confirmacion
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditarCronogramaActivity.this);
                            builder.setMessage(getString(R.string.cronogramaExitosoEdicion));
                            builder.setCancelable(false);
                            // The dialog cannot be cancelled, so its button is the only way out,
                            // and it opens the detail screen with the updated cronograma.
                            builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //vamos nuevamente al cronograma
                                    Intent i = new Intent(EditarCronogramaActivity.this, DetalleCronogramaActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                                    bundle.putSerializable("cronograma", cronograma);
                                    bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                                    bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                                    bundle.putSerializable("pantallaEmisora", pantallaEmisora);
                                    i.putExtras(bundle);
                                    startActivity(i);
                                    // finish keeps this screen off the back stack;
                                    // overridePendingTransition after it applies the slide
                                    // animation to the switch.
                                    finish();
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert11 = builder.create();
                            alert11.show();

                        } catch (Exception e) {
                            // Failures are only logged: no dialog is shown, the transaction is
                            // rolled back in finally, and the user stays on this screen.
                            Log.e("sqlite", e.toString());
                        } finally {
                            db.endTransaction();
                            db.close();
                            conn.close();
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks every required input without stopping at the first failure, so each empty field gets
     * its own error mark, then shows one snackbar if any check failed. Valid duration and slack
     * are written into cronograma and the cost is reset, even when another field fails.
     */
    private boolean isCamposLlenos() {
        boolean retorno = true;
        //fecha
        if (cronograma.getFechaProgramacion() == null) {
            etFechaProgramacion.setError(getString(R.string.informacionRequerida));
            retorno = false;
        }

        //duracion
        if (etDuracion == null || etDuracion.getText() == null || etDuracion.getText().toString().trim().equals("")) {
            etDuracion.setError(getString(R.string.informacionRequerida));
            retorno = false;
        } else
            cronograma.setDuracion(Integer.parseInt(etDuracion.getText().toString()));

        //costo, no se pide
        etCosto.setText("0");
        // Cost is zero, rounded to IConstantes.DECIMALES_REDONDEAR decimal places.
        cronograma.setCosto(new ConsultarMetodosGenerales().getValorRedondeado(new BigDecimal(0), IConstantes.DECIMALES_REDONDEAR));

        //holgura
        if (etHolgura == null || etHolgura.getText() == null || etHolgura.getText().toString().trim().equals("")) {
            etHolgura.setError(getString(R.string.informacionRequerida));
            retorno = false;
        } else
            cronograma.setHolgura(Integer.parseInt(etHolgura.getText().toString()));


        if (!retorno)
            mostrarMensajeCamposVacios(btnGuardar);

        return retorno;
    }

    @Override
    public void onBackPressed() {
        // Starts a fresh detail screen rather than popping the back stack. It carries any date
        // chosen in the picker and any values a failed save attempt already copied into
        // cronograma.
        Intent i = new Intent(EditarCronogramaActivity.this, DetalleCronogramaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        bundle.putSerializable("cronograma", cronograma);
        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
        i.putExtras(bundle);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed has already finished the screen, so the up arrow behaves exactly like
        // back.
        onBackPressed();
        return false;
    }

    /**
     * The snackbar is anchored to the given view and has an "X" action handled by
     * SnackAccionGenerica; its text is recoloured black on an orange background.
     */
    private void mostrarMensajeCamposVacios(View view) {
        Snackbar snackbar = Snackbar
                .make(view, R.string.exitenCamposVacios, Snackbar.LENGTH_LONG)
                .setAction("X", new SnackAccionGenerica()).setActionTextColor(Color.BLACK);
        View sbView = snackbar.getView();
        // The message TextView is found by the support library's snackbar_text id so that its
        // colour can be changed.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        sbView.setBackgroundColor(Color.rgb(251, 168, 37));
        snackbar.show();
    }
}
