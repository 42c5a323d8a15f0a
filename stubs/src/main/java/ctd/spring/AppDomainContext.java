// Stand-in for the maker's framework (not served by any registry): holds the registry that spring.xml sets.
package ctd.spring;

import ctd.net.registry.ServiceRegistry;

public class AppDomainContext {

	private static ServiceRegistry registry;

	/** Null until spring.xml sets it. */
	public static ServiceRegistry getRegistry() {
		return registry;
	}

	public void setRegistry(ServiceRegistry registry) {
		AppDomainContext.registry = registry;
	}
}
