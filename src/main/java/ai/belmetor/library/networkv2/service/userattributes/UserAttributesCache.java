package ai.belmetor.library.networkv2.service.userattributes;

import java.util.List;

/**
 * Where the synced user attributes (Descriptors) are kept.
 */
interface UserAttributesCache {
    void clear();

    void insertAll(List attributes);
}
