/*
 * Helpers for a file browser. They find storage roots and keep them in one shared static list,
 * format sizes and dates, and rename, create, delete and copy files. Each file operation checks
 * whether the destination path lies under primary external storage. If it does, the operation uses
 * java.io.File directly. If not, it looks up the tree URI that SettingsUtils saved for that
 * storage's name and walks a DocumentFile tree from it. Most tree-side failures clear that saved
 * URI and return Operation.RESULT_SECURITY_EXCEPTION. The static initializer fills the storage
 * list, and reloadStorages rebuilds it. getStorageFromPath, the tree walk and search all read that
 * list. The file also has extension checks and three comparators for sorting listings.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.SettingsUtils;
import com.garrovo.utils.fileorganizer.Utils;
import com.garrovo.utils.fileorganizer.operation.Operation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

	
	/**
	 * Read buffer size for copy: 1024*1024*25 = 26,214,400 bytes, allocated anew on every copy
	 * call.
	 */
	public static final int CHUNK_SIZE = 1024*1024*25; //25mb
	
	/**
	 * Only MEDIA_MOUNTED counts as writable, so MEDIA_MOUNTED_READ_ONLY returns false here but
	 * true from isExternalStorageReadable.
	 */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	/* Checks if external storage is available to at least read */
	public static boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Headroom is maxMemory minus totalMemory, cast to int. Below CHUNK_SIZE it returns two thirds
	 * of that, so 12,000,000 free bytes gives 8,000,000; otherwise it returns CHUNK_SIZE. Unlike
	 * the other helpers this is an instance method.
	 */
	public int getMaxBufferSize() {
		Runtime info = Runtime.getRuntime();
		
		// max heap the VM can use minus the heap currently allocated to it
		int presumableFreeMemory = (int) (info.maxMemory() - info.totalMemory());
		
		if(presumableFreeMemory < CHUNK_SIZE) // check available heap size
	    	return presumableFreeMemory*2/3; // suggest 2/3 of the free heap
	    
		return CHUNK_SIZE;
		
	}
	
	/**
	 * Uses decimal units (1000, not 1024): 999 bytes uses size_B, 1,500 bytes gives 1.5 into
	 * size_KB, and 2,500,000 gives 2.5 into size_MB. The resource patterns decide how many
	 * decimals are shown.
	 */
	public static String getSizeForFile(Context context, File file) {
		
		long sizeBytes = file.length();
		
		if (sizeBytes < 1000) {
			return String.format(context.getString(R.string.size_B), sizeBytes);
		} else if (sizeBytes < 1000_000) {
			return String.format(context.getString(R.string.size_KB), sizeBytes/1000f);
		} else {
			return String.format(context.getString(R.string.size_MB), sizeBytes/1000_000f);
		}
		
	}
    

    /**
     * Integer division truncates, so 1,999 bytes in "KB" gives 1. Any other unit string falls
     * through to the raw byte count, and a null method throws NullPointerException from the String
     * switch.
     */
    public static long convertBytes(File file, String method) {
    	switch (method) {
    	case "B":
    		return file.length();
    	case "KB":
    		return file.length() / 1000;
    	case "MB":
    		return file.length() / 1000_000;
    	}
    	return file.length();
    }
    
    /**
     * Same thresholds as getSizeForFile but returns only the truncated number with no unit: 999
     * gives 999, 1,500 gives 1 and 2,500,000 gives 2.
     */
    public static int getConvertedSize(long bytes) {
    	
    	if (bytes < 1000) {
			return (int) bytes;
		} else if (bytes < 1000_000) {
			return (int) (bytes/1000);
		} else {
			return (int) (bytes/1000_000);
		}
    }
    
    /**
     * Formats the modification day in the default time zone. A fresh SimpleDateFormat is made on
     * each call, so no formatter is shared between threads. A missing file has lastModified 0 and
     * shows the epoch date.
     */
    public static String getShortDateForFile(File file) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(file.lastModified());
        return sdf.format(cal.getTime());
	}
	
	/**
	 * Utils.TYPE_LIST adds the time of day; every other type gets the date alone.
	 */
	public static String getDateForFile(File file, int type) {
        SimpleDateFormat sdf;
        if (type == Utils.TYPE_LIST) {
        	sdf = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("dd/MM/yyyy");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(file.lastModified());
        return sdf.format(cal.getTime());
    }
    
    /**
     * Builds slash-free date keys at three granularities. A file modified on 5 March 2021 gives
     * "05-03-2021" for VALUE_DAY, "03-2021" for VALUE_MONTH and "2021" for VALUE_YEAR. Unknown
     * types fall back to the year.
     */
    public static String getDateForType(File file, int type) {
        SimpleDateFormat sdf;
        switch (type) {
        case Operation.VALUE_DAY: // Date
        	sdf = new SimpleDateFormat("dd-MM-yyyy");
        	break;
        case Operation.VALUE_MONTH: // Month
        	sdf = new SimpleDateFormat("MM-yyyy");
        	break;
        case Operation.VALUE_YEAR: // Year
        	sdf = new SimpleDateFormat("yyyy");
            break;
        default:
            sdf = new SimpleDateFormat("yyyy");
            break;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(file.lastModified());
        return sdf.format(cal.getTime());
    }

    
    /**
     * Two directories count as the same when their hashCodes match, or when they list the same
     * number of children with the same names in the same order. If either listFiles is null (a
     * plain file, or a directory that can't be read), the result is false, even for a file
     * compared with itself. Each listFiles call reads the directory again.
     */
    public static boolean equals(File f1, File f2) {
    	
    	if (f1.listFiles() == null || f2.listFiles() == null) return false;
    	
    	if (f1.hashCode() == f2.hashCode()) return true;
    	
    	if (f1.listFiles().length != f2.listFiles().length) return false;
    	
    	for (int i = 0; i < f1.listFiles().length; i++) {
    		if (!f1.listFiles()[i].getName().equals(f2.listFiles()[i].getName())) {
    			return false;
    		}
    	}
    	return true;
    } 

    /**
     * Plain substring test against the primary storage path. If that path were
     * /storage/emulated/0, then "/storage/emulated/0/DCIM" would be internal and every other path
     * would take the document-tree branch of the file operations.
     */
    public static boolean isInternalStorage(String path) {
    	return path.contains(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

	/**
	 * Storage roots, with primary storage first when present. reloadStorages and the static
	 * initializer hold the list's monitor while filling it. addStorages, search and
	 * getStorageFromPath read or change it without locking.
	 */
	public static ArrayList<File> storages = new ArrayList<File>();
	
	/**
	 * Rebuilds the list while holding its monitor.
	 */
	public static void reloadStorages() {
		synchronized (storages) {
			storages.clear();
			addStorages();
		}
	}

	static {
		// Runs once when the class loads, so the list is already filled before any static method
		// is called.
		synchronized (storages) {
			addStorages();
		}
	}

	/**
	 * Clears first so repeated calls never duplicate entries. Primary storage goes in first. The
	 * first pass finds the nearest listable ancestor of primary storage's parent and adds each
	 * non-empty readable child that doesn't match primary storage under equals. The second pass
	 * scans /storage.
	 */
	public static void addStorages() {
		storages.clear();
		
		if (Environment.getExternalStorageDirectory() != null) {
			
			File internal = Environment.getExternalStorageDirectory();
			
			storages.add(internal);

			String externalPath = Environment.getExternalStorageDirectory()
					.getParent();
			if (externalPath != null) {
				File externalDir = new File(externalPath);
				
				// Climbs ancestors until one can be listed, e.g. from an unreadable
				// /storage/emulated up to /storage. If it runs past the root, the method returns,
				// and the /storage pass is skipped too.
				while (externalDir.listFiles() == null) {
					externalDir = externalDir.getParentFile();
					if (externalDir == null) return;
				}
				
				if (externalDir != null && externalDir.listFiles() != null) {
					
					for (File file : externalDir.listFiles()) {
						// equals compares listings, so a second path that shows the same contents
						// as primary storage is left out.
						if (isValidRoot(file)) {
							if (!equals(file, internal)) {
								storages.add(file);
							}
						}
					}
				}

			}

			// Second pass over /storage. A child that contains an entry matching primary storage,
			// such as the folder that holds it, is skipped. addedToRoots stops roots already found
			// in the first pass from being added twice.
			File externalDir = new File("/storage");
			if (externalDir.listFiles() != null
					&& externalDir.listFiles().length != 0) {
				
				for (File file : externalDir.listFiles()) {
					if (isValidRoot(file)) {
						if (!equals(file, internal)) {
							if (!directoryContainsFile(file, internal)) {
								if (!addedToRoots(file)) {
									storages.add(file);
								}
							}
						}
						
					}
				}
			}
		}
	}

	/**
	 * Membership uses equals, so a root can match by identical listing even when its path differs.
	 */
	public static boolean addedToRoots(File file) {
		for (File root : storages) {
			if (equals(root, file))
				return true;
		}
		return false;
	}

	/**
	 * Only readable directories with at least one entry qualify, so an empty mounted volume is not
	 * listed.
	 */
	public static boolean isValidRoot(File file) {
		if (file.isDirectory() && file.canRead() && file.listFiles() != null
				&& file.listFiles().length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Iterates dir.listFiles() with no null check, so dir must be listable. addStorages only calls
	 * this after isValidRoot has passed.
	 */
	public static boolean directoryContainsFile(File dir, File file) {
		for (File child : dir.listFiles()) {
			if (equals(child, file)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the last path segment of the first non-primary root whose name appears anywhere in
	 * path, and null when none does, which includes every primary-storage path. With root
	 * /storage/SDCARD, "/storage/SDCARD/Music/a.mp3" gives "SDCARD". That name is the key passed
	 * to SettingsUtils.getURI.
	 */
	public static String getStorageFromPath(String path) {
		for (File root : storages) {
			if (root.hashCode() == Environment.getExternalStorageDirectory()
					.hashCode())
				continue;
			if (path.contains(root.getName())) {
				return root.getName();
			}
		}
		return null;
	}
	
    /**
     * Treats the granted tree as the storage root and walks the path below the storage name,
     * matching each child by exact display name. It returns null when the path holds no known
     * storage name or any segment is missing. For "/storage/SDCARD/Music/a.mp3" the walk goes
     * root, then Music, then a.mp3.
     */
    public static DocumentFile getFileForPath(Context context, Uri uri, String absolutePath) {
    	
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
        
        //Walk down the tree one path segment at a time.
        String[] parts = getPathSegments(absolutePath);
        
        if (parts == null) {
        	return null;
        } 
            
		DocumentFile nextDoc = documentFile;
		for (String part : parts) {
			// The slash right after the storage name makes the first segment empty, and doubled
			// slashes do the same; both are skipped.
			if (part == null || part.isEmpty()) continue;
			nextDoc = getChild(nextDoc, part);
			if (nextDoc == null) return null;
		}

		// Any miss returned earlier, so here nextDoc is the last document matched, or the tree
		// root when the path names only the storage.
		if (nextDoc != null) {
			return nextDoc;
		} else {
			return documentFile;
		}
    }
    
    /**
     * Linear scan of the parent's listing, so each step costs one provider listing and a deep path
     * costs one per level.
     */
    private static DocumentFile getChild(DocumentFile parent, String name) {
    	
    	if (name == null || name.isEmpty()) return null;
    	
    	if (parent == null) return null;
    	
    	if (parent.listFiles() == null) return null;
    	
    	for (DocumentFile file : parent.listFiles()) {
    		if (file != null && file.getName() != null && file.getName().equals(name)) {
    			return file;
    		}
    	}
    	return null;
    }
    
    /**
     * Cuts at the first occurrence of the storage name: "/storage/SDCARD/Music/a.mp3" becomes
     * "/Music/a.mp3", which splits into "", "Music" and "a.mp3".
     */
    private static String[] getPathSegments(String absolutePath) {
        String storage = getStorageFromPath(absolutePath);
        if (storage == null || storage.isEmpty()) return null;
        String substring = absolutePath.substring(
                absolutePath.indexOf(storage) + storage.length(), absolutePath.length());
        return substring.split("/");
    }
    

    /**
	 * Fill the ArrayList with the the files recursively
	 * 
	 * @param dir
	 * @param fileList
	 */
	public static void getSubFiles(File dir, ArrayList<File> fileList) {
		
		if (fileList == null) {
			// use a local list if none is provided
			fileList = new ArrayList<File>();
		}
		
		// Plain files and unreadable directories list as null, which ends the recursion on that
		// branch.
		if (dir.listFiles() == null) return;
		
		for (File f : dir.listFiles()) { // get the list of files in the
											// directory
			fileList.add(f); // add it, whether it's a file or folder
			// Depth-first pre-order: each entry comes before its descendants, e.g. A, A/x, A/x/y,
			// B.
			getSubFiles(f, fileList); // add any subfiles of the current file
		}
	}
	
	public static ArrayList<File> sortFoldersFirst(List<File> list) {
		
		ArrayList<File> files = new ArrayList<File>();
		ArrayList<File> folders = new ArrayList<File>();
		ArrayList<File> plainFiles = new ArrayList<File>();
		
		// Hidden entries are dropped. The visible plain files go after all folders, and each group
		// keeps its input order.
		for (File file : list) {
			if (file.isHidden()) {
				continue;
			} else if (file.isFile()) {
				plainFiles.add(file);
			} else {
				folders.add(file);
			}
		}
		files.addAll(folders);
		files.addAll(plainFiles);
		return files;
	}
	
	/**
	 * Rename the File to be represented by newFile If there is a failure, it returns code 3 or 2.
	 * 
	 * @param oldFile
	 *            File that is reported by the UI to be clicked
	 * @param newFile
	 *            File object representing the resulting name of oldFile
	 * @param context 
	 * 
	 * @return 1 on success, 2 if the storage URI needs a refresh, 3 if permissions are missing
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static int rename(File oldFile, File newFile, Context context) {
		
		int response = Operation.RESULT_SUCCESS;
		
		// Set when the paths differ only in letter case, e.g. "/a/Photo.jpg" to "/a/photo.jpg".
		boolean sameCapitalization = false;
		
		// Identical paths return early only when Utils.DEBUG is on. Otherwise they continue, and
		// the existence checks below report success.
		if (oldFile.getPath().equals(newFile.getPath())) {
			if (Utils.DEBUG) {
				Log.d(Utils.TAG, "Rename Already Exists \n" + oldFile.getPath() + " to " +  newFile.getPath());
				return Operation.RESULT_SUCCESS;
			}
		} else if (oldFile.getPath().toLowerCase().equals(newFile.getPath().toLowerCase())) {
			if (Utils.DEBUG) Log.d(Utils.TAG, "Rename Already Exists Different Capitalization \n" + oldFile.getPath() + " to " +  newFile.getPath());
			sameCapitalization = true;
		}
		
		// The destination path, not the source, decides which branch runs.
		if (isInternalStorage(newFile.getPath())) {
			
			if (Utils.DEBUG) Log.d(Utils.TAG, "Rename Internal \n" + oldFile.getPath() + " to " +  newFile.getPath());

			if (sameCapitalization) {
				//Case-only renames go through a temporary name first.
				File tempFile = new File(newFile.getParent(), "TEMP_RENAME_FILE");
				// The move to a temporary name comes first because on a case-insensitive file
				// system newFile.exists() would find the old file itself and the rename would be
				// reported as already done. If this step fails, the original is untouched.
				boolean firstPart = oldFile.renameTo(tempFile);
				if (!firstPart) {
					return Operation.RESULT_FAIL;
				}
				
				if (newFile.exists()) {
					if (Utils.DEBUG) Log.d(Utils.TAG, newFile.getPath() + " Rename internal - already exists." );
					response = Operation.RESULT_SUCCESS;
				} else {
					boolean success = tempFile.renameTo(newFile);
					if (success) {
						response = Operation.RESULT_SUCCESS;
					} else {
						response = Operation.RESULT_FAIL;
					}
				}
			} else {
				// An existing destination counts as success and nothing is renamed, so rename
				// never overwrites.
				if (newFile.exists()) {
					if (Utils.DEBUG) Log.d(Utils.TAG, newFile.getPath() + " Rename internal - already exists." );
					response = Operation.RESULT_SUCCESS;
				} else {
					boolean success = oldFile.renameTo(newFile);
					if (success) {
						response = Operation.RESULT_SUCCESS;
					} else {
						response = Operation.RESULT_FAIL;
					}
				}
			}
			
		} else {
			
			if (Utils.DEBUG) Log.d(Utils.TAG, "Rename External \n" + oldFile.getPath() + " to " +  newFile.getPath());
			
			// The storage name selects the saved tree URI. Without one, the saved value is cleared
			// and RESULT_SECURITY_EXCEPTION is returned, the same code used for the other failures
			// in this branch.
			String storage = getStorageFromPath(newFile.getPath());
			String strUri = SettingsUtils.getURI(context, storage);
			
	        if (strUri == null) {
	        	SettingsUtils.clearUri(context, storage);
	        	return Operation.RESULT_SECURITY_EXCEPTION;
	        }
	        
	        Uri uri = Uri.parse(strUri);
	        
			// The source is found by walking oldFile's path through the tree. Null means the path
			// can't be reached from the granted tree.
			DocumentFile file = getFileForPath(context, uri, oldFile.getPath());
			
			if (file == null) {
	        	SettingsUtils.clearUri(context, storage);
	        	return Operation.RESULT_SECURITY_EXCEPTION;
	        }
			
			DocumentFile parent = file.getParentFile();
			
			// A sibling that already has the new name counts as success without renaming, as in
			// the internal branch.
			if (parent != null) {
				DocumentFile doc = parent.findFile(newFile.getName());
				if (doc != null && doc.exists()) {
					if (Utils.DEBUG) Log.d(Utils.TAG, newFile.getPath() + " Rename external - already exists." );
					return Operation.RESULT_SUCCESS;
				}
			}
			
			try {
				if (sameCapitalization) {
					boolean firstPart = file.renameTo("TEMP_RENAME_FILE");
					if (!firstPart) {
			        	SettingsUtils.clearUri(context, storage);
						return Operation.RESULT_SECURITY_EXCEPTION;
					}
				}
				boolean success = file.renameTo(newFile.getName());
				// A false from renameTo is treated as lost access: the saved URI is cleared.
				if (!success) {
		        	SettingsUtils.clearUri(context, storage);
					return Operation.RESULT_SECURITY_EXCEPTION;
				}
			} catch (SecurityException e) {
				Log.d(Utils.TAG, "Security Exception");
	        	SettingsUtils.clearUri(context, storage);
				response = Operation.RESULT_SECURITY_EXCEPTION;
			}
			
		}
		return response;
	}
	
	/**
	 * Create the folder newFolder 
	 * 
	 * @param newFolder
	 *            File that is passed by the UI to be a new folder
	 * @param context 
	 * 
	 * @return integer representing the success state
	 */
	public static int createFolder(File newFolder, Context context) {
		
		// mkdir creates only the last segment, so a missing parent gives RESULT_FAIL. An existing
		// path counts as success even when it is a plain file.
		if (isInternalStorage(newFolder.getPath())) {
			if (!newFolder.exists()) {
				if (newFolder.mkdir()) {
					return Operation.RESULT_SUCCESS;
				} else {
					return Operation.RESULT_FAIL;
				}
			} else {
				return Operation.RESULT_SUCCESS;
			}
		} else {
			
			String storage = getStorageFromPath(newFolder.getPath());
			
			String strUri = SettingsUtils.getURI(context, storage);
	        
			if (strUri == null) {
	        	SettingsUtils.clearUri(context, storage);
	        	return Operation.RESULT_SECURITY_EXCEPTION;
			}
	        
	        Uri uri = Uri.parse(strUri);
			
			// The new folder's parent is found in the tree and asked to create the child. A null
			// result from createDirectory is treated as lost access.
			DocumentFile file = getFileForPath(context, uri, newFolder.getParentFile().getPath());
			
			if (file == null) {
	        	SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			}
			
			try {
				if (file.createDirectory(newFolder.getName()) == null) {
					SettingsUtils.clearUri(context, storage);
					return Operation.RESULT_SECURITY_EXCEPTION;
				}
				return Operation.RESULT_SUCCESS;
			} catch (SecurityException e) {
				Log.d(Utils.TAG, "Security Exception");
	        	SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			}
		}
	}
	
	/**
	 * Delete the File of file
	 * @param file File to delete
	 * @param context Context to scan the file to ensure proper handling of the file by Android
	 * @return 2 for Needs URI refresh, 3 for Needs Permission, 1 for Delete Successful
	 */
	public static int deleteFile(File file, Context context) {
		
		// Children are deleted first, depth-first, because File.delete removes only empty
		// directories. The first child that fails stops the loop: the directory is rescanned and
		// that child's code is returned, and siblings already deleted stay deleted.
		if (isInternalStorage(file.getPath())) {
			if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0) {
				for (File subFile : file.listFiles()) {
					int success = deleteFile(subFile, context);
					if (success != Operation.RESULT_SUCCESS) {
						rescanFile(file, context);
						return success;
					}
				}
			}
			if (file.delete()) {
				// The broadcast makes the media scanner refresh its entry for the removed path.
				rescanFile(file, context);
				return Operation.RESULT_SUCCESS;
			} else {
				return Operation.RESULT_FAIL;
			}
		} else {
			
			String storage = getStorageFromPath(file.getPath());

			String strUri = SettingsUtils.getURI(context, storage);

			if (strUri == null) {
	        	SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			}

			Uri uri = Uri.parse(strUri);

			DocumentFile docFile = getFileForPath(context, uri, file.getPath());

			if (docFile == null) {
	        	SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			}

			try {
				// A false from delete clears the saved URI just as a SecurityException does.
				if (docFile.delete()) {
					rescanFile(file, context);
					return Operation.RESULT_SUCCESS;
				}
				SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			} catch (SecurityException e) {
				SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			}
		}

	}

	public static int copy(File oldFile, File newFile, Context context) {
		

		// The destination decides the branch. The source is always read through FileInputStream,
		// so it must be a readable path in either branch.
		if (isInternalStorage(newFile.getPath())) {

			// An existing destination counts as success without comparing contents, so copy never
			// overwrites.
			if (newFile.exists()) {
				if (Utils.DEBUG) Log.d(Utils.TAG, newFile.getPath() + " Copy internal - already exists. \n " + oldFile.getPath() + "  " + newFile.getPath());
				return Operation.RESULT_SUCCESS;
			}

			if (Utils.DEBUG) Log.d(Utils.TAG, "copy internal \n " + oldFile.getPath() + " to " + newFile.getPath());

			try {
				InputStream input = new FileInputStream(oldFile);
				OutputStream output = new FileOutputStream(newFile);

				try {
					// read fills up to CHUNK_SIZE bytes at a time. A return of -1 at end of file,
					// or 0, ends the loop.
					byte data[] = new byte[CHUNK_SIZE];
					while (true) {
						int count = input.read(data);
						if (count <= 0) break;
						output.write(data, 0, count);
					}

				} finally {
					// The finally block closes both streams whether the loop ends normally or
					// throws, before any IOException reaches the catch below.
					output.close();
					input.close();
				}

				return Operation.RESULT_SUCCESS;

			} catch (IOException e) {

				return Operation.RESULT_FAIL;
			}

		} else {

			if (Utils.DEBUG) Log.d(Utils.TAG, "Copy External " + oldFile.getPath() + " to " + newFile.getPath());

			String storage = getStorageFromPath(newFile.getPath());
			
			String strUri = SettingsUtils.getURI(context, storage);
	        
			if (strUri == null) {
	        	if (Utils.DEBUG) Log.d(Utils.TAG, "Null String Uri");
	        	SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			}
	        
	        Uri uri = Uri.parse(strUri);
			
			// The destination's parent directory is found in the tree, and the new document is
			// created inside it.
			DocumentFile file = getFileForPath(context, uri, newFile.getParentFile().getPath());
		
			if (file == null) {
	        	if (Utils.DEBUG) Log.d(Utils.TAG, "Null DocumentFile");
	        	SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			}
			
			DocumentFile doc = file.findFile(newFile.getName());
			
			if (doc != null && doc.exists()) {

				if (Utils.DEBUG) Log.d(Utils.TAG,  newFile.getPath() + " Copy external - already exists.");
				return Operation.RESULT_SUCCESS;
			}
			
			DocumentFile newDoc = null;
			
			try {
				// createFile may throw SecurityException once the grant is gone. That, and a null
				// result below, both clear the saved URI.
				newDoc = file.createFile(null, newFile.getName());
			} catch (SecurityException e) {
				if (Utils.DEBUG) Log.d(Utils.TAG, "Security Exception");
	        	SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			}
			
			if (newDoc == null) {

				SettingsUtils.clearUri(context, storage);
				return Operation.RESULT_SECURITY_EXCEPTION;
			}
			
			try {
				BufferedInputStream reader = new BufferedInputStream(new FileInputStream(oldFile));
				// The document's content URI is opened through the ContentResolver. A null stream
				// closes the reader and is treated as lost access.
				OutputStream os = context.getContentResolver().openOutputStream(newDoc.getUri());
				if (os != null) {
					try {
						byte data[] = new byte[CHUNK_SIZE];
						while (true) {
							int count = reader.read(data);
							if (count <= 0) break;
							os.write(data, 0, count);
						}
					} finally {
						os.close();
						reader.close();
					}
				} else {
					reader.close();
					SettingsUtils.clearUri(context, storage);

					return Operation.RESULT_SECURITY_EXCEPTION;
				}

			} catch (IOException e) {
				// An I/O error here returns RESULT_FAIL and leaves the saved URI in place, unlike
				// the other failures in this branch.
				if (Utils.DEBUG) Log.d(Utils.TAG, "Exception " + e.getLocalizedMessage());
				return Operation.RESULT_FAIL;
			}
			return Operation.RESULT_SUCCESS;
		}
		
	}

	/**
	 * Searches every root in storages depth-first. Empty input returns an empty list at once
	 * rather than matching every file.
	 */
	public static List<File> search(String input) {
		
		ArrayList<File> files = new ArrayList<File>();
		
		if (input.isEmpty()) return files;
		
		for (File storage : storages) {
			recursiveSearch(input, storage, files);
		}
		
		return files;
	}

	private static void recursiveSearch(String input, File file, List<File> results) {
		
		if (file == null) return;
		
		// Case-insensitive substring match on the name alone: "IMG" matches "img_001.jpg" and a
		// folder "Imgs". A root itself can match.
		if (file.getName() != null && file.getName().toLowerCase().contains(input.toLowerCase())) {
			results.add(file);
		}
		
		if (!file.isDirectory()) return;
		
		File[] files = file.listFiles();
		
		if (files == null) return;
		
		for (File subFile : files) {
			recursiveSearch(input, subFile, results);
		}
	}
	
	//-----------------//
	//    File Types   //
	//-----------------//

	public static boolean isTextFile(String extension) {
		// Exact lowercase comparison, so "PDF" doesn't match. Unlike the other checks there is no
		// null guard, so a null extension throws NullPointerException.
		return extension.equals("pdf") || extension.equals("doc") || extension.equals("docx") || extension.equals("txt") || extension.equals("rtf") || extension.equals("log");
	}
	
	/**
	 * Case-sensitive exact match; null returns false.
	 */
	public static boolean isAudioFile(String extension) {
		
		if (extension == null) return false;
		
		return extension.equals("mp3") || extension.equals("aac") || extension.equals("wma")
				|| extension.equals("flac") || extension.equals("alac") || extension.equals("wav")
				|| extension.equals("aiff") || extension.equals("eac3") || extension.equals("ac3")
				|| extension.equals("pcm") || extension.equals("he-aac");
	}
	
	public static boolean isVideoFile(String extension) {
		
		if (extension == null) return false;
		
		// "wav" is also in the audio list, so a .wav file passes both checks. The "quickTime"
		// entry matches only that exact casing.
		return extension.equals("mp4") || extension.equals("m4a") || extension.equals("m4v")
				|| extension.equals("f4a") || extension.equals("m4b") || extension.equals("m4r")
				|| extension.equals("f4b") || extension.equals("mov")
				|| extension.equals("3gp") || extension.equals("3gp2") || extension.equals("3g2")
				|| extension.equals("3gpp") || extension.equals("3gpp2") || extension.equals("ogg")
				|| extension.equals("oga") || extension.equals("ogv") || extension.equals("ogx")
				|| extension.equals("wmv") || extension.equals("asf") || extension.equals("webm")
				|| extension.equals("flv") || extension.equals("avi") || extension.equals("quickTime")
				|| extension.equals("hdv") || extension.equals("mxf") || extension.equals("wav")
				|| extension.equals("mpeg-ts") || extension.equals("mpeg-2 ps");
	}
	
	/**
	 * Returns the last dot-separated piece: "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc".
	 * "README" gives null, and so does "name.", because split drops trailing empty strings.
	 */
	public static String getExtensionForFileName(String fileName) {
		if (fileName == null) return null;
		String[] split = fileName.split("\\.");
		if (split == null || split.length <= 1) return null;
		return split[split.length -1];
	}
	
	public static boolean isImageFile(String extension) {
		
		if (extension == null) return false;
		
		return extension.equals("tiff") || extension.equals("jpeg") || extension.equals("gif")
				|| extension.equals("png") || extension.equals("bmp") || extension.equals("jpg");
		
	}
	
	/**
	 * "photo.jpg" becomes "photo" and "a.tar.gz" becomes "a.tar". A name with no extension comes
	 * back unchanged.
	 */
	public static String getNameNoExtension(File file) {
		String name = file.getName();
		String extension = getExtensionForFileName(name);
		if (extension == null || extension.isEmpty() || extension.length() >= name.length()) return name;
		// The extension is the final piece, so its last occurrence sits right after the final dot,
		// and loc - 1 drops that dot.
		int loc = name.lastIndexOf(extension);
		if (loc>0) { //want to lose the . so only > 0
			name = name.substring(0,loc - 1);
		}
		return name;
	}

	/**
	 * Same headroom as getMaxBufferSize, returned as a long without the int cast.
	 */
	public static long getFreeMemory() {
		Runtime info = Runtime.getRuntime();
		return (info.maxMemory() - info.totalMemory());
	}
	
	/**
	 * Asks the media scanner, through a broadcast, to scan the file's URI. Null arguments do
	 * nothing, and any exception is swallowed.
	 */
	public static void rescanFile(File file, Context context) {
		if (file == null || context == null) return;
		try {
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scanIntent.setData(Uri.fromFile(file));
			context.sendBroadcast(scanIntent);
		} catch (Exception e) {
			//rescanning is best effort
		}
	}
	
	/**
	 * Case-insensitive natural sort on file names. Descending order just swaps the arguments, so
	 * every order value other than ORDER_ASCENDING sorts descending.
	 */
	public static class NameComparator implements Comparator<File> {
	
		int mOrder = -1;
		
		public NameComparator(int order) {
			mOrder = order;
		}
		
		@Override
		public int compare(File leftFile, File rightFile) {
			if (mOrder == SortDialog.ORDER_ASCENDING) {
				return compareText(leftFile.getName().toLowerCase(), rightFile.getName().toLowerCase());
			} else {
				return compareText(rightFile.getName().toLowerCase(), leftFile.getName().toLowerCase());
			}
	
		}
	
		//We want to force sorting on numbers in strings to respect
		//padded zeros...
		private int compareText(String left, String right) {
			// Empty names sort before all others.
			if (left.length() == 0 && right.length() == 0) {
				return 0;
			}
			else if (left.length() == 0) {
				return -1;
			}
			else if (right.length() == 0) {
				return 1;
			}
	
			int maxLength = Math.max(left.length(), right.length());
			for (int i = 0; i < maxLength; ++i) {
				if (i >= left.length()) {
					return -1;
				} else if (i >= right.length()){
					return 1;
				}
	
				char leftChar = left.charAt(i);
				char rightChar = right.charAt(i);
				// Zeros at the same index on both sides are skipped, so "007" vs "008" is decided
				// at the 7 and the 8.
				if ((leftChar == '0') &&  (rightChar == '0')) {
					continue; //skip things that are just padded zeros
				}		
				// Aligned digits compare as whole numbers: for "a2" vs "a10" the runs are "2" and
				// "10", and since 2 < 10 the result is -1.
				if (Character.isDigit(leftChar) && Character.isDigit(rightChar)) {	
					String l, r;
					l = "";
					r = "";
					// A zero facing a nonzero digit sorts first, so "09" comes before "1" and
					// "010" before "9".
					if ( leftChar == '0') {
						return -1; //we want more padded numbers to be smaller
					} else if (rightChar == '0') {
						return 1;
					}
	
					// Collects the run of digits from i on each side. The j left by the second
					// loop marks where the right-hand run ends.
					for (int j = i; j < maxLength; ++j) {
						if (j >= left.length()) {
							break;
						}
						char c = left.charAt(j);
						if (!Character.isDigit(c)) break;
						l += c;
					}
					int j;
					for (j = i; j < maxLength; ++j) {
						if (j >= right.length()) {
							break;
						}
						char c = right.charAt(j);
						if (!Character.isDigit(c)) break;
						r += c;
					}
	
					int leftValue;
					int rightValue;
					try {
						// Runs beyond int range, such as "12345678901", make Integer.valueOf
						// throw. A failure on the left side puts the left name first, and one on
						// the right puts the right name first.
						leftValue = Integer.valueOf(l);
					} catch (NumberFormatException e) {
						//something went wrong, but we want them to be sorted by name still
						return -1;
					}
					try {
						rightValue = Integer.valueOf(r);
					} catch (NumberFormatException e) {
						//something went wrong, but we want them to be sorted by name still
						return 1;
					}
	
					// When the values are equal, i = j - 1 and the loop's ++i resume at index j.
					// Both runs begin with a nonzero digit, so equal values have equal lengths and
					// j is past both runs.
					if (leftValue < rightValue) {
						return -1;
					} else if (leftValue > rightValue) {
						return 1;
					} else {
						//equal!
						//continue with the first character after the number
						i = j - 1; 
					}
				} else {
					if (leftChar != rightChar) {
						// Other characters compare by their UTF-16 values after lowercasing. Names
						// equal to the end, e.g. "a01" vs "a01", return 0 below.
						return leftChar - rightChar;
					}
				}
			}
			return 0;
		}
	}
	
	/**
	 * Sorts by File.length(). Only ORDER_DESCENDING gives largest first; every other order value
	 * is ascending, the reverse of NameComparator's test.
	 */
	public static class SizeComparator implements Comparator<File> {
		int mOrder = -1;
	
		public SizeComparator(int order) {
			mOrder = order;
		}
		
		@Override
		public int compare(File leftFile, File rightFile) {
			
			if (mOrder == SortDialog.ORDER_DESCENDING) {
				if (leftFile.length() < rightFile.length()) {
					return 1;
				} else if (leftFile.length() == rightFile.length()) {
					return 0;
				} else {
					return -1;
				}
			} else {
				//ASCENDING
				if (leftFile.length() < rightFile.length()) {
					return -1;
				} else if (leftFile.length() == rightFile.length()) {
					return 0;
				} else {
					return 1;
				}
			}
		}
	}

	/**
	 * Sorts by lastModified, which is 0 for missing files, so they sort as oldest. Only
	 * ORDER_DESCENDING puts the newest first.
	 */
	public static class DateComparator implements Comparator<File> {
		int mOrder = -1;
	
		public DateComparator(int order) {
			mOrder = order;
		}
		
		@Override
		public int compare(File leftFile, File rightFile) {
			
			if (mOrder == SortDialog.ORDER_DESCENDING) {
				if (leftFile.lastModified() < rightFile.lastModified()) {
					return 1;
				} else if (leftFile.lastModified() == rightFile.lastModified()) {
					return 0;
				} else {
					return -1;
				}
			} else {
				//ASCENDING
				if (leftFile.lastModified() < rightFile.lastModified()) {
					return -1;
				} else if (leftFile.lastModified() == rightFile.lastModified()) {
					return 0;
				} else {
					return 1;
				}
			}
		}
	
	}
}
