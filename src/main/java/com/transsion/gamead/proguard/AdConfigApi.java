package com.transsion.gamead.proguard;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The ad config service: the sealed AdConfigRequest in, the config JSON text out. */
public interface AdConfigApi {
    @POST("gamead/config")
    Call<String> requestConfig(@Body Map<String, String> body);
}
