package com.dratavia.kidreading.basic.net

import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.bean.BaseResult
import com.dratavia.kidreading.basic.bean.ConfigModel
import com.dratavia.kidreading.basic.bean.Order
import com.dratavia.kidreading.basic.bean.OrderModel
import com.dratavia.kidreading.basic.bean.OrderStatus
import com.dratavia.kidreading.basic.bean.TicketModel
import com.dratavia.kidreading.basic.bean.UserDevice
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app backend, relative to UrlConfig.getBaseUrl(); pingback batches go to the stats URL.
 */
interface ApiService {

    /** The app config, not wrapped in BaseResult. */
    @GET("api/config")
    fun getConfig(): Observable<ConfigModel>

    /** Advertising id and push token of this device. */
    @POST("api/user/device")
    fun uploadUserDevice(@Body device: UserDevice): Observable<BaseResult<Any>>

    @POST("api/order")
    fun createOrder(@Body order: Order): Observable<BaseResult<OrderModel>>

    @GET("api/order/status")
    fun getOrderStatus(@Query("order_number") orderNumber: String): Observable<BaseResult<OrderStatus>>

    /** sdk_ticket for WeChat QR-code login. */
    @GET("api/wechat/ticket")
    fun getWxTicket(): Observable<BaseResult<TicketModel>>

    /** One chunk of a recording for speech scoring; sid is the session id. */
    @POST("api/speech/audio")
    fun uploadAudio(@Body body: RequestBody, @Header("sid") channel: String?): Observable<Response<ResponseBody>>

    /** A batch of pingbacks, posted to the stats URL. */
    @POST
    fun uploadGroupPingback(@Url url: String = BaseApplication.getContext().getUrlConfig().getStatsUrl(),
                            @Body body: RequestBody): Observable<Response<ResponseBody>>
}
