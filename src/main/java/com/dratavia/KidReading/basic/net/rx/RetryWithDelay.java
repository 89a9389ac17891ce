/*
 * Shaped as a retryWhen handler for an Rx stream. Each upstream error is answered with a timer
 * that triggers a resubscription after a delay, until the retry limit is passed and the error is
 * passed on.
 */
package com.dratavia.kidreading.basic.net.rx;

import com.dratavia.kidreading.basic.log.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    private static final int[] RETRY_DELAYS = new int[]{100/*0.1s*/, 100/*0.1s*/, 200/*0.2s*/, 300/*0.3s*/,
            500/*0.5s*/, 800/*0.8s*/, 1300/*1.3s*/, 2100/*2.1s*/, 2400/*2.4s*/, 5500/*5.5s*/, 8900/*8.9s*/,
            14400/*14.4s*/, 23300/*23.3s*/, 37700/*37.7s*/, 61000/*61.0s*/ };
    private static int DELAY_COUNT = RETRY_DELAYS.length;
    private final int maxRetries;
    private long delay;
    /**
     * Counts all errors seen by this instance and is never reset, so streams sharing one instance
     * also share the limit.
     */
    private int retryCount;
    private boolean useBackoff;

    public RetryWithDelay(final int maxRetries) {
        this(maxRetries, 300, true);
    }

    public RetryWithDelay(final int maxRetries, int delayMillis, boolean useBackoff) {
        this.maxRetries = maxRetries;
        this.delay = delayMillis;
        this.useBackoff = useBackoff;
        this.retryCount = 0;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> inputObservable) {
        return inputObservable.flatMap(throwable -> {
            // With backoff the nth retry waits RETRY_DELAYS[n]: the first 100 ms, the second 200
            // ms, the fourteenth 61000 ms, and from the fifteenth on 10000 ms. Without backoff
            // every retry waits the constructor's delay.
            if (++retryCount <= maxRetries) {
                Logger.tag("RxRetry").debugObject("网络发生异常,将在 " + delay + " ms 后重试连接网络, 重试次数是:   " + retryCount);
                if (useBackoff) {
                    if (retryCount <= DELAY_COUNT - 1) {
                        delay = RETRY_DELAYS[retryCount];
                    } else {
                        delay = 10 * 1000;
                    }
                }
                return Observable.timer(delay, TimeUnit.MILLISECONDS);
            }

            // Past maxRetries the original error is passed downstream, ending the retries.
            return Observable.error(throwable);
        });
    }

}
