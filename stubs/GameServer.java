import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

/**
 * Stand-in for the game's servers, so that the client can be run and tested on this machine. It
 * is not the real server: it serves the client's cache through the update protocol, from the
 * placeholder content under stubs/content.
 *
 * Content: stubs/content/INDEX/GROUP/FILE, where a group folder or a file may be named
 * ID-NAME to give it a name. Each index gets a reference table (group INDEX of index 255), and
 * the master table (group 255 of index 255) holds the CRC of every table. A file ending in .png
 * is served in the client's image format; one ending in .glyphs or .widths holds a font's name
 * and size ("SansSerif 12") and is served as that font's glyph images or advances. A .terrain
 * file is a region's ground plan, a line a row of 64 tiles ('.' grass, ',' path, '#' blocked
 * grass; what is missing is grass) served as the client's terrain file; a .objects file has an
 * object a line, "plane x y type rotation sizeX sizeY solid model", served as its object file.
 * A .model file is a model as text, served in the client's newer model format; a .data file's
 * numbers and texts are served as bytes (both described at their converters); interface
 * components (index 3, group = interface) are .data files.
 * A .mid file (a standard MIDI file) is served as a packed song; an .ogg file (Ogg Vorbis, mono)
 * as a Vorbis sample, and a .setup file, which names an .ogg file, as the Vorbis setup.
 *
 * Logins (a connection that starts with 14) are checked against stubs/logins.txt ("name
 * password" a line), with the private half of the key pair in stubs/login.key (modulus, then
 * private exponent); the client holds the public half.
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
	File content;
	final List<Socket> connections = Collections.synchronizedList(new ArrayList<>());
	final Map<String, String> logins = new HashMap<>();
	BigInteger modulus;
	BigInteger privateExponent;
	// The ciphers of the last session: of what the client sends, and of what it is sent; and
	// the seeds they began from.
	Isaac inbound;
	Isaac outbound;
	int[] seeds;

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(new File(args.length > 0 ? args[0] : "stubs/content"));
		server.listen(args.length > 1 ? Integer.parseInt(args[1]) : 43594);
		System.out.println("stand-in server on port " + server.listener.getLocalPort());
	}

	GameServer(File content) throws IOException {
		this.content = content.getAbsoluteFile();
		File stubs = this.content.getParentFile();
		for (String line : Files.readAllLines(new File(stubs, "logins.txt").toPath())) {
			String[] login = line.trim().split(" ");
			if (login.length == 2) {
				logins.put(login[0].toLowerCase(), login[1]);
			}
		}
		List<String> key = Files.readAllLines(new File(stubs, "login.key").toPath());
		modulus = new BigInteger(key.get(0).trim());
		privateExponent = new BigInteger(key.get(1).trim());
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
		return Integer.parseInt(file.getName().split("[-.]", 2)[0]);
	}

	static int nameHash(File file) {
		String[] parts = file.getName().split("\\.")[0].split("-", 2);
		return parts.length < 2 ? 0 : parts[1].toLowerCase().hashCode();
	}

	static byte[] read(File file) throws IOException {
		String name = file.getName();
		if (name.endsWith(".png")) {
			return images(new BufferedImage[] {ImageIO.read(file)});
		}
		if (name.endsWith(".glyphs") || name.endsWith(".widths")) {
			String[] spec = new String(Files.readAllBytes(file.toPath())).trim().split(" ");
			Font font = new Font(spec[0], Font.PLAIN, Integer.parseInt(spec[1]));
			FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
			BufferedImage[] glyphs = new BufferedImage[256];
			byte[] widths = new byte[256];
			for (int character = 0; character < 256; character++) {
				String text = new String(new byte[] {(byte) character}, "windows-1252");
				widths[character] = (byte) (character < 32 ? 0 : metrics.stringWidth(text));
				glyphs[character] = new BufferedImage(metrics.getMaxAdvance(), metrics.getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics = glyphs[character].createGraphics();
				graphics.setFont(font);
				graphics.setColor(java.awt.Color.white);
				if (character >= 32) {
					graphics.drawString(text, 0, metrics.getAscent());
				}
			}
			return name.endsWith(".widths") ? widths : images(glyphs);
		}
		if (name.endsWith(".terrain")) {
			List<String> rows = Files.readAllLines(file.toPath());
			byte[] terrain = new byte[4 * 64 * 64 * 3];
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					String row = y < rows.size() ? rows.get(y) : "";
					char tile = x < row.length() ? row.charAt(x) : '.';
					terrain[(x * 64 + y) * 3 + 1] = (byte) (tile == ',' ? 2 : 1);
					terrain[(x * 64 + y) * 3 + 2] = (byte) (tile == '#' ? 1 : 0);
				}
			}
			return terrain;
		}
		if (name.endsWith(".objects")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream objects = new DataOutputStream(bytes);
			List<String> lines = new ArrayList<>();
			for (String line : Files.readAllLines(file.toPath())) {
				if (!line.isBlank()) {
					lines.add(line);
				}
			}
			objects.writeShort(lines.size());
			for (String line : lines) {
				String[] values = line.trim().split("\\s+");
				for (int value = 0; value < 8; value++) {
					objects.writeByte(Integer.parseInt(values[value]));
				}
				objects.writeShort(Integer.parseInt(values[8]));
			}
			return bytes.toByteArray();
		}
		if (name.endsWith(".model")) {
			return model(Files.readAllLines(file.toPath()));
		}
		if (name.endsWith(".data")) {
			return data(new String(Files.readAllBytes(file.toPath())));
		}
		if (name.endsWith(".mid")) {
			return song(file);
		}
		if (name.endsWith(".ogg") || name.endsWith(".setup")) {
			return vorbis(name.endsWith(".ogg") ? file : new File(file.getParentFile(), new String(Files.readAllBytes(file.toPath())).trim()), name.endsWith(".setup"));
		}
		return Files.readAllBytes(file.toPath());
	}

	// A .data file's bytes: "text" (ended by a 0), N a byte, N:2 two bytes, N:4 four, N:s a
	// signed smart (one byte from -64 to 63, else two); # starts a comment.
	static byte[] data(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Matcher token = Pattern.compile("#.*|\"([^\"]*)\"|(-?\\d+)(:\\w)?").matcher(text);
		while (token.find()) {
			if (token.group(1) != null) {
				out.write(token.group(1).getBytes("windows-1252"));
				out.write(0);
			} else if (token.group(2) != null) {
				int value = Integer.parseInt(token.group(2));
				String size = token.group(3) == null ? ":1" : token.group(3);
				if (size.equals(":s")) {
					smart(out, value);
				} else {
					for (int shift = (size.charAt(1) - '1') * 8; shift >= 0; shift -= 8) {
						out.writeByte(value >> shift);
					}
				}
			}
		}
		return bytes.toByteArray();
	}

	static void smart(DataOutputStream out, int value) throws IOException {
		if (value >= -64 && value < 64) {
			out.writeByte(value + 64);
		} else {
			out.writeShort(value + 49152);
		}
	}

	// A .model file: "v x y z [label]" a vertex (y points down: a negative y is above the base,
	// x east, z north) with its label for animation frames; "f a b c hue saturation lightness
	// [texture p m n]" a face on vertices a, b, c (counter-clockwise seen from its front), its
	// colour (6, 3 and 7 bits), a texture laid with its corner on p and its edges along p-m and
	// p-n; # starts a comment. Served in the client's newer model format.
	static byte[] model(List<String> lines) throws IOException {
		List<int[]> vertices = new ArrayList<>();
		List<int[]> faces = new ArrayList<>();
		List<String> mappings = new ArrayList<>();
		for (String line : lines) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			int[] values = java.util.Arrays.stream(words).skip(1).mapToInt(Integer::parseInt).toArray();
			(words[0].equals("v") ? vertices : words[0].equals("f") ? faces : new ArrayList<int[]>()).add(values);
		}
		boolean labelled = vertices.stream().anyMatch(vertex -> vertex.length > 3);
		boolean textured = faces.stream().anyMatch(face -> face.length > 6);
		// The sections, in their order in the file: mapping types, vertex flags, face kinds, vertex
		// labels, corners, textures, mappings, colours, x, y and z steps, mapping corners.
		ByteArrayOutputStream[] sections = new ByteArrayOutputStream[12];
		DataOutputStream[] out = new DataOutputStream[sections.length];
		for (int section = 0; section < sections.length; section++) {
			out[section] = new DataOutputStream(sections[section] = new ByteArrayOutputStream());
		}
		int[] last = new int[3];
		for (int[] vertex : vertices) {
			out[1].writeByte(7);
			for (int axis = 0; axis < 3; axis++) {
				smart(out[8 + axis], vertex[axis] - last[axis]);
				last[axis] = vertex[axis];
			}
			if (labelled) {
				out[3].writeByte(vertex.length > 3 ? vertex[3] : 0);
			}
		}
		int previous = 0;
		for (int[] face : faces) {
			out[2].writeByte(1);
			smart(out[4], face[0] - previous);
			smart(out[4], face[1] - face[0]);
			smart(out[4], face[2] - face[1]);
			previous = face[2];
			out[7].writeShort(face[3] << 10 | face[4] << 7 | face[5]);
			if (textured) {
				out[5].writeShort(face.length > 6 ? face[6] + 1 : 0);
			}
			if (face.length > 9) {
				String mapping = face[7] + " " + face[8] + " " + face[9];
				if (!mappings.contains(mapping)) {
					mappings.add(mapping);
					for (String corner : mapping.split(" ")) {
						out[11].writeShort(Integer.parseInt(corner));
					}
				}
				out[6].writeByte(mappings.indexOf(mapping) + 1);
			} else if (face.length > 6) {
				out[6].writeByte(0);
			}
		}
		if (mappings.isEmpty()) {
			sections[6].reset();
		}
		out[0].write(new byte[mappings.size()]);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream model = new DataOutputStream(bytes);
		for (ByteArrayOutputStream section : sections) {
			section.writeTo(model);
		}
		model.writeByte(0);
		model.writeShort(vertices.size());
		model.writeShort(faces.size());
		model.write(new byte[] {(byte) mappings.size(), 0, 0, 0, 0, (byte) (textured ? 1 : 0), (byte) (labelled ? 1 : 0)});
		for (int section : new int[] {8, 9, 10, 4, 6}) {
			model.writeShort(sections[section].size());
		}
		model.writeShort(0xffff);
		return bytes.toByteArray();
	}

	// The stream (of those SequenceDecoder reads in turn) of the values of each controller.
	static final int[] CONTROLLER_STREAMS = new int[128];

	static {
		java.util.Arrays.fill(CONTROLLER_STREAMS, 12);
		int[] streams = {0, 17, 32, 17, 1, 7, 7, 8, 10, 9, 33, 14, 39, 15, 42, 16, 99, 19, 98, 20, 101, 21, 100, 22, 64, 3, 65, 3, 120, 3, 121, 3, 123, 3};
		for (int pair = 0; pair < streams.length; pair += 2) {
			CONTROLLER_STREAMS[streams[pair]] = streams[pair + 1];
		}
	}

	/**
	 * A standard MIDI file packed as the client's songs are: the kind of each event (0 note on, 1
	 * note off, 2 controller, 3 pitch bend, 4 channel pressure, 5 key pressure, 6 program, 7 end
	 * of track, 23 tempo; the change of channel in the high bits), the delta times, the controller
	 * numbers, then the values, each kind in a stream of its own, most as the change from the last
	 * value of their kind; last the track count and the ticks a beat. Other meta events and
	 * system exclusive data are left out.
	 */
	static byte[] song(File file) throws IOException {
		javax.sound.midi.Sequence sequence;
		try {
			sequence = javax.sound.midi.MidiSystem.getSequence(file);
		} catch (javax.sound.midi.InvalidMidiDataException e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream[] streams = new ByteArrayOutputStream[24];
		for (int stream = 0; stream < streams.length; stream++) {
			streams[stream] = new ByteArrayOutputStream();
		}
		// The last channel, key, controller, pitch bend; the last value of each controller, and
		// of the note on and off velocities, channel and key pressures (as 128, 129, 130, 133).
		int channel = 0;
		int key = 0;
		int controller = 0;
		int bend = 0;
		int[] values = new int[134];
		for (javax.sound.midi.Track track : sequence.getTracks()) {
			long tick = 0;
			for (int index = 0; index < track.size(); index++) {
				javax.sound.midi.MidiEvent event = track.get(index);
				byte[] message = event.getMessage().getMessage();
				int status = message[0] & 255;
				int first = message.length > 1 ? message[1] & 255 : 0;
				int second = message.length > 2 ? message[2] & 255 : 0;
				int kind = status < 240 ? new int[] {1, 0, 5, 2, 6, 4, 3}[(status >> 4) - 8] : status == 255 && first == 47 ? 7 : status == 255 && first == 81 ? 23 : -1;
				if (kind < 0) {
					continue;
				}
				streams[0].write(kind >= 7 ? kind : kind | (status & 15 ^ channel) << 4);
				for (int shift = 28; shift > 0; shift -= 7) {
					if (event.getTick() - tick >> shift != 0) {
						streams[1].write((int) (event.getTick() - tick >> shift) | 128);
					}
				}
				streams[1].write((int) (event.getTick() - tick) & 127);
				tick = event.getTick();
				if (kind == 23) {
					streams[23].write(message, 3, 3);
				} else if (kind < 7) {
					channel = status & 15;
				}
				if (kind == 0 || kind == 1 || kind == 5) {
					streams[10].write(first - key);
					key = first;
					int stream = kind == 0 ? 11 : kind == 1 ? 13 : 4;
					streams[stream].write(second - values[128 + kind]);
					values[128 + kind] = second;
				} else if (kind == 2) {
					streams[2].write(first - controller);
					controller = first;
					streams[CONTROLLER_STREAMS[first]].write(second - values[first]);
					values[first] = second;
				} else if (kind == 3) {
					int change = (first | second << 7) - bend;
					bend += change;
					streams[18].write(change & 127);
					streams[6].write(change >> 7);
				} else if (kind == 4) {
					streams[5].write(first - values[130]);
					values[130] = first;
				} else if (kind == 6) {
					streams[17].write(first);
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (ByteArrayOutputStream stream : streams) {
			stream.writeTo(bytes);
		}
		bytes.write(sequence.getTracks().length);
		bytes.write(sequence.getResolution() >> 8);
		bytes.write(sequence.getResolution());
		return bytes.toByteArray();
	}

	/**
	 * An Ogg Vorbis file (mono) as the client's Vorbis samples are: its rate, sample count, loop
	 * start and end (from its comments LOOPSTART and LOOPEND; the end complemented when there is a
	 * loop), then its audio packets, each after its length (in bytes of 255 while more follows).
	 * With setup, the setup they all share: the identification header's block sizes byte, then
	 * the setup header after its packet type and name.
	 */
	static byte[] vorbis(File file, boolean setup) throws IOException {
		byte[] ogg = Files.readAllBytes(file.toPath());
		List<byte[]> packets = new ArrayList<>();
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		long samples = 0;
		for (int page = 0; page < ogg.length;) {
			int segments = ogg[page + 26] & 255;
			int data = page + 27 + segments;
			for (int segment = 0; segment < segments; segment++) {
				int size = ogg[page + 27 + segment] & 255;
				packet.write(ogg, data, size);
				data += size;
				if (size < 255) {
					packets.add(packet.toByteArray());
					packet.reset();
				}
			}
			samples = java.nio.ByteBuffer.wrap(ogg, page + 6, 8).order(java.nio.ByteOrder.LITTLE_ENDIAN).getLong();
			page = data;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (setup) {
			out.write(packets.get(0)[28]);
			out.write(packets.get(2), 7, packets.get(2).length - 7);
			return bytes.toByteArray();
		}
		java.nio.ByteBuffer comments = java.nio.ByteBuffer.wrap(packets.get(1)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		int at = 11 + comments.getInt(7);
		int[] loop = {0, 0};
		for (int count = comments.getInt(at), comment = 0; comment < count; comment++) {
			String text = new String(packets.get(1), at + 8, comments.getInt(at + 4), "UTF-8");
			at += 4 + comments.getInt(at + 4);
			String[] pair = text.toUpperCase().split("=", 2);
			int end = List.of("LOOPSTART", "LOOPEND").indexOf(pair[0]);
			if (end >= 0) {
				loop[end] = Integer.parseInt(pair[1]);
			}
		}
		out.writeInt(java.nio.ByteBuffer.wrap(packets.get(0)).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(12));
		out.writeInt((int) samples);
		out.writeInt(loop[0]);
		out.writeInt(loop[0] < loop[1] ? ~loop[1] : loop[1]);
		out.writeInt(packets.size() - 3);
		for (byte[] audio : packets.subList(3, packets.size())) {
			int length = audio.length;
			for (; length >= 255; length -= 255) {
				out.write(255);
			}
			out.write(length);
			out.write(audio);
		}
		return bytes.toByteArray();
	}

	// The client's image format: [width, 2][height, 2][count, 2], of each image [x, 2][y, 2]
	// [width, 2][height, 2], then [colours] and each colour's RGB (index 0 is transparent), then
	// the indices of each image. Half-transparent pixels become transparent.
	static byte[] images(BufferedImage[] images) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int width = images[0].getWidth();
		int height = images[0].getHeight();
		out.writeShort(width);
		out.writeShort(height);
		out.writeShort(images.length);
		for (int image = 0; image < images.length; image++) {
			out.writeShort(0);
			out.writeShort(0);
			out.writeShort(width);
			out.writeShort(height);
		}
		List<Integer> palette = new ArrayList<>();
		byte[] indices = new byte[images.length * width * height];
		for (int shift = 0; shift < 8; shift++) {
			palette.clear();
			int mask = 0xffffff >> shift << shift & 0xffffff;
			int pixel = 0;
			for (BufferedImage image : images) {
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						int argb = image.getRGB(x, y);
						int rgb = Math.max(argb & mask, 1);
						if (argb >>> 24 < 128) {
							indices[pixel++] = 0;
							continue;
						}
						if (!palette.contains(rgb)) {
							palette.add(rgb);
						}
						indices[pixel++] = (byte) (palette.indexOf(rgb) + 1);
					}
				}
			}
			if (palette.size() < 256) {
				break;
			}
		}
		out.writeByte(palette.size());
		for (int rgb : palette) {
			out.writeByte(rgb >> 16);
			out.writeShort(rgb);
		}
		out.write(indices);
		return bytes.toByteArray();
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
			byte[] contents = read(data);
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

	// Stops listening and ends every connection.
	void close() throws IOException {
		listener.close();
		synchronized (connections) {
			for (Socket socket : connections) {
				socket.close();
			}
		}
	}

	void serve(Socket socket) {
		connections.add(socket);
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			int type = in.readUnsignedByte();
			if (type == 15) {
				serveUpdates(in, out);
			} else if (type == 14) {
				serveLogin(in, new DataOutputStream(out));
			}
		} catch (IOException e) {
		} finally {
			connections.remove(socket);
		}
	}

	// Answers 0 and a seed; takes [16, or 18 to reconnect][length, 2][revision, 4] and the RSA
	// block [10][4 cipher seeds, the seed sent the last two][name][password]; answers 6 for
	// another revision, 3 for a wrong name or password, else 2 and plays the session.
	void serveLogin(DataInputStream in, DataOutputStream out) throws IOException {
		long seed = new Random().nextLong();
		out.writeByte(0);
		out.writeLong(seed);
		in.readUnsignedByte();
		byte[] packet = new byte[in.readUnsignedShort()];
		in.readFully(packet);
		DataInputStream login = new DataInputStream(new java.io.ByteArrayInputStream(packet));
		int revision = login.readInt();
		byte[] sealed = new byte[login.readUnsignedShort()];
		login.readFully(sealed);
		DataInputStream block = new DataInputStream(new java.io.ByteArrayInputStream(new BigInteger(sealed).modPow(privateExponent, modulus).toByteArray()));
		int[] seeds = new int[4];
		if (block.readUnsignedByte() != 10) {
			return;
		}
		for (int index = 0; index < 4; index++) {
			seeds[index] = block.readInt();
		}
		String name = text(block);
		String password = text(block);
		if (revision != this.revision) {
			out.writeByte(6);
		} else if (seeds[2] != (int) (seed >> 32) || seeds[3] != (int) seed || !password.equals(logins.get(name.toLowerCase()))) {
			out.writeByte(3);
		} else {
			out.writeByte(2);
			this.seeds = seeds.clone();
			inbound = new Isaac(seeds);
			for (int index = 0; index < 4; index++) {
				seeds[index] += 50;
			}
			outbound = new Isaac(seeds);
			System.out.println("logged in " + name);
			play(in, out);
		}
	}

	byte[] group(int index, int group) {
		return groups.get(index << 16 | group);
	}

	static String text(DataInputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int value = in.readUnsignedByte(); value != 0; value = in.readUnsignedByte()) {
			text.write(value);
		}
		return text.toString("windows-1252");
	}

	/**
	 * The session: the player at 3200, 3200, then the scene of stubs/scene.txt, a line a command
	 * at its tick (of 600 ms): "TICK npc INDEX TYPE X Y", "npcwalk INDEX X Y", "projectile
	 * GRAPHIC FROMX FROMY TOX TOY HEIGHT TICKS ANGLE", "graphic ID X Y DELAY", "item ID X Y
	 * COUNT", "chat TYPE SENDER TEXT", "varp ID VALUE", "sound ID LOOPS DELAY VOLUME", "song ID",
	 * "interface ID" (opens it), "inventory COMPONENT ITEM COUNT ITEM COUNT..." (an inventory's
	 * items, from its first slot). An NPC keeps the type its "npc" line gave it in every update.
	 * A walk request [1][size][count][x, 2][y, 2]... moves the player a tile a tick along it; an
	 * NPC's option [2][size][index, 2][option, 1], an interface's action [5][size][component, 4]
	 * (and [slot, 2][option, 1] for an option) and an item swap [6][size][component, 4][from, 2]
	 * [to, 2] are printed.
	 */
	void play(DataInputStream in, DataOutputStream out) throws IOException {
		List<int[]> path = Collections.synchronizedList(new ArrayList<>());
		int[] player = {3200, 3200};
		Map<Integer, Integer> npcTypes = new HashMap<>();
		send(out, 0, 3200, 2, 3200, 2);
		send(out, 1, 1, 2, 3200, 2, 3200, 2, 3, 1);
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					int opcode = in.readUnsignedByte() - inbound.next() & 255;
					if (opcode == 1 || opcode == 2 || opcode == 5 || opcode == 6) {
						byte[] data = new byte[in.readUnsignedByte()];
						in.readFully(data);
						DataInputStream values = new DataInputStream(new java.io.ByteArrayInputStream(data));
						if (opcode == 2) {
							System.out.println("npc " + values.readUnsignedShort() + " option " + values.readUnsignedByte());
						} else if (opcode == 5) {
							System.out.println("action " + values.readInt() + (data.length > 4 ? " slot " + values.readUnsignedShort() + " option " + values.readUnsignedByte() : ""));
						} else if (opcode == 6) {
							System.out.println("swap " + values.readInt() + " slot " + values.readUnsignedShort() + " with " + values.readUnsignedShort());
						} else if (opcode == 1) {
							path.clear();
							for (int step = 0; step < (data[0] & 255); step++) {
								path.add(new int[] {(data[1 + step * 4] & 255) << 8 | data[2 + step * 4] & 255, (data[3 + step * 4] & 255) << 8 | data[4 + step * 4] & 255});
							}
						}
					}
				}
			} catch (IOException e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		List<String> script = Files.readAllLines(new File(content.getParentFile(), "scene.txt").toPath());
		for (int tick = 0; reader.isAlive(); tick++) {
			for (String line : script) {
				String[] words = line.trim().split(" ", 3);
				if (words.length == 3 && Integer.parseInt(words[0]) == tick) {
					command(out, npcTypes, words[1], words[2]);
				}
			}
			if (!path.isEmpty()) {
				int[] step = path.remove(0);
				player[0] = step[0];
				player[1] = step[1];
				send(out, 1, 1, 2, player[0], 2, player[1], 2, 0, 1);
			}
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				return;
			}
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
			byte[] data = group(index, group);
			if (data == null) {
				return;
			}
			served.add(index + "/" + group);
			System.out.println("served " + index + "/" + group);
			out.write(new byte[] {(byte) index, (byte) (group >> 8), (byte) group});
			out.write(data);
		}
	}

	void command(DataOutputStream out, Map<Integer, Integer> npcTypes, String command, String arguments) throws IOException {
		String[] words = arguments.split(" ");
		int[] values = new int[words.length];
		for (int word = 0; word < words.length && !command.equals("chat"); word++) {
			values[word] = Integer.parseInt(words[word]);
		}
		switch (command) {
		case "npc" -> {
			npcTypes.put(values[0], values[1]);
			send(out, 2, values[0], 2, values[1], 2, values[2], 2, values[3], 2, 1, 1);
		}
		case "npcwalk" -> send(out, 2, values[0], 2, npcTypes.getOrDefault(values[0], 0), 2, values[1], 2, values[2], 2, 0, 1);
		case "projectile" -> send(out, 4, values[0], 2, values[1], 2, values[2], 2, values[3], 2, values[4], 2, values[5], 1, values[6], 2, values[7], 1);
		case "graphic" -> send(out, 5, values[0], 2, values[1], 2, values[2], 2, values[3], 2);
		case "item" -> send(out, 6, values[0], 2, values[1], 2, values[2], 2, values[3], 2);
		case "varp" -> send(out, 8, values[0], 2, values[1], 4);
		case "sound" -> send(out, 9, values[0], 2, values[1], 1, values[2], 2, values[3], 1);
		case "song" -> send(out, 10, values[0], 2);
		case "interface" -> send(out, 11, values[0], 2);
		case "inventory" -> {
			int[] packet = new int[4 + values.length * 2];
			packet[0] = 3 + values.length * 2;
			packet[1] = 1;
			packet[2] = values[0];
			packet[3] = 4;
			packet[4] = values.length / 2;
			packet[5] = 1;
			for (int value = 1; value < values.length; value++) {
				packet[4 + value * 2] = values[value];
				packet[5 + value * 2] = 2;
			}
			send(out, 12, packet);
		}
		case "chat" -> {
			String[] chat = arguments.split(" ", 3);
			byte[] sender = chat[1].getBytes("windows-1252");
			byte[] text = chat[2].getBytes("windows-1252");
			synchronized (out) {
				out.writeByte(7 + outbound.next());
				out.writeByte(3 + sender.length + text.length);
				out.writeByte(Integer.parseInt(chat[0]));
				out.write(sender);
				out.writeByte(0);
				out.write(text);
				out.writeByte(0);
			}
		}
		default -> {
		}
		}
	}

	// Sends a packet of fixed size: its opcode ciphered, then each value in the bytes after it.
	void send(DataOutputStream out, int opcode, int... values) throws IOException {
		synchronized (out) {
			out.writeByte(opcode + outbound.next());
			for (int value = 0; value < values.length; value += 2) {
				for (int shift = (values[value + 1] - 1) * 8; shift >= 0; shift -= 8) {
					out.writeByte(values[value] >> shift);
				}
			}
		}
	}

	/**
	 * The ISAAC generator, whose results cipher each packet's opcode; results are taken from the
	 * last to the first, then the next are made.
	 */
	static class Isaac {
		int[] results = new int[256];
		int[] memory = new int[256];
		int a;
		int b;
		int c;
		int count;

		Isaac(int[] seed) {
			System.arraycopy(seed, 0, results, 0, seed.length);
			int[] mix = new int[8];
			java.util.Arrays.fill(mix, 0x9e3779b9);
			for (int round = 0; round < 4; round++) {
				scramble(mix);
			}
			for (int pass = 0; pass < 2; pass++) {
				int[] source = pass == 0 ? results : memory;
				for (int index = 0; index < 256; index += 8) {
					for (int word = 0; word < 8; word++) {
						mix[word] += source[index + word];
					}
					scramble(mix);
					System.arraycopy(mix, 0, memory, index, 8);
				}
			}
			generate();
			count = 256;
		}

		static void scramble(int[] m) {
			m[0] ^= m[1] << 11; m[3] += m[0]; m[1] += m[2];
			m[1] ^= m[2] >>> 2; m[4] += m[1]; m[2] += m[3];
			m[2] ^= m[3] << 8; m[5] += m[2]; m[3] += m[4];
			m[3] ^= m[4] >>> 16; m[6] += m[3]; m[4] += m[5];
			m[4] ^= m[5] << 10; m[7] += m[4]; m[5] += m[6];
			m[5] ^= m[6] >>> 4; m[0] += m[5]; m[6] += m[7];
			m[6] ^= m[7] << 8; m[1] += m[6]; m[7] += m[0];
			m[7] ^= m[0] >>> 9; m[2] += m[7]; m[0] += m[1];
		}

		void generate() {
			b += ++c;
			for (int index = 0; index < 256; index++) {
				int x = memory[index];
				switch (index & 3) {
				case 0: a ^= a << 13; break;
				case 1: a ^= a >>> 6; break;
				case 2: a ^= a << 2; break;
				default: a ^= a >>> 16; break;
				}
				a += memory[index + 128 & 255];
				int y = memory[index] = memory[(x & 1020) >> 2] + a + b;
				results[index] = b = memory[(y >> 8 & 1020) >> 2] + x;
			}
		}

		int next() {
			if (count == 0) {
				generate();
				count = 256;
			}
			return results[--count];
		}
	}
}
