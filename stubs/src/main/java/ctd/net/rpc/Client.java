// Stand-in for the maker's RPC (not served by any registry): a call is an HTTP POST of the JSON
// {"serviceId":..,"method":..,"args":[..]} to http://<providerUrl>/, answered by the JSON result.
package ctd.net.rpc;

import ctd.net.rpc.balance.AppointBalance;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class Client {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final HttpClient HTTP = HttpClient.newHttpClient();

	/** Returns the decoded result; a non-2xx answer or an I/O failure throws. */
	public static Object rpcInvoke(String serviceId, String method, Object[] args, Object unused, AppointBalance balance)
			throws IOException, InterruptedException {
		byte[] body = MAPPER.writeValueAsBytes(Map.of("serviceId", serviceId, "method", method, "args", args));
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + balance.getProviderUrl() + "/"))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
		HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() / 100 != 2) {
			throw new IOException("rpc " + serviceId + "." + method + " answered " + response.statusCode() + ": " + response.body());
		}
		return response.body().isEmpty() ? null : MAPPER.readValue(response.body(), Object.class);
	}
}
