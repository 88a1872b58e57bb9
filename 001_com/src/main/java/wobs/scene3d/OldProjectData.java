/*
 * Plain holder for values read from older serialized formats. Scene3DProperties.readExternal fills
 * it, and init later rebuilds a scene model from it.
 */
package wobs.scene3d;

import java.io.File;

class OldProjectData
{
    protected File sceneFile, resourceFile;
    protected PortFieldMap inportFields;
    protected PortFieldMap outportFields;
    protected double serializedVersion;
    protected boolean useBinaryFormat, useCompression;
    protected int fileSize;
    protected String projectTitle;
    
    private final Scene3DProperties owner;
    
    /**
     * Both field maps start empty; only the version 4 reader fills them.
     */
    public OldProjectData( Scene3DProperties owner, double serializedVersion )
    {
        this.owner = owner;
        inportFields = new PortFieldMap();
        outportFields = new PortFieldMap();
        this.serializedVersion = serializedVersion;
    }
}
