/*
 * Sends any value as a UTF-8 text/plain body containing String.valueOf(value). A null value
 * becomes the text "null", and 3.5 becomes "3.5".
 */
package retrofit2.converter.scalars;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class ToStringRequestConverter<T> implements Converter<T,RequestBody> {
    /**
     * One shared instance serves every type, and the Object type argument lets the factory return
     * it for any T.
     */
    static final ToStringRequestConverter<Object> INSTANCE = new ToStringRequestConverter<>();
    private static final MediaType MEDIA_TYPE = MediaType.get("text/plain; charset=UTF-8");

    @Override
    public RequestBody convert(T value) {
        return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
    }

    private ToStringRequestConverter() {
    }
}
