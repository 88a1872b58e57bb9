package wobs.flash;

import com.galnotec.undo.UndoableFileEdit;

import java.io.File;

final class FlashPlayerProperties$5 extends UndoableFileEdit {
        final FlashPlayerProperties properties;

        FlashPlayerProperties$5(FlashPlayerProperties properties, File tempFile, File file) {
            super(tempFile, file);
            this.properties = properties;
        }
        public void setValue(File f) {
            properties.loadFile(f, false);
        }
    }
