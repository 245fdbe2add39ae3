/*
 * Shows every stored notification in a list, marking the unread ones and counting them in the
 * toolbar subtitle. consultarNotificaciones reads all rows from the local database, binds them
 * through AdaptadorListView and wires a tap to open DetalleNotificacionActivity for that
 * notification's id. Back and the up arrow both return to MenuActivity, passing only the
 * technician.
 */
package com.velrania.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Notificacion;
import com.velrania.beans.Tecnico;
import com.velrania.generales.AdaptadorListView;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.List;
import java.util.Timer;

// Inicio Activity Class

public class NotificacionesActivity extends AppCompatActivity {

	// Inicio Variables

	private ListView itemsNotificaciones;

	private Tecnico tecnicoSPI;

	private TextView noNotificaciones;
	private String actividadPadre;
	private Timer timer;

	// Fin Variables

	// Inicio onCreate

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificaciones);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		itemsNotificaciones = (ListView) findViewById(R.id.lvNotificaciones);
		noNotificaciones = (TextView) findViewById(R.id.tvNoNotificaciones);

		/**
		 * Configuración de la Barra de herramientas
		 * **/
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.notificaciones));

		// Reset first so that, without extras, tecnicoSPI is null and is forwarded as null by back
		// and item taps.
		tecnicoSPI = null;

		Intent intentExtras = getIntent();
		Bundle extras = intentExtras.getExtras();
		if (extras != null) {
			tecnicoSPI = (Tecnico) extras.getSerializable("tecnicoSPI");
			actividadPadre = extras.getString("actividadPadre");
		}

		llenarListViewNotificaciones();
	}

	// Fin onCreate

	// Inicio del método llenarListViewNotificaciones

	public void llenarListViewNotificaciones() {
		consultarNotificaciones();
	}

	// Fin del método llenarListViewNotificaciones

	// Inicio del método consultarNotificaciones

	private void consultarNotificaciones() {
		try {

			// Default state is list hidden and empty message shown; it changes only when at least
			// one notification exists.
			itemsNotificaciones.setVisibility(View.GONE);
			noNotificaciones.setVisibility(View.VISIBLE);

			// Recuperar de la bd sqlite, las notificaciones realizadas
			List listaNotificaciones = new DAO().getNotificaciones(NotificacionesActivity.this, null);

			if (listaNotificaciones != null && listaNotificaciones.size() > 0) {
				int notificacionesSinLeer = 0;
				for (Object obj : listaNotificaciones) {
					Notificacion notificacion = (Notificacion) obj;
					// A null leido value counts as unread. For example, 5 notifications with 2
					// marked MENSAJE_LEIDO gives a subtitle of "(3) " followed by the sinLeer
					// string; with none unread, no subtitle is set.
					if(notificacion.getLeido() == null || !notificacion.getLeido().equals(IConstantes.MENSAJE_LEIDO)){
						notificacionesSinLeer ++;
					}
				}
				if(notificacionesSinLeer > 0){
					getSupportActionBar().setSubtitle("("+notificacionesSinLeer+") "+getString(R.string.sinLeer));
				}

				itemsNotificaciones.setVisibility(View.VISIBLE);
				// The message view stays visible when there are items, but its text switches to
				// the detail hint above the list.
				noNotificaciones.setVisibility(View.VISIBLE);
				noNotificaciones.setText(getString(R.string.detalleNotificciones));

				itemsNotificaciones.setAdapter(new AdaptadorListView(listaNotificaciones, R.layout.items_notificaciones,
						NotificacionesActivity.this) {

					TextView tvTitle;
					TextView tvFechaHora;
					TextView tvBody;
					LinearLayout lyNoLeido;

					@Override
					public void onEntrada(Object entrada, View view) {
						if (entrada != null) {
							tvFechaHora = (TextView) view.findViewById(R.id.tvFechaHora);
							tvTitle = (TextView) view.findViewById(R.id.tvTitle);
							tvBody = (TextView) view.findViewById(R.id.tvBody);
							lyNoLeido = (LinearLayout) view.findViewById(R.id.lyNoLeido);

							// Fields are blanked before being filled so a reused row view keeps
							// none of a previous item's text.
							tvFechaHora.setText("");
							tvBody.setText("");
							tvTitle.setText("");

							tvFechaHora.setText(new ConsultarMetodosGenerales().getFechaHoraNotificacion(((Notificacion) entrada).getFechaHoraEnviado()));
							tvTitle.setText(((Notificacion) entrada).getTitle().trim());
							tvBody.setText(((Notificacion) entrada).getBody().trim());

							// Same read test as the counter: read rows get a white background,
							// unread or null rows get the disponible color.
							if(((Notificacion) entrada).getLeido() != null && ((Notificacion) entrada).getLeido().equals(IConstantes.MENSAJE_LEIDO)){
								lyNoLeido.setBackgroundColor(
										getResources().getColor(R.color.blanco));
							}else {
								lyNoLeido.setBackgroundColor(
										getResources().getColor(R.color.disponible));
							}
						}
					}
				});

				// Evento itemsNotificaciones = ListView
				itemsNotificaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v,
											int position, long id) {

						// The tapped Notificacion comes from the adapter; only its id is passed
						// on, so the detail screen loads it by id.
						Notificacion notificacion = (Notificacion) a.getItemAtPosition(position);

						Intent intent = new Intent(NotificacionesActivity.this, DetalleNotificacionActivity.class);
						Bundle params = new Bundle();
						params.putSerializable("tecnicoSPI", tecnicoSPI);
						// Tags the caller with the notifications-screen constant under
						// actividadPadre.
						params.putSerializable("actividadPadre", IConstantes.PANTALLA_NOTIFICACIONES);
						params.putInt("id", notificacion.getId());

						intent.putExtras(params);

						startActivity(intent);
						// This screen finishes instead of staying on the back stack.
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}
				});
			}
		} catch (Exception e) {
			Log.e("sqlite", e.toString());
		}
	}

	// Fin del método consultarNotificaciones

	// Inicio Evento Botón Regresar
	@Override
	public void onBackPressed() {
		// Back always goes to MenuActivity with the technician only, whatever screen opened this
		// one.
		Intent intent = new Intent(NotificacionesActivity.this, MenuActivity.class);
		Bundle params = new Bundle();
		params.putSerializable("tecnicoSPI", tecnicoSPI);
		intent.putExtras(params);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	// Fin Evento Botón Regresar

	// Inicio evento flecha para retornar al activity MenuActivity

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		// The up arrow uses the same path as back, which has already finished this activity.
		return false;
	}

	// Fin evento flecha para retornar al activity MenuActivity

}

// Fin Activity Class
