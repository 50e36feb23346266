package it.milevo.util.resourcesmanager;

import it.milevo.util.IWException;

/**
 * A generic interface used to read/write/delete a resource 
 * coming from/going to a data source.
 */
public interface ResourcesManager {

	/**
	 * List all the resources from a given data source, for instance
	 * a list of resources in a directory or a list of rows in a table.
	 * 
	 * @param resourcePath The full name of a directory on a file system or
	 * the table name of a database, for instance.
	 * 
	 * @return an array of String with resources names or null 
	 * if the given <b>resourcePath</b> cannot be listed. 
	 */
	public String[] list(String resourcePath) throws IWException;

	/**
	 * Creates a resource folder, 
	 * which will be a subfolder of this ResourceManager's <tt>root</tt>.
	 * 
	 * @param resourceFolderPath 
	 * the full path of the folder to be created
	 * 
	 * @return true if the folder is successfully created or 
	 * false it was not possible.
	 */
	public boolean makeDir(String resourceFolderPath) throws IWException;

	/**
	 * Removes a resource folder, 
	 * which is a subfolder of this ResourceManager's <tt>root</tt>.
	 * 
	 * @param resourceFolderPath
	 * the full path of the folder to be removed
	 *  
	 * @return <tt>true</tt> if the folder is successfully removed or 
	 * <tt>false</tt> it was not possible.
	 */
	public boolean removeDir(String resourceFolderPath) throws IWException;
	
	/**
	 * Creates a new resource with the given name, the returned resource can be saved.
	 * 
	 * @return an empty resource, it's <tt>content</tt> field will be <tt>null</tt>.    
	 */
	public Resource createNew(String resourcePath) throws IWException;

	/**
	 * Removes a resource, 
	 * which is inside this ResourceManager's <tt>root</tt> subfolders.
	 * 
	 * @param resourcePath
	 * the full path of the resource to be removed
	 *  
	 * @return <tt>true</tt> if the resource is successfully removed or 
	 * <tt>false</tt> it was not possible.
	 */
	public boolean remove(String resourcePath) throws IWException;
	
	/**
	 * Saves the resource in a data source, for instance in a file system or in a database.
	 * If <tt>autoflush</tt> is equal to <code>true</code>,  
	 * the resource is transferred to the backing storage as soon as possible, otherwise
	 * is cached in memory until the {@link #flush()} method is called. 
	 */
	public boolean save(String path, Resource content) throws IWException;
	
	/**
	 * Saves all the buffered resources to the backing storage on a data source, 
	 * for instance in a file system or in a database.
	 */
	public void flush() throws IWException;

	/**
	 * Returns true if the content is automatically transferred
	 * to the backing storage, false otherwise.
	 */
	public boolean isAutoflush();

	/**
	 * Sets the autoflush policy.
	 */
	public void setAutoflush(boolean autoflush);

	/**
	 * Loads the resource from a data source. 
	 * @param path the name of a file on a file system or 
	 * the ID of a record in a database, for instance.
	 * @return the resource or <code>null</code> if nothing was found.
	 */
	public Resource get(String path) throws IWException;
	
}
