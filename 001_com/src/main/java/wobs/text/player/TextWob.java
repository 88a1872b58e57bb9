/*
 * Player-side text element that holds one string value and handles events on four in-ports;
 * pushing sends the value on out-port 1. readData loads the value and a send-on-presentation flag,
 * in the order TextProperties.writeData writes them. When that flag is set, the value is sent
 * again as the presentation starts.
 */
package wobs.text.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wobs.number.player.NumberWob;

public class TextWob extends Wob {
  public String _value;

  private boolean sendOnPresentation = false;

  public TextWob() {
    super();
  }
  
  public TextWob(String x) {
    super();
    _value = x;
  }

  public String getValue() {
    return _value;
  }

  public void _presentationStarted() {
    
    if (sendOnPresentation) {  
      sendValue();
    }
  }
  
  public String toString() {
    return _value;
  }
  
  // Sends the current value on out port 1
  private void sendValue() {
    sendText(_value, 1);
    
  }
  
  public void readData(DataInputStream in) {
    try {
      _value = in.readUTF();
      sendOnPresentation=in.readBoolean();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void processInportEvent(Wob from, int portID) {
    // Port IDs outside 1 to 4 are ignored.
    switch (portID) {
      case 1: //TextIn
        // The value is replaced with the sender's value, and the cast assumes the sender is a
        // TextWob.
        _value = ((TextWob)from)._value;
        break;
        
      case 2: // push
      	  sendText(_value, 1);
      	  break;

      case 3: //Number In
        _value = "" + ((NumberWob)from)._value;
        // A number text whose ending matches the constant has its last two characters dropped.
        if (_value.endsWith(decodeString(""))) {
         	_value = _value.substring(0, _value.length() - 2);
        }
        break;

      case 4: // Append
        String s = ((TextWob)from)._value;
        // An empty string removes the last character. On an empty value, Math.max keeps the cut at
        // 0, so the value simply stays empty.
        if (s.equals("")) // Remove last
          _value = _value.substring(0, Math.max(0,_value.length()-1));
        else
          _value = _value + s;
        break;
        
      default:
        break;
    }
  }

  // Decodes an XOR-obfuscated string constant.
  private static String decodeString(String input) {
  	char[] b = input.toCharArray();
  	final int l = b.length;
  	for (int i=0; i<l; i++) {
  		int key;
  		switch (i % 5) {
  			case 0: key = 25; break;
  			case 1: key = 17; break;
  			case 2: key = 20; break;
  			case 3: key = 103; break;
  			default: key = 120; break;
  		}
  		b[i] = (char)(b[i] ^ key);
  	}
  	return new String(b);
  }
}
