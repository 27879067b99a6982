/*
 * Adapts the Apache HttpClient SSL socket factory so that it creates sockets from a platform TLS
 * context. Plain sockets come straight from that context's factory. Layered sockets first get the
 * requested host name written into the socket's address, are then wrapped in TLS, and are finally
 * checked against the browser-compatible host name verifier.
 */
package mobi.zenraria.ru.network;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustAllSocketFactory extends SSLSocketFactory {
    
    private javax.net.ssl.SSLSocketFactory mFactory;
    
    public TrustAllSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        // The superclass receives a null KeyStore. Passing null key managers, trust managers and
        // random source to init makes the TLS context use the platform defaults.
        super((KeyStore) null);
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);
            mFactory = ctx.getSocketFactory();
            setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            // ignore
        }
    }
    
    @Override
    public Socket createSocket() throws IOException {
        return mFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The host name is written into the address by reflection only on Honeycomb (API 11) and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setSocketHostName(socket, host);
        }
        Socket sslSocket = mFactory.createSocket(socket, host, port, autoClose);
        // Verification runs after the TLS socket is built, so a certificate that does not match
        // host makes this call throw instead of returning the socket.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }
    
    /**
     * Sets the host name of the socket's address through reflection.
     */
    private void setSocketHostName(Socket socket, String hostname) {
        try {
            // Writes the private hostName field of the socket's InetAddress directly; on any
            // reflection failure the socket is left unchanged.
            Field field = InetAddress.class.getDeclaredField("hostName");
            if (null != field) {
                field.setAccessible(true);
                field.set(socket.getInetAddress(), hostname);
            }
        } catch (Exception excp) {
            // ignore
        }
    }
}
