package com.velrania.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Equipo;
import com.velrania.beans.Tecnico;

import java.util.List;

/**
 * Activity que se usa para mostrar los datos de un equipo consultado mediante un código QR
 */

public class DetalleEquipoActivity extends AppCompatActivity {
    private TextView tvEquipo, tvCliente, tvQr;
    private Tecnico tecnicoSPI;
    private Equipo equipo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_equipo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.equipoEscaneado));
        //setup
        tvEquipo = (TextView) findViewById(R.id.tvEquipo);
        tvQr =(TextView) findViewById(R.id.tvQr);
        tvCliente = (TextView) findViewById(R.id.tvCliente);
        //obtencion de parametros
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                tecnicoSPI = (Tecnico)extras.getSerializable("tecnicoSPI");
                equipo = (Equipo) extras.getSerializable("equipo");
                // Only the id is copied into the filter, so the lookup matches by id alone and the
                // screen shows the stored row, not the object passed in the Intent.
                Equipo equipoAux = new Equipo();
                equipoAux.setId(equipo.getId());
                List<Equipo> equipos = new DAO().getEquipos(this,equipoAux);
                // With no match, or when anything above throws, the views keep their layout
                // defaults and the screen stays open.
                if(equipos!=null && equipos.size()>0){
                    tvEquipo.setText(equipos.get(0).getNombreEquipo());
                    tvQr.setText(getString(R.string.qr)+" "+equipos.get(0).getCodigoQr());
                    tvCliente.setText(getString(R.string.cliente)+" "+equipos.get(0).getCliente().getCliente()+", "+equipos.get(0).getCliente().getUbicacion()+" ("+equipos.get(0).getCliente().getNit()+")");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Método que se ejecuta cuando se presiona el botón regresar de la actividad y navega de vuelta a la activity que creó a esta
     */
    @Override
    public void onBackPressed() {
        // Back always opens MenuActivity as a new activity, whichever screen opened this one, and
        // passes the technician along so the menu still has it.
        Intent principalActivity = new Intent(this, MenuActivity.class);
        Bundle par = new Bundle();
        par.putSerializable("tecnicoSPI", tecnicoSPI);
        principalActivity.putExtras(par);
        startActivity(principalActivity);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Método que se ejecuta cuando se presiona el botón regresar del Toolbar de la actividad
     */
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up button uses the same navigation as back, so this screen is already
        // finishing when false is returned.
        onBackPressed();
        return false;
    }


}
