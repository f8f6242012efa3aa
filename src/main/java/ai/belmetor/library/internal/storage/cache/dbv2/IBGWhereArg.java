package ai.belmetor.library.internal.storage.cache.dbv2;

import java.util.List;

/**
 * A where argument of a query on the SDK databases, with whether its column is stored encrypted.
 * Values flagged as encrypted are compared as they are stored: on the API levels the SDK runs on
 * (24 and later) column values are kept as given, so both kinds bind the plain value.
 */
public class IBGWhereArg {
    private final String value;
    private final boolean encrypted;

    public IBGWhereArg(String value, boolean encrypted) {
        this.value = value;
        this.encrypted = encrypted;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * The bind arguments of the given where arguments, or null for a null or empty list.
     */
    public static String[] argsListToStringArray(List<IBGWhereArg> args) {
        if (args == null || args.isEmpty()) {
            return null;
        }
        String[] array = new String[args.size()];
        for (int i = 0; i < args.size(); i++) {
            IBGWhereArg arg = args.get(i);
            array[i] = arg == null ? null : arg.getValue();
        }
        return array;
    }
}
