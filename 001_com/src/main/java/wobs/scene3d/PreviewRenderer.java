package wobs.scene3d;

import com.galnotec.player.WfImage;

import java.awt.Rectangle;

import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Point3D_fp;
import wobs.scene3d.player.Renderer;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.player.X3DShapeNode;
import wobs.scene3d.util.MathUtils;

public class PreviewRenderer extends Renderer {

	private ShapeSelection shapeSelection;
	private Hash selectedNodes;
	private X3DScene scene;
	X3DShapeNode previewShape;

	public PreviewRenderer(ShapeSelection shapeSelection) {
		super();
		this.shapeSelection = shapeSelection;
		previewShape = (X3DShapeNode) NodeUtils.newGUINode(decodeString(""), 39);
		previewShape.getField(1).set( NodeUtils.newGUINode("",22));
	}

    @Override
    public WfImage render(X3DScene scene,boolean build,int sceneNumber,Rectangle viewPort, int renderWidth, int renderHeight) {
        this.scene = scene;
        selectedNodes = shapeSelection.collectSelectedShapes();
        return super.render(scene,build,sceneNumber, viewPort, renderWidth, renderHeight);
	}

	@Override
	protected void drawShape(X3DShapeNode shape,int mode) {
		super.drawShape(shape, mode);
		if(selectedNodes.containsKey(shape) && !shape.getName().equals(scene.getNode(5).getNode(27))) {
            int[] min = shape.getIntArray(2);
            int[] max = shape.getIntArray(3);
			if(max[0]>0 && max[1]>0 && max[2] >0) {
			  renderPreview(shape,min,max);
			}
		}
	}


	public final void renderPreview(X3DShapeNode shape,int[] min,int[] max ) {
        previewShape.getNode(1).getNode(1).getField(0).set( Point3D_fp.buildBoxCorners(min, max, previewShape.getNode(1).getNode(1).getIntArray(0)));
        previewShape.getNode(1).getField(4).set(MathUtils.identityMatrix());
        previewShape.getNode(0).getNode(0).getField(3).set(0xff0000);

        previewShape.updateTransforms(scene, shape.getParentMatrix(), shape.scale, shape.useFixedPoint);
        previewShape.updateMatrices(scene);
        super.drawTriangleStrips(previewShape);

    }

    private static String decodeString(String s) {
        char[] b = s.toCharArray();
        for (int i = 0; i < b.length; ++i) {
            b[i] = (char) (b[i] ^ "+A*\u0015\u0005".charAt(i % 5));
        }
        return new String(b);
    }

}
