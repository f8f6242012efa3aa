package session.replay

/**
 * rrweb's serialized node types with their wire codes.
 */
enum class NodeType(val value: Int) {
    Document(0),
    DocumentType(1),
    Element(2),
    Text(3),
}
