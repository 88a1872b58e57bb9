package wobs.scene3d.io;

import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;

import java.io.DataInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;

public class WF3DParser21 implements Runnable
{
  private static final NodePortEventSpec findSpec(NodePortEventSpec[][] paramArrayOfNodePortEventSpec, int paramInt1, int paramInt2)
  {
    for (int i=0; i < paramArrayOfNodePortEventSpec.length; i++)
      for (int j=0; j < paramArrayOfNodePortEventSpec[i].length; j++)
      {
        NodePortEventSpec portFieldMap$NodePortEventSpec = paramArrayOfNodePortEventSpec[i][j];
        if ((portFieldMap$NodePortEventSpec.portIndex == paramInt1) && ((portFieldMap$NodePortEventSpec.sideIndex == 255) || (portFieldMap$NodePortEventSpec.sideIndex == paramInt2)))
          return (portFieldMap$NodePortEventSpec);
      }
    return (null);
  }

  private static byte[][] fieldEncodings = {};

  int initialCapacity = 50;
  private Hashtable nodesByName = new Hashtable();
  private Hashtable pendingScenes = new Hashtable();
  private Hashtable pendingStreams = new Hashtable();
  public boolean cancelled = false;
  private IntWrapper portCounter = IntWrapper.of(50);
  private PortBundle outPorts;
  private PortBundle inPorts;
  private float coordScale;
  private int bitByte;
  private int bitCount;
  private boolean eagerRoutes = false;
  private Browser browser;

  public void bindNodePorts(GUINode paramGUINode)
  {
    if ((paramGUINode == null) || (this.inPorts == null) || (outPorts == null))
      return;
    if (paramGUINode.getType() == 54)
      if (paramGUINode.getNode(2).getString(3).equals(xorString("")))
      {
        NodePortEventSpec[] arrayOfNodePortEventSpec = GUIScene.alternateInports;
        for (int i=0; i < arrayOfNodePortEventSpec.length; i++)
        {
          NodePortEventSpec localNodePortEventSpec = arrayOfNodePortEventSpec[i];
          Port localPort = this.inPorts.getOriginalPort(localNodePortEventSpec.sideIndex);
          if (localPort != null)
            paramGUINode.getInportStorage().put(localNodePortEventSpec, localPort);
        }
      }
      else
      {
        NodePortEventSpec[] arrayOfNodePortEventSpec = GUIScene.defaultInports;
        for (int i=0; i < arrayOfNodePortEventSpec.length; i++)
        {
          NodePortEventSpec localNodePortEventSpec = arrayOfNodePortEventSpec[i];
          Port localPort = this.inPorts.getOriginalPort(localNodePortEventSpec.sideIndex);
          if (localPort != null)
            paramGUINode.getInportStorage().put(localNodePortEventSpec, localPort);
        }
        Port localPort = this.inPorts.getOriginalPort(30);
        if (localPort != null)
          paramGUINode.getInportStorage().put(GUIScene.ports30Spec[0], localPort);
      }
    if (paramGUINode.getType() == 56)
    {
      Port localPort = this.inPorts.getOriginalPort(18);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[0], localPort);
      localPort = this.inPorts.getOriginalPort(19);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[1], localPort);
      localPort = this.inPorts.getOriginalPort(20);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[2], localPort);
      localPort = this.inPorts.getOriginalPort(21);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[3], localPort);
      localPort = this.inPorts.getOriginalPort(22);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[4], localPort);
      localPort = this.inPorts.getOriginalPort(31);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[5], localPort);
      localPort = this.inPorts.getOriginalPort(32);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[6], localPort);
      localPort = this.inPorts.getOriginalPort(33);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[7], localPort);
      localPort = this.inPorts.getOriginalPort(34);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[8], localPort);
      localPort = this.inPorts.getOriginalPort(35);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[9], localPort);
      localPort = this.inPorts.getOriginalPort(36);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[10], localPort);
      localPort = this.inPorts.getOriginalPort(37);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[11], localPort);
      localPort = this.inPorts.getOriginalPort(38);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[12], localPort);
      localPort = this.inPorts.getOriginalPort(39);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[13], localPort);
      localPort = this.inPorts.getOriginalPort(40);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[14], localPort);
      localPort = this.inPorts.getOriginalPort(23);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[15], localPort);
      localPort = this.inPorts.getOriginalPort(24);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[16], localPort);
      localPort = this.inPorts.getOriginalPort(25);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[17], localPort);
      localPort = this.inPorts.getOriginalPort(28);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[18], localPort);
      localPort = this.inPorts.getOriginalPort(29);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[19], localPort);
      localPort = this.inPorts.getOriginalPort(26);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[20], localPort);
      localPort = this.inPorts.getOriginalPort(27);
      if (localPort != null)
        paramGUINode.getInportStorage().put(GUIScene.secondaryInports[21], localPort);
    }
    for (int i=0; i < fieldEncodings[paramGUINode.getType()].length; i++) // length field iterator
    {
      Port localPort = this.inPorts.getOriginalPort(this.portCounter.intValue());
      if (localPort != null)
      {
        NodePortEventSpec localNodePortEventSpec = findSpec(paramGUINode.getInportListing(), i, 1);
        if (localNodePortEventSpec != null)
          paramGUINode.getInportStorage().put(localNodePortEventSpec, localPort);
      }
      localPort = this.outPorts.getOriginalPort(this.portCounter.intValue());
      if (localPort != null)
      {
        NodePortEventSpec localNodePortEventSpec = findSpec(paramGUINode.getOutportListing(), i, 1);
        if (localNodePortEventSpec != null)
          paramGUINode.getOutportStorage().put(localNodePortEventSpec, localPort);
      }
      this.portCounter.increment();
      if (paramGUINode.getField(i).getType() == 0)
      {
        localPort = this.inPorts.getOriginalPort(this.portCounter.intValue());
        if (localPort != null)
        {
          NodePortEventSpec localNodePortEventSpec = findSpec(paramGUINode.getInportListing(), i, 0);
          if (localNodePortEventSpec != null)
            paramGUINode.getInportStorage().put(localNodePortEventSpec, localPort);
        }
        localPort = this.outPorts.getOriginalPort(this.portCounter.intValue());
        if (localPort != null)
        {
          NodePortEventSpec localNodePortEventSpec = findSpec(paramGUINode.getOutportListing(), i, 0);
          if (localNodePortEventSpec != null)
            paramGUINode.getOutportStorage().put(localNodePortEventSpec, localPort);
        }
        this.portCounter.increment();
      }
      if (paramGUINode.getField(i).getValue() instanceof X3DNode[])
      {
        X3DNode[] arrayOfX3DNode = paramGUINode.getNodeArray(i);
        for (int j=0; j < arrayOfX3DNode.length; j++)
          bindNodePorts((GUINode)arrayOfX3DNode[j]);
      }
    }
    if ((paramGUINode.getInportStorage().size() > 0) || (paramGUINode.getOutportStorage().size() > 0) || ((paramGUINode.getType() == 39) && (((GUINode)paramGUINode.getNode(0).getNode(0)).isPortsExported())))
      paramGUINode.setPortsExported(true);
  }

  private WF3DParser21(Browser paramBrowser)
  {
    this.browser = paramBrowser;
  }

  public static GUIScene parse(URL paramURL, boolean paramBoolean1, boolean paramBoolean2, Browser paramBrowser, PortBundle paramPortBundle1, PortBundle paramPortBundle2)
  {
    WF3DParser21 localWF3DParser21 = new WF3DParser21(paramBrowser);
    localWF3DParser21.inPorts = paramPortBundle1;
    localWF3DParser21.outPorts = paramPortBundle2;
    return localWF3DParser21.parseScene(paramURL, paramBoolean1, paramBoolean2);
  }

  public void run()
  {
    try
    {
      readNodeBodies((GUIScene)this.pendingScenes.get(Thread.currentThread().getName()), (DataInputStream)this.pendingStreams.get(Thread.currentThread().getName()));
      this.pendingScenes.remove(Thread.currentThread().getName());
      this.pendingStreams.remove(Thread.currentThread().getName());
    }
    catch (Exception localException)
    {
	    localException.printStackTrace();
    }
  }

  private GUIScene parseScene(URL paramURL, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.cancelled = false;
    this.eagerRoutes = paramBoolean2;
    GUIScene localGUIScene = (GUIScene)NodeUtils.newGUINode("", 54);
    try
    {
      DataInputStream localDataInputStream = new DataInputStream(new GZIPInputStream(this.browser.getResource(paramURL), 2048));
      float f = localDataInputStream.readFloat();
      if (f < 0.0F)
      {
        String str = localDataInputStream.readUTF();
        this.browser.displayText(str);
      }
      localGUIScene.setCoordinatePrecision(localDataInputStream.read());
      localGUIScene.setTexturePrecision(localDataInputStream.read());
      this.coordScale = (localDataInputStream.readFloat() / ((1 << localGUIScene.getCoordinatePrecision() - 1) - 1));
      readNode(localGUIScene, localDataInputStream, localGUIScene);
      readRoutes(localGUIScene, localDataInputStream);
      localGUIScene.setRootNode((GUINode)localGUIScene.getNode(3));
      if (paramBoolean1)
      {
        localGUIScene.isStreaming = true;
        this.pendingScenes.put(paramURL.getFile(), localGUIScene);
        this.pendingStreams.put(paramURL.getFile(), localDataInputStream);
        new Thread(this, paramURL.getFile()).start();
      }
      else
      {
        readNodeBodies(localGUIScene, localDataInputStream);
        localDataInputStream.close();
      }
    }
    catch (Exception localException)
    {
	    localException.printStackTrace();
      localGUIScene = null;
    }
    return (localGUIScene);
  }

  private X3DNode readNode(X3DNode paramX3DNode, DataInputStream paramDataInputStream, GUIScene paramGUIScene)
  {
    try
    {
      String localString = paramDataInputStream.readUTF();
      int i = paramDataInputStream.read();
      if ((i & 0xFF) == 255)
        return (null);
      int j = fieldEncodings[i].length;
      if (i == 54)
      {
        paramX3DNode.name = localString;
      }
      else
      {
        paramX3DNode = (X3DNode)NodeUtils.newGUINode(localString, i);
      }
      if ((paramGUIScene != null) && (paramX3DNode.getName().length() > 0) && (!paramX3DNode.getName().startsWith(xorString(""))))
      {
        X3DNode localX3DNode;
        if ((localX3DNode = (X3DNode)this.nodesByName.get(paramX3DNode.getName())) != null)
        {
          if (localX3DNode.equals(paramGUIScene.getNode(3)))
            return (localX3DNode);
          return (localX3DNode.createUSEInstance());
        }
        this.nodesByName.put(paramX3DNode.getName(), paramX3DNode);
      }
      for (int k=0; k < j; k++)
      {
        int n = fieldEncodings[i][k];
        int i1 = n >> 2;
        int i2 = n & 0x3;
        Object localObject;
        if (paramX3DNode.getType() == 21)
        {
          if (k == 3)
            localObject = readIndices(paramX3DNode.getBoolean(2), paramDataInputStream);
          else if (k == 4)
            localObject = readIndices(true, paramDataInputStream);
          else if (k == 11)
            localObject = readIndices(paramX3DNode.getBoolean(10), paramDataInputStream);
          else if (k == 13)
            localObject = readIndices(true, paramDataInputStream);
          else
            localObject = readFieldValue(i1, paramDataInputStream, paramGUIScene);
        }
        else if (paramX3DNode.getType() == 10)
          localObject = readPoints3D(paramDataInputStream, paramGUIScene);
        else if (paramX3DNode.getType() == 46)
          localObject = readPoints2D(paramDataInputStream, paramGUIScene);
        else if (paramX3DNode.getType() == 11)
        {
          if (k == 2)
            localObject = readQuantizedArray(paramX3DNode.getFloatArray(1).length, paramDataInputStream, paramGUIScene);
          else
            localObject = readFieldValue(i1, paramDataInputStream, paramGUIScene);
        }
        else
        {
          localObject = readFieldValue(i1, paramDataInputStream, paramGUIScene);
        }
        paramX3DNode.getField(k).set(localObject);
      }
      if (i == 54)
        bindNodePorts((GUINode)paramX3DNode);
      return (paramX3DNode);
    }
    catch (Exception localException)
    {
	  localException.printStackTrace();
    }
    return (null);
  }

  private void applyKeyedNode(int paramInt, X3DNode paramX3DNode)
  {
  }

  private void readNodeBodies(GUIScene paramGUIScene, DataInputStream paramDataInputStream)
  {
    ArrayWrapper$Obj localObj = paramGUIScene.createStreamNodeList();
    try
    {
      paramGUIScene.getNodeList().clear();
      paramDataInputStream.readBoolean();
      Vector localVector = new Vector();
      for (int j=0; j < localObj.getSize(); j++)
      {
        if (this.cancelled)
        {
          paramDataInputStream.close();
          return;
        }
        short s1;
        if ((s1 = paramDataInputStream.readShort()) < 0)
        {
          paramGUIScene.getNodeList().addElement(paramGUIScene.getNode(paramDataInputStream.readUTF()));
        }
        else
        {
          X3DNode localX3DNode = (X3DNode)localObj.getValue(s1);
          paramGUIScene.getNodeList().addElement(localX3DNode);
          int k;
          if (localX3DNode.getType() == 39)
          {
            k = paramDataInputStream.read();
            X3DNode localX3DNode1 = localX3DNode.getNode(1);
            if (localX3DNode1.getType() == 21)
            {
              if (k != 255)
              {
                if ((k & 0x1) == 0)
                  localX3DNode1.getNode(1).getField(0).set(readPoints3D(paramDataInputStream, paramGUIScene));
                localX3DNode1.getField(4).set(readIndices(true, paramDataInputStream));
                localX3DNode1.getField(13).set(readIndices(true, paramDataInputStream));
                if ((k & 0x2) == 0)
                  localX3DNode1.getNode(6).getField(0).set(readPoints2D(paramDataInputStream, paramGUIScene));
              }
              localVector.addElement(localX3DNode.getNode(0).getNode(0).getIntArray(1));
              localVector.addElement(localX3DNode.getNode(0).getNode(1));
              localVector.addElement(localX3DNode.getNode(0).getNode(0).getNode(6));
              if (!this.eagerRoutes)
              {
                applyKeyedNode(((int[])localVector.elementAt(0))[0], (X3DNode)localVector.elementAt(1));
                applyKeyedNode(0, (X3DNode)localVector.elementAt(2));
                localVector.removeAllElements();
              }
              if ((k & 0x10) == 0)
              {
                localX3DNode1.getField(3).set(readIndices(localX3DNode1.getBoolean(2), paramDataInputStream));
                if ((k & 0x4) == 0)
                  localX3DNode1.getNode(0).getField(0).set(readFieldValue(17, paramDataInputStream, paramGUIScene));
                localX3DNode1.getField(11).set(readIndices(localX3DNode1.getBoolean(10), paramDataInputStream));
                if ((k & 0x8) == 0)
                  localX3DNode1.getNode(5).getField(0).set(readFieldValue(21, paramDataInputStream, paramGUIScene));
              }
            }
            else if (localX3DNode1.getType() == 34)
            {
              if ((k != 255) && ((k & 0x1) == 0))
                localX3DNode1.getNode(1).getField(0).set(readPoints3D(paramDataInputStream, paramGUIScene));
              if (((k & 0x10) == 0) && ((k & 0x4) == 0))
                localX3DNode1.getNode(0).getField(0).set(readFieldValue(17, paramDataInputStream, paramGUIScene));
            }
          }
          else if (localX3DNode.getType() == 11)
          {
            localX3DNode.getField(1).set((float[])readFieldValue(localX3DNode.getField(1).getType(), paramDataInputStream, paramGUIScene));
            localX3DNode.getField(2).set(readQuantizedArray(localX3DNode.getFloatArray(1).length, paramDataInputStream, paramGUIScene));
          }
          else if (X3DNode.isInterpolator(localX3DNode.getType()))
          {
            localX3DNode.getField(2).set(readFieldValue(localX3DNode.getField(2).getType(), paramDataInputStream, paramGUIScene));
            localX3DNode.getField(1).set(readFieldValue(localX3DNode.getField(1).getType(), paramDataInputStream, paramGUIScene));
          }
        }
      }
      localVector.addElement(paramGUIScene.getNode(5));
      for (int m=0; m < localVector.size(); m++)
      {
        if (this.cancelled)
        {
          return;
        }
        if ((localVector.elementAt(m) instanceof int[]))
          applyKeyedNode(((int[])localVector.elementAt(m))[0], (X3DNode)localVector.elementAt(m + 1));
        else
          applyKeyedNode(0, (X3DNode)localVector.elementAt(m));
      }
      paramGUIScene.isStreaming = false;
      paramDataInputStream.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  private void readRoutes(GUIScene paramGUIScene, DataInputStream paramDataInputStream)
    throws Exception
  {
    int i;
    for (i = paramDataInputStream.readInt(); --i >= 0; )
    {
      paramGUIScene.addRoute(paramGUIScene.getNode(paramDataInputStream.readUTF()).getField(paramDataInputStream.read()), paramGUIScene.getNode(paramDataInputStream.readUTF()).getField(paramDataInputStream.read()));
    }
  }

  private Object readPoints2D(DataInputStream paramDataInputStream, GUIScene paramGUIScene)
    throws Exception
  {
    int i = paramDataInputStream.readInt();
    float[] arrayOfFloat;
    Object localObject = arrayOfFloat = new float[i];
    if (i < 2)
    {
      localObject = new float[0];
    }
    else
    {
      float f = 1.0F / ((1 << paramGUIScene.getTexturePrecision() - 1) - 1);
      arrayOfFloat[0] = (paramDataInputStream.readInt() * f);
      arrayOfFloat[1] = (paramDataInputStream.readInt() * f);

      int k = 10;

      int i1 = 0;
      int i2 = 0;
      int i3 = 1;
      int n = 2;
      while (n < arrayOfFloat.length)
      {
        if (--i3 == 0)
        {
          if (readBits(1, false, paramDataInputStream) != 0)
            i2 = readBits(5, false, paramDataInputStream) + 1;
          if (readBits(1, false, paramDataInputStream) != 0)
            i1 = readBits(5, false, paramDataInputStream) + 1;
          i3 = k;
        }
        arrayOfFloat[n] = (arrayOfFloat[(n++ - 2)] + readBits(i2, true, paramDataInputStream) * f);
        arrayOfFloat[n] = (arrayOfFloat[(n++ - 2)] + readBits(i1, true, paramDataInputStream) * f);
      }
      this.bitCount = (this.bitByte = 0);
      localObject = arrayOfFloat;
    }
    return (localObject);
  }

  private Object readPoints3D(DataInputStream paramDataInputStream, GUIScene paramGUIScene)
    throws Exception
  {
    int i = paramDataInputStream.readInt();
    float[] arrayOfFloat = new float[i];
    Object localObject = arrayOfFloat;
    if (i < 3)
    {
      localObject = new float[0];
    }
    else
    {
      arrayOfFloat[0] = (readBits(paramGUIScene.getCoordinatePrecision(), true, paramDataInputStream) * this.coordScale);
      arrayOfFloat[1] = (readBits(paramGUIScene.getCoordinatePrecision(), true, paramDataInputStream) * this.coordScale);
      arrayOfFloat[2] = (readBits(paramGUIScene.getCoordinatePrecision(), true, paramDataInputStream) * this.coordScale);

      int j = 6;

      int m = 0;
      int n = 0;
      int i1 = 0;
      int i2 = 1;
      int i3 = 3;
      while (i3 < arrayOfFloat.length)
      {
        if (--i2 == 0)
        {
          if (readBits(1, false, paramDataInputStream) != 0)
            i1 = readBits(5, false, paramDataInputStream);
          if (readBits(1, false, paramDataInputStream) != 0)
            n = readBits(5, false, paramDataInputStream);
          if (readBits(1, false, paramDataInputStream) != 0)
            m = readBits(5, false, paramDataInputStream);
          i2 = j;
        }
        arrayOfFloat[i3] = (arrayOfFloat[(i3++ - 3)] + this.coordScale * readBits(i1, true, paramDataInputStream));
        arrayOfFloat[i3] = (arrayOfFloat[(i3++ - 3)] + this.coordScale * readBits(n, true, paramDataInputStream));
        arrayOfFloat[i3] = (arrayOfFloat[(i3++ - 3)] + this.coordScale * readBits(m, true, paramDataInputStream));
      }
      this.bitCount = (this.bitByte = 0);
      localObject = arrayOfFloat;
    }
    return (localObject);
  }

  private Object readQuantizedArray(int paramInt, DataInputStream paramDataInputStream, GUIScene paramGUIScene)
    throws Exception
  {
    int i = paramDataInputStream.readInt();
    float[] arrayOfFloat = new float[i];
    if (i < 3)
    {
      arrayOfFloat = new float[0];
    }
    else
    {
      float f = paramDataInputStream.readFloat() / ((1 << paramGUIScene.getCoordinatePrecision() - 1) - 1);
      int j = arrayOfFloat.length / paramInt;
      for (int k=0; k < j; k++)
      {
        arrayOfFloat[k] = (readBits(paramGUIScene.getCoordinatePrecision(), true, paramDataInputStream) * f);
        int n = readBits(5, false, paramDataInputStream);
        for (int i1=1; i1 < paramInt; i1++)
          arrayOfFloat[(k + i1 * j)] = (arrayOfFloat[(k + (i1 - 1) * j)] + readBits(n, true, paramDataInputStream) * f);
      }
      this.bitCount = (this.bitByte = 0);
    }
    return (arrayOfFloat);
  }

  private Object readIndices(boolean paramBoolean, DataInputStream paramDataInputStream)
    throws Exception
  {
    int i = paramDataInputStream.readInt();
    int j = i;
    if (paramBoolean)
      j = i / 4 * 3;
    int[] arrayOfInt = new int[i];
    Object localObject = arrayOfInt;
    if (i <= 0)
    {
      localObject = arrayOfInt;
    }
    else
    {
      int k = 9;

      int n = 0;
      int i1 = 1;
      arrayOfInt[0] = readBits(16, false, paramDataInputStream);
      for (int i2 = 1; i2 < j; i2++)
      {
        if (--i1 == 0)
        {
          if (readBits(1, false, paramDataInputStream) != 0)
            n = readBits(5, false, paramDataInputStream);
          i1 = k;
        }
        arrayOfInt[i2] = (arrayOfInt[(i2 - 1)] + readBits(n, true, paramDataInputStream));
      }
      if (paramBoolean)
      {
        // expand triangles into index quadruples terminated by -1
        for (int i3 = arrayOfInt.length; i3 > 0; i3--)
        {
          arrayOfInt[(--i3)] = -1;
          j--;
          arrayOfInt[(--i3)] = arrayOfInt[j];
          j--;
          arrayOfInt[(--i3)] = arrayOfInt[j];
          j--;
          arrayOfInt[i3] = arrayOfInt[j];
        }
      }
      this.bitCount = (this.bitByte = 0);
      localObject = arrayOfInt;
    }
    return (localObject);
  }

  private Object readFieldValue(int paramInt, DataInputStream paramDataInputStream, GUIScene paramGUIScene)
    throws Exception
  {
    int i;
    int j;
    if (paramInt < 11)
    {
      j = 1;
      i = paramInt;
    }
    else
    {
      j = paramDataInputStream.readInt();
      i = paramInt - 11;
    }
    Object localObject1 = null;
    if (i == 0)
    {
      boolean[] arrayOfBoolean;
      Object localObject2 = arrayOfBoolean = new boolean[j];
      for (int k=0; k < j; k++)
        arrayOfBoolean[k] = paramDataInputStream.readBoolean();
      localObject1 = localObject2;
    }
    else if (i == 1)
    {
      String[] arrayOfString;
      Object localObject3 = arrayOfString = new String[j];
      for (int m=0; m < j; m++)
        arrayOfString[m] = paramDataInputStream.readUTF();
      localObject1 = localObject3;
    }
    else if ((i != 2) && (i != 6))
    {
      int i1;
      if (i == 3)
      {
        X3DNode[] arrayOfX3DNode;
        Object localObject4 = arrayOfX3DNode = new X3DNode[j];
        for (i1 = 0; i1 < j; i1++)
          arrayOfX3DNode[i1] = readNode(null, paramDataInputStream, paramGUIScene);
        localObject1 = localObject4;
      }
      else if (i == 4)
      {
        Texture3D[] arrayOfTexture3D;
        Object localObject5 = arrayOfTexture3D = new Texture3D[1];
        arrayOfTexture3D[0] = new Texture3D();
        localObject1 = localObject5;
      }
      else if ((i == 5) || (i == 7) || (i == 9) || (i == 10))
      {
        float[] arrayOfFloat2;
        if (paramInt == 5)
          j = 4;
        if (paramInt == 10)
          j = 3;
        if (paramInt == 9)
          j = 2;

        Object localObject7 = arrayOfFloat2 = new float[j];
        for (i1 = 0; i1 < j; i1++)
          arrayOfFloat2[i1] = paramDataInputStream.readFloat();
        localObject1 = localObject7;
      }
      else if (i == 8)
      {
        Object localObject8;
        double[] arrayOfDouble;
        localObject1 = localObject8 = arrayOfDouble = new double[1];
        arrayOfDouble[0] = paramDataInputStream.readDouble();

      }
    }
    else
    {
      int[] arrayOfInt;
      Object localObject9 = arrayOfInt = new int[j];
      for (int n = 0; n < j; n++)
        arrayOfInt[n] = paramDataInputStream.readInt();
      localObject1 = localObject9;
    }
    Object localObject8 = localObject1;
    return (localObject8);
  }

  private int readBits(int paramInt, boolean paramBoolean, DataInputStream paramDataInputStream)
    throws Exception
  {
    int i = 0;

    int j = paramInt;
    while (j > 0)
    {
      if (this.bitCount == 0)
      {
        this.bitByte = paramDataInputStream.read();
        this.bitCount = 8;
      }
      i = i << 1 | this.bitByte >> this.bitCount - 1 & 0x1;
      this.bitCount -= 1;
      j--;
    }
    if (paramBoolean)
      i = i << 32 - paramInt >> 32 - paramInt;
    return (i);
  }

  private static String xorString(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    for (int i=0; i < arrayOfChar.length; i++)
    {
      switch (i % 5)
      {
      case 0:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ 'x');
        break;
      case 1:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ '$');
        break;
      case 2:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ 'u');
        break;
      case 3:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ 'u');
        break;
      default:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ 'R');
      }

    }
    return (new String(arrayOfChar));
  }
}
