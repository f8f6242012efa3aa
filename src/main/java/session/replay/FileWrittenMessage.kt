package session.replay

import java.io.File
import kotlin.jvm.internal.Ref

internal class FileWrittenMessage(private val fileRef: Ref.ObjectRef<File>) : () -> String {
    /**
     * Path and length are read only when invoked, so they match the file at logging time.
     */
    override fun invoke(): String = "Wrote to file: ${fileRef.element.path} size=${fileRef.element.length()}"
}
