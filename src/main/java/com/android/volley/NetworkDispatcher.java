package com.android.volley;

import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * Provides a thread for performing network dispatch.
 * 提供用于执行网络分发的线程
 */
public class NetworkDispatcher extends Thread {
    /** The queue of requests to service. */
    private final BlockingQueue<Request> mQueue; // 待分发的请求任务队列
    /** The network interface for processing requests. */
    private final Network mNetwork; // 网络请求处理的接口
    /** The cache to write to. */
    private final Cache mCache; // 缓存类
    /** For posting responses and errors. */
    private final ResponseDelivery mDelivery; // 请求响应回调的传递类
    /** Used for telling us to die. */
    private volatile boolean mQuit = false;

    public NetworkDispatcher(BlockingQueue<Request> queue, Network network, Cache cache, ResponseDelivery delivery) {
        mQueue = queue;
        mNetwork = network;
        mCache = cache;
        mDelivery = delivery;
    }

    /**
     * The flag is set before the interrupt so that a take() woken by it sees mQuit as true and
     * run() returns.
     */
    public void quit() {
        mQuit = true;
        // 结束线程的阻塞
        interrupt();
    }
    @Override
    public void run() {
        // Background priority keeps network dispatch from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Request request;
            try {
                request = mQueue.take(); // Retrieves and removes the head of this queue, waiting if necessary until an element becomes available.
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    return;
                }
                // An interrupt without quit() having set mQuit is ignored, and the loop blocks on
                // the queue again.
                continue;
            }
            try {
                request.addMarker("network-queue-take");// 设置信息，表示执行了网络请求

                // If the request was cancelled already, do not perform the network request.
                if (request.isCanceled()) {  // 如果请求任务已经被取消，则直接结束该任务，即标记为finish
                    // A cancelled request is finished without a network call and without any
                    // response or error delivery.
                    request.finish("network-discard-cancelled");
                    continue;
                }
                // Tag the request (if API >= 14)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // tag the request;如果是4.0以上的设备
                    // Traffic from this thread is counted under the request's tag until the next
                    // request sets its own.
                    TrafficStats.setThreadStatsTag(request.getTrafficStatsTag()); // 标志请求的，可以根据统计
                }

                NetworkResponse networkResponse = mNetwork.performRequest(request);// 执行请求任务，返回请求响应
               // 至此，请求已经完成，已经返回了请求响应
                request.addMarker("network-http-complete"); // 请求完成，跟踪信息
                // If the server returned 304 AND we delivered a response already, we're done,
                // and the Delivery mechanism will have already been notified.
                if (networkResponse.notModified && request.hasHadResponseDelivered()) { // 服务器返回304且已经分发过响应，则直接结束
                    // A 304 for a request that already had a response delivered adds nothing, so
                    // it is finished without parsing or a second delivery.
                    request.finish("not-modified");
                    continue;
                }

                // Parse the response here on the worker thread.
                Response response = request.parseNetworkResponse(networkResponse);  // 根据返回的结果，解析并封装成Response
                request.addMarker("network-parse-complete");

                // Write to cache if applicable.
                if (request.shouldCache() && response.cacheEntry != null) { // 如果是可以缓存的且缓存条目不为空，则将结果写入缓存
                    // Written only when the request allows caching and parsing produced an entry.
                    mCache.put(request.getCacheKey(), response.cacheEntry);
                    request.addMarker("network-cache-written");
                }

                // Post the response back.
                request.markDelivered(); // 标记请求已经分发过响应
                mDelivery.postResponse(request, response);// 分发请求响应
            } catch (VolleyError volleyError) {
                // The request may turn the error into a more specific one before it is posted.
                handleError(request, volleyError);
            } catch (Exception e) {
                VolleyLog.e(e, "Unhandled exception %s", e.toString());
                // Any other exception is still reported to the caller as a VolleyError, and the
                // dispatcher thread keeps running.
                mDelivery.postError(request, new VolleyError(e));
            }
        }
    }

    /**
     * 处理错误，解析后交给分发类回调
     * @param request 错误请求对象
     * @param error 错误类
     */
    private void handleError(Request<?> request, VolleyError error) {
        error = request.parseNetworkError(error);
        // 具体和主线程交互的实现类
        mDelivery.postError(request, error);
    }
}
