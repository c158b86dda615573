/*
 * Parses a response body as JSON with the given TypeAdapter, reading the body's character stream
 * through a JsonReader that Gson creates.
 */
package retrofit2.converter.gson;

import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody,T> {
    private final com.google.gson.Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(com.google.gson.Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        com.google.gson.stream.JsonReader jsonReader = this.gson.newJsonReader(value.charStream());

        Object result;
        try {
            result = this.adapter.read(jsonReader);
            // The whole body must hold exactly one JSON value. A second top-level value or
            // trailing text makes peek return something other than END_DOCUMENT, or throw, so the
            // call fails instead of dropping the extra content.
            if(jsonReader.peek() != com.google.gson.stream.JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
        } finally {
            // The body is closed whether reading succeeds or throws, so its resources are released
            // on both paths.
            value.close();
        }

        return (T) result;
    }
}
