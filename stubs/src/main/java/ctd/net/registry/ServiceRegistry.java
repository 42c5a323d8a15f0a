// Stand-in for the maker's framework (not served by any registry): the service registry, a connection to
// ZooKeeper at a configured address that gives the node store.
package ctd.net.registry;

import ctd.net.store.ActiveStore;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

public class ServiceRegistry {

	private final CuratorFramework client;

	private final ActiveStore store;

	public ServiceRegistry(String address) {
		client = CuratorFrameworkFactory.newClient(address, new ExponentialBackoffRetry(1000, 3));
		client.start();
		store = new ActiveStore(client);
	}

	public ActiveStore getStore() {
		return store;
	}
}
