/*
 * Joins authorization checks with step capturing in one type.
 */
package ai.belmetor.library.visualusersteps

interface ReproStepsCapturingProxy :
    ReproCapturingProxy,
    ReproStepsCaptor
