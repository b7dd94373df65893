/*
 * Keeps the HTTP DNS cache in one SQLite database through TapDatabase: per-host address records
 * with their IP lists, domain unit sets, a domain white list and the server hosts used for IP
 * updates. Every query catches any exception, logs it through the optional logger and returns null
 * or an empty result, so callers cannot tell a storage error from an empty cache. Most writes run
 * inside doTransaction as a delete of the matching rows followed by an insert with
 * replace-on-conflict, so old rows for the same key are gone before the new ones land. One shared
 * instance comes from the companion's createInstance, and the database file is only opened when a
 * method first touches it.
 */
package com.heytap.httpdns

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.util.DefValueUtil
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo

/**
 * 数据库模块，管理缓存
 * **/
class HttpDnsDao private constructor(
    val context: Context,
    private val logger: Logger?,
    appIdSuffix: String?
) {

    /**
     * A null suffix becomes an empty string, which makes dbName fall back to the name without a
     * suffix.
     */
    private val appIdSuffixStr = appIdSuffix ?: ""

    /**
     * Delete and update calls here take a raw where string, so every value is quoted and escaped
     * before being spliced in; for example O'x becomes 'O''x'. A null value goes through toString
     * first, so it is matched as the text null.
     */
    private fun sqlValue(value: Any?): String = DatabaseUtils.sqlEscapeString(value.toString())

    /**
     * Computed once on first use; a suffix of a1 gives net_okhttp_v2_a1.db, so each suffix keeps
     * its own file.
     */
    private val dbName: String by lazy {
        if (appIdSuffixStr.isNullOrEmpty()) {
            "net_okhttp_v2.db"
        } else {
            "net_okhttp_v2_$appIdSuffixStr.db"
        }
    }


    /**
     * Built lazily, so the first query or write opens the file and registers the listed entity
     * classes as tables at DATABASE_VERSION.
     */
    private val database: TapDatabase by lazy {
        TapDatabase(
                context,
                DbConfig(
                        dbName,
                        DATABASE_VERSION,
                        arrayOf(
                                DomainUnitEntity::class.java,
                                DomainWhiteEntity::class.java,
                                ServerHostInfo::class.java,
                                IpInfo::class.java,
                                DomainUnitEntity::class.java,
                                AddressInfo::class.java
                        )
                )
        )
    }

    /**
     * 查询IpInfo列表
     * @param host 域名
     * @param dnsType 请求类型
     * @param carrier 运营商
     * @return List<IpInfo> 结果
     * **/
    private fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): List<IpInfo>? {
        // Errors are swallowed here and reported as null; queryAddressInfo treats that the same as
        // finding nothing.
        return try {
            database.query(
                    QueryParam(selections = "host = ? AND dnsType = ? AND carrier = ?",
                            selectionArgs = arrayOf(host, dnsType.value().toString(), carrier)),
                    IpInfo::class.java
            )
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "queryIpInfoList sqlite error") }
            null
        }
    }

    /**
     * 查询AddressInfo, 包含IpInfo列表
     * @param host 域名
     * @param dnsType 请求类型
     * @param carrier 运营商
     * @return AddressInfo 结果
     * **/
    fun queryAddressInfo(host: String, dnsType: DnsType, carrier: String): AddressInfo? {
        return try {
            // Address records and their IPs live in separate tables that share the host, dnsType
            // and carrier columns, so this reads the address row and then rejoins its IP rows.
            val result = database.query(
                    QueryParam(selections = "host = ? AND dnsType = ? AND carrier = ?",
                            selectionArgs = arrayOf(host, dnsType.value().toString(), carrier)),
                    AddressInfo::class.java
            )

            // Only the first matching row is used; if several rows share the key, the rest are
            // ignored.
            val addressInfo = result?.run {
                this.firstOrNull()
            }

            // Runs even when no address row was found, but its result is only used when one was.
            val ipInfos = queryIpInfoList(host, dnsType, carrier)

            addressInfo?.run {
                ipInfos?.run {
                    // Clear then addAll replaces the list instead of appending; an empty query
                    // result leaves ipList empty, while a null result leaves whatever the address
                    // row already held.
                    ipList.clear()
                    ipList.addAll(this)
                }
            }
            return addressInfo
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "queryAddressInfoList sqlite error") }
            null
        }
    }

    /**
     * 查询本地bypass List
     * **/
    fun queryWhiteDomainList(): List<DomainWhiteEntity> {
        return try {
            // A QueryParam with no selection reads every row of the table.
            database.query(QueryParam(), DomainWhiteEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "getWhiteDomainList sqlite error") }
            emptyList()
        }
    }

    /**
     * 查询局部域名集合列表
     * @param host 域名
     * **/
    fun queryDnUnitSet(host: String): List<DomainUnitEntity> {
        return try {
            database.query(
                    QueryParam(selections = "host = ?", selectionArgs = arrayOf(host)),
                    DomainUnitEntity::class.java
            ) ?: emptyList()
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "getDnUnitSet sqlite error") }
            emptyList()
        }
    }

    /**
     * 查询缓存中所有域名的IP对象列表
     * **/
    fun queryIpInfoByType(dnsType: DnsType): Map<String, List<IpInfo>> {
        return try {
            // The grouping key is host and carrier joined with no separator, so host a.com with
            // carrier cm gives a.comcm; rows inside a group keep the order the query returned.
            database.query(
                    QueryParam(selections = "dnsType = ?", selectionArgs = arrayOf(dnsType.value().toString())),
                    IpInfo::class.java,
            )?.groupBy { it.host + it.carrier } ?: emptyMap()
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "queryIpInfoByType sqlite error") }
            emptyMap()
        }
    }

    /**
     * 更新域名的缓存数据
     * @param addressInfo 域名和方式对应的缓存结果
     * **/
    fun updateAddressInfo(addressInfo: AddressInfo) {
        // Both tables are rewritten in one transaction: the address row and then its IP rows are
        // deleted by host, carrier and dnsType before the new ones are inserted, so IPs missing
        // from the new ipList do not survive.
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("host = ${sqlValue(addressInfo.host)} AND carrier = ${sqlValue(addressInfo.carrier)}" +
                            " AND dnsType = ${sqlValue(addressInfo.dnsType)}", AddressInfo::class.java)
                    db.insert(listOf(addressInfo), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    db.delete("host = ${sqlValue(addressInfo.host)} AND carrier = ${sqlValue(addressInfo.carrier)}" +
                            " AND dnsType = ${sqlValue(addressInfo.dnsType)}", IpInfo::class.java)
                    db.insert(addressInfo.ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "updateAddressInfos sqlite error") }
        }

    }

    /**
     * 更新瓶颈域名集合列表
     * @param setInfo 需要更新的合集
     * **/
    fun updateDnUnitSet(setInfo: DomainUnitEntity) {
        // The delete scope depends on aug: when it is null or empty every row for the host is
        // removed, otherwise only the row with that host and aug, before setInfo is inserted.
        try {
            val host = setInfo.host
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    val where = if (DefValueUtil.stringValue(setInfo.aug).isEmpty())
                        "host = ${sqlValue(host)}"
                    else
                        "host=${sqlValue(host)} and aug=${sqlValue(setInfo.aug)}"
                    val delete = db.delete(where, DomainUnitEntity::class.java)
                    val insert = db.insert(listOf(setInfo), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    // Logs the delete result together with the first value the insert returned.
                    logger?.debug(LOG_TAG, "updateDnUnitSet del $setInfo: $delete and insertRet:${insert?.firstOrNull()}")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "updateDnUnitSet sqlite error") }
        }
    }

    /**
     * 清空某个域名的瓶颈域名集合列表
     * **/
    fun clearDnUnitSet(host: String, aug: String) {
        // Uses the same aug rule as updateDnUnitSet, for example host a.com with aug x removes
        // only that row while an empty aug removes all rows for a.com, but inserts nothing
        // afterwards.
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    val where = if (DefValueUtil.stringValue(aug).isEmpty())
                        "host = ${sqlValue(host)}"
                    else
                        "host=${sqlValue(host)} and aug=${sqlValue(aug)}"
                    //清掉数据库
                    val delete = db.delete(where, DomainUnitEntity::class.java)
                    logger?.debug(LOG_TAG, "updateDnUnitSet del $host: $delete")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "clearDnUnitSet sqlite error") }
        }
    }

    /**
     * 更新IP更新地址
     * @param presetHost 预下发域名
     * @param carrier 运营商
     * **/
    fun updateServerHostList(presetHost: String, carrier: String?, list: List<ServerHostInfo>) {
        // All rows for presetHost are removed regardless of their carrier, then every incoming
        // entry is stamped with the given carrier before insertion, so the caller's objects are
        // modified in place.
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("presetHost = ${sqlValue(presetHost)}", ServerHostInfo::class.java)
                    for (info in list) {
                        // A null carrier is turned into DefValueUtil's default string value before
                        // it is stored.
                        info.carrier = DefValueUtil.stringValue(carrier)
                    }
                    db.insert(list, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "updateServerHostList sqlite error") }
        }
    }

    /**
     * 替换整个域名的白名单列表
     * **/
    fun updateWhiteDomainList(dnList: List<DomainWhiteEntity>) {
        // Clears the stored white list inside the same transaction as the insert of dnList.
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", DomainWhiteEntity::class.java)
                    db.insert(dnList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "updateWhiteDomainList sqlite error") }
        }
    }

    /**
     * 查询IP更新地址列表
     * **/
    fun queryServerHostList(): List<ServerHostInfo>? {
        return try {
            database.query(QueryParam(), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "queryServerHostList sqlite error") }
            null
        }
    }

    /**
     * 查询某个预下发域名的IP更新地址列表
     * @param host 预下发域名
     * **/
    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        return try {
            database.query(QueryParam(
                    selections = "presetHost = ?",
                    selectionArgs = arrayOf(host)), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "queryServerListByHost sqlite error") }
            null
        }
    }

    /**
     * 添加某个域名的白名单列表
     * @param dnList 新增白名单列表
     * **/
    fun addWhiteList(dnList: List<DomainWhiteEntity>) {
        // Unlike updateWhiteDomainList nothing is deleted first; existing entries stay and
        // conflicting rows are replaced by the insert mode.
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.insert(dnList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "addWhiteList sqlite error") }
        }
    }

    /**
     * 插入或替换某个域名的IP缓存列表
     * @param ipList 新增IP缓存列表
     * **/
    fun insertOrReplaceIpInfo(ipList: List<IpInfo>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Every key group named in the list is deleted before the single insert, so a
                    // list covering two hosts replaces both hosts' rows; deleting inside the
                    // insert loop would remove entries already written for the same key.
                    for (info in ipList) {
                        db.delete("host = ${sqlValue(info.host)} AND carrier = ${sqlValue(info.carrier)} " +
                                "AND dnsType = ${sqlValue(info.dnsType)}", IpInfo::class.java)
                    }
                    db.insert(ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "insertOrReplaceIpInfo sqlite error") }
        }
    }

    /**
     * 更新某个域名的IP缓存列表
     * @param ipList IP缓存列表
     * **/
    fun updateIpInfo(ipList: List<IpInfo>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Only the failure fields are written, and the row must match all six columns,
                    // including ip, port and dn_unit_set; an entry without a matching row adds
                    // nothing, and the update result is logged for each entry.
                    for (info in ipList) {
                        val contentValues = ContentValues()
                        contentValues.put("failCount", info.failCount)
                        contentValues.put("failTime", info.failTime)
                        contentValues.put("failMsg", info.failMsg)
                        val update = db.update(contentValues, "host = ${sqlValue(info.host)} " +
                                "AND carrier = ${sqlValue(info.carrier)} AND dnsType = ${sqlValue(info.dnsType)} " +
                                "AND ip = ${sqlValue(info.ip)} AND port = ${sqlValue(info.port)} AND dn_unit_set = ${sqlValue(info.dnUnitSet)}", IpInfo::class.java)
                        logger?.let { Logger.log(it, LOG_TAG, "updateIpInfo $info result $update") }
                    }
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.let { Logger.log(it, LOG_TAG, "updateIpInfo sqlite error") }
        }
    }

    /**
     * Holds the shared instance together with the tag and schema version used by every method.
     */
    companion object Factory {

        private const val LOG_TAG = "HttpDnsDao"

        /**
         * Passed to DbConfig as the schema version of the database file.
         */
        private const val DATABASE_VERSION = 1

        /**
         * Volatile so that a thread reading instance outside the lock sees a fully constructed
         * object once another thread has assigned it.
         */
        @Volatile
        private var instance: HttpDnsDao? = null


        /**
         * 新建实例
         * @param context 上下文
         * @param logger 日志
         * @param dbNameSuffix 数据库名后缀
         * @param appIdSuffix 请求后缀
         */
        fun createInstance(context: Context, logger: Logger?, dbNameSuffix: String?, appIdSuffix: String): HttpDnsDao {
            // The outer check skips locking once the instance exists; the inner check stops two
            // threads that both passed the outer check from each building one.
            if (instance == null) {
                synchronized(HttpDnsDao::class.java) {
                    if (instance == null) {
                        // Only the first call creates the instance; later calls return it and
                        // ignore their context, logger, dbNameSuffix and appIdSuffix. The dbNameSuffix
                        // argument becomes the constructor's suffix, so it alone picks the
                        // database file name.
                        instance = HttpDnsDao(context, logger, dbNameSuffix)
                    }
                }
            }
            // Non-null here because the block above either found or assigned the instance.
            return instance!!
        }
    }

}
