// Stand-in for the Reflection add-on library of B4A (not served by any registry): calls a method of Target by
// name; the type names java.lang.float, java.lang.int and java.lang.boolean mean the primitive types.
package anywheresoftware.b4a.agraham.reflection;

import java.lang.invoke.MethodType;

public class Reflection {
    public Object Target;

    private static Class<?> type(String name) throws ClassNotFoundException {
        // Only boolean, int and float become primitive types here; java.lang.long and the other
        // primitive names throw in Class.forName, unlike the library, which accepts them.
        switch (name) {
            case "java.lang.boolean":
                return boolean.class;
            case "java.lang.int":
                return int.class;
            case "java.lang.float":
                return float.class;
            default:
                return Class.forName(name);
        }
    }

    // the argument is given as text and parsed as its type
    public Object RunMethod2(String method, String param, String type) throws Exception {
        Class<?> c = MethodType.methodType(type(type)).wrap().returnType();
        Object arg = c == String.class ? param : c.getMethod("valueOf", String.class).invoke(null, param);
        return RunMethod4(method, new Object[] {arg}, new String[] {type});
    }

    public Object RunMethod4(String method, Object[] params, String[] types) throws Exception {
        Class<?>[] classes = new Class<?>[types.length];
        for (int i = 0; i < types.length; i++)
            classes[i] = type(types[i]);
        return Target.getClass().getMethod(method, classes).invoke(Target, params);
    }
}
