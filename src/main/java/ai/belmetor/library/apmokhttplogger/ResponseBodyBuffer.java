package ai.belmetor.library.apmokhttplogger;

import ai.belmetor.library.networkv2.BodyBufferHelper;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Buffers a response body up front so its size and text can be read without taking the bytes from
 * the app.
 */
class ResponseBodyBuffer {

    private final Buffer buffer;

    public ResponseBodyBuffer(ResponseBody body) throws IOException {
        BufferedSource source = body.source();
        // requesting to buffer as much as possible from the stream
        final long maxResponseSize = Integer.MAX_VALUE;
        source.request(maxResponseSize);
        buffer = source.getBuffer();
    }

    public String readBodyText() {
        // The size check runs before decoding, so oversized bodies are never turned into a String.
        if (!BodyBufferHelper.isBodySizeAllowed(buffer.size())) {
            return "Body omitted due to its large size > 1MB";
        }
        Charset utf8 = Charset.forName("UTF-8");
        // cloning the buffer so that reading does not consume it
        return buffer.clone().readString(utf8);
    }

    public long getBodySize() {
        return buffer.size();
    }
}
