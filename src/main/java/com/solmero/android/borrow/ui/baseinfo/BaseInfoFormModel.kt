/*
 * Caches a `MaterialsEntity` per loan id in a process-wide map and in a Java-serialized file.
 * `load` checks memory first, then the file, and deletes the file if reading it fails. `save`
 * updates memory and then rewrites the file. A value read from the file is not put into the map,
 * so each such `load` reads the file again.
 */
package com.solmero.android.borrow.ui.baseinfo

import com.solmero.android.borrow.BorrowApplication
import com.solmero.android.borrow.service.entity.MaterialsEntity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class BaseInfoFormModel {

    companion object {

        /**
         * Shared by every caller for the life of the process; nothing here removes entries.
         */
        private var cache = HashMap<Long, MaterialsEntity>()

        fun load(loanAppId: Long): MaterialsEntity? {
            // Memory is checked first, then the serialized file saved beside cacheDir (its path + "Cached_" + id).
            if (null != cache[loanAppId]) {
                return cache[loanAppId]
            } else {
                // No separator is added, so with `cacheDir` "/x/cache" and id 42 the path is
                // "/x/cacheCached_42".
                val path = BorrowApplication.INSTANCE.cacheDir.absolutePath + "Cached_" + loanAppId
                if (File(path).exists()) {
                    try {
                        FileInputStream(path).use { fis ->
                            val ois = ObjectInputStream(fis)
                            // A stored object of another type raises `ClassCastException`, which
                            // the catch below handles like any other read failure.
                            return ois.readObject() as MaterialsEntity
                        }
                    } catch (e: Exception) {
                        // After any read failure the file is deleted and the method falls through
                        // to return null.
                        e.printStackTrace()
                        // 失败则将文件删除
                        File(path).delete()
                    }

                }
            }

            return null
        }

        fun save(loanAppId: Long, data: MaterialsEntity) {
            // Memory is updated before the file, so if opening or writing the file throws, the map
            // still holds `data` and the exception reaches the caller.
            cache[loanAppId] = data

            val path = BorrowApplication.INSTANCE.cacheDir.absolutePath + "Cached_" + loanAppId
            if (File(path).exists()) {
                File(path).delete()
            }

            val fos = FileOutputStream(path)
            // Closing the `ObjectOutputStream` through `use` also closes the underlying
            // `FileOutputStream`.
            ObjectOutputStream(fos).use { oos ->
                oos.writeObject(data)
            }
        }

    }
}
