/*
 * Everything is static: libraries and JS classes are registered first, start() builds one global
 * scope from them, and load, evaluate and setGlobal then work on that scope. start() must
 * therefore run before them, and libraries registered later stay hidden until it runs again. Each
 * entry into the VM enters a Rhino Context on the current thread and exits it in finally. Values
 * are converted at every crossing, toJava on the way to Java and toJS on the way back, with Peer
 * wrapping Java objects that have no script form.
 */
package com.solvavo.vmintf;

import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript VM: Mozilla Rhino in interpreted mode, and its registry of the native libraries by
 * namespace and the JS classes by full name (e.g. "kony.image.Image"). start() exposes each
 * library's methods under its namespace and each JS class as a constructor; values cross as the
 * libraries expect them: numbers as Double, arrays as LuaTable lists, objects as LuaTable maps,
 * functions as Function and missing values as LuaNil.nil.
 */
public final class KonyJSVM {

    /**
     * One library per namespace; registering another with the same namespace replaces the first.
     */
    private static final HashMap<String, Library> libraries = new HashMap<>();
    private static final HashMap<String, JSLibrary> jsLibraries = new HashMap<>();
    /** The JS class of the Java objects that createJSObject made, by their Java class. */
    private static final HashMap<Class<?>, String> classNames = new HashMap<>();
    /** The prototype of each JS class's instances, by class name. */
    private static final HashMap<String, Scriptable> prototypes = new HashMap<>();
    /**
     * Pre-incremented in createJSObject, so ids start at 1 and never use the 0 kept for objects
     * made outside the VM.
     */
    private static long lastInstanceId;
    /**
     * Null until start(); each start() replaces it, so earlier globals and script state are
     * dropped.
     */
    private static Scriptable scope;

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
        // A namespace wins over a JS class of the same name; a name in neither map leaves library
        // null and the call throws NullPointerException.
        Library library = libraries.containsKey(name) ? libraries.get(name) : jsLibraries.get(name);
        return library.execute(methodIndex, args);
    }

    /**
     * Creates an instance of a JS class with a fresh instance id and returns its Java object, or
     * null when no library backs the class.
     */
    public static Object createJSObject(String className, Object[] args) {
        JSLibrary library = jsLibraries.get(className);
        if (library == null) {
            return null;
        }
        Object instance = library.createInstance(args, ++lastInstanceId);
        // Keyed by the Java class, so when two JS classes share one Java class, the one created
        // last decides the prototype every such object gets in toJS.
        classNames.put(instance.getClass(), className);
        return instance;
    }

    /**
     * Starts a fresh script scope holding the libraries registered so far.
     */
    public static void start() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            for (Library library : libraries.values()) {
                Scriptable namespace = namespace(library.getNameSpace());
                String[] methods = library.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    namespace.put(methods[i], namespace, new Method(library, i, false));
                }
            }
            for (Map.Entry<String, JSLibrary> entry : jsLibraries.entrySet()) {
                String className = entry.getKey();
                Scriptable prototype = cx.newObject(scope);
                String[] methods = entry.getValue().getMethods();
                for (int i = 0; i < methods.length; i++) {
                    prototype.put(methods[i], prototype, new Method(entry.getValue(), i, true));
                }
                prototypes.put(className, prototype);
                Constructor constructor = new Constructor(className);
                constructor.put("prototype", constructor, prototype);
                // Example: "ns.ui.Box" gives dot 5, so the constructor goes on the object at ns.ui
                // under the name Box; a name without a dot makes substring(0, -1) throw.
                int dot = className.lastIndexOf('.');
                Scriptable namespace = namespace(className.substring(0, dot));
                namespace.put(className.substring(dot + 1), namespace, constructor);
            }
        } finally {
            Context.exit();
        }
    }

    /** Runs a script source in the scope. */
    public static void load(KonyJavaScriptSource source) {
        // Pieces are concatenated before running, so errors report positions in the joined text
        // under the source's name.
        evaluate(String.join("", source.getSource()), source.getSourceName());
    }

    /** Runs script text in the scope and returns its value. */
    public static Object evaluate(String source, String sourceName) {
        Context cx = enter();
        try {
            // Line numbers start at 1; the script's last value goes through toJava, so undefined
            // comes back as LuaNil.nil.
            return toJava(cx.evaluateString(scope, source, sourceName, 1, null));
        } finally {
            Context.exit();
        }
    }

    /** Sets a global script value, e.g. "constants". */
    public static void setGlobal(String name, Object value) {
        Context.enter();
        try {
            scope.put(name, scope, toJS(value));
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        // -1 makes Rhino interpret scripts instead of generating Java classes, which Android
        // cannot load at run time.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** The object at a dotted path from the global scope, made on the way where missing. */
    private static Scriptable namespace(String path) {
        Scriptable object = scope;
        // Example: "a.b" reads a from the scope, then b from a; a missing part, or one holding a
        // non-object, is replaced by a fresh empty object.
        for (String name : path.split("\\.")) {
            Object next = object.get(name, object);
            if (!(next instanceof Scriptable)) {
                next = Context.getCurrentContext().newObject(scope);
                object.put(name, object, next);
            }
            object = (Scriptable) next;
        }
        return object;
    }

    private static Object[] toJava(Object[] values, Object first) {
        // Example: args [x, y] with an instance p give [p, toJava(x), toJava(y)]; the instance is
        // already a Java object and is not converted.
        int shift = first == null ? 0 : 1;
        Object[] converted = new Object[values.length + shift];
        if (shift == 1) {
            converted[0] = first;
        }
        for (int i = 0; i < values.length; i++) {
            converted[i + shift] = toJava(values[i]);
        }
        return converted;
    }

    private static Object toJava(Object value) {
        // Undefined, Java null and NOT_FOUND (as from a hole in an array) all become LuaNil.nil.
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return LuaNil.nil;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof CharSequence) {
            return value.toString();
        } else if (value instanceof Peer) {
            return ((Peer) value).javaObject;
        } else if (value instanceof org.mozilla.javascript.Function) {
            return new ScriptFunction((org.mozilla.javascript.Function) value);
        } else if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            // Elements go to the list part in order, holes included as LuaNil.nil; for example [1,
            // , 3] becomes list [1.0, nil, 3.0].
            LuaTable table = new LuaTable((int) array.getLength(), 0);
            for (int i = 0; i < array.getLength(); i++) {
                table.list.add(toJava(array.get(i, array)));
            }
            return table;
        } else if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            LuaTable table = new LuaTable();
            // Ids become string keys, so {1: x} gives key "1"; properties whose value converts to
            // nil are left out because setTable removes them.
            for (Object id : object.getIds()) {
                table.setTable(id.toString(), toJava(ScriptableObject.getProperty(object, id.toString())));
            }
            return table;
        }
        return value;
    }

    private static Object toJS(Object value) {
        Context cx = Context.getCurrentContext();
        if (value == null || value == LuaNil.nil) {
            return Undefined.instance;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String || value instanceof Boolean) {
            return value;
        } else if (value instanceof ScriptFunction) {
            return ((ScriptFunction) value).function;
        } else if (value.getClass() == LuaTable.class) {
            LuaTable table = (LuaTable) value;
            // A table with no keyed entries becomes an array, an empty table included as [];
            // otherwise it becomes an object and the list part is dropped, so list [1] with map
            // {a: 2} gives {a: 2}.
            if (table.map.isEmpty()) {
                Object[] items = new Object[table.list.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = toJS(table.list.get(i));
                }
                return cx.newArray(scope, items);
            }
            Scriptable object = cx.newObject(scope);
            for (Object key : table.map.keySet()) {
                object.put((String) key, object, toJS(table.map.get(key)));
            }
            return object;
        }
        // A class never recorded by createJSObject, or one with no prototype, falls back to
        // Object.prototype.
        Scriptable prototype = prototypes.get(classNames.get(value.getClass()));
        // A new Peer each time, so the same Java object crossing twice gives two distinct script
        // objects.
        return new Peer(value, prototype != null ? prototype : ScriptableObject.getObjectPrototype(scope));
    }

    /** A LuaError as the script sees it: an error object with code, name and message. */
    private static JavaScriptException toJS(LuaError error) {
        Scriptable object = Context.getCurrentContext().newObject(scope);
        object.put("code", object, (double) error.code);
        object.put("name", object, error.name);
        object.put("message", object, error.getMessage());
        return new JavaScriptException(object, null, 0);
    }

    /**
     * Gives the function the global scope as parent and Function.prototype, so scripts can use
     * call and apply on it.
     */
    private static void bind(BaseFunction function) {
        function.setParentScope(scope);
        function.setPrototype(ScriptableObject.getFunctionPrototype(scope));
    }

    /** The script's view of a Java object; a table's entries read as its properties. */
    private static final class Peer extends ScriptableObject {
        /**
         * Script assignments go to the Peer's own properties, because put is not overridden, so
         * they never reach this object.
         */
        final Object javaObject;

        Peer(Object javaObject, Scriptable prototype) {
            this.javaObject = javaObject;
            setPrototype(prototype);
            setParentScope(scope);
        }

        @Override
        public String getClassName() {
            return "Object";
        }

        @Override
        public Object get(String name, Scriptable start) {
            // Own properties come first, then table entries, each converted on every read; Rhino
            // walks the prototype chain only after NOT_FOUND, so a table entry hides a prototype
            // method of the same name.
            Object value = super.get(name, start);
            if (value == NOT_FOUND && javaObject instanceof LuaTable) {
                Object entry = ((LuaTable) javaObject).getTable(name);
                return entry == LuaNil.nil ? NOT_FOUND : toJS(entry);
            }
            return value;
        }
    }

    /** A library method; a JS class's method passes its instance first. */
    private static final class Method extends BaseFunction {
        private final Library library;
        private final int index;
        private final boolean onInstance;

        Method(Library library, int index, boolean onInstance) {
            this.library = library;
            this.index = index;
            this.onInstance = onInstance;
            bind(this);
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            try {
                // For instance methods thisObj must be a Peer, so the method has to be called on
                // an instance; the instance goes first, then the converted arguments.
                Object[] result = library.execute(index, toJava(args, onInstance ? ((Peer) thisObj).javaObject : null));
                // Only the first result crosses; null or an empty array reads as undefined.
                return result == null || result.length == 0 ? Undefined.instance : toJS(result[0]);
            } catch (LuaError e) {
                throw toJS(e);
            }
        }
    }

    /** A JS class: new makes its instance through createJSObject. */
    private static final class Constructor extends BaseFunction {
        private final String className;

        Constructor(String className) {
            this.className = className;
            bind(this);
        }

        @Override
        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            try {
                // createJSObject records the Java class before toJS runs, so the new Peer gets
                // this class's prototype.
                return (Scriptable) toJS(createJSObject(className, toJava(args, null)));
            } catch (LuaError e) {
                throw toJS(e);
            }
        }
    }

    /** A script function handed to Java. */
    private static final class ScriptFunction extends Function {
        final org.mozilla.javascript.Function function;

        ScriptFunction(org.mozilla.javascript.Function function) {
            this.function = function;
        }

        @Override
        public Object[] execute(Object[] args) {
            // Enters its own Context, so Java may call it from any thread, such as the UI thread
            // after a background request.
            Context cx = enter();
            try {
                Object[] jsArgs = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    jsArgs[i] = toJS(args[i]);
                }
                // The global scope serves as this; the result comes back as a one-element array.
                return new Object[] {toJava(function.call(cx, scope, scope, jsArgs))};
            } finally {
                Context.exit();
            }
        }
    }
}
