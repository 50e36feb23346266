package it.milevo.app.redux.table;

import it.milevo.app.redux.data.DataI;

/**
 * An update listener that also receives new messages, one DataI at a time.
 */
public interface MessageListener extends UpdateListener {
/**
 * Inserts a new message.
 */
public void insertMessage(DataI message);
}
