/*
 * A texture that comes either from still images or from live scenes, with a lazily built chain of
 * mip levels. A ready scene outranks an image, and a mask source contributes alpha, or forms a
 * texture on its own when there is no base. getMipLevel builds level 0 through buildMipChain when
 * the chain is empty, then extends it on demand by halving the previous level with halveImage.
 * needsRebuild tells callers when a scene change makes the chain stale, and resetMipCount empties
 * it. getMemorySize adds up the pixel storage of the levels that are held.
 */
package wobs.scene3d.player;

import com.galnotec.player.WfImage;

import wobs.scene.player.SceneWob;

public final class Texture3D {
	/**
	 * Returned by getMipLevel when neither a base nor a mask source is usable.
	 */
	private static final WfImage EMPTY_IMAGE = new WfImage(0, 0, null, 1);

	private WfImage baseImage;
	private WfImage maskImage;
	private SceneWob baseScene;
	private SceneWob maskScene;

	/**
	 * Level i is 1<<(mipLogWidth - i) by 1<<(mipLogHeight - i). Slots stay in place after
	 * resetMipCount, so later builds can reuse their images.
	 */
	private ArrayWrapper$Obj mipLevels = new ArrayWrapper$Obj(1);
	private int mipLogWidth;
	private int mipLogHeight;
	/**
	 * Set once a source has been rescaled. getMemorySize then counts level 0, which is a separate
	 * image.
	 */
	private boolean resized = false;

	public Texture3D() {}

	public Texture3D(final WfImage baseImage, final WfImage maskImage) {
		this.baseImage = baseImage;
		this.maskImage = maskImage;
	}

	public Texture3D(final SceneWob baseScene, final SceneWob maskScene) {
		this.baseScene = baseScene;
		this.maskScene = maskScene;
	}

	public boolean hasAnyScene() {
		return isSceneReady(baseScene) | isSceneReady(maskScene);
	}

	public boolean usesBaseImage() {
		// A ready base scene always wins. A base image counts only if it is non-empty and no mask
		// scene is ready.
		return isSceneReady(baseScene) || (!isSceneReady(maskScene) && baseImage != null && baseImage.getWidth() > 0 && baseImage.getHeight() > 0);
	}

	public boolean hasMaskTexture() {
		// A base image whose type is not 1 also counts as masked, even when no mask source is
		// present.
		return isSceneReady(maskScene) || (!isSceneReady(baseScene) && maskImage != null && maskImage.getWidth() > 0 && maskImage.getHeight() > 0)
				|| (baseImage != null && baseImage.getImageType() != 1);
	}

	private static final boolean isSceneReady(SceneWob scn) {
		return scn != null && scn.getStageImage() != null && scn.getStageImage()._pixelsInitiated();
	}

	public SceneWob getBaseScene() {
		return baseScene;
	}

	public SceneWob getMaskScene() {
		return maskScene;
	}

	public WfImage getBaseImage() {
		return baseImage;
	}

	public WfImage getMaskImage() {
		return maskImage;
	}

	public void resetMipCount() {
		// Only the size is cleared, so getMipLevel(0) will rebuild the chain while still passing
		// the old slot images as reuse targets.
		mipLevels.size = 0;
	}

	protected WfImage getMipLevel(int n) {
		if (!usesBaseImage() & !hasMaskTexture())
			return Texture3D.EMPTY_IMAGE;
		if (mipLevels.getSize() == 0)
			buildMipChain();
		mipLevels.ensureCapacity(n + 1);
		if (n >= mipLevels.getSize())
			for (int i = mipLevels.getSize(); i <= n; i++)
				mipLevels.addElement(halveImage((WfImage)mipLevels.get(i - 1), (WfImage)mipLevels.get(i), getMipLogWidth(i - 1), getMipLogHeight(i - 1)));
		return (WfImage)mipLevels.getValue(n);
	}

	protected int getMipLogWidth(int n) {
		// getMipLevel(0) is called first so that mipLogWidth is set before it is read.
		getMipLevel(0);
		return mipLogWidth - n;
	}

	protected int getMipLogHeight(int n) {
		getMipLevel(0);
		return mipLogHeight - n;
	}

	public static final WfImage halveImage(WfImage source, WfImage target, int logWidth, int logHeight) {
		// `1 << logWidth >> 1` parses as (1 << logWidth) >> 1, which is half the source width.
		if (target == null || target.getWidth() != 1 << logWidth >> 1 || target.getHeight() != 1 << logHeight >> 1)
			target = new WfImage(1 << logWidth >> 1, 1 << logHeight >> 1, null, source.getImageType());
		int[] sourcePixels = source.getPixels();
		int[] targetPixels = target.getPixels();
		for (int y = 0; y < 1 << logHeight - 1; y++) {
			int targetOffset = y << logWidth - 1;
			int sourceOffset = (y << 1) << logWidth;
			// each step averages two 2x2 blocks into two target pixels
			for (int x = 0; x < 1 << logWidth - 2; x++) {
				// Masking with 0xfefefefe before >>> 1 halves every byte channel without carrying
				// into its neighbour, so each average rounds down. Each iteration reads a 4-pixel
				// span from two rows, so widths below 4 produce no pixels.
				int a = ((sourcePixels[sourceOffset] & 0xfefefefe) >>> 1) + ((sourcePixels[sourceOffset + 1] & 0xfefefefe) >>> 1);
				int b = ((sourcePixels[sourceOffset + 2] & 0xfefefefe) >>> 1) + ((sourcePixels[sourceOffset + 3] & 0xfefefefe) >>> 1);
				int nextRow = sourceOffset + (1 << logWidth);
				int a2 = ((sourcePixels[nextRow] & 0xfefefefe) >>> 1) + ((sourcePixels[nextRow + 1] & 0xfefefefe) >>> 1);
				int b2 = ((sourcePixels[nextRow + 2] & 0xfefefefe) >>> 1) + ((sourcePixels[nextRow + 3] & 0xfefefefe) >>> 1);
				// This moves back from the second row to the top row, 4 pixels further along.
				sourceOffset = nextRow + (4 - (1 << logWidth));
				targetPixels[targetOffset++] = ((a & 0xfefefefe) >>> 1) + ((a2 & 0xfefefefe) >>> 1);
				targetPixels[targetOffset++] = ((b & 0xfefefefe) >>> 1) + ((b2 & 0xfefefefe) >>> 1);
			}
		}
		return target;
	}

	public boolean needsRebuild() {
		// True when a scene is ready and either the chain is empty or a scene backing a used
		// texture changed this frame.
		return hasAnyScene() && (mipLevels.getSize() == 0 || (usesBaseImage() && baseScene._wasModifiedInThisFrame()) || (hasMaskTexture() && maskScene._wasModifiedInThisFrame()));
	}

	private void buildMipChain() {
		// Because the size is zeroed here, each needsRebuild call below reduces to hasAnyScene.
		resetMipCount();
		if (usesBaseImage()) {
			WfImage sourceImage;
			if (needsRebuild()) {
				sourceImage = baseScene.getStageImage();
				if (isSceneReady(maskScene)) {
					sourceImage._setImageType(0);
					// The mask scene's alpha is applied to the base scene's stage image in place.
					sourceImage.setAlphaFromBlueMask(maskScene.getStageImage());
				}
			} else {
				sourceImage = baseImage;
				if (maskImage != null)
					sourceImage.setAlphaFromBlueMask(maskImage);
			}
			if (sourceImage != null) {
				mipLogWidth = 1 + Math3D.log2Table[sourceImage.getWidth() - 1];
				mipLogHeight = 1 + Math3D.log2Table[sourceImage.getHeight() - 1];
				// A source whose size is not a power of two is rescaled bilinearly into a
				// power-of-two image, reusing the old level 0 when it exists.
				if (sourceImage.getWidth() != 1 << mipLogWidth || sourceImage.getHeight() != 1 << mipLogHeight) {
					resized = true;
					WfImage mipImage = (WfImage)mipLevels.getValue(0);
					if (mipImage == null)
						mipImage = new WfImage(1 << mipLogWidth, 1 << mipLogHeight, null, sourceImage.getImageType());
					Math3D.scaleImageBilinear(sourceImage.getPixels(), mipImage.getPixels(), sourceImage.getWidth(), mipImage.getWidth(), 0, 0, sourceImage.getWidth(),
							sourceImage.getHeight(), 0, 0, mipImage.getWidth(), mipImage.getHeight());
					sourceImage = mipImage;
					// The rescaled image replaces whichever still images are set, both if both
					// are. Later rebuilds therefore skip the rescale.
					if (baseImage != null)
						baseImage = sourceImage;
					if (maskImage != null)
						maskImage = sourceImage;
				}
				mipLevels.addElement(sourceImage);
			}
		} else if (hasMaskTexture()) {
			WfImage sourceImage;
			if (needsRebuild())
				sourceImage = maskScene.getStageImage();
			else
				sourceImage = maskImage;
			if (sourceImage != null) {
				mipLogWidth = 1 + Math3D.log2Table[sourceImage.getWidth() - 1];
				mipLogHeight = 1 + Math3D.log2Table[sourceImage.getHeight() - 1];
				if (sourceImage.getWidth() != 1 << mipLogWidth || sourceImage.getHeight() != 1 << mipLogHeight) {
					resized = true;
					WfImage mipImage = (WfImage)mipLevels.getValue(0);
					if (mipImage == null)
						mipImage = new WfImage(1 << mipLogWidth, 1 << mipLogHeight, null, sourceImage.getImageType());
					Math3D.scaleImageBilinear(sourceImage.getPixels(), mipImage.getPixels(), sourceImage.getWidth(), mipImage.getWidth(), 0, 0, sourceImage.getWidth(),
							sourceImage.getHeight(), 0, 0, mipImage.getWidth(), mipImage.getHeight());
					sourceImage = mipImage;
					if (maskImage != null)
						maskImage = sourceImage;
				}
				int[] maskPixels = sourceImage.getPixels();
				sourceImage = new WfImage(sourceImage.getWidth(), sourceImage.getHeight(), null, sourceImage.getImageType());
				int[] levelPixels = sourceImage.getPixels();
				// Shifting left by 24 moves the low byte into the top byte and zeroes the rest,
				// e.g. 0x00ffff80 becomes 0x80000000.
				for (int i = 0; i < maskPixels.length; i++)
					levelPixels[i] = maskPixels[i] << 24;
				mipLevels.addElement(sourceImage);
			}
		}
	}

	public int getMemorySize() {
		int size = 40;
		// Level 0 is skipped when a ready base scene is in use and no rescale happened. In that
		// case buildMipChain stored the scene's stage image itself.
		for (int i = (hasAnyScene() && usesBaseImage() && !resized) ? 1 : 0; i < mipLevels.getSize(); i++)
			size += 4 * ((WfImage)mipLevels.getValue(i)).getPixels().length;
		return size;
	}
}
