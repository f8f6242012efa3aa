package ai.belmetor.library.internal.dataretention;

import java.util.List;

/**
 * Which rows of a table expire (the query), after how long (the category), and which rows never do
 * (the exclusions).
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
