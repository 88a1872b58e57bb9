/*
 * Hands a 3D scene to a hardware GL renderer and then passes that renderer to the display player
 * so the player can draw it. render first configures the one renderer with the scene, bounds,
 * stage size, pointer position and flags. It then compares the player's class name with a decoded
 * constant to choose which player type to cast to, and renderApplet is the fallback. pickShape
 * hit-tests with the same renderer, so its result depends on the last configure call.
 */
package wobs.scene3d.player;

import com.galnotec.player.GLAppletPlayer;
import com.galnotec.player.GLPlayer;
import com.galnotec.player.WfGraphics;

final class GLBridge {
    /**
     * A single renderer serves the whole bridge lifetime and is shared by render and pickShape.
     */
    private GLRenderer_hardware renderer = new GLRenderer_hardware();

    public void render(Object player, WfGraphics g, Scene3DWob scnz, EventState events, boolean quality, boolean paused) {
      // This runs before the player update so that the player draws with the current pointer,
      // quality and pause state.
      renderer.configure(Scene3DWob.getSceneOf(scnz), scnz.getBounds(), scnz._getRealScene().getStageDimension(), events.x, events.y, quality, paused);

      // Any other class name goes to renderApplet, which casts to GLAppletPlayer and throws
      // ClassCastException if the player is neither type.
      if (player.getClass().getName().equals(decodeString(""))) {
        ((GLPlayer)player).updateGLRenderer(renderer, g._getImage(), scnz._getVisibleTargetAreaInRealScene());
      } 
      else {
        renderApplet(player, g, scnz, events, quality, paused);
      }
    }


    public void renderApplet(Object player, WfGraphics g, Scene3DWob scnz, EventState events, boolean quality, boolean paused) {
      ((GLAppletPlayer)player).updateGLRenderer(renderer, g._getImage(), scnz._getVisibleTargetAreaInRealScene());
    }


    public void pickShape(X3DShapeNode node, int x, int y, Point3D_fp result) {
      renderer.touchShape(node, x, y, result);
    }


    // Reveals the XOR-masked string constants
    private static String decodeString(String s) {
      char[] chars = s.toCharArray();
      // The key repeats with the index mod 5, so characters 0 and 5 share a key, and XOR undoes
      // itself when applied twice.
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = 91;
            break;
          case 1:
            key = 73;
            break;
          case 2:
            key = 25;
            break;
          case 3:
            key = 54;
            break;
          default:
            key = 94;
            break;
        }
        chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars);
    }

  }
