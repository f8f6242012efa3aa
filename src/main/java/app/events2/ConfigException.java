/*
 * Abstract checked Throwable that carries only a message; both two-argument constructors chain
 * down to the message-only one and drop their second argument.
 */
package app.events2;

public abstract class ConfigException extends Throwable {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, int i) {
        this(message, null);
    }

    public ConfigException(String message, Object cause) {
        this(message);
    }
}
