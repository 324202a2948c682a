/* Stand-in for the ads SDK's request configuration (not linkable here): it keeps its test device ids. */
package g3;

import java.util.List;

public class q_2 {

    public final List<String> testDeviceIds;

    q_2(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    /** Builds a request configuration. */
    public static class a_2 {
        private List<String> testDeviceIds;

        public a_2 b(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public q_2 a() {
            return new q_2(testDeviceIds);
        }
    }
}
