/*
 * Launches the application through a fresh class loader. Static setup creates the home, work, lib
 * and cache directories. The constructor then installs pending updates and builds an ordered list
 * of classpath URLs. It loads the main class through an IsolatedClassLoader with no parent and
 * invokes its static main with the caller's arguments plus extra flags and the directory paths.
 * Two layouts are handled: when the launcher's own code location contains a marker text, libraries
 * come from bundled resources or the current loader; otherwise they come from files beside the
 * launcher, preferring newer copies in the cache.
 */
package com.galnotec.launcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Bootstrap {

    /**
     * Set once in the static block, then read by the constructor, by applyUpdates as unzip
     * targets, and when building the arguments passed to main.
     */
    public static File homeDir;
    public static File workDir;
    public static File cacheDir;
    public static File libDir;
    public final static String emptyValue = "";

    static {

        // If the property checked here is set, two other properties are overwritten before any
        // directory is derived from system properties.
        if (System.getProperty(decodeText("")) != null) {
            System.setProperty(decodeText(""),decodeText(""));
            System.setProperty(decodeText(""),decodeText(""));
        }

        // homeDir and workDir each sit two levels below a directory taken from a system property.
        // mkdirs leaves an existing directory alone, and its result is not checked.
        homeDir = new File(new File(System.getProperty(decodeText(""))),
                decodeText("") + File.separator + decodeText(""));
        homeDir.mkdirs();

        workDir = new File(System.getProperty(decodeText("")),
                decodeText("") + File.separator + decodeText(""));
        workDir.mkdirs();

        // libDir and cacheDir live inside workDir, so workDir must be computed first.
        libDir = new File(workDir,decodeText(""));
        libDir.mkdirs();

        cacheDir = new File(workDir,decodeText(""));
        cacheDir.mkdirs();
    }

    /**
     * Chooses between the copy in parentDir and the same-named copy in cacheDir. The cache copy
     * wins if it exists and the original is either missing or older. Example: original modified at
     * 1000 ms and cache at 2000 ms gives the cache file, while equal times give the original. If
     * neither file exists, the original path is returned.
     */
    private File resolveNewestFile(String name,File parentDir) {
        File original = new File(parentDir,name);
        File libFile = new File(cacheDir,name);
        if (libFile.exists() && (!original.exists() || libFile.lastModified() > original.lastModified())) {
            return libFile;
        } else {
            return original;
        }
    }

    /**
     * Create the multi-Jar file class loader and launch the main class
     */
    public Bootstrap(final String[] args) {

        try {
            // The launcher's own code location is the first classpath entry, followed by libDir as
            // a directory URL.
            final URL mainCodeSource = codeLocation(Bootstrap.class);
            final Vector classpathUrls = new Vector();
            classpathUrls.add(mainCodeSource);

            // Add the lib folder to the classpath
            classpathUrls.add(libDir.toURI().toURL());
            // The files in this subfolder are only printed to the console; none of them is added
            // to the classpath.
            File libSubDir = new File(libDir,decodeText(""));
            if (libSubDir.exists()) {
                File[] libJars = libSubDir.listFiles();
                if (libSubDir.length() > 0) {
                    System.out.println(decodeText("") +libDir.getAbsolutePath());
                    for (int i = 0; i < libJars.length; i++) {
                        System.out.print(libJars[i].getName());
                        if (i < libJars.length - 1) {
                            System.out.print("");
                        }
                    }
                }
            }
            // Selects the layout: a marker text in the code location URL switches every later
            // library lookup to bundled resources or classes already visible to this loader.
            final boolean markerFound = mainCodeSource.toExternalForm().contains(
                    decodeText(""));
            File parentDir = null;
            File installDir = null;
            // Outside the marker layout, the install directory is the folder holding the launcher.
            // Updates are unpacked here, before any jar is chosen, so resolveNewestFile sees the
            // refreshed cache.
            if (! markerFound) {
                final File codeSourceFile = urlToFile(mainCodeSource);
                parentDir = codeSourceFile.getParentFile();
                installDir = parentDir;

                applyUpdates(cacheDir);
            }

            // installDir is null in the marker layout, so new File(null, name) resolves by name
            // alone. patchDir is read only in the non-marker branches.
            File patchDir = new File(installDir, decodeText(""));

            if (markerFound) {
                classpathUrls.add(extractResource(decodeText("")));
            } else {
                // If markerJar exists in patchDir, the newest copy of the library is taken.
                // Otherwise a fallback jar directly in installDir is tried, and if that is missing
                // too, a message is printed and no entry is added.
                final File markerJar = new File(patchDir,decodeText(""));
                final File newestJar = resolveNewestFile(decodeText(""), patchDir);
                if (markerJar.exists()) {
                    classpathUrls.add(newestJar.toURI().toURL());
                } else {
                    final File fallbackJar = new File(installDir,decodeText(""));
                    if (fallbackJar.exists()) {
                        classpathUrls.add(fallbackJar.toURI().toURL());
                    } else
                        System.out.println(decodeText(""));
                }
            }

            if (markerFound) {
                // In the marker layout, the jar is located through a class already loadable by
                // this launcher's loader.
                classpathUrls.add(classLocationByName(decodeText("")));
            } else {
                classpathUrls.add(resolveNewestFile(decodeText(""), patchDir).toURI().toURL());
            }

            if (markerFound) {
                classpathUrls.add(classLocationByName(decodeText("")));
            } else {
                classpathUrls.add(resolveNewestFile(decodeText(""), patchDir).toURI().toURL());
            }

            // A null location, returned when the class cannot be loaded, is left out of the
            // classpath.
            if (markerFound) {
                final URL classpathUrl = classLocationByName(decodeText(""));
                if (classpathUrl != null) {
                    classpathUrls.add(classpathUrl);
                }
            } else {
                classpathUrls.add(resolveNewestFile(decodeText(""), patchDir).toURI().toURL());
            }
            // Bundled resources are copied into a folder of workDir and added by their file URL.
            if (markerFound) {
                classpathUrls.add(extractResource(decodeText("")));
            } else {
                classpathUrls.add(resolveNewestFile(decodeText(""), patchDir).toURI().toURL());
            }
            if (markerFound) {
                classpathUrls.add(extractResource(decodeText("")));
            } else {
                classpathUrls.add(resolveNewestFile(decodeText(""), patchDir).toURI().toURL());
            }

            // Add the home directory to the classpath
            classpathUrls.add(homeDir.toURI().toURL());

            // Entry order is the search order of the new loader, so earlier entries win when two
            // jars hold the same class name.
            final URL[] classpath = new URL[classpathUrls.size()];
            classpathUrls.copyInto(classpath);

            // Print the classpath
            for (int i = 0; i < classpath.length; i++) {
                // Each URL is printed on its own line, so the console shows which copy of each jar
                // was chosen.
                System.out.println(decodeText("") + classpath[i].toExternalForm());
            }

            // Remove the security manager
            System.setSecurityManager(null);
            // With a null parent, the main class and its dependencies resolve only from these URLs
            // and the bootstrap classes, not from the launcher's own class path.
            final Class clazz =
                    (new IsolatedClassLoader(classpath))
                    		.loadClass(decodeText(""));

            // An empty String[] supplies String[].class, the parameter type needed to look up
            // main(String[]).
            final String[] mainSignature = new String[] {};
            final Method main = clazz.getMethod(decodeText(""), mainSignature
                    .getClass());
            // The caller's arguments come first. The launcher then appends a flag, a flag that
            // depends on the layout, further flags, and name/value pairs for the home, work and
            // lib directories.
            final Vector argList = new Vector();
            for (int i = 0; i < args.length; i++) {
                argList.add(args[i]);
            }
            argList.add(decodeText(""));
            if (markerFound) {
                argList.add(decodeText(""));
            } else {
                argList.add(decodeText(""));
            }

            // The system property is set before main runs, so the launched code can read it.
            System.getProperties().put(decodeText(""),
                    emptyValue);

            // Pass the home, work and lib directories
            argList.add(decodeText(""));
            argList.add(decodeText(""));
            argList.add(decodeText(""));
            argList.add(homeDir.getAbsolutePath());
            argList.add(decodeText(""));
            argList.add(workDir.getAbsolutePath());
            argList.add(decodeText(""));
            argList.add(libDir.getAbsolutePath());

            final String[] argArray = new String[argList.size()];
            argList.copyInto((argArray));
            // main is static, so the receiver is null. The array is wrapped in Object[] so invoke
            // passes it as the single argument instead of spreading its elements.
            main.invoke(null, new Object[] { argArray });
        } catch (Exception e) {
            // Any failure, including an exception thrown by main itself (wrapped by invoke), is
            // only printed, and the constructor returns normally.
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        new Bootstrap(args);
    }

    /**
     * Installs update archives found in a folder of workDir. While files are processed, a splash
     * window is shown and an old install folder is emptied first. The one specially named archive
     * unpacks into the cacheDir argument, and every other file unpacks into libDir. Each processed
     * file is deleted, so it installs only once.
     */
    private static void applyUpdates(File cacheDir) {
        final File patchFolder = new File(workDir, decodeText(""));
        if (patchFolder.exists()) {
            final File[] filesToInstall = patchFolder.listFiles();
            SplashWindow splash = null;

            // The splash and the clean-up happen only when the update folder holds files; with an
            // empty folder nothing changes.
            if (filesToInstall.length > 0) {
                splash = new SplashWindow();
                SplashWindow.showCentered(splash);

                // Clear the old directory before installing
                try {
                    final File oldInstallDir = new File(workDir, decodeText(""));
                    if (oldInstallDir.exists()) {
                        // The folder is deleted and recreated, leaving it empty. A folder that did
                        // not exist is not created.
                        deleteRecursively(oldInstallDir);
                        oldInstallDir.mkdir();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < filesToInstall.length; i++) {
                final File currentFile = filesToInstall[i];
                // Only the bare file name is compared, so the special archive is recognized
                // wherever the update folder lives.
                if (currentFile.getName().equals(decodeText(""))) {
                    unzip(currentFile, cacheDir);
                    System.out.println(decodeText(""));
                } else {
                    System.out.println(decodeText("") + currentFile.getAbsolutePath());
                    unzip(currentFile, libDir);
                }

                // Remove file from patch directory
                currentFile.delete();
            }

            if (splash != null) {
                splash.setVisible(false);
                splash.dispose();
            }
        }
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete fails on a
     * non-empty directory. A path with no parent is never touched.
     */
    private static void deleteRecursively(File rootDir) {
        if (rootDir.getParentFile() == null)
            return;

        if (rootDir.isDirectory()) {
            File[] files = rootDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
        }

        rootDir.delete();
    }

    /**
     * If the URL text starts with a first prefix, the URL is opened as a JarURLConnection and
     * replaced by the URL of the enclosing jar file. Then either the URL's path part or its full
     * text becomes the file path, depending on a second prefix, with a regular-expression match
     * replaced by spaces. Any failure returns null.
     */
    private static File urlToFile(URL jarUrl) {
        try {
            String protocol = jarUrl.toString();

            if (protocol.startsWith(decodeText("")))
                jarUrl = ((JarURLConnection)jarUrl.openConnection()).getJarFileURL();
            protocol = jarUrl.toString();

            if (protocol.startsWith(decodeText(""))) {
                return new File(jarUrl.getFile().replaceAll(decodeText(""), " "));
            } else {
                return new File(jarUrl.toString().replaceAll(decodeText(""), " "));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * @param stream -
     *            input stream to process
     * @return an integer that is a hash value for the first 30 bytes in the stream
     */
    private static int hashHeader(InputStream stream) {
        try {
            final byte[] data = new byte[30];

            // Each read() result is cast to a byte, so end of stream (-1) becomes byte -1 and
            // short streams still produce a hash. Only the first 30 bytes take part.
            for (int i = 0; i < data.length; i++)
                data[i] = (byte)stream.read();

            return new String(data).hashCode();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Extract a resource from the Jar into a folder of the work directory so it can be loaded as a URL
     */
    private static URL extractResource(String resourceName) {
        return extractResourceTo(resourceName, null);
    }

    /**
     * Copies a bundled resource into a folder of workDir and returns its file URL, or null on
     * failure. An existing copy is rewritten only when the header hashes of file and resource
     * differ. When optionalDestDir is given, a fresh copy is also unzipped there, but an unchanged
     * copy is not extracted again.
     */
    private static URL extractResourceTo(String resourceName, File optionalDestDir) {
        try {
            final File tmpDir = new File(workDir, decodeText(""));
            tmpDir.mkdirs();

            final File destFile = new File(tmpDir, resourceName);

            boolean needToCreate = false;

            if (destFile.exists()) {
                // Check to see if it differs
                InputStream local = new FileInputStream(destFile);

                final int localHashValue = hashHeader(local);
                local.close();

                InputStream remote = Bootstrap.class.getResourceAsStream(""
                        + resourceName);

                final int remoteHashValue = hashHeader(remote);
                remote.close();

                needToCreate = !(localHashValue == remoteHashValue);
            } else {
                needToCreate = true;
            }

            if (needToCreate) {
                InputStream in = Bootstrap.class.getResourceAsStream(""
                        + resourceName);
                final OutputStream out =
                        new BufferedOutputStream(new FileOutputStream(destFile));
                copyAndClose(in, out);

                // Extract to a destination path
                if (optionalDestDir != null) {
                    unzip(destFile, optionalDestDir);
                }
            }
            return destFile.toURI().toURL();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the named class and returns the URL of its code source.
     */
    private static URL classLocationByName(final String className) {
        try {
            final ClassLoader loader = Bootstrap.class.getClassLoader();
            // A missing class raises ClassNotFoundException, which the catch below turns into a
            // null result.
            final Class loadedClass = loader.loadClass(className);
            if (loadedClass == null) {
                System.out.println("" + className);
            }
            return codeLocation(loadedClass);

        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    private static URL codeLocation(Class c) {
        try {
            // getCodeSource can return null, for example for bootstrap classes. The resulting
            // NullPointerException is caught and reported as a null location.
            return c.getProtectionDomain().getCodeSource().getLocation();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Nested finally blocks close both streams whether copying succeeds or fails, and close the
     * output even if closing the input throws.
     */
    private static void copyAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            copyStream(in, out);
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 512-byte chunks, writing only the count actually read, until read returns -1.
        // The output is then flushed but not closed.
        final byte[] buf = new byte[512];

        while (true) {
            final int actuallyRead = in.read(buf);
            if (actuallyRead == -1) {
                out.flush();
                return;
            }
            out.write(buf, 0, actuallyRead);
        }
    }

    /**
     * Extracts all entries of the zip file into the target directory.
     */
    public static void unzip(File zipFile, File targetDir) {
        try {
            final ZipFile zipFileHandle = new ZipFile(zipFile);
            // Every extracted file must lie under the canonical target path plus a trailing
            // separator. An entry such as ../x resolves outside that prefix and is skipped rather
            // than written.
            final String targetPath = targetDir.getCanonicalPath();
            final String targetPrefix = targetPath.endsWith(File.separator)
                    ? targetPath : targetPath + File.separator;
            int numOfFiles = 0;
            final Enumeration zipEntries = zipFileHandle.entries();
            while (zipEntries.hasMoreElements()) {
                numOfFiles++;
                ZipEntry zipEntry = (ZipEntry)zipEntries.nextElement();

                // Make sure we use the right path separator
                final String path =
                        zipEntry.getName().replace('\\', File.separatorChar).replace('/',
                                File.separatorChar);
                final File destFile = new File(targetDir, path);
                final String destPath = destFile.getCanonicalPath();
                if (!destPath.equals(targetPath) && !destPath.startsWith(targetPrefix)) {
                    continue;
                }

                // Directory entries only create folders. File entries create their parent folders
                // first, because an archive need not list a directory before its files.
                if (zipEntry.isDirectory()) {
                    destFile.mkdirs();
                } else {
                    // Make sure the directory exists
                    destFile.getParentFile().mkdirs();
                    // A failure on one entry is printed and extraction continues with the next
                    // entry.
                    try {
                        FileOutputStream out = new FileOutputStream(destFile);
                        copyAndClose(zipFileHandle.getInputStream(zipEntry), out);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            zipFileHandle.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * XORs each char with one of five fixed keys chosen by its index modulo 5; applying the
     * routine twice gives back the input.
     */
    private static String decodeText(String in) {
        char out[] = in.toCharArray();
        int length = out.length;
        for (int i = 0; i < length; i++) {
            char xchar = out[i];
            switch (i % 5) {
                case 0 :
                    xchar ^= 53;
                    break;
                case 1 :
                    xchar ^= 121;
                    break;
                case 2 :
                    xchar ^= 87;
                    break;
                case 3 :
                    xchar ^= 60;
                    break;
                case 4 :
                    xchar ^= 93;
                    break;
            }
            out[i] = xchar;
        }
        return new String(out);
    }
}
