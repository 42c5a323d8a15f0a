// Stand-in for the maker's framework (not served by any registry): static access to the Spring context's beans.
package ctd.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AppContextHolder implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppContextHolder.context = applicationContext;
	}

	public static <T> T getBean(String name, Class<T> type) {
		return context.getBean(name, type);
	}
}
