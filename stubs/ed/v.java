// Stand-in for Google Play services base (TaskApiCall and its builder under their short names).
package ed;

import com.google.android.gms.common.internal.Preconditions;

public final class v {
    private final q call;
    private final int methodKey;

    private v(q call, int methodKey) {
        this.call = call;
        this.methodKey = methodKey;
    }

    public q getCall() {
        return call;
    }

    public int getMethodKey() {
        return methodKey;
    }

    /** builder(). */
    public static a_2 a() {
        return new a_2();
    }

    public static final class a_2 {
        private q call;
        private int methodKey;

        /** run(call). */
        public a_2 b(q call) {
            this.call = call;
            return this;
        }

        /** setMethodKey(key). */
        public a_2 e(int methodKey) {
            this.methodKey = methodKey;
            return this;
        }

        /** build(). */
        public v a() {
            Preconditions.checkArgument(call != null, "execute parameter required");
            return new v(call, methodKey);
        }
    }
}
