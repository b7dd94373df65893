package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier that delegates to the platform's default hostname check.
 */
public final class SystemHostnameVerifier implements HostnameVerifier
{
    /**
     * Gives the same verdict as the process-wide default HostnameVerifier at call time.
     */
    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
