import java.io.IOException;
import java.net.Socket;

class SoundCodec {
	SoundCodec(Socket socket, Toolkit toolkit) throws IOException {
	}

	void write(byte[] data, int offset, int length, int guard) throws IOException {
	}

	int available(int guard) throws IOException {
		return 0;
	}

	int read(int guard) throws IOException {
		return 0;
	}

	void stop(int guard) {
	}
}
