/*
 * An operator area model for the check box that adds only a fixed serialization version.
 */
package wobs.checkbox;

import com.galnotec.project.OperatorAreaModel;

import java.io.Externalizable;

public class CheckBoxOperatorArea extends OperatorAreaModel implements Externalizable
{

  static final long serialVersionUID = 5127204516589424L;
}
