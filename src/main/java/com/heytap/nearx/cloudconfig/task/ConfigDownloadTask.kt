/*
 * Downloads a config package over HTTP, checks its ECDSA header signature and writes the signed
 * payload out as a temp config file. execute chains the two private steps: downloadConfigFile
 * stores the response body and returns its path or null, and verifyConfigFile parses that file's
 * header, verifies the payload with the public key, writes the payload and deletes the download.
 * The outcome is packed with the item's code, type and version into an UpdateRequest, while
 * progress steps and errors go to the optional UpdateSession.
 */
package com.heytap.nearx.cloudconfig.task

import com.heytap.baselib.utils.SecurityUtils
import com.heytap.nearx.cloudconfig.api.CloudStepTask
import com.heytap.nearx.cloudconfig.bean.ConfigInfo as ConfigData
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.update.ConfigDir as DirConfig
import com.heytap.nearx.cloudconfig.stat.UpdateSession
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.Request2
import java.io.File
import java.io.IOException
import okio.Okio

class ConfigDownloadTask(private val dirConfig: DirConfig, private val client: HttpClient, private val callback: UpdateSession?, private val configItem: UpdateConfigItem, private val publicKey: String) : CloudStepTask {

    /**
     * 下载原始压缩文件
     */
    private fun downloadConfigFile(): String? {
        try {
            val originUrl = configItem.url
            if (originUrl != null) {
                // Step 0 is reported only when a URL is present; a null URL falls through to
                // return null without any callback.
                callback?.onStep(0)
                val configFileReq = Request2.RequestBuilder()
                    .url(originUrl)
                    .setTimeout(10000, 30000, -1)
                    .build()
                val configFileResponse = client.execute(configFileReq)
                // A non-success response also yields null with no error reported, which
                // verifyConfigFile turns into a failed pair.
                if (configFileResponse.isSuccess()) {
                    // The !! operators throw if config_code or version is null; the catch reports
                    // that through onError and the method returns null.
                    val target = dirConfig.filePath(configItem.config_code!!,
                        configItem.version!!, fileName = "temp_file")
                    Okio.buffer(Okio.sink(File(target))).apply {
                        configFileResponse.body?.let { write(it) }
                        flush()
                        close()
                    }
                    return target
                }
            }

        } catch (e: Exception) {
            callback?.onError(e)
        }
        return null
    }

    /**
     * 校验签名并写入配置文件
     */
    private fun verifyConfigFile(path: String?): Pair<Boolean, String?> {
        // A null path, meaning the download failed, gives (false, null) without reporting step 1.
        if (path != null) {
            try {
                callback?.onStep(1)
                //校验固定头部签名
                Okio.buffer(Okio.source(File(path))).apply {
                    // Header layout as read: two ignored shorts, a 4-byte header size, a 2-byte
                    // block length followed by that many skipped bytes, a 4-byte version and one
                    // ignored byte.
                    readShort()
                    readShort()
                    val headerSize = readInt()
                    val blockLength = readShort()
                    readByteArray(blockLength.toLong())
                    // This version comes from the file header, not from configItem, and it names
                    // the output path.
                    val version = readInt()
                    readByte()
                    // The signature length is the header's declared size minus the fields read
                    // after it: the 2-byte length, the blockLength-byte block, the 4-byte version and the
                    // 1-byte flag; e.g. headerSize 80 and blockLength 10 leave 63 bytes of signature.
                    val sign = readByteArray((headerSize - 2 - blockLength - 4 - 1).toLong())
                    // Everything after the signature is the payload; it is both the signed data
                    // and the config content written out.
                    val payload = readByteArray()
                    close()
                    if (!SecurityUtils.ECDSA.verify(payload, sign, publicKey)) {
                        // On signature failure the downloaded file is left in place, because the
                        // delete happens only after a successful check.
                        callback?.onStep(-101)
                        callback?.onError(IllegalArgumentException("配置项文件头部签名校验失败....请检查下载配置项文件是否正常"))
                        return Pair(false, null)
                    }
                    //校验通过，写入配置文件
                    val configPath = dirConfig.filePath(configItem.config_code.toString(),
                        version, fileName = "temp_config")
                    Okio.buffer(Okio.sink(File(configPath))).apply {
                        write(payload)
                        flush()
                        close()
                    }
                    //删除原始文件
                    File(path).delete()
                    return Pair(true, configPath)
                }
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
        return Pair(false, null)
    }

    private val logicLazy by lazy { ConfigLogic(this) }

    @Throws(IOException::class)
    fun runLogic(): UpdateRequest = logicLazy.process()

    /**
     * Failures inside the two steps show up as success false with a null path, but the !! checks
     * below throw if code, type or version is null.
     */
    override fun execute(): UpdateRequest {
        //下载和校验返回
        val (success, path) = verifyConfigFile(downloadConfigFile())
        return UpdateRequest(success, path, configItem.run {
            ConfigData(config_code!!, type!!, version!!)
        })
    }

    companion object
    class ConfigLogic(task: ConfigDownloadTask) : TaskLogic<UpdateConfigItem, UpdateRequest>(task)
}
