/*
 * Lets a technician file a fault report: pick a client, then one of that client's equipment items,
 * type a description, optionally attach a photo, and save it as a row in the local SQLite table
 * reporte_fallas. The reporteFalla field is the shared state that every step fills in: the search
 * dialogs write the chosen client and equipment into its Equipo, the photo handlers store PNG
 * bytes in it, and the save handler builds the insert from it. Equipment search only opens once a
 * client has been chosen. The technician arrives as an intent extra and is passed back to
 * ReporteFallaActivity when saving or going back.
 */
package com.velrania.actividades;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Buscador;
import com.velrania.beans.Cliente;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrearReporteFallaActivity extends AppCompatActivity{

    /**
     * Technician read from the launching intent; its id is stored as id_tecnico, and it is handed
     * back to ReporteFallaActivity on save, back or up navigation.
     */
    private Tecnico tecnicoSPI;
    /**
     * Report under construction, filled across separate callbacks (dialog selections, description
     * validation, camera, gallery and rotation) and read once by the save handler.
     */
    private ReporteFalla reporteFalla;
    private ImageView imgFotoFalla;
    private Button btnCamara;
    private Button btnGaleria;
    private Button btnLimpiar;
    private Button btnRotar;
    private EditText etCliente;
    private Button btnCliente;
    private EditText etEquipo;
    private Button btnEquipo;
    private EditText etDescripcionFalla;
    private Button btnGuardar;
    /**
     * Absolute path of the latest photo file, set by createImageFile before the camera starts or
     * by the gallery result, then decoded in onActivityResult.
     */
    private String path;
    /**
     * File Uri handed to the camera app on releases below Android N.
     */
    private Uri imageUri;
    /**
     * Rows shown by the client search dialog; each load replaces it with a new list, and the
     * dialog's selected position is looked up in it.
     */
    ArrayList<Buscador> itemsClientes;
    /**
     * Rows shown by the equipment search dialog, replaced on each load just like itemsClientes.
     */
    ArrayList<Buscador> itemsEquipos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_reporte_falla);
        // Orientation is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.crearReporteFalla));

        // tecnicoSPI stays null when the activity starts without extras.
        Bundle bundle = this.getIntent().getExtras();
        tecnicoSPI = null;
        if (bundle != null) {
            tecnicoSPI = (Tecnico) bundle.getSerializable("tecnicoSPI");
        }

        // A fresh report each time the screen opens, so nothing carries over from an earlier
        // visit.
        this.reporteFalla = new ReporteFalla();
        this.imgFotoFalla=(ImageView) this.findViewById(R.id.imgFotoFalla);
        this.btnCamara=(Button)this.findViewById(R.id.btnCamara);
        this.btnGaleria=(Button)this.findViewById(R.id.btnGaleria);
        this.btnLimpiar=(Button)this.findViewById(R.id.btnLimpiar);
        this.btnRotar=(Button)this.findViewById(R.id.btnRotar);
        this.etCliente=(EditText) this.findViewById(R.id.etCliente);
        this.btnCliente=(Button)this.findViewById(R.id.btnCliente);
        this.etEquipo=(EditText)this.findViewById(R.id.etEquipo);
        this.btnEquipo=(Button)this.findViewById(R.id.btnEquipo);
        this.etDescripcionFalla=(EditText)this.findViewById(R.id.etDescripcionFalla);
        this.btnGuardar=(Button) this.findViewById(R.id.btnGuardar);

        //SE AGREGA LISTENER DEL BOTON CAMARA
        this.btnCamara.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                solicitarPermisosCamara();
            }
        });

        //SE AGREGA LISTENER DEL BOTON GALERIA
        this.btnGaleria.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                solicitarPermisosGaleria();
            }
        });

        //SE AGREGA LISTENER DEL BOTON LIMPIAR FOTO
        this.btnLimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dropping the photo sets archivo to null and brings back the camera and gallery
                // buttons, so a new photo can be attached.
                reporteFalla.setArchivo(null);
                imgFotoFalla.setImageBitmap(null);
                btnLimpiar.setVisibility(View.GONE);
                btnRotar.setVisibility(View.GONE);
                btnGaleria.setVisibility(View.VISIBLE);
                btnCamara.setVisibility(View.VISIBLE);
            }
        });

        //SE AGREGA LISTENER DEL BOTON ROTAR IMAGEN
        this.btnRotar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rotarImagen();
            }
        });

        //SE LLAMA AL MODAL DE BUSQUEDA DE CLIENTES
        llenarBuscadorClientes();

        //SE LLAMA AL MODAL DE BUSQUEDA DE EQUIPOS
        llenarBuscadorEquipos();

        //SE AGREGA LISTENER DEL BOTON GUARDAR
        this.btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validation also copies the trimmed description into reporteFalla, so it has to
                // run before the insert map is built.
                if(isCamposLlenos()){
                    ConexionSQLite conexion = null;
                    SQLiteDatabase database = null;
                    try {
                        conexion = new ConexionSQLite(CrearReporteFallaActivity.this);
                        database = conexion.getWritableDatabase();
                        // The insert becomes permanent only if setTransactionSuccessful is
                        // reached; endTransaction in the finally block then commits or rolls back.
                        database.beginTransaction();
                        //OBTENEMOS EL MINIMO ID DE LA TABLA REPORTE FALLAS
                        String queryMin = "SELECT MIN(p.id) AS minimo FROM reporte_fallas p";
                        Cursor cMin = null;
                        // MIN over the whole table finds the lowest id, which is the most recent
                        // locally created report.
                        cMin = database.rawQuery(queryMin, null);
                        // Stays 0 when the cursor yields no row, which leads to the starting value
                        // below.
                        int minimo=0;
                        if(cMin!=null) {
                            while(cMin.moveToNext()) {
                                //SE GUARDA EL RESULTADO DEL MIN ID
                                minimo = cMin.getInt(cMin.getColumnIndex("minimo"));
                            }
                            cMin.close();
                        }
                        // Once the minimum is negative, each new report takes the next lower id,
                        // e.g. a minimum of -5 gives -6; otherwise the series starts at
                        // IConstantes.MINIMO_ID_LOCAL.
                        int idOffline = minimo<0? minimo - 1 : IConstantes.MINIMO_ID_LOCAL;
                        //PREPARA LA INFORMACION QUE SE VA A INSERTAR
                        reporteFalla.setId(idOffline);
                        reporteFalla.setTecnicoSoloApp(tecnicoSPI.getId());
                        // The timestamp comes from ConsultarMetodosGenerales, and the stored
                        // column value is derived from it again with getFechaHoraUniversal.
                        reporteFalla.setFechaFalla(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().getFechaHoraUniversal(new ConsultarMetodosGenerales().newDateColombia())));
                        // Every new report is stored with the open state.
                        reporteFalla.setEstado(IConstantes.FALLA_ABIERTA);
                        // Keys are reporte_fallas column names; DAO.insertarBD writes this map as
                        // one row.
                        Map<String, Object> datosInsert = new HashMap<>();
                        datosInsert.put("id", reporteFalla.getId());
                        datosInsert.put("fecha_falla",new ConsultarMetodosGenerales().getFechaHoraUniversal(reporteFalla.getFechaFalla()));
                        datosInsert.put("descripcion_falla",reporteFalla.getDescripcionFalla());
                        datosInsert.put("estado",reporteFalla.getEstado());
                        datosInsert.put("id_equipo",reporteFalla.getEquipo().getId());
                        if(imgFotoFalla==null){
                            reporteFalla.setArchivo(null);
                        }else{
                            // archivo holds the PNG bytes produced by the camera, gallery or
                            // rotate handlers, or null after the photo was cleared.
                            datosInsert.put("archivo",reporteFalla.getArchivo());
                        }
                        datosInsert.put("id_tecnico",reporteFalla.getTecnicoSoloApp());
                        DAO consultas=new DAO();
                        consultas.insertarBD(database, "reporte_fallas", datosInsert);
                        // Marks the transaction for commit; the commit itself happens at
                        // endTransaction in the finally block.
                        database.setTransactionSuccessful();
                        //SE MUESTRA MENSAJE EXITOSO Y SE REDIRIGE A REPORTE FALLAS
                        AlertDialog.Builder builder=new AlertDialog.Builder(CrearReporteFallaActivity.this);
                        builder.setMessage(getString(R.string.fallaExitoso));
                        builder.setCancelable(false);
                        builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(CrearReporteFallaActivity.this, ReporteFallaActivity.class);
                                Bundle extras = new Bundle();
                                extras.putSerializable("tecnicoSPI", tecnicoSPI);
                                intent.putExtras(extras);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                dialog.cancel();
                            }
                        });
                        AlertDialog builderDialog=builder.create();
                        builderDialog.show();
                    }catch (Exception ex){
                        Log.e("sqlite", ex.toString());
                    }finally {
                        // Commits or rolls back, then closes the database and its helper.
                        database.endTransaction();
                        database.close();
                        conexion.close();
                    }
                }
            }
        });
    }

    //METODO PARA VALIDAR SI LOS CAMPOS SE LLENARON ADECUADAMENTE
    private boolean isCamposLlenos(){
        // Every check runs even after one fails, so each empty field gets its own error marker at
        // once.
        boolean validarReporteFalla=true;
        // A client counts as chosen only through the client id held inside the report's Equipo,
        // which abrirModalClientes sets.
        if(reporteFalla.getEquipo()==null || reporteFalla.getEquipo().getCliente()==null || reporteFalla.getEquipo().getCliente().getId()==null){
            etCliente.setError(getString(R.string.informacionRequerida));
            validarReporteFalla=false;
        }
        if(reporteFalla.getEquipo()==null || reporteFalla.getEquipo().getId()==null){
            etEquipo.setError(getString(R.string.informacionRequerida));
            validarReporteFalla=false;
        }
        // Only whitespace counts as empty; for example "   " trims to "" and is rejected.
        if(etDescripcionFalla==null || etDescripcionFalla.getText()==null || etDescripcionFalla.getText().toString().trim().equals("")){
            etDescripcionFalla.setError(getString(R.string.informacionRequerida));
            validarReporteFalla=false;
        }else{
            reporteFalla.setDescripcionFalla(etDescripcionFalla.getText().toString().trim());
        }
        // A single snackbar anchored to the save button sums up the failed checks.
        if(!validarReporteFalla){
            mostrarMensajeCamposVacios(this.btnGuardar);
        }
        return validarReporteFalla;
    }
    
    //METODO QUE INICIALIZA LA BUSQUEDA DE CLIENTES
    public void llenarBuscadorClientes() {
        // Each tap reloads the full, unfiltered client list before the dialog is shown.
        this.btnCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cargarDatosInicialesClientes(null,IConstantes.SI);
            }
        });
    }

    //METODO QUE CARGA LOS CLIENTES AL ABRIR EL MODAL O AL FILTRAR
    private ArrayList<Buscador> cargarDatosInicialesClientes(String nombre,String abrir) {
        //vacío el arrayList, si el modal se va a abrir
        try {
            // IConstantes.SI means open: reload the unfiltered list and show the dialog; any other
            // value, such as the filter's "N", only reloads the list for the given name.
            if(abrir!=null && abrir.equals(IConstantes.SI)) {
                itemsClientes = new ArrayList<>();
                buscarClientes(null);
                abrirModalClientes();
            }else{
                // Blank text becomes null, so buscarClientes applies no name filter.
                if(nombre==null || nombre.trim().equals("")){
                    nombre=null;
                }
                itemsClientes = new ArrayList<>();
                buscarClientes(nombre);
            }
        } catch (Exception exc) {
            Log.e("error", exc.toString());
        }
        // Returns the field itself, which the dialog filter reads right after this call.
        return itemsClientes;
    }

    //METODO PARA CARGAR DATOS DE CLIENTES EN EL ARRAYLIST GLOBAL
    private void buscarClientes(String nombre){
        try {
            // Asks DAO.getClientesLimitados for active clients, filtered by name when one is
            // given, and appends each one to itemsClientes; the caller resets the list first.
            Cliente filtro = new Cliente();
            filtro.setEstadoVigencia(IConstantes.ACTIVO);
            filtro.setCliente(nombre);
            DAO consultas=new DAO();
            List<Cliente> listadoClientes = consultas.getClientesLimitados(CrearReporteFallaActivity.this,filtro);
            if (listadoClientes != null && listadoClientes.size() > 0) {
                for (Cliente cliente: listadoClientes) {
                    Buscador buscador = new Buscador();
                    buscador.setCodigo(cliente.getId());
                    // The label joins name and location with a comma, e.g. a client "Central" at
                    // "Norte" is shown as "Central,Norte".
                    buscador.setNombre(cliente.getCliente()+","+cliente.getUbicacion());
                    itemsClientes.add(buscador);
                }
            }
        }catch (Exception exc) {
            Log.e("error", exc.toString());
        }
    }

    //METODO PARA ABRIR EL MODAL DE CLIENTES
    private void abrirModalClientes(){
        // The dialog starts with the current itemsClientes; its filter, set below, swaps in
        // database results as the user types.
        final SimpleSearchDialogCompat searchDialog = new SimpleSearchDialogCompat(this, getString(R.string.buscarCliente),
                getString(R.string.escribaCliente), null, itemsClientes, new SearchResultListener<Searchable>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog, Searchable item, int position) {
                // The position refers to the list the filter last published, which is the current
                // itemsClientes.
                Buscador buscador = itemsClientes.get(position);
                reporteFalla.getEquipo().getCliente().setId(buscador.getCodigo());
                reporteFalla.getEquipo().getCliente().setCliente(buscador.getNombre());
                // Changing the client clears the chosen equipment id, name and text, so equipment
                // from the previous client cannot be saved with the new one.
                reporteFalla.getEquipo().setId(null);
                reporteFalla.getEquipo().setNombreEquipo(null);
                etCliente.setText(buscador.getNombre());
                etEquipo.setText(null);
                Toast.makeText(getApplicationContext(), getString(R.string.clienteSeleccionado), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        // Replaces in-memory filtering with a new database query for each constraint.
        searchDialog.setFilter(new BaseFilter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Android runs performFiltering on a worker thread, so these queries do not block
                // the UI.
                doBeforeFiltering();
                FilterResults filterResults = new FilterResults();
                filterResults.values = new ArrayList();
                filterResults.count = 0;
                // Three cases: text with at least CARACTERES_MINIMOS characters is queried,
                // shorter non-blank text yields an empty list, and blank or null text reloads the
                // full list; if the minimum were 3, "ab" would show nothing and "abc" would query.
                // Length counts spaces, and trim is only used for the blank check.
                if (constraint != null && !constraint.toString().trim().equals("") && constraint.length() >=IConstantes.CARACTERES_MINIMOS) {
                    cargarDatosInicialesClientes(constraint.toString(),"N");
                }else if (constraint != null && !constraint.toString().trim().equals("")  && constraint.length() <IConstantes.CARACTERES_MINIMOS) {
                    itemsClientes = new ArrayList();
                }else {
                    cargarDatosInicialesClientes(null,"N");
                }
                if (itemsClientes != null) {
                    try {
                        filterResults.values = itemsClientes;
                        filterResults.count = itemsClientes.size();
                    } catch (Exception e) {
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Now we have to inform the adapter about the new list filtered
                if (results != null) {
                    // Runs on the UI thread and hands the new list to the dialog's own result
                    // listener, which refreshes what is shown.
                    ArrayList filteredList = (ArrayList) results.values;
                    if (filteredList != null) {
                        searchDialog.getFilterResultListener().onFilter(filteredList);
                    }
                    doAfterFiltering();
                }
            }
        });
        //MUESTRO MODAL
        searchDialog.show();
    }

    //METODO QUE INICIALIZA LA BUSQUEDA DE EQUIPOS
    public void llenarBuscadorEquipos() {
        // The equipment search depends on a chosen client id; without one, an alert asks for a
        // client first and nothing is loaded.
        this.btnEquipo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(reporteFalla!=null && reporteFalla.getEquipo()!=null && reporteFalla.getEquipo().getCliente()!=null && reporteFalla.getEquipo().getCliente().getId()!=null){
                    cargarDatosInicialesEquipos(null,IConstantes.SI);
                }else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(CrearReporteFallaActivity.this);
                    builder.setMessage(getString(R.string.necesarioCliente));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog builderDialog=builder.create();
                    builderDialog.show();
                }
            }
        });
    }

    //METODO QUE CARGA LOS EQUIPOS DEL CLIENTE SELECCIONADO AL ABRIR EL MODAL O AL FILTRAR
    private ArrayList<Buscador> cargarDatosInicialesEquipos(String nombre,String abrir) {
        //vacío el arrayList, si el modal se va a abrir
        try {
            // Same open and filter modes as cargarDatosInicialesClientes, applied to itemsEquipos.
            if(abrir!=null && abrir.equals(IConstantes.SI)) {
                itemsEquipos = new ArrayList<>();
                buscarEquipos(null);
                abrirModalEquipos();
            }else{
                if(nombre==null || nombre.trim().equals("")){
                    nombre=null;
                }
                itemsEquipos = new ArrayList<>();
                buscarEquipos(nombre);
            }
        } catch (Exception exc) {
            Log.e("error", exc.toString());
        }
        return itemsEquipos;
    }

    //METODO PARA CARGAR DATOS DE EQUIPOS EN EL ARRAYLIST GLOBAL
    private void buscarEquipos(String nombre){
        try {
            // Asks DAO.getEquiposLimitados for active equipment of the chosen client, filtered by
            // name when one is given, and appends each item to itemsEquipos.
            Equipo filtro = new Equipo();
            filtro.setEstado(IConstantes.ACTIVO);
            // Reads the selected client id, which is only guaranteed after the check in the
            // btnEquipo handler.
            filtro.getCliente().setId(reporteFalla.getEquipo().getCliente().getId());
            filtro.setNombreEquipo(nombre);
            DAO consultas=new DAO();
            List<Equipo> listadoEquipos = consultas.getEquiposLimitados(CrearReporteFallaActivity.this,filtro);
            if (listadoEquipos != null && listadoEquipos.size() > 0) {
                for (Equipo equipo : listadoEquipos) {
                    Buscador buscador = new Buscador();
                    buscador.setCodigo(equipo.getId());
                    // The label joins equipment name and QR code with a comma.
                    buscador.setNombre(equipo.getNombreEquipo()+","+equipo.getCodigoQr());
                    itemsEquipos.add(buscador);
                }
            }
        }catch (Exception exc) {
            Log.e("error", exc.toString());
        }
    }

    //METODO PARA ABRIR EL MODAL DE EQUIPOS
    private void abrirModalEquipos(){
        final SimpleSearchDialogCompat searchDialog = new SimpleSearchDialogCompat(this, getString(R.string.buscarEquipo),
                getString(R.string.escribaEquipo), null, itemsEquipos, new SearchResultListener<Searchable>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog, Searchable item, int position) {
                // Stores the equipment id and the full "name,QR" label as the report's equipment
                // name.
                Buscador buscador = itemsEquipos.get(position);
                reporteFalla.getEquipo().setId(buscador.getCodigo());
                reporteFalla.getEquipo().setNombreEquipo(buscador.getNombre());
                etEquipo.setText(buscador.getNombre());
                Toast.makeText(getApplicationContext(), getString(R.string.equipoSeleccionado), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        searchDialog.setFilter(new BaseFilter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                doBeforeFiltering();
                FilterResults filterResults = new FilterResults();
                filterResults.values = new ArrayList();
                filterResults.count = 0;
                // Same thresholds as the client filter: short non-blank text clears the list, and
                // blank text reloads all equipment of the client.
                if (constraint != null && !constraint.toString().trim().equals("") && constraint.length() >=IConstantes.CARACTERES_MINIMOS) {
                    cargarDatosInicialesEquipos(constraint.toString(),"N");
                }else if (constraint != null && !constraint.toString().trim().equals("")  && constraint.length() <IConstantes.CARACTERES_MINIMOS) {
                    itemsEquipos = new ArrayList();
                }else {
                    cargarDatosInicialesEquipos(null,"N");
                }
                if (itemsEquipos != null) {
                    try {
                        filterResults.values = itemsEquipos;
                        filterResults.count = itemsEquipos.size();
                    } catch (Exception e) {
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Now we have to inform the adapter about the new list filtered
                if (results != null) {
                    ArrayList filteredList = (ArrayList) results.values;
                    if (filteredList != null) {
                        searchDialog.getFilterResultListener().onFilter(filteredList);
                    }
                    doAfterFiltering();
                }
            }
        });
        //MUESTRO MODAL
        searchDialog.show();
    }
    
    //METODO PARA SOLICITAR PERMISOS PARA USAR LA CAMARA
    public void solicitarPermisosCamara(){
        // Counts missing permissions and requests each one separately with its own request code;
        // the camera opens only when all three were already granted, otherwise a toast asks the
        // user to tap again after granting.
        int permiso=0;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    IConstantes.PERMISO_ESCRIBIR_GALERIA);
            permiso++;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permiso++;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    IConstantes.PERMISO_LEER_GALERIA);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permiso++;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    IConstantes.PERMISO_CAMARA);
        }
        if(permiso==0){
            abrirCamara();
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.deNuevoClic), Toast.LENGTH_LONG).show();
        }
    }

    //METODO PARA SOLICITAR PERMISOS PARA USAR LA GALERIA
    public void solicitarPermisosGaleria(){
        // The gallery needs only read access; when it is missing, the user is asked for it and
        // told to tap again.
        int permiso=0;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permiso++;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    IConstantes.PERMISO_LEER_GALERIA);
        }
        if(permiso==0){
            leerFotoGaleria();
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.deNuevoClic), Toast.LENGTH_LONG).show();
        }
    }

    //METODO PARA ENVIAR A LA GALERIA
    public  void leerFotoGaleria(){
        // The picked image returns to onActivityResult under SOLICITUD_PERMISO_GALERIA.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,IConstantes.SOLICITUD_PERMISO_GALERIA);
    }

    //METODO PARA USAR LA CAMARA DEL DISPOSITIVO
    private void abrirCamara() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                abrirCamaraTelefonosNuevos();
            } else {
                File file = createImageFile();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Older releases hand the camera a plain file Uri to write the full photo into.
                imageUri = Uri.fromFile(file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageUri);
                startActivityForResult(takePictureIntent, IConstantes.SOLICITUD_PERMISO_CAMARA);
            }
        } catch (Exception e) {
            // Any failure, such as being unable to create the file, is shown as a toast with the
            // exception text.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    //METODO PARA LA CREACION DEL ARCHIVO DE IMAGEN EN EL DISPOSITIVO
    private File createImageFile() throws IOException {
        // The name is the photo base constant plus a yyyyMMdd_HHmmss timestamp; createTempFile
        // adds a unique suffix and the .jpg extension inside the app's external Pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = IConstantes.BASE_NOMBRE_FOTOS + "_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Saved before the camera starts, because the camera result carries no path and
        // onActivityResult decodes from this field.
        path = file.getAbsolutePath();
        return file;
    }

    //METODO PARA LANZAR LA CÁMARA SI TIENE INSTALADO Android 7*
    private void abrirCamaraTelefonosNuevos() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only launches if some app can handle image capture; if the file cannot be created,
        // nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File file = null;
            try {
                file = createImageFile();
            } catch (IOException ex) {}
            if (file != null) {
                // The authority string must match a FileProvider declared for the app, otherwise
                // getUriForFile throws.
                Uri imgUri = FileProvider.getUriForFile(
                        this,
                        "com.velrania.fileprovider",
                        file);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        imgUri);
                startActivityForResult(takePictureIntent, IConstantes.SOLICITUD_PERMISO_CAMARA);
            }
        }
    }

    //METODO QUE PRESENTA LA RESPUESTA DE LA CAMARA O LA GALERIA
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both camera branches decode the saved file at reduced size, rotate it once by
        // ROTAR_ANGULO, display it, swap the buttons and store PNG bytes; the older branch also
        // asks the media scanner to index the file.
        if (requestCode == IConstantes.SOLICITUD_PERMISO_CAMARA && resultCode == RESULT_OK) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Bitmap bmp1 = redimensionarImagen(path,IConstantes.DIMENSION_AJUSTADA,IConstantes.DIMENSION_AJUSTADA);
                // Camera photos get one automatic rotation, while gallery images are shown as
                // decoded; the rotate button can turn either one further.
                bmp1 = RotateBitmap(bmp1, IConstantes.ROTAR_ANGULO);
                imgFotoFalla.setImageBitmap(bmp1);
                btnLimpiar.setVisibility(View.VISIBLE);
                btnRotar.setVisibility(View.VISIBLE);
                btnGaleria.setVisibility(View.GONE);
                btnCamara.setVisibility(View.GONE);
                reporteFalla.setArchivo(getBitmapToByte(bmp1));
                Toast.makeText(getApplicationContext(), getString(R.string.puedeRotar), Toast.LENGTH_SHORT).show();
            } else {
                // Adds the photo file to the media store; the completion callback does nothing.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                Bitmap bmp2 = redimensionarImagen(path,IConstantes.DIMENSION_AJUSTADA,IConstantes.DIMENSION_AJUSTADA);
                bmp2 = RotateBitmap(bmp2, IConstantes.ROTAR_ANGULO);
                imgFotoFalla.setImageBitmap(bmp2);
                btnLimpiar.setVisibility(View.VISIBLE);
                btnRotar.setVisibility(View.VISIBLE);
                btnGaleria.setVisibility(View.GONE);
                btnCamara.setVisibility(View.GONE);
                reporteFalla.setArchivo(getBitmapToByte(bmp2));
                Toast.makeText(getApplicationContext(), getString(R.string.puedeRotar), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == IConstantes.SOLICITUD_PERMISO_GALERIA && resultCode == RESULT_OK) {
            // The picked content Uri is turned into a file path through the _data column; any
            // failure, for example no usable path, is silently ignored and the form keeps its
            // previous state.
            try {
                //TRANSFORMO EL URI A STRING PARA PODER LEER LA FOTO EN EL SISTEMA DE ARCHIVOS
                Uri selectedImage = data.getData();
                String realPath = getRealPathFromURI(selectedImage);
                File file = new File(realPath);
                path= file.getAbsolutePath();
                Bitmap bmp3 = redimensionarImagen(path,IConstantes.DIMENSION_AJUSTADA,IConstantes.DIMENSION_AJUSTADA);
                imgFotoFalla.setImageBitmap(bmp3);
                btnLimpiar.setVisibility(View.VISIBLE);
                btnRotar.setVisibility(View.VISIBLE);
                btnGaleria.setVisibility(View.GONE);
                btnCamara.setVisibility(View.GONE);
                reporteFalla.setArchivo(getBitmapToByte(bmp3));
                Toast.makeText(getApplicationContext(), getString(R.string.puedeRotar), Toast.LENGTH_SHORT).show();
            } catch (Exception ex) { }
        }
    }

    //METODO PARA ROTAR LA IMAGEN
    public void rotarImagen() {
        try {
            // Works on the bitmap currently on screen, so each tap adds another ROTAR_ANGULO turn,
            // and archivo is re-encoded to match what is shown.
            Bitmap bmp4 = ((BitmapDrawable) imgFotoFalla.getDrawable()).getBitmap();
            bmp4 = RotateBitmap(bmp4, IConstantes.ROTAR_ANGULO);
            imgFotoFalla.setImageBitmap(bmp4);
            reporteFalla.setArchivo(getBitmapToByte(bmp4));
            Toast.makeText(getApplicationContext(), getString(R.string.roteDeseado), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Reached, for example, when no bitmap is on screen; only a log line is written.
            Log.e("rotando","rotando imagen");
        }
    }

    //METODO PARA CONVERTIR LA IMAGEN EN BYTES (PNG)
    public byte[] getBitmapToByte(Bitmap bmp) {
        byte[] b;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 100; the bytes are saved as
            // the archivo column.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            b = stream.toByteArray();
        } catch (Exception e) {
            // On failure the method returns null, which archivo then holds.
            b = null;
            Log.e("error",e.toString());
        }
        return b;
    }

    //METODO QUE TRANSFORMA EL URI DE LA IMAGEN EN UNA RUTA QUE LA APPE PUEDA LEER
    private String getRealPathFromURI(Uri contentURI) {
        // Without a cursor, the Uri's own path is used; otherwise the _data column of the first
        // row supplies the file path.
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        String path= null;
        if (cursor == null) {
            path = contentURI.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex("_data");
                path = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    //METODO PARA REDIMENSIONAR LA FOTO
    private static Bitmap redimensionarImagen(String imagePath, int width, int height) {
        // The first decode reads only the dimensions; the second decodes pixels at the chosen
        // sample size in RGB_565, which uses two bytes per pixel.
        BitmapFactory.Options options = new BitmapFactory.Options();
        int factor = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath,options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (actualHeight > height) {
            // Example with a target of 1000: a 4000x3000 image gives factor round(3000/1000) = 3;
            // since 4000/3 = 1333 is still over 1000, the sample size becomes round(4000/1000) =
            // 4, decoding to 1000x750.
            factor = Math.round((float) actualHeight / height);
        }
        // The width ratio replaces the height factor whenever the width would still exceed its
        // target; Android rounds sample sizes down to a power of two.
        options.inSampleSize = actualWidth / factor > width ? Math.round((float) actualWidth / width) : factor;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath,options);
    }

    //METODO QUE ROTA EL ÁNGULO DE LA IMAGEN
    private static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new rotated bitmap; the true flag smooths pixels during the rotation.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    //SNACK PARA MOSTRAR LOS MENSAJES DE CAMPOS VACIOS
    private void mostrarMensajeCamposVacios(View v){
        // Anchored to the given view, with an X action handled by SnackAccionGenerica.
        Snackbar mensaje = Snackbar.make(v, R.string.exitenCamposVacios, Snackbar.LENGTH_LONG);
        //CONFIGURACION DEL MENSAJE Y ACCION (BOTON)
        mensaje.setAction("X", new SnackAccionGenerica());
        mensaje.setActionTextColor(Color.BLACK);
        //CONFIGURACION DE LA VISTA DEL TEXTO DE MENSAJE
        View viewSnack = mensaje.getView();
        // Reaches into the snackbar's own text view through the support library id to recolour the
        // message black on an orange background.
        TextView tvMensaje = (TextView)viewSnack.findViewById(R.id.snackbar_text);
        tvMensaje.setTextColor(Color.BLACK);
        viewSnack.setBackgroundColor(Color.rgb(251,168,37));
        mensaje.show();
    }

    //METODO PARA REDIRIGIR A REPORTE FALLAS
    @Override
    public void onBackPressed(){
        // Instead of returning to an earlier screen, this starts ReporteFallaActivity fresh with
        // the technician and closes this form, using the same transition as after a save.
        Intent ventana = new Intent(CrearReporteFallaActivity.this, ReporteFallaActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("tecnicoSPI", tecnicoSPI);
        ventana.putExtras(extras);
        startActivity(ventana);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    //METODO PARA REDIRIGIR A REPORTE FALLAS AL PRESIONAR LA FLECHA DE DEVOLVER
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar arrow follows the same route; returning false reports that onBackPressed has
        // already handled the navigation.
        onBackPressed();
        return false;
    }

}
