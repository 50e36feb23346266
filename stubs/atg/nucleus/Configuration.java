// Stand-in for ATG Dynamo (atg.nucleus.Configuration): the settings a component was built from.
package atg.nucleus;

import java.util.Properties;

public class Configuration {

	private final String name;
	private final Properties properties;

	public Configuration(String name, Properties properties) {
		this.name = name;
		this.properties = properties;
	}

	public String toString() {
		return name + properties;
	}
}
