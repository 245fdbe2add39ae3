// Stand-in for the ksoap2-android library (org.ksoap2.serialization): name and value of one
// property (child element) of a SoapObject; filled by SoapObject.getPropertyInfo.
package org.ksoap2.serialization;

public class PropertyInfo
{
    private String name;
    private Object value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
