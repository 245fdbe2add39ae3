// Stand-in for the ksoap2-android library (org.ksoap2.serialization): a leaf element of an answer
// that has text. toString() is the text; namespace/name are its xsi:type when the server gave one.
package org.ksoap2.serialization;

public class SoapPrimitive
{
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value)
    {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
