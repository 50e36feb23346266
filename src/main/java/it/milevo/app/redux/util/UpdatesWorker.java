/*
 * Callback that receives each DataI update to process.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.data.DataI;

public interface UpdatesWorker
{
    /** Update the data
     */
    public void update(DataI data);
}
