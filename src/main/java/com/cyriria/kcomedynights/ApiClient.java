/*
 * Builds a Retrofit RestAdapter for an endpoint and exposes the generated ApiService. The
 * no-argument constructor uses BASE_URL, while the other takes the endpoint from the caller.
 */
package com.cyriria.kcomedynights;

import retrofit.RestAdapter;

public class ApiClient {
    public static final String BASE_URL = "https://www.googleapis.com";
	public ApiService m_ApiService;
	RestAdapter m_RestAdapter;
	String m_AuthToken;

	public ApiClient()
	{
		m_RestAdapter = new RestAdapter.Builder().setEndpoint(BASE_URL).build();
		m_ApiService = m_RestAdapter.create(ApiService.class);
	}

	public ApiClient(String URL)
	{
		m_RestAdapter = new RestAdapter.Builder().setEndpoint(URL).build();
		m_ApiService = m_RestAdapter.create(ApiService.class);
	}

}
