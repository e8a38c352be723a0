/*
 * Builds a Retrofit client for the recommendation API and sorts each response into success,
 * client, server or network outcomes. The singleton must get init before categoryApi is used,
 * since mCategoryApi stays null until then. Callers subclass Callback and pass it to a Call's
 * enqueue; onResponse and onFailure then route every outcome to exactly one of its hooks.
 */
package com.bralerix.plugin.kika.request;

import android.content.Context;
import android.util.Log;

import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.kika.model.app.ResourceList;
import com.bralerix.plugin.kika.model.app.ResultData;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class RequestManager {
    private static RequestManager instance;
    private CategoryApi mCategoryApi;

    public enum Error {
        NOT_FOUND, BAD_REQUEST
    }

    public interface CategoryApi {
        /**
         * The key is path-encoded and resolved against API_BASE_URL, so key o48o-bnc requests
         * /category/o48o-bnc on that host.
         */
        @GET("category/{key}")
        Call<ResultData<ResourceList>> fetchItem(@Path("key") String key);
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Each call builds a fresh client and replaces mCategoryApi, so an API object fetched earlier
     * keeps the old client.
     */
    public void init(Context context) {
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BuildConfig.API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
        mCategoryApi = retrofit.create(CategoryApi.class);
    }

    public CategoryApi categoryApi() {
        return mCategoryApi;
    }

    public abstract static class Callback<T> implements retrofit2.Callback<T> {
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Codes 200 to 299 count as success; 400 to 499 are client errors, with 404 becoming
            // NOT_FOUND and any other, such as 403, BAD_REQUEST; everything else, such as 500,
            // goes to serverError.
            int code = response.code();
            if (response.isSuccessful()) {
                success(response, response.body());
            } else if (code >= 400 && code < 500) {
                clientError(response, code == 404 ? Error.NOT_FOUND : Error.BAD_REQUEST, response.message());
            } else {
                serverError(response, response.message());
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Retrofit reports failures, including a body that Gson cannot parse, as a Throwable;
            // any non-IO one is wrapped, so networkError always receives an IOException.
            networkError(t instanceof IOException ? (IOException) t : new IOException(t));
        }

        public abstract void success(Response<T> response, T t);

        /**
         * The only hook with a default: it logs a line such as "NOT_FOUND: Not Found" under the
         * tag RequestManager, so subclasses override it to react.
         */
        public void clientError(Response<T> response, Error error, String errorMsg) {
            Log.w("RequestManager", error + ": " + errorMsg);
        }

        public abstract void serverError(Response<T> response, String errorMsg);

        public abstract void networkError(IOException e);
    }
}
