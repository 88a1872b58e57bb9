/*
 * Builds a scene from a VRML-style text stream that may be gzip-compressed. parseStream checks the
 * header, then calls parseNode repeatedly. parseNode hands prototype declarations to parseProto,
 * one node type to parseNodeFields, and each field value to parseFieldValue; that method uses
 * parseNodeArray for node-valued types and readFieldText followed by parseValue for all others.
 * Routes are collected along the way and wired by connectRoutes only once the scene exists, and
 * reset then clears the per-parse tables. These recursive calls share namedNodes, protos, routes
 * and currentProto.
 */
package wobs.scene3d.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import wobs.scene3d.Messages;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.nodes.Field;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.nodes.NodeUtils$Fields;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.util.Utils;

public class VRMLParser
{
    protected Browser browser;
    /**
     * Prototype declarations by name; parseNode tests a type token against this table before the
     * built-in node types, so a proto can take a built-in name.
     */
    protected Hashtable protos;
    protected Hashtable namedNodeCache;
    /**
     * Non-null only while parseProto is reading a prototype; parseNode binds body fields to it
     * through addField.
     */
    protected VRMLParser$Proto currentProto = null;
    /**
     * Nodes by their given name, used for later reuse lookups; reset does not clear this table.
     */
    protected Hashtable namedNodes = new Hashtable();
    /**
     * Routes in stream order, kept until parsing ends because a route may name a node that is
     * defined further on.
     */
    protected ArrayWrapper$Obj routes;

    /**
     * Cached class for building typed node arrays; it is loaded through loadClass on first use.
     */
    static Class x3dNodeClass;

    protected VRMLParser(Browser browser)
    {
        this.routes = new ArrayWrapper$Obj(4);
        this.protos = new Hashtable();
        this.namedNodeCache = new Hashtable();
        this.browser = browser;
    }

    public static X3DScene parse(InputStream str, String contentBaseUrl, boolean showBrowser, boolean contextMenu,
            Browser b) throws Exception
    {
        // A new parser per call means protos and named nodes never carry over between streams;
        // showBrowser and contextMenu are not read here.
        VRMLParser parser = new VRMLParser(b);
        return parser.parseStream(str, contentBaseUrl);
    }

    private X3DScene parseStream(InputStream str, String contentBaseUrl) throws Exception
    {
        this.routes.clear();
        GUIScene scene = (GUIScene) NodeUtils.newGUINode(contentBaseUrl, 54);
        ArrayWrapper$Obj childnodes = new ArrayWrapper$Obj(4);
        // The mark and reset calls below need mark support, so a stream without it is wrapped in a
        // buffer.
        if (!str.markSupported())
            str = new BufferedInputStream(str, 2048);

        byte[] bArray = new byte[64];
        // Up to 64 bytes are read to inspect the header, inside the 128-byte mark limit. A shorter
        // stream leaves the remaining bytes zero, and they then match neither header test.
        str.mark(128);
        str.read(bArray);
        // a "#VRML V1.0" header is rejected
        if ((((bArray[0] == 35) && (bArray[1] == 86)) && (bArray[2] == 82)) && (bArray[3] == 77)
                && (bArray[4] == 76) && (bArray[5] == 32) && (bArray[6] == 86) && (bArray[7] == 49)
                && (bArray[8] == 46) && (bArray[9] == 48))
        {
            Exception exception = new Exception(
                    Messages.getString(xorString("")));
            Utils.logError(exception);
            throw exception;
        }

        // Rewinding to the mark makes both the tokenizer and the gzip reader start from byte 0.
        str.reset();

        VRMLStreamTokenizer tokenizer;
        // gzip magic bytes
        if ((bArray[0] == 31) && (bArray[1] == (byte) 139))
            tokenizer = new VRMLStreamTokenizer(new GZIPInputStream(str, 4096));
        else
            tokenizer = new VRMLStreamTokenizer(str);

        // Each call consumes one top-level statement; a route, a prototype or a skipped keyword
        // returns null and adds no child.
        while (tokenizer.hasNextToken())
        {
            X3DNode child = this.parseNode(tokenizer, scene);
            if (child != null)
                childnodes.addElement(child);
        }

        // All top-level nodes are set at once, as a typed node array, into field 15 of the scene
        // node.
        scene.getField(15).set(
                childnodes.toTypedArray(x3dNodeClass == null ? (x3dNodeClass = loadClass(xorString(""))) : x3dNodeClass));
        // Routes are wired after the children are set so that scene.getNode can find every named
        // node; reset then empties routes, protos and the cache before the stream is closed.
        this.connectRoutes(scene);
        this.reset();
        str.close();
        return scene;
    }

    /**
     * Returns true when the first bytes match one of two header signatures; the first test uses
     * the same five leading bytes as the version check in parseStream. The stream is marked but
     * never reset here, so a caller must rewind it before reading again. Any exception gives
     * false.
     */
    public static boolean isVRMLStream(InputStream str)
    {
        try
        {
            byte[] bArray = new byte[64];
            str.mark(128);
            str.read(bArray);
            if ((bArray[0] == 31) && (bArray[1] == (byte) 139))
                new GZIPInputStream(str, 4096);

            if ((((bArray[0] == 35) && (bArray[1] == 86)) && (bArray[2] == 82)) && (bArray[3] == 77)
                    && (bArray[4] == 76))
                return true;
            if ((((bArray[0] == 35) && (bArray[1] == 88)) && (bArray[2] == 51)) && (bArray[3] == 68))
                return true;
            return false;
        } catch (Exception e) {}
        return false;
    }

    private void reset()
    {
        // namedNodes is deliberately not touched here.
        this.routes.clear();
        this.namedNodeCache.clear();
        this.protos.clear();
        this.currentProto = null;
    }

    private X3DNode parseNode(VRMLStreamTokenizer tokenizer, X3DScene scene)
    {
        X3DNode node = null;
        // Each branch compares the peeked token with a fixed keyword. The first consumes the
        // keyword alone, the second reads a route, the next two skip two and three tokens, and the
        // fifth consumes a keyword plus one token that is split at its colon.
        if (xorString("").equalsIgnoreCase(tokenizer.peekToken()))
            tokenizer.nextToken();
        else if (xorString("").equals(tokenizer.peekToken()))
            this.routes.addElement(VRMLParser$Route.parse(tokenizer));
        else if (xorString("").equals(tokenizer.peekToken()))
        {
            tokenizer.nextToken();
            tokenizer.nextToken();
        } else if (xorString("").equals(tokenizer.peekToken()))
        {
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
        } else if (xorString("").equals(tokenizer.peekToken()))
        {
            tokenizer.nextToken();
            String loadurl = tokenizer.nextToken();
            loadurl.substring(0, loadurl.indexOf(58));
            loadurl.substring(loadurl.indexOf(58) + 1);
        } else
        {
            if (xorString("").equalsIgnoreCase(tokenizer.peekToken()))
            {
                // A prototype declaration produces no node, so null is returned.
                this.parseProto(tokenizer, scene);
            } else if (xorString("").equals(tokenizer.peekToken()))
            {
                tokenizer.nextToken();
                // The name must already be in namedNodes, which is filled only after a node
                // finishes parsing; createUSEInstance supplies the returned node.
                node = (X3DNode) this.namedNodes.get(tokenizer.nextToken());
                node = node.createUSEInstance();
            } else
            {
                String nodeName = "";
                // With the optional naming keyword, the token after it becomes the node name;
                // otherwise the name stays empty and the node is not recorded.
                if (xorString("").equals(tokenizer.peekToken()))
                {
                    tokenizer.nextToken();
                    nodeName = tokenizer.nextToken();
                }
                if (this.protos.get(tokenizer.peekToken()) != null)
                {
                    String protoName = tokenizer.nextToken();
                    VRMLParser$Proto proto = (VRMLParser$Proto) this.protos.get(protoName);
                    // Use-site values: each field name is looked up in the proto's interface to
                    // get its type. Errors are printed per field, so the rest of the fields still
                    // parse.
                    if (tokenizer.peekToken().equals(""))
                    {
                        tokenizer.nextToken();
                        while (tokenizer.hasNextToken() && !tokenizer.peekToken().equals(""))
                        {
                            String fieldName = tokenizer.nextToken();
                            try
                            {
                                Object value = parseFieldValue(proto.getFieldType(fieldName), tokenizer,
                                        scene);
                                if (value != null)
                                    proto.setFieldValue(fieldName, value);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        tokenizer.nextToken();
                    }
                    // A proto whose name is also a built-in type yields a new built-in node;
                    // otherwise the template is cloned. applyValues then runs in both cases,
                    // replaying the use-site values into the bound fields.
                    if (NodeUtils.getType(VRMLParser$Proto.getName(proto)) >= 0)
                        node = (X3DNode) NodeUtils.newGUINode(nodeName, NodeUtils.getType(VRMLParser$Proto.getName(proto)));
                    else
                    {
                        node = proto.createInstance();
                        if (node != null)
                            node.name = nodeName;
                    }
                    proto.applyValues();
                } else if (NodeUtils.getType(tokenizer.peekToken()) >= 0)
                {
                    int type = NodeUtils.getType(tokenizer.nextToken());
                    if (type == 31)
                        type = 20;
                    node = (X3DNode) NodeUtils.newGUINode(nodeName, type);
                    // Type 38 has its own field grammar, handled by parseNodeFields.
                    if (node.getType() == 38)
                        parseNodeFields(node, tokenizer, scene);
                    else
                    {
                        // Without the expected opening token the node is reported and returned
                        // with default fields, and its body is left unread.
                        if (!tokenizer.peekToken().equals(""))
                        {
                            System.err.println(xorString("") + nodeName
                                    + xorString("") + NodeUtils.getTypeName(type) + xorString(""));
                        } else
                        {
                            tokenizer.nextToken();
                            while (tokenizer.hasNextToken() && !tokenizer.peekToken().equals(""))
                            {
                                // Routes may appear among the fields of a node body. A prototype
                                // keyword is parsed first, and then the next token is still taken
                                // as a field name.
                                if (xorString("").equals(tokenizer.peekToken()))
                                    this.routes.addElement(VRMLParser$Route.parse(tokenizer));
                                else
                                {
                                    if (xorString("").equalsIgnoreCase(tokenizer.peekToken()))
                                        this.parseProto(tokenizer, scene);
                                    String fieldName = tokenizer.nextToken();
                                    try
                                    {
                                        int fieldIndex = NodeUtils$Fields.getFieldIndex(node.getType(), fieldName);
                                        Object value = parseFieldValue(node.getField(fieldIndex).getType(),
                                                tokenizer, scene);
                                        if (value != null)
                                        {
                                            // parseFieldValue returns a prefixed string when the
                                            // value refers to an interface field. The first six
                                            // characters are dropped, and the rest names the proto
                                            // field that this node field is bound to. This needs
                                            // currentProto set, which is true only inside a
                                            // prototype body.
                                            if (value.toString().startsWith(xorString("")))
                                                this.currentProto.addField(((String) value).substring(6), node.getField(fieldIndex));
                                            else
                                                node.getField(fieldIndex).set(value);
                                        }
                                    } catch (Exception e)
                                    {
                                        // A bad field name or value is logged, and the loop moves
                                        // on to the next token.
                                        Utils.logError(xorString("") + node.getName() + " "
                                                + node.getType() + " " + fieldName + xorString(""), e);
                                    }
                                }
                            }
                            tokenizer.nextToken();
                        }
                    }
                }
                if ((node != null) && (node.getName().length() > 0))
                {
                    // For a name already in use, the new node is first stored under the taken
                    // name, then renamed with the smallest free numeric suffix and stored again.
                    // For example, a second "Box" while "Box0" is free is filed under both "Box"
                    // and "Box0" and is named "Box0".
                    if (this.namedNodes.get(node.getName()) != null)
                    {
                        this.namedNodes.put(node.getName(), node);

                        int ind = 0;
                        while (this.namedNodes.get(node.getName() + ind) != null)
                            ind++;

                        node.name = node.getName() + ind;
                    }
                    this.namedNodes.put(node.getName(), node);
                }
            }
        }
        return node;
    }

    private void parseProto(VRMLStreamTokenizer tokenizer, X3DScene scene)
    {
        // The proto is registered and made current before its interface and body are read. Each
        // interface entry is direction, type name and field name, and a default value is parsed
        // only for two of the directions. A missing closing token prints a message and throws,
        // which ends the whole parse.
        if (!xorString("").equals(tokenizer.nextToken()))
            System.err.println(xorString(""));
        else
        {
            String name = tokenizer.nextToken();
            this.currentProto = new VRMLParser$Proto(name);
            this.protos.put(name, this.currentProto);

            if (tokenizer.peekToken().equals(""))
            {
                tokenizer.nextToken();
                while (tokenizer.hasNextToken() && !tokenizer.peekToken().equals(""))
                {
                    try
                    {
                        String direction = tokenizer.nextToken();
                        String type = tokenizer.nextToken();
                        String fieldName = tokenizer.nextToken();
                        int typeInt = Field.getType(type);
                        Object defVal = null;
                        if (direction.equals(xorString("")) || direction.equals(xorString("")))
                            defVal = parseFieldValue(typeInt, tokenizer, scene);

                        this.currentProto.declareField(fieldName, type, direction, defVal);
                    } catch (Exception e)
                    {
                        System.err.println(xorString("") + name);
                        e.printStackTrace();
                    }
                }

                if (!"".equals(tokenizer.nextToken()))
                {
                    System.err.println(Messages.getString(xorString("")));
                    throw new RuntimeException();
                }
            }
            if (tokenizer.peekToken().equals(""))
            {
                tokenizer.nextToken();
                this.namedNodeCache.clear();
                while (tokenizer.hasNextToken() && !tokenizer.peekToken().equals(""))
                {
                    // The first node in the body becomes the template for later instances; any
                    // further body nodes go straight into the scene as children.
                    X3DNode node = this.parseNode(tokenizer, scene);
                    if (node != null)
                        if (!this.currentProto.hasInstance())
                            this.currentProto.setInstance(node);
                        else
                            scene.addChild(node);
                }
                if (!"".equals(tokenizer.nextToken()))
                {
                    System.err.println(Messages.getString(xorString("")));
                    throw new RuntimeException();
                }
            }
            // After this, field bindings in parseNode no longer target this proto.
            this.currentProto = null;
        }
    }

    private void parseNodeFields(X3DNode node, VRMLStreamTokenizer tokenizer, X3DScene scene)
    {
        // Values of declared fields are collected here instead of being set on a node field.
        ArrayWrapper$Obj children = new ArrayWrapper$Obj(1);

        // The body must open with the expected token; otherwise this throws at once.
        if (!tokenizer.nextToken().equals(""))
            throw new RuntimeException(xorString(""));

        while (tokenizer.hasNextToken() && !tokenizer.peekToken().equals(""))
            if (xorString("").equals(tokenizer.peekToken()))
                this.routes.addElement(VRMLParser$Route.parse(tokenizer));
            else if (xorString("").equals(tokenizer.peekToken()))
                tokenizer.nextToken();
            else
            {
                int fieldIndex = -1;
                int fieldtype = -1;
                String fieldName;
                // A declaration keyword selects kind 0 to 3 and is followed by a type name and a
                // field name; a plain field takes its type from the node's field table.
                if (xorString("").equals(tokenizer.peekToken()))
                    fieldtype = 0;
                else if (xorString("").equals(tokenizer.peekToken()))
                    fieldtype = 1;
                else if (xorString("").equals(tokenizer.peekToken()))
                    fieldtype = 2;
                else if (xorString("").equals(tokenizer.peekToken()))
                    fieldtype = 3;

                int type;
                if (fieldtype >= 0)
                {
                    tokenizer.nextToken();
                    type = Field.getType(tokenizer.nextToken());
                    fieldName = tokenizer.nextToken();
                } else
                {
                    fieldName = tokenizer.nextToken();
                    fieldIndex = NodeUtils$Fields.getFieldIndex(node.getType(), fieldName);
                    type = node.getField(fieldIndex).getType();
                }
                Object value = null;
                try
                {
                    // Only kinds 0 and 3 and plain fields read a value; the other two kinds are
                    // declarations without one.
                    if ((fieldtype == 0) || (fieldtype == 3) || (fieldtype == -1))
                        value = parseFieldValue(type, tokenizer, scene);
                } catch (Exception e)
                {
                    System.err.println(xorString("") + node.getName() + " "
                            + node.getType() + xorString("") + fieldName + xorString(""));
                    e.printStackTrace();
                }

                // When a trailing keyword follows the value, it and the token after it are
                // skipped.
                if (xorString("").equals(tokenizer.peekToken()))
                {
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                }

                if (value != null)
                    if (fieldIndex < 0)
                        children.addElement(value);
                    else
                        node.getField(fieldIndex).set(value);
            }
        if (!"".equals(tokenizer.nextToken()))
        {
            System.err.println(Messages.getString(xorString("")));
            throw new RuntimeException();
        }
    }

    private Object parseFieldValue(int fieldType, VRMLStreamTokenizer tokenizer, X3DScene scene) throws Exception
    {
        // A leading keyword turns the value into the prefix plus the next token, which parseNode
        // then treats as a reference to a proto interface field.
        if (xorString("").equals(tokenizer.peekToken()))
        {
            tokenizer.nextToken();
            return xorString("") + tokenizer.nextToken();
        }
        // Types 3 and 14 hold nodes and are parsed as nodes. Every other type is read as text
        // first, so readFieldText decides how many tokens are consumed.
        if ((fieldType == 3) || (fieldType == 14))
            return this.parseNodeArray(tokenizer, scene);
        else
            return parseValue(fieldType, readFieldText(fieldType, tokenizer));
    }

    private Object parseNodeArray(VRMLStreamTokenizer tokenizer, X3DScene scene) throws Exception
    {
        boolean isMFNode = false;
        // An opening delimiter switches to the multi-node form; an immediate closer gives an empty
        // array, and the keyword matched ignoring case gives null.
        if (tokenizer.peekToken().equals(""))
        {
            tokenizer.nextToken();
            isMFNode = true;
        }
        if (tokenizer.peekToken().equals(""))
        {
            tokenizer.nextToken();
            return new X3DNode[0];
        } else if (tokenizer.peekToken().equalsIgnoreCase(xorString("")))
        {
            tokenizer.nextToken();
            return null;
        } else
        {
            ArrayWrapper$Obj nodes = new ArrayWrapper$Obj(1);
            X3DNode child;
            // The single form parses exactly one statement. The result is null when no node came
            // out, for example when that statement was a route.
            do
            {
                child = this.parseNode(tokenizer, scene);
                if (child != null)
                    nodes.addElement(child);
            } while (tokenizer.hasNextToken() && isMFNode && !tokenizer.peekToken().equals(""));

            if (isMFNode)
                tokenizer.nextToken();

            return nodes.getSize() > 0 ? nodes.toTypedArray(x3dNodeClass == null ? (x3dNodeClass = loadClass(xorString("")))
                            : x3dNodeClass)
                    : null;
        }
    }

    public static final String readFieldText(int fieldType, VRMLStreamTokenizer tokenizer)
            throws Exception
    {
        // Node-valued types never reach this method, because parseFieldValue sends them to
        // parseNodeArray.
        if ((fieldType == 3) || (fieldType == 14))
            throw new Exception(xorString(""));
        // Types 11 and above use the token layout of the type 11 lower, so type 16 reads like type
        // 5, four tokens per value.
        if (fieldType >= 11)
            fieldType -= 11;

        boolean isMultiValue = false;
        // With the delimiter, values repeat until the closing token, which is then consumed; an
        // immediate closer yields an empty string.
        if (tokenizer.peekToken().equals(""))
        {
            tokenizer.nextToken();
            isMultiValue = true;
        }

        if (tokenizer.peekToken().equals(""))
        {
            tokenizer.nextToken();
            return "";
        }

        // Tokens are joined with spaces so that parseValue can tokenize them again; reading
        // exactly the tokens each value needs keeps the shared tokenizer aligned.
        StringBuffer buffer = new StringBuffer();
        int numValues;
        do
        {
            switch (fieldType)
            {
            default:
                break;

            case 7: // '\007'
                buffer.append(tokenizer.nextToken()).append(' ');
                break;

            case 9: // '\t'
                buffer.append(tokenizer.nextToken()).append(' ');
                buffer.append(tokenizer.nextToken()).append(' ');
                break;

            case 10: // '\n'
            case 6: // '\006'
                buffer.append(tokenizer.nextToken()).append(' ');
                buffer.append(tokenizer.nextToken()).append(' ');
                buffer.append(tokenizer.nextToken()).append(' ');
                break;

            case 5: // '\005'
                buffer.append(tokenizer.nextToken()).append(' ');
                buffer.append(tokenizer.nextToken()).append(' ');
                buffer.append(tokenizer.nextToken()).append(' ');
                buffer.append(tokenizer.nextToken()).append(' ');
                break;

            case 4: // '\004'
                String width = tokenizer.nextToken();
                String height = tokenizer.nextToken();
                String numComponents = tokenizer.nextToken();
                buffer.append(width).append(' ');
                buffer.append(height).append(' ');
                buffer.append(numComponents).append(' ');
                // After three header tokens, width times height pixel tokens follow; a 2 by 3
                // image reads 6 more, stopping early if the stream ends.
                numValues = Math3D.parseInt(width) * Math3D.parseInt(height);
                for (int i = 0; i < numValues && tokenizer.hasNextToken(); i++)
                    buffer.append(tokenizer.nextToken()).append(' ');

                break;

            case 2: // '\002'
                buffer.append(tokenizer.nextToken()).append(' ');
                break;

            case 8: // '\b'
                buffer.append(tokenizer.nextToken()).append(' ');
                break;

            case 1: // '\001'
                buffer.append("").append(tokenizer.nextToken()).append("");
                break;

            case 0: // '\0'
                buffer.append(tokenizer.nextToken()).append(' ');
                break;
            }
        } while (isMultiValue && tokenizer.hasNextToken() && !tokenizer.peekToken().equals(""));

        if (isMultiValue)
            tokenizer.nextToken();

        return buffer.toString();
    }

    public static final Object parseValue(int fieldType, String fieldText) throws Exception
    {
        Object value = null;
        // The text is tokenized again, and countTokens sizes each array, so the element count is
        // the token count divided by the tokens per value.
        VRMLStreamTokenizer tokenizer = new VRMLStreamTokenizer(new ByteArrayInputStream(
                fieldText.getBytes()));

        if (tokenizer.hasNextToken())
        {
            boolean isGeneric = fieldType >= 11;
            if (isGeneric)
                fieldType -= 11;
            int numValues = tokenizer.countTokens();
            switch (fieldType)
            {
            case 0: // '\0'
                boolean booleans[] = new boolean[numValues];
                for (int i = 0; i < numValues; i++)
                    booleans[i] = tokenizer.nextToken().equalsIgnoreCase(xorString(""));

                value = booleans;
                break;

            case 1: // '\001'
                String strings[] = new String[numValues];
                for (int i = 0; i < numValues; i++)
                    strings[i] = tokenizer.nextToken();

                value = strings;
                break;

            case 2: // '\002'
                int ints[] = new int[numValues];
                for (int i = 0; i < numValues; i++)
                    ints[i] = Math3D.parseInt(tokenizer.nextToken());

                value = ints;
                break;

            case 4: // '\004'
                Texture3D texture = new Texture3D();
                // Width, height and component count are read, then width times height pixel
                // tokens; the result is a one-element array holding a new Texture3D.
                int width = Math3D.parseInt(tokenizer.nextToken());
                int height = Math3D.parseInt(tokenizer.nextToken());
                Math3D.parseInt(tokenizer.nextToken());
                for (int i = 0; i < width * height && tokenizer.hasNextToken(); i++)
                    Math3D.parseInt(tokenizer.nextToken());

                value = new Texture3D[] { texture };
                break;

            case 5: // '\005'
                // Only whole groups of four are read: 7 tokens give one rotation and leave three
                // unread. The axis is scaled by inverseLength, and the angle is kept as given.
                float qrot[] = new float[(numValues / 4) * 4];
                for (int i = 0; i < (numValues / 4) * 4; i += 4)
                {
                    float x = Float.parseFloat(tokenizer.nextToken());
                    float y = Float.parseFloat(tokenizer.nextToken());
                    float z = Float.parseFloat(tokenizer.nextToken());
                    float angle = Float.parseFloat(tokenizer.nextToken());
                    float len = Math3D.inverseLength(x, y, z);
                    qrot[i] = x * len;
                    qrot[i + 1] = y * len;
                    qrot[i + 2] = z * len;
                    qrot[i + 3] = angle;
                }

                value = qrot;
                break;

            case 6: // '\006'
                int rgbArray[] = new int[numValues / 3];
                for (int i = 0; i < numValues / 3; i++)
                {
                    // Each component is capped at 1, scaled to 0 to 255 and packed high to low; 1,
                    // 0.5 and 0 give 255, 127 and 0, which is 0xFF7F00.
                    int r = (int) (255F * Math.min(1.0F, Float.parseFloat(tokenizer.nextToken())));
                    int g = (int) (255F * Math.min(1.0F, Float.parseFloat(tokenizer.nextToken())));
                    int b = (int) (255F * Math.min(1.0F, Float.parseFloat(tokenizer.nextToken())));
                    rgbArray[i] = r << 16 | g << 8 | b;
                }

                value = rgbArray;
                break;

            case 7: // '\007'
                float floats[] = new float[numValues];
                for (int i = 0; i < numValues; i++)
                    floats[i] = Float.parseFloat(tokenizer.nextToken());

                value = floats;
                break;

            case 8: // '\b'
                double doubles[] = new double[numValues];
                for (int i = 0; i < numValues; i++)
                    doubles[i] = Double.parseDouble(tokenizer.nextToken());

                value = doubles;
                break;

            case 9: // '\t'
            case 10: // '\n'
                int fixed[] = new int[numValues];
                for (int i = 0; i < numValues; i++)
                    fixed[i] = (int) (32768.0F * Float.parseFloat(tokenizer.nextToken()));

                value = fixed;
                break;

            case 3: // '\003'
            default:
                value = null;
                break;
            }
        } else
        {
            // empty text: the field type is still unreduced here
            switch (fieldType)
            {
            case 1:
                // A single-valued type 1 becomes a one-element array, while the multi-valued types
                // get empty arrays; 15 is the only multi-valued type whose result holds an
                // element.
                value = new String[] { "" };
                break;

            case 11:
                value = new boolean[0];
                break;

            case 12:
                value = new String[0];
                break;

            case 13:
                value = new int[0];
                break;

            case 14:
                value = new X3DNode[0];
                break;

            case 15:
                value = new Texture3D[] { new Texture3D() };
                break;

            case 16:
                value = new float[0];
                break;

            case 17:
                value = new int[0];
                break;

            case 18:
                value = new float[0];
                break;

            case 19:
                value = new double[0];
                break;

            case 20:
                value = new int[0];
                break;

            case 21:
                value = new int[0];
                break;

            default:
                value = null;
                break;
            }
        }
        return value;
    }

    protected void connectRoutes(X3DScene scene)
    {
        // Each route is resolved by node name through the scene; a route whose node or field
        // cannot be found is skipped without any message.
        for (int i = 0; i < this.routes.getSize(); i++)
        {
            VRMLParser$Route route = (VRMLParser$Route) this.routes.getValue(i);
            X3DNode fromNode = scene.getNode(VRMLParser$Route.getFromNode(route));
            X3DNode toNode = scene.getNode(VRMLParser$Route.getToNode(route));
            if ((fromNode != null) && (toNode != null))
            {
                int fieldIndexFrom = NodeUtils$Fields.getFieldIndex(fromNode.getType(), VRMLParser$Route.getFromField(route));
                int fieldIndexTo = NodeUtils$Fields.getFieldIndex(toNode.getType(), VRMLParser$Route.getToField(route));
                if ((fieldIndexFrom >= 0) && (fieldIndexTo >= 0))
                    scene.addRoute(fromNode.getField(fieldIndexFrom), toNode.getField(fieldIndexTo));
            }
        }
    }

    static Class loadClass(String s)
    {
        try
        {
            // A ClassNotFoundException is rethrown as NoClassDefFoundError, so callers need no
            // checked handler.
            return Class.forName(s);
        } catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // Decodes an obfuscated string literal.
    private static String xorString(String s)
    {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so running
        // the method twice returns the input.
        char[] chars = s.toCharArray();
        for (int i = 0, num = chars.length; i < num; ++i)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 4;
                break;
            case 1:
                key = 33;
                break;
            case 2:
                key = 22;
                break;
            case 3:
                key = 29;
                break;
            default:
                key = 54;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
