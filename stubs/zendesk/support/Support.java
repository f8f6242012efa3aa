// Stand-in for Zendesk's Support SDK entry point (com.zendesk:support).
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    public void init(Zendesk zendesk) {
        providerStore = new ProviderStore(new HelpCenterProvider(zendesk.getZendeskUrl()));
    }

    /** Null until init, as in Zendesk. */
    public ProviderStore provider() {
        return providerStore;
    }
}
