// Stand-in for androidx.webkit (AndroidX WebKit): a web message with its ports.
package androidx.webkit;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

/**
 * Unlike AndroidX, this stub keeps the ports but has no getPorts() to read them.
 */
public class WebMessageCompat {
    private final String data;
    private final WebMessagePortCompat[] ports;

    public WebMessageCompat(String data, WebMessagePortCompat[] ports) {
        this.data = data;
        this.ports = ports;
    }

    public String getData() {
        return data;
    }

    WebMessage toFramework() {
        if (ports == null) return new WebMessage(data);
        WebMessagePort[] framework = new WebMessagePort[ports.length];
        for (int i = 0; i < ports.length; i++) {
            framework[i] = ports[i].port;
        }
        return new WebMessage(data, framework);
    }
}
