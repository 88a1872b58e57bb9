/*
 * Keeps one prototype declaration: its name, the template node parsed from its body, and interface
 * fields by name. The parser calls declareField while reading the interface and addField when a
 * body node's field is tied to an interface name. At each use site it calls setFieldValue for
 * every given value, then createInstance, then applyValues. A default recorded by declareField is
 * copied into any field later bound under the same name.
 */
package wobs.scene3d.io;

import java.util.Enumeration;
import java.util.Hashtable;

import wobs.scene3d.nodes.Field;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public final class VRMLParser$Proto
{
    private String name;
    private X3DNode instance;
    private Hashtable fields = new Hashtable();
    private Hashtable defaults = new Hashtable();
    private Hashtable values = new Hashtable();
    private Hashtable eventIns = new Hashtable();

    public VRMLParser$Proto(String pName)
    {
        this.name = pName;
    }

    public void setInstance(X3DNode instance)
    {
        this.instance = instance;
    }

    public boolean hasInstance()
    {
        return this.instance != null;
    }

    public X3DNode createInstance()
    {
        // Returns null until setInstance has stored a template; otherwise it returns a clone whose
        // name is cleared so the caller can give it the use-site name.
        X3DNode node = null;
        if (this.hasInstance())
        {
            node = (X3DNode) this.instance.clone();
            node.name = "";
        }
        return node;
    }

    public void declareField(String name, String pType, String pDirection, Object pValue)
    {
        // A missing value falls back to the type's default; only a non-null result is recorded in
        // defaults.
        if (pValue == null)
            pValue = Field.getDefaultValueForType(Field.getType(pType));

        this.fields.put(name, new X3DField(Field.getType(pType), Field.getDirection(pDirection), pValue));
        if (pValue != null)
            this.defaults.put(name, pValue);
    }

    public void addField(String fieldName, X3DField field)
    {
        this.fields.put(fieldName, field);
        // Only a name with a recorded default overwrites the bound field's current value.
        if (this.defaults.get(fieldName) != null)
            field.set(this.defaults.get(fieldName));
    }

    public int getFieldType(String fieldName)
    {
        // An undeclared name gives a null lookup, so this throws a NullPointerException, which the
        // parser's per-field catch absorbs.
        return ((X3DField) this.fields.get(fieldName)).getType();
    }

    public void setFieldValue(String fieldName, Object val)
    {
        X3DField field = (X3DField) this.fields.get(fieldName);
        field.set(val);
        // What is stored is the field's value after set, not val itself, so applyValues later
        // replays that stored value.
        this.values.put(fieldName, field.getValue());
        field.set(val);
    }

    public void applyValues()
    {
        // Every recorded use-site value is written back; fields never given a value keep what they
        // hold.
        for (Enumeration enu = this.values.keys(); enu.hasMoreElements();)
        {
            String name = (String) enu.nextElement();
            ((X3DField) this.fields.get(name)).set(this.values.get(name));
        }
    }

    static String getName(VRMLParser$Proto pProto)
    {
        return pProto.name;
    }
}
