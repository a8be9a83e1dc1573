package org.talend.transform.runtime.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RuntimeFactoryHelper
{
	/**
	 * Makes a copy of the OSDT install configuration in the Java System temp directory for use by the current OSDT 
     * runtime instance.
	 * 
	 * Clients of this method are responsible for removing the temporary configuration directory when it is no longer needed
	 * @return The file handle to the temporary configuration directory.
	 * @throws IOException Failed to find the installed configuration or failed create the new temporary configuration
	 */
     public static File createTempConfigurationArea( File installDir ) throws IOException
     {
          String osdtConfigurationDirName = "osdtConfiguration_";	// match name of install configuration area, only adding the unique numeric at the end
          // File.createTempFile appends a unique number, e.g. the directory ends up as
          // osdtConfiguration_4821 inside java.io.tmpdir.
          File osdtConfigurationDir = createTempDir(osdtConfigurationDirName);

          RuntimeFactoryHelper.copyFolder( new File(installDir, "configuration"), osdtConfigurationDir );	// "configuration" matches the name of the install configuration area sub-directory

          osdtConfigurationDir.deleteOnExit();	// ensure the directory and its contents are removed at current OSDT runtime process termination

          return osdtConfigurationDir;
     }

     /**
      * Creates temporary directory of some name in the Java File System temporary directory
      * @param dirName The required name of the temporary directory
      * @return The file handle to the new temporary directory
      * @throws IOException Failed to create new temporary directory with required name
      */
     public static File createTempDir(String dirName) throws IOException
     {
          String suffix =  ".tmp";	// known suffix so it can be stripped again below
          // createTempFile only reserves a unique name. The file is deleted and that name, minus
          // the suffix, is reused for the directory.
          File dir = File.createTempFile(dirName, suffix);	// this will create a temp file of the required name so need to delete it				
          if (!dir.delete()) {	// delete the temp file so the desired name can be used for the directory
               throw new IOException("Could not delete temp file: " + dir.getAbsolutePath());
          }
          // generate the directory filename by removing the suffix
          String path = dir.getAbsolutePath();
          // lastIndexOf cuts only the final ".tmp", e.g. ".../osdtConfiguration_4821.tmp" becomes
          // ".../osdtConfiguration_4821" even if the prefix also contains ".tmp".
          dir = new File(dir.getAbsolutePath().substring(0, path.lastIndexOf(suffix)));
          // mkdir returning false, for example because the name already exists, is reported as an
          // IOException.
          if (!dir.mkdir()) {
               throw new IOException("Could not create temp directory: " + dir.getAbsolutePath());
          }
          return dir;		
     }
     /**
      * Recursive copy of the contents of one directory to another.
      * @param src The source directory.
      * @param dest The destination directory.
      * @throws IOException A failure to read from the source directory or write to the destination directory.
      */
     public static void copyFolder(File src, File dest) throws IOException
     {
          // A missing source anywhere in the tree stops the whole copy with an IOException;
          // anything copied before it stays in place.
          if (!src.exists()) {
               throw new IOException("Could not locate folder: " +  src.getAbsolutePath());
          }		
          // A directory is recreated and walked recursively, and a file is copied byte for byte.
          // Destination files that already exist are overwritten.
          if (src.isDirectory()){
               //if directory not exists, create it
               if(!dest.exists()){
                    dest.mkdir();
               }
               // An empty source directory still produces an empty destination directory.
               String[] files = src.list();
               for (String file : files) {    // recursively copy sub-directory and files  
                    File srcFile = new File(src, file);
                    File destFile = new File(dest, file);                
                    //recursive copy
                    copyFolder(srcFile, destFile);
               }
          } else {
               //if file, then copy it. 
               InputStream in = new FileInputStream(src);
               try {
               OutputStream out = new FileOutputStream(dest);             
               byte[] buffer = new byte[1024];
               int length;        
               try {   //copy the file content in bytes 
                    // read returns -1 at end of stream; each chunk is at most 1024 bytes, and only
                    // the length actually read is written.
                    while ((length = in.read(buffer)) > 0){
                         out.write(buffer, 0, length);
                    }
               }
               finally {
               	  out.close();
               }
               } finally {
               	  in.close();
               }
          }
     }
}
