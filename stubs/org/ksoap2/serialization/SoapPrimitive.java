// Stand-in for the ksoap2-android library (org.ksoap2.serialization): a leaf element of an answer
// that has text; toString() is the text.
package org.ksoap2.serialization;

public class SoapPrimitive
{
    private final String value;

    public SoapPrimitive(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
