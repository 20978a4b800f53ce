import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the game's servers, so that the client can be run and tested on this machine. It
 * is not the real server: it serves the client's cache through the update protocol, from the
 * placeholder content under stubs/content.
 *
 * Content: stubs/content/INDEX/GROUP/FILE, where a group folder or a file may be named
 * ID-NAME to give it a name. Each index gets a reference table (group INDEX of index 255), and
 * the master table (group 255 of index 255) holds the CRC of every table.
 *
 * Start from the project root: java stubs/GameServer.java [content folder] [port]
 */
public class GameServer {
	int revision = 115;
	static final int INDEXES = 16;
	// Containers by index << 16 | group.
	final Map<Integer, byte[]> groups = new HashMap<>();
	// The groups served, as "index/group", in order.
	final List<String> served = Collections.synchronizedList(new ArrayList<>());
	ServerSocket listener;

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(new File(args.length > 0 ? args[0] : "stubs/content"));
		server.listen(args.length > 1 ? Integer.parseInt(args[1]) : 43594);
		System.out.println("stand-in server on port " + server.listener.getLocalPort());
	}

	GameServer(File content) throws IOException {
		ByteArrayOutputStream master = new ByteArrayOutputStream();
		DataOutputStream crcs = new DataOutputStream(master);
		for (int index = 0; index < INDEXES; index++) {
			byte[] table = container(packIndex(index, new File(content, String.valueOf(index))));
			groups.put(255 << 16 | index, table);
			crcs.writeInt(crc(table));
		}
		groups.put(255 << 16 | 255, container(master.toByteArray()));
	}

	static int id(File file) {
		return Integer.parseInt(file.getName().split("-", 2)[0]);
	}

	static int nameHash(File file) {
		String[] parts = file.getName().split("-", 2);
		return parts.length < 2 ? 0 : parts[1].toLowerCase().hashCode();
	}

	static TreeMap<Integer, File> children(File folder) {
		TreeMap<Integer, File> children = new TreeMap<>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				children.put(id(file), file);
			}
		}
		return children;
	}

	// Packs every group of the index and returns its reference table (format 6).
	byte[] packIndex(int index, File folder) throws IOException {
		TreeMap<Integer, File> groupFolders = children(folder);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream table = new DataOutputStream(bytes);
		table.writeByte(6);
		table.writeInt(0);
		table.writeByte(1);
		table.writeShort(groupFolders.size());
		int last = 0;
		for (int group : groupFolders.keySet()) {
			table.writeShort(group - last);
			last = group;
		}
		for (File group : groupFolders.values()) {
			table.writeInt(nameHash(group));
		}
		for (Map.Entry<Integer, File> group : groupFolders.entrySet()) {
			byte[] packed = container(packGroup(children(group.getValue())));
			groups.put(index << 16 | group.getKey(), packed);
			table.writeInt(crc(packed));
		}
		for (int group = 0; group < groupFolders.size(); group++) {
			table.writeInt(0);
		}
		for (File group : groupFolders.values()) {
			table.writeShort(children(group).size());
		}
		for (File group : groupFolders.values()) {
			last = 0;
			for (int file : children(group).keySet()) {
				table.writeShort(file - last);
				last = file;
			}
		}
		for (File group : groupFolders.values()) {
			for (File file : children(group).values()) {
				table.writeInt(nameHash(file));
			}
		}
		return bytes.toByteArray();
	}

	// One file as it is; several in one chunk, followed by their sizes and the chunk count.
	static byte[] packGroup(TreeMap<Integer, File> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream group = new DataOutputStream(bytes);
		int[] sizes = new int[files.size()];
		int file = 0;
		for (File data : files.values()) {
			byte[] contents = Files.readAllBytes(data.toPath());
			group.write(contents);
			sizes[file++] = contents.length;
		}
		if (files.size() > 1) {
			int last = 0;
			for (int size : sizes) {
				group.writeInt(size - last);
				last = size;
			}
			group.writeByte(1);
		}
		return bytes.toByteArray();
	}

	// A gzip container: [2][packed length][length][packed bytes].
	static byte[] container(byte[] data) throws IOException {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
			gzip.write(data);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream container = new DataOutputStream(bytes);
		container.writeByte(2);
		container.writeInt(packed.size());
		container.writeInt(data.length);
		packed.writeTo(container);
		return bytes.toByteArray();
	}

	static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}

	void listen(int port) throws IOException {
		listener = new ServerSocket(port);
		Thread thread = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket socket = listener.accept();
					Thread connection = new Thread(() -> serve(socket));
					connection.setDaemon(true);
					connection.start();
				} catch (IOException e) {
				}
			}
		});
		thread.start();
	}

	void close() throws IOException {
		listener.close();
	}

	void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			if (in.readUnsignedByte() == 15) {
				serveUpdates(in, out);
			}
		} catch (IOException e) {
		}
	}

	// After the handshake ([15][revision] answered 0, or 6 for another revision), each request
	// [kind][index][group, 2 bytes] of kind 0 or 1 is answered [index][group, 2 bytes][container].
	void serveUpdates(DataInputStream in, OutputStream out) throws IOException {
		if (in.readInt() != revision) {
			out.write(6);
			return;
		}
		out.write(0);
		while (true) {
			int kind = in.readUnsignedByte();
			int index = in.readUnsignedByte();
			int group = in.readUnsignedShort();
			if (kind > 1) {
				continue;
			}
			byte[] data = groups.get(index << 16 | group);
			if (data == null) {
				return;
			}
			served.add(index + "/" + group);
			System.out.println("served " + index + "/" + group);
			out.write(new byte[] {(byte) index, (byte) (group >> 8), (byte) group});
			out.write(data);
		}
	}
}
