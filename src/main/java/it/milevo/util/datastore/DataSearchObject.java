/*
 * Contract for objects that expose a unique identifier string.
 */
package it.milevo.util.datastore;

public interface DataSearchObject {
    public String getUniqueIdentifier();

    class helper {
        public static void bau() {
        }
    }
}
