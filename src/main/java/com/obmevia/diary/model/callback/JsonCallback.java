/*
 * Turns an OkGo response body into T. convertResponse reads the text, picks a target type, then
 * returns the text as is or parses it with one shared Gson. The type comes from the constructor
 * when given; otherwise resolveType runs on every call, because its result is never stored.
 */
package com.obmevia.diary.model.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the reply JSON into T with Gson. T is read from the type argument of the anonymous
 * subclass (new JsonCallback<X>() {...} or new DialogCallback<X>(...) {...}); when T is String
 * the raw body text is handed back unparsed.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private static final Gson GSON = new Gson();

    /**
     * Null unless the Type constructor is used, in which case reflection is skipped.
     */
    private Type type;

    public JsonCallback() {
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // bodyText closes the response
        String text = StringCallback.bodyText(response);
        Type target = type != null ? type : resolveType();
        // Checked before the null test, so a String callback gets the body text even when it is
        // null.
        if (target == String.class) {
            return (T) text;
        }
        if (text == null) {
            throw new IllegalStateException("empty reply body");
        }
        T result = GSON.fromJson(text, target);
        // Gson returns null when the text holds no JSON value, e.g. the literal null, and throws
        // on malformed text. Both end in an exception, not a result.
        if (result == null) {
            throw new IllegalStateException("reply body is not JSON: " + text);
        }
        return result;
    }

    /**
     * Walks the superclass chain from the runtime class up to JsonCallback, following type
     * variables, and returns the type bound to JsonCallback's T (String when nothing binds it).
     */
    private Type resolveType() {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> current = getClass();
        // E.g. for new DialogCallback<LoginBean>(a, m) {}: the anonymous class binds
        // DialogCallback's T to LoginBean. DialogCallback then binds JsonCallback's T to its own
        // T, which the inner loop follows on to LoginBean.
        while (current != null && current != JsonCallback.class) {
            Type superType = current.getGenericSuperclass();
            Class<?> superClass = current.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] params = superClass.getTypeParameters();
                for (int i = 0; i < args.length && i < params.length; i++) {
                    Type arg = args[i];
                    while (arg instanceof TypeVariable && bindings.containsKey(arg)) {
                        arg = bindings.get(arg);
                    }
                    bindings.put(params[i], arg);
                }
            }
            current = superClass;
        }
        Type resolved = bindings.get(JsonCallback.class.getTypeParameters()[0]);
        // A subclass that leaves T generic, e.g. class C<X> extends JsonCallback<X>, binds nothing
        // concrete, so the reply comes back as raw String text.
        if (resolved == null || resolved instanceof TypeVariable) {
            return String.class;
        }
        return resolved;
    }
}
