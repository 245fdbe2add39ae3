/*
 * Collects the data for a new maintenance schedule entry (client, equipment, maintenance type,
 * optional fault report, date, duration and slack) and saves it as a row of the local SQLite table
 * cronograma. Each field's button opens a search dialog whose items come from DAO queries, or from
 * a fixed list for maintenance types, and whose selection is written into the single Cronograma
 * object held by the activity. Choices depend on each other in order: equipment needs a client, a
 * fault report needs equipment, and changing an earlier choice clears the later ones. Saving
 * validates every field, gives the row a local negative id inside a transaction, and then returns
 * to CronogramaActivity with the technician and list filter it was opened with.
 */
package com.velrania.actividades;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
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
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Buscador;
import com.velrania.beans.Cliente;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.ReporteFalla;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;
import com.velrania.generales.SnackAccionGenerica;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseFilter;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every picker, the date listener and the save handler read and write the same cronograma field,
 * so the screen's state lives there and not in the text boxes, which only show it.
 */
public class CrearCronogramaActivity extends AppCompatActivity {
    /**
     * Created empty in onCreate and filled piece by piece by the search dialogs, the date picker
     * and isCamposLlenos before it is turned into a row on save.
     */
    private Cronograma cronograma;
    private EditText etCliente, etEquipo, etTipoMantenimiento, etReporteFalla, etFechaProgramacion, etDuracion, etCosto, etHolgura;
    private Button btnCliente, btnEquipo, btnTipoMantenimiento, btnReporteFalla, btnFechaProgramacion, btnGuardar;
    private LinearLayout lyReporteFalla;
    /**
     * Received from the launching screen and passed back unchanged to CronogramaActivity; on save
     * it also becomes the technician of the new entry.
     */
    private Tecnico tecnicoSPI;
    /**
     * Filter state of the list screen, carried through so it can be restored on return; if the
     * extras lack the key, Bundle.getInt yields 0.
     */
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro;
    /**
     * Each list is replaced by a new ArrayList on every search, and the dialogs' onSelected
     * handlers index into the current list by position, so it must match what the dialog last
     * showed.
     */
    ArrayList<Buscador> itemsClientes ;
    ArrayList<Buscador> itemsEquipos ;
    ArrayList<Buscador> itemsTiposMantenimiento;
    ArrayList<Buscador> itemsReportesFalla;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_cronograma);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.crearCronograma));
        Bundle extras = getIntent().getExtras();
        // Without extras the technician stays null and the filter fields keep their defaults; the
        // save path later reads the technician's id.
        tecnicoSPI=null;
        if (extras != null) {
            tecnicoSPI = (Tecnico) extras.getSerializable("tecnicoSPI");
            codigoFiltroSeleccionado=extras.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro=extras.getString("textoCajaFiltro");
        }
        cronograma = new Cronograma();
        etCliente = (EditText) findViewById(R.id.etCliente);
        btnCliente = (Button) findViewById(R.id.btnCliente);
        etEquipo = (EditText) findViewById(R.id.etEquipo);
        btnEquipo = (Button) findViewById(R.id.btnEquipo);
        etTipoMantenimiento = (EditText) findViewById(R.id.etTipoMantenimiento);
        btnTipoMantenimiento = (Button) findViewById(R.id.btnTipoMantenimiento);
        etReporteFalla = (EditText) findViewById(R.id.etReporteFalla);
        btnReporteFalla = (Button)findViewById(R.id.btnReporteFalla);
        lyReporteFalla = (LinearLayout)findViewById(R.id.lyReporteFalla);
        etFechaProgramacion = (EditText)findViewById(R.id.etFechaProgramacion);
        btnFechaProgramacion = (Button)findViewById(R.id.btnFechaProgramacion);
        etDuracion = (EditText)findViewById(R.id.etDuracion);
        etCosto = (EditText) findViewById(R.id.etCosto);
        etHolgura = (EditText)findViewById(R.id.etHolgura);
        btnGuardar = (Button)findViewById(R.id.btnGuardar);

        // These calls only attach click listeners; no query runs until a button is pressed.
        llenarBuscadorClientes();
        llenarBuscadorEquipos();
        llenarBuscadorTiposMantenimiento();
        llenarBuscadorReportesFallas();

        // Kept outside the listeners so the date dialog reopens on the last date chosen instead of
        // today.
        final Calendar calendario = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener seleccionFecha = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are replaced; the time of day stays whatever
                // Calendar.getInstance returned.
                calendario.set(Calendar.YEAR, year);
                calendario.set(Calendar.MONTH, monthOfYear);
                calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The box gets the display format, while the Cronograma keeps the date that
                // validation and the slack window use.
                etFechaProgramacion.setText(new ConsultarMetodosGenerales().getFechaMostrar(calendario.getTime()));
                cronograma.setFechaProgramacion(new ConsultarMetodosGenerales().getFechaUniversal(new ConsultarMetodosGenerales().getFechaUniversal(calendario.getTime())));
            }
        };
        btnFechaProgramacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar months are zero-based, matching what DatePickerDialog expects, so the
                // values pass straight through.
                new DatePickerDialog(CrearCronogramaActivity.this, seleccionFecha, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Validation also copies duration, slack and a zero cost into cronograma, so nothing
            // below reads those text boxes again.
            if(isCamposLlenos()){
                ConexionSQLite conexionSqLite = null;
                SQLiteDatabase db = null;
                try {
                    conexionSqLite = new ConexionSQLite(CrearCronogramaActivity.this);
                    db = conexionSqLite.getWritableDatabase();
                    // Both the id lookup and the insert run in one transaction, so the minimum id
                    // read here is still the minimum when the row is written.
                    db.beginTransaction();
                    // Los cronogramas creados en el dispositivo usan ids negativos decrecientes
                    String qryIdPeticionNueva = "SELECT MIN(p.id) AS minimo FROM cronograma p";
                    Cursor c1 = db.rawQuery(qryIdPeticionNueva, null);
                    // Example: if the smallest stored id is -3, the new id is -4; if the smallest
                    // id is 0 or positive, MINIMO_ID_LOCAL is used instead, which keeps local ids
                    // apart from ids that are not negative.
                    int ultimoId = IConstantes.MINIMO_ID_LOCAL;
                    // The aggregate yields one row, so this loop runs at most once.
                    while(c1 != null && c1.moveToNext()){
                        Integer minimo = c1.getInt(c1.getColumnIndex("minimo"));
                        if(minimo < 0) {
                            ultimoId = minimo -1;
                        }
                    }
                    if(c1 != null){
                        c1.close();
                    }
                    cronograma.setId(ultimoId);
                    cronograma.setTecnico(tecnicoSPI);
                    // The slack window is the programmed date moved by -holgura and +holgura; for
                    // a slack of 3 the offsets passed are -3 and 3.
                    cronograma.setFechaDesdeHolgura(new ConsultarMetodosGenerales().getFechaDiasSumados(cronograma.getFechaProgramacion(),-cronograma.getHolgura()));
                    cronograma.setFechaHastaHolgura(new ConsultarMetodosGenerales().getFechaDiasSumados(cronograma.getFechaProgramacion(),cronograma.getHolgura()));
                    // A new entry always starts as programmed, whatever the form holds.
                    cronograma.setEstado(IConstantes.ESTADO_PROGRAMADO);
                    cronograma.setVersionReporte(IConstantes.VERSION_ACTUAL_REPORTE);
                    // Validation has already made sure the type is set; for any type other than
                    // corrective, any fault report id still held is dropped so no report is
                    // linked.
                    if(!cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_CORRECTIVO)){
                        cronograma.getReporteFalla().setId(null);
                    }

                    // Keys are the column names of the cronograma table; dates go in their
                    // universal format via getFechaUniversal.
                    Map<String, Object> nuevaVisita = new HashMap<String, Object>();
                    nuevaVisita.put("id", cronograma.getId());
                    // Cost is written as 0 here regardless of the cronograma's cost field, which
                    // validation also sets to zero.
                    nuevaVisita.put("costo", 0);
                    nuevaVisita.put("duracion", cronograma.getDuracion());
                    nuevaVisita.put("estado", cronograma.getEstado());
                    nuevaVisita.put("tipo_mantenimiento",cronograma.getTipoMantenimiento());
                    nuevaVisita.put("fecha_programacion", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaProgramacion()));
                    nuevaVisita.put("fecha_desde_holgura", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaDesdeHolgura()));
                    nuevaVisita.put("fecha_hasta_holgura", new ConsultarMetodosGenerales().getFechaUniversal(cronograma.getFechaHastaHolgura()));
                    nuevaVisita.put("holgura", cronograma.getHolgura());
                    nuevaVisita.put("version_reporte", cronograma.getVersionReporte());
                    nuevaVisita.put("id_equipo", cronograma.getEquipo().getId());
                    nuevaVisita.put("id_tecnico", cronograma.getTecnico().getId());
                    // Holds null for non-corrective types after the step above.
                    nuevaVisita.put("id_reporte_falla", cronograma.getReporteFalla().getId());
                    DAO dao = new DAO();
                    dao.insertarBD(db,"cronograma",nuevaVisita);

                    // Marks the transaction for commit; the endTransaction in finally commits only
                    // when this line was reached, otherwise it rolls back.
                    db.setTransactionSuccessful();
                    AlertDialog.Builder builder = new AlertDialog.Builder(CrearCronogramaActivity.this);
                    builder.setMessage(getString(R.string.cronogramaExitoso));
                    // Not cancelable, so the only way out is the accept button, which leaves this
                    // screen.
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the list screen with the same technician and filter values it
                            // passed in, then finishes this one so Back does not return to the
                            // saved form.
                            Intent intent = new Intent(CrearCronogramaActivity.this, CronogramaActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("tecnicoSPI",tecnicoSPI);
                            mBundle.putSerializable("codigoFiltroSeleccionado",codigoFiltroSeleccionado);
                            mBundle.putSerializable("textoCajaFiltro",textoCajaFiltro);
                            intent.putExtras(mBundle);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception exception) {
                    Log.e("sqlite", exception.toString());
                    Toast.makeText(getApplicationContext(), getString(R.string.guardadoFallido), Toast.LENGTH_SHORT).show();
                } finally {
                    db.endTransaction();
                    db.close();
                    conexionSqLite.close();
                }
            }
            }
        });
    }

    /**
     * Checks every field without stopping at the first failure, so all empty boxes get an error
     * marker in a single pass; it returns true only if all checks pass, and as a side effect
     * stores duration, slack and a zero cost in cronograma.
     */
    private boolean isCamposLlenos() {
        boolean camposLlenos = true;

        // The client is stored inside the equipment, so the client check looks through
        // cronograma.getEquipo().getCliente().
        if((cronograma.getEquipo()==null || cronograma.getEquipo().getCliente()==null || cronograma.getEquipo().getCliente().getId()==null)){
            etCliente.setError(getString(R.string.informacionRequerida));
            camposLlenos=false;
        }

        // A null equipment marks both the client and the equipment boxes.
        if((cronograma.getEquipo()==null || cronograma.getEquipo().getId()==null)){
            etEquipo.setError(getString(R.string.informacionRequerida));
            camposLlenos=false;
        }

        // A fault report is required only for the corrective type; with no type chosen, only the
        // type box is marked.
        if(cronograma.getTipoMantenimiento()!= null){
            if(cronograma.getTipoMantenimiento().equals(IConstantes.TIPO_MTTO_CORRECTIVO)){
                if(cronograma.getReporteFalla()==null || cronograma.getReporteFalla().getId()==null){
                    etReporteFalla.setError(getString(R.string.informacionRequerida));
                    camposLlenos=false;
                }
            }
        }else{
            etTipoMantenimiento.setError(getString(R.string.informacionRequerida));
            camposLlenos=false;
        }

        // The date is checked on the Cronograma, where the date picker stores it, not on the text
        // box.
        if (cronograma.getFechaProgramacion()==null) {
            etFechaProgramacion.setError(getString(R.string.informacionRequerida));
            camposLlenos = false;
        }
        // Text made only of spaces counts as empty; otherwise the untrimmed text is parsed as an
        // integer.
        if(etDuracion !=null && etDuracion.getText() !=null && !etDuracion.getText().toString().trim().equals("")){
            cronograma.setDuracion(Integer.parseInt(etDuracion.getText().toString()));
        }else{
            etDuracion.setError(getString(R.string.informacionRequerida));
            camposLlenos=false;
        }

        // Cost is not entered by the user: the box is reset to "0" and the stored cost is zero
        // rounded to DECIMALES_REDONDEAR places.
        etCosto.setText("0");
        cronograma.setCosto((new ConsultarMetodosGenerales().getValorRedondeado(new BigDecimal(0),IConstantes.DECIMALES_REDONDEAR)));
        // Slack follows the same rule as duration: blank text is an error, otherwise the integer
        // becomes the window size used on save.
        if(etHolgura !=null && etHolgura.getText() !=null && !etHolgura.getText().toString().trim().equals("")){
            cronograma.setHolgura(Integer.parseInt(etHolgura.getText().toString()));
        }else{
            etHolgura.setError(getString(R.string.informacionRequerida));
            camposLlenos=false;
        }

        // One snackbar for all missing fields, shown after every box has been marked.
        if (!camposLlenos) {
            mostrarMensajeCamposVacios(btnGuardar);
        }
        return camposLlenos;
    }

    /**
     * Opening the client search always starts from an unfiltered list.
     */
    public void llenarBuscadorClientes(){
        btnCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarDatosInicialesClientes(null, IConstantes.SI);
            }
        });
    }

    /**
     * Rebuilds itemsClientes and returns it; with abrirModal equal to SI it ignores the text,
     * loads the unfiltered list and opens the dialog, otherwise it only reloads the list for the
     * given text, turning blank text into null so the query is unfiltered.
     */
    private ArrayList<Buscador> cargarDatosInicialesClientes(String cliente, String abrirModal) {
        try {
            if(abrirModal!=null && abrirModal.equals(IConstantes.SI)){
                itemsClientes = new ArrayList<>();
                cliente=null;
                buscarClientes(cliente);
                // The list is filled before the dialog is built, so the dialog opens already
                // holding the first results.
                abrirModalClientes();

            }else{
                if(cliente == null || cliente.trim().equals("")) {
                    cliente = null;
                }
                itemsClientes = new ArrayList<>();
                buscarClientes(cliente);
            }
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
        return itemsClientes;
    }

    /**
     * Appends to itemsClientes the active clients whose name matches the given text, as returned
     * by DAO.getClientesLimitados; a null text leaves the name criterion unset.
     */
    private void buscarClientes(String cliente) {
        try {
            Cliente clienteTemp = new Cliente();
            clienteTemp.setEstadoVigencia(IConstantes.ACTIVO);
            clienteTemp.setCliente(cliente);
            DAO dao = new DAO();
            List<Cliente> listaClientes = null;
            listaClientes = dao.getClientesLimitados(this,clienteTemp);
            if(listaClientes!=null && listaClientes.size()>0){
                for(Cliente clientein: listaClientes){
                    Buscador item = new Buscador();
                    item.setCodigo(clientein.getId());
                    // The label joins name and location with a comma; the id goes in the code so a
                    // selection can be traced back to the client.
                    item.setNombre(clientein.getCliente() + "," + clientein.getUbicacion());
                    itemsClientes.add(item);
                }
            }
        }
        catch (Exception ex) {
            Log.e("error", ex.toString());
        }
    }

    /**
     * Builds the client search dialog over itemsClientes and gives it a filter that requeries the
     * database for each typed text instead of filtering the list in memory.
     */
    private void abrirModalClientes() {
        final SimpleSearchDialogCompat searchDialog=new SimpleSearchDialogCompat(CrearCronogramaActivity.this,getString(R.string.buscarCliente),
                getString(R.string.escribaCliente),
                null, itemsClientes, new SearchResultListener<Searchable>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog, Searchable item,
                                   int position) {
                // The position is looked up in the field's current list, which the last filter run
                // replaced, so it matches the rows the dialog showed.
                Buscador itemAuxiliar = itemsClientes.get(position);
                cronograma.getEquipo().getCliente().setId(itemAuxiliar.getCodigo());
                cronograma.getEquipo().getCliente().setCliente(itemAuxiliar.getNombre());
                // Equipment belongs to a client and fault reports to equipment, so picking a
                // client clears both earlier picks along with the equipment box.
                cronograma.getEquipo().setId(null);
                cronograma.getEquipo().setNombreEquipo(null);
                cronograma.getReporteFalla().setId(null);
                cronograma.getReporteFalla().setDescripcionFalla(null);
                etCliente.setText(itemAuxiliar.getNombre());
                etEquipo.setText(null);
                Toast.makeText(getApplicationContext(), getString(R.string.clienteSeleccionado), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        searchDialog.setFilter(new BaseFilter<Searchable>() {
            @Override
            protected Filter.FilterResults performFiltering(final CharSequence text) {

                doBeforeFiltering();
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = new ArrayList<Buscador>();
                filterResults.count = 0;

                ArrayList<Buscador> filterResultsData = new ArrayList<>();
                // Text of at least CARACTERES_MINIMOS characters runs a filtered query; non-blank
                // shorter text gives an empty list, and blank or null text reloads the unfiltered
                // list.
                if(text!=null && !text.toString().trim().equals("") && text.length()>=IConstantes.CARACTERES_MINIMOS){
                    cargarDatosInicialesClientes(text.toString(), "N");
                }else if(text!=null && !text.toString().trim().equals("") && text.length()<IConstantes.CARACTERES_MINIMOS){
                    itemsClientes = new ArrayList<>();
                }else{
                    cargarDatosInicialesClientes(null, "N");
                }

                // The same list object becomes the filter result, so publishResults hands the
                // dialog exactly the list that onSelected will index.
                if (itemsClientes != null) {
                    try {
                        filterResultsData = itemsClientes;
                        filterResults.values = filterResultsData;
                        filterResults.count = filterResultsData.size();
                    } catch (Exception e) {
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence text, Filter.FilterResults filterResults) {
                if (filterResults != null) {
                    // The unchecked cast holds because performFiltering always stores an ArrayList
                    // of Buscador, which implements Searchable.
                    ArrayList<Searchable> filteredList = (ArrayList<Searchable>) filterResults.values;
                    if (filteredList != null) {
                        searchDialog.getFilterResultListener().onFilter(filteredList);
                    }
                    doAfterFiltering();
                }
            }
        });
        searchDialog.show();
    }
    public void llenarBuscadorEquipos(){
        btnEquipo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equipment is searched per client, so without a chosen client the user gets a
                // notice instead of the dialog.
                if(cronograma!=null && cronograma.getEquipo()!=null && cronograma.getEquipo().getCliente()!=null && cronograma.getEquipo().getCliente().getId()!=null){
                    cargarDatosInicialesEquipos(null,IConstantes.SI);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(CrearCronogramaActivity.this);
                    builder.setMessage(getString(R.string.necesarioCliente));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }
    /**
     * Same flow as cargarDatosInicialesClientes, but for itemsEquipos and buscarEquipos.
     */
    private ArrayList<Buscador> cargarDatosInicialesEquipos(String equipo, String abrirModal) {
        try {
            if(abrirModal!=null && abrirModal.equals(IConstantes.SI)){
                itemsEquipos = new ArrayList<>();
                equipo=null;
                buscarEquipos(equipo);
                abrirModalEquipos();

            }else{
                if(equipo == null || equipo.trim().equals("")) {
                    equipo = null;
                }
                itemsEquipos = new ArrayList<>();
                buscarEquipos(equipo);
            }
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
        return itemsEquipos;
    }

    /**
     * Appends to itemsEquipos the active equipment of the chosen client whose name matches the
     * text, via DAO.getEquiposLimitados.
     */
    private void buscarEquipos(String equipo) {
        try {
            Equipo equipoTemp= new Equipo();
            equipoTemp.setEstado(IConstantes.ACTIVO);
            // The query is restricted to the client already held in cronograma, which the
            // equipment button checks before opening.
            equipoTemp.getCliente().setId(cronograma.getEquipo().getCliente().getId());
            equipoTemp.setNombreEquipo(equipo);
            DAO dao = new DAO();
            List<Equipo> listaEquipos = null;
            listaEquipos = dao.getEquiposLimitados(this,equipoTemp);
            if(listaEquipos!=null && listaEquipos.size()>0){
                for(Equipo equipoin: listaEquipos){
                    Buscador item = new Buscador();
                    item.setCodigo(equipoin.getId());
                    // Label is name and QR code joined by a comma.
                    item.setNombre(equipoin.getNombreEquipo() + "," + equipoin.getCodigoQr());
                    itemsEquipos.add(item);
                }
            }
        }
        catch (Exception ex) {
            Log.e("error", ex.toString());
        }
    }

    /**
     * Equipment dialog built like the client dialog, with a filter that requeries for the chosen
     * client on each text change.
     */
    private void abrirModalEquipos() {
        final SimpleSearchDialogCompat searchDialog=new SimpleSearchDialogCompat(CrearCronogramaActivity.this,getString(R.string.buscarEquipo),
                getString(R.string.escribaEquipo),
                null, itemsEquipos, new SearchResultListener<Searchable>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog, Searchable item,
                                   int position) {
                Buscador itemAuxiliar = itemsEquipos.get(position);
                cronograma.getEquipo().setId(itemAuxiliar.getCodigo());
                cronograma.getEquipo().setNombreEquipo(itemAuxiliar.getNombre());
                // A fault report belongs to one piece of equipment, so changing the equipment
                // drops any report chosen before.
                cronograma.getReporteFalla().setId(null);
                cronograma.getReporteFalla().setDescripcionFalla(null);
                etEquipo.setText(itemAuxiliar.getNombre());
                Toast.makeText(getApplicationContext(), ""+getString(R.string.equipoSeleccionado), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        searchDialog.setFilter(new BaseFilter<Searchable>() {
            @Override
            protected Filter.FilterResults performFiltering(final CharSequence text) {

                doBeforeFiltering();
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = new ArrayList<Buscador>();
                filterResults.count = 0;

                ArrayList<Buscador> filterResultsData = new ArrayList<>();
                // Same length rule as the client filter: short non-blank text clears the list
                // instead of querying.
                if(text!=null && !text.toString().trim().equals("") && text.length()>=IConstantes.CARACTERES_MINIMOS){
                    cargarDatosInicialesEquipos(text.toString(), "N");
                }else if(text!=null && !text.toString().trim().equals("") && text.length()<IConstantes.CARACTERES_MINIMOS){
                    itemsEquipos = new ArrayList<>();
                }else{
                    cargarDatosInicialesEquipos(null, "N");
                }

                if (itemsEquipos != null) {
                    try {
                        filterResultsData = itemsEquipos;
                        filterResults.values = filterResultsData;
                        filterResults.count = filterResultsData.size();
                    } catch (Exception e) {
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence text, Filter.FilterResults filterResults) {
                if (filterResults != null) {
                    ArrayList<Searchable> filteredList = (ArrayList<Searchable>) filterResults.values;
                    if (filteredList != null) {
                        searchDialog.getFilterResultListener().onFilter(filteredList);
                    }
                    doAfterFiltering();
                }
            }
        });
        searchDialog.show();
    }
    /**
     * The maintenance type search always opens on the full fixed list.
     */
    public void llenarBuscadorTiposMantenimiento(){
        btnTipoMantenimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarDatosInicialesTiposMatto(null,IConstantes.SI);
            }
        });
    }
    /**
     * Same flow as the other loaders, but over the fixed type list built by buscarTiposMtto.
     */
    private ArrayList<Buscador> cargarDatosInicialesTiposMatto(String tipoMatto, String abrirModal) {
        try {
            if(abrirModal!=null && abrirModal.equals(IConstantes.SI)){
                itemsTiposMantenimiento = new ArrayList<>();
                tipoMatto=null;
                buscarTiposMtto(tipoMatto);
                abrirModalTiposMtto();

            }else{
                if(tipoMatto == null || tipoMatto.trim().equals("")) {
                    tipoMatto = null;
                }
                itemsTiposMantenimiento = new ArrayList<>();
                buscarTiposMtto(tipoMatto);
            }
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
        return itemsTiposMantenimiento;
    }

    /**
     * Builds the three types (corrective, diagnosis, installation) in memory, each with a string
     * code and a display name from resources, then appends them to itemsTiposMantenimiento.
     */
    private void buscarTiposMtto(String tipoMatto) {
        try {
            List<Buscador> listaTipos = new ArrayList<>();
            Buscador tipoTemp= new Buscador();
            tipoTemp = new Buscador();
            tipoTemp.setCodigoCadena(IConstantes.TIPO_MTTO_CORRECTIVO);
            tipoTemp.setNombre(getString(R.string.correctivo));
            listaTipos.add(tipoTemp);

            tipoTemp = new Buscador();
            tipoTemp.setCodigoCadena(IConstantes.TIPO_MTTO_DIAGNOSTICO);
            tipoTemp.setNombre(getString(R.string.diagnostico));
            listaTipos.add(tipoTemp);

            tipoTemp = new Buscador();
            tipoTemp.setCodigoCadena(IConstantes.TIPO_MTTO_INSTALACION);
            tipoTemp.setNombre(getString(R.string.instalacion));
            listaTipos.add(tipoTemp);

            // With text, only types whose trimmed, upper-cased name contains the trimmed,
            // upper-cased text are kept; without text, all three are added.
            if(tipoMatto!=null && !tipoMatto.trim().equals("")){
                for (Buscador tipoin : listaTipos) {
                    if(tipoin.getNombre().trim().toUpperCase().contains(tipoMatto.trim().toUpperCase())){
                        itemsTiposMantenimiento.add(tipoin);
                    }
                }
            }else {
                itemsTiposMantenimiento.addAll(listaTipos);
            }
        }
        catch (Exception ex) {
            Log.e("error", ex.toString());
        }
    }

    /**
     * Type dialog; the filter runs over the fixed list and makes no database call.
     */
    private void abrirModalTiposMtto() {
        final SimpleSearchDialogCompat searchDialog=new SimpleSearchDialogCompat(CrearCronogramaActivity.this,getString(R.string.buscarTipoMtto),
                getString(R.string.escribaTipoMtto),
                null, itemsTiposMantenimiento, new SearchResultListener<Searchable>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog, Searchable item,
                                   int position) {
                Buscador itemAuxiliar = itemsTiposMantenimiento.get(position);
                // The string code is stored, not the display name, because validation and save
                // compare it with TIPO_MTTO_CORRECTIVO.
                cronograma.setTipoMantenimiento(itemAuxiliar.getCodigoCadena());
                etTipoMantenimiento.setText(itemAuxiliar.getNombre());
                // The fault report row is shown only for the corrective type, the only type that
                // requires it.
                if(itemAuxiliar.getCodigoCadena().equals(IConstantes.TIPO_MTTO_CORRECTIVO)){
                    lyReporteFalla.setVisibility(View.VISIBLE);
                }else{
                    // Hiding the row also clears any report chosen before, so a non-corrective
                    // entry never carries a hidden report.
                    lyReporteFalla.setVisibility(View.GONE);
                    cronograma.getReporteFalla().setId(null);
                    cronograma.getReporteFalla().setDescripcionFalla(null);
                }
                Toast.makeText(getApplicationContext(), getString(R.string.tipoMtttoSeleccionado), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        searchDialog.setFilter(new BaseFilter<Searchable>() {
            @Override
            protected Filter.FilterResults performFiltering(final CharSequence text) {

                doBeforeFiltering();
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = new ArrayList<Buscador>();
                filterResults.count = 0;

                ArrayList<Buscador> filterResultsData = new ArrayList<>();
                // Because CARACTERES_MINIMOS applies here too, short text shows no types even
                // though the list is local.
                if(text!=null && !text.toString().trim().equals("") && text.length()>=IConstantes.CARACTERES_MINIMOS){
                    cargarDatosInicialesTiposMatto(text.toString(), "N");
                }else if(text!=null && !text.toString().trim().equals("") && text.length()<IConstantes.CARACTERES_MINIMOS){
                    itemsTiposMantenimiento = new ArrayList<>();
                }else{
                    cargarDatosInicialesTiposMatto(null, "N");
                }

                if (itemsTiposMantenimiento != null) {
                    try {
                        filterResultsData = itemsTiposMantenimiento;
                        filterResults.values = filterResultsData;
                        filterResults.count = filterResultsData.size();
                    } catch (Exception e) {
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence text, Filter.FilterResults filterResults) {
                if (filterResults != null) {
                    ArrayList<Searchable> filteredList = (ArrayList<Searchable>) filterResults.values;
                    if (filteredList != null) {
                        searchDialog.getFilterResultListener().onFilter(filteredList);
                    }
                    doAfterFiltering();
                }
            }
        });
        searchDialog.show();
    }
    public void llenarBuscadorReportesFallas(){
        btnReporteFalla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fault reports are listed per equipment, so without a chosen equipment the user
                // gets a notice instead of the dialog.
                if(cronograma!=null && cronograma.getEquipo()!=null && cronograma.getEquipo().getId()!=null){
                    cargarDatosInicialesReportesFalla(null,IConstantes.SI);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(CrearCronogramaActivity.this);
                    builder.setMessage(getString(R.string.necesarioEquipo));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }
    /**
     * Same flow as the other loaders, over itemsReportesFalla and buscarReportesFallas.
     */
    private ArrayList<Buscador> cargarDatosInicialesReportesFalla(String reporteFalla, String abrirModal) {
        try {
            if(abrirModal!=null && abrirModal.equals(IConstantes.SI)){
                itemsReportesFalla = new ArrayList<>();
                reporteFalla=null;
                buscarReportesFallas(reporteFalla);
                abrirModalReportesFalla();

            }else{
                if(reporteFalla == null || reporteFalla.trim().equals("")) {
                    reporteFalla = null;
                }
                itemsReportesFalla = new ArrayList<>();
                buscarReportesFallas(reporteFalla);
            }
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
        return itemsReportesFalla;
    }

    /**
     * Appends to itemsReportesFalla the reports that DAO.getReportesFallasDisponibles returns for
     * the chosen equipment, matched on the description text.
     */
    private void buscarReportesFallas(String reporteFalla) {
        try {
            ReporteFalla reporteFallaTemp= new ReporteFalla();
            // Restricts the query to the equipment held in cronograma, which the button checks
            // before opening.
            reporteFallaTemp.getEquipo().setId(cronograma.getEquipo().getId());
            reporteFallaTemp.setDescripcionFalla(reporteFalla);
            DAO dao = new DAO();
            List<ReporteFalla> listaReportesFallas = null;
            listaReportesFallas = dao.getReportesFallasDisponibles(this,reporteFallaTemp);
            if(listaReportesFallas!=null && listaReportesFallas.size()>0){
                for(ReporteFalla reportein: listaReportesFallas){
                    Buscador item = new Buscador();
                    item.setCodigo(reportein.getId());
                    // Label starts with the failure date and time in short display form, then a
                    // comma and the description.
                    item.setNombre(new ConsultarMetodosGenerales().getFechaHoraCortaMostrar(reportein.getFechaFalla()) + "," + reportein.getDescripcionFalla());
                    itemsReportesFalla.add(item);
                }
            }
        }
        catch (Exception ex) {
            Log.e("error", ex.toString());
        }
    }

    /**
     * Fault report dialog, built like the others; the selection stores the report's id and label
     * in the cronograma's fault report.
     */
    private void abrirModalReportesFalla() {
        final SimpleSearchDialogCompat searchDialog=new SimpleSearchDialogCompat(CrearCronogramaActivity.this,getString(R.string.buscarReporteFalla),
                getString(R.string.escribaReporteFalla),
                null, itemsReportesFalla, new SearchResultListener<Searchable>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog, Searchable item,
                                   int position) {
                Buscador itemAuxiliar = itemsReportesFalla.get(position);
                cronograma.getReporteFalla().setId(itemAuxiliar.getCodigo());
                cronograma.getReporteFalla().setDescripcionFalla(itemAuxiliar.getNombre());
                etReporteFalla.setText(itemAuxiliar.getNombre());
                Toast.makeText(getApplicationContext(), ""+getString(R.string.reporteFallaSeleccionado), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        searchDialog.setFilter(new BaseFilter<Searchable>() {
            @Override
            protected Filter.FilterResults performFiltering(final CharSequence text) {

                doBeforeFiltering();
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = new ArrayList<Buscador>();
                filterResults.count = 0;

                ArrayList<Buscador> filterResultsData = new ArrayList<>();
                // Same length rule: filtered query, empty list for short text, or the unfiltered
                // list for blank text.
                if(text!=null && !text.toString().trim().equals("") && text.length()>=IConstantes.CARACTERES_MINIMOS){
                    cargarDatosInicialesReportesFalla(text.toString(), "N");
                }else if(text!=null && !text.toString().trim().equals("") && text.length()<IConstantes.CARACTERES_MINIMOS){
                    itemsReportesFalla = new ArrayList<>();
                }else{
                    cargarDatosInicialesReportesFalla(null, "N");
                }

                if (itemsReportesFalla != null) {
                    try {
                        filterResultsData = itemsReportesFalla;
                        filterResults.values = filterResultsData;
                        filterResults.count = filterResultsData.size();
                    } catch (Exception e) {
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence text, Filter.FilterResults filterResults) {
                if (filterResults != null) {
                    ArrayList<Searchable> filteredList = (ArrayList<Searchable>) filterResults.values;
                    if (filteredList != null) {
                        searchDialog.getFilterResultListener().onFilter(filteredList);
                    }
                    doAfterFiltering();
                }
            }
        });
        searchDialog.show();
    }
    /**
     * Instead of simply closing, it reopens the list screen with the technician and filter it was
     * given, so that screen can restore its state.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CrearCronogramaActivity.this, CronogramaActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("tecnicoSPI",tecnicoSPI);
        mBundle.putSerializable("codigoFiltroSeleccionado",codigoFiltroSeleccionado);
        mBundle.putSerializable("textoCajaFiltro",textoCajaFiltro);
        intent.putExtras(mBundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Up navigation reuses the Back behaviour, which already starts the list screen and finishes
     * this one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Snackbar anchored to the given view, here the save button, with black text on an orange
     * background and an X action.
     */
    private void mostrarMensajeCamposVacios(View v) {
        Snackbar snackbarVacio = Snackbar.make(v, R.string.exitenCamposVacios, Snackbar.LENGTH_LONG)
                .setAction("X", new SnackAccionGenerica())
                .setActionTextColor(Color.BLACK);
        View snackbarView = snackbarVacio.getView();
        // The text view is found by the support library's snackbar_text id so its colour can be
        // changed.
        TextView mensaje = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        mensaje.setTextColor(Color.BLACK);
        snackbarView.setBackgroundColor(Color.rgb(251,168,37));
        snackbarVacio.show();
    }
}
