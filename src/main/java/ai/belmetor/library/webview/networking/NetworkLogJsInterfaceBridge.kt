/*
 * Connects a WebView page to native network logging: getNetworkMonitorScript builds JavaScript
 * that wraps XMLHttpRequest and fetch, and the page posts each request event to the object exposed
 * under JS_INTERFACE_NAME. onLogReceived maps the posted JSON to a NetworkLogModel.Builder with
 * the injected mapper and hands it to the NetworkLogHandler, while onLogFailed passes short error
 * texts straight to the handler's reportError. The body size limit is read from the interception
 * configuration when the script is built and is written into its text. Events arrive only when the
 * bridge is registered under network_log and the script has been evaluated in the page.
 */
package ai.belmetor.library.webview.networking

import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.NetworkInterceptionExternalServiceLocator
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.getOrLogAndReport

import android.webkit.JavascriptInterface

/**
 * The mapper returns null for JSON it cannot turn into a log, and the handler receives only
 * non-null builders.
 */
internal class NetworkLogJsInterfaceBridge(
    private val delegate: NetworkLogHandler,
    private val mapper: Mapper<String, NetworkLogModel.Builder?>
) {
    /**
     * Because these members are in the companion, the script text can be built without a bridge
     * instance. Both private helpers read the shared configuration on every call.
     */
    companion object {
        /**
         * Must match the name the script looks up as window.network_log. Under any other
         * registration name, notifyNative finds no bridge, writes a console warning and drops the
         * event.
         */
        const val JS_INTERFACE_NAME = "network_log"

        /**
         * The returned text is placed between double quotes in the script's JavaScript source and
         * becomes SIZE_EXCEEDED_PLACEHOLDER, the value sent in place of any body over the limit.
         * It is built from the same configured limit as MAX_BODY_SIZE.
         */
        private fun getSizeExceededPlaceholder(): String {
            return ai.belmetor.library.networkinterception.delegate.validate.BodyFallback.sizeExceededPlaceholder(
                getMaxBodySizeBytes()
            )
        }

        /**
         * Read fresh from the configuration provider each time. The script compares this limit
         * against body sizes that are character counts for strings and byte counts for Blob,
         * ArrayBuffer and FormData files.
         */
        private fun getMaxBodySizeBytes(): Long {
            return NetworkInterceptionExternalServiceLocator
                .configurationProvider
                .v2MaxAllowedBodySizeBytes
        }

        /**
         * Produces a self-invoking script that installs the monitor once per page window. A
         * navigation creates a new window, so the script has to be evaluated again after each page
         * load to keep monitoring, and requests made before it runs are not seen. The script also
         * sends gqlQueryName, taken from operationName of a JSON request body, and
         * serverErrorMessage, true when a JSON response has a non-empty errors array;
         * NetworkLogJsonMapper uses these to pick its GraphQL models.
         */
        fun getNetworkMonitorScript(): String {
            // Captured once, so the limit written into this script stays fixed even if the
            // configuration changes later. In the script, getSanitizedBody first replaces file
            // uploads and file-like downloads with FILE_CONTENT_PLACEHOLDER, then replaces any
            // body whose size exceeds this limit with the size placeholder; a size of 0 or null
            // skips the limit check. Example with a limit of 1000: a 1500-character JSON string is
            // sent as the placeholder, while a 900-character one is sent as is.
            val maxBodySizeBytes = getMaxBodySizeBytes()
            // For XHR, the replaced constructor returns a real XMLHttpRequest whose
            // setRequestHeader keeps lower-cased names, whose open records the method and URL, and
            // whose send posts request_start and then adds load, error, abort and timeout
            // listeners that post request_complete or request_error. For fetch, request_start goes
            // out before the real call, request_complete after it resolves, and request_error when
            // it rejects, after which the error is rethrown so page code still sees it. The fetch
            // response is read from a clone and skipped for file-like content, and Content-Length
            // stands in when the read length is 0.
            return """
(function() {
  // Idempotency guard - prevent duplicate initialization
  if (window.__belmetor_network_monitor_initialized) {
    return;
  }
  window.__belmetor_network_monitor_initialized = true;

  class WebViewNetworkMonitor {
  constructor() {
    // File handling configuration
    this.FILE_CONTENT_PLACEHOLDER = "multipart body was omitted";
    this.MAX_BODY_SIZE = $maxBodySizeBytes;
    this.SIZE_EXCEEDED_PLACEHOLDER = "${getSizeExceededPlaceholder()}";
    this.setupXHRMonitoring(); // Complementary monitoring for XHR/fetch
   //this.setupPerformanceMonitoring();  
    }

  setupPerformanceMonitoring() {
    // Process existing entries immediately
    this.processExistingEntries();

    // Set up observer for new entries
    if (window.PerformanceObserver) {
      const observer = new PerformanceObserver((list) => {
        list.getEntries().forEach(entry => {
          this.processResourceTimingEntry(entry);
        });
      });

      // Start observing resource timing entries
      observer.observe({ entryTypes: ['resource'] });
    }
  }

  processExistingEntries() {
    // Get all existing resource timing entries
    const entries = performance.getEntriesByType('resource');
    entries.forEach(entry => {
      this.processResourceTimingEntry(entry);
    });
  }

  processResourceTimingEntry(entry) {
     const data = {
      url: entry.name,
      method: this.getRequestMethod(entry),
      requestBodySize: entry.transferSize || 0,
      responseBodySize: entry.encodedBodySize || 0,
      responseCode: this.getResponseStatus(entry),
      startTime: entry.startTime,
      duration: entry.duration,
      // initiatorType: entry.initiatorType,
      // nextHopProtocol: entry.nextHopProtocol,
      // timing: {
      //   dnsLookup: entry.domainLookupEnd - entry.domainLookupStart,
      //   tcpConnection: entry.connectEnd - entry.connectStart,
      //   sslNegotiation: entry.secureConnectionStart ?
      //     entry.connectEnd - entry.secureConnectionStart : 0,
      //   timeToFirstByte: entry.responseStart - entry.requestStart,
      //   contentDownload: entry.responseEnd - entry.responseStart,
      //   total: entry.duration,
      // },
      // performance: {
      //   navigationType: performance.navigation.type,
      //   redirectCount: performance.navigation.redirectCount,
      //   pageLoadTime: performance.timing.loadEventEnd - performance.timing.navigationStart,
      // },

    };
    this.notifyNative({
      type: 'network',
      event: 'resource_timing',
      data: data,
    });
  }

  setupXHRMonitoring() {
    // Override XMLHttpRequest for additional details
    const originalXHR = window.XMLHttpRequest;
    const self = this;

    window.XMLHttpRequest = function () {
      const xhr = new originalXHR();

      // ===== Track request metadata =====
      xhr._requestHeaders = {};
      const originalSetRequestHeader = xhr.setRequestHeader;
      xhr.setRequestHeader = function (name, value) {
        // Store a lower-cased copy to avoid key duplicates due to case
        xhr._requestHeaders[name.toLowerCase()] = value;
        return originalSetRequestHeader.call(this, name, value);
      };

      const originalOpen = xhr.open;
      const originalSend = xhr.send;

      xhr.open = function (method, url) {
        this._method = method;
        this._url = url;
        return originalOpen.apply(this, arguments);
      };

      xhr.send = function (body) {
        this._requestBody = body;
        this._requestBodySize = self.getBodySize(body);
        const startTime = Date.now();

        // Notify request start (mirrors fetch behaviour)
        self.notifyNative({
          type: 'network',
          event: 'request_start',
          data: {
            url: this._url,
            method: this._method,
             requestBody: self.getSanitizedBody(
              this._requestBody, 
              self.isFileUpload(this._requestHeaders, this._requestBody),
              this._requestBodySize
            ),
            requestBodySize: this._requestBodySize,
            requestHeaders: this._requestHeaders,
            startTime,
          },
        }); 
        const notifyComplete = () => {
          const duration = Date.now() - startTime;
          const responseBody = this.responseType === '' || this.responseType === 'text' ? this.responseText ?? null : null;
          const responseBodySize = responseBody ? responseBody.length : 0;
          const isFileResponse = self.isFileDownload(
            this.getResponseHeader('Content-Type'), 
            parseResponseHeaders(this.getAllResponseHeaders())
          );

          self.notifyNative({
            type: 'network',
            event: 'request_complete',
            data: {
              url: this._url,
              method: this._method,
              requestBody: self.getSanitizedBody(
                this._requestBody, 
                self.isFileUpload(this._requestHeaders, this._requestBody),
                this._requestBodySize
              ),
              requestBodySize: this._requestBodySize,
              requestHeaders: this._requestHeaders,
              responseBody: self.getSanitizedBody(responseBody, isFileResponse, responseBodySize),
              responseBodySize,
              responseCode: this.status,
              responseHeaders: parseResponseHeaders(this.getAllResponseHeaders()),
              contentType: this.getResponseHeader('Content-Type'),
              errorDomain: null,
              errorCode: null,
              startTime,
              duration,
              gqlQueryName: self.extractGQLQueryName(this._requestBody),
              serverErrorMessage: self.extractServerError(responseBody),
            },
          });
        };

        const notifyError = (evtType) => {
          const duration = Date.now() - startTime;
          self.notifyNative({
            type: 'network',
            event: 'request_error',
            data: {
              url: this._url,
              method: this._method,
              requestBody: self.getSanitizedBody(
                this._requestBody, 
                self.isFileUpload(this._requestHeaders, this._requestBody),
                this._requestBodySize
              ),
              requestBodySize: this._requestBodySize,
              requestHeaders: this._requestHeaders,
              errorDomain: evtType,
              errorCode: this.status || null,
              startTime,
              duration,
            },
          });
        };

        this.addEventListener('load', () => notifyComplete());
        this.addEventListener('error', () => notifyError('error'));
        this.addEventListener('abort', () => notifyError('abort'));
        this.addEventListener('timeout', () => notifyError('timeout'));

        return originalSend.apply(this, arguments);
      };

      // Utility for parsing raw response headers into an object
      function parseResponseHeaders(raw) {
        const headers = {};
        if (!raw) return headers;
        raw.trim().split(/\r?\n/).forEach(line => {
          const index = line.indexOf(':');
          if (index > -1) {
            const key = line.slice(0, index).trim();
            const val = line.slice(index + 1).trim();
            headers[key] = val;
          }
        });
        return headers;
      }

      return xhr;
    };

    // Override fetch
    const originalFetch = window.fetch;
    window.fetch = async function (input, init = {}) {
      const startTime = Date.now();
      const url = typeof input === 'string' ? input : input.url;
      const method = init.method || (typeof input === 'string' ? 'GET' : input.method);
      const requestBody = init.body;
      const requestBodySize = self.getBodySize(requestBody);
      const isFileRequest = self.isFileUpload(init.headers || {}, requestBody);
      // Notify request start
      self.notifyNative({
        type: 'network',
        event: 'request_start',
        data: {
          url,
          method,
          requestBody: self.getSanitizedBody(requestBody, isFileRequest, requestBodySize),
          requestBodySize,
          requestHeaders: init.headers || {},
          startTime,
        },
      }); 
      

      try {
        const response = await originalFetch.apply(this, arguments);

        const contentType = response.headers.get('Content-Type');
        const responseHeaders = Object.fromEntries(response.headers.entries());
        const isFileResponse = self.isFileDownload(contentType, responseHeaders);

        // Clone response so we can read body without consuming it
        let responseBody = null;
        let responseBodySize = 0;
        
        if (!isFileResponse) {
            try {
              responseBody = await response.clone().text();
              responseBodySize = responseBody.length;
            } catch (_) {
              // ignore body parsing errors (e.g. non-text / streaming)
            }
        }

        if (responseBodySize === 0) {
           const len = response.headers.get('Content-Length');
           if (len) responseBodySize = parseInt(len, 10);
        }

        const gqlQueryName = self.extractGQLQueryName(requestBody);
        const duration = Date.now() - startTime;

        self.notifyNative({
          type: 'network',
          event: 'request_complete',
          data: {
            url,
            method,
            requestBody: self.getSanitizedBody(requestBody, isFileRequest, requestBodySize),
            requestBodySize,
            responseBody: self.getSanitizedBody(responseBody, isFileResponse, responseBodySize),
            responseBodySize,
            responseCode: response.status,
            requestHeaders: init.headers || {},
            responseHeaders: responseHeaders,
            contentType,
            startTime,
            duration,
            gqlQueryName,
            serverErrorMessage: self.extractServerError(responseBody),
            errorDomain: null,
            errorCode: null,
          },
        });

        return response;
      } catch (error) {
        const duration = Date.now() - startTime;


        self.notifyNative({
          type: 'network',
          event: 'request_error',
          data: {
            url,
            method,
            requestBody: self.getSanitizedBody(requestBody, isFileRequest, requestBodySize),
            requestBodySize,
            errorDomain: error.name,
            errorCode: error.code,
            requestHeaders: init.headers || {},
            startTime,
            duration,
          },
        });

        throw error;
      }
    };
  }

  getRequestMethod(entry) {
    return entry.requestMethod || 'GET';
  }

  getResponseStatus(entry) {
    return entry.responseStatus || 200;
  }

  extractGQLQueryName(requestBody) {
    try {
      const data = JSON.parse(requestBody);
      return data?.operationName || null;
    } catch (e) {
      return null;
    }
  }

  extractServerError(responseBody) {
    try {
      const data = JSON.parse(responseBody);
      return data?.errors && data.errors?.length > 0;
    } catch (e) {
      return null;
    }
  }

  // Robust body size calculator for common body types
  getBodySize(body) {
    if (!body) return 0;
    if (typeof body === 'string') return body.length;
    if (body instanceof Blob) return body.size;
    if (body instanceof ArrayBuffer) return body.byteLength;
    if (body instanceof FormData) {
      let size = 0;
      body.forEach(value => {
        if (typeof value === 'string') {
          size += value.length;
        } else if (value instanceof Blob) {
          size += value.size;
        }
      });
      return size;
    }
    if (body instanceof URLSearchParams) return body.toString().length;
    try {
      return JSON.stringify(body).length;
    } catch (_) {
      return 0;
    }
  }

  // Helper methods to detect and handle file operations
  isFileUpload(headers, body) {
    // Check for file upload indicators
    const contentType = headers['content-type'] || headers['Content-Type'] || '';
    return contentType.includes('multipart/form-data') || 
           contentType.includes('application/octet-stream') ||
           (body instanceof FormData && this.hasFileInFormData(body));
  }

  isFileDownload(contentType, responseHeaders) {
    // Check for file download indicators
    const contentTypeHeader = contentType || '';
    const contentDisposition = responseHeaders['content-disposition'] || responseHeaders['Content-Disposition'] || '';
    
    return contentTypeHeader.includes('application/octet-stream') ||
           contentTypeHeader.includes('application/pdf') ||
           contentTypeHeader.includes('image/') ||
           contentTypeHeader.includes('video/') ||
           contentTypeHeader.includes('audio/') ||
           contentDisposition.includes('attachment') ||
           contentDisposition.includes('filename');
  }

  hasFileInFormData(formData) {
    // Check if FormData contains file objects
    let hasFile = false;
    formData.forEach(value => {
      if (value instanceof File || value instanceof Blob) {
        hasFile = true;
      }
    });
    return hasFile;
  }

  getSanitizedBody(body, shouldExclude, bodySize = null) {
    // First check if it should be excluded (file handling)
    if (shouldExclude) {
      return this.FILE_CONTENT_PLACEHOLDER;
    }
    
    // Then check size limit using the provided bodySize
    if (bodySize && bodySize > this.MAX_BODY_SIZE) {
      return this.SIZE_EXCEEDED_PLACEHOLDER;
    }
    
    return body;
  }

  // >>> UPDATED: centralized bridge call here
  notifyNative(message) {
  const bridge = window.network_log; 
  if (!bridge) { try { console.warn('Belmetor-WebView: native bridge not available'); } catch(_){}; return; }
    try {
      const jsonStr = JSON.stringify(message);
        if (message && message.event === 'request_error') {
        const d = (message && message.data) || {};
        const code = Number(d.responseCode);
        const errorText =
        (d.serverErrorMessage === true
        ? 'server_error'
        : (typeof d.serverErrorMessage === 'string' ? d.serverErrorMessage : null)) ||
        d.errorDomain ||
        (Number.isFinite(code) ? 'HTTP ' + code : 'request_error');
        if (window.network_log && window.network_log.onLogFailed) {
          window.network_log.onLogFailed(errorText);
        }
      } else {
        if (window.network_log && window.network_log.onLogReceived) {
          window.network_log.onLogReceived(jsonStr);
        }
      }
    } catch (e) {
      if (bridge && bridge.onLogFailed) {
          bridge.onLogFailed("Bridge Error: " + e.toString());
      }
    }
  }
}

  const networkMonitor = new WebViewNetworkMonitor();
})();
"""
        }
    }

    /**
     * The script calls this for every request_error event, with one text instead of JSON. A true
     * serverErrorMessage gives server_error and a string one is passed as is; otherwise the text
     * is errorDomain, then HTTP plus a finite responseCode, then request_error. Example: an XHR
     * timeout arrives as timeout, and a rejected fetch arrives as the error's name, such as
     * TypeError. The script also calls this with a Bridge Error: prefix when serializing or
     * calling the bridge throws.
     */
    @JavascriptInterface
    fun onLogFailed(errorMessage: String) {
        // No log builder is created on this path, so for a failed request only its earlier
        // request_start event reaches the handler as a log.
        delegate.reportError(errorMessage)
    }

    /**
     * Receives request_start and request_complete messages as JSON text. WebView calls
     * JavascriptInterface methods on its own background thread, not the main thread, so the
     * handler must tolerate that. Both message kinds carry url and startTime, so both normally
     * become builders, and each is handed to the handler.
     */
    @JavascriptInterface
    fun onLogReceived(json: String) {
        // A mapper exception is logged and reported through getOrLogAndReport and turned into the
        // null fallback. A null result, whether from that or from the mapper rejecting the JSON,
        // skips the handler and falls through to the run block.
        runCatching { mapper.map(json) }
            .getOrLogAndReport(null, "Failed to parse network log", true)
            ?.also { delegate.handleNetworkLog(it) }
            ?: run {
                // Logged for every null outcome, including JSON the mapper rejects without
                // throwing, such as a message with an empty url.
                BelmetorSDKLogger.e("Belmetor-WebView", "Something error while parsing json")
            }
    }
}
