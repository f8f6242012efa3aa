// Stand-in for Zendesk's screen configuration type (com.zendesk:support).
package zendesk.configurations;

import java.io.Serializable;

public interface Configuration extends Serializable {
}
