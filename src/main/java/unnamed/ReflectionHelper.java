package unnamed;

import java.lang.reflect.Method;

/**
 * Calls a method by name, looking it up on the target's class and its superclasses, accessible or not.
 */
public final class ReflectionHelper {

    public static <R, A, B, C> R invokeMethod(Object target, String name, Class<R> returnType,
            Class<A> firstType, A first, Class<B> secondType, B second, Class<C> thirdType, C third) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, firstType, secondType, thirdType);
                method.setAccessible(true);
                return returnType.cast(method.invoke(target, first, second, third));
            } catch (NoSuchMethodException e) {
                // Look further up the hierarchy.
            } catch (Exception e) {
                throw new IllegalStateException("Failed to invoke " + name, e);
            }
        }
        throw new IllegalStateException("No method " + name + " on " + target.getClass().getName());
    }
}
