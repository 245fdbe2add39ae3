/*
 * Scans a QR code with the camera and sends the technician to the matching schedule detail, the
 * equipment detail, or back to the menu. onCreate builds a ZXingScannerView, installs a result
 * handler and makes the view the whole content; onResume and onPause start and stop the camera.
 * Scanned text must contain the valid-structure marker and a non-blank part after the separator.
 * That part is looked up first as an equipment QR code, then as a quick-attention schedule for the
 * current technician. Each path that leaves the screen first turns the flash off, resets the two
 * torch menu items and stops the camera.
 */
package com.velrania.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.zxing.Result;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.Tecnico;
import com.velrania.generales.EscanearBarcode;
import com.velrania.generales.IConstantes;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class EscanearQrActivity extends AppCompatActivity {
    private Tecnico tecnicoSPI;
    private ZXingScannerView zXingScannerView;
    /**
     * These are the torch menu items. Exactly one of the pair is shown at a time, offering the
     * opposite of the current flash state; both stay null until the options menu is created.
     */
    MenuItem menuEncenderLuz, menuApagarLuz;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_escanear_qr, menu);
        menuEncenderLuz = menu.findItem(R.id.menuEncenderLuz);
        menuApagarLuz = menu.findItem(R.id.menuApagarLuz);

        // The flash starts off, so only the turn-on item is shown.
        menuEncenderLuz.setVisible(true);
        menuApagarLuz.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //si la opcion del menu es encender luz
        if (item.getItemId() == R.id.menuEncenderLuz) {
            //encendemos luz
            menuEncenderLuz.setVisible(false);
            menuApagarLuz.setVisible(true);
            // Each tap swaps the visible item as well as the torch state, so the next tap offers
            // the reverse action.
            zXingScannerView.setFlash(true);
            Toast.makeText(getApplicationContext(), getString(R.string.encendiendoLuz), Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.menuApagarLuz) {
            //apagamos luz
            menuEncenderLuz.setVisible(true);
            menuApagarLuz.setVisible(false);
            zXingScannerView.setFlash(false);
            Toast.makeText(getApplicationContext(), getString(R.string.apagandoLuz), Toast.LENGTH_SHORT).show();
        }
        // Items other than the two torch entries are left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is replaced at the end of onCreate, when the scanner view becomes the
        // content.
        setContentView(R.layout.activity_escanear_qr);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.escanearQr));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tecnicoSPI = (Tecnico) extras.getSerializable("tecnicoSPI");
        }

        zXingScannerView = new ZXingScannerView(this);
        zXingScannerView.setFlash(false);
        zXingScannerView.setResultHandler(new EscanearBarcode() {
            // The message stays empty while a scan leads to a detail screen; each rejection branch
            // sets it, which triggers the dialog further down.
            String mensajeInvalido = "";

            @Override
            public void handleResult(Result rawResult) {
                try {
                    if (rawResult != null) {
                        //validamos si el string tiene información suficiente para evaluar si es valida o no
                        String resultado = rawResult.getText();
                        // Text without the IConstantes.ESTRUCTURA_QR_VALIDO marker is rejected as
                        // invalid before any database lookup.
                        if (resultado != null && resultado.contains(IConstantes.ESTRUCTURA_QR_VALIDO)) {//valido, posiblemente se puede consultar el equipo, pantalla de detalle
                            String codigo[] = null;
                            try {
                                // String.split treats IConstantes.SEPARADOR_QR as a regular
                                // expression. If splitting throws, codigo becomes null and the
                                // scan falls into the invalid-QR branch.
                                codigo = resultado.split(IConstantes.SEPARADOR_QR);
                            } catch (Exception e) {
                                codigo = null;
                            }
                            // The code is the element at index 1, the text between the first and
                            // second separators; for "A<sep>B<sep>C" it is "B". Fewer than two
                            // parts, or a blank second part, counts as invalid.
                            if (codigo == null || codigo.length <= 1 || codigo[1].trim().equals(""))
                                mensajeInvalido = getString(R.string.qrInvalido);
                            else {
                                //existe en BD? lo obtenemos, el detalle
                                Equipo equipo = new Equipo();
                                equipo.setCodigoQr(codigo[1].trim());
                                // The equipment is looked up by the trimmed code; a null or empty
                                // list means the code is unknown and the not-found message is
                                // shown.
                                List<Equipo> listaEquipos = new DAO().getEquipos(EscanearQrActivity.this, equipo);

                                //si hay datos, mostramos la pantalla de detalle cronograma o equipo
                                if (listaEquipos != null && listaEquipos.size() > 0) {//existe en BD, muestra detalle el cronograma o equipo

                                    //obtenemos el cronograma para ver si tiene tecnico asignado o no
                                    Cronograma cronograma = new Cronograma();
                                    cronograma.getEquipo().setCodigoQr(codigo[1].trim());
                                    cronograma.setTecnico(tecnicoSPI);
                                    cronograma.settAtencionRapida(IConstantes.SI);
                                    List<Cronograma> listaCronogramas = new DAO().getCronograma(EscanearQrActivity.this, cronograma);

                                    //si hay registro de cronograma, pasar al detalle cronograma
                                    if (listaCronogramas != null && listaCronogramas.size() > 0) {
                                        //tenemos un cronograma del equipo con el codigo QR al que le asignaremos los todos los datos(incluyendo el equipo)
                                        cronograma = listaCronogramas.get(0);
                                        Toast.makeText(getApplicationContext(), "(" + codigo[1] + ") " + getString(R.string.pantallaDetalleCronograma), Toast.LENGTH_SHORT).show();

                                        //pantalla con EL DETALLE del EQUIPO DEL CRONOGRAMA cuyo codigoqr fue obtenido
                                        zXingScannerView.setFlash(false);
                                        menuEncenderLuz.setVisible(true);
                                        menuApagarLuz.setVisible(false);
                                        zXingScannerView.stopCamera();
                                        Intent i = new Intent(EscanearQrActivity.this, DetalleCronogramaActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                                        bundle.putSerializable("cronograma", listaCronogramas.get(0));
                                        // Only the technician, the schedule and the scanner-caller
                                        // marker are passed; no filter extras are set here.
                                        bundle.putSerializable("pantallaEmisora", IConstantes.PANTALLA_EMISORA_QR);
                                        i.putExtras(bundle);
                                        startActivity(i);
                                        finish();
                                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                    } else {//si no hay cronograma con ese cod qr, pasamos al detalle equipo
                                        Toast.makeText(getApplicationContext(), "(" + codigo[1] + ") " + getString(R.string.pantallaDetalleEquipo), Toast.LENGTH_SHORT).show();
                                        //parametros para el detalle equipo
                                        zXingScannerView.setFlash(false);
                                        menuEncenderLuz.setVisible(true);
                                        menuApagarLuz.setVisible(false);
                                        zXingScannerView.stopCamera();
                                        Intent i = new Intent(EscanearQrActivity.this, DetalleEquipoActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                                        // The first matching equipment is shown.
                                        bundle.putSerializable("equipo", listaEquipos.get(0));
                                        i.putExtras(bundle);
                                        startActivity(i);
                                        finish();
                                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                    }
                                } else
                                    mensajeInvalido = getString(R.string.noExisteQr);
                            }
                        } else
                            mensajeInvalido = getString(R.string.qrInvalido);
                    } else
                        mensajeInvalido = getString(R.string.sinQr);
                } catch (Exception e) {
                    // On any exception the error is logged and the camera stopped, but the screen
                    // does not change unless a message was already set.
                    Log.e("e", "error qr");
                    zXingScannerView.setFlash(false);
                    menuEncenderLuz.setVisible(true);
                    menuApagarLuz.setVisible(false);
                    zXingScannerView.stopCamera();
                }
                //si el codigo no es valido mostramos
                if (mensajeInvalido != null && !mensajeInvalido.trim().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EscanearQrActivity.this);
                    builder.setMessage(mensajeInvalido);
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (zXingScannerView != null) {
                                zXingScannerView.setFlash(false);
                                menuEncenderLuz.setVisible(true);
                                menuApagarLuz.setVisible(false);
                                zXingScannerView.stopCamera();
                            }
                            //si el codigo no es valido que vuelva a la pantalla del menu
                            Intent i = new Intent(EscanearQrActivity.this, MenuActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("tecnicoSPI", tecnicoSPI);
                            i.putExtras(bundle);
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        });
        // Replacing the content with the scanner view discards the layout set earlier, so the
        // camera preview fills the screen.
        setContentView(zXingScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is held only while this screen is in front, so other apps can use it
        // meanwhile.
        zXingScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera also turns its flash off. The flash setting is kept, so onResume
        // brings it back as the menu still shows it.
        zXingScannerView.stopCamera();
    }

    @Override
    public void onBackPressed() {
        // Back turns the torch off and opens a fresh menu screen instead of returning to the
        // previous one.
        if (zXingScannerView != null) {
            zXingScannerView.setFlash(false);
            menuEncenderLuz.setVisible(true);
            menuApagarLuz.setVisible(false);
            zXingScannerView.stopCamera();
        }
        Intent i = new Intent(EscanearQrActivity.this, MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnicoSPI);
        i.putExtras(bundle);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Cleans up the camera here, then onBackPressed repeats the cleanup and goes to the menu;
        // false is returned because the screen is already finishing.
        if (zXingScannerView != null) {
            zXingScannerView.setFlash(false);
            menuEncenderLuz.setVisible(true);
            menuApagarLuz.setVisible(false);
            zXingScannerView.stopCamera();
        }
        onBackPressed();
        return false;
    }
}
