/*
 * Lists the photos attached to one maintenance schedule's report, lets the user delete them, and
 * offers an add entry that opens the creation screen. The technician, schedule, filter code,
 * filter text and sending screen arrive as intent extras, and every exit (add, back, up arrow)
 * forwards those same five values. consultarMaterial reloads the schedule and its equipment from
 * the database, finds the maintenance report, and binds its photos to the list. Editing is allowed
 * only while the schedule is not in the approved state and has no server send date; this test
 * controls the menu, the hint text and each row's delete button.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.ConexionSQLite;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.MaterialFotografico;
import com.velrania.beans.Tecnico;
import com.velrania.generales.AdaptadorListView;
import com.velrania.generales.IConstantes;

import java.util.HashMap;
import java.util.Map;

public class MaterialFotograficoActivity extends AppCompatActivity {

    // Inicio Variables
    private ListView itemsMaterialFotografico;
    /**
     * Received through the extras and only passed on to the next screen, never read here.
     */
    private Tecnico tecnicoSPI;
    private TextView tvInformacionMaterialFotografico;
    private Cronograma cronograma;
    /**
     * Filter values from the list screen, carried through so MantenimientoActivity receives them
     * back unchanged.
     */
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro;
    private String pantallaEmisora;
    // Fin Variables

    // Inicio Menu popUp Registros

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add menu is inflated when there is no schedule or state, or when the schedule is
        // neither approved nor sent; otherwise the toolbar has no add option. It reads the
        // cronograma field, which consultarMaterial replaces with the copy read from the database.
        if(cronograma == null || cronograma.getEstado() == null || (!cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) && cronograma.getFechaEnvioServidor() == null)){
            getMenuInflater().inflate(R.menu.menu_activity_material_fotografico, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the photo creation screen with the same five extras and finishes this one, so no
        // instance stays on the back stack; the creation screen gets everything it needs to
        // rebuild the context.
        if (item.getItemId() == R.id.menuAdicionarMF) {
            Intent intent = new Intent(MaterialFotograficoActivity.this, CrearMaterialFotograficoActivity.class);
            Bundle params = new Bundle();
            params.putSerializable("tecnicoSPI", tecnicoSPI);
            params.putSerializable("cronograma", cronograma);
            params.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
            params.putSerializable("textoCajaFiltro", textoCajaFiltro);
            params.putSerializable("pantallaEmisora", pantallaEmisora);
            intent.putExtras(params);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }

        return super.onOptionsItemSelected(item);

    }

    // Fin Menu popUp Registros

    // Inicio onCreate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_fotografico);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        itemsMaterialFotografico = (ListView) findViewById(R.id.lvMaterialFotografico);
        tvInformacionMaterialFotografico = (TextView) findViewById(R.id.tvInformacionMaterialFotografico);

        /**
         * Configuración de la Barra de herramientas
         * **/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.materialFotografico));

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            tecnicoSPI = (Tecnico) extras.getSerializable("tecnicoSPI");
            cronograma = (Cronograma) extras.getSerializable("cronograma");
            // getInt returns 0 when the key is missing, so this field is never null after this
            // point, even though it is sent elsewhere as a serializable Integer.
            codigoFiltroSeleccionado = extras.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = extras.getString("textoCajaFiltro");
            pantallaEmisora = extras.getString("pantallaEmisora");
            // The list is loaded only when extras are present; without them the screen stays empty
            // and cronograma stays null.
            consultarMaterial();
        }
    }

    // Fin onCreate

    // Inicio del método onBackPressed

    @Override
    public void onBackPressed() {
        // Back does not pop the stack: it starts MantenimientoActivity with the same five extras
        // and then finishes this activity.
        Intent intent = new Intent(MaterialFotograficoActivity.this, MantenimientoActivity.class);
        Bundle params = new Bundle();
        params.putSerializable("tecnicoSPI", tecnicoSPI);
        params.putSerializable("cronograma", cronograma);
        params.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        params.putSerializable("textoCajaFiltro", textoCajaFiltro);
        params.putSerializable("pantallaEmisora", pantallaEmisora);
        intent.putExtras(params);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    // Fin del método onBackPressed

    // Inicio evento flecha para retornar al activity MantenimientoActivity

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // The up arrow reuses the back logic, which has already started the previous screen and
        // finished this one.
        return false;
    }

    // Fin evento flecha para retornar al activity MantenimientoActivity

    // Inicio consulta material fotografico

    public void consultarMaterial() {
        try {

            // A probe object holding only the id is used as the query criterion; the first match
            // replaces the field. If any lookup returns an empty list, get(0) throws and the outer
            // catch only logs it, leaving the views untouched.
            Cronograma cronogramaAux = new Cronograma();
            cronogramaAux.setId(cronograma.getId());
            cronograma = new DAO().getCronograma(MaterialFotograficoActivity.this, cronogramaAux).get(0);

            Equipo equipoAux = new Equipo();
            // The schedule's equipment is reloaded in full, because the photo-count logic below
            // reads its mediciones and numeroFases values.
            equipoAux.setId(cronograma.getEquipo().getId());
            cronograma.setEquipo(new DAO().getEquipos(MaterialFotograficoActivity.this, equipoAux).get(0));

            InformeMantenimiento informeMantenimiento = new InformeMantenimiento();
            informeMantenimiento.getCronograma().setId(cronograma.getId());
            // The report is looked up by the schedule id; a report counts as found only when the
            // returned object carries a schedule with a non-null id.
            informeMantenimiento = new DAO().getInformeMantenimiento(MaterialFotograficoActivity.this, informeMantenimiento);

            if(informeMantenimiento != null && informeMantenimiento.getCronograma() != null && informeMantenimiento.getCronograma().getId() != null){
                informeMantenimiento.setCronograma(cronograma);

                MaterialFotografico materialFotografico = new MaterialFotografico();
                // Photos are filtered by the report's schedule id and stored on the report, which
                // the rest of the method reads.
                materialFotografico.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());

                informeMantenimiento.settMaterialesFotograficos(new DAO().getMaterialesFotograficos(MaterialFotograficoActivity.this, materialFotografico));
            }else {
                // With no stored report, an in-memory one is built for this schedule. Its phase
                // count is the equipment's numeroFases only when mediciones equals SI and the
                // count is above zero, for example SI with 3 phases gives 3, and any other case
                // gives 0.
                informeMantenimiento = new InformeMantenimiento();
                informeMantenimiento.setCronograma(cronograma);

                if (informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null
                        && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0) {
                    informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                } else {
                    informeMantenimiento.setNumeroFasesMomento(0);
                }
            }

            // With at least one photo the general hint is shown, then replaced by the read-only
            // hint if the schedule is approved or already sent. The subtitle shows the count, for
            // example 3 photos gives "3 " followed by the registradas string.
            if(informeMantenimiento.gettMaterialesFotograficos() != null && informeMantenimiento.gettMaterialesFotograficos().size() > 0) {
                tvInformacionMaterialFotografico.setText(getString(R.string.materialFotograficoInformacion));

                itemsMaterialFotografico.setVisibility(View.VISIBLE);
                if (cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || cronograma.getFechaEnvioServidor() != null) {
                    tvInformacionMaterialFotografico.setText(getString(R.string.materialFotograficoInformacion2));
                }

                getSupportActionBar().setSubtitle(informeMantenimiento.gettMaterialesFotograficos().size()+" "+getString(R.string.registradas));

            }else {
                // With no photos the count is 0, and the hint tells an editable schedule to add
                // photos, or shows the read-only text otherwise.
                getSupportActionBar().setSubtitle("0 "+getString(R.string.registradas));
                if (!cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) && cronograma.getFechaEnvioServidor() == null) {
                    tvInformacionMaterialFotografico.setText(getString(R.string.materialFotograficoInformacion3));
                }else {
                    tvInformacionMaterialFotografico.setText(getString(R.string.materialFotograficoInformacion2));
                }
            }

            // Agregar items de la lista en AdaptadorListView
            if (itemsMaterialFotografico != null && informeMantenimiento.gettMaterialesFotograficos() != null) {
                // AdaptadorListView calls onEntrada for each photo with the row view inflated from
                // items_material_fotografico, and that row is filled there.
                itemsMaterialFotografico.setAdapter(new AdaptadorListView(informeMantenimiento.gettMaterialesFotograficos(), R.layout.items_material_fotografico,MaterialFotograficoActivity.this) {

                    // Adapter-level fields reassigned on every onEntrada call; they only hold the
                    // current row's views.
                    TextView tvTituloFoto;
                    ImageView imgFoto;
                    Button btnEliminarFoto;

                    @Override
                    public void onEntrada(Object entrada, View view) {
                        if (entrada != null) {
                            tvTituloFoto = (TextView) view.findViewById(R.id.tvTituloFoto);
                            imgFoto = (ImageView) view.findViewById(R.id.imgFoto);
                            btnEliminarFoto = (Button) view.findViewById(R.id.btnEliminarFoto);

                            // The delete button is hidden with the same read-only test as the
                            // hint: estado "C" or already sent to the server.
                            if (MaterialFotograficoActivity.this.cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || MaterialFotograficoActivity.this.cronograma.getFechaEnvioServidor() != null) {
                                btnEliminarFoto.setVisibility(View.GONE);
                            }else {
                                btnEliminarFoto.setVisibility(View.VISIBLE);
                            }

                            tvTituloFoto.setText(((MaterialFotografico) entrada).getTitulo());

                            // The photo is stored as bytes and decoded on each bind. If
                            // decodeByteArray cannot read the data it returns null, and the
                            // ImageView is left empty.
                            if(((MaterialFotografico) entrada).getArchivo() != null){
                                imgFoto.setVisibility(View.VISIBLE);
                                Bitmap bm = BitmapFactory.decodeByteArray(((MaterialFotografico) entrada).getArchivo(), 0, ((MaterialFotografico) entrada).getArchivo().length);
                                imgFoto.setImageBitmap(bm);
                            }else {
                                imgFoto.setVisibility(View.GONE);
                                // Clearing the bitmap keeps a row view that previously showed
                                // another item's photo from keeping it.
                                imgFoto.setImageBitmap(null);
                            }

                            // Evento btnEliminarFoto = Button
                            btnEliminarFoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Alerta para confirmar eliminacion de registro
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MaterialFotograficoActivity.this);
                                    builder.setMessage(getString(R.string.deseaEliminarRegistroFotografico));
                                    // Not cancelable, so the dialog closes only through the Sí or
                                    // No buttons.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(getString(R.string.si),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Declared outside the try so the finally block can
                                                    // close them.
                                                    SQLiteDatabase db = null;
                                                    ConexionSQLite conexion = null;

                                                    try {
                                                        // Abrir conexion bd
                                                        conexion = new ConexionSQLite(MaterialFotograficoActivity.this);
                                                        db = conexion.getWritableDatabase();
                                                        // Iniciar transaccion bd
                                                        db.beginTransaction();

                                                        Map<String, Object> condiciones = new HashMap<String, Object>();
                                                        // Deletes the row of material_fotografico whose id
                                                        // column equals this photo's id.
                                                        condiciones.put("id", ((MaterialFotografico) entrada).getId());
                                                        new DAO().eliminarBD(db, "material_fotografico", condiciones);

                                                        db.setTransactionSuccessful();

                                                        // Closes the confirmation before the success dialog
                                                        // is shown.
                                                        dialog.cancel();

                                                        AlertDialog.Builder builder = new AlertDialog.Builder(MaterialFotograficoActivity.this);
                                                        builder.setMessage(getString(R.string.eliminacionExitosaMaterial));
                                                        builder.setCancelable(false);
                                                        builder.setNegativeButton(getString(R.string.aceptar),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        dialog.cancel();
                                                                        // Reloads everything and replaces the adapter, so
                                                                        // the deleted photo disappears and the subtitle
                                                                        // count drops by one.
                                                                        consultarMaterial();
                                                                    }
                                                                });
                                                        builder.create().show();

                                                    } catch (Exception e) {
                                                        // On failure the error is only logged: no success
                                                        // dialog appears and the list is not reloaded.
                                                        Log.e("sqlite", e.toString());
                                                    } finally {
                                                        // Finalizar Conexion
                                                        db.endTransaction();
                                                        db.close();
                                                        conexion.close();
                                                    }
                                                }
                                            });
                                    builder.setNegativeButton(getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    builder.create().show();
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    // Fin consulta material fotografico
}

// Fin de la clase MaterialFotograficoActivity
