// Stand-in for Google Play services base (TaskApiCall and its builder).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.internal.Preconditions;

public final class TaskApiCall {
    private final RemoteCall call;
    private final int methodKey;

    private TaskApiCall(RemoteCall call, int methodKey) {
        this.call = call;
        this.methodKey = methodKey;
    }

    public RemoteCall getCall() {
        return call;
    }

    public int getMethodKey() {
        return methodKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private RemoteCall call;
        private int methodKey;

        public Builder run(RemoteCall call) {
            this.call = call;
            return this;
        }

        public Builder setMethodKey(int methodKey) {
            this.methodKey = methodKey;
            return this;
        }

        public TaskApiCall build() {
            Preconditions.checkArgument(call != null, "execute parameter required");
            return new TaskApiCall(call, methodKey);
        }
    }
}
