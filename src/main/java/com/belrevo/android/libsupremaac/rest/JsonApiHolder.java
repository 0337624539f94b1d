/*
 * Declares the Retrofit endpoints this library calls. Each method only describes a request, and
 * the returned Call does nothing until the caller executes or enqueues it. Headers come in per
 * call through a header map. Map or typed bodies are turned into the request body by whatever
 * converter the Retrofit instance was built with. Paths that start with "/" are resolved from the
 * host root of the base URL, while "posts" is resolved relative to the base URL.
 */
package com.belrevo.android.libsupremaac.rest;

import com.belrevo.android.libsupremaac.rest.obj.AcCredential;
import com.belrevo.android.libsupremaac.rest.obj.ObjUser;
import com.belrevo.android.libsupremaac.rest.request.RequestCreateSite;
import com.belrevo.android.libsupremaac.rest.response.ResponseAddDevice;
import com.belrevo.android.libsupremaac.rest.response.ResponseCardHolder;
import com.belrevo.android.libsupremaac.rest.response.ResponseCardInfo;
import com.belrevo.android.libsupremaac.rest.response.ResponseCardTemplate;
import com.belrevo.android.libsupremaac.rest.response.ResponseCreateSite;
import com.belrevo.android.libsupremaac.rest.response.ResponseDeepLink;
import com.belrevo.android.libsupremaac.rest.response.ResponseDefault;
import com.belrevo.android.libsupremaac.rest.response.ResponseGetCardData;
import com.belrevo.android.libsupremaac.rest.response.ResponseGetDeviceList;
import com.belrevo.android.libsupremaac.rest.response.ResponseGetSite;
import com.belrevo.android.libsupremaac.rest.response.ResponseGetSiteList;
import com.belrevo.android.libsupremaac.rest.response.ResponseLoginUser;
import com.belrevo.android.libsupremaac.rest.response.ResponseSiteRole;
import com.belrevo.android.libsupremaac.rest.response.ResponseUpdateDevice;
import com.belrevo.android.libsupremaac.rest.response.ResponseUserInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface JsonApiHolder {
    @POST("/holder/login")
    Call<ResponseLoginUser> cardHolderLogin(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);


    @POST("/holder/user/get")
    Call<ResponseUserInfo> getUserData(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);

    @POST("/holder/card/auth")
    Call<ResponseCardHolder> getCardAuthData(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);

    @POST("/holder/card/confirm")
    Call<ResponseDefault> confirmDynamicCardStatus(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);

    @POST("/holder/cardTemplate/get")
    Call<ResponseCardTemplate> getCardTemplate(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);

    /**
     * Because the path value is marked encoded, cardId is inserted as given, without
     * percent-encoding. An id containing "/" or "?" therefore changes the request path, and the
     * same holds for every encoded path parameter below.
     */
    @GET("/holder/cards/{cardId}")
    Call<ResponseCardInfo> getCardHolderInfo(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "cardId") String cardId);

    @PUT("/holder/card")
    Call<ResponseDefault> setDynamicCardStatus(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);

    @PUT("/holder")
    Call<ResponseDefault> setFcmTokenToServer(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);

    /**
     * Returns the same response type as cardHolderLogin but posts to a different path prefix, so
     * the two calls reach different endpoints.
     */
    @POST("/cardholder/login")
    Call<ResponseLoginUser> postCardHolderLogin(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);
    /**
     * Each entry of the query map is added to this path as a query parameter, so an empty map
     * sends the request with no parameters.
     */
    @GET("/sites?")
    Call<ResponseGetSiteList> getSiteList(@HeaderMap Map<String, String> headerMap, @QueryMap Map<String, String> bodyMap);

    /**
     * Here siteId goes into the query string, where Retrofit encodes it, unlike deleteSite, which
     * puts the id unencoded into the path.
     */
    @GET("/site?")
    Call<ResponseGetSite> getSite(@HeaderMap Map<String, String> headerMap, @Query("siteId") String siteId);

    @DELETE("/site/{site_id}")
    Call<ResponseDefault> deleteSite(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "site_id") String siteId);

    /**
     * Uses both forms: site_id is placed unencoded in the path, and the map entries become query
     * parameters.
     */
    @GET("/site/{site_id}/devices?")
    Call<ResponseGetDeviceList> getDeviceList(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "site_id") String siteId, @QueryMap Map<String, String> bodyMap);

    @DELETE("/site/{site_id}/device/{device_id}")
    Call<ResponseDefault> deleteDevice(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "site_id") String siteId, @Path(encoded = true, value = "device_id") String deviceId);

    @PUT("/site/{site_id}")
    Call<ResponseDefault> putUpdateSite(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "site_id") String siteId, @Body Map<String, String> bodyMap);

    @GET("/site/{siteId}/account/role")
    Call<ResponseSiteRole> getSiteRole(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "siteId") String siteId);

    /**
     * The body map takes Object values, so numbers, booleans or nested maps reach the converter
     * with their own types rather than as text.
     */
    @POST("/login")
    Call<ResponseLoginUser> postLogin(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> bodyMap);


    /**
     * Sends the map as an application/x-www-form-urlencoded body rather than JSON. It takes no
     * header map, so no per-call headers are sent.
     */
    @FormUrlEncoded
    @POST("posts")
    Call<AcCredential> createCredential(@FieldMap Map<String, String> map);


    @POST("/login/mfa")
    Call<ResponseLoginUser> postAuthentication(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);

    /**
     * Two overloads hit the same endpoint. This one takes a header map and a string map as the
     * body.
     */
    @POST("/site")
    Call<ResponseCreateSite> postCreateSite(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);

    /**
     * This overload sets only the Authorization header, from the string given, and sends a typed
     * RequestCreateSite object. The caller therefore supplies the whole header value.
     */
    @POST("/site")
    Call<ResponseCreateSite> postCreateSite(@Header("Authorization") String authorization, @Body RequestCreateSite sendData);

    /**
     * Has an Object-valued body like postLogin, so device fields can keep their non-string types.
     */
    @POST("/site/{site_id}/device")
    Call<ResponseAddDevice> postAddDevice(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "site_id") String site_id, @Body Map<String,Object> bodyMap);

    @POST("/link/card/auth")
    Call<ResponseDeepLink> postRequestDeepLink(@HeaderMap Map<String, String> headerMap, @Body Map<String, String> bodyMap);

    @PUT("/site/{site_id}/device/{device_id}")
    Call<ResponseUpdateDevice> putUpdateDevice(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "site_id") String site_id, @Path(encoded = true, value = "device_id")String device_id, @Body Map<String, String> bodyMap);

    @GET("/cardholder/site/{siteId}/card/{cardId}")
    Call<ResponseCardInfo> getCardExtraInfo(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "siteId") String siteId, @Path(encoded = true, value = "cardId")String cardId);

    /**
     * All three path values are inserted unencoded, and templateType selects which credential
     * resource is fetched under the given site and card.
     */
    @GET("/cardholder/site/{siteId}/card/{cardId}/credential/{templateType}")
    Call<ResponseGetCardData> getCardData(@HeaderMap Map<String, String> headerMap, @Path(encoded = true, value = "siteId") String siteId, @Path(encoded = true, value = "cardId")String cardId, @Path(encoded = true, value = "templateType")String templateType);

    /**
     * Has the same form-encoded shape and relative path as createCredential, but the reply is
     * parsed as ObjUser.
     */
    @POST("posts")
    @FormUrlEncoded
    Call<ObjUser> postLoginForm(@FieldMap Map<String,String> bodyMap);

}
