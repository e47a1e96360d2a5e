/*
 * Wraps a native Ogg decoder whose state lives behind the int handle context. The constructor
 * creates the context, and open or open_java attaches a source, either a file path or an
 * OggDecodeCallback. After that, the sample and size queries, decode and reset work on that
 * stream. purge closes the stream, frees the context and sets the handle to 0. Every method passes
 * the handle straight to a native call, so none may be used after purge.
 */
package com.renvimex.walkertouch;

public class OggDecode {
	private int context = 0;
	
	public OggDecode()
	{
		context = create_context();
	}
	public void purge()
	{
		stream_close(context);
		free_context(context);
		context = 0;
	}
	
	public boolean open(String file)
	{
		return open_file(context, file);
	}

	public boolean open_java(OggDecodeCallback cb)
	{
		return open_java(context, cb);
	}
	public int getSampleRate() { return get_sample_rate(context); }

	public int getSamples()
    {
        return get_samples(context);
    }

    public int getSizeBytes()
    {
        return get_size_bytes(context);
    }
    public int decode(byte[] buf, int offset, int size)
    {
        return decode_pcm(context, buf, offset, size);
    }
    
    public void reset(int sample)
    {
        stream_reset(context, sample);
    }
    
    public interface OggDecodeCallback
    {
	    int read(byte[] buf, int size);
	    long seek(long offset, int whence);
	    int close();
	    long tell();
    };
	/**
	 * These static bridges take the callback as a plain Object, cast it to OggDecodeCallback and
	 * forward the call; an argument of any other type makes the cast throw ClassCastException.
	 */
	public static int callback_read(Object callback, byte[] buf, int size) { return ((OggDecodeCallback)callback).read(buf, size); }
	public static long callback_seek(Object callback, long offset, int whence) { return ((OggDecodeCallback)callback).seek(offset, whence); }
	public static int callback_close(Object callback) { return ((OggDecodeCallback)callback).close(); }
	public static long callback_tell(Object callback) { return ((OggDecodeCallback)callback).tell(); }

	static native int create_context();
	static native boolean open_file(int ctx, String filename);
	static native boolean open_java(int ctx, Object cb);
	static native int get_sample_rate(int ctx);
	static native int get_samples(int ctx);
	static native int get_size_bytes(int ctx);
	static native int decode_pcm(int ctx, byte[] buf, int offset, int size);
	static native int stream_reset(int ctx, int sample);
	static native int stream_close(int ctx);
	static native int free_context(int ctx);
}
