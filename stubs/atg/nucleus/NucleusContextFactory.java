// Stand-in for ATG Dynamo's JNDI naming of the Nucleus components: the default InitialContext
// (jndi.properties) looks names up as component paths of the global Nucleus, "dynamo:/a/B" and
// "a/B" both naming the component /a/B.
package atg.nucleus;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class NucleusContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> pEnvironment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
				(proxy, method, args) -> {
					if (method.getName().equals("close"))
						return null;
					if (!method.getName().equals("lookup"))
						throw new OperationNotSupportedException(method.getName());
					String name = String.valueOf(args[0]);
					if (name.startsWith("dynamo:"))
						name = name.substring("dynamo:".length());
					if (!name.startsWith("/"))
						name = "/" + name;
					Nucleus nucleus = Nucleus.getGlobalNucleus();
					Object component = nucleus == null ? null : nucleus.resolveName(name);
					if (component == null)
						throw new NameNotFoundException(name);
					return component;
				});
	}
}
