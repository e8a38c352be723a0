/*
 * Process-wide singleton that holds the latest list of recommended items and shares it with
 * screens through two getters. requestWithCheck starts an IOTask on the thread pool only when
 * nothing is held. The task's doInBackground calls fetch, which queries the category API with a
 * key chosen by a build flag. It falls back to readCache when offline or on any client, network or
 * server error. Both the network and cache paths drop items whose package is already installed,
 * store the result, and broadcast RD_LOAD_SUCCESS_ACTION through AdManager. A successful network
 * load is also saved as JSON in the file "theme_apk.json". readCache reads that file first and
 * falls back to the bundled asset.
 */
package com.bralerix.plugin.managers;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.model.app.ResourceList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.utils.FileUtils;
import com.bralerix.plugin.kika.utils.NetworkTools;
import com.bralerix.plugin.kika.utils.PackageUtil;
import com.bralerix.plugin.tasks.IOTask;
import com.bralerix.plugin.tasks.OnAsyncTaskExecuteListener;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Response;

public class DataCenter implements OnAsyncTaskExecuteListener {

    /**
     * Action broadcast after new recommendation data has been stored; receivers can then read it
     * with the getters.
     */
    public static String RD_LOAD_SUCCESS_ACTION = "RecommendDataReady";
    public static String AD_LOAD_SUCCESS_ACTION = "com.bralerix.plugin.ad_load_success";
    public static String TAG = "DataCenter";
    private static String KEY_EMOJI = "qykGXN0p";
    private static String KEY_THEME = "o48o-bnc";
    private static DataCenter instance;
    private Gson gson;
    private ResultData<ResourceList> mRecommendList;
    /**
     * At most one task is tracked; request() cancels the previous task before replacing it.
     */
    private IOTask mRequestTask;

    /**
     * Lazily created under the class lock, so concurrent first calls still produce a single
     * instance.
     */
    public static synchronized DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    private DataCenter() {
        if (gson == null) {
            // serializeNulls keeps null fields in the JSON that fetch writes to the cache file, so
            // the cached text mirrors the full object.
            gson = new GsonBuilder().serializeNulls().create();
        }
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Returns the stored list itself rather than a copy, or null when no data or no data body is
     * held.
     */
    private List<Item> getAllData() {
        List<Item> allThemes = null;
        if (mRecommendList != null && mRecommendList.data != null) {
            allThemes = mRecommendList.data.resourceList;
        }
        return allThemes;
    }

    /**
     * Items after the first four go to the theme list. For example, 10 items give indices 4 to 9
     * (six items). With four or fewer, it returns all of them, the same as the preview list. The
     * result is a new LinkedList, or null when nothing is loaded.
     */
    public List<Item> getThemeRecommendData() {
        List<Item> allData = getAllData();
        List<Item> itemList = null;
        if (allData != null) {
            if (allData.size() <= 4) {
                itemList = new LinkedList<>();
                itemList.addAll(allData);
            } else {
                itemList = new LinkedList<>();
                itemList.addAll(allData.subList(4, allData.size()));
            }
        }
        return itemList;
    }

    /**
     * First four items for previews. For example, 10 items give indices 0 to 3, and 3 items give
     * all three. The result is a new LinkedList, so callers may change it without affecting the
     * stored data.
     */
    public List<Item> getPreviewRecommendData() {
        List<Item> allData = getAllData();
        List<Item> itemList = null;
        if (allData != null) {
            if (allData.size() <= 4) {
                itemList = new LinkedList<>();
                itemList.addAll(allData);
            } else {
                itemList = new LinkedList<>();
                itemList.addAll(allData.subList(0, 4));
            }
        }
        return itemList;
    }

    /**
     * Replaces the held reference without copying, so later changes to the passed object show up
     * in the getters.
     */
    public void setRecommendData(ResultData<ResourceList> recommendData) {
        mRecommendList = recommendData;
    }

    private void request() {
        releaseRequestTask();
        mRequestTask = new IOTask(this);
        mRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * request Recommend Data with pre-check. If memory-cache data is available, reuse it.
     */
    public void requestWithCheck() {
        // 内存缓存数据存在，复用
        if (this.getAllData() == null || this.getAllData().isEmpty()) {
            // A non-null but empty list also triggers a request, for example when every
            // recommended package was already installed.
            request();
        }
    }

    private void fetch() {
        if (NetworkTools.isNetworkConnected(App.getContext())) {
            // EMOJI builds request with KEY_EMOJI, and all other builds use KEY_THEME.
            String recmdRequestKey = KEY_THEME;
            if (BuildConfig.EMOJI){
                recmdRequestKey = KEY_EMOJI;
            }
            // enqueue hands the call off asynchronously, so doInBackground returns before any
            // callback runs, and the IOTask finishing does not mean the data has arrived.
            RequestManager.getInstance().categoryApi().fetchItem(recmdRequestKey).enqueue(new RequestManager.Callback<ResultData<ResourceList>>() {
                @Override
                public void success(Response<ResultData<ResourceList>> response, ResultData<ResourceList> resultData) {
                    List<Item> resourceList = resultData.data.resourceList;
                    if (resourceList != null) {
                        int count = resourceList.size();
                        // Removing in place shifts later items down, so count and i are both
                        // decremented to examine the item that moved into slot i. For example,
                        // with [A installed, B], A is removed, i goes to -1 then to 0, and B is
                        // checked with count 1.
                        for (int i = 0; i < count; i++) {
                            Item item = resourceList.get(i);
                            if (item != null && PackageUtil.isPackageInstalled(App.getContext(), resourceList.get(i).pkgName)) {
                                resourceList.remove(i);
                                count--;
                                i--;
                            }
                        }
                        // Stored before the broadcast so that receivers calling the getters see
                        // the new list.
                        setRecommendData(resultData);
                        AdManager.getInstance().broadcast(RD_LOAD_SUCCESS_ACTION);
                        String jsonResult = DataCenter.getInstance().getGson().toJson(resultData);
                        // The cache file is written only after a successful response with a
                        // non-null list, so a failed load never overwrites it.
                        FileUtils.writeStringToFileCache(App.getContext(), "theme_apk.json", jsonResult);
                    }
                }

                @Override
                public void clientError(Response<ResultData<ResourceList>> response, RequestManager.Error error, String errorMsg) {
                    // Runs the base callback's client-error handling first, then falls back to
                    // cached data like the other failure paths.
                    super.clientError(response, error, errorMsg);
                    readCache();
                }

                @Override
                public void networkError(IOException e) {
                    readCache();
                }

                @Override
                public void serverError(Response<ResultData<ResourceList>> response, String errorMsg) {
                    readCache();
                }
            });
        } else {
            readCache();
        }
    }

    /**
     * Reads the last network result from the file cache and uses the bundled asset only when that
     * is empty. The TypeToken gives Gson the full generic type. If parsing yields no data or no
     * list, nothing is stored and nothing is broadcast.
     */
    private void readCache() {
        String jsonResult = FileUtils.readStringFromFileCache(App.getContext(), "theme_apk.json");
        if (TextUtils.isEmpty(jsonResult)) {
            jsonResult = FileUtils.getStringFromAssetFile(App.getContext(), "theme_default_apk.json");
        }
        if (!TextUtils.isEmpty(jsonResult)) {
            ResultData<ResourceList> resultData = DataCenter.getInstance().getGson().fromJson(jsonResult,
                new TypeToken<ResultData<ResourceList>>() {
                }.getType());
            if (resultData != null && resultData.data != null && resultData.data.resourceList != null) {
                List<Item> resourceList = resultData.data.resourceList;
                int count = resourceList.size();
                // Same in-place removal of installed packages as in fetch, so cached and bundled
                // lists never offer something already installed.
                for (int i = 0; i < count; i++) {
                    Item item = resourceList.get(i);
                    if (item != null && PackageUtil.isPackageInstalled(App.getContext(), resourceList.get(i).pkgName)) {
                        resourceList.remove(i);
                        count--;
                        i--;
                    }
                }
                setRecommendData(resultData);
                AdManager.getInstance().broadcast(RD_LOAD_SUCCESS_ACTION);
            }
        }

    }

    ///////////////////////////////////
    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground(String... strings) {
        // Runs on a thread-pool thread, so the offline readCache path does its file and asset
        // reading off the main thread.
        fetch();
        return null;
    }

    @Override
    public void onPostExecute(String s) {

    }

    ///////////////////////////////////
    private void releaseRequestTask() {
        if (mRequestTask != null) {
            // cancel(true) may interrupt the running background thread; clearing the field lets
            // request() start a fresh task.
            mRequestTask.cancel(true);
            mRequestTask = null;
        }
    }
}
