/*
 * Hands Retrofit Gson-backed converters for request and response bodies. For each request it looks
 * up a TypeAdapter for the given Type from the one Gson instance the factory holds. It then wraps
 * that adapter, together with the same Gson, in GsonRequestBodyConverter or
 * GsonResponseBodyConverter. Both methods always return a converter rather than null, and they
 * ignore annotations and the Retrofit instance.
 */
package retrofit2.converter.gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {
    private final com.google.gson.Gson gson;

    /**
     * This overload builds a Gson with default settings.
     */
    public static GsonConverterFactory create() {
        return create(new com.google.gson.Gson());
    }

    public static GsonConverterFactory create(com.google.gson.Gson gson) {
        // A null Gson fails here, when the factory is created, rather than on the first
        // conversion.
        if(gson == null) {
            throw new NullPointerException("gson == null");
        } else {
            return new GsonConverterFactory(gson);
        }
    }

    private GsonConverterFactory(com.google.gson.Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?,RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // TypeToken.get keeps the full generic Type, so a List<User> parameter gets an adapter for
        // the list of User, not for a raw list.
        com.google.gson.TypeAdapter adapter = this.gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new GsonRequestBodyConverter<>(this.gson, adapter);
    }

    @Override
    public Converter<ResponseBody,?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        com.google.gson.TypeAdapter adapter = this.gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new GsonResponseBodyConverter<>(this.gson, adapter);
    }
}
