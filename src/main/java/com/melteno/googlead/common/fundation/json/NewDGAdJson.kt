/*
 * Loads an ad configuration, keeping a parsed copy in memory and a decrypted copy on disk, and
 * hands it as a string to one listener on the main thread. asyncRequestConfig first passes
 * tryBeginProcessing, then reads a fallback config (memory, cache file, then decrypted asset
 * files) on a single background thread. Back on the main thread it either delivers that fallback
 * or sends a POST carrying any saved ETag. A good response is decrypted, cached and delivered; the
 * error response, network error, setup failure and decrypt failure paths deliver the fallback
 * instead. requestStateLock guards mReq and isProcessingConfig, and deliverConfig clears the
 * processing flag after the listener runs.
 */
package com.melteno.googlead.common.fundation.json

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdCryptUtils
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.fetchStringValue
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * 广告配置守护类
 * 1. 异步化：通过线程池将 Base64 解码和 AES 解密移出主线程。
 * 2. 内存热区：已有解析好的 JSONObject 时直接使用，不再读取磁盘。
 * 3. 缓存校验：请求时携带 ETag 进行远程校验。
 */
class NewDGAdJson(context: Context) {

    // 配置动态更新的监听器
    private var dgAdJsonListener: DGAdJsonListener? = null

    // 所属进程的上下文
    private val mContext: Context = context.applicationContext

    // 内存缓存：存储已经解析好的 Json 对象，下次读取时生效 (Volatile保证多线程可见性)
    @Volatile private var mJsonObject: JSONObject? = null

    // 本地配置更新时间戳
    @Volatile private var mUpdateTime: Long = 0

    // 配置过期时间戳
    @Volatile private var mExpireTime: Long = 0

    // 当前正在执行或加载中的请求 (用于防止并发请求)
    private var mReq: DGAdJsonObjectRequest? = null

    // 锁对象，保护 mReq 与 isProcessingConfig 的读写
    private val requestStateLock = Any()

    // 标识是否正在进行网络请求或本地读取，防止频繁多次回调
    @Volatile private var isProcessingConfig = false

    // 配置文件是否合法可用
    @Volatile var isValid: Boolean = true
        /**
         * Only the request's error listener changes this, setting it to false on an
         * AuthFailureError; nothing in this class sets it back to true.
         */
        private set

    /**
     * 处理配置文件（IO 操作、解析操作）的线程池
     * 空闲线程会超时回收，不常驻。
     */
    private val configExecutor: ThreadPoolExecutor = ThreadPoolExecutor(
        1,                  // 核心线程数为 1，任务串行执行
        1,                  // 最大线程数为 1
        30L, TimeUnit.SECONDS, // 空闲 30s 后回收
        LinkedBlockingQueue<Runnable>(),
        ThreadFactory { r -> Thread(r, "DGAd-ConfigIo") }
    ).apply {
        // Lets the single thread exit after 30 s idle. The unbounded queue makes tasks submitted
        // while it is busy wait their turn, so one cycle's fallback read and server processing run
        // in order.
        allowCoreThreadTimeOut(true)
    }

    companion object {
        // 仪表盘基础参数
        private const val VERSION_INFO = "4.3.0"
    }

    // 初始化代码块
    init {
        // Logged once per instance, when it is constructed.
        DGAdLog.d("Version", "melteno_ad_common_version : $VERSION_INFO")
    }

    /**
     * 远程配置更新监听
     */
    interface DGAdJsonListener {
        /**
         * 配置文件获取成功
         *
         * @param result 当前可用配置的 Json 字符串
         */
        fun onSuccess(result: String)
    }

    /**
     * True while nothing has loaded yet (mUpdateTime is 0). After a load it is true only once an
     * expiry is set and has passed. For example, mUpdateTime=1000 with mExpireTime=0 gives false,
     * so tryBeginProcessing refuses the call.
     */
    private fun isDirty(): Boolean {
        if (mUpdateTime > 0) {
            return mExpireTime > 0 && mExpireTime <= System.currentTimeMillis()
        }
        return true
    }

    /**
     * 绑定监听器
     */
    fun setDgAdJsonListener(dgAdJsonListener: DGAdJsonListener) {
        this.dgAdJsonListener = dgAdJsonListener
    }

    /**
     * 异步拉取并处理配置文件
     */
    fun asyncRequestConfig(
        context: Context,
        url: String,
        requestBody: JSONObject,
        defaultFilePath: String,
        allPath: String,
        country: String
    ) {
        // 调试国家覆盖
        val originCountryCode = fetchStringValue("debug_country_config", "")
        // A non-empty debug override wins. With an empty override and country "US", "US" is used.
        val useCountryCode = if (TextUtils.isEmpty(originCountryCode)) country else originCountryCode.orEmpty()

        // The 32-character hex MD5 of the url is followed by the country code, so each url/country
        // pair gets its own cache file and ETag key.
        val finalFileName = String.format("%s%s", md5(url), useCountryCode)
        val cacheFilePath = DGAdFileHelper.getFilePath(mContext, finalFileName)
        // [Etag保存KEY]
        val etag = String.format("ETAG_%s", finalFileName)

        // Read once on the calling thread, so the background and main-thread steps of this cycle
        // see the same value.
        val isOnlyUseLocalConfig = DataTransferStation.isOnlyUseLocalConfig

        // 后台读取 Assets 时使用全局上下文，避免持有页面上下文
        val globalContext = context.applicationContext?.run { this } ?: context

        // 1. 配置未过期、已有请求或处理在进行时直接返回
        if (!tryBeginProcessing()) {
            // A refused call gets no callback of its own. Only a cycle already in flight will call
            // the listener.
            return
        }

        // 2. 将所有本地配置的 IO、decode、解析扔到后台串行线程池
        configExecutor.execute {
            val startTime = SystemClock.elapsedRealtime()

            // 后台读取本地缓存与本地保存的 ETag
            val fallbackConfig = try {
                // The fallback is prepared before any network work, so every later failure path
                // has something to deliver.
                loadFallbackConfig(
                    cacheFilePath = cacheFilePath,
                    defaultFilePath = defaultFilePath,
                    allPath = allPath,
                    context = globalContext,
                    useCountryCode = useCountryCode,
                    isOnlyUseLocalConfig = isOnlyUseLocalConfig
                )
            } catch (e: Exception) {
                DGAdLog.e("NewDGAdJson", "兜底配置读取异常: ${e.message}")
                FallbackConfig.EMPTY
            }

            // 写入内存缓存
            mJsonObject = fallbackConfig.jsonObject

            // No ETag is sent in local-only mode. Otherwise one is sent only when the cache file
            // exists (see loadRequestEtag).
            val localEtag = if (isOnlyUseLocalConfig) null else loadRequestEtag(cacheFilePath, etag)

            DGAdLog.d("NewDGAdJson", "本地配置后台准备完成: ${SystemClock.elapsedRealtime() - startTime}ms")

            // 3. 读取完成后，切回主线程发起网络请求或直接回调
            DGAdHandler.postInMain {
                if (isOnlyUseLocalConfig) {
                    // Whatever the fallback found is delivered, including null, which reaches the
                    // listener as "null".
                    deliverConfig(fallbackConfig.data)
                } else {
                    startNetworkRequest(
                        url = url,
                        requestBody = requestBody,
                        cacheFilePath = cacheFilePath,
                        cacheEtagKey = etag,
                        localEtag = localEtag,
                        fallbackConfig = fallbackConfig
                    )
                }
            }
        }
    }

    /**
     * 发起网络配置请求
     */
    private fun startNetworkRequest(
        url: String,
        requestBody: JSONObject,
        cacheFilePath: String,
        cacheEtagKey: String,
        localEtag: String?,
        fallbackConfig: FallbackConfig
    ) {
        if (DataTransferStation.settings.isDebuggerEnabled) {
            DGAdLog.d("DGAdJson", "请求链接:$url")
            DGAdLog.d("DGAdJson", "请求参数:$requestBody")
        }

        // [配置请求]
        // 声明在 try 外，便于异常时释放活动请求
        var request: DGAdJsonObjectRequest? = null

        try {
            // request is a var declared outside the lambdas so both listeners can read it; it is
            // assigned by the time they run.
            request = DGAdJsonObjectRequest(Request.Method.POST, url, requestBody, Response.Listener { response ->
                clearActiveRequest(request)

                // 服务端返回错误时不落盘，直接回调兜底配置
                if (response.has("error")) {
                    // A response with an "error" key is neither written to disk nor counted as an
                    // update, so mUpdateTime stays unchanged.
                    DGAdLog.e("DGAdJson", "请求失败")
                    deliverFallbackConfig(fallbackConfig)
                } else {
                    // 拿到当前请求回来的 ETag 签名
                    val responseEtag = request?.getResponseEtag()

                    // 4. 解密 Base64、AES、JSON 解析与本地硬盘写入
                    // 统统保留在后台串行线程跑：
                    configExecutor.execute {
                        // The ETag is read from the request before switching threads. Decryption
                        // and disk work then happen off the main thread.
                        processServerConfig(
                            response = response,
                            cacheFilePath = cacheFilePath,
                            cacheEtagKey = cacheEtagKey,
                            responseEtag = responseEtag,
                            fallbackConfig = fallbackConfig
                        )
                    }
                }
            }, Response.ErrorListener { error ->
                clearActiveRequest(request)

                // 拦截错误
                DGAdLog.e("DGAdJson", error.toString())
                if (error is AuthFailureError) {
                    // 鉴权失败，标记配置不可用
                    isValid = false
                }

                // ETag 命中时视为配置已更新，随后回调兜底数据
                if (request?.isEtagMatch() == true) {
                    // An ETag match is treated as a fresh load. Setting mUpdateTime makes isDirty
                    // return false, and the delivered fallback comes from memory, the cache file
                    // or the assets.
                    mUpdateTime = System.currentTimeMillis()
                }
                deliverFallbackConfig(fallbackConfig)
            })

            // Volley's own cache is turned off. Caching here relies on the cache file and the
            // saved ETag instead.
            request.setShouldCache(false)
            request.setRequestEtag(localEtag)
            // The request is registered before it is queued, so a concurrent tryBeginProcessing
            // already sees mReq as non-null.
            setActiveRequest(request)

            // A null network instance throws into the catch below, which clears mReq and delivers
            // the fallback.
            val network = DGAdNetwork.getInstance(mContext)
                ?: throw IllegalArgumentException("DGAdNetwork 初始化失败")
            network.addToRequestQueue(request)
        } catch (e: Exception) {
            // request is null if the constructor threw. In that case clearActiveRequest only
            // clears mReq when mReq is also null.
            clearActiveRequest(request)
            DGAdLog.e("NewDGAdJson", "配置请求创建异常: ${e.message}")
            deliverFallbackConfig(fallbackConfig)
        }
    }

    /**
     * 处理服务端返回的最新配置。该方法运行在后台串行线程。
     */
    private fun processServerConfig(
        response: JSONObject,
        cacheFilePath: String,
        cacheEtagKey: String,
        responseEtag: String?,
        fallbackConfig: FallbackConfig
    ) {
        val startTime = SystemClock.elapsedRealtime()
        try {
            // 解密 Base64、AES、JSON 解析与本地硬盘写入，均在后台串行线程执行。
            val encryptedData = response.optString("encrypted") // 通常返回的是加密数据

            // The data is Base64-decoded and then AES-decrypted. A missing "encrypted" key yields
            // an empty string from optString. Any decode, decrypt or parse error falls to the
            // catch and delivers the fallback.
            val decryptedData = DGAdCryptUtils.aes128CBCDecrypt(DGAdCryptUtils.base64ToData(encryptedData))
            val decryptedContent = String(decryptedData, StandardCharsets.UTF_8)

            // 解析新获取的配置
            val configJsonObject = JSONObject(decryptedContent)
            // Memory is updated before the disk write, so the new config is used and delivered
            // even if writing fails.
            mJsonObject = configJsonObject
            mUpdateTime = System.currentTimeMillis()

            // 落盘并记录新 ETag
            if (DGAdFileHelper.writeFile(cacheFilePath, decryptedContent)) {
                // The ETag is saved only after the file is written, which keeps the stored ETag
                // and the cached file in step. apply() persists it asynchronously.
                if (responseEtag != null) {
                    mContext.getSharedPreferences("NewDGAdJson", Context.MODE_PRIVATE)
                        .edit()
                        .putString(cacheEtagKey, responseEtag)
                        .apply()
                }
            }

            DGAdLog.d("NewDGAdJson", "服务端配置后台处理完成: ${SystemClock.elapsedRealtime() - startTime}ms")
            deliverConfig(decryptedContent)
        } catch (e: Exception) {
            DGAdLog.e("NewDGAdJson", "服务端配置处理异常: ${e.message}")
            // deliverFallbackConfig also replaces mJsonObject with the fallback's object.
            deliverFallbackConfig(fallbackConfig)
        }
    }

    /**
     * 读取兜底配置：内存缓存优先，其次服务端下发的缓存文件，最后使用接入方本地 Assets 配置。
     */
    private fun loadFallbackConfig(
        cacheFilePath: String,
        defaultFilePath: String,
        allPath: String,
        context: Context,
        useCountryCode: String,
        isOnlyUseLocalConfig: Boolean
    ): FallbackConfig {
        // 命中内存热区
        mJsonObject?.let { cachedJson ->
            return FallbackConfig(cachedJson.toString(), cachedJson)
        }

        // The memory copy is returned as its toString form. The cache file is skipped in
        // local-only mode.
        if (!isOnlyUseLocalConfig && DGAdFileHelper.isFileExists(cacheFilePath)) {
            // 读取服务端配置写入的缓存文件
            val cacheDecryptData = DGAdFileHelper.readFile(cacheFilePath)
            // A cache file that cannot be parsed falls through to the asset defaults.
            parseFallbackConfig(cacheDecryptData)?.let { return it }
        }

        // 读取接入方本地默认配置
        var assetsDecryptData = getAssetsData(defaultFilePath, context)
        parseFallbackConfig(assetsDecryptData)?.let { return it }

        DGAdLog.e("NewDGAdJson", "当前国家不存在有效默认配置 $useCountryCode , 使用all")
        // allPath is the last resort. If it fails too, EMPTY is returned.
        assetsDecryptData = getAssetsData(allPath, context)
        return parseFallbackConfig(assetsDecryptData) ?: FallbackConfig.EMPTY
    }

    /**
     * 从接入方 Assets 读取本地配置：
     * 返回解密后的字符串内容（如果存在）
     */
    private fun getAssetsData(filePath: String, context: Context): String? {
        // Asset content is expected to be Base64 text of AES-encrypted data. Decrypt exceptions
        // are not caught here; the caller turns them into EMPTY without trying allPath.
        val assetsData = DGAdFileHelper.readAssetFileData(context, filePath)
        return if (!TextUtils.isEmpty(assetsData)) {
            val assetsDecryptData = DGAdCryptUtils.aes128CBCDecrypt(DGAdCryptUtils.base64ToData(assetsData!!))
            String(assetsDecryptData, StandardCharsets.UTF_8)
        } else {
            DGAdLog.e("NewDGAdJson", "严重问题: 本地配置获取为空!!!")
            null
        }
    }

    /**
     * 解析兜底配置：保证本地来源与返回给业务方的字符串始终同源。
     */
    private fun parseFallbackConfig(rawData: String?): FallbackConfig? {
        // Null or very short strings are rejected. For example "{}" has length 2 and returns null.
        if (rawData == null || rawData.length <= 2) return null

        return try {
            // Malformed text or JSON that is not an object throws JSONException and returns null.
            FallbackConfig(rawData, JSONObject(rawData))
        } catch (exception: JSONException) {
            null
        }
    }

    /**
     * 读取接口专用 ETag：仅当本地缓存文件存在时才返回已保存的 ETag。
     */
    private fun loadRequestEtag(cacheFilePath: String, cacheEtagKey: String): String? {
        // No ETag is sent without a cache file, so a matched ETag always has a local file behind
        // it.
        if (!DGAdFileHelper.isFileExists(cacheFilePath)) {
            return null
        }
        return try {
            mContext.getSharedPreferences("NewDGAdJson", Context.MODE_PRIVATE)
                .getString(cacheEtagKey, null)
        } catch (exception: Exception) {
            DGAdLog.e("NewDGAdJson", "读取配置 ETag 异常: ${exception.message}")
            null
        }
    }

    /**
     * 成功或兜底回调后释放处理锁。
     */
    private fun finishProcessing() {
        // Called only from deliverConfig, after the listener has run.
        synchronized(requestStateLock) {
            isProcessingConfig = false
        }
    }

    /**
     * 统一回调兜底配置（内存、缓存文件或 Assets）。
     */
    private fun deliverFallbackConfig(fallbackConfig: FallbackConfig) {
        // A null jsonObject clears the memory cache, so the next cycle reads from disk or assets
        // again.
        mJsonObject = fallbackConfig.jsonObject
        if (fallbackConfig.data == null) {
            DGAdLog.e("NewDGAdJson", "未获取到有效的服务端、缓存或本地配置")
        }
        deliverConfig(fallbackConfig.data)
    }

    /**
     * 在主线程中执行统一接口下发并释放业务锁。
     */
    private fun deliverConfig(data: String?) {
        DGAdHandler.postInMain {
            try {
                // A null config reaches the listener as the literal string "null".
                dgAdJsonListener?.onSuccess(data ?: "null")
            } finally {
                // Runs even if the listener throws or no listener is set, so the next cycle is not
                // blocked.
                finishProcessing()
            }
        }
    }

    /**
     * [线程安全] 尝试进入请求状态：
     * 1. 当前配置已经在有效期内时，跳过请求；
     * 2. 已有主接口请求正在执行时，跳过重复请求；
     * 3. 配置处理尚未完成时，跳过重复回调。
     */
    private fun tryBeginProcessing(): Boolean {
        synchronized(requestStateLock) {
            // A call is refused when the config is not dirty, a request is registered, or a cycle
            // is still unfinished.
            if (!isDirty() || mReq != null || isProcessingConfig) {
                return false
            }
            // The flag is set inside the lock, so two simultaneous callers cannot both pass.
            isProcessingConfig = true
        }
        return true
    }

    /**
     * [线程安全] 登记当前正在执行的 Volley 请求。
     */
    private fun setActiveRequest(request: DGAdJsonObjectRequest) {
        synchronized(requestStateLock) {
            mReq = request
        }
    }

    /**
     * [线程安全] 只有当前请求仍被登记为活动请求时才释放，避免误清理新请求。
     */
    private fun clearActiveRequest(request: DGAdJsonObjectRequest?) {
        synchronized(requestStateLock) {
            // The identity check stops a late callback from an earlier request from clearing a
            // newer one.
            if (mReq === request) {
                mReq = null
            }
        }
    }

    // --- 下列为工具方法 ---

    private fun md5(str: String?): String? {
        // Null input yields null.
        return str?.let { digest(it, "MD5") }
    }

    private fun digest(message: String, algorithm: String): String? {
        return try {
            val messageDigest = MessageDigest.getInstance(algorithm)
            val hash = messageDigest.digest(message.toByteArray(charset("UTF-8")))
            val hexString = StringBuffer()
            // 注意：通过位操作变长为16进制字符串
            // MD5 16个字节，每个字节用16进制表示的话，需要2个16进制字符，所以 MD5 一共会有 32个字符
            // SHA-1 20个字节，每个字节用16进制表示的话，需要2个16进制字符，所以 SHA-1 一共会有 40个字符
            // SHA-256 32个字节，每个字节用16进制表示的话，需要2个16进制字符，所以 SHA-256 一共会有 64个字符
            for (b in hash) {
                // Masking maps the signed byte to 0..255. For example, -1 becomes 255.
                val hexValue = 0xff and b.toInt()
                // OR-ing with 0x100 always gives three hex digits, and substring(1,3) keeps the
                // last two. So 0x0a becomes "10a" and then "0a", and 0xff becomes "1ff" and then
                // "ff".
                val hexString2 = Integer.toHexString(hexValue or 0x100).substring(1, 3)
                hexString.append(hexString2)
            }
            hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            null
        } catch (e: UnsupportedEncodingException) {
            null
        }
    }

    /**
     * 同一份配置同时保存 JSON 与原始字符串，避免回调字符串和解析对象来自不同来源。
     */
    private data class FallbackConfig(
        val data: String?,
        val jsonObject: JSONObject?
    ) {
        companion object {
            /**
             * Both fields are null. Delivering EMPTY sends "null" to the listener and clears
             * mJsonObject.
             */
            val EMPTY = FallbackConfig(data = null, jsonObject = null)
        }
    }

}
