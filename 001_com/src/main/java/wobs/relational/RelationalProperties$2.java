package wobs.relational;

import com.galnotec.undo.UndoableDoubleEdit;

final class RelationalProperties$2 extends UndoableDoubleEdit
{
  final RelationalProperties owner;

  RelationalProperties$2(RelationalProperties properties, double oldValue, double newValue)
  {
    super(oldValue, newValue);
    owner = properties;
  }

  public void setValue(double value)
  {
    owner.setScale(value);
  }
}
