/*
 * Sends HTTPS requests described by a mutable request object and returns either the response text
 * or a decoded bitmap. A Builder fills in URL, method, headers, parameters, body and timeouts on
 * one HttpRequest, and build hands back that same instance. Each public entry point runs a private
 * worker through CompletableFuture and blocks on get until it finishes, so the caller waits for
 * the whole exchange and worker IOExceptions arrive wrapped in ExecutionException. The workers
 * append the call's path to the base URL, apply headers and timeouts, send parameters as a query
 * string or a written body, then read the response and disconnect.
 */
package http

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import app.prefs.AppPreferences
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintStream
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.function.Supplier
import javax.net.ssl.HttpsURLConnection

open class HttpRequest {
    /**
     * Base address that every call's path is appended to; it is lateinit, so it must be set before
     * any fetch, execute or send.
     */
    open lateinit var url: URL
    /**
     * Read by performGet and performRequest only; loadBitmap always sends POST whatever this
     * holds.
     */
    open lateinit var method: String

    // Key-Value pairs request parameters
    var headers: Map<String, String> = LinkedHashMap()
    /**
     * performGet puts these in the query string, while loadBitmap and performRequest write them as
     * the request body.
     */
    var parameters: Map<String, String> = LinkedHashMap()

    // Raw request body
    var body: String? = null

    /**
     * Both timeouts are in seconds and are multiplied by 1000 when applied, so 10 gives 10000 ms.
     */
    var connectTimeout = 10
    var readTimeout = 10

    /**
     * Nothing in this class changes these two, so caching stays on and output is enabled only by
     * the conditions in each worker.
     */
    private var useCaches = true
    private var doOutput = false

    /**
     * Returns null when BitmapFactory cannot decode the response bytes.
     */
    open fun fetchBitmap(path:String): Bitmap? {
        return CompletableFuture
            .supplyAsync(Supplier { this.loadBitmap(path) }).get()
    }


    /**
     * Sends a query-string request using the configured method and returns the response body as
     * text.
     */
    open fun execute(path: String): String {
        print("executeAsync !!a")
        return CompletableFuture
                .supplyAsync(Supplier { this.performGet(path) }).get()
    }

    /**
     * Writes parameters and body to the connection and returns the response text.
     */
    open fun send(path: String):String {
        return CompletableFuture
                .supplyAsync(Supplier { this.performRequest(path) }).get()
    }

    @Throws(IOException::class)
    private fun loadBitmap(path:String): Bitmap? {
        val url = URL(this.url.toString() + path)
        val conn = url.openConnection()
        val httpsConn = if (conn is HttpsURLConnection) conn else null

        try {
            print("donwloadAsync:" + url.toURI() + "\n")

            httpsConn?.requestMethod = "POST"
            // Parameters are written to the connection, which takes them only with output on.
            httpsConn?.doOutput = doOutput || parameters.isNotEmpty()
            httpsConn?.doInput = true
            httpsConn?.connectTimeout = connectTimeout * 1000
            httpsConn?.readTimeout = readTimeout * 1000
            httpsConn?.useCaches = useCaches

            for ((key, value) in headers) {
                httpsConn?.setRequestProperty(key, value)
            }

            // Pairs are joined as key=value with & in map order, so {a=1, b=2} becomes a=1&b=2.
            if (!parameters.isEmpty()) {
                val params = StringBuilder()

                val parametersIterator = parameters.entries.iterator()

                while (parametersIterator.hasNext()) {
                    val entry = parametersIterator.next()
                    if (params.isNotEmpty()) {
                        params.append("&")
                    }
                    params.append(entry.key + "=" + entry.value)
                }

                // Getting the output stream opens the connection, so the later connect call has no
                // further effect when parameters were written.
                val httpsConnOutputStream = httpsConn?.outputStream
                httpsConnOutputStream?.write(params.toString().toByteArray())
                httpsConnOutputStream?.flush()
                httpsConnOutputStream?.close()
            }
        } catch (e: IOException) {
            throw e
        }

        httpsConn?.connect()
        var inputStream: InputStream? = null
        if (httpsConn != null) {
            inputStream = httpsConn.inputStream
        }
        val bis = BufferedInputStream(inputStream)
        try {
            return BitmapFactory.decodeStream(bis)
        } catch (e: SocketTimeoutException) {
            throw e
        } catch (e: IOException) {
            throw e
        } finally {
            // Both streams and the connection are released whether decoding returns, yields null
            // or throws.
            inputStream?.close()
            bis.close()
            httpsConn?.disconnect()
        }

    }

    @Throws(IOException::class)
    private fun performGet(path:String): String {
        print("executeAsync a")
        var url = URL(this.url.toString() + path)

        // Parameters are sent as a query string
        if (!parameters.isEmpty()) {
            val params = StringBuilder("?")

            for ((key, value) in parameters) {

                // The builder holds only "?" before the first pair, so & goes in front of every
                // later pair: {q=x, n=2} yields "?q=x&n=2".
                if (params.toString() != "?") {
                    params.append("&")
                }
                params.append(key + "=" + value)
            }

            url = URL(url.toString() + params)
            print("getexecute:" + url.toString() + "\n")
        }

        val conn = url.openConnection()
        val httpsConn = if (conn is HttpsURLConnection) conn else null

        try {
            httpsConn?.requestMethod = method
            // Output stays off here because doOutput is false, so a GET-style request carries no
            // body.
            httpsConn?.doOutput = doOutput
            httpsConn?.connectTimeout = connectTimeout * 1000
            httpsConn?.readTimeout = readTimeout * 1000
            httpsConn?.useCaches = useCaches

            for ((key, value) in headers) {
                httpsConn?.setRequestProperty(key, value)
                print("headers:" + key + "\n")
            }
        } catch (e: IOException) {
            throw e
        }

        httpsConn?.connect()
        val inputStream = httpsConn?.inputStream

        val sb = StringBuilder()

        try {
            // contentLength is -1 when the server sends no length, and ensureCapacity ignores
            // non-positive values, so the builder then grows as needed.
            val bufferSize = httpsConn?.contentLength
            val reader = InputStreamReader(inputStream)
            if(bufferSize != null) {
                sb.ensureCapacity(bufferSize)
            }
            val buffer = CharArray(1024)
            var count: Int
            // read returns -1 at end of stream, ending the loop; each pass appends up to 1024
            // chars.
            while ((reader.read(buffer).also { count = it }) >= 0) {
                sb.append(buffer, 0, count)
            }
        } catch (e: SocketTimeoutException) {
            throw e
        } catch (e: IOException) {
            throw e
        } finally {
            inputStream?.close()
            httpsConn?.disconnect()
        }
        return sb.toString()
    }

    @Throws(IOException::class)
    private fun performRequest(path: String): String {
        val url = URL(this.url.toString() + path)
        val conn = url.openConnection()
        val httpsConn = if (conn is HttpsURLConnection) conn else null

        try {
            httpsConn?.requestMethod = method
            // Parameters and a body are written to the connection, which takes them only with
            // output on.
            httpsConn?.doOutput = doOutput || parameters.isNotEmpty() || body?.isEmpty() == false
            httpsConn?.connectTimeout = connectTimeout * 1000
            httpsConn?.readTimeout = readTimeout * 1000
            httpsConn?.useCaches = useCaches

            for ((key, value) in headers) {
                httpsConn?.setRequestProperty(key, value)
                print("headers:" + key + "\n")
            }

            if (!parameters.isEmpty()) {
                val params = StringBuilder()

                val parametersIterator = parameters.entries.iterator()

                // The counter puts & only between pairs: with three entries c reaches 1 and 2
                // before the last, adding two separators.
                var c = 0
                while (parametersIterator.hasNext()) {
                    val entry = parametersIterator.next()
                    params.append(entry.key + "=" + entry.value)
                    c++
                    if (c < parameters.size) {
                        params.append("&")
                    }
                    print("request append:" + entry.key + " " + entry.value + "\n")
                }

                val httpsConnOutputStream = httpsConn?.outputStream
                httpsConnOutputStream?.write(params.toString().toByteArray())
                httpsConnOutputStream?.flush()
                httpsConnOutputStream?.close()
            }

            if (body?.isEmpty() == false) {
                // PrintStream encodes the body with the platform default charset.
                val ps = PrintStream(httpsConn?.outputStream)
                ps.print(body)
                ps.close()
            }
        } catch (e: IOException) {
            throw e
        }

        httpsConn?.connect()
        val inputStream = httpsConn?.inputStream

        val sb = StringBuilder()

        try {
            val bufferSize = httpsConn?.contentLength
            val reader = InputStreamReader(inputStream)
            if(bufferSize != null) {
                sb.ensureCapacity(bufferSize)
            }
            val buffer = CharArray(1024)
            var count: Int
            while ((reader.read(buffer).also { count = it }) >= 0) {
                sb.append(buffer, 0, count)
            }
        } catch (e: SocketTimeoutException) {
            throw e
        } catch (e: IOException) {
            throw e
        } finally {
            inputStream?.close()
            httpsConn?.disconnect()
        }
        return sb.toString()
    }

    /**
     * The Builder owns a single request created with it; build returns that object, so setters
     * called after build still change the built request.
     */
    open class Builder() {
        open val request : HttpRequest = HttpRequest()

        fun build(): HttpRequest {
            return request
        }

        fun basicAuth(id: String, pass: String): Builder {
            var auth = id + ":" + pass
            // NO_WRAP keeps the encoding on one line with no trailing newline, as a header value
            // needs; "u:p" becomes "dTpw".
            var encodeAuth = Base64.encodeToString(auth.toByteArray(), Base64.NO_WRAP)
            var headers = request.headers
            // Map plus returns a new map, so a map passed earlier to setHeaders is left unchanged,
            // and an existing Authorization entry is replaced.
            headers += mapOf("Authorization" to "Basic " + encodeAuth)
            request.headers = headers
            return this
        }
        /**
         * AppIdからアプリのログインTokenを取得して、認証用のHeaderにセットします
         */
        fun setAppCredentials(context: Context, appId: String, userId: String): Builder {
            // parseInt throws NumberFormatException for non-numeric input, and re-stringifying
            // normalises the value, so "007" is sent as "7".
            val id = Integer.parseInt(userId)
            val token = AppPreferences.getInstance(context).getAppToken(appId)
            var headers = request.headers
            headers += mapOf(
                    Pair("x-omise-app-app-id", appId),
                    Pair("x-omise-app-user-id", id.toString()),
                    Pair("x-omise-app-access-token", token))
            request.headers = headers
            return this
        }



        fun setConnectTimeout(connectTimeout: Int): Builder {
            request.connectTimeout = connectTimeout
            return this
        }

        /**
         * Replaces every header, including any added earlier by basicAuth or setAppCredentials, so
         * call it before those.
         */
        fun setHeaders(headers: Map<String, String>): Builder {
            request.headers = headers
            return this
        }

        fun setBody(body: String): Builder {
            request.body = body
            return this
        }

        fun setMethod(method: String): Builder {
            request.method = method
            return this
        }

        /**
         * Replaces the whole parameter map rather than merging.
         */
        fun setParameters(parameters: Map<String, String>): Builder {
            request.parameters = parameters
            return this
        }

        /**
         * Value is in seconds, like setConnectTimeout.
         */
        fun setReadTimeout(readTimeout: Int): Builder {
            request.readTimeout = readTimeout
            return this
        }


        /**
         * URL throws MalformedURLException when the string has no known protocol.
         */
        fun setUrl(url: String): Builder {
            request.url = URL(url)
            return this
        }
    }
}
