/*
 * Retrofit interface for token registration. The void return with a Callback parameter makes each
 * request asynchronous, with the result delivered to the callback.
 */
package com.cyriria.kcomedynights;

import com.cyriria.GenericResponse;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ApiService {
    @POST("/GCM_Server/register.php")
    public void RegisterToken(@Query("&regId") String regId,
							  @Query("&appName") String appName,
							  Callback<GenericResponse> cb);
}
