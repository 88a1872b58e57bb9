package wobs.mosaic;

import com.galnotec.undo.UndoableIntegerEdit;

final class MosaicProperties$1 extends UndoableIntegerEdit {
    final MosaicProperties properties;
    
    MosaicProperties$1(MosaicProperties properties, int oldValue, int newValue) {
        super(oldValue, newValue);
        this.properties = properties;
    }
    
    @Override
    public void setValue(int v) {
        properties.setPixelSize(v);
    }
}
