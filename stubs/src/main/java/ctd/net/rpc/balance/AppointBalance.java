// Stand-in for the maker's RPC (not served by any registry): pins a call to one provider address, host:port.
package ctd.net.rpc.balance;

public class AppointBalance {

	private final String providerUrl;

	public AppointBalance(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public String getProviderUrl() {
		return providerUrl;
	}
}
