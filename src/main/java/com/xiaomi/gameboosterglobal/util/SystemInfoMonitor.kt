/*
 * Samples three runtime figures: a frame rate from a counter that a SurfaceFlinger shell command
 * prints, CPU load from /proc/stat, and an int read over Binder from the service named by
 * mcdServiceName. The fps and cpuUsage getters do the sampling when they are read. fps keeps the
 * last counter and timestamp in this singleton, so each read measures the interval since the last
 * good sample. cpuUsage blocks the calling thread between two /proc/stat reads. Service access
 * finds android.os.ServiceManager by reflection and keeps the class, method and binder in fields
 * for later calls.
 */
package com.xiaomi.gameboosterglobal.util

import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.regex.Pattern

object SystemInfoMonitor {
    private val TAG = "SysInfoUtil"

    /**
     * Matches the whole line and captures the run that starts with a hex digit right after an
     * opening parenthesis and ends before the next whitespace. A closing parenthesis must follow
     * later on the line.
     */
    private val hexPattern = Pattern.compile(".*\\(([a-f[A-F][0-9]].*?)\\s.*\\)")
    private val surfaceFlingerCommand = "service call SurfaceFlinger 1013"
    private val mcdServiceName = "miui.whetstone.mcd"
    private val transactionCode = 10

    private var serviceManagerClass: Class<*>? = null
    private var checkServiceMethod: Method? = null
    private var nativeBinder: IBinder? = null

    /**
     * Kotlin object properties initialise in declaration order. hexPattern and
     * surfaceFlingerCommand are declared above, so they are already set when readFrameCount runs
     * in the next initialiser. The first read of fps therefore measures from object
     * initialisation.
     */
    private var lastSampleTime: Long = System.currentTimeMillis()
    private var lastFrameCount = readFrameCount()

    /**
     * Get fps
     */
    val fps: Float
        get() {
            val now = System.currentTimeMillis()
            val frameCount = readFrameCount()
            // Dividing by 1000.0 keeps fractional seconds, so a 500 ms gap is 0.5 rather than 0.
            val secsSinceLastSample = ((now - lastSampleTime) / 1000.0).toFloat()
            val fps: Float
            // If no time has passed or a read failed, this returns -1 and keeps the old sample
            // point, so the next call spans the longer interval. For example, 120 frames over 2000
            // ms gives 60 fps. A good read after a failed one only becomes the sample point.
            if (secsSinceLastSample > 0 && frameCount > 0 && lastFrameCount > 0) {
                fps = (frameCount - lastFrameCount) / secsSinceLastSample
                lastFrameCount = frameCount
                lastSampleTime = now
            } else {
                fps = -1f
                if (frameCount > 0 && lastFrameCount <= 0) {
                    lastFrameCount = frameCount
                    lastSampleTime = now
                }
            }
            GameLog.logDebug(TAG, "fps: " + Math.round(fps))
            return fps
        }

    /**
     * Reads the frame counter reported by `service call SurfaceFlinger 1013`.
     *
     * @return the frame count, or -1 if it could not be read
     */
    private fun readFrameCount(): Int {
        var p: Process? = null
        var reader: BufferedReader? = null
        var frameCount = -1

        try {
            p = Runtime.getRuntime().exec(surfaceFlingerCommand)
            // waitFor blocks until the command ends. A nonzero status is only logged, and the
            // output is parsed anyway.
            val exitValue = p!!.waitFor()
            if (exitValue != 0) {
                GameLog.logError(TAG, String.format("// Shell command %s status was %s", surfaceFlingerCommand, exitValue))
            }

            reader = BufferedReader(InputStreamReader(p.inputStream))

            val line = reader.readLine()
            if (line != null) {
                val hex = extractHex(line)
                          if (hex != null) {
                    // A value above 7fffffff overflows Int and throws NumberFormatException, which
                    // the catch below turns into the -1 result.
                    frameCount = Integer.parseInt(hex, 16)
                }
            }
        } catch (ex: Exception) {
            GameLog.logError(TAG, "// Exception from " + surfaceFlingerCommand + " : " + ex.message)
        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
                if (p != null) {
                    p.destroy()
                }
            } catch (e: IOException) {
                GameLog.logError(TAG, "IOException : $e")
            }

        }

        return frameCount
    }

    /**
     * Extracts the hex digits at the start of the parenthesised part of the line.
     *
     * @param line A line of text
     * @return the hex digits, or null if the match fails.
     */
    private fun extractHex(line: String): String? {
        val matcher = hexPattern.matcher(line)
        return if (!matcher.matches()) {
            null
        } else matcher.group(1)

    }

    private var sampleCount = 0 // count for re-sample CPU if needed

    /**
     * CPU usage in percent, sampled over one second.
     */
    val cpuUsage: Int
        get() {
            // Counts calls in the current retry chain and is reset to 0 only when a value is
            // computed.
            sampleCount++

            // First sample
            val firstTotalTime = readCpuTotalTime().toFloat()
            val firstIdleTime = readCpuIdleTime().toFloat()

            try {
                Thread.sleep(1000)
            } catch (ignored: Exception) {
            }

            // Second sample
            val totalTime = readCpuTotalTime().toFloat()
            val idleTime = readCpuIdleTime().toFloat()
            val deltaIdleTime = idleTime - firstIdleTime
            val deltaTotalTime = totalTime - firstTotalTime
            var cpuUsageRate: Float

            // If either delta is not positive, the getter calls itself for a fresh one-second
            // sample. Because sampleCount rises on each call, the fourth call computes regardless,
            // so one read can block for up to about four seconds. Example: a total delta of 400
            // and an idle delta of 300 give 100*100/400 = 25. The result is clamped to 0..99.
            if (deltaTotalTime > 0 && deltaIdleTime > 0 || sampleCount > 3) {
                cpuUsageRate = (100 * (deltaTotalTime - deltaIdleTime) / deltaTotalTime)
                if (cpuUsageRate < 0) {
                    cpuUsageRate = 0.0f
                }
                if (cpuUsageRate >= 100) {
                    cpuUsageRate = 99.0f
                }
                sampleCount = 0
            } else
                return cpuUsage

            return Math.abs(cpuUsageRate.toInt())
        }

    private fun readCpuTotalTime(): Long {
        var reader: BufferedReader? = null

        try {
            // The first line of /proc/stat is the aggregate cpu row. Splitting on single spaces
            // leaves an empty token after the label, so the counters start at index 2, and indices
            // 2 through 8 are summed here.
            reader = BufferedReader(InputStreamReader(FileInputStream("/proc/stat")), 1000)
            val load = reader.readLine()
            val toks = load.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return toks[2].toLong() + toks[3].toLong() + toks[4]
                    .toLong() + toks[6].toLong() + toks[5].toLong() + toks[7].toLong() + toks[8].toLong()

        } catch (ex: IOException) {
            GameLog.logError(TAG, ex.toString())
        } catch (nfe: NumberFormatException) {
            GameLog.logError(TAG, nfe.toString())
        } finally {
            CloseUtils.closeQuietly(reader)
        }
        return 0
    }

    private fun readCpuIdleTime(): Long {
        var reader: BufferedReader? = null

        try {
            reader = BufferedReader(InputStreamReader(FileInputStream("/proc/stat")), 1000)
            val load = reader.readLine()
            val toks = load.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return toks[5].toLong()
        } catch (ex: IOException) {
            GameLog.logError(TAG, ex.toString())
        } finally {
            CloseUtils.closeQuietly(reader)
        }
        return 0
    }
    
    /**
     * 初始化native service
     */
    private fun initNativeService(): Boolean {
        // The class and method are cached after they are first found, but the binder is fetched
        // again on every call. A null binder returns false. If a reflective step throws, the
        // binder from an earlier call stays in place and still returns true.
        try {
            if (serviceManagerClass == null)
            {
                serviceManagerClass = Class.forName("android.os.ServiceManager")
            }
            if (checkServiceMethod == null && serviceManagerClass != null) {
                checkServiceMethod = serviceManagerClass!!.getDeclaredMethod("checkService", String::class.java)
            }
            if (checkServiceMethod != null)
            {
                // checkService is static, hence the null receiver.
                nativeBinder  = checkServiceMethod!!.invoke(null, mcdServiceName) as IBinder?

            }

        } catch (e: ClassNotFoundException) {
            GameLog.logError(TAG, "checkNativeService ClassNotFoundException:$e")
        } catch (e: NoSuchMethodException) {
            GameLog.logError(TAG, "checkNativeService NoSuchMethodException:$e")
        } catch (e: InvocationTargetException) {
            GameLog.logError(TAG, "checkNativeService InvocationTargetException:$e")
        } catch (e: IllegalAccessException) {
            GameLog.logError(TAG, "checkNativeService IllegalAccessException:$e")
        }
        return nativeBinder != null
    }

    /**
     * 获取本地DNS是否disable
     */
    fun getLocalDnsDisable(): Int {
        // Returns -1 when the service is not reachable or the transaction throws RemoteException.
        // Otherwise it returns the int the service writes into the reply.
        val serviceReady = initNativeService()
        if (!serviceReady) {
            GameLog.logError(TAG, "DEBUG SERVICE NOT START")
            return -1
        }
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // Flag 0 makes transact a blocking call that waits for the reply. readException
            // rethrows any exception the service recorded before the int is read.
            data.writeInterfaceToken(mcdServiceName)
            nativeBinder!!.transact(transactionCode, data, reply, 0)
            reply.readException()
            return reply.readInt()
        } catch (e: RemoteException) {
            GameLog.logError(TAG, "local_dns_disable RemoteException:$e")
        } finally {
            // Both parcels go back to the pool whatever the transaction did.
            data.recycle()
            reply.recycle()
        }
        return -1
    }
}
