// Stand-in for ATG Dynamo (atg.service.resourcepool.ResourceObject): one resource checked out of a pool.
package atg.service.resourcepool;

public class ResourceObject {

	private final Object resource;

	ResourceObject(Object pResource) {
		resource = pResource;
	}

	public Object getResource() {
		return resource;
	}
}
