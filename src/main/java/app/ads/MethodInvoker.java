package app.ads;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class MethodInvoker {
	/**
	 * Looks for a method named by the given specifications in the class itself
	 * and all of its super classes. Note that if the given class defines a
	 * method with matching name and signature it will be used even if it is
	 * not {@code public}.
	 * 
	 * @param clazz
	 *            The class to be searched.
	 * @param methodName
	 *            The name of the method.
	 * @param parameterTypes
	 *            The types of all parameters, just as if they are passed to
	 *            {@link Class#getMethod}
	 * @return The found method.
	 * @throws NoSuchMethodException
	 *             If the method cannot be found.
	 */
	static Method findMethod(Class<?> clazz, String methodName,
			Class<?>... parameterTypes) throws NoSuchMethodException {
		// Walks from clazz up through its superclasses and takes the first declared match, so a
		// subclass declaration hides the parent's; interfaces are never searched.
		Class<?> search = clazz;
		while (search != null) {
			try {
				return search.getDeclaredMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				/* not declared here; continue with the superclass */
			}
			search = search.getSuperclass();
		}
		// Also reached at once when the class is null, such as a call built with a null target and
		// no static class.
		throw new NoSuchMethodException();
	}

	static class MethodCall {
		private final Object target;
		private Class<?> targetClass;
		private final String methodName;
		private List<Class<?>> paramTypes;
		private List<Object> args;
		private boolean accessible;
		private boolean staticCall;

		MethodCall(Object target, String methodName) {
			this.target = target;
			this.methodName = methodName;
			this.paramTypes = new ArrayList<Class<?>>();
			this.args = new ArrayList<Object>();
			this.targetClass = target != null ? target.getClass() : null;
		}

		<T> MethodCall addArg(Class<T> paramType, T arg) {
			this.paramTypes.add(paramType);
			this.args.add(arg);
			return this;
		}

		/**
		 * A static call passes a null receiver, so the target object is ignored.
		 */
		MethodCall setStaticClass(Class<?> target) {
			this.staticCall = true;
			this.targetClass = target;
			return this;
		}

		Object invoke() throws IllegalAccessException, NoSuchMethodException,
				InvocationTargetException {
			// getDeclaredMethod matches parameter types exactly, so an int parameter needs
			// int.class rather than Integer.class.
			Class<?> paramTypesArray[] = new Class<?>[paramTypes.size()];
			paramTypesArray = this.paramTypes.toArray(paramTypesArray);
			Method method = findMethod(targetClass, methodName, paramTypesArray);
			if (accessible) {
				method.setAccessible(true);
			}

			Object argsArray[] = args.toArray();
			if (staticCall) {
				return method.invoke(null, argsArray);
			}

			return method.invoke(target, argsArray);
		}

	}
}
