package com.transsion.gamead.proguard;

import com.transsion.gamead.bean.FloatAdInfoResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The float ad list service: the sealed AdListRequest in, the list out. */
public interface FloatAdApi {
    @POST("gamead/float/list")
    Call<FloatAdInfoResponse> getFloatAdList(@Body Map<String, String> body);
}
