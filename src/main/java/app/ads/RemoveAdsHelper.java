/*
 * Tracks whether the single in-app product sku is owned, using the Play Billing client. The result
 * is reflected in removeAds, PrefStore, an AdInitializer property and a local broadcast. The
 * constructor loads the cached flag and starts a connection, and the setup and disconnect
 * callbacks reconnect with a growing delay. launchPurchaseFlow queries product details and opens
 * the purchase screen; the outcome reaches onPurchasesUpdated, which calls checkRemoveAdsStatus.
 * That method requeries owned purchases, uploads each one, verifies signatures, acknowledges new
 * purchases and updates the flag. consumePurchase consumes a valid purchase of sku and then
 * rechecks.
 */
package app.ads;

import core.AdInitializer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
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

public class RemoveAdsHelper implements PurchasesUpdatedListener, BillingClientStateListener {
    private static RemoveAdsHelper instance = null;
    private long delayMilliseconds = 1000;
    /**
     * True while an acknowledgement request is outstanding; its callback clears it whatever the
     * result.
     */
    private boolean acknowledgePurchasePending = false;
    private final BillingClient billingClient;
    private final String sku;
    /**
     * In-memory ownership flag; it starts from the persisted value and changes only in
     * checkRemoveAdsStatus.
     */
    private boolean removeAds;


    public RemoveAdsHelper(String productId) {
        // The persisted flag is applied before billing connects, so the last known state is in
        // effect until a status check completes.
        removeAds = PrefStore.getInstance().getBoolean("isRemoveAds", false);
        AdInitializer.setProperty(MyApplication.getAppContext(), "isRemoveAds", removeAds ? "True" : "False");
        sku = productId;

        PendingPurchasesParams.Builder params = PendingPurchasesParams.newBuilder();
        // Pending one-time purchases are allowed. Their purchase state is not 1, so they do not
        // set removeAds until they complete.
        params.enableOneTimeProducts();

        billingClient = BillingClient.newBuilder(MyApplication.getAppContext()).setListener(this).enablePendingPurchases(params.build()).build();
        // The connection result arrives later, in onBillingSetupFinished.
        billingClient.startConnection(this);
    }


    private PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT, and the bytes must hold an X.509-encoded RSA public key.
            // Malformed Base64 throws IllegalArgumentException, which isPurchaseValid catches.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }


    /**
     * Synchronized lazy creation bound to the product id "remove_ads"; the first call also starts
     * the billing connection.
     */
    public static synchronized RemoveAdsHelper getInstance() {
        if (instance == null) {
            instance = new RemoveAdsHelper("remove_ads");
        }
        return instance;
    }


    private boolean isPurchaseValid(Purchase purchase) {
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String key = JNIHelper.f();

        // An empty input, or any exception while decoding the key or verifying, gives false, so a
        // purchase counts only when its JSON verifies against the key.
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
        // waits run 1s, 2s, 4s and so on, until onBillingSetupFinished resets them to 1000 after a
        // 0 result.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            AppUtils.logDebug("RemoveAdsHelper", "retryBillingServiceConnection start");
            billingClient.startConnection(RemoveAdsHelper.this);
        }, delayMilliseconds);
        delayMilliseconds = Math.min(delayMilliseconds * 2, 9000_000); // at most 2.5 hours
    }


    private Boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] sig;
        try {
            // A malformed Base64 signature gives false before any signature work.
            sig = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            // Verifies an RSA signature with SHA-1 over the bytes of the original purchase JSON;
            // any failure returns false.
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(sig);
        } catch (Exception e) {
        }
        return false;
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // The codes are the billing response values 0 (OK), 1 (user canceled) and 7 (item already
        // owned).
        switch (billingResult.getResponseCode()) {
            case 0:
                if (purchases == null) {
                    AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated: Purchase list is null");
                    return;
                }
                AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated: OK");
                // The passed list is not read; checkRemoveAdsStatus queries purchases again and
                // decides from that result.
                checkRemoveAdsStatus();
                break;
            case 1:
                AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 7:
                AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                AppUtils.logDebug("RemoveAdsHelper", "onPurchasesUpdated [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
                break;
        }
    }


    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only response 0 counts as ready; any other result schedules a reconnect.
        if (billingResult.getResponseCode() == 0) {
            AppUtils.logDebug("RemoveAdsHelper", "onBillingSetupFinished BillingClient ready");
            delayMilliseconds = 1000;
        } else {
            AppUtils.logDebug("RemoveAdsHelper", "onBillingSetupFinished BillingClient error: " + billingResult.getDebugMessage());
            retryBillingConnection();
        }
    }


    @Override
    public void onBillingServiceDisconnected() {
        AppUtils.logDebug("RemoveAdsHelper", "onBillingServiceDisconnected");
        // A lost connection goes through the same growing delay as a failed setup.
        retryBillingConnection();
    }


    public void launchPurchaseFlow(Activity activity) {
        AppUtils.logDebug("RemoveAdsHelper", "Start RemoveAds");
        // Every billing entry point first requires billingClient.isReady() to be true and returns
        // early otherwise.
        if (!billingClient.isReady()) {
            AppUtils.logDebug("RemoveAdsHelper", "Billing Client Not Ready");
            ToastHelper.getInstance().showToast("Billing Client Not Ready, please try again later.");
            return;
        }

        List productList = new ArrayList<>();
        // Requests details for the one product id, of type inapp.
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        AppUtils.logDebug("RemoveAdsHelper", "Start queryProductDetailsAsync");
        billingClient.queryProductDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != 0) {
                AppUtils.logDebug("RemoveAdsHelper", "BillingClient queryProductDetailsAsync error: " + billingResult.getDebugMessage());
                return;
            }

            AppUtils.logDebug("RemoveAdsHelper", "BillingClient queryProductDetailsAsync OK");

            ProductDetails skuDetail = null;
            if (!skuDetailsList.isEmpty()) {
                for (Object o : skuDetailsList) {
                    ProductDetails it = (ProductDetails) o;
                    // Only the detail whose id equals sku is used; if none matches, nothing is
                    // launched and no message is shown.
                    if (it.getProductId().equals(sku)) {
                        skuDetail = it;
                        AppUtils.logDebug("RemoveAdsHelper", "SkuDetail found: " + it.getProductId());
                        break;
                    }
                }
            }

            if (skuDetail != null) {
                List flowParamsProductList = new ArrayList<>();
                flowParamsProductList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetail)
                        .build());

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(flowParamsProductList)
                        .build();
                AppUtils.logDebug("RemoveAdsHelper", "Start launchBillingFlow");
                // Opens the purchase screen over activity; the purchase outcome arrives later in
                // onPurchasesUpdated, not here.
                billingResult = billingClient.launchBillingFlow(activity, flowParams);
                if (billingResult.getResponseCode() != 0) {
                    AppUtils.logDebug("RemoveAdsHelper", "BillingClient launchBillingFlow error: " + billingResult.getDebugMessage());
                } else {
                    AppUtils.logDebug("RemoveAdsHelper", "BillingClient launchBillingFlow OK");
                }
            }
        });
    }


    // Consumes the verified remove-ads purchase, then refreshes the stored state
    public void consumePurchase() {
        if (!billingClient.isReady()) {
            AppUtils.logDebug("RemoveAdsHelper", "Billing Client Not Ready");
            return;
        }

        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();

        billingClient.queryPurchasesAsync(queryParams, (billingResult, list) -> {
            if (billingResult.getResponseCode() != 0) {
                AppUtils.logDebug("RemoveAdsHelper", "BillingClient response error: " + billingResult.getDebugMessage());
                return;
            }

            String purchaseToken = null;
            Purchase purchase;
            for (Object o : list) {
                purchase = (Purchase) o;
                for (String productId : (List<String>) purchase.getProducts()) {
                    // If several valid purchases of sku exist, the token of the last one in the
                    // list is used; with none, nothing is consumed.
                    if (productId.equals(sku) && isPurchaseValid(purchase)) {
                        purchaseToken = purchase.getPurchaseToken();
                    }
                }
            }

            if (purchaseToken != null) {
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                consumeParams.setPurchaseToken(purchaseToken);
                billingClient.consumeAsync(consumeParams.build(), (billingResult1, s) -> {
                    if (billingResult1.getResponseCode() != 0) {
                        AppUtils.logDebug("RemoveAdsHelper", "BillingClient response error: " + billingResult1.getDebugMessage());
                        return;
                    }
                    // Rechecking after consumption recomputes removeAds from the purchases that
                    // remain, which clears it unless another valid purchase of sku is still
                    // returned.
                    checkRemoveAdsStatus();
                });
            }
        });
    }


    public boolean isRemoveAds() {
        // Returns the in-memory flag, which holds the persisted value until a status check
        // completes.
        return removeAds;
    }


    /**
     * Every returned purchase is uploaded, whatever its product or state. removeAds is true only
     * for a purchase of sku whose getPurchaseState() is 1 (PURCHASED) and whose signature
     * verifies.
     */
    public void checkRemoveAdsStatus() {
        AppUtils.logDebug("RemoveAdsHelper", "Start removeAdsLookup");
        if (!billingClient.isReady()) {
            AppUtils.logDebug("RemoveAdsHelper", "Billing Client Not Ready");
            return;
        }

        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();

        billingClient.queryPurchasesAsync(queryParams, (billingResult, list) -> {
            if (billingResult.getResponseCode() != 0) {
                AppUtils.logDebug("RemoveAdsHelper", "BillingClient queryPurchasesAsync error: " + billingResult.getDebugMessage());
                return;
            }

            AppUtils.logDebug("RemoveAdsHelper", "BillingClient queryPurchasesAsync OK");
            boolean foundPurchase = false;
            for (Object o : list) {
                Purchase purchase = (Purchase) o;
                uploadPurchase(purchase);
                for (String it : (List<String>) purchase.getProducts()) {
                    if (it.equals(sku) && purchase.getPurchaseState() == 1 && isPurchaseValid(purchase)) {
                        foundPurchase = true;
                        // Purchase not acknowledged
                        if (!purchase.isAcknowledged() && !acknowledgePurchasePending) {
                            AppUtils.logDebug("RemoveAdsHelper", "Purchase not acknowledged");
                            // The flag is set before the asynchronous request, so a second check
                            // that arrives before the callback skips acknowledging.
                            acknowledgePurchasePending = true;

                            AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
                            acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
                            AppUtils.logDebug("RemoveAdsHelper", "Start acknowledgePurchase");
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), billingResult1 -> {
                                if (billingResult1.getResponseCode() != 0) {
                                    AppUtils.logDebug("RemoveAdsHelper", "BillingClient acknowledgePurchase error: " + billingResult1.getDebugMessage());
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
            // Only a change triggers the writes: the flag is persisted, pushed to AdInitializer as
            // "True" or "False" and announced by one local broadcast.
            if (removeAds != foundPurchase) {
                removeAds = foundPurchase;
                AppUtils.logDebug("RemoveAdsHelper", "isRemoveAds state changed " + (removeAds ? "true" : "false"));
                PrefStore.getInstance().putBoolean("isRemoveAds", removeAds);
                AdInitializer.setProperty(MyApplication.getAppContext(), "isRemoveAds", removeAds ? "True" : "False");
                LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(new Intent("com.hk43420.race668.REMOVE_ADS_CHANGED"));
            }
        });
    }


    public void uploadPurchase(Purchase purchase) {
        HashMap params;
        try {
            String orderId = purchase.getOrderId();
            String json = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            String state = "" + purchase.getPurchaseState();

            // 檢查快取的資料狀態，超過一小時就重新向 Server 查詢一次。
            String data = PrefStore.getInstance().getString("RemoveAdsHelper" + orderId, "");
            if (!data.isEmpty()) {
                try {
                    JSONObject root = new JSONObject(data);
                    // expire is written as a quoted string, and optLong converts it back to a
                    // number. A missing expire defaults to now, which fails the now < expire test
                    // and forces an upload; the cached signature must also match the current one.
                    long expire = root.optLong("expire", AppUtils.getGmtTimeMillis());
                    String dataStr = root.optString("data");
                    if (AppUtils.getGmtTimeMillis() < expire && dataStr.equals(signature)) {
                        AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase skip");
                        return;
                    }
                } catch (Exception e) {
                    // An entry that fails to parse is logged, and the upload goes ahead.
                    AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase Exception " + e.getMessage());
                }
            }

            params = new HashMap();
            // Each field passes through JNIHelper.d before it is sent.
            params.put("orderID", JNIHelper.d(orderId));
            params.put("json", JNIHelper.d(json));
            params.put("signature", JNIHelper.d(signature));
            params.put("state", JNIHelper.d(state));

            // The cache is written only from onNoUpdate and onSuccess; onMessage and onError leave
            // it unchanged, so the next status check posts again.
            new HttpHelper().postHttp("AndroidPurchase.ashx", 1, params, new HttpHelper.Callback() {
                @Override
                public void onNoUpdate(String httpTag, JSONObject response, long httpStatus) {
                    // An upload at time T stores expire T + 3,600,000, so a check 30 minutes later
                    // skips and one at 61 minutes posts again.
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
            // Any exception, including one from reading purchase fields or starting the request,
            // is logged and not rethrown, so the loop in checkRemoveAdsStatus goes on with the
            // next purchase.
            AppUtils.logDebug("RemoveAdsHelper", "uploadPurchase Exception " + e.getMessage());
        }
    }
}
