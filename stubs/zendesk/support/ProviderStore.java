// Stand-in for Zendesk's provider store (com.zendesk:support).
package zendesk.support;

/**
 * Gives only the help-center provider, unlike Zendesk's store, which also gives request and upload
 * providers.
 */
public class ProviderStore {
    private final HelpCenterProvider helpCenterProvider;

    ProviderStore(HelpCenterProvider helpCenterProvider) {
        this.helpCenterProvider = helpCenterProvider;
    }

    public HelpCenterProvider helpCenterProvider() {
        return helpCenterProvider;
    }
}
