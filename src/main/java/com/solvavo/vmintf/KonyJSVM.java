package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

/**
 * The JavaScript VM's registry: the native libraries by namespace and the JS classes by full
 * name (e.g. "kony.image.Image").
 */
public final class KonyJSVM {

    private static final HashMap<String, Library> libraries = new HashMap<>();
    private static final HashMap<String, JSLibrary> jsLibraries = new HashMap<>();
    private static long lastInstanceId;

    private KonyJSVM() {
    }

    public static void registerLibrary(Library library) {
        libraries.put(library.getNameSpace(), library);
    }

    /**
     * @param className the full name of the JS class, its library's namespace and its own name
     */
    public static void registerJSLibrary(String className, JSLibrary library) {
        jsLibraries.put(className, library);
    }

    /**
     * Calls method methodIndex (its index in getMethods()) of the library registered under name,
     * a namespace or a JS class name; a JS class's method gets the instance as args[0].
     */
    public static Object[] execute(String name, int methodIndex, Object[] args) {
        Library library = libraries.containsKey(name) ? libraries.get(name) : jsLibraries.get(name);
        return library.execute(methodIndex, args);
    }

    /**
     * Creates an instance of a JS class with a fresh instance id and returns its Java object, or
     * null when no library backs the class.
     */
    public static Object createJSObject(String className, Object[] args) {
        JSLibrary library = jsLibraries.get(className);
        return library == null ? null : library.createInstance(args, ++lastInstanceId);
    }
}
