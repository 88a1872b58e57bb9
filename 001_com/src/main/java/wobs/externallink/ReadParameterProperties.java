/*
 * Holds one parameter's settings (name, description, value type, value text and startup flag) and
 * moves them between storage, the editing panel and a data stream. saveState and loadState write
 * and read the five fields in one fixed order, so both must change together. writeData sends a
 * shorter record without the description, with the type as a short. createTypePropertiesPanel
 * seeds a ReadParameterPropertiesPanel with the current values, and that panel's apply writes
 * edits back through the setters.
 */
package wobs.externallink;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ReadParameterProperties extends ExternalTypeProperties {
  private String parameterName = Messages.getString(decodeString(""));
  private String parameterDescription = Messages.getString(decodeString(""));
  /**
   * Holds one of the TYPE_ constants below, which the panel also uses directly as combo box
   * indices.
   */
  private int type = 0;
  private String value = "";
  private boolean startupPush = true;
  
  public static final int TYPE_NUMBER = 0;  
  public static final int TYPE_BOOLEAN = 1; 
  public static final int TYPE_TEXT = 2;    
  public static final int TYPE_LOCATION = 3;    
  public static final int TYPE_COLOR = 4;    

  @Override
  public void saveState(ObjectOutputStream out) {
    try {
      // The order must stay name, type, value, startup flag, description, because loadState reads
      // the fields back in exactly this sequence.
      out.writeUTF(parameterName);
      out.writeInt(type);
      out.writeUTF(value);
      out.writeBoolean(startupPush);
      out.writeUTF(parameterDescription);
    } catch (Exception e) {
      // A write failure is only printed, so the stream may be left with a partial record.
      e.printStackTrace();
    }
  }

  @Override
  public void loadState(ObjectInputStream in) {
    try {
      // If reading fails partway, the fields already read keep their new values and the later ones
      // keep their old values.
      parameterName = in.readUTF();
      type = in.readInt();
      value = in.readUTF();
      startupPush = in.readBoolean();
      parameterDescription = in.readUTF();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setType(int newType) {
    type = newType;
  }

  public void setParameterName(String newName) {
    parameterName = newName;
  }

  public String getParameterName() {
    return parameterName;
  }

  public void setParameterDescription(String newDescription) {
    parameterDescription = newDescription;
  }

  public String getParameterDescription() {
    return parameterDescription;
  }

  public void setValue(String newValue) {
    value = newValue;
  }
     
  public String getValue() {
    return value;
  }
     
  public void setStartupPush(boolean newStartupPush) {
    startupPush = newStartupPush;
  }

  public String getStringRepresentation() {
    // Concatenating with an empty string turns a null value into the text "null" rather than
    // throwing.
    String stringRepresentation = "" + value;

    if (stringRepresentation.endsWith(decodeString(""))) {
      // When the value ends with the suffix, its last two characters are cut off.
      stringRepresentation = stringRepresentation.substring(0, stringRepresentation.length() - 2);
    }

    return stringRepresentation;
  }

  @Override
  public ExternalTypePropertiesPanel createTypePropertiesPanel() {
    return new ReadParameterPropertiesPanel(this, parameterName, type, value, parameterDescription, startupPush);
  }

  @Override
  public void writeData(DataOutputStream out) {
    try {
      out.writeUTF(parameterName);
      // The type goes out as a short here but as an int in saveState, so a reader of this stream
      // must read a short.
      out.writeShort(type);
      out.writeUTF(value);
      out.writeBoolean(startupPush);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // XOR-decodes an obfuscated string literal
  private static String decodeString(String stringToDecode) {
    char[] buffer = stringToDecode.toCharArray();
    int bufferSize = buffer.length;

    for (int charIndex = 0; charIndex < bufferSize; charIndex++) {
      char currentChar = buffer[charIndex];

      int xorKey;
      switch(charIndex % 5) {
      case 0:
        xorKey = 92; break;
      case 1:
        xorKey = 90; break;
      case 2:
        xorKey = 87; break;
      case 3:
        xorKey = 19; break;
      default:
        xorKey = 36;
      }

      buffer[charIndex] = (char)(currentChar ^ xorKey);
    }
    return new String(buffer);
  }
}
