/*
 * Stores an object array through setData and returns that same reference from getData.
 */
package it.milevo.app.redux.server.datastore.config;

public class SimpleArrayBean implements SimpleArrayBeanI{

    protected Object[] data;

    @Override
    public void setData(Object[] IN_data) {
        this.data = IN_data;
    }

    @Override
    public Object[] getData() {
        return data;
    }
}
