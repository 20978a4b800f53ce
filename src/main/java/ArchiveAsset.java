class ArchiveAsset extends LinkNode {
}
