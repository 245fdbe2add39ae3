package com.velrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrania.actividades.MainActivity;
import com.velrania.beans.Tecnico;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import servidoroptimo.ServidorOptimo;

/**
 * Ayudas de las pruebas: el servidor de pruebas en un puerto libre, las esperas del hilo principal mientras las tareas en
 * segundo plano terminan, los dialogos y el paso de una pantalla a la siguiente tal como las abre la app.
 */
public final class Escenario
{
    public static final String CORREO = "laura.gomez@optimo.test";
    public static final String CLAVE = "laura123";

    /**
     * Cambios para cargarDatos: un cliente nuevo, un equipo nuevo aun sin cliente (la base local lo exige, asi que su
     * insercion falla despues de la del cliente) y un cambio de marca en el equipo 2.
     */
    public static final String[] EQUIPO_NUEVO_SIN_CLIENTE = {"marca=\"Radiax\"", "marca=\"Radiax Medical\"",
            "</datosOptimo>", "<clientes id=\"4\" cliente=\"IPS del Sur\" nit=\"900444555-4\" estadoVigencia=\"A\"/>"
            + "<equipos id=\"5\" codigoQr=\"EQ-0005\" nombreEquipo=\"Desfibrilador\" marca=\"Cardiac\" estado=\"A\" numeroFases=\"1\""
            + " contieneBaterias=\"N\" clasificacionBiomedica=\"1\" clasificacionRiesgo=\"4\" claseSoporteBiomedico=\"2\"/></datosOptimo>"};

    private Escenario() {}

    /** Inicia el servidor de pruebas con sus datos y apunta la app a el. */
    public static ServidorOptimo iniciarServidor() throws Exception
    {
        ServidorOptimo servidor = new ServidorOptimo(0).iniciar();
        System.setProperty(BuildConfig.PROPIEDAD_SERVIDOR_PRUEBAS, servidor.getUrl());
        return servidor;
    }

    /** Deja correr el hilo principal hasta que se cumpla la condicion (30 s como maximo). */
    public static void esperarHasta(BooleanSupplier condicion)
    {
        long limite = System.currentTimeMillis() + 30000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("La condicion no se cumplio en 30 s");
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T abrir(Class<T> clase, Intent intent)
    {
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Abre una pantalla con el tecnico y los extras dados en pares clave, valor. */
    public static <T extends Activity> T abrir(Class<T> clase, Tecnico tecnico, Object... extras)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tecnicoSPI", tecnico);
        for (int i = 0; i < extras.length; i += 2)
        {
            if (extras[i + 1] instanceof Integer)
                bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            else if (extras[i + 1] instanceof String)
                bundle.putString((String) extras[i], (String) extras[i + 1]);
            else
                bundle.putSerializable((String) extras[i], (java.io.Serializable) extras[i + 1]);
        }
        return abrir(clase, new Intent().putExtras(bundle));
    }

    /** Espera a que la pantalla abra otra y la inicia como lo haria Android. */
    public static Activity siguiente(Activity pantalla)
    {
        final Intent[] intent = new Intent[1];
        // Los pedidos implicitos (permisos, camara) no abren una pantalla de la app: se pasan por alto
        esperarHasta(() -> {
            Intent pedido = shadowOf(pantalla).getNextStartedActivity();
            if (pedido != null && pedido.getComponent() != null)
                intent[0] = pedido;
            return intent[0] != null;
        });
        try
        {
            return abrir(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class), intent[0]);
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Espera a que se muestre un dialogo (no el de progreso) y lo devuelve. */
    public static Dialog dialogo()
    {
        esperarHasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    public static String mensaje(Dialog dialogo)
    {
        TextView mensaje = dialogo.findViewById(android.R.id.message);
        assertNotNull("el dialogo no tiene mensaje", mensaje);
        return mensaje.getText().toString();
    }

    /** Pulsa el boton del dialogo: android.R.id.button1 (positivo), button2 (negativo) o button3 (neutro). */
    public static void pulsar(Dialog dialogo, int idBoton)
    {
        ((Button) dialogo.findViewById(idBoton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulsa el elemento de menu que elimina, confirma la pregunta dada y cierra el aviso de exito
     * dado; devuelve la pantalla a la que se vuelve.
     */
    public static Activity eliminar(Activity pantalla, int elemento, int pregunta, int exito)
    {
        shadowOf(pantalla).clickMenuItem(elemento);
        Dialog confirmacion = dialogo();
        assertEquals(pantalla.getString(pregunta), mensaje(confirmacion));
        pulsar(confirmacion, android.R.id.button1);
        Dialog hecho = dialogo();
        assertEquals(pantalla.getString(exito), mensaje(hecho));
        pulsar(hecho, android.R.id.button2);
        return siguiente(pantalla);
    }

    public static void escribir(Activity pantalla, int id, String texto)
    {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    public static String texto(Activity pantalla, int id)
    {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** Escribe las credenciales en la pantalla de ingreso y pulsa Ingresar. */
    public static void ingresar(MainActivity ingreso, String correo, String clave)
    {
        escribir(ingreso, R.id.etCorreoElectronico, correo);
        escribir(ingreso, R.id.etContrasena, clave);
        ingreso.findViewById(R.id.btnIngresar).performClick();
    }

    /** Ingresa con la tecnica de pruebas desde una instalacion nueva y devuelve el menu abierto. */
    public static Activity ingresarAlMenu()
    {
        MainActivity ingreso = abrir(MainActivity.class, new Intent());
        ingresar(ingreso, CORREO, CLAVE);
        return siguiente(ingreso);
    }

    /**
     * Entrega un mensaje push como el anfitrion: crea el servicio que el manifiesto declara para
     * com.google.firebase.MESSAGING_EVENT y le pasa el RemoteMessage (datos en pares clave, valor).
     */
    public static void recibirPush(com.google.firebase.messaging.RemoteMessage.Notification consola, String... datos) throws Exception
    {
        java.util.Map<String, String> mapa = new java.util.HashMap<>();
        for (int i = 0; i < datos.length; i += 2)
            mapa.put(datos[i], datos[i + 1]);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent evento = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String servicio = app.getPackageManager().resolveService(evento, 0).serviceInfo.name;
        ((com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(
                Class.forName(servicio).asSubclass(android.app.Service.class), evento).create().get())
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(mapa, consola));
    }

    /**
     * Carga en el servidor en marcha sus datos de siempre cambiados por los pares (expresion regular, reemplazo) dados:
     * filas agregadas, cambiadas o quitadas, como si sus datos cambiaran.
     */
    public static void cargarDatos(ServidorOptimo servidor, String... cambios) throws Exception
    {
        String xml;
        try (java.io.InputStream entrada = ServidorOptimo.class.getResourceAsStream(ServidorOptimo.DATOS))
        {
            xml = new String(entrada.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        for (int i = 0; i < cambios.length; i += 2)
        {
            String antes = xml;
            xml = xml.replaceAll(cambios[i], cambios[i + 1]);
            if (xml.equals(antes))
                throw new AssertionError("El cambio no toca los datos: " + cambios[i]);
        }
        servidor.cargarDatos(new java.io.ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    /** Las filas de la consulta en la base local, una por linea y sus columnas separadas por "|". */
    public static String consultar(String sql, String... argumentos)
    {
        StringBuilder filas = new StringBuilder();
        try (android.database.sqlite.SQLiteDatabase db = new ConexionSQLite(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase();
             android.database.Cursor cursor = db.rawQuery(sql, argumentos))
        {
            while (cursor.moveToNext())
            {
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    filas.append(i == 0 ? "" : "|").append(cursor.getString(i));
                filas.append('\n');
            }
        }
        return filas.toString().trim();
    }

    /** Otro telefono ingresa con la cuenta del tecnico: el servidor guarda el token de ese telefono (aTE). */
    public static void ingresaOtroTelefono(int idTecnico) throws Exception
    {
        java.util.Map<String, Object> datos = new java.util.HashMap<>();
        datos.put("metodows", "aTE");
        datos.put("ce", idTecnico);
        datos.put("t", "token-de-otro-telefono");
        new ConexionSoap().getInformacionComplejaWS(datos);
    }

    /**
     * FileProvider guarda en una cache estatica las rutas de la primera vez; Robolectric da a cada prueba otra carpeta de
     * archivos externos, asi que las pruebas con camara la vacian antes de empezar.
     */
    public static void limpiarFileProvider() throws Exception
    {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Menu: Recibir, y espera a que termine la descarga. */
    public static Activity recibir(Activity menu)
    {
        shadowOf(menu).clickMenuItem(R.id.menuRecibir);
        Dialog progreso = ShadowDialog.getLatestDialog();
        esperarHasta(() -> !progreso.isShowing());
        return menu;
    }

    /** Ejecuta una sentencia en la base local (preparar datos que otra pantalla dejaria asi). */
    public static void ejecutar(String sql, Object... valores)
    {
        try (ConexionSQLite conexion = new ConexionSQLite(org.robolectric.RuntimeEnvironment.getApplication()))
        {
            conexion.getWritableDatabase().execSQL(sql, valores);
        }
    }

    /** La primera vista de la clase dada dentro de la vista (ella misma o sus hijas, en orden), o null. */
    public static <T extends android.view.View> T hallar(android.view.View vista, Class<T> clase)
    {
        if (clase.isInstance(vista))
            return clase.cast(vista);
        for (int i = 0; vista instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) vista).getChildCount(); i++)
        {
            T hallada = hallar(((android.view.ViewGroup) vista).getChildAt(i), clase);
            if (hallada != null)
                return hallada;
        }
        return null;
    }
}
