/*
 * OkHttp cookie jar that can also be cleared and given a replacement cookie jar.
 */
package app.net;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    void clear();
    void setCookieJar(CookieJar cookieJar);
}
