/*
 * Wraps the app's REST endpoints for sites, devices, card holders, access levels and licence
 * expiry behind one lazily created instance. init builds a shared Gson that writes nulls and a
 * shared OkHttpClient, then createClent builds the main Retrofit interface in holder.
 * createDeepLinkClient can build a second interface on another base URL, and the card-holder calls
 * use it in place of holder whenever it exists. Most calls go through RestApi, which asks
 * onConfigureApiCall for a Retrofit Call and passes the parsed body to onResponse; the others go
 * through RestApiModule with full URLs and a bearer token from the primary session slot. Results
 * are written into the key manager's primary (card holder) and secondary (admin) sessions,
 * CardRepository, CardStore, AccessLevelManager or the device lists before the caller's listener
 * gets a status code.
 */
package com.belrevo.android.libsupremaac.rest;

import android.text.TextUtils;
import android.util.Base64;

import app.card.ApiConstants;
import lib.access.core.base.ApiStatusCallback;
import app.card.CardRepository;
import app.card.CardStore;
import app.card.EnvConfig;
import ble.model.CardInfo;
import app.access.AccessLevelManager;
import app.card.packet2.CardPacket;
import app.card.packet2.Device;
import app.card.packet2.Session;
import app.card.packet2.Site;
import app.device.list.NameScanList;
import app.push.token.FcmTokenManager;
import app.card.packet.FileLogger;
import app.card.packet.JsonConverter;
import app.card.packet.StringUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belrevo.android.libsupremaac.SupremaAc;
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

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestApiRequest {
    /**
     * Created by the first getInstance call and returned by every later one; assigning this field
     * directly replaces the shared instance for all callers.
     */
    public static RestApiRequest instance = null;

    /**
     * Tag passed to FileLogger by the access-level and login paths.
     */
    public String TAG = RestApiRequest.class.getSimpleName();

    public ApiStatusCallback mRestApiStatusListener;

    /**
     * The authType value that makes getDeepLinkToken add the passcode and phone number to its
     * request.
     */
    public final String AUTH_TYPE_USING_PASSCODE = "1";

    /**
     * In the Retrofit-based calls, -2 means no parsed body, -1 carries the server message followed
     * by its error code in parentheses, and 0 means success. Some calls add their own values, such
     * as 1, 200, -3, -400 or -0xff, as described at each method.
     */
    public interface RestApiStatusListener {
        public void onProcess(int status, String message);
    }

    /**
     * Same status convention, plus a payload: the created Site or Device, the floor bytes from
     * getAccessPermission, or null when there is none.
     */
    public interface RestApiStatusListenerWithResponseData<T> {
        public void onProcess(int status, T data, String message);
    }

    /**
     * getDeviceList calls onTotalSize with the server's total count, and only when the listener
     * implements this interface, before it calls onProcess(0).
     */
    public interface RestApiStatusMultipleListener extends RestApiStatusListener {
        public void onTotalSize(int total);
    }

    /**
     * getCardAuthData and getDeepLinkToken use the String overload for success, a missing body and
     * transport failures. They use the Response overload, always with -1, to pass the wrapped
     * server reply when the server refuses the request.
     */
    public interface RestApiAuthStatusListener {
        public void onProcess(int status, String message);

        public void onProcess(int status, Response body);
    }

    /**
     * body is the portrait as a base64 data URI when it was fetched, otherwise an empty string or
     * the failure text.
     */
    public interface RestApiPortraitListener {
        public void onProcess(int status, String body);
    }

    /**
     * Both values are in milliseconds (the server's seconds times 1000); getSDKExpiryDate passes 0
     * and 0 when it cannot read a record.
     */
    public interface RestApiResultExpirySDKListener {
        public void onProcess(long start, long expiry);
    }

    /**
     * Built by createClent from baseUrl(); it stays null while the base URL is null, and the
     * admin, site and device calls dereference it directly, so createClent must have succeeded
     * before they run.
     */
    public JsonApiHolder holder;
    /**
     * Built by createDeepLinkClient; while non-null, the card-holder calls send their requests
     * through it instead of holder.
     */
    public JsonApiHolder deepLinkUrlHolder;

    /**
     * Created with serializeNulls in init, so null fields in request bodies are written as JSON
     * null; both Retrofit interfaces convert through this one instance.
     */
    public Gson mGson = null;
    /**
     * Set to level NONE in init, so it logs nothing unless its level is changed later.
     */
    public HttpLoggingInterceptor mLoggingInterceptor = null;

    public Retrofit mRetrofit = null;
    /**
     * One client shared by both Retrofit instances, so anything added to it applies to both base
     * URLs.
     */
    public OkHttpClient mOkHttpClient = null;

    /**
     * Base URL of deepLinkUrlHolder; only setDeepLinkUrl, directly or through
     * createDeepLinkClient, changes it.
     */
    public String mDeepLinkURL = null;

    public RestApiRequest() {

    }

    /**
     * Lazily creates the single instance. init must still be called on it before any
     * Retrofit-based request, because holder, mGson and mOkHttpClient all start out null.
     */
    public static RestApiRequest getInstance() {
        if (instance == null)
            instance = new RestApiRequest();
        return instance;
    }

    /**
     * Order matters: mGson and mOkHttpClient must exist before createClent, and later
     * createDeepLinkClient, hand them to Retrofit, so createClent runs last.
     */
    public void init(ApiStatusCallback listener) {
        mGson = new GsonBuilder().serializeNulls().create();

        mLoggingInterceptor = new HttpLoggingInterceptor();

        mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(mLoggingInterceptor);
        mOkHttpClient = builder.build();

        createClent();
    }

    /**
     * Returns a fresh builder with OkHttp's default settings; any exception from creating it is
     * rethrown as an unchecked RuntimeException.
     */
    public static OkHttpClient.Builder getUnsafeOkHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Does nothing when baseUrl() is null and leaves holder as it was. Calling it again after
     * EnvConfig.baseUrl changes rebuilds holder for the new URL. Retrofit throws
     * IllegalArgumentException for a base URL that does not end in "/".
     */
    public void createClent() {

        if (baseUrl() != null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl());
            builder.addConverterFactory(GsonConverterFactory.create(mGson));
            builder.client(mOkHttpClient);
            mRetrofit = builder.build();
            holder = mRetrofit.create(JsonApiHolder.class);
        }
    }

    /**
     * A null argument keeps the URL stored earlier, so a call with null rebuilds the interface for
     * the stored URL. If no URL was ever stored, deepLinkUrlHolder keeps its previous value.
     */
    public void createDeepLinkClient(String deepLinkUrl) {

        if (deepLinkUrl != null)
            setDeepLinkUrl(deepLinkUrl);

        if (deepLinkURL() != null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(deepLinkURL());
            builder.addConverterFactory(GsonConverterFactory.create(mGson));
            builder.client(mOkHttpClient);
            deepLinkUrlHolder = builder.build().create(JsonApiHolder.class);
        }
    }

    /**
     * Read from EnvConfig on every call, so createClent uses whatever URL is in effect when it
     * runs.
     */
    public String baseUrl() {
        return EnvConfig.baseUrl;
    }

    public String deepLinkURL() {
        return mDeepLinkURL;
    }
    public void setDeepLinkUrl(String url) {
        mDeepLinkURL = url;
    }

    // Maps the server result code of the access permit request to the SDK status code.
    private int getAccessPermissionCode(String code) {
        // Codes not listed fall through to -1; for example "011022" gives 814 and "000000" gives
        // 0. A switch on a null String throws NullPointerException, and the catch in
        // requestGetAccessPermission then leaves result at -1.
        int result = -1;

        switch (code) {
            case "000000":
                result = 0;
                break;
            case "011020":
                result = 815;
                break;
            case "011021":
                result = 816;
                break;
            case "011022":
                result = 814;
                break;
            case "011024":
                result = 819;
                break;
        }
        return result;
    }
    /**
     * Looks up the kind-0 record stored under key to get the card id, then POSTs deviceSerial and
     * cardId to the permits endpoint with the primary session's bearer token. The listener gets
     * the mapped result code, the floor list as bytes, and the device public key in the message
     * slot.
     */
    private void requestGetAccessPermission(String key, String serial, final RestApiStatusListenerWithResponseData listener) {

        // The path is appended to ApiConstants.apiBaseUrl, not to EnvConfig.baseUrl, which holder
        // is built on.
        String url = ApiConstants.apiBaseUrl + "/v1/permits/holder";

        final String accessToken = SupremaAc.getInstance().getKeyManager().getPrimary().authToken;

        HashMap<String, String> data =  CardRepository.getInstance().loadRecordKind0(key);
        // With no stored record for this key, -1 is reported and no request is sent.
        if (data == null) {
            listener.onProcess(-1, null, "");
            return;
        }
        final String cardId = StringUtils.asString(data.get("cardId"));

        HashMap<String, String> headers = new HashMap<String, String>() {{
            put("Authorization", " Bearer "+ accessToken);
        }};

        HashMap<String, String> parameters = new HashMap<String, String>()  {{
            put("deviceSerial", serial);
            put("cardId", cardId);
        }};

        // RestApiModule reports a text body, a body parsed to a map, or a failure; only the
        // text-body variant can yield a permit here.
        RestApiModule.getInstance().post(url, headers, parameters, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object response, String bodyText) {

                int result = -1;
                HashMap<String, Object> resultMap = null;
                String message = null;
                // Stays null unless the code maps to 0 and the body carries a non-empty floors
                // list.
                byte[] floors = null;

                try {

                    resultMap = JsonConverter.getInstance().jsonToMap(bodyText);

                    String resultCode = StringUtils.asString(resultMap.get("code"));

                    // result is set before the floors are read, so an exception while reading them
                    // still reports this code, with floors null or only partly filled.
                    result = getAccessPermissionCode(resultCode);
                    // The message slot carries the devicePublicKey field, and it is passed on even
                    // when the code is not 0.
                    message =  StringUtils.asString(resultMap.get("devicePublicKey"));

                    if (result == 0) {

                        if (resultMap.containsKey("floors")) {
                            ArrayList<Double> org = (ArrayList<Double>) resultMap.get("floors");

                            if (org != null && ! org.isEmpty()) {
                                // The array has the full list length, but values outside -128..127
                                // are skipped without advancing ix. Later floors therefore shift
                                // left and the tail stays 0; for example, [1.0, 300.0, 2.0]
                                // becomes {1, 2, 0}.
                                floors = new byte[org.size()];
                                int ix = 0;
                                for (Double t : org) {
                                    if (t >= -128 && t < 128)
                                        floors[ix++] = t.byteValue();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listener.onProcess(result, floors, message);
            }
            @Override
            public void onFailure(String msg) {
                // Transport failure: -1, no floors, and the failure text as the message.
                listener.onProcess(-1, null, msg);
            }

            @Override
            public void onResult(Object response, HashMap<String, Object> resultMap) {
                // A body that arrives already parsed to a map, rather than as text, is treated as
                // a failure.
                listener.onProcess(-1, null, "");
            }
        });
    }

    /**
     * Refreshes the card-holder login first and asks for the permit only after that, using
     * CardRepository.lastUsedCard as the record key. cardHolderLogin also reports 0 when no card
     * holder is stored; in that case the lookup of lastUsedCard in requestGetAccessPermission
     * decides whether -1 is reported.
     */
    public void getAccessPermission(final String serial, final RestApiStatusListenerWithResponseData listener) {
        cardHolderLogin(new RestApiStatusListener() {
            @Override
            public void onProcess(int status, String message) {

                if (status == 0) {
                    String CardHolderKey = CardRepository.getInstance().lastUsedCard;
                    requestGetAccessPermission(CardHolderKey, serial, listener);
                } else {
                    listener.onProcess(-1, null, "");
                }
            }
        });
    }

    /**
     * Downloads one access level by id and replaces the stored copy. Outcomes: -400 for a text
     * body, -0xff (-255) for a transport failure, and -1 for a missing or unreadable record or an
     * empty list. -2 is reported when the inner status is not 200 with message "success", 1 when
     * the level is stored, and -3 when removing or storing it fails.
     */
    public void getAccessLevelFromCloud(String accessLevelId, RestApiStatusListener statusListener) {

        // The URL is built by hand from EnvConfig.baseUrl with the id as a query value, and the
        // request is sent through RestApiModule, not through holder.
        String url = EnvConfig.baseUrl + "/holder/access/levels?id=" + accessLevelId;

        final String accessToken = SupremaAc.getInstance().getKeyManager().getPrimary().authToken;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", " Bearer "+ accessToken);

        RestApiModule.getInstance().get(url, headers, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object response, String bodyText) {
                statusListener.onProcess(-400, "wrong response body");
            }

            @Override
            public void onFailure(String msg) {
                String log = "getAccessLevelError Failed : " +  msg ;
                FileLogger.logInfo(TAG,log);
                statusListener.onProcess(-0xff, msg);
            }

            @Override
            public void onResult(Object response, HashMap<String, Object> responseBody) {

                String log;

                // The map's "record" entry is itself a JSON string, which Jackson parses a second
                // time below.
                String records = (String)responseBody.get("record");

                if (records == null) {
                    FileLogger.logInfo(TAG,"Failed download AccessLevel");
                    statusListener.onProcess(-1, "Failed download AccessLevel");
                    return;
                }

                HashMap<String, Object> result = null;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    result = mapper.readValue(records, HashMap.class);
                } catch (IOException e) {
                    log = "Failed create Mapper: " + e.toString();
                    FileLogger.logInfo(TAG, log);
                    statusListener.onProcess(-1, "Failed Convert body to Object");
                    return;
                }

                // Jackson produces Integer for small JSON integers, so this cast unboxes it; a
                // missing "status" entry makes the cast throw.
                int code = (int)result.get("status");
                String msg = (String)result.get("message");
                ArrayList<HashMap<String, Object>> accessLevels = (ArrayList<HashMap<String, Object>>)result.get("records");

                if (accessLevels.size() <= 0) {
                    log = "Records Size wrong";
                    FileLogger.logInfo(TAG, log);
                    statusListener.onProcess(-1, log);
                    return;
                }

                boolean succeed = true;

                // Only the first record is stored; any further records are ignored.
                HashMap<String, Object> accessLevel = accessLevels.get(0);

                if (code == 200 && msg.equals("success")) {

                    try {

                        if (accessLevel != null) {

                            // The old entry for this id is removed before the new one is written.
                            // A false return from either step makes the result -3, but the other
                            // step still runs.
                            if (! AccessLevelManager.getInstance().removeAccessLevel2(accessLevelId))
                                succeed = false;

                            if (! AccessLevelManager.getInstance().setAccessLevel(accessLevel))
                                succeed = false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        FileLogger.logInfo(TAG, "failed store accessLevel to db : " + e.toString());
                        succeed = false;
                    }

                    // For example, a successful remove and set gives 1 with " found Level", while
                    // a failed set gives -3 with an empty message.
                    statusListener.onProcess(succeed ? 1 : -3, succeed ? " found Level" : "");

                } else {
                    FileLogger.logInfo(TAG,"AccessLevel body something wrong");
                    statusListener.onProcess(-2, "AccessLevel body something wrong");
                }
            }
        });
    }

    /**
     * Downloads the card record for cardId and rebuilds the site's card data and access levels
     * from it. The status values match getAccessLevelFromCloud, except that a null inner record
     * also gives -2.
     */
    public void getAccessLevelsFromCloud(String siteId, String cardId, RestApiStatusListener statusListener) {

        String url = EnvConfig.baseUrl + "/holder/cards/" + cardId;

        final String accessToken = SupremaAc.getInstance().getKeyManager().getPrimary().authToken;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", " Bearer "+ accessToken);

        RestApiModule.getInstance().get(url, headers, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object response, String bodyText) {
                statusListener.onProcess(-400, "wrong response body");
            }

            @Override
            public void onFailure(String msg) {
                statusListener.onProcess(-0xff, msg);
            }

            @Override
            public void onResult(Object response, HashMap<String, Object> responseBody) {

                String log;

                String records = (String)responseBody.get("record");

                if (records == null) {
                    FileLogger.logInfo(TAG,"Failed download AccessLevels");
                    statusListener.onProcess(-1, "Failed download AccessLevels");
                    return;
                }

                HashMap<String, Object> result = null;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    result = mapper.readValue(records, HashMap.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    statusListener.onProcess(-1, "Failed Convert body to Object");
                    FileLogger.logInfo(TAG, "Failed download AccessLevels");
                    return;
                }

                int code = (int)result.get("status");
                String msg = (String)result.get("message");
                HashMap<String, Object> record = (HashMap<String, Object>)result.get("record");
                ArrayList<HashMap<String, Object>> accessLevels = null;

                boolean succeed = true;

                if (code == 200 && msg.equals("success") && record != null) {

                    try {

                        // A lastModifiedAt of 0 or less leaves the stored card data as it is.
                        // Exceptions in this block, such as a missing field, are logged without
                        // changing succeed.
                        long lastModifiedAt = Long.parseLong(record.get("lastModifiedAt").toString());
                        accessLevels =(ArrayList<HashMap<String, Object>>) record.get("accessLevels");

                        if (lastModifiedAt > 0) {

                            // Card data for the site is cleared before the new cardId and
                            // timestamp are written, so only one card entry per site is kept by
                            // this step.
                            if (! AccessLevelManager.getInstance().removeCardData(siteId)) {
                                succeed = false;
                            }

                            if (! AccessLevelManager.getInstance().setCardData(siteId, cardId, lastModifiedAt)) {
                                succeed = false;
                            }
                        }
                    } catch (Exception e) {
                        log = "reStore Card :" + e.toString();
                        FileLogger.logInfo(TAG, log);
                    }

                    try {

                        // The site's access levels are removed even when the reply carries none,
                        // so a null accessLevels list leaves the site with no stored levels.
                        if (! AccessLevelManager.getInstance().removeAccessLevels(siteId)) {
                            succeed = false;
                        }

                        if (accessLevels != null) {
                            try {
                                if (! AccessLevelManager.getInstance().setAccessLevels(accessLevels)) {
                                    succeed = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                FileLogger.logInfo(TAG, "failed store accessLevels to db : " + e.toString());
                                succeed = false;
                            }
                        }

                    } catch (Exception e) {
                        log = "remove ALs:" + e.toString();
                        succeed = false;
                        FileLogger.logInfo(TAG, log);
                    }

                    statusListener.onProcess(succeed ? 1 : -3, succeed ? " found Levels" : "");

                } else {
                    FileLogger.logInfo(TAG,"AccessLevels body something wrong");
                    statusListener.onProcess(-2, "AccessLevels body something wrong");
                }
            }
        });
    }

    /**
     * Fetches one page of sites as admin and adds them to the auth worker's list as Site objects.
     * A null page or size is sent as the text "null", because String.valueOf(Object) is the
     * overload chosen for an Integer argument.
     */
    public void getSiteList(final Integer page, final Integer size, final String sort, final RestApiStatusListener statusListener) {
        final RestApi<ResponseGetSiteList> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseGetSiteList>() {
            @Override
            public Call<ResponseGetSiteList> onConfigureApiCall(Map<String, String> headers) {
                Map parmas = new HashMap<>();

                parmas.put("page", "" + String.valueOf(page));
                parmas.put("size", "" + String.valueOf(size));
                parmas.put("sort", sort);

                // When a secondary session exists, its admin token replaces any Authorization
                // header RestApi supplied; otherwise the headers are left as given.
                if (! SupremaAc.getInstance().getKeyManager().isSecondaryEmpty()) {
                    String adminToken = SupremaAc.getInstance().getKeyManager().getSecondary().authToken;
                    if (adminToken != null && !adminToken.isEmpty()) {
                        headers.put("Authorization", " Bearer " + adminToken);
                    }
                }

                return holder.getSiteList(headers, parmas);
            }

            @Override
            public void onResponse(ResponseGetSiteList response) {
                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (! TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }

                ArrayList<ResponseGetSiteList.Record> sites = response.getRecords();

                // Each record becomes a Site built from its id, name, credit and access type, in
                // server order.
                ArrayList<Site> deviceList = new ArrayList<>(sites.size());
                for(final ResponseGetSiteList.Record site : sites)
                    deviceList.add(new Site(site.getId(), site.getName(), site.getCredit(), site.getAccessType()));

                SupremaAc.getInstance().getAuthWorker().addDevices(deviceList);

                if (statusListener != null) {
                    statusListener.onProcess(0, "");
                }
            }
        });
    }

    /**
     * Creates a site as admin. On success the new Site is put into the auth worker's map under its
     * siteId, and the worker's listener, if set, receives the whole list sorted by name ascending.
     */
    public void createSite(final String site_name, final String country_code, final RestApiStatusListenerWithResponseData<Site> statusListener) {
        RestApi<ResponseCreateSite> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseCreateSite>() {
            @Override
            public Call<ResponseCreateSite> onConfigureApiCall(Map<String, String> headers) {

                Map<String, String> parmas = new HashMap<>();

                parmas.put("name", site_name);
                // A null code, or one shorter than two characters such as "K", is replaced by the
                // default locale's country.
                if (country_code != null && country_code.length() >= 2) {
                    parmas.put("countryCode", country_code);
                } else {
                    parmas.put("countryCode", Locale.getDefault().getCountry());
                }

                if (! SupremaAc.getInstance().getKeyManager().isSecondaryEmpty()) {
                    String adminToken = SupremaAc.getInstance().getKeyManager().getSecondary().authToken;
                    if (adminToken != null && !adminToken.isEmpty()) {
                        headers.put("Authorization", " Bearer " + adminToken);
                    }
                }

                return holder.postCreateSite(headers, parmas);

            }

            @Override
            public void onResponse(ResponseCreateSite response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, null, "");
                    return;
                }

                // The Site is built before the error check, so on -1 the listener still receives
                // it along with the server message.
                Site site = new Site(response);

                if (TextUtils.isEmpty(response.getErrorCode())) {
                    NameScanList device = SupremaAc.getInstance().getAuthWorker();
                    device.devices.put(site.siteId, site);

                    if (device.listener != null)
                        device.listener.onResultList(device.getSortedDevices(NameScanList.NameSortOrder.SORT_NAME_ASC));


                    if (statusListener != null) {
                        statusListener.onProcess(0, site, "");
                    }
                    return ;
                }

                if (statusListener != null) {
                    statusListener.onProcess(-1, site, response.getMessage() + "(" + response.getErrorCode() + ")");
                }
            }
        });
    }

    /**
     * Sends the delete with the headers exactly as RestApi supplies them; unlike the admin list
     * calls, it adds no token from the secondary slot. The reply is only checked for an error
     * code.
     */
    public void deleteSite(final String id, final RestApiStatusListener statusListener) {
        RestApi<ResponseDefault> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseDefault>() {
            @Override
            public Call<ResponseDefault> onConfigureApiCall(Map<String, String> headers) {
                return holder.deleteSite(headers, id);
            }

            @Override
            public void onResponse(ResponseDefault response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (! TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }

                if (statusListener != null) {
                    statusListener.onProcess(0, "");
                }
            }
        });
    }

    /**
     * Only checks that the reply has no error code; the returned site data is not stored anywhere.
     */
    public void getSite(final String id, final RestApiStatusListener statusListener) {
        RestApi<ResponseGetSite> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseGetSite>() {
            @Override
            public Call<ResponseGetSite> onConfigureApiCall(Map<String, String> headers) {
                return holder.getSite(headers, id);
            }

            @Override
            public void onResponse(ResponseGetSite response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (!TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }

                if (statusListener != null) {
                    statusListener.onProcess(0, "");
                }
            }
        });
    }

    /**
     * Renames the site with a body holding only the new name; the status mapping matches
     * deleteSite.
     */
    public void updateSiteName(final String id, final String name, final RestApiStatusListener statusListener) {
        RestApi<ResponseDefault> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseDefault>() {
            @Override
            public Call<ResponseDefault> onConfigureApiCall(Map<String, String> headers) {
                Map<String, String> parmas = new HashMap<>();
                parmas.put("name", name);
                return holder.putUpdateSite(headers, id, parmas);

            }

            @Override
            public void onResponse(ResponseDefault response) {
                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (!TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }
                if (statusListener != null)
                    statusListener.onProcess(0, "");
            }
        });
    }

    /**
     * Fetches one page of a site's devices as admin and adds them to the scanner's list. With a
     * null listener the call ends once the devices are added.
     */
    public void getDeviceList(final String siteId, final Integer page, final Integer size, final String sort, final RestApiStatusListener statusListener) {
        final RestApi<ResponseGetDeviceList> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseGetDeviceList>() {
            @Override
            public Call<ResponseGetDeviceList> onConfigureApiCall(Map<String, String> headers) {

                Map parmas = new HashMap<>();

                parmas.put("page", "" + String.valueOf(page));
                parmas.put("size", "" + String.valueOf(size));
                parmas.put("sort", sort);

                if (! SupremaAc.getInstance().getKeyManager().isSecondaryEmpty()) {
                    String adminToken = SupremaAc.getInstance().getKeyManager().getSecondary().authToken;
                    if (adminToken != null && !adminToken.isEmpty()) {
                        headers.put("Authorization", " Bearer " + adminToken);
                    }
                }

                return holder.getDeviceList(headers, siteId, parmas);
            }

            @Override
            public void onResponse(ResponseGetDeviceList response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (!TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }

                int totalSize = response.getTotal();

                ArrayList<ResponseGetDeviceList.Record> deviceRecords = response.getRecords();

                ArrayList<Device> deviceList = new ArrayList<>(deviceRecords.size());
                for (final ResponseGetDeviceList.Record record : deviceRecords)
                    deviceList.add(new Device(record));

                SupremaAc.getInstance().getScanner().addDevices(deviceList);

                if (statusListener != null) {
                    // Only a RestApiStatusMultipleListener learns the total, and it learns it
                    // before onProcess(0).
                    if (statusListener instanceof RestApiStatusMultipleListener) {
                        ((RestApiStatusMultipleListener) statusListener).onTotalSize(totalSize);
                    }
                } else {
                    return;
                }

                if (statusListener != null) {
                    statusListener.onProcess(0, "");
                }
            }
        });
    }

    /**
     * The data map is sent to the server unchanged as the update body; the reply is only checked
     * for an error code and nothing local is updated.
     */
    public void updateDeviceInfo(final String siteId, final String deviceId, final HashMap data, final RestApiStatusListener statusListener) {
        RestApi<ResponseUpdateDevice> rest = new RestApi<>();

        rest.Request(new RestApi.RestResponseListener<ResponseUpdateDevice>() {
            @Override
            public Call<ResponseUpdateDevice> onConfigureApiCall(Map<String, String> headers) {

                if (! SupremaAc.getInstance().getKeyManager().isSecondaryEmpty()) {
                    String adminToken = SupremaAc.getInstance().getKeyManager().getSecondary().authToken;
                    if (adminToken != null && !adminToken.isEmpty()) {
                        headers.put("Authorization", " Bearer " + adminToken);
                    }
                }
                return holder.putUpdateDevice(headers, siteId, deviceId, data);
            }

            @Override
            public void onResponse(ResponseUpdateDevice response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (!TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }

                if (statusListener != null) {
                    statusListener.onProcess(0, "");
                }
            }
        });
    }

    /**
     * Removes the device from the site on the server only; no local device list is changed here.
     */
    public void deleteDeviceToServer(final String siteId, final String deviceId, final RestApiStatusListener statusListener) {

        RestApi<ResponseDefault> rest = new RestApi<>();

        rest.Request(new RestApi.RestResponseListener<ResponseDefault>() {
            @Override
            public Call<ResponseDefault> onConfigureApiCall(Map<String, String> headers) {

                if (! SupremaAc.getInstance().getKeyManager().isSecondaryEmpty()) {
                    String adminToken = SupremaAc.getInstance().getKeyManager().getSecondary().authToken;
                    if (adminToken != null && !adminToken.isEmpty()) {
                        headers.put("Authorization", " Bearer " + adminToken);
                    }
                }

                return holder.deleteDevice(headers, siteId, deviceId);
            }

            @Override
            public void onResponse(ResponseDefault response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (!TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }

                if (statusListener != null) {
                    statusListener.onProcess(0, "");
                }
            }
        });
    }

    /**
     * Registers the push token with the server, sending it through deepLinkUrlHolder when that
     * exists and through holder otherwise.
     */
    public void setFcmTokenToServer(final String token, final RestApiStatusListener statusListener) {
        RestApi<ResponseDefault> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseDefault>() {
            @Override
            public Call<ResponseDefault> onConfigureApiCall(Map<String, String> headers) {

                Map<String, String> parmas = new HashMap<>();
                parmas.put("fcmToken", token);

                JsonApiHolder apiHolder = null;

                if (deepLinkUrlHolder != null) {
                    apiHolder = deepLinkUrlHolder;
                } else if (holder != null) {
                    apiHolder = holder;
                } else {
                    // Neither interface has been built, so no Call is returned to RestApi.
                    return null;
                }

                return apiHolder.setFcmTokenToServer(headers, parmas);
            }

            @Override
            public void onResponse(ResponseDefault response) {
                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (!TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }

                if (statusListener != null) {
                    statusListener.onProcess(0, "");
                }
            }
        });
    }

    // Only positive even statuses have to be confirmed with the server.
    private boolean isDynamicCardConfirmed(int status) {
        // For example, 2 and 4 need confirming, while 0, 3 and -2 do not.
        return (status > 0) && (status % 2 == 0);
    }

    /**
     * Sends the given status for the card of the last used holder. status indexes
     * ApiConstants.statusNames, so it must be a valid index. A null listener means the reply is
     * dropped.
     */
    public void setDynamicCardStatus(final int status, final RestApiStatusListener statusListener) {

        RestApi<ResponseDefault> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseDefault>() {
            @Override
            public Call<ResponseDefault> onConfigureApiCall(Map<String, String> headers) {

                Map<String, String> parmas = new HashMap<>();

                String lastCardHolderKey = CardRepository.getInstance().lastUsedCard;
                // Requires a kind-0 record stored under lastUsedCard; its cardId is what the
                // server receives.
                HashMap<String, String> recordKind0 = CardRepository.getInstance().loadRecordKind0(lastCardHolderKey);

                String cardId = StringUtils.asString(recordKind0.get("cardId"));

                String status_str = ApiConstants.statusNames[status];

                parmas.put("cardId", cardId);
                parmas.put("status", status_str);

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.setDynamicCardStatus(headers, parmas);
            }

            @Override
            public void onResponse(ResponseDefault response) {
                if (statusListener != null) {

                    if (response == null) {
                        statusListener.onProcess(-2, "");
                        return;
                    }

                    if (TextUtils.isEmpty(response.getErrorCode())) {
                        statusListener.onProcess(0, "");
                        return;
                    }

                    statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                }
            }
        });
    }

    /**
     * Confirms a status only when isDynamicCardConfirmed allows it. Otherwise it reports 0 at once
     * with an explanatory message and sends no request, so statusListener must be non-null on that
     * path.
     */
    public void confirmDynamicCardStatus(final String siteId, final int status, final RestApiStatusListener statusListener) {

        if (! isDynamicCardConfirmed(status)) {
            statusListener.onProcess(0, "Don't need to confirm card status: "+ status);
            return;
        }

        RestApi<ResponseDefault> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseDefault>() {
            @Override
            public Call<ResponseDefault> onConfigureApiCall(Map<String, String> headers) {

                Map<String, String> parmas = new HashMap<>();

                // Here the kind-0 record is looked up by siteId, the same key
                // handleSucceedToCardAuth saves it under, and it must exist.
                HashMap<String, String> recordKind0 = CardRepository.getInstance().loadRecordKind0(siteId);

                String cardId = StringUtils.asString(recordKind0.get("cardId"));

                String status_str = ApiConstants.statusNames[status];

                parmas.put("cardId", cardId);
                parmas.put("status", status_str);

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.confirmDynamicCardStatus(headers, parmas);
            }

            @Override
            public void onResponse(ResponseDefault response) {
                if (statusListener != null) {

                    if (response == null) {
                        statusListener.onProcess(-2, "");
                        return;
                    }

                    if (TextUtils.isEmpty(response.getErrorCode())) {
                        statusListener.onProcess(0, "");
                        return;
                    }

                    statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                }
            }
        });
    }

    /**
     * Reads a licence record for key from the app-resource endpoint without any headers. Text
     * bodies and failures both report (0, 0).
     */
    public void getSDKExpiryDate(final String key, final RestApiResultExpirySDKListener _listener) {

        String url = ApiConstants.apiBaseUrl + "/appresource?r=licenses/airfob/" + key;

        HashMap<String, String> headers = new HashMap<>();

        RestApiModule.getInstance().get(url, headers, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object response, String bodyText) {
                _listener.onProcess(0,0);
            }

            @Override
            public void onFailure(String msg) {
                _listener.onProcess(0,0);
            }

            @Override
            public void onResult(Object response, HashMap<String, Object> resultMap) {

                String msg = "" + resultMap.get("start");

                HashMap<String, Object> data = handleSDKExpiryDate(resultMap);

                // The record holds seconds, and multiplying by 1000 gives milliseconds, so a start
                // of 60 becomes 60000. When handleSDKExpiryDate returns an empty map, both values
                // are read from absent entries.
                long start = StringUtils.asLong(data.get("start")) * 1000;
                long expiry = StringUtils.asLong(data.get("expiry")) * 1000;

                _listener.onProcess(start, expiry);
            }
        });
    }

    /**
     * Parses the JSON string under "record" into a new map. A missing record or a parse error
     * yields an empty map, never null.
     */
    private HashMap handleSDKExpiryDate(final HashMap<String, Object> responseBody) {
        HashMap<String, Object> hashMap = new HashMap<>();

        String bodyText = null;

        try {
            bodyText = (String)responseBody.get("record");

            if (bodyText != null) {
                HashMap<String, Object> resultMap = JsonConverter.getInstance().jsonToMap(bodyText);
                if (resultMap != null) {
                    hashMap.putAll(resultMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Logs in a card holder with an identifier field chosen by the caller: arguments[0] is the
     * parameter name and arguments[1] its value, so the array needs at least two entries. Success
     * refreshes the primary session from the reply, raises it to LEVEL_ADVANCED and stores it back
     * with setSlot.
     */
    public void logInCardHolderUser(String[] arguments, String password, RestApiStatusListener statusListener) {
        RestApi<ResponseLoginUser> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseLoginUser>() {
            @Override
            public Call<ResponseLoginUser> onConfigureApiCall(Map<String, String> headers) {
                Map<String, String> parmas = new HashMap<>();
                parmas.put(arguments[0], arguments[1]);
                parmas.put("password", password);

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.postCardHolderLogin(headers, parmas);
            }

            @Override
            public void onResponse(ResponseLoginUser response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }

                if (TextUtils.isEmpty(response.getErrorCode())) {

                    Session sm = SupremaAc.getInstance().getKeyManager().getPrimary();
                    sm.updateFromLogin(response);
                    sm.authLevel = Session.LEVEL_ADVANCED;
                    SupremaAc.getInstance().getKeyManager().setSlot(sm);

                    if (statusListener != null)
                        statusListener.onProcess(0, "");

                    return;
                }

                // Only failed logins are written to the file log, with the whole response text.
                FileLogger.logInfo(TAG, " Login failed : " + response.toString());

                if (statusListener != null)
                    statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
            }
        });
    }


    /**
     * Logs the admin into the secondary session at LEVEL_BASIC and stores it with setSlot. On
     * success the status is 1 when the session's accountStatus is "MFA_EMAIL" and 0 otherwise.
     * authenticationAdmin is the call that posts an email and code and updates the same slot.
     */
    public void logInAdmin(final char[] email, final char[] password, final RestApiStatusListener statusListener) {
        RestApi<ResponseLoginUser> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseLoginUser>() {
            @Override
            public Call<ResponseLoginUser> onConfigureApiCall(Map<String, String> headers) {
                Map parmas = new HashMap<>();
                parmas.put("email", email);
                parmas.put("password", password);

                return holder.postLogin(headers, parmas);
            }

            @Override
            public void onResponse(ResponseLoginUser response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }

                if (TextUtils.isEmpty(response.getErrorCode())) {
                    Session sm = SupremaAc.getInstance().getKeyManager().getSecondary();
                    sm.updateFromLogin(response);
                    sm.authLevel = Session.LEVEL_BASIC;
                    SupremaAc.getInstance().getKeyManager().setSlot(sm);

                    if (statusListener != null) {
                        boolean REQUESET_EMAIL_VERIFICATION = "MFA_EMAIL".equals(sm.accountStatus);

                        statusListener.onProcess(REQUESET_EMAIL_VERIFICATION ? 1 : 0, "");
                    }

                    return;
                }

                if (statusListener != null)
                    statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
            }
        });
    }

    /**
     * Sends the email and verification code. A success updates the secondary session exactly as
     * logInAdmin does, but always reports 0.
     */
    public void authenticationAdmin(final String email, final String code, final RestApiStatusListener statusListener) {
        RestApi<ResponseLoginUser> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseLoginUser>() {
            @Override
            public Call<ResponseLoginUser> onConfigureApiCall(Map<String, String> headers) {
                Map<String, String> parmas = new HashMap<>();
                parmas.put("email", email);
                parmas.put("code", code);

                return holder.postAuthentication(headers, parmas);
            }

            @Override
            public void onResponse(ResponseLoginUser response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (!TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }
                Session sm = SupremaAc.getInstance().getKeyManager().getSecondary();
                sm.updateFromLogin(response);
                sm.authLevel = Session.LEVEL_BASIC;
                SupremaAc.getInstance().getKeyManager().setSlot(sm);

                if (statusListener != null)
                    statusListener.onProcess(0, "");
            }
        });
    }

    /**
     * Registers a device under the site as admin. deviceName is not sent to the server; it is only
     * applied to the local Device, which is looked up in the key store by the caller's serial and
     * is updated and saved only when found.
     */
    public void addDeviceToServer(final String siteId, final String serial, final String model, final String deviceType, final String deviceName, final Integer deviceAttr, final Integer authType, final RestApiStatusListenerWithResponseData<Device> statusListener) {

        RestApi<ResponseAddDevice> rest = new RestApi<>();

        rest.Request(new RestApi.RestResponseListener<ResponseAddDevice>() {
            @Override
            public Call<ResponseAddDevice> onConfigureApiCall(Map<String, String> headers) {

                Map<String, Object> parmas = new HashMap<>();

                String _serial = serial;
                // A null or empty serial is sent as "0000", but the local lookup below still uses
                // the caller's original serial.
                if (_serial == null || _serial.isEmpty()) {
                    _serial = "0000";
                }

                parmas.put("timeZone", TimeZone.getDefault().getID());
                parmas.put("serial", _serial);
                parmas.put("model", model);
                parmas.put("type", deviceType);
                parmas.put("attribute", deviceAttr);
                parmas.put("authType", authType);

                if (! SupremaAc.getInstance().getKeyManager().isSecondaryEmpty()) {
                    String adminToken = SupremaAc.getInstance().getKeyManager().getSecondary().authToken;
                    if (adminToken != null && !adminToken.isEmpty()) {
                        headers.put("Authorization", " Bearer " + adminToken);
                    }
                }

                return holder.postAddDevice(headers, siteId, parmas);
            }

            @Override
            public void onResponse(ResponseAddDevice response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, null, "");
                    return;
                }

                if (!TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, null, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }

                ResponseAddDevice.Record record = response.getRecord();

                // When no local device matches, the listener still gets 0, with a null Device.
                Device device = SupremaAc.getInstance().getKeyStore().getDevice(serial);
                if (device != null) {
                    device.updateFromRecord(record, serial, model, deviceName, siteId);
                    SupremaAc.getInstance().getKeyStore().addDevice(device);
                }

                if (statusListener != null)
                    statusListener.onProcess(0, device, "");
            }
        });
    }

    /**
     * Fetches the user data for the card stored under siteId and saves it as the site's kind-3
     * record, fetching the portrait first when the reply names one. setUserKey receives progress
     * notes marked #3 and #4. Statuses: 0 when saved, 200 when saved and the first card is of type
     * "2", the portrait status after a portrait fetch, -1 for a server or transport error, and -2
     * for no body.
     */
    public void getUserData(final String siteId, final RestApiStatusListener statusListener) {
        RestApi<ResponseUserInfo> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListenerWithFailure<ResponseUserInfo>() {
            @Override
            public Call<ResponseUserInfo> onConfigureApiCall(Map<String, String> headers) {

                Map<String, String> parmas = new HashMap<>();

                HashMap<String, String> keyMap = CardRepository.getInstance().loadRecordKind0(siteId);
                if (keyMap != null) {
                    String userId = StringUtils.asString(keyMap.get("userId"));
                    String cardId = StringUtils.asString(keyMap.get("cardId"));

                    parmas.put("userId", userId);
                    parmas.put("cardId", cardId);

                    // The note records which user and card were requested, or that no holder
                    // record exists; without a record the request goes out with neither userId nor
                    // cardId.
                    SupremaAc.getInstance().setUserKey(String.format("#3, Get User Info %s, %s", userId, cardId));
                } else {
                    SupremaAc.getInstance().setUserKey(String.format("#3, Get User Info holder is null"));
                }

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.getUserData(headers, parmas);
            }

            @Override
            public void onResponse(ResponseUserInfo response) {

                if (statusListener == null)
                    return;

                if (response == null) {
                    statusListener.onProcess(-2, "");
                    return;
                }

                if (TextUtils.isEmpty(response.getErrorCode())) {

                    ResponseUserInfo.Record userInfo = response.getRecord();

                    HashMap<String, Object> userData = userInfo.getUserData();

                    // The kind-0 record is read again here so that the saved data is tagged with
                    // its siteId and cardId.
                    HashMap<String, String> cardMap = CardRepository.getInstance().loadRecordKind0(siteId);
                    String cardId = StringUtils.asString(cardMap.get("cardId"));

                    userData.put("siteId", siteId);
                    userData.put("cardId", cardId);

                    String portrait = userInfo.getPortrait();

                    if (!TextUtils.isEmpty(portrait)) {

                        // The kind-3 record is saved whether or not the image arrives, and the
                        // listener gets the portrait status: 0 with or without an image, or -1 on
                        // failure. The cardType check below is skipped on this path.
                        getUserPortrait(portrait, new RestApiPortraitListener() {
                            @Override
                            public void onProcess(int status, String body) {
                                if (status == 0) {
                                    userData.put("userImage", body);
                                }
                                CardRepository.getInstance().saveRecordKind3(siteId, userData);
                                statusListener.onProcess(status, "");
                            }

                        });
                    } else {
                        CardRepository.getInstance().saveRecordKind3(siteId, userData);

                        HashMap<String, String>[] cardRecords = CardRepository.getInstance().loadRecordListKind1(siteId);

                        // Only the first kind-1 record's cardType is checked; "2" reports 200
                        // instead of 0.
                        String cardType = StringUtils.asString(cardRecords[0].get("cardType"));

                        if (cardType != null && cardType.equals("2")) {
                            statusListener.onProcess(200, "");
                            return;
                        }

                        statusListener.onProcess(0, "");
                    }

                } else {
                    SupremaAc.getInstance().setUserKey(String.format("#4, User Info Error " + response.getMessage()));
                    statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                }
            }

            @Override
            public void onFailure(String out) {

                SupremaAc.getInstance().setUserKey(String.format("#4, User Info Error " + out));
                if (statusListener != null)
                    statusListener.onProcess(-1, out);
            }
        });
    }

    /**
     * Downloads the image at url with no headers and turns its bytes into a base64 data URI.
     */
    public void getUserPortrait(String url, RestApiPortraitListener _listener) {

        HashMap<String, String> headers = new HashMap<>();

        RestApiModule.getInstance().get(url, headers, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object response, String bodyText) {

            }

            @Override
            public void onFailure(String msg) {

                _listener.onProcess(-1, ""+msg);
            }

            @Override
            public void onResult(Object response, HashMap<String, Object> resultMap) {

                try {

                    // response is the raw OkHttp response here, used only for its HTTP status
                    // code.
                    Integer code = ((okhttp3.Response) response).code();

                    if (code >= 200 && code < 300) {

                        byte[] bitmap = (byte[]) resultMap.get("record");

                        // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
                        String base64Str = android.util.Base64.encodeToString(bitmap, 0);

                        // The PNG signature starts with 0x89; anything else is sent as JPEG.
                        if (bitmap[0] == (byte) 0x89) {
                            base64Str = "data:image/png;base64, " + base64Str;
                        } else {
                            base64Str = "data:image/jpg;base64, " + base64Str;
                        }
                        _listener.onProcess(0, base64Str);

                    } else {
                        // A non-2xx reply still reports 0, with an empty body, so callers save the
                        // user data without an image.
                        _listener.onProcess(0, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    _listener.onProcess(-1, "");
                }
            }
        });
    }

    /**
     * Fetches the card template and stores its meta value in CardRepository under cardId. The
     * listener must be non-null for the template to be stored, because onResponse returns before
     * storing when it is null.
     */
    public void getCardTemplate(final String cardId, final RestApiStatusListener statusListener) {
        RestApi<ResponseCardTemplate> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseCardTemplate>() {
            @Override
            public Call<ResponseCardTemplate> onConfigureApiCall(Map<String, String> headers) {

                Map<String, String> parmas = new HashMap<>();
                parmas.put("cardId", cardId);

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.getCardTemplate(headers, parmas);
            }

            @Override
            public void onResponse(ResponseCardTemplate response) {

                if (statusListener == null)
                    return;

                if (response == null) {
                    statusListener.onProcess(-2, "");
                    return;
                }

                if (TextUtils.isEmpty(response.getErrorCode())) {

                    ResponseCardTemplate.Record record = response.getRecord();
                    String meta = record.getMeta();

                    CardRepository.getInstance().putValue(cardId, meta);

                    statusListener.onProcess(0, "");

                } else {
                    statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                }
            }
        });
    }

    /**
     * Checks the last used holder's card against the server; the reply only decides the status,
     * and nothing is stored.
     */
    public void getCardHolderInfo(final RestApiStatusListener statusListener) {
        RestApi<ResponseCardInfo> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseCardInfo>() {
            @Override
            public Call<ResponseCardInfo> onConfigureApiCall(Map<String, String> headers) {
                String lastCardHolderKey = CardRepository.getInstance().lastUsedCard;
                HashMap<String, String> recordKind0 = CardRepository.getInstance().loadRecordKind0(lastCardHolderKey);

                String cardId = StringUtils.asString(recordKind0.get("cardId"));

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.getCardHolderInfo(headers, cardId);
            }

            @Override
            public void onResponse(ResponseCardInfo response) {

                if (statusListener == null)
                    return;

                if (response == null) {
                    statusListener.onProcess(-2, "");
                    return;
                }

                if (TextUtils.isEmpty(response.getErrorCode())) {

                    statusListener.onProcess(0, "");

                } else {
                    statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                }
            }
        });
    }

    /**
     * Claims an invitation by posting the invite token, the push token when one is known, the
     * passcode when non-empty, and the first stored holderKey if any; passcode must not be null. A
     * reply with no error code and message "success" is stored by handleSucceedToCardAuth, and
     * that method's result becomes the status. Any other reply is wrapped in Response and reported
     * with -1, and each failure is added to the issue report as a "#2" note.
     */
    public void getCardAuthData(final String inviteToken, final String passcode, final RestApiAuthStatusListener statusListener) {
        RestApi<ResponseCardHolder> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListenerWithFailure<ResponseCardHolder>() {
            @Override
            public Call<ResponseCardHolder> onConfigureApiCall(Map<String, String> headers) {

                // The push-token manager is created on demand, and an empty current token is
                // filled from CardStore's stored copy before it is used.
                if (FcmTokenManager.instance == null) {
                    FcmTokenManager.instance = new FcmTokenManager();
                }
                FcmTokenManager tokenManager = FcmTokenManager.instance;
                if (TextUtils.isEmpty(tokenManager.currentToken)) {
                    tokenManager.currentToken = CardStore.getInstance().getStoredFcmToken();
                }
                String fcmToken = tokenManager.currentToken;

                Map<String, String> parmas = new HashMap<>();
                parmas.put("inviteToken", inviteToken);

                if (!TextUtils.isEmpty(fcmToken)) {
                    parmas.put("fcmToken", fcmToken);
                }

                if (!passcode.isEmpty()) {
                    parmas.put("passCode", passcode);
                }

                // Only the first kind-0 record's holderKey is sent; with no record the parameter
                // is left out.
                HashMap<String, String> keyMap = CardRepository.getInstance().loadFirstRecordKind0();
                if (keyMap != null) {
                    String holderKey = StringUtils.asString(keyMap.get("holderKey"));
                    parmas.put("holderKey", holderKey);
                }

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.getCardAuthData(headers, parmas);
            }

            @Override
            public void onResponse(ResponseCardHolder response) {

                if (statusListener == null)
                    return;

                if (response == null) {
                    CardStore.getInstance().appendIssueReport("#2, Issue Error body is null");
                    statusListener.onProcess(-2, "");
                    return;
                }

                if (TextUtils.isEmpty(response.getErrorCode())) {

                    if (response.getMessage()!= null && response.getMessage().equals("success")) {

                        int status = handleSucceedToCardAuth(response);
                        statusListener.onProcess(status, "");

                        return;
                    }

                    Response responseResult = new Response();
                    responseResult.setResponse(response);

                    CardStore.getInstance().appendIssueReport("#2, Issue Error " + responseResult.getUserMessage());

                    statusListener.onProcess(-1, responseResult);
                    return;
                }

                Response responseResult = new Response();
                responseResult.setResponse(response);

                CardStore.getInstance().appendIssueReport("#2, Issue Error " + responseResult.getUserMessage());
                statusListener.onProcess(-1, responseResult);
            }

            @Override
            public void onFailure(String out) {

                CardStore.getInstance().appendIssueReport("#2, Issue Error " + out);
                if (statusListener != null)
                    statusListener.onProcess(-1, out);
            }
        });
    }

    /**
     * Saves the issued card holder and cards under the reply's siteId and returns the status for
     * getCardAuthData: -1 without a record, 1 when no userId came back, 2 when one did. The site's
     * card template is cleared first, and every kind-1 entry is tagged with the record's cardType
     * before saving.
     */
    private int handleSucceedToCardAuth(final ResponseCardHolder responseRecord) {

        ResponseCardHolder.Record record = responseRecord.getRecord();
        if (record == null) {
            return -1;
        }

        String siteId = record.getSiteId();
        String cardType = record.getCardType();

        CardStore.getInstance().clearCardTemplate(siteId);

        HashMap<String, Object>[] listKind1 = record.getCardsData();

        for (HashMap<String, Object> obj: listKind1) {
            obj.put("cardType", cardType);
        }

        HashMap<String, Object> kind0 = record.getCardHolderData();

        CardRepository.getInstance().saveRecordKind0(siteId, kind0);
        CardRepository.getInstance().saveRecordsKind1(listKind1, siteId);

        String userId = record.getUserId();

        if (TextUtils.isEmpty(userId)) {
            return 1;
        }

        return 2;
    }

    /**
     * Downloads the BASIC card data for the primary session's siteId and cardId, which
     * cardHolderLogin sets. On success the data becomes the primary card data, and the current
     * auth session packet is inserted at the front of the session's entries.
     */
    public void getCardData(RestApiStatusListener statusListener) {
        RestApi<ResponseGetCardData> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseGetCardData>() {
            @Override
            public Call<ResponseGetCardData> onConfigureApiCall(Map<String, String> headers) {
                Session session = SupremaAc.getInstance().getKeyManager().getPrimary();

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.getCardData(headers, session.siteId, session.cardId, "BASIC");
            }

            @Override
            public void onResponse(ResponseGetCardData response) {
                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }

                if (TextUtils.isEmpty(response.getErrorCode())) {
                    ResponseGetCardData.Record record = response.getRecord();

                    CardInfo ci = new CardInfo(record);
                    SupremaAc.getInstance().setPrimaryCardData(ci, true);

                    Session session = SupremaAc.getInstance().getKeyManager().getPrimary();
                    if (session != null) {
                        CardPacket cp = SupremaAc.getInstance().getAuthSession();
                        // Index 0 puts the newest packet first; entries is left alone when it is
                        // null.
                        if (session.entries != null)
                            session.entries.add(0, cp);
                    }

                    if (statusListener != null)
                        statusListener.onProcess(0, "");

                } else {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                }
            }
        });
    }

    /**
     * Copies the card's display fields from the reply into the primary session and mirrors them
     * into CardStore and its preferences. A missing record reports -2 before the error code is
     * looked at.
     */
    public void getCardExtraInfo(RestApiStatusListener statusListener) {
        RestApi<ResponseCardInfo> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseCardInfo>() {
            @Override
            public Call<ResponseCardInfo> onConfigureApiCall(Map<String, String> headers) {
                Session session = SupremaAc.getInstance().getKeyManager().getPrimary();

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.getCardExtraInfo(headers, session.siteId, session.cardId);
            }

            @Override
            public void onResponse(ResponseCardInfo response) {
                if (response == null || response.getRecord() == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }

                if (TextUtils.isEmpty(response.getErrorCode())) {
                    Session session = SupremaAc.getInstance().getKeyManager().getPrimary();

                    // profileId holds the card department and accountId the format field, as the
                    // preference writes below show.
                    session.profileId = response.getRecord().getCardDepartment();
                    session.profileName = response.getRecord().getCardUserName();

                    session.siteName = response.getRecord().getCardSiteName();
                    session.cardStatus = response.getRecord().getCardStatus();
                    session.cardStartDate = response.getRecord().getCardStartExpiredDate();
                    session.cardEndDate = response.getRecord().getCardEndExpiredDate();

                    session.accountId = response.getRecord().getFormat();

                    if (SupremaAc.getInstance() != null) {
                        CardStore cs = CardStore.getInstance();
                        if (cs != null) {
                            cs.setCardUserName(session.profileName);
                            cs.setCardUserDepartment(session.profileId);

                            if (cs.prefs != null && session.siteName != null)
                                cs.prefs.edit().putString("SUPREMA_CARD_SITE_NAME", session.siteName).apply();
                            if (cs.prefs != null)
                                cs.prefs.edit().putString("SUPREMA_CARD_STATUS", session.cardStatus).apply();
                            if (cs.prefs != null)
                                cs.prefs.edit().putString("SUPREMA_CARD_START_EXPIRED_DATE", session.cardStartDate).apply();
                            if (cs.prefs != null)
                                cs.prefs.edit().putString("SUPREMA_CARD_END_EXPIRED_DATE", session.cardEndDate).apply();
                            if (cs.prefs != null)
                                cs.prefs.edit().putString("SUPREMA_CARD_FORMATTED_ID_TYPE", session.accountId).apply();

                            // The registered date is this device's current date in the default
                            // time zone, written as two-digit year, month and day; it does not
                            // come from the server.
                            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
                            session.region = sdf.format(new Date());
                            if (cs.prefs != null)
                                cs.prefs.edit().putString("SUPREMA_CARD_FORMATTED_REGISTERED_DATE", session.region).apply();
                        }
                    }

                    if (statusListener != null)
                        statusListener.onProcess(0, "");

                } else {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                }
            }
        });
    }

    /**
     * Makes sure the primary session is logged in as the first stored card holder. With no stored
     * holder, or with a fresh session, it reports 0 at once and sends no request, so
     * statusListener must be non-null on those paths. Otherwise it posts the stored holderId and
     * holderPw.
     */
    public void cardHolderLogin(final RestApiStatusListener statusListener) {

        HashMap<String, String> cardHolder = CardRepository.getInstance().loadFirstRecordKind0();

        if (cardHolder == null) {
            statusListener.onProcess(0, "Not exists card holder");
            return;
        }

        Session session = SupremaAc.getInstance().getKeyManager().getPrimary();
        // Only a session that isSessionFresh rejects is logged in again; a fresh one keeps its
        // token and site and card ids.
        if (! session.isSessionFresh()) {

            RestApi<ResponseLoginUser> rest = new RestApi<>();
            rest.Request(new RestApi.RestResponseListener<ResponseLoginUser>() {
                @Override
                public Call<ResponseLoginUser> onConfigureApiCall(Map<String, String> headers) {

                    Map<String, String> parmas = new HashMap<>();

                    String holderId = StringUtils.asString(cardHolder.get("holderId"));
                    String holderPw = StringUtils.asString(cardHolder.get("holderPw"));

                    parmas.put("holderId", holderId);
                    parmas.put("holderPw", holderPw);

                    JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                    return apiHolder.cardHolderLogin(headers, parmas);
                }

                @Override
                public void onResponse(ResponseLoginUser response) {
                    if (statusListener == null)
                        return;

                    if (response == null) {
                        statusListener.onProcess(-2, "");
                        return;
                    }

                    if (TextUtils.isEmpty(response.getErrorCode())) {
                        Session sm = SupremaAc.getInstance().getKeyManager().getPrimary();
                        sm.updateFromLogin(response);
                        sm.authLevel = Session.LEVEL_ADVANCED;
                        // the signed-in holder's site and card, which getCardExtraInfo and getCardData name
                        sm.siteId = StringUtils.asString(cardHolder.get("siteId"));
                        sm.cardId = StringUtils.asString(cardHolder.get("cardId"));
                        SupremaAc.getInstance().getKeyManager().setSlot(sm);

                        statusListener.onProcess(0, "");
                    } else {
                        FileLogger.logInfo(TAG, " Login failed : " + response.toString());
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    }
                }
            });
            return;
        }

        statusListener.onProcess(0, "");
    }

    /**
     * Checks the admin's role for the site. A reply without a record reports -2, and the role
     * itself is not stored.
     */
    public void getSiteRole(final RestApiStatusListener statusListener, final String site_id) {
        final RestApi<ResponseSiteRole> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseSiteRole>() {
            @Override
            public Call<ResponseSiteRole> onConfigureApiCall(Map<String, String> headers) {

                if (! SupremaAc.getInstance().getKeyManager().isSecondaryEmpty()) {
                    String adminToken = SupremaAc.getInstance().getKeyManager().getSecondary().authToken;
                    if (adminToken != null && !adminToken.isEmpty()) {
                        headers.put("Authorization", " Bearer " + adminToken);
                    }
                }

                return holder.getSiteRole(headers, site_id);
            }

            @Override
            public void onResponse(ResponseSiteRole response) {
                if (response == null || response.getRecord() == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }
                if (!TextUtils.isEmpty(response.getErrorCode())) {
                    if (statusListener != null)
                        statusListener.onProcess(-1, response.getMessage() + "(" + response.getErrorCode() + ")");
                    return;
                }

                if (statusListener != null) {
                    statusListener.onProcess(0, "");
                }
            }
        });
    }

    /**
     * Requests a deep-link token for an invitation. If inviteToken, arg, cardId or siteId is null,
     * it returns without calling the listener. arg[0] names a parameter and arg[1] is its value,
     * so arg needs two entries.
     */
    public void getDeepLinkToken(final String inviteToken, final String[] arg, final String cardId, final String siteId, final String authType, final String passcode, final String phoneNumber, final RestApiAuthStatusListener statusListener) {

        if (inviteToken == null || arg == null || cardId == null || siteId == null)
            return;

        RestApi<ResponseDeepLink> rest = new RestApi<>();
        rest.Request(new RestApi.RestResponseListener<ResponseDeepLink>() {
            @Override
            public Call<ResponseDeepLink> onConfigureApiCall(Map<String, String> headers) {
                Map<String, String> parmas = new HashMap<>();
                parmas.put("inviteToken", inviteToken);

                parmas.put(arg[0], arg[1]);

                parmas.put("cardId", cardId);
                parmas.put("siteId", siteId);

                // The passcode and phone are sent only when authType equals "1" and the passcode
                // is non-empty; phoneNumber may be null.
                if (authType != null && authType.equals(AUTH_TYPE_USING_PASSCODE)) {
                    if (passcode != null && ! passcode.isEmpty()) {

                        parmas.put("passCode", passcode);
                        parmas.put("phone", phoneNumber);
                    }
                }

                JsonApiHolder apiHolder = (deepLinkUrlHolder != null) ? deepLinkUrlHolder : holder;

                return apiHolder.postRequestDeepLink(headers, parmas);
            }

            @Override
            public void onResponse(ResponseDeepLink response) {

                if (response == null) {
                    if (statusListener != null)
                        statusListener.onProcess(-2, "");
                    return;
                }

                if (TextUtils.isEmpty(response.getErrorCode())) {

                    // The primary session is updated from any reply without an error code, even
                    // when the message is not "success".
                    Session sm = SupremaAc.getInstance().getKeyManager().getPrimary();
                    sm.updateFromDeepLink(response);
                    SupremaAc.getInstance().getKeyManager().setSlot(sm);

                    if (statusListener != null) {

                        if (response.getMessage()!= null && response.getMessage().equals("success")) {
                            // The success text is the message, a comma and the repeat count, for
                            // example "success,3".
                            statusListener.onProcess(0, response.getMessage() + ","+ response.getRepeatCount());
                            return;
                        }

                        Response responseResult = new Response();
                        responseResult.setResponse(response);
                        statusListener.onProcess(-1, responseResult);
                    }
                    return;
                }

                if (statusListener != null) {
                    Response responseResult = new Response();
                    responseResult.setResponse(response);
                    statusListener.onProcess(-1, responseResult);
                }
            }
        });
    }
}
