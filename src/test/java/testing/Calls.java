/*
 * Creates a java.lang.reflect.Proxy for any listener interface whose handler appends each call to
 * list, so tests can compare listener activity as plain strings.
 */
package testing;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Listeners for tests: each call on them is kept as "method" or "method:arg,arg". */
public class Calls {
    public final List<String> list = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T of(Class<T> type) {
        // Object methods are answered without recording: equals by identity, hashCode as 0 and
        // toString as "calls". Every other call records its name, or name, colon and
        // String.valueOf of each argument joined by commas, so onError(1, "x") becomes
        // onError:1,x. Boolean methods return false and all others return null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "calls";
            }
            list.add(method.getName() + (args == null ? "" : ":" + String.join(",", Arrays.stream(args).map(String::valueOf).toArray(String[]::new))));
            return method.getReturnType() == boolean.class ? false : null;
        });
    }
}
