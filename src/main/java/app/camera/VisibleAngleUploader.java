/*
 * Gathers device identifiers and encrypts them with AES, then Base64-encodes them so they fit in a
 * query string. It also offers background tasks that send one HTTP GET and report whether it
 * succeeded. Callers fill the fields with collectDeviceInfo, call encryptFields, then build urlStr
 * and run a task, as OrientationDialog does.
 */
package app.camera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class VisibleAngleUploader {
    public String androidId, model, serial, brand, manufacturer;
    public String urlStr;
    public Context context;

    public VisibleAngleUploader(Context callerContext){
        context = callerContext;
    }

    /**
     * Replaces each of the five fields in place with its Base64-encoded ciphertext. It must run
     * once and only after collectDeviceInfo; a second call would encrypt the already encoded text.
     */
    public void encryptFields(){
        String key = "AES_KEY_16_BYTES";  // 128 bit key
        SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(), "AES");
        // On any crypto failure the method returns early. Fields encrypted before the failure stay
        // encrypted, and the rest keep their plain values.
        try {
            // Create cipher
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // One cipher serves all five fields because doFinal resets it to its initialized
            // state. With PKCS5 padding a 7-byte brand becomes one 16-byte block, which Base64
            // turns into 24 characters. Base64.DEFAULT also ends its output with a newline, which
            // URLEncoder sends as %0A.
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            // Base64 encode the encrypted data
            model = Base64.encodeToString(cipher.doFinal(model.getBytes()), Base64.DEFAULT);
            serial = Base64.encodeToString(cipher.doFinal(serial.getBytes()), Base64.DEFAULT);
            brand = Base64.encodeToString(cipher.doFinal(brand.getBytes()), Base64.DEFAULT);
            manufacturer = Base64.encodeToString(cipher.doFinal(manufacturer.getBytes()), Base64.DEFAULT);
            androidId = Base64.encodeToString(cipher.doFinal(androidId.getBytes()), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            // unimportant error;
            return;
        } catch (NoSuchPaddingException e) {
            // unimportant error;
            return;
        } catch (InvalidKeyException e) {
            // unimportant error;
            return;
        } catch (IllegalBlockSizeException e) {
            // unimportant error;
            return;
        } catch (BadPaddingException e) {
            // unimportant error;
            return;
        }
    }

    /**
     * brand, manufacturer and androidId are set before the check, so they are filled even when the
     * method returns false. model and serial are assigned only when both are non-empty.
     */
    public boolean collectDeviceInfo(){
        brand = Build.BRAND;
        manufacturer = Build.MANUFACTURER;
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.MODEL.equals("") || Build.SERIAL.equals("")) {
            return false;
        } else {
            model = Build.MODEL;
            serial = Build.SERIAL;
        }
        return true;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable(){
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * PingTask, ReachTask and ConnectCheckTask have the same body: one GET to strUrl[0] with
     * 10-second connect and read timeouts, answering Success or Fail.
     */
    public class PingTask extends AsyncTask<String, Integer, String> {
        public URL url;
        public HttpURLConnection conn;

        public String doInBackground(String... strUrl) {
            String response;
            try {
                url = new URL(strUrl[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000); //10 second
                conn.setReadTimeout(10000);
                // Opening the input stream sends the request. An HTTP error status or a malformed
                // URL raises an IOException, so Success means the server answered with a non-error
                // status. The response body is never read.
                conn.getInputStream();
                response = "Success";
            } catch (IOException e) {
              response = "Fail";
            } finally {
                // conn is still null if the URL could not be built, hence the check before
                // disconnect.
                if (conn != null) conn.disconnect();
            }
            return response;
        }
    }

    public class ReachTask extends AsyncTask<String, Integer, String> {
        public URL url;
        public HttpURLConnection conn;

        public String doInBackground(String... strUrl) {
            String response;
            try {
                url = new URL(strUrl[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000); //10 second
                conn.setReadTimeout(10000);
                conn.getInputStream();
                response = "Success";
            } catch (IOException e) {
                response = "Fail";
            } finally {
                if (conn != null) conn.disconnect();
            }
            return response;
        }
    }

    public class ConnectCheckTask extends AsyncTask<String, Integer, String> {
        public URL url;
        public HttpURLConnection conn;

        /**
         * This is the task OrientationDialog runs for the rotation-bug upload.
         */
        public String doInBackground(String... strUrl) {
            String response;
            try {
                url = new URL(strUrl[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000); //10 second
                conn.setReadTimeout(10000);
                conn.getInputStream();
                response = "Success";
            } catch (IOException e) {
                response = "Fail";
            } finally {
                if (conn != null) conn.disconnect();
            }
            return response;
        }
    }

}
