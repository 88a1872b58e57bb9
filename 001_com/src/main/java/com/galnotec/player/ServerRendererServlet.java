/*
 * Serves rendered images and animations over HTTP GET and also answers two service requests: a
 * cache purge guarded by an admin key, and an HTML page built from a packaged properties resource.
 * For a render request, the request parameters become a Properties set that is passed to the
 * shared ServerRendererPlayer, or to an AnimationWriter wrapped around it. The result is written
 * to a temp file in tmpFolder and streamed back to the client. Rendered files are cached in a
 * Hashtable keyed by the query string and evicted by oldest file timestamp once a KB limit is
 * passed. init must run before doGet, because it creates the cache, the tmp folder and the player,
 * and it may start a background thread that purges the cache on a fixed schedule.
 */
package com.galnotec.player;

import com.galnotec.player.codec.AnimationWriter;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements Runnable so that init can hand this same instance to a background thread, which then
 * runs the timed cache purge in run.
 */
public final class ServerRendererServlet extends HttpServlet implements Runnable {
    
    /**
     * A single renderer, created in init and used by every request this servlet instance handles;
     * purgeCache shuts it down.
     */
    private ServerRendererPlayer player;
    private File tmpFolder;
    Random random = new Random();
    /**
     * Maps a request query string to the temp file rendered for it; purgeCache clears it and
     * cacheImage evicts from it.
     */
    private Hashtable cache;
    /**
     * Limit in KB; a value of 0 turns caching off, and doGet then deletes each file after sending
     * it.
     */
    private int cacheSizeLimit;
    private String adminKey;
    private boolean optimizeJpeg;
    private double jpegQuality;
    private int renderingQuality;
    private String defaultValue;
    /**
     * Milliseconds between scheduled purges; it is set only when a cleanup granularity is
     * configured.
     */
    private long cleanupInterval;
    /**
     * Absolute time in epoch milliseconds at which the next purge is due; run advances it after
     * each purge.
     */
    private long nextCleanupTime;
    /**
     * Set by destroy; run checks it once per loop, so the thread ends within about one 10-second
     * sleep.
     */
    private boolean stopped=false;
    
    /**
     * Prefixes that are compared case-insensitively with the start of every request parameter
     * value; a match rejects the request.
     */
    private Vector blockedPrefixes;
    
    
    
    /**
     * Polls the clock every 10 seconds. Once nextCleanupTime has passed, it purges the cache and
     * then advances the due time by whole intervals until that time lies in the future. Example:
     * with an interval of 3600000 and a due time 7200001 ms in the past, it adds three intervals,
     * so the next purge falls 3599999 ms from now and the slots that were missed do not cause
     * repeated purges.
     */
    public void run(){
    // The try sits inside the loop, so a failed purge or an interrupted sleep is printed and the
    // thread keeps running.
    while(!stopped) try{
    	
    	long t = System.currentTimeMillis();
    	if (nextCleanupTime<t){
    		purgeCache();
    		// The thread is started only when the interval is non-zero, so this loop always ends.
    		while(nextCleanupTime < t){
    			nextCleanupTime+=cleanupInterval;
    		}
    	}
    	
    	
    	Thread.sleep(10000);
    }catch (Exception e){e.printStackTrace();}
    }
    
    /**
     * Deletes each entry directly inside tmpFolder; File.delete does not remove a directory that
     * still has contents.
     */
    private void clearTmpFolder(){
			File[] allfiles = tmpFolder.listFiles();
			for (int i = 0; i < allfiles.length; i++) {
				File fileitem = allfiles[i];
				try {
					fileitem.delete();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		
		
		
	}
         
    /**
     * Shuts the player down first. It then copies the cached files out so the map can be emptied
     * in one step, and deletes the copies. A file is removed from the list only when its delete
     * call does not throw; any files left are retried after a 10-second pause.
     */
    private void purgeCache(){
    	try{
    	player.shutDown();
    	}catch(Exception e){e.printStackTrace();}
    	
    	// The copy is needed because the map is cleared on the next line, and the files must still
    	// be reachable after that.
    	Vector filesToDelete = new Vector(cache.values());
    	this.cache.clear();
    	while(filesToDelete.size() > 0){
    		Iterator it = filesToDelete.iterator();
    		while(it.hasNext()){
    			File f = (File)it.next();
    			try{
    				f.delete();
    				it.remove();
    			}catch(Exception e){System.out.println(f.getName()+decodeString(""));}
    		}
    		try{Thread.sleep(10000);}catch(Exception e){e.printStackTrace();}
    	}    	
    }
    
    /**
     * Stops the purge thread and empties the tmp folder, which removes the cached files as well.
     */
    public void destroy() {
      stopped=true;
      clearTmpFolder();
    }

        /* init() uses configuration parameters to create and initialize relevant objects */
       
        public void init(){
        
        // Let's initialize some parameters
        cache = new Hashtable();
        
        //let's also clean tmp folder
        tmpFolder = new File(getServletContext().getRealPath(decodeString("")));
        // Resolves a fixed context-relative path on disk and creates it if it is absent, so that
        // createTempFile has a place to write.
        if(!tmpFolder.exists())
            {tmpFolder.mkdirs();}
        clearTmpFolder();
        
        // When the admin key init parameter is absent or empty, a built-in constant is used as the
        // key instead.
        adminKey = getServletConfig().getInitParameter(decodeString(""));
        if(adminKey == null || adminKey.equals(""))
            {adminKey = decodeString("");}
        
        //determine the default cacheSizeLimit
        cacheSizeLimit = 20000; //kb
        // Each optional init parameter is parsed in its own try block. A missing value makes
        // parseInt throw, so the default set just above stays in place and a message is printed.
        try{
			cacheSizeLimit = Integer.parseInt(getServletConfig().getInitParameter(decodeString("")));
        }catch(Exception e){System.out.println(decodeString(""));}
        
        //get jpegOptimization parameter
        optimizeJpeg = false;
        try{
        	// Boolean.valueOf returns false for null or any text other than "true", so a missing
        	// parameter leaves optimization off without an exception.
        	optimizeJpeg = Boolean.valueOf(getServletConfig().getInitParameter(decodeString(""))).booleanValue();
        }catch(Exception e){System.out.println(decodeString(""));}
        
        renderingQuality = 6; //default
        try{
        	renderingQuality = Integer.parseInt(getServletConfig().getInitParameter(decodeString("")));
        	// Clamps the value to the range 1 to 10; for example 15 becomes 10 and 0 becomes 1.
        	renderingQuality = Math.min(Math.max(1,renderingQuality),10);
        }catch(Exception e){System.out.println(decodeString(""));}
        
        
        //get jpegQuality parameter
        jpegQuality = 100.0;
        try{
        	jpegQuality = Double.parseDouble(getServletConfig().getInitParameter(decodeString("")));
        }catch(Exception e){System.out.println(decodeString(""));}
        
        
        //determine the maximum amount of memory used by running player
        int maxPlayerMem = 10000;
        try{
			maxPlayerMem = Integer.parseInt(getServletConfig().getInitParameter(decodeString("")));
        }catch(Exception e){System.out.println(decodeString(""));}
        
        //determine the maximum size for one resource (KB)
        int maxResourceSize = 4096; //kb
        try{
			maxResourceSize = Integer.parseInt(getServletConfig().getInitParameter(decodeString("")));
        }catch(Exception e){System.out.println(decodeString(""));}
        // Sets a static limit, converting KB to bytes; the default of 4096 gives 4194304.
        Resource.maxBytes = maxResourceSize*1024;
        
        //Blocked parameter value prefixes
        blockedPrefixes = new Vector();
        try{
        	String paramValue = getServletConfig().getInitParameter(decodeString(""));
        	// If the parameter is missing, the StringTokenizer constructor throws, and
        	// blockedPrefixes stays empty, so nothing is blocked. Each token is trimmed before it
        	// is stored.
        	for(StringTokenizer st = new StringTokenizer(paramValue, ""); st.hasMoreTokens();){
        		String token = st.nextToken().trim();
        		blockedPrefixes.add(token);
        	}
        }catch(Exception e){System.out.println(decodeString(""));}
        
        //Cleanup cycles
        nextCleanupTime = System.currentTimeMillis();
        // Stays 0 unless the parameter matches one of three keywords, which select a day, an hour
        // or a minute in milliseconds; at 0, no purge thread is started.
        int cleanupGranularity = 0;
        try{
        	String paramValue = getServletConfig().getInitParameter(decodeString(""));
        	if(paramValue.equals(decodeString("")))
        		{cleanupGranularity=1000*60*60*24;}
        	else if(paramValue.equals(decodeString("")))
        		{cleanupGranularity=1000*60*60;}
        	else if(paramValue.equals(decodeString("")))
        		{cleanupGranularity=1000*60;}
        	if(cleanupGranularity != 0){
        		cleanupInterval = cleanupGranularity;
        		// Rounds the current time down to a whole day, hour or minute counted from the
        		// epoch, then adds an offset in milliseconds. Example: a time of 90500000 with
        		// hourly granularity rounds down to 90000000, and an offset of 1800000 makes it
        		// 91800000. If the offset fails to parse, the interval has already been set, so
        		// the thread still starts, using the rounded time.
        		nextCleanupTime -= nextCleanupTime%cleanupGranularity;
        		long quantity =  Integer.parseInt(getServletConfig().getInitParameter(decodeString("")));
        		nextCleanupTime += quantity;
        	}
        }catch(Exception e){System.out.println(decodeString(""));}

        
        //Default value added to the request properties
        defaultValue = "";
        try{
        	// If the parameter is missing, defaultValue becomes null and equals throws; the
        	// exception is printed, and doGet then skips adding the default property.
        	defaultValue = getServletConfig().getInitParameter(decodeString(""));
        	if(!defaultValue.equals("") && !defaultValue.endsWith(""))
        		{defaultValue += "";}
        }catch(Exception e) { e.printStackTrace();} 
        
        // The player receives the folder it writes into and the memory limit read above.
        player = new ServerRendererPlayer(tmpFolder, maxPlayerMem);
        if(cleanupGranularity != 0)
        	new Thread(this).start();
        }
        
        public File getTmpFolder(){
        	return tmpFolder;
        }
        
        /**
         * Touches the file timestamp on each hit, so cacheImage evicts entries by last use and not
         * by creation time.
         */
        public File getFromCache(String key){
        	File f = (File)cache.get(key);
            if(f != null)
            	f.setLastModified(System.currentTimeMillis());
            return f;
        }
        
        /**
         * Sums the cached file sizes in KB, using integer division so files under 1 KB count as 0.
         * While the sum is over the limit, it deletes the file with the oldest timestamp and calls
         * itself again. The check runs before the new file is added. Example: with a limit of
         * 20000 and a total of 20100, removing a 300 KB file leaves 19800, and the new file is
         * then stored.
         */
        public synchronized void cacheImage(String key, File image){
            //check if there is enough space in the cache
            int totalCacheSize = 0; //in kb
            Enumeration en = cache.elements();
            //count the current cache size
            while(en.hasMoreElements()){
            	File f = (File)en.nextElement();
            	totalCacheSize += f.length()/1024;
            }
            if(totalCacheSize > cacheSizeLimit){
        	File elderFile = null;
        	en = cache.elements();
        	while(en.hasMoreElements()){
        	    File f = (File)en.nextElement();
        	    if(elderFile == null || f.lastModified() < elderFile.lastModified())
        		{elderFile = f;}
        	}
                // elderFile is null only when the cache is empty, and in that case the new file is
                // stored directly.
                if(elderFile != null){
                    //evict the oldest entry from the cache before deleting it
                    cache.values().remove(elderFile);
                    elderFile.delete();
                    cacheImage(key, image);
                    return;
                }
            }
	    // A duplicate key replaces the earlier file in the map, but that file itself stays on
	    // disk.
	    cache.put(key, image);
        }        
        
        //renders an image or an animation for the request parameters, or answers a service request
        public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
        {   
          try{
            // Clears any buffered data and headers, so each branch starts from an empty response.
            response.reset();
            // A service parameter turns the request into a text response, and the method returns
            // without rendering anything.
            if(request.getParameter(decodeString("")) != null){

                response.setContentType(decodeString(""));
                PrintWriter out = response.getWriter();
                String externalService = request.getParameter(decodeString(""));
                // A purge needs a non-empty provided key equal to adminKey; any other key, or no
                // key, gets a different fixed message and leaves the cache as it is.
                if(externalService.equals(decodeString(""))){
                    //check for the administration key
                    
                    String providedKey = request.getParameter(decodeString(""));
                    if(providedKey != null && !providedKey.equals(decodeString("")) && providedKey.equals(adminKey)){
                        //let's clear the cache
                        purgeCache();
                        out.write(decodeString(""));
                    }else{
                        out.write(decodeString(""));
                    }
                }else if(externalService.equalsIgnoreCase(decodeString(""))){

                	BufferedInputStream br = null;
                    // Loads a properties resource packaged next to this class; it supplies the
                    // name and value pairs for the page.
                    br = new BufferedInputStream (this.getClass().getResourceAsStream(decodeString("")));
                    Properties p = new Properties();
                    p.load(br);
                	
                    String httpLink = decodeString("");
                    String htmlText = httpLink+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                    htmlText = htmlText+decodeString("");
                	// Adds every property as a name and value pair; the order follows the
                	// Hashtable keys and is not defined.
                	Enumeration keys = p.keys();
                	while(keys.hasMoreElements()){
                		String name = (String)keys.nextElement();
                		String value = p.getProperty(name);
                		htmlText=htmlText+name+decodeString("")+value+decodeString("");
                	}
                	
                	httpLink = decodeString("");
                	htmlText=htmlText+httpLink+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");

                	// Lists the same properties a second time, in the second section of the page.
                	keys = p.keys();
                	while(keys.hasMoreElements()){
                		String name = (String)keys.nextElement();
                		String value = p.getProperty(name);
                		htmlText=htmlText+name+decodeString("")+value+decodeString("");
                	}
                	
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	htmlText=htmlText+decodeString("");
                	out.println(htmlText+decodeString(""));
                }
                return;            
              }
              
              // Defaults to the single-image type and switches to the animation type only when the
              // parameter matches a keyword, ignoring case.
              String renderingType = decodeString("");
              if(request.getParameter(decodeString("")) != null &&
                 request.getParameter(decodeString("")).equalsIgnoreCase(decodeString("")))
                  {renderingType = decodeString("");}
              File finalImage = null;
              
              /********************************************************/
              /**                                                    **/
              /**               Request from client/user             **/
              /**                                                    **/
              /********************************************************/
              
              //Get uri used to store/read in/from cache
              String cachedImageKey = request.getQueryString();
              // The query string is the cache key, so a=1&b=2 and b=2&a=1 are stored as separate
              // entries.
              if(cachedImageKey == null)
                  {cachedImageKey = decodeString("");}
        
        	  // On a cache miss, the request is rendered into a new temp file.
        	  if(getFromCache(cachedImageKey) == null){
		        //load the property list
		        Properties p = new Properties();
		        // The default property is set before the request parameters, so a parameter with
		        // the same name overrides it through put.
		        if(defaultValue != null)
                    p.setProperty(decodeString(""), defaultValue);
		        for 
		        (
                   Enumeration parameterList = request.getParameterNames(); 
		           parameterList.hasMoreElements();
		           
		        ){
		           	String parameterName = (String)parameterList.nextElement();
		            String parameterValue = request.getParameter(parameterName);
		
		            //if the parameter matches one of the blocked ones 
	        	    for(Enumeration en = blockedPrefixes.elements(); en.hasMoreElements(); ){
		    		    // getParameter returns only the first value of a multi-valued parameter.
		    		    // On the first prefix match, the method writes a message that includes a
		    		    // configured parameter and returns, so nothing is rendered or cached.
		    		    if(parameterValue.toLowerCase().startsWith(en.nextElement().toString().toLowerCase())){
		    			    response.setContentType(decodeString(""));
		    			    response.getWriter().write(decodeString("")+getServletConfig().getInitParameter(decodeString(""))+decodeString(""));
		    			    return;
		    		    }
			        }
      		        p.put(parameterName, parameterValue);
		        }
                if(renderingType.equals(decodeString(""))){
                    //animation creation temp file
        			finalImage = File.createTempFile(""+random.nextInt(), decodeString(""), tmpFolder);
        			//get the start position
    				double start = 0;
    	            String startStr = request.getParameter(decodeString(""));
    	            if(startStr != null)
    	              {start = Double.parseDouble(startStr);}
                    // Converts seconds to milliseconds; for example, 1.5 becomes 1500.
                    start *= 1000;

                    //get the end position
                    double end = 3;
                    String endStr = request.getParameter(decodeString(""));
                    if(endStr != null)
                        {end = Double.parseDouble(endStr);}
                    // The default end of 3 seconds becomes 3000 ms.
                    end *= 1000;
                
                    //compute the frame duration
                    double fps = 10.0; //default
                    String fpsStr = request.getParameter(decodeString(""));
                    if(fpsStr != null)
                        {fps = Double.parseDouble(fpsStr);}

                    //get the loop parameter
                    int frameDuration = (int)(1000.0/fps);
                    int loop = 0;
                    String loopStr = request.getParameter(decodeString(""));
                    if(loopStr != null)
                        {loop = Integer.parseInt(loopStr);}

                    //get the transparent color
                    Color transparentColor = null;
                    String colorStr = request.getParameter(decodeString(""));
     	            if(colorStr != null){
     		            // Color.decode accepts forms such as #FF0000 or 0xFF0000; any other text
     		            // throws and ends up in the outer catch.
     		            transparentColor = Color.decode(colorStr);
     	            }

                    //get the quality parameter
     	            int quality = 8;
     	            String qualityStr = request.getParameter(decodeString(""));
     	            if(qualityStr != null)
     	                {quality = Integer.parseInt(qualityStr);}

     	            //determine the zoom factor
     	            double zoom = 100;
     	            String zoomStr = request.getParameter(decodeString(""));
     	            if(zoomStr != null)
     	               {zoom = Double.parseDouble(zoomStr);}
      			    
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(finalImage));
            	    AnimationWriter aw = new AnimationWriter(player);
            	    // The writer follows the order begin, then writeNextFrame while hasNextFrame
            	    // is true, then finish; only after that is the file stream flushed and closed.
            	    aw.begin(os, p, (long)start, (int)end, frameDuration, loop, transparentColor, 2, quality, zoom);
            	    while(aw.hasNextFrame()){
            	    	aw.writeNextFrame();
            	    }
            	    aw.finish();
            	    os.flush();
            	    os.close();
              }else{//if this is not an animation
     	            //create a temp file for single image
      			    finalImage = File.createTempFile(""+random.nextInt(), decodeString(""), tmpFolder);
                    //determine the rendering quality
                	int quality = this.renderingQuality;
                    String qualityValue = request.getParameter(decodeString(""));
                    if(qualityValue != null){
                    	quality = Integer.parseInt(qualityValue);
                    }   		
      		    	// Divides the quality by 10, so the default of 6 gives 0.6f. A value from the
      		    	// request is used as given, without the 1 to 10 clamp applied in init.
      		    	player.setRenderingQuality(new Float(quality/10.0f).floatValue());
      		    
      			    player.createJpegImage(p, finalImage, optimizeJpeg, jpegQuality);
          		    //the image is rendered a second time
      			    player.createJpegImage(p, finalImage, optimizeJpeg, jpegQuality);
                }
		        
                // Caching happens only for a positive limit.
                if(cacheSizeLimit > 0)
                    {cacheImage(cachedImageKey, finalImage);}
		      }else{
		          // A cache hit reads the entry again, which also refreshes its timestamp.
		          finalImage = getFromCache(cachedImageKey);
		          
		      }

		      /********************************************************/
              /**                                                    **/
              /**                      Output                        **/
              /**                                                    **/
              /********************************************************/
              if(renderingType.equals(decodeString("")))
        	      {response.setContentType(decodeString(""));}
              else
            	  {response.setContentType(decodeString(""));}


              // Sets fixed headers; the last one includes the temp file name.
              response.setHeader(decodeString(""), decodeString(""));
              response.setHeader(decodeString(""), decodeString(""));
              response.setHeader(decodeString(""), decodeString("")+finalImage.getName());

              try{
                // Copies the file in 1 KB chunks until read returns -1; errors during the copy are
                // printed and not passed to the client.
                BufferedInputStream bi = new BufferedInputStream(new FileInputStream(finalImage));
                BufferedOutputStream bo = new BufferedOutputStream(response.getOutputStream());
                byte b[] = new byte[1024];
                while(true){
                    int i = bi.read(b);
                	if(i == -1)
                        break;
                    else
                        {bo.write(b, 0, i);}
                }
                bo.flush();
                bo.close();
                bi.close();
              }catch(Exception e){e.printStackTrace();}
              // With caching off, nothing else refers to the file, so it is deleted once it has
              // been sent.
              if(cacheSizeLimit == 0)
                {finalImage.delete();} 
              return;
            
          }catch(Exception e){
                // On any failure, writes a text message and then rethrows the exception wrapped in
                // a ServletException.
                response.setContentType(decodeString(""));
                response.getWriter().println(decodeString(""));
                throw new ServletException(e);
          }
        }
        
        /**
         * XORs each character at position i with key[i % 5]. Applying it twice gives back the
         * input, so one routine both encodes and decodes.
         */
        private static String decodeString(String s) {
    		char[] charArray = s.toCharArray();
    		char decodingKey[] = { 0x69, 0x7c, 0x3a, 0x1d, 0x12 };
    		for (int i = 0; i < charArray.length; i++) {
    			charArray[i] = (char) (charArray[i] ^ decodingKey[i % (decodingKey.length)]);
    		}
    		return new String(charArray);
    	}
        
        
}
