package ai.belmetor.library.internal.dataretention;

import java.util.List;

/**
 * The rows a retention removes: those its query reads that are older than its category allows,
 * save the exclusions.
 */
public class RetentionRule {
    private final RetentionQuery query;
    private final RetentionCategory category;
    private final List exclusions;

    public RetentionRule(RetentionQuery query, RetentionCategory category, List exclusions) {
        this.query = query;
        this.category = category;
        this.exclusions = exclusions;
    }

    public RetentionQuery getQuery() {
        return query;
    }

    public RetentionCategory getCategory() {
        return category;
    }

    public List getExclusions() {
        return exclusions;
    }
}
