/*
 * Numbers 68 X3D node kinds from 0 to 67 and, when the class loads, builds one prototype node per
 * kind in nodePrototypes, so a kind's code is also its index there. Each prototype gets its field
 * list through createField, which builds a GUIField and records the field's name and access code
 * in the shared tables fieldNameIndex and fieldTypeIndex, keyed by the field object. Java runs
 * static initializers in source order, so both tables must stay declared above nodePrototypes, or
 * the first createField call would meet a null table. Every entry of nodeNames and every field
 * name passes through decodeString first. isSupportedNode later filters nodes by their type code
 * alone.
 */
package wobs.scene3d.nodes;

import wobs.scene3d.gui.guinodes.GUICoordinate;
import wobs.scene3d.gui.guinodes.GUIDirectionalLight;
import wobs.scene3d.gui.guinodes.GUIField;
import wobs.scene3d.gui.guinodes.GUIImageTexture;
import wobs.scene3d.gui.guinodes.GUIMaterial;
import wobs.scene3d.gui.guinodes.GUIPointLight;
import wobs.scene3d.gui.guinodes.GUIRendering;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.gui.guinodes.GUIShape;
import wobs.scene3d.gui.guinodes.GUITextureCoordinate;
import wobs.scene3d.gui.guinodes.GUITimeSensor;
import wobs.scene3d.gui.guinodes.GUITouchSensor;
import wobs.scene3d.gui.guinodes.GUIViewpoint;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

/**
 * This class provides prototypes of X3D nodes, meta-information about node fields,
 * and contains constants for node types.
 */
public class Node {

  // constants for X3D node types
  public static final int Anchor = 0;
  /**
   * Slot 1 of nodePrototypes holds the Appearance prototype. All three of its fields use type code
   * 3, access code 3 and an X3DNode[] value, and isSupportedNode accepts this kind.
   */
  public static final int Appearance = 1;
  /**
   * Indexes the eight-field AudioClip prototype. This is one of the 21 codes for which
   * isSupportedNode returns false, so such nodes are reported unsupported even though a prototype
   * exists for them.
   */
  public static final int AudioClip = 2;
  /**
   * Selects the Background prototype, which has eleven fields, all with access code 3. Six of them
   * share type code 12 with a String[] value, and two use type 17 with int[0], the same pairing as
   * Color. isSupportedNode accepts it.
   */
  public static final int Background = 3;
  /**
   * Indexes the four-field Billboard prototype. Its layout is Group's three fields with one extra
   * leading field of type 10 and access 3. isSupportedNode lists Billboard as unsupported.
   */
  public static final int Billboard = 4;
  /**
   * Box has a single field of type 10 with access code 0. isSupportedNode rejects it, as it does
   * Cone, Cylinder and Sphere.
   */
  public static final int Box = 5;
  /**
   * Collision's six fields start with the same type 14, access 3, X3DNode[] field that opens
   * Group, Anchor and Inline. The last field has type 8 and access 2. isSupportedNode accepts this
   * code.
   */
  public static final int Collision = 6;
  /**
   * Indexes Color, whose one field has type code 17 and access code 3 with an int[0] value. The
   * same pair appears as the third field of ColorInterpolator and twice in Background.
   */
  public static final int Color = 7;
  /**
   * ColorInterpolator follows the layout shared by every interpolator prototype here: a float
   * field with access 1, then a type 18 float-array field with access 3, then a kind-specific
   * field with access 3, and finally one field with access 2 (type 6 in this case).
   */
  public static final int ColorInterpolator = 8;
  /**
   * Cone's four fields are two type 7 floats followed by two booleans, all with access code 0.
   * isSupportedNode returns false for this kind.
   */
  public static final int Cone = 9;
  /**
   * Slot 10 holds a GUICoordinate instance rather than a class named Coordinate, so
   * nodePrototypes[Coordinate] yields that GUI node. Its single field has type 21 and access 3,
   * the same codes as Normal's only field.
   */
  public static final int Coordinate = 10;
  /**
   * Indexes CoordinateInterpolator. Its four fields carry exactly the same codes as
   * NormalInterpolator's: type 21 appears both as the access 3 value field and as the access 2
   * field.
   */
  public static final int CoordinateInterpolator = 11;
  /**
   * Cylinder has five fields: one boolean, two type 7 floats, then two more booleans, all with
   * access code 0. This kind is rejected by isSupportedNode.
   */
  public static final int Cylinder = 12;
  /**
   * CylinderSensor carries nine fields. The first six use access 3 and the last three use access
   * 2, with types 0, 5 and 10. isSupportedNode returns false for this code.
   */
  public static final int CylinderSensor = 13;
  /**
   * Slot 14 holds GUIDirectionalLight. Its five fields all use access 3 with type codes 7, 6, 10,
   * 7 and 0 in that order. It is supported, unlike SpotLight.
   */
  public static final int DirectionalLight = 14;
  /**
   * ElevationGrid has thirteen fields: three type 3 X3DNode fields with access 3, then ten fields
   * with access 0 mixing types 18, 0, 7 and 2. It is listed as unsupported.
   */
  public static final int ElevationGrid = 15;
  /**
   * All ten of Extrusion's fields use access code 0. Its type 16 field is the only use of that
   * code apart from OrientationInterpolator's, and it also holds two of the three type 20 fields.
   * isSupportedNode rejects it.
   */
  public static final int Extrusion = 16;
  /**
   * Fog has four access 3 fields of types 6, 1, 7 and 0, and isSupportedNode accepts it.
   */
  public static final int Fog = 17;
  /**
   * All nine of FontStyle's fields use access code 0, mixing types 12, 0, 1 and 7. isSupportedNode
   * rejects it along with Text.
   */
  public static final int FontStyle = 18;
  /**
   * Group's three fields (one type 14 X3DNode[] with access 3 and two type 10 with access 0) also
   * open Inline and close Billboard and Transform.
   */
  public static final int Group = 19;
  /**
   * Slot 20 holds GUIImageTexture. Its five fields are a type 4 Texture3D[], two access 0 booleans
   * and two type 12 String fields with access 3. PixelTexture, Texture and the first five fields
   * of GUIRendering repeat this layout exactly.
   */
  public static final int ImageTexture = 20;
  /**
   * At eighteen fields, IndexedFaceSet is the third-largest prototype, after GUIRendering with 40
   * and GUIViewpoint with 22. Six of its fields use type code 13 with an int[0] value, and four
   * are type 3 X3DNode fields with access 3.
   */
  public static final int IndexedFaceSet = 21;
  /**
   * IndexedLineSet's five fields match the first five of IndexedFaceSet in both type and access
   * codes. isSupportedNode accepts it.
   */
  public static final int IndexedLineSet = 22;
  /**
   * Inline is accepted by isSupportedNode. Its fourth field, type 12 with access 3, is the only
   * one of its fields with a String[] value.
   */
  public static final int Inline = 23;
  /**
   * LOD has three fields: one of type 14 with access 3, then one of type 10 and one of type 18,
   * both with access 0.
   */
  public static final int LOD = 24;
  /**
   * Slot 25 holds GUIMaterial, whose twelve fields all use access code 3. Among them is one type 3
   * X3DNode field; the rest are float, int and type 2 values.
   */
  public static final int Material = 25;
  /**
   * MovieTexture's nine fields repeat the last seven of AudioClip, with two access 0 booleans
   * inserted before the two access 2 fields. isSupportedNode rejects both kinds.
   */
  public static final int MovieTexture = 26;
  /**
   * NavigationInfo has thirteen fields. All but one use access code 3; the exception is a type 13
   * field with access 0.
   */
  public static final int NavigationInfo = 27;
  /**
   * Normal's sole field has the same codes as GUICoordinate's (type 21, access 3, int[0]), but
   * this slot holds a plain Normal rather than a GUI class.
   */
  public static final int Normal = 28;
  /**
   * NormalInterpolator shares all four of its type and access codes with CoordinateInterpolator,
   * and isSupportedNode accepts both.
   */
  public static final int NormalInterpolator = 29;
  /**
   * OrientationInterpolator uses type 16 for its access 3 value field and type 5 with a float
   * value for its access 2 field.
   */
  public static final int OrientationInterpolator = 30;
  /**
   * PixelTexture reuses the five-field layout of GUIImageTexture, yet isSupportedNode rejects it
   * while accepting GUIImageTexture and Texture.
   */
  public static final int PixelTexture = 31;
  /**
   * PlaneSensor has eight fields, five with access 3 and three with access 2. Four of them use
   * type 10 and two use type 9. It is unsupported.
   */
  public static final int PlaneSensor = 32;
  /**
   * Slot 33 holds GUIPointLight, whose seven fields all use access 3. It is supported, whereas
   * SpotLight at 43 is not.
   */
  public static final int PointLight = 33;
  /**
   * PointSet keeps only the first two fields of IndexedLineSet's layout, both type 3 X3DNode
   * fields with access 3.
   */
  public static final int PointSet = 34;
  /**
   * PositionInterpolator pairs a type 21 value field with access 3 and an access 2 field of type
   * 10.
   */
  public static final int PositionInterpolator = 35;
  /**
   * ProximitySensor has eight fields, three with access 3 and five with access 2. That is the most
   * access 2 fields of any prototype except GUITouchSensor, which has six. isSupportedNode rejects
   * it.
   */
  public static final int ProximitySensor = 36;
  /**
   * ScalarInterpolator's four fields carry the same type and access codes as Interpolator's at
   * slot 57: float with access 1, two type 18 float arrays with access 3, and a float with access
   * 2.
   */
  public static final int ScalarInterpolator = 37;
  /**
   * Script has one type 12 String[] field with access 3, followed by two access 0 booleans, and it
   * is rejected by isSupportedNode.
   */
  public static final int Script = 38;
  /**
   * Slot 39 holds GUIShape. Its six fields are two type 3 X3DNode fields with access 3, then four
   * fields with access 0 of types 10, 10, 2 and 0.
   */
  public static final int Shape = 39;
  /**
   * Sound has ten fields: nine with access 3, among them a type 3 field created with new
   * X3DNode[0], and one trailing access 0 boolean. isSupportedNode rejects it.
   */
  public static final int Sound = 40;
  /**
   * Sphere's only field is a type 7 float with access 0, and isSupportedNode returns false for
   * this code.
   */
  public static final int Sphere = 41;
  /**
   * SphereSensor has six fields: three with access 3 (types 0, 0 and 5), then three with access 2
   * (types 0, 5 and 10). It is unsupported.
   */
  public static final int SphereSensor = 42;
  /**
   * SpotLight has ten access 3 fields. Its type codes include every code of GUIPointLight plus two
   * more of type 7 and one more of type 10. isSupportedNode rejects it.
   */
  public static final int SpotLight = 43;
  /**
   * Switch has two access 3 fields: a type 14 X3DNode[] and a type 2 int value.
   */
  public static final int Switch = 44;
  /**
   * Text has four access 3 fields, one of them a type 3 X3DNode field built with new X3DNode[0].
   * isSupportedNode rejects it.
   */
  public static final int Text = 45;
  /**
   * Slot 46 holds GUITextureCoordinate. Its single field has type 20 with access 3, a type code
   * otherwise seen only in Extrusion.
   */
  public static final int TextureCoordinate = 46;
  /**
   * TextureTransform has four access 3 fields, three of type 9 and one of type 7. Type 9 also
   * appears in PlaneSensor and GUITouchSensor.
   */
  public static final int TextureTransform = 47;
  /**
   * Slot 48 holds GUITimeSensor. Its ten fields are five with access 3, four with access 2, and a
   * final type 2 int field with access 0.
   */
  public static final int TimeSensor = 48;
  /**
   * Slot 49 holds GUITouchSensor. Like GUITimeSensor, its last field is a type 2 int with access
   * 0; the six fields before it all use access 2.
   */
  public static final int TouchSensor = 49;
  /**
   * Transform has eight fields. The type 14 X3DNode[] field sits second, as in Billboard, and the
   * last two type 10 fields with access 0 also close Group and Billboard.
   */
  public static final int Transform = 50;
  /**
   * Slot 51 holds GUIViewpoint with 22 fields. Only two of them do not use access 3: a type 1
   * String field with access 0 and a type 8 double field with access 2.
   */
  public static final int Viewpoint = 51;
  /**
   * VisibilitySensor has six fields: the first three use access 3 and the last three use access 2.
   * isSupportedNode rejects this code.
   */
  public static final int VisibilitySensor = 52;
  /**
   * WorldInfo has two access 0 fields of types 12 and 1. isSupportedNode rejects it.
   */
  public static final int WorldInfo = 53;
  /**
   * Slot 54 holds GUIScene with sixteen fields. Five of them are type 14 X3DNode[] fields, and
   * every field except one type 2 int uses access 3.
   */
  public static final int Scene = 54;
  /**
   * Slot 55 holds a Texture instance whose five fields copy the GUIImageTexture layout, and
   * isSupportedNode accepts it.
   */
  public static final int Texture = 55;
  /**
   * Slot 56 holds GUIRendering, the largest prototype at 40 fields. After the five texture-layout
   * fields come two access 3 booleans, and all remaining 33 fields use access 0.
   */
  public static final int Rendering = 56;
  /**
   * Interpolator's four fields match ScalarInterpolator's codes exactly, so a node of either kind
   * exposes the same field types and access codes.
   */
  public static final int Interpolator = 57;
  /**
   * BooleanFilter has four boolean fields: one with access 1, then three with access 2.
   */
  public static final int BooleanFilter = 58;
  /**
   * BooleanSequencer opens with three access 1 fields (two booleans and a float), followed by a
   * type 18 float array with access 3. Next comes the only type 11 field, which uses boolean[0],
   * and finally a boolean with access 2.
   */
  public static final int BooleanSequencer = 59;
  /**
   * BooleanToggle has two boolean fields, the first with access 1 and the second with access 3.
   */
  public static final int BooleanToggle = 60;
  /**
   * BooleanTrigger pairs a type 8 double with access 1 and a boolean with access 2. It is the only
   * prototype whose access 1 field holds a double.
   */
  public static final int BooleanTrigger = 61;
  /**
   * IntegerSequencer shares its first four field codes with BooleanSequencer. It then has a type
   * 13 int[0] field with access 3 and a type 2 int field with access 2.
   */
  public static final int IntegerSequencer = 62;
  /**
   * IntegerTrigger has three fields whose access codes run 1, 3, 2: a boolean, then two type 2
   * ints.
   */
  public static final int IntegerTrigger = 63;
  /**
   * TimeTrigger has a boolean with access 1 and a double with access 2, the reverse of
   * BooleanTrigger's pairing of value kinds to access codes.
   */
  public static final int TimeTrigger = 64;
  /**
   * MultiTexture has six access 3 fields: three type 12 String[] fields, a float, an int and a
   * trailing type 14 X3DNode[].
   */
  public static final int MultiTexture = 65;
  /**
   * MultiTextureCoordinate's only field is a type 14 X3DNode[] with access 3, identical in codes
   * to MultiTextureTransform's.
   */
  public static final int MultiTextureCoordinate = 66;
  /**
   * This is the highest code and equals nodeTypeCount minus one; nodePrototypes has 68 entries, so
   * a larger code from getType has no prototype slot.
   */
  public static final int MultiTextureTransform = 67;


  // names of X3D node types
  protected static final String[] nodeNames = new String[] {
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString("")
  };


  // hash table mapping node fields to their names
  protected static final Hash fieldNameIndex = new Hash();


  // hash table mapping node fields to their access types
  protected static final Hash fieldTypeIndex = new Hash();


  // number of X3D node types
  protected static final int nodeTypeCount = 68;


  // prototypes of X3D nodes
  protected static X3DNode[] nodePrototypes = new X3DNode[] {
    new Anchor(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              1,
              3,
              new String[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {})
        }
    ),
    new Appearance(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {})
        }
    ),
    new AudioClip(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              1,
              3,
              new String[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              8,
              3,
              new double[] {}),
          createField(
              decodeString(""),
              8,
              3,
              new double[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {})
        }
    ),
    new Background(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              17,
              3,
              new int[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              17,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {})
        }
    ),
    new Billboard(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {})
        }
    ),
    new Box(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              10,
              0,
              new int[] {})
        }
    ),
    new Collision(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              3,
              0,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {})
        }
    ),
    new Color(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              17,
              3,
              new int[0])
        }
    ),
    new ColorInterpolator(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              1,
              new float[] {}),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              17,
              3,
              new int[0]),
          createField(
              decodeString(""),
              6,
              2,
              new int[] {})
        }
    ),
    new Cone(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {})
        }
    ),
    new GUICoordinate(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              21,
              3,
              new int[0])
        }
    ),
    new CoordinateInterpolator(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              1,
              new float[] {}),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              21,
              3,
              new int[0]),
          createField(
              decodeString(""),
              21,
              2,
              new int[0])
        }
    ),
    new Cylinder(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {})
        }
    ),
    new CylinderSensor(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {}),
          createField(
              decodeString(""),
              5,
              2,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              2,
              new int[] {})
        }
    ),
    new GUIDirectionalLight(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              6,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {})
        }
    ),
    new ElevationGrid(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              18,
              0,
              new float[0]),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {})
        }
    ),
    new Extrusion(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              20,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              16,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              20,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              21,
              0,
              new int[] {})
        }
    ),
    new Fog(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              6,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              1,
              3,
              new String[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {})
        }
    ),
    new FontStyle(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              12,
              0,
              new String[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              12,
              0,
              new String[] {}),
          createField(
              decodeString(""),
              1,
              0,
              new String[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              1,
              0,
              new String[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {})
        }
    ),
    new Group(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {})
        }
    ),
    new GUIImageTexture(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              4,
              3,
              new Texture3D[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0])
        }
    ),
    new IndexedFaceSet(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              13,
              0,
              new int[0]),
          createField(
              decodeString(""),
              13,
              0,
              new int[0]),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              13,
              0,
              new int[0]),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              13,
              0,
              new int[0]),
          createField(
              decodeString(""),
              21,
              0,
              new int[0]),
          createField(
              decodeString(""),
              13,
              0,
              new int[0]),
          createField(
              decodeString(""),
              13,
              0,
              new int[0]),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {})
        }
    ),
    new IndexedLineSet(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              13,
              0,
              new int[0]),
          createField(
              decodeString(""),
              13,
              0,
              new int[0])
        }
    ),
    new Inline(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[0])
        }
    ),
    new LOD(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              18,
              0,
              new float[0])
        }
    ),
    new GUIMaterial(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              6,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              6,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              6,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              2,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {})
        }
    ),
    new MovieTexture(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              8,
              3,
              new double[] {}),
          createField(
              decodeString(""),
              8,
              3,
              new double[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {})
        }
    ),
    new NavigationInfo(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              18,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              13,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {})
        }
    ),
    new Normal(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              21,
              3,
              new int[0])
        }
    ),
    new NormalInterpolator(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              1,
              new float[] {}),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              21,
              3,
              new int[0]),
          createField(
              decodeString(""),
              21,
              2,
              new int[0])
        }
    ),
    new OrientationInterpolator(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              1,
              new float[] {}),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              16,
              3,
              new float[0]),
          createField(
              decodeString(""),
              5,
              2,
              new float[] {})
        }
    ),
    new PixelTexture(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              4,
              3,
              new Texture3D[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0])
        }
    ),
    new PlaneSensor(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              9,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              9,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {}),
          createField(
              decodeString(""),
              10,
              2,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              2,
              new int[] {})
        }
    ),
    new GUIPointLight(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              6,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {})
        }
    ),
    new PointSet(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {})
        }
    ),
    new PositionInterpolator(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              1,
              new float[] {}),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              21,
              3,
              new int[0]),
          createField(
              decodeString(""),
              10,
              2,
              new int[] {})
        }
    ),
    new ProximitySensor(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {}),
          createField(
              decodeString(""),
              10,
              2,
              new int[] {}),
          createField(
              decodeString(""),
              5,
              2,
              new float[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {})
        }
    ),
    new ScalarInterpolator(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              1,
              new float[] {}),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              7,
              2,
              new float[] {})
        }
    ),
    new Script(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {})
        }
    ),
    new GUIShape(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {})
        }
    ),
    new Sound(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {})
        }
    ),
    new Sphere(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              0,
              new float[] {})
        }
    ),
    new SphereSensor(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              5,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {}),
          createField(
              decodeString(""),
              5,
              2,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              2,
              new int[] {})
        }
    ),
    new SpotLight(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              6,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {})
        }
    ),
    new Switch(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              2,
              3,
              new int[] {})
        }
    ),
    new Text(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {})
        }
    ),
    new GUITextureCoordinate(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              20,
              3,
              new int[0])
        }
    ),
    new TextureTransform(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              9,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              9,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              9,
              3,
              new int[] {})
        }
    ),
    new GUITimeSensor(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              8,
              3,
              new double[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              8,
              3,
              new double[] {}),
          createField(
              decodeString(""),
              8,
              3,
              new double[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {}),
          createField(
              decodeString(""),
              7,
              2,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {})
        }
    ),
    new GUITouchSensor(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              10,
              2,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              2,
              new int[] {}),
          createField(
              decodeString(""),
              9,
              2,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {})
        }
    ),
    new Transform(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              5,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              5,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              10,
              0,
              new int[] {})
        }
    ),
    new GUIViewpoint(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              5,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              1,
              0,
              new String[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {})
        }
    ),
    new VisibilitySensor(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              10,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {})
        }
    ),
    new WorldInfo(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              12,
              0,
              new String[0]),
          createField(
              decodeString(""),
              1,
              0,
              new String[] {})
        }
    ),
    new GUIScene(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0]),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              3,
              3,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0])
        }
    ),
    new Texture(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              4,
              3,
              new Texture3D[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0])
        }
    ),
    new GUIRendering(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              4,
              3,
              new Texture3D[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {}),
          createField(
              decodeString(""),
              18,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              6,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              6,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              0,
              0,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              3,
              0,
              new X3DNode[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              6,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              6,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              6,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              6,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              1,
              0,
              new String[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              2,
              0,
              new int[] {}),
          createField(
              decodeString(""),
              1,
              0,
              new String[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {}),
          createField(
              decodeString(""),
              7,
              0,
              new float[] {})
        }
    ),
    new Interpolator(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              1,
              new float[] {}),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              7,
              2,
              new float[] {})
        }
    ),
    new BooleanFilter(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              1,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {})
        }
    ),
    new BooleanSequencer(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              1,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              1,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              1,
              new float[] {}),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              11,
              3,
              new boolean[0]),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {})
        }
    ),
    new BooleanToggle(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              1,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              3,
              new boolean[] {})
        }
    ),
    new BooleanTrigger(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              8,
              1,
              new double[] {}),
          createField(
              decodeString(""),
              0,
              2,
              new boolean[] {})
        }
    ),
    new IntegerSequencer(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              1,
              new boolean[] {}),
          createField(
              decodeString(""),
              0,
              1,
              new boolean[] {}),
          createField(
              decodeString(""),
              7,
              1,
              new float[] {}),
          createField(
              decodeString(""),
              18,
              3,
              new float[0]),
          createField(
              decodeString(""),
              13,
              3,
              new int[0]),
          createField(
              decodeString(""),
              2,
              2,
              new int[] {})
        }
    ),
    new IntegerTrigger(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              1,
              new boolean[] {}),
          createField(
              decodeString(""),
              2,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              2,
              2,
              new int[] {})
        }
    ),
    new TimeTrigger(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              0,
              1,
              new boolean[] {}),
          createField(
              decodeString(""),
              8,
              2,
              new double[] {})
        }
    ),
    new MultiTexture(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              7,
              3,
              new float[] {}),
          createField(
              decodeString(""),
              6,
              3,
              new int[] {}),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              12,
              3,
              new String[0]),
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0])
        }
    ),
    new MultiTextureCoordinate(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0])
        }
    ),
    new MultiTextureTransform(
        "",
        new X3DField[] {
          createField(
              decodeString(""),
              14,
              3,
              new X3DNode[0])
        }
    )
  };


  // creates a field and registers its name and access type
  private static final GUIField createField(String name, int type, int accessType, Object userData) {
    // The GUIField receives only the type code, the access code and userData; the name never
    // reaches the field object and is kept only in fieldNameIndex. In every call here userData is
    // an empty typed array, and each type code is paired with a single array element type
    // throughout, for example 0 with boolean[], 8 with double[] and 3 with X3DNode[].
    GUIField f = new GUIField(type, accessType, userData);
    // Keying by the field object lets a field's name be found later from the instance alone.
    // Because this runs while nodePrototypes is being initialized, fieldNameIndex must already be
    // constructed, which its earlier declaration ensures.
    fieldNameIndex.put(f, name);
    // The access code is boxed because the table stores objects. It repeats the accessType already
    // given to the GUIField constructor, so the two must be passed the same value.
    fieldTypeIndex.put(f, new Integer(accessType));
    // The caller gets the same instance that was just registered, so the keys in both tables are
    // exactly the objects placed in each prototype's X3DField array.
    return f;
  }


  // determines if X3D node is supported by the player
  public static final boolean isSupportedNode(X3DNode node) {
    // A null node counts as unsupported rather than causing a call on null, so a possibly absent
    // node can be passed directly.
    if (node==null)
      return false;
    // The decision depends only on the integer code returned by getType, not on the node's class.
    // A GUI subclass sitting in a slot is therefore judged by the code it reports.
    int t = node.getType();
    // Twenty-one codes are rejected; any other value returns true, including codes outside 0 to
    // 67. For example, a node whose getType returns 5 (Box) gets false, and one returning 50
    // (Transform) gets true.
    if (t==Node.AudioClip || t==Node.Billboard || t==Node.Box || t==Node.Cone ||
        t==Node.Cylinder || t==Node.CylinderSensor || t==Node.ElevationGrid ||
        t==Node.Extrusion || t==Node.FontStyle || t==Node.MovieTexture ||
        t==Node.PixelTexture || t==Node.PlaneSensor || t==Node.ProximitySensor ||
        t==Node.Script || t==Node.Sound || t==Node.Sphere || t==Node.SphereSensor ||
        t==Node.SpotLight || t==Node.Text || t==Node.VisibilitySensor || t==Node.WorldInfo)
      return false;
    else
      return true;
  }


  /**
   * Transforms each character by XOR with a repeating five-value key. Since XOR with the same key
   * reverses itself, running this method twice on a string returns the original characters.
   */
  private static String decodeString(String s) {
    // toCharArray gives a new array, so rewriting it in place leaves the argument string
    // unchanged.
    char[] st = s.toCharArray();
    int len = st.length;
    // The key is chosen from the character's index, so every call starts its key cycle at 100.
    // Each character's result depends only on its own value and position, not on the characters
    // before it.
    for (int i=0; i<len; ++i) {
      int k;
      // The remainder cycles 0, 1, 2, 3, 4, selecting keys 100, 61, 22, 108 and 73. For example,
      // index 7 gives 7 % 5 = 2, which selects key 22.
      switch (i%5) {
        case 0: k = 100; break;
        case 1: k = 61; break;
        case 2: k = 22; break;
        case 3: k = 108; break;
        // The default branch covers remainder 4, the only value left, because i starts at zero and
        // only increases.
        default: k = 73;
      }
      // The compound ^= narrows the result back to char without an explicit cast. Every key is
      // below 128, so only the low seven bits can change and higher bits of a character are kept.
      // For example, 'A' (65) at index 1 meets key 61, and 65 ^ 61 = 124, which is '|'.
      st[i] ^= k;
    }
    // A new String is built from the rewritten array, so the result always has the same length as
    // the input.
    return new String(st);
  }

}
