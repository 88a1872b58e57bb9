/*
 * Collects name/value pairs from other Wobs by reflection and either submits them over HTTP on a
 * background thread or opens them as a page. An event on inport 1 starts run(), which picks Wobs
 * by target, asks each for a name and a String array of values, and joins the encoded pairs into
 * one query. In POST and GET_LINE modes the server's reply goes into pendingText, and the next
 * player event sends it on outport 1. readData must run first to set mode, target, url, prefix and
 * suffix.
 */
package wobs.submit.player;

import com.galnotec.player.PlayerEvent;
import com.galnotec.player.Wob;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;

public class SubmitWob extends Wob implements Runnable {

    private static final int POST  = 0;
    private static final int GET_LINE  = 1;
    private static final int GET_PAGE = 2;
    
    private static final int ALL  = 0;
    private static final int GLOBAL = 2;
    
    /**
     * Set by readData; a value other than POST, GET_LINE or GET_PAGE still builds the query but
     * sends nothing.
     */
    private int mode = POST;
    private URL url;
    private String prefix;
    private String suffix;

    private Thread worker;
    /**
     * Hand-off between threads: run() stores the reply here and processPlayerEvent sends and
     * clears it.
     */
    private String pendingText = null;

    /**
     * 0 (ALL) selects the parent's direct children, 2 (GLOBAL) every descendant of the root scene,
     * and any other value the parent's descendants.
     */
    private int target;
    

    public void init() {
        enableEvents(-2147483648L);
    }
    

    public void processPlayerEvent(PlayerEvent e) {
         // Sending here rather than in run() puts the output on the player thread, and clearing
         // the field means each reply goes out once.
         if(pendingText!=null) {
             sendText(pendingText,1);
             pendingText=null;
         }
    }


    public void processInportEvent(Wob wob, int inportNumber) {
        if(inportNumber==1 && worker==null) {
            new Thread(this).start();
        }
    }


  public void run() {

      try {
          String query = "";
          boolean isFirst = true;
          String pageUrl = null;

          Object obj = null;

          // Select Wob's whose content should be included

          Enumeration enumeration;
          if (target == GLOBAL) {
              enumeration = getCore()._getRootScene()._getDescendants(true).elements();
          }
          else if  (target == ALL) {
              enumeration = getParent().getChildren();
          }
          else { // LOCAL
              enumeration = getParent()._getDescendants(false).elements();
          }

          // For each qualified Wob, retrieve method that returns data

          while(enumeration.hasMoreElements()) {

              // Retrieve method
              Wob wob = (Wob)enumeration.nextElement();
              Method nameMethod =null;
              Method valuesMethod =null;
              String name=null;
              String values[] =null;
              // Wobs without the looked-up methods are skipped. Exceptions from invoke, or a
              // return of the wrong type, are not caught here and end the whole run through the
              // outer catch.
              try {
                  nameMethod = wob.getClass().getMethod(decodeString(""));
                  valuesMethod = wob.getClass().getMethod(decodeString(""));
                 
                  name = (String)nameMethod.invoke(wob);
                  values = (String[])valuesMethod.invoke(wob);
              } catch(NoSuchMethodException nsme) {
              } catch(SecurityException se) {
                  se.printStackTrace();
              }

              // Collect data for encoding
              if(name!=null && values!=null)
              for(int i=0; i<values.length; i++) {
                  String value = values[i];
                  // A null entry is submitted with an empty value, so each array element yields
                  // one pair.
                  if(value==null) value = "";
                  String encodedValue;
                      // Only GET_PAGE uses encodeParam, which also rewrites the plus signs that
                      // URLEncoder emits for spaces.
                      if(mode==GET_PAGE) {
                          name = encodeParam(name);
                          encodedValue = encodeParam(value);
                      }
                      else {
                          name = URLEncoder.encode(name);
                          encodedValue = URLEncoder.encode(value);
                      }
                      
                      // A separator goes before every pair but the first, so n pairs get n-1
                      // separators.
                      if(!isFirst) {
                          if(mode==GET_PAGE) query+=decodeString("");
                          else query+="";
                      }
                      query+=(name+ "" + encodedValue);
                      isFirst = false;
              }
          }

          // Submit the data

          if(mode == POST || mode == GET_LINE) {

              URLConnection connection = null;

              // The query becomes the request body. writeBytes keeps only the low byte of each
              // char, which is enough because URL-encoded text is ASCII.
              if(mode == POST) {
                  connection = url.openConnection();
                  connection.setDoInput(true);
                  connection.setDoOutput(true);
                  connection.setUseCaches(false);
                  connection.setRequestProperty(decodeString(""), decodeString(""));
                  DataOutputStream output = new DataOutputStream(connection.getOutputStream());
                  output.writeBytes(query);
                  output.flush();
                  output.close();
              }
              else {
                  String baseUrl = url.toExternalForm();
                  String requestUrlText = (new StringBuffer()).append(baseUrl).append("").append(query).toString();
                  URL requestUrl = new URL(requestUrlText);
                  connection = requestUrl.openConnection();
              }

              // Read the response and hand it over to the player thread
              DataInputStream input = new DataInputStream(connection.getInputStream());
              String response = "";
              String line;
              while((null != (line = input.readLine()))) {
                  response+=line+decodeString("");
              }
              input.close();
              pendingText=response;
              worker=null;
          }
          else if(mode==GET_PAGE) {
              pageUrl = decodeString("")+
                      prefix + decodeString("") +
                      suffix + decodeString("") +
                      query;
              URL page = new URL(pageUrl);
              getCore().getDisplay().showDocument(page, "");
          }

      } catch(Exception e) {
        // Any failure, such as a refused connection, is only printed; pendingText is left
        // unchanged, so nothing is sent out.
        e.printStackTrace();
      }
 }


  private String encodeParam(String param) {
     // URLEncoder turns a space into '+', so "a b" becomes "a+b" before the loop replaces each '+'
     // with a fixed literal. A literal plus in the input is already encoded as %2B, so only spaces
     // are affected.
     String encoded = URLEncoder.encode(param);
     StringBuffer sb = new StringBuffer();
     char chars[] = encoded.toCharArray(); int length = chars.length;
     for(int i=0; i<length; i++) {
         char c = chars[i];
         if(c=='+') sb.append(decodeString(""));
         else sb.append(c);
     }
     return sb.toString();
 }

    
	public void readData(DataInputStream dis) {
        try {
            // Fields come in a fixed order: mode, target, url, prefix, suffix. If one read fails,
            // the later fields keep their previous values.
            mode = dis.readInt();
            target = dis.readInt();
            url = new URL(dis.readUTF());
            prefix = dis.readUTF();
            suffix = dis.readUTF();
        } catch(Exception e) {
            e.printStackTrace();
        }
	} // end readData

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String param) {
        // Each character is XORed with the key character at its index modulo 5, so applying this
        // twice returns the input.
        char[] decodeno = param.toCharArray();
        int decodemax = decodeno.length;
        for (int decodei = 0; decodei < decodemax; decodei++) {
            decodeno[decodei] = (char) (decodeno[decodei] ^ (int)("fL\u001ffS".charAt(decodei % 5)));
        }
        return new String(decodeno);
    }

    
}
