package io.reactivex.p.b;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

/**
 * A scheduler which executes actions on a particular {@link Handler}.
 */
final class b_2 extends Scheduler {
    // Handler the actions are posted to.
    private final Handler b;
    // Whether worker messages are sent as asynchronous.
    private final boolean c;

    b_2(Handler handler, boolean async) {
        this.b = handler;
        this.c = async;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        run = RxJavaPlugins.onSchedule(run);

        // This is posted without a token, so only disposing the returned object removes it. No
        // worker-level batch removal covers it.
        b_3 scheduled = new b_3(b, run);
        b.postDelayed(scheduled, unit.toMillis(delay));

        return scheduled;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new a(b, c);
    }

    /**
     * A worker tags each message with itself, so that dispose() can drop all of its pending tasks in one
     * call.
     */
    private static final class a extends Scheduler.Worker {
        private final Handler a_4;
        private final boolean b;
        private volatile boolean c;

        a(Handler handler, boolean async) {
            this.a_4 = handler;
            this.b = async;
        }

        /**
         * NewApi is suppressed for Message.setAsynchronous, which the platform added in API 22.
         */
        @Override
        @SuppressLint("NewApi")
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker schedules nothing new.
            if (c) {
                return Disposables.disposed();
            }

            run = RxJavaPlugins.onSchedule(run);

            b_3 scheduled = new b_3(a_4, run);

            Message message = Message.obtain(a_4, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            // Asynchronous messages are not held back by the Looper's synchronization barriers.
            if (b) {
                message.setAsynchronous(true);
            }

            a_4.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose.
            if (c) {
                a_4.removeCallbacks(scheduled);
                return Disposables.disposed();
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            c = true;
            // c is set before removal, so a concurrent schedule() either sees it at the first check or
            // removes its own message at the re-check.
            a_4.removeCallbacksAndMessages(this /* token */);
        }

        @Override
        public boolean isDisposed() {
            return c;
        }
    }

    private static final class b_3 implements Runnable, Disposable {
        private final Handler a_4;
        private final Runnable b;
        private volatile boolean c; // Tracked solely for the disposed check.

        b_3(Handler handler, Runnable runnable) {
            this.a_4 = handler;
            this.b = runnable;
        }

        @Override
        public void dispose() {
            // This removes only messages not yet dispatched and does not stop a run already in
            // progress.
            a_4.removeCallbacks(this);
            c = true;
        }

        @Override
        public boolean isDisposed() {
            return c;
        }

        @Override
        public void run() {
            // A throwable from the task is caught and passed to RxJavaPlugins.onError instead of
            // propagating out of the Handler's dispatch.
            try {
                b.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }
    }
}
