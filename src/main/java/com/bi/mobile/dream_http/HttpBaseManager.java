/*
 * Sends GET requests with query maps, JSON POST bodies and multipart uploads through ApiService,
 * then uses enqueue to turn each reply into an HttpCallback call. enqueue reads the parse type
 * from the callback's generic interface before the request starts. It parses the body with the
 * shared Gson into an HttpEntity and calls success only when that entity's success flag is true.
 * Non-2xx codes, parse exceptions, success false and transport failures all go to fail. Callers
 * here build the Call from api() and hand it to enqueue, which is public so other request builders
 * can reuse the same handling.
 */
package com.bi.mobile.dream_http;

import com.bi.mobile.dream_http.entity.HttpEntity;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.plugins.offLine.model.DsfaModel;
import com.bi.mobile.utils.LogHelper;
import com.bi.mobile.utils.RetrofitTool;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 通用请求：GET 带查询参数、POST JSON。返回内容按回调的泛型类型用 Gson 解析（未声明类型时为 DsfaModel），
 * success 为 false、非 2xx 或请求失败都走 fail
 */
public class HttpBaseManager {

    private static final String TAG = "HttpBaseManager";
    /**
     * One Gson instance serves every request; Gson is thread-safe, so concurrent callbacks can
     * share it.
     */
    private static final Gson GSON = new Gson();

    public interface ApiService {
        @GET
        Call<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> params);

        @POST
        Call<ResponseBody> post(@Url String url, @Body RequestBody body);

        @Multipart
        @POST
        Call<ResponseBody> upload(@Url String url, @Part List<MultipartBody.Part> parts);
    }

    /**
     * Builds a new ApiService proxy from RetrofitTool's Retrofit on every call; nothing here
     * caches it.
     */
    public static ApiService api() {
        return RetrofitTool.getRetrofit().create(ApiService.class);
    }

    public static void doGetByQueryMap(String path, Map<String, Object> params, HttpCallback callback) {
        enqueue(api().get(path, params), callback);
    }

    /**
     * map 转成 JSON 作为请求体，其中的 org.json 对象按 JSON 输出
     */
    public static void doPostByMap(String path, Map<String, Object> params, HttpCallback callback) {
        // org.json wraps nested maps and collections as JSON objects and arrays, so a nested map
        // is sent as a JSON object and not as its toString text.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                new org.json.JSONObject(params).toString());
        enqueue(api().post(path, body), callback);
    }

    public static void enqueue(Call<ResponseBody> call, final HttpCallback callback) {
        // Resolved once on the calling thread, before the request is queued, so the response
        // handler only reads it.
        final Type type = dataType(callback);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // For a non-2xx reply the body is not parsed; a 404 with reason "Not Found"
                // becomes HttpError("404 Not Found", 404).
                if (!response.isSuccessful()) {
                    callback.fail(new HttpCallback.HttpError(response.code() + " " + response.message(), response.code()));
                    return;
                }
                HttpEntity entity;
                try {
                    // Reads the whole body as text and parses it into the callback's type;
                    // malformed JSON, or a type that is not an HttpEntity, throws inside this try
                    // and is reported with the HTTP code.
                    entity = GSON.fromJson(response.body().string(), type);
                } catch (Exception e) {
                    LogHelper.e(TAG, e.getMessage());
                    callback.fail(new HttpCallback.HttpError(e.getMessage(), response.code()));
                    return;
                }
                // A reply such as {success:false, state:500, message:"x"} goes to fail as
                // HttpError("x", 500), using the server's state as the code.
                if (entity.isSuccess()) {
                    callback.success(entity);
                } else {
                    callback.fail(new HttpCallback.HttpError(entity.getMessage(), entity.getState()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                // -1 marks a failure that has no HTTP reply, such as a network error or a
                // cancelled call.
                callback.fail(new HttpCallback.HttpError(t.getMessage(), -1));
            }
        });
    }

    /**
     * 回调类实现 HttpCallback<T> 时取 T，原始类型的回调按 DsfaModel 解析
     */
    private static Type dataType(HttpCallback callback) {
        // Only interfaces declared directly on the callback's own class are checked, so an
        // anonymous new HttpCallback<UploadBackEntity>(){} resolves to UploadBackEntity, while a
        // lambda, a raw implementation or a subclass of an implementing class falls back to
        // DsfaModel.
        for (Type t : callback.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == HttpCallback.class) {
                // HttpCallback has one type parameter, so index 0 is T.
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return DsfaModel.class;
    }
}
