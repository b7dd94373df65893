/*
 * Turns a verified config download into an unpacked plugin directory and checks that directory
 * against its manifest. execute runs parseManifest, which calls unzipPlugin to gunzip the
 * downloaded file into a temp file and unzip that into the plugin directory for the config's code
 * and version, then calls loadManifest to decode TapManifest there and compare each file's MD5
 * with the listed values. The extracting flag links these steps: unzipPlugin sets it when it
 * begins extracting, and parseManifest clears it only after a non-empty, verified manifest.
 * Failures yield an empty TapManifest, with errors and numbered steps sent to the optional
 * UpdateSession.
 */
package com.heytap.nearx.cloudconfig.task

import com.heytap.nearx.cloudconfig.api.CloudStepTask
import com.heytap.nearx.cloudconfig.api.ConfigFileHelper
import com.heytap.nearx.cloudconfig.bean.ConfigInfo as ConfigData
import com.heytap.nearx.cloudconfig.bean.TapManifest
import com.heytap.nearx.cloudconfig.stat.UpdateSession
import com.heytap.nearx.cloudconfig.util.FileUtils
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean
import okio.GzipSource
import okio.Okio

class PluginFileHandlerTask(private val dirConfig: ConfigFileHelper,
                            private val data: UpdateRequest,
                            private val callback: UpdateSession?
) : CloudStepTask {

    /**
     * Throws on first access if the request carries no config data; every path built here depends
     * on it.
     */
    private val configLazy by lazy { data.configData!! }
    private fun getConfigData(): ConfigData = configLazy

    /**
     * 解压文件
     */
    private fun unzipPlugin(request: UpdateRequest): File {

        val unzipDown = dirConfig.filePath("${getConfigData().configCode}_plugin_temp",
            getConfigData().version, 2)
        val unzipDownFile = File(unzipDown)

        val pluginDirPath = dirConfig.filePath(getConfigData().configCode, getConfigData().version, 3)
        val pluginDir = File(pluginDirPath)
        // The directory is created even when the request failed, so a failed request returns an
        // empty directory and loadManifest finds no manifest, returning an empty one.
        if (!pluginDir.exists()) {
            pluginDir.mkdirs()
        }
        if (request.isSuccess) {
            callback?.onStep(2)
            //已有人在解压该文件组
            if (extracting.compareAndSet(false, true).not() && unzipDownFile.exists()) {
                request.path.apply {
                    val tapTempFile = File(this)
                    if (tapTempFile.exists()) {
                        tapTempFile.delete()
                    }
                }
                return unzipDownFile
            }

            // Errors while inflating or unzipping go to onError and the plugin directory is still
            // returned with whatever was extracted. The temp file is deleted only when unzip
            // reports success.
            try {
                //解压gzip到临时文件中
                Okio.buffer(Okio.sink(unzipDownFile)).use { sink ->
                    // The downloaded file is gzip-wrapped; it is inflated to a temp file before
                    // the zip inside is extracted. Both ends are closed also when inflating throws.
                    GzipSource(Okio.source(File(request.path!!))).use { sink.writeAll(it) }
                }
                //删除原始文件
                File(request.path).delete()
                //解压到对应路径文件中
                if (FileUtils.unzip(unzipDownFile, pluginDir, callback)) {
                    //删除临时文件
                    unzipDownFile.delete()
                }
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
        return pluginDir
    }

    private val extracting = AtomicBoolean(false)

    /**
     * 校验插件
     */
    private fun loadManifest(pluginDir: File): TapManifest {
        // A manifest passes only if it lists at least one plugin, each with a non-empty MD5, and
        // every other file in the directory hashes to one of those values; any breach returns an
        // empty TapManifest.
        var manifest: TapManifest?
        val pluginMd5List = ArrayList<String>()
        if (pluginDir.exists() && pluginDir.isDirectory) {
            //获取manifest文件
            manifest = pluginDir.listFiles(MANIFEST_FILTER)?.firstOrNull()?.run {
                // An unreadable or zero-length manifest file falls back to a default TapManifest,
                // which then fails the empty-list check.
                if (canRead()) {
                    val bytes = readBytes()
                    if (bytes.isNotEmpty()) TapManifest.ADAPTER.decode(bytes) else null
                } else
                    null
            } ?: TapManifest()
            //插件列表为空
            if (manifest.pluginList.isNullOrEmpty())
                return TapManifest()

            //多个插件，判断是否校验通过
            //1 解析manifest文件获取mD5值
            for (pluginInfo in manifest.pluginList) {
                if (pluginInfo.md5.isNullOrEmpty()) {
                    callback?.onError(RuntimeException("TapManifest中${pluginInfo.pluginName}插件文件MD5值为空...请检查TapManifest文件!"))
                    return TapManifest()
                } else {
                    pluginMd5List.add(pluginInfo.md5)
                }
            }
            //2 读取文件，获取实际md5值
            val files = pluginDir.listFiles()
            // Matching is by membership only: a file passes if its hash equals any listed MD5, so
            // files are not paired with plugin names. The hash is lowercase hex compared exactly,
            // so listed values must use that form.
            files?.filter { it.name != "TapManifest" }?.forEach {
                //3 校验md5值
                val current = Okio.source(it).let { source ->
                    val md5 = Okio.buffer(source).readByteString().md5().hex()
                    source.close()
                    md5
                }

                if (current !in pluginMd5List) {
                    callback?.onStep(-6)
                    callback?.onError(RuntimeException("${it.name}文件MD5值校验失败，${it.name} MD5：$current PluginInfo MD5：$pluginMd5List ...请检查插件文件！"))
                    return TapManifest()
                }
            }
            return manifest
        }
        return TapManifest()
    }

    /**
     * Built on first getManifest; PluginTaskLogic wraps this task as a TaskLogic from
     * UpdateRequest to TapManifest.
     */
    private val manifestLazy by lazy { PluginTaskLogic(this) }

    @Throws(IOException::class)
    private fun parseManifest(): TapManifest {
        //解压zip压缩包到指定文件目录
        val pluginDirFile = unzipPlugin(data)
        //解析校验TapManifest
        val manifest = loadManifest(pluginDirFile)
        // Steps 3 and 4 and clearing the extracting flag happen only for a verified, non-empty
        // manifest; step 4 carries the directory's absolute path when it is readable.
        if (manifest.pluginList.isNotEmpty() && pluginDirFile.exists()) {
            callback?.onStep(3)
            try {
                pluginDirFile.apply {
                    setWritable(true)
                    extracting.set(false)
                    if (canRead()) {
                        callback?.onStep(4, absolutePath)
                    }
                }
            } catch (e: SQLException) {
                callback?.onError(e)
            }
        }
        return manifest
    }

    @Throws(IOException::class)
    override fun execute(): TapManifest = parseManifest()

    @Throws(IOException::class)
    fun getManifest(): TapManifest = manifestLazy.process()

    /**
     * Accepts only an entry named exactly TapManifest; loadManifest takes the first match and
     * excludes that name from the MD5 check.
     */
    object MANIFEST_FILTER : FileFilter {
        override fun accept(file: File): Boolean = file.name == "TapManifest"
    }

    class PluginTaskLogic(task: PluginFileHandlerTask) : TaskLogic<UpdateRequest, TapManifest>(task)
}
