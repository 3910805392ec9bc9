/*
 * Hostname verifier for Apache HttpClient's X509HostnameVerifier interface that adds no rules of
 * its own. Three overloads delegate to the browser-compatible verifier from SSLSocketFactory, and
 * the SSLSession overload delegates to the platform default of HttpsURLConnection. The void
 * overloads report a mismatch by throwing; the boolean one returns false.
 */
package com.draverel.motoboy;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CustomHostnameVerifier implements X509HostnameVerifier {

    @Override
    public void verify(String host, SSLSocket ssl)
            throws IOException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
    }

    @Override
    public void verify(String host, X509Certificate cert)
            throws SSLException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
    }

    @Override
    public void verify(String host, String[] cns,
                       String[] subjectAlts) throws SSLException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
    }

    @Override
    public boolean verify(String host, SSLSession ssls) {
        // Uses the platform default verifier rather than the browser-compatible one above, so the
        // matching rules can differ depending on which overload a caller invokes.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssls);
    }

}
