/*
 * Lets a technician pick locally stored maintenance schedules that are flagged as ready to send,
 * and uploads them with all their related records to a SOAP web service in one call.
 * consultarMantenimientosDisponibles loads the candidates, checks them all and binds them to the
 * list. The row checkboxes and calculo keep the subtitle and the send button in step with the
 * checked flags on the shared cronogramas list. The send button joins the checked ids into a comma
 * list and asks for confirmation. A Progreso task then queries seven related tables by that list,
 * serializes each into an XML fragment and passes them to getCronogramasEnviarWS. postProgreso
 * writes the server's answers back to the local cronograma table in a single transaction and opens
 * the result screen, or shows a failure dialog when no answer came back.
 */
package com.velrania.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrania.ConexionSQLite;
import com.velrania.ConexionSoap;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ActividadMantenimiento;
import com.velrania.beans.ActividadNoPreventiva;
import com.velrania.beans.BateriaMantenimiento;
import com.velrania.beans.Cronograma;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.MaterialFotografico;
import com.velrania.beans.ReporteFalla;
import com.velrania.beans.Tecnico;
import com.velrania.broadcasts.VerificarConexionInternet;
import com.velrania.generales.AdaptadorListView;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;
import com.velrania.generales.Progreso;
import com.velrania.generales.SnackAccionGenerica;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class EnviarDatosServidorActivity extends AppCompatActivity {

    /**
     * Technician received in the launching intent. It filters the candidate schedules and is
     * passed on unchanged to the result screen and the menu screen.
     */
    private Tecnico tecnicoSPI;
    private TextView tvInformacionEnvio;
    private Button btnEnviar;
    private ListView itemsPosibles;
    /**
     * Candidates shown in the list. Their checked flags are the selection state: the row
     * checkboxes write them, and calculo and the send button read them. It stays null when the
     * intent has no extras.
     */
    private List<Cronograma> cronogramas;
    /**
     * Raw SOAP entries returned by the last web service call, stored here by
     * getCronogramasEnviarWS before they are parsed.
     */
    private List<SoapObject> resultadosSoap = null;
    /**
     * Request parameters for the last web service call. getCronogramasEnviarWS builds a new map on
     * each call, so sections from an earlier attempt never carry over.
     */
    private Map<String,Object> datosEntradaWS;
    /**
     * Parsed server answers for the current attempt. It is reset to null before each send, so
     * postProgreso finds a list only when this attempt's call succeeded.
     */
    private ArrayList<Cronograma> cronogramasRespuestas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_datos_servidor);
        // Only the portrait layout is used, so the list and its checked flags never go through a
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //vertical
        itemsPosibles = (ListView) findViewById(R.id.lvPosibles);
        tvInformacionEnvio = (TextView) findViewById(R.id.tvInformacionEnvio);
        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.enviarServidor));
        // Hidden at start; calculo shows it once at least one schedule is checked, and it stays
        // hidden if no candidates load.
        btnEnviar.setVisibility(View.GONE);
        final Bundle extras = getIntent().getExtras();
        // Without extras no technician is known, so the candidate query is skipped and cronogramas
        // stays null.
        if (extras != null) {
            tecnicoSPI = (Tecnico) extras.getSerializable("tecnicoSPI");
            consultarMantenimientosDisponibles();
        }
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the ids of the checked schedules in list order. For example, checked ids
                // 5, 12 and 30 give "5,12,30" with contador 3. Only the first id goes in without a
                // leading comma.
                int contador = 0;
                String codigosCronogramas = "";
                for (Cronograma entrada : cronogramas) {
                    if (entrada.isChecked()) {
                        contador++;
                        if (contador == 1) {
                            codigosCronogramas += entrada.getId();
                        } else {
                            codigosCronogramas += "," + entrada.getId();
                        }
                    }
                }
                // With nothing checked the click does nothing. calculo normally hides the button
                // in that state anyway.
                if (contador > 0) {
                    String dialogoTenerCadena = "";
                    // One schedule uses the singular wording. Otherwise the count goes between two
                    // strings, so 3 gives deseaEnviarVarios1 + " (3) " + deseaEnviarVarios2.
                    if (contador == 1) {
                        dialogoTenerCadena += getString(R.string.deseaEnviarSimple1);
                    } else {
                        dialogoTenerCadena += getString(R.string.deseaEnviarVarios1) + " (" + contador + ") " + getString(R.string.deseaEnviarVarios2);
                    }
                    AlertDialog.Builder dialogoBuilder = new AlertDialog.Builder(EnviarDatosServidorActivity.this);
                    dialogoBuilder.setMessage(dialogoTenerCadena);
                    // Not cancelable, so the user must answer yes or no before going on.
                    dialogoBuilder.setCancelable(false);
                    // Final copy, because the anonymous listener and the task below can only read
                    // effectively final locals.
                    final String finalCodigosCronogramas = codigosCronogramas;
                    dialogoBuilder.setPositiveButton(getString(R.string.siComplejo), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Cleared before each attempt so that an answer left over from an
                            // earlier send can't make postProgreso treat a failed attempt as a
                            // success.
                            cronogramasRespuestas = null;
                            new Progreso(EnviarDatosServidorActivity.this) {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // Without connectivity nothing is queried or sent.
                                    // cronogramasRespuestas stays null and postProgreso shows the
                                    // failure dialog.
                                    if (isConectadoInternetParaEnviar(findViewById(R.id.btnEnviar))) {
                                        try {
                                            /***** cronogramas */
                                            Cronograma filtroCronograma = new Cronograma();
                                            // Every query below uses the same comma list of ids,
                                            // so only the chosen schedules and the rows that
                                            // depend on them are collected.
                                            filtroCronograma.settSartaCronogramas(finalCodigosCronogramas);
                                            // This local list shadows the field cronogramas, so
                                            // the field and its checked flags are not changed by
                                            // the send.
                                            List<Cronograma> cronogramas = new DAO().getCronograma(EnviarDatosServidorActivity.this, filtroCronograma);
                                            // Each serializer returns null for a null or empty
                                            // list. getCronogramasEnviarWS then leaves that
                                            // section out of the request entirely.
                                            String cronogramasEnviarWS = getCronogramasEnviar(cronogramas);
                                            /***** reportes de fallas */
                                            ReporteFalla filtroReporteFalla = new ReporteFalla();
                                            filtroReporteFalla.settSartaCronogramas(finalCodigosCronogramas);
                                            List<ReporteFalla> reportesFallas = new DAO().getReportesFallasEspecial(EnviarDatosServidorActivity.this, filtroReporteFalla);
                                            String reportesFallasEnviarWS = getReporteFallaEnviar(reportesFallas);
                                            /***** informes de mantenimientos */
                                            InformeMantenimiento filtroInformeMantenimiento = new InformeMantenimiento();
                                            filtroInformeMantenimiento.settSartaCronogramas(finalCodigosCronogramas);
                                            List<InformeMantenimiento> informesMantenimientos = new DAO().getInformesMantenimientos(EnviarDatosServidorActivity.this, filtroInformeMantenimiento);
                                            String informesMantenimientosEnviarWS = getInformeMantenimeintoEnviar(informesMantenimientos);
                                            /***** actividades mantenimiento */
                                            ActividadMantenimiento filtroActividadMantenimiento = new ActividadMantenimiento();
                                            filtroActividadMantenimiento.settSartaCronogramas(finalCodigosCronogramas);
                                            List<ActividadMantenimiento> actividadesMantenimiento = new DAO().getActividadesMantenimiento(EnviarDatosServidorActivity.this, filtroActividadMantenimiento);
                                            String actividadesMantenimientoEnviarWS = getActividadesMantenimientoEnviar(actividadesMantenimiento);
                                            /***** actividades no preventivas mantenimiento */
                                            ActividadNoPreventiva filtroActividadNoPreventiva = new ActividadNoPreventiva();
                                            filtroActividadNoPreventiva.settSartaCronogramas(finalCodigosCronogramas);
                                            List<ActividadNoPreventiva> actividadesNoPreventivas = new DAO().getActividadesMantenimientoNoPreventiva(EnviarDatosServidorActivity.this, filtroActividadNoPreventiva);
                                            String actividadesNoPreventivasEnviarWS = getActividadesNoPreventivasEnviar(actividadesNoPreventivas);
                                            /***** baterias de mantenimiento */
                                            BateriaMantenimiento filtroBateriaMantenimiento = new BateriaMantenimiento();
                                            filtroBateriaMantenimiento.settSartaCronogramas(finalCodigosCronogramas);
                                            List<BateriaMantenimiento> bateriasMantenimiento = new DAO().getBateriasMantenimiento(EnviarDatosServidorActivity.this, filtroBateriaMantenimiento);
                                            String bateriasMantenimientoEnviarWS = getBateriasEnviar(bateriasMantenimiento);
                                            /***** materiales fotograficos */
                                            MaterialFotografico filtroMaterialFotografico = new MaterialFotografico();
                                            filtroMaterialFotografico.settSartaCronogramas(finalCodigosCronogramas);
                                            List<MaterialFotografico> materialesFotograficos = new DAO().getMaterialesFotograficos(EnviarDatosServidorActivity.this, filtroMaterialFotografico);
                                            String materialesFotograficosEnviarWS = getMaterialFotograficoEnviar(materialesFotograficos);
                                            // Assigned only when every query, every serializer and
                                            // the web call finish without throwing. Any exception
                                            // lands in the catch below, is only logged, and leaves
                                            // the field null.
                                            cronogramasRespuestas = getCronogramasEnviarWS(cronogramasEnviarWS,
                                                    reportesFallasEnviarWS,
                                                    informesMantenimientosEnviarWS,
                                                    actividadesMantenimientoEnviarWS,
                                                    actividadesNoPreventivasEnviarWS,
                                                    bateriasMantenimientoEnviarWS,
                                                    materialesFotograficosEnviarWS);
                                        } catch (Exception e) {
                                            Log.e("eee",e.toString());

                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void postProgreso() {
                                    // A non-empty answer list counts as success. A null or empty
                                    // list shows the failure dialog instead, and local rows stay
                                    // untouched.
                                    if (cronogramasRespuestas != null && cronogramasRespuestas.size() > 0) {
                                        ConexionSQLite conexionSQLite = null;
                                        SQLiteDatabase bdd = null;
                                        try {
                                            conexionSQLite = new ConexionSQLite(EnviarDatosServidorActivity.this);
                                            bdd = conexionSQLite.getWritableDatabase();
                                            // All updates share one transaction, and
                                            // setTransactionSuccessful is reached only after every
                                            // row is written. An exception in any update therefore
                                            // rolls all of them back in endTransaction, and the
                                            // result screen does not open.
                                            bdd.beginTransaction();
                                            for (Cronograma entrada : cronogramasRespuestas){
                                                // Only answers that carry a send date or a non-blank
                                                // eliminado especial value update their row. An
                                                // answer with neither is skipped here but is still
                                                // passed to the result screen.
                                                if(entrada.getFechaEnvioServidor() != null || (entrada.gettEliminadoEspecial() != null && !entrada.gettEliminadoEspecial().trim().equals(""))){
                                                    Map<String,Object> datosNuevoRegistro = new HashMap<>();
                                                    // The eliminado especial text is stored exactly as
                                                    // the server returned it.
                                                    if(entrada.gettEliminadoEspecial() != null && !entrada.gettEliminadoEspecial().trim().equals("")){
                                                        datosNuevoRegistro.put("eliminado_especial",entrada.gettEliminadoEspecial());
                                                    }
                                                    if(entrada.getFechaEnvioServidor() != null){

                                                        // The stored send date is the device's current time
                                                        // from newDateColombia, not the date parsed from the
                                                        // answer. The server's date only decides that the
                                                        // column is written. The bean gets the same time, so
                                                        // the result screen shows the value that was saved.
                                                        Date fechaHoraActual = new ConsultarMetodosGenerales().newDateColombia();
                                                        datosNuevoRegistro.put("fecha_envio_servidor", new ConsultarMetodosGenerales().getFechaHoraUniversal(fechaHoraActual));
                                                        entrada.setFechaEnvioServidor(fechaHoraActual);
                                                    }
                                                    Map<String,Object> datosRegistro = new HashMap<>();
                                                    // The row is matched by entrada.getId(), which holds
                                                    // the answer's viejoId value. The server's own id
                                                    // sits in tNuevoId and is not written to the table
                                                    // here.
                                                    datosRegistro.put("id",entrada.getId());
                                                    // Each row is updated through the shared transaction
                                                    // handle bdd, so the write becomes permanent only
                                                    // when the transaction commits.
                                                    new DAO().actualizarBD(bdd,"cronograma",datosNuevoRegistro,datosRegistro);
                                                }
                                            }
                                            bdd.setTransactionSuccessful();
                                            // Opens the result screen with the technician and the
                                            // full answer list, including skipped entries. It then
                                            // finishes this screen, so back navigation from the
                                            // result screen won't return to a list of schedules
                                            // that were already sent.
                                            Intent intent = new Intent(EnviarDatosServidorActivity.this, ResultadoEnvioActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                                            bundle.putSerializable("cronogramasRespuestas", cronogramasRespuestas);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            Log.e("sqlite", e.toString());
                                        } finally {
                                            // endTransaction commits only if
                                            // setTransactionSuccessful ran before it; otherwise it
                                            // discards every update made in this attempt.
                                            bdd.endTransaction();
                                            bdd.close();
                                            conexionSQLite.close();
                                        }
                                    } else {
                                        // Shown when the send was skipped for lack of
                                        // connectivity, when it threw an exception, or when the
                                        // server returned no entries. The selection is kept, so
                                        // the user can retry.
                                        AlertDialog.Builder dialogoBuilder = new AlertDialog.Builder(EnviarDatosServidorActivity.this);
                                        dialogoBuilder.setMessage(getString(R.string.envioFallido));
                                        dialogoBuilder.setCancelable(false);
                                        dialogoBuilder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                        AlertDialog alertDialog = dialogoBuilder.create();
                                        alertDialog.show();
                                    }
                                }
                            }.execute();
                        }
                    });

                    // Declining only closes the dialog; the checked flags and the list stay as
                    // they are.
                    dialogoBuilder.setNegativeButton(getString(R.string.noSimple), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = dialogoBuilder.create();
                    alertDialog.show();
                }
            }
        });
    }


    /**
     * Loads this technician's schedules whose tPosibleEnvio equals IConstantes.SI, checks all of
     * them, updates the count and binds them to the list through an AdaptadorListView subclass.
     * When none exist it clears the subtitle and shows the noExistePosibles text. Any exception,
     * including one from the DAO query, is only logged under the sqlite tag.
     */
    private void consultarMantenimientosDisponibles() {
        try {
            Cronograma filtroCronograma = new Cronograma();
            filtroCronograma.setTecnico(tecnicoSPI);
            filtroCronograma.settPosibleEnvio(IConstantes.SI);
            cronogramas = null;
            // Hidden until the query returns rows, so an empty result never shows a blank list.
            itemsPosibles.setVisibility(View.GONE);
            cronogramas = new DAO().getCronograma(this, filtroCronograma);
            if (cronogramas != null && cronogramas.size() > 0) {
                for (Cronograma entrada : cronogramas) {
                    // Every candidate starts selected, so sending without touching the list
                    // uploads them all.
                    entrada.setChecked(true);
                }
                itemsPosibles.setVisibility(View.VISIBLE);
                tvInformacionEnvio.setText(getString(R.string.informacionEnvio));
                // Runs after all rows are checked, so the subtitle and button reflect the full
                // selection. Four rows, for example, give "(4)" and a visible button.
                calculo();
                itemsPosibles.setAdapter(new AdaptadorListView(cronogramas, R.layout.items_posibles_servidor, this) {
                    // These view references are reassigned on every onEntrada call. The click
                    // listener below captures entrada, not these fields.
                    TextView tvEquipo;
                    TextView tvFechaProgramacion;
                    TextView tvCliente;
                    TextView tvQr;
                    TextView tvTipoMantenimiento;
                    TextView tvId;
                    CheckBox chkPosible;

                    @Override
                    public void onEntrada(final Object entrada, View vista) {
                        if (entrada != null) {
                            tvEquipo = (TextView) vista.findViewById(R.id.tvEquipo);
                            tvFechaProgramacion = (TextView) vista.findViewById(R.id.tvFechaProgramacion);
                            tvQr = (TextView) vista.findViewById(R.id.tvQr);
                            tvTipoMantenimiento = (TextView) vista.findViewById(R.id.tvTipoMantenimiento);
                            tvCliente = (TextView) vista.findViewById(R.id.tvCliente);
                            tvId = (TextView) vista.findViewById(R.id.tvId);
                            chkPosible = (CheckBox) vista.findViewById(R.id.chkPosible);
                            tvEquipo.setText("");
                            tvFechaProgramacion.setText("");
                            tvQr.setText("");
                            tvTipoMantenimiento.setText("");
                            tvCliente.setText("");

                            tvEquipo.setText(((Cronograma) entrada).getEquipo().getNombreEquipo());
                            // Ids above IConstantes.MINIMO_ID_LOCAL are shown plainly, and the
                            // others get the app string in front. The same split later tags the
                            // origin as server or app.
                            if (((Cronograma) entrada).getId() > IConstantes.MINIMO_ID_LOCAL) {
                                tvId.setText(getString(R.string.id) + ": " + ((Cronograma) entrada).getId());
                            } else {
                                tvId.setText(getString(R.string.id) + ": " + getString(R.string.app) + ((Cronograma) entrada).getId());
                            }
                            tvFechaProgramacion.setText(getString(R.string.programadoPara2) + " " + new ConsultarMetodosGenerales().getFechaMostrar(((Cronograma) entrada).getFechaProgramacion()));
                            tvQr.setText(getString(R.string.qr) + " " + ((Cronograma) entrada).getEquipo().getCodigoQr());
                            // A type other than the four known constants leaves the type text
                            // empty, but the origin suffix is still appended. A null type shows
                            // neither.
                            if (((Cronograma) entrada).getTipoMantenimiento() != null) {
                                if (((Cronograma) entrada).getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_PREVENTIVO)) {
                                    tvTipoMantenimiento.setText(getString(R.string.tipo) + " " + getString(R.string.preventivo));
                                } else if (((Cronograma) entrada).getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_CORRECTIVO)) {
                                    tvTipoMantenimiento.setText(getString(R.string.tipo) + " " + getString(R.string.correctivo));
                                } else if (((Cronograma) entrada).getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_DIAGNOSTICO)) {
                                    tvTipoMantenimiento.setText(getString(R.string.tipo) + " " + getString(R.string.diagnostico));
                                } else if (((Cronograma) entrada).getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_INSTALACION)) {
                                    tvTipoMantenimiento.setText(getString(R.string.tipo) + " " + getString(R.string.instalacion));
                                }
                                if (((Cronograma) entrada).getId() > IConstantes.MINIMO_ID_LOCAL) {
                                    tvTipoMantenimiento.setText(tvTipoMantenimiento.getText().toString() + " " + getString(R.string.origenServidor));
                                } else {
                                    tvTipoMantenimiento.setText(tvTipoMantenimiento.getText().toString() + " " + getString(R.string.origenApp));
                                }
                            }
                            // Client line in the form: cliente label, name, location and, in
                            // parentheses, the nit.
                            tvCliente.setText(getString(R.string.cliente) + " " + ((Cronograma) entrada).getEquipo().getCliente().getCliente() + ", " + ((Cronograma) entrada).getEquipo().getCliente().getUbicacion() + " (" + ((Cronograma) entrada).getEquipo().getCliente().getNit() + ")");

                            // Copies the bean's flag to the checkbox so the row shows the current
                            // selection state.
                            if(((Cronograma)entrada).isChecked()) {
                                chkPosible.setChecked(true);
                            } else {
                                chkPosible.setChecked(false);
                            }
                            // Writes the checkbox state back to the bean, which is what the send
                            // button reads. calculo then refreshes the count and the button's
                            // visibility.
                            chkPosible.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A CheckBox toggles itself before its click listener runs, so
                                    // isChecked already reports the new state.
                                    CheckBox checkBox = (CheckBox) view;
                                    int idCronograma = ((Cronograma) entrada).getId();
                                    if (checkBox.isChecked()) {
                                        ((Cronograma) entrada).setChecked(true);
                                        checkBox.setChecked(true);
                                        try {
                                            String id;
                                            if (idCronograma > IConstantes.MINIMO_ID_LOCAL) {
                                                id = idCronograma + "";
                                            } else {
                                                // Same labelling as the row's id: a leading space
                                                // and the app string for ids at or below
                                                // MINIMO_ID_LOCAL.
                                                id = " " + getString(R.string.app) + idCronograma;
                                            }
                                            Toast.makeText(getApplicationContext(), getString(R.string.mantenimientoId) + " " + id + " " + getString(R.string.seleccionado), Toast.LENGTH_SHORT).show();
                                            // calculo runs inside the try, so a failure in
                                            // building the toast text skips the count refresh for
                                            // this click.
                                            calculo();
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        ((Cronograma) entrada).setChecked(false);
                                        checkBox.setChecked(false);
                                        // Here the count is refreshed before the toast text is
                                        // built, so it always runs on unchecking.
                                        calculo();
                                        String id;
                                        if (idCronograma > IConstantes.MINIMO_ID_LOCAL) {
                                            id = idCronograma + "";
                                        } else {
                                            id = " " + getString(R.string.app) + idCronograma;
                                        }
                                        Toast.makeText(getApplicationContext(), getString(R.string.mantenimientoId) + " " + id + " " + getString(R.string.noSeleccionado), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
            }
            else {
                // No candidates: the subtitle is cleared, and the send button keeps the GONE state
                // set in onCreate.
                getSupportActionBar().setSubtitle("");
                tvInformacionEnvio.setText(getString(R.string.noExistePosibles));
            }
        } catch (Exception e) {
            Log.e("sqlite", e.toString());
        }
    }

    /**
     * Counts the checked candidates and writes "(n) " plus a singular or plural label into the
     * action bar subtitle. It shows the send button only when n is above zero. For example, 1
     * gives "(1) seleccionado", while 0 gives "(0) seleccionados" and hides the button. It
     * iterates the field cronogramas, so it must run only after that list is loaded.
     */
    private void calculo() {
        int cantidad = 0;
        for (Cronograma entrada : cronogramas) {
            if (entrada.isChecked()) {
                cantidad++;
            }
        }
        if (cantidad == 1) {
            getSupportActionBar().setSubtitle("(" + cantidad + ") " + getString(R.string.seleccionado));
        } else {
            getSupportActionBar().setSubtitle("(" + cantidad + ") " + getString(R.string.seleccionados));
        }
        if (cantidad == 0) {
            btnEnviar.setVisibility(View.GONE);
        } else {
            btnEnviar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when VerificarConexionInternet reports the device online. Otherwise it shows a
     * long snackbar on the given view, with black text, an orange rgb(251, 168, 37) background and
     * an X action, and returns false.
     */
    private boolean isConectadoInternetParaEnviar(View vista) {
        boolean respuesta = true;
        if (!isConectadoInternet()) {
            respuesta = false;
            //notificación en un snackbar
            Snackbar snackbar = Snackbar
                    .make(vista, R.string.internetNecesario, Snackbar.LENGTH_LONG)
                    .setAction("X", new SnackAccionGenerica())
                    .setActionTextColor(Color.BLACK);
            // Recuperar la vista del snackbar
            View sbView = snackbar.getView();
            // Cambiar el color de la letra
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);
            // Cambiar el color de fondo
            sbView.setBackgroundColor(Color.rgb(251, 168, 37));
            // Mostrar snackbar
            snackbar.show();
        }
        return respuesta;
    }

    /**
     * Serializes each schedule as a cronograma element and concatenates them with no enclosing
     * root element. A null or empty list gives null, so the section is dropped from the request.
     * Equipment name and QR code go through escaparXml; ids, states and dates are written as they
     * are.
     */
    private String getCronogramasEnviar(List<Cronograma> cronogramas) {
        String resultado = "";
        if (cronogramas != null && cronogramas.size() > 0) {
            for (Cronograma entrada : cronogramas) {
                resultado += "<cronograma>";
                resultado += "<id>";
                resultado += entrada.getId();
                resultado += "</id>";
                resultado += "<fecha_programacion>";
                // Plain dates use getFechaUniversal, while the optional timestamps below use
                // getFechaHoraUniversal.
                resultado += new ConsultarMetodosGenerales().getFechaUniversal(entrada.getFechaProgramacion());
                resultado += "</fecha_programacion>";
                resultado += "<holgura>";
                resultado += entrada.getHolgura();
                resultado += "</holgura>";
                resultado += "<tipo_mantenimiento>";
                resultado += entrada.getTipoMantenimiento();
                resultado += "</tipo_mantenimiento>";
                resultado += "<duracion>";
                resultado += entrada.getDuracion();
                resultado += "</duracion>";
                resultado += "<costo>";
                // The cost is always sent as 0, whatever the schedule holds.
                resultado += "0";
                resultado += "</costo>";
                resultado += "<id_tecnico>";
                resultado += entrada.getTecnico().getId();
                resultado += "</id_tecnico>";
                resultado += "<id_equipo>";
                resultado += entrada.getEquipo().getId();
                resultado += "</id_equipo>";
                resultado += "<nombre_equipo>";
                resultado += escaparXml(entrada.getEquipo().getNombreEquipo());
                resultado += "</nombre_equipo>";
                resultado += "<qr_equipo>";
                resultado += escaparXml(entrada.getEquipo().getCodigoQr());
                resultado += "</qr_equipo>";
                // The equipment id is written a second time under the same tag name as above, so
                // each cronograma element carries two id_equipo elements.
                resultado += "<id_equipo>";
                resultado += entrada.getEquipo().getId();
                resultado += "</id_equipo>";
                resultado += "<estado>";
                resultado += entrada.getEstado();
                resultado += "</estado>";
                resultado += "<fecha_hora_atencion>";
                // String concatenation turns a null into the literal text "null". An unset
                // attention time is therefore sent as null text between the tags, not as an empty
                // element.
                resultado += "" + (entrada.getFechaHoraAtencion()!= null ? new ConsultarMetodosGenerales().getFechaHoraUniversal(entrada.getFechaHoraAtencion()) : null);
                resultado += "</fecha_hora_atencion>";
                resultado += "<fecha_hora_aprobacion_cliente>";
                resultado += "" + (entrada.getFechaHoraAprobacionCliente()!= null ? new ConsultarMetodosGenerales().getFechaHoraUniversal(entrada.getFechaHoraAprobacionCliente()) : null);
                resultado += "</fecha_hora_aprobacion_cliente>";
                resultado += "<fecha_desde_holgura>";
                resultado += new ConsultarMetodosGenerales().getFechaUniversal(entrada.getFechaDesdeHolgura());
                resultado += "</fecha_desde_holgura>";
                resultado += "<fecha_hasta_holgura>";
                resultado += new ConsultarMetodosGenerales().getFechaUniversal(entrada.getFechaHastaHolgura());
                resultado += "</fecha_hasta_holgura>";
                resultado += "<id_reporte_falla>";
                // The fault report id is written only when both the linked report and its id
                // exist; otherwise the element holds the text "null".
                resultado += "" + (entrada.getReporteFalla()!= null && entrada.getReporteFalla().getId() != null ? entrada.getReporteFalla().getId() : null);
                resultado += "</id_reporte_falla>";
                resultado += "<version_reporte>";
                resultado += "" + (entrada.getVersionReporte()!= null ? entrada.getVersionReporte() : null);
                resultado += "</version_reporte>";
                resultado += "</cronograma>";
            }
        } else {
            resultado = null;
        }
        return resultado;
    }

    /**
     * Serializes fault reports as reporte_fallas elements and embeds any attached file as Base64
     * text. The description and closing concept are escaped. A null or empty list gives null.
     */
    private String getReporteFallaEnviar(List<ReporteFalla> reportesFallas) {
        String resultado = "";
        if (reportesFallas != null && reportesFallas.size() > 0) {
            for (ReporteFalla entrada : reportesFallas) {
                resultado += "<reporte_fallas>";
                resultado += "<id>";
                resultado += entrada.getId();
                resultado += "</id>";
                resultado += "<fecha_falla>";
                resultado += new ConsultarMetodosGenerales().getFechaHoraUniversal(entrada.getFechaFalla());
                resultado += "</fecha_falla>";
                resultado += "<descripcion_falla>";
                resultado += escaparXml(entrada.getDescripcionFalla());
                resultado += "</descripcion_falla>";
                String archivo = null;
                // A missing or zero-length file, or a failed encoding, leaves archivo null, which
                // concatenates into the element as the text "null".
                if(entrada.getArchivo() != null && entrada.getArchivo().length > 0){
                    try{
                        // Base64.DEFAULT wraps the output into lines of 76 characters separated by
                        // newlines, so a large file's element content spans several lines.
                        archivo = Base64.encodeToString(entrada.getArchivo(), Base64.DEFAULT);
                    }
                    catch (Exception e){
                        archivo = null;
                    }
                }
                resultado += "<archivo>";
                resultado += archivo;
                resultado += "</archivo>";
                resultado += "<estado>";
                resultado += entrada.getEstado();
                resultado += "</estado>";
                resultado += "<fecha_atencion>";
                resultado += "" + (entrada.getFechaHoraAtencion() != null ? new ConsultarMetodosGenerales().getFechaHoraUniversal(entrada.getFechaHoraAtencion()) : null);
                resultado += "</fecha_atencion>";
                resultado += "<id_equipo>";
                resultado += entrada.getEquipo().getId();
                resultado += "</id_equipo>";
                resultado += "<concepto_cierre_manual>";
                // A null or blank closing concept is sent as "null"; otherwise the escaped text is
                // sent.
                resultado += "" + ((entrada.getConceptoCierreManual() != null && !entrada.getConceptoCierreManual().trim().equals("")) ? escaparXml(entrada.getConceptoCierreManual()) : null);
                resultado += "</concepto_cierre_manual>";
                resultado += "</reporte_fallas>";
            }
        } else {
            resultado = null;
        }
        return resultado;
    }

    /**
     * Serializes maintenance reports as informe_mantenimiento elements, keyed by their schedule id
     * and not by an id of their own. Readings are appended exactly as their getters return them.
     * Optional texts and unit fields become "null" when null or blank. A null or empty list gives
     * null.
     */
    private String getInformeMantenimeintoEnviar(List<InformeMantenimiento> informesMantenimientos) {
        String resultado = "";
        if (informesMantenimientos != null && informesMantenimientos.size() > 0) {
            for (InformeMantenimiento entrada : informesMantenimientos) {
                resultado += "<informe_mantenimiento>";
                resultado += "<id_cronograma>";
                resultado += entrada.getCronograma().getId();
                resultado += "</id_cronograma>";
                resultado += "<voltaje_fase_neutro>";
                resultado += entrada.getVoltajeFaseNeutro();
                resultado += "</voltaje_fase_neutro>";
                resultado += "<voltaje_fase_tierra>";
                resultado += entrada.getVoltajeFaseTierra();
                resultado += "</voltaje_fase_tierra>";
                resultado += "<voltaje_neutro_tierra>";
                resultado += entrada.getVoltajeNeutroTierra();
                resultado += "</voltaje_neutro_tierra>";
                resultado += "<corriente_fase>";
                resultado += entrada.getCorrienteFase();
                resultado += "</corriente_fase>";
                resultado += "<voltaje_fase_1_2>";
                resultado += entrada.getVoltajeFase1A2();
                resultado += "</voltaje_fase_1_2>";
                resultado += "<voltaje_fase_1_tierra>";
                resultado += entrada.getVoltajeFase1Tierra();
                resultado += "</voltaje_fase_1_tierra>";
                resultado += "<voltaje_fase_2_tierra>";
                resultado += entrada.getVoltajeFase2Tierra();
                resultado += "</voltaje_fase_2_tierra>";
                resultado += "<corriente_fase_1>";
                resultado += entrada.getCorrienteFase1();
                resultado += "</corriente_fase_1>";
                resultado += "<corriente_fase_2>";
                resultado += entrada.getCorrienteFase2();
                resultado += "</corriente_fase_2>";
                resultado += "<voltaje_fase_1_3>";
                resultado += entrada.getVoltajeFase1A3();
                resultado += "</voltaje_fase_1_3>";
                resultado += "<voltaje_fase_2_3>";
                resultado += entrada.getVoltajeFase2A3();
                resultado += "</voltaje_fase_2_3>";
                resultado += "<corriente_fase_3>";
                resultado += entrada.getCorrienteFase3();
                resultado += "</corriente_fase_3>";
                resultado += "<numero_fases_momento>";
                resultado += entrada.getNumeroFasesMomento();
                resultado += "</numero_fases_momento>";
                resultado += "<observaciones_generales>";
                resultado += "" + (entrada.getObservacionesGenerales() != null && !entrada.getObservacionesGenerales().trim().equals("") ? escaparXml(entrada.getObservacionesGenerales()) : null);
                resultado += "</observaciones_generales>";
                resultado += "<responsable_cliente_momento>";
                // Customer name, signature and position are escaped but not checked for blank. An
                // empty value gives an empty element, and a null value gives "null" through
                // escaparXml.
                resultado += escaparXml(entrada.getResponsableClienteMomento());
                resultado += "</responsable_cliente_momento>";
                resultado += "<firma_cliente_momento>";
                resultado += escaparXml(entrada.getFirmaClienteMomento());
                resultado += "</firma_cliente_momento>";
                resultado += "<cargo_cliente_momento>";
                resultado += escaparXml(entrada.getCargoClienteMomento());
                resultado += "</cargo_cliente_momento>";
                resultado += "<recomendaciones>";
                resultado += "" + (entrada.getRecomendaciones() != null && !entrada.getRecomendaciones().trim().equals("") ? escaparXml(entrada.getRecomendaciones()) : null);
                resultado += "</recomendaciones>";
                resultado += "<repuestos_requeridos>";
                resultado += "" + (entrada.getRepuestosRequeridos() != null && !entrada.getRepuestosRequeridos().trim().equals("") ? escaparXml(entrada.getRepuestosRequeridos()) : null);
                resultado += "</repuestos_requeridos>";
                resultado += "<unidades_fase_neutro>";
                // Unit fields are sent unescaped, unlike the free-text observation, recommendation
                // and parts fields.
                resultado += "" + (entrada.getUnidadesFaseNeutro() != null && !entrada.getUnidadesFaseNeutro().trim().equals("") ? entrada.getUnidadesFaseNeutro() : null);
                resultado += "</unidades_fase_neutro>";
                resultado += "<unidades_fase_tierra>";
                resultado += "" + (entrada.getUnidadesFaseTierra() != null && !entrada.getUnidadesFaseTierra().trim().equals("") ? entrada.getUnidadesFaseTierra() : null);
                resultado += "</unidades_fase_tierra>";
                resultado += "<unidades_neutro_tierra>";
                resultado += "" + (entrada.getUnidadesNeutroTierra() != null && !entrada.getUnidadesNeutroTierra().trim().equals("") ? entrada.getUnidadesNeutroTierra() : null);
                resultado += "</unidades_neutro_tierra>";
                resultado += "<unidades_fase_1_2>";
                resultado += "" + (entrada.getUnidadesFase1A2() != null && !entrada.getUnidadesFase1A2().trim().equals("") ? entrada.getUnidadesFase1A2() : null);
                resultado += "</unidades_fase_1_2>";
                resultado += "<unidades_fase_1_tierra>";
                resultado += "" + (entrada.getUnidadesFase1Tierra() != null && !entrada.getUnidadesFase1Tierra().trim().equals("") ? entrada.getUnidadesFase1Tierra() : null);
                resultado += "</unidades_fase_1_tierra>";
                resultado += "<unidades_fase_2_tierra>";
                resultado += "" + (entrada.getUnidadesFase2Tierra() != null && !entrada.getUnidadesFase2Tierra().trim().equals("") ? entrada.getUnidadesFase2Tierra() : null);
                resultado += "</unidades_fase_2_tierra>";
                resultado += "<unidades_fase_1_3>";
                resultado += "" + (entrada.getUnidadesFase1A3() != null && !entrada.getUnidadesFase1A3().trim().equals("") ? entrada.getUnidadesFase1A3() : null);
                resultado += "</unidades_fase_1_3>";
                resultado += "<unidades_fase_2_3>";
                resultado += "" + (entrada.getUnidadesFase2A3() != null && !entrada.getUnidadesFase2A3().trim().equals("") ? entrada.getUnidadesFase2A3() : null);
                resultado += "</unidades_fase_2_3>";
                resultado += "</informe_mantenimiento>";
            }
        } else {
            resultado = null;
        }
        return resultado;
    }


    /**
     * Serializes preventive activities as actividades_mantenimiento elements. Each links the
     * activity definition id, and the schedule id reached through the activity's maintenance
     * report. A null or empty list gives null.
     */
    private String getActividadesMantenimientoEnviar(List<ActividadMantenimiento> actividadesMantenimiento) {
        String resultado = "";
        if (actividadesMantenimiento != null && actividadesMantenimiento.size() > 0) {
            for (ActividadMantenimiento entrada : actividadesMantenimiento) {
                resultado += "<actividades_mantenimiento>";
                resultado += "<id>";
                resultado += entrada.getId();
                resultado += "</id>";
                resultado += "<id_actividad>";
                resultado += entrada.getActividadInformeEquipo().getId();
                resultado += "</id_actividad>";
                resultado += "<id_cronograma>";
                resultado += entrada.getInformeMantenimiento().getCronograma().getId();
                resultado += "</id_cronograma>";
                resultado += "<estado_inicial>";
                // Blank or null start and end states become "null"; states are not escaped.
                resultado += "" + (entrada.getEstadoInicial() != null && !entrada.getEstadoInicial().trim().equals("") ? entrada.getEstadoInicial() : null);
                resultado += "</estado_inicial>";
                resultado += "<estado_final>";
                resultado += "" + (entrada.getEstadoFinal() != null && !entrada.getEstadoFinal().trim().equals("") ? entrada.getEstadoFinal() : null);
                resultado += "</estado_final>";
                resultado += "<archivo>";
                // Both file elements always carry the text "null", because a null reference is
                // appended; no file content is sent for these activities.
                resultado += null;
                resultado += "</archivo>";
                resultado += "<descripcion>";
                resultado += "" + (entrada.getDescripcion() != null && !entrada.getDescripcion().trim().equals("") ? escaparXml(entrada.getDescripcion()) : null);
                resultado += "</descripcion>";
                resultado += "<recomendaciones>";
                resultado += "" + (entrada.getRecomendaciones() != null && !entrada.getRecomendaciones().trim().equals("") ? escaparXml(entrada.getRecomendaciones()) : null);
                resultado += "</recomendaciones>";
                resultado += "<archivo_decodificado>";
                resultado += null;
                resultado += "</archivo_decodificado>";
                resultado += "</actividades_mantenimiento>";
            }
        } else {
            resultado = null;
        }
        return resultado;
    }

    /**
     * Serializes non-preventive activities with their id, the schedule id reached through the
     * maintenance report, start and end states, escaped observations and description. A null or
     * empty list gives null.
     */
    private String getActividadesNoPreventivasEnviar(List<ActividadNoPreventiva> actividadesMantenimiento) {
        String resultado = "";
        if (actividadesMantenimiento != null && actividadesMantenimiento.size() > 0) {
            for (ActividadNoPreventiva entrada : actividadesMantenimiento) {
                resultado += "<actividades_no_preventivas>";
                resultado += "<id>";
                resultado += entrada.getId();
                resultado += "</id>";
                resultado += "<id_cronograma>";
                resultado += entrada.getInformeMantenimiento().getCronograma().getId();
                resultado += "</id_cronograma>";
                resultado += "<estado_inicial>";
                resultado += "" + (entrada.getEstadoInicial() != null && !entrada.getEstadoInicial().trim().equals("") ? entrada.getEstadoInicial() : null);
                resultado += "</estado_inicial>";
                resultado += "<estado_final>";
                resultado += "" + (entrada.getEstadoFinal() != null && !entrada.getEstadoFinal().trim().equals("") ? entrada.getEstadoFinal() : null);
                resultado += "</estado_final>";
                resultado += "<observaciones>";
                resultado += "" + (entrada.getObservaciones() != null && !entrada.getObservaciones().trim().equals("") ? escaparXml(entrada.getObservaciones()) : null);
                resultado += "</observaciones>";
                resultado += "<descripcion_actividad>";
                // The description is escaped but not checked for blank, so null gives "null" and
                // an empty string gives an empty element.
                resultado += escaparXml(entrada.getDescripcionActividad());
                resultado += "</descripcion_actividad>";
                resultado += "</actividades_no_preventivas>";
            }
        } else {
            resultado = null;
        }
        return  resultado;
    }

    /**
     * Serializes battery readings with voltage, battery number and the schedule id reached through
     * the maintenance report. Blank or null units become "null". A null or empty list gives null.
     */
    private String getBateriasEnviar(List<BateriaMantenimiento> bateriasMantenimiento){
        String resultado = "";
        if (bateriasMantenimiento != null && bateriasMantenimiento.size() > 0) {
            for(BateriaMantenimiento entrada : bateriasMantenimiento){
                resultado += "<baterias_mantenimiento>";
                resultado += "<id>";
                resultado += entrada.getId();
                resultado += "</id>";
                resultado += "<voltaje>";
                resultado += entrada.getVoltaje();
                resultado += "</voltaje>";
                resultado += "<numero_bateria>";
                resultado += entrada.getNumeroBateria();
                resultado += "</numero_bateria>";
                resultado += "<id_cronograma>";
                resultado += entrada.getInformeMantenimiento().getCronograma().getId();
                resultado += "</id_cronograma>";
                resultado += "<unidades>";
                resultado += "" + (entrada.getUnidades() != null && !entrada.getUnidades().trim().equals("") ? entrada.getUnidades() : null);
                resultado += "</unidades>";
                resultado += "</baterias_mantenimiento>";
            }
        }
        else{
            resultado = null;
        }
        return resultado;
    }

    /**
     * Serializes photos as material_fotografico elements with an escaped title and a Base64 file.
     * A missing or unencodable file is sent as "null", the same as in the fault reports.
     */
    private String getMaterialFotograficoEnviar(List<MaterialFotografico> materialesFotograficos){
        String resultado = "";
        if (materialesFotograficos != null && materialesFotograficos.size() > 0) {
            for(MaterialFotografico entrada : materialesFotograficos){
                resultado += "<material_fotografico>";
                resultado += "<id>";
                resultado += entrada.getId();
                resultado += "</id>";
                resultado += "<titulo>";
                resultado += escaparXml(entrada.getTitulo());
                resultado += "</titulo>";
                String archivo = null;
                if(entrada.getArchivo() != null && entrada.getArchivo().length > 0){
                    try{
                        archivo = Base64.encodeToString(entrada.getArchivo(), Base64.DEFAULT);
                    }
                    catch (Exception e){
                        archivo = null;
                    }
                }
                resultado += "<archivo>";
                resultado += archivo;
                resultado += "</archivo>";
                resultado += "<id_cronograma>";
                // Unlike the other serializers, this one checks each link in the chain. A missing
                // report, schedule or schedule id writes "null" as the schedule id instead of
                // throwing.
                resultado += "" + (entrada.getInformeMantenimiento() != null && entrada.getInformeMantenimiento().getCronograma() != null && entrada.getInformeMantenimiento().getCronograma().getId()  != null ? entrada.getInformeMantenimiento().getCronograma().getId() : null);
                resultado += "</id_cronograma>";
                resultado += "</material_fotografico>";
            }
        }
        else{
            resultado = null;
        }
        return resultado;
    }

    /**
     * Calls the getEnviarCronogramasServidor web method with the non-blank XML sections as named
     * parameters. Each returned SoapObject becomes one Cronograma answer. Any failure while
     * reading an entry is wrapped and rethrown, so one unreadable entry discards the whole answer.
     * A null or empty SOAP result gives an empty list, which postProgreso treats as a failed send.
     */
    public ArrayList<Cronograma> getCronogramasEnviarWS(String cuerpoCronograma,String cuerpoReportesFallas,String cuerpoInformesMantenimientos,String cuerpoActividadesMantenimientos,String cuerpoActividadesNoPreventivas,String cuerpoBateriasMantenimiento,String cuerpoMaterialesFotograficos) throws Exception {
        ArrayList<Cronograma> listaCronogramasTemporal = new ArrayList<>();
        try {
            datosEntradaWS = new HashMap<>();
            datosEntradaWS.put("metodows","getEnviarCronogramasServidor");
            // A null or blank section is left out, so its key is missing from the request rather
            // than sent empty. If all seven are blank, only the method name is sent.
            if(cuerpoCronograma != null && !cuerpoCronograma.trim().equals("")){
                datosEntradaWS.put("cronogramas",cuerpoCronograma);
            }
            if(cuerpoReportesFallas != null && !cuerpoReportesFallas.trim().equals("")){
                datosEntradaWS.put("reportes_fallas",cuerpoReportesFallas);
            }
            if(cuerpoInformesMantenimientos != null && !cuerpoInformesMantenimientos.trim().equals("")){
                datosEntradaWS.put("informes_mantenimientos",cuerpoInformesMantenimientos);
            }
            if(cuerpoActividadesMantenimientos != null && !cuerpoActividadesMantenimientos.trim().equals("")){
                datosEntradaWS.put("actividades_mantenimientos",cuerpoActividadesMantenimientos);
            }
            if(cuerpoActividadesNoPreventivas != null && !cuerpoActividadesNoPreventivas.trim().equals("")){
                datosEntradaWS.put("actividades_no_preventivas",cuerpoActividadesNoPreventivas);
            }
            if(cuerpoBateriasMantenimiento != null && !cuerpoBateriasMantenimiento.trim().equals("")){
                datosEntradaWS.put("baterias_mantenimiento",cuerpoBateriasMantenimiento);
            }
            if(cuerpoMaterialesFotograficos != null && !cuerpoMaterialesFotograficos.trim().equals("")){
                datosEntradaWS.put("materiales_fotograficos",cuerpoMaterialesFotograficos);
            }
            // ConexionSoap receives the full map, with the method name under the metodows key
            // beside the section parameters.
            resultadosSoap = new ConexionSoap().getInformacionComplejaWS(datosEntradaWS);
            SoapObject resultado = null;
            if (resultadosSoap != null && resultadosSoap.size() > 0) {
                for (SoapObject entrada : resultadosSoap) {
                    try{
                        // An entry that carries a cronogramas_enviados property is unwrapped to
                        // that object. If getProperty throws, the entry itself is read as the
                        // answer.
                        if(entrada.getProperty("cronogramas_enviados") != null){
                            resultado = (SoapObject) entrada.getProperty("cronogramas_enviados");
                        }
                    }
                    catch (Exception e){
                        resultado = entrada;
                    }
                    try {
                        Cronograma cronograma = new Cronograma();
                        // viejoId goes into id, which postProgreso uses to find the local row. The
                        // id assigned by the server goes into tNuevoId.
                        cronograma.setId(new ConsultarMetodosGenerales().getIntegerSoap(resultado,"viejoId"));
                        cronograma.setTipoMantenimiento(new ConsultarMetodosGenerales().getStringSoap(resultado,"tipoMantenimiento"));
                        cronograma.setFechaProgramacion(new ConsultarMetodosGenerales().getDateSoap(resultado,"fechaProgramacion"));
                        // The send date arrives as text in tCadenaFechaEnvioServidor and is parsed
                        // with getFechaUniversal. A non-null result is what marks the row for the
                        // send-date update in postProgreso.
                        cronograma.setFechaEnvioServidor(new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().getStringSoap(resultado,"tCadenaFechaEnvioServidor")));
                        cronograma.settNuevoId(new ConsultarMetodosGenerales().getIntegerSoap(resultado,"id")); // id asignado por el servidor web
                        // Equipment fields come from the nested equipo object. If that property is
                        // not a SoapObject, the cast throws and the whole answer is discarded.
                        cronograma.getEquipo().setId(new ConsultarMetodosGenerales().getIntegerSoap((SoapObject) resultado.getProperty("equipo"),"id"));
                        cronograma.getEquipo().setNombreEquipo(new ConsultarMetodosGenerales().getStringSoap((SoapObject) resultado.getProperty("equipo"),"nombreEquipo"));
                        cronograma.getEquipo().setCodigoQr(new ConsultarMetodosGenerales().getStringSoap((SoapObject) resultado.getProperty("equipo"),"codigoQr"));
                        cronograma.settConcepto(new ConsultarMetodosGenerales().getStringSoap(resultado,"tConcepto"));
                        cronograma.settSolucion(new ConsultarMetodosGenerales().getStringSoap(resultado,"tSolucion"));
                        // When non-blank, this value is written to the local eliminado_especial
                        // column by postProgreso, even for answers without a send date.
                        cronograma.settEliminadoEspecial(new ConsultarMetodosGenerales().getStringSoap(resultado,"tEliminadoEspecial"));
                        listaCronogramasTemporal.add(cronograma);
                    } catch (Exception e) {
                        // Any read error is wrapped in a checked Exception, which the outer catch
                        // wraps once more before it reaches doInBackground.
                        throw new Exception(e);
                    }
                }
            }
            return listaCronogramasTemporal;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * A text value for the XML fragments with &, <, > and quotes escaped, so typed text such as
     * "Cable & enchufe" keeps the fragment well formed. null stays null.
     */
    private String escaparXml(String texto) {
        return texto == null ? null : TextUtils.htmlEncode(texto);
    }

    /**
     * Delegates the connectivity check to VerificarConexionInternet.isOnline, with this activity
     * as the context.
     */
    private boolean isConectadoInternet() {
        return new VerificarConexionInternet().isOnline(this);
    }

    /**
     * Goes back by starting MenuActivity with the technician and finishing this screen with a
     * right-slide animation. super is not called, so the default back behaviour does not run.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(EnviarDatosServidorActivity.this, MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

}
