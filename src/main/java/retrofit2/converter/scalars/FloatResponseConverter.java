/*
 * Parses the whole body with Float.valueOf, which trims whitespace. Values too large for a float,
 * such as "1e40", become Infinity instead of throwing.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FloatResponseConverter implements Converter<ResponseBody,Float> {
    static final FloatResponseConverter INSTANCE = new FloatResponseConverter();

    @Override
    public Float convert(ResponseBody value) throws IOException {
        return Float.valueOf(value.string());
    }
}
