// Stand-in for the maker's framework (not served by any registry): the registry's node tree, handed on to
// ZooKeeper through Curator.
package ctd.net.store;

import ctd.net.store.exception.StoreException;

import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;

public class ActiveStore {

	private final CuratorFramework client;

	public ActiveStore(CuratorFramework client) {
		this.client = client;
	}

	public boolean isPathExist(String path) {
		try {
			return client.checkExists().forPath(path) != null;
		} catch (Exception e) {
			throw new StoreException(e);
		}
	}

	/** Creates the node with its data, and any missing parent without data. */
	public void createPath(String path, byte[] data) {
		try {
			client.create().creatingParentsIfNeeded().forPath(path, data);
		} catch (Exception e) {
			throw new StoreException(e);
		}
	}

	/** The names of the node's children, or null when the node does not exist. */
	public List<String> getChildren(String path) {
		try {
			return client.getChildren().forPath(path);
		} catch (KeeperException.NoNodeException e) {
			return null;
		} catch (Exception e) {
			throw new StoreException(e);
		}
	}

	public byte[] getData(String path) {
		try {
			return client.getData().forPath(path);
		} catch (Exception e) {
			throw new StoreException(e);
		}
	}

	public void setData(String path, byte[] data) {
		try {
			client.setData().forPath(path, data);
		} catch (Exception e) {
			throw new StoreException(e);
		}
	}

	public void delete(String path) {
		try {
			client.delete().forPath(path);
		} catch (Exception e) {
			throw new StoreException(e);
		}
	}
}
