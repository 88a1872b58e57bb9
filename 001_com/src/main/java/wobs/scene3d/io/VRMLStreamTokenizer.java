package wobs.scene3d.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VRMLStreamTokenizer {

  private static final int EOF = -1;

  private static final byte SPECIAL = -1,
      WHITESPACE  = 0,
      NUMERIC     = 1,
      WORD        = 3,
      QUOTE       = 4;

  public int tokenType = WHITESPACE;

  private final InputStream input;

  private StringBuffer buffer = new StringBuffer();

  private String pushedToken = null;

  private int pushedChar = 0;

  private final byte[] charTypes = new byte[256];

  public VRMLStreamTokenizer(InputStream stream) {

    // get a mark-supporting stream
    input = stream.markSupported() ? stream : new BufferedInputStream(stream);

    // initialize the character type table with
    //  the ASCII control characters, whitespace, `,' and `'' as ignorables
    //  `#' as the ASCII comment character
    //  the alphabetic, numeric, and unclassified characters as words
    //  the double quotation mark as the quotation char
    //  the `{', `}', `[', and `]' chars as special

    for (int i = 0; i <= 32; i++)
      charTypes[i] = WHITESPACE;
    charTypes['!'] = WORD;
    charTypes['"'] = QUOTE;
    charTypes['#'] = SPECIAL;
    for (int i = '$'; i <= '*'; i++)
      charTypes[i] = WORD;
    charTypes['\''] = WHITESPACE;
    charTypes['+'] = NUMERIC;
    charTypes[','] = WHITESPACE;
    charTypes['-'] = NUMERIC;
    charTypes['.'] = NUMERIC;
    charTypes['/'] = WORD;
    for (int i = 0; i <= 9; i++)
      charTypes['0' + i] = NUMERIC;
    for (int i = ':'; i <= '~'; i++)
      charTypes[i] = WORD;
    charTypes['{'] = charTypes['}'] = charTypes['['] = charTypes[']'] =
        SPECIAL;
    charTypes['\177'] = WHITESPACE;

    // backslash character is for quoted strings
    charTypes['\\'] = QUOTE;

    // chars [128,256) are treated as word characters
    for (int i = 128; i < 256; i++)
      charTypes[i] = WORD;

  }

  public boolean hasMoreTokens() {
    return hasNextToken();
  }

  public boolean hasNextToken() {
    return peekToken() != null;
  }

  public String peekToken() {
    if (pushedToken == null)
      pushedToken = nextToken();
    return pushedToken;
  }

  public int nextInt() {
    int ret = 0, start = 0;
    String s = this.nextToken();
    boolean neg = false;
    switch (s.charAt(0)) {
    case '-':
      neg = true;
    case '+':
      start++;
    }
    if (s.length() > 2
        && (s.charAt(start + 1) == 'X' || s.charAt(start + 1) == 'x')) {
      start += 2;
      for (; start < s.length(); start++) {
        int c = 0;
        if ((s.charAt(start) - 'a') >= 0)
          c = 10 + s.charAt(start) - 'a';
        else if ((s.charAt(start) - 'A') >= 0)
          c = 10 + s.charAt(start) - 'A';
        else
          c = s.charAt(start) - '0';
        ret = (ret << 4) | c;
      }
      return neg ? -ret : ret;
    }
    while (start < s.length())
      ret = (ret << 3) + (ret << 1) + s.charAt(start++) - '0';
    return neg ? -ret : ret;
  }

  public float nextFloat() {
    return Float.parseFloat(nextToken());
  }

  public String nextToken() {

    // use the pushed token if there is one
    if (pushedToken != null) {
      String ret = pushedToken;
      pushedToken = null;
      return ret;
    }

    // if the pushed char is a special character
    // return it right away
    if (isSpecial(pushedChar)) {
      int t = pushedChar;
      pushedChar = 0;
      return Character.toString((char) t);
    }
    // reset the pushed char
    pushedChar = 0;

    try {
      buffer.setLength(0);
      int c;
      do {
        c = input.read();
        if (!isWhitespace(c) && c != '#') {
          // special characters are tokens of their own
          if (isSpecial(c))
            return Character.toString((char) c);
          boolean quoted = false;
          if (c == '"') {
            quoted = true;
            c = input.read();
          }
          if (c == '"')
            return "";
          while (true) {
            buffer.append((char) c);
            c = input.read();
            if (quoted) {
              if (c != '"' && c != EOF) {
                // keep the backslash together with the escaped char
                if (c == '\\') {
                  buffer.append((char) c);
                  c = input.read();
                }
                continue;
              }
            } else {
              if (!isWhitespace(c) && !isSpecial(c))
                continue;
              int next;
              if (c == '#' && ((next = input.read()) != 'Q' && next != '\n' && next != '\r'
                  || (c = input.read()) != 'O' && c != '\n' && c != '\r')) {
                do {
                  c = input.read();
                  if (c == EOF)
                    return null;
                } while (c != '\n' && c != '\r');
              }
            }
            break;
          }
          // remember the terminating char for the next call
          pushedChar = c;
          return new String(buffer);
        }
        if (c == '#')
          do {
            c = input.read();
            if (c == EOF)
              return null;
          } while (c != '\n' && c != '\r');
      } while (c != EOF);
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  public int countTokens() {
    int count = 0;
    try {
      // getting tokens will erase the pushbuffer
      input.mark(Integer.MAX_VALUE);
      String temp = pushedToken;
      while (hasNextToken()) {
        count++;
        nextToken();
      }
      input.reset();
      pushedToken = temp;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return count;
  }

  private boolean isSpecial(int i) {
    return i < 0 ? false : charTypes[i] == SPECIAL;
  }

  private boolean isWhitespace(int i) {
    return i < 0 ? true : charTypes[i] == WHITESPACE;
  }
}
