/*
 * Declares the POST to gamecore/sign/upload; through RetrofitHelper its String answer arrives
 * already decrypted.
 */
package com.transsion.gamecore.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SignApi {
    @POST("gamecore/sign/upload")
    Call<String> uploadSign(@Body Map<String, String> body);
}
