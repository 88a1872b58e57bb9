/*
 * Shows read-only statistics about the loaded 3D scene in a two-column grid of captions and value
 * labels. The constructor only lays out blank value labels, and refreshLabels fills them on each
 * call by querying the data model, the current OpenGL context and the properties panel. The shape,
 * texture and polygon counters each walk the GUI scene tree and consider nodes of type 39, and the
 * texture figures further require child node 1 to be of type 21. The texture figures also track
 * seen images in a Hash, so a Texture3D shared by several shapes is counted once. Captions and
 * unit suffixes come from Messages, looked up with keys produced by decodeString.
 */
package wobs.scene3d.gui.tabs;

import com.galnotec.player.PlayerTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.swing.JLabel;
import javax.swing.JPanel;

import wobs.scene3d.GBC;
import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.Scene3DPropertiesPanel;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DShapeNode;

public class InfoPropertiesPanel extends JPanel implements ActionListener
{
   private static final long serialVersionUID = 2217072293400135263L;

   private JLabel glVersionLabel;
   private JLabel nameLabel;
   private JLabel fileSizeLabel;
   private JLabel shapeCountLabel;
   private JLabel textureCountLabel;
   private JLabel polygonCountLabel;
   private JLabel textureMemoryLabel;
   private JLabel sceneMemoryLabel;
   private JLabel playerMemoryLabel;
   private JLabel totalMemoryLabel;

   private Scene3DDataModel dataModel;
   /**
    * Supplies the byte figure shown as player memory and added into the total.
    */
   private Scene3DPropertiesPanel propertiesPanel;

   public void actionPerformed(ActionEvent e)
   {

   }

   /**
    * Rows 1 to 9 of labelPanel each pair a right-aligned caption in column 0 with a left-aligned
    * value label in column 1. The value labels stay blank until refreshLabels runs.
    */
   public InfoPropertiesPanel(Scene3DDataModel model, Scene3DPropertiesPanel propertiesPanel)
   {
      super(new GridBagLayout());
      this.dataModel = model;
      this.propertiesPanel = propertiesPanel;
      glVersionLabel = new JLabel();
      nameLabel = new JLabel();
      fileSizeLabel = new JLabel();
      shapeCountLabel = new JLabel();
      textureCountLabel = new JLabel();
      polygonCountLabel = new JLabel();
      textureMemoryLabel = new JLabel();
      sceneMemoryLabel = new JLabel();
      playerMemoryLabel = new JLabel();
      totalMemoryLabel = new JLabel();

      JPanel labelPanel = new JPanel(new GridBagLayout());
      labelPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(nameLabel, GBC.create(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(new JLabel(Messages.getString(decodeString(""))),
            GBC.create(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(fileSizeLabel, GBC.create(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(shapeCountLabel, GBC.create(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(textureCountLabel, GBC.create(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(polygonCountLabel, GBC.create(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(textureMemoryLabel, GBC.create(1, 6, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 7, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(sceneMemoryLabel, GBC.create(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 8, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(playerMemoryLabel, GBC.create(1, 8, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 9, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 0, 2, 2));
      labelPanel.add(totalMemoryLabel, GBC.create(1, 9, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 2, 2));

      // Anchored NORTHWEST with no fill, so the grid keeps its preferred size at the top-left when
      // the tab grows.
      add(labelPanel, GBC.create(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 5, 5));
   }

   public String getTitle()
   {
      return Messages.getString(decodeString(""));
   }

   /**
    * Recomputes every value from scratch and walks the scene tree several times per call. It needs
    * dataModel to have a GUI scene and a secondary file, because both are dereferenced directly.
    */
   public void refreshLabels()
   {
      glVersionLabel.setText(getGlVersion());
      nameLabel.setText(dataModel.getGuiScene().getName());
      // The file length in bytes is divided by 1024.0 before PlayerTools.cutDecimals is called
      // with 3, for example 2560 bytes gives 2.5, and then a unit message is appended.
      fileSizeLabel.setText(PlayerTools.cutDecimals(dataModel.getSecondaryFile().length() / 1024.0d, 3) + Messages.getString(decodeString("")));
      shapeCountLabel.setText(Integer.toString(getShapeCount()));
      textureCountLabel.setText(Integer.toString(getTextureCount()));
      polygonCountLabel.setText(Integer.toString(getPolygonCount()));
      textureMemoryLabel.setText(getTextureMemoryText());
      sceneMemoryLabel.setText(getSceneMemoryText());
      playerMemoryLabel.setText(getPlayerMemoryText());
      totalMemoryLabel.setText(getTotalMemoryText());
   }

   private String getGlVersion()
   {
      try
      {
         // Reads the version string from the GL of whatever context GLU reports as current, so the
         // result depends on the calling thread.
         return GLU.getCurrentGL().glGetString(GL.GL_VERSION);
      }
      catch (Exception e)
      {
         // Any exception, such as having no current context, yields this decoded message instead
         // of a version.
         return decodeString("");
      }
   }

   public int getShapeCount()
   {
      int count = 0;
      // Counts every node of type 39 that the traversal returns, with no check on its children.
      Iterator iter = NodeUtils.traverseNodes(dataModel.getGuiScene(), -3);
      while (iter.hasNext())
      {
         GUINode gnode = (GUINode) iter.next();
         if (gnode.getType() == 39)
         {
            count++;
         }
      }
      return count;
   }

   public int getTextureCount()
   {
      int count = 0;
      Hash texturesCounted = new Hash();
      Iterator iter = NodeUtils.traverseNodes(dataModel.getGuiScene(), -3);
      while (iter.hasNext())
      {
         GUINode gnode = (GUINode) iter.next();
         if (gnode.getType() == 39)
         {
            GUINode ni = (GUINode) gnode.getNode(1);
            // Child 1 is cast to GUINode, so any type-39 node reached here must have a GUINode in
            // that slot.
            if (ni.getType() == 21)
            {
               // Child 0's child 1 supplies the node array in slot 5, and image 0 of each entry is
               // the one examined.
               X3DNode apps = gnode.getNode(0).getNode(1);
               X3DNode[] textures = apps.getNodeArray(5);
               for (int i = 0; i < textures.length; i++)
               {
                  Texture3D img = textures[i].getImage(0);
                  // each texture image is counted only once
                  if (texturesCounted.get(img) == null)
                  {
                     // An image with neither a base image nor a mask is neither counted nor
                     // remembered, so it is re-examined if met again.
                     if (img.usesBaseImage() || img.hasMaskTexture())
                     {
                        count++;
                        texturesCounted.add(img);
                     }
                  }
               }
            }
         }
      }
      return count;
   }

   public int getPolygonCount()
   {
      int count = 0;
      Iterator iter = NodeUtils.traverseNodes(dataModel.getGuiScene(), -3);
      while (iter.hasNext())
      {
         GUINode gnode = (GUINode) iter.next();
         if (gnode.getType() == 39)
         {
            GUINode ni = (GUINode) gnode.getNode(1);
            if (ni.getType() == 21)
            {
               // The cast requires every type-39 node with a type-21 child 1 to be an
               // X3DShapeNode, or a ClassCastException ends the count.
               count += ((X3DShapeNode) gnode).getPolygonCount();
            }
         }
      }
      return count;
   }

   public String getTextureMemoryText()
   {
      // Bytes are divided by 1024*1024, for example 3145728 bytes gives 3.0.
      return PlayerTools.cutDecimals(getTextureMemory(dataModel.getGuiScene()) / (1024.0d * 1024.0d), 3) + Messages.getString(decodeString(""));
   }

   /**
    * Static so it can be used with any GUIScene. It applies the same filter as getTextureCount but
    * sums getMemorySize, and it passes -1 to traverseNodes where the counters pass -3.
    */
   public static long getTextureMemory(GUIScene guiscene)
   {
      long memorySize = 0;
      // Keyed by Texture3D: two shapes sharing one image of 1048576 bytes add 1048576 once, not
      // twice.
      Hash texturesCounted = new Hash();
      Iterator iter = NodeUtils.traverseNodes(guiscene, -1);
      while (iter.hasNext())
      {
         GUINode gnode = (GUINode) iter.next();
         if (gnode.getType() == 39)
         {
            GUINode ni = (GUINode) gnode.getNode(1);
            if (ni.getType() == 21)
            {
               X3DNode apps = gnode.getNode(0).getNode(1);
               X3DNode[] textures = apps.getNodeArray(5);
               for (int i = 0; i < textures.length; i++)
               {
                  Texture3D img = textures[i].getImage(0);
                  if (texturesCounted.get(img) == null)
                  {
                     if (img.usesBaseImage() || img.hasMaskTexture())
                     {
                        memorySize += img.getMemorySize();
                        texturesCounted.add(img);
                     }
                  }

               }
            }
         }
      }
      return memorySize;
   }

   public String getPlayerMemoryText()
   {
      // The value from propertiesPanel.getPreviewMode is scaled as a byte count.
      return PlayerTools.cutDecimals(propertiesPanel.getPreviewMode() / (1024.0d * 1024.0d), 3) + Messages.getString(decodeString(""));
   }

   public String getSceneMemoryText()
   {
      // A fresh Hash is passed on every call, so nothing recorded by an earlier call carries over.
      return PlayerTools.cutDecimals(dataModel.getGuiScene().getMemUsed(new Hash()) / (1024.0d * 1024.0d), 3) + Messages.getString(decodeString(""));
   }

   public String getTotalMemoryText()
   {
      // The three byte figures are recomputed and added before scaling, for example 1048576 +
      // 2097152 + 524288 = 3670016 bytes gives 3.5.
      long total = propertiesPanel.getPreviewMode() + dataModel.getGuiScene().getMemUsed(new Hash()) + getTextureMemory(dataModel.getGuiScene());
      return PlayerTools.cutDecimals(total / (1024.0d * 1024.0d), 3) + Messages.getString(decodeString(""));
   }

   // XOR-decodes an obfuscated message key with a repeating five-value pattern
   private static String decodeString(String s)
   {
      char[] chars = s.toCharArray();
      int len = chars.length;
      for (int i = 0; i < len; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 109;
               break;
            case 1:
               key = 16;
               break;
            case 2:
               key = 37;
               break;
            case 3:
               key = 23;
               break;
            default:
               key = 22;
               break;
         }
         // The key cycles with the index modulo 5, so indexes 0, 5 and 10 all use 109. XOR is its
         // own inverse, so applying this twice returns the input.
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars);
   }
}
