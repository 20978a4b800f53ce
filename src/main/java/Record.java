/**
 * Keyed node holding image and sound handlers, buffer and cache references and many integer
 * fields; reset drops the four object references and leaves every integer unchanged.
 */
public class Record extends KeyedNode {

	int version;

	ImageData handlerA;
	SoundSample handlerB;

	int levelA;
	int levelB;
	int rowCount;
	int columnCount;
	int depthA;
	int stepA;
	int stepB;
	int phase;
	int keyA;
	int keyB;
	int byteCountA;
	int byteCountB;
	int typeCode;
	ByteBuffer2 bufferRef;
	Cache cacheRef;
	int frameA;
	int frameB;
	int indexA;


	void reset(byte ignored) {

		this.handlerA = null;
		this.handlerB = null;
		this.bufferRef = null;
		this.cacheRef = null;

	}

	Record() {

	}
}
