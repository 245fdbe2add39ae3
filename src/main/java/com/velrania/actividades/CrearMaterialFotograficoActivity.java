/*
 * Lets the user attach one titled photo to the maintenance report of a cronograma record held in
 * the local SQLite database. onCreate reloads the cronograma and its equipment through the DAO,
 * and consultarMaterial loads or builds the report in informeMantenimiento. The camera and gallery
 * buttons check permissions, then start an external activity whose result comes back through
 * onActivityResult, which scales, rotates for camera shots and PNG-encodes the image into
 * materialFotografico. Saving checks the title and image; guardarParcialmente then picks create or
 * edit mode, and atualizarMantenimientoParcialmente writes the report, the photo row and the
 * cronograma state in one transaction. A successful save and back navigation both restart
 * MaterialFotograficoActivity with the same extras.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.MaterialFotografico;
import com.velrania.beans.Tecnico;
import com.velrania.generales.IConstantes;
import com.velrania.generales.SnackAccionGenerica;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a single pending photo. The bytes in materialFotografico are what get saved, so every step
 * that changes the displayed image also rewrites those bytes.
 */
public class CrearMaterialFotograficoActivity extends AppCompatActivity {

    //Fotografías
    private ImageView imgFoto;
    private Button btnCamara, btnGaleria, btnLimpiar, btnRotar;
    /**
     * Only set on the pre-Nougat camera path, where it is the file URI handed to the camera app as
     * its output target.
     */
    private Uri imageUri;
    /**
     * Absolute path of the image to decode. createImageFile sets it before the camera is launched
     * and the gallery branch sets it from the picked content URI; onActivityResult reads it back,
     * so it must be set before the result arrives.
     */
    private String path;

    private EditText etTituloFoto;
    private Button btnGuardar;
    /**
     * Stays null until consultarMaterial runs. It then holds either the stored report with its
     * photos or a new unsaved report whose numero fases snapshot is precomputed.
     */
    private InformeMantenimiento informeMantenimiento;
    /**
     * Created empty in onCreate. isCamposLlenos fills the title, and image results, rotation and
     * the clear button set or null the archivo bytes.
     */
    private MaterialFotografico materialFotografico;

    /**
     * These navigation values are only carried through and handed back unchanged to
     * MaterialFotograficoActivity when this screen closes.
     */
    private Tecnico tecnicoSPI;
    private Cronograma cronograma;
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro;
    private String pantallaEmisora;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_material_fotografico);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.crearMaterialFotografico));

        // Must exist before any listener fires, because the clear, rotate and result handlers all
        // write into it.
        materialFotografico = new MaterialFotografico();
        imgFoto = (ImageView) findViewById(R.id.imgFoto);
        btnCamara = (Button) findViewById(R.id.btnCamara);
        btnGaleria = (Button) findViewById(R.id.btnGaleria);
        btnLimpiar = (Button) findViewById(R.id.btnLimpiar);
        btnRotar = (Button) findViewById(R.id.btnRotar);
        etTituloFoto = (EditText) findViewById(R.id.etTituloFoto);
        btnGuardar = (Button) findViewById(R.id.btnGuardar);


        //Abrir la cámara si se necesita
        btnCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solicitarPermisosCamara();
            }
        });

        //Leer foto de galería
        btnGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solicitarPermisosGaleria();
            }
        });

        //Limpiar imagen seleccionada
        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialFotografico.setArchivo(null);
                imgFoto.setImageBitmap(null);
                btnLimpiar.setVisibility(View.GONE);
                btnRotar.setVisibility(View.GONE);
                btnCamara.setVisibility(View.VISIBLE);
                btnGaleria.setVisibility(View.VISIBLE);
            }
        });

        informeMantenimiento = null;

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // codigoFiltroSeleccionado is read with getInt, so an absent key yields 0 rather than
            // null.
            tecnicoSPI = (Tecnico) extras.getSerializable("tecnicoSPI");
            cronograma = (Cronograma) extras.getSerializable("cronograma");
            codigoFiltroSeleccionado = extras.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = extras.getString("textoCajaFiltro");
            pantallaEmisora = extras.getString("pantallaEmisora");

            try
            {
                // The serialized cronograma is used only for its id. The stored row is fetched
                // again, and then its equipment is fetched by id, so later code sees database
                // state, including the client data used when saving. get(0) throws if no row
                // matches.
                Cronograma cronForm = new Cronograma();
                cronForm.setId(cronograma.getId());
                this.cronograma = new DAO().getCronograma(CrearMaterialFotograficoActivity.this, cronForm).get(0);
                Equipo eq = new Equipo();
                eq.setId(cronograma.getEquipo().getId());
                cronograma.setEquipo(new DAO().getEquipos(CrearMaterialFotograficoActivity.this, eq).get(0));




                // Runs only when both lookups succeed. If anything above throws, the exception is
                // just logged and informeMantenimiento stays null, so a later save reaches the
                // catch block and shows the failure toast.
                consultarMaterial();
            }
            catch (Exception e)
            {
                Log.e("e", e.toString());
            }
        }

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs here first to show the empty-fields snackbar without touching
                // the database. atualizarMantenimientoParcialmente checks again before writing.
                if (isCamposLlenos())
                    guardarParcialmente();
            }
        });

        //Rotar imagen cargada
        btnRotar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotarImagen();
            }
        });
    }

    /**
     * Turns the displayed bitmap by IConstantes.ROTAR_ANGULO on each tap, so rotations add up. The
     * PNG bytes are re-encoded from the rotated bitmap so the saved image matches the screen. With
     * no image loaded, getDrawable returns null and the exception is only logged.
     */
    public void rotarImagen() {
        try {
            Bitmap rotateBitmap =
                    RotateBitmap(((BitmapDrawable) imgFoto.getDrawable()).getBitmap(), IConstantes.ROTAR_ANGULO);
            imgFoto.setImageBitmap(rotateBitmap);
            this.materialFotografico.setArchivo(getBitmapToByte(rotateBitmap));
            Toast.makeText(getApplicationContext(), getString(R.string.roteDeseado),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e)
        {
            Log.e("rotando", "rotando imagen");
        }
    }

    /**
     * Chooses the save mode by looking up a report for this cronograma id. No row, or a row
     * without a cronograma id, means "C", which creates the report; otherwise it is "E", which
     * keeps the report and adds the photo.
     */
    public void guardarParcialmente()
    {
        try {
            //Determina si se va a crear el informe o se va a editar
            InformeMantenimiento informeMantenimientoConsulta = new InformeMantenimiento();
            informeMantenimientoConsulta.getCronograma().setId(cronograma.getId());
            informeMantenimientoConsulta = new DAO().getInformeMantenimiento(CrearMaterialFotograficoActivity.this, informeMantenimientoConsulta);
            if (informeMantenimientoConsulta == null || informeMantenimientoConsulta.getCronograma().getId() == null)
                atualizarMantenimientoParcialmente("C");
            else
                atualizarMantenimientoParcialmente("E");

        } catch (Exception e) {
            Log.e("e", e.toString());
        }
    }

    /**
     * All writes share one connection and one transaction. setTransactionSuccessful is reached
     * only after every insert and update succeeds, so an exception rolls them all back in the
     * finally block and shows guardadoFallido. Relies on consultarMaterial having set
     * informeMantenimiento with a cronograma that carries its equipment and client.
     */
    public void atualizarMantenimientoParcialmente(String tipoGuardado) {
        ConexionSQLite c = null;
        SQLiteDatabase db = null;
        try {
            //Guardar parcialmente el material

            if (isCamposLlenos())
                {
                    c = new ConexionSQLite(CrearMaterialFotograficoActivity.this);
                    db = c.getWritableDatabase();
                    db.beginTransaction();

                    // Create mode writes the informe_mantenimiento row first, then the photo row
                    // keyed by the same id_cronograma. The client's representative, signature and
                    // position are copied into the report as the values at save time.
                    if (tipoGuardado.equals("C")) {
                        informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().
                                getEquipo().getCliente().getRepresentante());
                        informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                        informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().
                                getEquipo().getCliente().getCargo());

                        Map<String, Object> datosInformeMantenimiento = new HashMap<String, Object>();
                        datosInformeMantenimiento.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        // numero_fases_momento comes from the value consultarMaterial computed for
                        // a new report.
                        datosInformeMantenimiento.put("numero_fases_momento", informeMantenimiento.getNumeroFasesMomento());
                        datosInformeMantenimiento.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                        datosInformeMantenimiento.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                        datosInformeMantenimiento.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());
                        new DAO().insertarBD(db, "informe_mantenimiento", datosInformeMantenimiento);

                        Map<String, Object> datosMaterialFotografico = new HashMap<>();


                        // If the archivo key is left out of the map, no image is written.
                        // isCamposLlenos has already required non-empty bytes, so in practice the
                        // image is always included.
                        if (imgFoto == null)
                            materialFotografico.setArchivo(null);
                        else
                            datosMaterialFotografico.put("archivo", materialFotografico.getArchivo());
                        datosMaterialFotografico.put("titulo", materialFotografico.getTitulo());
                        datosMaterialFotografico.put("id_cronograma", informeMantenimiento.getCronograma().getId());
                        new DAO().insertarBD(db, "material_fotografico", datosMaterialFotografico);
                    }
                    else {
                        // Edit mode only adds one more photo row. The existing report row is not
                        // recreated, but its client snapshot fields are refreshed from the current
                        // client data.
                        Map<String, Object> datosMaterialFotografico = new HashMap<>();

                        //Se insertan los materiales fotográficos
                        if (imgFoto == null)
                            materialFotografico.setArchivo(null);
                        else
                            datosMaterialFotografico.put("archivo", materialFotografico.getArchivo());
                        datosMaterialFotografico.put("titulo", materialFotografico.getTitulo());
                        datosMaterialFotografico.put("id_cronograma", informeMantenimiento.getCronograma().getId());

                        new DAO().insertarBD(db, "material_fotografico", datosMaterialFotografico);


                        //Luego se actualiza el responsable, cargo y firma del cliente
                        informeMantenimiento.setResponsableClienteMomento(informeMantenimiento.getCronograma().
                                getEquipo().getCliente().getRepresentante());
                        informeMantenimiento.setFirmaClienteMomento(informeMantenimiento.getCronograma().getEquipo().getCliente().getFirma());
                        informeMantenimiento.setCargoClienteMomento(informeMantenimiento.getCronograma().
                                getEquipo().getCliente().getCargo());

                        // The update targets every informe_mantenimiento row whose id_cronograma
                        // matches this cronograma.
                        Map<String, Object> datosWhere = new HashMap<>();
                        datosWhere.put("id_cronograma",  informeMantenimiento.getCronograma().getId() );

                        Map<String, Object> datosInformeMant = new HashMap<>();
                        datosInformeMant.put("responsable_cliente_momento", informeMantenimiento.getResponsableClienteMomento());
                        datosInformeMant.put("firma_cliente_momento", informeMantenimiento.getFirmaClienteMomento());
                        datosInformeMant.put("cargo_cliente_momento", informeMantenimiento.getCargoClienteMomento());
                        new DAO().actualizarBD(db, "informe_mantenimiento", datosInformeMant, datosWhere);
                    }

                    // Moves the cronograma to ESTADO_PROGRAMADO_INICIADO unless it is already
                    // ESTADO_ATENDIDO_TECNICO or ESTADO_APROBADO, so adding a photo never moves a
                    // finished or approved item back. A null state leaves the row untouched.
                    if(cronograma != null && cronograma.getEstado() != null)
                    {
                        if(!cronograma.getEstado().equals(IConstantes.ESTADO_ATENDIDO_TECNICO) && !cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO))
                        {
                            cronograma.setEstado(IConstantes.ESTADO_PROGRAMADO_INICIADO);
                            Map<String, Object> datosCronograma = new HashMap<String, Object>();
                            Map<String, Object> datosWhereCronograma = new HashMap<String, Object>();
                            datosCronograma.put("estado", cronograma.getEstado());
                            datosWhereCronograma.put("id", cronograma.getId());
                            new DAO().actualizarBD(db, "cronograma", datosCronograma, datosWhereCronograma);
                        }
                    }

                    // Marks the transaction for commit. The actual commit happens in
                    // endTransaction inside finally, which happens before the user dismisses the
                    // dialog.
                    db.setTransactionSuccessful();

                    // The dialog cannot be cancelled, so the only way out is Aceptar. That
                    // restarts the photo list with the carried extras and finishes this screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.materialExitoso))
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.aceptar),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(CrearMaterialFotograficoActivity.this, MaterialFotograficoActivity.class);
                                            Bundle b = new Bundle();
                                            b.putSerializable("tecnicoSPI", tecnicoSPI);
                                            b.putSerializable("cronograma", cronograma);
                                            b.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                                            b.putSerializable("textoCajaFiltro", textoCajaFiltro);
                                            b.putSerializable("pantallaEmisora", pantallaEmisora);
                                            intent.putExtras(b);
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        catch (Exception e)
        {
            Log.e("e", e.toString());
            Toast.makeText(getApplicationContext(), getString(R.string.guardadoFallido), Toast.LENGTH_LONG).show();
        }
        finally {
            // endTransaction commits if setTransactionSuccessful was reached and otherwise rolls
            // back. The database and helper are then closed whether the save succeeded or failed.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns true only when the trimmed title is non-empty and the pending image bytes are
     * non-empty. As a side effect it stores the trimmed title in materialFotografico, which the
     * save code reads. Both checks always run, so a missing title still gets its field error even
     * when the image is also missing.
     */
    private boolean isCamposLlenos()
    {
        boolean exito = true;

        if (etTituloFoto == null || etTituloFoto.getText() == null || etTituloFoto.getText().toString().trim().equals(""))
        {
            etTituloFoto.setError(getString(R.string.informacionRequerida));
            exito = false;
        }
        else
            materialFotografico.setTitulo(etTituloFoto.getText().toString().trim());

        if (imgFoto == null || materialFotografico.getArchivo() == null || materialFotografico.getArchivo().length <= 0)
        {
            exito = false;
        }

        // Any failed check shows one snackbar anchored to the save button.
        if (!exito)
            mostrarMensajeCamposVacios(btnGuardar);

        return exito;
    }

    /**
     * When a report exists for the cronograma id, its cronograma is replaced by the fully loaded
     * one from onCreate so the client data is available when saving, and its photo list is loaded,
     * falling back to an empty list. When no report exists, a new one is built here and not saved
     * until a photo is stored.
     */
    public void consultarMaterial()
    {
        try {
            informeMantenimiento = new InformeMantenimiento();
            informeMantenimiento.getCronograma().setId(cronograma.getId());
            informeMantenimiento = new DAO().getInformeMantenimiento(this, informeMantenimiento);
            if (informeMantenimiento != null && informeMantenimiento.getCronograma() != null && informeMantenimiento.getCronograma().getId() != null) {
                informeMantenimiento.setCronograma(cronograma);


                MaterialFotografico materialFotograficoFiltro;

                materialFotograficoFiltro = new MaterialFotografico();
                materialFotograficoFiltro.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());

                informeMantenimiento.settMaterialesFotograficos(new ArrayList<MaterialFotografico>());
                informeMantenimiento.settMaterialesFotograficos(new DAO().getMaterialesFotograficos(this, materialFotograficoFiltro));

                if (informeMantenimiento.gettMaterialesFotograficos() == null || informeMantenimiento.gettMaterialesFotograficos().size() <= 0) {
                    informeMantenimiento.settMaterialesFotograficos(new ArrayList<MaterialFotografico>());
                }
            } else {
                //Crear objeto vacío
                informeMantenimiento = new InformeMantenimiento();

                informeMantenimiento.setCronograma(cronograma);
                informeMantenimiento.settMaterialesFotograficos(new ArrayList<MaterialFotografico>());
                // The numero fases snapshot comes from the equipment only when mediciones equals
                // IConstantes.SI and the count is positive. For example, a count of 3 gives 3; a
                // count of null or 0, or any other mediciones value, gives 0.
                if (informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI)) {
                    if (informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0)
                        informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                    else
                        informeMantenimiento.setNumeroFasesMomento(0);
                } else {
                    informeMantenimiento.setNumeroFasesMomento(0);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("error", e.toString());
        }
    }

    /**
     * Each missing permission gets its own request with its own request code. The camera opens
     * only when all three are already granted; otherwise the user is asked by toast to tap again
     * once the dialogs are answered.
     */
    public void solicitarPermisosCamara() {
        int permisosSolicitados = 0;

        if (ContextCompat.checkSelfPermission(CrearMaterialFotograficoActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permisosSolicitados += 1;
            ActivityCompat.requestPermissions(
                    CrearMaterialFotograficoActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    IConstantes.PERMISO_ESCRIBIR_GALERIA
            );
        }

        if (ContextCompat.checkSelfPermission(CrearMaterialFotograficoActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permisosSolicitados += 1;
            ActivityCompat.requestPermissions(
                    CrearMaterialFotograficoActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    IConstantes.PERMISO_LEER_GALERIA
            );
        }

        if (ContextCompat.checkSelfPermission(CrearMaterialFotograficoActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permisosSolicitados += 1;
            ActivityCompat.requestPermissions(
                    CrearMaterialFotograficoActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    IConstantes.PERMISO_CAMARA
            );
        }

        if (permisosSolicitados == 0) {
            abrirCamara();
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.deNuevoClic), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern as the camera path, but only read access is needed to pick from the gallery.
     */
    public void solicitarPermisosGaleria() {
        int permisosSolicitados = 0;

        if (ContextCompat.checkSelfPermission(CrearMaterialFotograficoActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permisosSolicitados += 1;
            ActivityCompat.requestPermissions(
                    CrearMaterialFotograficoActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    IConstantes.PERMISO_LEER_GALERIA
            );
        }

        if (permisosSolicitados == 0) {
            leerFotoGaleria();
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.deNuevoClic),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The pick result returns to onActivityResult with SOLICITUD_PERMISO_GALERIA, and the chosen
     * content URI is in the result intent's data.
     */
    public void leerFotoGaleria()
    {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, IConstantes.SOLICITUD_PERMISO_GALERIA);
    }

    private void abrirCamara()
    {
        try
        {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                abrirCamaraTelefonosNuevos();
            }
            else
            {
                File archivoImagen;
                archivoImagen = createImageFile();
                Intent imagenTomada = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageUri = Uri.fromFile(archivoImagen);
                imagenTomada.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(imagenTomada, IConstantes.SOLICITUD_PERMISO_CAMARA);
            }
        }
        catch(Exception ex)
        {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * File.createTempFile adds a unique part between the prefix and the ".jpg" suffix, so repeated
     * shots in the same second do not overwrite each other. The app-specific pictures directory
     * needs no storage permission on API 19 and later. Storing the absolute path in the path field
     * is what lets onActivityResult find the photo later.
     */
    private File createImageFile() throws IOException {
        File image;
        String timeStamp;
        String imageFileName;
        File storageDir;

        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imageFileName = IConstantes.BASE_NOMBRE_FOTOS + "_" + timeStamp + "_";
        storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        path = image.getAbsolutePath();
        return image;
    }

    private void abrirCamaraTelefonosNuevos()
    {
        File imageFile = null;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app can handle the intent, or the file cannot be created, nothing is
        // launched and the user gets no message.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (imageFile != null) {
                // The authority string must match the authority of a FileProvider declared for the
                // app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(
                        CrearMaterialFotograficoActivity.this,
                        "com.velrania.fileprovider",
                        imageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, IConstantes.SOLICITUD_PERMISO_CAMARA);
            }
        }
    }

    /**
     * Camera results are decoded from the file at path, not from the returned intent, because
     * EXTRA_OUTPUT makes the camera write there. Camera shots are turned by ROTAR_ANGULO and
     * gallery picks are not. In every successful branch the buttons switch to clear and rotate,
     * and the encoded bytes become the pending image. A cancelled result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IConstantes.SOLICITUD_PERMISO_CAMARA && resultCode == RESULT_OK)
        {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Scaling before rotating keeps memory use down, since createBitmap copies the
                // whole bitmap.
                Bitmap bm = redimensionarImagen(path, IConstantes.DIMENSION_AJUSTADA, IConstantes.DIMENSION_AJUSTADA);
                try {
                    Bitmap rotateBitmap =
                            RotateBitmap(bm, IConstantes.ROTAR_ANGULO);
                    imgFoto.setImageBitmap(rotateBitmap);
                    btnLimpiar.setVisibility(View.VISIBLE);
                    btnRotar.setVisibility(View.VISIBLE);
                    btnCamara.setVisibility(View.GONE);
                    btnGaleria.setVisibility(View.GONE);
                    materialFotografico.setArchivo(getBitmapToByte(rotateBitmap));
                }
                catch (Exception e)
                {
                    //Si falla, se conserva el estado anterior
                }
            }
            else
            {
                // Registers the new file with the media scanner so it appears in the gallery. The
                // callback is empty because nothing waits on the scan.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[] {path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                Bitmap bm = redimensionarImagen(path, IConstantes.DIMENSION_AJUSTADA, IConstantes.DIMENSION_AJUSTADA);

                try {
                    Bitmap rotateBitmap =
                            RotateBitmap(bm, IConstantes.ROTAR_ANGULO);
                    imgFoto.setImageBitmap(rotateBitmap);
                    btnLimpiar.setVisibility(View.VISIBLE);
                    btnRotar.setVisibility(View.VISIBLE);
                    btnCamara.setVisibility(View.GONE);
                    btnGaleria.setVisibility(View.GONE);
                    materialFotografico.setArchivo(getBitmapToByte(rotateBitmap));
                }
                catch (Exception e)
                {
                    //Si falla, se conserva el estado anterior
                }
            }
        }
        else
        {
            try
            {
                if (requestCode == IConstantes.SOLICITUD_PERMISO_GALERIA && resultCode == RESULT_OK) {
                    // Turns the content URI into a file path because redimensionarImagen decodes
                    // from a path. A null data intent or unresolvable path throws, and the catch
                    // keeps the previous image.
                    Uri selectedImageUri = data.getData();
                    File file = new File(getRealPathFromURI(selectedImageUri));
                    path = file.getAbsolutePath();
                    Bitmap bm = redimensionarImagen(path, IConstantes.DIMENSION_AJUSTADA, IConstantes.DIMENSION_AJUSTADA);
                    imgFoto.setImageBitmap(bm);
                    btnLimpiar.setVisibility(View.VISIBLE);
                    btnRotar.setVisibility(View.VISIBLE);
                    btnCamara.setVisibility(View.GONE);
                    btnGaleria.setVisibility(View.GONE);
                    materialFotografico.setArchivo(getBitmapToByte(bm));
                }
            } catch (Exception e) {
                //Si falla, se conserva el estado anterior
            }
        }
    }

    /**
     * PNG is lossless, so the quality argument has no effect, and the byte size depends on the
     * scaled dimensions. Returns null if encoding fails, which makes isCamposLlenos reject the
     * save.
     */
    public byte[] getBitmapToByte(Bitmap bmp) {
        byte[] imgBytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            imgBytes = stream.toByteArray();
        } catch (Exception e) {
            Log.e("error", e.toString());
        }

        return imgBytes;
    }

    /**
     * Reads the DATA column of the first row the content resolver returns. A null cursor means the
     * URI is not backed by a provider, and its own path is used instead.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String path;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if ( cursor == null ) {
            path = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(index);
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes bounds only first to learn the size, then picks one inSampleSize. For example, a
     * 4000x3000 image with limits of 1000x1000: height 3000 > 1000 gives round(3.0) = 3; width
     * 4000/3 = 1333 is still > 1000, so the factor becomes round(4000/1000) = 4 and the decode is
     * roughly 1000x750. The width factor replaces the height factor rather than being multiplied
     * with it. RGB_565 uses two bytes per pixel and drops alpha.
     */
    private static Bitmap redimensionarImagen(String ruta, int anchoNuevo,
                                              int altoNuevo)
    {
        // Obtenemos las dimensiones de la imagen original.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ruta, options);
        int imageAlto = options.outHeight;
        int imageAncho = options.outWidth;
        options.inPreferredConfig =  Bitmap.Config.RGB_565;
        // Calculamos el sampleSize
        int scalingFactor = 1;
        if (imageAlto > altoNuevo)
        {
            scalingFactor = Math.round((float) imageAlto / (float) altoNuevo);
        }
        options.inSampleSize=scalingFactor;
        if(imageAncho / scalingFactor > anchoNuevo)
        {
            scalingFactor = Math.round((float) imageAncho / (float) anchoNuevo);
        }
        options.inSampleSize=scalingFactor;
        // Cargamos el Bitmap escalado, potencialmente muy grande aún.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(ruta,options);
    }

    /**
     * With filter set to true, the rotated pixels are smoothed. For a 90-degree turn the result
     * has width and height swapped.
     */
    private static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Colours are set directly on the snackbar view: black text and action on an orange
     * background.
     */
    private void mostrarMensajeCamposVacios(View view)
    {
        Snackbar snackbar = Snackbar.make(view, R.string.exitenCamposVacios,
                Snackbar.LENGTH_LONG)
                .setAction("X", new SnackAccionGenerica()).setActionTextColor(Color.BLACK);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        sbView.setBackgroundColor(Color.rgb(251, 168, 37));
        snackbar.show();
    }

    /**
     * Instead of popping the back stack, this starts a fresh MaterialFotograficoActivity with the
     * same extras and finishes this screen, so the list reloads and keeps its filter. Any unsaved
     * image is dropped.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CrearMaterialFotograficoActivity.this, MaterialFotograficoActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("tecnicoSPI", tecnicoSPI);
        b.putSerializable("cronograma", cronograma);
        b.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        b.putSerializable("textoCajaFiltro", textoCajaFiltro);
        b.putSerializable("pantallaEmisora", pantallaEmisora);
        intent.putExtras(b);

        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return false;
    }
}
