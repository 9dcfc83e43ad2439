/*
 * Builds Retrofit services against HostEnv's base url on one shared OkHttp client with 15-second
 * connect and read timeouts. Every response body first passes through the custom converter. It
 * decrypts the sealed JSON with DataParse.responseFormat, then returns the plain text for String
 * results or parses it with Gson into the declared type. That factory answers for every type, so
 * the Gson factory added after it is reached only for request bodies such as SignApi's @Body map.
 */
package com.transsion.gamecore.httprequest;

import com.google.gson.Gson;
import com.transsion.gamecore.util.DataParse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    private static final Gson GSON = new Gson();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** Opens the sealed response body and hands the plain text (String) or its JSON as the declared type. */
    private static final Converter.Factory OPEN_RESPONSE = new Converter.Factory() {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations,
                Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    // Retrofit applies this converter only to 2xx bodies, so error bodies reach
                    // the callback still sealed; a decrypt failure throws IOException here, which
                    // Retrofit reports as a call failure.
                    String plain = DataParse.responseFormat(body.string());
                    return type == String.class ? plain : GSON.fromJson(plain, type);
                }
            };
        }
    };

    /**
     * Each call builds a new Retrofit and reads the host again, so a changed gamecore.host
     * property applies only to services created afterwards.
     */
    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(HostEnv.getHost())
                .client(CLIENT)
                .addConverterFactory(OPEN_RESPONSE)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build()
                .create(service);
    }
}
