/*
 * Hands out Android Looper objects from a small, lazily grown set of HandlerThreads so decoding
 * work can be spread over background threads. A caller takes a sequence number from nextIndex and
 * passes it to getLooper, which maps it by modulo onto a thread slot and starts that thread on
 * first use. The single instance is created on first access through the holder class. When a
 * thread has no Looper, the main Looper is returned instead.
 */
package app.decode;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 解码线程池：按序号轮询分配解码线程的Looper，线程按需创建
 */

public class FrameDecoderPool {

    private ArrayList threads;
    private AtomicInteger counter;

    /**
     * Number of slots that indices are spread over; with 4, indices 0..7 map to slots
     * 0,1,2,3,0,1,2,3.
     */
    private static int threadCount = 4;

    private FrameDecoderPool() {
        counter = new AtomicInteger(0);
        threads = new ArrayList();
    }

    public static FrameDecoderPool getInstance() {
        return FrameDecoderPool.SingletonHolder.INSTANCE;
    }

    abstract static class SingletonHolder {
        static final FrameDecoderPool INSTANCE = new FrameDecoderPool();
    }

    public int nextIndex() {
        // Returns the value before incrementing, so the first caller gets 0; the counter is
        // atomic, so concurrent callers get distinct numbers.
        return counter.getAndIncrement();
    }

    /**
     * Synchronized so two callers cannot both see a short list and start two threads for the same
     * slot.
     */
    public synchronized Looper getLooper(int index) {
        Looper looper = null;
        // Example: index 6 with 4 slots gives slot 2; a negative index gives a negative slot.
        int index2 = index % threadCount;
        // A new thread is appended at the end of the list, not stored at position index2: with an
        // empty list and index 3, the thread named "-3" lands at position 0.
        if(index2 >= threads.size()) {
            HandlerThread executor0 = new HandlerThread("FrameDecoderExecutor-" + index2);
            executor0.start();
            threads.add(executor0);
            // HandlerThread.getLooper waits until the started thread has prepared its Looper, and
            // gives null only if the thread is no longer alive.
            looper = executor0.getLooper();
            if(looper == null) {
                looper = Looper.getMainLooper();
            }
        } else {
            if(threads.get(index2) != null) {
                looper = ((HandlerThread)threads.get(index2)).getLooper();
                if(looper == null) {
                    looper = Looper.getMainLooper();
                }
            } else {
                looper = Looper.getMainLooper();
            }
        }
        return looper;
    }
}
