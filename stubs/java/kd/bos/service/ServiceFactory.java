// Stand-in for the Kingdee Cosmic platform: finds a service implementation through java.util.ServiceLoader.
package kd.bos.service;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> serviceInterface) {
        Object service = SERVICES.get(serviceInterface);
        if (service == null) {
            Iterator<T> found = ServiceLoader.load(serviceInterface).iterator();
            if (!found.hasNext()) {
                throw new IllegalStateException("No service implements " + serviceInterface.getName());
            }
            service = found.next();
            Object earlier = SERVICES.putIfAbsent(serviceInterface, service);
            if (earlier != null) {
                service = earlier;
            }
        }
        return serviceInterface.cast(service);
    }
}
