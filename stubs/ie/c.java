// Stand-in for Play Integrity (StandardIntegrityManager and its request, provider and token types, under their short names).
package ie;

import com.google.android.gms.tasks.Task;

public interface c {
    /** prepareIntegrityToken. */
    Task<c_2> a(a_2 request);

    /** PrepareIntegrityTokenRequest. */
    final class a_2 {
        public final long cloudProjectNumber;

        private a_2(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        /** builder(). */
        public static a_3 c() {
            return new a_3();
        }

        public static final class a_3 {
            private long cloudProjectNumber;

            /** setCloudProjectNumber. */
            public a_3 b(long cloudProjectNumber) {
                this.cloudProjectNumber = cloudProjectNumber;
                return this;
            }

            /** build(). */
            public a_2 a() {
                return new a_2(cloudProjectNumber);
            }
        }
    }

    /** StandardIntegrityToken. */
    interface b_2 {
        /** token(). */
        String a();
    }

    /** StandardIntegrityTokenProvider. */
    interface c_2 {
        /** request(). */
        Task<b_2> a(d request);
    }

    /** StandardIntegrityTokenRequest. */
    final class d {
        public final String requestHash;

        private d(String requestHash) {
            this.requestHash = requestHash;
        }

        /** builder(). */
        public static a_3 a() {
            return new a_3();
        }

        public static final class a_3 {
            private String requestHash;

            /** setRequestHash. */
            public a_3 b(String requestHash) {
                this.requestHash = requestHash;
                return this;
            }

            /** build(). */
            public d a() {
                return new d(requestHash);
            }
        }
    }
}
