package wobs.painter;

import com.galnotec.undo.UndoableDoubleEdit;

final class PainterProperties$1 extends UndoableDoubleEdit {
    final PainterProperties owner;

    PainterProperties$1(PainterProperties painterproperties, double d, double d1) {
        super(d, d1);
        owner = painterproperties;
    }

    @Override
    public void setValue(double d) {
        owner.setPenSize(d);
    }
}
