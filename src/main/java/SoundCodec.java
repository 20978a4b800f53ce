import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A stream over a socket to a server: plain writes, and reads of one byte that wait for it.
 */
class SoundCodec {
	Socket socket;
	InputStream input;
	OutputStream output;

	SoundCodec(Socket socket, Toolkit toolkit) throws IOException {
		this.socket = socket;
		socket.setSoTimeout(30000);
		socket.setTcpNoDelay(true);
		input = new BufferedInputStream(socket.getInputStream());
		output = socket.getOutputStream();
	}

	void write(byte[] data, int offset, int length, int guard) throws IOException {
		output.write(data, offset, length);
	}

	int available(int guard) throws IOException {
		return input.available();
	}

	int read(int guard) throws IOException {
		int value = input.read();
		if (value < 0) {
			throw new EOFException();
		}
		return value;
	}

	void stop(int guard) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
