package ai.belmetor.library.networkv2.authorization.ispx

/**
 * How requests are signed: with the app token only, or with the ispx header source as well.
 */
enum class SigningImplementation {
    TOKEN,
    ISPX,
}
