/*
 * Keeps one lazily built thread pool behind static execute and shutdown calls, and shutdown
 * discards the instance so the next execute builds a fresh one. Tasks queue up to 256 deep, and
 * threads beyond the core count start only when that queue is full. A rejected task is logged and
 * reported as false rather than thrown.
 */
package com.dratavia.tonic

import com.dratavia.kidreading.basic.log.Logger2
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class TonicThreadPool private constructor() {

    companion object {

        @Volatile
        private var instance: TonicThreadPool? = null
        private val taskQueue: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>(256)
        private val cpuCount: Int = Runtime.getRuntime().availableProcessors()

        /**
         * 核心线程数 取cpuCount-1与8中较小值，最小为3
         */
        val corePoolSize = Math.max(3, Math.min(cpuCount - 1, 8))

        /**
         * With 4 CPUs this is 9 and the core size is max(3, min(3, 8)) = 3; with 12 CPUs it is 25
         * and the core size is 8.
         */
        private val maxPoolSize = cpuCount * 2 + 1



        /**
         * 执行任务
         */
        fun execute(task: Runnable) = getInstance().submitTask(task)

        /**
         * 线程中断
         */
        fun shutdown() {
            getInstance().shutdownExecutor()
            instance = null
        }

        fun getInstance(): TonicThreadPool {
            // Double-checked locking: the volatile read skips the lock once the pool is built, and
            // the second check stops two threads from both creating a pool.
            return instance ?: synchronized(TonicThreadPool::class) {
                instance ?: TonicThreadPool().also { instance = it }
            }
        }
    }



    private val executor: ExecutorService = ThreadPoolExecutor(
        corePoolSize,
        maxPoolSize,
        30,
        TimeUnit.SECONDS,
        taskQueue,
        TonicThreadFactory()
    )

    /**
     * Core threads also exit after 30 idle seconds, so an idle pool holds no threads.
     */
    init {
        (executor as ThreadPoolExecutor).allowCoreThreadTimeOut(true)
    }

    private class TonicThreadFactory : ThreadFactory {
        private val group: ThreadGroup
        private val threadNumber = AtomicInteger(1)

        companion object {
            private const val namePrefix = "pool-tonic-thread-"
        }

        init {
            val s = System.getSecurityManager()
            group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup
        }

        override fun newThread(r: Runnable): Thread {
            val t = Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0)
            // New threads inherit daemon state and priority from the creating thread, so both are
            // reset here.
            if (t.isDaemon) t.isDaemon = false
            if (t.priority != Thread.NORM_PRIORITY) t.priority = Thread.NORM_PRIORITY
            return t
        }
    }


    private fun submitTask(task: Runnable): Boolean {
        return try {
            executor.execute(task)
            true
        } catch (e: Throwable) {
            Logger2.withTag("TonicThreadPool").error(e, "execute  task error:${e.message}")
            false
        }
    }

    private fun shutdownExecutor() {
        try {
            // shutdownNow interrupts running tasks and drops queued ones; errors are only logged.
            executor.awaitTermination(0, TimeUnit.MILLISECONDS)
            executor.shutdownNow()
        } catch (e: Exception) {
            Logger2.withTag("TonicThreadPool").error(e, "execute  ------------ shutdown error = ${e.message}")
        }
    }


}
