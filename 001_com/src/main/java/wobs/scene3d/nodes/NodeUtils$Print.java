/*
 * Writes node trees in two forms: indented text dumps to a PrintStream, and X3D XML documents
 * streamed through a SAX TransformerHandler. printNode and printNodeStructure recurse through the
 * nodes, and Field.printField prints each field's value. On the XML side, convertWRL_TO_X3D parses
 * a file and hands the scene to writeScene. writeScene opens the document and root element, then
 * calls writeNodeElement, which recurses depth-first through node fields. A single Hash of written
 * names is shared across the whole recursion, so each named node is written in full only once.
 */
package wobs.scene3d.nodes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import wobs.scene3d.GUIBrowser;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.io.VRMLParser;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.util.Utils;

/**
 * Every public entry point reduces to the X3DNode overloads, because GUIScene and GUINode are only
 * cast before being passed on.
 */
public final class NodeUtils$Print {
        // print nodes (GUINodes or X3DNodes)
        public static void printNode(GUIScene scene) { printNode((X3DNode) scene); }
        public static void printNode(GUINode node) { printNode((X3DNode) node); }
        public static void printNode(X3DNode node) { printNode("", node); }

        /**
         * A null node prints a single marker line and returns, so null children inside node fields
         * still show up in the dump. Field.printField receives all three flags, so they stay in
         * effect at every depth.
         */
        public static void printNode(String offset, X3DNode node, PrintStream out, boolean printNodeHashcode, boolean printSceneNode, boolean printFieldAttributes) {
            if(node == null) {
                out.println(offset + decode(""));
                return;
            }
            // When printSceneNode is set, the scene node (type 54) prints a single header line and
            // its fields at the caller's offset, with no name and no deeper indent.
            if(printSceneNode && node.getType() == 54) {
                out.println(decode(""));
                for(int i = 0 ; i < node.getFieldsCount() ; i++)
                    Field.printField(offset, node.getField(i), out, printNodeHashcode, printSceneNode, printFieldAttributes);
            }
            else {
                String nodeName = node.getType() < 0 ? decode("") : Node.nodeNames[node.getType()]; // negative types are not in the node names table
                if(node.getName().length() > 0)
                    out.println(offset + decode("") + node.getName() + " " + nodeName + (printNodeHashcode ? decode("") + node : "")); // print the node with its name
                else
                    out.println(offset + nodeName + (printNodeHashcode ? decode("") + node : "")); // print the unnamed node
                out.println(offset + "");
                for(int i = 0 ; i < node.getFieldsCount() ; i++) // print all the node fields
                    Field.printField(offset+decode(""), node.getField(i), out, printNodeHashcode, printSceneNode, printFieldAttributes);
                out.println(offset + "");
            }
        }

        /**
         * Prints only the named or typed header of each node and recurses into node-valued fields,
         * so it shows the tree's shape without any field values.
         */
        public static void printNodeStructure(String offset, X3DNode node, PrintStream out, boolean printNodeHashcode) {
            if(node == null) {
                out.println(offset + decode(""));
                return;
            }
            if(node.getName().length() > 0)
                out.println(offset + decode("") + node.getName() + " " + Node.nodeNames[node.getType()] + (printNodeHashcode ? decode("") + node : "")); // print the node with its name
            else
                out.println(offset + Node.nodeNames[node.getType()] + (printNodeHashcode ? decode("") + node : "")); // print the unnamed node

            // Field types 3 and 14 are the node-holding field types (single and multiple). Only
            // these are walked, and each level deepens the offset by the decoded indent string.
            for(int i = 0 ; i < node.getFieldsCount() ; i++)
                if(node.getField(i).getType() == 3 || node.getField(i).getType() == 14) {
                    X3DNode[] nodes = node.getField(i).getNodeArray();
                    for(int n = 0 ; n < nodes.length ; n++)
                        printNodeStructure(offset+decode(""), nodes[n], out, printNodeHashcode);
                }
        }

        /**
         * Defaults to standard output, with hashcodes and field attributes printed and the scene
         * node treated like any other node.
         */
        public static void printNode(String offset, X3DNode node) {
            printNode(offset, node, System.out, true, false, true);
        }

        /**
         * The last two arguments are passed positionally into the printSceneNode and
         * printFieldAttributes slots of the X3DNode overload.
         */
        public static void printNode(String offset, GUINode node, PrintStream out, boolean printNodeHashcode, boolean printScenePropertyNodes, boolean printFieldComments) {
            printNode(offset, (X3DNode) node, out, printNodeHashcode, printScenePropertyNodes, printFieldComments);
        }

        public static void convertWRL_TO_X3D(File input, File output) {
            if(output == null) // by default the output file is placed in the same folder with input
                output = new File(Utils.stripExtension(input.toString()) +decode(""));
            GUIScene scene = null;
            try {
                GUIBrowser browser = new GUIBrowser();
                // Any parse failure prints the stack trace and returns before writeSceneToX3D is
                // reached, so no output file is created or overwritten.
                scene = (GUIScene) VRMLParser.parse(browser.getResource(input.toURI().toURL()), input.toURI().toURL().getFile(),
                        false, false, browser);
            }
            catch(Exception e) { e.printStackTrace(); return; }
            // Passing null as the selection writes every shape in the scene.
            writeSceneToX3D(scene, output, null);
        }

        public static void writeSceneToX3D(GUIScene scene, File output, GUINode nodes[]) {
            writeScene(scene, output, nodes, false);
        }

        /**
         * Differs from writeSceneToX3D only in that image URLs are resolved to absolute file
         * paths. That resolution happens only when a selection array is given.
         */
        public static void writeSceneToSimplygonX3D(GUIScene scene, File output, GUINode nodes[]) {
            writeScene(scene, output, nodes, true);
        }

        private static void writeScene(GUIScene scene, File output, GUINode nodes[], boolean absolutePlainFilePaths) {
            // Throughout writeNodeElement, a null selection means "write everything". Turning an
            // empty array into null keeps an empty selection from skipping every shape.
            if(nodes != null && nodes.length == 0) nodes = null; // if the selected nodes array is empty null it to save time
            try {
                StreamResult streamResult = new StreamResult(new FileOutputStream(output));
                SAXTransformerFactory tf = (SAXTransformerFactory) TransformerFactory.newInstance();
                TransformerHandler hd = tf.newTransformerHandler();
                Transformer serializer = hd.getTransformer();
                // A fresh name registry is created for each document, so names written to an
                // earlier file never turn into references here.
                Hash defNodes = new Hash();
                serializer.setOutputProperty(decode(""), decode(""));
                // The TransformerHandler needs its result set before startDocument, or it has
                // nowhere to send events.
                hd.setResult(streamResult);
                hd.startDocument();
                AttributesImpl attrs = new AttributesImpl();
                hd.startElement("", "", decode(""), attrs);
                // The output file's parent folder becomes the base URL for resolving relative
                // image paths in writeNodeElement.
                writeNodeElement(scene, hd, nodes, output.getParentFile().toURI().toURL(), defNodes, absolutePlainFilePaths);
                hd.endElement("", "", decode(""));
                hd.endDocument();
                streamResult.getOutputStream().flush();
                streamResult.getOutputStream().close();
            }
            catch(TransformerConfigurationException e) {  e.printStackTrace(); }
            catch(IllegalArgumentException e) { e.printStackTrace(); }
            catch(TransformerFactoryConfigurationError e) { e.printStackTrace(); }
            catch (SAXException e) { e.printStackTrace(); }
            catch (FileNotFoundException e) { e.printStackTrace(); }
            catch (IOException e) { e.printStackTrace(); }
        }

        /**
         * Recursion runs in two passes per node. The first collects non-node fields as attributes,
         * because SAX needs all attributes at startElement. The second recurses into node fields
         * as child elements, and the scene then appends its route elements before endElement.
         */
        private static final void writeNodeElement(X3DNode node, TransformerHandler hd, GUINode nodes[], URL path, Hash defNodes, boolean absolutePlainFilePaths) {
            if(node.getType() == 39 && nodes != null && !ArrayWrapper.contains(nodes, node))
                return; // if we have "selected nodes only" then skip shape writing if it's not in selection

            // A node with no field supported in X3D is dropped together with its whole subtree.
            if(!NodeUtils.isSupportedInX3D(node)) // only write x3d nodes
                return;

            try {
                String typeName = NodeUtils.getTypeName(node.getType());
                AttributesImpl attrs = new AttributesImpl();

                if(node.getName().length() > 0) // if node has a name
                    if(defNodes.get(node.getName()) != null) { // if node is already declared, only write a reference to it and end
                        attrs.addAttribute("", "", decode(""), decode(""), node.getName());
                        hd.startElement("", "", typeName, attrs);
                        hd.endElement("", "", typeName);
                        return; // the node is already written
                    }
                    else { // register the node name as declared and add its name attribute
                        defNodes.add(node.getName());
                        attrs.addAttribute("", "", decode(""), decode(""), node.getName());
                    }

                for(int i = 0 ; i < node.getFieldsCount() ; i++) { // add all the non-node fields to the attributes
                    X3DField field = node.getField(i);
                    boolean addField = !(field.getType() == 3 || field.getType() == 14) &&
                            Field.isSupportedInX3D(node.getField(i)); // skip node fields
                    // This applies only when writing a selection. For IndexedFaceSet (type 21),
                    // when boolean field 2 is false, fields 2 and 3 are omitted here and node
                    // field 0 is omitted in the second pass.
                    if(node.getType() == 21 && (i == 3 || i == 2) && !node.getBoolean(2) && nodes != null)
                        addField = false; // indexed face set: skip fields 2 and 3 if only selected nodes are written and field 2 is false
                    if(addField)
                        // for image texture url fields provide either relative or absolute path
                        if(nodes != null && node.getType() == 20 && (i == 3 || i ==4 )) {
                            String imageLocation = Field.fieldValueToString(node.getField(i), "", "", "", false);
                            // Example: with path file:/out/ and imageLocation tex/a.png, the URL
                            // resolves to file:/out/tex/a.png and becomes the absolute path
                            // /out/tex/a.png. A malformed value becomes an empty attribute, so the
                            // write does not fail.
                            if(absolutePlainFilePaths)
                                try { imageLocation = new File(new URL(path, imageLocation).toURI()).getAbsolutePath(); } // absolute file path
                                    catch (MalformedURLException | URISyntaxException e) { imageLocation = ""; } // if failed keep empty
                            attrs.addAttribute("", "", Field.getName(node.getField(i)), decode(""), imageLocation);
                        }
                        else attrs.addAttribute("", "", Field.getName(node.getField(i)), decode(""), Field.fieldValueToString(node.getField(i), "", "", "", false));
                }
                hd.startElement("", "", typeName, attrs); // start writing node element with its attributes

                for(int i = 0 ; i < node.getFieldsCount() ; i++) {
                    X3DField field = node.getField(i);
                    // Node-valued fields are only recursed here. They were excluded from the
                    // attribute pass above.
                    boolean forwardToChildren = ((field.getType() == 3) || (field.getType() == 14))  && Field.isSupportedInX3D(field);
                    if(node.getType() == 21 && i == 0 && !node.getBoolean(2) && nodes != null)
                        forwardToChildren = false; // indexed face set: skip node field 0 if only selected nodes are written and field 2 is false
                    if(forwardToChildren)	{ // forward to children
                        // With a selection, the MultiTexture (65), MultiTextureTransform (67) and
                        // MultiTextureCoordinate (66) wrappers are not written themselves.
                        // Instead, writeNodeElement is called on the node taken from the wrapper's
                        // listed field, and nothing is written when that field holds no values.
                        if(nodes != null && node.getType() == 1 && i == 1 && field.getNode().getType() == 65) {
                            if(node.getNode(1).getValuesCount(5) > 0) // do not write an empty multi texture node
                                writeNodeElement(node.getNode(1).getNode(5), hd, nodes, path, defNodes, absolutePlainFilePaths);
                        }
                        else if(nodes != null && node.getType() == 1 && i == 2 && field.getNode().getType() == 67) {
                            if(node.getNode(2).getValuesCount(0) > 0) // do not write an empty multi texture transform node
                                writeNodeElement(node.getNode(2).getNode(0), hd, nodes, path, defNodes, absolutePlainFilePaths);
                        }
                        else if(nodes != null && node.getType() == 21 && i == 6 && field.getNode().getType() == 66) {
                            if(node.getNode(6).getValuesCount(0) > 0) // do not write an empty multi texture coordinate node
                                writeNodeElement(node.getNode(6).getNode(0), hd, nodes, path, defNodes, absolutePlainFilePaths);
                        }
                        else // forward children of other nodes
                            for(int f=0 ; f<field.getValuesCount() ; f++)
                                writeNodeElement(field.getNodeArray()[f], hd, nodes, path, defNodes, absolutePlainFilePaths);
                    }
                }

                // Routes are written only while handling the scene node (type 54), after all of
                // its children and before its closing tag.
                if(node.getType() == 54) {// add the routes when the scene node is written
                    for(int i=0 ; i < ((X3DScene)node).routedFields.getSize() ; i++) {
                        X3DField routedField = (X3DField) ((X3DScene)node).routedFields.getValue(i);
                        for(int r = 0 ; r<routedField.getRoutesCount() ; r++) { // write all the routes for the routed field node
                            X3DField destinationField = routedField.getRouteAt(r);
                            AttributesImpl rattr = new AttributesImpl();
                            // Each ROUTE element takes four attributes: source node name, source
                            // field name, destination node name and destination field name. Each
                            // destination is read with getRouteAt from the routed source field.
                            rattr.addAttribute("", "", decode(""), decode(""), routedField.getParent().getName());
                            rattr.addAttribute("", "", decode(""), decode(""), Field.getName(routedField));
                            rattr.addAttribute("", "", decode(""), decode(""), destinationField.getParent().getName());
                            rattr.addAttribute("", "", decode(""), decode(""), Field.getName(destinationField));
                            hd.startElement("", "", decode(""), rattr); // write route
                            hd.endElement("", "", decode(""));
                        }
                    }
                }
                hd.endElement("", "", typeName); // end writing node element
            }
            catch(SAXException e) { e.printStackTrace(); }
        }

        /**
         * XOR with a repeating five-value key, chosen by each character's position modulo 5. XOR
         * is its own inverse, so the same routine maps a stored constant back to its text. The
         * output is always the same length as the input.
         */
        private static String decode(String str) { // decodes obfuscated string constants
            char K[] = str.toCharArray();
            int kl = K.length;
            for(int i=0 ; i<kl ; i++) {
                switch(i % 5) {
                    case 0: K[i] = (char) (K[i] ^ 0x79); break; case 1: K[i] = (char) (K[i] ^ 0x32); break;
                    case 2: K[i] = (char) (K[i] ^ 0x5b); break; case 3: K[i] = (char) (K[i] ^ 0x64); break;
                    default: K[i] = (char) (K[i] ^ 0x31);
                }
            }
            return new String(K);
        }
}
