package assertions

/** How [ArchitectureAssertions] reports: ERROR throws, WARNING logs a soft exception. */
enum class LogLevel { ERROR, WARNING }
