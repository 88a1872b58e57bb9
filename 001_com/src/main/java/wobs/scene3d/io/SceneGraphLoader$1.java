package wobs.scene3d.io;

/**
 * Marker type of the package-private constructor of SceneGraphLoader$Java3DConversionUtils.
 */
/* package */class SceneGraphLoader$1 {
}
