package it.milevo.app.redux.table.tableformat;

import it.milevo.app.redux.data.DataI;

import java.io.Serializable;

/**
 * Base class of the expressions evaluated on the table rows.
 */
public abstract class Expression implements Serializable {

  /**
   * Init the Expression
   *
   * @param localParameters the local parameters
   * @param dataFormatId the data format Id
   */
	public abstract void init(Object localParameters, String dataFormatId);

  /**
   * Evaluates the Expression
   *
   * @param rowData the rows data
   * @return the evaluation
   */
	public abstract Object evaluate(DataI rowData);
}
