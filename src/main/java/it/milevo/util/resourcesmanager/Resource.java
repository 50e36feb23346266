/*
 * Holds one named piece of content with read and write flags and two timestamps, tied to the
 * ResourcesManager that produced it. Reading the content is gated by the read flag. save() hands
 * the whole object to manager.save(path, this). refresh() reloads through manager.get(path) and
 * copies the loaded fields into this same instance.
 */
package it.milevo.util.resourcesmanager;

import it.milevo.util.IWException;

/**
 * A data resource coming from/going to a data source.
 */
public class Resource {

	boolean readEnabled = true;

	boolean writeEnabled = true;

	String path;

	Object content;

	long lastChangeTime;

	long creationTime;

	/**
	 * Transient, so a copy restored by Java serialization has a null manager, and save() and
	 * refresh() then throw.
	 */
	transient ResourcesManager manager;

	public Resource(ResourcesManager manager, String path, Object content, boolean readEnabled, boolean writeEnabled, long lastChangeTime, long creationTime) {
		this.path = path;
		this.manager = manager;
		this.readEnabled = readEnabled;
		this.writeEnabled = writeEnabled;
		this.content = content;
		this.lastChangeTime = lastChangeTime;
		this.creationTime = creationTime;
	}
	
	/**
	 * Returns the content of this resource.
	 */
	public Object getContent() throws IWException{
		// A denied read throws instead of returning null, so a null result means the content
		// itself is null.
		if (!isReadEnabled()) {
			throw new IWException("Access denied.");
		}
		return content;
	}

	/**
	 * Sets the content of this resource.
	 */
	public void setContent(Object content) throws IWException {
		if (!isReadEnabled()) {
			throw new IWException("Access denied.");
		}
		this.content = content;
	}

	/**
	 * Returns the time the resource was last changed.
	 */
	public long getLastChangeTime() {
		return lastChangeTime;
	}

	/**
	 * Returns the time the resource was created at.
	 */
	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * Returns the ResourcesManager responsible for retrieving or saving the resource. 
	 */
	public ResourcesManager getManager() {
		return manager;
	}
	
	/**
	 * Saves the resource.
	 * @throws IWException if an exception occurs while saving the resource. 
	 */
	public void save() throws IWException {
		// The manager is checked before the write flag, so a detached resource reports the missing
		// manager first.
		if (manager == null) {
			throw new IWException("No ResourcesManager to save.");
		}

		if (!isWriteEnabled()) {
			throw new IWException("Access denied.");
		}

		// With SimpleResourcesManager only the content is written; the flags and times are not
		// stored.
		manager.save(path, this);
	}

	/**
	 * Reloads the resource through its ResourcesManager.
	 */
	public void refresh() throws IWException {
		if (manager == null) {
			throw new IWException("No ResourcesManager to save.");
		}
		// Path and manager stay as they are; only the loaded content, flags and times replace this
		// instance's values. SimpleResourcesManager returns 0 for both times.
		Resource res = manager.get(path);
		this.content = res.content;
		this.readEnabled = res.readEnabled;
		this.writeEnabled = res.writeEnabled;
		this.lastChangeTime = res.lastChangeTime;
		this.creationTime = res.creationTime;
	}

	/**
	 * Returns true if the resource is enabled to be read, false otherwise.
	 */
	public boolean isReadEnabled() {
		return readEnabled;
	}

	/**
	 * Returns true if the resource is enabled to be saved, false otherwise.
	 */
	public boolean isWriteEnabled() {
		return writeEnabled;
	}

}
