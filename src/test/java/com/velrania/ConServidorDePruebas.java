package com.velrania;

import static com.velrania.Escenario.iniciarServidor;

import org.junit.After;
import org.junit.Before;

import servidoroptimo.ServidorOptimo;

/** Base de las pruebas que corren contra el servidor de pruebas: lo inicia antes de cada prueba y lo detiene despues. */
public abstract class ConServidorDePruebas
{
    protected ServidorOptimo servidor;

    @Before
    public void iniciarServidorDePruebas() throws Exception
    {
        servidor = iniciarServidor();
    }

    @After
    public void detenerServidorDePruebas()
    {
        servidor.detener();
    }
}
