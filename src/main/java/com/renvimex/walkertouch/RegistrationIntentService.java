/*
 * Registers the device's Firebase Cloud Messaging token as an Amazon SNS platform endpoint and
 * keeps that endpoint's attributes current. onHandleIntent asks Firebase for the token; on success
 * a background AsyncTask runs onHandleIntentSub, which calls sendRegistrationToServer and then
 * records in shared preferences that the token was sent, and a local broadcast carries the token
 * (or null on failure) to listeners. sendRegistrationToServer reuses the endpoint ARN stored in
 * preferences, creating the endpoint and subscribing it to the topic when none is stored or SNS
 * reports it missing. It rewrites Token, Enabled and CustomUserData only when one of them is out
 * of date. The static updateUserData edits the stored endpoint's custom JSON from anywhere once an
 * ARN has been saved.
 */
package com.renvimex.walkertouch;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onHandleIntent returns as soon as the Firebase listeners are attached, so the real work runs
 * later in those callbacks, after this IntentService has finished handling the intent.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    /**
     * Protocol passed to SNS subscribe, so topic messages are delivered to the platform endpoint
     * itself.
     */
    private static String topicProtocol = "application";
    /**
     * Each of these four arrays becomes a string only through C.descramble in the getters below:
     * two give the SNS platform application and topic ARNs, and two form the BasicAWSCredentials.
     */
    private static char[] platformApplicationArn_bin = {};
    private static char[] topicArn_bin = {};
    private static char[] awsCredentials_id = {};
    private static char[] awsCredentials_pw = {};

    /**
     * Assigned at the start of onHandleIntent; the Firebase callbacks and onHandleIntentSub read
     * it afterwards and depend on that assignment having happened.
     */
    private SharedPreferences _sharedPreferences;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // The same mode choice is repeated in sendRegistrationToServer and updateUserData, so all
        // three open the same preferences file with the same mode; below API 23 the multi-process
        // flag is requested, and from M on plain private mode is used.
        int ps_mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        _sharedPreferences = getSharedPreferences(getString(R.string.preferences), ps_mode);

        //FCMトークン取得
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    log.i("onSuccess");
                    final String token = instanceIdResult.getToken();
                    log.i("FCM TOKEN=" + token);

                    // A null token ends here with no broadcast, and sentTokenToServer is left
                    // unchanged.
                    if(token == null)
                        return;

                    // Task listeners added without an executor run on the main thread, and the SNS
                    // client makes blocking network calls, so registration is moved onto this
                    // background task.
                    new AsyncTask<Void, Void, Void>() {
                        /* ここから非同期処理 */
                        @Override
                        protected void onPreExecute() {
                            // 非同期処理開始前処理
                        }

                        @Override
                        protected Void doInBackground(Void... param) {
                            // With no network or a refused request the token stays unsent; the app's
                            // own server still gets it below.
                            try {
                                // Only AmazonClientException is caught; when it is thrown, the
                                // sentTokenToServer flag is never set to true, because that write
                                // comes after sendRegistrationToServer returns.
                                onHandleIntentSub(token);
                            } catch (AmazonClientException e) {
                                e.printStackTrace();
                            }

                            // The broadcast goes out whether registration succeeded or threw, with
                            // the token under "registrationId".
                            Intent registrationComplete = new Intent(getString(R.string.registrationComplete));
                            registrationComplete.putExtra("registrationId", token);
                            LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);
                            return null;
                        }

                        @Override
                        protected void onCancelled() {
                            // キャンセル時の処理
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // 非同期処理終了後処理
                        }
                    }.execute();
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    log.i("onFailure");
                    log.i("Failed to complete token refresh " + e);
                    // On failure the sent flag is cleared, and listeners get a
                    // registrationComplete broadcast with a null "registrationId".
                    _sharedPreferences.edit()
                        .putBoolean(getString(R.string.sentTokenToServer), false).apply();
                    Intent registrationComplete = new Intent(getString(R.string.registrationComplete));
                    // The cast picks the putExtra(String, String) overload; a bare null would be
                    // ambiguous between overloads.
                    registrationComplete.putExtra("registrationId", (String) null);
                    LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);
                }
            });

    }

    /**
     * The sent flag is written after sendRegistrationToServer returns normally, which includes its
     * early returns on InvalidParameterException.
     */
    private void onHandleIntentSub(String token) {
        Log.i(TAG, "FCM Registration Token: " + token);
        log.i("FCM Registration Token: " + token);
        sendRegistrationToServer(token);

        // Remember that the token has been sent to the server.
        _sharedPreferences.edit().putBoolean(getString(R.string.sentTokenToServer), true).apply();
    }

    private static String getPlatformApplicationArn() { return C.descramble(platformApplicationArn_bin); }
    private static String getTopicArn() { return C.descramble(topicArn_bin); }
    private static BasicAWSCredentials getAwsCredentials() { return new BasicAWSCredentials(C.descramble(awsCredentials_id), C.descramble(awsCredentials_pw)); }

    /**
     * Creates the SNS endpoint for the token, or recovers the ARN of one that already exists for
     * it, then subscribes that ARN to the topic. For a message such as "Endpoint
     * arn:aws:sns:region:acct:endpoint/x already exists with the same Token", group(1) is the ARN
     * up to the next space. Any other InvalidParameterException is rethrown, and the caller stops
     * without storing an ARN.
     */
    private String createEndpoint(AmazonSNSClient client, String token, String customData) {

        String endpointArn;
        try {
            CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
            platformEndpointRequest.setCustomUserData(customData);
            platformEndpointRequest.setToken(token);
            platformEndpointRequest.setPlatformApplicationArn(getPlatformApplicationArn());
            CreatePlatformEndpointResult result = client.createPlatformEndpoint(platformEndpointRequest);
            log.i("AWS: createEndpoint: result=" + result.toString());
            endpointArn = result.getEndpointArn();
        }
        catch (InvalidParameterException ipe) {
            String message = ipe.getErrorMessage();
            log.i("Exception message: " + message);
            Pattern p = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists with the same.*");
            Matcher m = p.matcher(message);
            if (m.matches()) {
                // The platform endpoint already exists for this token;
                // use the existing platform endpoint.
                endpointArn = m.group(1);
            }
            else {
                // Rethrow the exception, the input is actually bad.
                throw ipe;
            }
        }

        // Subscribe to topic protocol
        client.subscribe(new SubscribeRequest(getTopicArn(), topicProtocol, endpointArn));

        // The subscribe call has already run for both new and recovered endpoints, so the caller
        // only has to store this ARN.
        return endpointArn;
    }

    /**
     * アプリケーションサーバーに登録されたFCMトークンを送信します。
     *
     * @param token インスタンスIDサービスから取得されたFCM登録トークン。
     */
    private void sendRegistrationToServer(String token) {
        // Ensures a stored endpoint exists, fetches its attributes and pushes an update only if
        // the token, enabled flag or app version differ.
        log.i("AWS: sendRegistrationToServer token=" + token);

        AmazonSNSClient client = new AmazonSNSClient(getAwsCredentials());
        //日本リージョンをセット
        client.setRegion(RegionUtils.getRegion(Regions.AP_NORTHEAST_1.getName()));

        String endpointArn = null;
        // Default custom data, e.g. {"appver":"1.2"} for version "1.2". It is used for newly
        // created endpoints and kept when the existing custom data is empty or not valid JSON.
        String customData = "{\"appver\":\"" + C.getAppVersionName() + "\"}";

        int ps_mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preferences), ps_mode);
        // Null on first run, which sends control into the create branch below.
        endpointArn = preferences.getString(getString(R.string.registration_arn), null);
        log.i("" + endpointArn);

        GetEndpointAttributesResult attributes = null;
        if(endpointArn == null) {
            log.i("AWS: check1");

            try {
                endpointArn = createEndpoint(client, token, customData);
                preferences.edit().putString(getString(R.string.registration_arn), endpointArn).apply();
            } catch (InvalidParameterException e) {
                e.printStackTrace();
                return;
            }
        }

        log.i("AWS: check2");
        // Repeats until a fetch succeeds. A NotFoundException means the stored endpoint no longer
        // exists, so it is recreated, its ARN is stored, and the next pass fetches again. A failed
        // recreation returns, and other client exceptions propagate to doInBackground's catch.
        while (attributes == null) {
            try {
                GetEndpointAttributesRequest attributesRequest = new GetEndpointAttributesRequest();
                attributesRequest.setEndpointArn(endpointArn);
                attributes = client.getEndpointAttributes(attributesRequest);
                log.i("AWS: result=" + attributes.toString());
            } catch (NotFoundException e) {
                log.i("AWS: check3");

                // エンドポイントが見つからないため作り直す
                try {
                    endpointArn = createEndpoint(client, token, customData);
                    preferences.edit().putString(getString(R.string.registration_arn), endpointArn).apply();
                } catch (InvalidParameterException k) {
                    k.printStackTrace();
                    return;
                }

                // 次の反復で最新の属性を取得してみてください。
            }
        }

        log.i("" + endpointArn);

        Map<String, String> attr_map = attributes.getAttributes();
        log.i("AWS: attributes=" + attr_map);
        String old_token = attr_map.get("Token");
        String old_enabled = attr_map.get("Enabled");
        String old_customData = attr_map.get("CustomUserData");

        // JSONで保持しているカスタムデータに更新時のアプリバージョン情報を書く。
        boolean is_update_custom_data = true;
        // Only the appver key is replaced, so keys added by updateUserData survive. For example,
        // stored {"appver":"1.0","x":"y"} with current "1.1" becomes {"appver":"1.1","x":"y"}. A
        // missing appver yields "" from optString, which also forces an update.
        if(!TextUtils.isEmpty(old_customData)) {
            try {
                JSONObject json = new JSONObject(old_customData);
                String old_appver = json.optString("appver");
                log.i("" + old_appver);
                if(old_appver == null || !old_appver.equals(C.getAppVersionName())) {
                    json.put("appver", C.getAppVersionName());
                    customData = json.toString();
                } else {
                    is_update_custom_data = false;
                    customData = old_customData;
                }
            } catch (JSONException e) {
            }
        }
        log.i("customData=" + customData);
        // アクティブ化し、デバイストークンが最新であることを確認してください
        boolean updateNeeded = is_update_custom_data || (null == old_token) || !old_token.equals(token);
        updateNeeded = updateNeeded || (null == old_enabled) || !old_enabled.equals("true");

        if (updateNeeded) {
            log.i("AWS: check4");

            //更新処理
            SetEndpointAttributesRequest endAttrRequest = new SetEndpointAttributesRequest();
            // The fetched map is reused, so every other attribute is sent back unchanged alongside
            // the three replaced keys.
            attr_map.put("CustomUserData", customData);
            attr_map.put("Token", token);
            attr_map.put("Enabled", "true");
            log.i("" + attr_map);
            endAttrRequest.setEndpointArn(endpointArn);
            endAttrRequest.setAttributes(attr_map);
            client.setEndpointAttributes(endAttrRequest);
        }

        log.i("AWS: sendRegistrationToServer end");
    }

    /**
     * 登録済みエンドポイントのカスタムデータを非同期で更新する。
     * 値がnullのキーはカスタムデータから削除される。
     */
    public static void updateUserData(final Map<String, String> key_value) {
        log.i("AWS: updateUserData " + key_value);

        int ps_mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        // This method is static with no service instance, so it reads the same preferences file
        // and ARN key through C.app.
        SharedPreferences preferences = C.app.getSharedPreferences(C.app.getString(R.string.preferences), ps_mode);
        String endpointArn = preferences.getString(C.app.getString(R.string.registration_arn), null);

        log.i("" + endpointArn);
        // Without a stored ARN the change is dropped and not queued for later registration.
        if(endpointArn == null)
            return;

        // The ARN is passed as param[0]. The Boolean result is not used, because onPostExecute is
        // empty.
        new AsyncTask<String, Void, Boolean>() {
            /* ここから非同期処理 */
            @Override
            protected void onPreExecute() {
                // 非同期処理開始前処理
            }

            @Override
            protected Boolean doInBackground(String ...param) {
                String endpointArn = param[0];

                AmazonSNSClient client = new AmazonSNSClient(getAwsCredentials());
                //日本リージョンをセット
                client.setRegion(RegionUtils.getRegion(Regions.AP_NORTHEAST_1.getName()));

                GetEndpointAttributesResult attributes = null;
                // Any fetch failure, including a missing endpoint, returns false; unlike
                // sendRegistrationToServer, nothing is recreated here.
                try {
                    GetEndpointAttributesRequest attribtesRequest = new GetEndpointAttributesRequest();
                    attribtesRequest.setEndpointArn(endpointArn);
                    attributes = client.getEndpointAttributes(attribtesRequest);
                    log.i("AWS: result=" + attributes.toString());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                if(attributes != null) {
                    Map<String, String> attr_map = attributes.getAttributes();
                    log.i("AWS: attributes=" + attr_map);
                    String customData = attr_map.get("CustomUserData");
                    // Empty custom data is treated as an empty JSON object.
                    if(TextUtils.isEmpty(customData))
                        customData = "{}";
                    try {
                        JSONObject json = new JSONObject(customData);
                        // Null values remove keys and others overwrite them. For example,
                        // {"appver":"1.1","a":"1"} with {a:null, b:"2"} becomes
                        // {"appver":"1.1","b":"2"}.
                        for(String k : key_value.keySet()) {
                            String value = key_value.get(k);
                            if(value == null) {
                                json.remove(k);
                            } else {
                                json.put(k, value);
                            }
                        }

                        //更新処理
                        SetEndpointAttributesRequest endAttrRequest = new SetEndpointAttributesRequest();
                        // A new map is built from the fetched attributes with only CustomUserData
                        // replaced; Token and Enabled go back exactly as fetched.
                        Map<String, String> updated_attr_map = new HashMap<String, String>(attr_map);
                        updated_attr_map.put("CustomUserData", json.toString());
                        log.i("" + updated_attr_map);
                        endAttrRequest.setEndpointArn(endpointArn);
                        endAttrRequest.setAttributes(updated_attr_map);
                        client.setEndpointAttributes(endAttrRequest);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    catch (AmazonClientException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                return true;
            }

            @Override
            protected void onCancelled() {
                // キャンセル時の処理
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // 非同期処理終了後処理
            }
        }.execute(endpointArn);
    }
}
