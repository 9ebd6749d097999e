/*
 * Sends GET, POST, PUT or multipart upload requests through the AndroidNetworking library to a
 * path appended to API_BASE_URL(), and hands each outcome to one OnServerResultNotifier. A caller
 * builds an instance with the relative url, the callback and, as needed, string fields and files,
 * then calls one of the four callForServer methods. Each method first checks connectivity,
 * reinitialises the library with 10-second timeouts, and builds the request from the shared
 * fields. The result arrives asynchronously; the callback's flag is true for no network, a JSON
 * parse failure or a request error, and false for a server response.
 */
package com.elrevia.business.handlers;

import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.elrevia.R;
import com.elrevia.business.models.ParamFile;
import com.elrevia.fragments.SelectLanguageFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CallForServer
{
	/**
	 * Relative path joined to API_BASE_URL(), so it should not repeat the api/ prefix.
	 */
	private String url = "";
	/**
	 * Defaults to an empty map, so instances built with the two-argument constructor send no
	 * fields from POST, PUT or upload; GET never reads it.
	 */
	private Map<String, String> paramStrings = new HashMap<>();
	/**
	 * Read only by callForServerFilePost; empty by default, which sends an upload with string
	 * parts alone.
	 */
	private ArrayList<ParamFile> paramFiles = new ArrayList<>();

	/**
	 * Receives the result of each call method, whether the failure is local or comes from the
	 * server.
	 */
	private OnServerResultNotifier onServerResultNotifier;
	/**
	 * Sent as the error text when the connectivity check fails, in which case no request is built.
	 */
	private String NO_INTERNET = "No internet connection";

	public CallForServer(String url, OnServerResultNotifier onServerResultNotifier) {
		this.url = url;
		this.onServerResultNotifier = onServerResultNotifier;
	}

	public CallForServer(String url, OnServerResultNotifier onServerResultNotifier, Map<String, String> paramStrings) {
		this.url = url;
		this.paramStrings = paramStrings;
		this.onServerResultNotifier = onServerResultNotifier;
	}

	/**
	 * Used for multipart uploads; the other constructors leave paramFiles empty.
	 */
	public CallForServer(String url, OnServerResultNotifier onServerResultNotifier, Map<String, String> paramStrings, ArrayList<ParamFile> paramFiles) {
		this.url = url;
		this.onServerResultNotifier = onServerResultNotifier;
		this.paramStrings = paramStrings;
		this.paramFiles = paramFiles;
	}

	/**
	 * Answers Constants.BASE_URL + "api/" for every language code stored under
	 * SelectLanguageFragment's simple name, in the preferences named after app_name. The final
	 * return covers an unset preference (empty default) and any code other than "ar" or "en".
	 */
	public static String API_BASE_URL()
	{
		if (CommonMethods.getStringPreference(CommonObjects.getContext(), CommonObjects.getContext().getString(R.string.app_name), SelectLanguageFragment.class.getSimpleName(), "").equals("ar")) {
			return Constants.BASE_URL + "api/";
		} else if (CommonMethods.getStringPreference(CommonObjects.getContext(), CommonObjects.getContext().getString(R.string.app_name), SelectLanguageFragment.class.getSimpleName(), "").equals("en")) {
			return Constants.BASE_URL + "api/";
		}
		return Constants.BASE_URL + "api/";
	}

	public void callForServerGet()
	{
		if (CommonMethods.isNetworkAvailable(CommonObjects.getContext()))
		{
			// Each call reinitialises the library, and the second initialize installs an OkHttp
			// client with 10-second connect and read timeouts. A server that takes longer is
			// reported through onError.
			AndroidNetworking.initialize(CommonObjects.getContext());
			OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
			AndroidNetworking.initialize(CommonObjects.getContext(), okHttpClient);

			// GET sends no body or query fields from paramStrings, so any query must already be
			// part of url.
			ANRequest.GetRequestBuilder getRequestBuilder = AndroidNetworking.get(API_BASE_URL() + url);

			Log.d("Service_Response", url);

			ANRequest anRequest = getRequestBuilder.build();

			anRequest.getAsString(new StringRequestListener()
			{
				@Override
				public void onResponse(String response)
				{
					onServerResultNotifier.onServerResultNotifier(false, response);
				}

				@Override
				public void onError(ANError error)
				{
					// Prefers the server's error body so callers can show its message; when there
					// is none, as when no response arrived, a fixed text is sent instead.
					String desc = (error.getErrorBody() != null) ? error.getErrorBody() : "Unable to get data from server";
					onServerResultNotifier.onServerResultNotifier(true, desc);
				}
			});
		}
		else
		{
			onServerResultNotifier.onServerResultNotifier(true, NO_INTERNET);
		}
	}

	public void callForServerPost()
	{
		if (CommonMethods.isNetworkAvailable(CommonObjects.getContext()))
		{
			AndroidNetworking.initialize(CommonObjects.getContext());
			OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
			AndroidNetworking.initialize(CommonObjects.getContext(), okHttpClient);

			ANRequest.PostRequestBuilder postRequestBuilder = AndroidNetworking.post(API_BASE_URL() + url);

			Log.d("Service_Response", url);
			// A map holding only a non-null "input" entry is sent as a JSON body parsed from that
			// string; for example, {input="{\"id\":5}"} posts {"id":5}. Any other map, including
			// an empty one or one with "input" beside other keys, is sent as form fields.
			if (paramStrings.size() == 1 && paramStrings.get("input") != null) {
				try {
					postRequestBuilder.addJSONObjectBody(new JSONObject(paramStrings.get("input")));
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed "input" string is reported as an error, and the method returns
					// before any request is built.
					onServerResultNotifier.onServerResultNotifier(true, e.getLocalizedMessage());
					return;
				}
			} else {
				postRequestBuilder.addBodyParameter(paramStrings);
			}

			ANRequest anRequest = postRequestBuilder.build();

			anRequest.getAsString(new StringRequestListener()
			{
				@Override
				public void onResponse(String response)
				{
					Log.d("Service_Response", response);
					onServerResultNotifier.onServerResultNotifier(false, response);
				}

				@Override
				public void onError(ANError error)
				{
					String desc = (error.getErrorBody() != null) ? error.getErrorBody() : "Unable to get data from server";
					onServerResultNotifier.onServerResultNotifier(true, desc);
				}
			});
		}
		else
		{
			onServerResultNotifier.onServerResultNotifier(true, NO_INTERNET);
		}
	}

	public void callForServerPut()
	{
		if (CommonMethods.isNetworkAvailable(CommonObjects.getContext()))
		{
			AndroidNetworking.initialize(CommonObjects.getContext());
			OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
			AndroidNetworking.initialize(CommonObjects.getContext(), okHttpClient);

			ANRequest.PutRequestBuilder putRequestBuilder = AndroidNetworking.put(API_BASE_URL() + url);

			Log.d("Service_Response", url);
			// PUT always sends form fields; it has no JSON-body branch like POST.
			putRequestBuilder.addBodyParameter(paramStrings);

			ANRequest anRequest = putRequestBuilder.build();

			anRequest.getAsString(new StringRequestListener()
			{
				@Override
				public void onResponse(String response)
				{
					Log.d("Service_Response", response);
					onServerResultNotifier.onServerResultNotifier(false, response);
				}

				@Override
				public void onError(ANError error)
				{
					String desc = (error.getErrorBody() != null) ? error.getErrorBody() : "Unable to get data from server";
					onServerResultNotifier.onServerResultNotifier(true, desc);
				}
			});
		}
		else
		{
			onServerResultNotifier.onServerResultNotifier(true, NO_INTERNET);
		}
	}

	public void callForServerFilePost()
	{
		if (CommonMethods.isNetworkAvailable(CommonObjects.getContext()))
		{
			AndroidNetworking.initialize(CommonObjects.getContext());
			OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
			AndroidNetworking.initialize(CommonObjects.getContext(), okHttpClient);

			ANRequest.MultiPartBuilder filePostRequestBuilder = AndroidNetworking.upload(API_BASE_URL() + url);

			Log.d("Service_Response", url);
			// Each file becomes its own multipart part under its key, and its path is logged.
			for (ParamFile paramFile : paramFiles)
			{
				Log.d("Service_Response", paramFile.getKey() + " " + paramFile.getFile().getAbsolutePath());
				filePostRequestBuilder.addMultipartFile(paramFile.getKey(), paramFile.getFile());
			}
			filePostRequestBuilder.addMultipartParameter(paramStrings);

			ANRequest anRequest = filePostRequestBuilder.build();

			anRequest.getAsString(new StringRequestListener()
			{
				@Override
				public void onResponse(String response)
				{
					Log.d("Service_Response", response);
					onServerResultNotifier.onServerResultNotifier(false, response);
				}

				@Override
				public void onError(ANError error)
				{
					String desc = (error.getErrorBody() != null) ? error.getErrorBody() : "Unable to get data from server";
					onServerResultNotifier.onServerResultNotifier(true, desc);
				}
			});
		}
		else
		{
			onServerResultNotifier.onServerResultNotifier(true, NO_INTERNET);
		}
	}

	/**
	 * Callback contract for every request: isError false carries the raw response body, and true
	 * carries a readable message or the server's error body.
	 */
	public interface OnServerResultNotifier
	{
		void onServerResultNotifier(boolean isError, String response);
	}
}
