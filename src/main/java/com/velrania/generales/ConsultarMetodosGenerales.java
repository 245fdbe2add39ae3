/*
 * Stateless helper methods that turn SOAP response fields, typed text and dates into Java values,
 * and turn values back into display or storage strings. They also format numbers and money, round,
 * fix letter case, make a random digit code and hash passwords. The SOAP readers share one
 * pattern: a null object, or any exception while reading or parsing, yields a default (null, false
 * or the empty string) instead of throwing. Each date method builds its own SimpleDateFormat per
 * call, so calls share no state. Paired methods such as getFechaUniversal(Date) and
 * getFechaUniversal(String) use one pattern, so a formatted value parses back.
 */
package com.velrania.generales;

import android.util.Base64;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.ksoap2.serialization.SoapObject;

/**
 * Clase auxiliar que permite consultar metodos generales
 */
public class ConsultarMetodosGenerales
{
    /**
     * Builds a pattern with grouping and exactly decimales fixed fraction digits, so 1234.5 with 2
     * gives "1,234.50" where the locale groups with commas. Null or non-positive decimales gives
     * no fraction digits, and DecimalFormat then rounds half-even, so 1234.5 gives "1,234". A null
     * number gives the empty string.
     */
    public String getNumeroFormateado(BigDecimal numero, Integer decimales)
    {
        String numeroFormateado = "";
        String cantidadDecimales = ".";

        DecimalFormat formatoNumero = null;

        if(decimales != null && decimales > 0)
        {
            for (int i = 1; i <= decimales ; i++)
            {
                cantidadDecimales = cantidadDecimales + "0";
            }

            formatoNumero = new DecimalFormat("###,##0"+cantidadDecimales);
        }
        else
        {
            formatoNumero = new DecimalFormat("###,##0");
        }

        if(numero != null)
        {
            numeroFormateado = formatoNumero.format(numero);
        }

        return numeroFormateado;
    }

    /**
     * Trims, then uppercases the first character and lowercases the rest, so " hOLA " becomes
     * "Hola". Null or blank input is returned as given, untrimmed.
     */
    public String getPrimeraMayuscula(String sinFormato)
    {
        if(sinFormato != null && !sinFormato.trim().equals(""))
        {
            String conFormato = sinFormato.trim();

            if(conFormato.length() == 1)
            {
                conFormato = conFormato.toUpperCase();
            }
            else
            {
                String primeraComoMayuscula = conFormato.substring(0,1).toUpperCase();
                String restoMenor = conFormato.substring(1).toLowerCase();

                conFormato = primeraComoMayuscula + restoMenor;
            }

            sinFormato = conFormato;
        }

        return sinFormato;
    }

    /**
     * Splits the trimmed text on runs of spaces and capitalizes each word the same way as
     * getPrimeraMayuscula, rejoining with single spaces, so "  jUAN   pEREZ" becomes "Juan Perez".
     * Only spaces separate words, so a tab stays inside a word. Null or blank input is returned
     * unchanged.
     */
    public String getCamelCase(String sinFormato)
    {
        if(sinFormato != null && !sinFormato.trim().equals(""))
        {
            String[] arregloIniciador = sinFormato.trim().split(" +");

            if(arregloIniciador != null && arregloIniciador.length > 0)
            {
                String concentrador = "";
                String conFormato= "";

                for (String iterador : arregloIniciador)
                {
                    conFormato = iterador.trim();

                    if(conFormato.length() == 1)
                    {
                        conFormato = conFormato.toUpperCase();
                    }
                    else
                    {
                        String primeraComoMayuscula = conFormato.substring(0,1).toUpperCase();
                        String restoMenor = conFormato.substring(1).toLowerCase();

                        conFormato = primeraComoMayuscula + restoMenor;
                    }

                    // Appending a space and then trimming keeps the first word from starting with
                    // a space.
                    concentrador = (concentrador + " " + conFormato).trim();
                }

                sinFormato = concentrador;
            }
            else
            {
                String conFormato = sinFormato.trim();

                if(conFormato.length() == 1)
                {
                    conFormato = conFormato.toUpperCase();
                }
                else
                {
                    String primeraComoMayuscula = conFormato.substring(0,1).toUpperCase();
                    String restoMenor = conFormato.substring(1).toLowerCase();

                    conFormato = primeraComoMayuscula + restoMenor;
                }

                sinFormato = conFormato;
            }
        }

        return sinFormato;
    }

    /**
     * Appends NUMERO_DIGITOS_CLAVE_ALEATORIA digits, each 0 to 9 from SecureRandom, as text, so
     * leading zeros survive, e.g. "0471". If an exception occurs, it is logged and the digits made
     * so far are returned.
     */
    public String getClaveAleatoria()
    {
        String cadena = "";

        try
        {
            SecureRandom generador = new SecureRandom();

            for(int i = 1; i <= IConstantes.NUMERO_DIGITOS_CLAVE_ALEATORIA; i++)
            {
                cadena += generador.nextInt(10);
            }
        }
        catch(Exception e)
        {
            Log.e("error",e.toString());
        }

        return cadena;
    }

    /**
     * PBKDF2 hash, in Base64, of a password salted with the id of its technician or client. The
     * local database keeps this instead of the password, and a login hashes the typed password the
     * same way to compare. A null password gives null.
     */
    public String getHashClave(String clave, Integer id)
    {
        String hash = null;

        try
        {
            if(clave != null)
            {
                // 10000 iterations and a 256-bit key give 32 bytes, which encode to 44 Base64
                // characters. NO_WRAP keeps line breaks out, so stored and recomputed hashes
                // compare as plain strings. The id is part of the salt, so the same password under
                // two ids hashes differently. Any failure is logged and leaves null.
                PBEKeySpec especificacion = new PBEKeySpec(clave.toCharArray(), ("optimo" + id).getBytes("UTF-8"), 10000, 256);
                hash = Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(especificacion).getEncoded(), Base64.NO_WRAP);
            }
        }
        catch(Exception e)
        {
            Log.e("error",e.toString());
        }

        return hash;
    }

    /**
     * True only when the property text is "true" in any letter case. A null object, any other
     * text, or an exception while reading gives false, so the result is never null.
     */
    public Boolean getBooleanSoap(SoapObject aux,String propiedad)
    {
        Boolean bandera = false;

        if(aux != null)
        {
            try
            {
                if(aux.getPropertyAsString(propiedad) != null)
                {
                    bandera = Boolean.parseBoolean(aux.getPropertyAsString(propiedad));
                }
            }
            catch (Exception e){
                bandera = false;
            }
        }

        return bandera;
    }

    /**
     * Decodes Base64 and builds a String from the bytes with the platform default charset. Nothing
     * is caught here, so malformed input throws to the caller.
     */
    public String getBase64C(String inicial)
    {
        String preDestino = null;

        byte[] data = Base64.decode(inicial,Base64.DEFAULT);
        preDestino = new String(data);

        return preDestino;
    }

    /**
     * Exact decimal value of the property text. Gives null when the object is null, the property
     * can't be read, or the text isn't a plain number.
     */
    public BigDecimal getBigDecimalSoap(SoapObject aux, String propiedad)
    {
        BigDecimal objeto = null;

        if(aux != null)
        {
            try
            {
                if(aux.getPropertyAsString(propiedad) != null)
                {
                    objeto = new BigDecimal(aux.getPropertyAsString(propiedad));
                }
            }
            catch (Exception e){}
        }

        return objeto;
    }

    /**
     * Parses HH:mm:ss, so the Date carries that clock time on the epoch day in the device zone.
     * Gives null on any failure.
     */
    public Date getHoraSegundoSoap(SoapObject aux, String propiedad)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        Date fecha = null;

        if(aux != null)
        {
            try
            {
                if(aux.getPropertyAsString(propiedad) != null)
                {
                    fecha = simpleDateFormat.parse(aux.getPropertyAsString(propiedad));
                }
            }
            catch (Exception e){}
        }

        return fecha;
    }

    /**
     * Parses yyyy-MM-dd to midnight in the device zone. Parsing is lenient by default, so
     * out-of-range fields roll over: month 13 moves into the next year. Gives null on any failure.
     */
    public Date getDateSoap(SoapObject aux, String propiedad)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date fecha = null;

        if(aux != null)
        {
            try
            {
                if(aux.getPropertyAsString(propiedad) != null)
                {
                    fecha = simpleDateFormat.parse(aux.getPropertyAsString(propiedad));
                }
            }
            catch (Exception e){}
        }

        return fecha;
    }

    /**
     * Rounds half up, so 2.345 to 2 places gives 2.35 and -2.345 gives -2.35. A null value or null
     * scale throws inside and returns 0.
     */
    public BigDecimal getValorRedondeado(BigDecimal value, Integer places)
    {
        BigDecimal destino = new BigDecimal(0);

        try
        {
            destino = value.setScale(places, RoundingMode.HALF_UP);
        }
        catch (Exception e)
        {
            destino = new BigDecimal(0);
        }

        return destino;
    }

    /**
     * The number typed in a form field, trimmed, with a decimal comma read as the point, so "2,5"
     * gives 2.5. Text that is not a number throws NumberFormatException.
     */
    public BigDecimal getDecimalDigitado(String texto)
    {
        return new BigDecimal(texto.trim().replace(",", "."));
    }

    /**
     * Gives null for a null object, an unreadable property, or text that isn't a whole number
     * within long range.
     */
    public Long getLongSoap(SoapObject aux, String propiedad)
    {
        Long objeto = null;

        if(aux != null)
        {
            try
            {
                if(aux.getPropertyAsString(propiedad) != null)
                {
                    objeto = Long.parseLong(aux.getPropertyAsString(propiedad));
                }
            }
            catch (Exception e){}
        }

        return objeto;
    }

    /**
     * Day, abbreviated month in the default locale, and year. A null date gives the empty string.
     */
    public String getFechaMostrar(Date fecha)
    {
        String destino = "";

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");

            if(fecha != null)
            {
                destino = simpleDateFormat.format(fecha);
            }
        }
        catch (Exception e){}

        return destino;
    }

    /**
     * Same day and month layout as getFechaMostrar, followed by a 12-hour time with an AM/PM
     * marker.
     */
    public String getFechaHoraMostrar(Date fecha)
    {
        String destino = "";

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy -- hh:mm a");

            if(fecha != null)
            {
                destino = simpleDateFormat.format(fecha);
            }
        }
        catch (Exception e){}

        return destino;
    }

    /**
     * Text outside int range, such as 3000000000, fails to parse and gives null, as do a null
     * object and an unreadable property.
     */
    public Integer getIntegerSoap(SoapObject aux, String propiedad)
    {
        Integer objeto = null;

        if(aux != null)
        {
            try
            {
                if(aux.getPropertyAsString(propiedad) != null)
                {
                    objeto = Integer.parseInt(aux.getPropertyAsString(propiedad));
                }
            }
            catch (Exception e){}
        }

        return objeto;
    }

    /**
     * Returns the property text trimmed. Returns the empty string rather than null when the object
     * is null or reading fails, so callers need no null check.
     */
    public String getStringSoap(SoapObject aux, String propiedad)
    {
        String palabra = "";

        if(aux != null)
        {
            try
            {
                if(aux.getPropertyAsString(propiedad) != null)
                {
                    palabra = aux.getPropertyAsString(propiedad);

                    if(palabra != null)
                    {
                        palabra = palabra.trim();
                    }
                }
            }
            catch (Exception e)
            {
                palabra = "";
            }
        }

        return palabra;
    }

    /**
     * Unlike the other display formatters, a null date makes format throw; that exception is
     * swallowed, so the result is null rather than empty.
     */
    public String getFechaHoraCortaMostrar(Date fecha)
    {
        String interino = null;

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            interino = simpleDateFormat.format(fecha);
        }
        catch (Exception e){}

        return interino;
    }

    /**
     * Writes the instant as GMT-5 wall-clock text and reads that text back in the device zone, so
     * the result shows GMT-5 clock fields when formatted locally. With the device on UTC, 15:00
     * UTC becomes a Date that prints 10:00, which means the instant itself shifts by the zone
     * difference. Any failure, including a null argument, gives null.
     */
    public Date newDateColombia(Date preZona)
    {
        Date zonaColombia = null;
        SimpleDateFormat formatter;

        try
        {
            formatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT-5"));//se formatea en la hora de Colombia y se vuelve a leer en la zona local
            zonaColombia = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss").parse(formatter.format(preZona));
        }
        catch (Exception e){}

        return zonaColombia;
    }


    /**
     * Same conversion as newDateColombia(Date), applied to the current time.
     */
    public Date newDateColombia()
    {
        Date zonaColombia = null;
        SimpleDateFormat formatter;

        try
        {
            formatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT-5"));//se formatea en la hora de Colombia y se vuelve a leer en la zona local
            zonaColombia = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss").parse(formatter.format(new Date()));
        }
        catch (Exception e){}

        return zonaColombia;
    }
    
    /**
     * Same layout as getFechaHoraMostrar; a null date gives the empty string.
     */
    public String getFechaHoraNotificacion(Date fecha)
    {
        String destino = "";

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy -- hh:mm a");

            if(fecha != null)
            {
                destino = simpleDateFormat.format(fecha);
            }
        } catch (Exception e){}

        return destino;
    }

    /**
     * 24-hour layout that getFechaHoraUniversal(String) reads back; a null date gives the empty
     * string.
     */
    public String getFechaHoraUniversal(Date fecha)
    {
        String destino = "";

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if(fecha != null)
            {
                destino = simpleDateFormat.format(fecha);
            }
        } catch (Exception e){}

        return destino;
    }

    /**
     * Gives null for null or text not in that layout. Parsing stops once the pattern is matched,
     * so trailing text after the seconds is ignored.
     */
    public Date getFechaHoraUniversal(String preDestino)
    {
        Date destino = null;

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if(preDestino != null)
            {
                destino = simpleDateFormat.parse(preDestino);
            }
        } catch (Exception e){}

        return destino;
    }

    /**
     * Date-only counterpart of getFechaHoraUniversal; a null date gives the empty string.
     */
    public String getFechaUniversal(Date fecha)
    {
        String destino = "";

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            if(fecha != null)
            {
                destino = simpleDateFormat.format(fecha);
            }
        } catch (Exception e){}

        return destino;
    }

    /**
     * Reads the layout written by getFechaUniversal(Date) to local midnight; null on null or
     * unparsable text.
     */
    public Date getFechaUniversal(String preDestino)
    {
        Date destino = null;

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            if(preDestino != null)
            {
                destino = simpleDateFormat.parse(preDestino);
            }
        } catch (Exception e){}

        return destino;
    }

    /**
     * Delegates to horaCorta, so both share the HH:mm:ss layout.
     */
    public String getHoraUniversal(Date fecha)
    {
        return horaCorta(fecha);
    }

    public Date getHoraUniversal(String preDestino)
    {
        return horaCorta(preDestino);
    }

    /**
     * Unlike getDecimalDigitado, this neither trims nor reads a decimal comma, so "2,5" or " 2.5"
     * give null instead of a number.
     */
    public BigDecimal getBigDecimal(String texto)
    {
        BigDecimal destino = null;

        if(texto != null)
        {
            try
            {
                destino = new BigDecimal(texto);
            }
            catch (Exception e){}
        }

        return destino;
    }

    /**
     * Abbreviated month first, then day and year, separated by slashes; a null date gives the
     * empty string.
     */
    public String fechaCorta(Date fecha)
    {
        String destino = "";

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM/dd/yyyy");

            if(fecha != null)
            {
                destino = simpleDateFormat.format(fecha);
            }
        } catch (Exception e){}

        return destino;
    }

    /**
     * Same layout as fechaCorta plus a 24-hour time.
     */
    public String fechaHora(Date fecha)
    {
        String destino = "";

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM/dd/yyyy HH:mm:ss");

            if(fecha != null)
            {
                destino = simpleDateFormat.format(fecha);
            }
        } catch (Exception e){}

        return destino;
    }

    public String horaCorta(Date fecha)
    {
        String destino = "";

        try
        {
            SimpleDateFormat transformador = new SimpleDateFormat("HH:mm:ss");

            if(fecha != null)
            {
                destino = transformador.format(fecha);
            }
        } catch (Exception e){}

        return destino;
    }

    /**
     * Inverse of horaCorta(Date); gives null on null or unparsable text.
     */
    public Date horaCorta(String preDestino)
    {
        Date destino = null;

        try
        {
            SimpleDateFormat transformador = new SimpleDateFormat("HH:mm:ss");

            if(preDestino != null)
            {
                destino = transformador.parse(preDestino);
            }
        } catch (Exception e){}

        return destino;
    }

    /**
     * Calendar addition carries across month and year ends, so adding 3 days to the 30th of a
     * 31-day month gives the 2nd of the next month. A negative count subtracts days.
     */
    public Date getFechaDiasSumados(Date fecha, int numeroDias)
    {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(fecha);//Configuro la fecha que se recibe

        calendar.add(Calendar.DAY_OF_MONTH, numeroDias);  //numero de días a añadir

        return calendar.getTime();
    }

    /**
     * Decodes the Base64 text, turns every occurrence of the marker "Base64" into "-", and splits
     * on "-". Each piece after the first is read as a decimal character code, and the resulting
     * characters are then appended in reverse. Any exception, such as a piece that isn't a number,
     * returns what was built so far.
     */
    public String getUtf8ParaBase64(String encodeUtf8)
    {
        String acomodado = "";

        try
        {
            String decodificado = this.getBase64C(encodeUtf8);

            int numero = 0;

            String letras = "";

            // cada código de carácter viene separado por "Base64"
            for(int i = 1; i <= (decodificado.replaceAll("Base64","-").split("-").length-1); i++)
            {
                // The loop starts at index 1, so whatever precedes the first marker is ignored.
                // The split is recomputed on every pass.
                numero = Integer.parseInt(decodificado.replaceAll("Base64","-").split("-")[i]);
                letras += (char) numero;
            }

            // los caracteres se invierten
            for(int i = (decodificado.replaceAll("Base64","-").split("-").length-1); i > 0 ; i--)
            {
                acomodado += letras.split("")[i];
            }
        }
        catch (Exception e){}

        return acomodado;
    }

    /**
     * Prefixes "$ " and shows up to two decimals, dropping trailing zeros, so 1500.50 gives "$
     * 1,500.5". A null value gives just "$ ".
     */
    public String getMoneda(BigDecimal valor)
    {
        DecimalFormat formatoNumero = new DecimalFormat("###,###.##");

        String salida = "$ ";

        if(valor != null)
        {
            salida += formatoNumero.format(valor);
        }

        return salida;
    }
}
