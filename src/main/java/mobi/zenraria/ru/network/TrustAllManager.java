/*
 * Checks server and client certificate chains by handing each one to the platform's default X509
 * trust manager. That manager is built on the first check and then shared by every instance. Both
 * checks reach it through the synchronized systemManager() method.
 */
package mobi.zenraria.ru.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

    final TrustAllSocketFactory factory;
    
    TrustAllManager(TrustAllSocketFactory factory) {
        this.factory = factory;
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain the platform manager rejects throws CertificateException out of this method, so
        // the chain is refused.
        systemManager().checkServerTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemManager().checkClientTrusted(chain, authType);
    }

    /**
     * Null until the first check fills it in, and reads and writes happen only inside the
     * synchronized method.
     */
    private static X509TrustManager systemManager;

    /** The platform's trust manager, which checks a chain against the system's certificates; loaded once. */
    private static synchronized X509TrustManager systemManager() throws CertificateException {
        if (systemManager == null) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default trust store.
                tmf.init((KeyStore) null);
                // Only the first manager returned is kept, and the cast expects it to be an
                // X509TrustManager.
                systemManager = (X509TrustManager) tmf.getTrustManagers()[0];
            } catch (GeneralSecurityException e) {
                // Setup failures surface as a rejected certificate, and because the cached field
                // stays null, the next check tries again.
                throw new CertificateException(e);
            }
        }
        return systemManager;
    }
}
