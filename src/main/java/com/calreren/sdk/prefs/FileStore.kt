/*
 * Persists string-keyed maps of Serializable values as Java-serialized files in the app's files
 * directory, with one file per name and per active property code. SerializedFileStore builds each
 * path from the property manager's active code and writes through AtomicFile, so a failed write
 * leaves the earlier file in place. On load, a file saved without the property code is first moved
 * to the property-specific path. clear removes every serialized file, whatever its property.
 */
package com.calreren.sdk.prefs

import androidx.core.util.AtomicFile
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.JGOErrors
import com.calreren.sdk.property.JGOPropertyManager
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

interface FileStore {
    fun clear()
    fun save(filename: String, data: Map<String, out Serializable>)
    @Throws(IOException::class, ClassNotFoundException::class)
    fun load(filename: String): Map<String, Serializable>?
    fun delete(filename: String)

    class SerializedFileStore(
        private val appContext: AppContext,
        private val propertyManager: JGOPropertyManager,
        private val errors: JGOErrors
    ) : FileStore {
        private fun propertyFilePath(s: String): String {
            val propertyCode = propertyManager.activePropertyCode
            // For example, with active code "abc" and name "variables", the path is
            // "<filesDir>/abc-variables.ser".
            return appContext.application.filesDir.toString() + '/' + propertyCode + "-" + s + ".ser"
        }

        private fun legacyFilePath(s: String): String {
            return appContext.application.filesDir.toString() + '/' + s + ".ser"
        }

        override fun clear() {
            val filesDir = appContext.application.filesDir
            for (fileName in filesDir.list()) {
                // Matching ".ser.bak" also removes any backup files that AtomicFile leaves beside
                // a data file.
                if (fileName.endsWith(".ser") || fileName.endsWith(".ser.bak")) {
                    File(filesDir, fileName).delete()
                }
            }
        }

        override fun delete(filename: String) {
            val atomicFile = AtomicFile(File(propertyFilePath(filename)))
            atomicFile.delete()
        }

        @Throws(IOException::class, ClassNotFoundException::class)
        override fun load(filename: String): Map<String, Serializable>? {
            val file = File(propertyFilePath(filename))
            if (!file.exists()) {
                // Move a file stored without the property code to its property-specific path
                val legacyFile = File(legacyFilePath(filename))
                if (!legacyFile.exists()) {
                    return null
                }
                // A failed rename is reported but not thrown, and reading then goes ahead on the
                // property-specific path.
                if (!legacyFile.renameTo(file)) {
                    errors.report(RuntimeException("Couldn't rename legacy file: ${legacyFile.path} -> ${file.path}"))
                }
            }
            val atomicFile = AtomicFile(file)
            val inputStream = atomicFile.openRead()
            // The cast does not check key or value types at runtime, so a stored null simply comes
            // back as null.
            return inputStream.use { ObjectInputStream(inputStream).use { it.readObject() as MutableMap<String, Serializable>? } }
        }

        override fun save(filename: String, data: Map<String, out Serializable>) {
            val atomicFile = AtomicFile(File(propertyFilePath(filename)))
            val outputStream = atomicFile.startWrite()
            // On any exception the partial write is discarded and the exception is rethrown, so
            // finishWrite runs only after the whole map has been written and flushed.
            try { ObjectOutputStream(outputStream).let { it.writeObject(data); it.flush() } }
            catch (e: Exception) {
                atomicFile.failWrite(outputStream)
                throw e
            }
            atomicFile.finishWrite(outputStream)
        }
    }

}
