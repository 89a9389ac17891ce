package com.dratavia.kidreading.basic

import com.dratavia.kidreading.basic.bean.ConfigModel
import com.dratavia.kidreading.basic.net.ApiClient
import com.dratavia.kidreading.basic.net.rx.RetryWithDelay
import java.util.concurrent.Callable

/**
 * <p/>
 * 配置加载
 */

object ConfigLoader : Callable<ConfigModel?> {

    /**
     * Blocks until getConfig emits or fails, retries included (RetryWithDelay waits on another
     * thread); errors that get past RetryWithDelay(3) are only logged and give null.
     */
    override fun call(): ConfigModel? {
        var conf: ConfigModel? = null
        ApiClient.getInstance().getConfig()
                .retryWhen(RetryWithDelay(3))
                .doOnNext { c -> conf = c }
                .blockingSubscribe({ config ->
                    LogUtil.i(config)
                }, { e ->
                    LogUtil.i("config err:${e.toString()}")
                })
        return conf
    }
}
