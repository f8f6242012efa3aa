package ai.belmetor.survey.utils;

import ai.belmetor.library.util.filters.Filter;
import ai.belmetor.survey.common.models.Condition;

import java.util.ArrayList;

/**
 * Filters for survey targeting.
 */
public final class SurveyFilters {

    private SurveyFilters() {
    }

    /**
     * Keeps the conditions that name a key and an operator; the others cannot be evaluated.
     */
    public static Filter<ArrayList> primitiveTypesFilter() {
        return conditions -> {
            ArrayList<Condition> kept = new ArrayList<>();
            if (conditions != null) {
                for (Object item : conditions) {
                    Condition condition = (Condition) item;
                    if (condition.getKey() != null && condition.getOperator() != null) {
                        kept.add(condition);
                    }
                }
            }
            return kept;
        };
    }
}
