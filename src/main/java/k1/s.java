/*
 * Gson TypeAdapterFactory that applies one delegate adapter to a base class and every subtype of
 * it. create returns null for unrelated types, so Gson moves on to other factories. For matching
 * types, it wraps the delegate so that writes pass straight through and reads check the result
 * against the requested raw type.
 */
package k1;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;

import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import text.StringHelper;

class s implements TypeAdapterFactory {
    final Class e;
    final TypeAdapter f;

    s(Class baseType, TypeAdapter delegate) {
        super();
        this.e = baseType;
        this.f = delegate;
    }

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> typeToken) {
        final Class<? super T> rawType = typeToken.getRawType();
        // Example: with base Number and requested Integer, the check passes; if the delegate then
        // reads a Double, read throws "Expected a java.lang.Integer but was java.lang.Double" with
        // the JSON path.
        if (!e.isAssignableFrom(rawType)) {
            return null;
        } else {
            return (TypeAdapter<T>) (new TypeAdapter<Object>() {
                @Override
                public Object read(JsonReader in) throws IOException {
                    Object value = s.this.f.read(in);
                    // The delegate may return a sibling type that the requested type cannot hold
                    if (value != null && !rawType.isInstance(value)) {
                        throw new com.google.gson.JsonSyntaxException(new StringBuilder("Expected a ").append(rawType.getName()).append(" but was ").append(value.getClass().getName()).append("; at path ").append(in.getPreviousPath()).toString());
                    } else {
                        // A null read result is returned as is, without the instance check.
                        return value;
                    }
                }

                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    s.this.f.write(out, value);
                }
            });
        }
    }

    @Override
    public String toString() {
        return StringHelper.builder("Factory[typeHierarchy=").append(e.getName()).append(",adapter=").append(f).append("]").toString();
    }
}
