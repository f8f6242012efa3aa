/*
 * Groups retention sources into a policy, built through Builder, and gathers all their items into
 * one RetentionPlan. A separate factory builds the default RetentionCleaner from the user data
 * rule followed by every rule PluginRegistry returns.
 */
package ai.belmetor.library.internal.dataretention;

import ai.belmetor.library.core.plugin.PluginRegistry;
import ai.belmetor.library.internal.dataretention.core.RetentionPlan;
import ai.belmetor.library.internal.dataretention.core.RetentionSource;
import ai.belmetor.library.user.UserDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class DataRetentionPolicy {

    /**
     * A set, so adding a source that is already present (per equals) keeps only one copy.
     */
    final Set policies;

    DataRetentionPolicy(Set policies) {
        this.policies = policies;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Set policies;

        Builder() {
            policies = new HashSet();
        }

        public Builder addPolicy(RetentionSource source) {
            policies.add(source);
            return this;
        }

        public DataRetentionPolicy build() {
            // The builder's own set is passed in without copying, so later addPolicy calls on this
            // builder also change the built policy.
            return new DataRetentionPolicy(policies);
        }
    }

    /**
     * Creates a cleaner with the user data rule and the rules of the registered plugins.
     * @return a new RetentionCleaner instance.
     */
    public static RetentionCleaner createDefaultPolicy() {
        List rules = new ArrayList();
        rules.add(UserDataProvider.getRetentionRule());
        rules.addAll(PluginRegistry.getRetentionRules());
        return new RetentionCleaner(rules);
    }

    /*
     * iterates over all registered policies and collects their items.
     */
    public RetentionPlan collectItems() {
        // Items are appended in HashSet iteration order, which is unspecified, and duplicates
        // across sources are kept.
        Collection retentionItems = new LinkedList();
        for (RetentionSource source : (Set<RetentionSource>) policies) {
            retentionItems.addAll(source.getItems());
        }

        return new RetentionPlan.RetentionPlanImpl(retentionItems);
    }
}
