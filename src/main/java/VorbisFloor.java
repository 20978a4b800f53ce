class VorbisFloor {
}
