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

import g.b_2;
import g.c0.a_2;
import g.c0.d_2;
import g.c0.e_2;
import g.c0.f_2;
import g.c0.i;
import g.c0.j;
import g.c0.n;
import g.c0.o;
import g.c0.r;
import g.c0.s;
import g.c0.t;

import java.util.Map;

/**
 * Each call site builds the header map itself, so whether an Authorization entry is sent depends
 * entirely on what the caller puts in it.
 */
public interface JsonApiHolder {
    @n("/holder/login")
    b_2<ResponseLoginUser> cardHolderLogin(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);


    @n("/holder/user/get")
    b_2<ResponseUserInfo> getUserData(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);

    @n("/holder/card/auth")
    b_2<ResponseCardHolder> getCardAuthData(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);

    @n("/holder/card/confirm")
    b_2<ResponseDefault> confirmDynamicCardStatus(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);

    @n("/holder/cardTemplate/get")
    b_2<ResponseCardTemplate> getCardTemplate(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);

    /**
     * Each path placeholder must be spelled exactly like the value given to its parameter
     * annotation. Renaming only one side breaks the binding.
     */
    @f_2("/holder/cards/{cardId}")
    b_2<ResponseCardInfo> getCardHolderInfo(@j Map<String, String> headerMap, @r(encoded = true, value = "cardId") String cardId);

    @o("/holder/card")
    b_2<ResponseDefault> setDynamicCardStatus(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);

    @o("/holder")
    b_2<ResponseDefault> setFcmTokenToServer(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);

    /**
     * This shares its response type with /holder/login, but it is a separate endpoint.
     */
    @n("/cardholder/login")
    b_2<ResponseLoginUser> postCardHolderLogin(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);
    @f_2("/sites?")
    b_2<ResponseGetSiteList> getSiteList(@j Map<String, String> headerMap, @t Map<String, String> bodyMap);

    @f_2("/site?")
    b_2<ResponseGetSite> getSite(@j Map<String, String> headerMap, @s("siteId") String siteId);

    /**
     * Site paths here use {site_id}, while getSiteRole and the cardholder paths use {siteId}. Each
     * parameter annotation follows its own path.
     */
    @g.c0.b_2("/site/{site_id}")
    b_2<ResponseDefault> deleteSite(@j Map<String, String> headerMap, @r(encoded = true, value = "site_id") String siteId);

    @f_2("/site/{site_id}/devices?")
    b_2<ResponseGetDeviceList> getDeviceList(@j Map<String, String> headerMap, @r(encoded = true, value = "site_id") String siteId, @t Map<String, String> bodyMap);

    @g.c0.b_2("/site/{site_id}/device/{device_id}")
    b_2<ResponseDefault> deleteDevice(@j Map<String, String> headerMap, @r(encoded = true, value = "site_id") String siteId, @r(encoded = true, value = "device_id") String deviceId);

    @o("/site/{site_id}")
    b_2<ResponseDefault> putUpdateSite(@j Map<String, String> headerMap, @r(encoded = true, value = "site_id") String siteId, @a_2 Map<String, String> bodyMap);

    @f_2("/site/{siteId}/account/role")
    b_2<ResponseSiteRole> getSiteRole(@j Map<String, String> headerMap, @r(encoded = true, value = "siteId") String siteId);

    /**
     * The body map holds Object values, so non-string JSON values can be sent, unlike most of the
     * string-only bodies here.
     */
    @n("/login")
    b_2<ResponseLoginUser> postLogin(@j Map<String, String> headerMap, @a_2 Map<String, Object> bodyMap);


    /**
     * This and postLoginForm take no header map, so the header map that RestApi builds is not sent
     * with them.
     */
    @e_2
    @n("posts")
    b_2<AcCredential> createCredential(@d_2 Map<String, String> map);


    @n("/login/mfa")
    b_2<ResponseLoginUser> postAuthentication(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);

    @n("/site")
    b_2<ResponseCreateSite> postCreateSite(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);

    /**
     * Overload of postCreateSite for the same path. Here the token is one string and the body is a
     * typed object, and the argument types pick the variant.
     */
    @n("/site")
    b_2<ResponseCreateSite> postCreateSite(@i("Authorization") String authorization, @a_2 RequestCreateSite sendData);

    /**
     * The body is Object-valued, like postLogin's.
     */
    @n("/site/{site_id}/device")
    b_2<ResponseAddDevice> postAddDevice(@j Map<String, String> headerMap, @r(encoded = true, value = "site_id") String site_id, @a_2 Map<String,Object> bodyMap);

    @n("/link/card/auth")
    b_2<ResponseDeepLink> postRequestDeepLink(@j Map<String, String> headerMap, @a_2 Map<String, String> bodyMap);

    @o("/site/{site_id}/device/{device_id}")
    b_2<ResponseUpdateDevice> putUpdateDevice(@j Map<String, String> headerMap, @r(encoded = true, value = "site_id") String site_id, @r(encoded = true, value = "device_id")String device_id, @a_2 Map<String, String> bodyMap);

    @f_2("/cardholder/site/{siteId}/card/{cardId}")
    b_2<ResponseCardInfo> getCardExtraInfo(@j Map<String, String> headerMap, @r(encoded = true, value = "siteId") String siteId, @r(encoded = true, value = "cardId")String cardId);

    @f_2("/cardholder/site/{siteId}/card/{cardId}/credential/{templateType}")
    b_2<ResponseGetCardData> getCardData(@j Map<String, String> headerMap, @r(encoded = true, value = "siteId") String siteId, @r(encoded = true, value = "cardId")String cardId, @r(encoded = true, value = "templateType")String templateType);

    @n("posts")
    @e_2
    b_2<ObjUser> postLoginForm(@d_2 Map<String,String> bodyMap);

}
