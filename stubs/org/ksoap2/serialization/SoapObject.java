// Stand-in for the ksoap2-android library (org.ksoap2.serialization): a SOAP element with child
// properties. As a request it is the operation element (namespace + method name) whose properties
// are sent as child elements; as an answer it is an element with children, each child a property
// holding a SoapObject, a SoapPrimitive, or null when the child is nil.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getName()
    {
        return name;
    }

    public SoapObject addProperty(String name, Object value)
    {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        properties.add(info);
        return this;
    }

    public int getPropertyCount()
    {
        return properties.size();
    }

    public Object getProperty(int index)
    {
        return properties.get(index).getValue();
    }

    /** Value of the first property with that name; a missing property throws. */
    public Object getProperty(String name)
    {
        for (PropertyInfo info : properties)
        {
            if (name != null && name.equals(info.getName()))
                return info.getValue();
        }
        throw new RuntimeException("No existe la propiedad " + name);
    }

    /** Text of the property (null when nil); a missing property throws. */
    public String getPropertyAsString(String name)
    {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public void getPropertyInfo(int index, PropertyInfo info)
    {
        PropertyInfo p = properties.get(index);
        info.setName(p.getName());
        info.setValue(p.getValue());
    }

    /** Like name{prop=value; ...}; an empty object of no declared type reads "anyType{}". */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(name == null ? "anyType" : name).append('{');
        for (PropertyInfo info : properties)
            sb.append(info.getName()).append('=').append(info.getValue()).append("; ");
        return sb.append('}').toString();
    }
}
