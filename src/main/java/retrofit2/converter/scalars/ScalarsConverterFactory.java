/*
 * Gives Retrofit converters for String and for all eight primitive types, in both primitive and
 * boxed form. On the request side, every supported type maps to the one shared
 * ToStringRequestConverter. On the response side, each type gets its own singleton converter. Any
 * other type gets null, which tells Retrofit to ask the next factory.
 */
package retrofit2.converter.scalars;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ScalarsConverterFactory extends Converter.Factory {
    /**
     * The factory holds no state, so every instance returned here behaves the same.
     */
    public static ScalarsConverterFactory create() {
        return new ScalarsConverterFactory();
    }

    private ScalarsConverterFactory() {
    }

    @Nullable
    @Override
    public Converter<?,RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Types are compared by identity with Class objects. A parameterized or wildcard Type such
        // as List<String> never matches, so the method returns null for it.
        return type == String.class || type == Boolean.TYPE || type == Boolean.class || type == Byte.TYPE || type == Byte.class || type == Character.TYPE || type == Character.class || type == Double.TYPE || type == Double.class || type == Float.TYPE || type == Float.class || type == Integer.TYPE || type == Integer.class || type == Long.TYPE || type == Long.class || type == Short.TYPE || type == Short.class?ToStringRequestConverter.INSTANCE:null;
    }

    @Nullable
    @Override
    public Converter<ResponseBody,?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // String is checked first. Boolean.TYPE is boolean.class, so methods declared to return
        // boolean and Boolean get the same converter, and the same pairing holds for each other
        // primitive.
        return type == String.class?StringResponseConverter.INSTANCE:(type != Boolean.class && type != Boolean.TYPE?(type != Byte.class && type != Byte.TYPE?(type != Character.class && type != Character.TYPE?(type != Double.class && type != Double.TYPE?(type != Float.class && type != Float.TYPE?(type != Integer.class && type != Integer.TYPE?(type != Long.class && type != Long.TYPE?(type != Short.class && type != Short.TYPE?null:ShortResponseConverter.INSTANCE):LongResponseConverter.INSTANCE):IntegerResponseConverter.INSTANCE):FloatResponseConverter.INSTANCE):DoubleResponseConverter.INSTANCE):CharacterResponseConverter.INSTANCE):ByteResponseConverter.INSTANCE):BooleanResponseConverter.INSTANCE);
    }
}
