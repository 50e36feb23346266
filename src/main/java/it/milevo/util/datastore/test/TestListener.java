/*
 * Package-private subclass that adds nothing to TestDataTableListener.
 */
package it.milevo.util.datastore.test;

import it.milevo.util.datastore.TestDataTableListener;

class TestListener extends TestDataTableListener{

	
	public TestListener() {
		super();
	}

}
