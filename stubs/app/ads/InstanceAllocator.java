// Stand-in for Gson's instance allocator, under the name the code uses.
package app.ads;

import java.lang.reflect.InvocationTargetException;

abstract class InstanceAllocator {

    public abstract <T> T resolve(Class<T> clazz) throws IllegalAccessException, InvocationTargetException;
}
