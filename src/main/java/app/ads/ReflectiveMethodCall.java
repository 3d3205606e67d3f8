/*
 * Produces instances by invoking a stored static Method with the requested class and the stored
 * position, casting the result unchecked to the requested type.
 */
package app.ads;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReflectiveMethodCall extends InstanceAllocator {
    final Method method;
    final int position;

    ReflectiveMethodCall(Method method, int position) {
        this.method = method;
        this.position = position;
    }

    @Override
    public <T> T resolve(Class<T> clazz) throws IllegalAccessException, InvocationTargetException {
        return (T) method.invoke(null, clazz, position);
    }
}
