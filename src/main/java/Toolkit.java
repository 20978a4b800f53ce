import java.net.URL;

class Toolkit {
	CacheNode openUrlStream(URL url, int guard) {
		return null;
	}

	SoundSink createSoundSink(byte guard) {
		return null;
	}

	CacheNode openSocket(String host, int port, int guard) {
		return null;
	}
}
