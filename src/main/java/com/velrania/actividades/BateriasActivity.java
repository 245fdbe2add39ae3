/*
 * Shows the battery voltage readings for one scheduled maintenance and lets the technician pick a
 * battery to edit. onCreate reads the technician, schedule and filter context from the launching
 * intent, then consultarBaterias reloads the schedule and its equipment through DAO and either
 * loads the stored maintenance report and its batteries or builds them in memory. The list marks
 * each battery complete or not and counts them in the subtitle. Tapping a row opens
 * ActualizarBateriaActivity, and back or up opens MantenimientoActivity; both pass the same
 * context fields on and finish this screen.
 */
package com.velrania.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.BateriaMantenimiento;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.Tecnico;
import com.velrania.generales.AdaptadorListView;
import com.velrania.generales.IConstantes;

import java.util.ArrayList;
import java.util.List;

public class BateriasActivity extends AppCompatActivity{
    private ListView itemsBaterias;
    private TextView tvInformacionBaterias;
    /**
     * This field and the three below it to pantallaEmisora are read from the incoming extras and
     * copied unchanged into every outgoing intent, so the next screens get the same context.
     */
    private Tecnico tecnicoSPI;
    private Cronograma cronograma;
    private Integer codigoFiltroSeleccionado;
    private String textoCajaFiltro;
    private String pantallaEmisora;
    /**
     * Report whose battery list feeds the ListView; set to null in onCreate and replaced in
     * consultarBaterias.
     */
    private InformeMantenimiento informeMantenimiento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baterias);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        itemsBaterias = (ListView)findViewById(R.id.lvBaterias);
        tvInformacionBaterias = (TextView)findViewById(R.id.tvInformacionBaterias);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.baterias4));
        informeMantenimiento = null;

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded, the list stays empty, and the context fields stay null
        // when back is pressed.
        if(bundle != null) {
            tecnicoSPI = (Tecnico)bundle.getSerializable("tecnicoSPI");
            cronograma = (Cronograma)bundle.getSerializable("cronograma");
            // getInt yields 0 when the key is absent, and the value is autoboxed into the Integer
            // field.
            codigoFiltroSeleccionado = bundle.getInt("codigoFiltroSeleccionado");
            textoCajaFiltro = bundle.getString("textoCajaFiltro");
            pantallaEmisora = bundle.getString("pantallaEmisora");
            // Needs cronograma to be non-null; otherwise the exception is caught and logged inside
            // consultarBaterias.
            consultarBaterias();
        }
    }

    /** Muestra en pantalla los baterias del mantenimiento, y la accion que debe realizar */
    public void consultarBaterias(){
        try{
            List<Cronograma> listaCronogramas = null;
            Cronograma cronogramaBusqueda = new Cronograma();
            // Only the id of the passed schedule is used; the schedule is reloaded from DAO, and
            // get(0) throws on an empty result, which ends the method in the catch block.
            cronogramaBusqueda.setId(cronograma.getId());
            listaCronogramas = new DAO().getCronograma(this, cronogramaBusqueda);
            cronograma = listaCronogramas.get(0);

            Equipo equipoBusqueda = new Equipo();
            // The equipment is reloaded separately and attached, because the battery count, phase
            // count and flags checked below come from it.
            equipoBusqueda.setId(cronograma.getEquipo().getId());
            List<Equipo> listaEquipos =  new DAO().getEquipos(this, equipoBusqueda);
            cronograma.setEquipo(listaEquipos.get(0));

            InformeMantenimiento informeMantenimientoBusqueda = new InformeMantenimiento();
            informeMantenimientoBusqueda.getCronograma().setId(cronograma.getId());
            informeMantenimiento = new DAO().getInformeMantenimiento(this, informeMantenimientoBusqueda);

            // An approved schedule, or one already sent to the server, gets a different
            // information text.
            if(cronograma.getEstado().equals(IConstantes.ESTADO_APROBADO) || (cronograma.getFechaEnvioServidor() != null)){
                tvInformacionBaterias.setText(getString(R.string.bateriasInformacion2));
            }

            // A missing report, or one without a schedule id, is treated as new and built in
            // memory.
            if(informeMantenimiento == null || informeMantenimiento.getCronograma() == null || informeMantenimiento.getCronograma().getId() == null) {
                informeMantenimiento = new InformeMantenimiento();
                informeMantenimiento.setCronograma(cronograma);

                // Phases are copied only when the equipment takes measurements and has a positive
                // phase count; otherwise the report stores 0.
                if(informeMantenimiento.getCronograma().getEquipo().getMediciones().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroFases() > 0){
                    informeMantenimiento.setNumeroFasesMomento(informeMantenimiento.getCronograma().getEquipo().getNumeroFases());
                }else{
                    informeMantenimiento.setNumeroFasesMomento(0);
                }

                informeMantenimiento.settBaterias(new ArrayList<BateriaMantenimiento>());
                //se crea por defecto cada una de las baterias
                if(informeMantenimiento.getCronograma().getEquipo().getContieneBaterias().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() > 0){
                    for(int contador = 1; contador <= informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias(); contador++) {
                        BateriaMantenimiento bateriaMantenimiento = new BateriaMantenimiento();
                        bateriaMantenimiento.setNumeroBateria(contador);
                        bateriaMantenimiento.setInformeMantenimiento(informeMantenimiento);
                        informeMantenimiento.gettBaterias().add(bateriaMantenimiento);
                    }
                }
            }else{
                // An existing report gets the freshly loaded schedule and equipment attached.
                informeMantenimiento.setCronograma(cronograma);
                if(informeMantenimiento.getCronograma().getEquipo().getContieneBaterias().equals(IConstantes.SI) && informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() != null && informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias() > 0){
                    BateriaMantenimiento bateriaMantenimientoBusqueda = new BateriaMantenimiento();
                    bateriaMantenimientoBusqueda.getInformeMantenimiento().getCronograma().setId(informeMantenimiento.getCronograma().getId());
                    // Stored batteries are looked up by schedule id through the search object's
                    // nested report.
                    informeMantenimiento.settBaterias(new DAO().getBateriasMantenimiento(this, bateriaMantenimientoBusqueda));

                    // If nothing is stored yet, the same numbered placeholders as for a new report
                    // are used.
                    if(informeMantenimiento.gettBaterias() == null || informeMantenimiento.gettBaterias().size() <= 0) {
                        informeMantenimiento.settBaterias(new ArrayList<BateriaMantenimiento>());
                        //se crea por defecto cada una de las baterias
                        for(int contador = 1; contador <= informeMantenimiento.getCronograma().getEquipo().getNumeroBaterias(); contador++) {
                            BateriaMantenimiento bateriaMantenimiento = new BateriaMantenimiento();
                            bateriaMantenimiento.setNumeroBateria(contador);
                            bateriaMantenimiento.setInformeMantenimiento(informeMantenimiento);
                            informeMantenimiento.gettBaterias().add(bateriaMantenimiento);
                        }
                    }
                }
            }

            // With no batteries, the list's visibility and adapter are left unchanged.
            if(informeMantenimiento.gettBaterias() != null && informeMantenimiento.gettBaterias().size() > 0) {
                int completas = 0;
                itemsBaterias.setVisibility(View.VISIBLE);
                for(BateriaMantenimiento bateria : informeMantenimiento.gettBaterias()){
                    // A battery counts as complete only with a voltage, a number and non-blank
                    // units, the same test the rows use for the green icon.
                    if(bateria.getVoltaje() != null && bateria.getNumeroBateria() != null && bateria.getUnidades() != null && !bateria.getUnidades().trim().equals("")){
                        completas++;
                    }
                }
                // The subtitle joins the completas text, the count, the de text and the total; for
                // example, 2 complete out of 4 gives "… 2 … 4".
                getSupportActionBar().setSubtitle(getString(R.string.completas) + " "+completas+ " " +getString(R.string.de)+" "+informeMantenimiento.gettBaterias().size());
                AdaptadorListView listViewBaterias = new AdaptadorListView(informeMantenimiento.gettBaterias(), R.layout.items_baterias, this) {
                    // These views are reassigned on every onEntrada call and only hold the row
                    // being drawn.
                    TextView tvBateria;
                    ImageView imgEstado;
                    @Override
                    public void onEntrada(Object entrada, View view) {
                        if (entrada != null) {

                            tvBateria = (TextView) view.findViewById(R.id.tvBateria);
                            imgEstado = (ImageView) view.findViewById(R.id.imgEstado);
                            // Each row starts with a "---" placeholder; for example, battery 2
                            // with voltage 12.5 and units V becomes "V(B2): 12.5 V" with a green
                            // icon, and an incomplete row keeps the placeholder with a red icon.
                            tvBateria.setText("V(B"+((BateriaMantenimiento)entrada).getNumeroBateria()+"): ---");

                            if(((BateriaMantenimiento)entrada).getVoltaje() != null && ((BateriaMantenimiento)entrada).getNumeroBateria() != null && ((BateriaMantenimiento)entrada).getUnidades() != null && !((BateriaMantenimiento)entrada).getUnidades().trim().equals("")){
                                tvBateria.setText("V(B"+((BateriaMantenimiento)entrada).getNumeroBateria()+"): "+((BateriaMantenimiento)entrada).getVoltaje()+" "+((BateriaMantenimiento)entrada).getUnidades());
                                imgEstado.setImageResource(R.drawable.verde_18);
                            }else{
                                imgEstado.setImageResource(R.drawable.rojo_18);
                            }
                        }
                    }
                };
                itemsBaterias.setAdapter(listViewBaterias);
                itemsBaterias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter item is the BateriaMantenimiento at that row, so it is cast
                        // when put in the bundle.
                        Object bateriaMantenimientoTemporal = parent.getItemAtPosition(position);
                        Intent siguienteVentana = new Intent(BateriasActivity.this, ActualizarBateriaActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                        // This passes the schedule reloaded from DAO, not the one received in the
                        // intent.
                        bundle.putSerializable("cronograma", cronograma);
                        bundle.putSerializable("bateriaMantenimiento", (BateriaMantenimiento)bateriaMantenimientoTemporal);
                        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
                        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
                        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
                        siguienteVentana.putExtras(bundle);
                        startActivity(siguienteVentana);
                        // This screen is finished, so returning to the list creates a new instance
                        // that reloads everything from DAO.
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                });
            }
        }catch(Exception ex){
            // Any failure while loading or building is only logged, and the screen keeps whatever
            // was set before the exception.
            Log.e("error", ex.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not pop the task stack; it opens the maintenance screen explicitly with the
        // current context and finishes this one.
        Intent siguienteVentana = new Intent(BateriasActivity.this, MantenimientoActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        bundle.putSerializable("cronograma", cronograma);
        bundle.putSerializable("codigoFiltroSeleccionado", codigoFiltroSeleccionado);
        bundle.putSerializable("textoCajaFiltro", textoCajaFiltro);
        bundle.putSerializable("pantallaEmisora", pantallaEmisora);
        siguienteVentana.putExtras(bundle);
        startActivity(siguienteVentana);
        finish();
        // The slide direction is the reverse of the one used when opening a battery.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action-bar up arrow follows the same path as the back button.
        onBackPressed();
        // It returns false because navigation has already been done by onBackPressed.
        return false;
    }
}
