// Stand-in for an outside program that cannot be had here (see the class comment); it talks to the console over loopback only.
package d5000;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the D5000 system, an outside program that reports back whether a file the console sent
 * it was taken: it calls the console's open interface
 * {@code /uploadFileOpenInterface/updateD5000FileStatus/{remoteIp}/{fileName}/{status}} (status 1 = taken)
 * and returns the console's answer ("1" updated, "0" not). The console's certificate is self-signed, so
 * this caller accepts any certificate; it is meant for loopback only.
 * <p>Usage: {@code java -cp ipfcst-stubs.jar d5000.D5000Caller https://127.0.0.1:9001 remoteIp fileName status [bearerToken]}.
 */
public class D5000Caller {

    public static String updateFileStatus(String consoleUrl, String remoteIp, String fileName, String status, String token) throws Exception {
        URL url = new URL(consoleUrl + "/uploadFileOpenInterface/updateD5000FileStatus/" + remoteIp + "/"
                + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20") + "/" + status);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (c instanceof HttpsURLConnection) {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            ((HttpsURLConnection) c).setSSLSocketFactory(ssl.getSocketFactory());
            ((HttpsURLConnection) c).setHostnameVerifier((h, s) -> true);
        }
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println(updateFileStatus(args[0], args[1], args[2], args[3], args.length > 4 ? args[4] : null));
    }
}
