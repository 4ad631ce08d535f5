package storage

import collection.SmallMap
import config.StorageConfig
import data.DataSource
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import reporting.ErrorReporter
import app.util.ResourceHelper

class StorageHolder(first: DataSource, val reporter: ErrorReporter, config: StorageConfig, resources: ResourceHelper) {

    /**
     * ConcurrentHashMap allows concurrent access but rejects null keys and values.
     */
    private val files = ConcurrentHashMap<String, Any>()
    private val migrationHolder = SmallMap<String, Boolean>()
    /**
     * Both indexes iterate in insertion order.
     */
    private val primaryIndex = LinkedHashMap<Any, Any>()
    private val secondaryIndex = LinkedHashMap<Any, Any>()

    // MD5 digest created on first use; a missing algorithm is reported and yields null.
    private val digest = lazy(StorageSupplier(this, 0))

}
