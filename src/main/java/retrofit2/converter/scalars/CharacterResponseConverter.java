/*
 * Turns a body holding exactly one char into a Character.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class CharacterResponseConverter implements Converter<ResponseBody,Character> {
    static final CharacterResponseConverter INSTANCE = new CharacterResponseConverter();

    @Override
    public Character convert(ResponseBody value) throws IOException {
        String body = value.string();
        // Length counts UTF-16 chars. An empty body, "ab", or an emoji stored as two surrogate
        // chars all fail with an IOException that reports the length.
        if(body.length() != 1) {
            throw new IOException("Expected body of length 1 for Character conversion but was " + body.length());
        } else {
            return Character.valueOf(body.charAt(0));
        }
    }
}
