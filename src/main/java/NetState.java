class NetState {
	static SoundCodec js5Stream;
}
