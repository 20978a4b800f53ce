class TextMode {
	static TextMode STANDARD;
}
