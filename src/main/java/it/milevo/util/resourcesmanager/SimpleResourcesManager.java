/*
 * Maps resource paths onto files and directories, and stores each resource's content as one
 * Java-serialized object per file. Every operation first turns the caller's path into a file path
 * with getRealPath, which resolves it against the optional root and enforces the path rules. list,
 * makeDir, removeDir and remove then delegate straight to java.io.File. save writes content with
 * ObjectOutputStream; get reads one object back and wraps it in a new Resource carrying the file's
 * permissions. Failures are logged and rethrown as IWException.
 */
package it.milevo.util.resourcesmanager;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Loads/saves/deletes a resource from/to a file system.
 * 
 * It is able to retrieve references to files in a given
 * <tt>root</tt> or sub-directories.
 */
public class SimpleResourcesManager implements ResourcesManager {

	/**
	 * It can be absolute (like "c:\\temp"), relative (like "./myTemp") or 
	 * relative to the application current path
	 */
	String root;
	
	/**
	 * If true, throws an exception when trying to access
	 * an absolute path outside <tt>root</tt>.
	 */
	boolean forceRootPath;
	
	/**
	 * True when <tt>root</tt> is a root folder in the file system 
	 * (something like a unix root: "/" or a windows drive: "c:\"), 
	 * false otherwise.
	 */
	boolean rootIsRoot;
	
	/**
	 * Without a root, getRealPath accepts only paths with a ':' after the first character, such as
	 * drive-letter paths. ResourcesService builds its default manager with this constructor.
	 */
	public SimpleResourcesManager() {}
	
	public SimpleResourcesManager(String root, boolean forceRootPath) {
		this.forceRootPath = forceRootPath;

		if (root == null) {
			return;
		}

		// Trim, then drop one trailing separator: c:\imiweb\ becomes c:\imiweb. A root of just /
		// ends up empty, so root stays null.
		root = root.trim();
		
		if (root.length() > 0) {
			if (root.charAt(root.length() - 1) == '\\' || root.charAt(root.length() - 1) == '/') {
				root = root.substring(0, root.length() - 1);
			}
			if (root.length() > 0) {
				this.root = root;
			}
		}
	}

	/**
	 * @return an array of String with resources names or null 
	 * if the given <b>resourcePath</b> cannot be listed. 
	 */
	public String[] list(String resourcePath) throws IWException {

		// File.list returns null when the path is not a readable directory.
		String realPath = getRealPath(resourcePath);
		File file = new File(realPath);

		return file.list();
	}

	public boolean makeDir(String resourceFolderPath) throws IWException {
		
		String realPath = getRealPath(resourceFolderPath);
		File file = new File(realPath);
		
		// File.mkdir creates only the last level; a missing parent makes it return false.
		return file.mkdir();
	}

	public boolean removeDir(String resourceFolderPath) throws IWException {
		
		String realPath = getRealPath(resourceFolderPath);
		File file = new File(realPath);
		
		// File.delete removes a directory only when it is empty; otherwise it returns false.
		return file.delete();
	}

	public Resource createNew(String resourcePath) throws IWException {
		
		// An existing file or directory at that path is refused before anything is created.
		if (new File(getRealPath(resourcePath)).exists()) {
			throw new IWException("Invalid path, resource already exists!");
		}
		
		String realPath = getRealPath(resourcePath);
		
		try {
			File file = new File(realPath);
			file.createNewFile();
			
			// The file is created empty. The returned Resource has null content, both flags true
			// and both times 0, and nothing is written until save.
			return new Resource(this, resourcePath, null, true, true, 0, 0);
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
			throw new IWException("Errore while creating new file: " + e.getMessage(), 111000, e);
		}
		
	}

	public boolean remove( String resourcePath) throws IWException {
		
		String realPath = getRealPath(resourcePath);
		File file = new File(realPath);
		
		// Uses the same File.delete as removeDir, so this also removes an empty directory.
		return file.delete();
	}

	public boolean save(String path, Resource content) throws IWException {
		
		String realPath = getRealPath(path);

		ObjectOutputStream oos = null;
		try {
			// FileOutputStream creates or truncates the file, so a save replaces all earlier
			// content.
			oos = new ObjectOutputStream( new BufferedOutputStream( new FileOutputStream(realPath)));
			// Null content writes only the stream header. getContent throws when reading is
			// disabled, and a non-serializable object fails in writeObject; both end in the catch
			// below as IWException.
			if (content != null && content.getContent() != null) {
				oos.writeObject(content.getContent());
			}
			oos.flush();
			oos.close();
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
			throw new IWException("Errore while saving: " + e.getMessage(), 111000, e);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException ioe) {
				LoggingService.getDefaultLogger().logError(this, ioe);
			}
		}
		
		// Returns true on every path that does not throw.
		return true;
	}

	/**
	 * Loads the resource from a data source. 
	 * @param resourcePath the name of a file or a directory
	 * @return the resource.
	 */
	public Resource get(String resourcePath) throws IWException {
		
		String realPath = getRealPath(resourcePath);
		ObjectInputStream ois = null;
		
		try {
			File file = new File(realPath);
			// Only the first serialized object in the file is read.
			ois = new ObjectInputStream(new BufferedInputStream( new FileInputStream(file)));
			Object obj = ois.readObject();
			ois.close();
			
			// The read and write flags come from the file's current permissions; both timestamps
			// are 0.
			return new Resource(this, resourcePath, (Serializable) obj, file.canRead(), file.canWrite(), 0, 0);
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
			throw new IWException("Error while reading: " + e.getMessage(), 111000, e);
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException ioe) {
				LoggingService.getDefaultLogger().logError(this, ioe);
			}
		}
		
	}

	/**
	 * Resolves the path of a relative file or directory relatively to 
	 * this ResourceManager's <tt>root</tt> folder.
	 * 
	 * @return the resolved path.
	 */
	public String getRealPath(String relativPath) throws IWException {
		
		// Se null o stringa vuota, 
		if (relativPath == null || (relativPath = relativPath.trim()).length() == 0) {
			// Se root == null
			if (root == null) {
				// errore
				throw new IWException("Invalid path: " + relativPath);
			}
			
			// altrimenti ritornare la root
			return root;
		}
		
		// Se contiene dei punti doppi..
		if (relativPath.indexOf("..") >= 0) {
			// errore
			throw new IWException("Invalid path [.. not allowed]: " + relativPath);
		}

		// Se inizia con un separatore..
		if (relativPath.charAt(0) == '\\' || relativPath.charAt(0) == '/') {
			// Se root == null
			if (root == null) {
				// errore
				throw new IWException("Invalid path: " + relativPath);
			}
			// Se forceRootPath == true e rootIsRoot == false...
			else if (forceRootPath && !rootIsRoot) {
				// errore
				throw new IWException("Invalid path: " + relativPath);
			} 
			// altrimenti ritornare root + path
			else {
				// A path with a leading separator is appended to root as it stands: root c:\imiweb
				// with /x gives c:\imiweb/x. Earlier steps already rejected any .. anywhere, even
				// in a..b, and returned root for null or blank input.
				return root + relativPath;
			}
			
		} 
		
		// cercare il ':'
		else {
			
			// Se root == null
			if (root == null) {
				// cercare ':'
				if (relativPath.indexOf(':') <= 0) {
					// errore
					throw new IWException("Invalid path: " + relativPath);
				}
				// altrimenti ritornare il path
				else {
					// With no root, a ':' at index 1 or later is required: d:/data is returned
					// unchanged, while data or :x throw.
					return relativPath;
				}
			}

			// Se ':' presente
			else {
				// Se forceRootPath == true e  && !relativPath.startsWith(root)
				if (relativPath.indexOf(':') > 0) {
					if (forceRootPath && !relativPath.startsWith(root)) {
						// errore
						throw new IWException("Invalid path: " + relativPath);
					} 
					// altrimenti ritornare il path
					else {
						// With forceRootPath, a path containing ':' must start with the root text.
						// For root c:\imiweb, c:\imiweb\a passes and d:\a throws; without
						// forceRootPath any such path is returned. Paths without ':' take the
						// other branch and become root + / + path, for example docs/a becomes
						// c:\imiweb/docs/a.
						return relativPath;
					}
				} 
				
				// Se ':' assente
				else {
					// ritornare root + "/" + relativePath
					return root + "/" + relativPath;
				}
			}
		}
	}

	
	/**
	 * Returns true, since modifications are directly reflected to the backing storage.
	 */
	public boolean isAutoflush() {
		// save writes straight to the file, which is why setAutoflush and flush do nothing.
		return true;
	}
	
	/**
	 * Does nothing, since modifications are directly reflected to the backing storage.
	 * 
	 * @param autoflush
	 * Has no effect.
	 */
	public void setAutoflush(boolean autoflush) {
	}
	
	/**
	 * Does nothing, since modifications are directly reflected to the backing storage.
	 */
	public void flush() throws IWException {
	}

	/**
	 * For testing purposes only...
	 */
	public static void main(String[] args) throws Exception {
		// Only builds an instance, which runs the trailing-separator trim.
		new SimpleResourcesManager("c:\\imiweb\\", true);
	}

}
