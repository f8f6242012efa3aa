// Stand-in for androidx.webkit (AndroidX WebKit): wraps the platform WebMessagePort.
package androidx.webkit;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

public class WebMessagePortCompat {
    final WebMessagePort port;

    WebMessagePortCompat(WebMessagePort port) {
        this.port = port;
    }

    public void setWebMessageCallback(final WebMessageCallbackCompat callback) {
        port.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(WebMessagePort p, WebMessage message) {
                // Ports sent with a message are dropped here, while AndroidX hands them to the
                // callback.
                callback.onMessage(WebMessagePortCompat.this,
                        message == null ? null : new WebMessageCompat(message.getData(), null));
            }
        });
    }

    public void close() {
        port.close();
    }

    public abstract static class WebMessageCallbackCompat {
        public void onMessage(WebMessagePortCompat port, WebMessageCompat message) {
        }
    }
}
