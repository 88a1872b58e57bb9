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
    
    private int mode = POST;
    private URL url;
    private String prefix;
    private String suffix;

    private Thread worker;
    private String pendingText = null;

    private int target;
    

    public void init() {
        enableEvents(-2147483648L);
    }
    

    public void processPlayerEvent(PlayerEvent e) {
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
          String astr = "";
          boolean isFirst = true;
          String url2 = null;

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
              Method method1 =null;
              Method method2 =null;
              String str=null;
              String astr1[] =null;
              try {
                  method1 = wob.getClass().getMethod(decodeString(""));
                  method2 = wob.getClass().getMethod(decodeString(""));
                 
                  str = (String)method1.invoke(wob);
                  astr1 = (String[])method2.invoke(wob);
              } catch(NoSuchMethodException nsme) {
              } catch(SecurityException se) {
                  se.printStackTrace();
              }

              // Collect data for encoding
              if(str!=null && astr1!=null)
              for(int i1=0; i1<astr1.length; i1++) {
                  String value = astr1[i1];
                  if(value==null) value = "";
                  String s1;
                      if(mode==GET_PAGE) {
                          str = encodeParam(str);
                          s1 = encodeParam(value);
                      }
                      else {
                          str = URLEncoder.encode(str);
                          s1 = URLEncoder.encode(value);
                      }
                      
                      if(!isFirst) {
                          if(mode==GET_PAGE) astr+=decodeString("");
                          else astr+="";
                      }
                      astr+=(str+ "" + s1);
                      isFirst = false;
              }
          }

          // Submit the data

          if(mode == POST || mode == GET_LINE) {

              URLConnection urlconnection = null;

              if(mode == POST) {
                  urlconnection = url.openConnection();
                  urlconnection.setDoInput(true);
                  urlconnection.setDoOutput(true);
                  urlconnection.setUseCaches(false);
                  urlconnection.setRequestProperty(decodeString(""), decodeString(""));
                  DataOutputStream dataoutputstream = new DataOutputStream(urlconnection.getOutputStream());
                  dataoutputstream.writeBytes(astr);
                  dataoutputstream.flush();
                  dataoutputstream.close();
              }
              else {
                  String s2 = url.toExternalForm();
                  String s4 = (new StringBuffer()).append(s2).append("").append(astr).toString();
                  URL url1 = new URL(s4);
                  urlconnection = url1.openConnection();
              }

              // Read the response and hand it over to the player thread
              DataInputStream datainputstream = new DataInputStream(urlconnection.getInputStream());
              String s3 = "";
              String s5;
              while((null != (s5 = datainputstream.readLine()))) {
                  s3+=s5+decodeString("");
              }
              datainputstream.close();
              pendingText=s3;
              worker=null;
          }
          else if(mode==GET_PAGE) {
              url2 = decodeString("")+
                      prefix + decodeString("") +
                      suffix + decodeString("") +
                      astr;
              URL page = new URL(url2);
              getCore().getDisplay().showDocument(page, "");
          }

      } catch(Exception e) {
        e.printStackTrace();
      }
 }


  private String encodeParam(String s1) {
     String s2 = URLEncoder.encode(s1);
     StringBuffer sb = new StringBuffer();
     char ac1[] = s2.toCharArray(); int x = ac1.length;
     for(int i=0; i<x; i++) {
         char c = ac1[i];
         if(c=='+') sb.append(decodeString(""));
         else sb.append(c);
     }
     return sb.toString();
 }

    
	public void readData(DataInputStream dis) {
        try {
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
        char[] decodeno = param.toCharArray();
        int decodemax = decodeno.length;
        for (int decodei = 0; decodei < decodemax; decodei++) {
            decodeno[decodei] = (char) (decodeno[decodei] ^ (int)("fL\u001ffS".charAt(decodei % 5)));
        }
        return new String(decodeno);
    }

    
}
