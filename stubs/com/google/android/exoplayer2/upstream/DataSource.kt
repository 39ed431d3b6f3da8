// Stand-in for the ExoPlayer 2.11 library, which is not served here: its data sources, which
// do the real work: they read the URL over HTTP.
package com.google.android.exoplayer2.upstream

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class DataSpec(val uri: Uri)

interface DataSource {
    /** Opens the data and returns its length, or -1 when it is not known. */
    fun open(dataSpec: DataSpec): Long

    /** Reads up to [length] bytes; -1 at the end of the data. */
    fun read(buffer: ByteArray, offset: Int, length: Int): Int

    fun close()

    fun interface Factory {
        fun createDataSource(): DataSource
    }
}

class DefaultHttpDataSource(private val userAgent: String?) : DataSource {
    private var connection: HttpURLConnection? = null
    private var input: InputStream? = null

    override fun open(dataSpec: DataSpec): Long {
        val opened = URL(dataSpec.uri.toString()).openConnection() as HttpURLConnection
        connection = opened
        userAgent?.let { opened.setRequestProperty("User-Agent", it) }
        if (opened.responseCode !in 200..299) {
            throw IOException("Response code ${opened.responseCode} for ${dataSpec.uri}")
        }
        input = opened.inputStream
        return opened.contentLengthLong
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int) = input!!.read(buffer, offset, length)

    override fun close() {
        input?.close()
        connection?.disconnect()
        input = null
        connection = null
    }
}

class DefaultHttpDataSourceFactory(private val userAgent: String?) : DataSource.Factory {
    override fun createDataSource(): DataSource = DefaultHttpDataSource(userAgent)
}

class DefaultDataSourceFactory(context: Context, private val userAgent: String?) : DataSource.Factory {
    override fun createDataSource(): DataSource = DefaultHttpDataSource(userAgent)
}
