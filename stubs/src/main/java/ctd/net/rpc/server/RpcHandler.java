// Stand-in for the maker's RPC server (not served by any registry): a Jetty handler serving the JSON that
// Client sends. It calls the method marked @RpcService (on the bean's class or an interface) of the bean
// named serviceId.
package ctd.net.rpc.server;

import ctd.annotation.RpcService;
import ctd.util.AppContextHolder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.springframework.beans.BeansException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RpcHandler extends AbstractHandler {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		baseRequest.setHandled(true);
		JsonNode call = MAPPER.readTree(request.getInputStream());
		String serviceId = call.path("serviceId").asText();
		String methodName = call.path("method").asText();
		JsonNode args = call.path("args");
		Object bean;
		try {
			bean = AppContextHolder.getBean(serviceId, Object.class);
		} catch (BeansException e) {
			response.sendError(404, "no service " + serviceId);
			return;
		}
		Method method = findMethod(bean.getClass(), methodName, args.size());
		if (method == null) {
			response.sendError(404, "no method " + serviceId + "." + methodName);
			return;
		}
		try {
			Object[] values = new Object[args.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = MAPPER.convertValue(args.get(i), method.getParameterTypes()[i]);
			}
			Object result = method.invoke(bean, values);
			response.setStatus(200);
			response.setContentType("application/json");
			MAPPER.writeValue(response.getOutputStream(), result);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			response.sendError(500, String.valueOf(cause.getMessage()));
		}
	}

	private static Method findMethod(Class<?> type, String name, int argCount) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == argCount && isRpcService(type, method)) {
				return method;
			}
		}
		return null;
	}

	private static boolean isRpcService(Class<?> type, Method method) {
		if (method.isAnnotationPresent(RpcService.class)) {
			return true;
		}
		for (Class<?> face : List.of(type.getInterfaces())) {
			try {
				if (face.getMethod(method.getName(), method.getParameterTypes()).isAnnotationPresent(RpcService.class)) {
					return true;
				}
			} catch (NoSuchMethodException e) {
				// not declared by this interface
			}
		}
		return false;
	}
}
