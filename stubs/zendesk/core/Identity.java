// Stand-in for Zendesk's identity type (com.zendesk:core).
package zendesk.core;

public interface Identity {
}
