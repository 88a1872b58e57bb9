/*
 * Hosts a rendering core inside a browser applet, showing a progress screen while its data loads.
 * start() reads applet parameters, loads two progress images, then starts a thread that downloads
 * graphics files, creates a core class by name and passes it the collected bytes. Until the core
 * supplies pixels through setDisplayData and updateDisplay, paint draws into an offscreen buffer;
 * after the first update it draws the memory-backed display image directly. Key and mouse input
 * and resize events are forwarded to the core when one exists. Downloaded bytes go into a static
 * cache shared by every instance, kept within a size limit.
 */
package com.galnotec.player;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class AppletPlayer extends Applet implements Display,Runnable,ActionListener,ComponentListener {

   private CoreBase core;
   private Thread thread;
   /**
    * Percentage from 0 to 100 that decides how much of the second progress image is revealed;
    * stop() sets it to 100.
    */
   private int progress;
   private Image image1;
   private Image image2;
   private Image offscreen;
   private int width;
   private int height;
   private URL baseUrl;
   private PopupMenu popupMenu;
   private MemoryImageSource source;
   private java.awt.Image display;
   private java.awt.Image shown;
   private boolean dirty;
   /**
    * Maps a resource's full URL string to its bytes, so later runs in the same class loader skip
    * the download.
    */
   private static Hashtable cache = new Hashtable();
   /**
    * Set by runScript so the script runs at most once per instance.
    */
   private boolean scripted;

   public Rectangle getDisplayRect() {
      return getBounds();
   }

   public PopupMenu getPopupMenu() {
      return popupMenu;
   }

   public void showDocument(URL url, String frame) {
      getAppletContext().showDocument(url,frame);
   }

   public String getParameter(String name) {
      return super.getParameter(name);
   }
 
   public Container getAwtContainer() {
      return this;
   }

   public void setProgress(int progress) {
      // Returning early on an unchanged value means the JavaScript callback fires only when the
      // percentage actually changes.
      if (this.progress==progress) return;
      this.progress=progress;
      String function=getParameter(decode(""));
      try {
         if (function!=null) {
            JSObject window=JSObject.getWindow(this);
            window.call(function,new String[] {"" + progress});
         }
      } catch (Exception e) {
      }
      repaint();
   }

   public void wfinit() {
      addComponentListener(this);
      setLayout(null);
      // 56 is the sum of the AWT key (8), mouse (16) and mouse-motion (32) event masks, which
      // routes those events to the process methods below.
      enableEvents(56);
      popupMenu=new PopupMenu();
      MenuItem item=new MenuItem(decode(""));
      item.addActionListener(this);
      popupMenu.add(item);
      add(popupMenu);
      try {
         String url=getParameter(decode(""));
         // One branch builds the base URL as a string around the code base; the other resolves the
         // parameter relative to the code base. On failure baseUrl stays null.
         if (url.endsWith(decode(""))) {
            url=decode("") + getCodeBase() + "" + url + decode("");
            baseUrl=new URL(url);
         } else {
            baseUrl=new URL(getCodeBase(),getParameter(decode("")));
         }
      } catch (Exception e) {
         System.out.println(decode(""));
      }
      // A missing or non-numeric size parameter throws NumberFormatException out of start().
      width=Integer.parseInt(getParameter(decode("")));
      height=Integer.parseInt(getParameter(decode("")));
      offscreen=createImage(width,height);
      try {
         String arg1=getParameter(decode(""));
         String arg2=getParameter(decode(""));
         if (arg1==null) arg1=decode("");
         if (arg2==null) arg2=decode("");
         // The resource class is looked up once and kept in the static field.
         Class resClass=resourceClass==null ? (resourceClass=loadClass(decode(""))) : resourceClass;
         URL curl=resClass.getResource("" + arg1);
         image1=getImage(curl);
         curl=resClass.getResource("" + arg2);
         image2=getImage(curl);

         // Blocks until both progress images are loaded, so the first paint can measure and draw
         // them.
         MediaTracker tracker=new MediaTracker(this);
         tracker.addImage(image1,0);
         tracker.addImage(image2,1);
         tracker.waitForAll();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Paints directly without clearing the background first.
    */
   public final void update(java.awt.Graphics g) {
      paint(g);
   }

   public Image getImage(String name) {
      return super.getImage(baseUrl,name);
   }

   public void run() {
      thread.setPriority(4);
      Vector buf=new Vector();
      try {
         String graphics=getParameter(decode(""));
         if (graphics==null) graphics=decode("");

         // Holds only URLs missing from the cache, while cached bytes go straight into buf. As a
         // result, cached files come before downloaded ones, and downloads follow Hashtable order
         // rather than token order.
         Hashtable stage1=new Hashtable();
         StringTokenizer tokenizer=new StringTokenizer(graphics,"");
         while (tokenizer.hasMoreElements()) {
            byte data[]=null;
            String url=tokenizer.nextToken().trim();
            String fullName=baseUrl.toExternalForm() + url;
            data=(byte [])cache.get(fullName);
            if (data==null) {
               stage1.put(fullName,new URL(baseUrl,url));
            } else {
               buf.addElement(data);
            }
         }
         // Starting at -1 and incrementing before each file makes total the index of the file
         // being read.
         int total=-1;
         int numgfx=stage1.size();
         Enumeration en=stage1.keys();
         while (en.hasMoreElements()) {
            total++;
            String key=(String)en.nextElement();
            URL curl=(URL)stage1.get(key);
            URLConnection connection=curl.openConnection();
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            int len=connection.getContentLength();
            int now=0;
            InputStream stream=connection.getInputStream();
            byte data[]=new byte[2048];
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            int count;
            while ((count=stream.read(data,0,2048))!=-1) {
               // A null thread means stop() was called, so the download is abandoned.
               if (thread==null) return;
               baos.write(data,0,count);
               now=now + count;
               // Downloads fill 0 to 75 percent. For example, with 4 files, on file index 1 with
               // half its bytes read, this gives 1*75/4=18 plus 75/8=9, so 27.
               setProgress((total*75/numgfx) + ((now*75)/(len*numgfx)));
               repaint();
            }
            data=baos.toByteArray();
            buf.addElement(data);
            int maxCache=0;
            if (getCodeBase().getProtocol().startsWith(decode(""))) maxCache=0;
            try {
               // The limit parameter is in kilobytes, so "64" allows 65536 bytes. A missing or bad
               // value leaves maxCache at 0.
               maxCache=(int)(1024.0*Integer.parseInt(getParameter(decode(""))));
            } catch (java.lang.Exception e) {
            }
            int dataLen=data.length;
            // Eviction sums entry sizes in enumeration order and removes every entry once the
            // running total passes the room left for the new data. With a 100K limit, new data of
            // 30K and entries of 50K then 40K, the total reaches 90K, which is over 70K, so the
            // 40K entry goes.
            if (dataLen<=maxCache) {
               int totalLen=0;
               Enumeration keys=cache.keys();
               while (keys.hasMoreElements()) {
                  String entry=(String)keys.nextElement();
                  byte entryData[]=(byte [])cache.get(entry);
                  totalLen=totalLen + entryData.length;
                  if (totalLen>maxCache-dataLen) {
                     cache.remove(entry);
                  }
               }
               cache.put(key,data);
            }
         }
      } catch (Exception e) {
         // A missing file is only reported when the code base has a host, so local runs stay
         // quiet.
         if (!(e instanceof FileNotFoundException) || (
               super.getCodeBase().getHost()!=null && !super.getCodeBase().getHost().equals(""))) {
            e.printStackTrace();
         }
      }
      thread.setPriority(3);
      try {
         // The core is created by reflection. The thread checks honour a stop() that arrived while
         // this thread was loading.
         core=(CoreBase)Class.forName(decode("")).newInstance();
         if (thread==null) stop();
         core.init(buf,getSize().width,getSize().height,baseUrl,this,true);
         if (thread==null) stop();
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Clearing the thread marks loading as finished.
      thread=null;
   }

   /**
    * Centres the image in the applet area and clips it to the left progress percent of its width.
    * For example, an area 400 wide with an image 200 wide gives x=100, and progress 50 gives a
    * clip width of 200, showing the image's left half. clipRect intersects with any existing clip.
    */
   private void drawScaled(java.awt.Graphics graphics, java.awt.Image image, int progress) {
      int w=image.getWidth(this);
      int h=image.getHeight(this);
      int x=(width-w)/2;
      int y=(height-h)/2;
      int w1 = x + ((w * progress) / 100);
      int h1 = y + h;
      graphics.clipRect(0,0,w1,h1);
      graphics.drawImage(image,x,y,null);
   }

   public void showImage(java.awt.Image image) {
      shown=image;
      repaint();
   }

   public void setDisplayData(int gfx[], int width, int height) {
      // Each int is a 0xRRGGBB pixel with rows width apart. Making the source animated lets
      // newPixels push changed regions into the existing image.
      source=new MemoryImageSource(width,height,new DirectColorModel(24,0xff0000,0xff00,0xff),gfx,0,width);
      source.setAnimated(true);
      source.setFullBufferUpdates(false);
      dirty=true;
      display=createImage(source);
   }
   public void updateDisplay(Vector rects) {
      if (dirty) {
         // The first update after setDisplayData drops the loading resources. Nulling offscreen
         // switches paint to drawing the display image.
         shown=null;
         offscreen=null;
         dirty=false;
         image2=null;
         image1=null;
      }
      int len=rects.size();
      // All changed regions are pushed into the image before any repaint is requested, so the
      // repaints see current pixels.
      for (int i=0;i<len;i++) {
         Rectangle rect=(Rectangle)rects.elementAt(i);
         source.newPixels(rect.x,rect.y,rect.width,rect.height);
      }
      for (int i=0;i<len;i++) {
         Rectangle rect=(Rectangle)rects.elementAt(i);
         repaint(rect.x,rect.y,rect.width,rect.height);
      }
   }
/**
 * Paints the shown image, the loading screen through an
 * offscreen buffer, or the rendered display image.
 */
public final void paint(java.awt.Graphics graphics) {
   if (graphics==null) return;
   if (shown!=null) {
      drawScaled(graphics,shown,100);
      return;
   }
   if (offscreen==null) {
      // Drawing holds the core's lock so it can be coordinated with code that locks the same
      // object.
      synchronized (core) {
         graphics.drawImage(display,0,0,null);
      }
      return;
   }
   boolean hasBar=image1!=null && image2!=null;
   Graphics g=offscreen.getGraphics();
   Color color=Color.white;
   String bgColor=getParameter(decode(""));
   if (bgColor!=null) {
      // The colour parameter is parsed as hexadecimal RGB, so "ff0000" gives red.
      color=new Color(Integer.parseInt(bgColor,16));
   }
   g.setColor(color);
   g.fillRect(0,0,width,height);
   if (hasBar) {
      drawScaled(g,image1,100);
   }
   if (offscreen!=null) {
      if (hasBar) {
         // Resets the clip because drawScaled only narrows it, and the first call left it clipped.
         g.setClip(0,0,width,height);
         drawScaled(g,image2,progress);
      }
      graphics.drawImage(offscreen,0,0,null);
   }
}

   /**
    * Clearing the thread is what the download loop and the end of run() poll to notice the stop.
    */
   public void stop() {
      if (core!=null) {
         core.shutdown();
         core=null;
      }
      thread=null;
      progress=100;
   }

   public void start() {
      // Setup runs on every start, before the loading thread begins.
      wfinit();
      thread=new Thread(this);
      thread.start();
   }
 
   public void actionPerformed(ActionEvent e) {
      try {
         // Opens a fixed document through the applet context when the popup menu item is chosen;
         // errors are ignored.
         this.getAppletContext().showDocument(new URL(decode("")),decode(""));
      } catch (Exception ex) {
      }
   } 

   public void processKeyEvent(java.awt.event.KeyEvent evt) {
      if (core!=null) core.keyEvent(evt);
      super.processKeyEvent(evt);
   }
 
   /**
    * The flag is set before evaluating, so even a failed attempt is not repeated.
    */
   private void runScript() {
      try {
         scripted=true;
         JSObject window=JSObject.getWindow(this);   
         window.eval(decode(""));
      } catch (Exception e) {
      }
   }
 
   /**
    * Runs the script on a right-button press when three system properties start with given
    * prefixes. Separately, it shows the popup menu on the platform's popup trigger, provided a
    * parameter is absent and the menu is enabled.
    */
   public void decidePopup(MouseEvent e) {
      if (e.isConsumed()) return;
      if (!scripted &&
            e.getID()==MouseEvent.MOUSE_PRESSED &&
            (e.getModifiers()&(InputEvent.BUTTON3_MASK))!=0 && 
            System.getProperty(decode(""))
            .startsWith(decode("")) &&
            (System.getProperty(decode(""))
            .startsWith(decode("")) ||
             System.getProperty(decode(""))
            .startsWith(decode(""))
            )){
         runScript();
      }
      if (e.isPopupTrigger()) {
         String param=getParameter(decode(""));
         if(param == null && popupMenu.isEnabled())
         	popupMenu.show(this,e.getX(),e.getY());
      }
   }

   public void processMouseEvent(java.awt.event.MouseEvent evt) {
      decidePopup(evt);
      super.processMouseEvent(evt);
   }
 
   public void processMouseMotionEvent(java.awt.event.MouseEvent evt) {
      // Only coordinates are forwarded. Drags arrive here as well, because they share the motion
      // event mask.
      if (core!=null) core.mouseMoved(evt.getX(),evt.getY());
      super.processMouseMotionEvent(evt);
   }

   public void send(String cmd, String data) {
      // Requires the core to exist; there is no null check here, unlike the event handlers.
      core.send(cmd,data);
   }

   public void componentResized(ComponentEvent evt) {
      if (core!=null) core.resized();
   }
   
	public void componentMoved(ComponentEvent evt) {
	}

	public void componentShown(ComponentEvent evt) {
	}

	public void componentHidden(ComponentEvent evt) {
	}

static Class resourceClass;
/**
 * Converts the checked exception into an Error, so catch blocks for Exception, such as the one in
 * wfinit, do not intercept it.
 */
static Class loadClass(String name) {
   try {
      return Class.forName(name);
   } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
   }
}

	/**
	 * XORs each character with one of five constants chosen by its index mod 5, so the key repeats
	 * every five characters. Applying it twice returns the input.
	 */
	private static String decode(String str) {
		 char[] chars = str.toCharArray();
		 int len = chars.length;
		 for (int i = 0; i < len; i++) {
		 int ii = i;
		 char c=chars[ii];
		 switch(i%5) {
		 case 0:
		 c^='G';
		 break;
		 case 1:
		 c^=76;
		 break;
		 case 2:
		 c^=73;
		 break;
		 case 3:
		 c^=83;
		 break;
		 case 4:
		 default:
		 c^=67;
		 break;
		 }
		 chars[ii]=(char)c;
		 }
		 return new String(chars);
}

}
