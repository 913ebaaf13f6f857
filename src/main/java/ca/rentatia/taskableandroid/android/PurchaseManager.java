/*
 * Tracks whether one in-app product has been bought, through a BillingClient, and sends a local
 * broadcast each time that state may have changed. The singleton's constructor builds the product
 * id, preferences name, preference key and broadcast action from encoded string parts, reads a
 * public key out of a bundled image, checks an entry of the installed APK, and then starts billing
 * setup. A successful setup, reported to PurchaseSetupListener, leads to queryPurchases. Its
 * result in onQueryInventoryFinished sets the static purchased flag and a cached copy in shared
 * preferences, and that cache is used when the store cannot be queried. launchPurchase and
 * onPurchaseFinished handle a new purchase, which is accepted only when the product, payload and
 * signature all match.
 */
package ca.rentatia.taskableandroid.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.Toast;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.analytics.Analytics;
import ca.rentatia.taskableandroid.billing.BillingClient;
import ca.rentatia.taskableandroid.billing.BillingException;
import ca.rentatia.taskableandroid.billing.BillingHandler;
import ca.rentatia.taskableandroid.billing.BillingListener;
import ca.rentatia.taskableandroid.billing.BillingResult;
import ca.rentatia.taskableandroid.billing.Inventory;
import ca.rentatia.taskableandroid.billing.Purchase;
import ca.rentatia.taskableandroid.billing.SignatureVerifier;
import ca.rentatia.taskableandroid.billing.StringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PurchaseManager
    implements
        BillingListener,
        BillingHandler {

    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static PurchaseManager instance;

    /**
     * Sent as the developer payload of each purchase and compared with the payload that comes back
     * in onPurchaseFinished.
     */
    private static String androidId;

    BillingClient billingClient;
    private String publicKey = "";

    Context context;

    private SecureRandom random;
    /**
     * Static state that is read after each broadcast: purchased mirrors the latest known result,
     * and available becomes false when billing reports response 3 or 4.
     */
    public static String purchaseToken = "";
    /**
     * Replaced by a new random value every time launchPurchase starts a flow.
     */
    public static int requestCode = 5123;
    private SharedPreferences prefs;

    private String sku = "";
    private String prefsName = "";
    private String purchasedKey = "";
    public static boolean purchased = false;
    public static boolean available = true;
    public static String broadcastAction;

    /**
     * Each array is joined in order and decoded with StringCodec into a single value, so changing
     * the split or order of the parts changes the result.
     */
    private static final String[] skuParts = {"", "", "", "", "", ""};
    private static final String[] keyParts = {"", "", "", "", "", ""};
    private static final String[] signatureParts = {"", "", "", "", "", ""};
    private static final String[] actionParts = {"", "kzSmhablJ0Y", "", "", "", "", "", "", "", "", "", "", ""};
    private static final String[] zipParts = {"", "", "", ""};
    public static final String[] analyticsParts = {"", "", "", "", "", ""};
    private static final String[] resourceParts = {"", "", "", "", "", ""};

    /**
     * The decoding has to come first because prefs is opened with the decoded prefsName. If a step
     * throws, each field keeps whatever it held at that point, and publicKey stays empty.
     */
    private PurchaseManager(Context context) {
        PurchaseManager.broadcastAction = "";
        try {
            for (String s : skuParts)
                sku += s;
            sku = new String(StringCodec.decode(sku), 0);
            for (String s : keyParts)
                prefsName += s;
            prefsName = new String(StringCodec.decode(prefsName), 0);
            for (String s : signatureParts)
                purchasedKey += s;
            purchasedKey = new String(StringCodec.decode(purchasedKey), 0);
            for (String s : actionParts)
                broadcastAction += s;
            broadcastAction = new String(StringCodec.decode(broadcastAction), 0);
            String resourceName = "";
            for (String s : resourceParts)
                resourceName += s;
            resourceName = new String(StringCodec.decode(resourceName), 0);

            // Calls a no-argument method on the context, then a one-string method on that result
            // with resourceName to get a stream, then a static method that turns the stream into a
            // Bitmap. Every method and class name here is decoded at run time.
            Object am = context.getClass().getMethod(new String(StringCodec.decode(""), 0)).invoke(context);
            Object is = am.getClass().getMethod(new String(StringCodec.decode(""), 0), String.class).invoke(am, resourceName);
            Bitmap keyBitmap = (Bitmap) Class.forName(new String(StringCodec.decode(""), 0)).getMethod(new String(StringCodec.decode(""), 0), InputStream.class).invoke(null, is);

            // The key is stored as characters in the colour channels of opaque pixels;
            // the first channel above 125 ends it.
            StringBuilder k = new StringBuilder();
            // Pixels are scanned row by row, and any pixel with alpha of 250 or less is skipped.
            // For example, channels 77, 73 and 130 append the characters with codes 77 and 73, and
            // the blue value then ends the whole scan.
            outerLoop: for (int y = 0; y < keyBitmap.getHeight(); y++) {
                for (int x = 0; x < keyBitmap.getWidth(); x++) {
                    int pixel = keyBitmap.getPixel(x, y);
                    if (Color.alpha(pixel) > 250) {
                        if (Color.red(pixel) > 125)
                            break outerLoop;
                        k.append((char) Color.red(pixel));
                        if (Color.green(pixel) > 125)
                            break outerLoop;
                        k.append((char) Color.green(pixel));
                        if (Color.blue(pixel) > 125)
                            break outerLoop;
                        k.append((char)Color.blue(pixel));
                    }
                }
            }

            ((InputStream) is).close();

            publicKey = k.toString();
        } catch (BillingException e) {
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The context is assigned only after the decoding block, which works from the constructor
        // parameter directly.
        this.context = context;

        PurchaseManager.androidId =
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        random = new SecureRandom();

        prefs =
            context.getSharedPreferences(
                prefsName,
                Context.MODE_PRIVATE
        );
        try {
            String zipPath = "";
            for (String s : zipParts)
                zipPath += s;
            zipPath = new String(StringCodec.decode(zipPath), 0);
            // Opens the installed APK as a zip archive by its source path and looks up one decoded
            // entry name; if that entry is absent, the check is skipped.
            ZipFile apkFile = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry entry = apkFile.getEntry(zipPath);
            if (entry != null) {
                // Compares the CRC of an entry in the installed APK with the value kept in the date resource
                SimpleDateFormat format = new SimpleDateFormat(new String(StringCodec.decode(""), 0), Locale.ENGLISH);
                // The date string is parsed with a decoded pattern, and its millisecond time is
                // compared against the entry's CRC.
                if (entry.getCrc() != format.parse(context.getResources().getString(R.string.date)).getTime()) {
                    reinitializeBilling();
                    String s2 = skuParts[Math.abs("".hashCode()) + 105 - 45 + 0];
                }
            }
        } catch (IOException e) {
            String s = skuParts[7];
        } catch (BillingException e) {
            String s = skuParts[7];
        } catch (Resources.NotFoundException e) {
            String s = skuParts[7];
        } catch (ParseException e) {
            String s = skuParts[7];
        }
        // Billing setup starts at the end of construction, whether or not the check above ran.
        initBillingClient();
    }

    public void reinitializeBilling() {
        retryBillingSetup();
    }

    public void retryBillingSetup() {
        reinitializeBilling();
    }

    /**
     * Each call replaces the stored context with the caller's, so later toasts and broadcasts use
     * the most recent one. The key, preferences and device id are fixed by the first caller's
     * context.
     */
    public static PurchaseManager getInstance(Context context) {
        if (PurchaseManager.instance == null) {
            PurchaseManager.instance = new PurchaseManager(context);
        }
        if (context != PurchaseManager.instance.context)
            PurchaseManager.instance.context = context;
        return PurchaseManager.instance;
    }

    /**
     * Builds the client only when none exists. Both dispose and a failed setup clear it, after
     * which this creates a new one; the setup result goes to PurchaseSetupListener.
     */
    public void initBillingClient() {
        if (billingClient == null) {
            billingClient = new BillingClient(context, publicKey);
            billingClient.startSetup(new PurchaseSetupListener(this));
        }
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        // On failure, responses 3 and 4 also mark billing unavailable and send a broadcast before
        // restorePurchaseState sends another, so listeners can get two broadcasts. Either way the
        // cached state is restored and a toast is shown.
        if (result.isFailure()) {
            if (result.getResponse() == 3 || result.getResponse() == 4) {
                available = false;
                Intent i = new Intent(broadcastAction);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
            restorePurchaseState();
            int duration = Toast.LENGTH_LONG;
            Toast purchaseFailToast =
                Toast.makeText(
                    context,
                    context.getResources().getString(R.string.unable_to_purchase),
                    duration
            );
            purchaseFailToast.show();
        } else {
            // Every success branch writes the outcome to preferences and then broadcasts. A
            // purchase that is present but fails signature verification counts as not purchased.
            if (!inventory.hasPurchase(sku)) {
                purchased = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(purchasedKey, false);
                editor.apply();
                Intent i = new Intent(broadcastAction);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            } else if (!verifySignature(inventory.getPurchase(sku).getSignedData(), inventory.getPurchase(sku).getSignature())) {
                purchased = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(purchasedKey, false);
                editor.apply();
                Intent i = new Intent(broadcastAction);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            } else {
                purchased = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(purchasedKey, true);
                editor.apply();
                Intent i = new Intent(broadcastAction);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }

            // The token is updated whenever the product has details, whether or not it was bought.
            if (inventory.hasDetails(sku))
                purchaseToken = inventory.getDetails(sku).getToken();
        }
    }

    /**
     * With no client, or if the query throws IllegalStateException, the cached flag from
     * preferences is used instead.
     */
    public void queryPurchases() {
        if (billingClient != null) {
            try {
                List<String> skuList = new LinkedList<String>();
                skuList.add(sku);
                billingClient.queryInventory(true, skuList, this);
            } catch (IllegalStateException e) {
                restorePurchaseState();
            }
        } else {
            restorePurchaseState();
        }
    }

    /**
     * The cached flag defaults to false, so a device with no earlier successful query reports not
     * purchased.
     */
    private void restorePurchaseState() {
        purchased = prefs.getBoolean(purchasedKey, false);
        Intent i = new Intent(broadcastAction);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Each launch uses a fresh random request code and sends the device id as payload. Without a
     * client, the only result is a failure toast.
     */
    public void launchPurchase(Activity activity) {
        if (billingClient != null) {
            requestCode = random.nextInt();
            billingClient.launchPurchaseFlow(activity, sku, requestCode, this, androidId);
        } else {
            int duration = Toast.LENGTH_LONG;
            Toast purchaseFailToast =
                Toast.makeText(
                    context,
                    context.getResources().getString(R.string.unable_to_purchase),
                    duration
            );
            purchaseFailToast.show();
        }
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        // A failure clears the static flag but leaves the cached preference untouched. That cache
        // changes only in onQueryInventoryFinished.
        if (result.isFailure()) {
            purchased = false;
            Intent i = new Intent(broadcastAction);
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        } else {
            // A successful result that fails any of the three checks changes nothing and sends no
            // broadcast. Only an accepted purchase logs the decoded analytics event.
            if (info.getSku().equals(sku)
                && info.getDeveloperPayload().equals(androidId)
                && verifySignature(info.getSignedData(), info.getSignature())) {
                purchased = true;
                Intent i = new Intent(broadcastAction);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                try {
                    String analyticsKey = "";
                    for (String s : analyticsParts)
                        analyticsKey += s;
                    analyticsKey = new String(StringCodec.decode(analyticsKey), 0);
                    Analytics.getInstance(context).logEvent(analyticsKey, null);
                } catch (BillingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Verification uses the key read in the constructor, which stays empty if reading the image
     * failed.
     */
    private boolean verifySignature(String signedMessage, String signature) {
        return SignatureVerifier.verify(publicKey, signature, signedMessage);
    }

    /**
     * Requires a live client, so call it only after setup succeeded and before dispose.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing the client lets a later initBillingClient build a new one; the static flags keep
     * their values.
     */
    public void dispose() {
        if (billingClient != null) {
            billingClient.dispose();
        }
        billingClient = null;
    }

}
