package app.ads;

import I0.h_2;
import I0.j_2;
import I0.p_2;
import ads.AdInitializer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.hk43420.race668.MyApplication;
import com.hk43420.race668.libs.JNIHelper;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the removeAds flag. Every change is mirrored to PrefStore key "isRemoveAds" and to the
 * AdInitializer property of the same name.
 */
public class RemoveAdsHelper implements I0.o_2, h_2 {
    private static RemoveAdsHelper instance = null;
    private long delayMilliseconds = 1000;
    private boolean acknowledgePurchasePending = false;
    private final a_2 billingClient;
    private final String sku;
    private boolean removeAds;


    public RemoveAdsHelper(String productId) {
        // The stored flag is loaded first so isRemoveAds() has a value before any billing result
        // arrives.
        removeAds = PrefStore.getInstance().getBoolean("isRemoveAds", false);
        AdInitializer.setProperty(MyApplication.getAppContext(), "isRemoveAds", removeAds ? "True" : "False");
        sku = productId;

        e_2.a_2 params = e_2.c();
        params.b();

        billingClient = a_2.e(MyApplication.getAppContext()).c(this).b(params.a()).a();
        billingClient.h(this);
    }


    /**
     * Expects a Base64 X.509 key. A bad key spec becomes IOException, which isPurchaseValid turns
     * into false.
     */
    private PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64Util.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }


    public static synchronized RemoveAdsHelper getInstance() {
        if (instance == null) {
            instance = new RemoveAdsHelper("remove_ads");
        }
        return instance;
    }


    /**
     * A purchase counts as valid only when the signed data, key and signature are all non-empty
     * and verification succeeds. Any exception gives false.
     */
    private boolean isPurchaseValid(Purchase purchase) {
        String signedData = purchase.b();
        String signature = purchase.f();
        String key = JNIHelper.f();

        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(key) || TextUtils.isEmpty(signature)) {
            return false;
        }

        try {
            return verifySignature(decodePublicKey(key), signedData, signature);
        } catch (Exception e) {
        }
        return false;
    }


    private void retryBillingConnection() {
        AppUtils.logDebug("RemoveAdsHelper", "retryBillingServiceConnection in " + delayMilliseconds + "ms");
        // The retry is posted on the main looper. The current delay is used before it doubles, so
        // waits run 1s, 2s, 4s and so on, until b() resets them to 1000 after a 0 result.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            AppUtils.logDebug("RemoveAdsHelper", "retryBillingServiceConnection start");
            billingClient.h(RemoveAdsHelper.this);
        }, delayMilliseconds);
        delayMilliseconds = Math.min(delayMilliseconds * 2, 9000_000); // at most 2.5 hours
    }


    private Boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] sig;
        try {
            // A malformed Base64 signature gives false rather than throwing.
            sig = Base64Util.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes() uses the platform default charset.
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(sig);
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Only a 0 result with a non-null list triggers a status check. The list itself is not read,
     * because the status comes from a fresh query. Results 1 and 7 are only logged.
     */
    @Override
    public void a(d_2 billingResult, List purchases) {
        switch (billingResult.b()) {
            case 0:
                if (purchases == null) {
                    AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated: Purchase list is null");
                    return;
                }
                AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated: OK");
                checkRemoveAdsStatus();
                break;
            case 1:
                AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 7:
                AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated [" + billingResult.b() + "]: " + billingResult.a());
                break;
        }
    }


    @Override
    public void b(d_2 billingResult) {
        // A 0 result resets the backoff delay. Any other result schedules another connection
        // attempt.
        if (billingResult.b() == 0) {
            AppUtils.logDebug("RemoveAdsHelper", "onBillingSetupFinished BillingClient ready");
            delayMilliseconds = 1000;
        } else {
            AppUtils.logDebug("RemoveAdsHelper", "onBillingSetupFinished BillingClient error: " + billingResult.a());
            retryBillingConnection();
        }
    }


    @Override
    public void c() {
        AppUtils.logDebug("RemoveAdsHelper", "onBillingServiceDisconnected");
        retryBillingConnection();
    }


    public void launchPurchaseFlow(Activity activity) {
        AppUtils.logDebug("RemoveAdsHelper", "Start RemoveAds");
        // Every billing entry point first requires billingClient.c() to be true and returns early
        // otherwise.
        if (!billingClient.c()) {
            AppUtils.logDebug("RemoveAdsHelper", "Billing Client Not Ready");
            ToastHelper.getInstance().showToast("Billing Client Not Ready, please try again later.");
            return;
        }

        List productList = new ArrayList<>();
        productList.add(g_2.b_2.a().b(sku).c("inapp").a());
        g_2 params = g_2.a().b(productList).a();
        AppUtils.logDebug("RemoveAdsHelper", "Start queryProductDetailsAsync");
        billingClient.f(params, (billingResult, skuDetailsList) -> {
            if (billingResult.b() != 0) {
                AppUtils.logDebug("RemoveAdsHelper", "BillingClient queryProductDetailsAsync error: " + billingResult.a());
                return;
            }

            AppUtils.logDebug("RemoveAdsHelper", "BillingClient queryProductDetailsAsync OK");

            // When no product matches sku, or the list is empty, nothing is launched and the user
            // sees no message.
            f_2 skuDetail = null;
            if (!skuDetailsList.isEmpty()) {
                for (Object o : skuDetailsList) {
                    f_2 it = (f_2) o;
                    if (it.b().equals(sku)) {
                        skuDetail = it;
                        AppUtils.logDebug("RemoveAdsHelper", "SkuDetail found: " + it.b());
                        break;
                    }
                }
            }

            if (skuDetail != null) {
                List flowParamsProductList = new ArrayList<>();
                flowParamsProductList.add(c_2.b_2.a()
                        .b(skuDetail)
                        .a());

                c_2 flowParams = c_2.a()
                        .b(flowParamsProductList)
                        .a();
                AppUtils.logDebug("RemoveAdsHelper", "Start launchBillingFlow");
                billingResult = billingClient.d(activity, flowParams);
                if (billingResult.b() != 0) {
                    AppUtils.logDebug("RemoveAdsHelper", "BillingClient launchBillingFlow error: " + billingResult.a());
                } else {
                    AppUtils.logDebug("RemoveAdsHelper", "BillingClient launchBillingFlow OK");
                }
            }
        });
    }


    // Consumes the verified remove-ads purchase, then refreshes the stored state
    public void consumePurchase() {
        if (!billingClient.c()) {
            AppUtils.logDebug("RemoveAdsHelper", "Billing Client Not Ready");
            return;
        }

        p_2 queryParams = p_2.a()
                .b("inapp")
                .a();

        billingClient.g(queryParams, (billingResult, list) -> {
            if (billingResult.b() != 0) {
                AppUtils.logDebug("RemoveAdsHelper", "BillingClient response error: " + billingResult.a());
                return;
            }

            // If several valid purchases match sku, the token of the last one wins and only that
            // purchase is consumed.
            String purchaseToken = null;
            Purchase purchase;
            for (Object o : list) {
                purchase = (Purchase) o;
                for (String productId : (List<String>) purchase.c()) {
                    if (productId.equals(sku) && isPurchaseValid(purchase)) {
                        purchaseToken = purchase.e();
                    }
                }
            }

            if (purchaseToken != null) {
                j_2.a_2 consumeParams = j_2.b();
                consumeParams.b(purchaseToken);
                billingClient.b(consumeParams.a(), (billingResult1, s) -> {
                    if (billingResult1.b() != 0) {
                        AppUtils.logDebug("RemoveAdsHelper", "BillingClient response error: " + billingResult1.a());
                        return;
                    }
                    // A status check after consuming clears removeAds when no other valid purchase
                    // remains.
                    checkRemoveAdsStatus();
                });
            }
        });
    }


    public boolean isRemoveAds() {
        return removeAds;
    }


    /**
     * Every returned purchase is uploaded, whatever its product or state. removeAds is true only
     * for a purchase of sku whose d() is 1 and whose signature verifies.
     */
    public void checkRemoveAdsStatus() {
        AppUtils.logDebug("RemoveAdsHelper", "Start removeAdsLookup");
        if (!billingClient.c()) {
            AppUtils.logDebug("RemoveAdsHelper", "Billing Client Not Ready");
            return;
        }

        p_2 queryParams = p_2.a()
                .b("inapp")
                .a();

        billingClient.g(queryParams, (billingResult, list) -> {
            if (billingResult.b() != 0) {
                AppUtils.logDebug("RemoveAdsHelper", "BillingClient queryPurchasesAsync error: " + billingResult.a());
                return;
            }

            AppUtils.logDebug("RemoveAdsHelper", "BillingClient queryPurchasesAsync OK");
            boolean foundPurchase = false;
            for (Object o : list) {
                Purchase purchase = (Purchase) o;
                uploadPurchase(purchase);
                for (String it : (List<String>) purchase.c()) {
                    if (it.equals(sku) && purchase.d() == 1 && isPurchaseValid(purchase)) {
                        foundPurchase = true;
                        // Purchase not acknowledged
                        if (!purchase.g() && !acknowledgePurchasePending) {
                            AppUtils.logDebug("RemoveAdsHelper", "Purchase not acknowledged");
                            acknowledgePurchasePending = true;

                            I0.a_2.a_3 acknowledgePurchaseParams = I0.a_2.b();
                            acknowledgePurchaseParams.b(purchase.e());
                            AppUtils.logDebug("RemoveAdsHelper", "Start acknowledgePurchase");
                            billingClient.a(acknowledgePurchaseParams.a(), billingResult1 -> {
                                if (billingResult1.b() != 0) {
                                    AppUtils.logDebug("RemoveAdsHelper", "BillingClient acknowledgePurchase error: " + billingResult1.a());
                                } else {
                                    AppUtils.logDebug("RemoveAdsHelper", "BillingClient acknowledgePurchase OK");
                                }
                                acknowledgePurchasePending = false;
                            });
                        }
                    }
                }
            }

            if (foundPurchase == true) {
                AppUtils.logDebug("RemoveAdsHelper", "Purchase found");
            } else {
                AppUtils.logDebug("RemoveAdsHelper", "Purchase not found");
            }
            // The flag is saved and the REMOVE_ADS_CHANGED Intent is sent only when the value
            // actually changes.
            if (removeAds != foundPurchase) {
                removeAds = foundPurchase;
                AppUtils.logDebug("RemoveAdsHelper", "isRemoveAds state changed " + (removeAds ? "true" : "false"));
                PrefStore.getInstance().putBoolean("isRemoveAds", removeAds);
                AdInitializer.setProperty(MyApplication.getAppContext(), "isRemoveAds", removeAds ? "True" : "False");
                d0.a_2.b(MyApplication.getAppContext()).d(new Intent("com.hk43420.race668.REMOVE_ADS_CHANGED"));
            }
        });
    }


    /**
     * Results are cached per order under "RemoveAdsHelper"+orderId. The upload is skipped while
     * the cached expiry lies ahead and the cached signature equals the current one.
     */
    public void uploadPurchase(Purchase purchase) {
        HashMap params;
        try {
            String orderId = purchase.a();
            String json = purchase.b();
            String signature = purchase.f();
            String state = "" + purchase.d();

            // 檢查快取的資料狀態，超過一小時就重新向 Server 查詢一次。
            String data = PrefStore.getInstance().getString2("RemoveAdsHelper" + orderId, "");
            if (!data.isEmpty()) {
                try {
                    JSONObject root = new JSONObject(data);
                    // The expiry is written as a quoted string, which optLong converts. A missing
                    // expiry defaults to now, which fails the "<" test, so the purchase is
                    // uploaded again.
                    long expire = root.optLong("expire", AppUtils.getGmtTimeMillis());
                    String dataStr = root.optString("data");
                    if (AppUtils.getGmtTimeMillis() < expire && dataStr.equals(signature)) {
                        AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase skip");
                        return;
                    }
                } catch (Exception e) {
                    // A cache entry that cannot be parsed falls through to a fresh upload.
                    AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase Exception " + e.getMessage());
                }
            }

            params = new HashMap();
            params.put("orderID", JNIHelper.d(orderId));
            params.put("json", JNIHelper.d(json));
            params.put("signature", JNIHelper.d(signature));
            params.put("state", JNIHelper.d(state));

            new HttpHelper().postHttp("AndroidPurchase.ashx", 1, params, new HttpHelper.Callback() {
                @Override
                public void onNoUpdate(String httpTag, JSONObject response, long httpStatus) {
                    // The cache is written only here and in onSuccess, one hour ahead. After
                    // onError or onMessage the next check uploads again.
                    String data = "{\"expire\": \"" + AppUtils.getMillisAfterHours(1) + "\", \"data\": \"" + signature + "\"}";
                    PrefStore.getInstance().putString("RemoveAdsHelper" + orderId, data);
                    AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase onNoUpdate");
                }

                @Override
                public void onMessage(String httpTag, String message, JSONObject response, long httpStatus) {
                    AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase onMessage");
                }

                @Override
                public void onError(String httpTag, String message, long httpStatus) {
                    AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase onError " + message);
                }

                @Override
                public void onFinish(String httpTag) {
                    AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase onFinish");
                }

                @Override
                public void onStart(String httpTag) {
                    AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase onStart");
                }

                @Override
                public void onSuccess(String httpTag, JSONObject response, long httpStatus) {
                    String data = "{\"expire\": \"" + AppUtils.getMillisAfterHours(1) + "\", \"data\": \"" + signature + "\"}";
                    PrefStore.getInstance().putString("RemoveAdsHelper" + orderId, data);
                    AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase onSuccess");
                }
            });
        } catch (Exception e) {
            AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase Exception " + e.getMessage());
        }
    }
}
