package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader wrapper that keeps every char read from the delegate in a buffer, so
 * that the content can then be pulled char by char.
 * 
 */
public class CsvBufferedReader extends Reader {
	private Reader _delegate;
	private CsvBuffer _csvBuffer;

	/**
	 * Default buffer size
	 */
	public static final int DEFAULT_BUFFER_SIZE = 2048;

	public CsvBufferedReader(Reader reader) {
		this(reader, DEFAULT_BUFFER_SIZE);
	}

	public CsvBufferedReader(Reader reader, int bufferSize) {
		_delegate = reader;
		_csvBuffer = new CsvBuffer(bufferSize);
	}

	/**
	 * Each char the delegate returns is also appended to the internal buffer, to be pulled later
	 * with readNextChar. The count passes through unchanged, so -1 at end of stream or 0 buffers
	 * nothing.
	 */
	@Override
	public int read(char[] buf, int offset, int length) throws IOException {
		int read = _delegate.read(buf, offset, length);
		if (read > 0) {
			for (int i = offset; i < offset + read; i++) {
				// Skips positions past the array end if the delegate reports more chars than fit.
				if (i < buf.length) {
					_csvBuffer.put(buf[i]);
				}
			}
			return read;
		} else {
			return read;
		}
	}

	@Override
	public void close() throws IOException {
		_delegate.close();
	}

	/**
	 * Check if there is any data left to be read from the reader.
	 */
	public boolean hasNextChar() {
		return _csvBuffer.hasNextChar();
	}

	/**
	 * Get the next character that has not been read. This will advance the
	 * buffer.
	 */
	public char readNextChar() {
		// Call only while hasNextChar is true.
		return _csvBuffer.readNextChar();
	}

	public void clear() {
		_csvBuffer.clear();
	}

	/**
	 * Stores chars in fixed-size chunks numbered 0, 1, 2 and so on. Chunk k holds stream positions
	 * k*size to (k+1)*size-1. Chunks behind the read position are dropped as reading advances.
	 */
	private static class CsvBuffer {
		private int _bufferSize;

		private List<IndexedCharBuffer> _buffers = new ArrayList<>();

		private int _bufferTotalCount = 0;

		private IndexedCharBuffer _currentBuffer = null;

		/**
		 * Total number of chars put into the buffer
		 * 
		 */
		private long _currentSize = 0;

		/**
		 * Since we have a single buffer that can virtually store as much data
		 * as needed, and we let user access the data using a sequential pull
		 * approach, we need to keep track of the next char pos the user can
		 * read.
		 */
		private long _nextReadCharPos = 0;

		public CsvBuffer(int bufferSize) {
			this._bufferSize = bufferSize;
		}

		public void put(char c) {
			IndexedCharBuffer buf = getBufferToUpdate();
			buf.put(c);
			_currentSize++;
		}

		public boolean hasNextChar() {
			if (_nextReadCharPos < _currentSize) {
				return true;
			} else {
				return false;
			}
		}

		public char readNextChar() {
			// index of the buffer holding the next char
			int cbi = (int) _nextReadCharPos / _bufferSize;

			// local buffer pos
			int bpi = (int) _nextReadCharPos % _bufferSize;

			// With size 2048, position 5000 maps to chunk 2, offset 904.
			IndexedCharBuffer buf = getBufferToRead(cbi);
			_nextReadCharPos++;
			return buf.get(bpi);
		}

		private IndexedCharBuffer getBufferToRead(int index) {
			if (_buffers.isEmpty()) {
				throw new UnsupportedOperationException(Messages.getMessage("CsvBufferedReader.BufferException"));
			}

			// Lower-indexed chunks hold only chars already read, and reads never go backwards, so
			// those chunks are removed. If no chunk remains, for example after clear, this throws.
			int head = _buffers.get(0).getIndex();

			// drop the buffers that have been fully read
			while (head < index) {
				_buffers.remove(0);
				if (_buffers.isEmpty()) {
					throw new UnsupportedOperationException(Messages.getMessage("CsvBufferedReader.BufferException"));
				}
				head = _buffers.get(0).getIndex();
			}

			return _buffers.get(0);
		}

		private IndexedCharBuffer getBufferToUpdate() {
			IndexedCharBuffer buf = _currentBuffer;
			// A new chunk starts when the chars put so far exactly fill all existing chunks. The
			// first put (0 == 0*size) creates chunk 0, and with size 2048 the 2049th char creates
			// chunk 1.
			if (_currentSize == _bufferTotalCount * _bufferSize) {
				int index = _bufferTotalCount++;
				buf = new IndexedCharBuffer(index);
				_buffers.add(buf);
				_currentBuffer = buf;
			}
			return buf;
		}

		public void clear() {
			for (IndexedCharBuffer buf : _buffers) {
				buf.clear();
			}
			// The char count, read position and chunk counter are reset too.
			_buffers.clear();
			_currentBuffer = null;
			_bufferTotalCount = 0;
			_currentSize = 0;
			_nextReadCharPos = 0;
		}

		private class IndexedCharBuffer {
			private int _index;
			private CharBuffer _buffer;

			public IndexedCharBuffer(int index) {
				_index = index;
				_buffer = CharBuffer.allocate(_bufferSize);
			}

			public int getIndex() {
				return _index;
			}

			/**
			 * put appends at the CharBuffer's own position while get reads by absolute index, so
			 * reading never moves the write position.
			 */
			public void put(char c) {
				_buffer.put(c);
			}

			public char get(int index) {
				return _buffer.get(index);
			}

			public void clear() {
				_buffer.clear();
				// Nulling releases the storage; the chunk cannot be used after clear.
				_buffer = null;
			}
		}
	}

}
