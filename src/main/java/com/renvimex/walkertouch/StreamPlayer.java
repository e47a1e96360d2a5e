/*
 * Streams 16-bit PCM into an Android AudioTrack in stream mode, pulling the data from a
 * StreamCallback. play rebuilds the track, takes the source's sample rate, queues about 0.1 s of
 * silence and then fills the rest of the buffer. After that, each periodic notification (every
 * quarter of the buffer, counted in frames) asks the source for another quarter. When the source
 * returns less than asked or reports its end, a marker is set at the total queued frame count, and
 * reaching it stops playback. The track starts muted and gets its volume back at the first marker
 * or through a fade Timer, and DefaultOggDecoder is a source that decodes Ogg data through
 * OggDecode with optional looping.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class StreamPlayer
{
	/**
	 * Shared by every instance; when false, every Log.i call in this class is skipped.
	 */
	private static boolean loggable = false;
	static public void enableLog( boolean enable )
	{
		loggable = enable;
	}

	private static final boolean PAUSE_MUTE = false;
	private static final boolean NOISE_FIX = true;
	/**
	 * Seconds of silent lead-in queued by init_fill, and the position of the first marker set by
	 * play; at 44100 Hz that is 4410 frames.
	 */
	private static final float	 NOISE_FIX_TIME = 0.1f;

	/**
	 * Source of audio for a player. Sizes passed to fill and fill_silent are in bytes, and fill
	 * writes through write_sample and returns the bytes it wrote; a return below the request is
	 * taken by the player as the end of data.
	 */
	public interface StreamCallback
	{
		void init( StreamPlayer player, int buffersize );
		void release( StreamPlayer player );
		int getSamples( StreamPlayer player );
		int getSampleRate( StreamPlayer player );
		int fill( StreamPlayer player, int reqBytes );
		int fill_silent( StreamPlayer player, int reqBytes );
		boolean isEnded( StreamPlayer player );
	};

	private boolean m_playing;
	private float m_volume;
	private boolean m_paused;
	/**
	 * True only while callback is fetching the next block; stop waits for it through
	 * wait_notification.
	 */
	boolean	m_inNotifications;

	private int	m_sampleRate;
	private int	m_channels;
	private int	m_format;
	private int	m_bufferSecond;
	/**
	 * Bytes per frame: channels times 2 for 16-bit PCM, so 4 for stereo.
	 */
	private int	m_bytesPerSamples;
	private int	m_bufferSize;
	/**
	 * A quarter of the buffer in bytes, the amount requested from the source on each periodic
	 * notification.
	 */
	private int	m_bufferHalf;
	private int	m_bufferSamples;
	/**
	 * The same quarter in frames, used as the notification period so each notification frees room
	 * for one m_bufferHalf write.
	 */
	private int	m_bufferHalfSamples;
	/**
	 * Frames queued since play, silence included; becomes the end marker once the data runs out.
	 */
	private int m_total_sample;

	/**
	 * Rate the track actually plays at, taken from the source by setFrequency; it sizes the
	 * lead-in and the first marker, while m_sampleRate sizes only the buffer.
	 */
	private int	m_playingSampleRate;

	private AudioTrack	m_track;
	private StreamCallback m_callback;

	public StreamPlayer( int sampleRate, int channels /* 1 or 2 */, /* 16 fix*/int second )
	{
		m_playing = false;
		m_volume = 1.0f;
		m_paused = false;
		m_inNotifications = false;
		m_sampleRate = sampleRate;
		m_channels = channels;
		m_format = AudioFormat.ENCODING_PCM_16BIT;
		m_bufferSecond = second;
		m_bytesPerSamples = m_channels * (m_format == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1);

		// With 44100 Hz, 2 channels and 1 second: 4 bytes per frame, 176400 bytes in the buffer,
		// and 44100 bytes or 11025 frames per quarter.
		m_bufferSize = m_bufferSecond * m_sampleRate * m_bytesPerSamples;
		m_bufferHalf = m_bufferSize / 4;
		m_bufferSamples = m_bufferSecond * m_sampleRate;
		m_bufferHalfSamples = m_bufferSamples / 4;

		m_track = makeAudioTrack();

		m_callback = null;
		m_last_mode = false;
		m_playing = false;
		m_inNotifications = false;
		m_listener = new AudioTrack.OnPlaybackPositionUpdateListener()
		{
			// Runs under the player lock, the same lock stop takes. A short fill or an ended
			// source switches to last mode and puts a marker at the total queued frames.
			void callback( AudioTrack t )
			{
				synchronized ( StreamPlayer.this )
				{
					// Once the last data is queued, or after stop, further notifications write
					// nothing and the marker ends playback.
					if ( m_last_mode || !m_playing )
						return;
					m_inNotifications = true;
					if ( !m_last_mode && m_callback != null )
					{
						int s = m_callback.fill( StreamPlayer.this, m_bufferHalf );
						m_total_sample += s / m_bytesPerSamples;
						if ( s != m_bufferHalf || m_callback.isEnded( StreamPlayer.this ) )
						{
							m_last_mode = true;
							m_track.setNotificationMarkerPosition( m_total_sample );
						}
					}

					m_inNotifications = false;
				}
			}

			// Two markers reach this. The lead-in marker from play arrives while m_last_mode is
			// false and restores m_volume unless a fade is running. The end marker from callback
			// arrives with it true and stops the track.
			@Override public void onMarkerReached( AudioTrack t )
			{
				if ( loggable )
				{
					Log.i( "StreamPlayer", "onMarkerReached m_last_mode=" + m_last_mode );
				}

				if ( m_last_mode && m_track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED )
				{
					stop();
				}

				if ( !m_last_mode && _fadeTimer == null )
					setVolume( m_track, m_volume );
			}

			// Fires every m_bufferHalfSamples frames of playback and forwards to callback while
			// the player is playing.
			@Override public void onPeriodicNotification( AudioTrack t )
			{
				if ( loggable )
					Log.i( "StreamPlayer", "onPeriodicNotification" );

				if ( loggable )
					Log.i( "StreamPlayer", "position" + m_track.getPlaybackHeadPosition() );

				if ( m_playing )
					callback( t );
			}
		};
	}

	/**
	 * Polls every 10 ms until no fill is in progress; an interrupt is ignored and polling goes on.
	 */
	private void wait_notification()
	{
		while ( m_inNotifications )
		{
			try
			{
				Thread.sleep( 10 );
			}
			catch( InterruptedException e )
			{

			}
		}
	}
	/**
	 * Builds a streaming 16-bit track of m_bufferSize bytes, mono for 1 channel and stereo for any
	 * other count. API 26 and up use the builder with game usage, and older levels use the
	 * STREAM_MUSIC constructor.
	 */
	private AudioTrack makeAudioTrack()
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
		{
			AudioTrack at = new AudioTrack.Builder()
							.setAudioAttributes(
											new AudioAttributes.Builder()
															.setUsage( AudioAttributes.USAGE_GAME )
															.setContentType( AudioAttributes.CONTENT_TYPE_MUSIC )
															.build()
							)
							.setAudioFormat(
											new AudioFormat.Builder()
															.setEncoding( AudioFormat.ENCODING_PCM_16BIT )
															.setSampleRate( m_sampleRate )
															.setChannelMask( m_channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO )
															.build()
							)
							.setBufferSizeInBytes( m_bufferSize )
							.setTransferMode( AudioTrack.MODE_STREAM )
							.build();
			return at;
		}

		AudioTrack at = new AudioTrack( AudioManager.STREAM_MUSIC, m_sampleRate,
						m_channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, m_bufferSize, AudioTrack.MODE_STREAM );
		return at;
	}

	/**
	 * The single-gain setter exists from API 21; before that the same gain goes to both channels.
	 */
	private void setVolume( AudioTrack t, float volume )
	{
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
			t.setVolume( volume );
		else
			t.setStereoVolume( volume, volume );
	}

	/**
	 * Queues the first full buffer: silence for NOISE_FIX_TIME, then source data, padded with
	 * silence if the source runs short. At 44100 Hz stereo that is 17640 bytes (4410 frames) of
	 * silence and 158760 bytes of data.
	 */
	private void init_fill()
	{
		int fill_size = (int)( m_playingSampleRate * getBytesPerSample() * NOISE_FIX_TIME );
		m_callback.fill_silent( this, fill_size );
		m_total_sample += fill_size / m_bytesPerSamples;

		fill_size = getBufferSize() - fill_size;
		int filled = m_callback.fill( this, fill_size );
		if ( filled < fill_size )
			m_callback.fill_silent( this, fill_size - filled );
		// Counts the whole requested span, padding included, since all of it went to the track.
		m_total_sample += fill_size / m_bytesPerSamples;
	}

	/**
	 * Starts the given source, or with null continues the current one. The track is released and
	 * rebuilt every time, and it starts muted with notifications armed before any data is queued.
	 * On IllegalStateException the source is released and the player left stopped; false is
	 * returned on every path.
	 */
	public boolean play( StreamCallback callback )
	{
		if ( loggable )
			Log.i( "StreamPlayer", "play" );

		if ( m_track != null && m_track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED )
		{
			m_track.flush();
			m_track.stop();
		}

		if ( loggable )
			Log.i( "StreamPlayer", "init retry" );
		m_track.release();
		m_track = null;
		System.gc();
		m_track = makeAudioTrack();
		if ( m_track.getState() == AudioTrack.STATE_UNINITIALIZED )
		{
			if ( loggable )
				Log.i( "StreamPlayer", "init error" );
		}

		if ( callback != null )
		{
			// A different source makes the old one be released first; passing the same object
			// again keeps it.
			if ( m_callback != null && m_callback != callback )
				m_callback.release( this );
			m_callback = callback;
			m_callback.init( this, getBufferSize() );
		}
		// setFrequency sets m_playingSampleRate, which the lead-in marker and init_fill below
		// depend on.
		if ( m_callback != null )
			setFrequency( m_callback.getSampleRate( this ) );
		m_track.flush();
		m_track.reloadStaticData();
		m_track.setPlaybackHeadPosition( 0 );

		// onPeriodicNotification 用にサンプルベースで指定
		setVolume( m_track, 0 );
		// The track stays muted until the lead-in marker, where onMarkerReached restores m_volume.
		m_track.setPositionNotificationPeriod( m_bufferHalfSamples );
		m_track.setPlaybackPositionUpdateListener( m_listener );

		m_last_mode = false;
		m_total_sample = 0; // トータルサンプル数はリセット
		m_playing = true;
		m_paused = false;
		try
		{
			// With a 44100 Hz source the marker lands at frame 4410, the end of the silent lead-in
			// that init_fill queues.
			m_track.setNotificationMarkerPosition( (int)(m_playingSampleRate * NOISE_FIX_TIME) );
			m_track.play();

			init_fill();
		}
		catch( IllegalStateException e )
		{
			if ( loggable )
				Log.i( "StreamPlayer", "play error" );
			m_playing = false;
			m_paused = false;
			m_callback.release( this );
			m_callback = null;
		}

		return false;
	}
	/**
	 * Mutes the track, cancels any fade and detaches the listener so no refill or marker follows,
	 * then stops the track and drops queued audio. With keepCallback false the source is released
	 * and forgotten and m_paused is cleared. With true both are kept for play(null).
	 */
	public synchronized void stop( boolean keepCallback )
	{
		wait_notification();

		if ( m_track != null )
		{
			setVolume( m_track, 0 );
		}
		if ( _fadeTimer != null )
		{
			_fadeTimer.cancel();
			_fadeTimer.purge();
			_fadeTimer = null;
		}
		if ( m_track != null )
		{
			m_track.setPlaybackPositionUpdateListener( null );
			if ( m_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING )
				m_track.pause();
			if ( m_track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED )
			{
				m_track.stop();
				m_track.flush();
				if ( !keepCallback && m_callback != null )
					m_callback.release( this );
			}
		}
		if ( !keepCallback )
		{
			m_callback = null;
			m_paused = false;
		}
		m_playing = false;
	}
	/**
	 * Full stop that also lets go of the source.
	 */
	public void stop()
	{
		if ( loggable )
			Log.i( "StreamPlayer", "stop()" );

		stop( false );
	}
	/**
	 * Current fade timer or null; a new fade, stop and a finished fadein clear it.
	 */
	private Timer _fadeTimer;
	private static int _fade_step_count = 100;

	/**
	 * Ramps the gain from m_volume to 0 in 100 steps, then calls stop, which releases the source.
	 * m_volume is left as it was, so the next play restores it. The fade runs while paused too,
	 * since isPlaying counts a paused track. A sec of 0 gives a period of 0, which Timer rejects
	 * with IllegalArgumentException.
	 */
	public void fadeout( int sec )
	{
		if ( _fadeTimer != null )
		{
			_fadeTimer.cancel();
			_fadeTimer.purge();
			_fadeTimer = null;
		}

		if ( isPlaying() )
		{
			final float _startVolume = getVolume();
			// Timer periods are milliseconds, so the fade runs 100 steps of sec*1000/100 ms each.
			// For example, 2 gives 20 ms steps, about 2 s in all.
			int step = sec * 1000 / _fade_step_count;

			_fadeTimer = new Timer( true );
			_fadeTimer.scheduleAtFixedRate( new TimerTask()
			{
				private int _count = 0;

				@Override
				public void run()
				{
					// Step 0 gives the start volume and step 100 gives 0; stop then cancels this
					// timer from inside its own task.
					float v = (float)( ( _fade_step_count - _count ) / (float)_fade_step_count ) * _startVolume;
					if ( v < 0 )
						v = 0;
					if ( m_track != null )
						StreamPlayer.this.setVolume( m_track, v );

					if ( v <= 0.0f )
					{
						stop();
					}
					_count++;
				}
			}, 0L, step );
		}
	}

	/**
	 * Ramps the gain from 0 to m_volume in 100 steps of sec*10 ms. While this timer exists,
	 * onMarkerReached does not overwrite the volume, so a fade-in started right after play is not
	 * cut short.
	 */
	public void fadein( int sec )
	{
		if ( _fadeTimer != null )
		{
			_fadeTimer.cancel();
			_fadeTimer.purge();
			_fadeTimer = null;
		}

		if ( isPlaying() )
		{
			final float _startVolume = getVolume();
			int step = sec * 1000 / _fade_step_count;

			// Kept in a local so the task can cancel itself after _fadeTimer is replaced.
			final Timer timer = new Timer( true );
			_fadeTimer = timer;
			timer.scheduleAtFixedRate( new TimerTask()
			{
				private int _count = 0;

				@Override
				public void run()
				{
					float v = (float)( _count / (float)_fade_step_count ) * _startVolume;
					if ( v > _startVolume )
						v = _startVolume;
					if ( m_track != null )
						StreamPlayer.this.setVolume( m_track, v );

					if ( v >= _startVolume )
					{
						timer.cancel();
						timer.purge();
						// Clears the field only if no newer fade took its place.
						if ( _fadeTimer == timer )
							_fadeTimer = null;
					}
					_count++;
				}
			}, 0L, step );
		}

	}

	public void purge()
	{
		stop();
		if ( m_track != null )
		{
			m_track.release();
			m_track = null;
		}
	}

	/**
	 * Stores the level that the lead-in marker and the fades return to, and applies it at once.
	 */
	public void setVolume( float f )
	{
		m_volume = f;
		if ( m_track != null )
			setVolume( m_track, m_volume );
	}
	public float getVolume()
	{
		return m_volume;
	}
	public void setFrequency( int frequency )
	{
		m_playingSampleRate = frequency;
		if ( m_track != null )
			m_track.setPlaybackRate( m_playingSampleRate );
	}

	/**
	 * Acts only on a paused track: it stops the track, dropping queued audio, and calls
	 * play(null), which continues from the source's current position after a new silent lead-in.
	 */
	public void resume()
	{
		if ( loggable )
			Log.i( "StreamPlayer", "resume()" );
		if ( m_track == null || !isPausing() )
			return;

		stop( true );
		play( null );
	}

	public void pause()
	{
		if ( loggable )
			Log.i( "StreamPlayer", "pause()" );

		if ( m_track == null || !isPlaying() )
			return;
		if ( !isPausing() )
		{
			m_track.pause();
		}
	}

	public int getBytesPerSample()
	{
		return m_bytesPerSamples;
	}
	/**
	 * Blocking write into the streaming track; returns the bytes written or a negative AudioTrack
	 * error code.
	 */
	public int write_sample( byte[] buf, int offset, int length )
	{
		return m_track.write( buf, offset, length );
	}

	/**
	 * Cleared by play and set by callback; it tells the end marker apart from the lead-in marker.
	 */
	private boolean		m_last_mode = false;
	private AudioTrack.OnPlaybackPositionUpdateListener	m_listener;

	public int getBufferSize()
	{
		return m_bufferSize;
	}
	public int getHalfBufferSize()
	{
		return m_bufferHalf;
	}

	/**
	 * True while paused too; only the stopped state counts as not playing.
	 */
	public boolean isPlaying()
	{
		if ( m_track == null )
			return false;

		return m_track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED;
	}

	public boolean isPausing()
	{
		if ( m_track == null )
			return false;

		return m_track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
	}

	/**
	 * Returns null if the asset cannot be opened or OggDecode rejects it; loop_b and loop_e are in
	 * 44100 Hz frames.
	 */
	public static StreamCallback createAssetOggDecoder( Context context, String path, int loop_count, int loop_b, int loop_e )
	{

		AssetManager am = context.getResources().getAssets();
		InputStream is;
		try
		{
			is = am.open( path );
		}
		catch( IOException e )
		{
			return null;
		}

		return createStreamOggDecoder( is, loop_count, loop_b, loop_e );
	}

	public static StreamCallback createStreamOggDecoder( InputStream is, int loop_count, int loop_b, int loop_e )
	{

		DefaultOggDecoder.java_callback cb = new DefaultOggDecoder.java_callback( is );

		OggDecode vd = new OggDecode();
		if ( !vd.open_java( cb ) )
		{
			return null;
		}

		return new DefaultOggDecoder( vd, loop_count, loop_b, loop_e );
	}

	public static StreamCallback createFileOggDecoder( String path, int loop_count, int loop_b, int loop_e )
	{

		OggDecode vd = new OggDecode();
		if ( !vd.open( path ) )
		{
			return null;
		}

		return new DefaultOggDecoder( vd, loop_count, loop_b, loop_e );
	}

	/**
	 * offset is the read position in bytes of decoded output, and length is the decoded size. With
	 * a nonzero loop_count, playback wraps from end_sample back to begin_sample.
	 */
	public static class DefaultOggDecoder implements StreamCallback
	{
		// realtime read
		OggDecode	decoder	= null;
		int			offset	= 0;
		int			length	= 0;

		int			begin_sample = 0;
		int			end_sample = -1;
		boolean		is_end = false;

		byte[]		buffer = null;
		int			loop_count = -1;

		public DefaultOggDecoder( OggDecode vd, int loop_count_param, int b, int e )
		{
			decoder = vd;
			length = vd.getSizeBytes();
			offset = 0;
			loop_count = loop_count_param;

			begin_sample = b;
			if ( begin_sample < 0 )
				begin_sample = 0;
			// Loop points given in 44100 Hz frames are scaled to the decoder rate, so 44100 on a
			// 22050 Hz source becomes 22050.
			if ( begin_sample >= 0 )
				begin_sample = (int)( (float)begin_sample * decoder.getSampleRate() / 44100.0f );

			// Without an end point the loop runs to the last frame, counting 4 bytes per frame.
			end_sample = e;
			if ( end_sample < 0 )
				end_sample = length / 4; // length in sample
			else
				end_sample = (int)( (float)end_sample * decoder.getSampleRate() / 44100.0f );

			is_end = false;
			buffer = null;
		}

		/**
		 * A negative count is never decremented, so it loops forever. A positive count goes down
		 * to 0, after which fill takes its linear path from the current position to the end of the
		 * data, past end_sample.
		 */
		boolean is_loop()
		{
			return loop_count != 0;
		}

		@Override public void release( StreamPlayer p )
		{
			decoder.purge();
			decoder = null;
			buffer = null;
		}
		@Override public void init( StreamPlayer p, int buffersize )
		{
			// Allocated once and kept across play(null); its size bounds every fill and
			// fill_silent request.
			if ( buffer == null )
				buffer = new byte[buffersize];
		}
		@Override public int getSampleRate( StreamPlayer p )
		{
			return decoder.getSampleRate();
		}
		@Override public int getSamples( StreamPlayer p )
		{
			return length / 4;
		}
		@Override public boolean isEnded( StreamPlayer p )
		{
			return is_end;
		}
		/**
		 * Zeroes reqBytes of the shared buffer and writes them; a request larger than the buffer
		 * throws.
		 */
		@Override public int fill_silent( StreamPlayer p, int reqBytes )
		{
			for ( int i = 0; i < reqBytes; i++ )
				buffer[i] = 0;
			p.write_sample( buffer, 0, reqBytes );
			return reqBytes;
		}
		/**
		 * Each piece is cut at the data end and at end_sample, and the decoder is reset to
		 * begin_sample before the next piece, so the full request is written. With end_sample 1000
		 * at 4 bytes, offset 3000 and request 2000, it writes 1000, wraps, then writes 1000.
		 */
		@Override public int fill( StreamPlayer p, int reqByets )
		{
			if ( is_loop() )
			{
				int req_total = reqByets;
				while ( true )
				{
					int req = ( ( offset + req_total ) > length ) ? ( length - offset ) : req_total;
					if ( ( offset + req ) >= ( end_sample * p.getBytesPerSample() ) )
					{
						req = ( end_sample * p.getBytesPerSample() ) - offset;
						if ( loop_count > 0 )
							loop_count--;
					}
					decoder.decode( buffer, 0, req );
					p.write_sample( buffer, 0, req );
					offset += req;
					req_total -= req;
					if ( req_total == 0 )
						break;
					// ループしたので初めからやる
					offset = begin_sample * p.getBytesPerSample();
					decoder.reset( begin_sample );
				}
				return reqByets;
			}

			// Cutting the request here makes the return value short, and that is what makes the
			// player set its end marker.
			if ( offset + reqByets > length )
			{
				reqByets = length - offset;
				is_end = true;
			}
			if ( reqByets > 0 )
			{
				decoder.decode( buffer, 0, reqByets );
				p.write_sample( buffer, 0, reqByets );
			}
			offset += reqByets;
			return reqByets;
		}

		/**
		 * Marks the stream start, so that seeks from the start or the end reset to it and skip
		 * forward. length comes from available() and is 0 if that call fails.
		 */
		static class java_callback implements OggDecode.OggDecodeCallback
		{
			InputStream	istream				= null;
			int			length				= 0;	// ファイルの全体サイズ
			long		file_offset			= 0;	// ファイルポインタの現在位置

			public java_callback( InputStream is )
			{
				istream = is;
				try
				{
					length = istream.available();
				}
				catch( IOException e )
				{
					e.printStackTrace();
					length = 0;
				}
				istream.mark( 0 );
				file_offset = 0;
			}

			/**
			 * End of stream and read errors both give 0 rather than -1.
			 */
			@Override public int read( byte[] out, int size )
			{
				int len = 0;
				try
				{
					len = istream.read( out, 0, size );
					if ( len < 0 )
						len = 0;
					file_offset += len;
				}
				catch( IOException e )
				{
					e.printStackTrace();
					len = 0;
				}
				return len;
			}

			@Override public long seek( long offset, int whence )
			{
				try
				{
					// Returns 0 on success and -1 if the stream fails. file_offset is set to the
					// requested position, not the count actually skipped.
					switch( whence )
					{
						case 0:	// 開始からの相対位置
							istream.reset();
							istream.skip( offset );
							file_offset = offset;
							break;

						case 1:	// 現在の位置から
							istream.skip( offset );
							file_offset += offset;
							break;

						case 2:	// 終了からの相対位置
							istream.reset();
							istream.skip( length + offset );
							file_offset = length + offset;
							break;
						// Any other whence is ignored and reported as success.
						default:
							return 0;
					}
				}
				catch( IOException e )
				{
					e.printStackTrace();
					return -1;
				}
				return 0;
			}

			/**
			 * Returns 0 even when closing fails; the stream reference is dropped either way.
			 */
			@Override public int close()
			{
				try
				{
					istream.close();
				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
				istream = null;
				return 0;
			}

			@Override public long tell()
			{
				return file_offset;
			}
		}
	}
}
