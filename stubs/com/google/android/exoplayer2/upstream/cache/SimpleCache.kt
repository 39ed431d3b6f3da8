// Stand-in for the ExoPlayer 2.11 library, which is not served here: its cache, which does the
// real work: each key's bytes are kept in a file of the cache folder, written whole by CacheUtil
// and read by CacheDataSource.
package com.google.android.exoplayer2.upstream.cache

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

class SimpleCache(val cacheDir: File) {
    init {
        cacheDir.mkdirs()
    }

    /** The file that holds the bytes cached under [key]; it exists once they are complete. */
    fun getCachedFile(key: String) = File(cacheDir, Uri.encode(key))
}

fun interface CacheKeyFactory {
    fun buildCacheKey(dataSpec: DataSpec): String
}

object CacheUtil {
    @JvmField
    val DEFAULT_CACHE_KEY_FACTORY = CacheKeyFactory { it.uri.toString() }

    fun interface ProgressListener {
        fun onProgress(requestLength: Long, bytesCached: Long, newBytesCached: Long)
    }

    /**
     * Reads [dataSpec] from [upstream] into [cache] under its key, reporting progress chunk by
     * chunk; the whole length is reported only once the data is in the cache. Data already cached
     * is reported at once and not read again. Throws on a failed request.
     */
    @JvmStatic
    fun cache(
        dataSpec: DataSpec,
        cache: SimpleCache?,
        cacheKeyFactory: CacheKeyFactory,
        upstream: DataSource,
        progressListener: ProgressListener?,
        isCanceled: AtomicBoolean?
    ) {
        val file = cache!!.getCachedFile(cacheKeyFactory.buildCacheKey(dataSpec))
        if (file.exists()) {
            progressListener?.onProgress(file.length(), file.length(), 0)
            return
        }
        val partial = File(file.path + ".part")
        try {
            val length = upstream.open(dataSpec)
            var cached = 0L
            var unreported = 0L
            val buffer = ByteArray(8192)
            partial.outputStream().use { out ->
                while (true) {
                    val read = upstream.read(buffer, 0, buffer.size)
                    if (read < 0) break
                    // a chunk is reported once the next one is read, the last once the file is stored
                    if (unreported > 0) progressListener?.onProgress(length, cached, unreported)
                    out.write(buffer, 0, read)
                    cached += read
                    unreported = read.toLong()
                }
            }
            if (!partial.renameTo(file)) throw IOException("could not store $file")
            progressListener?.onProgress(cached, cached, unreported)
        } finally {
            upstream.close()
            partial.delete()
        }
    }
}

class CacheDataSource(private val cache: SimpleCache?, private val upstream: DataSource, private val flags: Int) : DataSource {
    private var cached: InputStream? = null

    /** Serves cached bytes; otherwise, or with [FLAG_IGNORE_CACHE_ON_ERROR] when the cache fails, the upstream. */
    override fun open(dataSpec: DataSpec): Long {
        val file = cache?.getCachedFile(CacheUtil.DEFAULT_CACHE_KEY_FACTORY.buildCacheKey(dataSpec))
        if (file != null && file.exists()) {
            try {
                cached = FileInputStream(file)
                return file.length()
            } catch (e: IOException) {
                if (flags and FLAG_IGNORE_CACHE_ON_ERROR == 0) throw e
            }
        }
        return upstream.open(dataSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int) =
        cached?.read(buffer, offset, length) ?: upstream.read(buffer, offset, length)

    override fun close() {
        cached?.close() ?: upstream.close()
        cached = null
    }

    companion object {
        const val FLAG_IGNORE_CACHE_ON_ERROR = 2
    }
}

class CacheDataSourceFactory(
    private val cache: SimpleCache?,
    private val upstreamFactory: DataSource.Factory,
    private val flags: Int
) : DataSource.Factory {
    override fun createDataSource(): DataSource = CacheDataSource(cache, upstreamFactory.createDataSource(), flags)
}
