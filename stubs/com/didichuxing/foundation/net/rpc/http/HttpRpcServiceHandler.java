// Stand-in for the maker's foundation rpc service proxy: a call of an annotated RpcService method
// becomes an HTTP request (base URL + @Get/@Post path, @QueryParameter/@BodyParameter values, the
// @Serialization codec), passes the @Interception interceptors, and its reply is read by the
// @Deserialization codec into the callback's type; the callback runs on the @TargetThread.
package com.didichuxing.foundation.net.rpc.http;

import android.os.Handler;
import android.os.Looper;

import com.didichuxing.foundation.codec.AbstractDeserializer;
import com.didichuxing.foundation.codec.AbstractSerializer;
import com.didichuxing.foundation.gson.GsonAdapter;
import com.didichuxing.foundation.net.c;
import com.didichuxing.foundation.net.http.e;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.f;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Interception;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.foundation.rpc.annotation.TargetThread;
import com.didichuxing.foundation.rpc.annotation.ThreadType;
import com.google.gson.JsonElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okio.Okio;

public final class HttpRpcServiceHandler implements InvocationHandler {
    private static final String JSON = "application/json";
    private static Handler mainHandler;

    private final Class<?> service;
    private final String baseUrl;
    private final HttpRpcClient client;
    private final GsonAdapter gson = new GsonAdapter();

    private HttpRpcServiceHandler(Class<?> service, String baseUrl, HttpRpcClient client) {
        this.service = service;
        this.baseUrl = baseUrl;
        this.client = client;
    }

    public static <T> T create(Class<T> service, String baseUrl, HttpRpcClient client) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException(service + " is no interface");
        }
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new HttpRpcServiceHandler(service, baseUrl, client)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return service.getName() + "@" + baseUrl;
            }
        }
        Class<?>[] types = method.getParameterTypes();
        int index = -1;
        for (int k = 0; k < types.length; k++) {
            if (RpcClient.Callback.class.isAssignableFrom(types[k])) {
                index = k;
            }
        }
        if (index < 0) {
            throw new UnsupportedOperationException(method + " takes no callback");
        }
        @SuppressWarnings("unchecked")
        final RpcClient.Callback<Object> callback = (RpcClient.Callback<Object>) args[index];
        final Type resultType = resultType(method.getGenericParameterTypes()[index], Collections.emptyMap());
        TargetThread target = find(method.getParameterAnnotations()[index], TargetThread.class);
        if (target == null) {
            target = method.getAnnotation(TargetThread.class);
        }
        final boolean onMain = target == null || target.value() == ThreadType.MAIN;
        final Object[] arguments = args;
        client.executor().execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = call(method, arguments, resultType);
                } catch (Exception e) {
                    final IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                    deliver(onMain, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                    return;
                }
                final Object value = result;
                deliver(onMain, new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }
        });
        return null;
    }

    private Object call(Method method, Object[] args, Type resultType) throws Exception {
        com.didichuxing.foundation.rpc.c.a_2<g, h> builder = client.d();
        for (Interception interception : new Interception[]{
                service.getAnnotation(Interception.class), method.getAnnotation(Interception.class)}) {
            if (interception != null) {
                for (Class<? extends f> type : interception.value()) {
                    @SuppressWarnings("unchecked")
                    f<g, h> interceptor = (f<g, h>) make(type);
                    builder.addInterceptor(interceptor);
                }
            }
        }
        h response = builder.b().a(request(method, args)).b();
        try {
            if (!response.g()) {
                throw new IOException("HTTP " + response.f() + " " + response.h());
            }
            InputStream in = response.d().getContent();
            Deserialization deserialization = annotation(method, Deserialization.class);
            if (deserialization == null) {
                return gson.deserialize(in, resultType);
            }
            AbstractDeserializer<?> deserializer;
            try {
                Constructor<? extends AbstractDeserializer> constructor =
                        deserialization.value().getDeclaredConstructor(Type.class);
                constructor.setAccessible(true);
                deserializer = constructor.newInstance(resultType);
            } catch (NoSuchMethodException e) {
                deserializer = make(deserialization.value());
            }
            return deserializer.deserialize(in);
        } finally {
            response.d().close();
        }
    }

    private g request(Method method, Object[] args) throws IOException {
        Get get = method.getAnnotation(Get.class);
        Post post = method.getAnnotation(Post.class);
        if (get == null && post == null) {
            throw new IllegalStateException(method + " has neither @Get nor @Post");
        }
        HttpUrl url = HttpUrl.parse(join(baseUrl, get != null ? get.value() : post.value()));
        if (url == null) {
            throw new IOException("bad URL " + baseUrl);
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        Map<String, Object> named = new LinkedHashMap<>();
        Object body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int k = 0; k < annotations.length; k++) {
            QueryParameter query = find(annotations[k], QueryParameter.class);
            BodyParameter bodyParameter = find(annotations[k], BodyParameter.class);
            if (query != null) {
                Map<String, Object> fields = query.value().isEmpty()
                        ? fields(args[k]) : Collections.singletonMap(query.value(), args[k]);
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    if (field.getValue() != null) {
                        urlBuilder.addQueryParameter(field.getKey(), text(field.getValue()));
                    }
                }
            } else if (bodyParameter != null) {
                if (bodyParameter.value().isEmpty()) {
                    body = args[k];
                } else {
                    named.put(bodyParameter.value(), args[k]);
                }
            }
        }
        g.a_2 builder = new g.a_2();
        if (get != null) {
            return builder.b(urlBuilder.build().toString()).a();
        }
        if (!named.isEmpty()) {
            if (body != null) {
                named.putAll(fields(body));
            }
            body = named;
        }
        Serialization serialization = annotation(method, Serialization.class);
        AbstractSerializer<?> serializer = serialization == null ? null : make(serialization.value());
        String contentType = post.contentType();
        if (contentType.isEmpty()) {
            contentType = serializer == null || serializer instanceof b ? b.CONTENT_TYPE : JSON;
        }
        final byte[] bytes;
        if (serializer != null) {
            @SuppressWarnings("unchecked")
            AbstractSerializer<Object> any = (AbstractSerializer<Object>) serializer;
            bytes = read(any.serialize(serializer instanceof b ? fields(body) : body));
        } else if (contentType.startsWith(b.CONTENT_TYPE)) {
            bytes = read(new b().a(fields(body)));
        } else {
            bytes = read(gson.serialize(body));
        }
        return builder.a(urlBuilder.build().toString(), entity(bytes, c.a(contentType))).a();
    }

    private static e entity(final byte[] bytes, final c type) {
        return new e() {
            @Override
            public InputStream getContent() {
                return new ByteArrayInputStream(bytes);
            }

            @Override
            public c getContentType() {
                return type;
            }

            @Override
            public void close() {
            }
        };
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            return Okio.buffer(Okio.source(in)).readByteArray();
        } finally {
            in.close();
        }
    }

    private static String join(String base, String path) {
        if (path.isEmpty()) {
            return base;
        }
        boolean slashEnd = base.endsWith("/");
        boolean slashStart = path.startsWith("/");
        if (slashEnd && slashStart) {
            return base + path.substring(1);
        }
        return slashEnd || slashStart ? base + path : base + "/" + path;
    }

    /** A Map's entries, or a bean's fields as Gson writes them; null gives none. */
    private Map<String, Object> fields(Object value) {
        Map<String, Object> fields = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                fields.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value != null) {
            JsonElement tree = gson.getGson().toJsonTree(value);
            if (!tree.isJsonObject()) {
                throw new IllegalArgumentException(value.getClass() + " has no fields to send");
            }
            for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
                JsonElement field = entry.getValue();
                fields.put(entry.getKey(), field.isJsonNull() ? null
                        : field.isJsonPrimitive() ? field.getAsString() : field.toString());
            }
        }
        return fields;
    }

    private String text(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum ? value.toString() : gson.toJson(value);
    }

    private <A extends Annotation> A annotation(Method method, Class<A> type) {
        A onMethod = method.getAnnotation(type);
        return onMethod != null ? onMethod : service.getAnnotation(type);
    }

    private static <A extends Annotation> A find(Annotation[] annotations, Class<A> type) {
        for (Annotation annotation : annotations) {
            if (type.isInstance(annotation)) {
                return type.cast(annotation);
            }
        }
        return null;
    }

    private static <T> T make(Class<T> type) throws IOException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot make " + type.getName(), e);
        }
    }

    private static void deliver(boolean onMain, Runnable runnable) {
        if (!onMain) {
            runnable.run();
            return;
        }
        synchronized (HttpRpcServiceHandler.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    /** The T of RpcClient.Callback<T> as the parameter's declared type binds it. */
    private static Type resultType(Type type, Map<TypeVariable<?>, Type> outer) {
        Class<?> raw;
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        if (type instanceof ParameterizedType) {
            raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] actual = ((ParameterizedType) type).getActualTypeArguments();
            TypeVariable<?>[] variables = raw.getTypeParameters();
            for (int k = 0; k < variables.length; k++) {
                Type argument = actual[k];
                bound.put(variables[k], outer.containsKey(argument) ? outer.get(argument) : argument);
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else {
            return null;
        }
        if (raw == RpcClient.Callback.class) {
            return erase(bound.get(raw.getTypeParameters()[0]));
        }
        for (Type superType : raw.getGenericInterfaces()) {
            Type found = resultType(superType, bound);
            if (found != null) {
                return found;
            }
        }
        return raw.getGenericSuperclass() == null ? null : resultType(raw.getGenericSuperclass(), bound);
    }

    private static Type erase(Type type) {
        if (type instanceof TypeVariable) {
            return erase(((TypeVariable<?>) type).getBounds()[0]);
        }
        if (type instanceof WildcardType) {
            return erase(((WildcardType) type).getUpperBounds()[0]);
        }
        return type == null ? Object.class : type;
    }
}
