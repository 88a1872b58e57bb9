package wobs.painter;

import com.galnotec.undo.UndoableColorEdit;

import java.awt.Color;

final class PainterProperties$2 extends UndoableColorEdit {
    final PainterProperties owner;

    PainterProperties$2(PainterProperties painterproperties, Color color, Color color1) {
        super(color, color1);
        owner = painterproperties;
    }

    @Override
    public void setValue(Color color) {
        owner.setPenColor(color);
    }
}
