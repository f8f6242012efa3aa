/*
 * Pairs a hash result with the string id passed as its key.
 */
package session.replay

internal class IdentifiedImage(image: HashResult, id: String) {

    val key = id
    val image = image

}
