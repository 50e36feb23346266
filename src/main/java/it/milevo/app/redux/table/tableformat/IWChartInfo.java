package it.milevo.app.redux.table.tableformat;

/**
 * The main objects that describes the IWChart configurations
 */
public class IWChartInfo {

  /**
   * After the no-argument constructor every field stays null until its setter is called.
   */
  protected String[] preferedIWChartsNames;
	protected String[] preferedIWChartsParam;
  protected String[] templatesIWChartsNames;
	protected String[] templatesIWChartsParam;
	protected String defaultTemplate;
	/**
	 * Set only through setVersion; both constructors leave it null.
	 */
	protected String version;

  /**
   * Constructor
   */
	public IWChartInfo(){
 }

  /**
   * Constructor
   * @param iwChartsName the IWCharts names array
   * @param iwChartsParam the IWCharts param
   * @param templIwChartsName the templates IWCharts names
   * @param templIwChartsParam the templates IWCharts param
   * @param defTemplate the default template
   */
	public IWChartInfo(String[] iwChartsName, String[] iwChartsParam, String[] templIwChartsName, String[] templIwChartsParam, String defTemplate){
		// The arrays are stored by reference, so later changes made by the caller show up here.
		this.preferedIWChartsNames = iwChartsName;
		this.preferedIWChartsParam = iwChartsParam;
    this.templatesIWChartsNames = templIwChartsName;
		this.templatesIWChartsParam = templIwChartsParam;
		this.defaultTemplate = defTemplate;
	}

  /**
   * Sets the IW chart names array
   * @param names the IW chart names array
   */
  public void setPreferedIWChartsNames(String[] names){
    preferedIWChartsNames = names;
  }

  /**
   * Returns the IWChart names
   * @return the IW chart names array
   */
  public String[] getPreferedIWChartsNames(){
    // Returns the stored array itself, so changes made through it alter this object.
    return preferedIWChartsNames;
  }

  /**
   * Sets the IWChart param
   * @param params the IW chart params
   */
	public void setPreferedIWChartsParam(String[] params){
		preferedIWChartsParam = params;
	}

  /**
   * Returns the IWChart param
   * @return the IW chart params
   */
	public String[] getPreferedIWChartsParam(){
		return preferedIWChartsParam;
	}

  /**
   * Sets the IWChart param
   * @param params the IW chart params
   */
	public void setTemplatesIWChartsParam(String[] params){
		templatesIWChartsParam = params;
	}

  /**
   * Gets the IWChart param
   * @return the IW chart params
   */
	public String[] getTemplatesIWChartsParam(){
		return templatesIWChartsParam;
	}

  /**
   * Sets the IWChart names
   * @param names the IW chart names array
   */
	public void setTemplatesIWChartsNames(String[] names){
    templatesIWChartsNames = names;
	}

  /**
   * Gets the IWChart names
   * @return the IW chart names array
   */
	public String[] getTemplatesIWChartsNames(){
    return templatesIWChartsNames;
	}

  /**
	 * Sets the default IWChart template String
	 * @param defTemplate the template In String format
	 */
	public void setDefaultTemplate(String defTemplate){
		// A null or blank template is ignored and the previous value is kept. The constructor, by
		// contrast, stores whatever it is given.
		if (defTemplate != null && defTemplate.trim().length() != 0) {
			this.defaultTemplate = defTemplate;
		}
	}

  /**
	 * Returns the default IWChart template String
	 * @return a String
	 */
	public String getDefaultTemplate(){
		return this.defaultTemplate;
	}

  /**
   * Sets the IWChart version
   * @param vers a version number
   */
	public void setVersion(String vers){
		version = vers;
	}

  /**
   * Gets the IWChart version
   * @return a version number
   */
	public String getVersion(){
		return version;
	}
}
