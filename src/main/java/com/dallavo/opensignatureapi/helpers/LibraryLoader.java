/*
 * Prepares native libraries before they are used. It reads libraryloader.properties from the
 * working directory or the classpath, picks a target directory and sets jna.library.path to it. It
 * then copies each entry listed for the requested set from META-INF/libraries into that directory,
 * loading most of them with System.load. With usetemp, each run gets a fresh timestamped folder
 * under java.io.tmpdir whose files are deleted on exit. markTempFolderForDeletion leaves a marker
 * file so that a later load removes that folder through removeTempFiles. The static tempFolder is
 * shared by these methods, so load with usetemp must run before markTempFolderForDeletion.
 */
package com.dallavo.opensignatureapi.helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Library Loader copies the native libraries of a library set out of the
 * classpath and loads them, so that startup finds them.
 */
public class LibraryLoader {
	
	
	private static final Logger logger = SoLogger.getLogger(LibraryLoader.class.getName());

	/**
	 * Properties with library sets
	 */
	private static final String LIBRARY_SETS_PROPERTIES = "META-INF/library_sets.properties";

	/**
	 * File with libraryloader properties
	 */
	private static final String LIBRARY_LOADER_PROPERTIES = "libraryloader.properties";

	
	/**
	 * Path property for libraries
	 * librarypath = '...' as property in LIBRARY_LOADER_PROPERTIES
	 */
	private static final String LIBRARY_LOADER_PATH = "librarypath";

	/**
	 * Libraries should be copied to temp directory on each startup
	 * usetemp = 'true' as property in LIBRARY_LOADER_PROPERTIES
	 */
	private static final String LIBRARY_LOADER_USE_TEMP = "usetemp";

	/**
	 * deactivate library loader completely, so that all needed libraries are set
	 * by jna.path and systemPath
	 * deactivate = 'true' as property in LIBRARY_LOADER_PROPERTIES
	 */
	private static final String LIBRARY_LOADER_DEACTIVATE = "deactivate";
	
	/**
	 * Set only by load when usetemp is true and stays null otherwise, in which case
	 * markTempFolderForDeletion throws NullPointerException.
	 */
	private static File tempFolder;

	/**
	 * Loads a library set from properties file.
	 * 
	 * @param librarySet
	 *            library set identifier.
	 * @throws OpenSignatureException
	 *             if a file couldn't be found or read.
	 */
	public static void load(String librarySet) throws OpenSignatureException {
		logger.fine("load called");
		Properties librarySetProperties = new Properties();
		String path = "";
		boolean useTemp = false;
		try {
			Properties libraryLoaderProperties = new Properties();
			// A relative path, resolved against the working directory; a file there takes
			// precedence over the classpath resource, and if neither exists load returns without
			// setting jna.library.path or loading anything.
			File libraryLoaderPropertiesFile = new File(LIBRARY_LOADER_PROPERTIES);
			if (libraryLoaderPropertiesFile.exists()) {
				try (InputStream inputStream = new FileInputStream(libraryLoaderPropertiesFile)) {
					libraryLoaderProperties.load(inputStream);
				}
				logger.info("libraryloader properties file found: "	+ LIBRARY_LOADER_PROPERTIES);				
			} else {				
				InputStream inputStream;
				if ( (inputStream = LibraryLoader.class.getClassLoader().getResourceAsStream(LIBRARY_LOADER_PROPERTIES)) == null) {
					logger.info("no library loader properties found");
					return;
				}	
				try (InputStream stream = inputStream) {
					libraryLoaderProperties.load(stream);
				}
				logger.info("libraryloader properties file found: "	+ LIBRARY_LOADER_PROPERTIES);
			}

			// deactivate library loader
			if (libraryLoaderProperties.getProperty(LIBRARY_LOADER_DEACTIVATE) != null && libraryLoaderProperties.getProperty(LIBRARY_LOADER_DEACTIVATE).equals("true")){
				// With deactivate=true only jna.library.path is set, and only when librarypath is
				// non-empty; nothing is copied or loaded.
				if (libraryLoaderProperties.getProperty(LIBRARY_LOADER_PATH) != null && !libraryLoaderProperties.getProperty(LIBRARY_LOADER_PATH).equals("")) {
					logger.info("library loader path:" +libraryLoaderProperties.getProperty(LIBRARY_LOADER_PATH) +"/");
					System.setProperty("jna.library.path", libraryLoaderProperties.getProperty(LIBRARY_LOADER_PATH));
				}
				logger.info("deactivate Library loader");					
				return;
			}

			// should libraries be copied to temp directory?
			if (libraryLoaderProperties.getProperty(LIBRARY_LOADER_USE_TEMP) != null && libraryLoaderProperties.getProperty(LIBRARY_LOADER_USE_TEMP).equals("true")) {
				logger.info("use temp");
				// Backslashes become slashes so the later "/" joins and the endsWith check also
				// work on Windows paths.
				path =  System.getProperty("java.io.tmpdir").replace("\\", "/");	
				
				
				// remove temp folders of earlier runs that were marked for deletion
				File tempDirectory = new File(path);
				// Each marker "so_temp_<millis>_delete_me" left by markTempFolderForDeletion names
				// an earlier run's folder. Stripping "_delete_me" gives that folder, which is
				// removed recursively before the marker itself is deleted.
				for (String fileToDelete : tempDirectory.list(new FilenameFilter() {					
					@Override
					public boolean accept(File dir, String name) {
						if (name.startsWith("so_temp") && name.endsWith("delete_me")) return true;
						return false;
					}
				}) ) {
					File oldFolder = new File(tempDirectory.getAbsolutePath() + "/" + fileToDelete.replace("_delete_me", ""));
					if (oldFolder.exists())  removeTempFiles(oldFolder);
					
					File deleteMeFolder = new File(tempDirectory.getAbsolutePath() + "/" + fileToDelete);
					if (deleteMeFolder.exists()) { deleteMeFolder.delete();}
				}
				if (!path.endsWith("/")) {
					path += "/";
				}
				// For example, a tmpdir of "C:\Temp" yields "C:/Temp/so_temp_123" for
				// currentTimeMillis 123, and a trailing "/" is added below.
				path += "so_temp_" + System.currentTimeMillis();
				tempFolder = new File(path);
				tempFolder.mkdir();	
				useTemp = true;
				path	= path + "/";		
			}
			
			// change path from temp to another library path (if set):
			if (libraryLoaderProperties.getProperty(LIBRARY_LOADER_PATH) != null && !libraryLoaderProperties.getProperty(LIBRARY_LOADER_PATH).equals("")) {
				// A non-empty librarypath replaces the temp folder as the target, but useTemp
				// stays true. Files are therefore still recopied and marked delete-on-exit, and
				// the temp folder just created stays empty.
				logger.info("library loader path:" +libraryLoaderProperties.getProperty(LIBRARY_LOADER_PATH) +"/");
				path = libraryLoaderProperties.getProperty(LIBRARY_LOADER_PATH) + "/";
			}

			
			try (BufferedInputStream bufferedInputStream = new BufferedInputStream(LibraryLoader.class.getClassLoader().getResourceAsStream(LIBRARY_SETS_PROPERTIES))) {
				librarySetProperties.load(bufferedInputStream);
			}

			// The set's value is a comma-separated list handled in order, so directory entries and
			// dependencies must come before the libraries that need them; an unknown set name
			// makes get return null and split then throws NullPointerException.
			String[] libraries = ((String) librarySetProperties.get(librarySet)).split(",");
			// Points JNA at the target directory so it can resolve the copied libraries by name.
			System.setProperty("jna.library.path", path);
			
			for (int loop = 0; loop < libraries.length; loop++) {
				String libraryToLoad = libraries[loop];
				copyResource(libraryToLoad, path, useTemp); 
			}

		} catch (FileNotFoundException e) {
			throw new OpenSignatureException("library file not found: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new OpenSignatureException("io error!", e);
		}
	}

	/**
	 * Copies a resource file to a filesystem directory.
	 * 
	 * @param resource
	 *            name of the resource.
	 * @throws IOException
	 *             if something went wrong.
	 */
	private static void copyResource(String resource, String targetPath, boolean useTemp) throws FileNotFoundException, IOException {
		File target = null;
		boolean loadResource = true;
		
		// Entry prefixes: "_name" only creates the directory targetPath+name, "^name" copies
		// without loading, and a plain name is copied and then loaded; for example "_lib" runs
		// mkdirs on targetPath+"lib" and returns.
		if (resource.startsWith("_")) { //create directory
			target = new File(targetPath + resource.substring(1));
			logger.fine("create dir: " + target.getAbsolutePath());
			target.mkdirs();
			return;
		} else if (resource.startsWith("^")) {

			// just copy library, don't load it:
			loadResource = false;
			resource = resource.substring(1);
			
			target = new File(targetPath + resource);
			// An existing copy-only file is kept as is, even in temp mode.
			if (target.exists()) {
				logger.fine("just copy, file exists: " + target.getAbsolutePath());
				return;
			} else { 
				logger.fine("just copy: " + target.getAbsolutePath());
			}
		
		} else { 	

			target = new File(targetPath + resource);
			
			// load an existing file instead of copying it again:
			if (target.exists() && !useTemp) {
				// Outside temp mode an existing file is loaded as found and never overwritten, so
				// a file already on disk wins over the classpath copy.
				System.load(target.getAbsolutePath());
				return;	
			}
		}
		
		
		if (useTemp)  {
			logger.fine("delete on exit: " + target.getAbsolutePath());
			// Registered before the copy, so the file is scheduled for removal at normal JVM exit.
			target.deleteOnExit(); 
		
		}
		
		// get the stream
		logger.fine("copy resource: " + resource + " to " + target.getAbsolutePath());
		String libraryToLoadMeta = "META-INF/libraries/" + resource;
		logger.fine("library to load: " + libraryToLoadMeta);

		// open target and copy up to EOF; both streams are closed on leaving, also on failure
		try (BufferedInputStream libraryMetaStream = new BufferedInputStream(LibraryLoader.class.getClassLoader().getResourceAsStream(libraryToLoadMeta));
				BufferedOutputStream libraryStream = new BufferedOutputStream(new FileOutputStream(target.getAbsolutePath()))) {
			int bytesRead = 0;
			byte[] buffer = new byte[32768];

			// Copies in 32 KiB chunks until read reports end of stream; FileOutputStream truncates any
			// existing target first.
			while ((bytesRead = libraryMetaStream.read(buffer)) > 0) {
				libraryStream.write(buffer, 0, bytesRead);
			}
		}
		
		// Loading runs only after both streams are closed, so the library file is complete on
		// disk.
		if(loadResource){	 
			logger.fine("loading library with system load: " + target.getAbsolutePath());		
			System.load(target.getAbsolutePath());
		}
	}

	public static File getTempFolder() {
		return tempFolder;
	}

	
	public static void markTempFolderForDeletion() throws IOException {
		// Creates only an empty marker named "<tempFolder>_delete_me" next to the folder; the
		// folder itself is removed by the next load that runs with usetemp.
		new File(tempFolder.getAbsolutePath() + "_delete_me").createNewFile();
	
	}
	
	/**
	 * Deletes depth-first, children before their directory, because a directory can only be
	 * deleted once empty; failures are logged or ignored, never thrown.
	 */
	public static void removeTempFiles(File fileToDelete) {
		logger.fine("removeTempFiles called: " + fileToDelete);
		if(fileToDelete.isDirectory()){
			logger.fine("is directory: " + fileToDelete.getAbsolutePath());
			for(File file : fileToDelete.listFiles()){
				logger.fine("files: " + file.getAbsolutePath());
				removeTempFiles(file);
			}
			
			fileToDelete.delete();
		} else{
			logger.fine("delete : " + fileToDelete.getAbsolutePath());
			if(!fileToDelete.delete()){
				logger.fine("couldn't delete: " + fileToDelete.getAbsolutePath());
			}
		}
	}
}
