/*
 * Base type for directories that also act as a Span.
 */
package ai.belmetor.library.internal.filestore

import java.io.File

internal abstract class SpanDirectory(parent: File, specificDirName: String) : Directory(parent, specificDirName), Span
